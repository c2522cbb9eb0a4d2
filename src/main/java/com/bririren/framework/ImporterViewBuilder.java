/*
 * Builds an ImporterView around an Importer and shows it in a modal dialog whose close box runs
 * the view's exit action. From a Block, a new Importer is filled with the block's value contexts,
 * transforms, automators and validators, using a committing thread class named by a system
 * property. The simplified path shows a modal progress dialog while the block loads, then opens
 * the view in simplified mode once the block reports its data exhausted.
 */
package com.bririren.framework;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ImporterViewBuilder {

    public static synchronized void showImporterDialog(Block block, Properties config) {
        Class committingThreadClass;

        try {
            // An unset property gives null, and Class.forName(null) throws NullPointerException;
            // that and an unknown class are logged and no dialog is shown.
            committingThreadClass = Class.forName(System.getProperty(Block.IMPORTER_COMMITTING_THREAD_CLASS_NAME));
        } catch (ClassNotFoundException | NullPointerException ex) {
            LOG.error("error getting committing thread class", ex);
            return;
        }

        Importer importer = new Importer(block.getTemplateClass(), block.getDefaultsApplier(), committingThreadClass);

        ValueContext[] valueContexts = block.getValueContexts();

        for (ValueContext valueContext : valueContexts) {
            importer.addValueContext(valueContext);
        }

        // Each array slot is set to null once all its elements have been passed to the importer;
        // the same is done for the three arrays below.
        Arrays.fill(valueContexts, null);

        TransformSupport[] transformSupports = block.getTransformSupports();

        for (TransformSupport transformSupport : transformSupports) {
            importer.addTransformSupport(transformSupport);
        }

        Arrays.fill(transformSupports, null);

        Automator[] automators = block.getAutomators();

        for (Automator automator : automators) {
            importer.addAutomator(automator);
        }

        Arrays.fill(automators, null);

        Validator[] validators = block.getValidators();

        for (Validator validator : validators) {
            importer.addValidator(validator);
        }

        Arrays.fill(validators, null);
        
        showImporterDialog((ImporterView)buildImporterView(importer, config));
    }

    public static synchronized void showImporterDialog(Importer importer, Properties config) {
        showImporterDialog((ImporterView)buildImporterView(importer, config));
    }

    /**
     * Passes false, the full mode with both tables; the simplified path passes true.
     */
    public static synchronized View buildImporterView(Importer importer, Properties config) {
        return new ImporterView(new ImporterPM(importer, config, false));
    }

    public static synchronized void showSimplifiedImporterDialog(final Importer importer, final Block importingBlock, final Properties config) {
        //progress dialog begin
        JProgressBar progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        progressBar.setIndeterminate(true);

        // Modal with a null owner, centred on screen, and its close box does nothing, so the user
        // cannot dismiss it while loading.
        final JDialog progressDialog = new JDialog((Frame)null, ResourceBundle.getBundle("framework").getString("STRING_PLEASE_WAIT"), true);
        progressDialog.getContentPane().add(progressBar);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        //progress dialog end

        importer.setImportingBlock(importingBlock);

        importingBlock.addBlockListener(new BlockAdapter() {

            @Override
            public void blockInitiated(Block source) {
                // Showing a modal dialog blocks until it is disposed, so the call is posted to the
                // event thread and blockInitiated returns at once.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.setVisible(true);
                    }
                });
            }

            @Override
            public void blockDataExhausted(Block source) {
                progressDialog.dispose();

                showImporterDialog(new ImporterView(new ImporterPM(importer, config, true)));
            }

            @Override
            public void blockDataTruncated(Block source) {
                // Truncated data only cleans up the block; no importer dialog is opened in this
                // case.
                importingBlock.cleanup();
            }
        });

        importingBlock.loadData();
    }

    private static synchronized void showImporterDialog(final ImporterView importerView) {
        final JDialog dialog = new JDialog((Frame) null, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // The close box does not close the dialog directly; the exit action asks for
                // confirmation and disposes it only on YES.
                importerView.getExitAction().actionPerformed(null);
            }
        });
        dialog.getContentPane().add(importerView);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setTitle(Importer.class.getSimpleName());

        // setVisible blocks until the dialog is disposed, so cleanup in finally runs after it
        // closes, even if showing it throws; posting it lets the show methods return first.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    dialog.setVisible(true);
                } finally {
                    importerView.cleanup();
                }
            }
        });
    }
    private static final Log LOG = LogFactory.getLog(ImporterViewBuilder.class);
    private static final int WIDTH = 200;
    private static final int HEIGHT = 25;
}
