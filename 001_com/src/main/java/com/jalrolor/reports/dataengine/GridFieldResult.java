package com.jalrolor.reports.dataengine;

/**
 * One page break of a DataProcessor2: the position on which the page footer of the page going
 * away prints and the position on which the page header of the coming page prints. The break
 * itself lies somewhere between the two. Entry n of the processor's break list starts page n.
 */
class GridFieldResult
{
    /** Position before the page footer, on the page before the break (pageNumber - 1). */
    private final DataPosition before;

    /** Position after the page header, on the page after the break (pageNumber). */
    private final DataPosition after;

    /**
     * @param position the sections before and after the break
     * @param pageNumber the page number after the break; at least 1
     */
    GridFieldResult(PageBreakPosition position, int pageNumber)
    {
        this.before = new DataPosition(position.getPositionBefore(), pageNumber - 1);
        this.after = new DataPosition(position.getPositionAfter(), pageNumber);
    }

    DataPosition getBefore()
    {
        return this.before;
    }

    DataPosition getAfter()
    {
        return this.after;
    }

    /** The page number after the break. */
    int getPageNumber()
    {
        return this.after.getPageNumber();
    }

    /** The page index (from 0) of the page after the break, which is the page number before it. */
    int getPageIndexAfter()
    {
        return this.before.getPageNumber();
    }

    /**
     * True when the break falls inside one section (the same section instance before the page
     * footer and after the page header), so that section continues on the new page.
     */
    boolean isNewPage()
    {
        return this.before.getSectionInstance() == this.after.getSectionInstance();
    }

    /** True when the break lies between two sections: leaving the footer moves to the next one. */
    boolean advancesAfterFooter()
    {
        return !this.isNewPage();
    }

    @Override
    public String toString()
    {
        return "GridFieldResult, before: " + this.before + ", after: " + this.after;
    }
}
