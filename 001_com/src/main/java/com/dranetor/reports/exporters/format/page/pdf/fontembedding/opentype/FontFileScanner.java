package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utility class for getting a family of Fonts based on the system font folder
 * 
 */
class FontFileScanner
{

	/**
	 * Using system property "SystemFontPath" as a standard list of directories separated by File.pathSeparator of system font files
	 * will return all valid Fonts in this path grouped by Family
	 * @return the collection of System Fonts
	 */
	public static List<Map<String, OpenTypeFontFamily>> scanSystemFontPath()
	{
		// Directories that yield no fonts are left out, so the list can be empty but is never
		// null.
		List<Map<String, OpenTypeFontFamily>> returnVal = new ArrayList<Map<String, OpenTypeFontFamily>>(2);
		// OK, look through all the directories listed in the system font path property, if it exists
		String fontPath = System.getProperty("SystemFontPath", "C:\\Windows\\Fonts");
		// Empty tokens are skipped by StringTokenizer, so adjacent separators do no harm. The
		// default applies only when the property is unset, not when it is empty.
		StringTokenizer st = new StringTokenizer(fontPath, File.pathSeparator);
		while (st.hasMoreTokens())
		{
			File directory = new File(st.nextToken());
			Map<String, OpenTypeFontFamily> fontSet = scanFontFiles(directory);
			if (null != fontSet)
			{
				returnVal.add(fontSet);
			}
		}
		return returnVal;
	}

	/**
	 * No placeholder fonts are available.
	 * @return always null
	 */
	public static List<Map<String, OpenTypeFontFamily>> getPlaceholderFonts()
	{
		return null;
	}
	
	/**
	 * Using java standard "java.home" system property, will search typical java install font folder
	 * will return all valid TTF Fonts in this path grouped by Family
	 * @return the collection of Java Fonts
	 */
	public static Map<String, OpenTypeFontFamily> scanJavaFonts()
	{
		StringBuilder fontDirPathBuffer = new StringBuilder();
		String javahome = System.getProperty("java.home");
		// Avoids a doubled separator when java.home already ends with one.
		if (!javahome.endsWith("" + File.separator))
		{
			fontDirPathBuffer.append(javahome).append(File.separator).append("lib").append(File.separator).append("fonts");
		}
		else
		{
			fontDirPathBuffer.append(javahome).append("lib").append(File.separator).append("fonts");
		}
		File fontDir = new File(fontDirPathBuffer.toString());
		// May return null when the folder is missing or holds no readable .ttf or .ttc files.
		return scanFontFiles(fontDir);
	}

	/**
	 * will return all valid TTF/TTC Fonts (files with .ttf or .ttc extension) in this fontFile (or directory) grouped by
	 * Family
	 * @return the collection of Fonts, or null if none were found
	 */
	private static Map<String, OpenTypeFontFamily> scanFontFiles(File fontFile)
	{
		Map<String, OpenTypeFontFamily> returnVal = null;
		int fontCount = 0;
		// A path may name a single font file or a directory. Directories are scanned one level
		// deep only; subfolders are neither .ttf nor .ttc and are skipped.
		if (fontFile.isFile())
		{
			try
			{
				String fileName = fontFile.getName().toLowerCase();
				if (fileName.endsWith(".ttc") || fileName.endsWith(".ttf"))
				{
					OpenTypeReader collReader = null;
					collReader = OpenTypeReader.open(fontFile);
					int totalFonts = collReader.getFontCount();
					for (int j = 0; j < totalFonts; j++)
					{
						OpenTypeReader reader = collReader.getFontAt(j);
						String familyName = reader.getFamilyName();
						OpenTypeFontFamily fontFamily = null;
						if (returnVal != null)
							fontFamily = returnVal.get(familyName);
						if (null == fontFamily)
						{
							if (null == returnVal)
								returnVal = new HashMap<String, OpenTypeFontFamily>();
							fontFamily = new OpenTypeFontFamily();
							returnVal.put(familyName, fontFamily);
						}
						// The style slot is chosen from the two embed bits: both bits give bold
						// italic, the first alone bold, the second alone italic, neither plain. A
						// later font with the same family and bits replaces the earlier one.
						if (reader.hasEmbedBitOne() && reader.hasEmbedBitTwo())
						{
							fontFamily.setBoldItalic(reader);
							fontCount++;
						}
						else if (reader.hasEmbedBitOne())
						{
							fontFamily.setBold(reader);
							fontCount++;
						}
						else if (reader.hasEmbedBitTwo())
						{
							fontFamily.setItalic(reader);
							fontCount++;
						}
						else
						{
							fontFamily.setPlain(reader);
							fontCount++;
						}
					}
				}
			}
			catch (Exception e)
			{
				// unreadable font files are skipped
			}
		}
		else if (fontFile.isDirectory())
		{
			// listFiles returns null if the directory cannot be read; nothing is scanned then.
			File[] files = fontFile.listFiles();
			if (null == files)
				return returnVal;
			for (int i = 0; i < files.length; i++)
			{
				try
				{
					String fileName = files[i].getName().toLowerCase();
					if (fileName.endsWith(".ttc") || fileName.endsWith(".ttf"))
					{
						OpenTypeReader collReader = null;
						collReader = OpenTypeReader.open(files[i]);
						int totalFonts = collReader.getFontCount();
						for (int j = 0; j < totalFonts; j++)
						{
							OpenTypeReader reader = collReader.getFontAt(j);
							String familyName = reader.getFamilyName();
							OpenTypeFontFamily fontFamily = null;
							if (returnVal != null)
								fontFamily = returnVal.get(familyName);
							if (null == fontFamily)
							{
								if (null == returnVal)
									returnVal = new HashMap<String, OpenTypeFontFamily>();
								fontFamily = new OpenTypeFontFamily();
								returnVal.put(familyName, fontFamily);
							}
							if (reader.hasEmbedBitOne() && reader.hasEmbedBitTwo())
							{
								fontFamily.setBoldItalic(reader);
								fontCount++;
							}
							else if (reader.hasEmbedBitOne())
							{
								fontFamily.setBold(reader);
								fontCount++;
							}
							else if (reader.hasEmbedBitTwo())
							{
								fontFamily.setItalic(reader);
								fontCount++;
							}
							else
							{
								fontFamily.setPlain(reader);
								fontCount++;
							}
						}
					}
				}
				catch (Exception e)
				{
					// unreadable font files are skipped
				}
			}
		}
		// Returns null, not an empty map, when no font was read, so callers must check for null.
		return returnVal;
	}

}
