package com.bririren.framework;

import java.beans.PropertyDescriptor;

/**
 * A from-to range on one field: the from value is read from the values bean, the to value from
 * the to values bean.
 */
public class PairItem extends FormItem {

    public PairItem(PropertyDescriptor propertyDescriptor, Object valuesBean, Object toValuesBean, boolean required) {
        super(propertyDescriptor, valuesBean, null, null, false, required);
        this.toValuesBean = toValuesBean;
    }

    public Object getToValuesBean() {
        return toValuesBean;
    }
    private final Object toValuesBean;
}
