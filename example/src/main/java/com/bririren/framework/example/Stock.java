/*
 * A plain serializable bean: six nullable properties whose getters and setters store and return
 * values unchanged, with no validation or derived state.
 */
package com.bririren.framework.example;

import java.io.Serializable;

/**
 * Stock of an item by warehouse, size and colour: a row of the input view's second info block.
 */
public class Stock implements Serializable {

    /**
     * Fixed at 1, so serialized rows stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String itemCode;
    private String warehouse;
    /**
     * Size and colour are free text; nothing here checks them against an item.
     */
    private String size;
    private String colour;
    /**
     * Integer, so an unknown quantity reads null; nothing here stops a negative count.
     */
    private Integer quantity;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
