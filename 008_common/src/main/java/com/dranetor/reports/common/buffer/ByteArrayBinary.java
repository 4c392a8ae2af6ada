/*
 * Reads and writes bytes within a bounded window of a caller's byte array, described by a start
 * offset and a length, with a cursor that every operation advances. The array is referenced, not
 * copied, so writes land in the caller's array. Integer writes go through writeNumber, which lays
 * the value out in the scratch array in the chosen byte order and copies it with writeRaw. Raw
 * reads copy bytes out of the window, but integer reads are unsupported. Positions reported and
 * accepted by getPosition, seek and skip count from the window start.
 */
package com.dranetor.reports.common.buffer;

import java.io.IOException;

public class ByteArrayBinary implements DataWriter, DataReader
{
	private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	/**
	 * Scratch space reused by writeNumber; eight bytes fit the widest value.
	 */
	private byte scratch[] = new byte[8];
	private byte buffer[];
	private int start;
	private int length;
	private int position;

	public ByteArrayBinary(byte[] buffer)
	{
		this(buffer, 0, buffer.length);
	}

	/**
	 * Create a Binary ByteStream
	 * @param buffer
	 * @param offset of valid data in the segment
	 * @param length of the segment
	 */
	public ByteArrayBinary(byte[] buffer, int offset, int length)
	{
		this.loadSegment(new Segment(buffer, offset, length));
	}

	/**
	 * Validates and installs a window, resetting the cursor to its start. A zero-length window or
	 * a negative offset is rejected with IllegalArgumentException.
	 */
	private boolean loadSegment(Segment segment)
	{
		if (null==segment
			|| null==segment.bytes
			|| 0>=segment.length
			|| 0>segment.offset)
			throw new IllegalArgumentException();

		this.buffer = segment.bytes;
		this.position = this.start = segment.offset;
		this.length  = segment.length;
		return true;
	}

    public boolean writeLongAsByte(long value) throws java.io.IOException
    {
        // The byte- and short-width writes keep only the low bytes of the value; for example,
        // writeIntAsShort(0x12345) stores 0x2345.
        return writeNumber(value,1);
    }

    public boolean writeIntAsByte(int value) throws java.io.IOException
    {
        return writeNumber(value, 1);
    }

    public boolean writeShortAsByte(short value) throws java.io.IOException
    {
        return writeNumber(value, 1);
    }

    public boolean writeByte(byte value) throws java.io.IOException
    {
        return writeNumber(value, 1);
    }

    public boolean writeLongAsShort(long value) throws java.io.IOException
    {
        return writeNumber(value, 2);
    }

    public boolean writeIntAsShort(int value) throws java.io.IOException
    {
        return writeNumber(value, 2);
    }

    public boolean writeShort(short value) throws java.io.IOException
    {
        return writeNumber(value, 2);
    }

    public boolean writeLongAsInt(long value) throws java.io.IOException
    {
        return writeNumber(value, 4);
    }

    public boolean writeInt(int value) throws java.io.IOException
    {
        return writeNumber(value, 4);
    }

    public boolean writeLong(long value) throws java.io.IOException
    {
        return writeNumber(value, 8);
    }

    public boolean writeBytes(byte[] value) throws java.io.IOException
    {
        return writeRaw(value, 0, value.length);
    }

    public boolean writeBlob(byte[] value, int offset, int len)
    throws IOException
    {
        return writeRaw(value, offset, len);
    }

    public byte readByte() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public short readShort() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public int readInt() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public long readLong() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public byte[] readBytes(int totalBytes) throws IOException
    {
        // Requests beyond the window end are cut short; with 3 bytes left, readBytes(10) returns a
        // 3-byte array.
        int remainingData = (start+length) - position;
        if (totalBytes > remainingData)
            totalBytes = remainingData;

        byte[] buffer = new byte[totalBytes];
        this.readInto(buffer, 0, totalBytes);

        return buffer;
    }

    public int readInto(byte[] buffer, int offset, int maxBytes)
    throws IOException
    {
        int remainingData = (start+length) - position;
        if (maxBytes > remainingData)
            maxBytes = remainingData;

        // The cursor is absolute in the backing array, so it serves directly as the source index.
        System.arraycopy(this.buffer, position, buffer, offset, maxBytes);
        position += maxBytes;

        return maxBytes;
    }

    public void setByteOrder(ByteOrder byteOrder)
    {
        this.byteOrder = byteOrder;
    }

    public ByteOrder getByteOrder()
    {
        return this.byteOrder;
    }

    public boolean writeObject(Object arg)
    throws UnsupportedOperationException
    {
        // Only a Segment can be attached; anything else, null included, throws
        // IllegalArgumentException instead of returning false.
        if (!(arg instanceof Segment))
            throw new IllegalArgumentException();
        return loadSegment((Segment)arg);
    }

    public void flush()
    throws UnsupportedOperationException
    {
        // Drops the array and zeroes the window, which stays empty until writeObject installs a
        // new Segment.
        this.buffer = null;
        this.length = this.start = this.position = 0;
    }

    public boolean isSeekable()
    {
        return true;
    }

    public long getPosition()
    throws IOException, UnsupportedOperationException
    {
        return this.position - this.start;
    }

    public long seek(long offset)
    throws IOException, UnsupportedOperationException
    {
        // offset is relative to the start of the segment, as returned by getPosition()
        long position = (this.start + offset);
        // The end of the window is itself a valid position. With start 10 and length 20, seek(20)
        // puts the cursor at index 30, while seek(21) or seek(-1) throws IOException.
        if (position<start || position>start + length)
            throw new java.io.IOException();

        this.position = (int)position;
        return this.getPosition();
    }

    public long skip(long offset)
    throws IOException, UnsupportedOperationException
    {
        return this.seek(this.getPosition() + offset);
    }

    public long rewind()
    throws IOException, UnsupportedOperationException
    {
        this.position = start;
        return this.getPosition();
    }

    public long seekToEnd()
    throws IOException, UnsupportedOperationException
    {
        this.position = (start + length);
        return this.getPosition();
    }

    private boolean writeNumber(long value, int numBytes)
	throws java.io.IOException
	{
		if ( numBytes>8 )
			throw new IllegalArgumentException();

		// Space is checked before anything is written, so an overflowing write leaves both the
		// cursor and the array untouched.
		if (start + length - position < numBytes)
			throw new java.io.IOException("Buffer overflow");

		//breakdown digits
		int i;
		for (i=0; i<numBytes; i++)
		{
			this.scratch[i] = (byte)(value & 0x00FF);
			value >>= 8;
		}

		//reverse bytes if not LITTLE_ENDIAN (default)
		if ( numBytes>1 && ByteOrder.LITTLE_ENDIAN!=this.byteOrder )
		{
			// Swaps scratch[i] with scratch[numBytes-1-i] up to the middle, turning the
			// little-endian layout into big-endian: 0x12345678 over 4 bytes goes from 78 56 34 12
			// to 12 34 56 78.
			int i2, mid = numBytes / 2;
			for (i=0, i2=numBytes; i<mid; i++, i2--)
			{
				byte byt = this.scratch[i];
				this.scratch[i] = this.scratch[i2-1];
				this.scratch[i2-1] = byt;
			}
		}

		return writeRaw( this.scratch,0,numBytes);
	}

	private boolean writeRaw(byte[] bytes, int offset, int length)
	throws IOException
	{
		// writeBytes and writeBlob reach this method directly, so this is their only bounds check;
		// a blob that doesn't fit fails with IOException before any copying.
		if (this.start + this.length - this.position < length)
			throw new IOException("Buffer overflow");

		System.arraycopy(bytes, offset, this.buffer, this.position, length);
		this.position += length;
		return true;
	}

    public static class Segment
    {
        public byte[] bytes;
        public int offset;
        public int length;

        public Segment(byte[] buffer, int offset, int length)
        {
            this.bytes = buffer;
            this.offset = offset;
            this.length = length;
        }
    };
}
