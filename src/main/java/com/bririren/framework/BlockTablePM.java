/*
 * Presents a Block's rows in a Swing table and turns the user's actions into calls on that block.
 * Two table models (data columns, and row numbers plus check boxes in multi-selection mode), a
 * column model, a single-selection model and a scroll range model all read one list, ramList,
 * where a null slot is a row not in memory. Block events grow, clear, fill or modify that list and
 * fire matching table events; scroll changes call realizeData, which asks the block for missing
 * rows near the visible window and nulls out distant ones. The constructor builds all models and
 * actions before postInit registers the listeners.
 */
package com.bririren.framework;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Most members that read or write ramList are synchronized on this instance, because both block
 * callbacks and Swing table-model queries reach that list.
 */
class BlockTablePM implements BlockListener, ChangeListener, ListSelectionListener {

    private static final Log LOG = LogFactory.getLog(BlockTablePM.class);
    /**
     * Icon of the auto-load-subs action while auto loading is on; RED_ICON marks it off, which is
     * also the starting state.
     */
    private static final Icon GREEN_ICON = new ImageIcon(BlockTablePM.class.getResource("/com/bririren/framework/resource/green16_3.png"));
    private static final Icon RED_ICON = new ImageIcon(BlockTablePM.class.getResource("/com/bririren/framework/resource/red16_3.png"));
    /**
     * Header of the row-number table's first column; the check-box column has an empty header.
     */
    private static final String ROW_NUMBER_COLUMN_NAME = "#";
    /**
     * Bean introspection reports getClass() as a property named "class"; it is dropped so it never
     * becomes a column.
     */
    private static final String SKIPPING_PROPERTY = "class";
    /**
     * Rows on each side of the visible window, as multiples of its height, that must all be in
     * memory; if any is missing, realizeData reads a wider band.
     */
    private static final double NECESSITY_RANGE_MULTIPLIER = 1d;
    /**
     * Band read and kept on each side of the visible window, as multiples of its height; rows
     * beyond it are set back to null.
     */
    private static final double REALIZATION_RANGE_MULTIPLIER = 2d;
    private static final String EMPTY = "";
    /**
     * Separator between header titles in doCopyFormat.
     */
    private static final String TAB_FEED = "\t";

    /**
     * Disables the data and editing actions; blockDataExhausted or blockDataTruncated turns them
     * back on.
     */
    public void blockInitiated(Block source) {
        resetEnablements(false);
    }

    /**
     * Appends one null placeholder per new row, so the table can count and scroll over rows it has
     * not read; e.g. 100 rows plus an increment of 50 fires an insert of rows 100 to 149 on both
     * models.
     */
    public synchronized void blockSizeIncreased(Block source, int increment) {
        final int oldSize = ramList.size();

        for (int i = 0; i < increment; i++) {
            ramList.add(null);
        }

        // Both models take their rows from ramList, so each row change is fired on both to keep
        // their row counts equal.
        blockTableModel.fireTableRowsInserted(oldSize, oldSize + increment - 1);
        rowNumberTableModel.fireTableRowsInserted(oldSize, oldSize + increment - 1);
    }

    public void blockDataExhausted(Block source) {
        // Re-enables the actions; commit and revert still also depend on block.isModified().
        resetEnablements(true);
        // A reload of as many rows as before leaves the scroll model unchanged: read them here.
        realizeData();
    }

    /**
     * Re-enables the actions like blockDataExhausted but reads no rows here.
     */
    public void blockDataTruncated(Block source) {
        resetEnablements(true);
    }

    public synchronized void blockCleared(Block source) {

        final int oldSize = ramList.size();

        // An empty list returns early, since a delete event for rows 0 to -1 would name no rows.
        if (oldSize == 0) {
            return;
        }

        ramList.clear();

        blockTableModel.fireTableRowsDeleted(0, oldSize - 1);
        rowNumberTableModel.fireTableRowsDeleted(0, oldSize - 1);

        // An empty table scrolls to the top now, not when the view next lays out, so the rows of
        // a reload are shown from the first one.
        boundedRangeModel.setValue(0);
    }

    /**
     * Stores the rows the block has read, from sIndex onwards; each slot must already exist (added
     * as a null by blockSizeIncreased or an insert), as set throws IndexOutOfBoundsException past
     * the end. eIndex is used only for the update events.
     */
    public synchronized void blockDataRealized(Block source, int sIndex, int eIndex, Object[] realizedObjects) {

        for (int i = 0; i < realizedObjects.length; i++) {
            ramList.set(sIndex + i, realizedObjects[i]);
        }

        blockTableModel.fireTableRowsUpdated(sIndex, eIndex);
        rowNumberTableModel.fireTableRowsUpdated(sIndex, eIndex);
    }

    public synchronized void blockModified(Block source, int index, int modifiedType, Object modifiedObject) {

        // INSERT adds a slot, UPDATE replaces one, REMOVE only repaints one and REVERT rebuilds
        // the list from the block's size.
        if (Block.MODIFIED_TYPE_INSERT == modifiedType) {

            // On an empty list only index 0 is valid for add, so the reported index is replaced by
            // 0 there.
            final int adjustedIndex = ramList.isEmpty() ? 0 : index;

            ramList.add(adjustedIndex, modifiedObject);

            blockTableModel.fireTableRowsInserted(adjustedIndex, adjustedIndex);
            rowNumberTableModel.fireTableRowsInserted(adjustedIndex, adjustedIndex);

            // Selecting the new row triggers valueChanged when the selection changes, which clears
            // the sub-blocks and refreshes the actions; scrollToIndex then brings the row into
            // view if it lies outside.
            listSelectionModel.setSelectionInterval(adjustedIndex, adjustedIndex);

            scrollToIndex(adjustedIndex);

        } else if (Block.MODIFIED_TYPE_UPDATE == modifiedType) {

            ramList.set(index, modifiedObject);

            blockTableModel.fireTableRowsUpdated(index, index);
            rowNumberTableModel.fireTableRowsUpdated(index, index);

        } else if (Block.MODIFIED_TYPE_REMOVE == modifiedType) {

            // The removed row keeps its slot in ramList and only its display is refreshed, so the
            // indexes of later rows do not shift.
            blockTableModel.fireTableRowsUpdated(index, index);
            rowNumberTableModel.fireTableRowsUpdated(index, index);

        } else if (Block.MODIFIED_TYPE_REVERT == modifiedType) {

            // Trims slots added by inserts until the list matches the block's size, e.g. 52 slots
            // with a block size of 50 loses the last two, then empties every slot so realizeData
            // reads the visible rows again.
            final int blockSize = block.getBlockSize();

            while (ramList.size() != blockSize) {
                ramList.remove(ramList.size() - 1);
            }

            Collections.fill(ramList, null);

            realizeData();

            // Fired after realizeData so the whole table repaints from the rebuilt list.
            blockTableModel.fireTableDataChanged();
            rowNumberTableModel.fireTableDataChanged();
        }
    }

    public synchronized void stateChanged(ChangeEvent e) {

        // Ignores events while the scroll bar is being dragged and reads rows once the value
        // settles, so a drag across many rows leads to a single realizeData call.
        if (e.getSource() == boundedRangeModel && !boundedRangeModel.getValueIsAdjusting()) {

            realizeData();
        }
    }

    public void valueChanged(ListSelectionEvent e) {

        if (e.getSource() == listSelectionModel && !listSelectionModel.getValueIsAdjusting()) {

            // Passing the stored enablement keeps the current on/off state and only recomputes the
            // actions that depend on the selection or on the block's unsaved changes.
            resetEnablements(enablement);

            // Sub-blocks hold data for the previous selection, so they are emptied before any
            // reload.
            for (Block subBlock : block.getSubBlocks()) {
                subBlock.clear();
            }

            // Loading subs needs both a sub-block and a selected row.
            loadSubsAction.setEnabled(block.getSubBlockCount() != 0
                    && !listSelectionModel.isSelectionEmpty());

            if (autoLoadSubs) {
                doLoadSubs();
            }
        }
    }

    /**
     * Releases the block and empties the collections this instance holds; the data table model
     * then reports zero rows and columns, though no table event is fired here.
     */
    public void cleanup() {

        block.cleanup();

        ramList.clear();
        propertyDescriptors.clear();
        columnToTransformSupport.clear();
        blockConfig.clear();
        multiSelectionIdentifications.clear();
    }

    /**
     * Keyed by column model index; null for a column without a transform.
     */
    public TransformSupport getTransformSupport(int columnModelIndex) {
        return columnToTransformSupport.get(columnModelIndex);
    }

    /**
     * Toggling the single current sort column flips its direction; any other column replaces all
     * sort keys with that column ascending. E.g. sorted by name ascending, toggling name gives
     * name descending, toggling code gives code ascending.
     */
    public void toggleOrderBy(final int columnModelIndex) {

        if (!orderByEnabled) {
            return;
        }

        // For a transformed column this is the bound property's name, since propertyDescriptors
        // holds the bound property, so sorting uses the stored value, not the shown one.
        final String columnName = getBlockTableColumnName(columnModelIndex);
        final List<OrderItem> currentOrderItems = block.getCriteria().getOrderItems();

        if (currentOrderItems.size() == 1 && columnName.equals(currentOrderItems.get(0).getFieldName())) {

            final boolean asc = currentOrderItems.get(0).isAscending();

            block.getCriteria().clearOrderItems();
            block.getCriteria().addOrderItem(new OrderItem(columnName, !asc));

        } else {

            block.getCriteria().clearOrderItems();
            block.getCriteria().addOrderItem(new OrderItem(columnName, true));
        }

        currentOrderItems.clear();

        // An empty table is not loaded; the new order applies to the next load.
        if (getBlockTableRowCount() != 0) {
            block.loadData();
        }
    }

    public void setOrderByEnabled(boolean orderByEnabled) {
        this.orderByEnabled = orderByEnabled;
    }

    /**
     * Saves the sequence in blockConfig and the user config, then rebuilds every column; the
     * structure event tells the model's listeners the column set changed.
     */
    public void setColumnSequence(String[] columnNames) {

        PropertyUtility.updateColumnSequence(blockConfig, block.getBlockName(), columnNames);
        ConfigUtility.updateUserConfig(block, blockConfig);

        setupColumns();
        blockTableModel.fireTableStructureChanged();
    }

    /**
     * Saves the sortings as setColumnSequence does, replaces the block's sort keys through
     * setupSortings and reloads only when rows are shown.
     */
    public void setColumnSortings(LinkedHashMap<String, Boolean> columnSortings) {

        PropertyUtility.updateColumnSortings(blockConfig, block.getBlockName(), columnSortings);
        ConfigUtility.updateUserConfig(block, blockConfig);

        setupSortings();

        if (getBlockTableRowCount() != 0) {
            block.loadData();
        }
    }

    /**
     * Columns and sort keys are built before the listeners are added, and resetEnablements comes
     * last because it reads the actions and the selection model, which the constructor must
     * already have created.
     */
    private void postInit() {

        setupColumns();
        setupSortings();

        block.addBlockListener(this);
        boundedRangeModel.addChangeListener(this);
        listSelectionModel.addListSelectionListener(this);
        // Single selection makes getMinSelectionIndex the one selected row, which doLoadSubs,
        // doInsert and doRemove rely on.
        listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        loadSubsAction.setEnabled(block.getSubBlockCount() != 0
                && !listSelectionModel.isSelectionEmpty());
        autoLoadSubsAction.setEnabled(block.getSubBlockCount() != 0);

        resetEnablements(true);
    }

    /**
     * Rebuilds propertyDescriptors, columnToTransformSupport and the column model together. Each
     * column's model index equals its position in propertyDescriptors, which getBlockTableValueAt
     * and the transform map both depend on. A name matching neither a property nor a transform
     * whose bound field is a property gets no column, e.g. a saved sequence naming a property the
     * template class lacks.
     */
    private void setupColumns() {

        propertyDescriptors.clear();
        columnToTransformSupport.clear();

        // Removes from the last column down until none is left.
        while (blockTableColumnModel.getColumnCount() != 0) {
            blockTableColumnModel.removeColumn(blockTableColumnModel.getColumn(blockTableColumnModel.getColumnCount() - 1));
        }

        Map<String, PropertyDescriptor> nameToPropertyDescriptor = new HashMap<String, PropertyDescriptor>();

        for (PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(block.getTemplateClass())) {

            if (!SKIPPING_PROPERTY.equals(propertyDescriptor.getName())) {
                nameToPropertyDescriptor.put(propertyDescriptor.getName(), propertyDescriptor);
            }
        }

        TransformSupport[] transformSupports = block.getTransformSupports();
        Map<String, TransformSupport> nameToTransformSupport = new HashMap<String, TransformSupport>();
        Map<String, String> transformedNameToBoundName = new HashMap<String, String>();

        // Two lookups: bound field name to its support, and shown (transformed) name to bound
        // name. When two supports share a bound field name, the later one wins the first map.
        for (TransformSupport transformSupport : transformSupports) {
            nameToTransformSupport.put(transformSupport.getBoundFieldName(), transformSupport);
            transformedNameToBoundName.put(transformSupport.getTransformedFieldName(), transformSupport.getBoundFieldName());
        }

        Arrays.fill(transformSupports, null);
        String[] names;

        // Without a saved sequence the columns are all property names and transformed names in
        // alphabetical order, since TreeSet sorts them.
        if (PropertyUtility.containsColumnSequence(blockConfig, block.getBlockName())) {

            names = PropertyUtility.getColumnSequence(blockConfig, block.getBlockName());

        } else {

            Set<String> combined = new TreeSet<String>();

            combined.addAll(nameToPropertyDescriptor.keySet());
            combined.addAll(transformedNameToBoundName.keySet());

            names = combined.toArray(new String[0]);

            combined.clear();
        }

        Map<String, String> columnTitles = PropertyUtility.getColumnTitles(blockConfig, block.getBlockName());
        Map<String, Integer> columnWidths = PropertyUtility.getColumnWidths(blockConfig, block.getBlockName());

        for (String name : names) {

            // A property named directly gets a plain column; its support, if any, is attached only
            // when the transform keeps the same name and so transforms the value in place.
            if (nameToPropertyDescriptor.containsKey(name)) {

                PropertyDescriptor propertyDescriptor = nameToPropertyDescriptor.get(name);

                propertyDescriptors.add(propertyDescriptor);

                // The model index is the column count so far, matching the index the descriptor
                // just took in propertyDescriptors.
                TableColumn tableColumn = new TableColumn(blockTableColumnModel.getColumnCount());
                String title = columnTitles.get(name);

                tableColumn.setIdentifier(name);
                // The header falls back to the name when the config gives no title; without a
                // saved width the column keeps TableColumn's default preferred width.
                tableColumn.setHeaderValue(title != null ? title : name);

                Integer width = columnWidths.get(name);

                if (width != null) {
                    tableColumn.setPreferredWidth(width);
                }

                blockTableColumnModel.addColumn(tableColumn);

                if (nameToTransformSupport.containsKey(name)) {

                    TransformSupport transformSupport = nameToTransformSupport.get(name);

                    // A support whose transformed name differs is not attached here; its own
                    // column comes from the transformed-name branch below.
                    if (transformSupport.getBoundFieldName().equals(transformSupport.getTransformedFieldName())) {

                        transformSupport.initialize(block.getValueContexts());
                        columnToTransformSupport.put(tableColumn.getModelIndex(), transformSupport);
                    }
                }

            } else if (transformedNameToBoundName.containsKey(name) && nameToPropertyDescriptor.containsKey(transformedNameToBoundName.get(name))) {

                // A transformed name that is not a property: the column is identified by the
                // transformed name but reads the bound property and passes it through the support.
                // E.g. support bound "status", transformed "statusText": identifier "statusText",
                // value read from "status".
                PropertyDescriptor propertyDescriptor = nameToPropertyDescriptor.get(transformedNameToBoundName.get(name));

                propertyDescriptors.add(propertyDescriptor);

                TableColumn tableColumn = new TableColumn(blockTableColumnModel.getColumnCount());
                String title = columnTitles.get(name);

                tableColumn.setIdentifier(name);
                tableColumn.setHeaderValue(title != null ? title : name);

                Integer width = columnWidths.get(name);

                if (width != null) {
                    tableColumn.setPreferredWidth(width);
                }

                blockTableColumnModel.addColumn(tableColumn);

                TransformSupport transformSupport = nameToTransformSupport.get(transformedNameToBoundName.get(name));

                transformSupport.initialize(block.getValueContexts());
                columnToTransformSupport.put(tableColumn.getModelIndex(), transformSupport);
            }
        }

        nameToPropertyDescriptor.clear();
        nameToTransformSupport.clear();
        transformedNameToBoundName.clear();
        Arrays.fill(names, null);
        columnTitles.clear();
        columnWidths.clear();
    }

    /**
     * Replaces all sort keys with the saved sortings. LinkedHashMap keeps them in their saved
     * priority order. A transformed column's sorting orders by its bound field.
     */
    private void setupSortings() {

        // Clearing first makes the saved sortings replace, not add to, whatever order was set
        // before.
        block.getCriteria().clearOrderItems();

        LinkedHashMap<String, Boolean> columnSortings = PropertyUtility.getColumnSortings(blockConfig, block.getBlockName());
        TransformSupport[] transformSupports = block.getTransformSupports();

        for (String fieldName : columnSortings.keySet()) {
            String boundFieldName = fieldName;
            // When no support shows this name it is sorted as given; when several do, the last
            // match decides.
            for (TransformSupport transformSupport : transformSupports) {
                if (transformSupport.getTransformedFieldName().equals(fieldName)) {
                    boundFieldName = transformSupport.getBoundFieldName();
                }
            }
            block.getCriteria().addOrderItem(new OrderItem(boundFieldName, columnSortings.get(fieldName)));
        }

        Arrays.fill(transformSupports, null);
    }

    /**
     * Maps the scroll range to row indexes by proportion, then reads a band around the visible
     * rows only when rows near them are missing. E.g. 1000 rows, maximum 18000, value 1800, extent
     * 360: visible rows 100 to 119 (range 20), needed band 80 to 139, read band 60 to 159. If rows
     * 80 to 139 are all loaded nothing is read; otherwise, with 60 to 99 loaded, rows 100 to 159
     * are read and every row outside 60 to 159 is set to null.
     */
    private synchronized void realizeData() {

        double value = boundedRangeModel.getValue();
        double extent = boundedRangeModel.getExtent();
        double max = boundedRangeModel.getMaximum();

        // An empty list gives start 0 and end ceil(0) - 1 = -1, which the check below rejects; a
        // zero extent likewise puts end one below start.
        int startIndex = (int) (value * ramList.size() / max);
        int endIndex = (int) Math.ceil((value + extent) * ramList.size() / max) - 1;

        if (startIndex < 0 || startIndex > endIndex) {
            return;
        }

        // Clamps to real rows, since value plus extent near the maximum can point past the last
        // row.
        startIndex = Math.max(0, startIndex);
        endIndex = Math.min(ramList.size() - 1, endIndex);

        if (startIndex > endIndex) {
            return;
        }

        int range = endIndex - startIndex + 1;
        int necessityStartIndex = startIndex - (int) (range * NECESSITY_RANGE_MULTIPLIER);

        necessityStartIndex = Math.max(0, necessityStartIndex);

        int necessityEndIndex = endIndex + (int) (range * NECESSITY_RANGE_MULTIPLIER);

        necessityEndIndex = Math.min(ramList.size() - 1, necessityEndIndex);

        // Skips the loaded rows at the band's start; if the whole band is loaded the start passes
        // the end and nothing needs reading.
        for (int i = necessityStartIndex; i <= necessityEndIndex; i++) {

            if (ramList.get(i) == null) {
                break;
            } else {
                necessityStartIndex++;
            }
        }

        if (necessityStartIndex > necessityEndIndex) {
            return;
        }

        // Same trimming from the other end, so the band now starts and ends at a missing row.
        for (int i = necessityEndIndex; i >= necessityStartIndex; i--) {

            if (ramList.get(i) == null) {
                break;
            } else {
                necessityEndIndex--;
            }
        }

        if (necessityStartIndex > necessityEndIndex) {
            return;
        }

        int realizationStartIndex = startIndex - (int) (range * REALIZATION_RANGE_MULTIPLIER);
        realizationStartIndex = Math.max(0, realizationStartIndex);

        int realizationEndIndex = endIndex + (int) (range * REALIZATION_RANGE_MULTIPLIER);
        realizationEndIndex = Math.min(ramList.size() - 1, realizationEndIndex);

        // Kept band, recorded before trimming: rows inside it stay in memory even when they are
        // not read now.
        int unRealizationLowerBoundExclusive = realizationStartIndex;
        int unRealizationUpperBoundExclusive = realizationEndIndex;

        // Trimmed like the needed band, so the read begins and ends at missing rows; loaded rows
        // lying between two missing ones are read again.
        for (int i = realizationStartIndex; i <= realizationEndIndex; i++) {

            if (ramList.get(i) == null) {
                break;
            } else {
                realizationStartIndex++;
            }
        }

        if (realizationStartIndex > realizationEndIndex) {
            return;
        }

        for (int i = realizationEndIndex; i >= realizationStartIndex; i--) {

            if (ramList.get(i) == null) {
                break;
            } else {
                realizationEndIndex--;
            }
        }

        if (realizationStartIndex > realizationEndIndex) {
            return;
        }

        // Requests rows realizationStartIndex to realizationEndIndex inclusive; they arrive in
        // ramList through blockDataRealized.
        block.readToMemory(realizationStartIndex, realizationEndIndex);

        // Rows outside the kept band are dropped without a table event; they show as empty (null)
        // until read again.
        for (int i = 0; i < unRealizationLowerBoundExclusive; i++) {
            ramList.set(i, null);
        }

        for (int i = unRealizationUpperBoundExclusive + 1; i < ramList.size(); i++) {
            ramList.set(i, null);
        }
    }

    private synchronized int getBlockTableRowCount() {
        return ramList.size();
    }

    private int getBlockTableColumnCount() {
        return propertyDescriptors.size();
    }

    /**
     * Returns null for a row out of range or not in memory. A column index outside the columns
     * returns the whole row object, which doRemove uses with -1. Otherwise it reads the column's
     * property by name and applies the column's transform, if any, with the row and the block's
     * value contexts; any exception is logged and gives null.
     */
    private synchronized Object getBlockTableValueAt(int rowIndex, int columnIndex) {

        if (rowIndex < 0 || rowIndex >= ramList.size() || ramList.get(rowIndex) == null) {
            return null;
        }

        try {

            if (columnIndex < 0 || columnIndex >= propertyDescriptors.size()) {
                return ramList.get(rowIndex);
            }

            Object bean = ramList.get(rowIndex);
            PropertyDescriptor propertyDescriptor = propertyDescriptors.get(columnIndex);
            Object value = PropertyUtils.getProperty(bean, propertyDescriptor.getName());

            if (!columnToTransformSupport.containsKey(columnIndex)) {
                return value;
            }

            return columnToTransformSupport.get(columnIndex).transform(value, bean, block.getValueContexts());

        } catch (Exception ex) {
            LOG.error("error getting property", ex);
        }

        return null;
    }

    /**
     * The bean property behind the column, so the bound name for a transformed column; an index
     * outside the columns throws IndexOutOfBoundsException.
     */
    private String getBlockTableColumnName(int column) {
        return propertyDescriptors.get(column).getName();
    }

    /**
     * Editable only when the block allows updating this field in this row and the column shows the
     * raw property, meaning it has no transform or one that keeps the field's name.
     */
    private boolean isBlockTableCellEditable(int rowIndex, int columnIndex) {

        String fieldName = getBlockTableColumnName(columnIndex);

        if (!block.isUpdateFieldAllowed(rowIndex, fieldName)) {
            return false;
        }

        TransformSupport transformSupport = columnToTransformSupport.get(columnIndex);

        return transformSupport == null || transformSupport.getBoundFieldName().equals(transformSupport.getTransformedFieldName());
    }

    /**
     * BeanUtils converts the edited value to the property's type and writes it into the in-memory
     * row, then the block is told of the change with the same bean; any exception is logged and
     * the block is then not notified.
     */
    private synchronized void setBlockTableValueAt(Object aValue, int rowIndex, int columnIndex) {

        try {

            String fieldName = getBlockTableColumnName(columnIndex);
            Object bean = ramList.get(rowIndex);

            BeanUtils.setProperty(bean, fieldName, aValue);

            block.updateAt(rowIndex, fieldName, bean);

        } catch (Exception ex) {
            LOG.error("error setting block table value", ex);
        }
    }

    /**
     * Stores the flag so valueChanged can reapply it. Import, export, column config and insert
     * follow the flag alone; remove also needs a selected row, commit and revert also need unsaved
     * block changes. The other actions are not touched here.
     */
    private void resetEnablements(boolean enablement) {

        this.enablement = enablement;

        importAction.setEnabled(this.enablement);
        exportAction.setEnabled(this.enablement);
        configTableAction.setEnabled(this.enablement);
        insertAction.setEnabled(this.enablement);
        removeAction.setEnabled(this.enablement && listSelectionModel.getMinSelectionIndex() >= 0);
        commitAction.setEnabled(this.enablement && block.isModified());
        revertAction.setEnabled(this.enablement && block.isModified());
    }

    /**
     * A null validation or level 0 means no problem. Otherwise the failing row is scrolled into view
     * and the message is shown.
     */
    private boolean validationCheck() {

        Validation validation = block.validateModification();

        if (validation == null || validation.getResultLevel() == 0) {
            return true;
        }

        int row = validation.getRow();

        scrollToIndex(row);

        JOptionPane.showMessageDialog(
                null,
                validation.getResultDescription(),
                validation.getValidatorDescription(),
                JOptionPane.INFORMATION_MESSAGE);

        return false;
    }

    /**
     * Scrolls only when the index's position, index times 18 in range-model units, lies outside
     * the visible part; e.g. value 0, extent 360: index 10 (180) stays put, index 30 (540) sets
     * the value to 540.
     */
    private void scrollToIndex(int index) {

        int value = boundedRangeModel.getValue();
        int extent = boundedRangeModel.getExtent();
        int valueAtIndex = index * 18;

        if (valueAtIndex < value || valueAtIndex > value + extent) {
            boundedRangeModel.setValue(valueAtIndex);
        }
    }

    /**
     * Filters every sub-block by equality on each readable property of the selected row and
     * reloads it; e.g. a row with id 7 and name "A" gives the criteria id = 7 and name = "A".
     * Returns with nothing changed when no row is selected, the index is out of range or the row
     * is not in memory.
     */
    private synchronized void doLoadSubs() {

        if (listSelectionModel.isSelectionEmpty()) {
            return;
        }

        int selectionIndex = listSelectionModel.getMinSelectionIndex();

        if (selectionIndex < 0 || selectionIndex >= ramList.size()) {
            return;
        }

        Object object = ramList.get(selectionIndex);

        if (object == null) {
            return;
        }

        Map map;

        try {

            map = PropertyUtils.describe(object);

        } catch (Exception ex) {
            LOG.error("error reading properties", ex);

            return;
        }

        // Every property becomes a criterion, including ones whose value is null.
        CriteriaItem[] criteriaItems = new CriteriaItem[map.size()];

        int i = 0;

        for (Object propertyName : map.keySet()) {

            CriteriaItem criteriaItem = new CriteriaItem();

            criteriaItem.setFieldName((String) propertyName);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(map.get(propertyName));

            criteriaItems[i++] = criteriaItem;
        }

        map.clear();

        // Each sub-block gets the same criteria array after its old criteria items are cleared.
        for (Block subBlock : block.getSubBlocks()) {

            subBlock.getCriteria().clearCriteriaItems();
            subBlock.getCriteria().addCriteriaItems(criteriaItems);
            subBlock.loadData();
        }
    }

    /**
     * Turns auto loading on or off and swaps the icon; turning it on loads the subs for the
     * current row at once, and later selections load through valueChanged.
     */
    private void doAutoLoadSubs() {

        autoLoadSubs = !autoLoadSubs;
        autoLoadSubsAction.putValue(Action.SMALL_ICON, autoLoadSubs ? GREEN_ICON : RED_ICON);

        if (autoLoadSubs) {
            doLoadSubs();
        }
    }

    private void doExport() {

        // Like remove, the export is refused with a notice when the block's SecurityControl forbids it.
        if (block.getSecurityControl() != null && !block.getSecurityControl().isExportAllowed(block)) {

            JOptionPane.showMessageDialog(
                    null,
                    "Export is not allowed",
                    (String) exportAction.getValue(Action.NAME),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The user picks an .xls or .xlsx file (the .xlsx filter preselected) and ExportUtility
        // writes it behind a progress dialog.
        final File exportFile =
                FileUtility.chooseFileForCreation(block.getBlockName(), FileUtility.SUFFIX_XLSX);
        // Nothing is exported when no file comes back from the chooser.
        if (exportFile != null) {
            ExportUtility.export(block, this, blockConfig, exportFile);
        }
    }

    private void doImport() {
        ImporterViewBuilder.showImporterDialog(block, blockConfig);
    }

    private void doConfigTable() {
        ColumnConfigViewBuilder.showColumnConfigDialog(block, blockConfig, this);
    }

    /**
     * Copies the header titles, in view order, as one tab-separated line with no trailing tab,
     * e.g. "Name" tab "Code"; a null header becomes an empty field. The selection also serves as
     * its own clipboard owner.
     */
    private void doCopyFormat() {

        StringBuilder stringBuilder = new StringBuilder();
        int columnCount = blockTableColumnModel.getColumnCount();

        for (int i = 0; i < columnCount; i++) {

            TableColumn tableColumn = blockTableColumnModel.getColumn(i);
            Object headerValue = tableColumn.getHeaderValue();

            stringBuilder.append(headerValue == null ? EMPTY : headerValue.toString());
            stringBuilder.append(i == columnCount - 1 ? EMPTY : TAB_FEED);
        }

        StringSelection stringSelection = new StringSelection(stringBuilder.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        clipboard.setContents(stringSelection, stringSelection);

        JOptionPane.showMessageDialog(
                null,
                messageCopyFormat,
                (String) copyFormatAction.getValue(Action.NAME),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Validates pending changes first. Inserts after the selected row, or after the last row when
     * none is selected; on an empty block Math.max turns -1 into 0.
     */
    private void doInsert() {

        if (!validationCheck()) {
            return;
        }

        int selectedIndex = listSelectionModel.getMinSelectionIndex();

        if (selectedIndex >= 0) {

            block.insertAfter(selectedIndex);

        } else {

            block.insertAfter(Math.max(0, block.getBlockSize() - 1));
        }
    }

    private void doRemove() {

        if (!block.isRemoveAllowed()) {

            JOptionPane.showMessageDialog(
                    null,
                    "Remove is not allowed",
                    (String) removeAction.getValue(Action.NAME),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // removeAction is enabled only with a selected row through resetEnablements, so this is
        // the selected row's index.
        final int index = listSelectionModel.getMinSelectionIndex();
        // Column -1 makes getBlockTableValueAt return the whole row object, or null for a row not
        // in memory.
        final Object object = blockTableModel.getValueAt(index, -1);

        block.removeAt(index, object);
    }

    private void doCommit() {

        // Validation runs before the confirmation, so an invalid row is shown and nothing is
        // asked.
        if (!validationCheck()) {
            return;
        }

        int decision = JOptionPane.showConfirmDialog(
                null,
                "Do you want to commit the changes you have made?",
                (String) commitAction.getValue(Action.NAME),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (JOptionPane.OK_OPTION != decision) {
            return;
        }

        block.commitModification();
    }

    private void doRevert() {

        // Asks before discarding; the block itself carries out the revert.
        int decision = JOptionPane.showConfirmDialog(
                null,
                "Do you want to discard all the changes and revert to the original state?",
                (String) revertAction.getValue(Action.NAME),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (JOptionPane.OK_OPTION != decision) {
            return;
        }

        block.revertModification();
    }

    /**
     * Turns multi-selection mode on or off: the row-number model gains or loses its check-box
     * column, and listeners hear "multiSelectionEnabled". The checked rows are kept.
     */
    private void doToggleMultiSelection() {

        multiSelectionMode = !multiSelectionMode;

        // The row-number model's column count depends on multiSelectionMode, so a structure event
        // is needed to add or drop the check-box column.
        rowNumberTableModel.fireTableStructureChanged();
        propertyChangeSupport.firePropertyChange("multiSelectionEnabled", !multiSelectionMode, multiSelectionMode);
    }

    /**
     * Checks every row of the block, including rows not in memory, by reading the rows from the
     * block's temp file.
     */
    private void doCheckAll() {

        final int blockSize = block.getBlockSize();

        // An empty block or no temp file leaves the checks unchanged.
        if (blockSize == 0 || block.getLastTempFile() == null) {
            return;
        }

        ObjectInputStream objectInputStream = null;

        try {

            // Reads up to blockSize serialized rows in file order and adds each one's
            // identification; earlier checks are kept, not replaced.
            objectInputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(block.getLastTempFile())));

            for (int i = 0; i < blockSize; i++) {
                multiSelectionIdentifications.add(identify(objectInputStream.readObject()));
            }

        } catch (EOFException ex) {
            // Inserted rows are not in the file; every row the file holds is checked.
        } catch (Exception ex) {
            LOG.error("error reading rows to check", ex);
        } finally {

            // Closing in finally releases the file whether reading ended normally, at end of file
            // or with an error.
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception ex) {
                LOG.error("error closing rows", ex);
            }
        }

        fireMultiSelectionChanged();
    }

    private void doUncheckAll() {

        // Clears every check, including those of rows not in memory.
        multiSelectionIdentifications.clear();

        fireMultiSelectionChanged();
    }

    /**
     * Repaints the check boxes; rows updated rather than data changed, so the selection stays.
     */
    private void fireMultiSelectionChanged() {

        if (getBlockTableRowCount() != 0) {
            rowNumberTableModel.fireTableRowsUpdated(0, getBlockTableRowCount() - 1);
        }
    }

    /**
     * A row not in memory yet shows unchecked until it is read.
     */
    private synchronized Boolean isMultiSelectionChecked(int rowIndex) {

        if (rowIndex < 0 || rowIndex >= ramList.size() || ramList.get(rowIndex) == null) {
            return Boolean.FALSE;
        }

        return multiSelectionIdentifications.contains(identify(ramList.get(rowIndex)));
    }

    /**
     * Ignores rows not in memory, since they give no identification to store. Rows sharing an
     * identification, null included, check and uncheck together.
     */
    private synchronized void setMultiSelectionChecked(int rowIndex, boolean checked) {

        if (rowIndex < 0 || rowIndex >= ramList.size() || ramList.get(rowIndex) == null) {
            return;
        }

        if (checked) {
            multiSelectionIdentifications.add(identify(ramList.get(rowIndex)));
        } else {
            multiSelectionIdentifications.remove(identify(ramList.get(rowIndex)));
        }

        rowNumberTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * The record identification field's value as a String, e.g. 42 gives "42"; null stays null.
     */
    private String identify(Object bean) {

        // Any failure of the lookup, such as an unknown or unset property name, is logged and
        // gives null.
        try {

            final Object identification = PropertyUtils.getProperty(bean, recordIdentificationKey);

            return identification == null ? null : identification.toString();

        } catch (Exception ex) {
            LOG.error("error getting record identification", ex);
        }

        return null;
    }
    private final Block block;
    private final Properties blockConfig;
    /**
     * One per data column, in model-index order; a transformed column holds its bound property.
     */
    private final List<PropertyDescriptor> propertyDescriptors = new ArrayList<PropertyDescriptor>();
    /**
     * Column model index to the support that transforms that column's values.
     */
    private final Map<Integer, TransformSupport> columnToTransformSupport = new HashMap<Integer, TransformSupport>();
    /**
     * One slot per block row, null marking a row not in memory; its size is the row count of both
     * table models.
     */
    private final List ramList = new ArrayList();
    private final AbstractTableModel blockTableModel;
    /**
     * View order of the data columns; each column's model index points into propertyDescriptors.
     */
    private final TableColumnModel blockTableColumnModel = new DefaultTableColumnModel();
    private final AbstractTableModel rowNumberTableModel;
    private final ListSelectionModel listSelectionModel = new DefaultListSelectionModel();
    /**
     * Scroll position shared with the view; its value, extent and maximum drive realizeData.
     */
    private final BoundedRangeModel boundedRangeModel = new DefaultBoundedRangeModel();
    private final Action loadSubsAction;
    private final Action autoLoadSubsAction;
    private final Action copyFormatAction;
    private final Action exportAction;
    private final Action importAction;
    private final Action configTableAction;
    private final Action insertAction;
    private final Action removeAction;
    private final Action commitAction;
    private final Action revertAction;
    private final Action toggleMultiSelectionAction;
    private final Action checkAllAction;
    private final Action uncheckAllAction;
    /**
     * Fires "multiSelectionEnabled" when the mode toggles.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * The checked rows of multi-selection mode, each as its record identification field's value
     * turned into a String (null stays null).
     */
    private final Set<String> multiSelectionIdentifications = new HashSet<String>();
    /**
     * Bean property read by identify; set through setRecordIdentificationKey.
     */
    private String recordIdentificationKey;
    private boolean multiSelectionMode = false;
    private final TableCellRenderer rowNumberTableCellRenderer;
    private final TableCellRenderer blockTableCellRenderer;
    private final TableCellEditor blockTableCellEditor;
    /**
     * Read from the "framework" bundle for each instance; a missing key throws
     * MissingResourceException during construction.
     */
    private final String messageCopyFormat = ResourceBundle.getBundle("framework").getString("MESSAGE_COPY_FORMAT");
    /**
     * Off at start, matching the auto-load action's RED_ICON.
     */
    private boolean autoLoadSubs = false;
    /**
     * When false, toggleOrderBy does nothing.
     */
    private boolean orderByEnabled = true;
    /**
     * Last value given to resetEnablements, so selection changes can reapply it.
     */
    private boolean enablement;

    /**
     * Uses the config ConfigUtility loads for the block.
     */
    public BlockTablePM(Block block) {
        this(block, null);
    }

    public BlockTablePM(Block block, Properties blockConfig) {

        this.block = block;
        // A given config is used as is; null loads the block's own config.
        this.blockConfig = blockConfig == null ? ConfigUtility.loadBlockConfig(this.block) : blockConfig;

        blockTableModel = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return BlockTablePM.this.getBlockTableRowCount();
            }

            @Override
            public int getColumnCount() {
                return BlockTablePM.this.getBlockTableColumnCount();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return BlockTablePM.this.getBlockTableValueAt(rowIndex, columnIndex);
            }

            @Override
            public String getColumnName(int column) {
                return BlockTablePM.this.getBlockTableColumnName(column);
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return BlockTablePM.this.isBlockTableCellEditable(rowIndex, columnIndex);
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                BlockTablePM.this.setBlockTableValueAt(aValue, rowIndex, columnIndex);
            }
        };

        // Shares its row count with the data model; column 0 is the 1-based row number, column 1
        // the check box in multi-selection mode.
        rowNumberTableModel = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return BlockTablePM.this.getBlockTableRowCount();
            }

            /**
             * A second column, the rows' check boxes, is there only in multi-selection mode.
             */
            @Override
            public int getColumnCount() {
                return multiSelectionMode ? 2 : 1;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                if (columnIndex == 1) {
                    return BlockTablePM.this.isMultiSelectionChecked(rowIndex);
                }
                // E.g. row 0 shows "1".
                return Integer.toString(rowIndex + 1);
            }

            @Override
            public String getColumnName(int column) {
                return column == 1 ? EMPTY : ROW_NUMBER_COLUMN_NAME;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == 1 ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex == 1;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                // Only Boolean.TRUE checks; any other value, null included, unchecks.
                BlockTablePM.this.setMultiSelectionChecked(rowIndex, Boolean.TRUE.equals(aValue));
            }
        };

        loadSubsAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_LOAD_SUBS"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/loadsubs16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doLoadSubs();
            }
        };
        // Starts with RED_ICON, since autoLoadSubs starts false.
        autoLoadSubsAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_AUTO_LOAD_SUBS"),
                RED_ICON) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doAutoLoadSubs();
            }
        };
        exportAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_EXPORT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/export16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doExport();
            }
        };
        importAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_IMPORT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/import16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doImport();
            }
        };
        configTableAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_CONFIG_TABLE"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/config16_2.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doConfigTable();
            }
        };
        copyFormatAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_COPY_FORMAT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/format16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doCopyFormat();
            }
        };
        insertAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_INSERT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/add16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doInsert();
            }
        };
        removeAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_REMOVE"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/remove16_2.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doRemove();
            }
        };
        commitAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_COMMIT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/all16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doCommit();
            }
        };
        revertAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_REVERT"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/revert16_4.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doRevert();
            }
        };

        // These three names are literals, unlike the bundle-loaded names of the other actions.
        toggleMultiSelectionAction = new AbstractAction(
                "Multi-Selection",
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/multi16.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doToggleMultiSelection();
            }
        };
        checkAllAction = new AbstractAction(
                "Check All",
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/checkall16_3.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doCheckAll();
            }
        };
        uncheckAllAction = new AbstractAction(
                "Un-check All",
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/uncheckall16_2.png"))) {

            public void actionPerformed(ActionEvent e) {
                BlockTablePM.this.doUncheckAll();
            }
        };

        rowNumberTableCellRenderer = new BlockTableViewRowNumberRenderer(this.block);
        blockTableCellRenderer = new BlockTableViewRenderer(this.block);
        blockTableCellEditor = new BlockTableViewEditor(this.block);

        // Runs last so setupColumns, listener registration and resetEnablements see every field
        // set.
        postInit();
    }

    /**
     * Changes made through the view reach stateChanged, registered in postInit, and so drive
     * realizeData.
     */
    public BoundedRangeModel getBoundedRangeModel() {
        return boundedRangeModel;
    }

    public ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

    public AbstractTableModel getBlockTableModel() {
        return blockTableModel;
    }

    public TableColumnModel getBlockTableColumnModel() {
        return blockTableColumnModel;
    }

    public AbstractTableModel getRowNumberTableModel() {
        return rowNumberTableModel;
    }

    public Action getLoadSubsAction() {
        return loadSubsAction;
    }

    public Action getAutoLoadSubsAction() {
        return autoLoadSubsAction;
    }

    public Action getExportAction() {
        return exportAction;
    }

    public Action getImportAction() {
        return importAction;
    }

    public Action getConfigTableAction() {
        return configTableAction;
    }

    public Action getCopyFormatAction() {
        return copyFormatAction;
    }

    public Action getInsertAction() {
        return insertAction;
    }

    public Action getRemoveAction() {
        return removeAction;
    }

    public Action getCommitAction() {
        return commitAction;
    }

    public Action getRevertAction() {
        return revertAction;
    }

    public TableCellRenderer getRowNumberTableCellRenderer() {
        return rowNumberTableCellRenderer;
    }

    public TableCellRenderer getBlockTableCellRenderer() {
        return blockTableCellRenderer;
    }

    public TableCellEditor getBlockTableCellEditor() {
        return blockTableCellEditor;
    }

    public Action getToggleMultiSelectionAction() {
        return toggleMultiSelectionAction;
    }

    public Action getCheckAllAction() {
        return checkAllAction;
    }

    public Action getUncheckAllAction() {
        return uncheckAllAction;
    }

    /**
     * Names the field whose value identifies a checked row in multi-selection mode.
     */
    public void setRecordIdentificationKey(String recordIdentificationKey) {
        this.recordIdentificationKey = recordIdentificationKey;
    }

    /**
     * The identifications of the rows checked from the start.
     */
    public void setupPreselection(Set<String> preselectedIdentifications) {
        // Replaces the checked set; no table event is fired, so visible check boxes change on
        // their next repaint.
        multiSelectionIdentifications.clear();
        multiSelectionIdentifications.addAll(preselectedIdentifications);
    }

    public boolean isMultiSelectionMode() {
        return multiSelectionMode;
    }

    /**
     * A copy, so callers can keep or change it without touching the live checks.
     */
    public Set<String> getMultiSelectionIdentificationsCopy() {
        return new HashSet<String>(multiSelectionIdentifications);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * The live column sequence, in view order, and the columns' widths under the block's name,
     * e.g. "Item.sequence=name,code" and "Item.name.width=120".
     */
    public Properties getCurrentConfig() {

        final Properties currentConfig = new Properties();
        final String[] columnSequence = new String[blockTableColumnModel.getColumnCount()];
        final Map<String, Integer> columnWidths = new HashMap<String, Integer>();

        for (int i = 0; i < columnSequence.length; i++) {

            final TableColumn tableColumn = blockTableColumnModel.getColumn(i);

            // The identifier is the column's property or transformed name; the width is the
            // current width, not the preferred one.
            columnSequence[i] = String.valueOf(tableColumn.getIdentifier());
            columnWidths.put(columnSequence[i], tableColumn.getWidth());
        }

        PropertyUtility.updateColumnSequence(currentConfig, block.getBlockName(), columnSequence);
        PropertyUtility.updateColumnWidths(currentConfig, block.getBlockName(), columnWidths);

        return currentConfig;
    }
}
