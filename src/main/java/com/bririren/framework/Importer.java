/*
 * Runs a two-stage import: a conversion block holding rows of the template class, then a
 * validation block of Validation rows, then a commit on a thread built from the given class. The
 * importer registers itself as block listener and value context on both blocks. Block events
 * therefore drive the converting and validating flags, and the end of conversion starts loading
 * the validation block. The blocks read settings such as field names, trimming and filter level
 * back through getValue by string id. Load, filter and commit calls return without effect while
 * either block is busy.
 */
package com.bririren.framework;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Importer extends BlockAdapter implements ValueContext {

    private static final Log LOG = LogFactory.getLog(Importer.class);

    public static final String CONTEXT_NAME_IMPORTER = Importer.class.getName();

    public static final String VALUE_ID_DEFAULTS_APPLIER = "defaultsApplier";

    public static final String VALUE_ID_LOAD_FROM_SYSTEM_CLIPBOARD = "loadFromSystemClipboard";

    public static final String VALUE_ID_FIELD_NAMES = "fieldNames";

    public static final String VALUE_ID_TRANSFORM_SUPPORTS = "transformSupports";

    public static final String VALUE_ID_TRIM_SPACES = "trimSpaces";

    public static final String VALUE_ID_CONVERSION_FILE = "conversionFile";

    public static final String VALUE_ID_CONVERSION_BLOCK_SIZE = "conversionBlockSize";

    public static final String VALUE_ID_FILTERING_RESULT_LEVEL = "filteringResultLevel";

    public static final String VALUE_ID_IMPORTING_BLOCK = "importingBlock";

    public static final String VALUE_ID_AUTOMATORS = "automators";

    public static final String VALUE_ID_VALIDATORS = "validators";

    /**
     * Instantiated by reflection in commit, so it needs a public constructor taking a Block, and
     * its instances must be CommittingThreads.
     */
    private final Class committingThreadClass;

    private final Block conversionBlock;

    private final Block validationBlock;

    private boolean loadFromSystemClipboard;

    private String[] fieldNames;

    private TransformSupport[] transformSupports;

    private boolean trimSpaces = true;

    /**
     * Integer.MIN_VALUE is the level the show-all action passes, so by default the filter is
     * already at show-all.
     */
    private int filteringResultLevel = Integer.MIN_VALUE;

    private Block importingBlock;

    /**
     * Set by blockInitiated and reset by the exhausted, truncated and cleared events; together
     * with validating it gates loading, filtering and commit.
     */
    private boolean converting = false;

    private boolean validating = false;

    /**
     * Null until the first commit; isCommitting treats a finished thread the same as none.
     */
    private CommittingThread currentCommittingThread = null;

    /**
     * The defaults applier goes only to the conversion block. postInit runs last because it
     * registers this object on both blocks, which must already exist.
     */
    public Importer(Class templateClass, DefaultsApplier defaultsApplier, Class committingThreadClass) {
        this.committingThreadClass = committingThreadClass;
        conversionBlock = new Block(templateClass, ConversionBufferingThread.class);
        conversionBlock.setDefaultsApplier(defaultsApplier);
        validationBlock = new Block(Validation.class, ValidationBufferingThread.class);
        postInit();
    }

    public Block getConversionBlock() {
        return conversionBlock;
    }

    public Block getValidationBlock() {
        return validationBlock;
    }

    public boolean isConverting() {
        return converting;
    }

    public boolean isValidating() {
        return validating;
    }

    @Override
    public String getConextName() {
        return CONTEXT_NAME_IMPORTER;
    }

    @Override
    public Object getValue(String valueId) {
        // Unknown ids yield null; boolean and int settings come back boxed.
        if (VALUE_ID_DEFAULTS_APPLIER.equals(valueId)) {
            return conversionBlock.getDefaultsApplier();
        } else if (VALUE_ID_LOAD_FROM_SYSTEM_CLIPBOARD.equals(valueId)) {
            return loadFromSystemClipboard;
        } else if (VALUE_ID_FIELD_NAMES.equals(valueId)) {
            return fieldNames;
        } else if (VALUE_ID_TRANSFORM_SUPPORTS.equals(valueId)) {
            return transformSupports;
        } else if (VALUE_ID_TRIM_SPACES.equals(valueId)) {
            return trimSpaces;
        } else if (VALUE_ID_CONVERSION_FILE.equals(valueId)) {
            return conversionBlock.getLastTempFile();
        } else if (VALUE_ID_CONVERSION_BLOCK_SIZE.equals(valueId)) {
            return conversionBlock.getBlockSize();
        } else if (VALUE_ID_AUTOMATORS.equals(valueId)) {
            return conversionBlock.getAutomators();
        } else if (VALUE_ID_VALIDATORS.equals(valueId)) {
            return conversionBlock.getValidators();
        } else if (VALUE_ID_FILTERING_RESULT_LEVEL.equals(valueId)) {
            return filteringResultLevel;
        } else if (VALUE_ID_IMPORTING_BLOCK.equals(valueId)) {
            return importingBlock;
        } else {
            return null;
        }
    }

    @Override
    public void blockInitiated(Block source) {
        if (source == conversionBlock) {
            converting = true;
        } else if (source == validationBlock) {
            validating = true;
        }
    }

    /**
     * Only a fully read conversion block triggers validation loading; the validating flag is then
     * set by the validation block's own blockInitiated event.
     */
    @Override
    public void blockDataExhausted(Block source) {
        if (source == conversionBlock) {
            validationBlock.loadData();
            converting = false;
        } else if (source == validationBlock) {
            validating = false;
        }
    }

    /**
     * Unlike blockDataExhausted, a truncated conversion does not start validation; it only clears
     * the flag.
     */
    @Override
    public void blockDataTruncated(Block source) {
        if (source == conversionBlock) {
            converting = false;
        } else if (source == validationBlock) {
            validating = false;
        }
    }

    /**
     * Clearing the conversion block cascades to the validation block, so no validation rows remain
     * for data that is gone.
     */
    @Override
    public void blockCleared(Block source) {
        if (source == conversionBlock) {
            validationBlock.clear();
            converting = false;
        } else if (source == validationBlock) {
            validating = false;
        }
    }

    /**
     * Automators, validators, value contexts and transform supports are all attached to the
     * conversion block only, never to the validation block.
     */
    public void addAutomator(Automator automator) {
        conversionBlock.addAutomator(automator);
    }

    public void addValidator(Validator validator) {
        conversionBlock.addValidator(validator);
    }

    public void addValueContext(ValueContext valueContext) {
        conversionBlock.addValueContext(valueContext);
    }

    public void addTransformSupport(TransformSupport transformSupport) {
        conversionBlock.addTransformSupport(transformSupport);
    }

    public void toggleTrimSpaces() {
        trimSpaces = !trimSpaces;
    }

    /**
     * The arrays are cloned (shallowly), so later changes to the caller's arrays do not reach the
     * blocks; null arrays would throw NullPointerException at clone. The call is silently ignored
     * while a block is busy.
     */
    public void loadFromSystemClipboard(String[] fieldNames, TransformSupport[] transformSupports) {
        if (converting || validating) {
            return;
        }

        clear();
        loadFromSystemClipboard = true;
        this.fieldNames = fieldNames.clone();
        this.transformSupports = transformSupports.clone();
        conversionBlock.loadData();
    }

    public void loadWithBlock() {
        if (converting || validating) {
            return;
        }

        clear();
        loadFromSystemClipboard = false;
        conversionBlock.loadData();
    }

    /**
     * Returns silently if a block is busy, a previous commit thread is still alive,
     * ValidationBufferingThread reports an error, or the conversion block holds no rows. A failed
     * reflective construction is logged and the commit abandoned.
     */
    public void commit(CommittingThreadListener committingThreadListener) {
        if (converting || validating || isCommitting() || ValidationBufferingThread.isErrorFound() || conversionBlock.getBlockSize() == 0) {
            return;
        }

        CommittingThread committingThread;
        try {
            committingThread = (CommittingThread) committingThreadClass.getConstructor(Block.class).newInstance(conversionBlock);
        } catch (Exception ex) {
            LOG.error("error creating committing thread", ex);
            return;
        }
        // The listener is added before start so it cannot miss the thread's first events.
        if (committingThreadListener != null) {
            committingThread.addCommittingThreadListener(committingThreadListener);
        }
        currentCommittingThread = committingThread;
        committingThread.start();
    }

    /**
     * Makes no busy check and leaves trimSpaces and filteringResultLevel as they are.
     */
    public void clear() {
        conversionBlock.clear();
        validationBlock.clear();
        if (fieldNames != null) {
            // loadFromSystemClipboard stores copies, so the caller's arrays are left as they are.
            Arrays.fill(fieldNames, null);
            fieldNames = null;
        }
        if (transformSupports != null) {
            Arrays.fill(transformSupports, null);
            transformSupports = null;
        }
    }

    /**
     * Only the validation block is reloaded; it picks up the new level through getValue with
     * VALUE_ID_FILTERING_RESULT_LEVEL.
     */
    public void filterValidation(int resultLevel) {
        // Asking for the level already in effect does nothing, so the same filter is not reloaded
        // twice.
        if (converting || validating || filteringResultLevel == resultLevel) {
            return;
        }

        filteringResultLevel = resultLevel;
        validationBlock.loadData();
    }

    /**
     * The importing block, if one was set, is cleaned up along with the two owned blocks.
     */
    public void cleanup() {
        clear();
        conversionBlock.cleanup();
        validationBlock.cleanup();
        if (importingBlock != null) {
            importingBlock.cleanup();
        }
    }

    void setImportingBlock(Block importingBlock) {
        this.importingBlock = importingBlock;
    }

    /**
     * Being a value context of both blocks lets each read the settings served by getValue.
     */
    private void postInit() {
        conversionBlock.addValueContext(this);
        validationBlock.addValueContext(this);
        conversionBlock.addBlockListener(this);
        validationBlock.addBlockListener(this);
    }

    private boolean isCommitting() {
        return currentCommittingThread != null && currentCommittingThread.isAlive();
    }

}
