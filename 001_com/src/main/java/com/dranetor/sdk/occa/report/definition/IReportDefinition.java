/*
 * Provides the root of a report layout. Areas and a report style can be read and replaced, along
 * with lookups that find an object, section or area by name and fixed getters for the standard
 * areas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Report Definition Object
  *
  */
public interface IReportDefinition extends IClone
{
  Areas       getAreas();
  ReportStyle getReportStyle();
  /*
   * Property setters
   */
   void setAreas(Areas p);
   void setReportStyle(ReportStyle p);
  /* Extra methods for obtaining data.
   */
   IReportObject findObjectByName(String name);
   ISection findSectionByName(String name);
   IArea findAreaByName(String name);
   IArea getDetailArea();
   /**
    * Group areas take an int group index; this interface states no base or range for it.
    */
   IArea getGroupFooterArea(int group);
   IArea getGroupHeaderArea(int group);
   IArea getPageFooterArea();
   IArea getPageHeaderArea();
   IArea getReportFooterArea();
   IArea getReportHeaderArea();
}
