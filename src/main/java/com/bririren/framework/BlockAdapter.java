/*
 * Implements each BlockListener callback with an empty body, so a listener can extend it and
 * override only the events it needs, such as blockModified or blockDataRealized. The events it
 * leaves alone are ignored.
 */
package com.bririren.framework;

/**
 * The class is not abstract, so an instance can also be registered as a listener that ignores
 * every event.
 */
public class BlockAdapter implements BlockListener {

    //==========================================================================
    @Override
    public void blockInitiated(Block source) {
    }

    //==========================================================================
    @Override
    public void blockSizeIncreased(Block source, int increment) {
    }

    //==========================================================================
    @Override
    public void blockDataExhausted(Block source) {
    }

    //==========================================================================
    @Override
    public void blockDataTruncated(Block source) {
    }

    //==========================================================================
    @Override
    public void blockDataRealized(Block source, int sIndex, int eIndex, Object[] readObjects) {
    }

    //==========================================================================
    @Override
    public void blockCleared(Block source) {
    }

    //==========================================================================
    @Override
    public void blockModified(Block source, int index, int modifiedType, Object modifiedObject) {
    }
}
