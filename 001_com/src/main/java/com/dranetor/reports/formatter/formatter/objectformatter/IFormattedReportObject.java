package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.ReportObjectProperties;

/**
 * Formatted object that also exposes its report object properties.
 */
public interface IFormattedReportObject extends IFormattedObject
{
    public abstract ReportObjectProperties getReportObjectProperties ();
}
