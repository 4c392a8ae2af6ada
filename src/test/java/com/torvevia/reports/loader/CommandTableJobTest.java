/*
 * Checks reports built on CommandTable objects, whose SQL text runs against a local PostgreSQL
 * database, covering plain commands, a command with a query parameter, and commands joined to
 * tables or to each other. Before each test, tables of stock, employees and departments are
 * created; after each test they are dropped. One join test also creates and drops its own projects
 * table. Each test builds a document, exports it as CSV, saves it, closes it and reopens the file,
 * sometimes logging on and refreshing to run the commands again. The join tests take the expected
 * rows from the same query run directly over JDBC and compare sorted lines, so row order does not
 * matter.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DatabaseController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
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
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report made through the SDK on a SQL command table (PostgreSQL) exports the command's rows; saved and opened
 * again it exports the same, and refreshed after a logon it runs the command again. */
class CommandTableJobTest
{
    /**
     * Returns the environment value, or the fallback when the variable is unset or empty.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeEach
    void createData() throws Exception
    {
        // Prices are 2, 5 and 9. Fay's dept "Gone" has no department row and "Empty" has no
        // employee, so an inner join on dept gives 5 rows and a left outer join gives 6.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cmdtbl_stock", "CREATE TABLE cmdtbl_stock (name varchar(20), price int)",
            "INSERT INTO cmdtbl_stock VALUES ('pen', 2), ('ink', 5), ('cap', 9)", "DROP TABLE IF EXISTS cmd_join_emp",
            "DROP TABLE IF EXISTS cmd_join_dept", "CREATE TABLE cmd_join_emp (id integer, name varchar(20), dept varchar(20))",
            "CREATE TABLE cmd_join_dept (dept varchar(20), title varchar(20))",
            "INSERT INTO cmd_join_emp VALUES (1, 'Ann', 'Board'), (2, 'Bob', 'Sales'), (3, 'Cid', 'Sales'), (4, 'Dan', 'IT'),"
                + " (5, 'Eve', 'IT'), (6, 'Fay', 'Gone')",
            "INSERT INTO cmd_join_dept VALUES ('Board', 'Directors'), ('Sales', 'Selling'), ('IT', 'Computing'), ('Empty', 'None')");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cmdtbl_stock", "DROP TABLE IF EXISTS cmd_join_emp",
            "DROP TABLE IF EXISTS cmd_join_dept");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        // Carriage returns are kept here, so equality checks compare exports exactly, and line
        // splits use "\r?\n".
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aCommandTableFieldExportsTheCommandsRowsBeforeAndAfterSaving(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String before;
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            CommandTable table = new CommandTable();
            table.setConnectionInfo(info);
            table.setName("Command");
            table.setAlias("Command");
            // "price > 3" keeps ink (5) and cap (9) and drops pen (2).
            table.setCommandText("SELECT name, price FROM cmdtbl_stock WHERE price > 3");
            doc.getDatabaseController().addTable(table, null);
            // The field is named through the command table's alias and a column from its select
            // list.
            doc.getReportDefController().getReportObjectController().add("{Command.name}", "Name");
            before = csv(doc);
            assertTrue(before.contains("\"ink\"") && before.contains("\"cap\"") && !before.contains("\"pen\""), before);
            doc.saveAs("command.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("command.rpt").toString(), 0);
        try
        {
            // Before any logon, the reopened file must export exactly what was exported before
            // saving.
            assertEquals(before, csv(back));
            // Rows are added after the save, so they can appear only if the command is run again.
            OpenReportFileJobTest.sql("INSERT INTO cmdtbl_stock VALUES ('cup', 7), ('pin', 1)");
            back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            // After logon, refresh runs the command again: cup (7 > 3) appears and pin (1) stays
            // out.
            back.getRowsetController().refresh();
            String after = csv(back);
            assertTrue(after.contains("\"cup\"") && after.contains("\"ink\"") && !after.contains("\"pin\""), after);
        }
        finally
        {
            back.close();
        }
    }

    /** A command table with a number parameter ({?minPrice}) given the value 5 on the table runs with it
     * (before: addTable failed, the value's type did not match); the parameter is one of the report's after addTable,
     * so another value set through the parameter controller gives other rows (before: fieldNotFound), also after
     * saveAs and open. */
    @Test
    void aCommandTablesParameterTakesItsValue(@TempDir Path dir) throws Exception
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
            CommandTable table = new CommandTable();
            table.setConnectionInfo(info);
            table.setName("Command");
            table.setAlias("Command");
            // {?minPrice} marks where the parameter's value enters the command text.
            table.setCommandText("SELECT name, price FROM cmdtbl_stock WHERE price >= {?minPrice} ORDER BY price");
            ParameterField minPrice = new ParameterField();
            minPrice.setName("minPrice");
            minPrice.setType(FieldValueType.numberField);
            minPrice.setParameterType(ParameterFieldType.queryParameter);
            ParameterFieldDiscreteValue five = new ParameterFieldDiscreteValue();
            // A current value of 5 with ">=" keeps ink (5) and cap (9) but not pen (2).
            five.setValue(5);
            minPrice.getCurrentValues().add(five);
            // The parameter is attached to the table before addTable, which then has to take the
            // value's type as a number.
            table.getParameters().add(minPrice);
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{Command.name}", "Name");
            String out = csv(doc);
            assertTrue(out.contains("\"ink\"") && out.contains("\"cap\"") && !out.contains("\"pen\""), out);
            // The parameter is changed by name through the report's parameter controller, so
            // addTable must have made it one of the report's parameters; 9 leaves only cap.
            doc.getDataDefController().getParameterFieldController().setCurrentValue("", "minPrice", 9);
            out = csv(doc);
            assertTrue(out.contains("\"cap\"") && !out.contains("\"ink\""), out);
            doc.saveAs("command.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("command.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            // After logon, a value of 1 admits all three rows, since 2, 5 and 9 are each >= 1.
            back.getDataDefController().getParameterFieldController().setCurrentValue("", "minPrice", 1);
            String out = csv(back);
            assertTrue(out.contains("\"pen\"") && out.contains("\"ink\"") && out.contains("\"cap\""), out);
        }
        finally
        {
            back.close();
        }
    }

    /**
     * Builds a new ConnectionInfo on every call, so each table in a join gets its own object.
     */
    private static ConnectionInfo info()
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName(env("PGUSER", "rpttest"));
        info.setPassword(env("PGPASSWORD", "rpttest"));
        return info;
    }

    /**
     * Finds the table by its alias, then returns the first data field whose name matches exactly,
     * or null when none does.
     */
    private static IField field(Tables tables, String alias, String name)
    {
        ITable table = tables.getTable(tables.findByAlias(alias));
        for (int i = 0; i < table.getDataFields().size(); i++)
            if (table.getDataFields().getField(i).getName().equals(name))
                return table.getDataFields().getField(i);
        return null;
    }

    /** A command table joined (inner) to a table on a column of the same name (dept = dept) exports the
     * joined rows as SQL gives them (before: "Unable to link child to parent rowset"), new, after saveAs and open and
     * after refresh; a command with an empty text is refused with a readable message (before: a NullPointerException's
     * text). */
    @Test
    void aCommandJoinedOnASameNamedColumnGivesTheJoinedRows(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String out;
        try
        {
            DatabaseController db = doc.getDatabaseController();
            CommandTable command = new CommandTable();
            command.setConnectionInfo(info());
            command.setName("Command");
            command.setAlias("Command");
            command.setCommandText("SELECT id, name, dept FROM cmd_join_emp");
            db.addTable(command, null);
            Table dept = new Table();
            dept.setConnectionInfo(info());
            dept.setName("cmd_join_dept");
            dept.setAlias("cmd_join_dept");
            db.addTable(dept, null);
            FieldLink link = new FieldLink();
            // Both sides of the link are columns named dept, one in the command and one in the
            // table, and each is taken from its own table by alias.
            link.setFromField(field(db.getDatabase().getTables(), "Command", "dept"));
            link.setToField(field(db.getDatabase().getTables(), "cmd_join_dept", "dept"));
            link.setLinkOperator(FieldLinkOperator.equalLink);
            FieldLinks links = new FieldLinks();
            links.add(link);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("Command");
            join.setTargetTableAlias("cmd_join_dept");
            // An inner join drops Fay, whose dept has no match, and the "Empty" department, which
            // has no employee.
            join.setJoinOperator(TableJoinOperator.innerJoin);
            join.setFieldLinks(links);
            db.addTableJoin(join);
            doc.getReportDefController().getReportObjectController().add("{Command.name}", "Name");
            doc.getReportDefController().getReportObjectController().add("{cmd_join_dept.title}", "Title");
            out = csv(doc);
            // Each line of the export holds a name and its department title, so these five pairs
            // are the joined rows.
            for (String row : new String[] {"\"Ann\",\"Directors\"", "\"Bob\",\"Selling\"", "\"Cid\",\"Selling\"",
                    "\"Dan\",\"Computing\"", "\"Eve\",\"Computing\""})
                assertTrue(out.contains(row), out);
            // Exactly five lines: the five pairs and nothing more, so unmatched rows and duplicate
            // rows would both fail.
            assertEquals(5, out.trim().split("\r?\n").length, out);
            doc.saveAs("join.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("join.rpt").toString(), 0);
        try
        {
            // The saved data must reproduce the export, and so must a logon followed by a refresh
            // that runs the command again.
            assertEquals(out, csv(back));
            back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            back.getRowsetController().refresh();
            assertEquals(out, csv(back));
            CommandTable empty = new CommandTable();
            empty.setConnectionInfo(info());
            empty.setName("Command");
            empty.setAlias("Command");
            empty.setCommandText("");
            // Locates the existing Command table by alias, which becomes the target of the new
            // location with an empty command.
            ITable table = back.getDatabaseController().getDatabase().getTables().getTable(
                    back.getDatabaseController().getDatabase().getTables().findByAlias("Command"));
            // setTableLocation must throw, and its message must start with readable text rather
            // than a bare exception name.
            Exception refused = assertThrows(Exception.class, () -> back.getDatabaseController().setTableLocation(table, empty));
            assertTrue(refused.getMessage().startsWith("The command text is empty"), refused.getMessage());
        }
        finally
        {
            back.close();
        }
    }

    /** Two command tables joined (left outer) on dept = dept export the rows SQL's join of the two commands
     * gives, new and after saveAs, open, logon and refresh (before: "ResultSet not positioned properly": the first
     * fetch moved the second command, open since its creation, before the first was on a row). */
    @Test
    void twoCommandsJoinedGiveTheRowsOfSqlsJoin(@TempDir Path dir) throws Exception
    {
        // Expected lines are built to match the export: the labels, the quoted name, then the
        // quoted title, or nothing after the comma when SQL gives null, as for Fay.
        List<String> sql = new ArrayList<>();
        // The URL is taken from the same attributes the report uses, so both read the same
        // database.
        try (java.sql.Connection c = DriverManager.getConnection(info().getAttributes().get("Connection URL")
                .toString(), env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
             ResultSet rs = c.createStatement().executeQuery("SELECT e.name, d.title FROM (SELECT id, name, dept"
                 + " FROM cmd_join_emp) e LEFT JOIN (SELECT dept, title FROM cmd_join_dept) d ON e.dept = d.dept"))
        {
            while (rs.next())
                sql.add("\"Name\",\"Title\",\"" + rs.getString(1) + "\","
                    + (rs.getString(2) == null ? "" : "\"" + rs.getString(2) + "\""));
        }
        Collections.sort(sql);
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            DatabaseController db = doc.getDatabaseController();
            // Both sources are command tables, each with its own connection info, added one after
            // the other.
            for (String[] c : new String[][] {{"Emp", "SELECT id, name, dept FROM cmd_join_emp"},
                    {"Dept", "SELECT dept, title FROM cmd_join_dept"}})
            {
                CommandTable command = new CommandTable();
                command.setConnectionInfo(info());
                command.setName(c[0]);
                command.setAlias(c[0]);
                command.setCommandText(c[1]);
                db.addTable(command, null);
            }
            FieldLink link = new FieldLink();
            link.setFromField(field(db.getDatabase().getTables(), "Emp", "dept"));
            link.setToField(field(db.getDatabase().getTables(), "Dept", "dept"));
            link.setLinkOperator(FieldLinkOperator.equalLink);
            FieldLinks links = new FieldLinks();
            links.add(link);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("Emp");
            join.setTargetTableAlias("Dept");
            // A left outer join keeps Fay with an empty title, giving 6 rows, all of which must
            // match SQL's.
            join.setJoinOperator(TableJoinOperator.leftOuterJoin);
            join.setFieldLinks(links);
            db.addTableJoin(join);
            doc.getReportDefController().getReportObjectController().add("{Emp.name}", "Name");
            doc.getReportDefController().getReportObjectController().add("{Dept.title}", "Title");
            assertEquals(sql, sorted(csv(doc)));
            doc.saveAs("join.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("join.rpt").toString(), 0);
        try
        {
            // Only the refreshed export is compared here, after a logon, so both commands run
            // again from the reopened file.
            back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
            back.getRowsetController().refresh();
            assertEquals(sql, sorted(csv(back)));
        }
        finally
        {
            back.close();
        }
    }

    /** A command joined to two commands (dept = dept, id = emp_id) gives SQL's rows, left outer and inner, new,
     * from saved data and after refresh (before: the title lost on an employee's second project, or "ResultSet not positioned
     * properly"). */
    @Test
    void aCommandJoinedToTwoCommandsGivesTheRowsOfSql(@TempDir Path dir) throws Exception
    {
        // Projects: Ann has two, Bob one, Dan two and Fay two, while Cid and Eve have none. The
        // left joins give 9 rows: Cid and Eve with no project, Fay with no title. The inner joins
        // give 5: Ann's two, Bob's one and Dan's two.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cmd_two_proj", "CREATE TABLE cmd_two_proj (emp_id integer, proj varchar(9))",
            "INSERT INTO cmd_two_proj VALUES (1, 'P1'), (1, 'P2'), (2, 'P3'), (4, 'P4'), (4, 'P5'), (6, 'P6'), (6, 'P7')");
        // The whole build, save and reopen cycle runs once for each join operator, with its own
        // expected rows.
        for (TableJoinOperator op : new TableJoinOperator[] {TableJoinOperator.leftOuterJoin, TableJoinOperator.innerJoin})
        {
            // "LEFT " is spliced into the SQL before each JOIN; trimmed, it also names the file,
            // giving "LEFTjoin.rpt" and "join.rpt".
            String kind = op == TableJoinOperator.innerJoin ? "" : "LEFT ";
            List<String> sql = new ArrayList<>();
            try (java.sql.Connection c = DriverManager.getConnection(info().getAttributes().get("Connection URL")
                    .toString(), env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
                 ResultSet rs = c.createStatement().executeQuery("SELECT e.name, d.title, p.proj FROM cmd_join_emp e " + kind
                     + "JOIN cmd_join_dept d ON e.dept = d.dept " + kind + "JOIN cmd_two_proj p ON e.id = p.emp_id"))
            {
                while (rs.next())
                    sql.add("\"Name\",\"Title\",\"Proj\",\"" + rs.getString(1) + "\","
                        + (rs.getString(2) == null ? "" : "\"" + rs.getString(2) + "\"") + ","
                        + (rs.getString(3) == null ? "" : "\"" + rs.getString(3) + "\""));
            }
            Collections.sort(sql);
            ReportClientDocument doc = new ReportClientDocument();
            doc.newDocument();
            try
            {
                DatabaseController db = doc.getDatabaseController();
                for (String[] c : new String[][] {{"Emp", "SELECT id, name, dept FROM cmd_join_emp"},
                        {"Dept", "SELECT dept, title FROM cmd_join_dept"}, {"Proj", "SELECT emp_id, proj FROM cmd_two_proj"}})
                {
                    CommandTable command = new CommandTable();
                    command.setConnectionInfo(info());
                    command.setName(c[0]);
                    command.setAlias(c[0]);
                    command.setCommandText(c[1]);
                    db.addTable(command, null);
                }
                // Both joins start from Emp: Dept on dept = dept and Proj on id = emp_id, each
                // using the loop's operator.
                for (String[] j : new String[][] {{"Dept", "dept", "dept"}, {"Proj", "id", "emp_id"}})
                {
                    FieldLink link = new FieldLink();
                    link.setFromField(field(db.getDatabase().getTables(), "Emp", j[1]));
                    link.setToField(field(db.getDatabase().getTables(), j[0], j[2]));
                    link.setLinkOperator(FieldLinkOperator.equalLink);
                    FieldLinks links = new FieldLinks();
                    links.add(link);
                    TableJoin join = new TableJoin();
                    join.setSourceTableAlias("Emp");
                    join.setTargetTableAlias(j[0]);
                    join.setJoinOperator(op);
                    join.setFieldLinks(links);
                    db.addTableJoin(join);
                }
                doc.getReportDefController().getReportObjectController().add("{Emp.name}", "Name");
                doc.getReportDefController().getReportObjectController().add("{Dept.title}", "Title");
                doc.getReportDefController().getReportObjectController().add("{Proj.proj}", "Proj");
                // The kind is the assertion message, so a failure shows which pass it came from.
                assertEquals(sql, sorted(csv(doc)), kind);
                doc.saveAs(kind.trim() + "join.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve(kind.trim() + "join.rpt").toString(), 0);
            try
            {
                // The saved data is checked first, before logon; then the export is checked again
                // after the three commands run on refresh.
                assertEquals(sql, sorted(csv(back)), kind);
                back.getDatabaseController().logon(env("PGUSER", "rpttest"), env("PGPASSWORD", "rpttest"));
                back.getRowsetController().refresh();
                assertEquals(sql, sorted(csv(back)), kind);
            }
            finally
            {
                back.close();
            }
        }
        // Not in a finally block; the DROP IF EXISTS at the start of the test clears any leftover
        // table.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS cmd_two_proj");
    }

    /**
     * Trims the export, splits it on LF or CRLF, and sorts a mutable copy so the lines compare
     * regardless of order.
     */
    private static List<String> sorted(String csv)
    {
        List<String> rows = new ArrayList<>(Arrays.asList(csv.trim().split("\r?\n")));
        Collections.sort(rows);
        return rows;
    }
}
