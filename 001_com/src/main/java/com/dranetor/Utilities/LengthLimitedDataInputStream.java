package com.dranetor.Utilities;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This stream wraps a DataInput and limits it to reading a given number
 * of bytes, so that a length-bounded section of a stream can be read as if
 * it were a complete stream on its own.
 * 
 * <p>Note that readLine and readUTF are not implemented.
 */
public class LengthLimitedDataInputStream implements DataInput, StreamRandomAccess {
	
	// fields
	private DataInput source;
	private int limit;
	/**
	 * Counts bytes consumed through this wrapper only; it starts at 0 wherever the source is
	 * positioned.
	 */
	private int bytesRead;
	
	/**
	 * Constructor method.
	 * 
	 * @param source the source stream to read from
	 * @param limit the limit, in bytes, to apply to the end of this stream
	 */
	public LengthLimitedDataInputStream(DataInput source, int limit) {
		this.source = source;
		this.limit = limit;
	}
	
	/**
	 * Seek to the end of the stream as specified by 'limit', by skipping
	 * the remaining bytes of the source stream.
	 * @throws IOException
	 */
	public void seekToEnd() throws IOException {
		// Moves bytesRead up to limit, so every later read fails with EOFException.
		seek(limit);
	}
	
	/**
	 * Close the stream only if the source stream is a DataInputStream.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (source instanceof DataInputStream) {
			((DataInputStream)source).close();
		}
	}
	
	/**
	 * Verify that enough data is available to safely read the next n bytes, and
	 * throw an EOFException if not.
	 * 
	 * @param n the number of bytes to be read 
	 * @throws EOFException if n more bytes cannot be read
	 * @throws IOException if an I/O error occurs
	 */
	private void checkAvailable(int n) throws IOException {
		// Every read checks first, so a read that would pass the limit consumes nothing from the
		// source.
		if (bytesRead+n > limit) {
			throw new EOFException();
		}
	}

	/**
	 * Reads <code>boolean</code> from this stream.
	 * @return the next <code>in</code> (a boolean).
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public boolean readBoolean() throws IOException {
		checkAvailable(1);
		boolean retval = source.readBoolean();
		bytesRead++;
		return retval;
	}
	
	/**
	 * Reads bytes from this stream.
	 * @return the next <code>in</code> (a byte).
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public byte readByte() throws IOException {
		checkAvailable(1);
		byte retval = source.readByte();
		bytesRead++;
		return retval;
	}

	/**
	 * Reads character from this stream.
	 * @return the next <code>in</code> (a char).
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public char readChar() throws IOException {
		checkAvailable(2);
		char retval = source.readChar();
		bytesRead += 2;
		return retval;
	}
	
	/**
	 * Reads <code>double</code> from this stream.
	 * @return the next <code>in</code> (a double).
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public double readDouble() throws IOException {
		checkAvailable(8);
		double retval = source.readDouble();
		bytesRead += 8;
		return retval;
	}
	
	/**
	 * Reads float from this stream.
	 * @return the next <code>in</code> (a float).
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public float readFloat() throws IOException {
		checkAvailable(4);
		float retval = source.readFloat();
		bytesRead += 4;
		return retval;
	}
	
	/**
	 * Reads bytes from this stream.
	 * @param b the buffer into which the data is read.
	 * @throws NullPointerException - if <code>b</code> is null.
	 * @throws EOFException if the number of <code>read</code> bytes are less than the length of
	 * <code>b</code>.
	 * @throws IOException - if an I/O error occurs.
	 */
	public void readFully(byte[] b) throws IOException {
		// A null b throws NullPointerException here before any byte is read.
		checkAvailable(b.length);
		source.readFully(b);
		bytesRead += b.length;
	}
	
	/**
	 * Reads bytes from this stream.
	 * @param b the buffer into which the data is read.
	 * @param off the start offset of the data.
	 * @param len the maximum number of bytes to read.
	 * @throws NullPointerException - if <code>b</code> is null.
	 * @throws IndexOutOfBoundsException if <code>off</code> is negative, <code>len</code> is negative
	 *         , or <code>len</code> is greater than <code>b.length - off</code>.
	 * @throws EOFException if the number of <code>read</code> bytes are less than <code>len</code>.
	 * @throws IOException - if an I/O error occurs.
	 */
	public void readFully(byte[] b, int off, int len) throws IOException {
		checkAvailable(len);
		source.readFully(b,off,len);
		bytesRead += len;
	}
	
	/**
	 * Reads int from this stream.
	 * @return the next <code>in</code> (an int).
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public int readInt() throws IOException {
		checkAvailable(4);
		int retval = source.readInt();
		bytesRead += 4;
		return retval;
	}
	
	/**
	 * Not implemented.
	 * @return never returns.
	 * @throws IOException always, since this is not implemented.
	 */
	public String readLine() throws IOException {
		throw new IOException("LengthLimitedDataInputStream: 'readLine' not implemented.");
	}
	
	/**
	 * Reads long from the stream.
	 * @return the next <code>in</code> (a long).
	 * @throws EOFException if this stream reaches the end before reading all <code>in</code>.
	 * @throws IOException if an I/O error occurs.
	 */
	public long readLong() throws IOException {
		checkAvailable(8);
		long retval = source.readLong();
		bytesRead += 8;
		return retval;
	}
	
	/**
	 * Reads short from the stream.
	 * @return the next <code>in</code> (a short).
	 * @throws EOFException if this stream reaches the end before reading all <code>in</code>.
	 * @throws IOException if an I/O error occurs.
	 */
	public short readShort() throws IOException {
		checkAvailable(2);
		short retval = source.readShort();
		bytesRead += 2;
		return retval;
	}
	
	/** 
	 * Reads an unsigned 8 bit byte value.
	 * @return an unsigned 8 bit value.
	 * @throws IOException if an I/O error occurs.
	 */
	public int readUnsignedByte() throws IOException {
		checkAvailable(1);
		int retval = source.readUnsignedByte();
		bytesRead++;
		return retval;
	}
	
	/**
	 * Reads an unsigned 16 bit short value.
	 * @return an unsigned 16 bit value.
	 * @throws IOException if an I/O error occurs.
	 */
	public int readUnsignedShort() throws IOException {
		checkAvailable(2);
		int retval = source.readUnsignedShort();
		bytesRead += 2;
		return retval;
	}
	
	/**
	 * Not implemented.
	 * @return never returns.
	 * @throws IOException always, since this is not implemented.
	 */
	public String readUTF() throws IOException {
		throw new IOException("LengthLimitedDataInputStream: 'readUTF' not implemented.");
	}
	
	/**
	 * Skips over the given number of bytes.
 	 * @param n the number of bytes to be skipped.
	 * @return the actual number of bytes skipped.
	 * @throws EOFException if this stream reaches the end before reading all the bytes.
	 * @throws IOException if an I/O error occurs.
	 */
	public int skipBytes(int n) throws IOException {
		// A skip past the end is cut to the bytes left. Example: limit 10, bytesRead 7, n 5 gives
		// n = 3.
		if (bytesRead < limit && bytesRead + n > limit) {
			n = limit - bytesRead;
		}
		// At or past the limit no trimming happens, so any positive n throws EOFException while n
		// of 0 or less passes.
		checkAvailable(n);
		int retval = source.skipBytes(n);
		// Adds the count actually skipped, which the source may return smaller than asked.
		bytesRead += retval;
		return retval;
	}

	/** 
	 * Gets the position being read, the sum of all bytes read or skipped
	 * so far.
	 * 
	 * @return the current byte number.
	 */
	public int getCurByteN() {
		return bytesRead;
	}
	
	/**
	 * Set the position to read by skipping forward to the offset given.
	 * 
	 * @param offset the byte offset to set the position to.
	 * @throws EOFException if seek requested to an offset with less data than offset.
	 * @throws IOException if an attempt is made to seek backwards.
	 */
	public void seek(int offset) throws IOException {
		if (offset == bytesRead) {
			return;
		} else if (offset < bytesRead) {
			throw new IOException("LengthLimitedDataInputStream: 'seek' cannot go backwards.");
		}
		
		// otherwise, must seek forward... this is complicated because skipBytes is not guaranteed to skip all
		// of the requested number of bytes, but instead can return us a number LESS than the number we tried
		// to skip (without giving an exception)
		int remainingToSkip = offset - bytesRead;
		while (remainingToSkip > 0) {
			// Each pass asks for the whole rest, since skipBytes may stop early; a return of 0
			// means the data ran out.
			int skipped = skipBytes(remainingToSkip);
			// the source ran out of data before the offset was reached
			if (skipped <= 0) {
				throw new EOFException();
			}
			remainingToSkip -= skipped;
		}
	}
}
