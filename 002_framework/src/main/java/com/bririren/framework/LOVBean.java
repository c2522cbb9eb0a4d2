package com.bririren.framework;

/**
 * Holds a template class, a buffering thread class and the selecting field names. The array is
 * stored and returned as given, not copied.
 */
public class LOVBean {

    public LOVBean(Class templateClass, Class BufferingThreadClass, String[] selectingFieldNames) {
        this.templateClass = templateClass;
        this.BufferingThreadClass = BufferingThreadClass;
        this.selectingFieldNames = selectingFieldNames;
    }

    public Class getBufferingThreadClass() {
        return BufferingThreadClass;
    }

    public Class getTemplateClass() {
        return templateClass;
    }

    public String[] getSelectingFieldNames() {
        return selectingFieldNames;
    }
    private final Class templateClass;
    private final Class BufferingThreadClass;
    private final String[] selectingFieldNames;
}
