/*
 * Chart edits made through a controller: switching the visualization type, setting a property
 * within a named region, and toggling a region by boolean.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.definition.IChartObject;

public interface IChartObjectController {
   void changeVisualizationType(IChartObject chartObject, String visualizationType) throws ReportSDKException;

   void setVisualizationPropertyValue(IChartObject chartObject, String region, String property, Object value) throws ReportSDKException;

   void setVisualizationRegionValue(IChartObject chartObject, String region, boolean value) throws ReportSDKException;
}
