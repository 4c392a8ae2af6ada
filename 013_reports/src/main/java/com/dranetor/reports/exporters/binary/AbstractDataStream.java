/*
 * Supplies the byte order setting shared by stream readers and writers, starting as little-endian,
 * and an in-place byte reversal helper for converting between orders. Every positioning method
 * here reports the stream as not seekable or throws UnsupportedOperationException, so a subclass
 * that can position must override all of them.
 */
package com.dranetor.reports.exporters.binary;

import com.dranetor.reports.exporters.util.ByteArrays;

import java.io.IOException;

public abstract class AbstractDataStream implements SeekableStream
{
    
    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    
    /**
     * Set the byte order used for reading or writing binary data.  
     * @param byteOrder the byte order to use.
     */
    public void setByteOrder(ByteOrder byteOrder)
    {
        this.byteOrder = byteOrder;
    }
    
    /**
     * Get the current byte order in effect.
     */
    public ByteOrder getByteOrder() { return byteOrder; }
    
    /**
     * Reverses data[offset, offset+length) in place by swapping each index i with its mirror
     * howMany-i-1; for offset 2 and length 4, index 2 swaps with 5 and 3 with 4, and an odd middle
     * byte stays put.
     */
    protected void reverseBytes(ByteArrays.Holder segment, int offset, int length) 
    {
        byte[] data = segment.getBytes();
        int half = offset + length / 2;
        int howMany = 2 * offset + length;
        byte tmp;
        for (int i = offset; i < half; ++i) {
            tmp = data[i];
            data[i] = data[howMany - i - 1];
            data[howMany - i - 1] = tmp;
        }
    }
    
    public boolean isSeekable() {
        return false;
    }
    
    public long getPosition() throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
    
    public long seek(long position) throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
    
    public long skip(long offset) throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
    
    public long rewind() throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
    
    public long seekToEnd() throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
