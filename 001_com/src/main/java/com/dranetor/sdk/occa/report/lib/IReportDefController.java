/*
 * Replaces a chart object in the report definition with a new one.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.definition.IChartObject;

public interface IReportDefController {
   void modifyChartObject(IChartObject oldChartObject, IChartObject newChartObject) throws ReportSDKException;
}
