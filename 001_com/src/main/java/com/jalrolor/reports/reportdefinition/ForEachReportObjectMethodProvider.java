package com.jalrolor.reports.reportdefinition;

/**
 * Method to execute for each ReportObject.
 */
public interface ForEachReportObjectMethodProvider
{

    /**
     * Callback applied to each ReportObject. The returned boolean is interpreted by the caller.
     */
    boolean visit(ReportObject reportObject, Object param);
}
