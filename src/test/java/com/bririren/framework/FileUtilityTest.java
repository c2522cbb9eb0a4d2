/*
 * Checks FileUtility's file-name smoothing and its creation chooser, driving the modal chooser
 * from a GuiDriver thread that finds the showing dialog and approves or cancels it. Each driver
 * starts before the blocking chooser call, and driver.get() afterward rethrows any assertion that
 * failed inside the dialog.
 */
package com.bririren.framework;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * Names smoothed, the suffix appended and the folder remembered.
 */
public class FileUtilityTest {

    @Test
    public void badCharactersAreReplacedOrDropped() {
        // Slash and colon become dots in smoothFileName and are dropped by
        // smoothFileNameWithEmpty; a blank name falls back to File.
        assertEquals("a.b.c", FileUtility.smoothFileName("a/b:c"));
        assertEquals("abc", FileUtility.smoothFileNameWithEmpty("a/b:c"));
        assertEquals("File", FileUtility.smoothFileName("  "));
    }

    @Test
    public void aChosenNameGetsTheSuffixAndItsFolderIsRemembered() throws Exception {
        final File folder = Files.createTempDirectory("choose").toFile();
        // An empty title prefix matches any showing dialog.
        FutureTask<Void> driver = GuiDriver.onDialog("", dialog -> {
            final JFileChooser chooser = GuiDriver.find(dialog, JFileChooser.class);
            chooser.setSelectedFile(new File(folder, "report"));
            chooser.approveSelection();
        });
        // The suggested name would be a.b; the chosen report gets .pdf appended.
        final File chosen = FileUtility.chooseFileForCreation(null, "a/b", ".pdf");
        driver.get();
        assertEquals(new File(folder, "report.pdf"), chosen);

        driver = GuiDriver.onDialog("", dialog -> {
            final JFileChooser chooser = GuiDriver.find(dialog, JFileChooser.class);
            // the suggested name, smoothed, in the remembered folder
            assertEquals(new File(folder, "x.y"), chooser.getSelectedFile());
            chooser.cancelSelection();
        });
        // The chooser opens in the folder remembered from the previous choice, and cancelling
        // returns null.
        final File cancelled = FileUtility.chooseFileForCreation(null, "x:y", ".pdf");
        driver.get();
        assertEquals(null, cancelled);

        // a typed Excel suffix is not appended again
        driver = GuiDriver.onDialog("", dialog -> {
            final JFileChooser chooser = GuiDriver.find(dialog, JFileChooser.class);
            chooser.setSelectedFile(new File(folder, "c.xlsx"));
            chooser.approveSelection();
        });
        assertEquals(new File(folder, "c.xlsx"), FileUtility.chooseFileForCreation("c", FileUtility.SUFFIX_XLSX));
        driver.get();
    }
}
