package com.dranetor.reports.common.records;

import com.jalrolor.reports.common.archive.DummyEncryptionOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Data output stream that escapes the escape byte and can write
 * escaped tag markers.
 */

class TaggedOutputStream extends DataOutputStream
{
    /**
     * Escape character in file
     */
    static final int ESCAPE  = '\\';

    /**
     * Tag following escape for uncompressed schema block
     */
    static final int SCHEMA_TAG = 's';

    /**
     * Tag following escape for class-like capsule
     */
    static final int CLASS_TAG = 'c';

    /**
     * Tag following escape for any terminating element
     */
    static final int END_TAG = 'e';

    /**
     * Tag following escape to indicate compressed subsequently compressed
     * stream.
     */
    static final int COMPRESS_TAG = 'z';

    /**
     * Start filtering reference marks
     */
    static final int REFERENCE_TAG = 'r';

    /**
     * If true compression is in effect, so do nothing in startCompression
     */
    private boolean compressing = false;

    /**
     * If true the reference filter is in effect
     */
    private boolean referencing = false;

    /**
     * Create Tagged data output stream
     *
     * @param s output stream to wrap
     */
    TaggedOutputStream(OutputStream s)
    {
        super(s);
    }

    /**
     * Output byte with escaping if necessary
     *
     * @param v byte value to output (0-255)
     * @throws IOException
     */

    public void write(int v) throws IOException
    {
        // An escape byte in the data is doubled, so a single escape in the output always starts a
        // tag. Example: one data backslash is written as two.
        if (v == ESCAPE)
            super.write(ESCAPE);
        super.write(v);
    }

    /**
     * Outputs array of bytes escaping any byte as necessary
     *
     * @param b array of bytes to output
     * @throws IOException
     */

    public void write(byte []b) throws IOException
    {
        if (b != null) {
            for (int i = 0; i < b.length; ++i) {
                // Each byte passes through write(int) to be escaped. ESCAPE is below 128, so
                // signed byte values still match it.
                write(b[i]);
            }
        }
    }

    /**
     * Writes schema tag
     *
     * @throws IOException
     */

    void writeSchemaTag() throws IOException
    {
        // Tag markers bypass write(int) so that their escape is not doubled.
        super.write(ESCAPE);
        super.write(SCHEMA_TAG);
    }

    /**
     * Write class tag
     *
     * @throws IOException
     */

    void writeClassTag() throws IOException
    {
        super.write(ESCAPE);
        super.write(CLASS_TAG);
    }

    /**
     * Write end tag
     *
     * @throws IOException
     */

    void writeEndTag() throws IOException
    {
        super.write(ESCAPE);
        super.write(END_TAG);
    }

    /**
     * Start a sub-stream of compressed data in this stream.  If called
     * a compressed block must be explicitly terminated by closing the
     * output stream.
     *
     * @throws IOException
     */

    void startCompression() throws IOException
    {
        // Only the first call takes effect. Compression is never turned off except by closing the
        // stream.
        if (compressing)
            return;
        super.write(ESCAPE);
        super.write(COMPRESS_TAG);
        // Flush so the marker and earlier bytes reach the underlying stream uncompressed before
        // the deflater wraps it.
        flush();
        // Everything written after this, tags included, is compressed.
        out = new DeflaterOutputStream(out);
        compressing = true;
    }

    /**
     * Starts the reference filter.
     *
     * @throws IOException
     */

    void startReference() throws IOException
    {
        if (referencing) // already done
            return;
        super.write(ESCAPE);
        super.write(REFERENCE_TAG);
        flush();
        // If compression is already on, this filter sits above the deflater, so its output is
        // compressed. The reader wraps its filters in the same order.
        out = new DummyEncryptionOutputStream(out);
        referencing = true;
    }
};
