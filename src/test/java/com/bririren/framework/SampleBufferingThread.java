/*
 * Generates rowCount sample beans and hands them to the block in batches of BUFFER_SIZE through
 * fireBufferLoaded.
 */
package com.bririren.framework;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The test blocks' buffering thread: ROW_COUNT rows with ids 0.., names "name-<id>", in batches.
 */
public class SampleBufferingThread extends BufferingThread {

    /**
     * Static and volatile, so a value set by a test is visible to the thread that runs doHeavyJob.
     */
    public static volatile int rowCount = 120;

    public SampleBufferingThread(Block block) {
        super(block);
    }

    @Override
    public void doHeavyJob() {
        final List<Object> batch = new ArrayList<>();
        // With zero rows nothing is fired. The last partial batch is flushed at i == rowCount - 1,
        // so 120 rows with a buffer size of 50 give batches of 50, 50 and 20. A batch pending when
        // exit is scheduled is not sent.
        for (int i = 0; i < rowCount && !isScheduledExit(); i++) {
            batch.add(new SampleBean(i, "name-" + i, BigDecimal.valueOf(i)));
            if (batch.size() == BUFFER_SIZE || i == rowCount - 1) {
                // toArray makes a new array, so clearing the list afterwards leaves the fired
                // batch intact.
                fireBufferLoaded(batch.toArray());
                batch.clear();
            }
        }
    }

    @Override
    public void cleanup() {
    }
}
