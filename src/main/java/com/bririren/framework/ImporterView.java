/*
 * Presents an import as a Swing panel: a preview table above a validation results table, each
 * under its own toolbar, with a message line and Commit and Exit buttons below. The constructor
 * wraps the presentation model's two table models in BlockTableViews and builds the widgets around
 * placeholder labels. postInit then swaps the tables in, binds the buttons to actions and
 * registers for the model's message property. Closing goes through exitAction, which asks for
 * confirmation, disposes the enclosing window and calls cleanup on the model and both tables. In
 * simplified mode only the preview table is shown.
 */
package com.bririren.framework;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Box.Filler;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ImporterView extends View implements PropertyChangeListener {

    /**
     * The order matters: the table views must exist before postInit, which puts them in the slots
     * of the placeholder labels that initComponents creates.
     */
    public ImporterView(ImporterPM importerPM) {
        this.importerPM = importerPM;

        conversionBlockTableView = new BlockTableView(this.importerPM.getConversionBlockTablePM());
        validationBlockTableView = new BlockTableView(this.importerPM.getValidationBlockTablePM());

        // The action's name comes from the framework bundle key ACTION_EXIT and also titles the
        // confirmation dialog; a missing bundle or key makes ResourceBundle throw
        // MissingResourceException, so construction fails.
        exitAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_EXIT")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doExitActionPerformed(e);
            }
        };

        initComponents();

        postInit();
    }

    private void postInit() {
        // GroupLayout.replace gives the table view the placeholder's slot with the same
        // constraints, so the preview table inherits the 374 pixel preferred height set in
        // initComponents.
        GroupLayout gl = (GroupLayout) previewPanel.getLayout();
        gl.replace(placeHolder1, conversionBlockTableView);

        gl = (GroupLayout) validationPanel.getLayout();
        gl.replace(placeHolder2, validationBlockTableView);

        // Only the validation table resizes just its last column when the width changes, and draws
        // its cells with ValidationTableCellRenderer.
        validationBlockTableView.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        validationBlockTableView.setRenderer(new ValidationTableCellRenderer());

        // After setAction the button's clicks and enabled state follow the model's action, and
        // properties the action defines, such as its name or icon, replace those set in
        // initComponents.
        trimSpacesCheckBox.setAction(importerPM.getToggleTrimSpacesAction());

        retrieveFormatButton.setAction(importerPM.getConversionBlockTablePM().getCopyFormatAction());
        pasteButton.setAction(importerPM.getPasteAction());
        clearButton.setAction(importerPM.getClearAction());

        // Each filter button fires its own show action on the model.
        allToggleButton.setAction(importerPM.getShowAllAction());
        infoToggleButton.setAction(importerPM.getShowInfoAction());
        warningToggleButton.setAction(importerPM.getShowWarningAction());
        errorToggleButton.setAction(importerPM.getShowErrorAction());

        commitButton.setAction(importerPM.getCommitAction());
        exitButton.setAction(exitAction);

        importerPM.addPropertyChangeListener(this);

        // WHEN_IN_FOCUSED_WINDOW lets Escape reach exitAction from any component in the window,
        // not just this panel, so Escape gets the same confirmation as the Exit button and the
        // close box.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), EXIT_COMMAND);
        getActionMap().put(EXIT_COMMAND, exitAction);

        // Set after initComponents so it overrides the size GroupLayout would compute; pack in
        // ImporterViewBuilder sizes the dialog to these 800 by 650 pixels.
        setPreferredSize(preferredSize);

        // The whole split pane, validation half included, is swapped for the preview table in this
        // panel's own layout, leaving the preview and the bottom row.
        if (importerPM.isSimplified()) {
            gl = (GroupLayout) getLayout();
            gl.replace(splitPane, conversionBlockTableView);
        }

        // deriveFont keeps each widget's family and size and changes only the style.
        if (super.shouldUseBoldFont()) {
            previewLabel.setFont(previewLabel.getFont().deriveFont(Font.BOLD));
            validationLabel.setFont(validationLabel.getFont().deriveFont(Font.BOLD));

            retrieveFormatButton.setFont(retrieveFormatButton.getFont().deriveFont(Font.BOLD));
            pasteButton.setFont(pasteButton.getFont().deriveFont(Font.BOLD));
            clearButton.setFont(clearButton.getFont().deriveFont(Font.BOLD));

            allToggleButton.setFont(allToggleButton.getFont().deriveFont(Font.BOLD));
            infoToggleButton.setFont(infoToggleButton.getFont().deriveFont(Font.BOLD));
            warningToggleButton.setFont(warningToggleButton.getFont().deriveFont(Font.BOLD));
            errorToggleButton.setFont(errorToggleButton.getFont().deriveFont(Font.BOLD));

            commitButton.setFont(commitButton.getFont().deriveFont(Font.BOLD));
            exitButton.setFont(exitButton.getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Releases the model and both tables; doExitActionPerformed calls it after disposing the
     * window, and ImporterViewBuilder also calls it when the modal dialog returns.
     */
    @Override
    public void cleanup() {
        importerPM.cleanup();
        conversionBlockTableView.cleanup();
        validationBlockTableView.cleanup();
    }

    /**
     * ImporterViewBuilder uses this to send the window close box through the same confirmation.
     */
    public Action getExitAction() {
        return exitAction;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        splitPane = new JSplitPane();
        previewPanel = new JPanel();
        previewToolBar = new JToolBar();
        // The 8 pixel fillers space toolbar items; filler1 and filler5 can grow to 32767 pixels
        // wide, so they take the spare width and push the controls after them to the right end of
        // their toolbar.
        filler2 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        previewLabel = new JLabel();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        trimSpacesCheckBox = new JCheckBox();
        filler7 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        separator5 = new Separator();
        filler8 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        retrieveFormatButton = new JButton();
        pasteButton = new JButton();
        clearButton = new JButton();
        filler3 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        separator3 = new JSeparator();
        placeHolder1 = new JLabel();
        validationPanel = new JPanel();
        validationToolBar = new JToolBar();
        filler4 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        validationLabel = new JLabel();
        filler5 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        allToggleButton = new JToggleButton();
        infoToggleButton = new JToggleButton();
        warningToggleButton = new JToggleButton();
        errorToggleButton = new JToggleButton();
        filler6 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        separator4 = new JSeparator();
        placeHolder2 = new JLabel();
        separator2 = new JSeparator();
        messageLabel = new JLabel();
        commitButton = new JButton();
        exitButton = new JButton();
        dualLabel1 = new JLabel();

        splitPane.setBorder(null);
        // In vertical orientation the divider location is the preview panel's height, 400 pixels,
        // with a 3 pixel divider; the validation half gets the rest.
        splitPane.setDividerLocation(400);
        splitPane.setDividerSize(3);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setOpaque(false);

        previewPanel.setOpaque(false);

        previewToolBar.setFloatable(false);
        previewToolBar.setRollover(true);
        previewToolBar.setOpaque(false);
        previewToolBar.add(filler2);

        previewLabel.setText("Import Preview");
        previewToolBar.add(previewLabel);
        previewToolBar.add(filler1);

        trimSpacesCheckBox.setSelected(true);
        trimSpacesCheckBox.setText("Trim Spaces");
        trimSpacesCheckBox.setFocusable(false);
        trimSpacesCheckBox.setOpaque(false);
        previewToolBar.add(trimSpacesCheckBox);
        previewToolBar.add(filler7);
        previewToolBar.add(separator5);
        previewToolBar.add(filler8);

        retrieveFormatButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/format16.png"))); // NOI18N
        retrieveFormatButton.setText("Copy Format");
        retrieveFormatButton.setFocusPainted(false);
        // Toolbar buttons take no focus, so clicking one leaves keyboard focus where it was, for
        // example in a table.
        retrieveFormatButton.setFocusable(false);
        retrieveFormatButton.setOpaque(false);
        previewToolBar.add(retrieveFormatButton);

        pasteButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/import16.png"))); // NOI18N
        pasteButton.setText("Paste");
        pasteButton.setFocusPainted(false);
        pasteButton.setFocusable(false);
        pasteButton.setOpaque(false);
        previewToolBar.add(pasteButton);

        clearButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/clear16.png"))); // NOI18N
        clearButton.setText("Clear");
        clearButton.setFocusPainted(false);
        clearButton.setFocusable(false);
        clearButton.setOpaque(false);
        previewToolBar.add(clearButton);
        previewToolBar.add(filler3);

        placeHolder1.setText("PLACE HOLDER 1");

        GroupLayout previewPanelLayout = new GroupLayout(previewPanel);
        previewPanel.setLayout(previewPanelLayout);
        // Horizontally the toolbar, separator and placeholder span the panel, the toolbar
        // preferring 800 pixels; vertically they stack with zero gaps, and the placeholder,
        // preferring 374 pixels, is the part left to grow.
        previewPanelLayout.setHorizontalGroup(previewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(previewToolBar, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE).addComponent(placeHolder1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addComponent(separator3));
        previewPanelLayout.setVerticalGroup(previewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(previewPanelLayout.createSequentialGroup().addComponent(previewToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0).addComponent(separator3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0).addComponent(placeHolder1, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)));

        splitPane.setTopComponent(previewPanel);

        validationPanel.setOpaque(false);

        validationToolBar.setFloatable(false);
        validationToolBar.setRollover(true);
        validationToolBar.setOpaque(false);
        validationToolBar.add(filler4);

        validationLabel.setText("Validation Result");
        validationToolBar.add(validationLabel);
        validationToolBar.add(filler5);

        // All four buttons share buttonGroup, so selecting one deselects the others; Show All
        // starts selected.
        buttonGroup.add(allToggleButton);
        allToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/all16_2.png"))); // NOI18N
        allToggleButton.setSelected(true);
        allToggleButton.setText("Show All");
        allToggleButton.setFocusable(false);
        allToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        validationToolBar.add(allToggleButton);

        buttonGroup.add(infoToggleButton);
        infoToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/info16.png"))); // NOI18N
        infoToggleButton.setText("Info");
        infoToggleButton.setFocusable(false);
        infoToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        validationToolBar.add(infoToggleButton);

        buttonGroup.add(warningToggleButton);
        warningToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/warn16.png"))); // NOI18N
        warningToggleButton.setText("Warning");
        warningToggleButton.setFocusable(false);
        warningToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        validationToolBar.add(warningToggleButton);

        buttonGroup.add(errorToggleButton);
        errorToggleButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/error16.png"))); // NOI18N
        errorToggleButton.setText("Error");
        errorToggleButton.setFocusable(false);
        errorToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        validationToolBar.add(errorToggleButton);
        validationToolBar.add(filler6);

        placeHolder2.setText("PLACE HOLDER 2");

        GroupLayout validationPanelLayout = new GroupLayout(validationPanel);
        validationPanel.setLayout(validationPanelLayout);
        validationPanelLayout.setHorizontalGroup(validationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(validationToolBar, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE).addComponent(placeHolder2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addComponent(separator4));
        validationPanelLayout.setVerticalGroup(validationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(validationPanelLayout.createSequentialGroup().addComponent(validationToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0).addComponent(separator4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0).addComponent(placeHolder2, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)));

        // In a vertical split the right component is the bottom one, so validation results sit
        // under the preview.
        splitPane.setRightComponent(validationPanel);

        commitButton.setText("Commit");
        commitButton.setFocusPainted(false);

        exitButton.setText("Exit");
        exitButton.setFocusPainted(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // In the bottom row messageLabel sits at the left and a gap that can grow to
        // Short.MAX_VALUE pushes Commit and Exit to the right edge; the split pane, separator and
        // dualLabel1 span the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(dualLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(separator2).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(messageLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(commitButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(exitButton).addContainerGap()).addComponent(splitPane, GroupLayout.Alignment.TRAILING));

        // Commit and Exit get the same width, that of the wider one.
        layout.linkSize(SwingConstants.HORIZONTAL, commitButton, exitButton);

        // Vertically: the split pane, the separator with no gap, the message and buttons centred
        // on one line, then dualLabel1 at the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(splitPane).addGap(0, 0, 0).addComponent(separator2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(messageLabel).addComponent(commitButton).addComponent(exitButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dualLabel1)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only PROP_MESSAGE is handled; its new value must be a String or null or the cast throws
     * ClassCastException, and null leaves the label blank.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (ImporterPM.PROP_MESSAGE.equals(evt.getPropertyName())) {
            final String message = (String) evt.getNewValue();
            messageLabel.setText(message);
        }
    }
    
    /**
     * Climbs the parent chain, starting at this panel's parent, to the first Window and disposes
     * it; if no ancestor is a Window the loop ends at null and nothing is disposed. Under
     * ImporterViewBuilder that window is the modal JDialog, and disposing it makes its setVisible
     * call return.
     */
    private void disposeContainer() {
        Container container = this;

        while (container != null) {
            container = container.getParent();

            if (container instanceof Window) {
                break;
            }
        }

        if (container != null) {
            ((Window) container).dispose();
        }
    }

    /**
     * The event is not read, which is why ImporterViewBuilder can call the action with null.
     */
    private void doExitActionPerformed(ActionEvent e) {
        // The null parent centres the dialog on screen; its title is the exit action's name.
        int decision = JOptionPane.showConfirmDialog(null, messageCancelImport, (String) exitAction.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // NO, and closing the confirmation box, which gives CLOSED_OPTION, both keep the importer
        // open.
        if (decision != JOptionPane.YES_OPTION) {
            return;
        }

        // Disposal ends the modal dialog; cleanup then releases the model and the tables.
        disposeContainer();

        cleanup();
    }
    private static final Log LOG = LogFactory.getLog(ImporterView.class);
    /**
     * Links the Escape keystroke in the input map to exitAction in the action map.
     */
    private static final String EXIT_COMMAND = "exit";
    private final ImporterPM importerPM;
    private final BlockTableView conversionBlockTableView;
    private final BlockTableView validationBlockTableView;
    private final Dimension preferredSize = new Dimension(800, 650);
    private final Action exitAction;
    /**
     * Field initializers run before the constructor body, so a missing MESSAGE_CANCEL_IMPORT key
     * makes creating the view fail rather than pressing Exit.
     */
    private final String messageCancelImport = ResourceBundle.getBundle("framework").getString("MESSAGE_CANCEL_IMPORT");
    private final String stringImportPreview =  ResourceBundle.getBundle("framework").getString("STRING_IMPORT_PREVIEW");
    private final String stringValidationResult =  ResourceBundle.getBundle("framework").getString("STRING_VALIDATION_RESULT");
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JToggleButton allToggleButton;
    private ButtonGroup buttonGroup;
    private JButton clearButton;
    private JButton commitButton;
    private JLabel dualLabel1;
    private JToggleButton errorToggleButton;
    private JButton exitButton;
    private Filler filler1;
    private Filler filler2;
    private Filler filler3;
    private Filler filler4;
    private Filler filler5;
    private Filler filler6;
    private Filler filler7;
    private Filler filler8;
    private JToggleButton infoToggleButton;
    private JLabel messageLabel;
    private JButton pasteButton;
    private JLabel placeHolder1;
    private JLabel placeHolder2;
    private JLabel previewLabel;
    private JPanel previewPanel;
    private JToolBar previewToolBar;
    private JButton retrieveFormatButton;
    private JSeparator separator2;
    private JSeparator separator3;
    private JSeparator separator4;
    private Separator separator5;
    private JSplitPane splitPane;
    private JCheckBox trimSpacesCheckBox;
    private JLabel validationLabel;
    private JPanel validationPanel;
    private JToolBar validationToolBar;
    private JToggleButton warningToggleButton;
    // End of variables declaration//GEN-END:variables

}
