package com.bririren.framework;

/**
 * Holds an LOV id, a template class, a buffering thread class, the selecting field names and the
 * transforms. The arrays are stored and returned as given, not copied.
 */
public class LOVBean {

    /**
     * The LOV id is then the template class's simple name, and the LOV has no transforms.
     */
    public LOVBean(Class templateClass, Class bufferingThreadClass, String[] selectingFieldNames) {
        this(templateClass.getSimpleName(), templateClass, bufferingThreadClass, selectingFieldNames, new TransformSupport[0]);
    }

    /**
     * The LOV id names the LOV's saved layout; the transforms are added to the LOV's block.
     */
    public LOVBean(String lovId, Class templateClass, Class bufferingThreadClass, String[] selectingFieldNames, TransformSupport[] transformSupports) {
        this.lovId = lovId;
        this.templateClass = templateClass;
        this.bufferingThreadClass = bufferingThreadClass;
        this.selectingFieldNames = selectingFieldNames;
        this.transformSupports = transformSupports;
    }

    public String getLovId() {
        return lovId;
    }

    public Class getBufferingThreadClass() {
        return bufferingThreadClass;
    }

    public Class getTemplateClass() {
        return templateClass;
    }

    public String[] getSelectingFieldNames() {
        return selectingFieldNames;
    }

    public TransformSupport[] getTransformSupports() {
        return transformSupports;
    }
    private final String lovId;
    private final Class templateClass;
    private final Class bufferingThreadClass;
    private final String[] selectingFieldNames;
    private final TransformSupport[] transformSupports;
}
