package com.bririren.framework;

import java.text.Format;
import java.util.Date;

import javax.swing.CellEditor;
import javax.swing.GroupLayout;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for Form Pair Item, a from-to range of dates or texts
 *
 */
class FormPairComponent extends FormComponent {

    private static final Log LOG = LogFactory.getLog(FormPairComponent.class);
    private static final String RANGE_SIGN = "~";
    private final FormDateComponent fromDateComponent;
    private final FormDateComponent toDateComponent;
    private final FormTextsComponent fromTextsComponent;
    private final FormTextsComponent toTextsComponent;
    private FormComponent fromComponent;
    private FormComponent toComponent;

    /**
     * Constructor
     * @param clientBlock
     * @param coupledCellEditor
     */
    public FormPairComponent(Block clientBlock, CellEditor coupledCellEditor) {
        // Each end is a date or a texts component, and masks, borders and results are theirs.
        fromDateComponent = new FormDateComponent(clientBlock, coupledCellEditor);
        toDateComponent = new FormDateComponent(clientBlock, coupledCellEditor);
        fromTextsComponent = new FormTextsComponent(clientBlock, coupledCellEditor);
        toTextsComponent = new FormTextsComponent(clientBlock, coupledCellEditor);
        fromComponent = fromTextsComponent;
        toComponent = toTextsComponent;
        rangeLabel = new JLabel(RANGE_SIGN);
        this.setOpaque(false);

        // Layout: the hidden pair takes no room.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup().addComponent(fromDateComponent).addComponent(fromTextsComponent).addGap(
                2).addComponent(rangeLabel).addGap(
                2).addComponent(toDateComponent).addComponent(toTextsComponent));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(fromDateComponent).addComponent(fromTextsComponent).addComponent(
                rangeLabel).addComponent(toDateComponent).addComponent(toTextsComponent));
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
            final PairItem pairItem = (PairItem) formItem;
            final boolean dated = Date.class.isAssignableFrom(pairItem.getPropertyDescriptor().getPropertyType());
            fromComponent = dated ? fromDateComponent : fromTextsComponent;
            toComponent = dated ? toDateComponent : toTextsComponent;
            fromDateComponent.setVisible(dated);
            toDateComponent.setVisible(dated);
            fromTextsComponent.setVisible(!dated);
            toTextsComponent.setVisible(!dated);
            // The from end reads the values bean, the to end the to values bean.
            fromComponent.setup(pairItem, format, editable, selected, bRenderer);
            toComponent.setup(new FormItem(pairItem.getPropertyDescriptor(), pairItem.getToValuesBean(), null, null, false, pairItem.isRequired()),
                    format, editable, selected, bRenderer);
            revalidate();
        } catch (final Throwable throwable) {
            LOG.error("error setting up", throwable);
        }
    }

    /**
     * Get Component Value
     * @return the from and the to value, each null when empty
     */
    @Override
    public Object getResultValue() {
        return new Object[]{fromComponent.getResultValue(), toComponent.getResultValue()};
    }

    /**
     * Cleanup Resources
     */
    @Override
    public void cleanup() {
        fromDateComponent.cleanup();
        toDateComponent.cleanup();
        fromTextsComponent.cleanup();
        toTextsComponent.cleanup();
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
            return fromComponent.requestFocusInWindow();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel rangeLabel;
    // End of variables declaration//GEN-END:variables
}
