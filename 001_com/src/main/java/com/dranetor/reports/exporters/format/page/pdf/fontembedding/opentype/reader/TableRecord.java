/*
 * Holds one table directory entry, read in the order tag, checksum, offset, length, plus a weakly
 * held copy of the table bytes that readers fill and consult. The raw ints are kept as read and
 * widened by the getters through UnsignedLong.toLong.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Tag;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

class TableRecord
{
	private final int length;
	private final int offset;
	private final int tag;
	private final int checksum;
	/**
	 * Weak, so the garbage collector may drop the bytes at any time; getCachedData then returns
	 * null and readers go back to the file.
	 */
	private WeakReference<byte[]> cachedData;
	
	public TableRecord(int tag, int checksum, int offset, int length)
	{
		this.tag = tag;
		this.checksum = checksum;
		this.offset = offset;
		this.length = length;
		this.cachedData = null;	
	}
	
	public static TableRecord read(InputStream in)
	throws IOException
	{
		int tag = Tag.read(in);
		int checksum = UnsignedLong.read(in);
		int offset = UnsignedLong.read(in);
		int length = UnsignedLong.read(in);
		return new TableRecord(tag,checksum,offset,length);
	}
	public boolean matchesTag(String tag)
	{
		return Tag.matches(this.tag, tag);
	}
	public boolean matchesTagCode(int tag)
	{
		return this.tag == tag;
	}
	public long getOffset()
	{
		return UnsignedLong.toLong(this.offset);
	}
	public long getLength()
	{
		return UnsignedLong.toLong(this.length);
	}
	public long getChecksum()
	{
		return UnsignedLong.toLong(this.checksum);
	}
	public int getTag()
	{
		return this.tag;
	}

	public byte[] getCachedData()
	{
		if (null == this.cachedData)
		{
			return null;
		}
		return this.cachedData.get();
	}

	public void setCachedData(byte[] data)
	{
		// A null argument leaves any existing cache as it was.
		if (null != data)
		{
			byte[] cachedData = new byte[data.length];
			System.arraycopy(data, 0, cachedData, 0, data.length);
			// A private copy is cached, so later changes the caller makes to its array do not
			// show up in the cache.
			this.cachedData = new WeakReference<byte[]>(cachedData);
		}
	}
}
