package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>This class manages a set of {@link LogicalFont logical font} objects.</p>
 *
 * <p>The manager keeps one entry per typeface name and asks that entry for
 * the logical font matching the requested attributes.</p>
 */
public final class FontManager
{
	/**
	 * Written into every saved font. The load methods read this value and ignore it.
	 */
	public static short formatVersion = 1;
private final ArrayList<LogicalFontGroup> typeFaces = new ArrayList<LogicalFontGroup>();

	/**
	 * Font default flags
	 */
	final int FAMILY_MASK = FontDesc.FAMILY_DECORATIVE + FontDesc.FAMILY_SCRIPT + FontDesc.FAMILY_MODERN + FontDesc.FAMILY_SWISS + FontDesc.FAMILY_ROMAN;
	final int PITCH_MASK = 0x0F;
	/**
	 * PITCH_FAMILY_DEFAULT, PITCH_MASK and FAMILY_MASK are not used by the methods shown here.
	 */
	final int PITCH_FAMILY_DEFAULT = 0xA000000F;

	/**
	 * Lower-cased family names of the fonts installed on the system.
	 */
	private static final Set<String> installedFamilyNames;
		
	static {
		// Read once when the class loads. Fonts installed later are not seen.
		String fonts[] = GraphicsEnvironment.
			getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

		Set<String> set = new HashSet<String>(fonts.length);

		for (String font : fonts) {
			set.add(font.toLowerCase());
        }
		installedFamilyNames = set;
	}

	public static boolean isInstalledFamily(String familyName)
	{
		// The match ignores case because all names were stored in lower case. A null familyName
		// throws NullPointerException.
		return installedFamilyNames.contains(familyName.toLowerCase());
	}


    /**
     * <p>This finds a logical font corresponding to the given set of parameters,
     * creating the entry for the typeface if it does not exist yet.</p>
     *
     * @param faceName the name of the typeface
     * @param family the <tt>Family</tt> of the typeface
     * @param pitch the <tt>Pitch</tt> of the typeface
     * @return the logical font, or null if no entry is available
     */
    public LogicalFont getLogicalFont(String faceName, LogicalFont.Family family, 
            LogicalFont.Pitch pitch, int theSizeInTwips,
            boolean isItalic, boolean isUnderline, boolean isStruckout, int theWeight)
    {
        // Entries are looked up by face name only. Family and pitch matter only when a new entry
        // is created.
        LogicalFontGroup mapendry = findOrCreateEntry(faceName, family, pitch);
        if (mapendry == null)
        {
            return null;
        }
        return mapendry.getOrCreateFont(theSizeInTwips, isItalic, isUnderline, isStruckout, theWeight);
    }
	
	public LogicalFont getLogicalFont(FontDesc fontDesc)
	{
		boolean c_isItalic = ((fontDesc.effects & FontDesc.EFFECT_ITALIC) != 0);
		boolean c_isUnderline = ((fontDesc.effects & FontDesc.EFFECT_UNDERLINE)!=0);
		boolean c_isStruckout = ((fontDesc.effects & FontDesc.EFFECT_STRIKEOUT)!=0);
		int c_weight = fontDesc.weight;
		
		String c_faceName = fontDesc.faceName;
		
		int c_size = fontDesc.size;
		
		// split the pitch and family
		LogicalFont.Pitch pitch = LogicalFont.Pitch.fromValue(fontDesc.pitchAndFamily & 0x000F);
		LogicalFont.Family family = LogicalFont.Family.fromValue((fontDesc.pitchAndFamily) & 0x00F0);
		
		// This overload ignores mask and uses every field as it stands, including the 0 and ""
		// defaults.
		return getLogicalFont(c_faceName, family, pitch, c_size,
					c_isItalic, c_isUnderline, c_isStruckout, c_weight);
	}
	
	public LogicalFont getLogicalFont(FontDesc fontDesc, LogicalFont defaultFont)
	{
		// Every property that is not set in fontDesc's mask is taken from defaultFont.
		assert(defaultFont != null);
		
		boolean c_isItalic = false;
		boolean c_isUnderline = false;
		boolean c_isStruckout = false;
		int c_weight = FontDesc.WEIGHT_NORMAL;// regular default
		
		
		String c_faceName;
		LogicalFont.Pitch pitch;
		LogicalFont.Family family;
		
		// Face name, pitch and family come together either from fontDesc or from defaultFont.
		if ((fontDesc.mask & FontDesc.MASK_FACE_NAME) > 0)
		{
			c_faceName = fontDesc.faceName;
			
			// split the pitch and family
			pitch = LogicalFont.Pitch.fromValue(fontDesc.pitchAndFamily & 0x000F);
			family = LogicalFont.Family.fromValue((fontDesc.pitchAndFamily) & 0x00F0);
		}
		else
		{
			c_faceName = defaultFont.getFaceName();
			pitch = defaultFont.getPitch();
			family = defaultFont.getFamily();
		}
		
		int c_size;
		if ((fontDesc.mask & FontDesc.MASK_SIZE) != 0)
		{
			c_size = fontDesc.size;
		}
		else
		{
			c_size = defaultFont.getSize();
		}		

		if ((fontDesc.mask & FontDesc.MASK_WEIGHT) > 0)
		{
			c_weight = fontDesc.weight;
		}
		else
		{
			c_weight = defaultFont.getWeight();
		}		
	
		if ((fontDesc.mask & FontDesc.MASK_ITALIC) > 0)
		{
			c_isItalic = ((fontDesc.effects & FontDesc.EFFECT_ITALIC) != 0);
		}
		else
		{
			c_isItalic = defaultFont.isItalic();
		}

		if ((fontDesc.mask & FontDesc.MASK_UNDERLINE) > 0)
		{
			c_isUnderline = ((fontDesc.effects & FontDesc.EFFECT_UNDERLINE)!=0);
		}		
		else
		{
			c_isUnderline = defaultFont.isUnderline();
		}

		if ((fontDesc.mask & FontDesc.MASK_STRIKEOUT) > 0)
		{
			c_isStruckout = ((fontDesc.effects & FontDesc.EFFECT_STRIKEOUT)!=0);
		}		
		else
		{
			c_isStruckout = defaultFont.isStruckOut();
		}	
		
		return getLogicalFont(c_faceName, family, pitch, c_size,
				c_isItalic, c_isUnderline, c_isStruckout, c_weight);
	}	

    /**
     * <p>This finds the entry for the face name.  If an entry does not 
     * exist it creates one.</p>
     *
     * @param faceName the name of the typeface
     * @param family the <tt>Family</tt> of the typeface
     * @param pitch the <tt>Pitch</tt> of the typeface
     * @return the existing or new entry
     */
    private LogicalFontGroup findOrCreateEntry(String faceName, LogicalFont.Family family, 
            LogicalFont.Pitch pitch)
    {
        LogicalFontGroup fe = findEntry(faceName);
        if (fe!= null)
        {
            return fe;
        }
        return createEntry(faceName, family, pitch);
    }

    /**
     * <p>Find an entry using the given name comparison.</p>
     *
     * @param faceName The name of the font whose entry we are searching for
     * @return The entry matching the given name, or null.
     */
    LogicalFontGroup findEntry(String faceName)
    {
        // Linear search. The first entry whose name matches wins, so entries are checked in the
        // order they were created.
        Iterator<LogicalFontGroup> it = ((ArrayList<LogicalFontGroup>) (ArrayList) typeFaces).iterator();
        while (it.hasNext())
        {
            LogicalFontGroup ff = it.next();
            if (ff.matchesName(faceName))
            {
                return ff;
            }
        }
        return null;
    }

    /**
     * <p>Creates a new entry for the face name and adds it to this manager.</p>
     *
     * @param faceName the name of the typeface
     * @param family the <tt>Family</tt> of the typeface
     * @param pitch the <tt>Pitch</tt> of the typeface
     * @return the new entry
     */
    LogicalFontGroup createEntry(String faceName, LogicalFont.Family family, 
            LogicalFont.Pitch pitch)
    {
        LogicalFontGroup f = new LogicalFontGroup(faceName, family, pitch);
        ((ArrayList) typeFaces).add(f);
        return f;
    }

	/**
	 * <p>Save a logical font.</p>
	 *
	 * @param archive the archive to save to
	 * @param font the logical font to be saved
	 */
	public void save(final IOutputArchive archive, final LogicalFont font) throws ArchiveException 
	 {
		writeFont(archive, font);
	 }

	/**
	 * <p>Save a logical font.</p>
	 *
	 * @param archive the archive to save to
	 * @param font the logical font to be saved
	 */
	public void save(final ITslvOutputRecordArchive archive, final LogicalFont font) throws ArchiveException 
	 {
		// The tag and version written here must match the loadNextRecord call in load. Save uses
		// version 1 and load accepts up to 101.
		archive.startRecord(8, 0x700, 1);
		writeFont(archive, font);
		archive.endRecord();
	 }
	
	private void writeFont(final IOutputArchive archive, final LogicalFont font) throws ArchiveException 
	{
		archive.storeString(font.getFaceName());
		archive.storeEnum(font.getFamily().getValue());
		archive.storeEnum(font.getPitch().getValue());
		archive.storeEnum(FontManager.formatVersion);
		// Size is written twice: truncated to points (twips / 20) and in full twips at the end.
		// For example, 230 twips is stored as 11 and then 230.
		archive.storeInt16u(font.getSize()/20);
		archive.storeInt16u(font.isItalic() ? 1 : 0);
		archive.storeInt16u(font.isUnderline() ? 1 : 0);
		archive.storeInt16u(font.isStruckOut() ? 1 : 0);
		archive.storeInt16u(font.getWeight());
		// Readers take this full value, so sizes that are not a whole number of points survive a
		// round trip.
		archive.storeInt32(font.getSize());
	}
	 
	/**
	 * <p>Load a logical font.</p>
	 *
	 * @param archive the archive to load from
	 */
	public LogicalFont load(final ITslvInputRecordArchive archive) throws ArchiveException 
	{
		archive.loadNextRecord(8, 0x700, 101);
		String faceName = archive.loadString();
		LogicalFont.Family family = LogicalFont.Family.fromValue(archive.loadEnum());
		LogicalFont.Pitch pitch = LogicalFont.Pitch.fromValue(archive.loadEnum());
		// Reads past formatVersion without checking it.
		archive.loadEnum();
		// The points value is read so the stream stays aligned. The font is built from directSize
		// instead.
		int size = 20*archive.loadInt16u();
		boolean isItalic = 0 != archive.loadInt16u();
		boolean isUnderline = 0 != archive.loadInt16u();
		boolean isStruckout = 0 != archive.loadInt16u();
		int defaultWeight = archive.loadInt16u();
		int directSize = archive.loadInt32();
		// Skips any fields added later to the record, so newer data can still be read.
		archive.skipRestOfRecord();
		return getLogicalFont(faceName, family, pitch, directSize, isItalic, isUnderline, isStruckout, defaultWeight);
	}
	/**
	 * <p>Load a logical font.</p>
	 *
	 * @param archive the archive to load from
	 */
	public LogicalFont load(final IInputArchive archive) throws ArchiveException 
	{
		// Reads the same layout as writeFont but without a record frame, so it must pair with
		// save(IOutputArchive, ...).
		String faceName = archive.loadString();
		LogicalFont.Family family = LogicalFont.Family.fromValue(archive.loadEnum());
		LogicalFont.Pitch pitch = LogicalFont.Pitch.fromValue(archive.loadEnum());
		archive.loadEnum();
		int size = 20*archive.loadInt16u();
		boolean isItalic = 0 != archive.loadInt16u();
		boolean isUnderline = 0 != archive.loadInt16u();
		boolean isStruckout = 0 != archive.loadInt16u();
		int defaultWeight = archive.loadInt16u();
		int directSize = archive.loadInt32();
		return getLogicalFont(faceName, family, pitch, directSize, isItalic, isUnderline, isStruckout, defaultWeight);
	}

}
