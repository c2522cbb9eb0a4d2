/*
 * Plain serializable bean for one customer, with a getter and setter for each field.
 * ExampleBufferingThread fills it by property name from its table's columns. When a customer is
 * the input view's selected filter bean, each of its properties other than "id" that the other
 * block's bean also has becomes an equality condition on that block.
 */
package com.bririren.framework.example;

import java.io.Serializable;

/**
 * A customer: a row of the input view's filter block. Its warehouse narrows the stock shown.
 */
public class Customer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String customerCode;
    private String customerName;
    private String warehouse;
    /**
     * A wrapper type, so an unset value stays null rather than false.
     */
    private Boolean vip;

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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }
}
