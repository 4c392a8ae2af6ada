/*
 * Built by CollectionReader.create for a major version of 2; beyond the collection header, it
 * exposes one table placed by a tag, length and offset read right after the offset array.
 * readTable and readTableAt follow the size-query convention for that single tag. They report 0
 * for every other tag and whenever the stored tag is 0.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;

import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class RawFontReader extends CollectionReader
{	
	private final int tag;
	private final int length;
	private final int offset;
	protected RawFontReader(File file, InputStream in, int headerTag, int version)
			throws IOException, FontFormatException
	{
		super(file, in, headerTag, version);
		tag = UnsignedLong.read(in);
		length = UnsignedLong.read(in);
		offset = UnsignedLong.read(in);
	}
	
	@Override
	public long readTable(int tag, byte[] buffer) throws IOException
	{
		if (this.tag == 0)
		{
			return 0;
		}
		if (tag != this.tag)
		{
			return 0;
		}
		else
		{
			// Only a buffer of exactly the stored length is filled; null or any other size gets
			// the length back, and nothing read here is cached.
			if (null != buffer && 
				buffer.length == UnsignedLong.toLong(this.length))
			{
				RandomAccessFile handle = getFileHandle();
				handle.seek(UnsignedLong.toLong(this.offset));
				handle.read(buffer);
			}
			else
			{
				return UnsignedLong.toLong(this.length);
			}
		}
		return 0;
	}
	
	@Override
	public long readTableAt(int tag, int offset, byte[] buffer)
	throws IOException
	{
		if (this.tag == 0)
		{
			return 0;
		}
		if (tag != this.tag)
		{
			return 0;
		}
		long tableSize = UnsignedLong.toLong(this.length);
		if (null == buffer || 
			buffer.length > tableSize - offset)
		{
			return tableSize - offset;
		}
		RandomAccessFile handle = getFileHandle();
		handle.seek(UnsignedLong.toLong(this.offset) + offset);
		handle.read(buffer);
		return 0;
	}
}
