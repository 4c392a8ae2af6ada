package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Holds bytes in one array that grows on demand but never past limit; size counts valid bytes and
 * position may sit beyond size.
 */
public final class ByteArrayRandomAccessStorage implements InMemoryRandomAccessStorage {
	private byte[] buffer;
	private int position;
	private int size;
	private final int limit;

	/**
	 * After close the buffer is null, so every call that touches the array checks this first.
	 */
	private void checkOpen() throws IOException {
		if (buffer == null) {
			throw new IOException("Storage is closed");
		}
	}

	public ByteArrayRandomAccessStorage(int initialCapacity, int limit) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("initialSize < 0");
		}
		// Capacity may start below limit but never above it; growth later stops at limit.
		if (limit < initialCapacity) {
			throw new IllegalArgumentException("limit < initialSize");
		}
		buffer = new byte[initialCapacity];
		this.limit = limit;
	}

	public void flush() throws IOException {
		// This operation has no effect since the buffer is only in memory, therefore
		// all modifications are immediately applied.
	}

	public long getFilePointer() throws IOException {
		return position;
	}

	public long length() throws IOException {
		return size;
	}

	public int read() throws IOException {
		checkOpen();
		int i = position++;
		// Position advances even past the end, so repeated reads at the end keep moving the
		// pointer.
		return (i < size) ? (buffer[i] & 0xFF) : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		checkOpen();
		int lpos = position;
		int remain = size - lpos;
		int max;
		// At or past the end of data this returns -1 even when len is zero.
		if (remain <= 0) {
			return -1;
		} else if (remain < len) {
			max = remain;
		} else {
			max = len;
		}
		System.arraycopy(buffer, lpos, b, off, max);
		position = lpos + max;
		return max;
	}

	public void seek(long pos) throws IOException {
		checkOpen();
		// Offsets past limit are clamped to limit instead of failing, so a later write there fails
		// on capacity.
		if (pos > limit) {
			position = limit;
		} else if (pos < 0) {
			throw new IllegalArgumentException("Cannot seek to negative offset.");
		} else {
			position = (int)pos;
		}
	}

	private byte[] ensureCapacity(int capacity) throws IOException {

		// A negative capacity comes from int overflow in position plus len, so it is reported as
		// exceeding the limit.
		if (capacity < 0) {
			throw new InsufficientCapacityException("Cannot grow " + getClass().getSimpleName() + " beyond the specified limit.");
		}

		if (buffer.length < capacity) {
			if (capacity > limit) {
				throw new InsufficientCapacityException("Cannot grow " + getClass().getSimpleName() + " beyond the specified limit.");
			}
			// Doubling keeps repeated small writes cheap; for example, a length of 10 needing 11
			// grows to 20, or to limit if that is smaller.
			int newLen = buffer.length * 2;
			if (newLen < capacity) {
				newLen = capacity;
			}
			if (newLen > limit) {
				newLen = limit;
			}
			byte[] newBuffer = new byte[newLen];
			// Only the first size bytes are copied; bytes beyond size are not kept.
			System.arraycopy(buffer, 0, newBuffer, 0, size);
			// overwite existing buffer
			buffer = newBuffer;
		}

		return buffer;

	}

	public void setLength(long newLength, boolean nofail) throws IOException {
		checkOpen();
		setLength(newLength);
		if (nofail) {
			// Trimming after the resize shrinks the array to exactly the new length.
			trim();
		}
	}

	public void setLength(long newLength) throws IOException {
		checkOpen();
		if (newLength > limit) {
			throw new InsufficientCapacityException("Cannot grow beyond specified limit.");
		} else if (newLength < 0) {
			throw new IllegalArgumentException("New length cannot be negative.");
		}
		// Growing the length zero-fills new bytes because the array is new or was zeroed;
		// shrinking keeps the array and zeroes the dropped bytes.
		if (newLength < size) {
			Arrays.fill(buffer, (int)newLength, size, (byte)0);
		}
		ensureCapacity((int)newLength);
		size = (int)newLength; // increase the read immediate limit
	}

	public Object sync() {
		return buffer;
	}

	public void write(int b) throws IOException {
		checkOpen();
		// local copies optimization
		int localPos = position;
		byte[] localBuffer = buffer;
		int index = localPos;
		if (index >= localBuffer.length) {
			// capacity is at least the value we are writing to
			localBuffer = ensureCapacity(index + 1);
		}
		// Writing past size after a seek leaves the gap as zeros and extends size to cover it.
		localBuffer[index] = (byte)b;
		position = ++localPos;
		if (size < localPos) {
			size = localPos;
		}
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off to this storage.
	 */
	public void write(byte b[], int off, int len) throws IOException {
		checkOpen();
		// local copies optimization
		int localPos = position;
		byte[] localBuffer = buffer;
		int index = localPos;
		// Written as a subtraction so index plus len cannot overflow in the comparison.
		if (index > localBuffer.length - len) {
			localBuffer = ensureCapacity(index + len);
		}
		System.arraycopy(b, off, localBuffer, index, len);
		position = localPos = localPos + len;
		if (size < localPos) {
			size = localPos;
		}
	}

	public void close() throws IOException {
		//  Release the buffer
		buffer = null;
		// Negative values mark the storage as closed in toString and length.
		position = -1;
		size = -1;
	}

	/**
	 * Trims the size of the backing array to the minimum required size.
	 * 
	 */
	public void trim() throws IOException {
		checkOpen();
		if (buffer.length > size) {
			byte[] newBuffer = new byte[size];
			System.arraycopy(buffer, 0, newBuffer, 0, size);
			buffer = newBuffer;
		}
	}

	public byte[] getByteArray() {
		return buffer;
	}

	public void writeTo(OutputStream stream) throws IOException {
		checkOpen();
		stream.write(buffer, 0, size);
	}

	public boolean fits(int count) {
		// Compares with limit, not the array length; written as a subtraction so size plus count
		// cannot overflow.
		return size <= (limit - count);
	}

	public long limit() {
		return limit;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("BARAS[");
		result.append("p=").append(position).append(',');
		result.append("s=").append(size).append(',');
		result.append("l=").append(limit).append(']');
		return result.toString();
	}

}
