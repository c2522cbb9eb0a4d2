package com.bririren.framework;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Boolean cell with a centred check box. A click toggles the box and ends the edit at
 * once, so the table model gets the new Boolean without a second click elsewhere.
 */
class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private final JCheckBox checkBox = new JCheckBox();

    public CheckBoxCellEditor() {
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setRequestFocusEnabled(false);
        checkBox.addActionListener(this);
    }

    public Object getCellEditorValue() {
        return Boolean.valueOf(checkBox.isSelected());
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // A null value is an unticked box, as CheckBoxTableCellRenderer draws it.
        checkBox.setSelected(Boolean.TRUE.equals(value));
        checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return checkBox;
    }

    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
    }
}
