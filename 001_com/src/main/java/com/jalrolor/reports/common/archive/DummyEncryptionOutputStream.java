package com.jalrolor.reports.common.archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that encodes its data by inverting every byte (255 - b).
 */
public class DummyEncryptionOutputStream extends OutputStream {
    OutputStream target = null;

    /**
     * Construct the stream with a specified target stream.
     *
     * @param target the underlying target stream.
     */
    public DummyEncryptionOutputStream(OutputStream target) {
        this.target = target;
    }

    /**
     * Writes the specified byte to this output stream.
     *
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits reach the target, so a signed byte -1 (0xFF) gives 256 and writes 0,
        // the same as 255 - 255.
        target.write(255 - b);
    }

    /**
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        target.close();
    }

    /**
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        target.flush();
    }

}
