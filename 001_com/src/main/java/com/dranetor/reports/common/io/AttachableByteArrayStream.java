package com.dranetor.reports.common.io;

import java.io.IOException;

/**
 * This class is used to read or write to a pre-allocated byte array.
 * The idea is to attach a byte array and then use the read or write
 * functions. When done, the byte array can be detached and then another
 * one attached.
 */
public class AttachableByteArrayStream implements IEndianWriter, IEndianReader
{

    /**
     * Describes a region of a caller-owned array: the stream reads and writes from index offset up
     * to offset + length, and never beyond it.
     */
    public static class BufferInfo
    {
        public BufferInfo(byte[] buffer, int offset, int length)
        {
            this.buffer = buffer;
            this.offset = offset; 
            this.length = length; 
        }
        public byte[] buffer;
        public int offset; 
        public int length; 
    }

    public AttachableByteArrayStream(byte[] buffer)
    {
        // The whole array becomes the usable region, so an empty array is rejected by setBuffer
        // with IllegalArgumentException.
        this(buffer, 0, buffer.length);
    }

    public AttachableByteArrayStream(byte[] buffer, int offsetInBuffer, int writeLength)
    {
        // writeLength is the size of the usable region, and it applies to reads as well as writes.
        setBuffer(new BufferInfo(buffer, offsetInBuffer, writeLength));
    }

    /**
     * @param bufferInfo
     *            the buffer to attach
     * @return always true
     * @throws IllegalArgumentException
     *             if invalid arguments
     */
    private boolean setBuffer(BufferInfo bufferInfo)
    {
        // Only a null buffer, a length of zero or less, or a negative offset is rejected here;
        // offset + length is not compared with buffer.length, so an oversized region surfaces
        // later as an ArrayIndexOutOfBoundsException from System.arraycopy.
        if (null == bufferInfo || null == bufferInfo.buffer || 0 >= bufferInfo.length || 0 > bufferInfo.offset)
        {
            throw new IllegalArgumentException();
        }
        this.buffer = bufferInfo.buffer;
        this.offsetInBuffer = bufferInfo.offset;
        // Attaching always rewinds to the start of the new region, so no position carries over
        // from a previously attached buffer.
        this.position = offsetInBuffer;
        this.bufferSize = bufferInfo.length;
        
        return true;
    }

    // -------------------IEndianWriter---------------------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeLongAsByte(long)
     */
    @Override
    public boolean writeLongAsByte(long val) throws IOException
    {
        return writeNumber(val, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeIntAsByte(int)
     */
    @Override
    public boolean writeIntAsByte(int val) throws IOException
    {
        return writeNumber(val, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeShortAsByte(short)
     */
    @Override
    public boolean writeShortAsByte(short val) throws IOException
    {
        return writeNumber((int)val, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeByte(byte)
     */
    @Override
    public boolean writeByte(byte val) throws IOException
    {
        return writeNumber((int)val, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeLongAsShort(long)
     */
    @Override
    public boolean writeLongAsShort(long val) throws IOException
    {
        return writeNumber(val, 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeInt(int)
     */
    @Override
    public boolean writeInt(int val) throws IOException
    {
        // This writes two bytes, not four, matching the interface contract of writing only the low
        // 16 bits; use writeIntAsFourBytes for a full int.
        return writeNumber(val, 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeShort(short)
     */
    @Override
    public boolean writeShort(short val) throws IOException
    {
        return writeNumber(val, 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeLongAsInt(long)
     */
    @Override
    public boolean writeLongAsInt(long val) throws IOException
    {
        return writeNumber(val, 4);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeIntAsFourBytes
     * (int)
     */
    @Override
    public boolean writeIntAsFourBytes(int val) throws IOException
    {
        return writeNumber(val, 4);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeLong(long)
     */
    @Override
    public boolean writeLong(long val) throws IOException
    {
        return writeNumber(val, 8);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeBytes(byte[])
     */
    @Override
    public boolean writeBytes(byte[] array) throws IOException
    {
        return writeArray(array, 0, array.length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeBytes(byte[],
     * int, int)
     */
    @Override
    public boolean writeBytes(byte[] array, int offset, int length) throws IOException
    {
        return writeArray(array, offset, length);
    }

    // ------------------------IEndianReader -----------------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readByte()
     */
    @Override
    public byte readByte() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readShort()
     */
    @Override
    public short readShort() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readInt()
     */
    @Override
    public int readInt() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readLong()
     */
    @Override
    public long readLong() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianReader#readBytes(int)
     */
    @Override
    public byte[] readBytes(int length) throws IOException
    {
        // The byte count left between the position and the region end; for offset 4, length 10 and
        // position 9 this is 5.
        int freeSpaceSize = (offsetInBuffer + bufferSize) - position;

        // make sure this is not a buffer overwrite
        if (length > freeSpaceSize)
        {
            // A request beyond the region end is clipped, so the returned array may be shorter
            // than length rather than padded.
            length = freeSpaceSize;
        }

        byte[] tempBuffer = new byte[length];
        readBytes(tempBuffer, 0, length);
        return tempBuffer;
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
        int freeSpaceSize = (offsetInBuffer + bufferSize) - position;

        // if the full read length is not available, limit the read
        // length to the bytes remaining in the buffer
        if (length > freeSpaceSize)
        {
            length = freeSpaceSize;
        }

        // A negative length, or a destination too small for length bytes, is not checked here and
        // makes System.arraycopy throw.
        System.arraycopy(this.buffer, position, buffer, offset, length);
        position += length;
        return length;
    }

    // ------------------- IEndianIOBase ------------------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#setByteOrder(Endian)
     */
    @Override
    public void setByteOrder(Endian eByteOrder)
    {
        this.byteOrder = eByteOrder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#getByteOrder()
     */
    @Override
    public Endian getByteOrder()
    {
        return this.byteOrder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#attach(java.lang.Object)
     */
    @Override
    public boolean attach(Object buffer) throws UnsupportedOperationException
    {
        // For this class, the buffer parameter must be a BufferInfo instance
        boolean bRet = true;
        if (buffer instanceof BufferInfo)
        {
            // On a bad BufferInfo, setBuffer throws before assigning any field, so the previous
            // attachment stays in place.
            bRet = setBuffer((BufferInfo)buffer);
        }
        else
        {
            // Any other object type is rejected with IllegalArgumentException rather than a false
            // return, even though the declared contract allows false.
            throw new IllegalArgumentException();
        }

        return bRet;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#detach()
     */
    @Override
    public void detach() throws UnsupportedOperationException
    {
        // After detach, any read or write before the next attach fails, because buffer is null and
        // the usable size is zero.
        this.buffer = null;
        this.offsetInBuffer = 0;
        this.bufferSize = 0;
        this.position = 0;
    }

    // ------------------- Seeking ------------------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#isSeekable()
     */
    @Override
    public boolean isSeekable()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#getPosition()
     */
    @Override
    public long getPosition() throws IOException, UnsupportedOperationException
    {
        // Positions are reported relative to the region start, so 0 always means the first byte of
        // the attached region.
        return this.position - this.offsetInBuffer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianIOBase#seek(long)
     */
    @Override
    public long seek(long offset) throws IOException, UnsupportedOperationException
    {
        long newPos = this.offsetInBuffer + offset;
        long minPos = this.offsetInBuffer;
        long maxPos = this.offsetInBuffer + this.bufferSize;

        // ensure the destination of the seek is legal
        if( newPos < minPos || newPos > maxPos )
        {
            throw new IOException();
        }
        
        // The cast is lossless because newPos lies within offsetInBuffer + bufferSize, both of
        // which are ints.
        this.position = (int)newPos;
        return getPosition();
    }

    /*
     * (non-Javadoc) 
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#skip(long)
     */
    @Override
    public long skip(long distance) throws IOException, UnsupportedOperationException
    {
        return seek(getPosition() + distance);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#seekToStart()
     */
    @Override
    public long seekToStart() throws IOException, UnsupportedOperationException
    {
        this.position = this.offsetInBuffer;
        return getPosition();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#seekToEnd()
     */
    @Override
    public long seekToEnd() throws IOException, UnsupportedOperationException
    {
        this.position = this.offsetInBuffer + this.bufferSize;
        return getPosition();
    }

    /**
     * Helper method to write a number to the byte array
     * 
     * @param val The value to write
     * @param numBytes Number of bytes for the value
     * @return true if successful
     */
    private boolean writeNumber(long val, int numBytes) throws IOException
    {
        // Callers pass only 1, 2, 4 or 8, and the scratch array holds exactly 8 bytes.
        if( numBytes > 8 )
        {
            throw new IllegalArgumentException();
        }
        
        // Make sure we have enough room before writing
        if(  (offsetInBuffer + bufferSize) - position < numBytes )
        {
            throw new IOException("Buffer overflow");
        }
        
        byte b;
        for (int i = 0; i < numBytes; i++)
        {
            // The low byte is extracted first; for 0x1234 with numBytes 2, scratch becomes {0x34,
            // 0x12}. Bits above numBytes * 8 are dropped.
            b = (byte)(val & 0xFF);
            this.scratch[i] = b; 
            val >>= 8;
        }

        // Bytes were collected least significant first; reverse them unless little-endian
        int endIndex;
        // Any order other than LITTLE is treated as big-endian, including an order built from an
        // unknown code.
        if ((numBytes > 1) && (Endian.LITTLE != this.byteOrder))
        {
            int midIndex = numBytes / 2;
            endIndex = numBytes;

            for (int i = 0; i < midIndex; i++)
            {
                b = this.scratch[i];
                this.scratch[i] = this.scratch[endIndex - i - 1];
                this.scratch[endIndex - i - 1] = b;
            }
        }

        return writeArray(scratch, 0, numBytes);
    }

    /**
     * Helper method to write a byte array to output
     * 
     * @param valArray The byte array to write
     * @param offset Starting index
     * @param length Number of bytes to write
     * @return true if successful
     */
    private boolean writeArray(byte[] valArray, int offset, int length) throws IOException
    {

        // Make sure we have enough room before writing
        if(  (offsetInBuffer + bufferSize) - position < length )
        {
            throw new IOException( "Buffer overflow");
        }

        System.arraycopy(valArray, offset, buffer, position, length);
        position += length;

        return true;
    }

    private Endian byteOrder = Endian.LITTLE; // file content endianness
    private byte[] buffer;                    // data buffer to read/write to
    private int position;                     // read/write position
    private int offsetInBuffer;               // where to start writing to buffer
    private int bufferSize;                   // usable buffer size

    /**
     * This scratch array is shared per instance, so concurrent writers on one stream would
     * overwrite each other's bytes.
     */
    private final byte[] scratch = new byte[8];
}
