package com.bririren.framework;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JProgressBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Writes the same sheet as Exporter (log rows, header, one row per block row, the same values and
 * the same splitting past the rows limit) into .xlsx files through Apache POI. The workbook is a
 * streaming one, so only a window of rows is held in memory however large the block is.
 */
class ExporterXlsx extends Exporter {

    private static final Log LOG = LogFactory.getLog(ExporterXlsx.class);

    private static final String SHEET_NAME = "Sheet1"; //NOI18N
    private static final String FONT_NAME = "Arial"; //NOI18N
    private static final short FONT_HEIGHT = 8;
    private static final int MAX_ROWS_XLSX = 1048576;

    private File file;
    private SXSSFWorkbook book;
    private Sheet sheet;
    private CellStyle headerCellStyle;
    private CellStyle stringCellStyle;
    private CellStyle numberCellStyle;

    ExporterXlsx(
            final Block block,
            final BlockTablePM blockTablePM,
            final Properties blockConfig,
            final File exportFile,
            final JProgressBar progressBar) {
        super(block, blockTablePM, blockConfig, exportFile, progressBar);
    }

    @Override
    int getMaxSheetRows() {
        return MAX_ROWS_XLSX;
    }

    @Override
    void openBook(final File file) throws Exception {
        this.file = file;
        book = new SXSSFWorkbook();
        sheet = book.createSheet(SHEET_NAME);

        final Font headerFont = book.createFont();
        headerFont.setFontName(FONT_NAME);
        headerFont.setFontHeightInPoints(FONT_HEIGHT);
        headerFont.setBold(true);
        final Font plainFont = book.createFont();
        plainFont.setFontName(FONT_NAME);
        plainFont.setFontHeightInPoints(FONT_HEIGHT);

        headerCellStyle = createBorderedStyle(headerFont);
        headerCellStyle.setFillForegroundColor(IndexedColors.PALE_BLUE.getIndex());
        headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        stringCellStyle = createBorderedStyle(plainFont);
        numberCellStyle = createBorderedStyle(plainFont);
    }

    private CellStyle createBorderedStyle(final Font font) {
        final CellStyle cellStyle = book.createCellStyle();
        cellStyle.setFont(font);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        return cellStyle;
    }

    @Override
    void addLabel(final int column, final int row, final String text, final boolean header) {
        final Cell cell = createCell(column, row, header ? headerCellStyle : stringCellStyle);
        if (text != null)
            cell.setCellValue(text);
    }

    @Override
    void addNumber(final int column, final int row, final double value) {
        createCell(column, row, numberCellStyle).setCellValue(value);
    }

    /**
     * Rows are written in ascending order, so the row asked for is either the last one created,
     * still in the streaming window, or a new one.
     */
    private Cell createCell(final int column, final int rowIndex, final CellStyle cellStyle) {
        Row row = sheet.getRow(rowIndex);
        if (row == null)
            row = sheet.createRow(rowIndex);
        final Cell cell = row.createCell(column);
        cell.setCellStyle(cellStyle);
        return cell;
    }

    @Override
    void writeBook() throws Exception {
        final OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            book.write(os);
        } finally {
            os.close();
        }
    }

    /**
     * Also deletes the temporary files the streaming workbook keeps its flushed rows in.
     */
    @Override
    void closeBook() {
        if (book == null)
            return;
        try {
            book.dispose();
            book.close();
        } catch (Exception e) {
            LOG.error("error closing book", e);
        }
        book = null;
        sheet = null;
    }
}
