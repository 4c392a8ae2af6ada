/*
 * Edits to a cross-tab object, each taking the cross-tab first. They swap an embedded report
 * object, change the style, reformat rows or columns, and add, remove or replace row and column
 * groups by position. They also add, remove or modify summaries by position. Every method declares
 * ReportSDKException.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IReportObject;

public interface ICrossTabObjectController {
   void modifyEmbeddedObject(ICrossTabObject crossTab, IReportObject oldObject, IReportObject newObject) throws ReportSDKException;

   void changeCrossTabStyle(ICrossTabObject crossTab, ICrossTabStyle style) throws ReportSDKException;

   void changeRowFormat(ICrossTabObject crossTab, ICrossTabGroupFormat format, int index) throws ReportSDKException;

   void changeColumnFormat(ICrossTabObject crossTab, ICrossTabGroupFormat format, int index) throws ReportSDKException;

   /**
    * Only the add methods, for rows, columns and summaries, return an int; the other edits return
    * nothing.
    */
   int addRow(ICrossTabObject crossTab, IGroup group, int index) throws ReportSDKException;

   int addCol(ICrossTabObject crossTab, IGroup group, int index) throws ReportSDKException;

   /**
    * Row and column removal take only a position, not the group being removed.
    */
   void removeRowGroup(ICrossTabObject crossTab, int index) throws ReportSDKException;

   void removeColumnGroup(ICrossTabObject crossTab, int index) throws ReportSDKException;

   void changeRowGroup(ICrossTabObject crossTab, IGroup group, int index) throws ReportSDKException;

   void changeColumnGroup(ICrossTabObject crossTab, IGroup group, int index) throws ReportSDKException;

   int addSummary(ICrossTabObject crossTab, ICrossTabSummary summary, int index) throws ReportSDKException;

   void removeSummary(ICrossTabObject crossTab, int index) throws ReportSDKException;

   void modifySummary(ICrossTabObject crossTab, ICrossTabSummary summary, int index) throws ReportSDKException;
}
