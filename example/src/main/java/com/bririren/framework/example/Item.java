/*
 * A plain serializable bean: six properties held in wrapper or object types, so any of them can be
 * null, with getters and setters that store and return values unchanged and run no checks or
 * conversion.
 */
package com.bririren.framework.example;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An item that can be ordered: a row of the item LOV and of the input view's first info block.
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String itemCode;
    private String description;
    private BigDecimal price;
    /**
     * The getter hands back the stored Date itself, so a caller changing that Date changes this
     * item too.
     */
    private Date releaseDate;
    /**
     * Boolean rather than boolean, so an unset flag reads null and must be checked before
     * unboxing.
     */
    private Boolean active;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
