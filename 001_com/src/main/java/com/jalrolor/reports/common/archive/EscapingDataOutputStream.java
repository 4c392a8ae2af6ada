package com.jalrolor.reports.common.archive;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * A data output stream that escapes the escape character in written data, and writes
 * escaped markers for scopes, collections, compression and encryption.
 */
class EscapingDataOutputStream
    extends DataOutputStream
{
    /**
     * \ is the leadin character used to surround all escaped values. This
     * escape char is also used to escape itself for inclusion in the stream
     * (eg., \\ is a \).
     */
    static final int ESCAPE_MARKER = '\\';
    /**
     * 's' is the "start of scope" token.
     */
    final static int SCOPE_START_MARKER = 's';
    /**
     * 'c' is the "start of collection" token.
     */
    final static int COLLECTION_START_MARKER = 'c';
    /**
     * 'e' is the "end of scope" token.
     */
    final static int SCOPE_END_MARKER = 'e';
    /**
     * 'z' is the "start of zlib stream" token; everything after it is
     * compressed.
     */
    final static int COMPRESSION_MARKER = 'z';
    /**
     * 'r' is the "start of crypto stream" token; everything after it is
     * encrypted.
     */
    final static int ENCRYPTION_MARKER = 'r';

    /**
     * Each switch happens at most once, since these flags are never cleared.
     */
    private boolean compressing = false;
    private boolean encrypting = false;

    EscapingDataOutputStream(OutputStream out)
    {
        super(out);
    }

    @Override
    public void write(int value) throws IOException
    {
        // Example: a data byte 0x5C is written as 5C 5C. A single escape char in the stream
        // therefore always starts a marker.
        if (value == ESCAPE_MARKER)
        {
            // the escape char is doubled when written as part of the data.
            super.write(ESCAPE_MARKER);
        }
        super.write(value);
    }

    /**
     * Writes each byte through the escaping write method.
     */
    @Override
    public void write(byte [] value) throws IOException
    {
        if (value == null)
        {
            return;
        }
        for (int i = 0; i < value.length; i++)
        {
            // Each byte goes through write(int). The inherited array write would reach the stream
            // without escaping.
            write(value[i]);
        }
    }

    void beginScope() throws IOException
    {
        // Markers use super.write so their escape char is not doubled.
        super.write(ESCAPE_MARKER);
        super.write(SCOPE_START_MARKER);
    }

    void beginCollection() throws IOException
    {
        super.write(ESCAPE_MARKER);
        super.write(COLLECTION_START_MARKER);
    }

    void endScope() throws IOException
    {
        super.write(ESCAPE_MARKER);
        super.write(SCOPE_END_MARKER);
    }

    void enableCompression() throws IOException
    {
        // A second call writes nothing, so the marker appears at most once.
        if (compressing)
        {
            return;
        }
        // write the "start of deflated region" marker.
        super.write(ESCAPE_MARKER);
        super.write(COMPRESSION_MARKER);
        // The marker is written before the switch, uncompressed, where the reader looks for it.
        // All later bytes, markers included, are compressed.
        flush();
        out = new DeflaterOutputStream(out);
        compressing = true;
    }

    void enableEncryption() throws IOException
    {
        if (encrypting)
        {
            return;
        }
        // write the "start of encrypted region" marker.
        super.write(ESCAPE_MARKER);
        super.write(ENCRYPTION_MARKER);
        flush();
        out = new DummyEncryptionOutputStream(out);
        encrypting = true;
    }
}
