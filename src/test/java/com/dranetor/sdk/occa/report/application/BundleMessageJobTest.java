package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.document.IPageMargins;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import org.junit.jupiter.api.Test;

/** Refusals read as their bundles' texts, not as bare keys. */
class BundleMessageJobTest
{
    /** A formula that divides by zero while the records are read: the basic data engine's bundle ships (before: the
     * message was the key FailedToRegenerateRecords), and the division by zero is among the causes. */
    @Test
    void aDivisionByZeroWhileRecordsAreReadReadsAsItsText() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS div_by_zero", "CREATE TABLE div_by_zero (id integer, amount numeric(8,2))",
                "INSERT INTO div_by_zero VALUES (4, 10), (5, 20), (6, 30)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("div_by_zero", "id");
        try
        {
            doc.getDataDefController().getFormulaFieldController().add("ratio", "{div_by_zero.amount} / ({div_by_zero.id} - 5)", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@ratio}", "ratio");
            ReportSDKException e = assertThrows(ReportSDKException.class,
                    () -> doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues));
            assertEquals("Failed to regenerate the records of the report.", e.getMessage());
            Throwable cause = e;
            while (cause.getCause() != null && !cause.getMessage().contains("Division by zero."))
                cause = cause.getCause();
            assertTrue(cause.getMessage().contains("Error in formula {@ratio}"), cause.getMessage());
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS div_by_zero");
        }
    }

    /** Margins that leave no room for the page header and footer of a landscape page, set with the orientation in one
     * call: the PDF export's refusal reads as the report definition bundle's text (before: the key PageSizeOverflow,
     * looked up in the export interface's bundle). */
    @Test
    void marginsThatDoNotFitALandscapePageAreRefusedWithTheirText() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            IPrintOptions options = (IPrintOptions) doc.getPrintOutputController().getPrintOptions().clone(true);
            IPageMargins margins = options.getPageMargins();
            margins.setTop(7000);
            margins.setBottom(7000);
            options.setPageMargins(margins);
            options.setPaperOrientation(PaperOrientation.landscape);
            doc.getPrintOutputController().modifyPrintOptions(options);
            ReportSDKException e = assertThrows(ReportSDKException.class,
                    () -> doc.getPrintOutputController().export(ReportExportFormat.PDF));
            assertEquals("Page size overflow", e.getMessage());
        }
        finally
        {
            doc.close();
        }
    }

    /** A record filter on RecordNumber is refused with its text whole, naming no missing arguments (before:
     * "Field can only be used in print time formula: {0}, {1}"; the compiler passes no arguments for it). */
    @Test
    void aRecordFilterOnRecordNumberIsRefusedWithoutPlaceholders() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS recnum_filter", "CREATE TABLE recnum_filter (id integer)",
                "INSERT INTO recnum_filter VALUES (1), (2), (3)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("recnum_filter", "id");
        try
        {
            Exception e = assertThrows(Exception.class, () -> {
                doc.getDataDefController().getRecordFilterController().setFormulaText("RecordNumber > 2");
                doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues);
            });
            Throwable cause = e;
            while (cause.getCause() != null && !String.valueOf(cause.getMessage()).contains("print time formula"))
                cause = cause.getCause();
            assertTrue(cause.getMessage().endsWith("Field can only be used in print time formula"), cause.getMessage());
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS recnum_filter");
        }
    }
}
