/*
 * Runs a grouped report against a live PostgreSQL table. The table is created with four rows
 * before each test and dropped after it. report() builds the document by commands: logon
 * properties, the table, a group on region and a summary named AmountSum in the group footer.
 * sums() walks the data processor and collects the region and sum of each group footer. Each test
 * refreshes the report, saves it with its data, disconnects, drops the table, and reopens the file
 * read-only, so whatever it asserts can only come from the saved data.
 */
package com.jalrolor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.DocumentAccessMode;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.reportdefinition.*;
import com.jalrolor.reports.reportdefinition.datainterface.AddDatabaseTableCommand;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A com.jalrolor report on a JDBC table (PostgreSQL), grouped on region with a sum of amount: refreshed, it gives
 * each group's sum; saved with its data and opened again, the sums come back from the saved data, with the table
 * dropped. */
class GroupSumSavedDataJobTest
{
    /**
     * The database name, user and password come from PGDATABASE, PGUSER and PGPASSWORD. Each one
     * falls back to rpttest, and the server is expected on localhost:5432.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");
    private static final String TABLE = "jal_group_sum_saved";
    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step() {}
        public void report(String message, Object value) {}
    };

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        // An empty variable counts as unset, so PGUSER= still gives rpttest.
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Opens a fresh JDBC connection for each call and runs the statements in the order given.
     * Try-with-resources closes the statement and the connection even when a statement fails.
     */
    private static void sql(String... statements) throws Exception
    {
        try (java.sql.Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            for (String s : statements)
                st.execute(s);
        }
    }

    @BeforeEach
    void createData() throws Exception
    {
        // East sums to 10 + 5 = 15 and West to 7 + 1 = 8, the values the tests expect as n(15.0)
        // and n(8.0).
        sql("DROP TABLE IF EXISTS " + TABLE, "CREATE TABLE " + TABLE + " (region varchar(10), amount integer)",
            "INSERT INTO " + TABLE + " VALUES ('West', 7), ('East', 10), ('West', 1), ('East', 5)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        // IF EXISTS keeps this from failing, because each test has already dropped the table
        // itself.
        sql("DROP TABLE IF EXISTS " + TABLE);
    }

    private static void logon(Session session, Properties logon, String name, String value, boolean secret) throws Exception
    {
        // Each logon value is wrapped as a StringValue property, and the password alone is marked
        // secret before it is added.
        Property property = new Property(session);
        property.setName(name);
        property.setValue(StringValue.fromString(value));
        if (secret)
            property.markSecret();
        logon.addProperty(property, true);
    }

    /** The table's column as a field of the report (the field manager makes it on first use). */
    private static FieldDefinition field(ReportDefinition def, String column) throws Exception
    {
        // The field is looked up by its formula form, such as {jal_group_sum_saved.region}, and is
        // created only when that lookup returns null.
        FieldDefinition field = def.getFieldManager().getFieldByFormulaForm("{" + TABLE + "." + column + "}");
        return field != null ? field : def.getFieldManager().createDatabaseField(TABLE + "." + column);
    }

    /** The report: the table, a group on region, a sum of amount named AmountSum in the group footer. */
    private static ReportDocument report() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(DataSourceManagerFactory.createDataSourceManager(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        Session session = (Session) def.getDataInterface().getSession();
        Connection connection = (Connection) session.getConnection();
        // The driver is changed before the logon properties are set and before connect runs, and
        // the properties are read from the connection only after the change.
        connection.changeDatabaseDriver("crdb_jdbc.dll");
        Properties logon = (Properties) connection.getLogonProperties();
        logon(session, logon, "Database Class Name", "org.postgresql.Driver", false);
        logon(session, logon, "Connection URL", URL, false);
        logon(session, logon, "User ID", USER, false);
        logon(session, logon, "Password", PASSWORD, true);
        connection.connect();
        ITable table = connection.findTable(TABLE);
        // The alias equals the table name, so the formula form built in field() matches the table.
        table.setAlias(TABLE);
        // The table goes in first, then the group on region in ascending order. Only after the
        // group is inserted can a group footer section be found for the summary.
        doc.addCommand(AddDatabaseTableCommand.createForTable(doc, table, -1, null, false));
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, field(def, "region"), 0, 0,
                SortDirection.ascending, false, false, false));
        Section footer = null;
        // The loop stops at the first group footer section, and the summary goes into it.
        for (int i = 0; footer == null && i < def.getSectionCount(); i++)
            if (def.getSection(i).isGroupFooter())
                footer = def.getSection(i);
        // The name AmountSum is what sums() later looks up with getReportObjectByName to reach the
        // summary's field.
        doc.addCommand(InsertSummaryCommand.create(doc, footer, field(def, "amount"),
                SummaryOperation.sum, null, 0, -1, false, false, def.getLogicalFont(4), "AmountSum"));
        return doc;
    }

    /** Each group footer's region and sum, walking the report's sections. */
    private static List<String> sums(ReportDocument doc) throws Exception
    {
        ReportDefinition def = doc.getReportDefinition();
        FieldDefinition region = field(def, "region");
        FieldDefinition sum = ((FieldObject) def.getReportObjectByName("AmountSum")).getFieldDefinition();
        // Walks every position the processor visits, but keeps a line only on group footers. That
        // gives one entry per group, in ascending region order.
        IDataProcessor records = DataProcessor2.createProcessor(ViewContext.EMPTY, def, true, false);
        List<String> out = new ArrayList<String>();
        for (boolean more = records.moveFirst(); more; more = records.moveNext())
        {
            if (records.getSection().isGroupFooter())
                out.add(records.fetchFieldValue(region) + " " + records.fetchFieldValue(sum));
        }
        return out;
    }

    @Test
    void savedGroupKnowsItHasANextSibling(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = report();
        // Running the report once fills the data that setSaveDataWithReport then saves with the
        // file.
        sums(doc);
        doc.setSaveDataWithReport(true);
        String file = dir.resolve("siblings.rpt").toString();
        assertTrue(doc.saveDocument(file));
        ((Connection) doc.getReportDefinition().getDataInterface().getSession().getConnection()).disconnect();
        // Once the table is gone, the reopened report can only use the data stored in the file.
        sql("DROP TABLE " + TABLE);

        ReportDocument back = ReportDocument.LoadDocument(file, DocumentAccessMode.READ_ONLY, true,
                DataSourceManagerFactory.createDataSourceManager(), Locale.US, NO_PROGRESS);
        DataProcessor2 records = (DataProcessor2) DataProcessor2.createProcessor(ViewContext.EMPTY,
                back.getReportDefinition(), true, false);
        records.moveFirst();
        // Path {0} is East, the first of the two groups, so it has a next sibling. Path {1} is
        // West, the last group, so it has none.
        assertTrue(records.getTotallerNode(new GroupPath(new int[] {0})).hasNext());
        assertFalse(records.getTotallerNode(new GroupPath(new int[] {1})).hasNext());
    }

    @Test
    void savedDataGivesTheSumsWithoutTheDatabase(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = report();
        // Refreshed from the table, East comes first with 15 and West with 8.
        assertEquals(List.of("s(East) n(15.0)", "s(West) n(8.0)"), sums(doc));
        doc.setSaveDataWithReport(true);
        String file = dir.resolve("sums.rpt").toString();
        assertTrue(doc.saveDocument(file));
        ((Connection) doc.getReportDefinition().getDataInterface().getSession().getConnection()).disconnect();
        sql("DROP TABLE " + TABLE);

        ReportDocument back = ReportDocument.LoadDocument(file, DocumentAccessMode.READ_ONLY, true,
                DataSourceManagerFactory.createDataSourceManager(), Locale.US, NO_PROGRESS);
        // The reopened file keeps the save-data flag and gives the same sums with no table to
        // query.
        assertTrue(back.getSaveDataWithReport());
        assertEquals(List.of("s(East) n(15.0)", "s(West) n(8.0)"), sums(back));
    }
}
