package com.dranetor.reports.common.io;

import java.io.OutputStream;

import com.dranetor.reports.common.assertions.Assert;

/**
 * Implements an output stream that writes to a fixed size byte array
 * This assumes that we know the size stream before-hand.
 */
public class FixedByteArrayOutputStream extends OutputStream {

    final private byte buffer[];
    private int count = 0;

    public FixedByteArrayOutputStream(final int size)
    {
        // A size of zero is allowed. The buffer is then complete at once and any write throws.
        if (size < 0)
        {
            throw new IllegalArgumentException(
                    "Fixed byte array output stream must be of size >= 0");
        }
        buffer = new byte[size];
    }

    public synchronized void write(int b) {
        // The capacity check comes before the store, so a failed write leaves both the buffer and
        // the count unchanged.
        if (count + 1 > buffer.length)
        {
            throw new IndexOutOfBoundsException(
                    "Attempt to write past the end of the fixed size byte array");
        }
        buffer[count] = (byte)b;
        ++count;
    }

    public synchronized void write(byte b[], int off, int len) {
            // An overflowing write is rejected as a whole. No part of it is copied.
            if (count + len > buffer.length)
            {
                throw new IndexOutOfBoundsException(
                        "Attempt to write past the end of the fixed size byte array");
            }
            System.arraycopy(b, off, buffer, count, len);
            count += len;
    }

    
    /**
     * Access the internal byte array buffer
     * @return the internal buffer
     */
    public byte[] toByteArray()
    {
    	// The array is returned without a copy, so changes made by the caller show up in this
    	// stream's buffer.
    	Assert.assertTrue(count == buffer.length, "The fixed size buffer is incomplete!");
        return buffer;
    }
}
