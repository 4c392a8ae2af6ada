package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.document.ConvertDateTimeType;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Report options changed through modifyReportOptions read back, change the query and the output, come back with undo
 * and are kept by saveAs and open. */
class ReportOptionsJobTest
{
    private static String csv(ReportClientDocument doc) throws Exception
    {
        try (InputStream in = doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues))
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void changedOptionsApplyAndUndoRestoresThem(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS i134_sales",
                "CREATE TABLE i134_sales (item varchar(10), amount numeric(8,2))",
                "INSERT INTO i134_sales VALUES ('a', 1), ('a', 1), ('b', NULL)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("i134_sales", "item", "amount");
        try
        {
            IReportOptions options = (IReportOptions) ((IClone) doc.getReportOptions()).clone(true);
            assertFalse(options.getEnableSelectDistinctRecords());
            options.setEnableSelectDistinctRecords(true);
            options.setConvertDBNullToDefault(true);
            options.setConvertDateTimeType(ConvertDateTimeType.toDate);
            doc.modifyReportOptions(options);
            assertTrue(doc.getReportOptions().getEnableSelectDistinctRecords());
            assertTrue(doc.getReportOptions().getConvertDBNullToDefault());
            assertTrue(doc.getRowsetController().getSQLStatement(new GroupPath(), null).contains("SELECT DISTINCT"));
            String distinct = csv(doc);
            assertEquals(1, distinct.split("\"a\",1.00", -1).length - 1, distinct); // the duplicate row once
            assertTrue(distinct.contains("\"b\",.00"), distinct); // the NULL amount as its default, 0

            doc.saveAs("options.rpt", dir.toString(), 1);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertFalse(doc.getReportOptions().getEnableSelectDistinctRecords());
            assertFalse(doc.getRowsetController().getSQLStatement(new GroupPath(), null).contains("DISTINCT"));
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument reopened = new ReportClientDocument();
        reopened.open(dir.resolve("options.rpt").toString(), 0);
        try
        {
            assertTrue(reopened.getReportOptions().getEnableSelectDistinctRecords());
            assertEquals(ConvertDateTimeType.toDate, reopened.getReportOptions().getConvertDateTimeType());
        }
        finally
        {
            reopened.close();
        }
    }
}
