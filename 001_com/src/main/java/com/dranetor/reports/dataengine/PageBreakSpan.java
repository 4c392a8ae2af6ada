package com.dranetor.reports.dataengine;

/**
 * This class encapsulates range over a page, including the ability to look for
 * page or section breaks within the range.
 */

class PageBreakSpan
{
    /** Data position of the start of this range. */
    private final DataPosition start;


    /** Data position of the end of this range. */
    private final DataPosition end;


    /**
     * Constructs a page break span.
     * 
     * @param position
     *            Break position
     * @param page
     *            The page number that the break is on
     */
    PageBreakSpan(PageBreakPosition position, int page)
    {
        assert page > 0;
        // The span runs from the previous page to the given one, so page must be at least 1. Page
        // 3 gives a start on page 2 and an end on page 3.
        this.start = new DataPosition(position.getPositionBeforePageFooter(), page - 1);
        this.end = new DataPosition(position.getPositionAfterPageHeader(), page);
        assert this.start.compareTo(this.end) <= 0;
    }


    /**
     * Returns the page number of the beginning of the span.
     * 
     * @return page number of the beginning of the span.
     */
    int getStartPage()
    {
        return this.start.getPageNumber();
    }


    /**
     * Returns the page number of the end of the span.
     * 
     * @return page number of the end of the span.
     */
    int getEndPage()
    {
        // The end is always exactly one page after the start, by construction.
        assert this.end.getPageNumber() == getStartPage() + 1;
        return this.end.getPageNumber();
    }


    /**
     * Returns true if the span begins and ends in the same section.
     * 
     * @return true if the span begins and ends in the same section.
     */
    boolean isSameSection()
    {
        final SectionInstance first = this.start.getSectionInstance();
        final SectionInstance last = this.end.getSectionInstance();
        assert first.compareTo(last) <= 0;
        // Compares by identity: the same section instance object.
        return first == last;
    }


    /**
     * Returns true if the span crosses a section boundary.
     * 
     * @return true if the span crosses a section boundary.
     */
    boolean isCrossSection()
    {
        return !isSameSection();
    }


    /**
     * Returns a reference to the starting DataPosition of this span.
     * 
     * @return a reference to the starting DataPosition of this span.
     */
    DataPosition getStartPosition()
    {
        return this.start;
    }


    /**
     * Returns a reference to the ending DataPosition of this span.
     * 
     * @return a reference to the ending DataPosition of this span.
     */
    DataPosition getEndPosition()
    {
        return this.end;
    }


    /**
     * Answers whether the span covers some break position at or after the
     * beginning.
     * 
     * @param oneXMoreSurvivors
     *            if true, a survivor break counts as well
     * @return whether the span covers some break position
     */
    boolean isSpanningBoundary(boolean oneXMoreSurvivors)
    {
        // Equivalent to: the start is not a survivor, or survivors are counted. It is always true
        // when oneXMoreSurvivors is true.
        return (!this.start.isSurvivor()) || (this.start.isSurvivor() && oneXMoreSurvivors);
    }


    /**
     * Returns true if the span crosses a new-page or new-section boundary.
     * 
     * @return true if the span crosses a new-page or new-section boundary.
     */
    boolean isSpanningPage()
    {
        // A survivor start still spans a page when the span changes section.
        return (!this.start.isSurvivor()) || isCrossSection();
    }

}
