/*
 * Adds a bookmark, a forward-search flag, a page number and a page size to the report-part IDs of
 * its base, for fetching report parts.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IReportPartRequestContext extends IReportPartRequestContextBase {
   String getBookmark();

   boolean getIsSearchForward();

   int getPageNumber();

   int getPageSize();

   void setBookmark(String bookmark);

   void setIsSearchForward(boolean isSearchForward);

   void setPageNumber(int pageNumber);

   void setPageSize(int pageSize);
}
