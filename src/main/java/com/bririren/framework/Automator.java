package com.bririren.framework;

/**
 * Changes a row after its field named by getFieldName was updated.
 */
public interface Automator {

    String getFieldName();

    void initialize(ValueContext[] contexts);

    void action(Object target, ValueContext[] contexts);

    void cleanup();
}
