package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.document.ConvertDateTimeType;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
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
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS opts_undo_sales",
                "CREATE TABLE opts_undo_sales (item varchar(10), amount numeric(8,2))",
                "INSERT INTO opts_undo_sales VALUES ('a', 1), ('a', 1), ('b', NULL)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("opts_undo_sales", "item", "amount");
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

    /** With NULLs converted to their default, a group on a number with NULLs sorts them as 0 too, so
     * each group holds its own rows and its own sum and count (before: the NULL rows sorted first, every sum under
     * the next group, the NULLs' group named blank). */
    @Test
    void convertedNullsAreGroupedSortedAndTotalledAsZero() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS null_default_vals",
                "CREATE TABLE null_default_vals (id integer, n numeric(8,2), amt integer)",
                "INSERT INTO null_default_vals VALUES (1, 0, 10), (2, -5, 20), (3, NULL, 30), (4, -0.25, 40), (5, NULL, 50)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("null_default_vals", "id");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{null_default_vals.n}");
            for (SummaryOperation operation : new SummaryOperation[] { SummaryOperation.sum, SummaryOperation.count })
            {
                SummaryField summary = new SummaryField();
                summary.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                        "{null_default_vals.amt}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
                summary.setOperation(operation);
                summary.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
                dataDef.getSummaryFieldController().add(-1, summary);
            }
            IReportOptions options = (IReportOptions) ((IClone) doc.getReportOptions()).clone(true);
            options.setConvertDBNullToDefault(true);
            doc.modifyReportOptions(options);
            doc.getRowsetController().refresh();
            // SQL with NULL as 0: -5 [2] 20; -0.25 [4] 40; 0 [1, 3, 5] 90
            assertEquals("\"id\",\"-5.00\",2,20.00,1\n\"id\",\"-.25\",4,40.00,1\n\"id\",\".00\",1,90.00,3\n"
                    + "\"id\",\".00\",3,90.00,3\n\"id\",\".00\",5,90.00,3", csv(doc).replace("\r\n", "\n").trim());
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE null_default_vals");
        }
    }

    /** With NULLs converted to their default, ToText of a NULL date and date-time with a format string gives
     * the text of the null date the option puts in their place, day number -1 as DateValue.getYear(null) and the other
     * null-date readers take it, and IsNull is False; the same from the saved data after saveAs and open (before: every
     * export failed with a NullPointerException in the weekday of the format parser; from saved data the NULL date
     * stopped the formula, which gave blank). */
    @Test
    void toTextOfAConvertedNullDateGivesTheDefaultsText(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS null_default_dates",
                "CREATE TABLE null_default_dates (id integer, dt date, ts timestamp)",
                "INSERT INTO null_default_dates VALUES (1, '2024-03-05', '2024-03-05 10:20:30'), (2, NULL, NULL)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("null_default_dates", "id");
        try
        {
            doc.getDataDefController().getFormulaFieldController().add("d",
                    "ToText({null_default_dates.dt}, 'yyyy-MM-dd ddd') + '|' + ToText({null_default_dates.ts}, 'yyyy-MM-dd HH:mm')"
                    + " + '|' + ToText(IsNull({null_default_dates.dt}))",
                    FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@d}", "d");
            IReportOptions options = (IReportOptions) ((IClone) doc.getReportOptions()).clone(true);
            options.setConvertDBNullToDefault(true);
            doc.modifyReportOptions(options);
            String expected = "\"id\",\"d\",1,\"2024-03-05 Tue|2024-03-05 10:20|False\"\n"
                    + "\"id\",\"d\",2,\"-4714-12-31 Mon|-4714-12-31 00:00|False\"";
            assertEquals(expected, csv(doc).replace("\r\n", "\n").trim());
            doc.saveAs("dates.rpt", dir.toString(), 1);
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("dates.rpt").toString(), 0);
            assertEquals(expected, csv(doc).replace("\r\n", "\n").trim()); // from the saved data
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE null_default_dates");
        }
    }

    /** Saved export options (CSV separator and delimiter) are kept by saveAs and open (before: read back
     * as the defaults). */
    @Test
    void savedExportOptionsAreKeptBySaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS export_opts", "CREATE TABLE export_opts (id int, name varchar(10))",
                "INSERT INTO export_opts VALUES (1, 'a'), (2, 'b')");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("export_opts", "id", "name");
        try
        {
            com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions options =
                    new com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions();
            options.setSeparator(";");
            options.setDelimiter("'");
            doc.setSavedExportOptions(ReportExportFormat.characterSeparatedValues, options);
            doc.saveAs("csv.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument reopened = new ReportClientDocument();
        reopened.open(dir.resolve("csv.rpt").toString(), 0);
        try
        {
            com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions back =
                    (com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions)
                    reopened.getSavedExportOptions(ReportExportFormat.characterSeparatedValues);
            assertEquals(";", back.getSeparator());
            assertEquals("'", back.getDelimiter());
            reopened.getDatabaseController().logon("rpttest", "rpttest");
            com.dranetor.sdk.occa.report.exportoptions.ExportOptions saved = new com.dranetor.sdk.occa.report.exportoptions.ExportOptions();
            saved.setExportFormatType(ReportExportFormat.characterSeparatedValues); // no format options: the saved ones
            try (InputStream in = reopened.getPrintOutputController().export(saved))
            {
                // SQL: SELECT id, name FROM export_opts gives 1 a, 2 b
                assertEquals("'id';'name';1;'a'\n'id';'name';2;'b'",
                        new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace("\r", ""));
            }
        }
        finally
        {
            reopened.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS export_opts");
        }
    }
}
