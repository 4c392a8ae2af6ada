/*
 * Builds a report on live PostgreSQL tables, then changes those tables through plain JDBC and runs
 * VerifyDatabaseCommand to check that the report follows the database. Each test builds a fresh
 * ReportDocument through commands: it connects, adds tables by alias, and then either places field
 * objects or builds a join with field links. After the database change, the test asserts on the
 * data foundation, the field manager and the detail section. The class-level setup creates the
 * five vdb_ tables once and the teardown drops them, so the three tests share these tables and
 * each test alters only its own.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.AddDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.AddFieldLinkCommand;
import com.dranetor.reports.dataengine.datafoundation.AddTableJoinCommand;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A report on a JDBC table of the local PostgreSQL (as TableLinkJobTest connects); the table then changes in the
 * database (a column the report uses is dropped, one is added) and the report's database is verified, as
 * DatabaseRequestHandler's verify path runs VerifyDatabaseCommand: the report's table follows the database. */
class VerifyDatabaseJobTest
{
    /**
     * The database, user and password come from the standard PostgreSQL client variables, each
     * falling back to "rpttest", so the test runs unchanged against a local server with that
     * account.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    /**
     * An unset variable and an empty one are treated alike: both give the fallback.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Opens a new connection for each call and runs the statements in the given order on one
     * Statement; try-with-resources closes both even if a statement fails, and the first failure
     * throws and skips the rest.
     */
    private static void sql(String... statements) throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            for (String s : statements)
                st.execute(s);
        }
    }

    /**
     * Each table is dropped before it is created, so tables left by an aborted earlier run don't
     * make CREATE fail; vdb_items gets two rows, which the first test later reads back as Pen and
     * Ink.
     */
    @BeforeAll
    static void createData() throws Exception
    {
        sql("DROP TABLE IF EXISTS vdb_items", "CREATE TABLE vdb_items (id integer, name varchar(20), price integer)",
            "INSERT INTO vdb_items VALUES (1, 'Pen', 3), (2, 'Ink', 5)",
            "DROP TABLE IF EXISTS vdb_notes", "CREATE TABLE vdb_notes (note varchar(20))",
            "DROP TABLE IF EXISTS vdb_orders", "CREATE TABLE vdb_orders (item_id integer, amount integer)",
            "INSERT INTO vdb_orders VALUES (1, 30), (2, 50)",
            "DROP TABLE IF EXISTS vdb_parts", "CREATE TABLE vdb_parts (part_id integer, spare_id integer)",
            "DROP TABLE IF EXISTS vdb_kinds", "CREATE TABLE vdb_kinds (kind_id integer, label varchar(20))");
    }

    /**
     * Uses IF EXISTS because the first test drops vdb_notes itself.
     */
    @AfterAll
    static void dropData() throws Exception
    {
        sql("DROP TABLE IF EXISTS vdb_items", "DROP TABLE IF EXISTS vdb_notes", "DROP TABLE IF EXISTS vdb_orders",
            "DROP TABLE IF EXISTS vdb_parts", "DROP TABLE IF EXISTS vdb_kinds");
    }

    /**
     * Goes through addCommand, so every property change is applied to the document as a command,
     * like any other edit.
     */
    private static void set(ReportDocument doc, IDFMConnection conn, DataConnectionProperty property, String value)
    {
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, property, StringValue.fromString(value)));
    }

    /**
     * Sets the driver file, URL, driver class, user and password on a new JDBC connection and
     * returns it for the table commands.
     */
    private static IDFMConnection connect(ReportDocument doc)
    {
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "JDBC Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        set(doc, conn, DataConnectionProperty.DATABASE_DLL, "crdb_jdbc.dll");
        // The same CUSTOM constant carries both custom properties, so its name is set just before
        // each set call that uses it; reordering these lines would attach a value to the wrong
        // name.
        DataConnectionProperty custom = DataConnectionProperty.CUSTOM;
        custom.setCustomName("Connection URL");
        set(doc, conn, custom, URL);
        custom.setCustomName("Database Class Name");
        set(doc, conn, custom, "org.postgresql.Driver");
        set(doc, conn, DataConnectionProperty.USER_ID, USER);
        set(doc, conn, DataConnectionProperty.PASSWORD, PASSWORD);
        return conn;
    }

    @Test
    void verifyingFollowsTheChangedTable() throws Exception
    {
        // Each test builds its own document, so no report state carries over between tests.
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        IDFMConnection conn = connect(doc);
        // Adds public.vdb_items under the alias "items"; fields are then found by that alias, as
        // in {items.name}.
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "vdb_items", null, "public.vdb_items", "items", -1, true, false));
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "vdb_notes", null, "public.vdb_notes", "notes", -1, true, false));
        FieldDefinition name = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{items.name}");
        FieldDefinition price = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{items.price}");
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        // Three objects side by side, each 1440 twips (one inch) wide: name at 0, price at 1440,
        // note at 2880.
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, name, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, price, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(1440, 0, 2880, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, doc.getReportDefinition().getFieldManager()
                .getFieldByFormulaForm("{notes.note}"), doc.getDefinitionModel().getLogicalFont(4), details,
                new TwipRect(2880, 0, 4320, 240), false, Color.black));

        // The database changes only after the report is built: vdb_notes is gone, price is
        // dropped, and stock is added with the values 10 and 20 (id * 10).
        sql("DROP TABLE vdb_notes", "ALTER TABLE vdb_items DROP COLUMN price", "ALTER TABLE vdb_items ADD COLUMN stock integer",
            "UPDATE vdb_items SET stock = id * 10");
        // Verification runs as a command on the document, like the edits before it.
        doc.addCommand(VerifyDatabaseCommand.create(doc, false, false));

        // The dropped table leaves the report; the changed one keeps its alias and has the database's columns:
        // stock is offered, price is gone.
        IDFMTable items = doc.getReportDefinition().getDataFoundation().findTable("items");
        // The table is looked up again by its alias, so this also shows that the alias survived.
        assertNotNull(items.getField("stock"));
        assertNull(items.getField("price"));
        // Only items is left of the two tables.
        assertEquals(1, doc.getReportDefinition().getDataFoundation().getTables().size());
        // The report drops the fields of the dropped column and table and their objects; the name field is kept.
        assertNull(doc.getReportDefinition().getFieldManager().findDatabaseField("items.price"));
        // Of the three objects (name, price, note), only name remains in the section.
        assertEquals(1, details.getReportObjects().size());
        // The field the report kept still reads the table's records.
        FieldDefinition nameAfter = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{items.name}");
        // Builds a new data processor on the changed report definition; it queries the altered
        // vdb_items table.
        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // Keeps refreshing until the first pass over the records is done; only then is the record
        // count final.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        // Two rows, Pen and Ink, as inserted by createData.
        assertEquals(2, data.getRecordCount());
        List<String> names = new ArrayList<String>();
        // Walks every section; only detail sections stand for records, so other sections are
        // skipped.
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection().getArea().isDetail())
                names.add(String.valueOf(records.getValue(nameAfter)));
        }
        // The query has no ORDER BY, so the names are sorted before comparing.
        names.sort(null);
        // String.valueOf on a string value prints it wrapped as s(...).
        assertEquals(List.of("s(Ink)", "s(Pen)"), names);
    }

    /** A dropped column that was the only link of a join leaves the join without links: the join goes. */
    @Test
    void verifyingDropsAJoinThatLostItsOnlyLink() throws Exception
    {
        // Joins orders.item_id to items.id with a single equal link, then drops item_id.
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        IDFMConnection conn = connect(doc);
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "vdb_orders", null, "public.vdb_orders", "orders", -1, true, false));
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "vdb_items", null, "public.vdb_items", "items", -1, true, false));
        IReportDataFoundation df = doc.getReportDefinition().getDataFoundation();
        IDFMTable orders = df.findTable("orders");
        IDFMTable items = df.findTable("items");
        doc.addCommand(AddTableJoinCommand.create(doc, orders, items, IDFTableJoin.EnforceType.NotEnforced,
                IDFTableJoin.JoinType.InnerJoin));
        doc.addCommand(AddFieldLinkCommand.create(doc, df.getTableJoin(orders, items), orders.getField("item_id"),
                items.getField("id"), IDFFieldLink.LinkType.Equal));
        // Exactly one join exists before the change.
        assertEquals(1, df.getTableJoins().size());

        sql("ALTER TABLE vdb_orders DROP COLUMN item_id");
        doc.addCommand(VerifyDatabaseCommand.create(doc, false, false));

        // The data foundation is read through df, which was fetched before verification, so this
        // checks the same object the report uses.
        assertNull(df.findTable("orders").getField("item_id"));
        // With item_id gone the join has no links left, so the join itself is removed.
        assertEquals(0, df.getTableJoins().size());
    }

    /** A dropped column that two links of one join use: both links go, and so does the join. */
    @Test
    void verifyingDropsEveryLinkOfADroppedColumn() throws Exception
    {
        // Here one column carries both links: part_id and spare_id each link to kinds.kind_id in
        // the same join.
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        IDFMConnection conn = connect(doc);
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "vdb_parts", null, "public.vdb_parts", "parts", -1, true, false));
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "vdb_kinds", null, "public.vdb_kinds", "kinds", -1, true, false));
        IReportDataFoundation df = doc.getReportDefinition().getDataFoundation();
        IDFMTable parts = df.findTable("parts");
        IDFMTable kinds = df.findTable("kinds");
        doc.addCommand(AddTableJoinCommand.create(doc, parts, kinds, IDFTableJoin.EnforceType.NotEnforced,
                IDFTableJoin.JoinType.InnerJoin));
        doc.addCommand(AddFieldLinkCommand.create(doc, df.getTableJoin(parts, kinds), parts.getField("part_id"),
                kinds.getField("kind_id"), IDFFieldLink.LinkType.Equal));
        doc.addCommand(AddFieldLinkCommand.create(doc, df.getTableJoin(parts, kinds), parts.getField("spare_id"),
                kinds.getField("kind_id"), IDFFieldLink.LinkType.Equal));
        // Both links sit on the one join between parts and kinds.
        assertEquals(2, df.getTableJoin(parts, kinds).getFieldLinks().size());

        // Dropping kind_id removes both links at once.
        sql("ALTER TABLE vdb_kinds DROP COLUMN kind_id");
        doc.addCommand(VerifyDatabaseCommand.create(doc, false, false));

        assertNull(df.findTable("kinds").getField("kind_id"));
        // Both links go, so the join goes too.
        assertEquals(0, df.getTableJoins().size());
    }
}
