package com.dranetor.reports.reportdefinition;

/**
 * Gives access to the report document that owns an object.
 */
public interface ReportObjectHolder {
   ReportDocument2 getReportPart();
}
