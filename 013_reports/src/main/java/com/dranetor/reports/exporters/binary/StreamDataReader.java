/*
 * Reads fixed-width numbers and byte arrays from an InputStream that setTarget can swap, building
 * each number in the current byte order; positioning is inherited from AbstractDataStream, so the
 * reader is not seekable.
 */
package com.dranetor.reports.exporters.binary;

import com.dranetor.reports.exporters.util.ByteArrays;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

/**
 * Reads binary values from an InputStream. Byte arrays and numbers are read in full; end of
 * stream throws EOFException.
 */
public class StreamDataReader
	extends AbstractDataStream
	implements DataSource
{
	
	private InputStream stream;
	
	public StreamDataReader(InputStream stream) {
		this.stream = stream;
	}
	
	public InputStream getStream()
	{
	    return stream;
	}
	
    
	public boolean setTarget(Object param) {
		// Any other target type is refused with false and leaves the current stream attached.
		if (param instanceof InputStream) {
			setStream((InputStream)param);
		}
		else {
			return false;
		}
		return true;
	}
	
	private void setStream(InputStream stream) {
		detach();
		this.stream = stream;
	}
	
	public void detach() {
		stream = null;
	}
	
	public long readLong() throws IOException {
		return readNumber(8);
	}
	
	public int readInt() throws IOException {
		return (int)readNumber(4);
	}
	
	public short readShort() throws IOException {
		return (short)readNumber(2);
	}
	
	public byte readByte() throws IOException {
		return (byte)(0xff & stream.read());
	}
	
	public byte[] readBytes(int len) throws IOException {
		byte[] buf = new byte[len];
		new DataInputStream(stream).readFully(buf);
		return buf;
	}

	/**
	 * Passes straight to InputStream.read, so the count returned can be less than length, or -1 at
	 * end of stream.
	 */
	public int readBytes(byte[] buf, int offset, int length) throws IOException {
		return stream.read(buf, offset, length);
	}
	
	protected long readNumber(int howManyBytes) throws IOException {
		if (howManyBytes > 8 || howManyBytes < 1) {
			throw new InvalidParameterException("invalid number of bytes");
		}
		byte[] buf = new byte[howManyBytes];
		new DataInputStream(stream).readFully(buf);
		// Puts little-endian input into most-significant-first order so the loop below can shift
		// each byte in from the right.
		if (ByteOrder.LITTLE_ENDIAN == getByteOrder()) {
			reverseBytes(new ByteArrays.Holder(buf), 0, howManyBytes);
		}
		// The first byte keeps its sign, so the result is sign-extended: little-endian FE FF
		// becomes FF FE, giving -1 shifted left by 8 or-ed with 0xFE, which is -2.
		long num = buf[0];
		for (int i=1; i < howManyBytes; ++i) {
			num = (num << 8) | (0xFF & buf[i]);
		}
		return num;
	}
	
}
// StreamDataReader
