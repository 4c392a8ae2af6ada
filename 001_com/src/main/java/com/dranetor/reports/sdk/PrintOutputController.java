package com.dranetor.reports.sdk;

/**
 * PrintOutputController is supported on ReportClientDocument. It prints and exports the report
 * through the application-layer controller it wraps.
 */
public class PrintOutputController
{
    private com.dranetor.sdk.occa.report.application.PrintOutputController controller = null;

    PrintOutputController(com.dranetor.sdk.occa.report.application.PrintOutputController printOutputController)
    {
		controller = printOutputController;
    }
}
