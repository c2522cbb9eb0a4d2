/*
 * Lets the user choose a target .xls file for a block's table, then hands the export to a
 * background ExportingThread. The class keeps one shared, pre-configured save dialog. export first
 * checks that the block's last temp file still exists. getExportFile then proposes a name not
 * already used in the dialog's current directory, and keeps asking until the user picks a file
 * that does not exist or cancels. The chosen folder is remembered for the next call.
 */
package com.bririren.framework;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exporting Excel. An instance is the .xls writer that ExportingThread and ExportUtility share: it
 * writes the block's rows into the given file and drives the given progress bar.
 */
class Exporter {

    private static final Log LOG = LogFactory.getLog(Exporter.class);
    
    /**
     * Shared by every export, so the folder the user last saved into is offered again; built once
     * in the static block below.
     */
    private static final JFileChooser FILE_CHOOSER;
    private static final String LEFT_P = "("; //NOI18N
    private static final String RIGHT_P = ")"; //NOI18N
    private static final String SUFFIX = ".xls"; //NOI18N

    static {
        JFileChooser fileChooser;
        try {
            fileChooser = new JFileChooser();
        } catch (Throwable t) {
            // Used when the default constructor throws: the chooser then starts in the process
            // working directory instead.
            fileChooser = new JFileChooser(new File(System.getProperty("user.dir"))); //NOI18N
        }
        FILE_CHOOSER = fileChooser;
        FILE_CHOOSER.setFileHidingEnabled(false);
        FILE_CHOOSER.setDragEnabled(false);
        FILE_CHOOSER.setDialogType(JFileChooser.SAVE_DIALOG);
        FILE_CHOOSER.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FILE_CHOOSER.setMultiSelectionEnabled(false);
        FILE_CHOOSER.setFileFilter(new FileNameExtensionFilter("Microsoft Office Excel Workbook (*.xls)", "xls")); //NOI18N
    }

    /**
     * List existing excel files in the current directory,
     * finds out a file name which is not taken, stores caller
     * needed infomations in a thread, updates export file
     * by finishing file selection and finally starts the thread.
     *
     * @param block block
     * @param blockTablePM blockTablePM
     */
    public static synchronized void export(
            final Block block,
            final BlockTablePM blockTablePM) {

        // Nothing is exported unless the block has a temp file still on disk, since the thread
        // reads the rows from it.
        if (block.getLastTempFile() == null ||
                (! block.getLastTempFile().exists()))
            return;

        final File exportFile = getExportFile(block);
        if (exportFile == null)
            return;

        final ExportingThread exportingThread =
                new ExportingThread(block, blockTablePM, exportFile);

        // Started only after the save dialog has closed, so this method returns at once while the
        // workbook is written on the new thread.
        exportingThread.start();
    }
    
    private static File getExportFile(final Block block) {

        final File[] files = FILE_CHOOSER.getCurrentDirectory().listFiles(
                new FileFilter() {

                    @Override
                    public boolean accept(final File file) {
                        return file.isFile() && 
                                file.getName().toLowerCase().endsWith(SUFFIX);
                    }
        });


        // Names are compared upper-cased, so the collision check ignores case and treats
        // Orders.xls and ORDERS.XLS as the same name.
        final Set<String> upperCaseNames = new HashSet<String>();
        for (File file : files)
            upperCaseNames.add(file.getName().toUpperCase());
        Arrays.fill(files, null);

        String fileName = block.getBlockName() + SUFFIX;
        int counter = 1;
        // Example: with Orders.xls and Orders(1).xls present, the loop tries Orders.xls, then
        // Orders(1).xls, and settles on Orders(2).xls.
        while (upperCaseNames.contains(fileName.toUpperCase()))
            fileName = block.getBlockName() + LEFT_P + (counter++) + RIGHT_P + SUFFIX;

        FILE_CHOOSER.setSelectedFile(new File(FILE_CHOOSER.getCurrentDirectory(), fileName));
        
        final int userSelection = FILE_CHOOSER.showSaveDialog(null);

        if (userSelection == JFileChooser.CANCEL_OPTION || FILE_CHOOSER.getSelectedFile() == null)
            return null;

        File file = FILE_CHOOSER.getSelectedFile();
        // A typed name without the .xls ending gets it appended, so report becomes report.xls.
        if (!file.getAbsolutePath().toLowerCase().endsWith(SUFFIX))
            file = new File(file.getAbsolutePath() + SUFFIX);
        if (file.exists()) {
            JOptionPane.showMessageDialog(null,
                    BundleGetter.getBundle().getString("MESSAGE_EXPORTING_FILE_CONFLICTS"),
                    BundleGetter.getBundle().getString("STRING_EXPORT"),
                    JOptionPane.INFORMATION_MESSAGE);
            // An existing file is never overwritten: after the notice the dialog is shown again by
            // recursion, and a cancel there cancels the whole export.
            file = getExportFile(block);
            if (file == null)
                return null;
        }
        
        // Stores the chosen file's folder so the next export's name check and dialog start there.
        FILE_CHOOSER.setCurrentDirectory(file.getParentFile());

        return file;
    }

    private static final String SHEET_NAME = "Sheet1"; //NOI18N
    private static final String MASK = "******"; //NOI18N

    private static final int ARRAY_GROW_SIZE = 0;
    /**
     * The initial file size passed to WorkbookSettings: 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static final int INITIAL_FILE_SIZE = 10 *1024 *1024;
    private static final int MAX_ROWS_XLS = 65536;
    /**
     * Rows above the content on every sheet: three log rows, a blank row and the header row.
     */
    private static final int CONTENT_START_ROW = 5;

    /**
     * Reused for every Date cell to test whether the value falls exactly at midnight.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Format dateFormat = Formatting.getDateFormatInstance();
    private final Format timestampFormat = Formatting.getTimestampFormatInstance();

    private final Block block;
    private final BlockTablePM blockTablePM;
    private final File exportFile;
    private final JProgressBar progressBar;
    private final ApplicationHome applicationHome;
    private final Map<String, RendererDelegate> rendererDelegates;

    private final String stringDescription =
            BundleGetter.getBundle().getString("STRING_DESCRIPTION");
    private final String stringExportedBy =
            BundleGetter.getBundle().getString("STRING_EXPORTED_BY");
    private final String stringExportedAt =
            BundleGetter.getBundle().getString("STRING_EXPORTED_AT");

    private BufferedOutputStream bos;
    private WritableWorkbook book;
    private WritableSheet sheet;
    private WritableCellFormat headerCellFormat;
    private WritableCellFormat stringCellFormat;
    private WritableCellFormat numberCellFormat;

    /**
     * The columns, their titles and transforms come from the PM, whose column model already
     * carries the titles of blockConfig. Built on the calling thread; export may then run on
     * another.
     */
    Exporter(
            final Block block,
            final BlockTablePM blockTablePM,
            final Properties blockConfig,
            final File exportFile,
            final JProgressBar progressBar) {

        this.block = block;
        this.blockTablePM = blockTablePM;
        this.exportFile = exportFile;
        this.progressBar = progressBar;
        this.rendererDelegates = block.getRendererDelegatesCopy();

        final ValueContext[] valueContexts = this.block.getValueContexts();
        // May be null, in which case writeLog writes an empty Exported By value. Only this result
        // is kept; the entries of the array received are then set to null.
        applicationHome =
                ValueContextUtility.findApplicationHome(valueContexts);
        Arrays.fill(valueContexts, null);
    }

    /**
     * Reads the block's rows from its temp file and writes them into the export file. Past the
     * rows limit (never more than a sheet holds under the log and header rows) the rest go to
     * further files named from the export file: Orders.xls, Orders(1).xls, Orders(2).xls. Each
     * sheet has the log section, a blank row, the header row and then its share of the rows.
     * Returns true once every file reached its final write, even if some rows were not written.
     */
    public boolean export() {

        ObjectInputStream ois = null;
        boolean succeeded = false;

        try {

            ois = new ObjectInputStream(
                    new BufferedInputStream(new FileInputStream(block.getLastTempFile())));

            final int blockSize = block.getBlockSize();
            final int rowsLimit = Math.max(1, Math.min(
                    UISetting.getExportExcelRowsLimit(), getMaxSheetRows() - CONTENT_START_ROW));

            int counter = 0;
            for (int part = 0; part == 0 || counter < blockSize; part++) {

                final int end = Math.min(blockSize, counter + rowsLimit);
                try {
                    openBook(part == 0 ? exportFile : getPartFile(part));

                    // Layout: writeLog fills rows 0 to 2 and returns 3. writeHeader is given row 4,
                    // leaving row 3 blank, and returns 5 on success. Content then starts at row 5.

                    //log
                    int row = writeLog(0);

                    //header
                    row = writeHeader(row + 1); //shift for description

                    //content
                    counter = writeContent(ois, row, counter, end, blockSize);

                    // The three helpers log their own errors and return normally, so reaching
                    // this line counts as written even if some rows were not.
                    writeBook();
                } finally {
                    closeBook();
                }
                // The content stopped early (its error is logged): no further file.
                if (counter != end)
                    break;
            }

            succeeded = true;

        } catch (Throwable t) {

            LOG.error("error exporting", t);

        } finally {

            closeIO(ois);
        }
        return succeeded;
    }

    /**
     * The file of the given part, numbered like getExportFile's names: part 1 of Orders.xls is
     * Orders(1).xls in the same folder.
     */
    private File getPartFile(final int part) {
        final String name = exportFile.getName();
        final int dot = name.lastIndexOf('.');
        final String base = dot < 0 ? name : name.substring(0, dot);
        final String suffix = dot < 0 ? "" : name.substring(dot); //NOI18N
        return new File(exportFile.getAbsoluteFile().getParentFile(), base + LEFT_P + part + RIGHT_P + suffix);
    }

    /**
     * Writes label/value pairs for the block name, the user id and the current time in the default
     * SimpleDateFormat pattern, one pair per row in columns 0 and 1.
     */
    private int writeLog(int row) {
        try {
            try {
                
                final String exportedBy = applicationHome == null ?
                    null : applicationHome.getUserId();
                final String exportedAt = new SimpleDateFormat().format(new Date());

                addLabel(0, row, stringDescription, true);
                addLabel(1, row++, block.getBlockName(), false);

                addLabel(0, row, stringExportedBy, true);
                addLabel(1, row++, exportedBy, false);

                addLabel(0, row, stringExportedAt, true);
                addLabel(1, row++, exportedAt, false);
                
            } catch (Exception e) {
                LOG.error("error writing log", e);
            }
        } finally {
            // Returned from finally, so the caller always gets the row after the last pair
            // written, even after an exception; a full run from row 0 returns 3.
            return row;
        }
    }

    /**
     * Writes one bold header cell per model column, taking its text from the column model at the
     * same index. Returns the next free row, or the same row if writing fails.
     */
    private int writeHeader(int row) {
        try {
            try {
                
                final int columnCount = blockTablePM.getBlockTableModel().getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    final TableColumn tableColumn =
                            blockTablePM.getBlockTableColumnModel().getColumn(i);
                    final String headerValue = (String)tableColumn.getHeaderValue();

                    addLabel(tableColumn.getModelIndex(), row, headerValue, true);
                }
                
            } catch (Exception e) {
                LOG.error("error writing header", e);
                return row;
            }
        } catch (Throwable t) {
            return row;
        }
        return row + 1;
    }

    /**
     * Reads the objects from counter up to end from the temp file, one per sheet row, and writes
     * one cell per model column from the bean property named after the column. An exception stops
     * the loop and is logged, and rows already written stay. The count of objects read is
     * returned from finally.
     */
    private int writeContent(
            final ObjectInputStream ois,
            int row,
            int counter,
            final int end,
            final int blockSize) {

        try {
            try {

                final ValueContext[] valueContexts = block.getValueContexts();

                final int columnCount = blockTablePM.getBlockTableModel().getColumnCount();

                // counter grows before the row is written, so it is 1 during the first row, which
                // the progress formula relies on; a block size of 0 writes nothing.
                while (counter != end) {
                    
                    final Object object = ois.readObject();
                    counter++;

                    for (int i = 0; i < columnCount; i++) {
                        final String columnName = blockTablePM.getBlockTableModel().getColumnName(i);
                        // Columns the block does not allow to be viewed get a fixed mask string
                        // instead of their value. The mask is non-null, so it still passes through
                        // the column's transform.
                        final boolean viewAllowed = block.isViewFieldAllowed(columnName);
                        Object value = viewAllowed ?
                            PropertyUtils.getProperty(object, columnName) : MASK;
                        if (value != null) {

                            // A transform gets the raw value, the whole row object and the block's
                            // value contexts, and may return null, which is written as an empty
                            // cell.
                            final TransformSupport transformSupport = blockTablePM.getTransformSupport(i);
                            if (transformSupport != null)
                                value = transformSupport.transform( value, object, valueContexts);
                        }

                        // A renderer delegate registered for the column decides the value, as it
                        // does on screen; a masked value is not handed to it.
                        final RendererDelegate rendererDelegate =
                                rendererDelegates == null ? null : rendererDelegates.get(columnName);
                        if (viewAllowed && rendererDelegate != null)
                            value = rendererDelegate.render(value);

                        if (value == null) {
                            addLabel(i, row, null, false);
                        } else {

                            // Any Number subclass becomes a numeric cell through doubleValue;
                            // values that are neither numbers nor dates are written as their
                            // toString text.
                            if (Number.class.isAssignableFrom(value.getClass()))
                                addNumber(i, row, ((Number)value).doubleValue());
                            else if (value instanceof Date) {
                                calendar.setTime((Date) value);
                                // AM_PM 0 together with HOUR 0 means midnight in the default
                                // time zone. A value at 00:00:00.000 is written with the date
                                // format, while one at 10:30 uses the timestamp format.
                                if (calendar.get(Calendar.AM_PM) == 0 &&
                                        calendar.get(Calendar.HOUR) == 0 &&
                                        calendar.get(Calendar.MINUTE) == 0 &&
                                        calendar.get(Calendar.SECOND) == 0 &&
                                        calendar.get(Calendar.MILLISECOND) == 0)
                                    addLabel(i, row, dateFormat.format(value), false);
                                else
                                    addLabel(i, row, timestampFormat.format(value), false);
                            } else
                                addLabel(i, row, value.toString(), false);
                        }
                    }

                    row++;

                    // Percentage of rows done: with blockSize 4 the bar shows 25, 50, 75 and 100,
                    // and min caps it at 100.
                    progressBar.setValue(Math.min(100 * counter / blockSize, 100));
                }

                Arrays.fill(valueContexts, null);
                
            } catch (Exception e) {
                LOG.error("error writing content", e);
            }
        } finally {
            return counter;
        }
    }

    /**
     * The rows one sheet holds. ExporterXlsx overrides this and the workbook methods below.
     */
    int getMaxSheetRows() {
        return MAX_ROWS_XLS;
    }

    /**
     * Starts the workbook of one file with its single sheet and the three cell formats.
     */
    void openBook(final File file) throws Exception {

        final WorkbookSettings workbookSettings = new WorkbookSettings();
        workbookSettings.setArrayGrowSize(ARRAY_GROW_SIZE);
        workbookSettings.setInitialFileSize(INITIAL_FILE_SIZE);
        // Lets the library buffer the workbook in a temporary file instead of in memory while
        // writing.
        workbookSettings.setUseTemporaryFileDuringWrite(true);

        bos = new BufferedOutputStream(new FileOutputStream(file));
        book = Workbook.createWorkbook(bos, workbookSettings);
        sheet = book.createSheet(SHEET_NAME, 0);

        headerCellFormat = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD, false));
        stringCellFormat = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, 8, WritableFont.NO_BOLD, false));
        numberCellFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8, WritableFont.NO_BOLD, false),
            NumberFormats.DEFAULT);
        // Border and background setters can throw. A failure only loses styling: it is logged, and
        // writing continues with whatever was applied.
        try {
            headerCellFormat.setBackground(Colour.ICE_BLUE);
            headerCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            stringCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            numberCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
        } catch (Throwable t) {
            LOG.error("error setting cell color", t);
        }
    }

    /**
     * A text cell, bold on blue for the log labels and the header; null text gives an empty cell.
     */
    void addLabel(final int column, final int row, final String text, final boolean header) throws Exception {
        sheet.addCell(new Label(column, row, text, header ? headerCellFormat : stringCellFormat));
    }

    void addNumber(final int column, final int row, final double value) throws Exception {
        sheet.addCell(new jxl.write.Number(column, row, value, numberCellFormat));
    }

    void writeBook() throws Exception {
        book.write();
    }

    /**
     * Failures are logged, not thrown, so the next file and the temp file's stream are still
     * handled.
     */
    void closeBook() {
        // The workbook is closed before the output stream it writes into.
        if (book != null) {
            try {
                book.close();
            } catch (Exception e) {
                LOG.error("error closing book", e);
            }
        }
        closeIO(bos);
        bos = null;
        book = null;
        sheet = null;
    }

    private void closeIO(final Closeable closeable) {
        if (closeable == null)
            return;
        else {
            try {
                closeable.close();
            } catch (Exception e) {
                LOG.error("error closing IO", e);
            }
        }
    }

}
