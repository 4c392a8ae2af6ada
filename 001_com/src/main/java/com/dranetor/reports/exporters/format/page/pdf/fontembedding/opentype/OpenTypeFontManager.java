package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The organizing principle behind the OpenType Font Manager is the idea that a font
 *  is only found through a family whose name matches the font's family name.
 *  Even if you think you have a font called Arial, unless you have a family with a name "Arial"
 *  it will not be found.
 * <p>
 * Also, the order in which the OpenTypeFontManager will check for a font is:
 * 1. Extra Fonts
 * 2. Java Fonts
 * 3. System Font Path
 *
 * The SystemFontPath is a property that accepts a File.pathSeparator separated list
 * of files or folders to look for fonts. If it is not set, it will default to
 * C:\\Windows\\Fonts
 *
 * <p>
 * If we can't find a font based on the name, we will fall back to the Java font
 * families, which are sorted into three lists according to the flags of their fonts.
 * <p>
 */
public final class OpenTypeFontManager
{

	/**
	 * @return The Singleton instance of this class
	 */
	public static OpenTypeFontManager getInstance()
	{
		// Initialization runs on every call but only the first call loads the font maps; later
		// calls just wait for the monitor and return.
		INSTANCE.initialize();
		return INSTANCE;
	}

	/**
	 * Convenience method to fetch a reader for the given font.
	 * @param font with the specified parameters
	 * @return Corresponding reader for the font
	 */
	public static OpenTypeReader getReader(Font font)
	{
		// Returns null when no family in any source, nor any fallback family, yields a reader.
		return getInstance().findReader(font);
	}

	/**
	 * Creates new OpenTypeFontManager
	 */
	private OpenTypeFontManager()
	{
		super();
	}
    /**
     * Returns every non-null reader from the extra maps, system maps and the three flag-sorted
     * Java family lists, in that order. Java families appear through the sorted lists, not through
     * the Java maps.
     */
    public List<OpenTypeReader> getAllReaders()
    {
       // returns a list of OpenType Readers based on the fonts in the OpenType maps
	 int iNumReaders = 0;
        if (extraFontMaps != null)
	       iNumReaders += extraFontMaps.size()*4;
	   if (systemFontMaps != null)
	       iNumReaders += systemFontMaps.size()*4;
	   if (firstFamilies != null)
	       iNumReaders += firstFamilies.size()*4;
	   if (secondFamilies != null)
	       iNumReaders += secondFamilies.size()*4;
       if (otherFamilies != null)
	       iNumReaders += otherFamilies.size()*4;
	   // Capacity assumes up to four readers per map or family. With two system maps and five Java
	   // families this is 2*4 + 5*4 = 28, an estimate only, since a map can hold many families.
	   List<OpenTypeReader> readers = new ArrayList<OpenTypeReader>(iNumReaders);
	   addReadersFromMaps(extraFontMaps, readers);
     addReadersFromMaps(systemFontMaps, readers);
     addReadersFromFamilies(firstFamilies, readers);
     addReadersFromFamilies(secondFamilies, readers);
     addReadersFromFamilies(otherFamilies, readers);
     return readers;
    }
    private void addReadersFromMaps(List<Map<String,OpenTypeFontFamily>> familiesOfMaps, List<OpenTypeReader> readerList)
    {
     if (null == familiesOfMaps)
         return;
     // Side effect: collecting readers empties the Font-to-reader cache, so later findReader calls
     // search the maps again.
     readerCache.clear();

     for (int i = 0, iMax = familiesOfMaps.size(); i < iMax; i++)
     {
         Map<String,OpenTypeFontFamily> fontFamilies = familiesOfMaps.get(i);
         addReadersFromMap(fontFamilies, readerList);
     }
    }
    private void addReadersFromMap(Map<String,OpenTypeFontFamily>  fontFamilies, List<OpenTypeReader> readerList)
    {
     if (null == fontFamilies)
         return;
     readerCache.clear();
     for (OpenTypeFontFamily fontFamily : fontFamilies.values())
     {
       OpenTypeReader tempReader = fontFamily.getPlain();
       if (null != tempReader)
           readerList.add(tempReader);
       tempReader = fontFamily.getItalic();
       if (null != tempReader)
           readerList.add(tempReader);
       tempReader = fontFamily.getBold();
       if (null != tempReader)
           readerList.add(tempReader);
       tempReader = fontFamily.getBoldItalic();
       if (null != tempReader)
           readerList.add(tempReader);
     }
    }
    private void addReadersFromFamilies(List<OpenTypeFontFamily> fontFamilies, List<OpenTypeReader> readerList)
    {
     if (null == fontFamilies)
         return;
     readerCache.clear();
     for (int i = 0, iMax = fontFamilies.size(); i < iMax; i++)
     {
      OpenTypeFontFamily fontFamily = fontFamilies.get(i);
      OpenTypeReader tempReader = fontFamily.getPlain();
      if (null != tempReader)
          readerList.add(tempReader);
      tempReader = fontFamily.getItalic();
      if (null != tempReader)
          readerList.add(tempReader);
      tempReader = fontFamily.getBold();
      if (null != tempReader)
          readerList.add(tempReader);
      tempReader = fontFamily.getBoldItalic();
      if (null != tempReader)
          readerList.add(tempReader);
     }
    }
	/**
	 * Loads the font maps once. The Java font families are sorted by the flags of
	 * any of their readers: flag B into the first list, flag C into the second list
	 * and the rest into the third and last list.
	 */
	private synchronized void initialize()
	{
		// The flag is set before scanning, so a scan that throws is not retried on the next call.
		if (!initialized)
		{
			initialized = true;
			this.systemFontMaps = FontFileScanner.scanSystemFontPath();
			// Currently always null, so the extra-font step in findReader finds nothing.
			this.extraFontMaps = FontFileScanner.getPlaceholderFonts();
			Map<String,OpenTypeFontFamily> javaFonts = FontFileScanner.scanJavaFonts();
			if (null != javaFonts) {
				javaFontMaps = new ArrayList<Map<String,OpenTypeFontFamily>>();
				javaFontMaps.add(javaFonts);
				// Each Java family is placed in exactly one list, judged only by the first
				// non-null reader from getAnyReader. Families with no reader at all are left out
				// of every list.
				Iterator iFonts = javaFonts.values().iterator();
				while (iFonts.hasNext()) {
					Object o = iFonts.next();
					if (o instanceof OpenTypeFontFamily)
					{
						OpenTypeFontFamily fontFamily = (OpenTypeFontFamily)o;
						OpenTypeReader tempReader = fontFamily.getAnyReader();
						if (null != tempReader)
						{
							if (tempReader.hasOs2FlagB())
							{
								if (null == firstFamilies)
									firstFamilies = new ArrayList<OpenTypeFontFamily>(2);
								firstFamilies.add(fontFamily);
							}
							else if (tempReader.hasOs2FlagC())
							{
								if (null == secondFamilies)
									secondFamilies = new ArrayList<OpenTypeFontFamily>(2);
								secondFamilies.add(fontFamily);
							}
							else if (!tempReader.hasOs2FlagC())
							{
								if (null == otherFamilies)
									otherFamilies = new ArrayList<OpenTypeFontFamily>(2);
								otherFamilies.add(fontFamily);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Search order is extra fonts, then Java fonts, then the system font path, then the flag-based
	 * fallback. Only non-null results are cached, so a font with no match is searched again on
	 * every call.
	 */
	public OpenTypeReader findReader(Font font)
	{
		// Font is used as the cache key, so it relies on Font equality; equal fonts share one
		// cached reader.
		OpenTypeReader reader = readerCache.get(font);
		if (null == reader)
		{
			// Now lets look through our various lists and see if
			// we find a family that is sufficiently close
			//first Extra Fonts
			reader = findReaderInMaps(extraFontMaps, font);
			if (null == reader)
			{
		 //then Java Fonts
				reader = findReaderInMaps(javaFontMaps, font);
			}
			if (null == reader)
			{
			 //then System Fonts
				reader = findReaderInMaps(systemFontMaps, font);
			}
			//Default Algorithm
			if (null == reader)
			{
				reader = findFallbackReader(font);
			}
			if (null != reader)
			{
				readerCache.put(font, reader);
			}
		}
		return reader;
	}

	/**
	 * Closes the file handles cached by the readers.
	 */
	public void warmUp()
	{
		// Despite its name, this only closes cached file handles through the reader class.
		OpenTypeReader.closeAllHandles();
	}
	
	/**
	 * Determines the order in which fonts with restrictions on the flags
	 * should be used.
	 */
	private OpenTypeReader findFallbackReader(Font font)
	{
		// Two passes over the lists, each in the order flag C, then neither flag, then flag B. The
		// first pass needs a style match through selectReader; the second takes any reader at all.
		// Flag-B families are tried last in both passes.
		OpenTypeReader returnVal = null;
		if (null != secondFamilies) {
			for (int i = 0, iMax = secondFamilies.size(); i < iMax; i++) {
				OpenTypeFontFamily fontFamily = secondFamilies.get(i);
				returnVal = fontFamily.selectReader(font);
				if (null != returnVal)
					return returnVal;
			}
		}
		if (null != otherFamilies) {
			for (int i = 0, iMax = otherFamilies.size(); i < iMax; i++) {
				OpenTypeFontFamily fontFamily = otherFamilies.get(i);
				returnVal = fontFamily.selectReader(font);
				if (null != returnVal)
					return returnVal;
			}
		}
		if (null != firstFamilies) 
		{
			for (int i = 0, iMax = firstFamilies.size(); i < iMax; i++) {
				OpenTypeFontFamily fontFamily = firstFamilies.get(i);
				returnVal = fontFamily.selectReader(font);
				if (null != returnVal)
					return returnVal;
			}
		}
		if (null != secondFamilies) {
			for (int i = 0, iMax = secondFamilies.size(); i < iMax; i++) {
				OpenTypeFontFamily fontFamily = secondFamilies.get(i);
				returnVal = fontFamily.getAnyReader();
				if (null != returnVal)
					return returnVal;
			}
		}
		if (null != otherFamilies) {
			for (int i = 0, iMax = otherFamilies.size(); i < iMax; i++) {
				OpenTypeFontFamily fontFamily = otherFamilies.get(i);
				returnVal = fontFamily.getAnyReader();
				if (null != returnVal)
					return returnVal;
			}
		}
		if (null != firstFamilies) {
			for (int i = 0, iMax = firstFamilies.size(); i < iMax; i++) {
				OpenTypeFontFamily fontFamily = firstFamilies.get(i);
				returnVal = fontFamily.getAnyReader();
				if (null != returnVal)
					return returnVal;
			}
		}
		return null;
	}

	/**
	 * Loop through the passed in list of FontMaps and return the first match for parameter font
	 */
	private OpenTypeReader findReaderInMaps(List<Map<String, OpenTypeFontFamily>> fontMaps, Font font)
	{
		if (null == fontMaps || null == font) { return null; }
		int i, iMax = fontMaps.size();
		for (i = 0; i < iMax; i++)
		{
			OpenTypeFontFamily fontFamily = null;
			Map<String, OpenTypeFontFamily> fontMap = fontMaps.get(i);
			// The family name is taken in English, so map keys must be English family names for
			// lookups to match.
			String fontFamilyName = font.getFamily(Locale.ENGLISH);
			fontFamily = fontMap.get(fontFamilyName);
			if (null != fontFamily)
			{
				// A map entry counts only if the family's own name, from its first non-null
				// reader, equals the key exactly.
				if (fontFamilyName.equals(fontFamily.getFamilyName()))
				{
					OpenTypeReader tempreader = fontFamily.selectReader(font);
					if (null != tempreader)
						return tempreader;
				}
			}
		}
		return null;
	}
	
	private List<Map<String, OpenTypeFontFamily>> extraFontMaps = null;  // placeholder fonts
	private List<Map<String, OpenTypeFontFamily>> systemFontMaps = null;	// system font path
	private List<Map<String, OpenTypeFontFamily>> javaFontMaps = null;  // java font directory
	private List<OpenTypeFontFamily> firstFamilies = null;
	private List<OpenTypeFontFamily> secondFamilies = null;
	private List<OpenTypeFontFamily> otherFamilies = null;

	/**
	 * Guarded by the synchronized initialize method; the list fields are written only inside it.
	 */
	private boolean initialized = false;
	
	// We will cache Font Readers for now
	private Map<Font, OpenTypeReader> readerCache = new ConcurrentHashMap<Font, OpenTypeReader>();
	
	private static final OpenTypeFontManager INSTANCE = new OpenTypeFontManager();
}
