/*
 * Shows Save and Open dialogs through one shared JFileChooser and returns the chosen files, with
 * helpers that turn a suggested name into a usable file name. Every public method is static and
 * synchronized on the class, so calls take turns on the chooser. The chooser keeps its current
 * directory, filter and multi-selection setting between calls. Each chooser method sets the dialog
 * type and a filter from the suffix, shows the dialog and, on success, moves the current directory
 * to the chosen file's folder. The single-file methods also re-prompt on an existing file when
 * saving or on a missing file when opening.
 */
package com.bririren.framework;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtility {

	/**
	 * Three-argument form: Excel suffixes are handled as if specifySuffix were false.
	 */
	public static synchronized File chooseFileForCreation(
			Component parentComponent, final String suggestedName, String suffix) {
		return chooseFileForCreation(parentComponent, suggestedName, suffix, false);
	}
	
	/**
	 * With specifySuffix, an .xls or .xlsx suffix selects only the matching filter. Without it,
	 * the XLSX filter ends up selected, and that filter also decides the extension added to a bare
	 * name below.
	 */
	public static synchronized File chooseFileForCreation(
			Component parentComponent, final String suggestedName, String suffix, boolean specifySuffix) {
		FILE_CHOOSER.setDialogType(JFileChooser.SAVE_DIALOG);
		// A null suffix removes filtering; a suffix matching none of the branches leaves whatever
		// filter the shared chooser had from an earlier call.
		if (suffix == null) {
			FILE_CHOOSER.setFileFilter(null);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_DOC) || 
				suffix.trim().equalsIgnoreCase(SUFFIX_DOCX)) {
			FILE_CHOOSER.setFileFilter(FILTER_WORD);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_PDF)) {
			FILE_CHOOSER.setFileFilter(FILTER_PDF);
		} else if (specifySuffix && suffix.trim().equalsIgnoreCase(SUFFIX_XLS)) {
			FILE_CHOOSER.setFileFilter(FILTER_XLS);
		} else if (specifySuffix && suffix.trim().equalsIgnoreCase(SUFFIX_XLSX)) {
			FILE_CHOOSER.setFileFilter(FILTER_XLSX);
		} else if (!specifySuffix && (suffix.trim().equalsIgnoreCase(SUFFIX_XLS) || suffix.trim().equalsIgnoreCase(SUFFIX_XLSX))) {
			// The second setFileFilter replaces the first, leaving XLSX as the selected filter.
			FILE_CHOOSER.setFileFilter(FILTER_XLS);
			FILE_CHOOSER.setFileFilter(FILTER_XLSX);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_ZIP)) {
			FILE_CHOOSER.setFileFilter(FILTER_ZIP);
		}
		final String smoothedName = smoothFileName(suggestedName);
		// The suggested name is cleaned of path and reserved characters and offered in the
		// chooser's current directory.
		FILE_CHOOSER.setSelectedFile(new File(FILE_CHOOSER.getCurrentDirectory(), smoothedName));
		int userSelection = FILE_CHOOSER.showSaveDialog(parentComponent);
		// Only CANCEL_OPTION or a missing selection counts as cancelling.
		if (userSelection == JFileChooser.CANCEL_OPTION || 
				FILE_CHOOSER.getSelectedFile() == null)
			return null;
		// Non-Excel suffixes are appended when the path does not already end with them, ignoring
		// case: with ".pdf", report becomes report.pdf while Report.PDF is kept.
		File file = FILE_CHOOSER.getSelectedFile();
		// For Excel suffixes a name without .xls or .xlsx gets the extension of the selected filter.
		// For example "report" becomes "report.xlsx" under the XLSX filter and "report.xls" under
		// any other.
		if (suffix != null && (suffix.trim().equalsIgnoreCase(SUFFIX_XLS) || 
				suffix.trim().equalsIgnoreCase(SUFFIX_XLSX))) {
			final String name = file.getName().toLowerCase();
			if (name.endsWith(SUFFIX_XLS) || name.endsWith(SUFFIX_XLSX)) {
				// typed by the user, kept as it is
			} else if(FILE_CHOOSER.getFileFilter().equals(FILTER_XLSX))
				file = new File(file.getAbsolutePath() + SUFFIX_XLSX);
			else
				file = new File(file.getAbsolutePath() + SUFFIX_XLS);
		} else if (suffix != null &&
				!file.getAbsolutePath().toLowerCase().endsWith(suffix.toLowerCase()))
			file = new File(file.getAbsolutePath() + suffix);
		// On an existing file, any answer but Yes reopens the Save dialog through the two-argument
		// overload, starting again from the smoothed name. That retry has no parent component and
		// treats Excel suffixes as if specifySuffix were false; the nested synchronized call
		// proceeds because the lock is reentrant on the same thread. Yes keeps the file for
		// overwriting.
		if (file.exists()) {
			int decision = JOptionPane.showConfirmDialog(parentComponent, 
					BundleGetter.getBundle().getString("MESSAGE_CONFIRM_OVERWRITE_FILE"), 
					BundleGetter.getBundle().getString("STRING_SELECT_FILE"), 
					JOptionPane.YES_NO_OPTION);
			if (JOptionPane.YES_OPTION != decision)
				file = chooseFileForCreation(smoothedName, suffix);
			// Null here only when the retry ended in cancellation.
			if (file == null)
				return null;
		}
		// Remembering the folder makes the next dialog open where this file was chosen.
		FILE_CHOOSER.setCurrentDirectory(file.getParentFile());
		return file;
	}
	
	/**
	 * Unlike chooseFileForCreation, no suffix is appended and no overwrite check is made; the
	 * files come back as selected. For an Excel suffix the XLSX filter ends up selected.
	 */
	public static synchronized File[] chooseFileListForCreation(
			Component parentComponent, final String suggestedName, String suffix) {
		FILE_CHOOSER.setDialogType(JFileChooser.SAVE_DIALOG);
		// Multi-selection is left on in the shared chooser after this method returns.
		FILE_CHOOSER.setMultiSelectionEnabled(true);
		if (suffix == null) {
			FILE_CHOOSER.setFileFilter(null);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_DOC) ||
				suffix.trim().equalsIgnoreCase(SUFFIX_DOCX)) {
			FILE_CHOOSER.setFileFilter(FILTER_WORD);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_PDF)) {
			FILE_CHOOSER.setFileFilter(FILTER_PDF);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_XLS) ||
				suffix.trim().equalsIgnoreCase(SUFFIX_XLSX)) {
			FILE_CHOOSER.setFileFilter(FILTER_XLS);
			FILE_CHOOSER.setFileFilter(FILTER_XLSX);
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_ZIP)) {
			FILE_CHOOSER.setFileFilter(FILTER_ZIP);
		}
		final String smoothedName = smoothFileName(suggestedName);
		FILE_CHOOSER.setSelectedFile(new File(FILE_CHOOSER.getCurrentDirectory(), smoothedName));
		int userSelection = FILE_CHOOSER.showSaveDialog(parentComponent);
		// Cancelling yields an empty array here, whereas chooseFileListForOpening returns null.
		if (userSelection == JFileChooser.CANCEL_OPTION || 
				FILE_CHOOSER.getSelectedFile() == null)
			return new File[0];
		File[] fileList = FILE_CHOOSER.getSelectedFiles();
		// Only the first file's folder is remembered.
		if (fileList.length > 0)
			FILE_CHOOSER.setCurrentDirectory(fileList[0].getParentFile());
		return fileList;
	}
	
	public static synchronized File chooseFileForCreation(final String suggestedName, String suffix) {
		return chooseFileForCreation((Component)null, suggestedName, suffix);
	}
	
	public static synchronized File chooseFileForCreation(final String suggestedName, String suffix, boolean specifySuffix) {
		return chooseFileForCreation((Component)null, suggestedName, suffix, specifySuffix);
	}
	
	/**
	 * Opens with no filter, since the suffix passed on is null.
	 */
	public static synchronized File chooseFileForOpening(File suggestedFile) {
		return chooseFileForOpening(suggestedFile, null);
	}
	
	public static synchronized File chooseFileForOpening(
			Component parentComponent, File suggestedFile, String suffix) {
		// The filter is cleared first, so a suffix matching no branch opens unfiltered, unlike the
		// creation methods.
		FILE_CHOOSER.setDialogType(JFileChooser.OPEN_DIALOG);
		FILE_CHOOSER.setFileFilter(null);
		if (suffix == null) {
			FILE_CHOOSER.setFileFilter(null); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_DOC) ||
				suffix.trim().equalsIgnoreCase(SUFFIX_DOCX)) {
			FILE_CHOOSER.setFileFilter(FILTER_WORD); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_PDF)) {
			FILE_CHOOSER.setFileFilter(FILTER_PDF); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_XLS) ||
				suffix.trim().equalsIgnoreCase(SUFFIX_XLSX)) {
			// Opening uses the combined Excel filter, so .xls and .xlsx files are listed together.
			FILE_CHOOSER.setFileFilter(FILTER_EXCEL); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_ZIP)) {
			FILE_CHOOSER.setFileFilter(FILTER_ZIP); 
		}
		if (suggestedFile != null)
			FILE_CHOOSER.setSelectedFile(suggestedFile);
		int userSelection = FILE_CHOOSER.showOpenDialog(parentComponent);
		if (userSelection == JFileChooser.CANCEL_OPTION || 
				FILE_CHOOSER.getSelectedFile() == null)
			return null;
		File file = FILE_CHOOSER.getSelectedFile();
		// A chosen file that does not exist reopens the dialog through the one-argument overload,
		// with no parent, no filter and the original suggestion selected again. This repeats until
		// an existing file is chosen or the dialog is cancelled.
		if (!file.exists()) {
			file = chooseFileForOpening(suggestedFile);
			if (file == null)
				return null;
		}
		FILE_CHOOSER.setCurrentDirectory(file.getParentFile());
		return file;
	}
	
	/**
	 * Unlike chooseFileForOpening, the selected files are not checked for existence, and
	 * cancelling returns null rather than an empty array.
	 */
	public static synchronized File[] chooseFileListForOpening(
			Component parentComponent, File suggestedFile, String suffix) {
		FILE_CHOOSER.setDialogType(JFileChooser.OPEN_DIALOG);
		FILE_CHOOSER.setMultiSelectionEnabled(true);
		FILE_CHOOSER.setFileFilter(null);
		if (suffix == null) {
			FILE_CHOOSER.setFileFilter(null); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_DOC) ||
				suffix.trim().equalsIgnoreCase(SUFFIX_DOCX)) {
			FILE_CHOOSER.setFileFilter(FILTER_WORD); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_PDF)) {
			FILE_CHOOSER.setFileFilter(FILTER_PDF); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_XLS) ||
				suffix.trim().equalsIgnoreCase(SUFFIX_XLSX)) {
			FILE_CHOOSER.setFileFilter(FILTER_EXCEL); 
		} else if (suffix.trim().equalsIgnoreCase(SUFFIX_ZIP)) {
			FILE_CHOOSER.setFileFilter(FILTER_ZIP); 
		}
		if (suggestedFile != null)
			FILE_CHOOSER.setSelectedFile(suggestedFile);
		int userSelection = FILE_CHOOSER.showOpenDialog(parentComponent);
		if (userSelection == JFileChooser.CANCEL_OPTION || 
				FILE_CHOOSER.getSelectedFile() == null)
			return null;
		File[] fileList = FILE_CHOOSER.getSelectedFiles();
		if (fileList.length > 0)
			FILE_CHOOSER.setCurrentDirectory(fileList[0].getParentFile());
		return fileList;
	}
	
	public static synchronized File chooseFileForOpening(File suggestedFile, String suffix) {
		return chooseFileForOpening((Component)null, suggestedFile, suffix);
	}
	
	/**
	 * Null or blank names become "File"; otherwise each reserved character is replaced with a dot,
	 * so "a/b:c?" becomes "a.b.c.". Testing the original name is enough because a dot is not
	 * itself a reserved token.
	 */
	public static synchronized String smoothFileName(String fileName) {
		if (fileName == null || fileName.trim().isEmpty())
			return defaultFileName;
		String smoothedName = fileName;
		for (String badToken : BAD_TOKENS)
			if (fileName.contains(badToken))
				smoothedName = smoothedName.replace(
						badToken, REPLACED_TOKEN);
		return smoothedName;
	}
	
	/**
	 * Same as smoothFileName except that reserved characters are dropped, so "a/b:c" becomes
	 * "abc". A name made only of reserved characters, such as "//", comes back empty, while null
	 * or blank still gives "File".
	 */
	public static synchronized String smoothFileNameWithEmpty(String fileName) {
		if (fileName == null || fileName.trim().isEmpty())
			return defaultFileName;
		String smoothedName = fileName;
		for (String badToken : BAD_TOKENS)
			if (fileName.contains(badToken))
				smoothedName = smoothedName.replace(
						badToken, REPLACED_TOKEN_EMPTY);
		return smoothedName;
	}
	
	
	private static final Log LOG = LogFactory.getLog(FileUtility.class);
	
	private static final JFileChooser FILE_CHOOSER;

	static {
			// Any Throwable from the default constructor is caught, errors included, and only a
			// debug line without the exception is logged.
			JFileChooser fileChooser;
			try{
				fileChooser=new JFileChooser();
			}catch (Throwable t) {
				// Fall back to a chooser opened at the launch directory
				fileChooser=new JFileChooser(new File(System.getProperty("user.dir")));
				LOG.debug("redirected to launch directory");
			}
			FILE_CHOOSER=fileChooser;
		// Defaults for every dialog: hidden files are not listed, dragging is off, only files can
		// be chosen, and one file at a time until a list method turns on multi-selection.
		FILE_CHOOSER.setFileHidingEnabled(true);
		FILE_CHOOSER.setDragEnabled(false);
		FILE_CHOOSER.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FILE_CHOOSER.setMultiSelectionEnabled(false);
	}
	
	public static final String SUFFIX_XLS = ".xls";
	public static final String SUFFIX_XLSX = ".xlsx";
	public static final String SUFFIX_DOC = ".doc";
	public static final String SUFFIX_DOCX = ".docx";
	public static final String SUFFIX_PDF = ".pdf";
	public static final String SUFFIX_ZIP = ".zip";
	
	private static final String defaultFileName = "File";
	
	private static final String REPLACED_TOKEN = "."; 
	private static final String REPLACED_TOKEN_EMPTY = ""; 
	/**
	 * Path separators and characters reserved in file names, plus carriage return, newline, tab
	 * and backspace.
	 */
	private static final String[] BAD_TOKENS = {
		"/", "\\", ":", "*", "?", "\"", "<", ">", "|", "\r", "\n", "\t", "\b"
		};
	
	/**
	 * Used only by the opening methods; creation uses the separate XLS and XLSX filters so that
	 * the selected filter can decide the extension.
	 */
	private static final FileNameExtensionFilter FILTER_EXCEL = 
		new FileNameExtensionFilter(
				"Microsoft Office Excel Workbook (*.xls; *.xlsx)", "xls", "xlsx");
	private static final FileNameExtensionFilter FILTER_WORD = 
		new FileNameExtensionFilter(
				"Microsoft Office Word Document (*.doc; *.docx)", "doc", "docx");
	private static final FileNameExtensionFilter FILTER_PDF = 
		new FileNameExtensionFilter(
				"Adobe Acrobat Document (*.pdf)", "pdf");
	private static final FileNameExtensionFilter FILTER_ZIP = 
		new FileNameExtensionFilter(
				"ZIP Compressed file (*.zip)", "zip");
	private static final FileNameExtensionFilter FILTER_XLS = 
		new FileNameExtensionFilter(
				"Microsoft Office Excel 97-2003 Workbook"+"(*.xls)", "xls");
	private static final FileNameExtensionFilter FILTER_XLSX = 
		new FileNameExtensionFilter(
				"Microsoft Office Excel Workbook"+"(*.xlsx)", "xlsx");
}
