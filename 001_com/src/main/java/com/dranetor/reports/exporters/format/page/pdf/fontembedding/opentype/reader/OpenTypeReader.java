/*
 * Opens a font file, picks a reader subclass from its leading tag, and defines the table-access
 * contract those subclasses implement. Raw tables are fetched in two steps: a call with a null
 * buffer returns the size, then a call with a buffer of that size fills it and returns 0. File
 * access goes through a per-thread RandomAccessFile. Each reader opens it lazily and registers it
 * in a per-thread list, and it stays open until closeAllHandles runs on that same thread. Name
 * lookups and the AWT font are built on top of these reads.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.NameTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Tag;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Front-end interface for reading and interpreting the contents of
 * an OpenType/TrueType font file.
 */
public abstract class OpenTypeReader implements OpenType
{
	protected final File file;
	/**
	 * Holds one handle per thread for this reader, so seeks on different threads do not move each
	 * other's file position.
	 */
	private final ThreadLocal<RandomAccessFile> fileHandle;
	
	protected OpenTypeReader(File file)
	{
		this.file = file;
		this.fileHandle = new ThreadLocal<RandomAccessFile>()	{
			@Override
			protected RandomAccessFile initialValue()
			{
				return null;
			}};
	}

	public static OpenTypeReader open(File file)
	throws IOException, FontFormatException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		OpenTypeReader ttf = null;		
		// A Fixed 1.0 header means a single font and the tag ttcf means a collection; either
		// reader continues from the stream just past this tag.
		int headerTag = Fixed.read(in);
		if (Fixed.matches(headerTag, 1,0))
		{
			ttf = new FontReader(file,in, headerTag);
		}
		else if (Tag.matches(headerTag, "ttcf"))
		{
			ttf = CollectionReader.create(file, in, headerTag);				
		}
		else 
		{
			in.close();
			throw new FontFormatException(file.getName()+"is not a TrueType font");
		}
		return ttf;
	}
	
	public InputStream openStream()
	throws IOException
	{
		return new BufferedInputStream(new FileInputStream(file));
	}
	public abstract boolean isCollection();
	public abstract int getFontCount();
	public abstract OpenTypeReader getFontAt(int font);
		
	//Get information about the file
	public String getFamilyName()
	{
		String familyName = null;
		try {
			NameTable nameTable = new NameTable(this);
			// Tries the first name record variant and falls back to the second when it is missing
			// or empty; any failure, including a missing table, leaves null.
			familyName = nameTable.getString(3,0,1033,1);
			if (null == familyName || 0 == familyName.length())
			{
				familyName = nameTable.getString(3,1,1033,1);
			}
		} catch (Throwable t)
		{
			//Table not found, leave family name as null
		}
		return familyName;
	}
	
	public String getFullName()
	{
		String fullName = null;
		try {
			NameTable nameTable = new NameTable(this);
			fullName = nameTable.getString(3,0,1033,4);
			if (null == fullName || 0 == fullName.length())
			{
				fullName = nameTable.getString(3, 1, 1033, 4);
			}
		}
		catch (Throwable t)
		{
			//Table not found, leave full name as null
		}
		return fullName;
	}
	public abstract int getVersion();
	public abstract boolean hasOs2FlagA();
	public abstract boolean hasEmbedBitOne();
	public abstract boolean hasEmbedBitTwo();
	public abstract boolean hasOs2FlagB();
	public abstract boolean hasOs2FlagC();
	
	protected Font font;
	public Font getAwtFont()
	throws FileNotFoundException, FontFormatException, IOException
	{
		// The font is built once from the whole file and cached in the font field, which
		// SystemFontReader fills its own way; the stream is closed even when createFont fails.
		if (null == font)
		{
			InputStream fontStream = new BufferedInputStream(new FileInputStream(file));
			try {
				font = Font.createFont(Font.TRUETYPE_FONT, 
						fontStream);
			} finally {
				fontStream.close();
			}
		}
		return font;
	}
	
	public byte[] getFontTable(int tag)
	{
		long size = -1;
		byte[] data = null;
		try {
			// The first call only asks for the size; 0 means no table and gives null, and a
			// nonzero answer from the filling call also gives null.
			size = (int)readTable(tag,null);
			if (0 >= size)
			{
				return null;
			}
			data = new byte[(int)size];
			if (0 != readTable(tag,data))
			{
				data = null;
			}
		} 
		catch (IOException e)
		{
			data = null;
			e.printStackTrace();
		}		
		return data;
	}
	
	public byte[] getFontTable(String tag)
	{
		return getFontTable(Tag.toCode(tag));
	}
	public byte[] getFontTable(int tag, int offset, int length)
	{
		byte[] slice = null;
		try {
			slice = readTableSlice(tag, offset, length);
		} catch (IOException e) {
		}
		return slice;
	}

	public byte[] getFontTable(String tag, int offset, int length)
	{
		return null;
	}
	
	public int getFontTableSize(int tag)
	{
		int size = 0;
		try {
			// Returns the table length, 0 when the table is absent, or -1 on an I/O error.
			size = (int)readTable(tag, null);
		} catch (IOException e) {
			e.printStackTrace();
			size = -1;
		}
		return size;
	}
	
	public int getFontTableSize(String tag)
	{
		return getFontTableSize(Tag.toCode(tag));
	}
	public abstract long readTable(int tag, byte[] buffer) throws IOException;
	public long readTable(String tag, byte[] buffer)
	throws IOException
	{
		return readTable(Tag.toCode(tag), buffer);
	}
	public abstract long readTableAt(int tag, int offset, byte[] buffer)
	throws IOException;
	public byte[] readTableSlice(int tag, int offset, int size)
	throws IOException
	{
		byte[] slice = null;
		// available is the number of bytes from offset to the table end; a larger request is
		// clipped, so size 100 with 60 available gives a 60-byte slice.
		long available = readTableAt(tag, offset, null);
		if (0 >= available)
		{
			return null;
		}
		if (available < size)
		{
			size = (int)available;
		}
		slice = new byte[size];
		if (0 != readTableAt(tag, offset, slice))
		{
			slice = null;
		}
		
		return slice;
	}
	public long readTableAt(String tag, int offset, byte[] buffer)
	throws IOException
	{
		return readTableAt(Tag.toCode(tag), offset, buffer);
	}
	public abstract short readShort(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract short readUnsignedShort(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract int readInt(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract int readIntValue(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract long readLong(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract int readIntField(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract byte readByte(int tag, int offset)
	throws IOException, FontFormatException;
	public abstract byte readByteValue(int tag, int offset)
	throws IOException, FontFormatException;
	public abstract short readShortValue(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract short readShortField(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract short readShortAt(int tag, int offset)
	throws FontFormatException, IOException;
	public abstract short readShortCode(int tag, int offset)
	throws FontFormatException, IOException;	
	
	
	//Resource Management (un-managed)
	private static final ThreadLocal<List<ThreadLocal<RandomAccessFile>>> openHandles = 
		new ThreadLocal<List<ThreadLocal<RandomAccessFile>>>()	{
		@Override
		protected List<ThreadLocal<RandomAccessFile>> initialValue()
		{
			return new ArrayList<ThreadLocal<RandomAccessFile>>();
			}
	};
	public static void closeAllHandles()
	{
		// Only the current thread's handles are closed, since each registered ThreadLocal yields
		// this thread's value; an I/O error on one handle is ignored and the rest still close.
		for (ThreadLocal<RandomAccessFile> localHandle : openHandles.get())
		{
			try 
			{
				RandomAccessFile handle = localHandle.get();
				if (handle != null)
				{
					handle.close();
					localHandle.set(null);
				}
			} catch (IOException e)
			{
			}
		}
		// Clearing the list lets the next getFileHandle call on this thread register its reader
		// again.
		openHandles.get().clear();
	}
	protected RandomAccessFile getFileHandle()
	throws FileNotFoundException
	{
		// A null value, on first use or after closeAllHandles, opens a new read-only handle and
		// records this reader's ThreadLocal in the thread's list.
		RandomAccessFile handle = fileHandle.get();
		if (null == handle)
		{
			handle = new RandomAccessFile(file,"r");
			fileHandle.set(handle);
			openHandles.get().add(fileHandle);
		}		
		return handle;
	}
	
	public abstract String toString();
}
