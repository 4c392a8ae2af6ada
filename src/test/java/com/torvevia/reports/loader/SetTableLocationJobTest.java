/*
 * Checks against a local PostgreSQL database that a report made through the SDK can be pointed at
 * another table after a save and reopen, and that a refused setDataSource call leaves the report
 * unchanged. Before each test two tables with the same three columns but different rows are
 * created, and after each test they are dropped. Both tests read results through the csv helper
 * and look for quoted values in the export. The second test also builds and drops its own table.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report made through the SDK on a PostgreSQL table, saved and opened again, keeps its table's name and is pointed
 * with DatabaseController.setTableLocation at another table with the same columns: the export shows that table's rows. */
class SetTableLocationJobTest
{
    /**
     * Returns the fallback when the variable is unset or empty, so with PGDATABASE unset the URL
     * ends in "rpttest".
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeEach
    void createData() throws Exception
    {
        // Dropping first lets a table left over from an aborted run not break CREATE. The two
        // tables share their column shape so one can replace the other, and their rows differ so
        // the export shows which table was read.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS moved_table_stock", "DROP TABLE IF EXISTS moved_table_stock2",
            "CREATE TABLE moved_table_stock (name varchar(20), category varchar(20), price numeric(8,2))",
            "CREATE TABLE moved_table_stock2 (name varchar(20), category varchar(20), price numeric(8,2))",
            "INSERT INTO moved_table_stock VALUES ('pen', 'office', 1.50), ('ink', 'office', 4.00)",
            "INSERT INTO moved_table_stock2 VALUES ('cap', 'wear', 9.00), ('mug', 'home', 6.25)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS moved_table_stock", "DROP TABLE IF EXISTS moved_table_stock2");
    }

    /**
     * Exports the whole report as character-separated values and decodes the bytes as UTF-8;
     * string values appear in double quotes, as the assertions expect.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aReopenedReportPointedAtAnotherTableShowsItsRows(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            // The attributes name the JDBC driver class and URL, and the credentials come from the
            // same environment lookups with the same fallbacks as elsewhere in the test.
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("moved_table_stock");
            table.setAlias("moved_table_stock");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{moved_table_stock.name}", "Name");
            // Confirms the name before saving, so the same check after reopening shows that the
            // saved file kept it.
            assertEquals("moved_table_stock", doc.getDatabaseController().getDatabase().getTables().getTable(0).getName());
            // "ink" is a row of the first table only, so this shows the new report reads
            // moved_table_stock before it is saved.
            assertTrue(csv(doc).contains("\"ink\""));
            doc.saveAs("stock.rpt", dir.toString(), 1);
        }
        finally
        {
            // Closing in finally releases the document even when an assertion above fails, before
            // the saved file is opened again.
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("stock.rpt").toString(), 0);
        try
        {
            // Supplies credentials to the reopened document's connection before its data is read.
            back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            ITable old = back.getDatabaseController().getDatabase().getTables().getTable(0);
            assertEquals("moved_table_stock", old.getName());
            // The replacement is a clone of the reopened table, so it differs from it only in the
            // two names set next.
            ITable other = (ITable) old.clone(true);
            other.setName("moved_table_stock2");
            other.setQualifiedName("moved_table_stock2");
            back.getDatabaseController().setTableLocation(old, other);
            String after = csv(back);
            // Both rows of the second table must appear and the first table's "ink" must not; on
            // failure the message is the full export.
            assertTrue(after.contains("\"cap\"") && after.contains("\"mug\"") && !after.contains("\"ink\""), after);
        }
        finally
        {
            back.close();
        }
    }

    /** DatabaseController.setDataSource with a ResultSet that lacks a column the report uses is refused with
     * a readable message and leaves the report as it was, so the right ResultSet afterwards exports every field (before:
     * the refused change had already removed the missing field from the report). */
    @Test
    void aRefusedResultSetLeavesTheReportForTheRightOne() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_refused_shape", "CREATE TABLE rs_refused_shape (name varchar(20), amt numeric(8,2), day date)",
            "INSERT INTO rs_refused_shape VALUES ('n1', 1.25, '2026-01-02')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        // A plain JDBC statement produces the ResultSets passed to setDataSource;
        // try-with-resources closes the statement and then the connection.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"),
                env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest")); java.sql.Statement st = c.createStatement())
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("rs_refused_shape");
            table.setAlias("rs_refused_shape");
            doc.getDatabaseController().addTable(table, null);
            // The formula reads the day column, so a ResultSet without day leaves {@dx} without
            // its input.
            doc.getDataDefController().getFormulaFieldController().add("dx", "ToText({rs_refused_shape.day}, \"yyyy-MM-dd\")",
                    com.dranetor.sdk.occa.report.data.FormulaSyntax.crystal);
            // "@dx" becomes "{@dx}", a formula reference, while the other names become table
            // fields such as "{rs_refused_shape.amt}".
            for (String field : new String[] { "name", "amt", "day", "@dx" })
                doc.getReportDefController().getReportObjectController().add(field.startsWith("@") ? "{" + field + "}" : "{rs_refused_shape." + field + "}", field);
            // This ResultSet lacks day, so the change must be refused, and the message must name
            // the formula that uses it.
            Exception refused = assertThrows(Exception.class, () -> doc.getDatabaseController().setDataSource(
                    st.executeQuery("SELECT name, amt FROM rs_refused_shape"), "rs_refused_shape", "rs_refused_shape"));
            assertTrue(refused.getMessage().contains("{@dx}"), refused.getMessage());
            doc.getDatabaseController().setDataSource(st.executeQuery("SELECT name, amt, day FROM rs_refused_shape"), "rs_refused_shape", "rs_refused_shape");
            String after = csv(doc);
            // "1/2/26" is the day field as printed and "2026-01-02" is the formula's output;
            // finding both shows that the refused call removed neither field.
            assertTrue(after.contains("1/2/26") && after.contains("2026-01-02"), after);
        }
        finally
        {
            doc.close();
            // This table is not handled by the @AfterEach method, so it is dropped here.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_refused_shape");
        }
    }
}
