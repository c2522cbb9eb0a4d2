/*
 * Edits or shows a date form item with a JDateChooser whose text editor and calendar button are
 * placed in this panel's own layout. The constructor lays out two placeholder components, and
 * postInit copies their sizes to the chooser's editor and button before swapping them into the
 * same layout slots. Each setup call resets colours and borders, then applies the date pattern,
 * the bean's date, masking, editability, selection colour and the required border. getResultValue
 * reads the date back from the chooser. Pressing Enter in the text editor ends the coupled table
 * edit when a cell editor is present.
 */
package com.bririren.framework;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for Form Date Item
 *
 */
class FormDateComponent extends FormComponent implements ActionListener {

    private static final Log LOG = LogFactory.getLog(FormDateComponent.class);
    private static final Color VALID_COLOR = Color.BLACK;
    private static final Color SELECTION_COLOR = Color.BLUE;
    private static final Color REQUISITION_COLOR = Color.RED;
    private final Block clientBlock;
    private final CellEditor coupledCellEditor;
    private final JTextField dateEditorPlaceHolder;
    private final JButton calendarButtonPlaceHolder;
    /**
     * Starts at the current date; each setup overwrites it with the bean's value or null.
     */
    private final JDateChooser dateChooser = new JDateChooser(new java.util.Date());
    /**
     * The cast requires the chooser's date editor to be a JTextField; otherwise construction
     * fails.
     */
    private final JTextField dateEditor = (JTextField) dateChooser.getDateEditor();
    private final JButton calendarButton = dateChooser.getCalendarButton();
    /**
     * Captured at field initialisation, before any setup changes them, so each setup can restore
     * them.
     */
    private final Border originalDateChooserBorder = dateChooser.getBorder();
    private final Border originalDateEditorBorder = dateEditor.getBorder();
    private final Border requiredDateChooserBorder = BorderFactory.createLineBorder(REQUISITION_COLOR, 1);
    private final Border requiredDateEditorBorder = BorderFactory.createLineBorder(REQUISITION_COLOR, 1);

    /**
     * Constructor
     * @param clientBlock
     * @param coupledCellEditor
     */
    public FormDateComponent(Block clientBlock, CellEditor coupledCellEditor) {
        this.clientBlock = clientBlock;
        this.coupledCellEditor = coupledCellEditor;
        // Placeholders only hold slots in the layout below; postInit replaces them with the
        // chooser's real editor and button.
        dateEditorPlaceHolder = new JTextField();
        calendarButtonPlaceHolder = new JButton();
        this.setOpaque(false);
        // The icon must be on the classpath at this path, or getResource yields null and the icon
        // cannot be built.
        calendarButtonPlaceHolder.setIcon(new ImageIcon(getClass().getResource("/com/bririren/framework/resource/calendar16.gif")));
        calendarButtonPlaceHolder.setMargin(new Insets(0, 0, 0, 0));

        // Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The editor is fixed at 140 pixels times the screen ratio, with the button directly after
        // it and no gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addComponent(dateEditorPlaceHolder, GroupLayout.PREFERRED_SIZE, (int) (140 * UISetting.getScreenWidthRatio()), GroupLayout.PREFERRED_SIZE).addGap(
                0, 0, 0).addComponent(calendarButtonPlaceHolder).addGap(
                0, 0, 0)));
        // Both components are centred vertically, and the button may stretch to the panel's full
        // height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(dateEditorPlaceHolder).addComponent(calendarButtonPlaceHolder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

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
            // Only a SimpleDateFormat has a pattern to copy; any other format keeps the previous
            // pattern, first set in postInit.
            if (format instanceof SimpleDateFormat) {
                dateChooser.setDateFormatString(((SimpleDateFormat) format).toPattern());
            }
            // Colours and borders are reset first so the state of a previously shown row does not
            // carry over.
            dateChooser.setForeground(VALID_COLOR);
            dateChooser.setBorder(originalDateChooserBorder);
            dateEditor.setForeground(VALID_COLOR);
            dateEditor.setBorder(originalDateEditorBorder);
            final String fieldName = formItem.getPropertyDescriptor().getName();
            // PropertyUtils returns the typed value; a non-Date value clears the chooser instead
            // of failing the cast.
            final Object value = PropertyUtils.getProperty(formItem.getValuesBean(), fieldName);
            if ((value == null) || (value instanceof Date)) {
                dateChooser.setDate((Date) value);
            } else {
                dateChooser.setDate(null);
            }
            // The base editability; the masked branch below may turn it off again.
            dateEditor.setEditable(editable);
            if (!clientBlock.isViewFieldAllowed(fieldName)) {
                // Set after setDate, so asterisks overwrite the formatted date shown in the
                // editor.
                dateEditor.setText("******");
                final boolean noCellEditorCoupled = coupledCellEditor == null;
                // A masked field can be typed into or picked from the calendar only when editable
                // and no cell editor is coupled. An unmasked field enables the button when editable.
                dateEditor.setEditable(editable && noCellEditorCoupled);
                calendarButton.setEnabled(editable && noCellEditorCoupled);
            } else {
                calendarButton.setEnabled(editable);
            }
            if (selected) {
                dateChooser.setForeground(SELECTION_COLOR);
                dateEditor.setForeground(SELECTION_COLOR);
            }
            // The red line goes on both the chooser and its editor.
            if (formItem.isRequired()) {
                dateChooser.setBorder(requiredDateChooserBorder);
                dateEditor.setBorder(requiredDateEditorBorder);
            }
            revalidate();
        } catch (final Throwable throwable) {
            // Any failure, errors included, is logged and swallowed, which can leave colours or
            // borders half reset.
            LOG.error("error setting up", throwable);
        }
    }

    /**
     * Get Component Value
     * @return
     */
    @Override
    public Object getResultValue() {
        // setup sets this to null for a null or non-Date property.
        return dateChooser.getDate();
    }

    /**
     * Cleanup Resources
     */
    @Override
    public void cleanup() {
        dateChooser.cleanup();
    }

    /**
     * Action Listener, Used In Table Cell Editing Only
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // On a form nothing happens; in a table, Enter in the editor commits the edit.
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
            // All text is selected first so that typing replaces the whole date.
            dateEditor.selectAll();
            return dateEditor.requestFocusInWindow();
        }
    }

    private void postInit() { // to be called in constructor only
        // The default pattern comes from Formatting's date format, which must be a
        // SimpleDateFormat for this cast.
        dateChooser.setDateFormatString(((SimpleDateFormat) Formatting.getDateFormatInstance()).toPattern());
        dateChooser.getJCalendar().setTodayButtonVisible(true);
        // Sizes are copied before the swap so the real editor and button fill their slots exactly
        // like the placeholders.
        dateEditor.setMaximumSize(dateEditorPlaceHolder.getMaximumSize());
        dateEditor.setMinimumSize(dateEditorPlaceHolder.getMinimumSize());
        dateEditor.setPreferredSize(dateEditorPlaceHolder.getPreferredSize());
        calendarButton.setMaximumSize(calendarButtonPlaceHolder.getMaximumSize());
        calendarButton.setMinimumSize(calendarButtonPlaceHolder.getMinimumSize());
        calendarButton.setPreferredSize(calendarButtonPlaceHolder.getPreferredSize());
        ((GroupLayout) this.getLayout()).replace(dateEditorPlaceHolder, dateEditor);
        ((GroupLayout) this.getLayout()).replace(calendarButtonPlaceHolder, calendarButton);
        // Attached to the text editor only, so its Enter key drives actionPerformed.
        dateEditor.addActionListener(this);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The bare panel gets a gap that prefers 161 by 21 pixels and may grow without limit; no
        // children are placed here.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 161, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 21, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    // End of variables declaration//GEN-END:variables
}
