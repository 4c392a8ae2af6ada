package com.jalrolor.reports.common.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decodes its source by inverting every byte (255 - b).
 */
public class DummyDecryptionInputStream extends InputStream {

    InputStream source = null;

    /**
     * Construct a stream with the specified source.
     *
     * @param source the underlying source stream.
     */
    public DummyDecryptionInputStream(InputStream source) {
        this.source = source;
    }

    /**
     * Returns the number of available bytes.
     *
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        // The byte mapping is one-to-one, so the source's estimate applies as is.
        return source.available();
    }

    /**
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        source.close();
    }

    /**
     * Reads the next byte of data from the input stream. When the end of the stream is reached, the value -1 is returned.
     *
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        int value = source.read();
        // -1 marks end of stream and passes through; each data byte b becomes 255 - b, e.g. 200
        // becomes 55, undoing DummyEncryptionOutputStream.
        return value == -1 ? -1 : 255 - value;
    }

}
