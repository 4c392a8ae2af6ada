package com.dranetor.reports.common.filemanagement;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A fixed-size memory buffer that is read and written like a file: a random access storage
 * that is also a {@link DataInput} and a {@link DataOutput}.
 */
public interface IDataBuffer extends RandomAccessStorage, DataInput, DataOutput
{
    /**
     * @return the byte array that backs the buffer, not a copy.
     */
    byte[] getByteArray();

    /**
     * @param n a count of bytes
     * @return true if n more bytes fit between the current position and the end of the buffer.
     */
    boolean fits(int n);
}
