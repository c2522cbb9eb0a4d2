/*
 * Serializable row bean with an id, a name and an amount; SampleBufferingThread builds one per
 * generated row for the test blocks.
 */
package com.bririren.framework;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A row of the test blocks.
 */
public class SampleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private BigDecimal amount;

    /**
     * The no-argument constructor leaves all three fields null; the three-argument one sets them
     * as given.
     */
    public SampleBean() {
    }

    public SampleBean(Integer id, String name, BigDecimal amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
