package com.bririren.framework;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Appends objects to a file that an ObjectOutputStream already wrote: it writes no second stream
 * header, so one ObjectInputStream reads all the batches.
 */
class AppendableObjectOutputStream extends ObjectOutputStream {

    AppendableObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        reset();
    }
}
