package com.dranetor.reports.common.archive;

import com.jalrolor.reports.common.archive.DummyEncryptionOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * A stream that writes records/collections, and also escapes the
 * stream by writing each backslash character twice, so that
 * a reader can lexically scan and synchronize on markers.
 */

class EscapedDataOutputStream extends DataOutputStream
{
    final static int ESCAPE = 0x5c; // backslash
    final static int SCHEMA_MARK = 0x73; // s
    final static int COLLECTION_MARK = 0x63; // c
    final static int END_MARK = 0x65; // e
    final static int COMPRESS_MARK = 0x7a; // z. Compress from here on.
    final static int ENCRYPT_MARK = 0x72; // r. Encrypt from here on.

    /**
     * Whether we are currently compressing
     */
    private boolean compressing = false;

    /**
     * Whether we are currently encrypting
     */
    private boolean encrypting = false;

    /**
     * The stream below the escaping; escaped data and the markers are written to it.
     */
    private OutputStream raw;

    /**
     * Wrap stream
     */
    EscapedDataOutputStream(OutputStream wrapped)
    {
        super(wrapped);
        raw = wrapped;
        // The inherited typed writers (writeInt, writeShort, ...) write straight to out, so out
        // hands their bytes back to the escaping write methods below.
        out = new OutputStream()
        {
            @Override
            public void write(int oneByte) throws IOException
            {
                EscapedDataOutputStream.this.write(oneByte);
            }

            @Override
            public void write(byte []b, int off, int len) throws IOException
            {
                EscapedDataOutputStream.this.write(b, off, len);
            }

            @Override
            public void flush() throws IOException
            {
                raw.flush();
            }

            @Override
            public void close() throws IOException
            {
                raw.close();
            }
        };
    }

    /**
     * Override to escape the byte.
     */
    @Override
    public void write(int oneByte)
        throws java.io.IOException
    {
        // A lone backslash is doubled, so in the raw stream an undoubled backslash can only start
        // a marker.
        if ((oneByte & 0xFF) == ESCAPE)
            raw.write(ESCAPE);	// escape a bare backslash

        raw.write(oneByte);
    }

    /**
     * Writes and escapes all bytes in b[off..off+len].
     */
    @Override
    public void write(byte []b, int off, int len)
        throws java.io.IOException
    {
        if (b == null) {
            throw new NullPointerException();
        }
        int end = off + len;
        if ((off < 0) || (len < 0) || (b.length < end)) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Escape all ESCAPEs in the buffer.
        byte temp[] = new byte[len * 2];
        int dest_i = 0;
        for (int i=off; i < end; i++)
        {
            byte one = b[i];
            if (one == ESCAPE)
                temp[dest_i++] = one;

            temp[dest_i++] = one;
        }

        raw.write(temp, 0, dest_i);
    }

    /**
     * Write escaped schema marker. We use a two-byte code: an escape and schema mark.
     * An unescaped backslash followed by a valid marker code means schema.
     */
    void writeSchemaMarker()
        throws java.io.IOException
    {
        // Markers bypass this class's own write, which would double the backslash and turn the
        // marker into plain data.
        raw.write(ESCAPE);
        raw.write(SCHEMA_MARK);
    }

    /**
     * Write escaped collection marker. We use a two-byte code: an escape and collection mark.
     * An unescaped backslash followed by a valid marker code means collection.
     */
    void writeCollectionMarker()
        throws java.io.IOException
    {
        raw.write(ESCAPE);    // escape
        raw.write(COLLECTION_MARK);   // write marker
    }

    /**
     * Write escaped end marker. We use a two-byte code: an escape and end mark.
     * An unescaped backslash followed by a valid marker code means end of collection/record.
     */
    void writeEndMarker()
        throws java.io.IOException
    {
        raw.write(ESCAPE);
        raw.write(END_MARK);
    }

    /**
     * Enable compression. Writes the compression marker (backslash, 'z'), which is
     * not compressed; all bytes written after it are compressed.
     */
    void enableCompression()
        throws java.io.IOException
    {
        // if we're already compressing, compression re-enabled is a no-op
        if(compressing)
            return;

        // write compression marker
        raw.write(ESCAPE);
        // The marker goes out before the wrapper is installed, so it stays uncompressed and
        // readable by a plain scan.
        raw.write(COMPRESS_MARK);

        // flush
        flush();

        // now, create data output stream with deflation for all bytes
        raw = new DeflaterOutputStream(raw);

        // mark that we are compressing
        compressing = true;
    }


    /**
     * Enable encryption. Writes the encryption marker, which is not encrypted.
     */
    void enableEncryption()
        throws java.io.IOException
    {
        // if we're already encrypting, encryption re-enabled is a no-op
        if(encrypting) return;

        // write encryption marker
        raw.write(ESCAPE);
        // If both are enabled, the wrappers stack in the order they were enabled, and the reader
        // must undo them in the reverse order.
        raw.write(ENCRYPT_MARK);

        // flush
        flush();

        // now, create data output stream with encryption for all bytes
        raw = new DummyEncryptionOutputStream(raw);
 
        // mark that we are encrypting
        encrypting = true;
    }
}
