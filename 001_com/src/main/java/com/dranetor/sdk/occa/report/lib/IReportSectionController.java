/*
 * Section edits: set an enumerated property to an untyped value, add a section to an area at a
 * position, or remove one.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.application.ReportSectionPropertyEnum;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;

public interface IReportSectionController {
   void setProperty(ISection section, ReportSectionPropertyEnum property, Object value) throws ReportSDKException;

   void add(ISection section, IArea area, int index) throws ReportSDKException;

   void remove(ISection section) throws ReportSDKException;
}
