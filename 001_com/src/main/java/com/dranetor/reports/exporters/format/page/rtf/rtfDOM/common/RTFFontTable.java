package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.dranetor.reports.common.logging.LogLevel;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>Font table</p>
 */
public class RTFFontTable extends RTFWritableBase
{
	/** our font collection; sorted (see font compareTo) */
	private Set<RTFFont> fonts = null;
	
	/** 
	 * <p>sorted array snapshot of the font collection, used for binary search</p>
	 */
	private Object[] sortedFonts = null;
	
	/** current font for the current context, NB: may be invalid */
	private RTFFont currentFont = null;
	
	/** the default font is Times New Roman... */
	private final RTFFont defaultFont;
	
	/**
	 * Maps allocated numbers of table fonts to those fonts. Number 0, the current font, is not
	 * stored here.
	 */
	private Map<Integer, RTFFont> fontsByNumber = null;
	
	/** of course each font table needs a back-pointer to the document */
	protected IRTFDocument document = null;
	
    /** late-bind font number allocator */
	private FontAllocator allocator;
	
	class FontAllocator implements RTFFont.IFontNumberAllocator
	{
		private int nextNumber;
		
		private final int firstNumber;
		
		private final int defaultNumber;
		
		final RTFFontTable owner;
		
		private FontAllocator(RTFFontTable owner, int first, int other)
		{
			this.owner = owner;
			this.firstNumber = first;
			this.nextNumber = first;
			this.defaultNumber = other;
		}
		
		private void reset()
		{
			nextNumber = this.firstNumber;
		}
		
		public int allocate(RTFFont font) throws IllegalAccessException
		{
			// The current font is recognised by identity and always gets the default number.
			if (font == owner.getCurrentFont())
				return defaultNumber;
			
			// only font numbers for valid fonts need apply!
			if (!fonts.contains(font))
				throw new IllegalAccessException();
			
			// a member of the font table simply gets the next number
			return nextNumber++;
		}
	}

	/**
	 * <p>The constructor just initializes the default font to be used when
	 * font information is not specified.</p> 
	 */
	public RTFFontTable()
	{
		defaultFont = new RTFFont(RTFFont.RTFFontFamily.ROMAN, 0, 2, "Times New Roman");
	}
	
	/**
	 * <p>called at the very start an empty font table is created and 
	 * the document establishes a back-pointer</p>
	 */
	public boolean initialize(IRTFDocument owningDocument)
	{
		document = owningDocument;
		
		// create a new font set
		fonts = new TreeSet<RTFFont>();
		// The snapshot is set to null whenever the set changes and is rebuilt on demand by
		// ensureSorted.
		sortedFonts = null;
		
		// create a new current font with the default settings
		currentFont = new RTFFont(defaultFont);
		
		// create a LUT for fast numeric-index --> font lookups...
		fontsByNumber = new Hashtable<Integer, RTFFont>();

        // create a late-bind allocator with the first actual font number set to be 1
        // the current font has font number zero
        allocator = new FontAllocator(this, 1, 0);
        try
        {
            currentFont.allocateNumber(allocator);
        }
        catch (IllegalAccessException exc)
        {
            document.getLogger().logThrowable("initializeFontTable():", exc);
            return false;
        }
		return true;
	}
	
	/** 
	 * <p>drops all references held by the font table</p>
	 */
	public void release()
	{
		// clear the font table
		fonts = null;
		sortedFonts = null;
		
		// and drop the reference to the current font...
		currentFont = null;
		
		fontsByNumber = null;
	}

	/** get the index of the font instance passed as a parameter
	 * 
	 * @param  f the RTFFont instance to search for
	 * @return the index of the font in the sorted fonts or -1 if not found
	 */
	public int indexOf(RTFFont f)
	{
		// A font matching the current font by settings returns 0 before the table is searched.
		if (null != currentFont && currentFont.sameAs(f))
			return 0;
		else if (fonts.contains(f))
		{
		    ensureSorted();
			return Arrays.binarySearch(sortedFonts, f);
		}
		return -1;
	}
	
	/**
	 * <p>return the font number</p>
	 *
	 * <p>the current font has number 0; fonts not in the table yield -1</p>
	 */
	public int getFontNumber(RTFFont font)
	{
		// A font equal to the current font always yields 0, even if an equal font is also in the
		// table.
		if (null != currentFont && currentFont.sameAs(font))
			return 0;
		else if (fonts.contains(font))
		{
		    ensureSorted();
			// The array comes from the TreeSet, so it is already ordered by compareTo, as
			// binarySearch requires.
			int p = Arrays.binarySearch(sortedFonts, font);
			if (p >= 0)
				return ((RTFFont) sortedFonts[p]).getFontNumber();
		}
		return -1;
	}

	/**
	 * <p>get a font by its numeric index</p>
	 * 
	 * <p>implemented by using a LUT</p>
	 * 
	 * @param n the number of the font to get
	 * @return the corresponding RTFFont number or null if no such font exists
	 */
	public RTFFont getFont(int n)
	{
		if ( 0 == n )
			return currentFont;
		return fontsByNumber.get(new Integer(n));
	}

    /**
     * <p>Add a font to the font inventory, if the font isn't already there; a mutable
     * font is added as an immutable copy.</p>
     * <p>The font number is assigned by the allocator that was plugged in during the
     * initialization phase.</p>
     *  
     * @param font the font to add
     * @return the font number in the table of the font or -1 if there was some problem adding it
     */
    public int addFont(RTFFont font)
	{
		int fontId = getFontNumber(font);
		if (fontId >= 0)
			return fontId;
        
        /* fixup any mutable or temporary fonts */
        RTFFont f = font;
		// The set stores an immutable copy of a mutable font. Later setter calls on the caller's
		// object then cannot change a font's sort position inside the TreeSet. An already
		// immutable font is stored as is.
		if (!font.isImmutable())
			f = font.asImmutable();
        
		boolean logDebug = document.getLogger().isEnabled(LogLevel.DEBUG);
		if (logDebug)
		{
			document.getLogger().logDebugMessage("FontTable:addFont()");
			document.getLogger().logDebugMessage(font.toString());
		}
		
        /* insert the new font into the set; we can then fixup the allocated font number */
		if (fonts.add(f))
		{
			// The font must be in the set before numbering, because the allocator rejects fonts
			// that are not members.
			sortedFonts = null;
			try
			{
                f.allocateNumber(allocator);
                fontsByNumber.put(new Integer(f.getFontNumber()), f);
                fontId = f.getFontNumber();
			}
			catch (IllegalAccessException exc)
			{
				document.getLogger().logThrowable("addFont():", exc);

                /* undo the new append, and return -1 to indicate failure */
                fonts.remove(f);
                fontId = -1;
			}
		}
		return fontId;
	}

	/**
	 * <p>set this font as the current font</p>
	 * @param f the font to set as current
	 */
	public void setCurrentFont(RTFFont f)
	{
		if (null == f)
			return;
		// The settings are copied into the existing object, so its number 0 and the allocator's
		// identity check still hold.
		currentFont.copyFrom(f);
	}

    /**
     * set the family/charset/pitch/name of the current font context
     * 
     * @param family
     * @param charset
     * @param pitch
     * @param name
     */
    public void setCurrentFontProperties(RTFFont.RTFFontFamily family, int charset, int pitch, String name)
    {
        currentFont.copyFrom(
            new RTFFont(family, charset, pitch, name));
    }
    
	/**
	 * <p>get the current font set on this font table</p>
	 * 
	 * @return the current RTF font
	 */
	public RTFFont getCurrentFont()
	{
		return currentFont;
	}
	
	/**
	 * <p>clear all fonts and make the default font the current font again</p> 
	 */
	public void resetFonts()
	{
		fonts.clear();
        fontsByNumber.clear();
        sortedFonts = null;
        allocator.reset();
        currentFont.copyFrom(defaultFont);
	}
	
	/**
	 * <p>count of fonts, including the current font</p> 
	 * @return the number of fonts
	 */
	public int getFontCount()
	{
		// Plus one for the current font, which is not held in the set.
		return fonts.size() + 1;
	}
	
	public RTFFont getFontAt(int index)
	{
		if (index < 0 || index >= fonts.size())
			return null;
        ensureSorted();
		return (RTFFont) sortedFonts[index];
	}

	
	public int getFontNumberAt(int index)
	{
		if (index < 0 || index >= fonts.size())
			return -1;
        ensureSorted();
		RTFFont font = (RTFFont) sortedFonts[index];
		return font.getFontNumber();
	}
	
    public void writeTo(IRTFWriter crtf) throws IOException
	{
		// Nothing is written when no font was added and the current font still matches the
		// default.
		if (getFontCount() == 1 && !hasCustomFonts()) 
			return;
		
		// write the font table info
		crtf.openGroupWithControlWord("\\fonttbl");
		
		/* the current font is always written first */
		currentFont.writeTo(crtf);

		document.getLogger().logInfo("writing font table");
		boolean logDebug = document.getLogger().isEnabled(LogLevel.DEBUG);
		if (logDebug)
			document.getLogger().logDebugMessage(document.getBuilder() 
				.append("numFonts=")
				.append(fonts.size()));
		
        ensureSorted();
		// Entries are written in sorted order, not number order. Each entry carries its own \fN,
		// which is what readers match against.
		for (int i=0; i<sortedFonts.length; ++i)
		{
			RTFFont font = (RTFFont) sortedFonts[i];
			if (logDebug)
				document.getLogger().logDebugMessage(document.getBuilder()
					.append(" font[").append(i).append("] = ")
					.append(font.toString()));
			font.writeTo(crtf);
		}
		
		// and end the font table
		crtf.closeGroup();
	}
	
	/** whether the current font differs from the default font */
	protected boolean hasCustomFonts()
	{
		return !currentFont.sameAs(defaultFont);
	}
	
    /** build the sorted array snapshot if needed */
    private void ensureSorted()
    {
        if (null == sortedFonts)
            sortedFonts = fonts.toArray();
    }
}
