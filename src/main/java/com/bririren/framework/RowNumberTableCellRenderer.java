package com.bririren.framework;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the 1-based row numbers of a row-number table centred. Only the selected row is painted
 * opaque, so the view's gradient shows behind the other numbers.
 */
class RowNumberTableCellRenderer extends DefaultTableCellRenderer {

    public RowNumberTableCellRenderer() {
        setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // A number cell is never edited, so it never shows the focus border.
        super.getTableCellRendererComponent(table, value, isSelected,
                false, row, column);
        setOpaque(isSelected);
        return this;
    }
}
