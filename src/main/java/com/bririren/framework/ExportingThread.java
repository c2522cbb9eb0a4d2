/*
 * Writes a block's rows into a single-sheet Excel workbook on a background thread while a modal
 * progress dialog is shown. The constructor builds the dialog and the Exporter that writes the
 * workbook (the same writer ExportUtility uses). run has it write a three-row log section, one
 * blank row, a header row, and then one sheet row for each serialized object read from the
 * block's temp file, and then disposes the dialog. Only a run that reaches the final write offers
 * to open the file.
 */
package com.bririren.framework;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ExportingThread extends Thread {

    private static final Log LOG = LogFactory.getLog(ExportingThread.class);

    private static final int WIDTH = 200;
    private static final int HEIGHT = 25;
    private static final int MIN = 0;
    private static final int MAX = 100;

    private final File exportFile;

    private final JProgressBar progressBar;
    private final JDialog progressDialog;
    
    private final Exporter exporter;

    private final String stringPleaseWait =
            BundleGetter.getBundle().getString("STRING_PLEASE_WAIT");
    private final String stringExport =
            BundleGetter.getBundle().getString("STRING_EXPORT");
    private final String messageOpenExportedFile =
            BundleGetter.getBundle().getString("MESSAGE_OPEN_EXPORTED_FILE");
    
    /**
     * Builds everything run needs on the calling thread, before the thread is started.
     */
    public ExportingThread(
            final Block block,
            final BlockTablePM blockTablePM,
            final File exportFile) {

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

        exporter = new Exporter(block, blockTablePM, null, exportFile, progressBar);
    }

    @Override
    public void run() {
        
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

            succeeded = exporter.export();
            
        } catch (Throwable t) {

            LOG.error("error exporting", t);

        } finally {

            progressDialog.dispose();

            // promptOpening runs on this worker thread, after the progress dialog is gone.
            if (succeeded)
                promptOpening();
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
