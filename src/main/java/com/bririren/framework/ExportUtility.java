/*
 * Exports a block's rows to a spreadsheet file behind a modal progress dialog. export picks the
 * block to write: a separately loaded export block when the source is paginatable, otherwise the
 * block itself. It builds the dialog and shows it later on the event thread. Once the dialog
 * opens, a background thread runs the xlsx or the default exporter, closes the dialog, offers to
 * open the file on success, and cleans up any separate export block. createProgressDialog finds
 * the dialog owner, and promptOpening asks whether to open the file.
 */
package com.bririren.framework;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ExportUtility {
	
	/**
	 * Same as the five-argument form with no parent view, so the progress dialog gets no owner
	 * dialog.
	 */
	public static void export(
			Block block, BlockTablePM blockTablePM, Properties blockConfig, File exportFile) {
		export(null, block, blockTablePM, blockConfig, exportFile);
	}
	
	public static void export(final View parentView, final Block block, 
			final BlockTablePM blockTablePM, final Properties blockConfig, final File exportFile) {
		final ResourceBundle bundle = BundleGetter.getBundle();
		final Block exportBlock;
		// A paginatable block is exported through a separate block built and loaded by
		// createAndLoadExportBlock. That block takes over the source's content-maintained flag and
		// each of its renderer delegates.
		if (block.isPaginatable()) {
			exportBlock = block.createAndLoadExportBlock();
			exportBlock.getCriteria().setContentMaintained(
					block.getCriteria().isContentMaintained());
			if (block.getRendererDelegatesCopy() != null) {
				Map<String, RendererDelegate> rendererDelegates = block.getRendererDelegatesCopy();
				for (String fieldName : rendererDelegates.keySet())
				{
					exportBlock.registerRendererDelegate(fieldName, rendererDelegates.get(fieldName));
				}
			}
		} else
			exportBlock = block;
		final JProgressBar progressBar = createProgressBar();
		final JDialog progressDialog = 
			createProgressDialog(parentView, progressBar, bundle.getString("STRING_EXPORTING"));
		// The export starts only once the modal dialog has opened. setVisible blocks its caller
		// for a modal dialog, so the work runs on its own thread, and disposing the dialog from
		// that thread is what ends the modal wait.
		progressDialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent we) {
				Thread thread = new Thread() {
					public void run() {
						boolean succeeded = false;
						try {
							// The test is on the lower-cased name ending in xlsx, so REPORT.XLSX
							// goes to ExporterXlsx and report.xls to Exporter.
							if(exportFile.getName().toLowerCase().endsWith("xlsx"))
							{
								succeeded =
									new ExporterXlsx(exportBlock, blockTablePM, blockConfig, exportFile, progressBar).export();
							}
							else
							{
								succeeded =
									new Exporter(exportBlock, blockTablePM, blockConfig, exportFile, progressBar).export();
							}
						} finally {
							// These steps also run when an exporter throws, so the bar is filled,
							// the dialog is closed and a separate export block is cleaned up; the
							// open prompt is shown only when export returned true.
							progressBar.setValue(progressBar.getMaximum());
							progressDialog.dispose();
							// The note on more than one file counts the rows exported, which for a
							// paginatable block are the export block's.
							if (succeeded)
								promptOpening(parentView, exportBlock, exportFile);
							if (exportBlock != block)
								exportBlock.cleanup();
						}
					}
				};
				thread.start();
			}
		});
		// Showing the dialog is deferred to the event thread, so export returns at once, before
		// any exporting has run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressDialog.setAlwaysOnTop(
						UISetting.boolFinalUIAlwaysOnTop()); 
				progressDialog.setVisible(true);
			}
		});
	}
	
	private static JProgressBar createProgressBar() {
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(false);
		progressBar.setMinimum(MIN);
		progressBar.setMaximum(MAX);
		return progressBar;
	}
	
	/**
	 * The owner is the nearest JDialog among the view's ancestors, starting from its parent; with
	 * no such ancestor, or a null view, the dialog has no owner frame. It is modal, centred on the
	 * screen and ignores the window close button, so only the export thread dismisses it.
	 */
	private static JDialog createProgressDialog(
			View view, JProgressBar progressBar, String title) {
		JDialog parentDialog = null;
		Container container = view;
		while (true) {
			container = container == null ? null : container.getParent();
			if (container == null)
				break;
			if (container instanceof JDialog) {
				parentDialog = (JDialog)container;
				break;
			}
		}
		final JDialog progressDialog;
		if (parentDialog == null)
			progressDialog = new JDialog(
					(Frame)null, title, true);
		else
			progressDialog = new JDialog(
					parentDialog, title, true);
		progressDialog.getContentPane().add(progressBar);
		progressDialog.pack();
		progressDialog.setLocationRelativeTo(null);
		progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		return progressDialog;
	}

	private static void promptOpening(View view, final Block block, File exportFile) {
		// Returns quietly where the platform cannot open files through Desktop.
		if (!Desktop.isDesktopSupported() || 
				!Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			return;
		// When the block holds more rows than the configured limit, the note is appended as
		// message + " (" + note + ")"; otherwise the plain message is shown.
		int blockSize = block.getBlockSize();
		int decision = JOptionPane.showConfirmDialog(view, 
			blockSize > ROWS_LIMIT ? 
				messageOpenExportedFile + LEFT_P + messageExportedMoreThanOneFiles + RIGHT_P : 
				messageOpenExportedFile,
			stringExport, JOptionPane.YES_NO_OPTION);
		if (JOptionPane.YES_OPTION != decision)
			return;
		// A failure to open the file is only logged; the export itself has already succeeded.
		try {
			Desktop.getDesktop().open(exportFile);
		} catch (IOException ex) {
			LOG.error("error opening file", ex);
		}
	}
	
	private static final Log LOG = LogFactory.getLog(ExportUtility.class);
	
	private static final ResourceBundle bundle = BundleGetter.getBundle();
	
	private static final int WIDTH = 200;
	private static final int HEIGHT = 25;
	/**
	 * The bar runs from 0 to 100 and is set to its maximum when the export finishes.
	 */
	private static final int MIN = 0;
	private static final int MAX = 100;
	
	/**
	 * Read once from UISetting when the class loads.
	 */
	private static final int ROWS_LIMIT = UISetting.getExportExcelRowsLimit(); 
	private static final int MAX_ROWS_XLS2003 = 65536;
	
	private static final String messageOpenExportedFile = bundle.getString("MESSAGE_OPEN_EXPORTED_FILE");
	private static final String messageExportedMoreThanOneFiles = bundle.getString("MESSAGE_EXPORTED_MORE_THAN_ONE_FILES");
	private static final String stringExport = bundle.getString("STRING_EXPORT");

	
	private static final String LEFT_P = " (";
	private static final String RIGHT_P = ")";
}
