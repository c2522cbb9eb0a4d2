/*
 * Loads rows sIndex through eIndex, both inclusive, on its own thread from a file of serialized
 * objects. It overlays the pending inserts and updates held by the BlockModificationBuffer and
 * hands the resulting rows to each registered ReadingThreadListener. Listeners must be added
 * before start, since run notifies only those present when reading ends. scheduleExit stops
 * reading early and suppresses the notification. helpDeleting makes the thread delete the file
 * after closing it, whether or not the read succeeded.
 */
package com.bririren.framework;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ReadingThread extends Thread {

    //------------------------
    //-- static fields and constants -----------------------------------------
    //------------------------

    private static final Log LOG = LogFactory.getLog(ReadingThread.class);

    //------------------------
    //-- fields --------------------------------------------------------------
    //------------------------

    private final List<ReadingThreadListener> listeners = new ArrayList<>();

    /**
     * Both flags are set from other threads and read inside run, hence volatile.
     */
    private volatile boolean scheduledExit = false;
    private volatile boolean helpDeleting = false;

    private final File file;
    private final int sIndex;
    private final int eIndex;
    private final BlockModificationBuffer blockModificationBuffer;

    //------------------------
    //-- methods holding for enclosing instance ------------------------------
    //------------------------

    public ReadingThread(File file, int sIndex, int eIndex,
            BlockModificationBuffer blockModificationBuffer) {
        this.file = file;
        this.sIndex = sIndex;
        this.eIndex = eIndex;
        this.blockModificationBuffer = blockModificationBuffer;
    }

    //------------------------
    //-- methods holding for properties --------------------------------------
    //------------------------

    public boolean isScheduledExit() {
        return scheduledExit;
    }

    //------------------------
    //-- methods holding for my enclosed instances ---------------------------
    //------------------------

    @Override
    public void run() {
        ObjectInputStream ois = null;
        try {
            // A missing file ends the thread without notifying anyone; the finally block still
            // runs.
            if (file == null || !file.exists()) {
                return;
            }
            // inserted records are not in the file, so shift the range accordingly
            int hits = 0;
            for (int i = 0; i < sIndex; i++) {
                if (blockModificationBuffer.isInserted(i)) {
                    hits++;
                }
            }
            // hits keeps counting into the second loop, so the end index drops by every insert up
            // to eIndex. Example: sIndex 5 and eIndex 9 with inserts at rows 2 and 7 give file
            // range 4 to 7, which is four records for five rows.
            final int adjustedStartIndex = sIndex - hits;
            for (int i = sIndex; i <= eIndex; i++) {
                if (blockModificationBuffer.isInserted(i)) {
                    hits++;
                }
            }
            final int adjustedEndIndex = eIndex - hits;
            // If every row in the range is inserted, the length is zero and nothing is read.
            final Object[] fileRecords = new Object[adjustedEndIndex - adjustedStartIndex + 1];
            ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Earlier records are skipped by deserializing them in turn. An exit midway leaves the
            // rest of fileRecords null.
            for (int i = 0; i < adjustedStartIndex && !scheduledExit; i++) {
                ois.readObject();
            }
            int fileRecordsIndex = 0;
            for (int i = adjustedStartIndex; i <= adjustedEndIndex && !scheduledExit; i++) {
                fileRecords[fileRecordsIndex++] = ois.readObject();
            }
            final Object[] allRecords = new Object[eIndex - sIndex + 1];
            // Equal lengths mean no row in the range is inserted; with nothing pending at all the
            // file records are the rows.
            if (allRecords.length == fileRecords.length && blockModificationBuffer.isEmpty()) {
                System.arraycopy(fileRecords, 0, allRecords, 0, allRecords.length);
            } else {
                int allRecordsIndex = 0;
                fileRecordsIndex = 0;
                // Walks the rows in order. An inserted row takes the buffer's object and consumes
                // no file record. An updated row takes the buffer's version and skips its stale
                // file copy. Any other row takes the next file record. In the example above, rows
                // 5, 6, 8 and 9 take file records 4 to 7, and row 7 takes the insert.
                for (int i = sIndex; i <= eIndex; i++) {
                    if (blockModificationBuffer.isInserted(i)) {
                        allRecords[allRecordsIndex++] = blockModificationBuffer.getInserted(i);
                    } else if (blockModificationBuffer.isUpdated(i)) {
                        allRecords[allRecordsIndex++] = blockModificationBuffer.getUpdated(i);
                        fileRecordsIndex++;
                    } else {
                        allRecords[allRecordsIndex++] = fileRecords[fileRecordsIndex++];
                    }
                }
            }
            Arrays.fill(fileRecords, null);
            if (!scheduledExit) {
                fireObjectsRead(allRecords);
            }
        } catch (Exception ex) {
            LOG.error("error reading data to memory", ex);
        } finally {
            closeIO(ois);
            if (helpDeleting) {
                deleteFile();
            }
        }
    }

    public void scheduleExit() {
        scheduledExit = true;
    }

    public void helpDeleting() {
        helpDeleting = true;
    }

    public void addReadingThreadListener(ReadingThreadListener listener) {
        listeners.add(listener);
    }

    private void fireObjectsRead(Object[] objectsRead) {
        for (ReadingThreadListener listener : listeners) {
            // Listeners receive the unadjusted row indexes, which match the positions in
            // objectsRead.
            listener.objectsRead(this, sIndex, eIndex, objectsRead);
        }
    }

    private void closeIO(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException ex) {
                LOG.error("error closing IO", ex);
            }
        }
    }

    private void deleteFile() {
        if (file == null || !file.exists()) {
            return;
        }
        file.delete();
    }
}
