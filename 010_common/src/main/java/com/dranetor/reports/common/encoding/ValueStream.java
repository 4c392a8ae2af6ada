/*
 * Reads and writes values in little-endian byte order over a BufferedRandomAccessFile, serving as
 * a DataInputSource. Reads pull single bytes from the stream and assemble them; writes first fill
 * a reusable byte buffer through LittleEndianBytes and then copy it to the stream. writeValue
 * prefixes each value with a two-byte length and delegates non-string types to the static
 * encodeValue, which picks the binary layout from the type id. writeLong and readLong act on the
 * stream position, so callers use them to seek and remember offsets.
 */
package com.dranetor.reports.common.encoding;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ComparableValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.DoubleValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;

public class ValueStream implements DataInputSource
{
	private BufferedRandomAccessFile stream;
	private static final int BUFFER_SIZE = 64;
	/**
	 * Scratch space for every write; 64 bytes covers each fixed-size layout, and only string
	 * writes in writeValue may replace it with a larger array.
	 */
	private byte[] buffer;

    public ValueStream(BufferedRandomAccessFile stream)
    {
		buffer= new byte[BUFFER_SIZE];
		
        this.stream= stream;
    }

	public void close() throws IOException
	{
		stream.close();
	}

	public void readFully(byte[] values) throws IOException
	{
        stream.readFully(values);
    }

	public void readFully(byte[] dst, int off, int len) throws IOException
	{
        stream.readFully(dst, off, len);
    }

    public boolean readBoolean() throws IOException
    {
        // Booleans take two bytes, matching writeBoolean, and any nonzero value reads as true.
        return readShort() != 0;
    }

    public byte readByte() throws IOException
    {
    	int value = stream.read();
    	
        return (byte)value;
    }

	public int readInt() throws IOException
	{
		// Assembled low byte first: bytes 01 02 03 04 give 0x04030201.
		int value =
		    (stream.read() & 0xff) |
		    ((stream.read() & 0xff) << 8) |
		    ((stream.read() & 0xff) << 16) |
		    ((stream.read() & 0xff) << 24);
		    
		return value;
	}

    public short readShort() throws IOException
    {
    	return (short)(stream.read() | ((stream.read() & 0xff) << 8));
    }

	public int readUnsignedShort() throws IOException
	{
		// Bytes 0x34 0x12 give 0x1234; the result is never negative.
		int value =
		    (stream.read() & 0xff) | 
		    ((stream.read() & 0xff) << 8);
		
		return value;
	}
	
	public int skipBytes(int n) throws IOException
    {
        return stream.skipBytes(n);
    }

	// moves the underlying stream to the given position
	public void writeLong(long value) throws IOException
    {
	    stream.seek(value);
    }

	public BufferedRandomAccessFile getStream()
	{
		return this.stream;
	}

	// current position of the underlying stream
	public long readLong() throws IOException
	{
        return stream.getPosition();
    }

    public void writeShort(int v) throws IOException
    {
        // Fills the first two buffer bytes, then copies exactly those to the stream.
        LittleEndianBytes.writeShort(v, this.buffer, 0);
        this.stream.writeBytes(this.buffer, 0, 2);
    }

	public void writeUnsignedShort(int v) throws IOException
	{
		LittleEndianBytes.writeUnsignedShort(v, this.buffer, 0);
		this.stream.writeBytes(this.buffer, 0, 2);
	}

	public void writeBoolean(boolean v) throws IOException
	{
		if (v == true)
		{
			writeShort(1);
		}
		else
		{
			writeShort(0);
		}
	}

	/**
	 * Only grows; a smaller request keeps the current array.
	 */
	private void ensureBufferCapacity(int capacity)
	{
		if (capacity > this.buffer.length)
		{
			this.buffer= new byte[capacity];
		}
	}

	/**
	 * Writes a two-byte length prefix followed by the value's bytes.
	 */
	public void writeValue(ValueType valueType, ComparableValue value,
		int size) throws IOException
	{
		// type 11 is a string: written as a byte length followed by the UTF-16 characters
		if (valueType.getTypeId() == 11)
		{
		    // For "abc" this is 6: the prefix is 6, then six bytes with no terminator, and the
		    // size argument is not used.
		    int bytes= ((StringValue)value).getLength() * 2;
			writeUnsignedShort(bytes);

			ensureBufferCapacity(bytes);
			StringCodec.encodeUtf16Into(
			((StringValue)value).getString(),
			this.buffer,
			0);

		    this.stream.writeBytes(this.buffer, 0, bytes);
	    }
		else
		{
			// Other types record the caller's size as the prefix; encodeValue checks it against
			// the layout the type requires.
			writeUnsignedShort(size);

			encodeValue(
			valueType,
			value,
			this.stream,
			this.buffer,
			0,
				size,
			false);
		}
    }

    /**
     * Chooses the layout from the type id and writes it at buffer offset, then to output; ids
     * other than 0 to 11 and 15 throw IndexOutOfBoundsException.
     */
    public static void encodeValue(ValueType valueType, ComparableValue value,
        BufferedRandomAccessFile output, byte[] buffer, int offset, int size,
		boolean compressedDatabase) throws IOException
    {
    	// compressed databases store 64-bit integers as two bytes and numbers as floats
    	switch(valueType.getTypeId())
    	{
    		case 0:
    			Assertions.check(size == 1);
    			LittleEndianBytes.writeByte(
    			((DoubleValue)value).getInt(),
    			buffer,
    			offset);
				output.writeBytes(buffer, offset, size);
				break;
			case 1:
				Assertions.check(size == 1);
				LittleEndianBytes.writeUnsignedByte(
				((DoubleValue)value).getInt(),
				buffer,
				offset);
				output.writeBytes(buffer, offset, size);
				break;
			case 2:
				Assertions.check(size == 2);
				LittleEndianBytes.writeShort(
				((DoubleValue)value).getInt(),
				buffer,
				offset);
				output.writeBytes(buffer, offset, size);
				break;
			case 3:
				Assertions.check(size == 2);
				LittleEndianBytes.writeUnsignedShort(
				((DoubleValue)value).getInt(),
				buffer,
				offset);
				output.writeBytes(buffer, offset, size);
				break;
			case 4:
				Assertions.check(size == 4);
				LittleEndianBytes.writeInt(((DoubleValue)value).getInt(),
				buffer, offset);
				output.writeBytes(buffer, offset, size);
				break;
			case 5:
				// With compression on, the size argument is ignored and two bytes are written.
				if (compressedDatabase)
				{
					size= 2;
					LittleEndianBytes.writeUnsignedShort(
					((DoubleValue)value).getInt(),
					buffer,
					offset);
				}
				else
				{
					Assertions.check(size == 4);
					LittleEndianBytes.writeLong(
					((DoubleValue)value).getInt(),
					buffer,
					offset);
				}
				output.writeBytes(buffer, offset, size);
				break;
			case 6:
			case 7:
				if (compressedDatabase)
				{
					// Compressed databases narrow the double to a four-byte float.
					size= 4;
					LittleEndianBytes.writeFloat(
					(float)((DoubleValue)value).getDouble(),
					buffer,
					offset);
		}
		else
		{
					Assertions.check(size == 8);
					LittleEndianBytes.writeDouble(
					((DoubleValue)value).getDouble(),
					buffer,
					offset);
				}
				output.writeBytes(buffer, offset, size);
					break;
			case 8:
				Assertions.check(size == 2);
				LittleEndianBytes.writeByte(
				((BooleanValue)value).getBoolean() ? 1 : 0,
				buffer,
				offset);
		    	output.writeBytes(buffer, offset, size);
					break;
			case 9:
				// Only four bytes carry the date; when size is 8 the upper four are written as
				// zeros.
				Assertions.check(size == 4 || size == 8);
				LittleEndianBytes.writeInt(
				((DateValue)value).getCRDate(),
				buffer,
				offset);
				// With size 8, buffer bytes offset+4 through offset+7 are zeroed; with size 4 the
				// loop does nothing.
				for (int i= offset + 4; i < offset + size; i++)
				{
					buffer[i]= 0;
				}
				output.writeBytes(buffer, offset, size);
				break;
			case 10:
				Assertions.check(size == 4);
				LittleEndianBytes.writeInt(
				((TimeValue)value).getCRTime(),
				buffer,
				offset);
				output.writeBytes(buffer, offset, size);
				break;
			case 11:
			{
				int bytes= 4;
				// Character count plus one terminator, times two: "abc" gives 8.
				int length= (((StringValue)value).getLength() + 1) * 2;
				LittleEndianBytes.writeLong(length, buffer, offset);
				// The length prefix takes four bytes, followed by the string and its zero
				// terminator.
				output.writeBytes(buffer, offset, bytes);
				bytes= length;
				StringCodec.encodeUtf16Into(
				((StringValue)value).getString(),
				buffer,
				offset);
				// Clears the final char slot so the written bytes end in a two-byte zero
				// terminator.
				buffer[(offset + length) - 2]= 0;
				buffer[(offset + length) - 1]= 0;
				output.writeBytes(buffer, offset, bytes);
				break;
			}
			case 15:
				Assertions.check(size == 8);
				LittleEndianBytes.writeInt(
				((DateTimeValue)value).getDateValue().getCRDate(),
				buffer,
				offset);
				LittleEndianBytes.writeInt(
				((DateTimeValue)value).getTimeValue().getCRTime(),
				buffer,
				offset + 4);
				output.writeBytes(buffer, offset, size);
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
    }

	public StringCodec getScratch()
    {
		// The codec comes from the underlying stream, so it is shared with that stream rather than
		// owned here.
		return this.stream.getScratch();
    }
}
