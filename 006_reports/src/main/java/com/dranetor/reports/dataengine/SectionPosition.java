/*
 * Immutable key for where a section prints: a print record number, a section code, a detail copy
 * number and an optional hierarchy level, where -1 marks no level. Positions compare and hash by
 * these values, so they can serve as sorted or hashed keys. Derived positions are built as new
 * instances through withSection and withNextHierarchyLevel. FIRST and LAST bound the record number
 * range with the NONE section.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.formatting.Visibility;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.SectionCode;

public final class SectionPosition
    implements Comparable
{

    public SectionPosition(int printRecNo, SectionCode section, int detailCopyNumber)
    {
        detailCopyN = detailCopyNumber;
        printRecordNumber = printRecNo;
        this.section = section;
        hierarchyLevel = -1;
    }

    public SectionPosition(int printRecNo, SectionCode section, int detailCopyNumber, int hierarchyLevel)
    {
        detailCopyN = detailCopyNumber;
        printRecordNumber = printRecNo;
        this.section = section;
        this.hierarchyLevel = hierarchyLevel;
    }

    public int getPrintRecordNumber()
    {
        return printRecordNumber;
    }

    public int getDetailCopyN()
    {
        return detailCopyN;
    }

    public SectionCode getSection()
    {
        return section;
    }

    public int getHierarchyLevel()
    {
        return hierarchyLevel;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(!(obj instanceof SectionPosition))
            return false;
        SectionPosition rhs = (SectionPosition)obj;
        if(printRecordNumber != rhs.printRecordNumber || !section.equals(rhs.section) || detailCopyN != rhs.detailCopyN)
            return false;
        // Equal record, section and copy number are expected to come with levels that are both
        // unset or both set, and the levels must then match.
        CrystalAssert.check((hierarchyLevel == -1 && rhs.hierarchyLevel == -1) || (hierarchyLevel >= 0 && rhs.hierarchyLevel >= 0));
        return hierarchyLevel == rhs.hierarchyLevel;
    }

    public int hashCode()
    {
        // Combines every field that equals compares; a null section is skipped so hashing never
        // dereferences it.
        int hash = 17;
        hash = 37 * hash + printRecordNumber;
        if(section != null)
            hash = 37 * hash + section.hashCode();
        hash = 577 * hash + 59 * detailCopyN;
        hash += hierarchyLevel;
        return hash;
    }

    public int compareTo(Object that)
    {
        SectionPosition other = (SectionPosition)that;
        // Order is record number ascending, then section name, then hierarchy level descending,
        // then detail copy number ascending, then section index ascending. Levels 2 and 1 at the
        // same record and name put level 2 first, since the lower level returns 1.
        if(printRecordNumber != other.printRecordNumber)
            return printRecordNumber >= other.printRecordNumber ? 1 : -1;
        int sectionNameCompare = section.getName().compareTo(other.section.getName());
        if(sectionNameCompare != 0)
            return sectionNameCompare;
        CrystalAssert.check((hierarchyLevel == -1 && other.hierarchyLevel == -1) || (hierarchyLevel >= 0 && other.hierarchyLevel >= 0));
        if(hierarchyLevel != other.hierarchyLevel)
            return hierarchyLevel <= other.hierarchyLevel ? 1 : -1;
        if(detailCopyN != other.detailCopyN)
            return detailCopyN >= other.detailCopyN ? 1 : -1;
        int sectionIndex = section.getIndex();
        int otherSectionIndex = other.section.getIndex();
        if(sectionIndex != otherSectionIndex)
            return sectionIndex >= otherSectionIndex ? 1 : -1;
        else
            return 0;
    }

    public String toString()
    {
        String text = "section = " + section.toString() + ", printRecordNumber = " + printRecordNumber;
        // A detail copy number of 0 and an unset level are left out of the text.
        if(detailCopyN != 0)
            text = text + ", detailCopyN = " + detailCopyN;
        if(hierarchyLevel >= 0)
            text = text + ", hierarchyLevel = " + hierarchyLevel;
        return text;
    }

    public boolean isSamePosition(SectionPosition other)
    {
        // Here the section is matched with isSameSection rather than equals, and no level
        // assertion is made.
        return section.isSameSection(other.section) && printRecordNumber == other.printRecordNumber && detailCopyN == other.detailCopyN && hierarchyLevel == other.hierarchyLevel;
    }

    public boolean isValid()
    {
        // LAST fails this test because it carries MAX_RECORD_NUMBER; a section with
        // Visibility.NONE fails it whatever its record.
        return printRecordNumber != 0x7fffffff && section.getVisibility() != Visibility.NONE;
    }

    public boolean isGroupSection()
    {
        return section.isGroupSection();
    }

    public boolean isDetailSection()
    {
        return section.isDetailSection();
    }

    public boolean isGroupFooterSection()
    {
        return section.isGroupFooterSection();
    }

    public boolean isReportFooterSection()
    {
        return section.isReportFooterSection();
    }

    public boolean isNullSection()
    {
        return section.isNullSection();
    }

    public boolean isPageHeaderSection()
    {
        return section.isPageHeaderSection();
    }

    public boolean isPageFooterSection()
    {
        return section.isPageFooterSection();
    }

    public boolean isReportHeaderSection()
    {
        return section.isReportHeaderSection();
    }

    public boolean isSectionBreak()
    {
        return section.isSectionBreak();
    }

    public boolean isHiddenSection()
    {
        return section.isHiddenSection();
    }

    public SectionPosition withNextHierarchyLevel()
    {
        // Only the section index moves up by one; the section name, record number, copy number and
        // hierarchyLevel field are carried over unchanged.
        SectionCode sec = new SectionCode(section.getName(), section.getIndex() + 1);
        return new SectionPosition(printRecordNumber, sec, detailCopyN, hierarchyLevel);
    }

    public SectionPosition withSection(SectionCode section, boolean clearDetailCopyN)
    {
        // The hierarchy level survives only when the new section is the same section by
        // isSameSection; otherwise it becomes -1. With clearDetailCopyN the copy number becomes 0.
        boolean clearHierarchy = true;
        if(getSection().isSameSection(section))
            clearHierarchy = false;
        return new SectionPosition(printRecordNumber, section, clearDetailCopyN ? 0 : detailCopyN, clearHierarchy ? -1 : hierarchyLevel);
    }

    public static final int MAX_RECORD_NUMBER = 0x7fffffff;
    public static final int LAST_RECORD_NUMBER = 0x7ffffffe;
    /**
     * LAST sorts after every position whose record number is lower, and FIRST before any position
     * with a positive record number.
     */
    public static final SectionPosition LAST = new SectionPosition(0x7fffffff, SectionCode.NONE, 0);
    public static final SectionPosition FIRST = new SectionPosition(0, SectionCode.NONE, 0);
    private final int printRecordNumber;
    private final SectionCode section;
    private final int detailCopyN;
    private final int hierarchyLevel;
}
