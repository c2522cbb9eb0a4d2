package com.bririren.framework;

import java.io.File;

/**
 * Hears a buffering thread start, load a batch of rows into its temp file, and end.
 */
public interface BufferingThreadListener {

    void bufferStarted(BufferingThread source, File tempFile);

    void bufferLoaded(BufferingThread source, File tempFile, Object[] loadedObjects);

    void bufferFinished(BufferingThread source, File tempFile);

    void bufferCancelled(BufferingThread source, File tempFile);
}
