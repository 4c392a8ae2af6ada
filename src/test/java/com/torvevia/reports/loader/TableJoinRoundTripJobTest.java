/*
 * Saves and reopens SDK-built reports on joined PostgreSQL tables and checks that their exports
 * survive. One test joins orders to customers, exports and saves, then reopens, logs on, swaps in
 * a left outer join and refreshes. The other chains three tables with inner or with left outer
 * joins, groups and sums, and compares exports before saving, after reopening and after a refresh.
 * table() and the log-on calls read the database name, user and password from the environment,
 * with defaults; field() and join() build single-link joins between tables already added.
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
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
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

/** A report made through the SDK on two PostgreSQL tables joined with DatabaseController.addTableJoin (orders to
 * customers, inner join) is saved with saveAs and opened again: it shows the joined rows from its saved data, and
 * logged on, changed to a left outer join and refreshed, it shows the order that has no customer too. */
class TableJoinRoundTripJobTest
{
    /**
     * Returns the environment variable, or the fallback when the variable is unset or empty, so an
     * empty variable never becomes an empty user or database name.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtbl_orders", "DROP TABLE IF EXISTS xtbl_customers",
            "CREATE TABLE xtbl_customers (id integer, name varchar(20))",
            "INSERT INTO xtbl_customers VALUES (1, 'Ann'), (2, 'Bob')",
            "CREATE TABLE xtbl_orders (oid integer, customer_id integer)",
            "INSERT INTO xtbl_orders VALUES (11, 2), (12, 1), (13, 3)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtbl_orders", "DROP TABLE IF EXISTS xtbl_customers");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * The URL, user and password come from env(), so the report's tables and the later logon calls
     * resolve to the same database and credentials.
     */
    static Table table(String name)
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName(env("PGUSER", "rpttest"));
        info.setPassword(env("PGPASSWORD", "rpttest"));
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setAlias(name);
        return table;
    }

    /**
     * Exact, case-sensitive name match within the table found by alias; returns null when no field
     * matches.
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
    void aReportOnTwoJoinedTablesIsSavedOpensAgainAndTakesAnOuterJoin(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String before;
        try
        {
            DatabaseController db = doc.getDatabaseController();
            db.addTable(table("xtbl_orders"), null);
            db.addTable(table("xtbl_customers"), null);
            Tables tables = db.getDatabase().getTables();
            FieldLink link = new FieldLink();
            link.setFromField(field(tables, "xtbl_orders", "customer_id"));
            link.setToField(field(tables, "xtbl_customers", "id"));
            link.setLinkOperator(FieldLinkOperator.equalLink);
            FieldLinks links = new FieldLinks();
            links.add(link);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("xtbl_orders");
            join.setTargetTableAlias("xtbl_customers");
            join.setJoinOperator(TableJoinOperator.innerJoin);
            join.setFieldLinks(links);
            db.addTableJoin(join);
            doc.getReportDefController().getReportObjectController().add("{xtbl_orders.oid}", "Order");
            doc.getReportDefController().getReportObjectController().add("{xtbl_customers.name}", "Name");
            before = csv(doc);
            // Inner join: orders 11 and 12 pair with customers 2 and 1, and order 13 is absent
            // because customer 3 has no row.
            assertTrue(before.contains("11,\"Bob\"") && before.contains("12,\"Ann\"") && !before.contains("13"), before);
            // Before the link's fields were read in the join's order, the converter found no field for it:
            // 'The report conversion failed'.
            doc.saveAs("joined.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("joined.rpt").toString(), 0);
        try
        {
            // Before the data layer compared the joins by their tables' names, the saved data failed to load.
            assertEquals(before, csv(back));
            // The reopened document is logged on before its join is replaced. The replacement is a
            // clone that differs only in its operator.
            DatabaseController db = back.getDatabaseController();
            db.logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            ITableJoin old = db.getDatabase().getTableJoins().getTableJoin(0);
            ITableJoin outer = (ITableJoin) old.clone(true);
            outer.setJoinOperator(TableJoinOperator.leftOuterJoin);
            db.modifyTableJoin(old, outer);
            // The rowset is refreshed so the export reads rows under the new join. Order 13 then
            // appears right after the Name label, with an empty name.
            back.getRowsetController().refresh();
            String after = csv(back);
            assertTrue(after.contains("11,\"Bob\"") && after.contains("\"Name\",13,"), after);
        }
        finally
        {
            back.close();
        }
    }

    /** Joins source to target on one field link with the given operator. */
    private static void join(DatabaseController db, String source, String from, String target, String to,
            TableJoinOperator operator) throws Exception
    {
        // Both fields are looked up by table alias, so both tables must already be added. The
        // single link always uses the equal operator.
        Tables tables = db.getDatabase().getTables();
        FieldLink link = new FieldLink();
        link.setFromField(field(tables, source, from));
        link.setToField(field(tables, target, to));
        link.setLinkOperator(FieldLinkOperator.equalLink);
        FieldLinks links = new FieldLinks();
        links.add(link);
        TableJoin join = new TableJoin();
        join.setSourceTableAlias(source);
        join.setTargetTableAlias(target);
        join.setJoinOperator(operator);
        join.setFieldLinks(links);
        db.addTableJoin(join);
    }

    /** Three tables joined in a chain (employees to departments to sites; inner, then left outer joins)
     * build one query with both joins, though no field of the middle table is used; grouped on the site's name, the
     * export sums the salaries, on the new report, after saveAs and open, and after a refresh (before: 'Cannot build
     * query'). */
    @Test
    void threeTablesJoinedInAChainBuildOneQuery(@TempDir Path dir) throws Exception
    {
        // Department 30 points at site 9, which has no row. With inner joins its employee (salary
        // 7) drops out; with left outer joins that row stays with an empty site name. Per site,
        // salaries sum to 100 + 50 = 150 and to 200.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS join_chain_emp", "DROP TABLE IF EXISTS join_chain_dept",
            "DROP TABLE IF EXISTS join_chain_site", "CREATE TABLE join_chain_site (sid integer, sname varchar(20))",
            "INSERT INTO join_chain_site VALUES (1, 'Oslo'), (2, 'Rome')",
            "CREATE TABLE join_chain_dept (did integer, site_id integer)", "INSERT INTO join_chain_dept VALUES (10, 1), (20, 2), (30, 9)",
            "CREATE TABLE join_chain_emp (ename varchar(20), dept_id integer, salary integer)",
            "INSERT INTO join_chain_emp VALUES ('Ann', 10, 100), ('Bob', 20, 200), ('Cid', 10, 50), ('Dan', 30, 7)");
        // The whole build, save, reopen and refresh cycle runs once per operator, with both joins
        // taking the same operator. Each pass overwrites chain.rpt in the same temporary folder.
        for (TableJoinOperator operator : new TableJoinOperator[] {TableJoinOperator.innerJoin,
                TableJoinOperator.leftOuterJoin})
        {
            String before;
            ReportClientDocument doc = new ReportClientDocument();
            doc.newDocument();
            try
            {
                DatabaseController db = doc.getDatabaseController();
                for (String name : new String[] {"join_chain_emp", "join_chain_dept", "join_chain_site"})
                    db.addTable(table(name), null);
                join(db, "join_chain_emp", "dept_id", "join_chain_dept", "did", operator);
                join(db, "join_chain_dept", "site_id", "join_chain_site", "sid", operator);
                // Grouping on the site name, and binding the summary to group 0 (that group),
                // makes the export carry a salary sum per site.
                doc.getDataDefController().getGroupController().add(-1, "{join_chain_site.sname}");
                doc.getReportDefController().getReportObjectController().add("{join_chain_emp.ename}", "Name");
                doc.getReportDefController().getReportObjectController().add("{join_chain_emp.salary}", "Salary");
                SummaryField sum = new SummaryField();
                sum.setSummarizedField(field(db.getDatabase().getTables(), "join_chain_emp", "salary"));
                sum.setOperation(SummaryOperation.sum);
                sum.setGroup(doc.getDataDefController().getDataDefinition().getGroups().getGroup(0));
                doc.getDataDefController().getSummaryFieldController().add(-1, sum);
                String sql = doc.getRowsetController().getSQLStatement(null, null);
                String keyword = operator == TableJoinOperator.innerJoin ? " INNER JOIN " : " LEFT OUTER JOIN ";
                // Splitting on the keyword with its surrounding spaces gives 3 parts when it
                // occurs exactly twice, once per join, even though no department field is printed.
                // Both join conditions must also appear.
                assertEquals(3, sql.split(keyword).length, sql);
                assertTrue(sql.contains("\"join_chain_emp\".\"dept_id\"=\"join_chain_dept\".\"did\"")
                        && sql.contains("\"join_chain_dept\".\"site_id\"=\"join_chain_site\".\"sid\""), sql);
                before = csv(doc);
                // Each row reads site, employee, salary, then the group sum with two decimals; for
                // example, both Oslo rows end in 150.00. The salary-7 row begins with a comma
                // because its site is empty, and it must be present exactly when the joins are
                // left outer.
                assertTrue(before.contains("\"Oslo\",\"Ann\",100,150.00") && before.contains("\"Oslo\",\"Cid\",50,150.00")
                        && before.contains("\"Rome\",\"Bob\",200,200.00")
                        && before.contains(",\"Dan\",7,7.00") == (operator == TableJoinOperator.leftOuterJoin), before);
                doc.saveAs("chain.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("chain.rpt").toString(), 0);
            try
            {
                // The reopened file first exports its saved data, then exports rows read again
                // after logon and refresh. Both must equal the original export.
                assertEquals(before, csv(back));
                back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
                back.getRowsetController().refresh();
                assertEquals(before, csv(back));
            }
            finally
            {
                back.close();
            }
        }
        // The tables are dropped only after both passes. The drops at the start of the test keep a
        // later run independent of tables left behind.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS join_chain_emp", "DROP TABLE IF EXISTS join_chain_dept",
            "DROP TABLE IF EXISTS join_chain_site");
    }
}
