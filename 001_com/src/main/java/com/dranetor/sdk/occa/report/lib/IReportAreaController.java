/*
 * Sets one enumerated property of a report area to an untyped value.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.application.ReportAreaPropertyEnum;
import com.dranetor.sdk.occa.report.definition.IArea;

public interface IReportAreaController {
   void setProperty(IArea area, ReportAreaPropertyEnum property, Object value) throws ReportSDKException;
}
