package com.bririren.framework;

import java.awt.Frame;

import javax.swing.JDialog;

public class LOVViewBuilder {

    /**
     * Creates a list of value dialog and waits for user input.
     */
    public synchronized static Object showLOVDialog(LOVBean lovBean, ValueContext[] valueContexts, String initialFilterString) {
        final LOVView lov = new LOVView(lovBean, valueContexts, initialFilterString);
        final JDialog jDialog = new JDialog((Frame) null, true);
        jDialog.getContentPane().add(lov);
        jDialog.pack();
        jDialog.setLocationRelativeTo(null);
        // Closing from the title bar does nothing, so only OK or Cancel end the modal wait. Null
        // is returned on cancel and also when the chosen value is null.
        jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        jDialog.setVisible(true);
        // The value is read before cleanup, which saves the layout and empties the selection.
        final Object selectedValue = lov.isCancelled() ? null : lov.getSelectedValue();
        lov.cleanup();
        return selectedValue;
    }
}
