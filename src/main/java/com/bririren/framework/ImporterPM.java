/*
 * Swing presentation model over an Importer. It wraps the conversion and validation blocks in
 * BlockTablePMs, offers Actions for paste, clear, trim toggling, four filter levels and commit,
 * and publishes status text as the bound property "message". Block events disable the actions
 * while a block works and report a running row count. Commit-thread events report stages and show
 * a result dialog. Selecting a validation row scrolls to and selects the conversion row it points
 * at. In simplified mode every action but commit stays disabled, and data is loaded at once with
 * loadWithBlock.
 */
package com.bririren.framework;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ImporterPM extends BlockAdapter implements ListSelectionListener, CommittingThreadListener {

    private static final Log LOG = LogFactory.getLog(ImporterPM.class);

    /**
     * Together with RIGHT_P it frames the counter, giving for example the conversion text followed
     * by " (42) ".
     */
    private static final String LEFT_P = " (";

    private static final String RIGHT_P = ") ";

    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public static final String PROP_MESSAGE = "message";

    private String message;

    private final Importer importer;

    private final BlockTablePM conversionBlockTablePM;

    private final BlockTablePM validationBlockTablePM;

    /**
     * Holds the entries of the config passed in, so later changes to that object do not reach the
     * table models; cleanup empties it.
     */
    private final Properties configCopy = new Properties();

    private final boolean simplified;

    private final Action toggleTrimSpacesAction;

    private final Action pasteAction;

    private final Action clearAction;

    private final Action showAllAction;

    private final Action showInfoAction;

    private final Action showWarningAction;

    private final Action showErrorAction;

    private final Action commitAction;

    //---->> regional
    private final String messageConversion = ResourceBundle.getBundle("framework").getString("MESSAGE_CONVERSION");

    /**
     * All message texts are read from the "framework" bundle when the object is built; a missing
     * key throws MissingResourceException and the construction fails.
     */
    private final String messageValidation = ResourceBundle.getBundle("framework").getString("MESSAGE_VALIDATION");

    private final String messageImportFailed = ResourceBundle.getBundle("framework").getString("MESSAGE_IMPORT_FAILED");

    private final String messageImportSucceeded = ResourceBundle.getBundle("framework").getString("MESSAGE_IMPORT_SUCCEEDED");

    private final String messageConfirmPaste = ResourceBundle.getBundle("framework").getString("MESSAGE_CONFIRM_PASTE");

    private final String messageConfirmClear = ResourceBundle.getBundle("framework").getString("MESSAGE_CONFIRM_CLEAR");

    private final String messageFixErrors = ResourceBundle.getBundle("framework").getString("MESSAGE_FIX_ERRORS");

    private final String messageConfirmIgnoreWarnings = ResourceBundle.getBundle("framework").getString("MESSAGE_CONFIRM_IGNORE_WARNINGS");

    private final String messageConfirmCommit = ResourceBundle.getBundle("framework").getString("MESSAGE_CONFIRM_COMMIT");
    //----<< regional

    private int conversionCounter = 0;

    public ImporterPM(Importer importer) {
        this(importer, null, false);
    }

    /**
     * A null config is allowed and leaves configCopy empty. postInit runs after every action
     * exists because setEnablements touches all of them.
     */
    public ImporterPM(Importer importer, Properties config, boolean simplified) {
        this.importer = importer;

        if (config != null) {
            configCopy.putAll(config);
        }

        conversionBlockTablePM = new BlockTablePM(importer.getConversionBlock(), configCopy);
        validationBlockTablePM = new BlockTablePM(importer.getValidationBlock(), configCopy);

        this.simplified = simplified;

        toggleTrimSpacesAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_TRIM_SPACES")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doToggleTrimSpacesActionPerformed(e);
            }
        };

        pasteAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_PASTE"), new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/import16.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doPasteActionPerformed(e);
            }
        };

        clearAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_CLEAR"), new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/clear16.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doClearActionPerformed(e);
            }
        };

        showAllAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_SHOW_ALL"), new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/all16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doShowAllActionPerformed(e);
            }
        };

        showInfoAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_SHOW_INFO"), new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/info16.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doShowInfoActionPerformed(e);
            }
        };

        showWarningAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_SHOW_WARNING"), new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/warn16.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doShowWarningActionPerformed(e);
            }
        };

        showErrorAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_SHOW_ERROR"), new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/error16.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doShowErrorActionPerformed(e);
            }
        };

        commitAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_COMMIT")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCommitActionPerformed(e);
            }
        };

        postInit();
    }

    public boolean isSimplified() {
        return simplified;
    }

    public String getMessage() {
        return message;
    }

    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and non-null, or
     * both null.
     */
    public void setMessage(String message) {
        String oldMessage = this.message;
        this.message = message;
        propertyChangeSupport.firePropertyChange(PROP_MESSAGE, oldMessage, message);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events are ignored while the selection is still adjusting, so only the settled selection
        // moves the conversion table.
        if (e.getSource() == validationBlockTablePM.getListSelectionModel() && !e.getValueIsAdjusting()) {
            int index = validationBlockTablePM.getListSelectionModel().getMinSelectionIndex();
            if (index < 0 || index >= validationBlockTablePM.getBlockTableModel().getRowCount()) {
                return;
            }

            // The cast shows that column -1 of the validation model yields the row's Validation
            // object.
            Validation validation = (Validation) validationBlockTablePM.getBlockTableModel().getValueAt(index, -1);
            if (validation == null) {
                return;
            }
            // Validation.getRow counts from 1: a row value of 5 becomes index 4, which scrolls to
            // 18 * 4 = 72 pixels and selects that single row.
            int row = validation.getRow() - 1;
            if (row < 0 || row >= conversionBlockTablePM.getBlockTableModel().getRowCount()) {
                return;
            }

            // scroll by a fixed row height of 18 pixels
            conversionBlockTablePM.getBoundedRangeModel().setValue(18 * row);
            conversionBlockTablePM.getListSelectionModel().setSelectionInterval(row, row);
        }
    }

    @Override
    public void committingStarted(CommittingThread source) {
        setEnablements(false);
    }

    @Override
    public void committingStatusUpdated(CommittingThread source, String stageMessage) {
        setMessage(stageMessage);
    }

    /**
     * Actions are re-enabled before any dialog. Only a successful commit clears the importer;
     * after a failure the data stays for another attempt.
     */
    @Override
    public void committingFinished(CommittingThread source) {
        setEnablements(true);
        setMessage(null);

        if (!source.isSuccessful()) {
            JOptionPane.showMessageDialog(null,
                    messageImportFailed,
                    (String) commitAction.getValue(Action.NAME),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        JOptionPane.showMessageDialog(null,
                messageImportSucceeded,
                (String) commitAction.getValue(Action.NAME),
                JOptionPane.INFORMATION_MESSAGE);
        importer.clear();
    }

    /**
     * Any block starting disables the actions. A conversion start resets the counter; a validation
     * start shows the validation message.
     */
    @Override
    public void blockInitiated(Block source) {
        setEnablements(false);
        if (source == importer.getConversionBlock()) {
            conversionCounter = 0;
        } else if (source == importer.getValidationBlock()) {
            setMessage(messageValidation);
        }
    }

    /**
     * Increments add up: steps of 100 and then 50 show the conversion text with " (150) ".
     */
    @Override
    public void blockSizeIncreased(Block source, int increment) {
        if (source == importer.getConversionBlock()) {
            conversionCounter += increment;
            setMessage(getConversionMessage());
        }
    }

    /**
     * Only the end of validation re-enables actions; the end of conversion leaves them off because
     * the Importer then loads the validation block. The message is cleared for either block.
     */
    @Override
    public void blockDataExhausted(Block source) {
        if (source == importer.getValidationBlock()) {
            setEnablements(true);
        }

        setMessage(null);
    }

    @Override
    public void blockDataTruncated(Block source) {
        if (source == importer.getValidationBlock()) {
            setEnablements(true);
        }

        setMessage(null);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public Action getToggleTrimSpacesAction() {
        return toggleTrimSpacesAction;
    }

    public BlockTablePM getConversionBlockTablePM() {
        return conversionBlockTablePM;
    }

    public BlockTablePM getValidationBlockTablePM() {
        return validationBlockTablePM;
    }

    public Action getPasteAction() {
        return pasteAction;
    }

    public Action getClearAction() {
        return clearAction;
    }

    public Action getShowAllAction() {
        return showAllAction;
    }

    public Action getShowInfoAction() {
        return showInfoAction;
    }

    public Action getShowWarningAction() {
        return showWarningAction;
    }

    public Action getShowErrorAction() {
        return showErrorAction;
    }

    public Action getCommitAction() {
        return commitAction;
    }

    /**
     * Cleans up the importer as well, so this model owns the importer's lifetime.
     */
    public void cleanup() {
        importer.cleanup();
        conversionBlockTablePM.cleanup();
        validationBlockTablePM.cleanup();
        configCopy.clear();
    }

    /**
     * Ordering is disabled on both tables. In simplified mode the import starts as soon as the
     * model is built.
     */
    private void postInit() {
        conversionBlockTablePM.setOrderByEnabled(false);
        validationBlockTablePM.setOrderByEnabled(false);
        importer.getConversionBlock().addBlockListener(this);
        importer.getValidationBlock().addBlockListener(this);
        validationBlockTablePM.getListSelectionModel().addListSelectionListener(this);
        setEnablements(true);
        if (simplified) {
            importer.loadWithBlock();
        }
    }

    /**
     * Commit follows only the enabled argument; every other action also requires simplified to be
     * false.
     */
    private void setEnablements(boolean enabled) {
        conversionBlockTablePM.getCopyFormatAction().setEnabled(enabled && !simplified);
        toggleTrimSpacesAction.setEnabled(enabled && !simplified);
        pasteAction.setEnabled(enabled && !simplified);
        clearAction.setEnabled(enabled && !simplified);
        showAllAction.setEnabled(enabled && !simplified);
        showInfoAction.setEnabled(enabled && !simplified);
        showWarningAction.setEnabled(enabled && !simplified);
        showErrorAction.setEnabled(enabled && !simplified);
        commitAction.setEnabled(enabled);
    }

    private String getConversionMessage() {
        return new StringBuilder(messageConversion).append(LEFT_P).append(conversionCounter).append(RIGHT_P).toString();
    }

    private void doToggleTrimSpacesActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        importer.toggleTrimSpaces();
    }

    /**
     * If rows are present, the user must confirm, and the old data is cleared before the new load.
     */
    private void doPasteActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        if (conversionBlockTablePM.getBlockTableModel().getRowCount() != 0) {
            int decision = JOptionPane.showConfirmDialog(null,
                    messageConfirmPaste,
                    (String) pasteAction.getValue(Action.NAME),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (JOptionPane.YES_OPTION != decision) {
                return;
            }

            importer.clear();
        }

        // Arrays follow the view's column order, mapped through model indices: if model column 2
        // was dragged to the first position, fieldNames[0] is column 2's name and
        // transformSupports[0] is its support.
        String[] fieldNames = new String[conversionBlockTablePM.getBlockTableColumnModel().getColumnCount()];
        TransformSupport[] transformSupports = new TransformSupport[fieldNames.length];
        int modelIndex;
        for (int i = 0; i < fieldNames.length; i++) {
            modelIndex = conversionBlockTablePM.getBlockTableColumnModel().getColumn(i).getModelIndex();
            fieldNames[i] = conversionBlockTablePM.getBlockTableModel().getColumnName(modelIndex);
            transformSupports[i] = conversionBlockTablePM.getTransformSupport(modelIndex);
        }

        // The importer keeps its own copies of the arrays.
        importer.loadFromSystemClipboard(fieldNames, transformSupports);
    }

    /**
     * Unlike the other actions, no busy check is made before clearing.
     */
    private void doClearActionPerformed(ActionEvent e) {
        int decision = JOptionPane.showConfirmDialog(null,
                messageConfirmClear,
                (String) clearAction.getValue(Action.NAME),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.YES_OPTION != decision) {
            return;
        }

        importer.clear();
    }

    /**
     * Levels map as show all = Integer.MIN_VALUE, info = 0, warning = 1, error = 2.
     * Importer.filterValidation ignores a level that is already in effect.
     */
    private void doShowAllActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        importer.filterValidation(Integer.MIN_VALUE);
    }

    private void doShowInfoActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        importer.filterValidation(0);
    }

    private void doShowWarningActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        importer.filterValidation(1);
    }

    private void doShowErrorActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        importer.filterValidation(2);
    }

    /**
     * Errors block the commit outright; warnings need an explicit yes, and a clean result still
     * needs confirmation. Importer.commit repeats its own checks and may still return silently,
     * for example when there are no rows.
     */
    private void doCommitActionPerformed(ActionEvent e) {
        if (importer.isConverting() || importer.isValidating()) {
            return;
        }

        if (ValidationBufferingThread.isErrorFound()) {
            JOptionPane.showMessageDialog(null,
                    messageFixErrors,
                    (String) commitAction.getValue(Action.NAME),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (ValidationBufferingThread.isWarningFound()) {
            int decision = JOptionPane.showConfirmDialog(null,
                    messageConfirmIgnoreWarnings,
                    (String) commitAction.getValue(Action.NAME),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (JOptionPane.YES_OPTION != decision) {
                return;
            }
        } else {
            int decision = JOptionPane.showConfirmDialog(null,
                    messageConfirmCommit,
                    (String) commitAction.getValue(Action.NAME),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (decision != JOptionPane.YES_OPTION) {
                return;
            }
        }

        importer.commit(this);
    }

}
