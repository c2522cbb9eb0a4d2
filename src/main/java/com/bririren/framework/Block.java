/*
 * Holds the rows of one template class and the pending edits to them. loadData builds a buffering
 * thread reflectively; the thread reports batches, and each batch is serialized into a temp file
 * while the row count grows. readToMemory starts a ReadingThread over that file and the
 * modification buffer, which hands a window of rows back through objectsRead. Inserts, updates and
 * removes pass security and index checks and are then logged in a BlockModificationBuffer.
 * Validators run in priority order, and a RecordControl named by a system property commits the
 * edits and reloads. Callbacks from threads that are no longer current are dropped, and clear
 * stops both threads and clears the sub-blocks too.
 */
package com.bririren.framework;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Block implements BufferingThreadListener, ReadingThreadListener, Comparator<Validator> {

    //==========================================================================
    public Block(Class templateClass, Class bufferingThreadClass) {
        // The name defaults to the template's simple class name, so a template class com.x.Order
        // gives the block name "Order".
        this(templateClass, bufferingThreadClass, templateClass.getSimpleName());
    }

    //==========================================================================
    public Block(Class templateClass, Class bufferingThreadClass, String blockName) {
        this.templateClass = templateClass;
        this.bufferingThreadClass = bufferingThreadClass;
        // The criteria are final and outlive every reload, so filters and orders set once apply to
        // each loadData; createAndLoadExportBlock copies their items.
        this.criteria = new Criteria(this.templateClass);
        this.blockName = blockName;
    }

    //==========================================================================
    public Criteria getCriteria() {
        return criteria;
    }

    //==========================================================================
    public Block[] getSubBlocks() {
        // Each call builds a new array, so sub-blocks added later do not appear in an array
        // already returned.
        return subBlocks.toArray(new Block[0]);
    }

    //==========================================================================
    public Class getTemplateClass() {
        return templateClass;
    }

    //==========================================================================
    public String getBlockName() {
        return blockName;
    }

    //==========================================================================
    public File getLastTempFile() {
        return lastTempFile;
    }

    //==========================================================================
    public int getBlockSize() {
        // The size is the rows written to the temp file plus the modification buffer's extended
        // size; for example, 100 loaded rows with an extended size of 2 give 102, the bound that
        // checkIndex uses.
        return blockFileSize + blockModificationBuffer.getExtendedSize();
    }

    //==========================================================================
    @Override
    public synchronized void bufferStarted(BufferingThread source, File tempFile) {
        // A replaced thread that starts late must not reset the size the current one has loaded.
        if (currentBufferingThread != source) {
            return;
        }
        // The count restarts at zero only for the current thread, and listeners then learn that a
        // new load has begun.
        blockFileSize = 0;
        fireInitiated();
    }

    //==========================================================================
    @Override
    public synchronized void bufferLoaded(BufferingThread source, File tempFile, Object[] loadedObjects) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Block.bufferLoaded - " + tempFile);
        }
        // loadData and clear replace currentBufferingThread, so a late batch from an older thread
        // is neither written nor counted; the method is synchronized, so this check and the write
        // cannot interleave with clear.
        if (currentBufferingThread != source) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ignored Block.bufferLoaded - " + tempFile);
            }
            return;
        }
        // The batch goes to disk before the count grows; if the write fails, neither the size nor
        // the listeners change, so the count never exceeds the rows in the file.
        if (!writeObjects(tempFile, loadedObjects)) {
            return;
        }
        // The count grows by each batch, so two batches of 50 rows give 100, and listeners receive
        // 50 each time.
        blockFileSize += loadedObjects.length;
        fireSizeIncreased(loadedObjects.length);
    }

    //==========================================================================
    private boolean writeObjects(File tempFile, Object[] loadedObjects) {
        try {
            final ObjectOutputStream oos;
            // An empty file gets a plain ObjectOutputStream, which writes the serialization stream
            // header; a file that already has content goes through AppendableObjectOutputStream.
            // Both open the file in append mode, so batches add to one file.
            if (tempFile.length() == 0L) {
                oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile, true)));
            } else {
                oos = new AppendableObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile, true)));
            }
            try {
                for (int i = 0; i < loadedObjects.length; i++) {
                    final Object object = loadedObjects[i];
                    oos.writeObject(object);
                    // reset clears the stream's handle table, so each row is written in full
                    // instead of as a back-reference to an earlier row, and the stream keeps no
                    // reference to rows already written.
                    oos.reset();
                }
                oos.flush();
            } finally {
                // Closing in finally releases the file even when a write fails; an IOException
                // from close is caught below in the same way.
                oos.close();
            }
        } catch (IOException ex) {
            LOG.error("error writing buffer to disk", ex);
            // Returning false tells both callers to leave blockFileSize and the listeners
            // unchanged.
            return false;
        }
        return true;
    }

    //==========================================================================
    @Override
    public synchronized void bufferFinished(BufferingThread source, File tempFile) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Block.bufferFinished - " + tempFile);
        }
        // The same staleness guard as bufferLoaded: only the current thread may announce that the
        // data is exhausted.
        if (currentBufferingThread != source) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ignored Block.bufferFinished - " + tempFile);
            }
            return;
        }
        // blockFileSize now holds the final number of rows in the file.
        fireDataExhausted();
    }

    //==========================================================================
    @Override
    public synchronized void bufferCancelled(BufferingThread source, File tempFile) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Block.bufferCancelled - " + tempFile);
        }
        // Unlike the other buffer callbacks, this one notifies listeners whichever thread is the
        // source.
        fireDataTruncated();
    }

    //==========================================================================
    @Override
    public synchronized void objectsRead(Object source, int sIndex, int eIndex, Object[] readObjects) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Block.listReaden - " + sIndex + "~" + eIndex);
        }
        // readToMemory replaces currentReadingThread, so the rows of an earlier window request
        // that arrive late are dropped.
        if (currentReadingThread != source) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ignored Block.listReaden - " + sIndex + "~" + eIndex);
            }
            return;
        }
        fireDataRealized(sIndex, eIndex, readObjects);
    }

    //==========================================================================
    public TransformSupport[] getTransformSupports() {
        // This and the other array getters below copy the list into a new array on each call.
        return transformSupports.toArray(new TransformSupport[0]);
    }

    //==========================================================================
    public ValueContext[] getValueContexts() {
        return valueContexts.toArray(new ValueContext[0]);
    }

    //==========================================================================
    public Automator[] getAutomators() {
        return automators.toArray(new Automator[0]);
    }

    //==========================================================================
    public Validator[] getValidators() {
        return validators.toArray(new Validator[0]);
    }

    //==========================================================================
    public LOVBean getLovBean(String fieldName) {
        // Returns null when no LOV bean is registered for the field; registerLOVBean replaces an
        // earlier bean with the same field name.
        return lovBeans.get(fieldName);
    }

    //==========================================================================
    public DefaultsApplier getDefaultsApplier() {
        return defaultsApplier;
    }

    //==========================================================================
    public void setDefaultsApplier(DefaultsApplier defaultsApplier) {
        this.defaultsApplier = defaultsApplier;
    }

    //==========================================================================
    public SecurityControl getSecurityControl() {
        return securityControl;
    }

    //==========================================================================
    public void setSecurityControl(SecurityControl securityControl) {
        this.securityControl = securityControl;
    }

    //==========================================================================
    public void addBlockListener(BlockListener listener) {
        // Listeners are notified in the order they were added, and a listener added twice is
        // notified twice.
        listeners.add(listener);
    }

    //==========================================================================
    public void addSubBlock(Block block) {
        subBlocks.add(block);
    }

    //==========================================================================
    public void addValueContext(ValueContext valueContext) {
        valueContexts.add(valueContext);
    }

    //==========================================================================
    public void addTransformSupport(TransformSupport transformSupport) {
        transformSupports.add(transformSupport);
    }

    //==========================================================================
    public void addAutomator(Automator automator) {
        automators.add(automator);
    }

    //==========================================================================
    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    //==========================================================================
    public void registerLOVBean(String fieldName, LOVBean lovBean) {
        lovBeans.put(fieldName, lovBean);
    }

    //==========================================================================
    public Block getSubBlock(int index) {
        return subBlocks.get(index);
    }

    //==========================================================================
    public int getSubBlockCount() {
        return subBlocks.size();
    }

    //==========================================================================
    public void enableModification(boolean modifiable) {
        // The enabled flag lives in the modification buffer; isModifiable and unlockAll both read
        // it.
        blockModificationBuffer.setEnabled(modifiable);
    }

    //==========================================================================
    public boolean isModificationEnabled() {
        return blockModificationBuffer.isEnabled();
    }

    //==========================================================================
    public boolean isModified() {
        // The block counts as modified whenever the modification buffer holds any entry.
        return !blockModificationBuffer.isEmpty();
    }

    //==========================================================================
    public boolean isInsertAllowed() {
        // Needs a modifiable block and, when a security control is set, its consent; with no
        // security control, every permission check passes.
        return isModifiable() && (securityControl == null || securityControl.isInsertAllowed(this));
    }

    //==========================================================================
    public boolean isUpdateAllowed(int index) {
        // Also refuses a row that is already marked removed, so a removed row cannot then be
        // edited.
        return isModifiable() && (securityControl == null || securityControl.isUpdateAllowed(this))
                && !blockModificationBuffer.isRemoved(index);
    }

    //==========================================================================
    public boolean isUpdateFieldAllowed(int index, String fieldName) {
        // Field permission comes on top of row permission, so a row that cannot be updated blocks
        // every field in it.
        return isUpdateAllowed(index)
                && (securityControl == null || securityControl.isUpdateFieldAllowed(this, fieldName));
    }

    //==========================================================================
    public boolean isRemoveAllowed() {
        return isModifiable() && (securityControl == null || securityControl.isRemoveAllowed(this));
    }

    //==========================================================================
    public boolean isInsertedRow(int index) {
        return blockModificationBuffer.isInserted(index);
    }

    //==========================================================================
    public boolean isUpdatedRow(int index) {
        return blockModificationBuffer.isUpdated(index);
    }

    //==========================================================================
    public boolean isUpdatedField(int index, String fieldName) {
        return blockModificationBuffer.isUpdatedField(index, fieldName);
    }

    //==========================================================================
    public boolean isRemovedRow(int index) {
        return blockModificationBuffer.isRemoved(index);
    }

    //==========================================================================
    public boolean isViewFieldAllowed(String fieldName) {
        // With a security control, a field is shown only when both the block and the field may be
        // viewed.
        return securityControl == null
                || (securityControl.isViewAllowed(this) && securityControl.isViewFieldAllowed(this, fieldName));
    }

    //==========================================================================
    public void setEnquiryMode(boolean enquiryMode) {
        this.enquiryMode = enquiryMode;
    }

    //==========================================================================
    public void setPaginationAllowed(boolean paginationAllowed) {
        this.paginationAllowed = paginationAllowed;
    }

    //==========================================================================
    public boolean isPaginatable() {
        return paginationAllowed;
    }

    //==========================================================================
    public void enableHints(boolean hintsEnabled) {
        this.hintsEnabled = hintsEnabled;
    }

    //==========================================================================
    public boolean isHintsEnabled() {
        return hintsEnabled;
    }

    //==========================================================================
    public void registerRendererDelegate(String fieldName, RendererDelegate rendererDelegate) {
        rendererDelegates.put(fieldName, rendererDelegate);
    }

    //==========================================================================
    public Map<String, RendererDelegate> getRendererDelegatesCopy() {
        // The map is copied, so the caller's changes do not touch the registrations; the delegate
        // objects themselves are the same ones.
        return new HashMap<>(rendererDelegates);
    }

    //==========================================================================
    public void removeValueContext(ValueContext valueContext) {
        valueContexts.remove(valueContext);
    }

    //==========================================================================
    /**
     * A block of the same template, thread class, name, value contexts, security control and
     * criteria, without pagination, loaded to its end before it is returned. The transforms stay
     * with this block: the export block's cleanup would clean them up.
     */
    public Block createAndLoadExportBlock() {
        final Block exportBlock = new Block(templateClass, bufferingThreadClass, blockName);
        exportBlock.valueContexts.addAll(valueContexts);
        exportBlock.securityControl = securityControl;
        // The item lists are handed over as arrays, so the export block filters and sorts as this
        // block does.
        exportBlock.criteria.addCriteriaItems(criteria.getCriteriaItems().toArray(new CriteriaItem[0]));
        exportBlock.criteria.addOrderItems(criteria.getOrderItems().toArray(new OrderItem[0]));
        exportBlock.loadData();
        final BufferingThread bufferingThread = exportBlock.currentBufferingThread;
        if (bufferingThread != null) {
            try {
                // loadData only starts the thread; joining waits until it ends, so the returned
                // block is fully loaded. A null thread means the buffering thread could not be
                // built, and the block then comes back empty.
                bufferingThread.join();
            } catch (InterruptedException ex) {
                LOG.error("interrupted loading export block", ex);
                // The interrupt flag is restored for the caller, and the block is returned with as
                // many rows as were written before the interruption.
                Thread.currentThread().interrupt();
            }
        }
        return exportBlock;
    }

    //==========================================================================
    /**
     * Fills the block from the list instead of a buffering thread: the rows go to a fresh temp
     * file and listeners hear what a load tells them.
     */
    public synchronized void buildBlock(List<Object> objects) {
        // clear first stops any running threads and drops pending edits, so nothing older writes
        // to or reports about the new file.
        clear();
        lastTempFile = createTempFile();
        if (lastTempFile == null) {
            // Without a temp file, listeners have heard only the cleared event, and the size stays
            // 0.
            return;
        }
        blockFileSize = 0;
        fireInitiated();
        final Object[] loadedObjects = objects.toArray();
        // An empty list writes nothing, so listeners get initiated and then exhausted with a size
        // of 0; a failed write also leaves 0 but still ends with exhausted.
        if (loadedObjects.length > 0 && writeObjects(lastTempFile, loadedObjects)) {
            blockFileSize = loadedObjects.length;
            fireSizeIncreased(loadedObjects.length);
        }
        fireDataExhausted();
    }

    //==========================================================================
    public void insertAfter(int index) {
        try {
            // checkIndex with forInsert accepts only index 0 on an empty block and 0 to size-1
            // otherwise.
            if (!isInsertAllowed() || !checkIndex(index, true)) {
                return;
            }
            // The template needs an accessible no-argument constructor; any failure here or in the
            // defaults applier is logged below, and nothing is inserted.
            final Object insertedObject = templateClass.newInstance();
            if (defaultsApplier != null) {
                final ValueContext[] contexts = getValueContexts();
                // The applier gets its own copy of the contexts and is initialized, applied and
                // cleaned up around each new row; the copy is nulled afterward.
                defaultsApplier.initialize(contexts);
                defaultsApplier.applyDefaults(insertedObject, contexts);
                defaultsApplier.cleanup();
                Arrays.fill(contexts, null);
            }
            // The new row goes right after the given row, so in a 5-row block index 4 puts it at
            // 5; an empty block always puts it at 0.
            final int newObjectIndex = getBlockSize() == 0 ? 0 : index + 1;
            blockModificationBuffer.logInsert(newObjectIndex, insertedObject);
            fireModified(newObjectIndex, MODIFIED_TYPE_INSERT, insertedObject);
        } catch (Exception ex) {
            LOG.error("error insert", ex);
        }
    }

    //==========================================================================
    public boolean lockAt(int index, Object objectToLock) {
        // Rows inserted in this session, and rows already locked, need no record lock, so the
        // method reports success without calling RecordControl.
        if (blockModificationBuffer.isInserted(index) || blockModificationBuffer.isLocked(index)) {
            return true;
        }
        // A fresh RecordControl is built on every call; if it cannot be built, the lock fails.
        final RecordControl recordControl = getRecordControl();
        if (recordControl == null) {
            return false;
        }
        final ValueContext[] contexts = getValueContexts();
        final boolean locked = recordControl.lockRecords(templateClass, contexts, objectToLock);
        Arrays.fill(contexts, null);
        if (LOG.isDebugEnabled()) {
            LOG.debug("locked: " + locked);
        }
        if (locked) {
            // Logging the lock makes later calls for the same index return at the check above.
            blockModificationBuffer.logLock(index, objectToLock);
            return true;
        }
        return false;
    }

    //==========================================================================
    public void unlockAll() {
        // Nothing is unlocked when edits are disabled or the buffer is empty; all locked objects
        // go to RecordControl in one call, and the result is only logged.
        if (blockModificationBuffer.isEnabled() && !blockModificationBuffer.isEmpty()) {
            final RecordControl recordControl = getRecordControl();
            if (recordControl == null) {
                return;
            }
            final ValueContext[] contexts = getValueContexts();
            final boolean unlocked = recordControl.unlockRecords(templateClass, contexts, blockModificationBuffer.getAllLocked());
            Arrays.fill(contexts, null);
            if (LOG.isDebugEnabled()) {
                LOG.debug("unlocked: " + unlocked);
            }
        }
    }

    //==========================================================================
    public void updateAt(int index, String fieldName, Object updatedObject) {
        // isUpdateFieldAllowed already includes isUpdateAllowed; the index must lie within 0 to
        // size-1, and fieldName must not be null because equals is called on it below.
        if (!isUpdateAllowed(index) || !isUpdateFieldAllowed(index, fieldName) || !checkIndex(index, false)) {
            return;
        }
        final ValueContext[] contexts = getValueContexts();
        // Each automator bound to the updated field runs in list order, sharing one contexts
        // array, and may change updatedObject before it is logged.
        for (Automator automator : automators) {
            final String automatorFieldName = automator.getFieldName();
            if (!fieldName.equals(automatorFieldName)) {
                continue;
            }
            automator.initialize(contexts);
            automator.action(updatedObject, contexts);
            automator.cleanup();
        }
        Arrays.fill(contexts, null);
        // The update is logged after the automators, so the buffer holds the object with their
        // changes applied.
        blockModificationBuffer.logUpdate(index, updatedObject, fieldName);
        fireModified(index, MODIFIED_TYPE_UPDATE, updatedObject);
    }

    //==========================================================================
    public void removeAt(int index, Object removedObject) {
        if (!isRemoveAllowed() || !checkIndex(index, false)) {
            return;
        }
        blockModificationBuffer.logRemove(index, removedObject);
        // Listeners receive null as the object for a remove.
        fireModified(index, MODIFIED_TYPE_REMOVE, null);
    }

    //==========================================================================
    public Validation validateModification() {
        if (!isModified()) {
            // With no pending edits there is nothing to validate, and null is returned.
            return null;
        }
        final ValueContext[] contexts = getValueContexts();
        Validation validation = null;
        // Sorts the validators list in place through compare, highest priority first.
        Collections.sort(validators, this);
        for (Validator validator : validators) {
            validator.initialize(contexts);
            final Object[] inserted = blockModificationBuffer.getAllInserted();
            final Object[] updated = blockModificationBuffer.getAllUpdated();
            // Inserted and updated objects are merged into a set, so an object in both lists is
            // validated once; the set gives no fixed order.
            final Set<Object> toValidates = new HashSet<>();
            toValidates.addAll(Arrays.asList(inserted));
            toValidates.addAll(Arrays.asList(updated));
            Arrays.fill(inserted, null);
            Arrays.fill(updated, null);
            for (Object toValidate : toValidates) {
                validation = validator.validate(toValidate, contexts);
                if (validation == null || validation.getResultLevel() == 0) {
                    continue;
                }
                // The first failing object stops this validator, and the row reported is the
                // object's index as the modification buffer gives it.
                validation.setRow(blockModificationBuffer.indexOf(toValidate));
                validation.setValidatorDescription(validator.getDescription());
                break; 
            }
            toValidates.clear();
            validator.cleanup();
            // The first validator with a failure ends the loop. When everything passes, the result
            // is whatever the last validate call returned, so a non-null return whose level is 0
            // is not a failure.
            if (validation == null || validation.getResultLevel() == 0) {
                continue;
            }
            break;
        }
        Arrays.fill(contexts, null);
        return validation;
    }

    //==========================================================================
    public void commitModification() {
        final RecordControl recordControl = getRecordControl();
        if (recordControl == null) {
            // Without a RecordControl, nothing is committed and the pending edits stay.
            return;
        }
        final ValueContext[] contexts = getValueContexts();
        final Object[] inserts = blockModificationBuffer.getAllInserted();
        final Object[] updates = blockModificationBuffer.getAllUpdated();
        final Object[] removes = blockModificationBuffer.getAllRemoved();
        // Inserts, updates and removes go to RecordControl together in one call.
        recordControl.commitRecords(templateClass, contexts, inserts, updates, removes);
        Arrays.fill(contexts, null);
        Arrays.fill(inserts, null);
        Arrays.fill(updates, null);
        Arrays.fill(removes, null);
        // The reload clears the modification buffer through clear and starts a new buffering
        // thread.
        loadData();
    }

    //==========================================================================
    public void revertModification() {
        // Unlocking must come first, because unlockAll reads the locked rows from the buffer and
        // does nothing once the buffer is empty.
        unlockAll();
        blockModificationBuffer.clear();
        // Index -1 marks a change to the whole block rather than one row.
        fireModified(-1, MODIFIED_TYPE_REVERT, null);
    }

    //==========================================================================
    public void loadData() {
        clear();
        try {
            lastTempFile = createTempFile();
            // The thread class must have a public constructor taking a Block; if building it
            // fails, the error is logged and no load starts.
            currentBufferingThread = (BufferingThread) bufferingThreadClass.getConstructor(Block.class).newInstance(this);
        } catch (Exception ex) {
            LOG.error("error instantiating a concrete buffering thread", ex);
            return;
        }
        // The thread is already current, and the listener is registered before start, so its first
        // callback passes the staleness guards.
        currentBufferingThread.addBufferingThreadListener(this);
        currentBufferingThread.start();
    }

    //==========================================================================
    public void readToMemory(int startIndex, int endIndex) {
        if (currentReadingThread != null) {
            if (currentReadingThread.isAlive()) {
                // An older read is asked to exit and forgotten, so its late results fail the check
                // in objectsRead.
                currentReadingThread.scheduleExit();
            }
            currentReadingThread = null;
        }
        if (lastTempFile == null) {
            return;
        }
        // The reading thread gets the modification buffer along with the file and the window
        // bounds.
        currentReadingThread = new ReadingThread(lastTempFile, startIndex, endIndex, blockModificationBuffer);
        currentReadingThread.addReadingThreadListener(this);
        currentReadingThread.start();
    }

    //==========================================================================
    public synchronized void clear() {
        // Synchronized like bufferLoaded, so an older thread's batch that passed its check is
        // announced before this clear, never after it. Same unlock-then-clear order as
        // revertModification.
        unlockAll();
        blockModificationBuffer.clear();
        if (currentReadingThread != null) {
            if (currentReadingThread.isAlive()) {
                currentReadingThread.scheduleExit();
                currentReadingThread.helpDeleting();
            }
            currentReadingThread = null;
        }
        if (currentBufferingThread != null) {
            if (currentBufferingThread.isAlive()) {
                currentBufferingThread.scheduleExit();
            }
            // The buffering thread's temp file is deleted even when the thread was still running
            // and has only been asked to exit.
            currentBufferingThread.getTempFile().delete();
            currentBufferingThread = null;
        }
        blockFileSize = 0;
        // Sub-blocks are cleared recursively before this block announces that it is cleared.
        for(Block subBlock: subBlocks) {
            subBlock.clear();
        }
        fireCleared();
    }

    //==========================================================================
    public void cleanup() {
        // clear runs first, while listeners are still registered, so they receive the cleared
        // event; the lists are emptied afterward.
        clear();
        listeners.clear();
        // Value contexts, LOV beans and renderer delegates are only forgotten, not cleaned up,
        // which lets an export block share this block's value contexts.
        valueContexts.clear();
        lovBeans.clear();
        rendererDelegates.clear();
        criteria.cleanup();
        if (defaultsApplier != null) {
            defaultsApplier.cleanup();
            defaultsApplier = null;
        }
        while(!transformSupports.isEmpty()) {
            // Transforms, automators, validators and sub-blocks are each removed from the end and
            // cleaned up, so every list is empty at the end.
            transformSupports.remove(transformSupports.size() - 1).cleanup();
        }
        while(!automators.isEmpty()) {
            automators.remove(automators.size() - 1).cleanup();
        }
        while(!validators.isEmpty()) {
            validators.remove(validators.size() - 1).cleanup();
        }
        while(!subBlocks.isEmpty()) {
            subBlocks.remove(subBlocks.size() - 1).cleanup();
        }
    }
    
    //==========================================================================
    @Override
    public int compare(Validator o1, Validator o2) {
        // Sorts validators by descending priority: priorities 10 and 3 give 3 - 10 = -7, so the
        // one with 10 comes first.
        return o2.getPriority() - o1.getPriority();
    }

    //==========================================================================
    private void fireInitiated() {
        // Each fire method calls every listener on the thread that raised the event.
        for (BlockListener listener : listeners) {
            listener.blockInitiated(this);
        }
    }

    //==========================================================================
    private void fireSizeIncreased(int increment) {
        for (BlockListener listener : listeners) {
            listener.blockSizeIncreased(this, increment);
        }
    }

    //==========================================================================
    private void fireDataExhausted() {
        for (BlockListener listener : listeners) {
            listener.blockDataExhausted(this);
        }
    }

    //==========================================================================
    private void fireDataTruncated() {
        for (BlockListener listener : listeners) {
            listener.blockDataTruncated(this);
        }
    }

    //==========================================================================
    private void fireDataRealized(int sIndex, int eIndex, Object[] realizedObjects) {
        for (BlockListener listener : listeners) {
            listener.blockDataRealized(this, sIndex, eIndex, realizedObjects);
        }
    }

    //==========================================================================
    private void fireCleared() {
        for (BlockListener listener : listeners) {
            listener.blockCleared(this);
        }
    }

    //==========================================================================
    private void fireModified(int index, int modifiedType, Object modifiedObject) {
        for (BlockListener listener : listeners) {
            listener.blockModified(this, index, modifiedType, modifiedObject);
        }
    }
    
    //==========================================================================
    private File createTempFile() {
        final Calendar calendar = Calendar.getInstance();
        final int month = calendar.get(Calendar.MONTH) + 1; // zero-based
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Temp files go in a fixed folder under java.io.tmpdir; mkdir creates only that one
            // level.
            final File tmpdir = new File(System.getProperty(TMPDIR_PROPERTY), FOLDER_NAME);
            if (!tmpdir.exists() && !tmpdir.mkdir()) {
                // This RuntimeException is not an IOException, so the catch below does not handle
                // it and it reaches the caller.
                throw new RuntimeException("can not create tmpdir");
            }
            final String templateClassName = templateClass.getSimpleName();
            // For a block created on March 7 over a template Order, the prefix is "3-7-Order-";
            // createTempFile adds a unique part and the ".blk" suffix.
            final String tempFilePrefix = month + CONNECTOR + day + CONNECTOR + templateClassName + CONNECTOR;
            final File tempFile = File.createTempFile(tempFilePrefix, TEMP_FILE_SUFFIX, tmpdir);
            // Files left undeleted are removed when the JVM exits.
            tempFile.deleteOnExit();
            return tempFile;
        } catch (IOException ex) {
            LOG.error("error creating temp file", ex);
            return null;
        }
    }

    //==========================================================================
    private RecordControl getRecordControl() {
        try {
            // The class name is read from the system property on each call; if the property is
            // missing, Class.forName throws, the error is logged, and null is returned.
            final Class recordControlClass = Class.forName(System.getProperty(RECORD_CONTROL_CLASS_NAME));
            return (RecordControl) recordControlClass.newInstance();
        } catch (Exception ex) {
            LOG.error("error getting record control", ex);
            return null;
        }
    }

    //==========================================================================
    private boolean isModifiable() {
        // Edits are refused while the buffering thread is still loading.
        // A block in enquiry mode is never edited.
        return blockModificationBuffer.isEnabled() && !enquiryMode
                && (currentBufferingThread == null || !currentBufferingThread.isAlive());
    }

    //==========================================================================
    private boolean checkIndex(int index, boolean forInsert) {
        // For a 3-row block, an update or remove accepts index 0 to 2 and an insert also accepts 0
        // to 2; an empty block accepts only index 0 for an insert and nothing else.
        if (index < 0) {
            return false;
        }
        final int blockSize = getBlockSize();
        if (forInsert) {
            if (blockSize == 0) {
                return index <= blockSize;
            }
            return index < blockSize;
        }
        return index < blockSize;
    }
    private static final Log LOG = LogFactory.getLog(Block.class);
    private static final String TMPDIR_PROPERTY = "java.io.tmpdir";
    private static final String FOLDER_NAME = "EPB9209";
    private static final String CONNECTOR = "-";
    private static final String TEMP_FILE_SUFFIX = ".blk";
    /**
     * These two names are keys for system properties, not class names.
     */
    public static final String IMPORTER_COMMITTING_THREAD_CLASS_NAME = "importerCommittingThreadClassName";
    public static final String RECORD_CONTROL_CLASS_NAME = "recordControlClassName";
    /**
     * The values listeners receive as modifiedType in blockModified.
     */
    public static final int MODIFIED_TYPE_INSERT = 0;
    public static final int MODIFIED_TYPE_UPDATE = 1;
    public static final int MODIFIED_TYPE_REMOVE = 2;
    public static final int MODIFIED_TYPE_CANCEL_UPDATE = 3;
    public static final int MODIFIED_TYPE_CANCEL_REMOVE = 4;
    public static final int MODIFIED_TYPE_REVERT = 5;
    private final Class templateClass;
    private final Class bufferingThreadClass;
    private final String blockName;
    private final Criteria criteria;
    private final List<BlockListener> listeners = new ArrayList<>();
    private final List<Block> subBlocks = new ArrayList<>();
    private final List<ValueContext> valueContexts = new ArrayList<>();
    private final List<TransformSupport> transformSupports = new ArrayList<>();
    private final List<Automator> automators = new ArrayList<>();
    private final List<Validator> validators = new ArrayList<>();
    private final Map<String, LOVBean> lovBeans = new HashMap<>();
    /**
     * Holds every pending insert, update, remove and lock for this block.
     */
    private final BlockModificationBuffer blockModificationBuffer = new BlockModificationBuffer();
    private final Map<String, RendererDelegate> rendererDelegates = new HashMap<>();
    private boolean enquiryMode = false;
    private boolean paginationAllowed = false;
    private boolean hintsEnabled = false;
    private DefaultsApplier defaultsApplier;
    private SecurityControl securityControl;
    private File lastTempFile = null;
    /**
     * The rows written to the current temp file; it is reset to 0 when a load starts and by clear.
     */
    private int blockFileSize = 0;
    /**
     * The current buffering thread and reading thread; the callbacks compare their source to
     * these, and clear stops both.
     */
    private BufferingThread currentBufferingThread = null;
    private ReadingThread currentReadingThread = null;
}
