/*
 * Drives a two-level block tree, top with one sub-block, through a Master and then an Enquiry,
 * both reading rows from SampleBufferingThread. Each search is followed by waiting up to ten
 * seconds for an "exhausted" end event on the block listener before the block state is asserted.
 * Each test ends with cleanup on the master or enquiry.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The master search and the enquiry.
 */
public class MasterEnquiryTest {

    @Before
    public void setUp() {
        // Resets the shared static row count so each test starts with 120 rows even if another
        // test changed it; the size check of 120 in the enquiry test relies on this.
        SampleBufferingThread.rowCount = 120;
    }

    @Test
    public void masterSearchesTheChosenBlockAndAnswersItsContext() throws Exception {
        final Block top = new Block(SampleBean.class, SampleBufferingThread.class, "top");
        final Block sub = new Block(SampleBean.class, SampleBufferingThread.class, "sub");
        top.addSubBlock(sub);
        final BlockTest.Events topEvents = new BlockTest.Events();
        final BlockTest.Events subEvents = new BlockTest.Events();
        top.addBlockListener(topEvents);
        sub.addBlockListener(subEvents);
        final Master master = new Master(top);
        // Holds right after the master is built, with no enableModification call in this test.
        assertTrue(sub.isModificationEnabled());

        master.search();
        assertEquals("exhausted", topEvents.ends.poll(10, TimeUnit.SECONDS));
        // Choosing sub-block index 0 with generic mode off sends the next search to sub, so its
        // end event arrives on subEvents and top keeps size 0.
        master.setSearchingSubBlockIndex(0);
        master.setGenericMode(false);
        master.search();
        assertEquals("exhausted", subEvents.ends.poll(10, TimeUnit.SECONDS));
        assertEquals(0, top.getBlockSize());

        // The sub-block's first value context carries the master's context name and the two
        // settings chosen just above.
        final ValueContext context = sub.getValueContexts()[0];
        assertEquals(Master.CONTEXT_NAME_MASTER, context.getConextName());
        assertEquals(Boolean.FALSE, context.getValue(Master.VALUE_ID_GENERIC_MODE));
        assertEquals(0, context.getValue(Master.VALUE_ID_SEARCHING_SUB_BLOCK_INDEX));
        master.cleanup();
    }

    @Test
    public void enquiryPutsTheTreeInEnquiryModeAndSearchesTheTop() throws Exception {
        final Block top = new Block(SampleBean.class, SampleBufferingThread.class, "top");
        final Block sub = new Block(SampleBean.class, SampleBufferingThread.class, "sub");
        top.addSubBlock(sub);
        // Enabled before the enquiry is built, so the insert at the end shows enquiry mode
        // overriding it.
        sub.enableModification(true);
        final Enquiry enquiry = new Enquiry(top);
        enquiry.setPaginationAllowed(true);
        enquiry.setHintsEnabled(true);
        // The pagination and hint settings made on the enquiry show up on the sub-block, and the
        // enquiry is sub's first value context.
        assertTrue(sub.isPaginatable());
        assertTrue(sub.isHintsEnabled());
        assertTrue(top.getCriteria().isContentMaintained());
        assertSame(enquiry, sub.getValueContexts()[0]);

        final BlockTest.Events events = new BlockTest.Events();
        top.addBlockListener(events);
        enquiry.search();
        assertEquals("exhausted", events.ends.poll(10, TimeUnit.SECONDS));
        // 120 is the row count set in setUp.
        assertEquals(120, top.getBlockSize());
        // enquiry mode: no edits even though modification is enabled
        sub.insertAfter(0);
        assertFalse(sub.isModified());
        enquiry.cleanup();
    }
}
