/*
 * Backs a Swing column configuration view with three tables that all show the same ConfigItem
 * objects. One table lists every candidate column and can be filtered. One holds the visible
 * columns in display order. One holds the sort keys in order. The constructor builds the table
 * models and actions, then postInit loads the items from the block's template-class properties and
 * transforms and applies any stored sequence and sortings from the Properties. Edits in one table
 * update the shared lists and fire events on the other tables showing the same item, and
 * applyChanges hands the resulting column sequence and sortings to the BlockTablePM.
 */
package com.bririren.framework;

import java.awt.event.ActionEvent;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as its own Comparator so buildConfigItems can sort the candidate list with
 * Collections.sort(availableList, this).
 */
class ColumnConfigPM implements Comparator<ConfigItem> {
    
    /**
     * Orders by display column name with String.compareTo, which is case-sensitive and compares
     * char codes, so "Zip" sorts before "amount". Field names play no part, so two items with the
     * same title compare as equal.
     */
    @Override
    public int compare(ConfigItem configItem1, ConfigItem configItem2) {
        return configItem1.getColumnName().compareTo(configItem2.getColumnName());
    }
    
    /**
     * Empties all four lists but fires no table events. A caller that leaves the tables on screen
     * must fire data-changed itself, as doRevert does after buildConfigItems calls this.
     */
    public void cleanup() {
        availableList.clear();
        backList.clear();
        sequenceList.clear();
        sortingList.clear();
    }
    
    /**
     * Writes the edited state back in two parts: the column sequence, only when it differs from
     * the stored one, and the visible sortings, every time.
     */
    public void applyChanges() {
        final String[] columnSequence = new String[sequenceList.size()];
        for(int i=0; i<sequenceList.size(); i++) {
            final String fieldName = sequenceList.get(i).getFieldName();
            final String transformedFieldName = sequenceList.get(i).getTransformedFieldName();
            // A transform entry is saved under its transformed name and a plain property under its
            // field name. These are the same keys buildConfigItems uses to find items, so saved
            // names resolve again on the next load.
            columnSequence[i] = transformedFieldName!=null ? transformedFieldName : fieldName;
        }
        boolean sameSequence;
        // Arrays.equals compares element by element in order, so moving a column or changing the
        // set of visible columns both count as a change. With no stored sequence, any sequence,
        // even an empty one, counts as new.
        if(PropertyUtility.containsColumnSequence(clientConfig, clientBlock.getBlockName())) {
            final String[] oldColumnSequence = PropertyUtility.getColumnSequence(clientConfig, clientBlock.getBlockName());
            sameSequence = Arrays.equals(columnSequence, oldColumnSequence);
            Arrays.fill(oldColumnSequence, null);
        } else {
            sameSequence = false;
        }
        if(!sameSequence) {
            clientBlockTablePM.setColumnSequence(columnSequence);
            Arrays.fill(columnSequence, null);
        }
        // Only visible items are saved as sortings, in sorting-list order and under the same names as
        // the sequence; an item hidden from the sequence loses its sort key here even though it
        // still shows in the sorting table.
        final LinkedHashMap<String, Boolean> columnSortings = new LinkedHashMap<>();
        for(ConfigItem configItem : sortingList) {
            if(configItem.isVisible()) {
                final String transformedFieldName = configItem.getTransformedFieldName();
                columnSortings.put(transformedFieldName!=null ? transformedFieldName : configItem.getFieldName(), configItem.isSortingAscendingly());
            }
        }
        // Called even when nothing changed. An empty map is passed when no visible item has
        // sorting enabled.
        clientBlockTablePM.setColumnSortings(columnSortings);
        columnSortings.clear();
    }
    
    /**
     * Runs at the end of the constructor, because it needs the table models, actions and header
     * strings that the constructor assigns first. The items must exist before the listeners are
     * added.
     */
    private void postInit() {
        buildConfigItems();
        setupColumns();
        // With single selection, getMinSelectionIndex is the one selected row, or -1 when nothing
        // is selected. doNext and doHead rely on that.
        availableListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sequenceListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sortingListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Added after buildConfigItems, so the first load fires no filter. Every insert or removal
        // in the filter text after that rebuilds availableList from backList.
        textModel.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e){
                filter();
            }
            @Override
            public void removeUpdate(DocumentEvent e){
                filter();
            }
            @Override
            public void changedUpdate(DocumentEvent e){
                filter();
            }
        });
        sequenceListSelectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Move buttons are updated once a selection change settles, so keyboard and
                // programmatic selections count too; events still adjusting return here.
                if(e.getValueIsAdjusting()) {
                    return;
                }
                sequenceUpAction.setEnabled(sequenceListSelectionModel.getMinSelectionIndex()>=0);
                sequenceDownAction.setEnabled(sequenceListSelectionModel.getMinSelectionIndex()>=0);
                sequenceTopAction.setEnabled(sequenceListSelectionModel.getMinSelectionIndex()>=0);
                sequenceBottomAction.setEnabled(sequenceListSelectionModel.getMinSelectionIndex()>=0);
            }
        });
        // Works the same way as the sequence listener above, but for the four sorting move
        // actions.
        sortingListSelectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if(e.getValueIsAdjusting()) {
                    return;
                }
                sortingUpAction.setEnabled(sortingListSelectionModel.getMinSelectionIndex()>=0);
                sortingDownAction.setEnabled(sortingListSelectionModel.getMinSelectionIndex()>=0);
                sortingTopAction.setEnabled(sortingListSelectionModel.getMinSelectionIndex()>=0);
                sortingBottomAction.setEnabled(sortingListSelectionModel.getMinSelectionIndex()>=0);
            }
        });
        // No row is selected at start, so all eight move actions begin disabled until a settled
        // selection event turns them on.
        sequenceUpAction.setEnabled(false);
        sequenceDownAction.setEnabled(false);
        sequenceTopAction.setEnabled(false);
        sequenceBottomAction.setEnabled(false);
        sortingUpAction.setEnabled(false);
        sortingDownAction.setEnabled(false);
        sortingTopAction.setEnabled(false);
        sortingBottomAction.setEnabled(false);
    }
    
    /**
     * Rebuilds every item from the block and the stored config, with plain properties first and
     * then transforms. It then marks the visible ones in stored or default order and adds the
     * stored sort keys. fieldNameToConfigItem maps both field names and transformed names to
     * items, and both sequence and sortings are looked up through it.
     */
    private void buildConfigItems() {
        cleanup();
        final Map<String, ConfigItem> fieldNameToConfigItem = new HashMap<>();
        final Map<String, String> columnTitles = PropertyUtility.getColumnTitles(clientConfig, clientBlock.getBlockName());
        final PropertyDescriptor[] propertyDescriptors =
                PropertyUtils.getPropertyDescriptors(clientBlock.getTemplateClass());
        // PropertyUtils.getPropertyDescriptors also reports the "class" property that comes from
        // getClass(), which SKIPPING_PROPERTY filters out below.
        for(PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            final String fieldName = propertyDescriptor.getName();
            if(SKIPPING_PROPERTY.equals(fieldName)) {
                continue;
            }
            final ConfigItem configItem = new ConfigItem();
            configItem.setFieldName(fieldName);
            // The display title comes from the stored titles when a key exists. For example, field
            // "amount" with title "Total" shows "Total", and a field without a title shows
            // "amount".
            final String columnName = columnTitles.containsKey(fieldName) ? columnTitles.get(fieldName) : fieldName;
            configItem.setColumnName(columnName);
            // New items default to ascending, so ticking sorting later gives an ascending key
            // unless the user changes it.
            configItem.setSortingAscendingly(true);
            availableList.add(configItem);
            fieldNameToConfigItem.put(fieldName, configItem);
        }
        final TransformSupport[] transformSupports = clientBlock.getTransformSupports();
        for(TransformSupport transformSupport : transformSupports) {
            final String boundFieldName = transformSupport.getBoundFieldName();
            final String transformedFieldName = transformSupport.getTransformedFieldName();
            // A transform is skipped when it maps a field to itself, which the plain item already
            // covers, or when its bound field is not a property of the template class.
            if(boundFieldName.equals(transformedFieldName)
                    || !fieldNameToConfigItem.containsKey(boundFieldName)) {
                continue;
            }
            final ConfigItem configItem = new ConfigItem();
            // A transform item keeps the bound field name as its field name, so filter matches it
            // on the source field as well as on its own title.
            configItem.setFieldName(boundFieldName);
            configItem.setTransformedFieldName(transformedFieldName);
            final String columnName = columnTitles.containsKey(transformedFieldName)
                    ? columnTitles.get(transformedFieldName) : transformedFieldName;
            configItem.setColumnName(columnName);
            configItem.setSortingAscendingly(true);
            availableList.add(configItem);
            // Stored under the transformed name, so a stored sequence or sorting entry with that
            // name selects this item and not the plain one. HashMap.put replaces any earlier entry
            // under the same key.
            fieldNameToConfigItem.put(transformedFieldName, configItem);
        }
        Arrays.fill(transformSupports, null);
        columnTitles.clear();
        // Sorted by display title through compare. backList takes this same order at the end, so
        // an empty filter restores it.
        Collections.sort(availableList, this);
        String[] fieldNameCandidates;
        // Stored sequence names are used as given. Without one, every known key is shown, sorted
        // alphabetically by key name and not by title: for example "amount", "date", "dateText".
        if(PropertyUtility.containsColumnSequence(clientConfig, clientBlock.getBlockName())) {
            fieldNameCandidates = PropertyUtility.getColumnSequence(clientConfig, clientBlock.getBlockName());
        } else {
            fieldNameCandidates = fieldNameToConfigItem.keySet().toArray(new String[0]);
            Arrays.sort(fieldNameCandidates);
        }
        for(String fieldNameCandidate : fieldNameCandidates) {
            // Stored names with no matching item, such as a removed property, are dropped without
            // error. Items not listed here are not touched and are not added to sequenceList.
            if(fieldNameToConfigItem.containsKey(fieldNameCandidate)) {
                final ConfigItem configItem = fieldNameToConfigItem.get(fieldNameCandidate);
                configItem.setVisible(true);
                sequenceList.add(configItem);
            }
        }
        Arrays.fill(fieldNameCandidates, null);
        final LinkedHashMap<String, Boolean> columnSortings =
                PropertyUtility.getColumnSortings(clientConfig, clientBlock.getBlockName());
        // Iterates the LinkedHashMap in its stored order, so sort priority comes back as saved.
        // The Boolean value sets the direction, and unknown names are skipped as in the sequence
        // loop.
        for(String columnName : columnSortings.keySet()) {
            if(fieldNameToConfigItem.containsKey(columnName)) {
                final ConfigItem configItem = fieldNameToConfigItem.get(columnName);
                configItem.setSortingEnabled(true);
                configItem.setSortingAscendingly(columnSortings.get(columnName));
                sortingList.add(configItem);
            }
        }
        columnSortings.clear();
        fieldNameToConfigItem.clear();
        // backList is the full, unfiltered copy that filter, doClearSequence and doClearSortings
        // work from. It is refilled here after cleanup so revert sees the reloaded items.
        backList.addAll(availableList);
    }
    
    /**
     * Builds the view columns for the three tables. Each TableColumn's model index is one of the
     * column constants below, and the order of addColumn sets the on-screen order. One checkbox
     * renderer and one editor instance are shared by every checkbox column.
     */
    private void setupColumns() {
        final CheckBoxTableCellRenderer checkBoxTableCellRenderer = new CheckBoxTableCellRenderer();
        final CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();
        TableColumn tableColumn;
        
        // Setting min and max to the preferred width stops the checkbox column from being resized:
        // 50 px here and 70 px for ascending.
        tableColumn = new TableColumn(AVAILABLE_TABLE_COLUMN_VISIBLE, WIDTH_VISIBLE, checkBoxTableCellRenderer, checkBoxCellEditor);
        tableColumn.setHeaderValue(stringVisible);
        tableColumn.setMinWidth(WIDTH_VISIBLE);
        tableColumn.setMaxWidth(WIDTH_VISIBLE);
        availableTableColumnModel.addColumn(tableColumn);
        
        tableColumn = new TableColumn(AVAILABLE_TABLE_COLUMN_SORTING_ENABLED, WIDTH_SORTING_ENABLED, checkBoxTableCellRenderer, checkBoxCellEditor);
        tableColumn.setHeaderValue(stringSortingEnabled);
        tableColumn.setMinWidth(WIDTH_SORTING_ENABLED);
        tableColumn.setMaxWidth(WIDTH_SORTING_ENABLED);
        availableTableColumnModel.addColumn(tableColumn);
        
        // The name column gets no width limits, so it takes the space left after the fixed
        // checkbox columns.
        tableColumn = new TableColumn(AVAILABLE_TABLE_COLUMN_COLUMN_NAME);
        tableColumn.setHeaderValue(stringColumnName);
        availableTableColumnModel.addColumn(tableColumn);
        
        // In the sequence table the view order matches the model indices: visible 0, name 1,
        // sorting 2.
        tableColumn = new TableColumn(SEQUENCE_TABLE_COLUMN_VISIBLE, WIDTH_VISIBLE, checkBoxTableCellRenderer, checkBoxCellEditor);
        tableColumn.setHeaderValue(stringVisible);
        tableColumn.setMinWidth(WIDTH_VISIBLE);
        tableColumn.setMaxWidth(WIDTH_VISIBLE);
        sequenceTableColumnModel.addColumn(tableColumn);
        
        tableColumn = new TableColumn(SEQUENCE_TABLE_COLUMN_COLUMN_NAME);
        tableColumn.setHeaderValue(stringColumnName);
        sequenceTableColumnModel.addColumn(tableColumn);
        
        tableColumn = new TableColumn(SEQUENCE_TABLE_COLUMN_SORTING_ENABLED, WIDTH_SORTING_ENABLED, checkBoxTableCellRenderer, checkBoxCellEditor);
        tableColumn.setHeaderValue(stringSortingEnabled);
        tableColumn.setMinWidth(WIDTH_SORTING_ENABLED);
        tableColumn.setMaxWidth(WIDTH_SORTING_ENABLED);
        sequenceTableColumnModel.addColumn(tableColumn);
        
        tableColumn = new TableColumn(SORTING_TABLE_COLUMN_SORTING_ENABLED, WIDTH_SORTING_ENABLED, checkBoxTableCellRenderer, checkBoxCellEditor);
        tableColumn.setHeaderValue(stringSortingEnabled);
        tableColumn.setMinWidth(WIDTH_SORTING_ENABLED);
        tableColumn.setMaxWidth(WIDTH_SORTING_ENABLED);
        sortingTableColumnModel.addColumn(tableColumn);
        
        tableColumn = new TableColumn(SORTING_TABLE_COLUMN_COLUMN_NAME);
        tableColumn.setHeaderValue(stringColumnName);
        sortingTableColumnModel.addColumn(tableColumn);

        tableColumn = new TableColumn(SORTING_TABLE_COLUMN_SORTING_ASCENDINGLY, WIDTH_SORTING_ASCENDINGLY, checkBoxTableCellRenderer, checkBoxCellEditor);
        tableColumn.setHeaderValue(stringSortingAscendingly);
        tableColumn.setMinWidth(WIDTH_SORTING_ASCENDINGLY);
        tableColumn.setMaxWidth(WIDTH_SORTING_ASCENDINGLY);
        sortingTableColumnModel.addColumn(tableColumn);
    }
    
    /**
     * Rebuilds availableList from backList using the current filter text, keeping backList's title
     * order. A BadLocationException only gets logged and leaves the list as it was.
     */
    private void filter() {
        String text;
        try {
            text = textModel.getText(0, textModel.getLength());
        } catch(BadLocationException ex) {
            LOG.error("error getting text", ex);
            return;
        }
        availableList.clear();
        // Blank or whitespace-only text shows every item again.
        if(text==null || text.trim().length()==0) {
            availableList.addAll(backList);
        } else {
            final String trimmedUpperText = text.trim().toUpperCase();
            for(ConfigItem configItem : backList) {
                // Match is a case-insensitive substring on either the field name or the title. For
                // example, text " nam " becomes "NAM" and matches field "name" as well as title
                // "Customer Name".
                if(configItem.getFieldName().toUpperCase().contains(trimmedUpperText)
                        || configItem.getColumnName().toUpperCase().contains(trimmedUpperText)) {
                    availableList.add(configItem);
                }
            }
        }
        // The row-number model is fired too, because its row count follows availableList.
        availableTableModel.fireTableDataChanged();
        availableRowNumberTableModel.fireTableDataChanged();
    }
    
    private int getAvailableTableRowCount() {
        return availableList.size();
    }
    
    private int getAvailableTableColumnCount() {
        return AVAILABLE_TABLE_COLUMN_COUNT;
    }

    /**
     * Rows outside the list give null and not an exception, because a view can ask for stale rows
     * during a refresh. Checkbox columns return boxed Booleans for the checkbox renderer.
     */
    private Object getAvailableTableValueAt(int rowIndex, int columnIndex) {
        if(rowIndex<0 || rowIndex>=availableList.size() || availableList.get(rowIndex)==null) {
            return null;
        }
        if(AVAILABLE_TABLE_COLUMN_VISIBLE==columnIndex) {
            return availableList.get(rowIndex).isVisible();
        } else if(AVAILABLE_TABLE_COLUMN_COLUMN_NAME==columnIndex) {
            return availableList.get(rowIndex).getColumnName();
        } else if(AVAILABLE_TABLE_COLUMN_SORTING_ENABLED==columnIndex) {
            return availableList.get(rowIndex).isSortingEnabled();
        }
        return null;
    }
    
    /**
     * Only the title column is read-only; both checkbox columns can be edited.
     */
    private boolean isAvailableTableCellEditable(int rowIndex, int columnIndex) {
        return columnIndex!=AVAILABLE_TABLE_COLUMN_COLUMN_NAME;
    }

    /**
     * Ticking a checkbox here also changes sequenceList or sortingList and fires events on those
     * tables, so the three tables stay in step for the same item.
     */
    private void setAvailableTableValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(rowIndex<0 || rowIndex>=availableList.size() || availableList.get(rowIndex)==null) {
            return;
        }
        if(AVAILABLE_TABLE_COLUMN_VISIBLE==columnIndex) {
            // The cast unboxes a Boolean from the editor; a null value would throw
            // NullPointerException.
            availableList.get(rowIndex).setVisible((boolean)aValue);
            if((boolean)aValue) {
                // A newly shown column is appended at the end of the sequence. For example, with 4
                // visible columns it becomes row 4 and rows 4..4 are reported inserted.
                sequenceList.add(availableList.get(rowIndex));
                sequenceTableModel.fireTableRowsInserted(sequenceList.size()-1, sequenceList.size()-1);
                sequenceRowNumberTableModel.fireTableRowsInserted(sequenceList.size()-1, sequenceList.size()-1);
            } else {
                // The item is removed at its own position in the sequence, not at the available
                // row's index, since the two tables are ordered differently.
                final int removedIndex = sequenceList.indexOf(availableList.get(rowIndex));
                sequenceList.remove(removedIndex);
                sequenceTableModel.fireTableRowsDeleted(removedIndex, removedIndex);
                // The row numbers lose their last row: after a removal size() equals the former
                // last index, e.g. 5 rows becoming 4 reports row 4 deleted.
                sequenceRowNumberTableModel.fireTableRowsDeleted(sequenceList.size(), sequenceList.size());
            }
        } else if(AVAILABLE_TABLE_COLUMN_SORTING_ENABLED==columnIndex) {
            // Sorting on or off is handled like visibility: on appends a key at the lowest
            // priority, and off removes it from wherever it sits in sortingList.
            availableList.get(rowIndex).setSortingEnabled((boolean)aValue);
            if((boolean)aValue) {
                sortingList.add(availableList.get(rowIndex));
                sortingTableModel.fireTableRowsInserted(sortingList.size()-1, sortingList.size()-1);
                sortingRowNumberTableModel.fireTableRowsInserted(sortingList.size()-1, sortingList.size()-1);
            } else {
                final int removedIndex = sortingList.indexOf(availableList.get(rowIndex));
                sortingList.remove(removedIndex);
                sortingTableModel.fireTableRowsDeleted(removedIndex, removedIndex);
                sortingRowNumberTableModel.fireTableRowsDeleted(sortingList.size(), sortingList.size());
            }
            // The sequence table shows the sorting flag too, so its row for this item is repainted
            // if the item is visible.
            final int index = sequenceList.indexOf(availableList.get(rowIndex));
            if(index>=0) {
                sequenceTableModel.fireTableRowsUpdated(index, index);
            }
        }
    }
    
    private int getSequenceTableRowCount() {
        return sequenceList.size();
    }
    
    private int getSequenceTableColumnCount() {
        return SEQUENCE_TABLE_COLUMN_COUNT;
    }

    /**
     * Reads from sequenceList, so row order here is the column order that applyChanges saves.
     */
    private Object getSequenceTableValueAt(int rowIndex, int columnIndex) {
        if(rowIndex<0 || rowIndex>=sequenceList.size() || sequenceList.get(rowIndex)==null) {
            return null;
        }
        if(SEQUENCE_TABLE_COLUMN_VISIBLE==columnIndex) {
            return sequenceList.get(rowIndex).isVisible();
        } else if(SEQUENCE_TABLE_COLUMN_COLUMN_NAME==columnIndex) {
            return sequenceList.get(rowIndex).getColumnName();
        } else if(SEQUENCE_TABLE_COLUMN_SORTING_ENABLED==columnIndex) {
            return sequenceList.get(rowIndex).isSortingEnabled();
        }
        return null;
    }
    
    private boolean isSequenceTableCellEditable(int rowIndex, int columnIndex) {
        return columnIndex!=SEQUENCE_TABLE_COLUMN_COLUMN_NAME;
    }

    /**
     * Only unticking has an effect on the list. The item leaves the sequence, and the matching
     * available row is repainted if the current filter shows it.
     */
    private void setSequenceTableValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(rowIndex<0 || rowIndex>=sequenceList.size() || sequenceList.get(rowIndex)==null) {
            return;
        }
        if(SEQUENCE_TABLE_COLUMN_VISIBLE==columnIndex) {
            sequenceList.get(rowIndex).setVisible((boolean)aValue);
            if(!(boolean)aValue) {
                // The row is deleted at rowIndex in both the data and row-number models. Both have
                // one fewer row, so the remaining numbers shift up.
                final ConfigItem removedConfigItem = sequenceList.remove(rowIndex);
                sequenceTableModel.fireTableRowsDeleted(rowIndex, rowIndex);
                sequenceRowNumberTableModel.fireTableRowsDeleted(rowIndex, rowIndex);
                final int updatedIndex = availableList.indexOf(removedConfigItem);
                if(updatedIndex>=0) {
                    availableTableModel.fireTableRowsUpdated(updatedIndex, updatedIndex);
                }
            }
        } else if(SEQUENCE_TABLE_COLUMN_SORTING_ENABLED==columnIndex) {
            // Works like the sorting column of the available table, but afterwards repaints the
            // available row instead of the sequence row.
            sequenceList.get(rowIndex).setSortingEnabled((boolean)aValue);
            if((boolean)aValue) {
                sortingList.add(sequenceList.get(rowIndex));
                sortingTableModel.fireTableRowsInserted(sortingList.size()-1, sortingList.size()-1);
                sortingRowNumberTableModel.fireTableRowsInserted(sortingList.size()-1, sortingList.size()-1);
            } else {
                final int removedIndex = sortingList.indexOf(sequenceList.get(rowIndex));
                sortingList.remove(removedIndex);
                sortingTableModel.fireTableRowsDeleted(removedIndex, removedIndex);
                sortingRowNumberTableModel.fireTableRowsDeleted(sortingList.size(), sortingList.size());
            }
            final int index = availableList.indexOf(sequenceList.get(rowIndex));
            if(index>=0) {
                availableTableModel.fireTableRowsUpdated(index, index);
            }
        }
    }
    
    private int getSortingTableRowCount() {
        return sortingList.size();
    }
    
    private int getSortingTableColumnCount() {
        return SORTING_TABLE_COLUMN_COUNT;
    }

    /**
     * Reads from sortingList, whose order is the key priority that applyChanges saves.
     */
    private Object getSortingTableValueAt(int rowIndex, int columnIndex) {
        if(rowIndex<0 || rowIndex>=sortingList.size() || sortingList.get(rowIndex)==null) {
            return null;
        }
        if(SORTING_TABLE_COLUMN_SORTING_ENABLED==columnIndex) {
            return sortingList.get(rowIndex).isSortingEnabled();
        } else if(SORTING_TABLE_COLUMN_COLUMN_NAME==columnIndex) {
            return sortingList.get(rowIndex).getColumnName();
        } else if(SORTING_TABLE_COLUMN_SORTING_ASCENDINGLY==columnIndex) {
            return sortingList.get(rowIndex).isSortingAscendingly();
        }
        return null;
    }
    
    private boolean isSortingTableCellEditable(int rowIndex, int columnIndex) {
        return columnIndex!=SORTING_TABLE_COLUMN_COLUMN_NAME;
    }

    /**
     * Unticking sorting drops the key and repaints the same item in the other two tables. Ticking
     * it again here only sets the flag, since the row is already in sortingList.
     */
    private void setSortingTableValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(rowIndex<0 || rowIndex>=sortingList.size() || sortingList.get(rowIndex)==null) {
            return;
        }
        if(SORTING_TABLE_COLUMN_SORTING_ENABLED==columnIndex) {
            sortingList.get(rowIndex).setSortingEnabled((boolean)aValue);
            if(!(boolean)aValue) {
                final ConfigItem removedConfigItem = sortingList.remove(rowIndex);
                sortingTableModel.fireTableRowsDeleted(rowIndex, rowIndex);
                sortingRowNumberTableModel.fireTableRowsDeleted(rowIndex, rowIndex);
                final int updatedIndex = availableList.indexOf(removedConfigItem);
                if(updatedIndex>=0) {
                    availableTableModel.fireTableRowsUpdated(updatedIndex, updatedIndex);
                }
                final int sequenceIndex = sequenceList.indexOf(removedConfigItem);
                if(sequenceIndex>=0) {
                    sequenceTableModel.fireTableRowsUpdated(sequenceIndex, sequenceIndex);
                }
            }
        } else if(SORTING_TABLE_COLUMN_SORTING_ASCENDINGLY==columnIndex) {
            // Direction shows only in this table, so no other model is fired.
            sortingList.get(rowIndex).setSortingAscendingly((boolean)aValue);
        }
    }
    
    /**
     * Removing all text fires removeUpdate and so filter, which restores the full list. With empty
     * text, remove(0, 0) changes nothing.
     */
    private void doClearFilter() {
        try {
            textModel.remove(0, textModel.getLength());
        } catch(BadLocationException ex) {
            LOG.error("error clearing filter", ex);
        }
    }
    
    /**
     * Acts only on the rows the filter shows now. Those not yet in the sequence are appended in
     * title order, and contains keeps an item from being added twice.
     */
    private void doShowFiltered() {
        for(ConfigItem configItem : availableList) {
            configItem.setVisible(true);
            if(!sequenceList.contains(configItem)) {
                sequenceList.add(configItem);
            }
        }
        availableTableModel.fireTableDataChanged();
        sequenceTableModel.fireTableDataChanged();
        sequenceRowNumberTableModel.fireTableDataChanged();
    }
    
    /**
     * Hides only the filtered rows. Their sorting flags and sortingList entries stay, but
     * applyChanges skips invisible items when it saves sortings.
     */
    private void doHideFiltered() {
        for(ConfigItem configItem : availableList) {
            configItem.setVisible(false);
            if(sequenceList.contains(configItem)) {
                sequenceList.remove(configItem);
            }
        }
        availableTableModel.fireTableDataChanged();
        sequenceTableModel.fireTableDataChanged();
        sequenceRowNumberTableModel.fireTableDataChanged();
    }
    
    /**
     * Loops over backList, not availableList, so items hidden by the filter are also marked
     * invisible. The available table is refreshed because it shows the visible checkbox.
     */
    private void doClearSequence() {
        sequenceList.clear();
        for(ConfigItem configItem : backList) {
            configItem.setVisible(false);
        }
        availableTableModel.fireTableDataChanged();
        sequenceTableModel.fireTableDataChanged();
        sequenceRowNumberTableModel.fireTableDataChanged();
    }
    
    /**
     * Resets the sorting flag on every item, filtered out or not. The available and sequence
     * tables are fired as well, because both show the sorting checkbox.
     */
    private void doClearSortings() {
        sortingList.clear();
        for(ConfigItem configItem : backList) {
            configItem.setSortingEnabled(false);
        }
        availableTableModel.fireTableDataChanged();
        sequenceTableModel.fireTableDataChanged();
        sortingTableModel.fireTableDataChanged();
        sortingRowNumberTableModel.fireTableDataChanged();
    }
    
    /**
     * Throws away unsaved edits by reloading from clientConfig. Afterwards availableList holds
     * every item even if filter text is still present, so every table and row-number model must be
     * fully refreshed.
     */
    private void doRevert() {
        buildConfigItems();
        availableTableModel.fireTableDataChanged();
        availableRowNumberTableModel.fireTableDataChanged();
        sequenceTableModel.fireTableDataChanged();
        sequenceRowNumberTableModel.fireTableDataChanged();
        sortingTableModel.fireTableDataChanged();
        sortingRowNumberTableModel.fireTableDataChanged();
    }
    
    /**
     * Swaps the selected row with its neighbour, keeps the selection on the moved item, and
     * scrolls the range model just far enough to show it. It serves both the sequence and sorting
     * tables.
     */
    private void doNext(List<ConfigItem> configItems,
                        ListSelectionModel listSelectionModel,
                        AbstractTableModel abstractTableModel,
                        BoundedRangeModel boundedRangeModel,
                        boolean down) {
        // With nothing selected getMinSelectionIndex is -1 and the move is ignored.
        final int selectedIndex = listSelectionModel.getMinSelectionIndex();
        if(selectedIndex<0) {
            return;
        }
        final int toIndex = down ? selectedIndex+1 : selectedIndex-1;
        // The first row cannot move up and the last cannot move down. Passing this check also
        // means the list has at least 2 rows, so the division below never divides by zero.
        if(toIndex<0 || toIndex>=configItems.size()) {
            return;
        }
        Collections.swap(configItems, selectedIndex, toIndex);
        // Only the two swapped rows change; row numbers stay the same, so the row-number model is
        // not fired.
        abstractTableModel.fireTableRowsUpdated(Math.min(selectedIndex, toIndex), Math.max(selectedIndex, toIndex));
        listSelectionModel.setSelectionInterval(toIndex, toIndex);
        // Assumes equal-height rows spread over the range. For example, range 0..500 with 10 rows
        // gives step 50, and integer division drops any remainder.
        final int step = (boundedRangeModel.getMaximum()-boundedRangeModel.getMinimum())/configItems.size();
        final int position = step*toIndex;
        // Scrolls up when the row starts above the view. For example, toIndex 3 gives position
        // 150, and a value of 200 is moved to 150.
        if(position<boundedRangeModel.getValue()) {
            boundedRangeModel.setValue(position);
        } else if(position+step>(boundedRangeModel.getValue()+boundedRangeModel.getExtent())) {
            boundedRangeModel.setValue(position+step-boundedRangeModel.getExtent());
        }
    }
    
    /**
     * Moves the selected row to the top or bottom and shifts the rows between by one place, then
     * selects the moved row and scrolls to that end.
     */
    private void doHead(List<ConfigItem> configItems,
                        ListSelectionModel listSelectionModel,
                        AbstractTableModel abstractTableModel,
                        BoundedRangeModel boundedRangeModel,
                        boolean top) {
        final int selectedIndex = listSelectionModel.getMinSelectionIndex();
        if(selectedIndex<0) {
            return;
        }
        // An empty list cannot get here, because a selection must exist; a row already at the
        // target end is left alone.
        final int toIndex = top ? 0 : configItems.size()-1;
        if(toIndex==selectedIndex) {
            return;
        }
        final int minIndex = Math.min(selectedIndex, toIndex);
        final int maxIndex = Math.max(selectedIndex, toIndex);
        if(top) {
            // Swapping from the bottom of the span upward carries the item to the top. For
            // example, [A,B,C,D] with C selected becomes [A,C,B,D] and then [C,A,B,D].
            for(int i=maxIndex; i>=minIndex+1; i--) {
                Collections.swap(configItems, i, i-1);
            }
        } else {
            // Swapping downward carries the item to the bottom. For example, [A,B,C,D] with B
            // selected becomes [A,C,B,D] and then [A,C,D,B].
            for(int i=minIndex; i<=maxIndex-1; i++) {
                Collections.swap(configItems, i, i+1);
            }
        }
        // Every row in the span has shifted, so the whole span is reported as updated.
        abstractTableModel.fireTableRowsUpdated(minIndex, maxIndex);
        listSelectionModel.setSelectionInterval(toIndex, toIndex);
        // DefaultBoundedRangeModel clamps a too-large value to maximum minus extent, so MAX_VALUE
        // scrolls to the very bottom.
        boundedRangeModel.setValue(top ? 0 : Integer.MAX_VALUE);
    }
    
    private static final Log LOG = LogFactory.getLog(ColumnConfigPM.class);
    
    /**
     * Bean property name that buildConfigItems never turns into an item.
     */
    private static final String SKIPPING_PROPERTY;
    private static final int AVAILABLE_TABLE_COLUMN_COUNT;
    /**
     * Model column indices per table. Getters, setters, editability and the TableColumns in
     * setupColumns must all use these same values.
     */
    private static final int AVAILABLE_TABLE_COLUMN_VISIBLE;
    private static final int AVAILABLE_TABLE_COLUMN_SORTING_ENABLED;
    private static final int AVAILABLE_TABLE_COLUMN_COLUMN_NAME;
    private static final int SEQUENCE_TABLE_COLUMN_COUNT;
    private static final int SEQUENCE_TABLE_COLUMN_VISIBLE;
    private static final int SEQUENCE_TABLE_COLUMN_COLUMN_NAME;
    private static final int SEQUENCE_TABLE_COLUMN_SORTING_ENABLED;
    private static final int SORTING_TABLE_COLUMN_COUNT;
    private static final int SORTING_TABLE_COLUMN_SORTING_ENABLED;
    private static final int SORTING_TABLE_COLUMN_COLUMN_NAME;
    private static final int SORTING_TABLE_COLUMN_SORTING_ASCENDINGLY;
    /**
     * Fixed pixel widths for the checkbox columns; the name columns are left flexible.
     */
    private static final int WIDTH_VISIBLE;
    private static final int WIDTH_SORTING_ENABLED;
    private static final int WIDTH_SORTING_ASCENDINGLY;
    /**
     * Header text of the one-column row-number models.
     */
    private static final String ROW_NUMBER_COLUMN_NAME;
    
    static {
        SKIPPING_PROPERTY = "class";
        AVAILABLE_TABLE_COLUMN_COUNT = 3;
        AVAILABLE_TABLE_COLUMN_VISIBLE = 0;
        AVAILABLE_TABLE_COLUMN_SORTING_ENABLED = 1;
        AVAILABLE_TABLE_COLUMN_COLUMN_NAME = 2;
        SEQUENCE_TABLE_COLUMN_COUNT = 3;
        SEQUENCE_TABLE_COLUMN_VISIBLE = 0;
        SEQUENCE_TABLE_COLUMN_COLUMN_NAME = 1;
        SEQUENCE_TABLE_COLUMN_SORTING_ENABLED = 2;
        SORTING_TABLE_COLUMN_COUNT = 3;
        SORTING_TABLE_COLUMN_SORTING_ENABLED = 0;
        SORTING_TABLE_COLUMN_COLUMN_NAME = 1;
        SORTING_TABLE_COLUMN_SORTING_ASCENDINGLY = 2;
        WIDTH_VISIBLE = 50;
        WIDTH_SORTING_ENABLED = 50;
        WIDTH_SORTING_ASCENDINGLY = 70;   
        ROW_NUMBER_COLUMN_NAME = "#";
    }
    
    /**
     * availableList is the filtered view shown in the available table, and backList holds every
     * item in title order. Both contain the same ConfigItem objects.
     */
    private final List<ConfigItem> availableList = new ArrayList<>();
    private final List<ConfigItem> backList = new ArrayList<>();
    /**
     * sequenceList order is the saved column order and holds the visible items. sortingList order
     * is the saved sort-key order and holds items with sorting enabled.
     */
    private final List<ConfigItem> sequenceList = new ArrayList<>();
    private final List<ConfigItem> sortingList = new ArrayList<>();
    
    /**
     * Each data table is paired with a row-number model that shares its row count and shows
     * 1-based numbers, so both must be fired whenever rows are added or removed.
     */
    private final AbstractTableModel availableTableModel;
    private final AbstractTableModel availableRowNumberTableModel;
    private final TableColumnModel availableTableColumnModel = new DefaultTableColumnModel();
    private final ListSelectionModel availableListSelectionModel = new DefaultListSelectionModel();
    
    private final AbstractTableModel sequenceTableModel;
    private final AbstractTableModel sequenceRowNumberTableModel;
    private final TableColumnModel sequenceTableColumnModel = new DefaultTableColumnModel();
    private final ListSelectionModel sequenceListSelectionModel = new DefaultListSelectionModel();
    /**
     * Moved only by doNext and doHead when rows move. The getters let a view bind them.
     */
    private final BoundedRangeModel sequenceBoundedRangeModel = new DefaultBoundedRangeModel();
    
    private final AbstractTableModel sortingTableModel;
    private final AbstractTableModel sortingRowNumberTableModel;
    private final TableColumnModel sortingTableColumnModel = new DefaultTableColumnModel();
    private final ListSelectionModel sortingListSelectionModel = new DefaultListSelectionModel();
    private final BoundedRangeModel sortingBoundedRangeModel = new DefaultBoundedRangeModel();
    
    /**
     * Holds the filter text; every change re-runs filter through the listener added in postInit.
     */
    private final javax.swing.text.Document textModel = new PlainDocument();
    
    /**
     * The block supplies the template class and transforms, clientConfig the stored titles,
     * sequence and sortings, and clientBlockTablePM receives the result in applyChanges.
     */
    private final Block clientBlock;
    private final Properties clientConfig;
    private final BlockTablePM clientBlockTablePM;

    private final Action clearFilterAction;
    private final Action showFilteredAction;
    private final Action hideFilteredAction;
    private final Action clearSequenceAction;
    private final Action clearSortingsAction;
    private final Action revertAction;
    /**
     * The eight move actions start disabled in postInit and follow the selection of their table.
     */
    private final Action sequenceUpAction;
    private final Action sequenceDownAction;
    private final Action sequenceTopAction;
    private final Action sequenceBottomAction;
    private final Action sortingUpAction;
    private final Action sortingDownAction;
    private final Action sortingTopAction;
    private final Action sortingBottomAction;

    /**
     * Localised header texts that setupColumns uses, so they must be set before postInit runs.
     */
    private final String stringVisible;
    private final String stringColumnName;
    private final String stringSortingEnabled;
    private final String stringSortingAscendingly;
    
    /**
     * Builds the models and actions that postInit and the edit methods use, then calls postInit
     * last. Reordering these steps would let postInit reach unassigned fields.
     */
    public ColumnConfigPM(Block block, Properties config, BlockTablePM blockTablePM) {
        clientBlock = block;
        clientConfig = config;
        clientBlockTablePM = blockTablePM;
        // Each anonymous model forwards to the private methods of the same name, so all table
        // state stays in the shared lists of this class.
        availableTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return getAvailableTableRowCount();
            }
            @Override
            public int getColumnCount() {
                return getAvailableTableColumnCount();
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return getAvailableTableValueAt(rowIndex, columnIndex);
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return ColumnConfigPM.this.isAvailableTableCellEditable(rowIndex, columnIndex);
            }
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                ColumnConfigPM.this.setAvailableTableValueAt(aValue, rowIndex, columnIndex);
            }
        };
        availableRowNumberTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return getAvailableTableRowCount();
            }
            @Override
            public int getColumnCount() {
                return 1;
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Row numbers come from the index alone, so they stay 1..n whatever the order of
                // the items.
                return rowIndex+1;
            }
            @Override
            public String getColumnName(int column) {
                return ROW_NUMBER_COLUMN_NAME;
            }
        };
        sequenceTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return getSequenceTableRowCount();            
            }
            @Override
            public int getColumnCount() {
                return getSequenceTableColumnCount();
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return getSequenceTableValueAt(rowIndex, columnIndex);
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return ColumnConfigPM.this.isSequenceTableCellEditable(rowIndex, columnIndex);
            }
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                ColumnConfigPM.this.setSequenceTableValueAt(aValue, rowIndex, columnIndex);
            }
        };
        sequenceRowNumberTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return getSequenceTableRowCount();
            }
            @Override
            public int getColumnCount() {
                return 1;
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return rowIndex+1;
            }
            @Override
            public String getColumnName(int column) {
                return ROW_NUMBER_COLUMN_NAME;
            }
        };
        sortingTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return getSortingTableRowCount();            
            }
            @Override
            public int getColumnCount() {
                return getSortingTableColumnCount();
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return getSortingTableValueAt(rowIndex, columnIndex);
            }
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return ColumnConfigPM.this.isSortingTableCellEditable(rowIndex, columnIndex);
            }
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                ColumnConfigPM.this.setSortingTableValueAt(aValue, rowIndex, columnIndex);
            }
        };
        sortingRowNumberTableModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return getSortingTableRowCount();
            }
            @Override
            public int getColumnCount() {
                return 1;
            }
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return rowIndex+1;
            }
            @Override
            public String getColumnName(int column) {
                return ROW_NUMBER_COLUMN_NAME;
            }
        };
        // Labels come from the "framework" ResourceBundle and icons from classpath resources. A
        // missing key throws MissingResourceException while the object is being constructed.
        clearFilterAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_CLEAR_FILTER"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/bin16.gif"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doClearFilter();
            }
        };
        showFilteredAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_SHOW_FILTERED"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/checkall16_3.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doShowFiltered();
            }
        };
        hideFilteredAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_HIDE_FILTERED"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/uncheckall16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHideFiltered();
            }
        };
        clearSequenceAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_CLEAR_SEQUENCE"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/bin16.gif"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doClearSequence();
            }
        };
        clearSortingsAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_CLEAR_SORTINGS"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/bin16.gif"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doClearSortings();
            }
        };
        revertAction = new AbstractAction(ResourceBundle.getBundle("framework").getString("ACTION_REVERT")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doRevert();
            }
        };
        // The move actions have no text, only an icon; up and down call doNext and top and bottom
        // call doHead, each for its own table.
        sequenceUpAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/up16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doNext(sequenceList, sequenceListSelectionModel, sequenceTableModel, sequenceBoundedRangeModel, false);
            }
        };
        sequenceDownAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/down16_5.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doNext(sequenceList, sequenceListSelectionModel, sequenceTableModel, sequenceBoundedRangeModel, true);
            }
        };
        sequenceTopAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/top16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHead(sequenceList, sequenceListSelectionModel, sequenceTableModel, sequenceBoundedRangeModel, true);
            }
        };
        sequenceBottomAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/bottom16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHead(sequenceList, sequenceListSelectionModel, sequenceTableModel, sequenceBoundedRangeModel, false);
            }
        };
        sortingUpAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/up16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doNext(sortingList, sortingListSelectionModel, sortingTableModel, sortingBoundedRangeModel, false);
            }
        };
        sortingDownAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/down16_5.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doNext(sortingList, sortingListSelectionModel, sortingTableModel, sortingBoundedRangeModel, true);
            }
        };
        sortingTopAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/top16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHead(sortingList, sortingListSelectionModel, sortingTableModel, sortingBoundedRangeModel, true);
            }
        };
        sortingBottomAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/bririren/framework/resource/bottom16_2.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHead(sortingList, sortingListSelectionModel, sortingTableModel, sortingBoundedRangeModel, false);
            }
        };
        stringVisible = ResourceBundle.getBundle("framework").getString("STRING_VISIBLE");
        stringSortingEnabled = ResourceBundle.getBundle("framework").getString("STRING_SORTING");
        stringColumnName = ResourceBundle.getBundle("framework").getString("STRING_COLUMN_NAME");
        stringSortingAscendingly = ResourceBundle.getBundle("framework").getString("STRING_ASCENDING");
        // Everything postInit needs is assigned by now, including the header strings just above.
        postInit();
    }

    /**
     * The getters return the same instances every time, so a view binds to live models that the
     * edit methods keep firing.
     */
    public ListSelectionModel getAvailableListSelectionModel() {
        return availableListSelectionModel;
    }

    public AbstractTableModel getAvailableRowNumberTableModel() {
        return availableRowNumberTableModel;
    }

    public TableColumnModel getAvailableTableColumnModel() {
        return availableTableColumnModel;
    }

    public AbstractTableModel getAvailableTableModel() {
        return availableTableModel;
    }
    
    public AbstractTableModel getSequenceTableModel() {
        return sequenceTableModel;
    }
    
    public AbstractTableModel getSequenceRowNumberTableModel() {
        return sequenceRowNumberTableModel;
    }

    public TableColumnModel getSequenceTableColumnModel() {
        return sequenceTableColumnModel;
    }

    public ListSelectionModel getSequenceListSelectionModel() {
        return sequenceListSelectionModel;
    }

    public BoundedRangeModel getSequenceBoundedRangeModel() {
        return sequenceBoundedRangeModel;
    }

    public AbstractTableModel getSortingRowNumberTableModel() {
        return sortingRowNumberTableModel;
    }

    public TableColumnModel getSortingTableColumnModel() {
        return sortingTableColumnModel;
    }

    public AbstractTableModel getSortingTableModel() {
        return sortingTableModel;
    }

    public ListSelectionModel getSortingListSelectionModel() {
        return sortingListSelectionModel;
    }

    public BoundedRangeModel getSortingBoundedRangeModel() {
        return sortingBoundedRangeModel;
    }

    public javax.swing.text.Document getTextModel() {
        return textModel;
    }
    
    /**
     * The returned actions are the shared instances whose enabled state postInit and the selection
     * listeners control.
     */
    public Action getClearSortingsAction() {
        return clearSortingsAction;
    }

    public Action getRevertAction() {
        return revertAction;
    }

    public Action getShowFilteredAction() {
        return showFilteredAction;
    }

    public Action getHideFilteredAction() {
        return hideFilteredAction;
    }

    public Action getClearFilterAction() {
        return clearFilterAction;
    }

    public Action getClearSequenceAction() {
        return clearSequenceAction;
    }

    public Action getSequenceBottomAction() {
        return sequenceBottomAction;
    }

    public Action getSequenceDownAction() {
        return sequenceDownAction;
    }

    public Action getSequenceTopAction() {
        return sequenceTopAction;
    }

    public Action getSequenceUpAction() {
        return sequenceUpAction;
    }

    public Action getSortingBottomAction() {
        return sortingBottomAction;
    }

    public Action getSortingDownAction() {
        return sortingDownAction;
    }

    public Action getSortingTopAction() {
        return sortingTopAction;
    }

    public Action getSortingUpAction() {
        return sortingUpAction;
    }
    
}
