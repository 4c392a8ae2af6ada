/*
 * Parses the header of a font collection file, whose leading tag the caller has already consumed,
 * and builds one SystemFontReader per member font. The static create method reads the version and
 * picks either this class or RawFontReader. The constructor then reads the font count and the
 * offset array from the same stream, and opens a fresh stream for each member at its offset. Table
 * and typed reads are not served at this level, so callers reach tables through getFontAt.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Encapsulation of a TrueType Collection File. 
 */
class CollectionReader extends OpenTypeReader
{
	private final int headerTag;
	private final int version;
	private final int fontCount;
	private final SystemFontReader[] fonts;

	public static CollectionReader create(File file, InputStream in, int headerTag)
	throws IOException, FontFormatException
	{
		CollectionReader ttc = null;
		// The version follows the header tag; its major part picks the reader class, and any major
		// other than 1 or 2 is rejected.
		int version = UnsignedLong.read(in);
		if (1 == Fixed.majorOf(version))
		{
			ttc = new CollectionReader(file, in, headerTag, version);
		}
		else if (2 == Fixed.majorOf(version))
		{
			// RawFontReader runs this class's constructor first, then reads three more fields from
			// where the offset array ends.
			ttc = new RawFontReader(file,in, headerTag, version);
		}
		else
		{
			throw new FontFormatException("Not A TrueType Font");
		}
		return ttc;
	}
	
	protected CollectionReader(File file, InputStream in, int headerTag, int version)
	throws IOException, FontFormatException
	{
		super(file);
		this.headerTag = headerTag;
		this.version = version;
		this.fontCount = UnsignedLong.read(in);
		// Rejects an empty collection and any count whose UnsignedLong.toLong value exceeds
		// Integer.MAX_VALUE, because the count sizes the array below.
		if (0 >= this.fontCount || UnsignedLong.toLong(this.fontCount) > Integer.MAX_VALUE)
		{
			throw new IndexOutOfBoundsException();
		}
		this.fonts = new SystemFontReader[this.fontCount];
		for (int i = 0; i < this.fontCount; i++)
		{
			// Offsets come in order from the header stream, so after the loop that stream sits
			// just past the offset array.
			int offset = UnsignedLong.read(in);
			
			InputStream fillStream = new BufferedInputStream(new FileInputStream(file));
			fillStream.skip(UnsignedLong.toLong(offset));
			int fontVer = Fixed.read(fillStream);
			// Each member must begin with a Fixed version of exactly 1.0, otherwise the whole
			// collection fails.
			if (1 != Fixed.majorOf(fontVer) || 0 != Fixed.minorOf(fontVer))
			{
				throw new FontFormatException("Not a TrueType Font");
			}
			this.fonts[i] = new SystemFontReader(file,fillStream,fontVer); 
		}		
	}
	
	public int getHeaderTag()
	{
		return this.headerTag;
	}
	public int getFontCount()
	{
		return this.fontCount;
	}
	
	public OpenTypeReader getFontAt(int font)
	{
		// Valid indices run from 0 to fontCount - 1; with 3 fonts, both 3 and -1 throw.
		if (font >= UnsignedLong.toLong(this.fontCount) || font < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		
		return this.fonts[font];
	}
	
	public long readTable(int tag, byte[] buffer)
	throws IOException
	{
		// A result of 0 means no such table, so getFontTable and getFontTableSize find nothing at
		// the collection level.
		return 0;
	}
	public int getVersion()
	{
		return this.version;
	}
	public boolean isCollection()
	{
		return true;
	}	
	
	public long readTableAt(int tag, int offset, byte[] buffer)
	throws IOException
	{
		return 0;
	}
	/**
	 * Typed reads need one font's table directory, so at the collection level each of them throws.
	 */
	public short readShort(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public short readUnsignedShort(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public int readInt(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public int readIntValue(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public long readLong(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public int readIntField(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public byte readByte(int tag, int offset)
	throws IOException, FontFormatException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public byte readByteValue(int tag, int offset)
	throws IOException, FontFormatException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public short readShortValue(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public short readShortField(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public short readShortAt(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}
	public short readShortCode(int tag, int offset)
	throws FontFormatException, IOException
	{
		throw new FontFormatException("Not Available from current reader");
	}

	@Override
	public boolean hasOs2FlagA()
	{
		return false;
	}

	@Override
	public boolean hasEmbedBitOne()
	{
		return false;
	}

	@Override
	public boolean hasEmbedBitTwo()
	{
		return false;
	}

	@Override
	public boolean hasOs2FlagB()
	{
		return false;
	}

	@Override
	public boolean hasOs2FlagC()
	{
		return false;
	}
	
	/**
	 * Lists each member's English AWT font name, comma separated, then the file path; any
	 * exception, such as one from a member's getAwtFont, replaces the whole text with the Invalid
	 * form.
	 */
	public String toString()
	{
		StringBuilder builder = null;
		try {
			builder = new StringBuilder("OpenTypeReader (collection): ");			
			int fontCount = getFontCount();

			Font awtFont = null;
			for (int fontIdx = 0; fontIdx < fontCount; fontIdx++)
			{
				OpenTypeReader font = getFontAt(fontIdx);
				awtFont = font.getAwtFont();
				builder.append("[").append(awtFont.getFontName(Locale.ENGLISH)).append("]");
				if (fontIdx < fontCount -1)
				{
					builder.append(",");
				}
			}
			builder.append(" From ["+this.file.getAbsoluteFile()+"]");
		} 
		catch (Exception e)
		{
			builder = new StringBuilder("OpenTypeReader (collection): Invalid!"); 
		}
		return builder.toString();
	}
	
}
