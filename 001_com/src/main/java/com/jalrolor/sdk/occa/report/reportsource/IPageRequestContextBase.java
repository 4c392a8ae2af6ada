/*
 * Request context that adds a page number on top of IRequestContext.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IPageRequestContextBase extends IRequestContext
{
   int getPageNumber();

   void setPageNumber(int pageNumber);
}
