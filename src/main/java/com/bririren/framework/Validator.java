package com.bririren.framework;

/**
 * Checks a row. Validators run by descending priority; a null result or level 0 is a pass.
 */
public interface Validator {

    int getPriority();

    void initialize(ValueContext[] contexts);

    Validation validate(Object bean, ValueContext[] contexts);

    void cleanup();

    String getDescription();

    String[] getAssociatedFieldNames();

    boolean suspendOthersWhenFail();
}
