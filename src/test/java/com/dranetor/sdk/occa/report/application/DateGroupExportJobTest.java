/*
 * Checks that a descending monthly date group shows its months from the last to the first, both
 * before and after the report goes through a saved file. A PostgreSQL table is created once for
 * the class through the shared sql helper and dropped after every test has run. The test builds
 * the report, exports it as text and checks the month order. It then saves the report, opens it
 * into a second document and checks the order again.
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

/** A new report made through the SDK on a PostgreSQL table of sales (d date, item, qty) over three months, the item
 * and qty in the details and a monthly group on the date added descending through the group controller's overload:
 * the text export shows the months from the last to the first, before and after the report is saved with saveAs and
 * opened again. */
class DateGroupExportJobTest
{
    /**
     * The same name is used by the setup, the teardown and the report's field references, so the
     * three stay in step.
     */
    private static final String TABLE = "date_group_sales";

    /**
     * An unset or empty environment variable both give the fallback; for example, PGUSER set to ""
     * yields "rpttest".
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeAll
    static void createTable() throws Exception
    {
        // Dropping first keeps a table left over from an earlier run from failing the CREATE; the
        // rows give three in January, two in February and one in March.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (d date, item varchar(10), qty integer)",
                "INSERT INTO " + TABLE + " VALUES ('2026-01-05', 'pen', 2), ('2026-01-20', 'ink', 4), ('2026-01-28', 'pen', 9),"
                        + " ('2026-02-03', 'cap', 1), ('2026-02-14', 'cap', 5), ('2026-03-01', 'pen', 7)");
    }

    @AfterAll
    static void dropTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE " + TABLE);
    }

    /**
     * The whole export stream is read and decoded as UTF-8 so the month labels can be searched as
     * text.
     */
    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** The months' group names from the last to the first, each once. */
    private static void assertMonthsDescending(String text)
    {
        // A missing label gives -1 and breaks the chain; for example, with February absent, march
        // < -1 is false.
        int march = text.indexOf("3/26"), february = text.indexOf("2/26"), january = text.indexOf("1/26");
        assertTrue(march >= 0 && march < february && february < january, text);
        // A second "1/26" would mean January's group appears twice, and the first row's full date
        // "1/5/26" showing would mean the dates are not being shown as months.
        assertTrue(text.indexOf("1/26", january + 1) < 0 && !text.contains("1/5/26"), text);
    }

    @Test
    void monthlyGroupAddedDescendingShowsTheMonthsLastFirst(@TempDir Path dir) throws Exception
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
            doc.getReportDefController().getReportObjectController().add("{" + TABLE + ".qty}", "Qty");
            doc.getDataDefController().getGroupController().add(-1, "{" + TABLE + ".d}", SortDirection.descendingOrder,
                    DateCondition.monthly);
            // The check runs before saving, so a failure here lies in building the report and not
            // in the file round trip.
            assertMonthsDescending(text(doc));
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            // Closing in finally releases the document even when an assertion fails.
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sales.rpt").toString(), 0);
        try
        {
            // Passing here shows that the group's sort direction and monthly condition come back
            // from the saved file.
            assertMonthsDescending(text(back));
        }
        finally
        {
            back.close();
        }
    }
}
