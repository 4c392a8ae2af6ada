/*
 * Each of the three tests builds a new report on a JavaBeans table whose connection sets only the
 * Database DLL attribute. Each declares the fields with ExportReportJobTest.field, binds a list of
 * bean objects with setDataSource, places fields or formulas, and checks the text or CSV export.
 * Two tests save the report and open it again without calling setDataSource, so the second export
 * must come from the data saved in the file. Every document is closed in a finally, even when an
 * assertion fails.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reports made through the SDK on JavaBeans tables whose beans have properties of several types, saved with saveAs
 * and opened again. */
class BeanSourceJobTest
{
    /**
     * A bean read through public fields rather than getters; the table declares when as a
     * dateTimeField.
     */
    public static class Visit
    {
        public String name;
        public java.util.Date when;

        public Visit(String name, String when)
        {
            this.name = name;
            // Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...]
            // and throws IllegalArgumentException on any other text.
            this.when = java.sql.Timestamp.valueOf(when);
        }
    }

    /**
     * A bean with getters only; the table names its fields Name and Amount, matching getName and
     * getAmount.
     */
    public static class Row
    {
        private final String name;
        private final double amount;

        public Row(String name, double amount)
        {
            this.name = name;
            this.amount = amount;
        }

        public String getName()
        {
            return name;
        }

        public double getAmount()
        {
            return amount;
        }
    }

    /**
     * Boxed Double and Boolean let a property hold null, as the second reading does; primitives
     * could not.
     */
    public static class Reading
    {
        private final String name;
        private final Double d;
        private final Boolean b;

        public Reading(String name, Double d, Boolean b)
        {
            this.name = name;
            this.d = d;
            this.b = b;
        }

        public String getName()
        {
            return name;
        }

        public Double getD()
        {
            return d;
        }

        public Boolean getB()
        {
            return b;
        }
    }

    /**
     * Exports in text format, reads the stream to its end and decodes it as UTF-8; the tests use
     * it on both new and reopened documents.
     */
    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** A date-time field (a java.util.Date property) placed in the details is saved with its time format and read back
     * from the file: the time format's formulas were read in another layout than they are written, so the file did
     * not open. */
    @Test
    void aReportWithADateTimeFieldOpensAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = new Table();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
            table.setConnectionInfo(info);
            table.setName("visit");
            table.setAlias("visit");
            table.getDataFields().add(ExportReportJobTest.field("name", FieldValueType.stringField, 20));
            // The field names match Visit's public fields, name and when.
            table.getDataFields().add(ExportReportJobTest.field("when", FieldValueType.dateTimeField, 8));
            doc.getDatabaseController().addTable(table, null);
            // Binds the two Visit objects to the table added just above.
            doc.getDatabaseController().setDataSource(Arrays.asList(new Visit("Ann", "2026-01-05 00:00:00"),
                    new Visit("Bob", "2026-02-03 00:00:00")), Visit.class, "visit", "visit");
            doc.getReportDefController().getReportObjectController().add("{visit.name}", "Name");
            doc.getReportDefController().getReportObjectController().add("{visit.when}", "When");
            // The timestamp 2026-02-03 prints as 2/3/26 (month, day, two-digit year); checking it
            // here shows the format works before the save.
            assertTrue(text(doc).contains("2/3/26"));
            doc.saveAs("visits.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("visits.rpt").toString(), 0);
        try
        {
            String text = text(back);
            // Both dates must print after reopening; the export text is the failure message, so a
            // failure shows what was printed.
            assertTrue(text.contains("Ann") && text.contains("1/5/26") && text.contains("2/3/26"), text);
        }
        finally
        {
            back.close();
        }
    }

    /** A formula naming a getter's field ({rows.Amount}) in lower case, {rows.amount} * 2, exports from the
     * saved data after saveAs and open as on the new report (before: the saved data's formula lookup matched the field
     * name in its exact case and failed). */
    @Test
    void aFormulaNamingAFieldInAnotherCaseExportsFromSavedData(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = new Table();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
            table.setConnectionInfo(info);
            table.setName("rows");
            table.setAlias("rows");
            table.getDataFields().add(ExportReportJobTest.field("Name", FieldValueType.stringField, 20));
            // The field is declared as Amount with a capital A, while the formula below writes
            // {rows.amount}.
            table.getDataFields().add(ExportReportJobTest.field("Amount", FieldValueType.numberField, 8));
            doc.getDatabaseController().addTable(table, null);
            doc.getDatabaseController().setDataSource(Arrays.asList(new Row("Ann", 10), new Row("Bob", 20)),
                    Row.class, "rows", "rows");
            // In crystal syntax, the amounts 10 and 20 give twice = 20 and 40.
            doc.getDataDefController().getFormulaFieldController().add("twice", "{rows.amount} * 2",
                    com.dranetor.sdk.occa.report.data.FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@twice}", "Twice");
            String text = text(doc);
            // Numbers print with two decimals: 10 * 2 gives "20.00" and 20 * 2 gives "40.00".
            assertTrue(text.contains("20.00") && text.contains("40.00"), text);
            doc.saveAs("rows.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("rows.rpt").toString(), 0);
        try
        {
            String text = text(back);
            // Same values from the reopened file, with no bean list bound.
            assertTrue(text.contains("20.00") && text.contains("40.00"), text);
        }
        finally
        {
            back.close();
        }
    }

    /** A null Double (and Boolean) property prints blank in the CSV row and is a NULL to formulas (before:
     * every export failed, "The value of column ….getD is null."). */
    @Test
    void aNullNumberPropertyPrintsBlank() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            Table table = new Table();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
            table.setConnectionInfo(info);
            table.setName("readings");
            table.setAlias("readings");
            table.getDataFields().add(ExportReportJobTest.field("Name", FieldValueType.stringField, 20));
            table.getDataFields().add(ExportReportJobTest.field("D", FieldValueType.numberField, 8));
            table.getDataFields().add(ExportReportJobTest.field("B", FieldValueType.booleanField, 1));
            doc.getDatabaseController().addTable(table, null);
            // The second reading has null for both D and B.
            doc.getDatabaseController().setDataSource(Arrays.asList(new Reading("one", 1.5, true), new Reading("none", null, null)),
                    Reading.class, "readings", "readings");
            // The formula is true only when both properties are null, so it is False for "one" and
            // True for "none".
            doc.getDataDefController().getFormulaFieldController().add("nul", "IsNull({readings.D}) and IsNull({readings.B})",
                    com.dranetor.sdk.occa.report.data.FormulaSyntax.crystal);
            // Each field or formula is placed with its own reference text as its heading.
            for (String field : new String[] { "{readings.Name}", "{readings.D}", "{readings.B}", "{@nul}" })
                doc.getReportDefController().getReportObjectController().add(field, field);
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                    StandardCharsets.UTF_8);
            // Strings are quoted, the number has two decimals and booleans print as True/False.
            // For "one": 1.50, True, and nul False. For "none": D and B are empty, and nul is
            // True.
            assertTrue(csv.contains("\"one\",1.50,True,False") && csv.contains("\"none\",,,True"), csv);
        }
        finally
        {
            // This test neither saves nor reopens, so closing the new document is the only
            // cleanup.
            doc.close();
        }
    }
}
