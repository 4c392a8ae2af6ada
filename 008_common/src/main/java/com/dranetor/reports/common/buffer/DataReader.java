/*
 * Contract for reading fixed-width integers and byte runs from a source that may also support
 * positioning through SeekableStream.
 */
package com.dranetor.reports.common.buffer;

public interface DataReader extends SeekableStream
{
    public byte readByte() throws java.io.IOException;
    public short readShort() throws java.io.IOException;
    public int readInt() throws java.io.IOException;
    public long readLong() throws java.io.IOException;
    public byte[] readBytes(int totalBytes) throws java.io.IOException;
    public int readInto(byte[] buffer, int offset, int length) throws java.io.IOException;
}
