/*
 * Declares a two-way conversion between a named bound field and a named transformed field using
 * value contexts, plus a mapping view and initialize and cleanup hooks.
 */
package com.bririren.framework;

import java.util.Map;

public interface TransformSupport {
    String getBoundFieldName();
    String getTransformedFieldName();
    Object transform(Object boundValue, Object transformedValue, ValueContext[] contexts);
    Object reverseTransform(Object boundValue, Object transformedValue, ValueContext[] contexts);
    Map<Object, Object> peekMapping(ValueContext[] contexts);
    void initialize(ValueContext[] contexts);
    void cleanup();
    
}
