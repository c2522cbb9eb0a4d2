/*
 * Builds a throwaway config root of block meta, common meta and application properties files, then
 * checks how ConfigUtility layers them for one block and how a user update is written and read
 * back. The root is passed through a system property before any ConfigUtility call, and the
 * ApplicationHome context supplies the Demo, en and Joe that appear in the file names the test
 * writes and expects.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Config files read in their order and layering, user column sequence written back.
 */
public class ConfigUtilityTest {

    /**
     * Takes alternating keys and values, so "a","1","b","2" stores a=1 and b=2; an odd count
     * throws on the missing value. The folder chain is created first because a fresh temp root has
     * none of the layered folders.
     */
    private static void write(File folder, String name, String... keyValues) throws IOException {
        folder.mkdirs();
        final Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            properties.store(out, null);
        }
    }

    @Test
    public void filesAreLayeredAndTheUserSequenceIsWrittenBack() throws Exception {
        final File root = Files.createTempDirectory("appcfg").toFile();
        System.setProperty(ConfigUtility.APP_CONFIG_FOLDER_PATH, root.getPath());
        final Block block = new Block(SampleBean.class, SampleBufferingThread.class, "Sample");
        block.addValueContext(new ApplicationHome("Demo", "en", "L1", "O1", "Joe"));
        final File blockFolder = new File(root, "block");
        write(blockFolder, "Sample.meta_en.properties", "name.title", "Name (en)", "name.width", "30");
        write(blockFolder, "Sample.meta.properties", "name.title", "Name", "amount.width", "80", "other.width", "9");
        write(new File(root, "common"), "common.meta.properties", "id.title", "Id");
        write(new File(root, "app"), "Demo.properties", "Sample.amount.width", "90", "app.key", "plain");
        write(new File(root, "app"), "Demo_en.properties", "app.key", "localized");

        // Meta keys come back prefixed with the block name: the localized meta wins for name.title
        // and name.width, the plain meta fills amount.width, and the common meta adds id.title;
        // other.width is expected to be absent.
        final Properties blockConfig = ConfigUtility.loadBlockConfig(block);
        assertEquals("Name (en)", blockConfig.getProperty("Sample.name.title"));
        assertEquals("30", blockConfig.getProperty("Sample.name.width"));
        assertEquals("80", blockConfig.getProperty("Sample.amount.width"));
        assertEquals("Id", blockConfig.getProperty("Sample.id.title"));
        assertNull(blockConfig.getProperty("Sample.other.width"));

        final Properties update = new Properties();
        PropertyUtility.updateColumnSequence(update, "Sample", new String[]{"name", "id"});
        update.setProperty("Sample.name.title", "not written");
        // The expected user file name is the lowercased application and user names, so Demo and
        // Joe give demo_joe.properties.
        ConfigUtility.updateUserConfig(block, update);
        assertTrue(new File(root, "user/demo_joe.properties").exists());

        // The application file's 90 overrides the block meta's 80, and Demo_en beats Demo for
        // app.key. Only the column sequence of the update is read back, so the title stays Name
        // (en).
        final Properties masterConfig = ConfigUtility.loadMasterConfig(block);
        assertEquals("90", masterConfig.getProperty("Sample.amount.width"));
        assertEquals("localized", masterConfig.getProperty("app.key"));
        assertEquals("Name (en)", masterConfig.getProperty("Sample.name.title"));
        assertArrayEquals(new String[]{"name", "id"}, PropertyUtility.getColumnSequence(masterConfig, "Sample"));
        block.cleanup();
    }
}
