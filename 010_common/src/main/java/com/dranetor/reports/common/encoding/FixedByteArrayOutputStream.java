package com.dranetor.reports.common.encoding;

import java.io.OutputStream;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Output stream over an array that is allocated once and never grows. Any write past capacity
 * throws instead of expanding.
 */
public class FixedByteArrayOutputStream extends OutputStream
{
    
    private final byte[] buffer; 
    private int position;
    
    public FixedByteArrayOutputStream( int size )
    {
        // size must be greater than or equal to 0.
        if ( size < 0 )
        {
            throw new IllegalArgumentException("Fixed byte array output stream must be of size >= 0");
        }
        // A size of zero is allowed. Such a stream accepts no writes, and toByteArray passes its
        // check at once.
        this.buffer = new byte[size];
    }

    public synchronized void write(int b) 
    {
        // Do we have space in the buffer for the write?
        if ( (this.position + 1 ) > this.buffer.length )
        {
            throw new IndexOutOfBoundsException("Attempt to write past the end of the fixed size byte array");
        }
        this.buffer[this.position] = (byte) b;
        ++this.position;
    }
    
    public synchronized void write(byte[] b, int off, int len) 
    {
        // Do we have space in the buffer for the write?
        if ( (this.position + len) > this.buffer.length )
        {
            throw new IndexOutOfBoundsException("Attempt to write past the end of the fixed size byte array");
        }

        System.arraycopy(b, off, this.buffer, this.position, len);        
        this.position += len;
    }    

    /**
     * Returns the internal fixed size byte array.
     * 
     * Warning: This method returns a reference to the internal byte array, not a
     * copy. If part of the array is not yet written to then the data of the
     * array is undetermined.
     * 
     * We assert that the buffer is full before allowing access to the byte
     * array. This only occurs when all of the bytes have been written using the
     * write methods for this output stream.
     * 
     * @return A reference to the fixed size buffer.
     */
    public byte[] toByteArray() 
    {
        // The check fires unless exactly buffer.length bytes have been written.
        Assertions.checkWithMessage( (this.position == this.buffer.length), "The fixed size buffer is incomplete!");
        return this.buffer;        
    }    
}
