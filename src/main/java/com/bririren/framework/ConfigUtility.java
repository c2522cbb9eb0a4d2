/*
 * Reads and writes properties files under the folder named by the system property
 * appConfigFolderPath, for three kinds of settings: per-block field settings, per-application and
 * per-user settings, and per-LOV layouts. Block settings come from meta and ts files in the block
 * and common folders, with charset-suffixed files read first, and each field takes its keys only
 * from the first file that has any for it. Application settings merge the config of a block and
 * all its sub-blocks, then the app file, the localized app file and the user file, each later
 * source overriding earlier keys. The application code, user id and charset come from the
 * ApplicationHome found in the block's value contexts; without one, only unlocalized block files
 * are read and no user or LOV file is read or written. Every method is synchronized on the class,
 * so loads and updates never interleave.
 */
package com.bririren.framework;

import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigUtility {
    
    private static final Log LOG = LogFactory.getLog(ConfigUtility.class);

    /**
     * Name of the system property holding the root folder. getAppConfigFolderPath throws a
     * RuntimeException when it is unset, so every load and update fails without it.
     */
    public static final String APP_CONFIG_FOLDER_PATH = "appConfigFolderPath";
    
    public static final String APP_CONFIG_FOLDER_NAME = "appcfg";
    
    public static final String COMMON_FOLDER_NAME = "common";
    
    public static final String APP_FOLDER_NAME = "app";
    
    public static final String USER_FOLDER_NAME = "user";
    
    public static final String LOV_FOLDER_NAME = "lov";
    
    public static final String COMMON_FILE_NAME = "common";
    
    public static final String PROPERTIES_SUFFIX = ".properties";
    
    public static final String META_SUFFIX = ".meta";
    
    public static final String TS_SUFFIX = ".ts";
    
    /**
     * Files are read as ISO-8859-1. This matches Properties.store on an OutputStream, which writes
     * that encoding and escapes other characters.
     */
    private static final String CHARSET = "ISO-8859-1";
    
    private static final String BLOCK_FOLDER_NAME = "block";
    
    /**
     * Every bean has a "class" property from getClass, so it is excluded from the field names.
     */
    private static final String SKIPPING_PROPERTY = "class";
    
    private static final String UNDER_SCORE = "_";
    
    /**
     * Returned keys are prefixed with the block name. Files are tried in this order: localized
     * block meta, localized block ts, localized common meta, localized common ts, then the same
     * four without the charset. For block "line" with charset "x", "line.meta_x.properties" is
     * read before "line.meta.properties". A field with keys in both files keeps only the localized
     * ones, because buildConfig drops a field from the concerned set once it has been copied.
     */
    public static synchronized Properties loadBlockConfig(Block block) {
        String appConfigFolderPath = getAppConfigFolderPath();
        File appConfigFolder =  new File(appConfigFolderPath);
        File blockFolder = new File(appConfigFolder, BLOCK_FOLDER_NAME);
        File commonFolder = new File(appConfigFolder, COMMON_FOLDER_NAME);
        // Meta keys are the template class's bean property names. PropertyDescriptor's display
        // name defaults to the programmatic name. TS keys are the block's transformed field names.
        Set<String> concernedMetaKeys = getBlockConcernedMetaKeys(block);
        Set<String> concernedTSKeys = getBlockConcernedTSKeys(block);
        Properties blockConfig = new Properties();
        ApplicationHome applicationHome = searchBlockHome(block);
        String blockName = block.getBlockName();
        // Without an application home there is no charset, so the four localized files are
        // skipped.
        if(applicationHome != null) {
            String charset = applicationHome.getCharset();
            buildConfig(blockName, 
                        new File(blockFolder, blockName + META_SUFFIX + UNDER_SCORE + charset + PROPERTIES_SUFFIX), 
                        concernedMetaKeys, 
                        blockConfig);
            buildConfig(blockName, 
                        new File(blockFolder, blockName + TS_SUFFIX + UNDER_SCORE + charset + PROPERTIES_SUFFIX), 
                        concernedTSKeys, 
                        blockConfig);
            buildConfig(blockName, 
                        new File(commonFolder, COMMON_FILE_NAME + META_SUFFIX + UNDER_SCORE + charset + PROPERTIES_SUFFIX), 
                        concernedMetaKeys, 
                        blockConfig);
            buildConfig(blockName, 
                        new File(commonFolder, COMMON_FILE_NAME + TS_SUFFIX + UNDER_SCORE + charset + PROPERTIES_SUFFIX), 
                        concernedTSKeys, 
                        blockConfig);
        }
        // The plain files are always read, but they only contribute fields that no localized file
        // supplied.
        buildConfig(blockName, 
                    new File(blockFolder, blockName + META_SUFFIX + PROPERTIES_SUFFIX), 
                    concernedMetaKeys, 
                    blockConfig);
        buildConfig(blockName, 
                    new File(blockFolder, blockName + TS_SUFFIX + PROPERTIES_SUFFIX), 
                    concernedTSKeys, 
                    blockConfig); 
        buildConfig(blockName, 
                    new File(commonFolder, COMMON_FILE_NAME + META_SUFFIX + PROPERTIES_SUFFIX), 
                    concernedMetaKeys, 
                    blockConfig);
        buildConfig(blockName, 
                    new File(commonFolder, COMMON_FILE_NAME + TS_SUFFIX + PROPERTIES_SUFFIX), 
                    concernedTSKeys, 
                    blockConfig);
        concernedMetaKeys.clear();
        concernedTSKeys.clear();
        return blockConfig;
    }
    
    public static synchronized Properties loadMasterConfig(Block topBlock) {
        return loadAppConfig(topBlock);
    }
    
    public static synchronized Properties loadDocumentConfig(Block topBlock) {
        return loadAppConfig(topBlock);
    }
    
    /**
     * Merges only this block's column-sequence and column-sortings keys into the user file. Other
     * keys in config are ignored, and keys already in the file are kept. The folders are created
     * before the home check, so they can appear even when nothing is written.
     */
    public static synchronized void updateUserConfig(Block block, Properties config) {
        String appConfigFolderPath = getAppConfigFolderPath();
        File appConfigFolder =  new File(appConfigFolderPath);
        if(!appConfigFolder.exists()) {
            appConfigFolder.mkdir();
        }
        File userFolder = new File(appConfigFolder, USER_FOLDER_NAME);
        if(!userFolder.exists()) {
            userFolder.mkdir();
        }
        ApplicationHome applicationHome = searchBlockHome(block);
        if(applicationHome==null) {
            return;
        }
        String appCode = applicationHome.getAppCode();
        String userId = applicationHome.getUserId();
        // With app code "App" and user id "U1", the name is "app_u1.properties". Lower-casing
        // keeps it equal to the name loadAppConfig looks up.
        String userFileName = appCode + UNDER_SCORE + userId + PROPERTIES_SUFFIX;
        userFileName = userFileName.toLowerCase();
        File userFile = new File(userFolder, userFileName);
        if(!userFile.exists()) {
            try {
                userFile.createNewFile();
            }catch(IOException ex) { 
                LOG.error("error creating user config file", ex);
                return;
            }
        }
        // The existing file is read first because storeProperties truncates the file. Without this
        // read, every key not in config would be lost.
        Properties existingUserProperties = getProperties(userFile);
        for(String key : config.stringPropertyNames()) {
            if(PropertyUtility.isColumnSequence(block.getBlockName(), key) || PropertyUtility.isColumnSortings(block.getBlockName(), key)) {
                existingUserProperties.setProperty(key, config.getProperty(key));
            }
        }
        storeProperties(userFile, existingUserProperties);
    }
    
    /**
     * Writes the merged set to the file, then clears the set.
     */
    private static synchronized void storeProperties(File file, Properties properties) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Passing false opens the file for truncation, so the file ends up holding exactly the
            // given set.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, false));
            properties.store(bufferedOutputStream, null);
        }catch(Throwable ex) {
            LOG.error("error updating config " + file, ex);
        }finally {
            closeIO(bufferedOutputStream);
            // The set is cleared in finally, so the caller's Properties is empty afterwards even
            // if writing failed.
            properties.clear();
        }
    }
    
    /**
     * The LOV's saved layout (column sequence, widths and size) from the file for the application,
     * user and LOV id in the lov folder. Without a saved column sequence the selecting fields are
     * the sequence, e.g. "code,name".
     */
    public static synchronized Properties loadLOVConfig(Block block, LOVBean lovBean) {
        File lovFile = getLOVFile(block, lovBean.getLovId());
        // A missing file or an absent home gives empty properties, which then receive only the
        // default column sequence.
        Properties lovConfig = lovFile != null && lovFile.exists() ? getProperties(lovFile) : new Properties();
        if(!PropertyUtility.containsColumnSequence(lovConfig, block.getBlockName())) {
            PropertyUtility.updateColumnSequence(lovConfig, block.getBlockName(), lovBean.getSelectingFieldNames());
        }
        return lovConfig;
    }
    
    /**
     * Keeps every existing entry in the LOV file and overwrites those in config. Without an
     * application home nothing is written, as for the user config.
     */
    public static synchronized void updateLOVConfig(Block block, String lovId, Properties config) {
        File lovFile = getLOVFile(block, lovId);
        if(lovFile == null) {
            return;
        }
        if(!lovFile.getParentFile().exists()) {
            // mkdirs also creates the root config folder if it is missing.
            lovFile.getParentFile().mkdirs();
        }
        if(!lovFile.exists()) {
            try {
                lovFile.createNewFile();
            }catch(IOException ex) { 
                LOG.error("error creating LOV config file", ex);
                return;
            }
        }
        Properties existingLOVProperties = getProperties(lovFile);
        for(String key : config.stringPropertyNames()) {
            existingLOVProperties.setProperty(key, config.getProperty(key));
        }
        storeProperties(lovFile, existingLOVProperties);
    }
    
    /**
     * Lower-cased like the user file, e.g. "lov/app_u1_item.properties"; null without an
     * application home.
     */
    private static synchronized File getLOVFile(Block block, String lovId) {
        File lovFolder = new File(new File(getAppConfigFolderPath()), LOV_FOLDER_NAME);
        ApplicationHome applicationHome = searchBlockHome(block);
        if(applicationHome==null) {
            return null;
        }
        return new File(lovFolder, (applicationHome.getAppCode() + UNDER_SCORE + applicationHome.getUserId() + UNDER_SCORE + lovId + PROPERTIES_SUFFIX).toLowerCase());
    }
    
    /**
     * Sources are applied with putAll in this order: block chain, app file, localized app file,
     * user file. A column sequence saved in both the app file and the user file therefore yields
     * the user's value.
     */
    private static synchronized Properties loadAppConfig(Block topBlock) {
        String appConfigFolderPath = getAppConfigFolderPath();
        File appConfigFolder =  new File(appConfigFolderPath);
        File appFolder = new File(appConfigFolder, APP_FOLDER_NAME);
        File userFolder = new File(appConfigFolder, USER_FOLDER_NAME);
        Properties appConfig = new Properties();
        // Block config is loaded before the home check, so it is returned even when no application
        // home exists.
        loadBlockConfigChain(topBlock, appConfig);
        ApplicationHome applicationHome = searchBlockHome(topBlock);
        if(applicationHome==null) {
            return appConfig;
        }
        String appCode = applicationHome.getAppCode();
        File basicAppFile = new File(appFolder, appCode + PROPERTIES_SUFFIX);
        if(basicAppFile.exists()) {
            Properties basicAppProperties = getProperties(basicAppFile);
            appConfig.putAll(basicAppProperties);
            basicAppProperties.clear();
        }
        String charset = applicationHome.getCharset();
        File localizedAppFile = new File(appFolder, appCode + UNDER_SCORE + charset + PROPERTIES_SUFFIX);
        if(localizedAppFile.exists()) {
            Properties localizedAppProperties = getProperties(localizedAppFile);
            appConfig.putAll(localizedAppProperties);
            localizedAppProperties.clear();
        }
        String userId = applicationHome.getUserId();
        // user config files are always written with a lower-case name
        File userFile = new File(userFolder, (appCode + UNDER_SCORE + userId + PROPERTIES_SUFFIX).toLowerCase());
        if(userFile.exists()) {
            Properties userProperties = getProperties(userFile);
            appConfig.putAll(userProperties);
            userProperties.clear();
        }
        return appConfig;
    }

    /**
     * Reads the property on every call, so changing it affects later loads and updates.
     */
    private static String getAppConfigFolderPath() {
        String appConfigFolderPath = System.getProperty(APP_CONFIG_FOLDER_PATH);
        if(appConfigFolderPath==null) {
            throw new RuntimeException("Please set system property: " + APP_CONFIG_FOLDER_PATH);
        }else {
            return appConfigFolderPath;
        }        
    }
    
    private static synchronized Set<String> getBlockConcernedMetaKeys(Block block) {
        Set<String> concernedMetaKeys = new HashSet<>();
        PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(block.getTemplateClass());
        for(PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            if(!SKIPPING_PROPERTY.equals(propertyDescriptor.getName())) {
                concernedMetaKeys.add(propertyDescriptor.getDisplayName());
            }
        } 
        return concernedMetaKeys;
    }
    
    private static synchronized Set<String> getBlockConcernedTSKeys(Block block) {
        Set<String> concernedTSKeys = new HashSet<>();
        TransformSupport[] transformSupports = block.getTransformSupports();
        for(TransformSupport transformSupport : transformSupports) {
            concernedTSKeys.add(transformSupport.getTransformedFieldName());
        }
        Arrays.fill(transformSupports, null);
        return concernedTSKeys;
    }
    
    /**
     * May return null; every caller checks for that before using the charset, app code or user id.
     */
    private static synchronized ApplicationHome searchBlockHome(Block block) {
        return ValueContextUtility.findApplicationHome(block.getValueContexts());
    }
    
    /**
     * The field name is the part of a key before its first dot; keys with no dot are skipped. For
     * example, in block "line" the key "qty.width" is stored as "line.qty.width" if "qty" is
     * concerned. Every key of a concerned field in this file is copied, then the field leaves
     * concernedKeys, so any key for it in a later file is ignored.
     */
    private static synchronized void buildConfig(String blockName, File file, Set<String> concernedKeys, Properties blockConfig) {
        // A missing file adds nothing and leaves concernedKeys unchanged, so later files can still
        // supply those fields.
        if(!file.exists()) {
            return;
        }else {
            Properties properties = getProperties(file);
            Set<String> copiedFieldNames = new HashSet<>();
            for(String key : properties.stringPropertyNames()) {
                if(!key.contains(PropertyUtility.SEPARATOR)) {
                    continue;
                }
                String fieldNameCandidate = key.substring(0, key.indexOf(PropertyUtility.SEPARATOR));
                if(!concernedKeys.contains(fieldNameCandidate)) {
                   continue;
                }
                blockConfig.setProperty(blockName + PropertyUtility.SEPARATOR + key, properties.getProperty(key));
                copiedFieldNames.add(fieldNameCandidate);
            }
            concernedKeys.removeAll(copiedFieldNames);
            properties.clear();
        }
    }
    
    /**
     * A null file gives empty properties.
     */
    private static synchronized Properties getProperties(File file) {
        Properties config = new Properties();
        if(file == null) {
            return config;
        }else {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
                config.load(bufferedReader);
            }catch(FileNotFoundException ex) {
                LOG.error("no config file found", ex);
            }catch(IOException ex) {
                LOG.error("failed to load config file", ex);
            }finally {
                closeIO(bufferedReader);
                // whatever was loaded is returned, even on failure
                return config;
            }
        }
    }
    
    /**
     * Walks the block tree depth first, parent before children. With top block "head" and
     * sub-block "line", the "head." keys are merged before the "line." keys. Keys collide only
     * when two blocks share a name, and then the block visited later wins.
     */
    private static synchronized void loadBlockConfigChain(Block block, Properties feedBackConfig) {
        Properties blockConfig = loadBlockConfig(block);
        feedBackConfig.putAll(blockConfig);
        blockConfig.clear();
        Block[] subBlocks = block.getSubBlocks();
        for(Block subBlock : subBlocks) {
            loadBlockConfigChain(subBlock, feedBackConfig);
        }
        Arrays.fill(subBlocks, null);
    }
    
    /**
     * Close failures are logged, not thrown, so cleanup in finally blocks cannot mask the original
     * error.
     */
    private static synchronized void closeIO(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            }catch(IOException ex) {
                LOG.error("error closing IO", ex);
            }
        }
    }

}
