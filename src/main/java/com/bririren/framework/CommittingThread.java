package com.bririren.framework;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Commits the rows of a block on its own thread. A subclass, built with a public (Block)
 * constructor, does the work in doCommit and reports its stages with updateStatus; listeners hear
 * the start, each stage and the end, after which isSuccessful tells the outcome.
 */
public abstract class CommittingThread extends Thread {

    private static final Log LOG = LogFactory.getLog(CommittingThread.class);

    private final Block block;
    private final List<CommittingThreadListener> listeners = new ArrayList<>();
    private volatile boolean successful = false;

    public CommittingThread(Block block) {
        this.block = block;
    }

    /**
     * Does the commit; returns whether it succeeded.
     */
    protected abstract boolean doCommit() throws Exception;

    @Override
    public final void run() {
        fireCommittingStarted();
        try {
            successful = doCommit();
        } catch (Exception ex) {
            LOG.error("error committing", ex);
            successful = false;
        } finally {
            fireCommittingFinished();
            listeners.clear();
        }
    }

    public final void addCommittingThreadListener(CommittingThreadListener listener) {
        listeners.add(listener);
    }

    public final boolean isSuccessful() {
        return successful;
    }

    protected final Block getBlock() {
        return block;
    }

    /**
     * Reads every row of the block from its temp file, in block order.
     */
    protected final Object[] readRecords() throws IOException, ClassNotFoundException {
        final int size = block.getBlockSize();
        final Object[] records = new Object[size];
        final File file = block.getLastTempFile();
        if (size == 0 || file == null) {
            return records;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            for (int i = 0; i < size; i++) {
                records[i] = ois.readObject();
            }
        }
        return records;
    }

    protected final void updateStatus(String stageMessage) {
        for (CommittingThreadListener listener : listeners) {
            listener.committingStatusUpdated(this, stageMessage);
        }
    }

    private void fireCommittingStarted() {
        for (CommittingThreadListener listener : listeners) {
            listener.committingStarted(this);
        }
    }

    private void fireCommittingFinished() {
        for (CommittingThreadListener listener : listeners) {
            listener.committingFinished(this);
        }
    }
}
