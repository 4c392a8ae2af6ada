/*
 * Identifies one printed occurrence of a section by its print record number, section code, detail
 * copy number and optional hierarchy level, and orders such occurrences. The fields are final and
 * set only by the constructors, so instances are immutable values that can serve as map keys.
 * equals, hashCode and compareTo read the same fields, and nextHierarchyLevel and withSectionCode
 * return new instances instead of changing this one. Most of the is- queries pass through to the
 * section code; isRealSection, isFirstInSection and isAtEnd also test the record or copy number.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * A SectionInstance object is an identifier for a particular instance of a
 * physical section
 */
public final class SectionInstance implements Comparable<SectionInstance>
{
    /**
     * Record number reserved for the end bound: isAtEnd tests for it and isRealSection rejects it.
     */
    public static final int MAX_RECORD_NUMBER = Integer.MAX_VALUE;
    /**
     * One less than the end bound, for a position just before it.
     */
    public static final int MAX_RECORD_NUMBER_BEFORE_END = Integer.MAX_VALUE - 1;

    /**
     * Upper bound: its record number is MAX_RECORD_NUMBER, so compareTo puts it after any instance
     * with a lower record number, whatever its section.
     */
    public static final SectionInstance maxInstance = new SectionInstance(MAX_RECORD_NUMBER, SectionCode.NONE, 0);
    /**
     * Lower bound at record 0 in the first report header code; compareTo puts it before every
     * instance with a positive record number.
     */
    public static final SectionInstance minInstance = new SectionInstance(0, SectionCode.FIRST_REPORT_HEADER_SECTION_CODE, 0);

    private final int printRecordNumber;
    private final SectionCode sectionCode;
    private final int detailCopyNumber;
    /**
     * -1 means no hierarchy level, and zero or more is a level. equals and compareTo assert that
     * two compared instances are either both -1 or both non-negative.
     */
    private final int hierarchyLevel;

    /**
     * Builds an instance with no hierarchy level (-1).
     */
    public SectionInstance(int printRecordNumber, SectionCode sectionCode, int detailCopyNumber)
    {
    	this.printRecordNumber = printRecordNumber;
        this.sectionCode = sectionCode;
        this.detailCopyNumber = detailCopyNumber;
        this.hierarchyLevel = -1;
    }

    public SectionInstance(int printRecordNumber, SectionCode sectionCode, int detailCopyNumber, int hierarchyLevel)
    {
        this.printRecordNumber = printRecordNumber;
        this.sectionCode = sectionCode;
        this.detailCopyNumber = detailCopyNumber;
        this.hierarchyLevel = hierarchyLevel;
    }

    public int getPrintRecordNumber()
    {
        return this.printRecordNumber;
    }

    public int getDetailCopyNumber()
    {
        return this.detailCopyNumber;
    }

    public SectionCode getSectionCode()
    {
        return this.sectionCode;
    }

    public int getHierarchyLevel()
    {
        return this.hierarchyLevel;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof SectionInstance))
        {
            return false;
        }

        SectionInstance sinst = (SectionInstance)obj;
        // Record number, section code (by equals) and detail copy number must match first. The
        // assert then checks that both instances agree on having a hierarchy level, and the levels
        // decide the result.
        if ((this.printRecordNumber == sinst.printRecordNumber) && this.sectionCode.equals(sinst.sectionCode) && (this.detailCopyNumber == sinst.detailCopyNumber))
        {
            CrystalAssert.ASSERT((this.hierarchyLevel == -1 && sinst.hierarchyLevel == -1) || (this.hierarchyLevel >= 0 && sinst.hierarchyLevel >= 0));
            return this.hierarchyLevel == sinst.hierarchyLevel;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses the fields equals compares, so equal instances hash alike. Example: record 5, null
        // code, copy 1, level -1 gives 17*37+5 = 634, then 634*577 + 1*59 - 1 = 365876. Overflow
        // simply wraps.
        int ret = 17;
        ret = ret * 37 + printRecordNumber;
        // A section code can be null
        if(sectionCode != null)
        {
            ret = ret * 37 + sectionCode.hashCode();
        }
        ret = ret * 577 + detailCopyNumber * 59 + hierarchyLevel;
        return ret;
    }

    @Override
    public int compareTo (SectionInstance sectionInstance)
    {
        // 1st check: lowest printRecordNumber wins
        // 2nd check: order of the section codes
        // 3rd check: the higher the hierarchyLevel, the higher the priority
        // 4th check: detailCopyNumber
        // 5th check: the smaller the section number, the higher the priority

        // Checks the record #
        if (printRecordNumber != sectionInstance.printRecordNumber)
        {
            // Example: record 3 against record 4 gives -1 before any section code is read.
            return (printRecordNumber < sectionInstance.printRecordNumber) ? -1 : 1;
        }

        // With the same record number, the area codes decide next, by their own compareTo.
        int cmpResult = 0;

        // Checks the section code
        cmpResult = sectionCode.getAreaCode().compareTo(sectionInstance.sectionCode.getAreaCode());
        if ( cmpResult != 0 )
        {
            return(cmpResult);
        }

        // Either both instances have a hierarchyLevel or neither does.
        CrystalAssert.ASSERT((hierarchyLevel == -1 && sectionInstance.hierarchyLevel == -1) ||
                             ((hierarchyLevel >= 0 && sectionInstance.hierarchyLevel >= 0)));

        if (hierarchyLevel != sectionInstance.hierarchyLevel)
        {
            // A higher hierarchy level sorts first: level 2 against level 1 gives -1.
            return (hierarchyLevel > sectionInstance.hierarchyLevel) ? -1 : 1;
        }

        // Prefer the lower detailCopyNumber
        if (detailCopyNumber != sectionInstance.detailCopyNumber)
        {
            // Example: copy 0 against copy 1 gives -1.
            return (detailCopyNumber < sectionInstance.detailCopyNumber) ? -1 : 1;
        }


        // Last, the section number within the area decides, lower first. Equal on every check
        // gives 0.
        int pv = sectionCode.getSectionNumber();
        int cv = sectionInstance.sectionCode.getSectionNumber();

        // Prefer the lower level
        if (pv != cv)
        {
            return (pv < cv) ? -1 : 1;
        }

        return 0;
    }

    @Override
    public String toString()
    {
        String s =
            "section = " + sectionCode.toString() + ", printRecordNumber = " + printRecordNumber;
        // The copy number is printed only when nonzero and the level only when set, so a plain
        // instance prints just its section and record number.
        if (detailCopyNumber != 0)
        {
            s += ", detailCopyN = " + detailCopyNumber;
        }
        if (hierarchyLevel >= 0)
        {
            s += ", hierarchyLevel = " + hierarchyLevel;
        }
        return s;
    }

    public boolean isSameSection(SectionInstance oSectionInstance)
    {
        // Unlike equals, the section codes are compared with matches, and the hierarchy levels are
        // compared without the assert.
        if ( sectionCode.matches(oSectionInstance.sectionCode)
              && printRecordNumber == oSectionInstance.printRecordNumber
              && detailCopyNumber == oSectionInstance.detailCopyNumber
              && hierarchyLevel == oSectionInstance.hierarchyLevel
              )
        {
            return true;
        }

        return false;
    }

    /**
     * Real only when the instance is not at the end bound and its section code has a known area
     * pair kind; maxInstance fails the first test.
     */
    public boolean isRealSection()
    {
        // Following check would cover all the real sections.
        if ((printRecordNumber != MAX_RECORD_NUMBER)
            && (sectionCode.getAreaPairKind() != AreaPairKind.unknown))
        {
            return true;
        }
        return false;
    }

    public boolean isGroupSection()
    {
        return sectionCode.isGroupSection();
    }

    public boolean isFooterSection()
    {
        return sectionCode.isFooterSection();
    }

    public boolean isDetailSection()
    {
        return sectionCode.isDetailSection();
    }

    public boolean isPageFooterSection()
    {
        return sectionCode.isPageFooterSection();
    }

    public boolean isSummarySection()
    {
        return sectionCode.isSummarySection();
    }

    public boolean isHeaderSection()
    {
        return sectionCode.isHeaderSection();
    }

    public boolean isSuppressible()
    {
        return sectionCode.isSuppressible();
    }

    public boolean isRepeating()
    {
        return sectionCode.isRepeating();
    }
    
    public boolean isFormatted()
    {
        return sectionCode.isFormatted();
    }
    
    public boolean isBlank()
    {
        return sectionCode.isBlank();
    }

    /**
     * @return true in a footer section, where a section's pass ends.
     */
    public boolean isInSectionEnd()
    {
        return sectionCode.isFooterSection();
    }

    /**
     * @return true in a header section, where a section's pass starts.
     */
    public boolean isAtSectionStart()
    {
        return sectionCode.isHeaderSection();
    }

    public boolean isLastInPage()
    {
        return sectionCode.isPageFooterSection();
    }

    /**
     * True only for copy 0 of section number 0 in its area.
     */
    public boolean isFirstInSection()
    {
        return detailCopyNumber == 0 && sectionCode.getSectionNumber() == 0;
    }

    public boolean isAtPageStart()
    {
        return sectionCode.isPageHeaderArea();
    }

    /**
     * @return true for the bound past the last real record.
     */
    public boolean isAtEnd()
    {
        return printRecordNumber == MAX_RECORD_NUMBER;
    }

    public boolean isInDetail()
    {
        return sectionCode.isDetailSection();
    }

    public boolean isInHeader()
    {
        return sectionCode.isHeaderSection();
    }

    public boolean isInPageHeader()
    {
        return sectionCode.isPageHeaderArea();
    }

    public boolean isInGroupFooter()
    {
        return sectionCode.isGroupSection() && sectionCode.isFooterSection();
    }

    public SectionInstance nextHierarchyLevel()
    {
        // Same area with the section number raised by one, e.g. section 2 becomes 3. Record, copy
        // and hierarchy level are carried over unchanged.
        SectionCode sectCoreded = new SectionCode(sectionCode.getAreaCode(), sectionCode.getSectionNumber()+1);
        return new SectionInstance(this.printRecordNumber, sectCoreded, this.detailCopyNumber, this.hierarchyLevel);
    }
    
    public SectionInstance withSectionCode(SectionCode sc, boolean resetDetailCopyNumber)
    {
        // The hierarchy level is kept only when sc matches the current code, and is set to -1
        // otherwise. The detail copy number becomes 0 when resetDetailCopyNumber is true.
        boolean resetHierarchyLevel = true;
        if(getSectionCode().matches(sc))
        {
            resetHierarchyLevel = false;
        }
        return new SectionInstance(this.printRecordNumber, sc, resetDetailCopyNumber ? 0 : this.detailCopyNumber, resetHierarchyLevel ? -1 : this.hierarchyLevel);
    }
}
