/*
 * Lets the user choose a target .xls file for a block's table, then hands the export to a
 * background ExportingThread. The class keeps one shared, pre-configured save dialog. export first
 * checks that the block's last temp file still exists. getExoprtFile then proposes a name not
 * already used in the dialog's current directory, and keeps asking until the user picks a file
 * that does not exist or cancels. The chosen folder is remembered for the next call.
 */
package com.bririren.framework;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exporting Excel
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

        final File exportFile = getExoprtFile(block);
        if (exportFile == null)
            return;

        final ExportingThread exportingThread =
                new ExportingThread(block, blockTablePM, exportFile);

        // Started only after the save dialog has closed, so this method returns at once while the
        // workbook is written on the new thread.
        exportingThread.start();
    }
    
    private static File getExoprtFile(final Block block) {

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

        String fileName = block.getEffectiveName() + SUFFIX;
        int counter = 1;
        // Example: with Orders.xls and Orders(1).xls present, the loop tries Orders.xls, then
        // Orders(1).xls, and settles on Orders(2).xls.
        while (upperCaseNames.contains(fileName.toUpperCase()))
            fileName = block.getEffectiveName() + LEFT_P + (counter++) + RIGHT_P + SUFFIX;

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
            file = getExoprtFile(block);
            if (file == null)
                return null;
        }
        
        // Stores the chosen file's folder so the next export's name check and dialog start there.
        FILE_CHOOSER.setCurrentDirectory(file.getParentFile());

        return file;
    }

}
