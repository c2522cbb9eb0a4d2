/*
 * Builds table views on plain Swing models and checks what users see: the selection mode, the
 * row-number header, cell formatting, row shading and the check-box renderer. Cells are rendered
 * through the table's prepareRenderer, so per-row decoration is included in what the asserts
 * inspect.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The plain table view and the check-box cells.
 */
public class TableViewTest {

    @Test
    public void tableViewShowsRowNumbersThatFollowTheModel() {
        final Date date = new Date(0L);
        final DefaultTableModel model = new DefaultTableModel(new Object[][]{{"a", date}, {"b", 1234567}}, new Object[]{"text", "value"});
        // Both null arguments are accepted; the view holds a scroll pane whose viewport is the
        // data table and whose row header is a second table of row numbers.
        final View view = TableViewBuilder.buildTableView(model, null, null);
        final JScrollPane scrollPane = GuiDriver.find(view, JScrollPane.class);
        final JTable table = (JTable) scrollPane.getViewport().getView();
        final JTable rowNumbers = (JTable) scrollPane.getRowHeader().getView();

        assertEquals(ListSelectionModel.SINGLE_SELECTION, table.getSelectionModel().getSelectionMode());
        assertEquals(2, rowNumbers.getRowCount());
        // Adding a row to the model grows the row header too; numbering starts at 1, so row index
        // 2 shows "3".
        model.addRow(new Object[]{"c", 2.5});
        assertEquals(3, rowNumbers.getRowCount());
        assertEquals("3", rowNumbers.getValueAt(2, 0));

        // Dates and integers are rendered as text through the shared Formatting instances.
        assertEquals(Formatting.getDateFormatInstance().format(date), textAt(table, 0, 1));
        assertEquals(Formatting.getIntegerFormatInstance().format(1234567), textAt(table, 1, 1));
        // alternate row shading: even rows are painted, odd ones are not
        assertTrue(render(table, 0, 0).isOpaque());
        assertFalse(render(table, 1, 0).isOpaque());
    }

    @Test
    public void checkBoxCellsForBooleansAndYesNo() {
        final JTable table = new JTable(new DefaultTableModel(new Object[][]{{Boolean.TRUE}, {'Y'}, {"text"}}, new Object[]{"flag"}));
        final CheckBoxTableCellRenderer renderer = new CheckBoxTableCellRenderer();
        Component component = renderer.getTableCellRendererComponent(table, Boolean.TRUE, false, false, 0, 0);
        assertTrue(((JCheckBox) component).isSelected());
        // The character 'Y' is shown as a ticked box, the same as Boolean.TRUE.
        component = renderer.getTableCellRendererComponent(table, 'Y', false, false, 1, 0);
        assertTrue(((JCheckBox) component).isSelected());
        // A value that is neither a Boolean nor a yes/no flag falls back to a label showing its
        // text.
        component = renderer.getTableCellRendererComponent(table, "text", false, false, 2, 0);
        assertEquals("text", ((JLabel) component).getText());
    }

    /**
     * prepareRenderer applies the table's per-row configuration, such as the shading, which
     * calling the renderer alone would skip.
     */
    private static Component render(JTable table, int row, int column) {
        return table.prepareRenderer(table.getCellRenderer(row, column), row, column);
    }

    /**
     * Assumes the cell renders as a JLabel, which holds for the date and number columns used
     * above.
     */
    private static String textAt(JTable table, int row, int column) {
        return ((JLabel) render(table, row, column)).getText();
    }
}
