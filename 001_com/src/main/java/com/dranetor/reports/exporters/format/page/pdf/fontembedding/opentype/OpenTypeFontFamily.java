package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;

import java.awt.Font;
import java.util.Locale;

/**
 * A FontFamily is simply a collection of (up to) 4 fonts that share a 
 * common base name, for instance Times New Roman. The only unusual thing 
 * about it is we look through the family for the appropriate reader 
 * when we are asked to.
 */
class OpenTypeFontFamily
{
	/**
	 * Creates a blank FontFamily
	 */
	public OpenTypeFontFamily()
	{
		// All four readers start null, so getFamilyName can return null until a reader is set.
		super();
	}
	
	/*
	 * Returns the name of this family
	 */
	public String getFamilyName()
	{
		// The name comes from the first non-null reader in the order plain, bold, italic, bold
		// italic, which is not the order getAnyReader uses.
		String returnVal = null;
		if (null != this.plainReader)
			returnVal = this.plainReader.getFamilyName();
		else if (null != this.boldReader)
			returnVal = this.boldReader.getFamilyName();
		else if (null != this.italicReader)
			returnVal = this.italicReader.getFamilyName();
		else if (null != this.boldItalicReader)
			returnVal = this.boldItalicReader.getFamilyName();
		return returnVal;
	}
	
	/**
	 * Returns the first non-null reader in the following order:
	 * Plain, Italic, Bold, or BoldItalic
	 * @return first non-null reader
	 */
	public OpenTypeReader getAnyReader()
	{
		// Returns null only when the family holds no reader at all.
		if (null != this.plainReader)
			return this.plainReader;
		else if (null != this.italicReader)
			return this.italicReader;
		else if (null != this.boldReader)
			return this.boldReader;
		else
			return this.boldItalicReader;
	}
	
	/**
	 * Finds the most appropriate reader for the font 'font'. First, it checks
	 * on family, then the various attributes, then an exact match on the full name.
	 */
	public OpenTypeReader selectReader(Font font)
	{
		//first let's just make sure the family names match
		if (!font.getFamily(Locale.ENGLISH).equals(getFamilyName()))
			return null;
		// Style pick: bold and italic prefers bold italic, then falls back to bold. Bold alone
		// takes bold, italic alone takes italic. Anything still null falls back to plain.
		OpenTypeReader returnVal = null;
		if ((font.isBold() && font.isItalic()))
			returnVal = this.boldItalicReader;
		if (null == returnVal) {
			if (font.isBold())
				returnVal = getBold();
			else if (font.isItalic())
				returnVal = this.italicReader;
		}
		// at this point, we have gotten the exact attribute match, but we could still be off
		// by a weight (e.g. Arial looking for Arial Black). So let's check on an exact match on name.
		if (null == returnVal)
			returnVal = this.plainReader;
		OpenTypeReader tempReader = null;
		String fontName = font.getFontName(Locale.ENGLISH);
		// An exact English full-name match in any slot wins over the style pick. This lets a plain
		// request for a heavier member resolve to that member when the names agree.
		if (null != returnVal && returnVal.getFullName().equals(fontName))
			return returnVal;
		else if (null != plainReader && plainReader.getFullName().equals(fontName))
			return this.plainReader;
		else if (null != this.boldReader && this.boldReader.getFullName().equals(fontName))
			return this.boldReader;
		else if (null != this.italicReader && this.italicReader.getFullName().equals(fontName))
			return this.italicReader;
		else if (null != this.boldItalicReader && this.boldItalicReader.getFullName().equals(fontName))
			return this.boldItalicReader;
		// Reached only when no full name matched and the style pick and plain were both null; the
		// method then returns null.
		if (null == returnVal)
			System.out.println("Could not match font " + fontName);
		return returnVal;
	}
	
	/**
	 * Returns null if no bold font in the family
	 * @return Reader containing bold font
	 */
	public OpenTypeReader getBold() 
	{
		return this.boldReader;
	}
	
	/**
	 * Returns null if no bold italic font in the family
	 * @return Reader containing bold italic font
	 */
	public OpenTypeReader getBoldItalic() 
	{
		return this.boldItalicReader;
	}
	
	/**
	 * Returns null if no italic font in the family
	 * @return Reader containing italic font
	 */
	public OpenTypeReader getItalic()
	{
		return this.italicReader;
	}
	
	/**
	 * Returns null if no plain font in the family
	 * @return Reader containing plain font
	 */
	public OpenTypeReader getPlain()
	{
		return this.plainReader;
	}
	/**
	 * Records the standard Bold version of this font family
	 */
	void setBold(OpenTypeReader reader)
	{
		this.boldReader = reader;
	}
	
	/**
	 * Records the standard Bold Italic version of this font family
	 */
	void setBoldItalic(OpenTypeReader reader)
	{
		this.boldItalicReader = reader;
	}
	
	/**
	 * Records the standard Italic version of this font family
	 */
	void setItalic(OpenTypeReader reader)
	{
		this.italicReader = reader;
	}
	
	/**
	 * Records the standard Roman version of this font family
	 */
	void setPlain(OpenTypeReader reader)
	{
		this.plainReader = reader;
	}
	
	@Override
	public int hashCode()
	{
		// Throws NullPointerException for a family with no readers, because getFamilyName returns
		// null.
		return getFamilyName().hashCode();
	}

	private OpenTypeReader plainReader = null;
	private OpenTypeReader boldReader = null;
	private OpenTypeReader italicReader = null;
	private OpenTypeReader boldItalicReader = null;
	
}
