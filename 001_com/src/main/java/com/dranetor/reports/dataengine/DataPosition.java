package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * Immutable position in formatted output: a section instance on a page. Positions sort by page
 * number first, then by section instance.
 */
public final class DataPosition implements Comparable<DataPosition>
{

    public static final DataPosition firstPosition;

    static {
        // Pairs the maximum section instance with page 1.
        firstPosition = new DataPosition(SectionInstance.maxInstance, 1);
    }

    public static final DataPosition startPosition;

    static {

        // Page 0 sorts before every position whose page number is above 0, including
        // firstPosition.
        startPosition = new DataPosition(SectionInstance.minInstance, 0);
    }
    /**
     * The position before everything: the start position.
     */
    public static final DataPosition START = startPosition;

    /**
     * The sentinel for "no position set yet"; it is told apart by identity (isUndefined), and
     * sorts before the start position (page -1).
     */
    public static final DataPosition UNDEFINED = new DataPosition(SectionInstance.minInstance, -1);

    private final int pageNumber;

    private final SectionInstance sectionInstance;

    private final boolean sectionFlag;

    /**
     * Whether this position continues a section instance begun on an earlier page; a position is
     * made for a whole section instance, so none is continued.
     */
    private final boolean continued = false;

    public DataPosition(int conditionalSuppressionGroupLevel,
            SectionCode sectionCode, int conditionalSuppressionGroupNumber,
            int pageNumber)
    {
        this(new SectionInstance(conditionalSuppressionGroupLevel, sectionCode,
                conditionalSuppressionGroupNumber), pageNumber);
    }

    public DataPosition(int conditionalSuppressionGroupLevel,
            SectionCode sectionCode, int conditionalSuppressionGroupNumber,
            int pageNumber, int records)
    {
        this(new SectionInstance(conditionalSuppressionGroupLevel, sectionCode,
                conditionalSuppressionGroupNumber, records), pageNumber);
    }

    public DataPosition(SectionInstance sectionInstance, int pageNumber)
    {
        this.sectionInstance = sectionInstance;
        this.pageNumber = pageNumber;
        // The flag is cached once, because both fields are final. sectionInstance is dereferenced
        // here, so it must not be null.
        sectionFlag = sectionInstance.isRealSection();
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public SectionInstance getSectionInstance()
    {
        return sectionInstance;
    }

    /**
     * The start offset is the section instance's print record number, and the end offset is its
     * detail copy number.
     */
    public int getStartOffset()
    {
        return sectionInstance.getPrintRecordNumber();
    }

    public int getEndOffset()
    {
        return sectionInstance.getDetailCopyNumber();
    }

    public SectionCode getSectionCode()
    {
        return sectionInstance.getSectionCode();
    }

    public int getSectionIndex()
    {
        return sectionInstance.getHierarchyLevel();
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof DataPosition))
        {
            return false;
        }
        DataPosition another = (DataPosition) obj;
        // equals, hashCode and compareTo all use the same two fields: page number and section
        // instance.
        return pageNumber == another.pageNumber && sectionInstance.equals(another.sectionInstance);
    }

    public int hashCode()
    {
        int result = 17;

        result = 37 * result + pageNumber;
        if (sectionInstance != null)
        {
            result = 37 * result + sectionInstance.hashCode();
        }
        return result;
    }

    @Override
    public int compareTo(DataPosition rhs)
    {
        // The difference is only tested against zero. The sign comes from a direct comparison
        // because the subtraction can overflow. For example, Integer.MIN_VALUE - 1 wraps to a
        // positive value.
        int pageCompare = pageNumber - rhs.pageNumber;
        if (pageCompare != 0)
        {
            return (pageNumber < rhs.pageNumber) ? -1 : 1;
        }

        int sectionCompare = sectionInstance.compareTo(rhs.sectionInstance);
        if (sectionCompare != 0)
        {
            return sectionCompare;
        }

        return 0;
    }

    public String toString()
    {
        return sectionInstance.toString() + ", pageN = " + pageNumber;
    }

    /**
     * Compares the section only and ignores the page number.
     */
    public boolean isSameSection(DataPosition rhs)
    {
        return sectionInstance.isSameSection(rhs.sectionInstance);
    }

    public boolean isSectionFlagSet()
    {
        return sectionFlag;
    }

    /**
     * A position survives a break when it stands on a real section (one printed on both sides
     * of the break) rather than on a bound.
     */
    public boolean isSurvivor()
    {
        return sectionFlag;
    }

    public boolean isInSectionEnd()
    {
        return sectionInstance.isInSectionEnd();
    }

    public boolean isAtSectionStart()
    {
        return sectionInstance.isAtSectionStart();
    }

    public boolean isLastInPage()
    {
        return sectionInstance.isLastInPage();
    }

    public boolean isFirstInSection()
    {
        return sectionInstance.isFirstInSection();
    }

    /**
     * A position that starts a detail record (the first section of its first copy): where the details
     * flow into columns; the other areas' sections span the page.
     */
    public boolean isFirstInDetails()
    {
        return isInDetail() && isFirstInSection();
    }

    public boolean isAtPageStart()
    {
        return sectionInstance.isAtPageStart();
    }

    public boolean isAtEnd()
    {
        return sectionInstance.isAtEnd();
    }

    public boolean isInDetail()
    {
        return sectionInstance.isInDetail();
    }

    public boolean isInHeader()
    {
        return sectionInstance.isInHeader();
    }

    public boolean isInPageHeader()
    {
        return sectionInstance.isInPageHeader();
    }

    public boolean isInGroupFooter()
    {
        return sectionInstance.isInGroupFooter();
    }

    /**
     * A page header or footer position: its section is printed again on every page.
     */
    public boolean isRepeated()
    {
        return sectionInstance.isRepeating();
    }

    public boolean isContinued()
    {
        return continued;
    }

    /**
     * A position on no section (the blank section code of a bound).
     */
    public boolean isEmpty()
    {
        return sectionInstance.isBlank();
    }

    /**
     * A position in a group's body, past its group header: the details or a group footer.
     */
    public boolean isWithinGroup()
    {
        return isInDetail() || isInGroupFooter();
    }

    /**
     * A group header position past the header's first section, so its group began before it.
     */
    public boolean isAfterGroupHeader()
    {
        return isGroupHeader() && !isFirstInSection();
    }

    public boolean isUndefined()
    {
        return this == UNDEFINED;
    }

    public boolean isValid()
    {
        return !isUndefined() && this != firstPosition;
    }

    public int getPageN()
    {
        return pageNumber;
    }

    /**
     * The section code of the area this position stands in.
     */
    public SectionCode getArea()
    {
        return getSectionCode();
    }

    /**
     * The print record number of the section instance.
     */
    public int getRecordNumber()
    {
        return getStartOffset();
    }

    /**
     * True when both positions stand in the same area, whatever their sections and pages; a position
     * that starts a detail record matches only its own record, so each record is an area of its own
     * (a cell when the details flow into columns).
     */
    public boolean matches(DataPosition other)
    {
        return other != null && getSectionCode().matches(other.getSectionCode())
                && (!isFirstInDetails() || getSectionInstance().getPrintRecordNumber() == other.getSectionInstance().getPrintRecordNumber());
    }

    public boolean isReportHeader()
    {
        return getSectionCode().isReportArea() && getSectionCode().isHeader();
    }

    public boolean isReportFooter()
    {
        return getSectionCode().isReportArea() && getSectionCode().isFooter();
    }

    public boolean isPageHeader()
    {
        return isInPageHeader();
    }

    public boolean isPageFooter()
    {
        return getSectionCode().isPageFooterSection();
    }

    public boolean isGroupHeader()
    {
        return getSectionCode().isGroupArea() && getSectionCode().isHeader();
    }

    public boolean isGroupFooter()
    {
        return isInGroupFooter();
    }

    public boolean isGroupArea()
    {
        return getSectionCode().isGroupArea();
    }

    public boolean isDetailArea()
    {
        return isInDetail();
    }

    /**
     * Returns a new position on the same page and leaves this instance unchanged.
     */
    public DataPosition withSectionCode(SectionCode sectionCode, boolean everAll)
    {
        return new DataPosition(sectionInstance
                .withSectionCode(sectionCode, everAll), pageNumber);
    }
}
