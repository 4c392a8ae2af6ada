/*
 * Builds a report from nothing through the document's controllers, on a PostgreSQL table that is
 * created once before the tests and dropped after them. The report has an item field, a monthly
 * group on the date and a group on qty. The test checks the text export, saves the report with
 * saveAs, then opens the saved file in a second document and checks its export again. newDocument
 * must come before any controller call, and the reopened document reads the file that saveAs
 * wrote.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table of sales (d date, item, qty) with a monthly group on the date and inside it a group
 * on qty: every group header prints its own group's name (the month, then each qty), before and after saveAs and
 * open. */
class NestedGroupExportJobTest
{
    private static final String TABLE = "grpname_sales";

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        // An unset or empty variable both fall back, so a blank PGUSER still gets the default.
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeAll
    static void createTable() throws Exception
    {
        // Dropping first lets a table left over from an aborted run not break the CREATE. The
        // dates put two rows in January and one in February.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (d date, item varchar(10), qty integer)",
                "INSERT INTO " + TABLE + " VALUES ('2026-01-05', 'pen', 2), ('2026-01-20', 'ink', 4),"
                        + " ('2026-02-14', 'cap', 5)");
    }

    @AfterAll
    static void dropTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE " + TABLE);
    }

    private static String text(ReportClientDocument doc) throws Exception
    {
        // The export comes back as a stream, which is read whole and decoded as UTF-8.
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** Each month, then each qty group inside it, then its item (before: the first qty of a month printed the month). */
    private static void assertGroupNames(String text)
    {
        // Joins the lines with single spaces and drops the spacing around each line break, so the
        // check ignores the layout. For example, "Item\n  1/26\n 2" becomes "Item 1/26 2".
        String lines = String.join(" ", text.strip().split("\\s*\\n\\s*"));
        assertTrue(lines.contains("Item 1/26 2 pen 4 ink 2/26 5 cap"), text);
    }

    @Test
    void innerGroupHeadersPrintTheirOwnNames(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName(TABLE);
            table.setQualifiedName("public." + TABLE);
            table.setAlias(TABLE);
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{" + TABLE + ".item}", "Item");
            // The -1 appends the group. The monthly condition puts 2026-01-05 and 2026-01-20 into
            // one 1/26 group.
            doc.getDataDefController().getGroupController().add(-1, "{" + TABLE + ".d}", SortDirection.ascendingOrder,
                    DateCondition.monthly);
            // Appended after the month group, so in the expected string each qty prints inside its
            // month.
            doc.getDataDefController().getGroupController().add(-1, "{" + TABLE + ".qty}");
            assertGroupNames(text(doc));
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            // Runs even when an assertion fails, so the document is always closed.
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        // This export must rebuild the same headers from the saved file.
        back.open(dir.resolve("sales.rpt").toString(), 0);
        try
        {
            assertGroupNames(text(back));
        }
        finally
        {
            back.close();
        }
    }
}
