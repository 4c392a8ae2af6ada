/*
 * Adds search text and a SearchMode direction to a page request context for text searches.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IFindTextRequestContext extends IPageRequestContextBase {
   SearchMode getSearchDirection();

   String getText();

   void setSearchDirection(SearchMode searchDirection);

   void setText(String text);
}
