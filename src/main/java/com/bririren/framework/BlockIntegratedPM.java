package com.bririren.framework;

import java.util.Properties;

/**
 * Presentation model of one block with its search form: the block's BlockTablePM and a CriteriaPM
 * over the block's Criteria, both reading the same config.
 */
class BlockIntegratedPM {

    public void cleanup() {
        criteriaPM.cleanup();
        blockTablePM.cleanup();
    }
    private final BlockTablePM blockTablePM;
    private final CriteriaPM criteriaPM;

    /**
     * Without a config, the block's own config is loaded.
     */
    public BlockIntegratedPM(Block block, Properties masterConfig) {
        final Properties config = masterConfig == null ? ConfigUtility.loadBlockConfig(block) : masterConfig;
        this.blockTablePM = new BlockTablePM(block, config);
        this.criteriaPM = new CriteriaPM(block, config);
    }

    public BlockTablePM getBlockTablePM() {
        return blockTablePM;
    }

    public CriteriaPM getCriteriaPM() {
        return criteriaPM;
    }
}
