/*
 * Holds the ALL_LEVELS sentinel (-1) used for group-level options, and counts a report's group
 * levels by the same call DataAccessSession uses when clamping.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.formatter.datarecordformatter.DataRecordFormatterUtils;
import com.dranetor.reports.reportdefinition.ReportDocument;

public class ReportDataInterface
{
    public static final int ALL_LEVELS = -1;

    public static int GetNGroupLevels(ReportDocument rd, boolean respectSectionAreaVisibility)
    {
        return DataRecordFormatterUtils.getLevelCount(rd.getReportDefinition(), respectSectionAreaVisibility);
    }
}
