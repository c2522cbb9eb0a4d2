/*
 * Renders cells of the TableView data table with zebra striping and type-specific text. Dates,
 * times, timestamps, whole numbers and decimals go through Formatting formats fetched once per
 * renderer. Other values keep the text DefaultTableCellRenderer gives them.
 */
package com.bririren.framework;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class TableViewTableCellRenderer extends DefaultTableCellRenderer {

    //------------------------
    //-- static fields and constants -----------------------------------------
    //------------------------

    private static final Log LOG = LogFactory.getLog(
            TableViewTableCellRenderer.class);

    private static final Color ALTERNATE_ROW_COLOR =
            UIManager.getColor("Table.alternateRowColor");

    //------------------------
    //-- fields --------------------------------------------------------------
    //------------------------

    private final Format dateFormat = Formatting.getDateFormatInstance();
    private final Format timeFormat = Formatting.getTimeFormatInstance();
    private final Format timestampFormat = Formatting.getTimestampFormatInstance();
    private final Format integerFormat = Formatting.getIntegerFormatInstance();
    private final Format decimalFormat = Formatting.getDecimalFormatInstance();

    //------------------------
    //-- methods holding for my enclosed instances ---------------------------
    //------------------------

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        // Unselected cells are painted only on even rows, in the look and feel's alternate row
        // colour. Odd rows stay transparent and show what lies behind the non-opaque table, so
        // rows 0 and 2 are striped and row 1 is not. Selected or focused cells keep the selection
        // colours set by super.
        setOpaque(isSelected || hasFocus || row % 2 == 0);
        if (!isSelected && !hasFocus) {
            setBackground(ALTERNATE_ROW_COLOR);
        }
        //- text leading, everything else trailing
        setHorizontalAlignment((value instanceof String) ?
                LEADING : TRAILING);
        if (value instanceof Date) {
            // Time and Timestamp extend java.util.Date, so they are tested first. Any other Date,
            // including java.sql.Date, uses the date format.
            if (value instanceof Time) {
                setText(timeFormat.format(value));
            } else if (value instanceof Timestamp) {
                setText(timestampFormat.format(value));
            } else {
                setText(dateFormat.format(value));
            }
        } else if (value instanceof BigInteger || value instanceof Integer ||
                value instanceof Long || value instanceof Short) {
            // Only these four types use the integer format; Byte and other Number types fall
            // through to the default text.
            setText(integerFormat.format(value));
        } else if (value instanceof BigDecimal || value instanceof Double ||
                value instanceof Float) {
            setText(decimalFormat.format(value));
        }
        return this;
    }
}
