package com.dranetor.reports.common.records;

import com.jalrolor.reports.common.archive.DummyDecryptionInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Tagged data input stream.
 */

class TaggedInputStream extends DataInputStream {

    /**
     * Unescaping source stream
     */
    EscapeInputStream input = null;

    /**
     * Initialize from stream
     *
     * @param s stream to filter
     */

    TaggedInputStream(InputStream s) {
        // DataInputStream takes its source at construction, but EscapeInputStream needs this
        // object, so the source is set just after.
        super(null); // source is set below
        input = new EscapeInputStream(this, s);
        in = input;
    }

    /**
     * Returns true if next two bytes from input stream are an escape
     * followed by a schema tag.  Starts decompression/ref filters as
     * necessary.
     *
     * @return true if next input should start an uncompressed schema
     * @throws IOException
     */

    boolean expectSchema() throws IOException {
        // Reads raw bytes, bypassing unescaping. A byte that is not an escape is consumed and not
        // put back.
        if (input.readRawByte() != TaggedOutputStream.ESCAPE)
            return false;
        int c = input.readRawByte();
        // Compression and reference tags switch on their filters and the check repeats, so any
        // number of them may come before the expected tag.
        if (c == TaggedOutputStream.COMPRESS_TAG) {
            enableInflate();
            return expectSchema();
        }
        if (c == TaggedOutputStream.REFERENCE_TAG) {
            enableFilter();
            return expectSchema();
        }
        return (c == TaggedOutputStream.SCHEMA_TAG);
    }

    /**
     * Returns true if next two bytes from input stream are escape
     * followed by class tag.  Starts decompression/ref filters as
     * necessary.
     *
     * @return true if next bytes represent a class tag
     * @throws IOException
     */

    boolean expectClass() throws IOException {
        if (input.readRawByte() != TaggedOutputStream.ESCAPE)
            return false;
        int c = input.readRawByte();
        if (c == TaggedOutputStream.COMPRESS_TAG) {
            enableInflate();
            return expectClass();
        }
        if (c == TaggedOutputStream.REFERENCE_TAG) {
            enableFilter();
            return expectClass();
        }
        return (c == TaggedOutputStream.CLASS_TAG);
    }

    /**
     * Skip all bytes until the next (unmatched) end tag
     *
     * @throws IOException from stream
     */

    void skipToEnd() throws IOException {
        // Depth starts at 1 for the element already entered. Example: "\c \e \e" goes 2, 1, 0 and
        // returns at the second end tag.
        int d = 1;

        for (;;) {
            int c = input.readRawByte();
            if (c == -1) {
                throw new EOFException();
            }
            if (c == TaggedOutputStream.ESCAPE) {
                // An escaped escape matches no case and is skipped as data.
                switch (input.readRawByte()) {
                case -1:
                    throw new EOFException();
                case TaggedOutputStream.CLASS_TAG:
                case TaggedOutputStream.SCHEMA_TAG:
                    ++d;
                    break;
                case TaggedOutputStream.END_TAG:
                    --d;
                    if (d == 0)
                        return;
                    break;
                // Filters are still switched on while skipping, so the bytes after the skipped
                // part are read through them.
                case TaggedOutputStream.REFERENCE_TAG:
                    enableFilter();
                    break;
                case TaggedOutputStream.COMPRESS_TAG:
                    enableInflate();
                    break;
                }
            }
        }
    }


    /**
     * Starts to inflate subsequently incoming bytes.
     *
     * @throws IOException
     */

    void enableInflate() throws IOException {
        input.startInflating();
    }

    /**
     * Starts the reference filter on subsequently incoming bytes.
     *
     * @throws IOException
     */

    void enableFilter() throws IOException {
        input.startReferenceFilter();
    }

    /**
     * Unescapes the source and switches on inflation or reference
     * filtering when their tags are met.
     */

    private static class EscapeInputStream extends InputStream {
        InputStream source = null; // last in line ...
        private final TaggedInputStream outer;

        /**
         * Construct
         *
         * @param outer the owning tagged stream
         * @param s source for input stream
         */

        EscapeInputStream(TaggedInputStream outer, InputStream s) {
            this.outer = outer;
            source = s;
        }

        /**
         * Probe stream to see if it has any data.
         *
         * @return 0 if not available
         * @throws IOException
         */

        public int available() throws IOException {
            // Returns only 0 or 1, since escaping and inflation make the source's count unrelated
            // to the bytes read here.
            return (source.available() == 0) ? 0 : 1;
        }

        /**
         * Close attached stream
         *
         * @throws IOException
         */

        public void close() throws IOException {
            source.close();
        }

        /**
         * Read underlying stream.  Should not be used except by filter streams.
         *
         * @return next byte from underlying stream
         * @throws IOException
         */

        int readRawByte() throws IOException {
            // Tag-checking code uses this to see escapes and tags undecoded.
            return source.read();
        }

        /**
         * Reads next uncompressed escaped character
         *
         * @return next byte uncompressed from input stream
         * @throws IOException
         */

        public int read() throws IOException {
            int b = source.read();
            switch (b) {
            case TaggedOutputStream.ESCAPE:
                int c = source.read();
                switch (c) {
                // An escaped escape yields a single escape byte.
                case TaggedOutputStream.ESCAPE: // "\\" -> "\"
                    return c;
                // Filter tags are consumed silently and the next data byte is returned.
                case TaggedOutputStream.COMPRESS_TAG:
                    startInflating();
                    return read();
                case TaggedOutputStream.REFERENCE_TAG:
                    startReferenceFilter();
                    return read();
                // Any other tag, or end of input after an escape, ends data reading with
                // EOFException.
                default:
                    throw new EOFException();
                }
            default:
                // -1 at end of input passes through unchanged.
                return b;
            }
        }

        /**
         * Start inflating input stream.
         */

        void startInflating() throws IOException {
            // Each filter wraps the current source, so a later filter reads the output of an
            // earlier one.
            source = new InflaterInputStream(source);
        }

        /**
         * Start filtering escaped inputs.
         */

        void startReferenceFilter() throws IOException {
            source = new DummyDecryptionInputStream(source);
        }
    }
};
