package com.bririren.framework.example;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.bririren.framework.RecordControl;
import com.bririren.framework.ValueContext;

/**
 * Writes a block's commits to the example database in one transaction: inserts, then updates and
 * removes by id. The in-memory database needs no row locks, so locking and unlocking succeed.
 * Named by the system property recordControlClassName.
 */
public class ExampleRecordControl extends RecordControl {

    private static final Log LOG = LogFactory.getLog(ExampleRecordControl.class);

    @Override
    protected boolean doLockRecords(Class beanClass, ValueContext[] valueContexts, Object... records) {
        return true;
    }

    @Override
    protected boolean doUnlockRecords(Class beanClass, ValueContext[] valueContexts, Object... records) {
        return true;
    }

    @Override
    protected boolean doCommitRecords(Class beanClass, ValueContext[] valueContexts, Object[] insertingRecords,
            Object[] updatingRecords, Object[] removingRecords) {
        try (Connection connection = ExampleDatabase.connect()) {
            // closing without commit rolls back
            connection.setAutoCommit(false);
            for (Object record : insertingRecords) {
                ExampleDatabase.insert(connection, record);
            }
            for (Object record : updatingRecords) {
                ExampleDatabase.update(connection, record);
            }
            for (Object record : removingRecords) {
                ExampleDatabase.delete(connection, record);
            }
            connection.commit();
            return true;
        } catch (Exception ex) {
            LOG.error("error committing " + beanClass.getSimpleName(), ex);
            return false;
        }
    }
}
