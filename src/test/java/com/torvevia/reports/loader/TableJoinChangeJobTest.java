/*
 * Checks, against a live PostgreSQL database, how join and table edits made through
 * DatabaseController reach the generated SQL, the CSV export, a saved and reopened file and the
 * undo stack. Each test builds a ReportClientDocument, adds tables made by table(), links them
 * with a FieldLink and TableJoin whose fields come from field(), places fields on the report, then
 * compares csv() text or getSQLStatement output. The setup and teardown hooks pass the statements
 * for the two join tables to OpenReportFileJobTest.sql; the other two tests create and drop their
 * own tables the same way.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DatabaseController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on two PostgreSQL tables joined through the SDK (orders to customers, inner join) is exported; the
 * join is changed to a left outer join with DatabaseController.modifyTableJoin, and the next export, with no
 * refresh, shows the order that has no customer too. */
class TableJoinChangeJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        // Orders 11 and 12 point at customers 2 and 1, while order 13 points at customer 3, which
        // has no row; an inner join therefore drops order 13 and a left outer join keeps it with
        // an empty name. Dropping first keeps each run on the same rows even if tables remain.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS tjoin_orders", "DROP TABLE IF EXISTS tjoin_customers",
            "CREATE TABLE tjoin_customers (id integer, name varchar(20))",
            "INSERT INTO tjoin_customers VALUES (1, 'Ann'), (2, 'Bob')",
            "CREATE TABLE tjoin_orders (oid integer, customer_id integer)",
            "INSERT INTO tjoin_orders VALUES (11, 2), (12, 1), (13, 3)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS tjoin_orders", "DROP TABLE IF EXISTS tjoin_customers");
    }

    /**
     * Runs a fresh export on each call and decodes the whole stream as UTF-8, so the text reflects
     * the document as it is at that moment.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * Makes CSV text comparable regardless of row order. CRLF becomes LF, outer blanks are
     * trimmed, and the lines are sorted lexicographically and joined with LF. Empty text gives an
     * empty string, because splitting "" yields one empty line.
     */
    private static String sorted(String csv)
    {
        String[] lines = csv.replace("\r\n", "\n").trim().split("\n");
        java.util.Arrays.sort(lines);
        return String.join("\n", lines);
    }

    /**
     * Builds a Table carrying its own driver class, URL and log-on. Name and alias are both the
     * plain table name, so field formulas and findByAlias can use that name.
     */
    private static Table table(String name)
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setAlias(name);
        return table;
    }

    /**
     * Finds the table by alias, then scans its data fields for an exact, case-sensitive name
     * match. Returns null when no field has that name.
     */
    private static IField field(Tables tables, String alias, String name)
    {
        ITable table = tables.getTable(tables.findByAlias(alias));
        for (int i = 0; i < table.getDataFields().size(); i++)
            if (table.getDataFields().getField(i).getName().equals(name))
                return table.getDataFields().getField(i);
        return null;
    }

    @Test
    void aChangedJoinShowsInTheNextExport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            DatabaseController db = doc.getDatabaseController();
            db.addTable(table("tjoin_orders"), null);
            db.addTable(table("tjoin_customers"), null);
            Tables tables = db.getDatabase().getTables();
            // The link equates orders.customer_id with customers.id; orders is the source side,
            // the side a left outer join keeps whole.
            FieldLink link = new FieldLink();
            link.setFromField(field(tables, "tjoin_orders", "customer_id"));
            link.setToField(field(tables, "tjoin_customers", "id"));
            link.setLinkOperator(FieldLinkOperator.equalLink);
            FieldLinks links = new FieldLinks();
            links.add(link);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("tjoin_orders");
            join.setTargetTableAlias("tjoin_customers");
            join.setJoinOperator(TableJoinOperator.innerJoin);
            join.setFieldLinks(links);
            db.addTableJoin(join);
            doc.getReportDefController().getReportObjectController().add("{tjoin_orders.oid}", "Order");
            doc.getReportDefController().getReportObjectController().add("{tjoin_customers.name}", "Name");
            // Inner join: order 11 appears with customer 2's name, and "13" appears nowhere,
            // because no customer has id 3 and no other value contains 13.
            String inner = csv(doc);
            assertTrue(inner.contains("11,\"Bob\"") && !inner.contains("13"), inner);
            // The stored join is cloned and only the copy gets the new operator, so
            // modifyTableJoin receives the existing join and a separate replacement.
            ITableJoin old = db.getDatabase().getTableJoins().getTableJoin(0);
            ITableJoin outer = (ITableJoin) old.clone(true);
            outer.setJoinOperator(TableJoinOperator.leftOuterJoin);
            db.modifyTableJoin(old, outer);
            String sql = doc.getRowsetController().getSQLStatement(null, null);
            assertTrue(sql.contains("LEFT OUTER JOIN"), sql);
            // Exported with no refresh. Order 11 still pairs with customer 2, and the expected
            // text places 13 straight after the quoted Name label with nothing after its comma:
            // the order whose customer is missing.
            String after = csv(doc);
            assertTrue(after.contains("11,\"Bob\"") && after.contains("\"Name\",13,"), after);
            // Removing the join takes it out of the query too (each table then has its own).
            db.removeTableJoin(db.getDatabase().getTableJoins().getTableJoin(0));
            // With the join gone, the name column is the last one selected before FROM and the
            // word JOIN no longer occurs.
            String sqlNoJoin = doc.getRowsetController().getSQLStatement(null, null);
            assertTrue(sqlNoJoin.contains("\"tjoin_customers\".\"name\" FROM") && !sqlNoJoin.contains("JOIN"), sqlNoJoin);
        }
        finally
        {
            doc.close();
        }
    }

    /** A table added and removed with DatabaseController.removeTable is gone from the document, the SQL and the
     * file saved with saveAs and opened again; undo of the remove brings it back once. */
    @Test
    void aRemovedTableIsGoneAndUndoBringsItBackOnce(@TempDir Path dir) throws Exception
    {
        // This test's tables are created here rather than in the setup hook and are dropped in its
        // finally block; the one sales row points at region 1.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wsdk_sales", "DROP TABLE IF EXISTS wsdk_region",
            "CREATE TABLE wsdk_sales (id integer, region_id integer)", "INSERT INTO wsdk_sales VALUES (1, 1)",
            "CREATE TABLE wsdk_region (id integer, name varchar(20))", "INSERT INTO wsdk_region VALUES (1, 'North')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            DatabaseController db = doc.getDatabaseController();
            db.addTable(table("wsdk_sales"), null);
            // Only a sales field is placed on the report, so removing the region table leaves no
            // placed field that refers to it.
            doc.getReportDefController().getReportObjectController().add("{wsdk_sales.id}", "Id");
            db.addTable(table("wsdk_region"), null);
            // Before the remove sent its do request, the server got an add request and held the table twice more.
            db.removeTable("wsdk_region");
            // Refreshing before the checks means the table list, SQL and saved file must all
            // reflect the removal: one table left, found under the sales alias.
            doc.refreshReportDocument();
            Tables tables = db.getDatabase().getTables();
            assertEquals(1, tables.size());
            assertTrue(tables.findByAlias("wsdk_sales") >= 0);
            String sql = doc.getRowsetController().getSQLStatement(null, null);
            assertFalse(sql.contains("wsdk_region"), sql);
            // The saved file is opened in a second document, closed by its own finally block, and
            // must also hold exactly one table.
            doc.saveAs("removed.rpt", dir.toString(), 1);
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("removed.rpt").toString(), 0);
            try
            {
                assertEquals(1, back.getDatabaseController().getDatabase().getTables().size());
            }
            finally
            {
                back.close();
            }
            // A single undoTo(null) undoes the remove. Exactly two tables afterwards shows the
            // region table came back once and not as extra copies.
            doc.getUndoManager().undoTo(null);
            doc.refreshReportDocument();
            tables = db.getDatabase().getTables();
            assertEquals(2, tables.size());
            assertTrue(tables.findByAlias("wsdk_region") >= 0);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wsdk_sales", "DROP TABLE IF EXISTS wsdk_region");
        }
    }

    /** A joined table and its field (4 undo units) undone two by two with an export after each, then redone:
     * the export prints SQL's rows again (before: NullPointerException "this.previous is null" from QEDataSource
     * .initialize: the first data source, reset on its last release, stayed pooled), and it saves, opens and closes. */
    @Test
    void aJoinedTableUndoneWithExportsBetweenIsRedone(@TempDir Path dir) throws Exception
    {
        // Sales ids 1 to 6 have regions East, West, North, East, South, West, and only East and
        // West have a manager row, so the inner join keeps ids 1, 2, 4 and 6.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS join_undone_sales", "DROP TABLE IF EXISTS join_undone_mgr",
            "CREATE TABLE join_undone_sales (id integer, region varchar(10))",
            "INSERT INTO join_undone_sales VALUES (1, 'East'), (2, 'West'), (3, 'North'), (4, 'East'), (5, 'South'), (6, 'West')",
            "CREATE TABLE join_undone_mgr (region varchar(10), manager varchar(10))",
            "INSERT INTO join_undone_mgr VALUES ('East', 'Ann'), ('West', 'Bob')");
        // The expected text comes straight from PostgreSQL with the same inner join, one
        // id,"manager" line per row, then sorted so the export's row order does not matter.
        String sql = "";
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
                java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT s.id, m.manager FROM join_undone_sales s JOIN join_undone_mgr m"
                        + " ON m.region = s.region ORDER BY s.id"))
        {
            while (rs.next())
                sql += rs.getInt(1) + ",\"" + rs.getString(2) + "\"\n";
        }
        sql = sorted(sql);
        ReportClientDocument doc = com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest.report("join_undone_sales", "id");
        try
        {
            DatabaseController db = doc.getDatabaseController();
            db.addTable(table("join_undone_mgr"), null);
            Tables tables = db.getDatabase().getTables();
            FieldLink link = new FieldLink();
            link.setFromField(field(tables, "join_undone_sales", "region"));
            link.setToField(field(tables, "join_undone_mgr", "region"));
            link.setLinkOperator(FieldLinkOperator.equalLink);
            FieldLinks links = new FieldLinks();
            links.add(link);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("join_undone_sales");
            join.setTargetTableAlias("join_undone_mgr");
            join.setJoinOperator(TableJoinOperator.innerJoin);
            join.setFieldLinks(links);
            db.addTableJoin(join);
            doc.getReportDefController().getReportObjectController().add("{join_undone_mgr.manager}", "Manager");
            String joined = csv(doc);
            // Each exported line starts with the "id" and "Manager" labels. Stripping that prefix
            // leaves id,"manager" lines, which must equal the database result once sorted.
            assertEquals(sql, sorted(joined.replace("\"id\",\"Manager\",", "")));
            // Four undo steps with an export after the second and the fourth. After two the export
            // has the 4 joined rows; after four it has all 6 sales rows again.
            for (int i = 0; i < 4; i++)
            {
                doc.getUndoManager().undoTo(null);
                if (i % 2 == 1)
                    assertEquals(i == 1 ? 4 : 6, csv(doc).trim().split("\n").length);
            }
            // Four redos must restore an export equal to the first joined one as text, row order
            // included.
            for (int i = 0; i < 4; i++)
                doc.getUndoManager().redoTo(null);
            assertEquals(joined, csv(doc));
            doc.saveAs("join_undone.rpt", dir.toString(), 1);
            // The working document is closed before doc points at the reopened file, so the
            // finally block closes the reopened document rather than the already closed one.
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("join_undone.rpt").toString(), 0);
            // The reopened file, with no log-on or refresh, must export the same text as the live
            // document did.
            assertEquals(joined, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS join_undone_sales", "DROP TABLE IF EXISTS join_undone_mgr");
        }
    }
}
