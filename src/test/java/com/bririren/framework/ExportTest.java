/*
 * Exports a five-row block to Excel files through ExportUtility and reads them back, with jxl for
 * .xls and POI for .xlsx, to check every cell. Rows come from a buffering thread and pass through
 * a renderer delegate, a status transform and a field-level security control, and a column is
 * moved before the export. The export helper waits for the load and starts a daemon thread that
 * answers No to any option dialog. It then waits until the progress dialog is disposed and the
 * exporter's threads end before a file is read.
 */
package com.bririren.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jxl.NumberCell;

/**
 * A block table's rows exported through ExportUtility to .xls and .xlsx and read back.
 */
public class ExportTest {

    /** A row: a number, a date, a name drawn through a renderer delegate, a transformed status, a hidden field. */
    public static class ExportRow implements Serializable {
        private static final long serialVersionUID = 1L;
        private BigDecimal amount;
        private Date day;
        private String name;
        /**
         * Filled from the name by the test constructor; its column is expected masked, because
         * SecretHidden denies viewing it.
         */
        private String secret;
        private String status;

        public ExportRow() {
        }

        /**
         * The amount is parsed from text; the export is expected to write it as a numeric cell,
         * which reads back as the Double 12.5.
         */
        ExportRow(String amount, Date day, String name, String status) {
            this.amount = new BigDecimal(amount);
            this.day = day;
            this.name = name;
            this.secret = "s-" + name;
            this.status = status;
        }

        public BigDecimal getAmount() { return amount; }
        public void setAmount(BigDecimal amount) { this.amount = amount; }
        public Date getDay() { return day; }
        public void setDay(Date day) { this.day = day; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getSecret() { return secret; }
        public void setSecret(String secret) { this.secret = secret; }
        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
    }

    /** Loads ROWS in batches of two; a paginatable block gets the first batch only. */
    public static class ExportRowsThread extends BufferingThread {
        public ExportRowsThread(Block block) {
            super(block);
        }

        @Override
        public void doHeavyJob() {
            // Batches of two: indexes 0-1, then 2-3, then 4 alone, since Math.min caps the last
            // range at the array length. A paginatable block stops after the first batch, so it
            // holds two rows.
            for (int i = 0; i < ROWS.length; i += 2) {
                fireBufferLoaded(Arrays.copyOfRange(ROWS, i, Math.min(i + 2, ROWS.length)));
                if (isPaginatable()) {
                    return;
                }
            }
        }

        @Override
        public void cleanup() {
        }
    }

    /**
     * GregorianCalendar months count from zero, so month 2 is March; only beta carries a time of
     * day.
     */
    private static final Object[] ROWS = {
        new ExportRow("12.5", new GregorianCalendar(2024, 2, 7).getTime(), "alpha", "A"),
        new ExportRow("3", new GregorianCalendar(2024, 2, 8, 10, 30).getTime(), "beta", "I"),
        new ExportRow("1", new GregorianCalendar(2024, 2, 9).getTime(), "gamma", "A"),
        new ExportRow("2", new GregorianCalendar(2024, 2, 10).getTime(), "delta", "A"),
        new ExportRow("4", new GregorianCalendar(2024, 2, 11).getTime(), "epsilon", "A"),
    };

    /**
     * Expected cells per row, in field order: the amount as a Double, the day as text with a time
     * only where it is not midnight, the name upper-cased by the renderer delegate, the secret
     * masked and the status transformed.
     */
    private static final Object[][] EXPECTED = {
        {12.5, "2024-03-07", "ALPHA", "******", "Active"},
        {3.0, "2024-03-08 10:30:00", "BETA", "******", "Inactive"},
        {1.0, "2024-03-09", "GAMMA", "******", "Active"},
        {2.0, "2024-03-10", "DELTA", "******", "Active"},
        {4.0, "2024-03-11", "EPSILON", "******", "Active"},
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportsXls() throws Exception {
        final File file = folder.newFile("rows.xls");
        export(false, file);
        assertSheet(readXls(file), 0, 5);
    }

    @Test
    public void exportsXlsxOfAPaginatableBlockWithAllItsRows() throws Exception {
        final File file = folder.newFile("rows.xlsx");
        // The block holds only its first two rows here, yet all five are expected in the file, so
        // the export is expected to fetch past the loaded page.
        export(true, file);
        assertSheet(readXlsx(file), 0, 5);
    }

    @Test
    public void splitsRowsPastTheLimitIntoFilesNamedFromTheChosenOne() throws Exception {
        // A limit of 2 spreads the five rows over three files holding 2, 2 and 1 rows, named
        // rows.xls, rows(1).xls and rows(2).xls, each with its own heading rows. The property is
        // cleared in finally so later tests get the default limit.
        System.setProperty(UISetting.EXPORT_EXCEL_ROWS_LIMIT, "2");
        try {
            final File file = folder.newFile("rows.xls");
            export(false, file);
            assertSheet(readXls(file), 0, 2);
            assertSheet(readXls(new File(folder.getRoot(), "rows(1).xls")), 2, 2);
            assertSheet(readXls(new File(folder.getRoot(), "rows(2).xls")), 4, 1);
            assertFalse(new File(folder.getRoot(), "rows(3).xls").exists());
        } finally {
            System.clearProperty(UISetting.EXPORT_EXCEL_ROWS_LIMIT);
        }
    }

    /** Loads the block behind a BlockTablePM, moves a column, exports it, answers No to "open?", waits for the end. */
    private static void export(boolean paginatable, File file) throws Exception {
        // The third argument is the description the sheet is expected to show as "Export rows".
        final Block block = new Block(ExportRow.class, ExportRowsThread.class, "Export rows");
        block.setPaginationAllowed(paginatable);
        // The fifth value is expected as the exported-by name, tester.
        block.addValueContext(new ApplicationHome("APP", "UTF-8", "LOC", "ORG", "tester"));
        block.addTransformSupport(new StatusTransform());
        block.setSecurityControl(new SecretHidden());
        block.registerRendererDelegate("name", value -> value.toString().toUpperCase());
        final BlockTablePM blockTablePM = new BlockTablePM(block, new Properties());
        // The latch opens when the loader reports the data exhausted; the size check below expects
        // 2 rows for a paginatable block and 5 otherwise.
        final CountDownLatch loaded = new CountDownLatch(1);
        block.addBlockListener(new BlockAdapter() {
            @Override
            public void blockDataExhausted(Block source) {
                loaded.countDown();
            }
        });
        block.loadData();
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(paginatable ? 2 : 5, block.getBlockSize());
        // a column dragged to the front: each header still stands over its own values
        blockTablePM.getBlockTableColumnModel().moveColumn(4, 0);

        final String progressTitle = BundleGetter.getBundle().getString("STRING_EXPORTING");
        // Windows already open are recorded so the progress dialog found later is a new one, not a
        // leftover from an earlier test.
        final Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
        final AtomicBoolean finished = new AtomicBoolean();
        // Every 50 ms it looks for any showing dialog holding a JOptionPane and sets NO_OPTION on
        // the event thread, so the open-the-file question closes without a user. It runs until
        // finished is set in finally, and as a daemon it cannot keep the JVM alive.
        final Thread answerNo = new Thread(() -> {
            while (!finished.get()) {
                for (Window window : Window.getWindows()) {
                    final JOptionPane pane = window.isShowing() && window instanceof JDialog
                            ? GuiDriver.find((JDialog) window, JOptionPane.class) : null;
                    if (pane != null) {
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.NO_OPTION));
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        answerNo.setDaemon(true);
        answerNo.start();
        try {
            ExportUtility.export(block, blockTablePM, new Properties(), file);
            // The worker writes the files, disposes the progress dialog, then asks and cleans up.
            final long end = System.currentTimeMillis() + 20000;
            JDialog progressDialog = null;
            // The loop ends only after the new progress dialog has been seen and is no longer
            // displayable, that is, disposed; after 20 s the assertion fails the test.
            while (progressDialog == null || progressDialog.isDisplayable()) {
                assertTrue("export did not finish", System.currentTimeMillis() < end);
                for (Window window : Window.getWindows()) {
                    if (!before.contains(window) && window instanceof JDialog
                            && progressTitle.equals(((JDialog) window).getTitle())) {
                        progressDialog = (JDialog) window;
                    }
                }
                Thread.sleep(20);
            }
            // Threads whose class is nested in ExportUtility are joined for up to 20 s each, so
            // the question and the clean-up that follow the dialog finish before the files are
            // read.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith(ExportUtility.class.getName() + "$")) {
                    thread.join(20000);
                }
            }
        } finally {
            // Stops the answering thread, and cleans up the presentation model even when an
            // assertion failed.
            finished.set(true);
            blockTablePM.cleanup();
        }
    }

    /** Description, exported-by and exported-at rows, a blank row, the header, then count rows from first. */
    private static void assertSheet(List<List<Object>> sheet, int first, int count) {
        // Row indexes: 0 is the description, 1 exported-by, 2 exported-at, 3 the blank row, 4 the
        // header and 5 onward the data. The timestamp is only checked to be non-empty, because it
        // depends on the clock.
        assertEquals(Arrays.asList(BundleGetter.getBundle().getString("STRING_DESCRIPTION"), "Export rows"),
                sheet.get(0));
        assertEquals(Arrays.asList(BundleGetter.getBundle().getString("STRING_EXPORTED_BY"), "tester"),
                sheet.get(1));
        assertEquals(BundleGetter.getBundle().getString("STRING_EXPORTED_AT"), sheet.get(2).get(0));
        assertFalse(sheet.get(2).get(1).toString().isEmpty());
        // The header keeps field order even though a column was moved to the front.
        assertEquals(Arrays.asList("amount", "day", "name", "secret", "status"), sheet.get(4));
        for (int i = 0; i < count; i++) {
            assertEquals(Arrays.asList(EXPECTED[first + i]), sheet.get(5 + i));
        }
        // Five heading rows plus the data, so with count 2 the sheet must have exactly 7 rows and
        // no extra rows are tolerated.
        assertEquals(5 + count, sheet.size());
    }

    /** Rows of cells, numbers as Double and the rest as text, trailing empty cells dropped. */
    private static List<List<Object>> readXls(File file) throws Exception {
        final jxl.Workbook book = jxl.Workbook.getWorkbook(file);
        try {
            final jxl.Sheet sheet = book.getSheet(0);
            final List<List<Object>> rows = new ArrayList<>();
            for (int r = 0; r < sheet.getRows(); r++) {
                final List<Object> row = new ArrayList<>();
                for (jxl.Cell cell : sheet.getRow(r)) {
                    // jxl reports numbers as NumberCell with a double value; every other cell is
                    // compared by its displayed text.
                    row.add(cell instanceof NumberCell ? (Object) ((NumberCell) cell).getValue() : cell.getContents());
                }
                rows.add(trimmed(row));
            }
            return rows;
        } finally {
            book.close();
        }
    }

    /**
     * Gives the same shape as readXls for .xlsx: numeric cells as Double and every other cell as
     * its string value.
     */
    private static List<List<Object>> readXlsx(File file) throws Exception {
        try (InputStream in = new FileInputStream(file); XSSFWorkbook book = new XSSFWorkbook(in)) {
            final Sheet sheet = book.getSheetAt(0);
            final List<List<Object>> rows = new ArrayList<>();
            // getLastRowNum is the index of the last row, hence <=; a row never written comes back
            // null and yields an empty list, as the blank row does.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                final List<Object> row = new ArrayList<>();
                final Row sheetRow = sheet.getRow(r);
                // getLastCellNum is one past the last cell index, hence <; a missing cell becomes
                // "" so that trimmed can drop it.
                for (int c = 0; sheetRow != null && c < sheetRow.getLastCellNum(); c++) {
                    final Cell cell = sheetRow.getCell(c);
                    row.add(cell == null ? "" : cell.getCellType() == CellType.NUMERIC
                            ? (Object) cell.getNumericCellValue() : cell.getStringCellValue());
                }
                rows.add(trimmed(row));
            }
            return rows;
        }
    }

    private static List<Object> trimmed(List<Object> row) {
        // Drops trailing empty strings so rows compare equal whatever padding the writer left:
        // ["x","",""] becomes ["x"], and a blank row becomes an empty list.
        while (!row.isEmpty() && "".equals(row.get(row.size() - 1))) {
            row.remove(row.size() - 1);
        }
        return row;
    }

    /** "A" shows as Active, anything else as Inactive. */
    private static class StatusTransform implements TransformSupport {
        /**
         * Binds and shows the same field, replacing its value in place.
         */
        public String getBoundFieldName() { return "status"; }
        public String getTransformedFieldName() { return "status"; }
        public Object transform(Object boundValue, Object row, ValueContext[] contexts) {
            // Any value other than "A", null included, becomes Inactive; that is how beta's "I"
            // reads as Inactive.
            return "A".equals(boundValue) ? "Active" : "Inactive";
        }
        /**
         * Only transform gives a value here; the reverse direction and the mapping lookup return
         * null.
         */
        public Object reverseTransform(Object boundValue, Object transformedValue, ValueContext[] contexts) { return null; }
        public Map<Object, Object> peekMapping(ValueContext[] contexts) { return null; }
        public void initialize(ValueContext[] contexts) { }
        public void cleanup() { }
    }

    /** Everything allowed but viewing the field "secret". */
    private static class SecretHidden implements SecurityControl {
        public boolean isInsertAllowed(Block block) { return true; }
        public boolean isRemoveAllowed(Block block) { return true; }
        public boolean isUpdateAllowed(Block block) { return true; }
        public boolean isUpdateFieldAllowed(Block block, String fieldName) { return true; }
        public boolean isViewAllowed(Block block) { return true; }
        /**
         * Only the field named secret is hidden; the export is expected to write it as ******.
         */
        public boolean isViewFieldAllowed(Block block, String fieldName) { return !"secret".equals(fieldName); }
        public boolean isExportAllowed(Block block) { return true; }
    }
}
