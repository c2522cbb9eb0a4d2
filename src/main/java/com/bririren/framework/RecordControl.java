/*
 * Runs record locking, unlocking and committing, which subclasses implement in the do* methods, on
 * a worker thread. Meanwhile a modal "please wait" dialog with an indeterminate progress bar
 * blocks the caller. Each public method builds the dialog, starts the worker once the dialog
 * opens, and returns after the worker has disposed it, yielding the do* method's boolean result.
 */
package com.bririren.framework;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RecordControl {

    //------------------------
    //-- static fields and constants -----------------------------------------
    //------------------------

    private static final Log LOG = LogFactory.getLog(RecordControl.class);

    /**
     * Preferred progress bar size in pixels; pack sizes the dialog around it.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 25;

    //------------------------
    //-- methods -------------------------------------------------------------
    //------------------------

    protected abstract boolean doLockRecords(Class beanClass,
            ValueContext[] valueContexts, Object... records);

    protected abstract boolean doUnlockRecords(Class beanClass,
            ValueContext[] valueContexts, Object... records);

    protected abstract boolean doCommitRecords(Class beanClass,
            ValueContext[] valueContexts, Object[] insertingRecords,
            Object[] updatingRecords, Object[] removingRecords);

    public boolean lockRecords(Class beanClass, ValueContext[] valueContexts,
            Object... records) {
        return lock(true, beanClass, valueContexts, records);
    }

    public boolean unlockRecords(Class beanClass, ValueContext[] valueContexts,
            Object... records) {
        return lock(false, beanClass, valueContexts, records);
    }

    public boolean commitRecords(Class beanClass, ValueContext[] valueContexts,
            Object[] insertingRecords, Object[] updatingRecords, Object[] removingRecords) {
        final JProgressBar progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        progressBar.setIndeterminate(true);
        // The title comes from the "framework" resource bundle. A missing bundle or key throws
        // before any work starts.
        final JDialog progressDialog = new JDialog((Frame)null, ResourceBundle.getBundle("framework").getString("STRING_PLEASE_WAIT"), true);
        progressDialog.getContentPane().add(progressBar);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        // The user cannot close the dialog, so it stays up until the worker disposes it.
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // A one-element array lets the anonymous Runnable store the result. It stays false if the
        // do* method throws.
        final boolean[] result = new boolean[]{false};
        // the work starts once the modal dialog is shown and closes it when done
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = doCommitRecords(beanClass, valueContexts, insertingRecords, updatingRecords, removingRecords);
                } finally {
                    progressDialog.dispose();
                }
            }
        });
        // Starting the worker only after the window has opened means dispose cannot come before
        // setVisible. Otherwise the modal dialog would stay open with nothing to close it.
        progressDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                thread.start();
            }
        });

        // Blocks, as a modal dialog does, until the worker's finally block disposes the dialog;
        // only then is result read.
        progressDialog.setVisible(true);
        return result[0];
    }

    /**
     * Shared by lockRecords and unlockRecords, where the flag picks doLockRecords or
     * doUnlockRecords. The dialog handling matches commitRecords.
     */
    private boolean lock(final boolean lock, final Class beanClass,
            final ValueContext[] valueContexts, final Object... records) {
        final JProgressBar progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        progressBar.setIndeterminate(true);
        final JDialog progressDialog = new JDialog((Frame)null, ResourceBundle.getBundle("framework").getString("STRING_PLEASE_WAIT"), true);
        progressDialog.getContentPane().add(progressBar);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        final boolean[] result = new boolean[]{false};
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lock) {
                        result[0] = doLockRecords(beanClass, valueContexts, records);
                    } else {
                        result[0] = doUnlockRecords(beanClass, valueContexts, records);
                    }
                } finally {
                    progressDialog.dispose();
                }
            }
        });
        progressDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                thread.start();
            }
        });

        progressDialog.setVisible(true);
        return result[0];
    }
}
