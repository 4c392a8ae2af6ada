/*
 * Page request that also carries the text to find and the search direction.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IFindTextRequestContext extends IPageRequestContextBase
{
   SearchMode getSearchDirection();

   String getText();

   void setSearchDirection(SearchMode searchDirection);

   void setText(String text);
}
