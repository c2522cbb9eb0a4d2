/*
 * Drives an Importer through its presentation model's actions, using the real system clipboard and
 * a frame that shows the view, and also through the simplified dialog that loads from an importing
 * block. The test thread never blocks the event thread. press and click queue actions with
 * invokeLater, and answer then finds the option pane that opens and clicks the button whose text
 * matches a look-and-feel key. Each validation run ends with a data-exhausted event on the
 * validation block, and ValidatedListener turns that event into one semaphore permit, which
 * awaitValidation takes. Rows reach the test through Commit.committed, a static field that every
 * test resets first.
 */
package com.bririren.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The clipboard import through ImporterPM's actions, on the real system clipboard, and the simplified
 * import from an importing block. Run under Xvfb; every dialog is answered here.
 */
public class ImporterTest {

    /**
     * Wait limit in milliseconds, shared by the semaphore wait and the polling loop in answer.
     */
    private static final long TIMEOUT = 10000L;
    /**
     * Expected dialog messages and button labels are looked up here by key, so the asserts follow
     * whatever text the bundle holds.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("framework");

    /**
     * Starts with no permits, and each data-exhausted event on a validation block adds one. A run
     * that is never awaited leaves a spare permit, and a later awaitValidation would then return
     * before its own run ends.
     */
    private final Semaphore validated = new Semaphore(0);
    /**
     * A copy-on-write list, so the test thread can call contains while property-change events are
     * still being appended.
     */
    private final List<Object> messages = new CopyOnWriteArrayList<Object>();
    /**
     * Set by openImporter, and view stays null in the simplified-dialog test, which tearDown
     * checks.
     */
    private Importer importer;
    private ImporterPM pm;
    private ImporterView view;

    @Before
    public void setUp() {
        // committed is static and outlives each test, so clearing it keeps one test's rows from
        // satisfying another test's assertNull or describe.
        Commit.committed = null;
    }

    @After
    public void tearDown() throws Exception {
        // Runs on the event thread so that disposing windows and cleaning up the view do not race
        // queued actions. Disposing every window also closes any option pane a failed test left
        // open.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            if (view != null) {
                view.cleanup();
            }
        });
    }

    @Test
    public void clipboardPasteValidatesRefusesErrorsAndCommits() throws Exception {
        openImporter();
        // Copying the format puts the tab-separated field names on the clipboard and shows a
        // notice, which must be dismissed before the clipboard is read.
        press(pm.getConversionBlockTablePM().getCopyFormatAction());
        answer("OptionPane.okButtonText");
        assertEquals("name\tqty\tsource", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // Two lines with no header. By LevelValidator, "ok" with quantity 5 is an info and "bad"
        // is an error.
        copyToClipboard("ok\t5\nbad\t7\n");
        press(pm.getPasteAction());
        awaitValidation();
        // Read after validation ends, because the results model is only meaningful once the
        // validation block has finished.
        final TableModel results = pm.getValidationBlockTablePM().getBlockTableModel();
        assertEquals(2, pm.getConversionBlockTablePM().getBlockTableModel().getRowCount());
        // Column -1 gives the whole row object, which stays null until that row is read, so the
        // wait covers both the count and the second result's arrival.
        GuiDriver.waitFor(() -> results.getRowCount() == 2 && results.getValueAt(1, -1) != null);
        final Validation error = (Validation) results.getValueAt(1, -1);
        // "bad" gives level 2. The pasted "bad" line, the second one, reports row 2.
        assertEquals(2, error.getResultLevel());
        assertEquals(2, error.getRow());
        // picking the result selects its row in the preview
        SwingUtilities.invokeAndWait(() -> pm.getValidationBlockTablePM().getListSelectionModel().setSelectionInterval(1, 1));
        // Selecting result index 1 also selects index 1 in the conversion table, so a result leads
        // straight to the row it describes.
        assertEquals(1, pm.getConversionBlockTablePM().getListSelectionModel().getMinSelectionIndex());

        press(pm.getCommitAction());
        // With an error present, commit only shows the fix-errors message and never starts the
        // committing thread, as the null below shows.
        assertEquals(BUNDLE.getString("MESSAGE_FIX_ERRORS"), answer("OptionPane.okButtonText"));
        assertNull(Commit.committed);

        // Spaces around both fields. Trimming is on by default, so these convert to "fine" and 6.
        copyToClipboard("ok\t5\n  fine  \t 6 \n");
        press(pm.getPasteAction());
        // Pasting over rows already loaded asks first, and Yes replaces them with the two new
        // lines.
        assertEquals(BUNDLE.getString("MESSAGE_CONFIRM_PASTE"), answer("OptionPane.yesButtonText"));
        awaitValidation();
        // Both rows are level 0, with no "bad" name and quantities of 100 or less, so commit goes
        // straight to confirm-then-success with no warning question.
        press(pm.getCommitAction());
        assertEquals(BUNDLE.getString("MESSAGE_CONFIRM_COMMIT"), answer("OptionPane.yesButtonText"));
        assertEquals(BUNDLE.getString("MESSAGE_IMPORT_SUCCEEDED"), answer("OptionPane.okButtonText"));
        // Every row carries "clipboard", which SourceDefaults set after conversion.
        assertEquals(Arrays.asList("ok/5/clipboard", "fine/6/clipboard"), describe(Commit.committed));
        // Commit's updateStatus text reaches the listener that openImporter registered.
        assertTrue(messages.contains("committing 2 rows"));
        // success clears
        GuiDriver.waitFor(() -> pm.getConversionBlockTablePM().getBlockTableModel().getRowCount() == 0
                && importer.getConversionBlock().getBlockSize() == 0);
    }

    @Test
    public void trimOffKeepsTextSpacesAndWarningsAsk() throws Exception {
        openImporter();
        // Trimming is switched off before pasting, so the text field keeps its spaces.
        press(pm.getToggleTrimSpacesAction());
        // The quantity 500 is over 100, so this row is a warning (level 1).
        copyToClipboard("  big  \t 500 \n");
        press(pm.getPasteAction());
        awaitValidation();

        press(pm.getCommitAction());
        // Answering No to the ignore-warnings question cancels the commit, so nothing is stored.
        assertEquals(BUNDLE.getString("MESSAGE_CONFIRM_IGNORE_WARNINGS"), answer("OptionPane.noButtonText"));
        assertNull(Commit.committed);
        // Second attempt: Yes ignores the warning, and OK dismisses the success message.
        press(pm.getCommitAction());
        answer("OptionPane.yesButtonText");
        answer("OptionPane.okButtonText");
        // text keeps its spaces, a number is trimmed all the same
        assertEquals(Arrays.asList("  big  /500/clipboard"), describe(Commit.committed));
    }

    @Test
    public void levelFiltersListOnlyTheirLevel() throws Exception {
        openImporter();
        // Six lines: one info ("ok", 1), two warnings ("big" with 500 and 600) and three errors
        // ("bad").
        copyToClipboard("ok\t1\nbig\t500\nbig\t600\nbad\t1\nbad\t2\nbad\t3\n");
        press(pm.getPasteAction());
        awaitValidation();
        final TableModel results = pm.getValidationBlockTablePM().getBlockTableModel();
        // With no filter pressed, the results list one row per pasted line.
        assertEquals(6, results.getRowCount());

        final Action[] filters = {pm.getShowErrorAction(), pm.getShowWarningAction(), pm.getShowInfoAction(), pm.getShowAllAction()};
        // Paired by index with filters: errors 3, warnings 2, infos 1, all 6.
        final int[] counts = {3, 2, 1, 6};
        for (int i = 0; i < filters.length; i++) {
            press(filters[i]);
            // Each filter press reloads the validation block, so the count is read only after that
            // reload's exhausted event.
            awaitValidation();
            assertEquals(counts[i], results.getRowCount());
        }
    }

    @Test
    public void aCallersArraysServeASecondLoad() throws Exception {
        openImporter();
        final String[] fieldNames = {"name", "qty", "source"};
        // Left full of nulls and the same length as fieldNames. The loop passes these same two
        // arrays both times.
        final TransformSupport[] transformSupports = new TransformSupport[fieldNames.length];
        copyToClipboard("x\t1\n");
        // Calls the importer directly, not through a PM action, and no dialog is answered here.
        // Each load is awaited so that no spare permit is left.
        for (int i = 0; i < 2; i++) {
            importer.loadFromSystemClipboard(fieldNames, transformSupports);
            awaitValidation();
        }
        final TableModel rows = pm.getConversionBlockTablePM().getBlockTableModel();
        // After the second load, the first converted row still holds "x" in its first column.
        GuiDriver.waitFor(() -> "x".equals(rows.getValueAt(0, 0)));
    }

    @Test
    public void simplifiedImportLoadsImportingBlockAndCommits() throws Exception {
        // Set before the dialog exists, because RowsThread reads this static array when its block
        // loads.
        RowsThread.rows = new Object[] {new Row("a", 1), new Row("b", 2)};
        // A null defaults applier, so source stays null, and the commit below expects "/null".
        final Importer simplifiedImporter = new Importer(Row.class, null, Commit.class);
        simplifiedImporter.addValidator(new LevelValidator());
        // Registered by hand, because no ImporterPM is built here by this test.
        simplifiedImporter.getValidationBlock().addBlockListener(new ValidatedListener());
        final Block importingBlock = new Block(Row.class, RowsThread.class);
        // The builder loads the importing block's rows into the importer, and that run of the
        // validation block is awaited next.
        SwingUtilities.invokeAndWait(() -> ImporterViewBuilder.showSimplifiedImporterDialog(simplifiedImporter, importingBlock, null));
        awaitValidation();
        // The dialog is found by its title, which is the Importer class's simple name.
        final JDialog dialog = waitForDialog(Importer.class.getSimpleName());
        final AbstractButton commit = GuiDriver.button(dialog, BUNDLE.getString("ACTION_COMMIT"));
        // Commit is enabled only once validation has finished.
        GuiDriver.waitFor(commit::isEnabled);
        click(commit);
        assertEquals(BUNDLE.getString("MESSAGE_CONFIRM_COMMIT"), answer("OptionPane.yesButtonText"));
        assertEquals(BUNDLE.getString("MESSAGE_IMPORT_SUCCEEDED"), answer("OptionPane.okButtonText"));
        assertEquals(Arrays.asList("a/1/null", "b/2/null"), describe(Commit.committed));

        // Exit asks before cancelling the import, and Yes closes the dialog, which the last wait
        // checks.
        click(GuiDriver.button(dialog, BUNDLE.getString("ACTION_EXIT")));
        assertEquals(BUNDLE.getString("MESSAGE_CANCEL_IMPORT"), answer("OptionPane.yesButtonText"));
        GuiDriver.waitFor(() -> !dialog.isShowing());
    }

    //--------------------------------------------------------------------------
    // the caller's parts

    public static class Row implements Serializable {

        private static final long serialVersionUID = 1L;
        private String name;
        private Integer qty;
        private String source;

        /**
         * A public no-argument constructor and property accessors for name, qty and source, the
         * field names the import and the copied format use.
         */
        public Row() {
        }

        /**
         * Used only by the simplified import, and leaves source null.
         */
        Row(String name, Integer qty) {
            this.name = name;
            this.qty = qty;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getQty() {
            return qty;
        }

        public void setQty(Integer qty) {
            this.qty = qty;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    /** The importing block's rows. */
    public static class RowsThread extends BufferingThread {

        /**
         * Static so the framework-created thread can reach the rows the test set. It is read each
         * time doHeavyJob runs.
         */
        static Object[] rows;

        public RowsThread(Block block) {
            super(block);
        }

        @Override
        public void doHeavyJob() {
            // The whole array goes out as one buffer.
            fireBufferLoaded(rows);
        }

        @Override
        public void cleanup() {
        }
    }

    /** Reads the converted rows, reports a stage and succeeds. */
    public static class Commit extends CommittingThread {

        /**
         * Volatile because the committing thread writes it and the test thread reads it.
         */
        static volatile Object[] committed;

        public Commit(Block block) {
            super(block);
        }

        @Override
        protected boolean doCommit() throws Exception {
            // The converted rows in their import order, which describe keeps in its output.
            final Object[] rows = readRecords();
            // Reaches the PM's property-change listeners. Two rows give "committing 2 rows".
            updateStatus("committing " + rows.length + " rows");
            committed = rows;
            // true reports success, after which the success message appears and the importer
            // clears its rows.
            return true;
        }
    }

    /** "bad" names are errors, quantities over 100 warnings, anything else an info. */
    static class LevelValidator implements Validator {

        public int getPriority() {
            return 0;
        }

        public void initialize(ValueContext[] contexts) {
        }

        public Validation validate(Object bean, ValueContext[] contexts) {
            final Row row = (Row) bean;
            final Validation validation = new Validation();
            // The name is checked first, so "bad" with quantity 500 is still an error (2).
            // Otherwise a non-null quantity over 100 gives 1, so 500 gives 1, while 100 or a null
            // quantity gives 0.
            validation.setResultLevel("bad".equals(row.getName()) ? 2 : row.getQty() != null && row.getQty() > 100 ? 1 : 0);
            validation.setResultDescription(row.getName());
            return validation;
        }

        public void cleanup() {
        }

        public String getDescription() {
            return "level";
        }

        public String[] getAssociatedFieldNames() {
            return new String[] {"name", "qty"};
        }

        public boolean suspendOthersWhenFail() {
            return false;
        }
    }

    static class SourceDefaults implements DefaultsApplier {

        public void initialize(ValueContext[] contexts) {
        }

        /**
         * Sets the same source on every converted row, whatever it held before.
         */
        public void applyDefaults(Object bean, ValueContext[] contexts) {
            ((Row) bean).setSource("clipboard");
        }

        public void cleanup() {
        }
    }

    private class ValidatedListener extends BlockAdapter {

        @Override
        public void blockDataExhausted(Block source) {
            // One permit per exhausted event, which awaitValidation consumes.
            validated.release();
        }
    }

    //--------------------------------------------------------------------------
    // helpers

    /** The importer as buildImporterView makes it, shown in a frame. */
    private void openImporter() throws Exception {
        // Built the same way buildImporterView builds it, but shown in a plain frame so the test
        // can reach the PM.
        importer = new Importer(Row.class, new SourceDefaults(), Commit.class);
        importer.addValidator(new LevelValidator());
        SwingUtilities.invokeAndWait(() -> {
            pm = new ImporterPM(importer, null, false);
            // after the PM's own listener, so its actions are enabled again when this hears it
            importer.getValidationBlock().addBlockListener(new ValidatedListener());
            view = new ImporterView(pm);
            // Keeps each event's new value. The commit status text arrives this way.
            pm.addPropertyChangeListener(e -> messages.add(e.getNewValue()));
            final JFrame frame = new JFrame();
            frame.add(view);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /** Text copied from a text component, as from a spreadsheet, offers a text Reader. */
    private static void copyToClipboard(final String text) throws Exception {
        // The copy goes through a text component's own copy on the event thread, so the clipboard
        // holds plain text.
        SwingUtilities.invokeAndWait(() -> {
            final JTextArea textArea = new JTextArea(text);
            textArea.selectAll();
            textArea.copy();
        });
    }

    private void awaitValidation() throws InterruptedException {
        // Fails the test with a message instead of hanging if no validation run ends within the
        // wait limit.
        assertTrue("validation did not end", validated.tryAcquire(TIMEOUT, TimeUnit.MILLISECONDS));
    }

    /** Like a user: the action must be enabled; it runs on the event thread. */
    private static void press(final Action action) {
        // Checking isEnabled first means a disabled action fails the test instead of being run,
        // just as a user could not press it.
        assertTrue("disabled: " + action.getValue(Action.NAME), action.isEnabled());
        // invokeLater, not invokeAndWait, because the action may open a modal dialog. Waiting
        // would then block the test thread that has to answer it.
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
    }

    private static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing option pane, presses its button and returns its message. */
    private static String answer(String buttonTextKey) throws Exception {
        // The label comes from the current look and feel, so it matches the button the option pane
        // really shows.
        final String buttonText = UIManager.getString(buttonTextKey);
        final long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (final Window window : Window.getWindows()) {
                // Only showing windows are searched, so a dialog already hidden is not answered
                // twice.
                final List<JOptionPane> panes = window.isShowing() ? GuiDriver.findAll(window, JOptionPane.class) : new ArrayList<JOptionPane>();
                if (!panes.isEmpty()) {
                    click(GuiDriver.button(panes.get(0), buttonText));
                    // Waits until the pane's window has gone before returning, so the next answer
                    // call cannot find the same dialog again.
                    GuiDriver.waitFor(() -> !window.isShowing());
                    // The message is read after the pane has closed, and String.valueOf turns a
                    // non-string message into text.
                    return String.valueOf(panes.get(0).getMessage());
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("no dialog to answer with " + buttonText);
        return null;
    }

    private static JDialog waitForDialog(final String title) throws Exception {
        // A one-element array lets the lambda hand the match back. If more than one window
        // matches, the last in getWindows order is returned.
        final JDialog[] found = new JDialog[1];
        GuiDriver.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    found[0] = (JDialog) window;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<String> describe(Object[] rows) {
        final List<String> described = new ArrayList<String>();
        for (Object object : rows) {
            final Row row = (Row) object;
            // Rows become name/qty/source, and a null field prints as "null", e.g. "a/1/null".
            described.add(row.getName() + "/" + row.getQty() + "/" + row.getSource());
        }
        return described;
    }
}
