/*
 * Runs a Block over SampleBufferingThread and checks it through its listener events, which Events
 * gathers into lists and queues as they arrive. load and read turn the asynchronous loadData and
 * readToMemory into blocking calls by polling those queues with a timeout. Setup names
 * RecordingRecordControl in the RECORD_CONTROL_CLASS_NAME system property; its static lists
 * collect locks, unlocks and commits, so tests clear them before use. The tests cover the temp
 * file, a load cut off by a newer one, edits merged into reads, validator order, commit, revert,
 * locking and a forbidding security control.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Loading and reading a block; editing, validating and committing one.
 */
public class BlockTest {

    /** Records what the block tells its listeners. */
    static class Events extends BlockAdapter {
        /**
         * names and size are touched only in the synchronized callbacks; the queues are
         * thread-safe themselves.
         */
        final List<String> names = new ArrayList<>();
        /**
         * One entry per realized window, so read can take exactly one per call; with capacity 10,
         * an eleventh unread window would make add throw.
         */
        final BlockingQueue<Object[]> realized = new ArrayBlockingQueue<>(10);
        final BlockingQueue<String> ends = new ArrayBlockingQueue<>(10);
        int size;

        @Override
        public synchronized void blockInitiated(Block block) {
            names.add("initiated");
            // A new load restarts the count, so size ends as the rows of the latest load.
            size = 0;
        }

        @Override
        public synchronized void blockSizeIncreased(Block block, int increment) {
            size += increment;
        }

        @Override
        public void blockDataExhausted(Block block) {
            // exhausted marks a load that ran to its end and truncated one that was cut off; load
            // waits for exhausted only.
            ends.add("exhausted");
        }

        @Override
        public void blockDataTruncated(Block block) {
            ends.add("truncated");
        }

        @Override
        public void blockDataRealized(Block block, int sIndex, int eIndex, Object[] objects) {
            realized.add(objects);
        }

        @Override
        public synchronized void blockCleared(Block block) {
            names.add("cleared");
        }
    }

    /** Keeps what the block hands over, in a static place, since the block makes a new one each time. */
    public static class RecordingRecordControl extends RecordControl {
        /**
         * Each commit is kept as {inserting, updating, removing}, with the arrays cloned so later
         * changes to what was passed do not alter the record.
         */
        static final List<Object[]> commits = new ArrayList<>();
        static final List<Object> locked = new ArrayList<>();
        static final List<Object> unlocked = new ArrayList<>();

        @Override
        protected boolean doLockRecords(Class beanClass, ValueContext[] valueContexts, Object... records) {
            locked.addAll(Arrays.asList(records));
            return true;
        }

        @Override
        protected boolean doUnlockRecords(Class beanClass, ValueContext[] valueContexts, Object... records) {
            unlocked.addAll(Arrays.asList(records));
            return true;
        }

        @Override
        protected boolean doCommitRecords(Class beanClass, ValueContext[] valueContexts,
                Object[] insertingRecords, Object[] updatingRecords, Object[] removingRecords) {
            commits.add(new Object[]{insertingRecords.clone(), updatingRecords.clone(), removingRecords.clone()});
            return true;
        }
    }

    /**
     * Fails at level 2 only for a row named badName, and logs its description on every call so the
     * order in which validators ran can be checked.
     */
    static class NameValidator implements Validator {
        private final int priority;
        private final String badName;
        final List<String> calls;

        NameValidator(int priority, String badName, List<String> calls) {
            this.priority = priority;
            this.badName = badName;
            this.calls = calls;
        }

        public int getPriority() {
            return priority;
        }

        public void initialize(ValueContext[] contexts) {
        }

        public Validation validate(Object bean, ValueContext[] contexts) {
            // Logged before the check, so rows that pass are recorded too.
            calls.add(getDescription());
            if (!badName.equals(((SampleBean) bean).getName())) {
                // A null result counts as a pass.
                return null;
            }
            final Validation validation = new Validation();
            validation.setResultLevel(2);
            validation.setResultDescription("bad name");
            return validation;
        }

        public void cleanup() {
        }

        public String getDescription() {
            // Carries the priority, as in "validator 5", which the tests compare against.
            return "validator " + priority;
        }

        public String[] getAssociatedFieldNames() {
            return new String[]{"name"};
        }

        public boolean suspendOthersWhenFail() {
            return false;
        }
    }

    private Block block;
    private Events events;

    @Before
    public void setUp() {
        // A static count, so it is reset before each test; a test needing more rows sets it again
        // before loading.
        SampleBufferingThread.rowCount = 120;
        // Points the block's record control at the recording class by name.
        System.setProperty(Block.RECORD_CONTROL_CLASS_NAME, RecordingRecordControl.class.getName());
        block = new Block(SampleBean.class, SampleBufferingThread.class);
        events = new Events();
        block.addBlockListener(events);
    }

    @After
    public void tearDown() {
        block.cleanup();
    }

    static void load(Block block, Events events) throws InterruptedException {
        block.loadData();
        // Waits up to 10 seconds for the load to end; a truncated end or a timeout fails here.
        assertEquals("exhausted", events.ends.poll(10, TimeUnit.SECONDS));
    }

    static Object[] read(Block block, Events events, int s, int e) throws InterruptedException {
        block.readToMemory(s, e);
        // Takes the next realized window; any further windows stay queued for the next read.
        final Object[] rows = events.realized.poll(10, TimeUnit.SECONDS);
        assertNotNull("rows " + s + "~" + e + " not realized", rows);
        return rows;
    }

    @Test
    public void loadsToTempFileAndReadsAWindowBack() throws Exception {
        load(block, events);
        // The block size and the summed increments from the listener must agree.
        assertEquals(120, block.getBlockSize());
        assertEquals(120, events.size);
        final File file = block.getLastTempFile();
        assertTrue(file.exists());

        // Rows come back with ids equal to their indices, so the inclusive window 98..101 holds 4
        // rows, from 98 to 101.
        final Object[] rows = read(block, events, 98, 101);
        assertEquals(4, rows.length);
        assertEquals(Integer.valueOf(98), ((SampleBean) rows[0]).getId());
        assertEquals(Integer.valueOf(101), ((SampleBean) rows[3]).getId());

        // Clearing is expected to delete the temp file.
        block.clear();
        assertFalse(file.exists());
                // a load clears what was there before it starts
        assertEquals(Arrays.asList("cleared", "initiated", "cleared"), events.names);
    }

    @Test
    public void aNewerLoadDropsTheOlderThreadsRows() throws Exception {
        // Enough rows that the first load is still running when the second starts.
        SampleBufferingThread.rowCount = 5000;
        block.loadData();
        block.loadData();
        // The two ends can arrive in either order, so both are gathered and checked as a set.
        final String first = events.ends.poll(20, TimeUnit.SECONDS);
        final List<String> ends = new ArrayList<>(Arrays.asList(first, events.ends.poll(20, TimeUnit.SECONDS)));
        // the first thread is cancelled, the second runs to its end
        assertTrue(ends.toString(), ends.contains("truncated") && ends.contains("exhausted"));
        // One load's worth of rows, not two, so nothing from the cut-off load remained.
        assertEquals(5000, block.getBlockSize());
    }

    @Test
    public void editsAreMergedIntoReadsAndCommittedThroughTheRecordControl() throws Exception {
        RecordingRecordControl.commits.clear();
        block.enableModification(true);
        // Inserted rows get the name "fresh" from the defaults applier.
        block.setDefaultsApplier(new DefaultsApplier() {
            public void initialize(ValueContext[] contexts) {
            }

            public void applyDefaults(Object bean, ValueContext[] contexts) {
                ((SampleBean) bean).setName("fresh");
            }

            public void cleanup() {
            }
        });
        // When name is updated this automator sets amount to TEN, which the test finds later on
        // the renamed row.
        block.addAutomator(new Automator() {
            public String getFieldName() {
                return "name";
            }

            public void initialize(ValueContext[] contexts) {
            }

            public void action(Object target, ValueContext[] contexts) {
                ((SampleBean) target).setAmount(BigDecimal.TEN);
            }

            public void cleanup() {
            }
        });
        load(block, events);

        // an update read back without any insert in the range
        SampleBean row5 = (SampleBean) read(block, events, 5, 5)[0];
        row5.setName("renamed");
        // The edited bean is handed over for row 5 and field name; later reads return it in place
        // of file row 5.
        block.updateAt(5, "name", row5);
        // Reading 4..6 gives the update at index 1 and file row 6 at index 2, so the update did
        // not shift later rows.
        final Object[] around = read(block, events, 4, 6);
        assertEquals("renamed", ((SampleBean) around[1]).getName());
        // the updated row uses up its own file record
        assertEquals(Integer.valueOf(6), ((SampleBean) around[2]).getId());

        // The new row becomes row 1, and file rows from 1 on move down by one.
        block.insertAfter(0);
        // a window starting on the inserted row starts on file row 1
        assertEquals(Integer.valueOf(2), ((SampleBean) read(block, events, 1, 3)[2]).getId());
        // After the insert, row 3 is file row 2; it is read first so removeAt receives its bean.
        block.removeAt(3, read(block, events, 3, 3)[0]);
        // 120 + 1 inserted; the removed row still counts, as it is only flagged.
        assertEquals(121, block.getBlockSize());
        // Index 0 is file row 0, 1 the insert, 2..6 file rows 1..5, so the update on file row 5
        // now sits at index 6.
        final Object[] rows = read(block, events, 0, 6);
        assertEquals("fresh", ((SampleBean) rows[1]).getName());
        assertTrue(block.isInsertedRow(1));
        assertTrue(block.isRemovedRow(3));
        // the update moved one row down with the insert, and its automator ran
        assertEquals("renamed", ((SampleBean) rows[6]).getName());
        assertEquals(BigDecimal.TEN, ((SampleBean) rows[6]).getAmount());
        assertTrue(block.isUpdatedField(6, "name"));

        final List<String> calls = new ArrayList<>();
        // Added in low-to-high order, so "validator 5" running first shows that validators run by
        // descending priority.
        block.addValidator(new NameValidator(1, "none", calls));
        block.addValidator(new NameValidator(5, "fresh", calls));
        // The result is the failing one: row 1, the inserted "fresh" row, at level 2.
        final Validation validation = block.validateModification();
        assertEquals("validator 5", calls.get(0));
        assertEquals("validator 5", validation.getValidatorDescription());
        assertEquals(1, validation.getRow());
        assertEquals(2, validation.getResultLevel());

        block.commitModification();
        assertEquals(1, RecordingRecordControl.commits.size());
        // Index 0 holds inserts, 1 updates and 2 removes, in the order RecordingRecordControl
        // stores them.
        final Object[] commit = RecordingRecordControl.commits.get(0);
        assertEquals("fresh", ((SampleBean) ((Object[]) commit[0])[0]).getName());
        assertEquals("renamed", ((SampleBean) ((Object[]) commit[1])[0]).getName());
        // row 3 is file row 2 once a row was inserted above it
        assertEquals(Integer.valueOf(2), ((SampleBean) ((Object[]) commit[2])[0]).getId());
        // the commit reloads the block
        assertEquals("exhausted", events.ends.poll(10, TimeUnit.SECONDS));
        // After the reload the edits are gone and the size is back to the file's 120.
        assertFalse(block.isModified());
        assertEquals(120, block.getBlockSize());
    }

    @Test
    public void revertLocksAndSecurity() throws Exception {
        // The lists are static and shared by every test, so they are emptied first.
        RecordingRecordControl.locked.clear();
        RecordingRecordControl.unlocked.clear();
        block.enableModification(true);
        load(block, events);
        final Object row2 = read(block, events, 2, 2)[0];
        // lockAt passes the row's bean on to doLockRecords.
        assertTrue(block.lockAt(2, row2));
        assertEquals(Arrays.asList(row2), RecordingRecordControl.locked);
        // Inserting after the last row, 119, gives 121 rows.
        block.insertAfter(119);
        assertEquals(121, block.getBlockSize());

        // Revert drops the insert and releases the lock, giving exactly one unlock.
        block.revertModification();
        assertEquals(120, block.getBlockSize());
        assertFalse(block.isModified());
        assertEquals(1, RecordingRecordControl.unlocked.size());

        // With every check false, the insert and the remove that follow leave the block
        // unmodified.
        block.setSecurityControl(new SecurityControlAdapter(false));
        block.insertAfter(0);
        block.removeAt(0, row2);
        assertFalse(block.isModified());
        assertFalse(block.isViewFieldAllowed("name"));
    }

    /** Allows or forbids everything. */
    static class SecurityControlAdapter implements SecurityControl {
        private final boolean allowed;

        SecurityControlAdapter(boolean allowed) {
            this.allowed = allowed;
        }

        public boolean isInsertAllowed(Block block) {
            return allowed;
        }

        public boolean isRemoveAllowed(Block block) {
            return allowed;
        }

        public boolean isUpdateAllowed(Block block) {
            return allowed;
        }

        public boolean isUpdateFieldAllowed(Block block, String fieldName) {
            return allowed;
        }

        public boolean isViewAllowed(Block block) {
            return allowed;
        }

        public boolean isViewFieldAllowed(Block block, String fieldName) {
            return allowed;
        }

        public boolean isExportAllowed(Block block) {
            return allowed;
        }
    }
}
