/*
 * Adds integer X and Y offsets to a report-part request context for drill requests.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IDrillReportPartRequestContext extends IReportPartRequestContext {
   int getXOffset();

   int getYOffset();

   void setXOffset(int xOffset);

   void setYOffset(int yOffset);
}
