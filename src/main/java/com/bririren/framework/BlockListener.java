/*
 * Callbacks for a block's observers: each of the seven methods receives the affected block, some
 * with indexes, counts or objects describing the change.
 */
package com.bririren.framework;

/**
 * Hears what happens to a block's rows.
 */
public interface BlockListener {

    void blockInitiated(Block block);

    void blockSizeIncreased(Block block, int increment);

    void blockDataExhausted(Block block);

    void blockDataTruncated(Block block);

    void blockDataRealized(Block block, int sIndex, int eIndex, Object[] objects);

    void blockCleared(Block block);

    void blockModified(Block block, int index, int modifiedType, Object modifiedObject);
}
