package com.jalrolor.reports.common.filemanagement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a random access file held in a memory buffer, whose contents up to the current position may be
 * retrieved as an InputStream.
 */
public class RandomAccessMemoryFile extends OutputStream implements SeekableDataOutput
{
	private byte[] buffer;
	private int position;

	private static final int BLOCK_SIZE = 32768;

	public RandomAccessMemoryFile()
	{
		this.buffer = new byte[BLOCK_SIZE]; // The initial size of buffer.
		this.position = 0;
	}


	/**
	 * Grows to the next whole BLOCK_SIZE multiple strictly above lengthRequired. For example,
	 * 32768 gives 65536.
	 */
	private void ensureCapacity(int lengthRequired)
	{
		if (buffer.length <= lengthRequired)
		{ // Ensure enough len
			byte[] tmpbuff = new byte[(lengthRequired / BLOCK_SIZE + 1) * BLOCK_SIZE]; // Grow
			System.arraycopy(buffer, 0, tmpbuff, 0, buffer.length); // Copy old contents
            this.buffer = tmpbuff;
		}
	}

	/**
	 * @@see java.io.RandomAccessFile#seek(long)
	 */
	public void seek(long offset) throws IOException
	{
		// Positions above Integer.MAX_VALUE are rejected because the buffer is indexed by int.
		// Negative offsets are not checked.
		if (offset > Integer.MAX_VALUE)
			throw new IOException();

		// Seeking past the written data is allowed. Gaps are filled with zeros once later writes
		// grow the buffer.
		this.position = (int)offset;
	}

	/**
	 * @@see java.io.RandomAccessFile#getFilePointer()
	 */
	public long getFilePointer() throws IOException
	{
		return this.position;
	}

	/**
	 * @@see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws java.io.IOException
	{
		ensureCapacity(position + 1);

		buffer[position] = (byte)(b & 0xFF);
		position++;
	}

	/**
	 * Writes some bytes into this buffer.
	 * 
	 * @@param buff the byte array to be written.
	 * @@param off write from this offset in the array.
	 * @@param len number of bytes to write.
	 */
	public void write(byte[] buff, int off, int len) throws java.io.IOException
	{
		ensureCapacity(position + len);

		System.arraycopy(buff, off, buffer, position, len);
		position += len; // Increment the position.
	}


	public void write(byte[] buff) throws IOException
	{
		write(buff, 0, buff.length);
	}


	/**
	 * @@see java.io.DataOutput#writeBoolean(boolean)
	 */
	public void writeBoolean(boolean v) throws IOException
	{
		write(v ? 1 : 0);
	}

	/**
	 * @@see java.io.DataOutput#writeByte(int)
	 */
	public void writeByte(int v) throws IOException
	{
		write(v);
	}

	/**
	 * @@see java.io.DataOutput#writeShort(int)
	 */
	public void writeShort(int v) throws IOException
	{
		ensureCapacity(position + 2);

		// Multi-byte values are written big-endian, matching DataOutput, unlike LEStringEncoder.
		buffer[position] = (byte)((v >>> 8) & 0xFF);
		buffer[position + 1] = (byte)((v >>> 0) & 0xFF);
		position += 2;
	}

	/**
	 * @@see java.io.DataOutput#writeChar(int)
	 */
	public void writeChar(int v) throws IOException
	{
		ensureCapacity(position + 2);

		buffer[position] = (byte)((v >>> 8) & 0xFF);
		buffer[position + 1] = (byte)((v >>> 0) & 0xFF);
		position += 2;
	}

	/**
	 * @@see java.io.DataOutput#writeInt(int)
	 */
	public void writeInt(int v) throws IOException
	{
		ensureCapacity(position + 4);

		buffer[position] = (byte)((v >>> 24) & 0xFF);
		buffer[position + 1] = (byte)((v >>> 16) & 0xFF);
		buffer[position + 2] = (byte)((v >>> 8) & 0xFF);
		buffer[position + 3] = (byte)((v >>> 0) & 0xFF);
		position += 4;
	}

	/**
	 * @@see java.io.DataOutput#writeLong(long)
	 */
	public void writeLong(long v) throws IOException
	{
		ensureCapacity(position + 8);

		buffer[position] = (byte)((v >>> 56) & 0xFF);
		buffer[position + 1] = (byte)((v >>> 48) & 0xFF);
		buffer[position + 2] = (byte)((v >>> 40) & 0xFF);
		buffer[position + 3] = (byte)((v >>> 32) & 0xFF);
		buffer[position + 4] = (byte)((v >>> 24) & 0xFF);
		buffer[position + 5] = (byte)((v >>> 16) & 0xFF);
		buffer[position + 6] = (byte)((v >>> 8) & 0xFF);
		buffer[position + 7] = (byte)((v >>> 0) & 0xFF);
		position += 8;
	}

	/**
	 * @@see java.io.DataOutput#writeFloat(float)
	 */
	public void writeFloat(float v) throws IOException
	{
		writeInt(Float.floatToIntBits(v));
	}

	/**
	 * @@see java.io.DataOutput#writeDouble(double)
	 */
	public void writeDouble(double v) throws IOException
	{
		writeLong(Double.doubleToLongBits(v));
	}

	/**
	 * @@see java.io.DataOutput#writeChars(String)
	 */
	public void writeChars(String s) throws IOException
	{
		int clen = s.length();
		int blen = 2 * clen;
		byte[] b = new byte[blen];
        char[] c = new char[clen];
        int i, bidx;

		s.getChars(0, clen, c, 0);
		for (i = 0, bidx = 0; i < clen; i++)
		{
			// Each char becomes its high byte followed by its low byte, as in writeChar.
			b[bidx++] = (byte)(c[i] >>> 8);
			b[bidx++] = (byte)(c[i] >>> 0);
		}
		write(b, 0, blen);
	}

	/**
	 * @@see java.io.DataOutput#writeBytes(String)
	 */
	public void writeBytes(String s) throws IOException
	{
		throw new java.lang.UnsupportedOperationException();
	}

	/**
	 * @@see java.io.DataOutput#writeUTF(String)
	 */
	public void writeUTF(String s) throws IOException
	{
		throw new java.lang.UnsupportedOperationException();
	}



	/**
	 * This method does not close the output stream, it merely presents the contents as an inputStream.
	 * 
	 * @return the contents of this random access file.
	 */
	@Override
	public InputStream toInputStream() throws IOException
	{
		// The stream covers bytes up to the current position only, so seeking back truncates what
		// is exposed. The array is shared, not copied.
		return new ByteArrayInputStream(this.buffer, 0, this.position);
	}


}
