/*
 * Pairs a page number with a SectionPosition to form a sortable, hashable key used in paging.
 * Equality, hashing and ordering all use both parts. Ordering compares the page number first and
 * then falls back to the position's own order. The index accessors and section predicates forward
 * to the position. withFormat builds a new key on the same page instead of changing this one.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * Key class used in paging
 *
 */
public final class DataContext implements Comparable
{

    /**
     * Because ordering checks page numbers first, PAGE_ZERO_KEY (page 0) sorts before PAGE_ONE_KEY
     * (page 1) whatever their positions.
     */
    public static final DataContext PAGE_ONE_KEY = new DataContext(SectionPosition.LAST, 1);

    public static final DataContext PAGE_ZERO_KEY = new DataContext(SectionPosition.FIRST, 0);

    private final int pageNumber;

    private final SectionPosition position;


    /**
     * Read from the position once, in the constructor, rather than asked of it on each isValid
     * call.
     */
    private final boolean valid;

    /**
     * Constructor DataContext
     *
     * @param recCount
     * @param type
     * @param startIndex
     * @param pageN
     */
    public DataContext(int recCount, SectionCode type, int startIndex, int pageN)
    {
        // Builds the SectionPosition from the count, section code and start index, then defers to
        // the main constructor.
        this(new SectionPosition(recCount, type, startIndex), pageN);
    }


    /**
     * Constructor DataContext
     *
     * @param recCount
     * @param type
     * @param startIndex
     * @param pageN
     * @param endIndex
     */
    public DataContext(int recCount, SectionCode type, int startIndex, int pageN, int endIndex)
    {
        // Same as the four-argument form, but also passes the end index to the SectionPosition.
        this(new SectionPosition(recCount, type, startIndex, endIndex), pageN);
    }


    public DataContext(SectionPosition _position, int _pageNumber)
    {
        this.position = _position;
        this.pageNumber = _pageNumber;
        // A null position fails here, so every constructed key holds a position.
        this.valid = _position.isValid();
    }


    /**
     * Returns the pageNumber.
     *
     * @return int
     */
    public int getPageNumber()
    {
        return pageNumber;
    }


    /**
     * Returns the section position
     */
    public SectionPosition getPosition()
    {
        return position;
    }


    /**
     * Returns the startIndex.
     *
     * @return int
     */
    public int getStartIndex()
    {
        // These accessors report what the position's methods return; each result comes from the
        // called method, whatever the accessor name says.
        return position.getPrintRecordNumber();
    }


    /**
     * Returns the endIndex.
     *
     * @return int
     */
    public int getEndIndex()
    {
        return position.getDetailCopyN();
    }


    /**
     * Returns the format.
     *
     * @return SectionCode
     */
    public SectionCode getFormat()
    {
        return position.getSection();
    }


    /**
     * Returns the recCount.
     *
     * @return int
     */
    public int getRecordCount()
    {
        return position.getHierarchyLevel();
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof DataContext))
        {
            return false;
        }
        final DataContext h1 = (DataContext)o;
        // Consistent with hashCode, which mixes in the same two parts.
        return pageNumber == h1.pageNumber && position.equals(h1.position);
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int i = 17;

        // Starts from 17 and multiplies by 37 at each step. For example, page 2 with no position
        // gives 37 * 17 + 2 = 631.
        i = 37 * i + pageNumber;
        if (position != null)
        {
            i = 37 * i + position.hashCode();
        }

        return i;

    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(final Object o)
    {
        // A non-DataContext argument throws ClassCastException here.
        final DataContext h1 = (DataContext)o;

        if (pageNumber != h1.pageNumber)
        {

            // Compares instead of subtracting, so extreme values such as Integer.MIN_VALUE against
            // 1 cannot overflow into a wrong sign.
            return (pageNumber < h1.pageNumber) ? -1 : 1;
        }

        final int i = position.compareTo(h1.position);
        if (i != 0)
        {
            return i;
        }

        return 0;
    }


    public String toString()
    {
        return position.toString() + ", pageN = " + pageNumber;
    }


    public boolean sameSectionAs(DataContext position2)
    {
        // Compares only the positions through isSamePosition, so keys on different pages can still
        // match.
        return this.position.isSamePosition(position2.position);
    }


    public boolean isValid()
    {
        return valid;
    }


    /**
     * Each predicate from here on forwards to one section test of the position; read the called
     * method to know what it really checks.
     */
    public boolean isAtTop()
    {
        return position.isGroupSection();

    }


    public boolean isAtBottom()
    {
        return position.isDetailSection();
    }


    public boolean isLeftAligned()
    {
        return position.isGroupFooterSection();
    }


    public boolean isRightAligned()
    {
        return position.isReportFooterSection();
    }


    public boolean isEmpty()
    {
        return position.isNullSection();
    }


    public boolean isFull()
    {
        return position.isPageHeaderSection();
    }


    public boolean isSuppressed()
    {
        return position.isPageFooterSection();
    }


    public boolean isContinued()
    {
        return position.isReportHeaderSection();
    }


    public boolean isRepeated()
    {
        return position.isSectionBreak();

    }


    public boolean isHidden()
    {
        return position.isHiddenSection();
    }


    public DataContext withFormat(SectionCode section, boolean isNullSection)
    {
        // The new key keeps this page number, and its valid flag is recomputed from the new
        // position.
        return new DataContext(this.position.withSection(section, isNullSection), this.pageNumber);
    }

}
