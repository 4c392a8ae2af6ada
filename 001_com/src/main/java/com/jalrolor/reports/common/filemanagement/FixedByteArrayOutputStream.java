package com.jalrolor.reports.common.filemanagement;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.OutputStream;

public class FixedByteArrayOutputStream extends OutputStream
{
    private final byte[] buffer;
    private int position;
    
    /**
     * Creates a fixed-size byte array output stream
     * @param size Must be greater than or equal to 0
     */
    public FixedByteArrayOutputStream(int size)
    {
        super();        
        
        if(size < 0)
        {
            throw new IllegalArgumentException("Fixed byte array output stream must be of size >= 0");
        }
        
        this.buffer = new byte[size];
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public synchronized void write(int b)
    {
        // Writing past the fixed size throws rather than growing the buffer. The capacity is set
        // once in the constructor.
        if(position + 1 > buffer.length)
        {
            throw new IndexOutOfBoundsException("Attempt to write past the end of the fixed size byte array");
        }
        
        buffer[position] = (byte)b;
        position++;
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public synchronized void write(byte[] buffer, int offset, int count)
    {
        // The bounds check covers only the destination. Bad offset or count values for the source
        // are left to System.arraycopy.
        if(position + count > this.buffer.length)
        {
            throw new IndexOutOfBoundsException("Attempt to write past the end of the fixed size byte array");
        }
        
        System.arraycopy(buffer, offset, this.buffer, position, count);
        position += count;
    }
    
    /**
     * Returns a byte array representation of the passed in data.  The array returned is NOT a copy
     */
    public byte[] toByteArray()
    {
        // The buffer is expected to be filled exactly. The returned array is the internal one, so
        // later writes still show through it.
        CrystalAssert.assertTrue(position == buffer.length, "The fixed size buffer is incomplete!");
        return buffer;
    }
}
