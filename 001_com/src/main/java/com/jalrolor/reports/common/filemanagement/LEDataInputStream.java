package com.jalrolor.reports.common.filemanagement;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LEDataInputStream implements ILEInput
{
	private InputStream stream;
	private LEStringEncoder stringEncoder = null;
	
	public LEDataInputStream(InputStream stream)
	{
		this.stream = stream;
	}

	@Override
	public void close() throws IOException
	{
		stream.close();
	}

	public int read(byte[] buffer) throws IOException
	{
		return stream.read(buffer);
	}

	public int read(byte[] buffer, int index, int len) throws IOException
	{
		return stream.read(buffer, index, len);
	}

	@Override
	public void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}

	@Override
	public void readFully(byte[] buffer, int index, int len) throws IOException
	{
		int totalRead = 0;
		int curRead = 0;
		
		//loop until the number of bytes has been filled or the stream ends
		while(totalRead < len)
		{
			// Reads block until data arrives; only end of stream (-1) ends the loop early.
			curRead = stream.read(buffer, totalRead + index, len - totalRead);			
			if(curRead < 0)
				break;
			totalRead += curRead;
		}
		
		//check to make sure we were able to read everything we wanted to
		if(totalRead < len)
			throw new EOFException();
	}

	public int available() throws IOException
	{
		return stream.available();
	}

	@Override
	public boolean readBoolean() throws IOException
	{
		return readShort() != 0;
	}

	@Override
	public byte readByte() throws IOException
	{
		int b = stream.read();
		if (b < 0)
			throw new EOFException();
		return (byte) b;
	}

	@Override
	public int readInt() throws IOException
	{
		int b0 = stream.read();
		int b1 = stream.read();
		int b2 = stream.read();
		int b3 = stream.read();
		if ((b0 | b1 | b2 | b3) < 0)
			throw new EOFException();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	@Override
	public short readShort() throws IOException
	{
		return (short) readUnsignedShort();
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		int b0 = stream.read();
		int b1 = stream.read();
		if ((b0 | b1) < 0)
			throw new EOFException();
		return b0 | (b1 << 8);
	}

	@Override
	public int skipBytes(int n) throws IOException
	{
		int totalSkipped = 0;
		
		while (totalSkipped < n)
		{
			// The loop stops on the first non-positive skip, so the result can be less than n at
			// end of stream.
			int skipped = (int) stream.skip(n - totalSkipped);
			
			if (skipped <= 0)
				break;
			
			totalSkipped += skipped;
		}
		
		return totalSkipped;
	}
	
	/**
	 * This method returns the string encoder used for the file.
	 */
	@Override
	public LEStringEncoder getStringEncoder()
	{
		// The encoder is created lazily and then reused. It uses default settings, since a plain
		// stream has no file settings to copy.
		if (stringEncoder == null)
			stringEncoder = new LEStringEncoder();
		
		return stringEncoder;
	}
}
