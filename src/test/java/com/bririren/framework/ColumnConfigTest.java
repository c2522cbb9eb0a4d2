/*
 * Exercises the column configuration dialog and its model ColumnConfigPM over a block of Item
 * beans, with a fresh temporary folder as the application config folder and an ApplicationHome
 * context for user U1. The first test works through the real dialog: runDialog starts the
 * config-table action on the event thread, finds the showing ColumnConfigView, reads its private
 * PM by reflection, runs a step that edits the PM's table models and presses OK or Cancel, then
 * waits for the action to return. The other tests build ColumnConfigPM directly to check
 * filtering, show and hide, and how a transformed column's sorting maps to its bound field.
 * ItemThread records the order each load asked for, so the reload after OK can be checked.
 */
package com.bririren.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The config-table action of a block table opens the column configuration dialog; OK saves
 * the sequence and sortings to the user config file, rebuilds the columns and reloads the block.
 */
public class ColumnConfigTest {

    /**
     * The tests expect the default column sequence code, name, qty.
     */
    public static class Item implements Serializable {
        private String code;
        private String name;
        private Integer qty;

        public Item() {
        }

        Item(String code, String name, Integer qty) {
            this.code = code;
            this.name = name;
            this.qty = qty;
        }

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getQty() { return qty; }
        public void setQty(Integer qty) { this.qty = qty; }
    }

    /** Hands back three rows and records the order it was asked for. */
    public static class ItemThread extends BufferingThread {
        /**
         * Written by the loading thread and polled by the test thread, hence volatile; the test
         * sets it to null to detect the next load.
         */
        static volatile OrderItem[] lastOrderItems;

        public ItemThread(Block block) {
            super(block);
        }

        @Override
        public void doHeavyJob() {
            lastOrderItems = getOrderItems();
            // Three rows in one batch, whatever order was asked for.
            fireBufferLoaded(new Object[] {new Item("a", "x", 3), new Item("b", "y", 1), new Item("c", "z", 2)});
        }

        @Override
        public void cleanup() {
        }
    }

    private File folder;
    private Block block;

    @Before
    public void setUp() throws Exception {
        // A new folder per test, so saved settings never carry over between tests.
        folder = Files.createTempDirectory("columnconfig").toFile();
        System.setProperty(ConfigUtility.APP_CONFIG_FOLDER_PATH, folder.getPath());
        block = new Block(Item.class, ItemThread.class);
        // userConfig later reads this user's settings from user/app_u1.properties under the
        // folder.
        block.addValueContext(new ApplicationHome("App", "en", "L1", "O1", "U1"));
    }

    @After
    public void tearDown() {
        // Disposes any window a failed step left showing, so it cannot hold up the next test.
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                window.dispose();
            }
        }
        block.cleanup();
    }

    @Test
    public void okSavesRebuildsAndReloadsCancelChangesNothing() throws Exception {
        final BlockTablePM blockTablePM = new BlockTablePM(block, null);
        final CountDownLatch loaded = new CountDownLatch(1);
        block.addBlockListener(new BlockAdapter() {
            @Override
            public void blockDataExhausted(Block source) {
                loaded.countDown();
            }
        });
        block.loadData();
        // The first load ends before lastOrderItems is reset, so only the reload after OK can set
        // it again.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        ItemThread.lastOrderItems = null;

        // Sort by name then hide it, move qty to the top, sort code descending, OK.
        runDialog(blockTablePM, new Step() {
            public void run(Container view, ColumnConfigPM pm) {
                // Column 1 of the sequence model holds field names in bean order.
                assertArrayEquals(new Object[] {"code", "name", "qty"}, column(pm.getSequenceTableModel(), 1));
                // Sequence row 1 is name: column 2 set true sorts by it, then column 0 set false
                // hides it; the saved sortings still end as code:D only.
                pm.getSequenceTableModel().setValueAt(true, 1, 2);
                pm.getSequenceTableModel().setValueAt(false, 1, 0);
                // After hiding, row 1 is qty; selecting it and pressing top moves it first, giving
                // qty, code.
                pm.getSequenceListSelectionModel().setSelectionInterval(1, 1);
                GuiDriver.button(view, pm.getSequenceTopAction()).doClick();
                // Available row 0 is code, ordered by title; column 1 set true adds a sorting on
                // code.
                pm.getAvailableTableModel().setValueAt(true, 0, 1);
                // Turns the code sorting descending, saved below as code:D.
                pm.getSortingTableModel().setValueAt(false, 1, 2);
                // OK is found by its label in the framework resource bundle.
                GuiDriver.button(view, ResourceBundle.getBundle("framework").getString("ACTION_OK")).doClick();
            }
        });
        assertArrayEquals(new Object[] {"qty", "code"}, headers(blockTablePM.getBlockTableColumnModel()));
        final Properties saved = userConfig();
        assertEquals("qty,code", saved.getProperty("Item.sequence"));
        assertEquals("code:D", saved.getProperty("Item.sortings"));
        // The reload runs on the block's thread, so the test polls up to 100 × 50 ms = 5 s for the
        // order it asked.
        for (int i = 0; i < 100 && ItemThread.lastOrderItems == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(ItemThread.lastOrderItems);
        // A single order item, code descending.
        assertEquals(1, ItemThread.lastOrderItems.length);
        assertEquals("code", ItemThread.lastOrderItems[0].getFieldName());
        assertFalse(ItemThread.lastOrderItems[0].isAscending());

        // Reopening shows the saved state; clearing it and cancelling changes nothing.
        runDialog(blockTablePM, new Step() {
            public void run(Container view, ColumnConfigPM pm) {
                // Reopening shows the saved sequence and the code sorting, descending.
                assertArrayEquals(new Object[] {"qty", "code"}, column(pm.getSequenceTableModel(), 1));
                assertArrayEquals(new Object[] {"code"}, column(pm.getSortingTableModel(), 1));
                assertEquals(false, pm.getSortingTableModel().getValueAt(0, 2));
                // Both lists are cleared and Cancel pressed; the columns and the saved file must
                // stay as they were.
                pm.getClearSequenceAction().actionPerformed(null);
                pm.getClearSortingsAction().actionPerformed(null);
                GuiDriver.button(view, ResourceBundle.getBundle("framework").getString("ACTION_CANCEL")).doClick();
            }
        });
        assertArrayEquals(new Object[] {"qty", "code"}, headers(blockTablePM.getBlockTableColumnModel()));
        assertEquals(saved, userConfig());
    }

    @Test
    public void filterMatchesFieldOrTitleAndShowHideTouchOnlyFiltered() throws Exception {
        final Properties config = new Properties();
        config.setProperty("Item.qty.title", "Amount");
        // The title property makes qty show as Amount; no block table model is passed.
        final ColumnConfigPM pm = new ColumnConfigPM(block, config, null);
        final Document filter = pm.getTextModel();
        // The available list is ordered by title: Amount (qty), code, name.
        assertArrayEquals(new Object[] {"Amount", "code", "name"}, column(pm.getAvailableTableModel(), 2));
        // hiding name deletes its own row, the middle one, from the sequence code, name, qty
        final List<Integer> deleted = new ArrayList<>();
        // Records the first row of each delete event, and null for any other event.
        pm.getSequenceTableModel().addTableModelListener(e -> deleted.add(e.getType() == TableModelEvent.DELETE ? e.getFirstRow() : null));
        // Available row 2 is name; unchecking column 0 hides it and deletes sequence row 1 only.
        pm.getAvailableTableModel().setValueAt(false, 2, 0);
        assertEquals(Arrays.asList(1), deleted);
        pm.getAvailableTableModel().setValueAt(true, 2, 0);

        // " amo " still matches the title Amount, so surrounding spaces and letter case do not
        // block a match.
        filter.insertString(0, " amo ", null);
        assertArrayEquals(new Object[] {"Amount"}, column(pm.getAvailableTableModel(), 2));
        // Hide acts only on the filtered rows, so only qty leaves the sequence.
        pm.getHideFilteredAction().actionPerformed(null);
        assertArrayEquals(new Object[] {"code", "name"}, column(pm.getSequenceTableModel(), 1));

        pm.getClearFilterAction().actionPerformed(null);
        assertArrayEquals(new Object[] {"Amount", "code", "name"}, column(pm.getAvailableTableModel(), 2));
        // With the filter cleared, column 0 shows qty hidden and the others shown.
        assertArrayEquals(new Object[] {false, true, true}, column(pm.getAvailableTableModel(), 0));

        // "QT" matches by the field name qty rather than by its title, again regardless of case.
        filter.insertString(0, "QT", null);
        assertArrayEquals(new Object[] {"Amount"}, column(pm.getAvailableTableModel(), 2));
        pm.getShowFilteredAction().actionPerformed(null);
        // Showing appends qty at the end of the sequence, listed under its title.
        assertArrayEquals(new Object[] {"code", "name", "Amount"}, column(pm.getSequenceTableModel(), 1));
    }

    @Test
    public void aTransformedColumnKeepsItsSortingAndOrdersByItsBoundField() throws Exception {
        // The proxy binds the transformed field label to code; other methods get null.
        block.addTransformSupport((TransformSupport) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {TransformSupport.class},
                (proxy, method, args) -> method.getName().equals("getBoundFieldName") ? "code"
                        : method.getName().equals("getTransformedFieldName") ? "label" : null));
        final Properties config = new Properties();
        final BlockTablePM blockTablePM = new BlockTablePM(block, config);
        // available by title: code, label, name, qty
        final ColumnConfigPM pm = new ColumnConfigPM(block, config, blockTablePM);
        // Available row 1 is label; column 1 set true adds a sorting on it.
        pm.getAvailableTableModel().setValueAt(true, 1, 1);
        // Applying orders the block by the bound field code rather than by label.
        pm.applyChanges();
        assertEquals("code", block.getCriteria().getOrderItems().get(0).getFieldName());
        // A new PM over the same config still lists the sorting under label.
        assertArrayEquals(new Object[] {"label"}, column(new ColumnConfigPM(block, config, blockTablePM).getSortingTableModel(), 1));
        blockTablePM.cleanup();
    }

    private Properties userConfig() throws Exception {
        final Properties config = new Properties();
        // The user file under the temp folder that OK is expected to write.
        try (InputStream in = new FileInputStream(new File(folder, "user/app_u1.properties"))) {
            config.load(in);
        }
        return config;
    }

    private interface Step {
        void run(Container view, ColumnConfigPM pm) throws Exception;
    }

    /**
     * Starts the block table's config-table action on the event thread, finds the showing dialog,
     * runs the step on the event thread and waits for the action to return.
     */
    private static void runDialog(final BlockTablePM blockTablePM, final Step step) throws Exception {
        // Counted down in finally, so an exception from the action still releases the wait.
        final CountDownLatch closed = new CountDownLatch(1);
        // Posted without waiting, since the action does not return until the dialog closes, which
        // the closed latch checks.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    blockTablePM.getConfigTableAction().actionPerformed(null);
                } finally {
                    closed.countDown();
                }
            }
        });
        ColumnConfigView found = null;
        // Polls up to 200 × 50 ms = 10 s for a showing window holding exactly one
        // ColumnConfigView.
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && GuiDriver.findAll(window, ColumnConfigView.class).size() == 1) {
                    found = GuiDriver.findAll(window, ColumnConfigView.class).get(0);
                }
            }
        }
        assertNotNull("dialog not shown", found);
        final ColumnConfigView view = found;
        // The PM is a private field of the view, read by reflection so the step can drive its
        // models directly.
        final Field field = ColumnConfigView.class.getDeclaredField("columnConfigPM");
        field.setAccessible(true);
        final ColumnConfigPM pm = (ColumnConfigPM) field.get(view);
        final Exception[] failure = new Exception[1];
        final Error[] error = new Error[1];
        // The step runs on the event thread; its exception or error is stored and rethrown on the
        // test thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    step.run(view, pm);
                } catch (Exception ex) {
                    failure[0] = ex;
                } catch (Error err) {
                    error[0] = err;
                    // A failed assertion is an Error, so the dialog is closed here to let the
                    // blocked action return.
                    SwingUtilities.getWindowAncestor(view).dispose();
                }
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        // The action itself must return within 10 seconds, or the dialog did not close.
        assertTrue("dialog not closed", closed.await(10, TimeUnit.SECONDS));
    }

    private static Object[] column(TableModel model, int column) {
        // Copies one column row by row for assertArrayEquals.
        final Object[] values = new Object[model.getRowCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = model.getValueAt(i, column);
        }
        return values;
    }

    private static Object[] headers(TableColumnModel columnModel) {
        // Header values in view order, the order the user sees.
        final Object[] headers = new Object[columnModel.getColumnCount()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = columnModel.getColumn(i).getHeaderValue();
        }
        return headers;
    }
}
