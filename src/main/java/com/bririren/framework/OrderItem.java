/*
 * Holds one immutable sort key made of a field name and a direction; the one-argument constructor
 * delegates to the two-argument one with ascending set to true.
 */
package com.bririren.framework;

/**
 * Orders rows by one field, ascending unless told otherwise.
 */
public class OrderItem {

    private final String fieldName;
    private final boolean ascending;

    public OrderItem(String fieldName) {
        this(fieldName, true);
    }

    public OrderItem(String fieldName, boolean ascending) {
        this.fieldName = fieldName;
        this.ascending = ascending;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAscending() {
        return ascending;
    }
}
