/*
 * Wraps a BufferedRandomAccessFile to read and write little-endian primitives and report values.
 * Multi-byte reads are assembled from single file.read() calls, low byte first, and writes are
 * staged in a shared scratch buffer. The instance readValue and writeValue frame each value with a
 * two-byte unsigned size, then call the static readValue and writeValue. Those switch on
 * valueType.value() to pick the byte width, the LERawData encoder on write and
 * CrystalValue.decodeValue on read. Every write overwrites the scratch buffer from offset 0, and
 * only the case that casts to StringValue (11) grows it.
 */
package com.jalrolor.reports.common.filemanagement;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

import java.io.IOException;

public class LEBufferedRandomAccessFile implements ILEInput
{
	private BufferedRandomAccessFile file;
	/**
	 * Starting size of the scratch buffer; the fixed-width write cases use at most 8 bytes of it.
	 */
	private final static int BUFFER_SIZE = 64;
	
	public LEBufferedRandomAccessFile(BufferedRandomAccessFile file)
	{
		this.file = file;
	}

	@Override
	public void close() throws IOException
	{
		file.close();
	}

	@Override
	public void readFully(byte[] b) throws IOException
	{
		file.readFully(b);
	}

	@Override
	public void readFully(byte[] buffer, int index, int len) throws IOException
	{
		file.readFully(buffer, index, len);
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		// Booleans occupy two bytes, and any nonzero short reads as true, matching writeBoolean's
		// 1 or 0.
		return readShort() != 0;
	}

	@Override
	public byte readByte() throws IOException
	{
		return (byte) file.read();
	}

	@Override
	public int readInt() throws IOException
	{
		// Bytes are combined low to high: 01 02 03 04 in the file reads as 0x04030201.
		return (file.read() & 0xff) 
		   | ((file.read() & 0xff) << 8)
		   | ((file.read() & 0xff) << 16)
		   | ((file.read() & 0xff) << 24);
	}

	@Override
	public short readShort() throws IOException
	{
		return (short) (file.read() | ((file.read() & 0xff) << 8));
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		// Both bytes are masked, so FF FF gives 65535 rather than -1.
		return (file.read() & 0xff)
		   | ((file.read() & 0xff) << 8);
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		return file.skip(n);
	}
	
	public void seek(long pos) throws IOException
	{
		file.seek(pos);
	}
	
	public long syncPosition() throws IOException
	{
		long pos = file.getFilePointer();
		file.seek(pos);
		return pos;
	}
	
	public long rewind() throws IOException
	{
		file.seek(0L);
		return 0;
	}
	
	public BufferedRandomAccessFile getFile()
	{
		return file;
	}
	
	public long getFileLength() throws IOException
	{
		return file.length();
	}

	public CrystalValue readValue(ValueType valueType) throws IOException
	{
		// Every framed value starts with the two-byte unsigned size that the instance writeValue
		// puts in front of it.
		int actSize = readUnsignedShort();
		
		// Only case 11, whose size depends on the string's length, grows the buffer to the framed
		// size before reading.
		if (valueType.value() == 11)
		{
			ensureBufferCapacity(actSize);
		}
		
		// Reads at offset 0 with rawData false, so the cases with a raw form read the full actSize
		// bytes.
		return readValue(valueType, file, buffer, 0, actSize, false);
	}

	/**
	 * Scratch space shared by readValue and every write method; its contents last only until the
	 * next call.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	
	public void writeShort(int v) throws IOException
	{
		LERawData.putShort(v, buffer, 0);
		file.write(buffer, 0, 2);
	}
	
	public void writeUnsignedShort(int v) throws IOException
	{
		LERawData.putUnsignedShort(v, buffer, 0);
		file.write(buffer, 0, 2);
	}
	
	public void writeBoolean(boolean v) throws IOException
	{
		if (v)
			writeShort(1);
		else
			writeShort(0);
	}
	
	private void ensureBufferCapacity(int capacity)
	{
		// Replaces the buffer rather than copying it, since callers refill it right after growing.
		if (capacity > buffer.length)
		{
			buffer = new byte[capacity];
		}
	}
	
	public void writeValue(ValueType valueType, CrystalValue value, int itemSize) throws IOException
	{
		if (valueType.value() == 11)
		{
			// Size counts the chars plus a terminator, two bytes each: a 3-char string gives
			// (3+1)*2 = 8 bytes, with the last two zeroed after encoding.
			itemSize = (((StringValue) value).getLength() + 1) * 2;
			writeUnsignedShort(itemSize);
			ensureBufferCapacity(itemSize);
			LEStringEncoder.encodeInto(((StringValue) value).getString(), buffer, 0);
			if (itemSize > 1)
			{
				buffer[itemSize-1] = 0;
				buffer[itemSize-2] = 0;
			}
			file.write(buffer, 0, itemSize);
		}
		else
		{
			// Other types use the caller's itemSize both for the frame and for the static writer,
			// which asserts it against the type's width.
			writeUnsignedShort(itemSize);
			writeValue(valueType, value, file, buffer, 0, itemSize, false);
		}
	}
	
	/**
	 * rawData selects a narrower on-disk form for cases 5, 6 and 7: case 5 reads 2 bytes and cases
	 * 6 and 7 read 4, instead of itemSize. Every other case reads exactly itemSize bytes into
	 * buffer at offset, and then decodeValue builds the value using the file's string encoder.
	 */
	public static CrystalValue readValue(ValueType valueType, BufferedRandomAccessFile file, byte[] buffer, int offset, int itemSize, boolean rawData) throws IOException
	{
		switch (valueType.value())
		{
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
			case 15 :
					file.readFully(buffer, offset, itemSize);
					break;

			case 5 :
					if (rawData)
						file.readFully(buffer, offset, 2);
					else
						file.readFully(buffer, offset, itemSize);
					break;

			case 6 :
			case 7 :
					if (rawData)	
						file.readFully(buffer, offset, 4);
					else
						file.readFully(buffer, offset, itemSize);
					break;

			default :
					// Type codes outside the listed cases are rejected before any bytes are read.
					throw new IndexOutOfBoundsException();
		}
		
		return CrystalValue.decodeValue(buffer, offset, itemSize, valueType, rawData, file.getStringEncoder());

	}

	public static void writeValue(ValueType valueType, CrystalValue value, BufferedRandomAccessFile file, byte[] buffer, int offset, int itemSize, boolean rawData) throws IOException
	{
		switch (valueType.value())
		{
			case 0 :
					CrystalAssert.assertTrue(itemSize == 1);
					LERawData.putByte(((NumericValue)value).getInt(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;
				
			case 1 :
					CrystalAssert.assertTrue(itemSize == 1);
					LERawData.putUnsignedByte(((NumericValue)value).getInt(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;
					
			case 2 :
					CrystalAssert.assertTrue(itemSize == 2);
					LERawData.putShort(((NumericValue)value).getInt(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;

			case 3 :
					CrystalAssert.assertTrue(itemSize == 2);
					LERawData.putUnsignedShort(((NumericValue)value).getInt(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;

			case 4 :
					CrystalAssert.assertTrue(itemSize == 4);
					LERawData.putInt(((NumericValue)value).getInt(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;

			case 5 :
					if (rawData)
					{
						itemSize = 2;
						LERawData.putUnsignedShort(((NumericValue)value).getInt(), buffer, offset);
					}
					else
					{
						CrystalAssert.assertTrue(itemSize == 4);
						// The non-raw form stores four bytes. The raw form keeps only the low 16
						// bits as an unsigned short, so 70000 is written as 4464.
						LERawData.putLongAsInt((long)((NumericValue)value).getInt(), buffer, offset);
					}
					file.write(buffer, offset, itemSize);
					break;
					
			case 6 :
			case 7 :
					if (rawData)
					{
						itemSize = 4;
						// The raw form narrows the scaled double to a 4-byte float; otherwise the
						// full 8-byte double is stored.
						LERawData.putFloat((float)((NumericValue)value).getScaledDouble(), buffer, offset);
					}
					else
					{
						CrystalAssert.assertTrue(itemSize == 8);
						LERawData.putDouble(((NumericValue)value).getScaledDouble(), buffer, offset);
					}
					file.write(buffer, offset, itemSize);
					break;

			case 8 :
					CrystalAssert.assertTrue(itemSize == 2);
					LERawData.putShort(((BooleanValue)value).getBoolean() ? 1:0, buffer, offset);
					file.write(buffer, offset, itemSize);
					break;
					
			case 9 :
					CrystalAssert.assertTrue(itemSize == 4 || itemSize == 8);
					LERawData.putInt(((DateValue) value).getCRDate(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;
							
			case 10 :
					CrystalAssert.assertTrue(itemSize == 4);
					LERawData.putInt(((TimeValue) value).getCRTime(), buffer, offset);
					file.write(buffer, offset, itemSize);
					break;

			case 11 :
					{
						// Unlike the instance writer, this case frames the string with a four-byte
						// size, then writes the encoded chars and two zero bytes: a 2-char string
						// writes 4 prefix bytes, then 6 data bytes.
						int prefixLength = 4;
						itemSize = (((StringValue) value).getLength() + 1) * 2;
						LERawData.putLongAsInt((long)itemSize, buffer, offset);
						file.write(buffer, offset, prefixLength);
						LEStringEncoder.encodeInto(((StringValue) value).getString(), buffer, offset);
						buffer[offset + itemSize - 2] = 0;
						buffer[offset + itemSize - 1] = 0;
						file.write(buffer, offset, itemSize);
					}
					break;

			case 15 :
					CrystalAssert.assertTrue(itemSize == 8);
					// The date goes in the first four bytes and the time in the next four, each
					// little-endian.
					LERawData.putInt(((DateTimeValue) value).getDateValue().getCRDate(), buffer, offset);
					LERawData.putInt(((DateTimeValue) value).getTimeValue().getCRTime(), buffer, offset + 4);
					file.write(buffer, offset, itemSize);
					break;

				default :
					// Type codes outside the listed cases are rejected before anything is written.
					throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * This method returns the string encoder used for the file.
	 */
	@Override
	public LEStringEncoder getStringEncoder() {
		return file.getStringEncoder();
	}

    /**
     * Writes an array of bytes to the underlying file.
     */
    public void writeBytes(byte[] buf, int offset, int length) throws IOException
    {
        file.write(buf, offset, length);
    }

    public void writeBytes(byte[] buf) throws IOException
    {
        file.write(buf);
    }

    /**
     * Writes an integer 
	 * @param i integer to be written out
     */
    
    public void writeInt(int i) throws IOException
    {
		LERawData.putLongAsInt((long)i, buffer, 0);
        file.write(buffer, 0, 4);
    }

    /**
     * Writes the same four low-to-high bytes as writeInt; the int's bits are stored unchanged
     * either way.
     */
    public void writeUnsignedInt(int i) throws IOException
    {
		LERawData.putInt(i, buffer, 0);
        file.write(buffer, 0, 4);
    }

	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

}
