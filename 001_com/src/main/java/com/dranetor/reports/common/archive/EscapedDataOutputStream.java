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
     * Wrap stream
     */
    EscapedDataOutputStream(OutputStream wrapped)
    {
        super(wrapped);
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
        if (oneByte == ESCAPE)
            super.write(ESCAPE);	// escape a bare backslash

        super.write(oneByte);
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

        super.write(temp, 0, dest_i);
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
        super.write(ESCAPE);
        super.write(SCHEMA_MARK);
    }

    /**
     * Write escaped collection marker. We use a two-byte code: an escape and collection mark.
     * An unescaped backslash followed by a valid marker code means collection.
     */
    void writeCollectionMarker()
        throws java.io.IOException
    {
        super.write(ESCAPE);    // escape
        super.write(COLLECTION_MARK);   // write marker
    }

    /**
     * Write escaped end marker. We use a two-byte code: an escape and end mark.
     * An unescaped backslash followed by a valid marker code means end of collection/record.
     */
    void writeEndMarker()
        throws java.io.IOException
    {
        super.write(ESCAPE);
        super.write(END_MARK);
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
        super.write(ESCAPE);
        // The marker goes out before the wrapper is installed, so it stays uncompressed and
        // readable by a plain scan.
        super.write(COMPRESS_MARK);

        // flush
        flush();

        // now, create data output stream with deflation for all bytes
        out = new DeflaterOutputStream(out);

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
        super.write(ESCAPE);
        // If both are enabled, the wrappers stack in the order they were enabled, and the reader
        // must undo them in the reverse order.
        super.write(ENCRYPT_MARK);

        // flush
        flush();

        // now, create data output stream with encryption for all bytes
        out = new DummyEncryptionOutputStream(out);
 
        // mark that we are encrypting
        encrypting = true;
    }
}
