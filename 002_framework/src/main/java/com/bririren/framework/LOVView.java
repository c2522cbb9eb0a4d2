package com.bririren.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyDescriptor;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel that lets the user pick one row from a block's data by typing a filter. OK stores the
 * first selecting field's property of the chosen row in selectedValue, and Cancel sets cancelled.
 * Both close the enclosing window and release the block.
 */
class LOVView extends View {

    @Override
    public void cleanup() {
        blockTableView.cleanup();
        blockTablePM.cleanup();
        block.cleanup();
    }

    private void postInit() {
        resetFilterButton.setAction(resetFilterAction);
        resetFilterButton.setHideActionText(true);
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);
        ((GroupLayout) getLayout()).replace(placeHolderLabel, blockTableView);
        resetFilterButton.setOpaque(false);
        toolBar.setOpaque(false);
        blockTableView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Bound for the whole window, so Enter accepts the selection even while the caret is in
        // the filter field.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), OK_COMMAND);
        getActionMap().put(OK_COMMAND, okAction);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_COMMAND);
        getActionMap().put(CANCEL_COMMAND, cancelAction);

        // Arrow and page keys drive the table's selection, so the user can type a filter and move
        // through rows without leaving the field.
        forward(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), SELECT_PREVIOUS_ROW_COMMAND);
        forward(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), SELECT_NEXT_ROW_COMMAND);
        forward(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), SCROLL_UP_CHANGE_SELECTION_COMMAND);
        forward(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), SCROLL_DOWN_CHANGE_SELECTION_COMMAND);

        // Every edit reruns the query with the full field text, attribute changes included, so
        // each keystroke reloads the block.
        filterTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                action(e);
            }

            public void removeUpdate(DocumentEvent e) {
                action(e);
            }

            public void changedUpdate(DocumentEvent e) {
                action(e);
            }

            private void action(DocumentEvent e) {
                try {
                    filter(e.getDocument().getText(0, e.getDocument().getLength()));
                } catch (BadLocationException ex) {
                    LOG.error("error getting text", ex);
                }
            }
        });

        blockTableView.addBlockTableMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click accepts the row like OK. Popup-trigger clicks are ignored.
                if (!e.isPopupTrigger() && e.getClickCount() >= 2) {
                    doOk();
                }
            }
        });

        // Setting non-empty text fires the document listener, which does the first load. Otherwise
        // the block is loaded once with no criteria.
        if (initialFilterString != null && initialFilterString.length() != 0) {
            filterTextField.setText(initialFilterString);
        } else {
            filter(null);
        }
    }

    /**
     * Replaces all criteria with one LIKE item per bean property of the template class. For the
     * text "ab" each item's value is "%ab%". Null adds no items and loads every row, while an
     * empty string gives "%%" on each property.
     */
    private void filter(String text) {
        block.getCriteria().clearCriteriaItems();
        if (text != null) {
            for (PropertyDescriptor p : PropertyUtils.getPropertyDescriptors(block.getTemplateClass())) {
                // "class" comes from getClass() and is not a data field.
                if (SKIPPING_PROPERTY.equals(p.getName())) {
                    continue;
                }
                final CriteriaItem c = new CriteriaItem();
                c.setFieldName(p.getName());
                c.setKeyWord(" LIKE ");
                c.setValue(WILD_CARD + text + WILD_CARD);
                block.getCriteria().addCriteriaItem(c);
            }
        }
        block.loadData();
    }

    /**
     * Closes the nearest enclosing window. Does nothing if the panel has no window ancestor.
     */
    private void disposeContainer() {
        Container c = this;
        while (c != null) {
            c = c.getParent();
            if (c instanceof Window) {
                break;
            }
        }
        if (c != null) {
            ((Window) c).dispose();
        }
    }

    /**
     * Builds the table's column order under the key "<block name>.sequence". For the fields
     * {"code", "name"} the value is "code,name".
     */
    private Properties buildSequenceConfig(String blockName, String[] selectingFieldNames) {
        final StringBuilder sequenceStringBuilder = new StringBuilder();
        for (String f : selectingFieldNames) {
            if (sequenceStringBuilder.length() != 0) {
                sequenceStringBuilder.append(",");
            }
            sequenceStringBuilder.append(f);
        }
        final Properties config = new Properties();
        config.put(block.getBlockName() + "." + "sequence", sequenceStringBuilder.toString());
        return config;
    }

    /**
     * Binds the key to the table's forward action both window-wide and in the filter field's own
     * map. The focused field's map is consulted before the window map, so the table action runs
     * there even if the field has its own binding for the key.
     */
    private void forward(KeyStroke key, Object o) {
        final Action action = blockTableView.createBlockTableForwardAction(o);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, o);
        getActionMap().put(o, action);
        filterTextField.getInputMap().put(key, o);
        filterTextField.getActionMap().put(o, action);
    }

    private void doReset() {
        // Clearing the text fires removeUpdate, which reloads with an empty filter.
        filterTextField.setText(null);
    }

    private void doOk() {
        // With several rows selected, the lowest index wins. No selection or an index past the
        // last row leaves the dialog open.
        final int selectedRowIndex = blockTablePM.getListSelectionModel().getMinSelectionIndex();
        if (selectedRowIndex < 0 || selectedRowIndex >= blockTablePM.getBlockTableModel().getRowCount()) {
            return;
        }
        // column index -1 returns the whole row object
        final Object object = blockTablePM.getBlockTableModel().getValueAt(selectedRowIndex, -1);
        try {
            // If the property cannot be read, the error is logged and the dialog stays open.
            selectedValue = PropertyUtils.getProperty(object, outputFieldName);
        } catch (Exception e) {
            LOG.error("error getting property value", e);
            return;
        }
        // State is set before the window is disposed, because disposing ends the modal wait and
        // the caller then reads isCancelled and getSelectedValue.
        cancelled = false;
        disposeContainer();
        cleanup();
    }

    private void doCancel() {
        cancelled = true;
        disposeContainer();
        cleanup();
    }

    private static final Log LOG = LogFactory.getLog(LOVView.class);
    private static final String CANCEL_COMMAND = "cancel";
    private static final String OK_COMMAND = "ok";
    private static final String SELECT_PREVIOUS_ROW_COMMAND = "selectPreviousRow";
    private static final String SELECT_NEXT_ROW_COMMAND = "selectNextRow";
    private static final String SCROLL_UP_CHANGE_SELECTION_COMMAND = "scrollUpChangeSelection";
    private static final String SCROLL_DOWN_CHANGE_SELECTION_COMMAND = "scrollDownChangeSelection";
    private static final String WILD_CARD = "%";
    private static final String SKIPPING_PROPERTY = "class";
    private final Block block;
    private final BlockTablePM blockTablePM;
    private final BlockTableView blockTableView;
    private final String outputFieldName;
    private final String initialFilterString;
    private final AbstractAction resetFilterAction;
    private final AbstractAction okAction;
    private final AbstractAction cancelAction;
    /**
     * Stays null until OK succeeds.
     */
    private Object selectedValue;
    private boolean cancelled;

    public LOVView(LOVBean lovBean, ValueContext[] valueContexts, String initialFilterString) {
        super();
        // The first selecting field is both the returned value and the sort order. An empty array
        // throws here.
        this.outputFieldName = lovBean.getSelectingFieldNames()[0];
        this.initialFilterString = initialFilterString;
        this.block = new Block(lovBean.getTemplateClass(), lovBean.getBufferingThreadClass());
        this.blockTablePM = new BlockTablePM(block, buildSequenceConfig(block.getBlockName(), lovBean.getSelectingFieldNames()));
        this.blockTableView = new BlockTableView(blockTablePM);
        this.block.getCriteria().addOrderItem(new OrderItem(lovBean.getSelectingFieldNames()[0]));

        // Null means no extra value contexts.
        if (valueContexts != null) {
            for (ValueContext valueContext : valueContexts) {
                block.addValueContext(valueContext);
            }
        }

        this.resetFilterAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_RESET_FILTER"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/bin16_2.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doReset();
            }
        };

        this.okAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_OK")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doOk();
            }
        };

        this.cancelAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_CANCEL")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };

        // postInit wires the actions created above onto the components created here, so both must
        // exist first.
        initComponents();
        postInit();
    }

    public Object getSelectedValue() {
        return selectedValue;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        filterTextField = new javax.swing.JTextField();
        resetFilterButton = new javax.swing.JButton();
        separator1 = new javax.swing.JSeparator();
        placeHolderLabel = new javax.swing.JLabel();
        separator2 = new javax.swing.JSeparator();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        dualLabel1 = new javax.swing.JLabel();

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        filterTextField.setName("filterTextField"); // NOI18N
        toolBar.add(filterTextField);

        resetFilterButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/bin16_2.png"))); // NOI18N
        resetFilterButton.setFocusable(false);
        resetFilterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        resetFilterButton.setName("resetFilterButton"); // NOI18N
        resetFilterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(resetFilterButton);

        separator1.setName("separator1"); // NOI18N

        placeHolderLabel.setText("PLACE HOLDER LABEL");
        placeHolderLabel.setName("placeHolderLabel"); // NOI18N

        separator2.setName("separator2"); // NOI18N

        okButton.setText("OK");
        okButton.setFocusPainted(false);
        okButton.setName("okButton"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setFocusPainted(false);
        cancelButton.setName("cancelButton"); // NOI18N

        dualLabel1.setName("dualLabel1"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(356, Short.MAX_VALUE)
                .addComponent(okButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(separator1)
            .addComponent(separator2)
            .addComponent(dualLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(placeHolderLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(placeHolderLabel, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(separator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dualLabel1))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel dualLabel1;
    private javax.swing.JTextField filterTextField;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel placeHolderLabel;
    private javax.swing.JButton resetFilterButton;
    private javax.swing.JSeparator separator1;
    private javax.swing.JSeparator separator2;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
