/*
 * Builds a three-pane Swing form and binds every table, text field and button to models and
 * actions taken from a single ColumnConfigPM, so the view keeps no column data of its own. The
 * constructor must create the OK and Cancel actions before initComponents and postInit run,
 * because postInit puts them on buttons and in the action map. initComponents creates and lays out
 * plain widgets, and postInit then swaps in the PM's models and actions. Each data table shares
 * its selection model with its row-number table, and the sequence and sorting scroll bars run on
 * range models from the PM. OK and Cancel both end by disposing the window that holds this panel.
 */
package com.bririren.framework;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Box.Filler;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Column configuration panel over a ColumnConfigPM: the available columns with their filter, the
 * column sequence and the sortings side by side, each table with a row-number header. OK applies
 * the changes to the block table and closes the enclosing window, Cancel only closes it; the
 * hosting dialog calls cleanup once the window is gone.
 */
class ColumnConfigView extends View {

    /**
     * Keeps the PM and wraps doOK and doCancel in actions labelled from the framework bundle. It
     * then builds and binds the components; the final action fields must be assigned here, before
     * postInit reads them.
     */
    public ColumnConfigView(ColumnConfigPM columnConfigPM) {
        this.columnConfigPM = columnConfigPM;

        // ResourceBundle.getBundle throws MissingResourceException if the bundle or the ACTION_OK
        // key is absent, so construction fails without them.
        okAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_OK")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        };
        // Same bundle lookup for the Cancel label; this one action object also serves the Cancel
        // button, the Escape key and getCancelAction.
        cancelAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_CANCEL")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };

        // After this the tables, text field and buttons exist but still carry Swing's default
        // models and the fixed texts set there.
        initComponents();

        // Must follow initComponents, because postInit dereferences the component fields that are
        // still null before it.
        postInit();
    }

    /**
     * Setting an Action on a button makes the button take its text and enabled state from that
     * action, so the texts from initComponents are replaced by the actions' names. From then on,
     * disabling an action in the PM greys out its button.
     */
    private void postInit() {
        // Each call pairs one data table with its own column model, selection model and row-number
        // model from the PM; the three sets are never mixed.
        setupTable(availableScrollPane, availableTable, columnConfigPM.getAvailableTableModel(),
                columnConfigPM.getAvailableTableColumnModel(), columnConfigPM.getAvailableListSelectionModel(),
                columnConfigPM.getAvailableRowNumberTableModel());
        setupTable(sequenceScrollPane, sequenceTable, columnConfigPM.getSequenceTableModel(),
                columnConfigPM.getSequenceTableColumnModel(), columnConfigPM.getSequenceListSelectionModel(),
                columnConfigPM.getSequenceRowNumberTableModel());
        setupTable(sortingScrollPane, sortingTable, columnConfigPM.getSortingTableModel(),
                columnConfigPM.getSortingTableColumnModel(), columnConfigPM.getSortingListSelectionModel(),
                columnConfigPM.getSortingRowNumberTableModel());

        // The move actions scroll the moved row into view through these range models, so they
        // must drive the vertical scroll bars.
        sequenceScrollPane.getVerticalScrollBar().setModel(columnConfigPM.getSequenceBoundedRangeModel());
        sortingScrollPane.getVerticalScrollBar().setModel(columnConfigPM.getSortingBoundedRangeModel());

        // The text field edits the PM's Document directly, so every keystroke reaches the PM
        // without a listener in this class.
        filterTextField.setDocument(columnConfigPM.getTextModel());

        clearFilterButton.setAction(columnConfigPM.getClearFilterAction());
        showFilteredButton.setAction(columnConfigPM.getShowFilteredAction());
        hideFilteredButton.setAction(columnConfigPM.getHideFilteredAction());

        // initComponents gives these four move buttons no text, so whatever they show comes only
        // from the PM's actions.
        sequenceUpButton.setAction(columnConfigPM.getSequenceUpAction());
        sequenceDownButton.setAction(columnConfigPM.getSequenceDownAction());
        sequenceTopButton.setAction(columnConfigPM.getSequenceTopAction());
        sequenceBottomButton.setAction(columnConfigPM.getSequenceBottomAction());
        clearSequenceButton.setAction(columnConfigPM.getClearSequenceAction());

        sortingUpButton.setAction(columnConfigPM.getSortingUpAction());
        sortingDownButton.setAction(columnConfigPM.getSortingDownAction());
        sortingTopButton.setAction(columnConfigPM.getSortingTopAction());
        sortingBottomButton.setAction(columnConfigPM.getSortingBottomAction());
        clearSortingsButton.setAction(columnConfigPM.getClearSortingsAction());

        // Revert is handled entirely by the PM; OK and Cancel are the only actions defined in this
        // class.
        revertButton.setAction(columnConfigPM.getRevertAction());
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);

        // Escape anywhere in the window cancels.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_COMMAND);
        // The input map turns Escape into CANCEL_COMMAND and this entry turns that name into
        // cancelAction; both entries must use the same key.
        getActionMap().put(CANCEL_COMMAND, cancelAction);

        // An explicit preferred size overrides the one GroupLayout would compute from the three
        // panels.
        setPreferredSize(preferredSize);

        // shouldUseBoldFont comes from View. When it is true, the labels and the text buttons are
        // drawn bold, and deriveFont keeps each font's family and size. The eight move buttons are
        // not changed.
        if (super.shouldUseBoldFont()) {
            availableLabel.setFont(availableLabel.getFont().deriveFont(Font.BOLD));
            sequenceLabel.setFont(sequenceLabel.getFont().deriveFont(Font.BOLD));
            sortingLabel.setFont(sortingLabel.getFont().deriveFont(Font.BOLD));

            clearFilterButton.setFont(clearFilterButton.getFont().deriveFont(Font.BOLD));
            showFilteredButton.setFont(showFilteredButton.getFont().deriveFont(Font.BOLD));
            hideFilteredButton.setFont(hideFilteredButton.getFont().deriveFont(Font.BOLD));
            clearSequenceButton.setFont(clearSequenceButton.getFont().deriveFont(Font.BOLD));
            clearSortingsButton.setFont(clearSortingsButton.getFont().deriveFont(Font.BOLD));

            revertButton.setFont(revertButton.getFont().deriveFont(Font.BOLD));
            okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
            cancelButton.setFont(cancelButton.getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Puts the PM's models on the table and a one-column row-number table, sharing the selection,
     * into the scroll pane's row header, as TableView does.
     */
    private void setupTable(JScrollPane scrollPane, JTable table, TableModel tableModel,
            TableColumnModel tableColumnModel, ListSelectionModel selectionModel, TableModel rowNumberTableModel) {
        // Keying the renderer on Object.class makes it the fallback for any cell whose column has
        // no renderer of its own and whose class has no closer default.
        table.setDefaultRenderer(Object.class, new TableViewTableCellRenderer());
        // The row-number table below gets the same height and spacing, which keeps its rows level
        // with the data rows as they scroll together.
        table.setRowHeight(ROW_HEIGHT);
        table.setIntercellSpacing(INTERCELL_SPACE);
        // With no row sorter, view rows equal model rows; the shared selection model and the row
        // numbers rely on that.
        table.setAutoCreateRowSorter(false);
        // The PM's column model already holds the renderers and editors, so the table must not
        // rebuild columns from the model.
        table.setAutoCreateColumnsFromModel(false);
        // The model is set first and the column model second: with auto-create off, setModel
        // leaves the columns alone, and the PM's column model then takes over.
        table.setModel(tableModel);
        table.setColumnModel(tableColumnModel);
        // The same selection model object is given to the row-number table below, so selecting a
        // row in either table selects it in both.
        table.setSelectionModel(selectionModel);
        // Blocking column drags keeps the on-screen column order equal to the PM's column model
        // order.
        table.getTableHeader().setReorderingAllowed(false);

        // This table keeps auto-create columns on, so it builds its columns from
        // rowNumberTableModel when that model is set.
        final JTable rowNumberTable = new JTable();
        rowNumberTable.setDefaultRenderer(Object.class, new RowNumberTableCellRenderer());
        rowNumberTable.setRowHeight(ROW_HEIGHT);
        rowNumberTable.setIntercellSpacing(INTERCELL_SPACE);
        // The row-number table and its viewport are transparent so the scroll pane's background
        // shows behind the numbers.
        rowNumberTable.setOpaque(false);
        rowNumberTable.setAutoCreateRowSorter(false);
        rowNumberTable.setModel(rowNumberTableModel);
        rowNumberTable.setSelectionModel(selectionModel);

        // JScrollPane keeps the vertical position of its row header viewport in step with the main
        // viewport, so the numbers scroll with the rows.
        final JViewport rowNumberTableViewport = new JViewport();
        // The width is fixed at ROW_NUMBER_COLUMN_WIDTH (40 px), and the viewport's own preferred
        // height is kept.
        rowNumberTableViewport.setPreferredSize(new Dimension(
                ROW_NUMBER_COLUMN_WIDTH, rowNumberTableViewport.getPreferredSize().height));
        rowNumberTableViewport.setOpaque(false);
        rowNumberTableViewport.setView(rowNumberTable);
        scrollPane.setRowHeader(rowNumberTableViewport);
        // The row-number table's header fills the top-left corner, so the corner looks like the
        // column headers beside it.
        scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowNumberTable.getTableHeader());

        // Both headers of the pair are bolded together so they match.
        if (super.shouldUseBoldFont()) {
            table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD));
            rowNumberTable.getTableHeader().setFont(rowNumberTable.getTableHeader().getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Only forwards to the PM; the view itself holds nothing to release. ColumnConfigViewBuilder
     * calls this in a finally block after the modal dialog returns.
     */
    @Override
    public void cleanup() {
        columnConfigPM.cleanup();
    }

    /**
     * Lets the hosting dialog send its close box through Cancel.
     */
    public Action getCancelAction() {
        return cancelAction;
    }

    private void doOK() {
        // Changes are applied before the window is disposed, so the modal setVisible returns only
        // after the PM has written them. If applyChanges throws, dispose is never reached and the
        // window stays open.
        columnConfigPM.applyChanges();
        disposeContainer();
    }

    private void doCancel() {
        // Nothing is discarded explicitly: the window just closes, and any edits held in the PM
        // are never applied.
        disposeContainer();
    }

    /**
     * Disposing the modal dialog lets its blocked setVisible call return.
     */
    private void disposeContainer() {
        // getWindowAncestor returns null while the panel is in no window, and then the call does
        // nothing.
        final Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the widgets, fills three toolbar-and-table panels and lays out the whole view.
        // The button texts set here are replaced when postInit assigns actions; the three label
        // texts stay as they are.
        availablePanel = new JPanel();
        availableToolBar = new JToolBar();
        // An 8 px fixed-width filler gives the label a left inset; 32767 is GroupLayout's
        // customary unbounded size.
        filler1 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        availableLabel = new JLabel();
        // This filler starts at zero width but can grow to 32767, which pushes every button after
        // it to the right end of the toolbar.
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        showFilteredButton = new JButton();
        hideFilteredButton = new JButton();
        filterTextField = new JTextField();
        clearFilterButton = new JButton();
        availableScrollPane = new JScrollPane();
        availableTable = new JTable();
        sequencePanel = new JPanel();
        sequenceToolBar = new JToolBar();
        filler3 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        sequenceLabel = new JLabel();
        filler4 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        sequenceUpButton = new JButton();
        sequenceDownButton = new JButton();
        sequenceTopButton = new JButton();
        sequenceBottomButton = new JButton();
        clearSequenceButton = new JButton();
        sequenceScrollPane = new JScrollPane();
        sequenceTable = new JTable();
        sortingPanel = new JPanel();
        sortingToolBar = new JToolBar();
        filler5 = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
        sortingLabel = new JLabel();
        filler6 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        sortingUpButton = new JButton();
        sortingDownButton = new JButton();
        sortingTopButton = new JButton();
        sortingBottomButton = new JButton();
        clearSortingsButton = new JButton();
        sortingScrollPane = new JScrollPane();
        sortingTable = new JTable();
        separator1 = new JSeparator();
        revertButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        // dualLabel1 gets no text or model anywhere in this class; it is only placed in the
        // layout.
        dualLabel1 = new JLabel();

        // Panels, toolbars, tables and toolbar buttons are made non-opaque so the view's own
        // background shows through.
        availablePanel.setOpaque(false);

        // A non-floatable toolbar cannot be dragged out of its panel, and rollover draws button
        // borders only under the mouse.
        availableToolBar.setFloatable(false);
        availableToolBar.setRollover(true);
        availableToolBar.setOpaque(false);
        availableToolBar.add(filler1);

        availableLabel.setText("Columns");
        availableToolBar.add(availableLabel);
        availableToolBar.add(filler2);

        showFilteredButton.setText("Show Filtered");
        // Toolbar buttons that cannot take focus leave keyboard focus where it was, in the filter
        // field or a table.
        showFilteredButton.setFocusable(false);
        showFilteredButton.setOpaque(false);
        availableToolBar.add(showFilteredButton);

        hideFilteredButton.setText("Hide Filtered");
        hideFilteredButton.setFocusable(false);
        hideFilteredButton.setOpaque(false);
        availableToolBar.add(hideFilteredButton);

        // This button is not added to the toolbar; the layout places it to the right of the filter
        // field. It stays focusable but draws no focus ring.
        clearFilterButton.setText("Clear Filter");
        clearFilterButton.setFocusPainted(false);
        clearFilterButton.setOpaque(false);

        // A non-opaque table lets its background show through.
        availableTable.setOpaque(false);
        availableScrollPane.setViewportView(availableTable);

        GroupLayout availablePanelLayout = new GroupLayout(availablePanel);
        availablePanel.setLayout(availablePanelLayout);
        // Toolbar, filter row and scroll pane stack in one column with a preferred width of 320.
        // The filter field grows from a preferred 200 px while the clear button keeps its own
        // width.
        availablePanelLayout.setHorizontalGroup(availablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(availableToolBar, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE).addGroup(availablePanelLayout.createSequentialGroup().addComponent(filterTextField, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clearFilterButton)).addComponent(availableScrollPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE));
        // The toolbar keeps its preferred height, the field and the clear button are centred on
        // one line, and only the scroll pane (preferred height 400) stretches vertically.
        availablePanelLayout.setVerticalGroup(availablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(availablePanelLayout.createSequentialGroup().addComponent(availableToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(availablePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(filterTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(clearFilterButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(availableScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)));

        sequencePanel.setOpaque(false);

        sequenceToolBar.setFloatable(false);
        sequenceToolBar.setRollover(true);
        sequenceToolBar.setOpaque(false);
        sequenceToolBar.add(filler3);

        sequenceLabel.setText("Sequence");
        sequenceToolBar.add(sequenceLabel);
        sequenceToolBar.add(filler4);

        // Move buttons get no text here; their actions supply it in postInit.
        sequenceUpButton.setFocusable(false);
        sequenceUpButton.setOpaque(false);
        sequenceToolBar.add(sequenceUpButton);

        sequenceDownButton.setFocusable(false);
        sequenceDownButton.setOpaque(false);
        sequenceToolBar.add(sequenceDownButton);

        sequenceTopButton.setFocusable(false);
        sequenceTopButton.setOpaque(false);
        sequenceToolBar.add(sequenceTopButton);

        sequenceBottomButton.setFocusable(false);
        sequenceBottomButton.setOpaque(false);
        sequenceToolBar.add(sequenceBottomButton);

        clearSequenceButton.setText("Clear Sequence");
        clearSequenceButton.setFocusable(false);
        clearSequenceButton.setOpaque(false);
        sequenceToolBar.add(clearSequenceButton);

        sequenceTable.setOpaque(false);
        sequenceScrollPane.setViewportView(sequenceTable);

        GroupLayout sequencePanelLayout = new GroupLayout(sequencePanel);
        sequencePanel.setLayout(sequencePanelLayout);
        // Only the toolbar and the table, with no filter row; both fill the panel's width.
        sequencePanelLayout.setHorizontalGroup(sequencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(sequenceToolBar, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE).addComponent(sequenceScrollPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE));
        // The table takes all spare height from a preferred 430, under a toolbar of fixed height.
        sequencePanelLayout.setVerticalGroup(sequencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sequencePanelLayout.createSequentialGroup().addComponent(sequenceToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(sequenceScrollPane, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)));

        sortingPanel.setOpaque(false);

        sortingToolBar.setFloatable(false);
        sortingToolBar.setRollover(true);
        sortingToolBar.setOpaque(false);
        sortingToolBar.add(filler5);

        sortingLabel.setText("Sortings");
        sortingToolBar.add(sortingLabel);
        sortingToolBar.add(filler6);

        sortingUpButton.setFocusable(false);
        sortingUpButton.setOpaque(false);
        sortingToolBar.add(sortingUpButton);

        sortingDownButton.setFocusable(false);
        sortingDownButton.setOpaque(false);
        sortingToolBar.add(sortingDownButton);

        sortingTopButton.setFocusable(false);
        sortingTopButton.setOpaque(false);
        sortingToolBar.add(sortingTopButton);

        sortingBottomButton.setFocusable(false);
        sortingBottomButton.setOpaque(false);
        sortingToolBar.add(sortingBottomButton);

        clearSortingsButton.setText("Clear Sortings");
        clearSortingsButton.setFocusable(false);
        clearSortingsButton.setOpaque(false);
        sortingToolBar.add(clearSortingsButton);

        sortingTable.setOpaque(false);
        sortingScrollPane.setViewportView(sortingTable);

        GroupLayout sortingPanelLayout = new GroupLayout(sortingPanel);
        sortingPanel.setLayout(sortingPanelLayout);
        // Same arrangement as the sequence panel: the toolbar over the table, both at full width.
        sortingPanelLayout.setHorizontalGroup(sortingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(sortingToolBar, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE).addComponent(sortingScrollPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE));
        // As in the sequence panel, only the scroll pane grows vertically.
        sortingPanelLayout.setVerticalGroup(sortingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(sortingPanelLayout.createSequentialGroup().addComponent(sortingToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(sortingScrollPane, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)));

        // The bottom buttons stay keyboard-focusable but draw no focus ring.
        revertButton.setText("Revert");
        revertButton.setFocusPainted(false);

        okButton.setText("OK");
        okButton.setFocusPainted(false);

        cancelButton.setText("Cancel");
        cancelButton.setFocusPainted(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Three panels sit side by side with unrelated gaps, each free to grow. In the bottom row,
        // a gap with an unbounded maximum pushes OK and Cancel to the right and leaves Revert at
        // the left. The separator and dualLabel1 span the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(dualLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(separator1).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(availablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(sequencePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(sortingPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(revertButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(okButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton).addContainerGap()));

        // Revert, OK and Cancel are forced to the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, revertButton, okButton, cancelButton);

        // The three panels share the top and all grow to fill the height. Below them come the
        // separator, the centred button row and finally dualLabel1.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(availablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(sequencePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(sortingPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(separator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(revertButton).addComponent(okButton).addComponent(cancelButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dualLabel1)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Action name that links Escape to cancelAction; postInit uses this constant in both the input
     * map and the action map.
     */
    private static final String CANCEL_COMMAND = "cancel";
    /**
     * Row height in pixels, shared by each data table and its row-number table so their rows line
     * up.
     */
    private static final int ROW_HEIGHT = 18;
    /**
     * One pixel between cells in both directions, again shared by both tables of a pair.
     */
    private static final Dimension INTERCELL_SPACE = new Dimension(1, 1);
    /**
     * Fixed pixel width of each row-number header.
     */
    private static final int ROW_NUMBER_COLUMN_WIDTH = 40;
    /**
     * The only PM this view reads models and actions from, and the object cleanup is forwarded to.
     */
    private final ColumnConfigPM columnConfigPM;
    /**
     * Applied in postInit, so pack() on the hosting dialog sizes to this.
     */
    private final Dimension preferredSize = new Dimension(1050, 560);
    /**
     * Created in the constructor before initComponents, so postInit can bind it to a button.
     */
    private final Action okAction;
    /**
     * Also bound to Escape and returned by getCancelAction for the dialog's close box.
     */
    private final Action cancelAction;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel availableLabel;
    private JPanel availablePanel;
    private JScrollPane availableScrollPane;
    private JTable availableTable;
    private JToolBar availableToolBar;
    private JButton cancelButton;
    private JButton clearFilterButton;
    private JButton clearSequenceButton;
    private JButton clearSortingsButton;
    private JLabel dualLabel1;
    /**
     * Fillers act only as spacers inside the toolbars.
     */
    private Filler filler1;
    private Filler filler2;
    private Filler filler3;
    private Filler filler4;
    private Filler filler5;
    private Filler filler6;
    private JTextField filterTextField;
    private JButton hideFilteredButton;
    private JButton okButton;
    private JButton revertButton;
    private JSeparator separator1;
    private JButton sequenceBottomButton;
    private JButton sequenceDownButton;
    private JLabel sequenceLabel;
    private JPanel sequencePanel;
    private JScrollPane sequenceScrollPane;
    private JTable sequenceTable;
    private JButton sequenceTopButton;
    private JToolBar sequenceToolBar;
    private JButton sequenceUpButton;
    private JButton showFilteredButton;
    private JButton sortingBottomButton;
    private JButton sortingDownButton;
    private JLabel sortingLabel;
    private JPanel sortingPanel;
    private JScrollPane sortingScrollPane;
    private JTable sortingTable;
    private JButton sortingTopButton;
    private JToolBar sortingToolBar;
    private JButton sortingUpButton;
    // End of variables declaration//GEN-END:variables

}
