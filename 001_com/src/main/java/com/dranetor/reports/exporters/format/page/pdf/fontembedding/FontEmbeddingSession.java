package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import com.dranetor.Utilities.DrawString;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.OpenTypeFontManager;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.FontHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.NameTableBuilder;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.OS2Table;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.VerticalHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.VerticalMetricsTable;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects the fonts used by one export, records the glyphs each font uses, and writes subset font
 * files. A font ID is its index in the list.
 */
public class FontEmbeddingSession
{
	private final EncodingSchema encoding;
	private final FontRenderContext renderContext;
	private final List<FontSubset> fonts; // FontSubset objects, one per font

	public FontEmbeddingSession (EncodingSchema _encoding, FontRenderContext _renderContext)
	{
		encoding = _encoding;
		renderContext = _renderContext;

		fonts = new ArrayList<FontSubset>();
	}

	public boolean isItalicFont(Font font)
	{
		OpenTypeReader reader = OpenTypeFontManager.getReader(font);

		try
		{
			OS2Table os2Table = new OS2Table(reader);
			// True only when the Java font is italic but the font file's OS/2 table does not mark
			// it italic. A font that cannot be parsed counts as not italic.
			return !os2Table.isItalic() && font.isItalic();
		}
		catch (FontFormatException e)
		{
			return false;
		}
	}

	/**
	 * Add the given font to the list of embedded fonts.
	 * @param font the font to add to the embedded list
	 * @return a unique ID for this font inside the embedded list. If the font already exists in the list of embedded fonts
	 * the existing embedded id will be returned. A value of -1 will be returned if the font can't be embedded.
	 */
	public int addFont(Font font)
	{
		// Fonts are always embedded at a size of 1000
		font = font.deriveFont(1000f);

		// The lookup runs after the size is set to 1000, so fonts that differ only in size share
		// one ID.
		int numFonts = fonts.size();
		for (int fontID = 0; fontID < numFonts; fontID++)
		{
		    FontSubset currentFont = fonts.get(fontID);

		    if(currentFont.font.equals(font))
		    {
		        return fontID;
		    }
		}

		if (!isEmbeddable(font))
		{
			return -1;
		}

		fonts.add(new FontSubset(font, encoding));
		// The font is appended, so its ID equals the list size before the add.
		return numFonts; //return the new FontID for the added font
	}

	boolean isEmbeddable(Font font)
	{
		OpenTypeReader reader = OpenTypeFontManager.getReader(font);

		try
		{ 
			OS2Table os2Table = new OS2Table(reader);

			return os2Table.isEmbeddingAllowed(); 
		}
		catch (FontFormatException e)
		{
			return false; //must be a bad font if it cannot be parsed in let's not allow it to be embedded
		}
	}

	public boolean isBoldFont(Font font)
	{
		OpenTypeReader reader = OpenTypeFontManager.getReader(font);

		try
		{
			OS2Table os2Table = new OS2Table(reader);
			// True only when the Java font is bold but the OS/2 table does not mark it bold. A
			// font that cannot be parsed counts as not bold.
			return !os2Table.isBold() && font.isBold();
		}
		catch (FontFormatException e)
		{
			return false;
		}
	}

	public Font getFont(int id)
	{
		assert(id>=0);

		return (fonts.get(id)).font;
	}

	/**
	 * Records the glyphs of the given text for embedding.
	 * @param text - string to be laid out
	 */
	public void layoutText(String text, int fontID)
	{
		getAdvances(text, fontID, false, false);
	}

	public double[] getAdvances(String text, int fontID, boolean mapCodes,
			boolean measureGlyphs)
	{
		assert(fontID>=0);

		FontSubset embeddedFont = fonts.get(fontID);

		Font font = embeddedFont.font;

		// Glyph codes and character indexes below refer to the string after the symbol check, not
		// the string passed in.
		text = DrawString.checkForSymbols(text, font);

		GlyphVector gv = null;
		if (measureGlyphs)
		{
			gv = font.layoutGlyphVector(renderContext, text.toCharArray(), 0, text.length(),
					Font.LAYOUT_RIGHT_TO_LEFT);
		}
		else
		{
			gv = font.createGlyphVector(renderContext, text);
		}

		// There is one width per glyph, not per character, so the length can differ from the text
		// length.
		double[] widths = new double[gv.getNumGlyphs()];

		int count = gv.getNumGlyphs();
		for (int i = 0; i < count; i++)
		{
			int code = gv.getGlyphCode(i);
			if (mapCodes)
			{
				code = embeddedFont.substituteGlyph(code);
			}

			if (measureGlyphs)
			{
				// After right-to-left layout, glyph order need not match text order, so each
				// glyph's own character index locates its code point.
				embeddedFont.recordGlyph(code, text.codePointAt(gv.getGlyphCharIndex(i)),
						gv.getGlyphMetrics(i));
			}
			else
			{
				// Without layout, glyph i is paired with character index i.
				embeddedFont.recordGlyph(code, text.codePointAt(i), gv.getGlyphMetrics(i));
			}
			
			widths[i] = gv.getGlyphMetrics(i).getAdvance();
		}

		return widths;
	}

	/**
	 * Record a set of codes to be embedded. The list of glyphCodes and charCodes passed in have to correspond.
	 * @param glyphCodes - list of glyph codes; may contain duplicates
	 * @param charCodes - corresponding list of charCodes; may be unicode code points.
	 * @param fontID - font to be mapped to
	 */
	public void setGlyphMappings(int[] glyphCodes, int[] charCodes, int fontID)
	{
		assert(fontID>=0);

		int count = glyphCodes.length;

		for (int i = 0; i < count; i++)
		{
			// No metrics are available here, so null is recorded with each glyph.
			fonts.get(fontID).recordGlyph(glyphCodes[i], charCodes[i], null);
		}
	}

	/**
	 * Get mappings of charCodes for a given string.
	 * @param text
	 * @param fontID
	 * @return TranslatedGlyphs object
	 */
	public TranslatedGlyphs getTranslatedGlyphs(String text, int fontID)
	{
		return translateText(text, fontID, false, false);
	}

	/**
	 * Get mappings of charCodes for a given string.
	 * @param text - to translate.
	 * @param fontID - to be translated to.
	 * @param mapCodes - whether or not the resultant glyph codes should be mapped to subset codes.
	 * @param measureGlyphs - use a laid out GlyphVector to find the code point of each glyph.
	 */
	public TranslatedGlyphs translateText(String text, int fontID, boolean mapCodes,
			boolean measureGlyphs)
	{
		assert(fontID>=0);

		FontSubset embeddedFont = fonts.get(fontID);

		Font font = embeddedFont.font;

		text = DrawString.checkForSymbols(text, font);

		GlyphVector gv = null;
		if (measureGlyphs)
		{
			gv = font.layoutGlyphVector(renderContext, text.toCharArray(), 0, text.length(),
					Font.LAYOUT_RIGHT_TO_LEFT);
		}
		else
		{
			gv = font.createGlyphVector(renderContext, text);
		}

		int numGlyphs = gv.getNumGlyphs();

		int[] glyphCodes = new int[numGlyphs];
		int[] charCodes = new int[numGlyphs];

		for (int i = 0; i < numGlyphs; i++)
		{
			glyphCodes[i] = gv.getGlyphCode(i);
			if (mapCodes)
			{
				glyphCodes[i] = embeddedFont.substituteGlyph(glyphCodes[i]);
			}
			if (measureGlyphs)
			{
				charCodes[i] = text.codePointAt(gv.getGlyphCharIndex(i));
			}
			else
			{
				charCodes[i] = text.codePointAt(i);
			}
		}

		return translate(glyphCodes, charCodes, fontID);
	}

	/**
	 * Translate the given glyph codes to mapped code and encoding segments. 
	 * @param glyphCodes
	 * @param charCodes
	 * @param fontID
	 */
	public TranslatedGlyphs translate(int[] glyphCodes, int[] charCodes,
			int fontID)
	{
		assert(fontID>=0);

		FontSubset embeddedFont = fonts.get(fontID);

		// Number of codes available in one encoding
		int _encodingLength = encoding.getTotalLength();

		int count = glyphCodes.length;

		TranslatedGlyphs glyphs = new TranslatedGlyphs();
		glyphs.charCodes = new int[count];
		glyphs.subsetIndexes = new int[count];

		// Calculate the glyph codes and corresponding encoding
		for (int i = 0; i < count; i++)
		{
			// A character the encoding already maps keeps its own code in subset 0. Any other
			// character gets a code from the font, which is split into a subset number and a
			// position within one encoding. With a total length of 200, code 450 gives subset 3
			// and position 50, then goes through mapCode.
			if (encoding.isMapped(charCodes[i]))
			{
				glyphs.charCodes[i] = charCodes[i];
				glyphs.subsetIndexes[i] = 0;
			}
			else
			{
				int code = embeddedFont.toSubsetGlyph(glyphCodes[i], charCodes[i]);
				glyphs.subsetIndexes[i] = (code / _encodingLength) + 1;
				int modCode = code % _encodingLength;
				glyphs.charCodes[i] = encoding.mapCode(modCode);
			}
		}

		return glyphs;
	}

	public String buildSubsetName(Font font, int idx)
	{
		// Build a six capital letter tag from the index
		StringBuilder buf = new StringBuilder();
		// Produces six base-26 letters, most significant first. Index 27 gives AAAABB, and indexes
		// of 26^6 or more wrap around.
		for (int i = 0; i < 6; i++)
		{
			buf.insert(0, ((char)('A' + (idx % 26))));
			idx /= 26;
		}

		// Actual font name must have no spaces
		String fontName = font.getFontName(Locale.ENGLISH).replaceAll(" ", "");

		return buf.toString() + '+' + fontName;
	}

	/**
	 * Measure the text height of string.
	 * @param text to be measured
	 * @param fontID font to be used
	 * @return the height of the text
	 */
	public double measureHeight(String text, int fontID)
	{
		assert(fontID>=0);
		Font font = fonts.get(fontID).font;
		text = DrawString.checkForSymbols(text, font);
		GlyphVector gv = font.createGlyphVector(renderContext, text);

		int numGlyphs = gv.getNumGlyphs();

		int[] glyphCodes = new int[numGlyphs];
		int[] charCodes = new int[numGlyphs];

		for (int i = 0; i < numGlyphs; i++)
		{
			glyphCodes[i] = gv.getGlyphCode(i);
			charCodes[i] = text.codePointAt(i);
		}

		return computeHeight(glyphCodes, charCodes, fontID);
	}

	public double computeHeight(int[] glyphCodes, int[] charCodes, int fontID)
	{
		assert(fontID>=0);
		try
		{
			OpenTypeReader reader = OpenTypeFontManager.getReader(fonts.get(fontID).font);
			FontHeaderTable head = new FontHeaderTable(reader);
			VerticalHeaderTable vhea = new VerticalHeaderTable(reader);
			VerticalMetricsTable vmtx = new VerticalMetricsTable(reader);

			// Each glyph adds the ascender, descender, advance height and top side bearing in em
			// units. With 2048 units per em, an advance of 2048 adds 1.0.
			double height = 0;
			double unitsPerEm = head.unitsPerEm;

			int count = glyphCodes.length;

			for (int i = 0; i < count; i++)
			{
				height += (double)vhea.ascender / unitsPerEm;
				height += (double)(vhea.descender) / unitsPerEm;
				height += (double)vmtx.getMetrics(glyphCodes[i]).advanceHeight / unitsPerEm;
				height += (double)vmtx.getMetrics(glyphCodes[i]).topSideBearing / unitsPerEm;
			}
			return height;
		}
		catch (Exception e)
		{
			Font font = fonts.get(fontID).font;
			double totalWidth = 0;

			int count = charCodes.length;

			for (int i = 0; i < count; i++)
			{
				// not the ideal approach, but it is a fallback anyway!
				// the charCodes are used as unicode code points here
				totalWidth += font.getStringBounds(
						new String(charCodes, i, 1), renderContext).getHeight();
			}

			return totalWidth;
		}
	}

	/**
	 * Each font is written twice: once as a single subset holding every recorded glyph, and once
	 * split into chunks no larger than one encoding.
	 */
	public void embedAll() throws FontFormatException
	{
		for (FontSubset f : fonts)
		{
			// Embed the standard subset
			embedSubset(f.getByteChunk());

			// And again in chunk-sized sections
			embedInChunks(f.getCharChunk());
		}
	}

	protected void embedSubset(GlyphSubset subset) throws FontFormatException
	{
		// A schema whose maxCode is 0 skips the single-subset font.
		if (encoding.maxCode == 0)
		{
			return;	
		}
		
		// If there are no characters then do not write out the font
		int charCount = subset.size();
		if (charCount == 0)
		{
			return;
		}

		// First create the character map and subset glyph list as arrays
		int[] glyphCodes = new int[charCount];
		int[] charCodes = new int[charCount];
		int[] mappedFlags = new int[charCount];
		int[] widths = new int[charCount];
		for (int i = 0; i < charCount; i++)
		{
			glyphCodes[i] = subset.getCode(i);
			charCodes[i] = subset.getTarget(i);
			// The schema's flag array is indexed by character code, so every recorded code must
			// fit within that array.
			mappedFlags[i] = encoding.mappedFlags[charCodes[i]];
			widths[i] = subset.getAdvance(i);
		}
		// Index 0 gives the tag AAAAAA. Chunk fonts use indexes from 1 upward.
		String baseName = buildSubsetName(subset.getFont(), 0);
		// Windows platform, encoding 0, US English; name IDs family, subfamily, unique, full and PostScript
		NameTableBuilder nameTableBuilder = new NameTableBuilder();
		nameTableBuilder.addName(3, 0, 1033, 1, baseName);
		nameTableBuilder.addName(3, 0, 1033, 2, baseName);
		nameTableBuilder.addName(3, 0, 1033, 3, baseName);
		nameTableBuilder.addName(3, 0, 1033, 4, baseName);
		nameTableBuilder.addName(3, 0, 1033, 6, baseName);

		// Create the subset font
		OpenTypeReader reader = OpenTypeFontManager.getReader(subset.getFont());
		OpenTypeSubsetter subsetter = new OpenTypeSubsetter(reader);
		subset.addCharArray(charCodes);
		subset.addGlyphArray(mappedFlags);
		subset.addExtra(GlyphSubset.sparseToDense(widths, mappedFlags));

		byte[] fontBytes = subsetter.subset(glyphCodes, mappedFlags, nameTableBuilder, true);

		// Save the file
		try
		{
			// The subset is set to the temp file only if the write succeeds. An IOException leaves
			// no file set for this subset.
			File f = File.createTempFile("felib_", "");
			FileOutputStream fos = new FileOutputStream(f);
			try
			{
				fos.write(fontBytes);
			}
			finally
			{
				fos.close();
			}
			subset.addFile(f);
		}
		catch (IOException e)
		{
		}
	}

	protected int embedInChunks(GlyphSubset subset) throws FontFormatException
	{
		int subsetIdx = 0;
		int charsLeft = subset.size();
		int _encodingLength = encoding.getTotalLength();

		// Write a separate font for each chunk
		while (charsLeft > 0)
		{
			int charCount = charsLeft;
			// Each chunk holds at most one encoding length of characters. For example, 450
			// characters with a total length of 200 give chunks of 200, 200 and 50.
			if (charCount > _encodingLength)
			{
				charCount = _encodingLength;
			}
			int start = subset.size() - charsLeft;

			// Create arrays of the specified length
			int[] glyphCodes = new int[charCount];
			int[] charCodes = new int[charCount];
			int[] widths = new int[charCount];
			for (int i = 0; i < charCount; i++)
			{
				glyphCodes[i] = subset.getCode(start + i);
				charCodes[i] = subset.getTarget(start + i);
				widths[i] = subset.getAdvance(start + i);
			}
			int[] subsetChar = new int[charCount];
			for (int i = 0; i < charCount; i++)
			{
				int minCode = subset.indexOf(glyphCodes[i]);
				// Each glyph is placed by its lowest assigned code, wrapped into one encoding
				// length and converted through the segments.
				subsetChar[i] = encoding.mapCode(minCode % encoding.getTotalLength());
			}
			// Create a subset based on the name of the original font.
			String name = buildSubsetName(subset.getFont(), subsetIdx + 1);
			NameTableBuilder nameTableBuilder = new NameTableBuilder();
			nameTableBuilder.addName(3, 0, 1033, 1, name);
			nameTableBuilder.addName(3, 0, 1033, 2, name);
			nameTableBuilder.addName(3, 0, 1033, 3, name);
			nameTableBuilder.addName(3, 0, 1033, 4, name);
			nameTableBuilder.addName(3, 0, 1033, 6, name);

			// Create the subset font
			OpenTypeReader reader = OpenTypeFontManager.getReader(subset.getFont());
			OpenTypeSubsetter subsetter = new OpenTypeSubsetter(reader);
			subset.addCharArray(charCodes);
			subset.addGlyphArray(subsetChar);
			subset.addExtra(GlyphSubset.sparseToDense(widths, subsetChar));
			// The final flag is true only when this chunk holds the single remaining character.
			byte[] fontBytes = subsetter.subset(glyphCodes, subsetChar, nameTableBuilder, charsLeft == 1);

			// Save the file
			try
			{
				File f = File.createTempFile("felib_", "");
				FileOutputStream fos = new FileOutputStream(f);
				try
				{
					fos.write(fontBytes);
				}
				finally
				{
					fos.close();
				}
				subset.addFile(f);
			}
			catch (IOException e)
			{
				// No file for this chunk, so later chunks keep their subset numbers.
				subset.addFile(null);
			}

			// Move on to any more chars
			charsLeft -= charCount;
			subsetIdx++;
		}

		return subsetIdx;
	}

	public byte[] readSubsetBytes(int fontID, int subsetID)
	{
		try
		{
			File f = fonts.get(fontID).getSubsetFile(subsetID);
			if (f == null)
			{
				return null;
			}
			FileInputStream fis = new FileInputStream(f);

			// The buffer is sized by available(). Null means there is no subset file or the read
			// failed.
			try
			{
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				return buffer;
			}
			finally
			{
				fis.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public void deleteSubsetFile(int fontID, int subsetID)
	{
		File f = fonts.get(fontID).getSubsetFile(subsetID);
		if (f != null)
		{
			f.delete();
		}
	}

	public int getSubsetCount(int fontID)
	{
		return fonts.get(fontID).getSubsetCount();
	}

	public int[] getGlyphWidths(int fontID, int subsetIdx, FontMetrics metrics)
	{
		return fonts.get(fontID).getSubsetOffsets(subsetIdx);
	}

	public int getMinGlyphCode(int fontID, int subsetIdx)
	{
		// Subset 0 reports its smallest character code and needs at least one recorded character.
		if (subsetIdx == 0)
		{
			// Full font
			GlyphSubset subset = fonts.get(fontID).getByteChunk();
			int count = subset.size();
			int minCode = subset.getTarget(0);
			for (int i = 1; i < count; i++)
			{
				if (subset.getTarget(i) < minCode)
				{
					minCode = subset.getTarget(i);
				}
			}

			return minCode;
		}
		else
		{
			// Chunks start at the first code of the encoding
			return encoding.startCodes[0] & 0xff;
		}
	}

	public int[] getGlyphCodes(int fontID, int subsetIdx)
	{
		return fonts.get(fontID).getSubsetGlyphs(subsetIdx);
	}

	public int[] getGlyphOffsets(int fontID, int subsetIdx)
	{
		return fonts.get(fontID).getSubsetCodes(subsetIdx);
	}

	/**
	 * @return the width a glyph missing from the font is drawn with: glyph 0's advance in
	 * thousandths of an em
	 */
	public int getDefaultWidth(int fontID)
	{
		return fonts.get(fontID).getWidthScale();
	}

	public int getFontCount()
	{
		return fonts.size();
	}

	public int getUsageCount(int fontID)
	{
		return fonts.get(fontID).usageCount;
	}
	
	public boolean containsUnmappedChars(String sText)
	{
		// Null or empty text has no unmapped characters.
		if (sText == null || sText.length() == 0)
		{
			return false;
		}

		for (int i = 0; i < sText.length(); i++)
		{
			// The index advances one char at a time, so a supplementary character is checked as
			// its full code point and then again as its low surrogate.
			if (!encoding.isMapped(sText.codePointAt(i)))
			{
				return true;
			}
		}

		return false;
	}
}
