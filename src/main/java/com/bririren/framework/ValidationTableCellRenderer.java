package com.bririren.framework;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * Renderer of the importer's validation table: the first shown column of each row carries the
 * icon of the row's result level (0 info, 1 warning, 2 error), so the levels are told apart
 * whatever columns the table shows.
 */
class ValidationTableCellRenderer extends TableViewTableCellRenderer {

    private static final Icon INFO_ICON = new ImageIcon(ValidationTableCellRenderer.class.getResource("/com/bririren/framework/resource/info16.png"));
    private static final Icon WARNING_ICON = new ImageIcon(ValidationTableCellRenderer.class.getResource("/com/bririren/framework/resource/warn16.png"));
    private static final Icon ERROR_ICON = new ImageIcon(ValidationTableCellRenderer.class.getResource("/com/bririren/framework/resource/error16.png"));

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        setIcon(null);
        if (column == 0) {
            // Column -1 of the block table model yields the row's Validation, null while the row
            // is not read yet.
            final Validation validation = (Validation) table.getModel().getValueAt(row, -1);
            if (validation != null) {
                setIcon(validation.getResultLevel() == 2 ? ERROR_ICON
                        : validation.getResultLevel() == 1 ? WARNING_ICON : INFO_ICON);
            }
        }
        return this;
    }
}
