package com.dranetor.reports.common.filemanagement;

import java.io.IOException;

/** Large scale input interface supporting natively unsigned-types
 * Little endian support only
 *
 */
public interface ILEInput {

    /**
     * Multi-byte values are read in little-endian order, least significant byte first.
     */
    void close() throws IOException;

    void readFully(byte[] b) throws IOException;

    /**
     * @param b the output buffer
     * @param off the offset in the <i>b</i> buffer to read into
     * @param len the number of bytes to read
     * @throws IOException
     */
    void readFully(byte[] b, int off, int len) throws IOException;
    /**
     * Booleans are stored as 16-bit values; any nonzero value reads as true.
     */
    boolean readBoolean() throws IOException;
    byte readByte() throws IOException;
    int readInt32() throws IOException;

    /**
     * Read signed 16-bit integer
     * @return signed 16 bit
     * @throws IOException
     */
    short readInt16() throws IOException;

    /**
     * Read unsigned 16-bit integer
     * @return
     * @throws IOException
     */
    int readUInt16() throws IOException;
    /**
     * May skip fewer than n bytes; the return value is the count actually skipped.
     */
    int skipBytes(int n) throws IOException;
    LEStringEncoder getStringEncoder();
}
