/*
 * Holds four mutable int counters for row, column, page and section that same-package callers read
 * and overwrite one at a time. Construction and reset both set every counter to zero, and the
 * setters do no range checks, so negative or out-of-range values are stored as given.
 */
package com.dranetor.reports.dataengine.saveddata.rdpstate;

/**
 * Holds a set of counters describing a position in the RDP state.
 */
class RDPStateCounters
{
    private int rowIndex;
    private int columnIndex;
    private int pageIndex;
    private int sectionIndex;

    RDPStateCounters()
    {
        // Calling reset here keeps the starting state identical to the state after any later
        // reset.
        reset();
    }

    /** Sets all counters back to zero. */
    void reset()
    {
        columnIndex = 0;
        rowIndex = 0;
        pageIndex = 0;
        sectionIndex = 0;
    }

    int getRowIndex()
    {
        return rowIndex;
    }

    void setRowIndex(final int theRowIndex)
    {
        rowIndex = theRowIndex;
    }

    int getColumnIndex()
    {
        return columnIndex;
    }

    void setColumnIndex(final int theColumnIndex)
    {
        columnIndex = theColumnIndex;
    }

    int getPageIndex()
    {
        return pageIndex;
    }

    void setPageIndex(final int thePageIndex)
    {
        pageIndex = thePageIndex;
    }

    int getSectionIndex()
    {
        return sectionIndex;
    }

    void setSectionIndex(final int theSectionIndex)
    {
        sectionIndex = theSectionIndex;
    }
}
