/*
 * Page request with two independent flags: whether an incomplete page is allowed, and whether an
 * incomplete page count is allowed.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IPageRequestContext extends IPageRequestContextBase
{
   void setAllowIncompletePage(boolean bAllowIncompletePage);

   boolean IsAllowIncompletePage();

   void setAllowIncompletePageCount(boolean bAllowIncompletePage);

   boolean IsAllowIncompletePageCount();
}
