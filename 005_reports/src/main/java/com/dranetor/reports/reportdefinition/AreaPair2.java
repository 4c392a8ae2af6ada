package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * An ordered pair consisting of area data and section index. Pairs are
 * ordered by area data first and by section index second.
 */
public final class AreaPair2
implements Comparable
{
    /** Commonly used Instances */
    public static final AreaPair2 topAreaPair = new AreaPair2(AreaData.pageHeader, 0);
    public static final AreaPair2 pageHeaderPair = new AreaPair2(AreaData.pageFooter, 0);
    public static final AreaPair2 groupHeaderPair = new AreaPair2(AreaData.reportHeader, 0);
    public static final AreaPair2 detailPair = new AreaPair2(AreaData.reportFooter, 0);
    public static final AreaPair2 groupFooterPair = new AreaPair2(AreaData.groupHeader, 0);
    public static final AreaPair2 pageFooterPair = new AreaPair2(AreaData.groupFooter, 0);
    public static final AreaPair2 bottomAreaPair = new AreaPair2(AreaData.detailSection, 0);

    /** The area data; the more significant element of the key */
    private AreaData areaKind = null;

    /** The section index; the less significant element of the key */
    private int sectionIndex = 0;

    /** The cached hash code */
    private int cachedHash;

    /**
     * Creates a complete area pair.
     *
     * @param top the area data of the pair.
     * @param secIndex the section index of the pair.
     */
    public AreaPair2(AreaData top, int secIndex)
    {
        // may be null.
        this.areaKind = top;
        // Zero means the hash has not been computed yet. hashCode fills it in on first use.
        this.sectionIndex = secIndex;
        cachedHash = 0;
    }

    /**
     * Creates a complete AreaPair from the parts of its area data and a
     * section index.
     *
     * @param outer section index of the pair.
     */
    public AreaPair2(AreaPairKind fixed, int level, boolean index, int outer)
    {
        // Builds a new AreaData from the three parts and pairs it with the section index.
        this(new AreaData(fixed, level, index), outer);
    }

    /**
     * Returns true if the specified object is a AreaPair2 with identical
     * content.
     *
     * @param object the AreaPair2 to compare to this one.
     * @return true if the specified object is a AreaPair2 with identical
     *     content.
     */
    public boolean equals(Object object)
    {
        if (this == object)
        {
            // We are identical.
            return true;
        }

        if (object == null || getClass() != object.getClass())
        {
            return false;
        }

        AreaPair2  ap = (AreaPair2)object;
        // Area data is compared with its own equals, so this pair's area data must not be null
        // here.
        return (this.sectionIndex == ap.sectionIndex &&
            this.areaKind.equals(ap.areaKind));
    }

    /**
     * Returns a hashcode for this object.
     *
     * @return a hashcode for this object.
     */
    public int hashCode()
    {
        // A pair whose real hash is 0 is recomputed on every call. The result is the same each
        // time, so only speed is affected.
        if (cachedHash == 0)
        {
            // Cache the hashcode.
            cachedHash =  17 * areaKind.hashCode() + sectionIndex;
        }

        return cachedHash;
    }

    /**
     * Returns true if the area kind of the given parameter is the same as the
     * area kind of this.
     *
     * @param pair AreaPair to be compared
     * @return true if the area kind of the given parameter is the same as the
     *     area kind of this.
     */
     public boolean isSameArea(AreaPair2 pair)
    {
        // Only the area data is compared; the section index is ignored. The area data of this pair
        // must not be null.
        return areaKind.equals(pair.areaKind);
    }

    /**
     * Compares this with the given parameter, first comparing area kinds.
     * If the area kinds are the same, then the sectionIndex is considered.
     *
     * @param o the object to be compared
     * @return 0 if this and given object are equal, -1 if this one is less than
     *     given one, or 1 if this one is greater than the given one.
     * @throws NullPointerException if given object is null.
     */
    public int compareTo(Object o)
    {
        AreaPair2 pair = (AreaPair2)o;
        
        // Area data decides the order. The section index only breaks ties, so pairs for one area
        // stay together when sorted.
        int retval = this.areaKind.compareTo(pair.areaKind);
        if (retval != 0)
        {
            return retval;
        }

        // Area Kinds are identical
        if (sectionIndex != pair.sectionIndex)
        {
            // This uses a comparison rather than subtraction, so extreme indexes cannot overflow
            // into the wrong sign.
            return ((sectionIndex < pair.sectionIndex) ? -1 : 1);
        }
        
        // Equal
        return 0;
    }

    /**
     * Produces a user-readable String for this AreaPair2.
     *
     * @return a user-readable String for this AreaPair2.
     */
    public String toString()
    {
        // The section index is shown as lower-case letters after the area text. For example, index
        // 0 adds "a" and index 27 adds "ab".
        return areaKind.toString() + sectionName(sectionIndex, false);
    }

    /**
     * Returns the sectionIndex for this object.
     *
     * @return the sectionIndex for this object.
     */
     public int getSectionIndex()
    {
        return sectionIndex;
    }

    /**
     * Returns the AreaData for this object.
     *
     * @return the AreaData for this object.
     */
    public AreaData getAreaPairKind()
    {
        return areaKind;
    }

    /**
     * Delegates to {@link AreaData#getSortKey()}.
     */
    public SectionKey getArea()
    {
        return areaKind.getSortKey();
    }

    /**
     * Delegates to {@link AreaData#isHeaderPosition()}.
     */
    public boolean isFirstPage()
    {
        return areaKind.isHeaderPosition();
    }

    /**
     * Delegates to {@link AreaData#isPageHeader()}.
     */
    public boolean isRepeating()
    {
        return areaKind.isPageHeader();
    }

    /**
     * Delegates to {@link AreaData#isPageFooter()}.
     */
    public boolean isHidden()
    {
        return areaKind.isPageFooter();
    }

    /**
     * Delegates to {@link AreaData#isGroupHeader()}.
     */
    public boolean isSuppressed()
    {
        return areaKind.isGroupHeader();
    }

    /**
     * Delegates to {@link AreaData#isGroupFooter()}.
     */
    public boolean isKeepTogether()
    {
        return areaKind.isGroupFooter();
    }

    /**
     * Delegates to {@link AreaData#isDetailHeader()}.
     */
    public boolean isNewPageBefore()
    {
        return areaKind.isDetailHeader();
    }

    /**
     * Delegates to {@link AreaData#isDetailFooter()}.
     */
    public boolean isNewPageAfter()
    {
        return areaKind.isDetailFooter();
    }

    /**
     * Delegates to {@link AreaData#getLevel()}.
     */
    public AreaPairKind getAlignment()
    {
        return areaKind.getLevel();
    }

    /**
     * Delegates to {@link AreaData#getIndex()}.
     */
    public int getColumn()
    {
        return areaKind.getIndex();
    }

    /**
     * Delegates to {@link AreaData#isPageLevel()}.
     */
    public boolean isLocked()
    {
        return areaKind.isPageLevel();
    }

    /**
     * Delegates to {@link AreaData#isGroupLevel()}.
     */
    public boolean isMirrored()
    {
        return areaKind.isGroupLevel();
    }

    /**
     * Delegates to {@link AreaData#isReportLevel()}.
     */
    public boolean isEmpty()
    {
        return areaKind.isReportLevel();
    }

    /**
     * Delegates to {@link AreaData#isSortable()}.
     */
    public boolean getPosition()
    {
        return areaKind.isSortable();
    }

    /**
     * Column and section index share the 1000 slots inside one rank. The largest is 24 + 39 * 25 =
     * 999, so no key spills into the next rank.
     */
    private static final int SECTION_TYPE_WITHIN_ALIGNMENT = 25;
    private static final int  SECTION_SPACE = 1000;

    /**
     * Returns an integer that will place the sections in the indicated order.
     *
     * @return an integer that will place the sections in the indicated order.
     */
    public int getOrderKey()
    {
        int o = 0;
        boolean isHead = isFirstPage();
        // Headers for values 2, 1 and 3 rank before value 4. Footers follow in mirrored order 3,
        // 1, 2, so header and footer pairs nest around value 4.
        switch (getAlignment().ordinal())
        {
            case 1:
                o = isHead ? 2 : 7;
                break;
            case 2:
                o = isHead ? 1 : 8;
                break;
            case 3:
                o = (isHead ? 3 : 5);
                break;
            case 4:
                o = 4;
                break;
            default:
                // Returning 0 sorts an unknown alignment before every valid key, since the
                // smallest valid key is 1000.
                CrystalAssert.check(false, "Unexpected AreaPairKind");
                return 0;
        } // End of switch(getAlignment().ordinal()) statement

        // For example, rank 2, column 3 and section index 2 give 2000 + 3 + 2 * 25 = 2053. Columns
        // repeat every 25 and section indexes every 40, so such pairs share a key.
        o = (o * SECTION_SPACE +
             (getColumn() % SECTION_TYPE_WITHIN_ALIGNMENT) +
             ((sectionIndex % 40) * SECTION_TYPE_WITHIN_ALIGNMENT));

        return o;
    }

    /**
     * Returns letters that can be used to represent a section.
     *
     * @param sectionIdx the section index.
     * @param caps true if upper case letters are preferred.
     * @return letters in "aa", "A", or similar format.
     */
    static String sectionName(int sectionIdx, boolean caps)
    {
        // Letters work like spreadsheet column names: 0 gives "a", 25 gives "z", 26 gives "aa" and
        // 27 gives "ab".
        final int base = 'z' - 'a' + 1;
        int aChar;
        if (caps)
        {
            aChar = 'A';
        }
        else
        {
            aChar = 'a';
        }
        String s = new String();
        int sectionN = sectionIdx;
        do
        {
            int	cVal = sectionN % base;
            s = new Character((char)(aChar + cVal)) + s;
            sectionN /= base;
        } while (sectionN > base);
        
        CrystalAssert.check(sectionN >= 0 && sectionN <= base, "Failed Assert: sectionN >= 0 && sectionN <= base");
        
        // The leading letter counts from 1, so a remainder of 1 adds 'a' in front.
        if (sectionN > 0)
        {
            s = new Character((char)(aChar + sectionN - 1)) + s;
        }

        return s;
    }

    public void write(ITslvOutputRecordArchive writer)
        throws ReportException, ArchiveException
    {
        writer.startRecord(157,
                 1792,
                 1);
        
        // Fields must stay in the order read() takes them back: area data first, then section
        // index.
        this.areaKind.writeTo(writer);
        
        writer.storeInt32(this.sectionIndex);
        
        writer.endRecord ();
    }

    public static AreaPair2 read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
    {
        reader.loadRecord(157,
                 1792,
                 101);
        
        // The order matches write(): area data, then the section index.
        AreaData areaPairKind = AreaData.read(reader);
        int sectionIndex = reader.loadInt32();
        
        reader.skipRestOfRecord ();
        
        return new AreaPair2(areaPairKind, sectionIndex);
    }
}
