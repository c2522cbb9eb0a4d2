package com.bririren.framework;

/**
 * One condition on a field: the field, an SQL-like key word such as "=" or " LIKE ", and the
 * value. The caller's buffering thread turns these into its query.
 */
public class CriteriaItem {

    private String fieldName;
    private Class<?> fieldType;
    private String keyWord;
    private Object value;

    public CriteriaItem() {
    }

    public CriteriaItem(String fieldName, Class<?> fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
