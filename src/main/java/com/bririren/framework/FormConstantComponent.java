/*
 * Shows a form item's constant value as a combo box, working both on a form and as a table cell
 * renderer or editor. The constructor lays out the box and runs postInit, which installs a
 * renderer and the action listener. Each setup call refills the box with a blank entry plus the
 * sorted keys of the item's transform mapping, selects the bean's current value, and keeps the
 * mapping so the renderer can show each key's mapped text. getResultValue turns the selection back
 * into a key, or null. When a cell editor is coupled, every action event on the box ends the table
 * edit, so setup detaches the listener while it rebuilds the items.
 */
package com.bririren.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for Form Constant Item
 *
 */
public class FormConstantComponent extends FormComponent implements ActionListener {

    private static final Log LOG = LogFactory.getLog(FormConstantComponent.class);
    /**
     * Set on the box in postInit; Swing combo box UIs read this property to treat the box as a
     * table cell editor.
     */
    private static final String CLIENT_PROPERTY = "JComboBox.isTableCellEditor";
    /**
     * The first item of every refill, standing for no value; getResultValue maps it back to null.
     */
    private static final String WHITE_SPACE = " ";
    private static final Color VALID_COLOR = Color.BLACK;
    private static final Color SELECTION_COLOR = Color.BLUE;
    private static final Color REQUISITION_COLOR = Color.RED;
    private final Block clientBlock;
    private final CellEditor coupledCellEditor;
    /**
     * Maps each item key to the text the renderer shows; setup replaces its contents each time and
     * cleanup empties it.
     */
    private final Map<String, String> constantMapping = new HashMap<>();
    /**
     * Never added to the panel; setup toggles its editable flag only to read the look-and-feel
     * background for editable or read-only text.
     */
    private final JTextField samplingTextField = new JTextField();
    /**
     * Taken after construction has cleared the border, so each setup can restore it and a red
     * border from a required item does not stick.
     */
    private final Border originalComboBoxBorder;
    private final Border requiredComboBoxBorder;

    /**
     * Constructor
     * @param clientBlock
     * @param coupledCellEditor
     */
    public FormConstantComponent(Block clientBlock, CellEditor coupledCellEditor) {
        this.clientBlock = clientBlock;
        this.coupledCellEditor = coupledCellEditor;
        // Created here because the field has no initializer; the layout below needs it to exist.
        comboBox = new JComboBox();
        this.setOpaque(false);
        comboBox.setBorder(null);
        comboBox.setOpaque(false);

        // Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The width is fixed at 140 scaled by the screen ratio, because minimum and maximum both
        // take the preferred size; a ratio of 1.5 gives 210 pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBox, GroupLayout.PREFERRED_SIZE, (int) (140 * UISetting.getScreenWidthRatio()), GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBox));

        originalComboBoxBorder = comboBox.getBorder();
        requiredComboBoxBorder = BorderFactory.createLineBorder(REQUISITION_COLOR, 1);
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
            // Detached because removing, adding and selecting items would fire action events,
            // which could stop a coupled cell editor halfway through a refill.
            comboBox.removeActionListener(this);    // disable action listener temporarily
            String fieldName = formItem.getPropertyDescriptor().getName();
            // The bean property comes back as a string and must equal a mapping key to be
            // selected; any other value leaves the blank entry selected.
            String stringValue = BeanUtils.getProperty(formItem.getValuesBean(), fieldName);
            comboBox.removeAllItems();
            comboBox.setForeground(VALID_COLOR);
            comboBox.setBorder(originalComboBoxBorder);
            comboBox.addItem(WHITE_SPACE);
            final ValueContext[] valueContexts = clientBlock.getValueContexts();
            final TransformSupport nonPostQueryTransformSupport = formItem.getTransformSupport();
            final Map<String, String> mapping = (Map) nonPostQueryTransformSupport.peekMapping(valueContexts);
            Arrays.fill(valueContexts, null);
            // When the field may not be viewed, every display text becomes asterisks, so keys can
            // still be chosen but their meaning is hidden; in a table the box is disabled, on a
            // form it stays enabled.
            if (!clientBlock.isViewFieldAllowed(fieldName)) {
                for (final String key : mapping.keySet()) {
                    mapping.put(key, "******");
                }
                comboBox.setEnabled(coupledCellEditor == null);
            } else {
                comboBox.setEnabled(true);
            }
            // TreeMap orders the keys as strings, so keys "B", "A", "C" appear as A, B, C after
            // the blank entry.
            final TreeMap<String, String> sortedMapping = new TreeMap<>(mapping);
            for (final String key : sortedMapping.keySet()) {
                comboBox.addItem(key);
            }
            // The renderer reads constantMapping after setup returns, so it is filled before the
            // working maps are cleared.
            constantMapping.clear();
            constantMapping.putAll(mapping);
            sortedMapping.clear();
            mapping.clear();
            // Selected only after all items exist; the listener is still detached, so this fires
            // nothing.
            comboBox.setSelectedItem(stringValue);
            if (selected) {
                comboBox.setForeground(SELECTION_COLOR);
            }
            if (formItem.isRequired()) {
                comboBox.setBorder(requiredComboBoxBorder);
            }
            samplingTextField.setEditable(editable);    // sample the background for the editable state
            // The combo box copies the sampled colour, so editable and read-only cells match
            // ordinary text fields.
            comboBox.setBackground(samplingTextField.getBackground());
            revalidate();
        } catch (final Throwable throwable) {
            // Any failure, errors included, is logged and swallowed, which can leave the box
            // partly filled; the finally block still re-attaches the listener.
            LOG.error("error setting up", throwable);
        } finally {
            // Together with the removal above, this keeps exactly one registration of this
            // listener after every setup.
            comboBox.addActionListener(this);	//enable action listener
        }
    }

    /**
     * Get Component Value
     * @return
     */
    @Override
    public Object getResultValue() {
        // Returns the key, not its mapped text: choosing key "A" shown as some label yields "A".
        final Object selectedItem = comboBox.getSelectedItem();
        if (selectedItem instanceof String) {
            return WHITE_SPACE.equals(selectedItem) ? null : selectedItem;
        } else {
            return null;
        }
    }

    /**
     * Cleanup Resources
     */
    @Override
    public void cleanup() {
        // Afterwards the renderer finds no mapped text, so items show their raw keys until the
        // next setup.
        constantMapping.clear();
    }

    /**
     * Action Listener, Used In Table Cell Editing Only
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // On a form no editor is coupled and selection changes do nothing here; in a table any
        // action commits the edit.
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
        // The panel must get focus first; only then is focus passed on to the combo box, whose
        // answer is returned.
        if (!super.requestFocusInWindow()) {
            return false;
        } else {
            return comboBox.requestFocusInWindow();
        }
    }

    private void postInit() { // to be called in constructor only
        comboBox.setRenderer(
                new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        // The default rendering supplies the colours and selection look; only the
                        // text is replaced afterwards.
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value instanceof String) {
                            final String mappedStringValue = constantMapping.get(value);
                            // Keys without mapped text, such as the blank entry, keep their own
                            // text.
                            if (mappedStringValue != null) {
                                setText(mappedStringValue);
                            }
                        }
                        return this;
                    }
                });
        comboBox.setBorder(null);
        comboBox.putClientProperty(CLIENT_PROPERTY, Boolean.TRUE);
        ((JLabel) comboBox.getRenderer()).setHorizontalAlignment(JLabel.LEADING);  // leading alignment
        // Added only here; setup removes and re-adds it around each refill.
        comboBox.addActionListener(this);
        // fixed width
        final int width = UISetting.getFormFixedSizeComponentWidth();
        // Every size hint gets the same fixed width from UISetting, while each keeps the box's
        // current height.
        comboBox.setMaximumSize(new Dimension(width, comboBox.getMaximumSize().height));
        comboBox.setMinimumSize(new Dimension(width, comboBox.getMinimumSize().height));
        comboBox.setPreferredSize(new Dimension(width, comboBox.getPreferredSize().height));
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The bare panel gets a gap that prefers 140 by 19 pixels and may grow without limit; no
        // children are placed here.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 140, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGap(0, 19, Short.MAX_VALUE));
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox comboBox;
    // End of variables declaration//GEN-END:variables
}
