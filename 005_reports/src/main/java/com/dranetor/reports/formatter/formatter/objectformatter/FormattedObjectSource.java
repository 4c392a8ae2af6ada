/*
 * Format node that also exposes its subreport definition object and its text.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.SubreportObject;

public interface FormattedObjectSource extends FormatNode {
    SubreportObject getReportObject2();

    String getText();
}
