package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A random access interface to a byte array.  The contents of the byte
 * array that is passed to the contructor are directly exposed so that
 * the caller may do low level manipulation to the data.
 */
public class FixedByteArrayRandomAccessStorage
    implements InMemoryRandomAccessStorage
{
    /**
     * The bytes managed by this RandomAccessStorage.
     */
    final byte[] buf;
    /**
     * The current read/write position.
     */
    int pos;
    /**
     * The current length.
     */
    private int length;

    /**
     * Builds a FixedByteArrayRandomAccessStorage over the given array, initially of length zero.
     *
     * @param buf The bytes of this RandomAccessStorage.
     */
    public FixedByteArrayRandomAccessStorage(byte[] buf)
    {
        // The array is not copied. Length starts at zero, so existing contents are not readable
        // until setLength or writes extend it.
        this.buf = buf;
    }

    /**
     * {@inheritDoc}
     */
    public void flush() throws IOException
    {
    }

    /**
     * {@inheritDoc}
     */
    public long getFilePointer() throws IOException
    {
        return pos;
    }

    /**
     * {@inheritDoc}
     */
    public long length() throws IOException
    {
        return length;
    }

    /**
     * {@inheritDoc}
     */
    public int read() throws IOException
    {
        int tmp = pos++;
        // pos advances even past the end, so repeated reads at the end keep moving the pointer.
        return tmp<length ? (buf[tmp] & 0xFF) : -1;
    }

    /**
     * {@inheritDoc}
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        int rem = length - pos;
        if (rem<=0)
            return -1;
        if (rem<len)
            len=rem;
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }

    /**
     * {@inheritDoc}
     */
    public void seek(long pos) throws IOException
    {
        // Seeks past the array are clamped to the array end, not to the current length.
        if (pos > buf.length)
            pos = buf.length;
        else if (pos < 0)
        {
            throw new IllegalArgumentException("Cannot seek to negative offset.");
        }
        this.pos=(int)pos;
    }

    /**
     * {@inheritDoc}
     */
    public void setLength(long newLength) throws IOException
    {
        if (newLength>buf.length)
        {
            throw new InsufficientCapacityException(
                "Cannot grow beyond array length.");
        }
        else if (newLength<0)
        {
            throw new IllegalArgumentException("New length cannot be negative.");
        }
        this.length=(int)newLength;

    }

    /**
     * {@inheritDoc}
     */
    public Object sync()
    {
        return buf;
    }

    /**
     * {@inheritDoc}
     */
    public void write(int b) throws IOException
    {
        int loc = pos;
        if (loc>=buf.length)
        {
            throw new InsufficientCapacityException(
                "Cannot grow beyond array length.");
        }
        buf[loc++]=(byte)b;
        if ((pos=loc)>length)
            length=loc;
    }

    /**
     * {@inheritDoc}
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        int loc = pos;
        // Written as loc > buf.length - len to avoid int overflow from computing loc + len.
        if (loc>buf.length-len)
        {
            throw new InsufficientCapacityException(
                "Cannot grow beyond array length.");
        }
        System.arraycopy(b, off, buf, loc, len);
        len+=loc;
        if ((pos=len)>length)
            length=len;
    }

    /**
     * {@inheritDoc}
     */
    public void close() throws IOException
    {
    }

    /**
     * Returns the byte array that backs this stream.
     */
    public byte[] getByteArray()
    {
        return buf;
    }

    /**
     * True if n more bytes can be written at the current position without growing past the array.
     */
    public boolean fits(int n)
    {
    	return pos <= buf.length - n;
    }

    /**
     * clearTail has no effect because the array cannot be shrunk or released.
     */
    public void setLength(long newLength, boolean clearTail) throws IOException
    {
    	setLength(newLength);
    }

    public void writeTo(OutputStream o) throws IOException
    {
    	o.write(buf, 0, length);
    }

    public long limit()
    {
    	return buf.length;
    }

}
