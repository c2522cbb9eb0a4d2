/*
 * Builds a Swing input screen from a filter block, several info blocks and one input block, each
 * shown through its own presentation model. The constructor wraps the blocks, then initComponents
 * lays out placeholders, then postInit fills them and wires the listeners, in that order.
 * Selecting a filter row rebuilds the matrix sections and reloads every info block through search.
 * Add inserts one input row per selected info row, and the input block's insert event hands that
 * row back through insertedBean. With a MatrixAdapter, a second table sums the input rows per pair
 * of sections and writes edits back into one of those rows.
 */
package com.bririren.framework;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The input view: the filter block's table on top; one tab per info block, each with its criteria
 * form (or, in generic mode, one text) beside its table; below, the input block's table, or with a
 * MatrixAdapter its matrix; and a place for a custom view. Add picks the selected rows of the
 * current info block into the input block through the InputAdapter.
 */
public class InputView extends View {

    private static final Log LOG = LogFactory.getLog(InputView.class);
    private static final String CARD_TABLE = "table";
    private static final String CARD_MATRIX = "matrix";
    private static final String CARD_FORM = "form";
    private static final String CARD_GENERIC = "generic";
    /**
     * Bean introspection reports getClass() as a property named "class". It is skipped so it never
     * becomes a search criterion.
     */
    private static final String SKIPPING_PROPERTY = "class";
    /**
     * Row height of each criteria form table, so the form components drawn in the value cells fit.
     */
    private static final int FORM_ROW_HEIGHT = 24;
    /**
     * Name returned by the value context that createInfoComponent registers on each info block
     * that allows aggregation.
     */
    public static final String CONTEXT_NAME_INPUT_VIEW = InputView.class.getName();
    /**
     * Served to the threads of the info blocks that allow aggregation: Boolean.TRUE while the
     * block is to be loaded aggregated, Boolean.FALSE once expanded.
     */
    public static final String VALUE_ID_AGGREGATED = "aggregated";

    /**
     * The constructor is private, so code outside this class builds the view only through this
     * factory.
     */
    public static View createInputView(boolean allowAdd, boolean genericMode, Properties clientConfig,
            Set<CriteriaItem> preloadItems, Block recoveringSampleBlock, Block filterBlock, Block inputBlock,
            LinkedHashMap<Block, Boolean> infoBlocksAndAllowedAggregation, Set<String> parentOrChildInfoBlockKeys,
            MatrixAdapter matrixAdapter, InputAdapter inputAdapter) {
        // The map's iteration order becomes the order of infoBlocks and of the tabs.
        return new InputView(allowAdd, genericMode, clientConfig, preloadItems, recoveringSampleBlock, filterBlock,
                inputBlock, infoBlocksAndAllowedAggregation, parentOrChildInfoBlockKeys, matrixAdapter, inputAdapter);
    }

    /**
     * The filter row at the lowest selected index, or null when no filter row is selected.
     */
    public Object getSelectedFilterBean() {
        return getSelectedRow(filterPM);
    }

    /**
     * The selected row of the current (shown) info block; while Add runs, the row being picked.
     */
    public Object getSelectedBean() {
        // Within doAdd's loop, pickingBean is the row the current insert is for. Any code that
        // asks for the selection during that insert sees this row rather than the table's lowest
        // selected row.
        if (picking) {
            return pickingBean;
        }
        final Block block = getCurrentInfoBlock();
        // The tab index maps to this block, and infoPMs holds its table model.
        return block == null ? null : getSelectedRow(infoPMs.get(block).getBlockTablePM());
    }

    public boolean isGenericMode() {
        return genericMode;
    }

    public boolean isPicking() {
        return picking;
    }

    /**
     * Shows the custom view at the bottom of this view, in place of one installed before.
     */
    public void installCustomView(View customView) {
        // The previous custom view is taken out of the panel and cleaned up before the new one
        // replaces it.
        if (this.customView != null) {
            customViewPanel.remove(this.customView);
            this.customView.cleanup();
        }
        this.customView = customView;
        customViewPanel.add(customView, BorderLayout.CENTER);
        // The panel stays hidden from postInit until a custom view is first installed here.
        customViewPanel.setVisible(true);
        // The container changed while it may already be showing, so layout and painting are
        // redone.
        revalidate();
        repaint();
    }

    /**
     * Adds a button for the action to the block's tool bar; with selectionRequired the action is
     * enabled only while a row of the block is selected.
     */
    public void installComponent(Block block, final Action action, boolean selectionRequired) {
        // Only the filter, info and input blocks get a BlockArea; any other block is ignored
        // without error.
        final BlockArea blockArea = blockAreas.get(block);
        if (blockArea == null) {
            return;
        }
        // addToToolBar recomputes whether the bar shows, so the bar appears once it holds a
        // visible button.
        blockArea.addToToolBar(new JButton(action));
        if (selectionRequired) {
            final ListSelectionModel listSelectionModel = blockArea.blockTablePM.getListSelectionModel();
            // The enabled state is set once here, because the listener only reacts to later
            // selection changes.
            action.setEnabled(!listSelectionModel.isSelectionEmpty());
            listSelectionModel.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    action.setEnabled(!listSelectionModel.isSelectionEmpty());
                }
            });
        }
    }

    /**
     * Shows or hides the block's multi-selection toggle; while it is on, several rows of the
     * block's table can be selected (Add picks them all). Hiding it returns to single selection.
     */
    public void setMultiSelectionVisible(Block block, boolean visible) {
        final BlockArea blockArea = blockAreas.get(block);
        if (blockArea == null) {
            return;
        }
        // doClick runs the toggle's action, which puts the selection mode back to single. Only
        // unselecting the button would leave multiple selection on while the toggle is hidden.
        if (!visible && blockArea.multiSelectionButton.isSelected()) {
            blockArea.multiSelectionButton.doClick();
        }
        blockArea.multiSelectionButton.setVisible(visible);
        // The toggle may have been the only visible item, so the bar's visibility is worked out
        // again.
        blockArea.refreshToolBar();
    }

    /**
     * Adds the actions, after a separator, to the popup menu of the block's table (the one that
     * holds the BlockTablePM's actions).
     */
    public void installMenuItem(Block block, Action... actions) {
        final BlockArea blockArea = blockAreas.get(block);
        // Looks inside the BlockTableView for the JTable whose model is this block's table model.
        // The result is null for an unknown block or when no such table is found.
        final JTable table = blockArea == null ? null : findTable(blockArea.blockTableView, blockArea.blockTablePM.getBlockTableModel());
        if (table == null) {
            return;
        }
        // A table without a popup menu gets an empty one first.
        if (table.getComponentPopupMenu() == null) {
            table.setComponentPopupMenu(new JPopupMenu());
        }
        // Each call adds its own separator, so repeated calls make one group of items per call.
        table.getComponentPopupMenu().addSeparator();
        for (Action action : actions) {
            table.getComponentPopupMenu().add(action);
        }
    }

    /**
     * Each edit of a row of inputBlock reloads hiddenBlock, searched with "=" on every field of
     * its template that the edited row holds a value for.
     */
    public void setupCellTrigger(Block inputBlock, final Block hiddenBlock) {
        // The listener goes on the inputBlock passed in, which does not have to be this view's
        // input block.
        inputBlock.addBlockListener(new BlockAdapter() {

            @Override
            public void blockModified(Block source, int index, int modifiedType, Object modifiedObject) {
                // Inserts, removals and updates that carry no row do not trigger a reload.
                if (modifiedType != Block.MODIFIED_TYPE_UPDATE || modifiedObject == null) {
                    return;
                }
                // The criteria are cleared on every edit, so values from an earlier edit never
                // stay in the search.
                hiddenBlock.getCriteria().clearCriteriaItems();
                for (PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(hiddenBlock.getTemplateClass())) {
                    final String fieldName = propertyDescriptor.getName();
                    // A field of hiddenBlock's template that the edited row cannot read is left
                    // out of the search.
                    if (SKIPPING_PROPERTY.equals(fieldName) || !PropertyUtils.isReadable(modifiedObject, fieldName)) {
                        continue;
                    }
                    // If one field cannot be read, the error is logged and the remaining fields
                    // are still added.
                    try {
                        final Object value = PropertyUtils.getProperty(modifiedObject, fieldName);
                        // A null value adds no criterion. For example, an edited row with code "A"
                        // and qty null searches hiddenBlock with only code = "A".
                        if (value != null) {
                            final CriteriaItem criteriaItem = new CriteriaItem(fieldName, propertyDescriptor.getPropertyType());
                            criteriaItem.setKeyWord("=");
                            criteriaItem.setValue(value);
                            hiddenBlock.getCriteria().addCriteriaItem(criteriaItem);
                        }
                    } catch (Exception ex) {
                        LOG.error("error reading edited row", ex);
                    }
                }
                // The reload happens after every criterion has been added, and also when none were
                // added.
                hiddenBlock.loadData();
            }
        });
    }

    /**
     * A double click on a row of the block's table runs the action.
     */
    public void setDoubleClickTriggeredAction(Block block, Action action) {
        final BlockArea blockArea = blockAreas.get(block);
        if (blockArea != null) {
            // A block holds one double-click action; a later call replaces the earlier one.
            // Unknown blocks are ignored.
            blockArea.doubleClickAction = action;
        }
    }

    /**
     * Searches every info block with its form and the preloaded items.
     */
    public void reloadInfos() {
        // Blocks load in infoBlocks order, which is the constructor map's order.
        for (Block infoBlock : infoBlocks) {
            search(infoBlock);
        }
    }

    public void hideInputArea() {
        inputArea.setVisible(false);
        revalidate();
    }

    /**
     * The items are added to each later search of an info block whose template has their field.
     */
    public void setPreloadedCriteriaItems(Set<CriteriaItem> preloadCriteriaItems) {
        // The items are copied into the view's own set. Passing null clears the set.
        preloadedCriteriaItems.clear();
        if (preloadCriteriaItems != null) {
            preloadedCriteriaItems.addAll(preloadCriteriaItems);
        }
    }

    /**
     * The new items take effect in the reloads that follow right away.
     */
    public void queryWithPreloaded(Set<CriteriaItem> preloadCriteriaItems) {
        setPreloadedCriteriaItems(preloadCriteriaItems);
        reloadInfos();
    }

    /**
     * Generic search shows one text instead of each criteria form.
     */
    public void requestGenericSearch(boolean genericSearch) {
        // The field is also what isGenericMode reports.
        genericMode = genericSearch;
        // Every generic-search toggle shares this action. Setting SELECTED_KEY keeps all of them
        // in step when the mode is changed by code.
        genericSearchAction.putValue(Action.SELECTED_KEY, genericSearch);
        for (BlockIntegratedPM blockIntegratedPM : infoPMs.values()) {
            // Each info block's criteria model is told the mode, so its search reads either the
            // form or the generic text.
            blockIntegratedPM.getCriteriaPM().setGenericMode(genericSearch);
        }
        // Each tab's criteria card switches between the form table and the generic text field.
        for (JPanel criteriaCard : criteriaCards) {
            ((CardLayout) criteriaCard.getLayout()).show(criteriaCard, genericSearch ? CARD_GENERIC : CARD_FORM);
        }
    }

    public void setSwitchingSearchStyleVisible(boolean visible) {
        // The toggles start hidden in createInfoComponent and are shown only through this method.
        for (JToggleButton genericSearchButton : genericSearchButtons) {
            genericSearchButton.setVisible(visible);
        }
    }

    /**
     * Reloads an aggregated info block expanded (its context then serves aggregated false).
     */
    public void expandAggregations(Block resultBlock) {
        // remove is false for a block that is already expanded or never allowed aggregation, so
        // those blocks are neither touched nor reloaded. A block in the set always has an action,
        // because both places that add to the set create or hold one.
        if (aggregatedBlocks.remove(resultBlock)) {
            // The aggregate toggle is unselected so it matches the expanded state.
            aggregateActions.get(resultBlock).putValue(Action.SELECTED_KEY, Boolean.FALSE);
            // From here the block's value context serves false for aggregated, and the search
            // loads it that way.
            search(resultBlock);
        }
    }

    /**
     * Narrows the key words offered for the field in every criteria form.
     */
    public void addKeyWordLimit(String criteriaIdOrAggregationName, String... keyWord) {
        // The limit applies to every info block's criteria form.
        for (BlockIntegratedPM blockIntegratedPM : infoPMs.values()) {
            blockIntegratedPM.getCriteriaPM().addKeyWordLimit(criteriaIdOrAggregationName, keyWord);
        }
    }

    /**
     * Shows the key-word column of the criteria forms (hidden at first: each field then searches
     * with its default key word, LIKE for text and = otherwise).
     */
    public void setKeyWordVisible(boolean visible) {
        // The column is removed first so that it is never added twice. Removing a column that is
        // not shown changes nothing.
        for (Map.Entry<JTable, TableColumn> entry : keyWordColumns.entrySet()) {
            final JTable criteriaTable = entry.getKey();
            criteriaTable.removeColumn(entry.getValue());
            if (visible) {
                criteriaTable.addColumn(entry.getValue());
                // addColumn appends the column at the end, so it is moved back to the index
                // CriteriaPM.COLUMN_KEY_WORD.
                criteriaTable.moveColumn(criteriaTable.getColumnCount() - 1, CriteriaPM.COLUMN_KEY_WORD);
            }
        }
    }

    @Override
    public void cleanup() {
        // The custom view is cleaned up and dropped before the block views.
        if (customView != null) {
            customView.cleanup();
            customView = null;
        }
        for (BlockArea blockArea : blockAreas.values()) {
            // Each BlockArea's table view is released.
            blockArea.blockTableView.cleanup();
        }
        // The dispatchers made by the form renderers and editors are released.
        for (FormComponentDispatcher formComponentDispatcher : formComponentDispatchers) {
            formComponentDispatcher.cleanup();
        }
        for (BlockIntegratedPM blockIntegratedPM : infoPMs.values()) {
            blockIntegratedPM.cleanup();
        }
        // The filter and input models are cleaned here. Their blocks were handed in by the caller.
        filterPM.cleanup();
        inputPM.cleanup();
        // The view also cleans up the recovering block.
        if (recoveringSampleBlock != null) {
            recoveringSampleBlock.cleanup();
        }
        // Every collection is emptied, so the view no longer refers to blocks, actions or
        // sections.
        blockAreas.clear();
        formComponentDispatchers.clear();
        infoPMs.clear();
        infoBlocks.clear();
        keyWordColumns.clear();
        aggregateActions.clear();
        rowSections.clear();
        columnSections.clear();
        preloadedCriteriaItems.clear();
    }

    /**
     * Loads the block with its form's items plus the preloaded items its template has a field
     * for.
     */
    private void search(Block infoBlock) {
        // The form's items are written into the block's criteria first; the preloaded items are
        // then added to the same criteria.
        infoPMs.get(infoBlock).getCriteriaPM().writeCriteria();
        for (CriteriaItem criteriaItem : preloadedCriteriaItems) {
            // A preloaded item is added only if this block's template has its field. For example,
            // an item on "region" reaches only the info blocks whose template has a region
            // property.
            if (hasField(infoBlock.getTemplateClass(), criteriaItem.getFieldName())) {
                infoBlock.getCriteria().addCriteriaItem(criteriaItem);
            }
        }
        // One load per call, with the form items and the matching preloaded items together.
        infoBlock.loadData();
    }

    private static boolean hasField(Class templateClass, String fieldName) {
        // A linear scan of the template's bean properties on each call, matched by exact name.
        for (PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(templateClass)) {
            if (propertyDescriptor.getName().equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

    private static JTable findTable(Container container, TableModel tableModel) {
        for (Component component : container.getComponents()) {
            // A JTable is a Container too, so the model identity check comes first. A table that
            // does not match is still searched inside.
            if (component instanceof JTable && ((JTable) component).getModel() == tableModel) {
                return (JTable) component;
            } else if (component instanceof Container) {
                // Depth-first search; the first table found in child order is returned.
                final JTable table = findTable((Container) component, tableModel);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    private static Object getSelectedRow(BlockTablePM blockTablePM) {
        // The lowest selected index is -1 when nothing is selected, which gives null.
        final int index = blockTablePM.getListSelectionModel().getMinSelectionIndex();
        // Column -1 is how this class reads a row's bean from a block table model.
        return index < 0 ? null : blockTablePM.getBlockTableModel().getValueAt(index, -1);
    }

    private Block getCurrentInfoBlock() {
        final int index = infoTabbedPane.getSelectedIndex();
        // Tabs are added in infoBlocks order in postInit, so a tab index is also an index into
        // infoBlocks.
        return index < 0 ? null : infoBlocks.get(index);
    }

    /**
     * Inserts one input row per selected row of the current info block and has the InputAdapter
     * fill it.
     */
    private void doAdd() {
        final Block infoBlock = getCurrentInfoBlock();
        if (infoBlock == null) {
            return;
        }
        final BlockTablePM blockTablePM = infoPMs.get(infoBlock).getBlockTablePM();
        final ListSelectionModel listSelectionModel = blockTablePM.getListSelectionModel();
        final List<Object> pickedBeans = new ArrayList<>();
        // The scan runs from the lowest to the highest selected index and checks each index,
        // because multiple-interval selection can leave gaps. For example, with rows 2, 3 and 5
        // selected it picks 2, 3 and 5 and skips 4. With an empty selection the minimum is -1, so
        // the loop never runs.
        for (int i = listSelectionModel.getMinSelectionIndex(); i >= 0 && i <= listSelectionModel.getMaxSelectionIndex(); i++) {
            // The picked beans are gathered before any insert. Later changes to the selection
            // during the inserts do not change which rows are added.
            final Object pickedBean = listSelectionModel.isSelectedIndex(i) ? blockTablePM.getBlockTableModel().getValueAt(i, -1) : null;
            if (pickedBean != null) {
                pickedBeans.add(pickedBean);
            }
        }
        // The filter row is read once and passed with every picked row.
        final Object filterBean = getSelectedFilterBean();
        // While the flag is on, isPicking is true and getSelectedBean returns the row being
        // picked.
        picking = true;
        try {
            for (Object pickedBean : pickedBeans) {
                pickingBean = pickedBean;
                final Object inputBean = insertInputRow();
                // A row the input block refused comes back as null and is skipped. Without an
                // adapter, rows are inserted but not filled.
                if (inputBean != null && inputAdapter != null) {
                    inputAdapter.fillInputBean(inputBean, pickedBean, filterBean);
                    // The adapter filled the bean in place, so the table row and the matrix are
                    // redrawn.
                    refreshInputRow();
                }
            }
        } finally {
            // The finally block resets the picking state even if the adapter throws, so
            // getSelectedBean does not keep returning a stale row.
            picking = false;
            pickingBean = null;
            pickedBeans.clear();
        }
    }

    /**
     * Appends a row to the input block; null when the block refused it.
     */
    private Object insertInputRow() {
        // The field is reset so a bean from an earlier insert is never returned. It is set again
        // only if the block reports the insert before insertAfter returns.
        insertedBean = null;
        // Inserts after the last row. On an empty block max(0, -1) gives 0. For example, a block
        // of 3 rows inserts after index 2.
        inputBlock.insertAfter(Math.max(0, inputBlock.getBlockSize() - 1));
        final Object bean = insertedBean;
        // The field is cleared again, so only this call sees the bean.
        insertedBean = null;
        return bean;
    }

    private void refreshInputRow() {
        // insertedIndex comes from the last insert event, which is the row just added and filled.
        inputPM.getBlockTableModel().fireTableRowsUpdated(insertedIndex, insertedIndex);
        refreshMatrix();
    }

    /**
     * The input view starts from the recovering rows: each becomes an inserted input row.
     */
    private void recover(Object[] recoveringBeans) {
        // Each recovering row asks for one new input row, including rows that are null.
        for (Object recoveringBean : recoveringBeans) {
            final Object inputBean = insertInputRow();
            // A refused insert or a null recovering row is left without a property copy.
            if (inputBean != null && recoveringBean != null) {
                try {
                    // Values are copied from the recovering row into the new input row. If the
                    // copy fails, the error is logged and the row stays as inserted.
                    PropertyUtils.copyProperties(inputBean, recoveringBean);
                } catch (Exception ex) {
                    LOG.error("error recovering input row", ex);
                }
                // The row is redrawn even after a failed copy, since defaults may already have
                // been applied on insertion.
                refreshInputRow();
            }
        }
    }

    //- matrix

    private void setupMatrixSections() {
        // With no filter row selected, the adapter receives null.
        final Object filterBean = getSelectedFilterBean();
        // The old sections are dropped before the adapter is asked for new ones. A null list from
        // the adapter leaves that axis empty.
        rowSections.clear();
        columnSections.clear();
        final List<MatrixSection> rows = matrixAdapter.setupRowSections(filterBean);
        final List<MatrixSection> columns = matrixAdapter.setupColumnSections(filterBean);
        if (rows != null) {
            rowSections.addAll(rows);
        }
        if (columns != null) {
            columnSections.addAll(columns);
        }
        // The chosen cell is reset, so choosing the same coordinates after new sections reloads
        // the info blocks again.
        chosenMatrixRow = -1;
        chosenMatrixColumn = -1;
        // The column count depends on columnSections, so the whole structure is fired as changed,
        // not only the data.
        matrixTableModel.fireTableStructureChanged();
    }

    private void refreshMatrix() {
        // Any change to an input row can move a sum in any cell, so every matrix row is redrawn.
        // An empty matrix is skipped, which also avoids an update range of 0 to -1.
        if (matrixAdapter != null && matrixTableModel.getRowCount() != 0) {
            matrixTableModel.fireTableRowsUpdated(0, matrixTableModel.getRowCount() - 1);
        }
    }

    private String toDisplayText(MatrixSection section) {
        // The display mode picks the key, the name, or otherwise both joined by one space.
        switch (matrixAdapter.getSectionDisplayMode()) {
            case MatrixAdapter.SECTION_DISPLAY_KEY:
                return section.getSectionKey();
            case MatrixAdapter.SECTION_DISPLAY_NAME:
                return section.getSectionName();
            default:
                return section.getSectionKey() + " " + section.getSectionName();
        }
    }

    /**
     * Whether the input row counts in the matrix cell of those sections.
     */
    private boolean isInMatrixCell(int inputIndex, Object bean, MatrixSection rowSection, MatrixSection columnSection) {
        // Rows marked removed still appear in the input table model but are left out of every
        // cell. A row counts in a cell only when both of its section keys match.
        return bean != null && !inputBlock.isRemovedRow(inputIndex) && matrixAdapter.isMatrixApplicable(bean)
                && rowSection.getSectionKey().equals(matrixAdapter.toRowSectionKey(bean))
                && columnSection.getSectionKey().equals(matrixAdapter.toColumnSectionKey(bean));
    }

    /**
     * The sum of the matrix values of the input rows in the cell; null when none is.
     */
    private BigDecimal getMatrixValue(int rowIndex, int columnSectionIndex) {
        // Every input row is scanned for each cell, so the cost is input rows times cells.
        final AbstractTableModel inputTableModel = inputPM.getBlockTableModel();
        BigDecimal sum = null;
        for (int i = 0; i < inputTableModel.getRowCount(); i++) {
            final Object bean = inputTableModel.getValueAt(i, -1);
            if (isInMatrixCell(i, bean, rowSections.get(rowIndex), columnSections.get(columnSectionIndex))) {
                final BigDecimal value = matrixAdapter.toMatrixValue(bean);
                // Null values are skipped. For example, rows worth 5 and null give 5, and a cell
                // with no valued rows gives null.
                sum = value == null ? sum : (sum == null ? value : sum.add(value));
            }
        }
        return sum;
    }

    /**
     * The index of the first input row in the cell; -1 when none is.
     */
    private int findMatrixInputRow(int rowIndex, int columnSectionIndex) {
        final AbstractTableModel inputTableModel = inputPM.getBlockTableModel();
        for (int i = 0; i < inputTableModel.getRowCount(); i++) {
            if (isInMatrixCell(i, inputTableModel.getValueAt(i, -1), rowSections.get(rowIndex), columnSections.get(columnSectionIndex))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An edited cell goes to its first input row through MatrixAdapter.updateBean, with the value
     * that makes the cell's sum the entered one, and the row is updated in the input block.
     */
    private void setMatrixValue(Object aValue, int rowIndex, int columnSectionIndex) {
        final int inputIndex = findMatrixInputRow(rowIndex, columnSectionIndex);
        // With no input row in the cell the edit is dropped; isCellEditable keeps such cells from
        // being edited.
        if (inputIndex < 0) {
            return;
        }
        final Object bean = inputPM.getBlockTableModel().getValueAt(inputIndex, -1);
        final BigDecimal beanValue = matrixAdapter.toMatrixValue(bean);
        final BigDecimal sum = getMatrixValue(rowIndex, columnSectionIndex);
        // othersValue is the cell's sum without this row's share, with null counted as zero.
        final BigDecimal othersValue = (sum == null ? BigDecimal.ZERO : sum).subtract(beanValue == null ? BigDecimal.ZERO : beanValue);
        final String rowSectionKey = rowSections.get(rowIndex).getSectionKey();
        final String columnSectionKey = columnSections.get(columnSectionIndex).getSectionKey();
        final Map<String, String> rowColumnSectionKeyMapping = new HashMap<>();
        rowColumnSectionKeyMapping.put(MatrixAdapter.VALUE_ID_MATRIX_ROW_SECTION_KEY, rowSectionKey);
        rowColumnSectionKeyMapping.put(MatrixAdapter.VALUE_ID_MATRIX_COLUMN_SECTION_KEY, columnSectionKey);
        // The row receives the entered value minus the other rows' share, so the cell's sum
        // becomes what was entered. For example, rows of 4 and 6 and an entry of 15 give the first
        // row 9. A cleared entry counts as 0, which gives -6 here.
        matrixAdapter.updateBean(bean, rowSectionKey, columnSectionKey, rowColumnSectionKeyMapping,
                (aValue == null ? BigDecimal.ZERO : (BigDecimal) aValue).subtract(othersValue));
        // The bean was changed in place; updateAt reports it to the input block, whose events then
        // redraw the matrix.
        inputBlock.updateAt(inputIndex, InputViewBuilder.VIRTUAL_FIELD_NAME_SELECTED_COLUMN_NAME, bean);
    }

    /**
     * Choosing a cell reloads the info blocks for its sections (the row header alone gives no
     * column section).
     */
    private void chooseMatrixCell() {
        // The row and column selection listeners both call this method.
        final int row = matrixTable.getSelectedRow();
        final int column = matrixTable.getSelectedColumn();
        // No reload happens without a full cell or when the cell is already the chosen one, so
        // repeated events for the same cell do not reload again.
        if (row < 0 || column < 0 || (row == chosenMatrixRow && column == chosenMatrixColumn)) {
            return;
        }
        chosenMatrixRow = row;
        chosenMatrixColumn = column;
        for (Block infoBlock : infoBlocks) {
            // Column 0 holds the row headers and gives a null column section. Column k maps to
            // columnSections[k - 1].
            matrixAdapter.reloadInfoBlockBasedOnMatrix(infoBlock, rowSections.get(row), column == 0 ? null : columnSections.get(column - 1));
        }
    }

    private static Format getFormat(Class type) {
        // Date and its subclasses use the date pattern, so a timestamp column shows only the date.
        if (Date.class.isAssignableFrom(type)) {
            return Formatting.getDateFormatInstance();
        } else if (type == Integer.class || type == Long.class || type == Short.class || type == BigInteger.class
                || type == int.class || type == long.class || type == short.class) {
            // Integral wrappers, their primitives and BigInteger use the grouped integer pattern.
            // For example, 1234567 shows as 1,234,567.
            return Formatting.getIntegerFormatInstance();
        } else if (Number.class.isAssignableFrom(type) || type == double.class || type == float.class) {
            // Other Number types, such as BigDecimal, and double and float use the pattern with up
            // to ten decimals.
            return Formatting.getDecimalFormatInstance();
        }
        // Any other type, such as String, gets no format, and the component shows the value's own
        // text.
        return null;
    }

    /**
     * A criteria form's value cells, drawn through FormComponentDispatcher.
     */
    private final class FormCellRenderer implements TableCellRenderer {

        private final FormComponentDispatcher formComponentDispatcher;

        private FormCellRenderer(Block block) {
            // The renderer's dispatcher gets no cell editor. It is kept in
            // formComponentDispatchers so cleanup reaches it.
            formComponentDispatcher = new FormComponentDispatcher(block, null);
            formComponentDispatchers.add(formComponentDispatcher);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            final FormItem formItem = (FormItem) value;
            // The format comes from the property's declared type. The trailing true is the only
            // difference from the editor's call.
            return formComponentDispatcher.getFormComponent(formItem, getFormat(formItem.getPropertyDescriptor().getPropertyType()), true, isSelected, true);
        }
    }

    /**
     * A criteria form's value cells, edited through FormComponentDispatcher.
     */
    private final class FormCellEditor extends AbstractCellEditor implements TableCellEditor {

        private final FormComponentDispatcher formComponentDispatcher;
        private Component formComponent;

        private FormCellEditor(Block block) {
            // The editor passes itself to the dispatcher, so a component made here can end editing
            // through it.
            formComponentDispatcher = new FormComponentDispatcher(block, this);
            formComponentDispatchers.add(formComponentDispatcher);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            final FormItem formItem = (FormItem) value;
            // The component is kept so getCellEditorValue can read from the component shown last.
            formComponent = formComponentDispatcher.getFormComponent(formItem, getFormat(formItem.getPropertyDescriptor().getPropertyType()), true, isSelected);
            return formComponent;
        }

        public Object getCellEditorValue() {
            // Only a FormComponent can give a value; any other component reads as null.
            return formComponent instanceof FormComponent ? ((FormComponent) formComponent).getResultValue() : null;
        }
    }

    /**
     * A criteria form's key-word cells: a combo of the row's key words.
     */
    private static final class KeyWordCellEditor extends DefaultCellEditor {

        private final CriteriaPM criteriaPM;

        private KeyWordCellEditor(CriteriaPM criteriaPM) {
            // The combo starts empty; its items are set each time editing starts.
            super(new JComboBox());
            this.criteriaPM = criteriaPM;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            ((JComboBox) getComponent()).setModel(new DefaultComboBoxModel(criteriaPM.getKeyWords(row).toArray()));
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * A block's table with its tool bar (hidden while empty), multi-selection toggle and
     * double-click action.
     */
    private final class BlockArea extends MouseAdapter {

        private final BlockTablePM blockTablePM;
        private final BlockTableView blockTableView;
        private final JToolBar toolBar = new JToolBar();
        private final JToggleButton multiSelectionButton = new JToggleButton();
        private final JPanel panel = new JPanel(new BorderLayout());
        private Action doubleClickAction;

        /**
         * The area registers itself in blockAreas. installComponent, installMenuItem and the other
         * per-block methods find it there.
         */
        private BlockArea(Block block, BlockTablePM blockTablePM) {
            this.blockTablePM = blockTablePM;
            this.blockTableView = new BlockTableView(blockTablePM);
            multiSelectionButton.setAction(new AbstractAction(bundle.getString("ACTION_MULTI_SELECTION"),
                    new ImageIcon(getClass().getResource("/com/bririren/framework/resource/multi16.png"))) {

                public void actionPerformed(ActionEvent e) {
                    // The toggle's state sets the table's selection mode: multiple intervals while
                    // it is on, single while it is off.
                    BlockArea.this.blockTablePM.getListSelectionModel().setSelectionMode(multiSelectionButton.isSelected()
                            ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
                }
            });
            // The toggle stays hidden until setMultiSelectionVisible shows it.
            multiSelectionButton.setVisible(false);
            multiSelectionButton.setName("multiSelectionButton"); // NOI18N
            toolBar.setFloatable(false);
            toolBar.setOpaque(false);
            toolBar.add(multiSelectionButton);
            // The only item so far is the hidden toggle, so the bar starts hidden.
            toolBar.setVisible(false);
            // This area is the listener that carries out the double-click action.
            blockTableView.addBlockTableMouseListener(this);
            panel.setOpaque(false);
            // The panel is named after its block.
            panel.setName(block.getBlockName());
            panel.add(toolBar, BorderLayout.NORTH);
            panel.add(blockTableView, BorderLayout.CENTER);
            blockAreas.put(block, this);
        }

        private void addToToolBar(Component component) {
            toolBar.add(component);
            refreshToolBar();
        }

        private void refreshToolBar() {
            // The bar shows only while at least one of its items is visible.
            boolean visible = false;
            for (Component component : toolBar.getComponents()) {
                visible = visible || component.isVisible();
            }
            toolBar.setVisible(visible);
            // The panel is laid out again because the bar's visibility can change the table's
            // space.
            panel.revalidate();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // The action runs on a double click that is not a popup trigger, and only while the
            // action is enabled. The event's source is this view.
            if (!e.isPopupTrigger() && e.getClickCount() == 2 && doubleClickAction != null && doubleClickAction.isEnabled()) {
                doubleClickAction.actionPerformed(new ActionEvent(InputView.this, ActionEvent.ACTION_PERFORMED, null));
            }
        }
    }

    /**
     * One info block's tab: its criteria form (or generic text) with Search beside its table.
     */
    private Component createInfoComponent(final Block infoBlock, boolean aggregationAllowed) {
        final BlockIntegratedPM blockIntegratedPM = infoPMs.get(infoBlock);
        final CriteriaPM criteriaPM = blockIntegratedPM.getCriteriaPM();
        // The column model starts empty and the columns are added one by one, so the key-word
        // column can be left out at first.
        final JTable criteriaTable = new JTable(criteriaPM.getCriteriaTableModel(), new DefaultTableColumnModel());
        criteriaTable.addColumn(new TableColumn(CriteriaPM.COLUMN_TITLE, 100));
        criteriaTable.addColumn(new TableColumn(CriteriaPM.COLUMN_VALUE, 180, new FormCellRenderer(infoBlock), new FormCellEditor(infoBlock)));
        // The key-word column is built but not added; setKeyWordVisible adds or removes it later.
        keyWordColumns.put(criteriaTable, new TableColumn(CriteriaPM.COLUMN_KEY_WORD, 70, null, new KeyWordCellEditor(criteriaPM)));
        // No table header is set, so the form shows only its title and value columns.
        criteriaTable.setTableHeader(null);
        criteriaTable.setRowHeight(FORM_ROW_HEIGHT);
        // JTable reads this client property and stops editing when the table loses focus.
        criteriaTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        criteriaTable.setName("criteriaTable");
        final Action searchAction = new AbstractAction(bundle.getString("ACTION_SEARCH"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/find16.png"))) {

            public void actionPerformed(ActionEvent e) {
                // A pending cell edit is committed first, so the value being typed reaches the
                // criteria before the search.
                if (criteriaTable.isEditing()) {
                    criteriaTable.getCellEditor().stopCellEditing();
                }
                search(infoBlock);
            }
        };
        final JTextField genericTextField = new JTextField();
        // The text field uses the criteria model's document, so the generic text is read from
        // there.
        genericTextField.setDocument(criteriaPM.getGenericTextDocument());
        // Pressing Enter in the generic text field runs the same search as the button.
        genericTextField.setAction(searchAction);
        genericTextField.setName("genericTextField");
        final JPanel genericPanel = new JPanel(new BorderLayout());
        genericPanel.setOpaque(false);
        genericPanel.add(genericTextField, BorderLayout.NORTH);
        final JPanel criteriaCard = new JPanel(new CardLayout());
        criteriaCard.setOpaque(false);
        criteriaCard.add(new JScrollPane(criteriaTable), CARD_FORM);
        criteriaCard.add(genericPanel, CARD_GENERIC);
        criteriaCards.add(criteriaCard);
        // All tabs' toggles share genericSearchAction, so switching the mode in one tab switches
        // every tab.
        final JToggleButton genericSearchButton = new JToggleButton(genericSearchAction);
        // Hidden until setSwitchingSearchStyleVisible shows the toggles.
        genericSearchButton.setVisible(false);
        genericSearchButton.setName("genericSearchButton"); // NOI18N
        genericSearchButtons.add(genericSearchButton);
        final JToolBar criteriaToolBar = new JToolBar();
        criteriaToolBar.setFloatable(false);
        criteriaToolBar.setOpaque(false);
        final JButton searchButton = new JButton(searchAction);
        searchButton.setName("searchButton"); // NOI18N
        criteriaToolBar.add(searchButton);
        criteriaToolBar.add(genericSearchButton);
        final JPanel criteriaPanel = new JPanel(new BorderLayout());
        criteriaPanel.setOpaque(false);
        criteriaPanel.add(criteriaToolBar, BorderLayout.NORTH);
        criteriaPanel.add(criteriaCard, BorderLayout.CENTER);

        final BlockArea blockArea = new BlockArea(infoBlock, blockIntegratedPM.getBlockTablePM());
        if (aggregationAllowed) {
            // Blocks that allow aggregation start aggregated, so their first load is aggregated.
            aggregatedBlocks.add(infoBlock);
            infoBlock.addValueContext(new ValueContext() {

                public String getConextName() {
                    return CONTEXT_NAME_INPUT_VIEW;
                }

                public Object getValue(String valueId) {
                    // The answer is read from aggregatedBlocks at each call, so it follows the
                    // toggle and expandAggregations. Any other value id gets null.
                    return VALUE_ID_AGGREGATED.equals(valueId) ? aggregatedBlocks.contains(infoBlock) : null;
                }
            });
            final Action aggregateAction = new AbstractAction(bundle.getString("ACTION_AGGREGATE"),
                    new ImageIcon(getClass().getResource("/com/bririren/framework/resource/combine16.png"))) {

                public void actionPerformed(ActionEvent e) {
                    // The toggle's selected state decides whether the block is aggregated before
                    // it is searched again.
                    if (Boolean.TRUE.equals(getValue(SELECTED_KEY))) {
                        aggregatedBlocks.add(infoBlock);
                    } else {
                        aggregatedBlocks.remove(infoBlock);
                    }
                    search(infoBlock);
                }
            };
            // The toggle starts selected, to match the block's place in aggregatedBlocks.
            aggregateAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
            aggregateActions.put(infoBlock, aggregateAction);
            final JToggleButton aggregateButton = new JToggleButton(aggregateAction);
            aggregateButton.setName("aggregateButton"); // NOI18N
            blockArea.addToToolBar(aggregateButton);
        }
        // A new selection in a parent or child info block reloads the other ones of the set.
        final ListSelectionModel listSelectionModel = blockIntegratedPM.getBlockTablePM().getListSelectionModel();
        listSelectionModel.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Events still adjusting, an empty selection and blocks outside the
                // parent-or-child set are all ignored.
                if (e.getValueIsAdjusting() || listSelectionModel.isSelectionEmpty() || parentOrChildInfoBlockKeys == null
                        || !parentOrChildInfoBlockKeys.contains(infoBlock.getBlockName())) {
                    return;
                }
                for (Block otherInfoBlock : infoBlocks) {
                    // Every other block in the set is searched again; the block that changed is
                    // not.
                    if (otherInfoBlock != infoBlock && parentOrChildInfoBlockKeys.contains(otherInfoBlock.getBlockName())) {
                        search(otherInfoBlock);
                    }
                }
            }
        });
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, criteriaPanel, blockArea.panel);
        splitPane.setOpaque(false);
        splitPane.setBorder(null);
        return splitPane;
    }

    /**
     * Customize the post-init things.
     */
    private void postInit() {
        ((GroupLayout) getLayout()).replace(filterPlaceHolderLabel, new BlockArea(filterBlock, filterPM).panel);
        for (Block infoBlock : infoBlocks) {
            // Tabs are added in infoBlocks order, which getCurrentInfoBlock relies on. A block
            // without an entry counts as not allowed to aggregate.
            infoTabbedPane.addTab(infoBlock.getBlockName(), createInfoComponent(infoBlock, Boolean.TRUE.equals(aggregationAllowances.get(infoBlock))));
        }
        final JToolBar inputToolBar = new JToolBar();
        inputToolBar.setFloatable(false);
        inputToolBar.setOpaque(false);
        final JPanel inputCard = new JPanel(new CardLayout());
        inputCard.setOpaque(false);
        // The input table is always the table card. The matrix card is added only when there is a
        // MatrixAdapter.
        inputCard.add(new BlockArea(inputBlock, inputPM).panel, CARD_TABLE);
        // The Add button appears only when allowAdd is set.
        if (allowAdd) {
            final JButton addButton = new JButton(addAction);
            addButton.setName("addButton"); // NOI18N
            inputToolBar.add(addButton);
        }
        if (matrixAdapter != null) {
            matrixTable.setName("matrixTable");
            matrixTable.setCellSelectionEnabled(true);
            matrixTable.getTableHeader().setReorderingAllowed(false);
            matrixTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            // The listener goes on both the row and the column selection models, so moving across
            // columns within one row also chooses a cell.
            final ListSelectionListener matrixSelectionListener = new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()) {
                        chooseMatrixCell();
                    }
                }
            };
            matrixTable.getSelectionModel().addListSelectionListener(matrixSelectionListener);
            matrixTable.getColumnModel().getSelectionModel().addListSelectionListener(matrixSelectionListener);
            inputCard.add(new JScrollPane(matrixTable), CARD_MATRIX);
            final Action matrixModeAction = new AbstractAction(bundle.getString("ACTION_MATRIX")) {

                public void actionPerformed(ActionEvent e) {
                    ((CardLayout) inputCard.getLayout()).show(inputCard, Boolean.TRUE.equals(getValue(SELECTED_KEY)) ? CARD_MATRIX : CARD_TABLE);
                }
            };
            // The adapter's default mode sets both the toggle and the card shown first.
            final boolean matrixMode = matrixAdapter.getDefaultViewMode() == MatrixAdapter.VIEW_MODE_MATRIX;
            matrixModeAction.putValue(Action.SELECTED_KEY, matrixMode);
            ((CardLayout) inputCard.getLayout()).show(inputCard, matrixMode ? CARD_MATRIX : CARD_TABLE);
            final JToggleButton matrixModeButton = new JToggleButton(matrixModeAction);
            matrixModeButton.setName("matrixModeButton"); // NOI18N
            inputToolBar.add(matrixModeButton);
            // The first sections are built from whichever filter row is selected now, possibly
            // none.
            setupMatrixSections();
        }
        // The input tool bar shows only if it holds an Add or matrix button.
        inputToolBar.setVisible(inputToolBar.getComponentCount() != 0);
        inputArea.add(inputToolBar, BorderLayout.NORTH);
        inputArea.add(inputCard, BorderLayout.CENTER);
        // Hidden until installCustomView.
        customViewPanel.setVisible(false);

        // Modification is enabled on the input block.
        inputBlock.enableModification(true);
        inputBlock.addBlockListener(new BlockAdapter() {

            @Override
            public void blockSizeIncreased(Block source, int increment) {
                refreshMatrix();
            }

            @Override
            public void blockCleared(Block source) {
                refreshMatrix();
            }

            @Override
            public void blockDataRealized(Block source, int sIndex, int eIndex, Object[] readObjects) {
                refreshMatrix();
            }

            @Override
            public void blockModified(Block source, int index, int modifiedType, Object modifiedObject) {
                // The insert event is what passes the new bean and its index to insertInputRow and
                // refreshInputRow.
                if (modifiedType == Block.MODIFIED_TYPE_INSERT) {
                    insertedBean = modifiedObject;
                    insertedIndex = index;
                }
                refreshMatrix();
            }
        });
        // A new filter row gives the matrix its sections and reloads the info blocks.
        filterPM.getListSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (matrixAdapter != null) {
                    setupMatrixSections();
                }
                // Sections are rebuilt on every settled change, but the info blocks reload only
                // when a filter row is selected.
                if (!filterPM.getListSelectionModel().isSelectionEmpty()) {
                    reloadInfos();
                }
            }
        });
        if (genericMode) {
            // Applies the constructor's mode to the criteria models, cards and toggle action.
            requestGenericSearch(true);
        }
        // Recovery runs only when the recovering block has rows.
        if (recoveringSampleBlock != null && recoveringSampleBlock.getBlockSize() != 0) {
            recoveringSampleBlock.addBlockListener(new BlockAdapter() {

                @Override
                public void blockDataRealized(Block source, int sIndex, int eIndex, final Object[] readObjects) {
                    // Recovery is deferred to a later event, so the input rows are inserted
                    // outside the block's own notification.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            recover(readObjects);
                        }
                    });
                }
            });
            // Reads every row, from index 0 to size - 1.
            recoveringSampleBlock.readToMemory(0, recoveringSampleBlock.getBlockSize() - 1);
        }
        // Loaded once the caller has registered its value contexts.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // The filter block's selection listener then drives the matrix sections and the
                // info loads.
                filterBlock.loadData();
            }
        });
    }
    /**
     * Titles of the actions are read from the "framework" bundle under the ACTION_ keys.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("framework");
    private final boolean allowAdd;
    private final Set<CriteriaItem> preloadedCriteriaItems = new HashSet<>();
    private final Block recoveringSampleBlock;
    private final Block filterBlock;
    private final Block inputBlock;
    private final List<Block> infoBlocks = new ArrayList<>();
    /**
     * A private copy of the caller's map, used only for lookups; the order is kept in infoBlocks.
     */
    private final Map<Block, Boolean> aggregationAllowances;
    private final Set<String> parentOrChildInfoBlockKeys;
    private final MatrixAdapter matrixAdapter;
    private final InputAdapter inputAdapter;
    private final BlockTablePM filterPM;
    private final BlockTablePM inputPM;
    private final Map<Block, BlockIntegratedPM> infoPMs = new HashMap<>();
    private final Map<Block, BlockArea> blockAreas = new HashMap<>();
    private final List<FormComponentDispatcher> formComponentDispatchers = new ArrayList<>();
    private final List<JPanel> criteriaCards = new ArrayList<>();
    private final List<JToggleButton> genericSearchButtons = new ArrayList<>();
    /**
     * Each criteria table mapped to its key-word column, whether or not the column is shown.
     */
    private final Map<JTable, TableColumn> keyWordColumns = new HashMap<>();
    /**
     * Membership in this set is what each block's value context serves as aggregated.
     */
    private final Set<Block> aggregatedBlocks = new HashSet<>();
    private final Map<Block, Action> aggregateActions = new HashMap<>();
    private final List<MatrixSection> rowSections = new ArrayList<>();
    private final List<MatrixSection> columnSections = new ArrayList<>();
    private final AbstractTableModel matrixTableModel;
    private final JTable matrixTable;
    private final Action addAction;
    private final Action genericSearchAction;
    private View customView;
    private boolean genericMode;
    /**
     * True only while doAdd inserts and fills its picked rows.
     */
    private boolean picking = false;
    private Object pickingBean;
    /**
     * Written by the input block's insert event and read once by insertInputRow.
     */
    private Object insertedBean;
    /**
     * Index of the last input row inserted, used when that row is redrawn.
     */
    private int insertedIndex;
    /**
     * -1 means no matrix cell is chosen yet; setupMatrixSections resets it.
     */
    private int chosenMatrixRow = -1;
    private int chosenMatrixColumn = -1;

    private InputView(boolean allowAdd, boolean genericMode, Properties clientConfig, Set<CriteriaItem> preloadItems,
            Block recoveringSampleBlock, Block filterBlock, Block inputBlock,
            LinkedHashMap<Block, Boolean> infoBlocksAndAllowedAggregation, Set<String> parentOrChildInfoBlockKeys,
            MatrixAdapter matrixAdapter, InputAdapter inputAdapter) {
        this.allowAdd = allowAdd;
        this.genericMode = genericMode;
        this.recoveringSampleBlock = recoveringSampleBlock;
        this.filterBlock = filterBlock;
        this.inputBlock = inputBlock;
        // Copied into a HashMap, so lookups here do not depend on the caller's map afterwards.
        this.aggregationAllowances = new HashMap<>(infoBlocksAndAllowedAggregation);
        this.parentOrChildInfoBlockKeys = parentOrChildInfoBlockKeys;
        this.matrixAdapter = matrixAdapter;
        this.inputAdapter = inputAdapter;
        // Copies the preloaded items into the view's set before any search can run.
        setPreloadedCriteriaItems(preloadItems);
        filterPM = new BlockTablePM(filterBlock, clientConfig);
        inputPM = new BlockTablePM(inputBlock, clientConfig);
        // Every info block gets its own integrated model, kept in infoPMs.
        for (Block infoBlock : infoBlocksAndAllowedAggregation.keySet()) {
            infoBlocks.add(infoBlock);
            infoPMs.put(infoBlock, new BlockIntegratedPM(infoBlock, clientConfig));
        }
        addAction = new AbstractAction(bundle.getString("ACTION_INSERT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/add16.png"))) {

            public void actionPerformed(ActionEvent e) {
                doAdd();
            }
        };
        genericSearchAction = new AbstractAction(bundle.getString("ACTION_TOGGLE_SINGLE_ENTRY"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/combine16.png"))) {

            public void actionPerformed(ActionEvent e) {
                requestGenericSearch(Boolean.TRUE.equals(getValue(SELECTED_KEY)));
            }
        };
        // Column 0 holds the row headers. Column c, from 1 on, shows the sum for columnSections[c
        // - 1].
        matrixTableModel = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return rowSections.size();
            }

            @Override
            public int getColumnCount() {
                // One extra column for the row headers.
                return columnSections.size() + 1;
            }

            @Override
            public String getColumnName(int column) {
                return column == 0 ? "" : toDisplayText(columnSections.get(column - 1));
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // BigDecimal columns make JTable's default editor return a BigDecimal, which
                // setMatrixValue relies on.
                return columnIndex == 0 ? String.class : BigDecimal.class;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return columnIndex == 0 ? toDisplayText(rowSections.get(rowIndex)) : getMatrixValue(rowIndex, columnIndex - 1);
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // A cell can be edited only when at least one input row falls in it, so
                // setMatrixValue always finds a row.
                return columnIndex != 0 && findMatrixInputRow(rowIndex, columnIndex - 1) >= 0;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                setMatrixValue(aValue, rowIndex, columnIndex - 1);
            }
        };
        matrixTable = new JTable(matrixTableModel);
        // initComponents must run before postInit, which replaces the placeholder and fills the
        // tabs and the input area.
        initComponents();
        postInit();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The label only reserves the filter table's place; postInit swaps the filter's panel in.
        filterPlaceHolderLabel = new JLabel();
        infoTabbedPane = new JTabbedPane();
        inputArea = new JPanel();
        customViewPanel = new JPanel();

        filterPlaceHolderLabel.setText("PLACE HOLDER LABEL");
        filterPlaceHolderLabel.setName("filterPlaceHolderLabel"); // NOI18N

        infoTabbedPane.setName("infoTabbedPane"); // NOI18N

        inputArea.setName("inputArea"); // NOI18N
        inputArea.setOpaque(false);
        inputArea.setLayout(new BorderLayout());

        customViewPanel.setName("customViewPanel"); // NOI18N
        customViewPanel.setOpaque(false);
        customViewPanel.setLayout(new BorderLayout());

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Every part stretches to the full width, with a preferred width of 800.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(filterPlaceHolderLabel, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
            .addComponent(infoTabbedPane, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
            .addComponent(inputArea, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
            .addComponent(customViewPanel, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
        );
        // The parts are stacked top to bottom with 4-pixel gaps. The custom view panel keeps its
        // preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(filterPlaceHolderLabel, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addGap(4, 4, 4)
                .addComponent(infoTabbedPane, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addGap(4, 4, 4)
                .addComponent(inputArea, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addComponent(customViewPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel customViewPanel;
    /**
     * Exists only until postInit replaces it in the layout.
     */
    private JLabel filterPlaceHolderLabel;
    private JTabbedPane infoTabbedPane;
    private JPanel inputArea;
    // End of variables declaration//GEN-END:variables
}
