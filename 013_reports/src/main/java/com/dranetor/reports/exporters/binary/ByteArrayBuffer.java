/*
 * Writes numbers and raw bytes into a fixed window of a caller-supplied array and reads raw bytes
 * back from it, using one cursor for both. The cursor is kept as an absolute array index, while
 * getPosition, seek and the other positioning calls work relative to the window start. Numbers are
 * laid out little-endian in a scratch array, reversed for any other byte order, then copied in;
 * the window never grows, so a write that does not fit throws IOException.
 */
package com.dranetor.reports.exporters.binary;

import java.io.IOException;

public class ByteArrayBuffer
	implements DataSink, DataSource {
	
	private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	
	/**
	 * Holds the encoded bytes of one number, at most eight, before they are copied into the
	 * window.
	 */
	private byte[] scratch = new byte[8];

	private byte[] buffer;
	private int offset;
	private int length;
	/**
	 * Absolute index into buffer, kept between offset and offset + length; the upper value means
	 * the window is full.
	 */
	private int position;
	
	public ByteArrayBuffer(byte[] array) {
		this(array, 0, array.length);
	}
	
	public ByteArrayBuffer(byte[] array, int offset, int length) {
		setSegment(new Segment(array, offset, length));
	}
	
	/**
	 * Rejects a null segment or array, a non-positive length or a negative offset with
	 * IllegalArgumentException, then moves the cursor to the start of the new window.
	 */
	private boolean setSegment(Segment segment) {
		if (null == segment || null == segment.data || 0 >= segment.length || 0 > segment.offset) {
			throw new IllegalArgumentException();
		}
		buffer = segment.data;
		offset = segment.offset;
		length = segment.length;
		position = offset;
		return true;
	}
	
	public boolean writeLongAsByte(long value) throws IOException {
		return writeNumber(value, 1);
	}
	
	public boolean writeIntAsByte(int value) throws IOException {
		return writeNumber((long)value, 1);
	}
	
	public boolean writeShortAsByte(short value) throws IOException {
		return writeNumber((long)value, 1);
	}
	
	public boolean writeByte(byte value) throws IOException {
		return writeNumber((long)value, 1);
	}
	
	public boolean writeLongAsShort(long value) throws IOException {
		return writeNumber(value, 2);
	}
	
	public boolean writeIntAsShort(int value) throws IOException {
		return writeNumber((long)value, 2);
	}
	
	public boolean writeShort(short value) throws IOException {
		return writeNumber((long)value, 2);
	}
	
	public boolean writeLongAsInt(long value) throws IOException {
		return writeNumber(value, 4);
	}
	
	public boolean writeInt(int value) throws IOException {
		return writeNumber((long)value, 4);
	}
	
	public boolean writeLong(long value) throws IOException {
		return writeNumber(value, 8);
	}
	
	public boolean writeBytes(byte[] array) throws IOException {
		return writeRaw(array, 0, array.length);
	}
	
	public boolean writeBytes(byte[] array, int start, int howMany) throws IOException {
		return writeRaw(array, start, howMany);
	}
	
	public byte readByte() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public short readShort() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public int readInt() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long readLong() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public byte[] readBytes(int howMany) throws IOException {
		// Clamps the request to the bytes left before the window end, so near the end a shorter
		// array comes back; with 3 bytes left, readBytes(5) returns 3 bytes.
		int remaining = (offset + length) - position;
		if (howMany > remaining) {
			howMany = remaining;
		}
		byte[] data = new byte[howMany];
		readBytes(data, 0, howMany);
		return data;
	}
	
	public int readBytes(byte[] array, int arrayOffset, int howMany) throws IOException {
		int remaining = (offset + length) - position;
		if (howMany > remaining) {
			howMany = remaining;
		}
		System.arraycopy(buffer, position, array, arrayOffset, howMany);
		position += howMany;
		return howMany;
	}
	
	public void setByteOrder(ByteOrder order) {
		this.byteOrder = order;
	}
	
	public ByteOrder getByteOrder() {
		return byteOrder;
	}
	
	public boolean setTarget(Object param) throws UnsupportedOperationException {
		if (!(param instanceof ByteArrayBuffer.Segment)) {
			throw new IllegalArgumentException();
		}
		return setSegment((Segment)param);
	}
	
	public void detach() throws UnsupportedOperationException {
		buffer = null;
		offset = length = position = 0;
	}
	
	public boolean isSeekable() {
		return true;
	}
	
	public long getPosition() throws IOException, UnsupportedOperationException {
		return position - offset;
	}
	
	public long seek(long position) throws IOException, UnsupportedOperationException {
		// Converts the relative target to an absolute index; targets from 0 up to and including
		// length are accepted, so with offset 4 and length 10, seek(10) lands at index 14 and
		// seek(11) throws IOException.
		long docketCode = offset + position;
		if (docketCode < offset || docketCode > offset + length) {
			throw new IOException();
		}
		this.position = (int)docketCode;	
		return getPosition();
	}
	
	/**
	 * Moves relative to the current position, so a negative offset goes backwards, but the result
	 * must still lie inside the window.
	 */
	public long skip(long offset) throws IOException, UnsupportedOperationException {
		return seek(getPosition() + offset);
	}
	
	public long rewind() throws IOException, UnsupportedOperationException {
		this.position = offset;
		return getPosition();
	}
	
	public long seekToEnd() throws IOException, UnsupportedOperationException {
		this.position = offset + length;
		return getPosition();
	}
	
	private boolean writeNumber(long num, int size) throws IOException {
		if (size > 8) {
			throw new IllegalArgumentException();
		}
		// Checks room before encoding, so a failed write leaves the window and cursor unchanged.
		if ((offset + length) - position < size) {
			throw new IOException("Buffer overflow");
		}
		// Takes the low byte first and drops bits above size bytes: 0x1234 with size 2 gives 34
		// 12, which the swap below turns into 12 34 for big-endian.
		for (int i=0; i < size; ++i) {
			scratch[i] = (byte)(0xFF & num);
			num >>= 8;
		}
		if (size > 1 && ByteOrder.LITTLE_ENDIAN != byteOrder) {
			int half = size / 2;
			int j = size;
			byte tmp;
			for (int i=0; i < half; ++i) {
				tmp = scratch[i];
				scratch[i] = scratch[j - i - 1];
				scratch[j - i - 1] = tmp;
			}
		}
		return writeRaw(scratch, 0, size);
	}
	
	private boolean writeRaw(byte[] data, int offset, int length) throws IOException {
		if ((this.offset + this.length) - position < length) {
			throw new IOException("Buffer overflow");
		}
		System.arraycopy(data, offset, buffer, position, length);
		position += length;
		return true;
	}
	
	/**
	 * Describes a window as the backing array, the index of its first byte and its byte count; the
	 * constructor and setTarget accept it.
	 */
	public static class Segment {
		public byte[] data;
		public int offset;
		public int length;
		public Segment(byte[] data, int offset, int length) {
			this.data = data;
			this.offset = offset;
			this.length = length;
		}
	}
	
}
