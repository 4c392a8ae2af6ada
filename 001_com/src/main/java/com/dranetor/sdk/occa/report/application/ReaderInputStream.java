package com.dranetor.sdk.occa.report.application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Encodes the characters of a <code>Reader</code> into a byte stream.
 * 
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getAsciiStream(int)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getAsciiStream(java.lang.String)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getUnicodeStream(int)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getUnicodeStream(java.lang.String)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getBinaryStream(int)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getBinaryStream(java.lang.String)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getBytes(int)
 * @see com.dranetor.sdk.occa.report.application.DomainBinding#getBytes(java.lang.String)
 */
class ReaderInputStream extends InputStream {
    /**
     * Character stream that this delegates to.
     */
    private final Reader source;

    /**
     * Shared output buffer that receives encoded bytes
     */
    private byte[] encodedBytes;

    /**
     * Work buffer for reading from the source.
     */
    private char[] charBuffer = new char[256];

    /**
     * Work buffer to accumulate encoded bytes.
     */
    private ByteArrayOutputStream byteBuffer;

    /**
     * Used to encode chars to bytes.
     */
    private OutputStreamWriter encoder;

    /**
     * Offset of the next byte to read from {@link #encodedBytes}; -1 while no bytes are
     * buffered.
     */
    private int bufferPos = 0;

    /**
     * Constructor.
     * 
     * @param reader source of character data, which must not be <code>null</code>
     * @param charsetName target encoding for the resulting byte stream, or
     *        <code>null</code> for the default encoding
     * @throws IllegalArgumentException if <code>reader</code> is <code>null</code>
     * @throws UnsupportedEncodingException if <code>charsetName</code> is not supported
     */
    public ReaderInputStream(Reader reader, String charsetName) throws UnsupportedEncodingException {
        if (reader == null) {
            throw new IllegalArgumentException();
        }
        assert reader != null : "null reader"; //$NON-NLS-1$

        this.source = reader;
        this.byteBuffer = new ByteArrayOutputStream();

        // A null charset name selects the platform default encoding. A single writer is kept
        // across refills, so encoder state such as a UTF-16 byte-order mark is written only once.
        this.encoder =
            charsetName == null ? new OutputStreamWriter(this.byteBuffer)
                : new OutputStreamWriter(this.byteBuffer, charsetName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        // Closes only the reader; the in-memory buffers need no closing.
        this.source.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        boolean eof = false;
        byte b = 0;

        // Refills when nothing is buffered yet or every buffered byte has been returned.
        if (this.encodedBytes == null || this.bufferPos >= this.encodedBytes.length) {
            this.bufferPos = -1;
            this.encodedBytes = null;

            // Reads up to 256 chars per refill. Reader.read returns -1 at the end, and a count of
            // 0 is also treated as the end.
            int count = this.source.read(this.charBuffer);
            if (count <= 0) {
                eof = true;
            } else {
                // Clears the previous chunk, so the buffer holds only the bytes of this refill.
                this.byteBuffer.reset();
                this.encoder.write(this.charBuffer, 0, count);
                // Without the flush, the writer could keep encoded bytes to itself, and the buffer
                // would miss them.
                this.encoder.flush();

                this.encodedBytes = this.byteBuffer.toByteArray();
                // The first byte is returned right away and the position points at the next one;
                // 256 ASCII chars give 256 bytes, served over 256 calls.
                b = this.encodedBytes[0];
                this.bufferPos = 1;
            }
        } else {
            b = this.encodedBytes[this.bufferPos];
            this.bufferPos++;
        }
        /*
         * EOF is returned separately, since the masked byte always lies between 0x00 and
         * 0xff.
         */
        return eof ? -1 : 0xff & b;
    }
}
