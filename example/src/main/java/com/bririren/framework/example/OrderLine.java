/*
 * A plain serializable bean of nine properties in object types, so each can be null; the accessors
 * store and return values with no checks. OrderLineValidator reads its item code, quantity and
 * urgent flag.
 */
package com.bririren.framework.example;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An order line, the example's main row (urgent holds 'Y' or 'N'): loaded, edited, imported
 * and exported by the jobs.
 */
public class OrderLine implements Serializable {

    /**
     * Fixed at 1, so serialized lines stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String customerCode;
    private String itemCode;
    private String size;
    private String colour;
    private Date orderDate;
    /**
     * Integer so it can be null; OrderLineValidator rejects null and values of zero or below, and
     * warns above 50.
     */
    private Integer quantity;
    private BigDecimal price;
    /**
     * Plain String: OrderLineValidator treats only exactly "Y" as urgent, so "y", "N" or null all
     * count as not urgent.
     */
    private String urgent;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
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

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }
}
