package com.dranetor.reports.common.filemanagement;

import com.jalrolor.reports.common.filemanagement.UTF8Codec;
import com.dranetor.reports.common.StringUtil;

import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * Buffer API analogous to the File API.  Data can be written and read if there is free space available in the
 * buffer.  The API is basically a copy of {@link java.io.DataInput} and {@link java.io.DataOutput}, but with
 * modifications specific to the nature of a memory buffer.
 * 
 */
public final class DataBuffer extends FixedByteArrayRandomAccessStorage implements IDataBuffer {

	/**
	 * Creates a buffer backed by the specified byte array that has the same size as the array.
	 * 
	 * @param storage A valid byte array or <code>null</code> is not allowed.
	 * @return A <code>DataBuffer</code> instance.
	 */
	public static DataBuffer createBuffer(byte[] storage) {
		if (storage == null) {
			throw new NullPointerException();
		}
		if (storage.length <= 0) {
			throw new IllegalArgumentException();
		}
		// The buffer takes the caller's array without copying, so outside changes to it show up in
		// the buffer.
		return new DataBuffer(storage);
	}

	/**
	 * Creates a buffer backed by a byte array with the specified size.
	 * 
	 * @param size The size of the buffer.
	 * @return A <code>DataBuffer</code> instance.
	 */
	public static DataBuffer createBuffer(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException();
		}
		byte[] storage = new byte[size];
		return new DataBuffer(storage);
	}

	private DataBuffer(byte[] storage) {
		super(storage);
		try {
			// Size equals the array length from the start, so reads see the whole array at once.
			setLength(storage.length);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getByteArray() {
		return buf;
	}

	private void checkRemaining(int bytes) throws IOException {
		if (!fits(bytes)) {
			// The reported figure is the total length, not the remaining space.
			String msg = "Not enough remaining space in buffer (" + length() + ") " + "to store/load " + bytes + '.';
			throw new InsufficientCapacityException(msg);
		}
	}

	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	public void readFully(byte[] bytes, int offset, int length) throws IOException {
		// read may return fewer bytes than asked for or -1, so this does not guarantee a full
		// read.
		read(bytes, offset, length);
	}

	public void readFully(byte[] bytes) throws IOException {
		read(bytes, 0, bytes.length);
	}

	public String readLine() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void writeChar(int chValue, boolean bigEndian) throws IOException {
		DataRandomAccessStorage.writeChar(this, chValue, bigEndian);
	}

	public void writeInt(int i, boolean bigEndian) throws IOException {
		DataRandomAccessStorage.writeInt(this, i, bigEndian);
	}

	public void writeLong(long l, boolean bigEndian) throws IOException {
		DataRandomAccessStorage.writeLong(this, l, bigEndian);
	}

	public void writeShort(int sValue, boolean bigEndian) throws IOException {
		DataRandomAccessStorage.writeShort(this, sValue, bigEndian);
	}

	public void writeString(String value) throws IOException {
		// Checked before the string length is read, so a null value still fails with a capacity
		// error when space is short.
		checkRemaining(4); // We at least need 4 bytes to save the count of characters.
		int count = value.length();
		if (count == 0) {
			// Write the empty string.
			writeInt(0);
		} else {
			// There is at least one character to write, check if we have the required space.
			checkRemaining(4 + count * 2);
			// The prefix holds the number of characters, not bytes; readString reads it back the
			// same way.
			writeInt(count);
			for (int i = 0; i < count; i++) {
				// Space was checked once for the whole string, so the unchecked raw write is used
				// per character.
				writeCharRaw(value.charAt(i));
			}
		}
	}

	public char readChar(boolean bigEndian) throws IOException {
		return DataRandomAccessStorage.readChar(this, bigEndian);
	}

	public int readInt(boolean bigEndian) throws IOException {
		return DataRandomAccessStorage.readInt(this, bigEndian);
	}

	public long readLong(boolean bigEndian) throws IOException {
		return DataRandomAccessStorage.readLong(this, bigEndian);
	}

	public void writeLongUTF(String value) throws IOException {
		final int prefixSize = 4;
		checkRemaining(prefixSize);
		if (value.length() == 0) {
			// An empty string is serialized as a zero length.
			writeInt32Raw(0);
		} else {
			int utf8Len = UTF8Codec.utf8Length(value);
			// Keeps the same 65535-byte cap as writeUTF even though the prefix here is 4 bytes.
			if (utf8Len > 0xFFFF) {
				throw new UTFDataFormatException("encoded string too long: " + utf8Len + " bytes");
			}
			// Space for the prefix and the payload is checked before writing, so a failure leaves
			// nothing partly written.
			checkRemaining(prefixSize + utf8Len);
			writeInt32Raw(utf8Len);
			int written = UTF8Codec.encode(value, buf, pos);
			pos += written;
		}
	}

	public String readLongUTF() throws IOException {
		final int len = readInt();
		final String result;
		if (len == 0) {
			result = StringUtil.EMPTY_STRING;
		} else {
			result = readUtf8Bytes(len);
		}
		return result;
	}

	private String readUtf8Bytes(final int len) throws IOException {
		checkRemaining(len);
		// UTF-8 yields at most one char per byte, so len chars is always enough room.
		char[] tmp = new char[len];
		int decoded = UTF8Codec.decode(buf, pos, len, tmp, 0);
		// decode returns a count of chars; the position moves past all len bytes.
		pos += len;
		return new String(tmp, 0, decoded);
	}

	public short readShort(boolean bigEndian) throws IOException {
		return DataRandomAccessStorage.readShort(this, bigEndian);
	}

	public String readString() throws IOException {
		checkRemaining(4); // We need at least 4 bytes to read the count of characters.
		final int count = readInt();
		final String result;
		if (count == 0) {
			result = StringUtil.EMPTY_STRING;
		} else {
			// Remaining space left in buffer must be at least equal to string length.
			checkRemaining(count * 2);
			char[] chars = new char[count];
			for (int i = 0; i < count; i++) {
				chars[i] = readCharRaw();
			}
			result = String.valueOf(chars);
		}
		return result;
	}

	public int readUnsignedShort(boolean bigEndian) throws IOException {
		return DataRandomAccessStorage.readUnsignedShort(this, bigEndian);
	}

	public boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	public byte readByte() throws IOException {
		checkRemaining(1);
		return (byte)read();
	}

	private char readCharRaw() throws IOException {
		// No bounds check here; callers check space first.
		char result = RawData.charFromData(buf, pos);
		pos += 2;
		return result;
	}

	public char readChar() throws IOException {
		checkRemaining(2);
		return readCharRaw();
	}

	public double readDouble() throws IOException {
		final int len = 8;
		checkRemaining(len);
		double result = RawData.DoubleFromData(buf, pos);
		pos += len;
		return result;
	}

	public float readFloat() throws IOException {
		final int len = 4;
		checkRemaining(len);
		float result = RawData.FloatFromData(buf, pos);
		pos += len;
		return result;
	}

	public int readInt() throws IOException {
		final int len = 4;
		checkRemaining(len);
		int result = RawData.Int32sFromData(buf, pos);
		pos += len;
		return result;
	}

	public long readLong() throws IOException {
		final int len = 8;
		checkRemaining(8);
		long result = RawData.Int64sFromData(buf, pos);
		pos += len;
		return result;
	}

	public short readShort() throws IOException {
		final int len = 2;
		checkRemaining(len);
		short result = (short)RawData.Int16sFromData(buf, pos);
		pos += len;
		return result;
	}

	public String readUTF() throws IOException {
		final int len = readUnsignedShort();
		final String result;
		if (len == 0) {
			result = StringUtil.EMPTY_STRING;
		} else {
			result = readUtf8Bytes(len);
		}
		return result;
	}

	public int readUnsignedByte() throws IOException {
		checkRemaining(1);
		return read();
	}

	public int readUnsignedShort() throws IOException {
		final int len = 2;
		checkRemaining(len);
		int result = RawData.Int16uFromData(buf, pos);
		pos += len;
		return result;
	}

	public int skipBytes(int n) throws IOException {
		int oldPos = pos;
		// seek clamps, so the count returned can be smaller than n.
		seek(pos + n);
		return pos - oldPos;
	}

	public void writeBoolean(boolean v) throws IOException {
		// Booleans are stored as one byte, 1 or 0, and any nonzero byte reads back as true.
		write(v ? 1 : 0);
	}

	public void writeByte(int v) throws IOException {
		write(v);
	}

	public void writeBytes(String s) throws IOException {
		throw new UnsupportedOperationException();
	}

	public void writeChar(int v) throws IOException {
		checkRemaining(2);
		writeCharRaw((char)v);
	}

	private void writeCharRaw(char ch) throws IOException {
		RawData.charToData(ch, buf, pos);
		pos += 2;
	}

	public void writeChars(String s) throws IOException {
		// One check covers the whole string, so a short buffer writes nothing.
		checkRemaining(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			writeCharRaw(s.charAt(i));
		}
	}

	public void writeDouble(double v) throws IOException {
		final int len = 8;
		checkRemaining(len);
		RawData.DoubleToData(v, buf, pos);
		pos += len;
	}

	public void writeFloat(float v) throws IOException {
		final int len = 4;
		checkRemaining(len);
		RawData.FloatToData(v, buf, pos);
		pos += len;
	}

	private void writeInt32Raw(int v) throws IOException {
		RawData.Int32ToData(v, buf, pos);
		pos += 4;
	}

	public void writeInt(int v) throws IOException {
		checkRemaining(4);
		writeInt32Raw(v);
	}

	public void writeLong(long v) throws IOException {
		final int len = 8;
		checkRemaining(len);
		RawData.Int64ToData(v, buf, pos);
		pos += 8;
	}

	public void writeShort(int v) throws IOException {
		checkRemaining(2);
		writeInt16Raw(v);
	}

	private void writeInt16Raw(int v) throws IOException {
		RawData.Int16ToData(v, buf, pos);
		pos += 2;
	}

	public void writeUTF(String str) throws IOException {
		final int prefixSize = 2;
		checkRemaining(prefixSize); // At least 2 bytes to save length.
		final int len = str.length();
		if (len == 0) {
			writeInt16Raw(0);
		} else {
			int utf8Len = UTF8Codec.utf8Length(str);
			if (utf8Len > 0xFFFF) {
				throw new UTFDataFormatException("encoded string too long: " + utf8Len + " bytes");
			}
			// For example, "héllo" encodes to 6 bytes and needs 8 including the prefix.
			checkRemaining(prefixSize + utf8Len);
			writeInt16Raw(utf8Len);
			int written = UTF8Codec.encode(str, buf, pos);
			pos += written;
		}
	}

	public String toString() {
		return "DB-" + super.toString();
	}
}
