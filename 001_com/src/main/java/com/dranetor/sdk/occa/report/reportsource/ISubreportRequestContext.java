/*
 * Locates a request inside a named subreport by page number, X and Y offsets, print record number
 * and totaller node. Unlike the other contexts, it extends no base interface.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface ISubreportRequestContext {
   int getPageNumber();

   String getSubreportName();

   ITotallerNodeID getTotallerNodeID();

   int getXOffset();

   int getYOffset();

   int getPrintRecordNumber();

   void setPageNumber(int pageNumber);

   void setSubreportName(String subreportName);

   void setTotallerNodeID(ITotallerNodeID totallerNodeID);

   void setXOffset(int xOffset);

   void setYOffset(int yOffset);

   void setPrintRecordNumber(int printRecordNumber);
}
