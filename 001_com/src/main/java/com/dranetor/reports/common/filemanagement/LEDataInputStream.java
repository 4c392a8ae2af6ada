/*
 * Reads little-endian values from a DataInputStream, turning each two- or four-byte group into a
 * number through LERawData after readFully fills a shared 4-byte scratch buffer. Plain reads,
 * skips and availability pass straight to the wrapped stream, and the shared buffer means this
 * reader must not be shared across threads. Booleans are two-byte values read as true when
 * nonzero.
 */
package com.dranetor.reports.common.filemanagement;

import java.io.DataInputStream;
import java.io.IOException;

/** Little Endian Data InputStream
 *
 */
public class LEDataInputStream implements ILEInput {
    private DataInputStream stream;
    private LEStringEncoder encoder = null;
    private byte[] buffer = new byte[4];

    public LEDataInputStream (DataInputStream sourceStream) {
        this.stream = sourceStream;
    }

    public void close () throws IOException {
        stream.close();
    }

    public int read(byte b[]) throws IOException {
        return stream.read(b);
    }

    /**
     * Unlike readFully, this may return fewer than len bytes, or -1 at end of stream.
     */
    public int read(byte b[], int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    /**
     * @param b the output buffer
     * @throws IOException
     */
    public void readFully(byte[] b) throws IOException {
        // Throws EOFException if the stream ends before b is filled.
        stream.readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        stream.readFully(b, off, len);
    }

    public int available() throws IOException {
        return stream.available();
    }

    public boolean readBoolean() throws IOException {
        return readInt16() != 0;
    }

    public byte readByte() throws IOException {
        // Throws EOFException at end of stream.
        return stream.readByte();
    }

    public int readInt32() throws IOException {
        // readFully waits for all four bytes or throws EOFException, so the buffer never holds a
        // partial value.
        stream.readFully(buffer, 0, 4);
        return LERawData.Int32sFromData(buffer, 0);
    }

    public short readInt16() throws IOException {
        stream.readFully(buffer, 0, 2);
        return (short)LERawData.Int16sFromData(buffer, 0);
    }

    public int readUInt16() throws IOException {
        stream.readFully(buffer, 0, 2);
        return LERawData.Int16uFromData(buffer, 0);
    }

    public int skipBytes(int n) throws IOException {
        return stream.skipBytes(n);
    }

    /**
     * Made on the first request and then reused by every caller of this reader.
     */
    public LEStringEncoder getStringEncoder() {
        if (encoder == null) {
            encoder = new LEStringEncoder();
        }
        return encoder;
    }
}
