package com.bririren.framework;

/**
 * Decides what a column's cells show, on screen and in exports, from the cell's value.
 */
public interface RendererDelegate {

    Object render(Object value);
}
