package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.ReportObjectProperties;

/**
 * Formatted object that also exposes its report object properties.
 */
public interface IFormattedReportObject extends IFormattedObject
{
    public abstract ReportObjectProperties getReportObjectProperties ();

    /**
     * The object's format properties for its row, under the names the content models use.
     */
    public default ReportObjectProperties getObjectFormat () {
        return getReportObjectProperties();
    }

    public default ReportObjectProperties getObjectProperties () {
        return getReportObjectProperties();
    }
}
