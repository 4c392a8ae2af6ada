/*
 * Report-object edits: modify an old object into a new one, add one into a section at a position,
 * and remove one.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;

public interface IReportObjectController {
   void modify(IReportObject oldObject, IReportObject newObject) throws ReportSDKException;

   void add(IReportObject reportObject, ISection section, int index) throws ReportSDKException;

   void remove(IReportObject reportObject) throws ReportSDKException;
}
