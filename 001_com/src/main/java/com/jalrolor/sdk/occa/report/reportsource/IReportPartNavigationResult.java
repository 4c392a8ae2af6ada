/*
 * Cloneable navigation outcome made of page and section numbers plus an ITotallerNodeID drill-down
 * context.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IReportPartNavigationResult extends IClone
{
   ITotallerNodeID getDrillDownContext();

   int getPageNumber();

   int getSectionNumber();

   void setDrillDownContext(ITotallerNodeID drillDownContext);

   void setPageNumber(int pageNumber);

   void setSectionNumber(int sectionNumber);
}
