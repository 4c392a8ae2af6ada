/*
 * Identifies a subreport by name, together with its own totaller node, page number and x and y
 * offsets; it is carried inside an IRequestContext.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface ISubreportRequestContext
{
   String getSubreportName();

   void setSubreportName(String subreportName);

   ITotallerNodeID getTotallerNodeID();

   void setTotallerNodeID(ITotallerNodeID totallerNodeID);

   int getPageNumber();

   void setPageNumber(int pageNumber);

   int getXOffset();

   void setXOffset(int xOffset);

   int getYOffset();

   void setYOffset(int yOffset);
}
