/*
 * Drives LOVViewBuilder.showLOVDialog and a multi-selection LOVView from a second thread while the
 * test thread is blocked showing the modal dialog. The driver finds the showing LOVView, runs the
 * steps, and disposes the dialog if a step fails so that the show call can return, after which
 * showDriven rethrows that failure. ItemLOVThread acts as the data source, keeping the rows that
 * match the LOV's LIKE criteria and sorting them by its order items. The configuration folder is a
 * fresh temporary directory, so the first dialog's saved layout is the one the second dialog
 * restores.
 */
package com.bririren.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LOV picker through LOVViewBuilder.showLOVDialog, driven by its own keys and buttons.
 */
public class LOVViewTest {

    /** A row of the test LOV. */
    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;
        private String code;
        private String name;

        public Item() {
        }

        Item(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 40 items served codes descending, so only the LOV's order item sorts them. A LIKE value must
     * be contained (any case) in one of the fields it is asked of; the values are ANDed.
     */
    public static class ItemLOVThread extends BufferingThread {

        public ItemLOVThread(Block block) {
            super(block);
        }

        @Override
        public void doHeavyJob() {
            final List<Item> rows = new ArrayList<>();
            for (int i = 39; i >= 0; i--) {
                // Codes run C39 down to C00. Item 7 is named "ab cd". Otherwise an even number
                // starts with "ab", an odd one with "xy", a multiple of 3 has "cd" and any other
                // "zz", e.g. 6 → "ab-cd-6" and 9 → "xy-cd-9".
                final Item item = new Item(String.format("C%02d", i), i == 7 ? "ab cd"
                        : (i % 2 == 0 ? "ab" : "xy") + "-" + (i % 3 == 0 ? "cd" : "zz") + "-" + i);
                // Keyed by criterion value. A value that matches any of its fields becomes true
                // through logicalOr, and a row is kept only if no value stayed false.
                final Map<Object, Boolean> found = new HashMap<>();
                for (CriteriaItem criteriaItem : getCriteriaItems()) {
                    // Only items whose key word is exactly " LIKE ", spaces included, are applied.
                    // Other key words do not filter here.
                    if (" LIKE ".equals(criteriaItem.getKeyWord())) {
                        found.merge(criteriaItem.getValue(), property(item, criteriaItem.getFieldName()).toLowerCase()
                                .contains(String.valueOf(criteriaItem.getValue()).toLowerCase()), Boolean::logicalOr);
                    }
                }
                // With no LIKE criteria the map is empty, so every row is kept.
                if (!found.containsValue(false)) {
                    rows.add(item);
                }
            }
            // Order items are applied in turn as String comparisons, each reversed when
            // descending. With none, the descending served order stays.
            rows.sort((a, b) -> {
                for (OrderItem orderItem : getOrderItems()) {
                    final int c = property(a, orderItem.getFieldName()).compareTo(property(b, orderItem.getFieldName()));
                    if (c != 0) {
                        return orderItem.isAscending() ? c : -c;
                    }
                }
                return 0;
            });
            // Rows go out in slices of BUFFER_SIZE, and no further slice is sent once an exit has
            // been scheduled.
            for (int i = 0; i < rows.size() && !isScheduledExit(); i += BUFFER_SIZE) {
                fireBufferLoaded(rows.subList(i, Math.min(rows.size(), i + BUFFER_SIZE)).toArray());
            }
        }

        private static String property(Object bean, String name) {
            try {
                // A null property becomes the text "null". Reflection failures are rethrown
                // unchecked.
                return String.valueOf(PropertyUtils.getProperty(bean, name));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public void cleanup() {
        }
    }

    /**
     * An LOV over Item using the code and name fields. Code is the first column the table shows.
     */
    private static final LOVBean LOV = new LOVBean(Item.class, ItemLOVThread.class, new String[]{"code", "name"});
    private static final ValueContext[] CONTEXTS = {new ApplicationHome("app", "UTF-8", "L1", "O1", "u1")};

    @BeforeClass
    public static void configFolder() throws Exception {
        // Set before any dialog is built, so saved layouts go to a new empty folder and start from
        // defaults.
        System.setProperty(ConfigUtility.APP_CONFIG_FOLDER_PATH, Files.createTempDirectory("lovcfg").toString());
    }

    @Test
    public void filtersPicksCancelsAndKeepsLayout() throws Exception {
        // Carries the panel size out of the first dialog so the second can be compared with it.
        final Dimension[] size = new Dimension[1];
        Object value = showDriven(() -> LOVViewBuilder.showLOVDialog(LOV, CONTEXTS, null), lov -> {
            final JTable table = table(lov);
            final JTextField filter = (JTextField) GuiDriver.named(lov, "filterTextField");
            // Sorted ascending although served descending, so C00 comes first once all 40 rows are
            // shown.
            GuiDriver.waitFor(() -> table.getRowCount() == 40 && "C00".equals(table.getValueAt(0, 0)));
            assertEquals("C39", GuiDriver.onEdt(() -> table.getValueAt(39, 0)));
            // "AB cd" keeps rows containing both "ab" and "cd" in any case: the multiples of 6
            // from 0 to 36, plus C07. That gives the eight codes below.
            type(filter, "AB cd");
            GuiDriver.waitFor(() -> codes(table).equals(Arrays.asList("C00", "C06", "C07", "C12", "C18", "C24", "C30", "C36")));
            // Single-entry mode keeps only C07, whose name contains "ab cd" as written. Toggling
            // it again restores the eight rows.
            click(GuiDriver.named(lov, "singleEntryToggleButton"));
            GuiDriver.waitFor(() -> codes(table).equals(Arrays.asList("C07")));
            click(GuiDriver.named(lov, "singleEntryToggleButton"));
            GuiDriver.waitFor(() -> table.getRowCount() == 8 && table.getValueAt(7, 0) != null);
            GuiDriver.onEdt(() -> {
                // the user's layout: a bigger dialog, name moved first and widened
                SwingUtilities.getWindowAncestor(lov).setSize(720, 520);
                SwingUtilities.getWindowAncestor(lov).validate();
                table.getColumnModel().moveColumn(1, 0);
                table.getColumnModel().getColumn(0).setPreferredWidth(150);
                table.doLayout();
                size[0] = lov.getSize();
                // Keys go to the filter field, and two Down presses then Enter return C06, the
                // second of the eight rows.
                press(filter, KeyEvent.VK_DOWN);
                press(filter, KeyEvent.VK_DOWN);
                press(filter, KeyEvent.VK_ENTER);
                return null;
            });
        });
        assertEquals("C06", value);

        value = showDriven(() -> LOVViewBuilder.showLOVDialog(LOV, CONTEXTS, null), lov -> {
            final JTable table = table(lov);
            GuiDriver.waitFor(() -> table.getRowCount() == 40);
            GuiDriver.onEdt(() -> {
                // The second dialog restores the saved size, column order and width.
                assertEquals(size[0], lov.getSize());
                assertEquals("name", table.getColumnModel().getColumn(0).getIdentifier());
                assertEquals(150, table.getColumnModel().getColumn(0).getWidth());
                // Escape closes without a pick, so the call returns null.
                press((JTextField) GuiDriver.named(lov, "filterTextField"), KeyEvent.VK_ESCAPE);
                return null;
            });
        });
        assertNull(value);
    }

    @Test
    public void multiSelectionReturnsTheCheckedIdentifications() throws Exception {
        final Object values = showDriven(() -> {
            // Multi-selection with C05 preselected. The dialog is modal, so setVisible blocks
            // until the driver confirms.
            final LOVView lov = new LOVView(LOV, CONTEXTS, true, null, new Object[]{"C05"});
            final JDialog dialog = new JDialog((Frame) null, true);
            dialog.getContentPane().add(lov);
            dialog.pack();
            dialog.setVisible(true);
            // read before cleanup, which empties the array
            final Set<Object> selectedValues = new HashSet<>(Arrays.asList(lov.getSelectedValues()));
            lov.cleanup();
            return selectedValues;
        }, lov -> {
            final JTable table = table(lov);
            // The row-header table holds the check box in column 1 for each row.
            final JTable rowNumbers = (JTable) GuiDriver.find(lov, JScrollPane.class).getRowHeader().getView();
            GuiDriver.waitFor(() -> table.getRowCount() == 40 && table.getValueAt(39, 0) != null);
            GuiDriver.onEdt(() -> {
                // Only the preselected C05 is checked at first, not C06.
                assertEquals(Arrays.asList(true, false), Arrays.asList(rowNumbers.getValueAt(5, 1), rowNumbers.getValueAt(6, 1)));
                ((JButton) GuiDriver.named(lov, "uncheckAllButton")).doClick();
                ((JButton) GuiDriver.named(lov, "checkAllButton")).doClick();
                rowNumbers.setValueAt(false, 3, 1);
                press((JTextField) GuiDriver.named(lov, "filterTextField"), KeyEvent.VK_ENTER);
                return null;
            });
        });
        // the preselection gives way to all rows checked but C03
        final Set<Object> expected = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            if (i != 3) {
                expected.add(String.format("C%02d", i));
            }
        }
        assertEquals(expected, values);
    }

    interface Steps {
        /**
         * A step may throw anything, and showDriven rethrows it on the test thread.
         */
        void run(LOVView lov) throws Exception;
    }

    /**
     * Shows the LOV while a thread runs the steps on it; a failing step closes the dialog and is
     * thrown here.
     */
    private static Object showDriven(Callable<Object> show, Steps steps) throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // The driver waits for a showing dialog holding an LOVView. If several match, the last one
        // found is used.
        final Thread driver = new Thread(() -> {
            LOVView lov = null;
            try {
                final LOVView[] found = new LOVView[1];
                GuiDriver.waitFor(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            found[0] = GuiDriver.find((JDialog) window, LOVView.class);
                        }
                    }
                    return found[0] != null;
                });
                lov = found[0];
                steps.run(lov);
            } catch (Throwable ex) {
                // Disposing the failed dialog ends the show call, so the test reaches the rethrow
                // instead of waiting on a modal dialog.
                failure.set(ex);
                if (lov != null) {
                    final Window window = SwingUtilities.getWindowAncestor(lov);
                    SwingUtilities.invokeLater(window::dispose);
                }
            }
        });
        // A daemon thread, so a driver still waiting cannot keep the JVM alive.
        driver.setDaemon(true);
        driver.start();
        // Blocks here while the modal dialog is open, and the driver's steps run meanwhile.
        final Object value = show.call();
        // Waits at most 20 seconds for the driver before checking its failure.
        driver.join(20000);
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
        return value;
    }

    private static JTable table(LOVView lov) {
        // The data table is the view of the first scroll pane found in the LOV.
        return (JTable) GuiDriver.find(lov, JScrollPane.class).getViewport().getView();
    }

    /** The codes of all rows, or null while a row is not read yet. */
    private static List<Object> codes(JTable table) {
        final List<Object> codes = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            codes.add(table.getValueAt(row, 0));
        }
        return codes;
    }

    private static void type(JTextField field, String text) throws Exception {
        // Each character is sent as its own key-typed event on the event thread, so the field
        // handles it as typing.
        for (char c : text.toCharArray()) {
            GuiDriver.onEdt(() -> {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, c));
                return null;
            });
        }
    }

    private static void click(java.awt.Component button) throws Exception {
        GuiDriver.onEdt(() -> {
            ((JToggleButton) button).doClick();
            return null;
        });
    }

    private static void press(java.awt.Component component, int keyCode) {
        // Dispatches one key-pressed event straight to the component, with no release. Callers run
        // it inside onEdt, so it reaches the component on the event thread.
        component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                keyCode, KeyEvent.CHAR_UNDEFINED));
    }
}
