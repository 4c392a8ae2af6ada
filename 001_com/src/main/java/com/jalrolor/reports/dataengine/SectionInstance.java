package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.reportdefinition.SectionCode;

/**
 * Represents a report section at a certain location in the report. Immutable.
 */
public final class SectionInstance implements Comparable
{

    /**
     * The largest print record number (Integer.MAX_VALUE).
     */
    public static final int MAX_PRINT_RECORD_NUMBER = 2147483647;

    /**
     * One below MAX_PRINT_RECORD_NUMBER, i.e. 2147483646.
     */
    public static final int MAX_PRINT_RECORD_NUMBER_BELOW = MAX_PRINT_RECORD_NUMBER - 1;

    /**
     * A section that is greater then any other instance.
     */
    public static final SectionInstance MAX_INSTANCE = new SectionInstance(Integer.MAX_VALUE,
                                                                             SectionCode.HEADER_AREA_CODE, 0);

    /**
     * A section that is less then any other instance.
     */
    public static final SectionInstance MIN_INSTANCE = new SectionInstance(0, SectionCode.HEADER_AREA_CODE, 0);

    /**
     * Integer.MAX_VALUE here, as used by MAX_INSTANCE, makes isPrintable return false.
     */
    private final int printRecordNumber;

    private final SectionCode sectionCode;

    // if a section can occur repeatly (e.g. details section),
    // distinguish the section by its position in relative detail section.
    private final int detailCopyNumber;

    // -1 when no hierarchy level is used, otherwise >= 0.
    private final int hierarchyLevel;

    /**
     * Constructor.
     * 
     * @param printRecordNumber
     */
    public SectionInstance(int printRecordNumber, SectionCode sectionCode, int detailCopyNumber)
    {
        this.printRecordNumber = printRecordNumber;
        this.sectionCode = sectionCode;
        this.detailCopyNumber = detailCopyNumber;
        this.hierarchyLevel = -1;
    }

    /**
     * Constructor.
     * 
     * @param printRecordNumber
     */
    public SectionInstance(int printRecordNumber, SectionCode sectionCode, int detailCopyNumber, int hierarchyLevel)
    {
        this.printRecordNumber = printRecordNumber;
        this.sectionCode = sectionCode;
        this.detailCopyNumber = detailCopyNumber;
        this.hierarchyLevel = hierarchyLevel;

    }

    public int getPrintRecordNumber ()
    {
        return this.printRecordNumber;
    }

    public int getDetailCopyNumber ()
    {
        return detailCopyNumber;
    }

    public SectionCode getSectionCode ()
    {
        return this.sectionCode;
    }

    // -1 when no hierarchy level is used, otherwise >= 0.
    public int getHierarchyLevel ()
    {
        return hierarchyLevel;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals (Object other)
    {
        // if other object not there at all, can't equal us.
        if (other == null)
            return false;

        if (!(other instanceof SectionInstance))
            return false;

        final SectionInstance rhs = (SectionInstance)other;

        // Equal only when print record number, section code, detail copy number and hierarchy
        // level all match.
        if ((this.printRecordNumber == rhs.printRecordNumber) && (this.sectionCode.equals(rhs.sectionCode))
            && (this.detailCopyNumber == rhs.detailCopyNumber))
        {
            // both instances must either use hierarchy levels or not.
            CrystalAssert.assertTrue((this.hierarchyLevel == -1) && (rhs.hierarchyLevel == -1) || this.hierarchyLevel >= 0
                                     && rhs.hierarchyLevel >= 0);
            return (this.hierarchyLevel == rhs.hierarchyLevel);
        }

        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode ()
    {
        // Mixes the same four fields that equals compares. Example: print record 1, detail copy 2,
        // level -1 and section code hash h give (37*(37*17+1)+h)*577+117 = (23310+h)*577+117, with
        // int overflow wrapping.
        int result = 17;

        result = 37 * result + this.printRecordNumber;

        if (sectionCode != null)
        {
            result = 37 * result + sectionCode.hashCode();
        }

        result = 577 * result + 59 * this.detailCopyNumber + this.hierarchyLevel;

        return result;
    }

    /**
     * @see java.lang.Comparable#compareTo(Object)
     */
    @Override
    public int compareTo (Object other)
    {

        // Orders by print record number ascending, then area code, then hierarchy level with
        // higher levels first, then detail copy ascending, then section number ascending. A
        // non-SectionInstance argument throws ClassCastException.
        SectionInstance rhs = (SectionInstance)other;

        // compare print record numbers.
        if (this.printRecordNumber != rhs.printRecordNumber)
            return ((this.printRecordNumber < rhs.printRecordNumber) ? -1 : 1);

        // same print record number: compare area code - higher are greater
        int areaComp = sectionCode.getAreaCode().compareTo(rhs.sectionCode.getAreaCode());
        if (areaComp != 0)
            return areaComp;

        // Mixing instances with and without levels is asserted against; -1 would otherwise sort
        // after every real level.
        CrystalAssert.assertTrue((this.hierarchyLevel == -1) && (rhs.hierarchyLevel == -1) || this.hierarchyLevel >= 0
                                 && rhs.hierarchyLevel >= 0);

        // compare hierarchy levels, lower are greater.
        if (this.hierarchyLevel != rhs.hierarchyLevel)
            return (this.hierarchyLevel > rhs.hierarchyLevel ? -1 : 1);

        // same section, compare detail number.
        if (this.detailCopyNumber != rhs.detailCopyNumber)
            return (this.detailCopyNumber < rhs.detailCopyNumber ? -1 : +1);

        // compare section numbers
        {
            int thisSectionNumber = this.sectionCode.getSectionNumber();
            int rhsSectionNumber = rhs.sectionCode.getSectionNumber();

            if (thisSectionNumber != rhsSectionNumber)
                return (thisSectionNumber < rhsSectionNumber ? -1 : +1);
        }

        return 0;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString ()
    {
        String dataStr = "section = " + sectionCode.toString() + ", printRecordNumber = " + printRecordNumber;

        if (this.detailCopyNumber != 0)
            dataStr += ", detailCopyN = " + detailCopyNumber;

        if (hierarchyLevel >= 0)
        {
            dataStr += (", hierarchyLevel = " + hierarchyLevel);
        }

        return dataStr;
    }

    /**
     * Unlike equals, compares only the areas of the section codes, so two section numbers in the
     * same area count as the same section.
     */
    public boolean isSameSection (SectionInstance other)
    {
        return this.sectionCode.isSameArea(other.sectionCode) && this.printRecordNumber == other.printRecordNumber
               && this.detailCopyNumber == other.detailCopyNumber && this.hierarchyLevel == other.hierarchyLevel;
    }

    /**
     * Instances at Integer.MAX_VALUE, and section codes with no area pair kind, are not printable.
     */
    public boolean isPrintable ()
    {
        return this.printRecordNumber != Integer.MAX_VALUE && sectionCode.getAreaPairKind() != AreaPairKind.none;
    }

    public boolean isReportArea ()
    {
        return sectionCode.isReportArea();
    }

    public boolean isPageHeaderArea ()
    {
        return sectionCode.isPageHeaderArea();
    }

    public boolean isPageFooterArea ()
    {
        return sectionCode.isPageFooterArea();
    }

    public boolean isSpecialArea ()
    {
        return sectionCode.isSpecialArea();
    }

    public boolean isVoidArea ()
    {
        return sectionCode.isVoidArea();
    }

    public boolean isPageArea ()
    {
        return sectionCode.isPageArea();
    }

    public boolean isGroupArea ()
    {
        return sectionCode.isGroupArea();
    }

    public boolean isDetailArea ()
    {
        return sectionCode.isDetailArea();
    }

    public boolean isFooterArea ()
    {
        return sectionCode.isFooterArea();
    }

    public boolean isBodyArea ()
    {
        return sectionCode.isBodyArea();
    }

    /**
     * The first copy of its section (detail copy 0): DataPosition's "new section".
     */
    public boolean isNew ()
    {
        return this.detailCopyNumber == 0;
    }

    /**
     * A section whose area names no kind of area pair.
     */
    public boolean isVoid ()
    {
        return sectionCode.isVoidArea();
    }

    /**
     * A group header or a group footer: a section at the boundary of its group.
     */
    public boolean isBoundary ()
    {
        return isStart() || isEnd();
    }

    /**
     * A group header.
     */
    public boolean isStart ()
    {
        return sectionCode.isFirstInGroup();
    }

    /**
     * A group footer.
     */
    public boolean isEnd ()
    {
        return sectionCode.isLastInGroup();
    }

    /**
     * A section of a group area (header or footer).
     */
    public boolean isGroup ()
    {
        return sectionCode.isGroupArea();
    }

    /**
     * A section that repeats over pages (page header/footer), i.e. one that can run long.
     */
    public boolean isLong ()
    {
        return sectionCode.isRepeating();
    }

    /**
     * Character, byte and case granularity: a section instance carries no granularity of its
     * own, so none of the three applies.
     */
    public boolean isCharacter ()
    {
        return false;
    }

    public boolean isByte ()
    {
        return false;
    }

    public boolean isCase ()
    {
        return false;
    }

    /**
     * Returns a section instance that is the "next" section: the same area code with the
     * section number one greater.
     */
    public SectionInstance nextInstance ()
    {
        // make copy with number one greater.
        SectionCode nextSectionCode = new SectionCode(sectionCode.getAreaCode(), sectionCode.getSectionNumber() + 1);
        // Keeps the print record, detail copy and hierarchy level; only the section number grows
        // by one, e.g. section 2 becomes 3 in the same area.
        return new SectionInstance(printRecordNumber, nextSectionCode, detailCopyNumber, this.hierarchyLevel);
    }

    /**
     * The hierarchy level survives only within the same area and is reset to -1 on an area change.
     * The detail copy is reset to 0 only when asked.
     */
    public SectionInstance withSectionCode (SectionCode newSectionCode, boolean resetDetailCopy)
    {
        final boolean newArea = !getSectionCode().isSameArea(newSectionCode);
        return new SectionInstance(printRecordNumber, newSectionCode, resetDetailCopy ? 0 : detailCopyNumber,
                                     newArea ? -1 : hierarchyLevel);

    }

}
