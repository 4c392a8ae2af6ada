/*
 * Reads one font's table directory from a stream and serves its tables from the file by random
 * access. The constructor parses the directory into TableRecord entries and then derives bold and
 * italic flags through OS2Table. OS2Table reads back through this reader, so the records must be
 * filled first. Block reads follow OpenTypeReader's size-query convention. Typed reads load a
 * whole table into its record's weak cache and decode big-endian values from it, and most typed
 * variants delegate to readShort or readInt.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.OS2Table;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

class FontReader extends OpenTypeReader
{
	private final int version;
	private final short numTables;
	private final TableRecord[] tableRecords;
	/**
	 * Font.BOLD and Font.ITALIC bits, fixed at construction and reported by hasEmbedBitOne and
	 * hasEmbedBitTwo.
	 */
	private final int flags;
	
	protected FontReader(File file, InputStream in, int version) throws IOException
	{
		super(file);
		this.version = version;
		// The stream must sit just past the version, where the table count starts.
		this.numTables = UnsignedShort.read(in);
		// skip the rest of the offset table header
		UnsignedShort.read(in);
		UnsignedShort.read(in);
		UnsignedShort.read(in);
		this.tableRecords = new TableRecord[UnsignedShort.toInt(this.numTables)];
		for (int i = 0; i < UnsignedShort.toInt(this.numTables); i++)
		{
			tableRecords[i] = TableRecord.read(in);
		}
		int flags = 0;
		// OS2Table is handed this reader, so it reads the records filled above; a missing or
		// unreadable table leaves both flags clear.
		try {
			if (OS2Table.isBold(this))
			{
				flags |= Font.BOLD;
			}
			if (OS2Table.isItalic(this))
			{
				flags |= Font.ITALIC;
			}
		} catch (Exception e) {/* Leave bold and italic flags clear */}
		this.flags = flags;
	}
	@Override
	public int getFontCount() 
	{
		return 1;
	}
	@Override
	public OpenTypeReader getFontAt(int index)
	{
		// A single font is its own only member, so only indices above 0 throw.
		if (index > 0)
		{
			throw new IndexOutOfBoundsException();
		}
		return this;
	}
		
	@Override
	public long readTable(int tag, byte[] buffer)
	throws IOException
	{
		TableRecord tRec = findTable(tag);
		if (null == tRec)
		{
			return 0;
		}
		
		// A null buffer, or one not exactly the table length, gets the length back with nothing
		// read; a 120-byte table answers null with 120, then fills a 120-byte buffer and returns
		// 0.
		if (null == buffer || 
			buffer.length != tRec.getLength())
		{
			return tRec.getLength();
		}
		byte[] cachedData = tRec.getCachedData();
		if (null != cachedData)
		{
			System.arraycopy(cachedData, 0, buffer, 0, cachedData.length);
		}
		else
		{
			// The handle is per thread and stays open until closeAllHandles; a copy of the bytes
			// read is then cached for later calls.
			RandomAccessFile handle = getFileHandle();
			handle.seek(tRec.getOffset());
			handle.read(buffer);
			tRec.setCachedData(buffer);
		}
		return 0;
	}
	
	protected TableRecord findTable(int tag)
	{
		int i = 0;
		int total = UnsignedShort.toInt(this.numTables);
		// Linear scan in directory order; the first record with the exact tag code wins.
		while (i < total)
		{
			if (this.tableRecords[i].matchesTagCode(tag))
			{
				return this.tableRecords[i];
			}
			i++;
		}
		return null;
	}
	
	@Override
	public long readTableAt(int tag, int offset, byte[] buffer)
	throws IOException
	{
		TableRecord tRec = findTable(tag);
		if (null == tRec)
		{
			return 0;
		}
		long tSize = tRec.getLength();
		// The answer is the number of bytes left after offset. For a 100-byte table and offset 40,
		// a null buffer or one longer than 60 gets 60, while a buffer of at most 60 bytes is
		// filled and 0 is returned.
		if (null == buffer || 
			buffer.length > tSize - offset)
		{
			return tSize - offset;
		}
		byte[] cachedData = tRec.getCachedData();
		if (null != cachedData)
		{
			System.arraycopy(cachedData,offset,buffer,0,buffer.length);
		}
		else
		{
			// File reads here cover only the slice and leave the cache unchanged.
			RandomAccessFile handle = getFileHandle();
			handle.seek(tRec.getOffset() + offset);
			handle.read(buffer);
		}
			
		return 0;
	}
	
	@Override
	public int getVersion()
	{
		return this.version;
	}
	@Override
	public boolean isCollection()
	{
		return false;
	}

	public boolean hasTable(int tag)
	{
		return null != findTable(tag);
	}
	
	@Override
	public short readShort(int tag, int offset)
	throws FontFormatException, IOException
	{
		TableRecord tRec = findTable(tag);
		if (null == tRec)
		{
			throw new FontFormatException("No such table");
		}
		byte[] data = tRec.getCachedData();
		// On a cache miss the whole table is loaded and cached, so later typed reads of the same
		// table skip the file while the weak cache survives.
		if (null == data)
		{
			if (tRec.getLength() > Integer.MAX_VALUE)
			{
				throw new IndexOutOfBoundsException();
			}
			data = new byte[(int)tRec.getLength()];
			RandomAccessFile handle = getFileHandle();
			handle.seek(tRec.getOffset());
			handle.read(data);
			tRec.setCachedData(data);
		}
		// Big-endian: bytes 0x12 0x34 give 0x1234, and 0xFF 0x80 give (short)0xFF80, that is -128;
		// offset + 1 must lie inside the table or the array access throws.
		return (short)((data[offset] << 8 & 0xFF00) | (data[offset + 1] & 0x00FF));	
	}
	
	@Override
	public short readUnsignedShort(int tag, int offset) 
	throws FontFormatException, IOException
	{
		// Returns the same signed short as readShort; a caller wanting 0 to 65535 must mask with
		// 0xFFFF.
		return readShort(tag, offset);
	}
	
	@Override
	public int readInt(int tag, int offset)
	throws FontFormatException, IOException
	{
		TableRecord tRec = findTable(tag);
		if (null == tRec)
		{
			throw new FontFormatException("No such table");
		}		
		byte[] data = tRec.getCachedData();
		if (null == data)
		{
			if (tRec.getLength() > Integer.MAX_VALUE)
			{
				throw new IndexOutOfBoundsException();
			}
			data = new byte[(int)tRec.getLength()];
			RandomAccessFile handle = getFileHandle();
			handle.seek(tRec.getOffset());
			handle.read(data);
			tRec.setCachedData(data);
		}			
		// Each shifted byte is masked so its sign extension cannot reach higher bits; bytes 00 01
		// 00 00 give 65536.
		return 	data[offset] << 24 & 0xFF000000 | 
				data[offset + 1] << 16 & 0x00FF0000 |
				data[offset + 2] << 8 & 0x0000FF00 |
				data[offset + 3] & 0x000000FF;	
	}

	@Override
	public int readIntValue(int tag, int offset)
	throws FontFormatException, IOException
	{
		return readInt(tag, offset);
	}

	@Override
	public long readLong(int tag, int offset)
	throws FontFormatException, IOException
	{
		TableRecord tRec = findTable(tag);
		if (null == tRec)
		{
			throw new FontFormatException("No such table");
		}		
		byte[] data = tRec.getCachedData();
		if (null == data)
		{
			if (tRec.getLength() > Integer.MAX_VALUE)
			{
				throw new IndexOutOfBoundsException();
			}
			data = new byte[(int)tRec.getLength()];
			RandomAccessFile handle = getFileHandle();
			handle.seek(tRec.getOffset());
			handle.read(data);
			tRec.setCachedData(data);
		}			
		
		// The first four bytes become the upper half. high is masked with 0xFFFFFFFFL because
		// widening sign-extends it, while shifting by 32 drops low's extended bits. Bytes 00 00 00
		// 01 00 00 00 02 give 0x100000002.
		long low = data[offset] << 24 & 0xFF000000 | 
		data[offset + 1] << 16 & 0x00FF0000 |
		data[offset + 2] << 8 & 0x0000FF00 |
		data[offset + 3] & 0x000000FF;		
		
		long high = data[offset + 4] << 24 & 0xFF000000 | 
					data[offset + 5] << 16 & 0x00FF0000 |
					data[offset + 6] << 8 & 0x0000FF00 |
					data[offset + 7] & 0x000000FF;	
		return low << 32 | (high & 0xFFFFFFFFL); 
	}

	@Override
	public int readIntField(int tag, int offset)
	throws FontFormatException, IOException
	{
		return readInt(tag, offset);
	}

	@Override
	public byte readByte(int tag, int offset)
	throws IOException, FontFormatException
	{
		TableRecord tRec = findTable(tag);
		if (null == tRec)
		{
			throw new FontFormatException("No such table");
		}
		byte[] data = tRec.getCachedData();
		if (null == data)
		{
			if (tRec.getLength() > Integer.MAX_VALUE)
			{
				throw new IndexOutOfBoundsException();
			}
			data = new byte[(int)tRec.getLength()];
			RandomAccessFile handle = getFileHandle();
			handle.seek(tRec.getOffset());
			handle.read(data);
			tRec.setCachedData(data);
		}			
		return data[offset];
	}

	@Override
	public byte readByteValue(int tag, int offset) 
	throws IOException, FontFormatException
	{
		return readByte(tag, offset);
	}

	@Override
	public short readShortValue(int tag, int offset)
	throws FontFormatException, IOException
	{
		return readShort(tag, offset);
	}

	@Override
	public short readShortField(int tag, int offset)
	throws FontFormatException, IOException
	{
		return readShort(tag, offset);
	}

	@Override
	public short readShortAt(int tag, int offset)
	throws FontFormatException, IOException
	{
		return readShort(tag, offset);
	}

	@Override
	public short readShortCode(int tag, int offset)
	throws FontFormatException, IOException
	{
		return readShort(tag, offset);
	}

	@Override
	public boolean hasOs2FlagA()
	{
		boolean byteA = false;
		// Any failure inside OS2Table gives false instead of an exception, as in the other
		// OS2Table-backed queries below.
		try { byteA = OS2Table.isEmbeddable(this); } catch (Exception e) {}
		return byteA;
	}

	@Override
	public boolean hasEmbedBitTwo()
	{
		return (this.flags & Font.ITALIC) != 0;
	}

	@Override
	public boolean hasEmbedBitOne()
	{
		return (this.flags & Font.BOLD) != 0;
	}

	@Override
	public boolean hasOs2FlagB()
	{
		boolean byteB = false;
		try { byteB = OS2Table.isMonospaced(this); } catch (Exception e) {}
		return byteB;
	}

	@Override
	public boolean hasOs2FlagC()
	{
		boolean byteC = false;
		try { byteC = OS2Table.isNotSansSerif(this); } catch (Exception e) {}
		return byteC;
	}
	
	public String toString()
	{
		StringBuilder builder = null;
		try {
			builder = new StringBuilder("OpenTypeReader (font): ");
			Font awtFont = getAwtFont();
			builder.append("[").append(awtFont.getFontName(Locale.ENGLISH)).append("]");
			builder.append(" From ["+this.file.getAbsoluteFile()+"]");
		} catch (Exception e) 
		{
			builder = new StringBuilder("OpenTypeReader (font): Invalid!");
		}
		return builder.toString();
	}

}
