/*
 * Gives the current page number, the page count and a last-page flag.
 */
package com.jalrolor.reports.dataengine;

public interface IFetchPaginationInfo {
    int getPageNumber();

    boolean isLastPage();

    int getPageCount();
}
