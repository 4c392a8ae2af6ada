/*
 * Report part request that adds a forward-search flag, page number, page size and bookmark string
 * to the report part IDs.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IReportPartRequestContext extends IReportPartRequestContextBase
{
   boolean getIsSearchForward();

   int getPageNumber();

   int getPageSize();

   String getBookmark();

   void setIsSearchForward(boolean isSearchForward);

   void setPageNumber(int pageNumber);

   void setPageSize(int pageSize);

   void setBookmark(String bookmark);
}
