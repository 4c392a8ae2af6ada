/*
 * Adds two flags to a page request context that control whether an incomplete page and an
 * incomplete page count are allowed.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IPageRequestContext extends IPageRequestContextBase {
   void setAllowIncompletePage(boolean allowIncompletePage);

   boolean IsAllowIncompletePage();

   void setAllowIncompletePageCount(boolean allowIncompletePageCount);

   boolean IsAllowIncompletePageCount();
}
