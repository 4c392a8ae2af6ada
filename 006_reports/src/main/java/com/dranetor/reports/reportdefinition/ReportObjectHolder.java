/*
 * Implemented by objects that can return their report definition.
 */
package com.dranetor.reports.reportdefinition;

public interface ReportObjectHolder {
   com.jalrolor.reports.reportdefinition.ReportDefinition getReportPart();
}
