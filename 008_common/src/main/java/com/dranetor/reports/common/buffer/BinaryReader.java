/*
 * Reads fixed-width integers and raw bytes from an attached InputStream. Integer reads go through
 * readNumber, which pulls exactly the needed bytes, turns little-endian input into
 * most-significant-first order with the inherited reverseBytes, and then folds them into a long;
 * the narrower types are cast from that result. The stream can be swapped through writeObject, and
 * flush only drops the reference.
 */
package com.dranetor.reports.common.buffer;

import com.dranetor.reports.common.ByteConversions.ByteDump;

public class BinaryReader extends AbstractBinaryStream implements DataReader
{
    private java.io.InputStream stream;

    public BinaryReader(java.io.InputStream stream)
    {
        this.stream = stream;
    }

    public java.io.InputStream getStream()
    {
        return this.stream;
    }

    public boolean writeObject(Object filePointer)
    {
        if (filePointer instanceof java.io.InputStream)
        {
            this.attachStream( (java.io.InputStream)filePointer);
            return true;
        }
        return false;
    }

    private void attachStream(java.io.InputStream stream)
    {
        this.flush();
        this.stream = stream;
    }

    public void flush()
    {
        // Only clears the field; the stream itself is neither flushed nor closed.
        this.stream = null;
    }

    public long readLong() throws java.io.IOException
    {
        return this.readNumber(8);
    }

    public int readInt() throws java.io.IOException
    {
        return (int)this.readNumber(4);
    }

    public short readShort() throws java.io.IOException
    {
        return (short)this.readNumber(2);
    }

    public byte readByte() throws java.io.IOException
    {
        return (byte)(this.stream.read()&0xff);
    }

    public byte[] readBytes(int totalBytes) throws java.io.IOException
    {
        byte[] buffer = new byte[totalBytes];
        // Reads until the array is full; end of stream throws EOFException.
        new java.io.DataInputStream(this.stream).readFully(buffer);

        return buffer;
    }

    public int readInto(byte[] buffer, int offset, int length) throws java.io.IOException
    {
    	//return the actual number of bytes read
        return this.stream.read(buffer, offset, length);
    }

    protected long readNumber(int numBytes) throws java.io.IOException
    {
        if ( numBytes>8 || numBytes<1 )
            throw new java.security.InvalidParameterException("invalid number of bytes");

        byte buff[] = new byte[numBytes];
        // Reads all bytes of the number; end of stream throws EOFException.
        new java.io.DataInputStream(stream).readFully(buff);

        if (ByteOrder.LITTLE_ENDIAN == this.getByteOrder())
        {
            this.reverseBytes( new ByteDump(buff), 0, numBytes );
        }

        long result = 0L;
        // The first byte is the most significant and is ORed in unmasked, so its sign spreads into
        // the upper bits, while the rest are masked to 0..255. Little-endian bytes 0xFE 0xFF
        // become 0xFF 0xFE after reversal and give 0x...FFFE, which readShort returns as -2.
        result |= buff[0];
        for (int i=1; i<numBytes; i++)
        {
            result <<= 8;
            result |= (buff[i] & 0x000000FF);
        }
        return result;
    }

}
