/*
 * Adds a readable and writable page number to the base request context.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IPageRequestContextBase extends IRequestContext {
   int getPageNumber();

   void setPageNumber(int pageNumber);
}
