/*
 * Shows a table model in a non-opaque JTable inside a scroll pane, with a second one-column JTable
 * in the row header that numbers rows from 1. Both tables share one selection model and one row
 * height. Selecting a row in either table therefore highlights it in both, and the numbers line up
 * with the data rows. The view listens to the data model and forwards its change events to the
 * row-number model, whose row count mirrors the data model's.
 */
package com.bririren.framework;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class TableView
        extends View
        implements TableModelListener {

    //------------------------
    //-- static fields and constants -----------------------------------------
    //------------------------

    private static final Log LOG = LogFactory.getLog(TableView.class);

    private static final String ROW_NUMBER_COLUMN_NAME = "#";
    private static final int ROW_HEIGHT = 18;
    private static final Dimension INTERCELL_SPACE = new Dimension(1,1);
    private static final int ROW_NUMBER_COLUMN_WIDTH = 40;

    //------------------------
    //-- fields --------------------------------------------------------------
    //------------------------

    private final TableModel tableModel;
    private final TableColumnModel tableColumnModel;
    private final ListSelectionModel selectionModel;
    private final AbstractTableModel rowNumberTableModel;

    private final JTable rowNumberTable = new JTable();
    
    private JScrollPane scrollPane;
    private JTable table;

    //------------------------
    //-- methods holding for enclosing instance ------------------------------
    //------------------------

    @Override
    public void cleanup() {

    }

    //------------------------
    //-- methods holding for my enclosed instances ---------------------------
    //------------------------

    @Override
    public void tableChanged(TableModelEvent e) {
        // Only events from the data model are forwarded, so the row-number table updates its row
        // count when rows are added or removed.
        if (e.getSource() == tableModel) {
            rowNumberTableModel.fireTableChanged(e);
        }
    }

    public TableView(TableModel tableModel, TableColumnModel tableColumnModel,
            ListSelectionModel selectionModel) {
        // Must run first, because customizeTable and setModel use table, which initComponents
        // creates.
        initComponents();
        this.tableModel = tableModel;
        // Without a column model, the JTable builds its columns from the data model. With one,
        // auto-creation is off, so structure changes in the model do not replace the supplied
        // columns.
        if (tableColumnModel == null) {
            customizeTable(true);
            table.setModel(this.tableModel);
            this.tableColumnModel = table.getColumnModel();
        } else {
            customizeTable(false);
            table.setModel(this.tableModel);
            this.tableColumnModel = tableColumnModel;
            table.setColumnModel(this.tableColumnModel);
        }
        // Without a caller's selection model, a new one allows only a single row to be selected.
        if (selectionModel == null) {
            this.selectionModel = new DefaultListSelectionModel();
            this.selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            this.selectionModel = selectionModel;
        }
        table.setSelectionModel(this.selectionModel);
        // Values are computed from the row index, so this model stores nothing and needs only the
        // data model's row count.
        rowNumberTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return tableModel.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return Integer.toString(rowIndex + 1);
            }

            @Override
            public String getColumnName(int column) {
                return ROW_NUMBER_COLUMN_NAME;
            }
        };
        customizeRowNumberTable();
        rowNumberTable.setModel(rowNumberTableModel);
        rowNumberTable.setSelectionModel(this.selectionModel);
        // Runs last, after rowNumberTableModel is assigned, because it registers tableChanged,
        // which uses that field.
        postInit();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        scrollPane = new JScrollPane();
        table = new JTable();

        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setOpaque(false);

        table.setOpaque(false);
        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents

    private void postInit() {
        customizeScrollPane();
        tableModel.addTableModelListener(this);
        setOpaque(false);
    }

    private void customizeTable(boolean autoCreateColumnsFromModel) {
        table.setDefaultRenderer(Object.class, new TableViewTableCellRenderer());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(ROW_HEIGHT);
        table.setIntercellSpacing(INTERCELL_SPACE);
        table.setOpaque(false);
        //- disable sorting on TableHeader click
        table.setAutoCreateRowSorter(false);
        table.setAutoCreateColumnsFromModel(autoCreateColumnsFromModel);
        // The header font is derived in bold only when the View base class asks for it.
        if (super.shouldUseBoldFont()) {
            table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
        }
    }

    private void customizeRowNumberTable() {
        rowNumberTable.setDefaultRenderer(Object.class, new RowNumberTableCellRenderer());
        rowNumberTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        rowNumberTable.setRowHeight(ROW_HEIGHT);
        rowNumberTable.setIntercellSpacing(INTERCELL_SPACE);
        rowNumberTable.setOpaque(false);
        //- disable sorting on TableHeader click
        rowNumberTable.setAutoCreateRowSorter(false);
        if (super.shouldUseBoldFont()) {
            rowNumberTable.getTableHeader().setFont(rowNumberTable.getTableHeader().getFont().deriveFont(Font.BOLD));
        }
    }

    private void customizeScrollPane() {
        // Fixes the row header at 40 pixels wide for preferred, minimum and maximum size, keeping
        // the existing heights.
        final JViewport rowNumberTableViewport = new JViewport();
        rowNumberTableViewport.setPreferredSize(new Dimension(
                ROW_NUMBER_COLUMN_WIDTH, rowNumberTableViewport.getPreferredSize().height));
        rowNumberTableViewport.setMinimumSize(new Dimension(
                ROW_NUMBER_COLUMN_WIDTH, rowNumberTableViewport.getMinimumSize().height));
        rowNumberTableViewport.setMaximumSize(new Dimension(
                ROW_NUMBER_COLUMN_WIDTH, rowNumberTableViewport.getMaximumSize().height));
        rowNumberTableViewport.setOpaque(false);
        rowNumberTableViewport.setView(rowNumberTable);
        scrollPane.setRowHeader(rowNumberTableViewport);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        // Puts the row-number table's "#" header in the top-left corner above the row numbers.
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
                rowNumberTable.getTableHeader());
    }
}
