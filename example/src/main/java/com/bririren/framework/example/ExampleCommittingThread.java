package com.bririren.framework.example;

import java.sql.Connection;

import com.bririren.framework.Block;
import com.bririren.framework.CommittingThread;

/**
 * Inserts the importer's converted rows into the example database in one transaction. Named by
 * the system property importerCommittingThreadClassName.
 */
public class ExampleCommittingThread extends CommittingThread {

    public ExampleCommittingThread(Block block) {
        super(block);
    }

    @Override
    protected boolean doCommit() throws Exception {
        updateStatus("Reading the converted rows");
        final Object[] records = readRecords();
        try (Connection connection = ExampleDatabase.connect()) {
            // closing without commit rolls back
            connection.setAutoCommit(false);
            for (int i = 0; i < records.length; i++) {
                updateStatus("Inserting row " + (i + 1) + " of " + records.length);
                ExampleDatabase.insert(connection, records[i]);
            }
            connection.commit();
        }
        updateStatus(records.length + " rows inserted");
        return true;
    }
}
