/*
 * A collection member whose AWT font is taken from the installed fonts by family name and style at
 * size 1, not read from the file.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class SystemFontReader extends FontReader
{
	protected SystemFontReader(File file, InputStream in, int tag) throws IOException
	{
		super(file,in, tag);
	}		

	public Font getAwtFont()
	throws FileNotFoundException, FontFormatException, IOException
	{
		if (null ==  this.font)
		{
			String familyName = getFamilyName();
			int flags = 0;
			if (hasEmbedBitOne())
			{
				flags |= Font.BOLD;
			}
			if (hasEmbedBitTwo())
			{
				flags |= Font.ITALIC;
			}
			Font psFont = new Font(familyName, flags, 1);
			// When AWT reports a family other than the one requested, as it does for a name it
			// cannot find, FileNotFoundException is thrown; a null name never matches either.
			if (!psFont.getFamily(Locale.ENGLISH).equals(familyName))
			{
				throw new FileNotFoundException();
			}
			this.font = psFont;
		}
		return this.font;
	}
}
