/*
 * Static factory that returns a new TableView as a View. Passing null for the column or selection
 * model lets TableView create its own columns or a single-selection model.
 */
package com.bririren.framework;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableViewBuilder {

    //------------------------
    //-- methods holding for my enclosed instances ---------------------------
    //------------------------

    public static synchronized View buildTableView(TableModel tableModel,
            TableColumnModel tableColumnModel, ListSelectionModel selectionModel) {
        return new TableView(tableModel, tableColumnModel, selectionModel);
    }
}
