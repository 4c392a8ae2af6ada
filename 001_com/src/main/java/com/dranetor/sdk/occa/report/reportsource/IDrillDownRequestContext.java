/*
 * Adds integer X and Y positions to a page request context for drill-down requests.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IDrillDownRequestContext extends IPageRequestContextBase {
   int getXPosition();

   int getYPosition();

   void setXPosition(int xPosition);

   void setYPosition(int yPosition);
}
