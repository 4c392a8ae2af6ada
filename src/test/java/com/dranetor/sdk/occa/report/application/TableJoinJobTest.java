/*
 * Tests, against PostgreSQL, three cases: one table read under two aliases and joined to itself, a
 * command table given new command text through setTableLocation, and a join whose linked column
 * disappears from a command table. Before each test, createData recreates the shared self_join_emp
 * table, and dropData removes it afterwards. Each test builds its report from newDocument and
 * compares CSV exports. reopen saves and closes the document it is given, then returns a freshly
 * opened copy that is already logged on, so callers must switch to the returned document.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.CommandTable;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reports whose tables share a column name (one table under two aliases), and a command table whose text
 * is changed, on PostgreSQL. */
class TableJoinJobTest
{
    /**
     * Each test gets the same three rows: id 1 has a NULL mgr_id, id 2 is managed by 1, and id 3
     * is managed by 2; salaries are 9000, 4000 and 2500.
     */
    @BeforeEach
    void createData() throws Exception
    {
        // Dropping first means a table left behind by an earlier run cannot make CREATE TABLE
        // fail.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS self_join_emp",
            "CREATE TABLE self_join_emp (id integer, name varchar(20), dept varchar(20), salary integer, mgr_id integer)",
            "INSERT INTO self_join_emp VALUES (1, 'Ann', 'Board', 9000, NULL), (2, 'Bob', 'Sales', 4000, 1),"
                + " (3, 'Cid', 'Sales', 2500, 2)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS self_join_emp");
    }

    /**
     * CRLF is turned into LF so that exports made before and after reopen compare equal as plain
     * strings.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    /**
     * Returns a new ConnectionInfo on every call, so no two tables share one object; the
     * attributes point the JDBC driver at the local test database.
     */
    private static ConnectionInfo info()
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        return info;
    }

    /**
     * Looks the table up by alias rather than by name, because in the self-join both tables are
     * named self_join_emp. Returns the first data field whose name matches exactly, or null when
     * none does.
     */
    private static IField field(Tables tables, String alias, String name)
    {
        ITable table = tables.getTable(tables.findByAlias(alias));
        for (int i = 0; i < table.getDataFields().size(); i++)
            if (table.getDataFields().getField(i).getName().equals(name))
                return table.getDataFields().getField(i);
        return null;
    }

    /**
     * Order matters here: saveAs writes the file, close releases the old document, open reads the
     * file back, and logon lets later exports and refreshes reach the database.
     */
    private static ReportClientDocument reopen(ReportClientDocument doc, Path dir) throws Exception
    {
        doc.saveAs("self_join.rpt", dir.toString(), 1);
        doc.close();
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("self_join.rpt").toString(), 0);
        back.getDatabaseController().logon("rpttest", "rpttest");
        return back;
    }

    /** The table under two aliases joined employee to manager: each row shows the employee's and the manager's name
     * (before: getSQLStatement and the export failed, DuplicateDatabaseFieldName), new and after saveAs and open. */
    @Test
    void aSelfJoinPrintsEmployeeAndManagerNames(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        DatabaseController db = doc.getDatabaseController();
        // The two Table objects differ only in alias, so the same table can appear on both sides
        // of the join.
        for (String alias : new String[] {"emp", "mgr"})
        {
            Table table = new Table();
            table.setConnectionInfo(info());
            table.setName("self_join_emp");
            table.setAlias(alias);
            db.addTable(table, null);
        }
        // The link means emp.mgr_id = mgr.id. Under an inner join, id 1 (mgr_id NULL) has no
        // manager row, so the export has two rows: employee 2 with manager 1, and employee 3 with
        // manager 2.
        FieldLink link = new FieldLink();
        link.setFromField(field(db.getDatabase().getTables(), "emp", "mgr_id"));
        link.setToField(field(db.getDatabase().getTables(), "mgr", "id"));
        link.setLinkOperator(FieldLinkOperator.equalLink);
        FieldLinks links = new FieldLinks();
        links.add(link);
        TableJoin join = new TableJoin();
        join.setSourceTableAlias("emp");
        join.setTargetTableAlias("mgr");
        join.setJoinOperator(TableJoinOperator.innerJoin);
        join.setFieldLinks(links);
        db.addTableJoin(join);
        doc.getReportDefController().getReportObjectController().add("{emp.name}", "Employee");
        doc.getReportDefController().getReportObjectController().add("{mgr.name}", "Manager");
        // The SQL must qualify each name column with its alias. Otherwise the two columns both
        // called name could not be told apart.
        String sql = doc.getRowsetController().getSQLStatement(null, null);
        assertTrue(sql.contains("\"emp\".\"name\"") && sql.contains("\"mgr\".\"name\""), sql);
        String out = csv(doc);
        // The last check makes sure id 1's name never appears as an employee followed by a manager
        // column.
        assertTrue(out.contains("\"Bob\",\"Ann\"") && out.contains("\"Cid\",\"Bob\"") && !out.contains("\"Ann\",\""), out);
        ReportClientDocument back = reopen(doc, dir);
        try
        {
            // The reopened report must export exactly what the new report did, both before a
            // refresh and after one reads the database again.
            assertEquals(out, csv(back));
            back.getRowsetController().refresh();
            assertEquals(out, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** A command table given a new text through setTableLocation stays a command table: the new text's field is
     * placed and exported, new and after saveAs and open (before: the table became a base table named Command). */
    @Test
    void aCommandTablesTextIsChanged(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        DatabaseController db = doc.getDatabaseController();
        CommandTable table = new CommandTable();
        table.setConnectionInfo(info());
        table.setName("Command");
        table.setAlias("Command");
        // The WHERE clause keeps id 1 (salary 9000) and id 2 (salary 4000) and drops id 3 (salary
        // 2500).
        table.setCommandText("SELECT id, name, salary FROM self_join_emp WHERE salary >= 3000");
        db.addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{Command.name}", "Name");
        // The replacement keeps the name and alias and adds a dept column. setTableLocation swaps
        // table 0 for it, and only then can {Command.dept} be placed.
        CommandTable changed = new CommandTable();
        changed.setConnectionInfo(info());
        changed.setName("Command");
        changed.setAlias("Command");
        changed.setCommandText("SELECT id, name, salary, dept FROM self_join_emp WHERE salary >= 3000");
        db.setTableLocation(db.getDatabase().getTables().getTable(0), changed);
        assertTrue(db.getDatabase().getTables().getTable(0) instanceof CommandTable);
        doc.getReportDefController().getReportObjectController().add("{Command.dept}", "Dept");
        String out = csv(doc);
        // The expected rows are name then dept: id 1 with Board and id 2 with Sales. The salary
        // filter keeps id 3 out.
        assertTrue(out.contains("\"Ann\",\"Board\"") && out.contains("\"Bob\",\"Sales\"") && !out.contains("Cid"), out);
        ReportClientDocument back = reopen(doc, dir);
        try
        {
            assertEquals(out, csv(back));
            back.getRowsetController().refresh();
            assertEquals(out, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /**
     * Name and alias are both set to the alias, so fields are addressed as {alias.column}.
     */
    private static CommandTable command(String alias, String text)
    {
        CommandTable table = new CommandTable();
        table.setConnectionInfo(info());
        table.setName(alias);
        table.setAlias(alias);
        table.setCommandText(text);
        return table;
    }

    /** A joined command table whose new text drops the linked column leaves that link end empty; giving the table
     * yet another location resolves the join again and keeps the empty end (before: NullPointerException). */
    @Test
    void aJoinWhoseLinkedColumnWentAwayOutlivesTheNextTableLocationChange() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        DatabaseController db = doc.getDatabaseController();
        // Both command tables read self_join_emp, and the link below joins emp.mgr_id to mgr.id.
        db.addTable(command("emp", "SELECT id, name, mgr_id FROM self_join_emp"), null);
        db.addTable(command("mgr", "SELECT id, name FROM self_join_emp"), null);
        FieldLink link = new FieldLink();
        link.setFromField(field(db.getDatabase().getTables(), "emp", "mgr_id"));
        link.setToField(field(db.getDatabase().getTables(), "mgr", "id"));
        link.setLinkOperator(FieldLinkOperator.equalLink);
        FieldLinks links = new FieldLinks();
        links.add(link);
        TableJoin join = new TableJoin();
        join.setSourceTableAlias("emp");
        join.setTargetTableAlias("mgr");
        join.setJoinOperator(TableJoinOperator.innerJoin);
        join.setFieldLinks(links);
        db.addTableJoin(join);

        // The new mgr text has no id column, so the link's to-field becomes null.
        db.setTableLocation(db.getDatabase().getTables().getTable(1), command("mgr", "SELECT name FROM self_join_emp"));
        assertNull(db.getDatabase().getTableJoins().getTableJoin(0).getFieldLinks().getFieldLink(0).getToField());
        // Relocating the same table again resolves the join once more. Its to-field must stay null
        // while the from-field, emp.mgr_id, is kept.
        db.setTableLocation(db.getDatabase().getTables().getTable(1), command("mgr", "SELECT name, dept FROM self_join_emp"));
        assertNull(db.getDatabase().getTableJoins().getTableJoin(0).getFieldLinks().getFieldLink(0).getToField());
        assertNotNull(db.getDatabase().getTableJoins().getTableJoin(0).getFieldLinks().getFieldLink(0).getFromField());
        doc.close();
    }
}
