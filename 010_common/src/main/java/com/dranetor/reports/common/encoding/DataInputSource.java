package com.dranetor.reports.common.encoding;

import java.io.IOException;

/**
 * The <code>DataInputSource</code> class defines the interface for reading
 * little-endian primitive values from a data source.
 */
public interface DataInputSource
{
    // interface methods
    void close() throws IOException;

    /**
     * Implementations throw EOFException when fewer bytes than requested are available.
     */
    void readFully(byte[] data) throws IOException;

    void readFully(byte[] data, int off, int len) throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    int readInt() throws IOException;

    short readShort() throws IOException;

    int readUnsignedShort() throws IOException;

    int skipBytes(int n) throws IOException;

    /**
     * Returns a codec shared by each instance, for use only by non-reentrant string reads.
     */
    StringCodec getScratch();
}
