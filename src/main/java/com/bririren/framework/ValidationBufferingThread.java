/*
 * Reads a given count of serialized objects from the conversion file named in the importer context
 * and runs each through the validators, highest priority first. The resulting Validation records
 * go to listeners through fireBufferLoaded in batches of BUFFER_SIZE, with a shorter final batch.
 * Validators are initialized before reading and cleaned up in a finally block. Static warning and
 * error flags are reset at the start of each run and set whenever a validator reports level 1 or
 * 2.
 */
package com.bririren.framework;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ValidationBufferingThread extends BufferingThread implements Comparator<Validator> {

    private static final Log LOG = LogFactory.getLog(ValidationBufferingThread.class);
    /**
     * Shared by every instance; doHeavyJob resets both and invokeValidators sets them, so the
     * static getters report the latest run of any instance.
     */
    private static boolean warningFound = false;
    private static boolean errorFound = false;
    
    public ValidationBufferingThread(final Block block) {
        super(block);
    }
    
    @Override
    public void doHeavyJob() {
        warningFound = false;
        errorFound = false;
		// Number of objects to read from the conversion file; it bounds the read loop below.
		int sizeToRead = (Integer) this.getImporterValueContext().getValue(Importer.VALUE_ID_CONVERSION_BLOCK_SIZE);
		// When the block size is zero, this returns before the try block, so the validators are
		// not initialized; run still calls cleanup, which cleans them up.
		if (sizeToRead == 0) {
			return;
		}
        File conversionFile = (File) this.getImporterValueContext().getValue(Importer.VALUE_ID_CONVERSION_FILE);
        // With no file there is nothing to validate, so this returns before any validator is
        // initialized or any batch is fired.
        if (conversionFile == null || !conversionFile.exists()) {
            return;
        }

        // A negative level passes every validation on, while any other value keeps only exact
        // matches: 2 keeps errors only, and -1 keeps all.
        final int filteringResultLevel = (Integer) this.getImporterValueContext().getValue(Importer.VALUE_ID_FILTERING_RESULT_LEVEL);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new BufferedInputStream(
                    new FileInputStream(conversionFile)));
            this.initializeValidators();
            final Validation[] buffer = new Validation[BUFFER_SIZE];
            int bufferIndex = 0;
            // The loop also stops early when an exit is scheduled; i is the zero-based position of
            // the object in the file.
            for (int i = 0; i < sizeToRead && ! super.isScheduledExit(); i++) {
                Object object = objectInputStream.readObject();
                final List<Validation> validations = this.invokeValidators(object, i
                        , filteringResultLevel);
                for (Validation validation : validations) {
                    buffer[bufferIndex++] = validation;
                    if (bufferIndex == BUFFER_SIZE && ! super.isScheduledExit()) {
                        // Listeners receive this same array each time, and its slots are then
                        // overwritten by the next batch.
                        super.fireBufferLoaded(buffer);
                        bufferIndex = 0;
                    }
                }
                validations.clear();
            }
            // Leftovers go out in an array sized exactly to them: with a BUFFER_SIZE of 100, 250
            // validations give batches of 100, 100 and 50.
            if (bufferIndex != 0) {
                final Validation[] partialBuffer = new Validation[bufferIndex];
                System.arraycopy(buffer, 0, partialBuffer, 0, bufferIndex);
                if (! super.isScheduledExit()) {
                    super.fireBufferLoaded(partialBuffer);
                }
            }
        } catch (IOException ex) {
            // Read failures are logged and not rethrown, so batches already fired stay delivered
            // and the finally block still runs.
            LOG.error("error reading conversion file", ex);
        } catch (ClassNotFoundException ex) {
            LOG.error("error recovering object from conversion file", ex);
        } finally {
            // Runs whether reading finished, failed or stopped early, and cleans up the validators
            // before the stream is closed.
            this.cleanupValidators();
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException ex) {
                LOG.error("error closing conversion file", ex);
            }
        }
        
    }
    
    @Override
    public void cleanup() {
        // Takes the same path as the finally block in doHeavyJob.
        cleanupValidators();
    }
    
    /**
     * Sorts higher priority first: with v1 at 5 and v2 at 2 this returns 2 - 5 = -3, so v1 comes
     * before v2.
     */
    public int compare(final Validator v1, final Validator v2) {
        return  v2.getPriority() - v1.getPriority();
    }    

    /**
     * Linear search by context name; each caller dereferences the result, so a context named
     * CONTEXT_NAME_IMPORTER must be among the value contexts.
     */
    private ValueContext getImporterValueContext() {
        for (ValueContext context : super.getValueContexts()) {
            if (context.getConextName().equals(Importer.CONTEXT_NAME_IMPORTER)) {
                return context;
            }
        }
        return null;
    }
    
    private void initializeValidators() {
        final Validator[] validators = (Validator[]) this.getImporterValueContext().
                getValue(Importer.VALUE_ID_VALIDATORS);
        for (Validator validator : validators) {
            // Each validator receives all of the value contexts, not only the importer context.
            validator.initialize(super.getValueContexts());
        }
        Arrays.fill(validators, null);        
    }
    
    private List<Validation> invokeValidators(final Object object, final int row, 
            final int filteringResultLevel) {
        // A new list is built for each object, and doHeavyJob clears it once the entries have been
        // copied into the buffer.
        final List<Validation> validations = new ArrayList<Validation>();    
         final Validator[] validators = (Validator[]) this.getImporterValueContext().
                getValue(Importer.VALUE_ID_VALIDATORS);
        // The list is re-sorted for each object, so priority decides which validators still run
        // after one suspends the others.
        Arrays.sort(validators, this);
        for (Validator validator : validators) {
            Validation validation = validator.validate(object, super.getValueContexts());
            if (validation != null) {
                
                // result level 1 is a warning, 2 is an error
                if (validation.getResultLevel() == 1) {
                    warningFound = true;
                } else if (validation.getResultLevel() == 2) {
                    errorFound = true;
                }
                // Description and row are filled in for every non-null validation, including ones
                // the filter drops; rows are one-based, so the object read at i = 0 is row 1.
                validation.setValidatorDescription(validator.getDescription());
                validation.setRow(row + 1);
                // The flags above are set before this filter, so a warning or error is still
                // reported even when its validation is filtered out.
                if (filteringResultLevel < 0 ||
                	validation.getResultLevel() == filteringResultLevel) {
                    validations.add(validation);
                }
                // Only a non-null result counts as a failure here, and it stops the lower-priority
                // validators for this object only.
                if (validator.suspendOthersWhenFail()) {
                    break;
                }
            }
        } 
        Arrays.fill(validators, null);
        return validations;
    }
     
    private void cleanupValidators() {
        final Validator[] validators = (Validator[]) this.getImporterValueContext().
                getValue(Importer.VALUE_ID_VALIDATORS);
        for (Validator validator : validators) {
            validator.cleanup();
        }
        Arrays.fill(validators, null);        
    }

    /**
     * @return the errorFound
     */
    public static boolean isErrorFound() {
        // Because the flag is static, it reflects the most recent doHeavyJob of any instance, not
        // of this one.
        return errorFound;
    }

    /**
     * @return the warningFound
     */
    public static boolean isWarningFound() {
        return warningFound;
    }
}
