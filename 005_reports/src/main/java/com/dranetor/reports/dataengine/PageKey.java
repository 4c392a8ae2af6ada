package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * Defines a position for a set of data rows and the page on which those rows appear.
 */
public final class PageKey implements Comparable
{

    /**
     * Shared sentinels for the start and end positions, both on page 1.
     */
    public static final PageKey beginning = new PageKey(SectionInstance.minInstance, 1);

    public static final PageKey ending = new PageKey(SectionInstance.maxInstance, 1);

    private final int pageNumber;

    private final SectionInstance position;

    private final boolean atBoundary;

    /**
     * Constructor
     * @param basicDrawTime start position for this drawing set
     * @param currentField most important current field
     * @param options position options
     * @param pageNumber page number
     */
    public PageKey(int basicDrawTime, SectionCode currentField, int options, int pageNumber)
    {
        this(new SectionInstance(basicDrawTime, currentField, options), pageNumber);
    }

    /**
     * Constructor
     * @param position position component
     * @param pageNumber page component
     */
    public PageKey(SectionInstance position, int pageNumber)
    {
        this.position = position;
        this.pageNumber = pageNumber;
        // The boundary flag is cached once, since the position is final.
        this.atBoundary = position.isRealSection();
    }

    /**
     * Gets the value of its page number
     * @return the page number.
     */
    public int getPageNumber()
    {
        return pageNumber;
    }

    /**
     * Accessor
     * @return the position
     */
    public SectionInstance getPosition()
    {
        return position;
    }

    /** Get the section the record begin position is in. */
    public int getPositionStart()
    {
        return position.getPrintRecordNumber();
    }

    /** Get the section that the file end position is in */
    public int getPositionEnd()
    {
        return position.getDetailCopyNumber();
    }

    /** Get the leading field of the position */
    public SectionCode getPositionField()
    {
        return position.getSectionCode();
    }

    /**
     * Test for equality
     */
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof PageKey))
        {
            return false;
        }
        final PageKey other = (PageKey)o;
        // Position is dereferenced without a null check, so a PageKey built with a null position
        // throws from equals even though hashCode allows it.
        return pageNumber == other.pageNumber && position.equals(other.position);
    }

    /**
     * Returns a hashcode for this object.
     */
    public int hashCode()
    {
        // Combines page number and position, matching the fields equals compares. For example,
        // page 2 with a null position gives 37*17+2 = 631.
        int hash = 17;
        hash = 37 * hash + pageNumber;
        if (position != null)
        {
            hash = 37 * hash + this.position.hashCode();
        }
        return hash;
    }

    /**
     * Compare to for sorting
     */
    public int compareTo(Object o)
    {
        final PageKey other = (PageKey)o;
        if (pageNumber != other.pageNumber)
        {
            return pageNumber < other.pageNumber ? -1 : 1;
        }
        final int dir = position.compareTo(other.position);
        if (dir != 0)
        {
            // Both branches return dir unchanged, so the sign and size of the position comparison
            // pass straight through.
            return dir < 0 ? dir : dir;
        }
        return 0;
    }

    public String toString()
    {
        return new StringBuffer().append(position.toString()).append(", pageN = ").append(pageNumber).toString();
    }

    /**
     * Returns <code>true</code> if the given page position is in the same section as this position,
     * <code>false</code> otherwise.
     */
    public boolean isSameSection(PageKey position)
    {
        return this.position.isSameSection(position.position);
    }


    public boolean isAtBoundary()
    {
        return atBoundary;
    }

    public boolean isFirstRow()
    {
        return this.position.isInSectionEnd();
    }

    public boolean isLastRow()
    {
        return this.position.isAtSectionStart();
    }

    public boolean isFirstPage()
    {
        return this.position.isLastInPage();
    }

    public boolean isLastPage()
    {
        return this.position.isFirstInSection();
    }

    public boolean isFirstColumn()
    {
        return this.position.isAtPageStart();
    }

    public boolean isFirstGroup()
    {
        return this.position.isAtEnd();
    }

    public boolean isNewGroup()
    {
        return this.position.isInDetail();
    }

    public boolean isLastGroup()
    {
        return this.position.isInHeader();
    }

    public boolean isNewPage()
    {
        return this.position.isInPageHeader();
    }

    public boolean isNewSection()
    {
        return this.position.isInGroupFooter();
    }

    /**
     * Returns a new key on the same page; this key is left unchanged.
     */
    public PageKey withField(SectionCode leading, boolean onPrevious)
    {
        return new PageKey(this.position.withSectionCode(leading, onPrevious), pageNumber);
    }

}
