/*
 * Checks that SQL-syntax formula fields, placed as "{%name}", keep their text and results when a
 * report is saved and opened again. Each test builds a report on a PostgreSQL table, exports CSV,
 * saves it to a JUnit temporary directory, reopens it and compares exports. The tables come from
 * the SQL helper in OpenReportFileJobTest, and the report tables come from the table helper in
 * TableJoinRoundTripJobTest. sqlx_roundtrip is created and dropped around every test, while the
 * filter test makes and drops its own table.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report made through the SDK on a PostgreSQL table (localhost) with a SQL expression field (the upper-cased
 * name, added as an SQL-syntax formula) placed in the details next to the name is saved
 * with saveAs through the version-12 converter and opened again: its CSV shows the same values. */
class SqlExpressionRoundTripJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sqlx_roundtrip", "CREATE TABLE sqlx_roundtrip (name varchar(20))",
            "INSERT INTO sqlx_roundtrip VALUES ('pen'), ('ink')");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sqlx_roundtrip");
    }

    /**
     * Exports the report as character-separated values decoded as UTF-8, for string comparison
     * before and after reopening.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aReportWithASqlExpressionIsSavedAndOpensWithTheSameValues(@TempDir Path dir) throws Exception
    {
        String before;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(TableJoinRoundTripJobTest.table("sqlx_roundtrip"), null);
            doc.getReportDefController().getReportObjectController().add("{sqlx_roundtrip.name}", "Name");
            // The SQL text quotes table and column names in PostgreSQL style, and the field is
            // placed by its "{%label}" reference.
            doc.getDataDefController().getFormulaFieldController().add("label", "UPPER(\"sqlx_roundtrip\".\"name\")", FormulaSyntax.SQL);
            doc.getReportDefController().getReportObjectController().add("{%label}", "Label");
            before = csv(doc);
            // Each name must sit next to its upper-cased form, as in "pen","PEN".
            assertTrue(before.contains("\"pen\",\"PEN\"") && before.contains("\"ink\",\"INK\""), before);
            doc.saveAs("sqlx.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sqlx.rpt").toString(), 0);
        try
        {
            // Comparing the whole export catches any change in rows, order or formatting, not only
            // in the expression's values.
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** An SQL expression placed in the details and used in the record filter; the reopened report gives the
     * same rows and values, and a filter changed on it is kept through a second save and open. */
    @Test
    void aPlacedSqlExpressionInTheFilterOpensAgainAndKeepsAChangedFilter(@TempDir Path dir) throws Exception
    {
        // disc is amount * 0.9, giving Pens 108, Clip 18, Desk 2250, Tape 36 and Fan 1350, so the
        // filter "> 50" keeps Pens, Desk and Fan.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sql_expr_sales", "CREATE TABLE sql_expr_sales (item varchar(20), amount integer)",
            "INSERT INTO sql_expr_sales VALUES ('Pens', 120), ('Clip', 20), ('Desk', 2500), ('Tape', 40), ('Fan', 1500)");
        String before;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(TableJoinRoundTripJobTest.table("sql_expr_sales"), null);
            doc.getReportDefController().getReportObjectController().add("{sql_expr_sales.item}", "Item");
            doc.getDataDefController().getFormulaFieldController().add("disc", "\"sql_expr_sales\".\"amount\" * 0.9", FormulaSyntax.SQL);
            doc.getReportDefController().getReportObjectController().add("{%disc}", "Disc");
            doc.getDataDefController().getRecordFilterController().setFormulaText("{%disc} > 50");
            before = csv(doc);
            // The header repeats before each row, and values of 1,000 or more are quoted because
            // their thousands separator is a comma.
            assertEquals("\"Item\",\"Disc\",\"Pens\",108.00\n\"Item\",\"Disc\",\"Desk\",\"2,250.00\"\n"
                    + "\"Item\",\"Disc\",\"Fan\",\"1,350.00\"", before.trim());
            doc.saveAs("sql_filter.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sql_filter.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
            // Only Desk, at 2250, exceeds 2000 after the change.
            back.getDataDefController().getRecordFilterController().setFormulaText("{%disc} > 2000");
            assertEquals("\"Item\",\"Disc\",\"Desk\",\"2,250.00\"", csv(back).trim());
            // The changed report is saved under a new name, so the third open reads the changed
            // filter rather than the first saved file.
            back.saveAs("sql_filter_changed.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("sql_filter_changed.rpt").toString(), 0);
        try
        {
            assertEquals("\"Item\",\"Disc\",\"Desk\",\"2,250.00\"", csv(again).trim());
        }
        finally
        {
            again.close();
            // This test's own table is dropped here, since the @AfterEach method drops only
            // sqlx_roundtrip.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sql_expr_sales");
        }
    }

    /** A SQL expression whose text is changed only in the letter case of a string literal is saved with the new text:
     * the reopened report prints it. */
    @Test
    void aSqlExpressionChangedOnlyInLetterCaseIsSavedWithTheNewText(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(TableJoinRoundTripJobTest.table("sqlx_roundtrip"), null);
            doc.getReportDefController().getReportObjectController().add("{sqlx_roundtrip.name}", "Name");
            // "||" concatenates, so "pen" yields "xpen".
            doc.getDataDefController().getFormulaFieldController().add("label", "'x' || \"sqlx_roundtrip\".\"name\"", FormulaSyntax.SQL);
            doc.getReportDefController().getReportObjectController().add("{%label}", "Label");
            String before = csv(doc);
            assertTrue(before.contains("\"pen\",\"xpen\""), before);
            // The field is looked up by its formula name in the "{%label}" form, with English as
            // the locale.
            IFormulaField label = (IFormulaField) doc.getDataDefController().getDataDefinition().getFormulaFields()
                    .findField("{%label}", FieldDisplayNameType.formulaName, Locale.ENGLISH);
            // modify takes the current field and a changed clone, so the clone carries everything
            // except the new text.
            IFormulaField changed = (IFormulaField) label.clone(true);
            // Only the case of the literal changes, from 'x' to 'X', so the save must not treat
            // the new text as equal to the old one.
            changed.setText("'X' || \"sqlx_roundtrip\".\"name\"");
            doc.getDataDefController().getFormulaFieldController().modify(label, changed);
            doc.saveAs("sqlxcase.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sqlxcase.rpt").toString(), 0);
        try
        {
            String after = csv(back);
            // Both rows must print with the new capital "X", showing that the changed text was
            // written to the file.
            assertTrue(after.contains("\"pen\",\"Xpen\"") && after.contains("\"ink\",\"Xink\""), after);
        }
        finally
        {
            back.close();
        }
    }
}
