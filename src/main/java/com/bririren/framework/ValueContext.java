package com.bririren.framework;

/**
 * A named source of values that blocks hand to their threads, validators, automators and
 * transforms. Callers look a context up by its name and ask it for values by id.
 */
public interface ValueContext {

    String getConextName();

    Object getValue(String valueId);
}
