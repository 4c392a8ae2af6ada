package com.dranetor.reports.common.io;

import com.dranetor.reports.common.CommonUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

/**
 * This class implements the logic for reading data from
 * an InputStream using the configured byte order.
 */
public class EndianReader extends EndianIOHandler implements IEndianReader
{

    public EndianReader(InputStream ins)
    {
        this.input = ins;
    }

    public InputStream getInput()
    {
        return input;
    }

    // Private members
    private InputStream input;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianIOBase#attach(java.lang.Object)
     */
    @Override
    public boolean attach(Object inputStreamObject)
    {
        boolean bRet = false;
        if (inputStreamObject instanceof InputStream)
        {
            setInput((InputStream) inputStreamObject);
            bRet = true;
        }

        return bRet;
    }

    private void setInput(InputStream newInputStream)
    {
        // The previous stream is only dropped, not closed; closing it remains the caller's
        // responsibility.
        detach();
        this.input = newInputStream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#detach()
     */
    @Override
    public void detach()
    {
        this.input = null;
    }

    // ------------------- IEndianReader -----------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readLong()
     */
    @Override
    public long readLong() throws IOException
    {

        return readNumber(8);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readInt()
     */
    @Override
    public int readInt() throws IOException
    {
        return (int) readNumber(4);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readShort()
     */
    @Override
    public short readShort() throws IOException
    {
        return (short) readNumber(2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readByte()
     */
    @Override
    public byte readByte() throws IOException
    {
        // At end of stream, read() returns -1, which is reported as an EOFException.
        int value = input.read();
        if (value < 0)
        {
            throw new EOFException();
        }
        return (byte)value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readBytes(int)
     */
    @Override
    public byte[] readBytes(int length) throws IOException
    {
        byte[] buffer = new byte[length];
        // Read calls are repeated until the array is full; end of input raises an EOFException.
        new DataInputStream(input).readFully(buffer);
        return buffer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianReader#readBytes(byte[],
     * int, int)
     */
    @Override
    public int readBytes(byte[] buffer, int offset, int length) throws IOException
    {
        return input.read(buffer, offset, length);
    }

    // ------------------- Helpers ------------------------------------
    protected long readNumber(int numBytes) throws IOException
    {
        if( numBytes > 8 || numBytes < 1)
        {
            throw new InvalidParameterException("invalid number of bytes");
        }

        byte buffer[] = new byte[numBytes];
        // Read calls are repeated until all bytes arrive; end of input raises an EOFException.
        new DataInputStream(input).readFully(buffer);

        if (Endian.LITTLE == this.getByteOrder())
        {
            // The input is least significant byte first; reverse it so the
            // loop below can assemble the value most significant byte first
            swapBytes(new CommonUtils.ByteArray(buffer), 0, numBytes);
        }

        int temp;

        // Only the top byte keeps its sign extension, so for a short read the results are 0xFF
        // 0xFE giving -2, and 0x7F 0xFF giving 32767.
        long value = (buffer[0]);

        for (int index = 1; index < numBytes; index++)
        {
            value <<= 8;

            // Apply a mask to avoid the sign extension
            temp = buffer[index];
            // Without this mask, a byte such as 0x80 would widen to 0xFFFFFF80, and the OR would
            // set every higher bit of value.
            temp &= 0xFF; // remove the sign extension, if any.
            value |= temp;
        }

        return value;
    }
}
