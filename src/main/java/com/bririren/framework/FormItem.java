package com.bririren.framework;

import java.beans.PropertyDescriptor;

/**
 * One field of a criteria form: the field, the bean holding its entered value, and what decides
 * how it is shown (a same-field transform, a list of values, the extended constant).
 */
public class FormItem {

    public FormItem(PropertyDescriptor propertyDescriptor, Object valuesBean, TransformSupport transformSupport,
            LOVBean lovBean, boolean extendConstant, boolean required) {
        this.propertyDescriptor = propertyDescriptor;
        this.valuesBean = valuesBean;
        this.transformSupport = transformSupport;
        this.lovBean = lovBean;
        this.extendConstant = extendConstant;
        this.required = required;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    public Object getValuesBean() {
        return valuesBean;
    }

    public TransformSupport getTransformSupport() {
        return transformSupport;
    }

    public LOVBean getLovBean() {
        return lovBean;
    }

    public boolean getExtendConstant() {
        return extendConstant;
    }

    public boolean isRequired() {
        return required;
    }
    private final PropertyDescriptor propertyDescriptor;
    private final Object valuesBean;
    private final TransformSupport transformSupport;
    private final LOVBean lovBean;
    private final boolean extendConstant;
    private final boolean required;
}
