package com.bririren.framework;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.GroupLayout;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for Form Texts Item
 *
 */
class FormTextsComponent extends FormComponent implements ActionListener {

    private static final Log LOG = LogFactory.getLog(FormTextsComponent.class);
    private static final String MASK = "******";
    private static final Color VALID_COLOR = Color.BLACK;
    private static final Color SELECTION_COLOR = Color.BLUE;
    private static final Color REQUISITION_COLOR = Color.RED;
    private final Block clientBlock;
    private final CellEditor coupledCellEditor;
    private final Border originalTextFieldBorder;
    private final Border requiredTextFieldBorder;
    /**
     * The text the mask hides, read back while the mask is left untouched.
     */
    private String maskedText;
    private boolean masked;

    /**
     * Constructor
     * @param clientBlock
     * @param coupledCellEditor
     */
    public FormTextsComponent(Block clientBlock, CellEditor coupledCellEditor) {
        this.clientBlock = clientBlock;
        this.coupledCellEditor = coupledCellEditor;
        textField = new JTextField();
        this.setOpaque(false);

        // Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(textField, GroupLayout.PREFERRED_SIZE, (int) (140 * UISetting.getScreenWidthRatio()), GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(textField));

        originalTextFieldBorder = textField.getBorder();
        requiredTextFieldBorder = BorderFactory.createLineBorder(REQUISITION_COLOR, 1);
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
        try {
            textField.setForeground(VALID_COLOR);
            textField.setBorder(originalTextFieldBorder);
            final String fieldName = formItem.getPropertyDescriptor().getName();
            final Object value = PropertyUtils.getProperty(formItem.getValuesBean(), fieldName);
            // Only the renderer formats. The editor shows the plain value, so that what it reads
            // back converts to the field's type again.
            final String text;
            if (value == null) {
                text = null;
            } else if (bRenderer && format != null) {
                text = format.format(value);
            } else {
                text = value.toString();
            }
            textField.setText(text);
            textField.setEditable(editable);
            masked = !clientBlock.isViewFieldAllowed(fieldName);
            maskedText = null;
            if (masked) {
                maskedText = text;
                textField.setText(MASK);
                // As with the date, a masked field can be typed into only outside a table.
                textField.setEditable(editable && coupledCellEditor == null);
            }
            if (selected) {
                textField.setForeground(SELECTION_COLOR);
            }
            if (formItem.isRequired()) {
                textField.setBorder(requiredTextFieldBorder);
            }
            revalidate();
        } catch (final Throwable throwable) {
            LOG.error("error setting up", throwable);
        }
    }

    /**
     * Get Component Value
     * @return
     */
    @Override
    public Object getResultValue() {
        // An untouched mask reads back as the value it hides, so the asterisks never become the
        // value. Blank text reads as null.
        final String text = masked && MASK.equals(textField.getText()) ? maskedText : textField.getText();
        if (text == null || text.trim().length() == 0) {
            return null;
        } else {
            return text.trim();
        }
    }

    /**
     * Cleanup Resources
     */
    @Override
    public void cleanup() {
        maskedText = null;
    }

    /**
     * Action Listener, Used In Table Cell Editing Only
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (coupledCellEditor != null) {
            coupledCellEditor.stopCellEditing();
        }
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
            textField.selectAll();
            return textField.requestFocusInWindow();
        }
    }

    /**
     * The text field, for a component that adds to it.
     */
    JTextField getTextField() {
        return textField;
    }

    private void postInit() { // to be called in constructor only
        // Enter in the text field fires actionPerformed, which ends table cell editing.
        textField.addActionListener(this);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField textField;
    // End of variables declaration//GEN-END:variables
}
