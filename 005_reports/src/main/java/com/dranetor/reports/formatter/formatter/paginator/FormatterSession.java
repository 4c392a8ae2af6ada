package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.DataEngineContext;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.dataengine.RowSource;
import com.dranetor.reports.dataengine.TotalSource;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * Manages pagination
 */
public interface FormatterSession extends TotalSource
{


    /**
     * Formats the next page.
     */
    public FormattedPageInfo formatNextPage()
        throws FormatterException;

    /**
     * Are we at the end of document
     */
    public boolean isAtEnd()
        throws FormatterException;

    public boolean isPageBreakPending()
        throws FormatterException;

    public boolean hasNextSection()
        throws FormatterException;

    public boolean isPaginationDone()
        throws FormatterException;

    /**
     * Get the vertical page count of the specified page number
     * 
     * @param pageNInDoc >= 1
     * 
     */
    public int getVerticalPageCount(int pageNInDoc)
        throws FormatterException;

    /**
     * Same as the overload below, without the isSharedVariable flag.
     */
    public FormatterSession createPaginator(SubreportObject o, PageKey context,
        DataEngineContext formatOptions, boolean pageBreak)
        throws FormatterException;

    /**
     * Creates a new paginator object similar to this one.
     */
    public FormatterSession createPaginator(SubreportObject o, PageKey context,
        DataEngineContext formatOptions, boolean pageBreak, boolean isSharedVariable)
        throws FormatterException;

    public FormatterSession withFormatOptions(DataEngineContext formatOptions)
        throws FormatterException;


    /**
     * Gets the parameter set for printout
     * 
     */
    public RowSource getParameterSet();

    /**
     * Returns the section index for the section range
     */
    public int getSectionIndex(IntPath sectionRange)
        throws FormatterException;

    public IntPath getPageArea();


    /**
     * Is the pagination job empty, i.e., no pages to paint
     */
    boolean isEmpty();

    /**
     * Failures here are reported as ReadException, not FormatterException, so callers need
     * separate handling.
     */
    public void drawPage(ITslvOutputRecordArchive listener, IntPath inContextRange,
        int maxRows, int maxCols, int offsetCol) throws ReadException;
}
