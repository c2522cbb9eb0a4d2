package com.bririren.framework;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * Static entry point that shows the column configuration of a block table in a modal dialog.
 */
public final class ColumnConfigViewBuilder {

    /**
     * Blocks until the dialog is closed. OK writes the sequence and sortings back through the
     * block table PM (saved to the user config, table rebuilt and reloaded); Cancel, Escape and
     * the close box change nothing. The view is cleaned up either way.
     */
    public static synchronized void showColumnConfigDialog(Block block, Properties blockConfig, BlockTablePM blockTablePM) {
        final ColumnConfigView columnConfigView = new ColumnConfigView(new ColumnConfigPM(block, blockConfig, blockTablePM));

        final JDialog dialog = new JDialog((Frame) null, ResourceBundle.getBundle("framework").getString("ACTION_CONFIG_TABLE"), true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                columnConfigView.getCancelAction().actionPerformed(null);
            }
        });
        dialog.getContentPane().add(columnConfigView);
        dialog.pack();
        dialog.setLocationRelativeTo(null);

        try {
            dialog.setVisible(true);
        } finally {
            columnConfigView.cleanup();
        }
    }

    private ColumnConfigViewBuilder() {
    }
}
