package com.dranetor.reports.dataengine;

/**
 * This holds information about the pagination scheme of a report.
 */
public interface IFetchPaginationInfo
{
    /**
     * @return The number of pages in the report.
     */
    int getPageCount();

    /**
     * @return True if this report is paginated.
     */
    boolean isPaginated();

    /**
     * @return The current page.
     */
    int getCurrentPage();
}
