/*
 * Fills a background buffering thread with objects and hands them on in batches of BUFFER_SIZE
 * through fireBufferLoaded. A flag in the importer value context picks the source. The system
 * clipboard source is tab-separated text, one bean of the template class per line, with cells
 * mapped by position to the importer's field names. The other source is the importing block's temp
 * file of serialized objects, read blockSize times. For clipboard rows, the defaults applier runs
 * on each new bean before its cells are set and the automators run after, each initialized before
 * the loop and cleaned up in finally. A scheduled exit is checked between clipboard rows and
 * before each batch is fired, so stopping drops the pending batch.
 */
package com.bririren.framework;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.text.Format;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ConversionBufferingThread extends BufferingThread {
    
    private static final Log LOG = LogFactory.getLog(ConversionBufferingThread.class);
    
    private static final String TAB_FEED = "\t";
    
    private static final String PLAIN_TEXT_MIME_TYPE = "text/plain";
    
    /**
     * Parses cells bound to Date-typed properties.
     */
    private final Format dateFormat = Formatting.getDateFormatInstance();

    public ConversionBufferingThread(Block block) {
        super(block);
    }

    /**
     * The flag is unboxed, so it must be set in the importer context; a null value throws
     * NullPointerException.
     */
    @Override
    public void doHeavyJob() {
        if((Boolean)getImporterValueContext().getValue(Importer.VALUE_ID_LOAD_FROM_SYSTEM_CLIPBOARD)) {
            doSystemClipboardHeavyJob();
        }else {
            doFileHeavyJob();
        }
    }
    
    /**
     * Only the defaults applier is cleaned here; automators are cleaned in the clipboard job's
     * finally.
     */
    @Override
    public void cleanup() {
        cleanupDefaultsApplier();
    }
    
    private void doSystemClipboardHeavyJob() {
        BufferedReader bufferedReader = null;
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            DataFlavor textReaderDataFlavor = null;
            // Takes the first flavor that is text/plain and readable as a Reader. If there is
            // none, the method returns without firing anything, yet finally still runs both
            // cleanups.
            for(DataFlavor dataFlavor : clipboard.getAvailableDataFlavors()) {
                if(dataFlavor.isMimeTypeEqual(PLAIN_TEXT_MIME_TYPE) && dataFlavor.isRepresentationClassReader()) {
                    textReaderDataFlavor = dataFlavor;
                    break;
                }    
            }
            if(textReaderDataFlavor == null) {
                return;
            }    
            String[] fieldNames = (String[])getImporterValueContext().getValue(Importer.VALUE_ID_FIELD_NAMES);
            TransformSupport[] transformSupports = (TransformSupport[])getImporterValueContext().getValue(Importer.VALUE_ID_TRANSFORM_SUPPORTS);
            boolean trimSpaces = (Boolean)getImporterValueContext().getValue(Importer.VALUE_ID_TRIM_SPACES);
            String line;
            String[] cellValues;
            String value;
            String fieldName;
            TransformSupport transformSupport;
            bufferedReader = new BufferedReader((Reader)clipboard.getData(textReaderDataFlavor));
            initializeDefaultsApplier();
            initializeAutomators();
            Object bean;
            // One array is reused: each full batch is fired and then overwritten by the next rows.
            Object[] buffer = new Object[BUFFER_SIZE];
            int bufferIndex = 0;
            while((line = bufferedReader.readLine()) != null) {
                if(super.isScheduledExit()) {
                    break;
                }
                bean = super.getTemplateClass().newInstance();
                invokeDefaultsApplier(bean);
                // A limit of -1 keeps trailing empty cells, so "a\t\t" gives three cells and cell
                // j stays aligned with fieldNames[j]. Cells past the last field name are ignored.
                // Fields without a cell keep whatever the defaults applier set.
                cellValues = line.split(TAB_FEED, -1);
                for(int j=0; j<cellValues.length; j++) {
                    value = cellValues[j];
                    if(j>=fieldNames.length) {
                        break;
                    }
                    fieldName = fieldNames[j];
                    // transformSupports runs parallel to fieldNames and must be at least as long.
                    transformSupport = transformSupports[j];
                    setProperty(bean, fieldName, value, transformSupport, trimSpaces);
                }
                invokeAutomators(bean, fieldNames, transformSupports);
                Arrays.fill(cellValues, null);
                buffer[bufferIndex++] = bean;
                if(bufferIndex == BUFFER_SIZE) {
                    if(super.isScheduledExit()) {
                        break;
                    }
                    super.fireBufferLoaded(buffer);
                    bufferIndex = 0;
                }
            }
            // With 250 rows and a BUFFER_SIZE of 100, two full batches fire inside the loop and a
            // 50-element copy fires here. Copying keeps stale beans from the previous batch out of
            // the last one.
            if(bufferIndex != 0) {
                Object[] trimmedBuffer = new Object[bufferIndex];
                System.arraycopy(buffer, 0, trimmedBuffer, 0, bufferIndex);
                if(super.isScheduledExit()) {
                    return;
                }
                super.fireBufferLoaded(trimmedBuffer);
            }
        }catch(Exception ex) {
            LOG.error("error converting from system clipboard", ex);
        }finally {
            cleanupDefaultsApplier();
            cleanupAutomators();
            closeIO(bufferedReader);
        }
    }
    
    private void doFileHeavyJob() {
        ObjectInputStream ois = null;
        try {
            Block importingBlock = (Block)getImporterValueContext().getValue(Importer.VALUE_ID_IMPORTING_BLOCK);
            // Nothing is read when there is no temp file, the file is gone, or the block is empty.
            if(importingBlock.getLastTempFile() == null || !importingBlock.getLastTempFile().exists() || importingBlock.getBlockSize()==0 ) {
                return;
            }
            ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(importingBlock.getLastTempFile())));
            int importingBlockSize = importingBlock.getBlockSize();
            Object[] buffer = new Object[BUFFER_SIZE];
            int bufferIndex = 0;
            // Reads exactly blockSize objects. If the file holds fewer, readObject throws, and the
            // error is logged while batches already fired stay delivered.
            for(int i=0; i<importingBlockSize; i++) {
                buffer[bufferIndex++] = ois.readObject();
                if(bufferIndex == BUFFER_SIZE) {
                    if(super.isScheduledExit()) {
                        break;
                    }
                    super.fireBufferLoaded(buffer);
                    bufferIndex = 0;
                }
            }
            if(bufferIndex != 0) {
                Object[] trimmedBuffer = new Object[bufferIndex];
                System.arraycopy(buffer, 0, trimmedBuffer, 0, bufferIndex);
                if(super.isScheduledExit()) {
                    return;
                }
                super.fireBufferLoaded(trimmedBuffer);
            }
        }catch(Exception ex) {
            LOG.error("error converting from file", ex);
        }finally {
            closeIO(ois);
        }
    }
    
    private void closeIO(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            }catch(IOException ex) {
                LOG.error("error closing buffered reader", ex);
            }
        }
    }
    
    /**
     * Returns the first context with the importer name. If none matches it returns null, and every
     * caller then throws NullPointerException.
     */
    private ValueContext getImporterValueContext() {
        for(ValueContext valueContext : super.getValueContexts()) {
            if(valueContext.getConextName().equals(Importer.CONTEXT_NAME_IMPORTER)) {
                return valueContext;
            }
        }
        return null;
    }
    
    private void initializeDefaultsApplier() {
        DefaultsApplier defaultsApplier = (DefaultsApplier)getImporterValueContext().getValue(Importer.VALUE_ID_DEFAULTS_APPLIER);
        if(defaultsApplier!=null) {
            defaultsApplier.initialize(super.getValueContexts());
        }
    }
    
    private void initializeAutomators() {
        Automator[] automators = (Automator[])getImporterValueContext().getValue(Importer.VALUE_ID_AUTOMATORS);
        for(Automator automator : automators) {
            automator.initialize(super.getValueContexts());
        }
        Arrays.fill(automators, null);
    }

    private void invokeDefaultsApplier(Object applicant) {
        DefaultsApplier defaultsApplier = (DefaultsApplier)getImporterValueContext().getValue(Importer.VALUE_ID_DEFAULTS_APPLIER);
        if(defaultsApplier!=null) {
            defaultsApplier.applyDefaults(applicant, super.getValueContexts());
        }
    }
    
    /**
     * Runs automators only for fields filled directly, meaning those with no transform or whose
     * bound and transformed names are equal. Each automator whose field name matches runs once per
     * matching position.
     */
    private void invokeAutomators(Object target, String[] fieldNames, TransformSupport[] transformSupports) {
        TransformSupport transformSupport;
        String fieldName;
        Automator[] automators = (Automator[])getImporterValueContext().getValue(Importer.VALUE_ID_AUTOMATORS);
        for(int i=0; i<fieldNames.length; i++) {
            transformSupport = transformSupports[i];
            if(transformSupport == null || transformSupport.getBoundFieldName().equals(transformSupport.getTransformedFieldName())) {
                fieldName = fieldNames[i];
                for(Automator automator : automators) {
                    if((fieldName).equals(automator.getFieldName())) {
                        automator.action(target, super.getValueContexts());
                    }
                }
            }
        }
        Arrays.fill(automators, null);
    }
    
    private void cleanupDefaultsApplier() {
        DefaultsApplier defaultsApplier = (DefaultsApplier)getImporterValueContext().getValue(Importer.VALUE_ID_DEFAULTS_APPLIER);
        if(defaultsApplier!=null) {
            defaultsApplier.cleanup();
        }
    }
    
    private void cleanupAutomators() {
        Automator[] automators = (Automator[])getImporterValueContext().getValue(Importer.VALUE_ID_AUTOMATORS);
        for(Automator automator : automators) {
            automator.cleanup();
        }
        Arrays.fill(automators, null);
    }
    
    /**
     * A null cell, or one empty after optional trimming, leaves the property as the defaults
     * applier set it. A transform whose bound and transformed names differ skips the cell.
     * Otherwise reverseTransform receives the untrimmed cell. Strings are set as they are, Dates
     * are parsed after trimming, and other types are converted by BeanUtils after trimming.
     */
    private void setProperty(Object bean, String fieldName, String value, TransformSupport transformSupport, boolean trimSpaces) {
        try {
            if(value == null) { 
                return; 
            }else {  
                String convertedValue = trimSpaces ? value.trim() : value;
                if(convertedValue.length() == 0) { 
                    return; 
                }else {
                    if(transformSupport != null) {
                        if(!transformSupport.getBoundFieldName().equals(transformSupport.getTransformedFieldName())) {
                                return;
                        }else {
                            Object reverseTransformedValue = transformSupport.reverseTransform(value, bean, super.getValueContexts());
                            // A null result sets a String property to null; for other types the
                            // trim call throws, which is caught and logged.
                            convertedValue = reverseTransformedValue == null ? null : reverseTransformedValue.toString();
                        }
                    }
                    PropertyDescriptor propertyDescriptor = PropertyUtils.getPropertyDescriptor(bean, fieldName);
                    if(propertyDescriptor.getPropertyType() == String.class) {
                        PropertyUtils.setProperty(bean, fieldName, convertedValue);
                    }else if(Date.class.isAssignableFrom(propertyDescriptor.getPropertyType())) {
                        convertedValue = convertedValue.trim();
                        PropertyUtils.setProperty(bean, fieldName, dateFormat.parseObject(convertedValue));
                    }else {
                        convertedValue = convertedValue.trim();
                        BeanUtils.setProperty(bean, fieldName, convertedValue);
                    }
                }
            }
        }catch(Exception ex){
            LOG.error("error setting property", ex);
        }
    }

}
