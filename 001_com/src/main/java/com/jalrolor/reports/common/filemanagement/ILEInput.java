package com.jalrolor.reports.common.filemanagement;

import java.io.IOException;

/**
 * Interface common to classes that read data from little endian input streams.
 */
public interface ILEInput
{
    /**
     * All multi-byte reads are little-endian. Booleans are two-byte shorts, where a non-zero value
     * means true.
     */
    public abstract void close() throws IOException;
    public abstract void readFully(byte buffer[]) throws IOException;
    public abstract void readFully(byte buffer[], int offset, int length) throws IOException;
    public abstract boolean readBoolean() throws IOException;
    public abstract byte readByte() throws IOException;
    public abstract int readInt() throws IOException;
    public abstract short readShort() throws IOException;
    public abstract int readUnsignedShort() throws IOException;    
    public abstract int skipBytes(int n) throws IOException;

    /**
     * Returns a string encoder with the same settings as were used when encoding the LE file
     */
    public LEStringEncoder getStringEncoder();
}
