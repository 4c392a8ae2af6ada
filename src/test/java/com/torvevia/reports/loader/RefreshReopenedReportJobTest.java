/*
 * Creates an SDK report that lists the names in a two-row PostgreSQL table, exports it, saves it
 * and reopens it. A row inserted after the reopen stays out of the export until the document logs
 * on again and refreshes its rowset; after that the new row appears beside the old ones. The table
 * is created before each test and dropped after it.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report made through the SDK on a PostgreSQL table, saved with its data and opened again, is refreshed through the
 * SDK (RowsetController.refresh) after a row is inserted: the export shows the new row. */
class RefreshReopenedReportJobTest
{
    /**
     * Same fallback rule as OpenReportFileJobTest.env: a variable that is unset or empty gives the
     * default.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeEach
    void createData() throws Exception
    {
        // Two rows, pen and ink; cap is inserted only after the report is reopened.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rfr_stock", "CREATE TABLE rfr_stock (name varchar(20))",
            "INSERT INTO rfr_stock VALUES ('pen'), ('ink')");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rfr_stock");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aReopenedReportRefreshedThroughTheSdkShowsANewRow(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("rfr_stock");
            table.setAlias("rfr_stock");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{rfr_stock.name}", "Name");
            // The export reads the table before saveAs, and the assertion shows that its rows
            // arrived.
            assertTrue(csv(doc).contains("\"ink\""));
            doc.saveAs("refresh.rpt", dir.toString(), 1);
        }
        finally
        {
            // Closed in finally so that a failed export still releases the document before the
            // reopen.
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("refresh.rpt").toString(), 0);
        try
        {
            // cap is not there yet: the reopened report shows only what the file holds.
            assertFalse(csv(back).contains("\"cap\""));
            // The row is inserted while the reopened document is open, so only a refresh can bring
            // it in.
            OpenReportFileJobTest.sql("INSERT INTO rfr_stock VALUES ('cap')");
            // The password is not saved in the file; the data refresh (not refreshReportDocument, which re-reads the
            // document's definition only) discards the saved data and reads the table again.
            back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            back.getRowsetController().refresh();
            String after = csv(back);
            // pen shows that the old rows are still read along with the new cap row.
            assertTrue(after.contains("\"pen\"") && after.contains("\"cap\""), after);
        }
        finally
        {
            back.close();
        }
    }
}
