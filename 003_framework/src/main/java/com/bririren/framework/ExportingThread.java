/*
 * Writes a block's rows into a single-sheet Excel workbook on a background thread while a modal
 * progress dialog is shown. The constructor builds the dialog and three cell formats, and looks up
 * the application home from the block's value contexts. run opens the export file and the block's
 * temp file. It writes a three-row log section, leaves one blank row, writes a header row, and
 * then writes one sheet row for each serialized object read from the temp file. The workbook and
 * streams are closed in a fixed order and the dialog is disposed. Only a run that reaches the
 * final write offers to open the file.
 */
package com.bririren.framework;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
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

class ExportingThread extends Thread {

    private static final Log LOG = LogFactory.getLog(ExportingThread.class);

    private static final int WIDTH = 200;
    private static final int HEIGHT = 25;
    private static final int MIN = 0;
    private static final int MAX = 100;

    private static final String SHEET_NAME = "Sheet1"; //NOI18N
    
    private static final int ARRAY_GROW_SIZE = 0;
    /**
     * The initial file size passed to WorkbookSettings: 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static final int INITIAL_FILE_SIZE = 10 *1024 *1024;
    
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
    private final JDialog progressDialog;
    
    private final WritableCellFormat headerCellFormat;
    private final WritableCellFormat stringCellFormat;
    private final WritableCellFormat numberCellFormat;

    private final String stringDescription =
            BundleGetter.getBundle().getString("STRING_DESCRIPTION");
    private final String stringExportedBy =
            BundleGetter.getBundle().getString("STRING_EXPORTED_BY");
    private final String stringExportedAt =
            BundleGetter.getBundle().getString("STRING_EXPORTED_AT");
    private final String stringPleaseWait =
            BundleGetter.getBundle().getString("STRING_PLEASE_WAIT");
    private final String stringExport =
            BundleGetter.getBundle().getString("STRING_EXPORT");
    private final String messageOpenExportedFile =
            BundleGetter.getBundle().getString("MESSAGE_OPEN_EXPORTED_FILE");
    
    private final ApplicationHome applicationHome;

    /**
     * Builds everything run needs on the calling thread, before the thread is started.
     */
    public ExportingThread(
            final Block block,
            final BlockTablePM blockTablePM,
            final File exportFile) {

        this.block = block;
        this.blockTablePM = blockTablePM;
        this.exportFile = exportFile;

        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
        progressBar.setMinimum(MIN);
        progressBar.setMaximum(MAX);

        // Modal and without an owner frame. The close button does nothing, so the dialog goes away
        // only when run disposes it.
        progressDialog = new JDialog((Frame)null, stringPleaseWait, true);
        progressDialog.getContentPane().add(progressBar);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        headerCellFormat = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD, false));
        stringCellFormat = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, 8, WritableFont.NO_BOLD, false));
        numberCellFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8, WritableFont.NO_BOLD, false),
            NumberFormats.DEFAULT);
        // Border and background setters can throw. A failure only loses styling: it is logged, and
        // construction continues with whatever was applied.
        try {
            headerCellFormat.setBackground(Colour.ICE_BLUE);
            headerCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            stringCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            numberCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
        } catch (Throwable t) {
            LOG.error("error setting cell color", t);
        }

        final ValueContext[] valueContexts = this.block.getValueContexts();
        // May be null, in which case writeLog writes an empty Exported By value. Only this result
        // is kept; the entries of the array received are then set to null.
        applicationHome =
                ValueContextUtility.findApplicationHome(valueContexts);
        Arrays.fill(valueContexts, null);
    }

    @Override
    public void run() {
        
        WritableWorkbook book = null;
        BufferedOutputStream bos = null;
        ObjectInputStream ois = null;
        boolean succeeded = false;

        try {

            // Shown later on the event thread because the modal setVisible blocks until dispose;
            // the writing below goes on in this thread meanwhile.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setVisible(true);
                }
            });

            bos = new BufferedOutputStream(new FileOutputStream(exportFile));
            ois = new ObjectInputStream(
                    new BufferedInputStream(new FileInputStream(block.getLastTempFile())));
            

            final WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setArrayGrowSize(ARRAY_GROW_SIZE);
            workbookSettings.setInitialFileSize(INITIAL_FILE_SIZE);
            // Lets the library buffer the workbook in a temporary file instead of in memory while
            // writing.
            workbookSettings.setUseTemporaryFileDuringWrite(true);

            book = Workbook.createWorkbook(bos, workbookSettings);

            // Layout: writeLog fills rows 0 to 2 and returns 3. writeHeader is given row 4,
            // leaving row 3 blank, and returns 5 on success. Content then starts at row 5.
            final WritableSheet sheet = book.createSheet(SHEET_NAME, 0);

            //log
            int row = writeLog(sheet, 0);
            
            //header
            row = writeHeader(sheet, row + 1); //shift for description
            
            //content
            writeContent(ois, sheet, row);

            // The three helpers log their own errors and return normally, so reaching this line
            // sets succeeded even if some rows were not written.
            book.write();

            succeeded = true;
            
        } catch (Throwable t) {

            LOG.error("error exporting", t);

        } finally {

            // The workbook is closed before the output stream it writes into. Each close logs its
            // own failure, so the later ones still run.
            closeBook(book);
            closeIO(bos);
            closeIO(ois);

            progressDialog.dispose();

            // promptOpening runs on this worker thread, after the progress dialog is gone.
            if (succeeded)
                promptOpening();
        }
    }
    
    /**
     * Writes label/value pairs for the block name, the user id and the current time in the default
     * SimpleDateFormat pattern, one pair per row in columns 0 and 1.
     */
    private int writeLog(final WritableSheet sheet, int row) {
        try {
            try {
                
                final String exportedBy = applicationHome == null ?
                    null : applicationHome.getUserId();
                final String exportedAt = new SimpleDateFormat().format(new Date());

                sheet.addCell(new Label(0, row, stringDescription, headerCellFormat));
                sheet.addCell(new Label(1, row++, block.getEffectiveName(), stringCellFormat));

                sheet.addCell(new Label(0, row, stringExportedBy, headerCellFormat));
                sheet.addCell(new Label(1, row++, exportedBy, stringCellFormat));

                sheet.addCell(new Label(0, row, stringExportedAt, headerCellFormat));
                sheet.addCell(new Label(1, row++, exportedAt, stringCellFormat));
                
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
    private int writeHeader(final WritableSheet sheet, int row) {
        try {
            try {
                
                final int columnCount = blockTablePM.getBlockTableModel().getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    final TableColumn tableColumn =
                            blockTablePM.getBlockTableColumnModel().getColumn(i);
                    final String headerValue = (String)tableColumn.getHeaderValue();

                    sheet.addCell(new Label(i, row, headerValue, headerCellFormat));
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
     * Reads exactly getBlockSize objects from the temp file, one per sheet row, and writes one
     * cell per model column from the bean property named after the column. An exception stops the
     * loop and is logged, and rows already written stay. The row after the last full row is
     * returned from finally.
     */
    private int writeContent(
            final ObjectInputStream ois,
            final WritableSheet sheet,
            int row) {

        try {
            try {

                final ValueContext[] valueContexts = block.getValueContexts();

                final int columnCount = blockTablePM.getBlockTableModel().getColumnCount();
                final int blockSize = block.getBlockSize();

                int counter = 0;
                // Post-increment: counter is compared before it grows, so the loop runs blockSize
                // times and counter is 1 during the first row, which the progress formula relies
                // on; a block size of 0 writes nothing.
                while (counter++ != blockSize) {
                    
                    final Object object = ois.readObject();

                    for (int i = 0; i < columnCount; i++) {
                        final String columnName = blockTablePM.getBlockTableModel().getColumnName(i);
                        // Columns the block does not allow to be viewed get a fixed mask string
                        // instead of their value. The mask is non-null, so it still passes through
                        // the column's transform.
                        Object value = block.isViewFieldAllowed(columnName) ?
                            PropertyUtils.getProperty(object, columnName) : "******"; //NOI18N
                        if (value == null) {
                            sheet.addCell(new Label(i, row, null, stringCellFormat));
                        } else {

                            // A transform gets the raw value, the whole row object and the block's
                            // value contexts, and may return null, which is written as an empty
                            // cell.
                            final TransformSupport transformSupport = blockTablePM.getTransformSupport(i);
                            if (transformSupport != null)
                                value = transformSupport.transform( value, object, valueContexts);

                            if (value == null) {
                                sheet.addCell(new Label(i, row, null, stringCellFormat));
                            } else {

                                // Any Number subclass becomes a numeric cell through doubleValue;
                                // values that are neither numbers nor dates are written as their
                                // toString text.
                                if (Number.class.isAssignableFrom(value.getClass()))
                                    sheet.addCell(new jxl.write.Number(i, row, ((Number)value).doubleValue(), numberCellFormat));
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
                                        sheet.addCell(new Label(i, row, dateFormat.format(value), stringCellFormat));
                                    else
                                        sheet.addCell(new Label(i, row, timestampFormat.format(value), stringCellFormat));
                                } else
                                    sheet.addCell(new Label(i, row, value.toString(), stringCellFormat));
                            }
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
            return row;
        }
    }

    /**
     * Failures are logged, not thrown, so the streams closed after the workbook are still closed.
     */
    private void closeBook(final WritableWorkbook book) {
        if (book == null)
            return;

        try {
            book.close();
        } catch (Exception e) {
            LOG.error("error closing book", e);
        }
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

    /**
     * Offers to open the written file with the system's default application, but only where the
     * desktop OPEN action is supported. Answering No or closing the prompt leaves the file
     * unopened.
     */
    private void promptOpening() {

        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
            return;

        final int decision = JOptionPane.showConfirmDialog(
                null,
                messageOpenExportedFile,
                stringExport,
                JOptionPane.YES_NO_OPTION);

        if (JOptionPane.YES_OPTION != decision)
            return;

        try {
            // A failure to open is only logged; the export itself has already completed.
            Desktop.getDesktop().open(exportFile);
        } catch (IOException e) {
            LOG.error("error opening file", e);
        }
    }

}
