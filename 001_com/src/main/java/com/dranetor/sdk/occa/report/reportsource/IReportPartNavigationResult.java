/*
 * Holds where report-part navigation landed: a page number, a section number and a drill-down
 * context node. It can be cloned through IClone.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IReportPartNavigationResult extends IClone {
   ITotallerNodeID getDrillDownContext();

   int getPageNumber();

   int getSectionNumber();

   void setDrillDownContext(ITotallerNodeID drillDownContext);

   void setPageNumber(int pageNumber);

   void setSectionNumber(int sectionNumber);
}
