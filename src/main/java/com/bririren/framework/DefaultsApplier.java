package com.bririren.framework;

/**
 * Fills a newly created row with its default values.
 */
public interface DefaultsApplier {

    void initialize(ValueContext[] contexts);

    void applyDefaults(Object bean, ValueContext[] contexts);

    void cleanup();
}
