package com.bririren.framework;

/**
 * Receives the rows sIndex through eIndex, both included, that a reading thread read.
 */
interface ReadingThreadListener {

    void objectsRead(Object source, int sIndex, int eIndex, Object[] objects);
}
