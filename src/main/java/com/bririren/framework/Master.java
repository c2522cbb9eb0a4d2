/*
 * Wraps a top block and its sub blocks so they can be searched together, and publishes its own
 * mode and search target as a ValueContext. The constructor registers this object as a value
 * context on the top block and each sub block and enables modification on each, so blocks can
 * later ask it for "genericMode" and "searchingSubBlockIndex" by id. The search target is an index
 * into the top block's sub blocks, with -1 meaning the top block itself; changing it clears the
 * top block, and search then loads only the chosen block.
 */
package com.bririren.framework;

import java.util.Arrays;

public final class Master implements ValueContext {

    public String getConextName() {
        return CONTEXT_NAME_MASTER;
    }

    /**
     * Returns a boxed Boolean or Integer for the two known ids and null for any other id,
     * including null.
     */
    public Object getValue(String valueId) {
        if (VALUE_ID_GENERIC_MODE.equals(valueId)) {
            return genericMode;
        } else if (VALUE_ID_SEARCHING_SUB_BLOCK_INDEX.equals(valueId)) {
            return searchingSubBlockIndex;
        }

        return null;
    }

    public void setSecurityControl(SecurityControl securityControl) {
        topBlock.setSecurityControl(securityControl);
        final Block[] subs = topBlock.getSubBlocks();
        for (Block b : subs) {
            b.setSecurityControl(securityControl);
        }
        Arrays.fill(subs, null);
    }

    /**
     * Adds the ValueContext to the top block and all of its sub blocks.
     *
     * @param valueContext the valueContext to be added.
     */
    public void addValueContext(ValueContext valueContext) {
        topBlock.addValueContext(valueContext);
        final Block[] subs = topBlock.getSubBlocks();
        for (Block b : subs) {
            b.addValueContext(valueContext);
        }
        Arrays.fill(subs, null);
    }

    public void cleanup() {
        topBlock.cleanup();
    }

    public void search() {
        // Any negative index, not only -1, loads the top block; an index at or beyond the sub
        // block count throws ArrayIndexOutOfBoundsException.
        if (searchingSubBlockIndex < 0) {
            topBlock.loadData();
        } else {
            final Block[] blocks = topBlock.getSubBlocks();
            blocks[searchingSubBlockIndex].loadData();
            Arrays.fill(blocks, null);
        }
    }

    public void setSearchingSubBlockIndex(int searchingSubBlockIndex) {
        this.searchingSubBlockIndex = searchingSubBlockIndex;
        // The top block is cleared on every call, even when the index is set to its current value.
        topBlock.clear();
    }

    public void setGenericMode(boolean genericMode) {
        this.genericMode = genericMode;
    }

    private void postInit() {
        // Runs from the constructor after the field initializers, so blocks that query this
        // context already see index -1 and generic mode true.
        addValueContext(this);
        topBlock.enableModification(true);
        final Block[] subs = topBlock.getSubBlocks();
        for (Block b : subs) {
            b.enableModification(true);
        }
        Arrays.fill(subs, null);
    }
    public static final String CONTEXT_NAME_MASTER = Master.class.getName();
    public static final String VALUE_ID_GENERIC_MODE = "genericMode";
    public static final String VALUE_ID_SEARCHING_SUB_BLOCK_INDEX = "searchingSubBlockIndex";
    private final Block topBlock;
    private int searchingSubBlockIndex = -1;
    private boolean genericMode = true;

    /**
     * Constructs a <code>Master</code> instance.
     *
     * @param topBlock The top block.
     */
    public Master(Block topBlock) {
        this.topBlock = topBlock;

        postInit();
    }

    /**
     * Gets the top block.
     *
     * @return The top block.
     */
    public Block getTopBlock() {
        return topBlock;
    }

    /**
     * Gets the searching sub block index. -1 means the top block.
     *
     * @return The searching sub block index.
     */
    public int getSearchingSubBlockIndex() {
        return searchingSubBlockIndex;
    }
}
