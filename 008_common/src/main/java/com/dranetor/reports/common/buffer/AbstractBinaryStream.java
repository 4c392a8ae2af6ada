/*
 * Base for the binary reader and writer. It holds the byte order, which starts as little-endian,
 * and supplies an in-place byte reversal that subclasses use to convert between byte orders. Every
 * positioning method of SeekableStream throws UnsupportedOperationException and isSeekable reports
 * false, so only a subclass that overrides them can move.
 */
package com.dranetor.reports.common.buffer;

import com.dranetor.reports.common.ByteConversions.ByteDump;

import java.io.IOException;

public abstract class AbstractBinaryStream implements SeekableStream
{
    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    public void setByteOrder(ByteOrder byteOrder)
    {
        this.byteOrder = byteOrder;
    }

    public ByteOrder getByteOrder()
    {
        return this.byteOrder;
    }

    /** reverse byte order, 0..4 ==> 3..0, 1..3 ==> 2..1
     * @param bytes the array of bytes to reverse
     * @param offset the offset of the bytes to reverse
     * @param length
     */
    protected void reverseBytes(ByteDump bytes, int offset,  int length)
    {
        byte buff[] = bytes.getData();
        int halfLen = offset + length/2;

        int right = offset + length;
        for (int left=offset; left<halfLen; left++)
        {
            // mirror walks down from the last byte of the range while left walks up; with offset 2
            // and length 4 it swaps 2 with 5, then 3 with 4, and for an odd length the middle byte
            // stays in place.
            int mirror = right - (left - offset) - 1;
            byte byt = buff[left];
            buff[left] = buff[mirror];
            buff[mirror] = byt;
        }
    }


    public boolean isSeekable()
    {
        return false;
    }

    public long getPosition()
    throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public long seek(long offset)
    throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public long skip(long offset)
    throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public long rewind()
    throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public long seekToEnd()
    throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }
}
