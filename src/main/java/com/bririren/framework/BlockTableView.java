package com.bririren.framework;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows a block through its BlockTablePM: the block table on the PM's models, renderer and
 * editor, a row-number table in the scroll pane's row header, and a vertical scroll bar running on
 * the PM's range model, so scrolling makes the PM read the rows that come into view. A click on a
 * column header toggles the ordering by that column; the PM's actions are in the table's popup
 * menu. In the PM's multi-selection mode the row header also shows the rows' check boxes.
 */
class BlockTableView extends View implements PropertyChangeListener {

    //------------------------
    //-- static fields and constants -----------------------------------------
    //------------------------

    private static final Log LOG = LogFactory.getLog(BlockTableView.class);

    /**
     * The PM counts 18 units of its range model a row, so the rows are 18 px high.
     */
    private static final int ROW_HEIGHT = 18;
    private static final Dimension INTERCELL_SPACE = new Dimension(1, 1);
    private static final int ROW_NUMBER_COLUMN_WIDTH = 40;
    private static final int CHECK_BOX_COLUMN_WIDTH = 24;

    //------------------------
    //-- fields --------------------------------------------------------------
    //------------------------

    private final BlockTablePM blockTablePM;
    private final JTable rowNumberTable = new JTable();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final MouseListener headerMouseListener = new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
            doHeaderClicked(e);
        }
    };

    private final JViewport rowNumberTableViewport = new JViewport();

    private JScrollPane scrollPane;
    private JTable table;

    //------------------------
    //-- methods holding for enclosing instance ------------------------------
    //------------------------

    /**
     * Ends an edit in progress and hands the PM's models back, so the PM keeps no listener of
     * this view. The PM itself is cleaned up by its owner.
     */
    @Override
    public void cleanup() {
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        table.getTableHeader().removeMouseListener(headerMouseListener);
        table.setComponentPopupMenu(null);
        scrollPane.getViewport().setComponentPopupMenu(null);
        popupMenu.removeAll();
        scrollPane.getVerticalScrollBar().setModel(new DefaultBoundedRangeModel());
        table.setSelectionModel(new DefaultListSelectionModel());
        table.setColumnModel(new DefaultTableColumnModel());
        table.setModel(new DefaultTableModel());
        rowNumberTable.setSelectionModel(new DefaultListSelectionModel());
        rowNumberTable.setModel(new DefaultTableModel());
        if (LOG.isDebugEnabled()) {
            LOG.debug("cleaned up");
        }
    }

    //------------------------
    //-- methods holding for my enclosed instances ---------------------------
    //------------------------

    public void propertyChange(PropertyChangeEvent evt) {
        if ("multiSelectionEnabled".equals(evt.getPropertyName())) {
            adjustRowHeader();
        }
    }

    public BlockTableView(BlockTablePM blockTablePM) {
        this.blockTablePM = blockTablePM;
        // This must come first, since postInit works on the table and scroll pane it creates.
        initComponents();
        postInit();
    }

    public void setAutoResizeMode(int mode) {
        table.setAutoResizeMode(mode);
    }

    /**
     * Replaces the PM's renderer for every cell of the block table.
     */
    public void setRenderer(TableCellRenderer renderer) {
        table.setDefaultRenderer(Object.class, renderer);
    }

    public void addBlockTableMouseListener(MouseListener mouseListener) {
        table.addMouseListener(mouseListener);
    }

    /**
     * An action that runs the table's own action under actionMapKey (for example
     * "selectNextRow") with the table as the event's source, so keys caught elsewhere can drive
     * the table.
     */
    public Action createTableForwardAction(final Object actionMapKey) {
        return new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                final Action action = table.getActionMap().get(actionMapKey);
                if (action != null) {
                    action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED,
                            String.valueOf(actionMapKey)));
                }
            }
        };
    }

    /**
     * Binds the key stroke on the table in the input map that holds the table's own keys, so it
     * replaces the table's binding of the same key (Enter moves to the next row otherwise).
     */
    public void registerTableHotkey(KeyStroke keyStroke, String actionMapKey, Action action) {
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, actionMapKey);
        table.getActionMap().put(actionMapKey, action);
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
        customizeTable();
        customizeRowNumberTable();
        customizeScrollPane();
        customizePopupMenu();
        adjustRowHeader();
        blockTablePM.addPropertyChangeListener(this);
        setOpaque(false);
    }

    /**
     * Columns come from the PM's column model only; auto-creation is turned off before setModel
     * so the model's columns never replace them.
     */
    private void customizeTable() {
        table.setAutoCreateColumnsFromModel(false);
        table.setModel(blockTablePM.getBlockTableModel());
        table.setColumnModel(blockTablePM.getBlockTableColumnModel());
        table.setSelectionModel(blockTablePM.getListSelectionModel());
        table.setDefaultRenderer(Object.class, blockTablePM.getBlockTableCellRenderer());
        table.setDefaultEditor(Object.class, blockTablePM.getBlockTableCellEditor());
        // Columns keep their configured widths and the table scrolls sideways.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setRowHeight(ROW_HEIGHT);
        table.setIntercellSpacing(INTERCELL_SPACE);
        table.setOpaque(false);
        //- ordering is the PM's on header click, not a row sorter's
        table.setAutoCreateRowSorter(false);
        table.getTableHeader().addMouseListener(headerMouseListener);
        if (super.shouldUseBoldFont()) {
            table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
        }
    }

    private void customizeRowNumberTable() {
        rowNumberTable.setModel(blockTablePM.getRowNumberTableModel());
        // Sharing the selection model means clicking a row number selects the row.
        rowNumberTable.setSelectionModel(blockTablePM.getListSelectionModel());
        rowNumberTable.setDefaultRenderer(Object.class, blockTablePM.getRowNumberTableCellRenderer());
        // The check-box column of multi-selection mode holds Booleans.
        rowNumberTable.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer());
        rowNumberTable.setDefaultEditor(Boolean.class, new CheckBoxCellEditor());
        rowNumberTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        rowNumberTable.setRowHeight(ROW_HEIGHT);
        rowNumberTable.setIntercellSpacing(INTERCELL_SPACE);
        rowNumberTable.setOpaque(false);
        rowNumberTable.setAutoCreateRowSorter(false);
        rowNumberTable.getTableHeader().setReorderingAllowed(false);
        rowNumberTable.getTableHeader().setResizingAllowed(false);
        if (super.shouldUseBoldFont()) {
            rowNumberTable.getTableHeader().setFont(rowNumberTable.getTableHeader().getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * The vertical scroll bar runs on the PM's range model: the scroll pane writes the view's
     * position and height there, and the PM reads the rows of that window.
     */
    private void customizeScrollPane() {
        rowNumberTableViewport.setOpaque(false);
        rowNumberTableViewport.setView(rowNumberTable);
        scrollPane.setRowHeader(rowNumberTableViewport);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER,
                rowNumberTable.getTableHeader());
        scrollPane.getVerticalScrollBar().setModel(blockTablePM.getBoundedRangeModel());
    }

    /**
     * Every action of the PM, on the table and on the empty area below its rows, so insert is
     * reachable on an empty table too. Each item follows its action's name, icon and enablement.
     */
    private void customizePopupMenu() {
        popupMenu.add(blockTablePM.getLoadSubsAction());
        popupMenu.add(blockTablePM.getAutoLoadSubsAction());
        popupMenu.addSeparator();
        popupMenu.add(blockTablePM.getInsertAction());
        popupMenu.add(blockTablePM.getRemoveAction());
        popupMenu.add(blockTablePM.getCommitAction());
        popupMenu.add(blockTablePM.getRevertAction());
        popupMenu.addSeparator();
        popupMenu.add(blockTablePM.getCopyFormatAction());
        popupMenu.add(blockTablePM.getImportAction());
        popupMenu.add(blockTablePM.getExportAction());
        popupMenu.add(blockTablePM.getConfigTableAction());
        table.setComponentPopupMenu(popupMenu);
        scrollPane.getViewport().setComponentPopupMenu(popupMenu);
    }

    /**
     * Pins the row header to the number column, plus the check-box column while the PM is in
     * multi-selection mode (the PM's row-number model then has that second column).
     */
    private void adjustRowHeader() {
        final int width = ROW_NUMBER_COLUMN_WIDTH
                + (blockTablePM.isMultiSelectionMode() ? CHECK_BOX_COLUMN_WIDTH : 0);
        rowNumberTableViewport.setPreferredSize(new Dimension(width, rowNumberTableViewport.getPreferredSize().height));
        rowNumberTableViewport.setMinimumSize(new Dimension(width, rowNumberTableViewport.getMinimumSize().height));
        rowNumberTableViewport.setMaximumSize(new Dimension(width, rowNumberTableViewport.getMaximumSize().height));
        if (rowNumberTable.getColumnCount() > 1) {
            rowNumberTable.getColumnModel().getColumn(0).setPreferredWidth(ROW_NUMBER_COLUMN_WIDTH);
            rowNumberTable.getColumnModel().getColumn(1).setPreferredWidth(CHECK_BOX_COLUMN_WIDTH);
        }
        scrollPane.revalidate();
    }

    /**
     * A left click on a column header orders by that column's field; the PM maps the model
     * index to the field, so a moved column still orders by its own field.
     */
    private void doHeaderClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        final int viewIndex = table.getTableHeader().columnAtPoint(e.getPoint());
        if (viewIndex < 0) {
            return;
        }
        blockTablePM.toggleOrderBy(table.convertColumnIndexToModel(viewIndex));
    }
}
