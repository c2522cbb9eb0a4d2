/*
 * A mutable holder for one field's display settings: the field name, a transformed field name, the
 * column title, and flags for visibility, sorting and sort direction.
 */
package com.bririren.framework;

class ConfigItem {
    
    private String fieldName;
    
    private String transformedFieldName;
    
    private String columnName;
    
    private boolean visible;
    
    private boolean sortingEnabled;
    
    private boolean sortingAscendingly;
    
    /**
     * Every flag starts false and every string starts null until a setter is called. A new item is
     * therefore hidden and unsorted, and it reads as descending once sorting is switched on
     * without setting the direction.
     */
    public ConfigItem() {
        super();
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTransformedFieldName() {
        return transformedFieldName;
    }

    public void setTransformedFieldName(String transformedFieldName) {
        this.transformedFieldName = transformedFieldName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
    }

    public boolean isSortingAscendingly() {
        return sortingAscendingly;
    }

    public void setSortingAscendingly(boolean sortingAscendingly) {
        this.sortingAscendingly = sortingAscendingly;
    }

}
