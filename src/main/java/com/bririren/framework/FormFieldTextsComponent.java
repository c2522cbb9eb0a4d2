package com.bririren.framework;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for Form Texts Item with the field's list of values
 *
 */
class FormFieldTextsComponent extends FormComponent {

    private static final String SHOW_LOV_ACTION_MAP_KEY = "showLOV";
    private final Block clientBlock;
    private final FormTextsComponent textsComponent;
    private final Action showLOVAction;
    private LOVBean lovBean;

    /**
     * Constructor
     * @param clientBlock
     * @param coupledCellEditor
     */
    public FormFieldTextsComponent(Block clientBlock, CellEditor coupledCellEditor) {
        this.clientBlock = clientBlock;
        textsComponent = new FormTextsComponent(clientBlock, coupledCellEditor);
        showLOVAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/find16.png"))) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doShowLOV();
            }
        };
        lovButton = new JButton(showLOVAction);
        this.setOpaque(false);
        lovButton.setMargin(new Insets(0, 0, 0, 0));

        // Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addComponent(textsComponent).addGap(
                0, 0, 0).addComponent(lovButton).addGap(
                0, 0, 0)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(textsComponent).addComponent(lovButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        postInit();
    }

    /**
     * Setup For Renderer/Editor Use
     * @param formItem
     * @param format
     * @param editable
     * @param selected
     * @param bRenderer
     */
    @Override
    public void setup(FormItem formItem, Format format, boolean editable, boolean selected, boolean bRenderer) {
        textsComponent.setup(formItem, format, editable, selected, bRenderer);
        lovBean = formItem.getLovBean();
        // The list can be opened when the text can be typed into: a masked field only outside a
        // table, as in the texts component.
        showLOVAction.setEnabled(textsComponent.getTextField().isEditable());
        revalidate();
    }

    /**
     * Get Component Value
     * @return
     */
    @Override
    public Object getResultValue() {
        return textsComponent.getResultValue();
    }

    /**
     * Cleanup Resources
     */
    @Override
    public void cleanup() {
        textsComponent.cleanup();
        lovBean = null;
    }

    /**
     * Request Focus
     * @return
     */
    @Override
    public boolean requestFocusInWindow() {
        if (!super.requestFocusInWindow()) {
            return false;
        } else {
            return textsComponent.requestFocusInWindow();
        }
    }

    /**
     * The current text is the initial filter. A choice replaces the text and does not end a
     * table edit; a cancel leaves the text as it was.
     */
    private void doShowLOV() {
        if (lovBean == null) {
            return;
        }
        final JTextField textField = textsComponent.getTextField();
        final ValueContext[] valueContexts = clientBlock.getValueContexts();
        final Object value = LOVViewBuilder.showLOVDialog(lovBean, valueContexts, textField.getText());
        Arrays.fill(valueContexts, null);
        if (value != null) {
            textField.setText(value.toString());
        }
    }

    private void postInit() { // to be called in constructor only
        // Ctrl+Enter anywhere in this component opens the list, so plain Enter keeps its commit
        // meaning.
        getActionMap().put(SHOW_LOV_ACTION_MAP_KEY, showLOVAction);
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), SHOW_LOV_ACTION_MAP_KEY);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton lovButton;
    // End of variables declaration//GEN-END:variables
}
