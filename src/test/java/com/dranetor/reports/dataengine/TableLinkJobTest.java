/*
 * Loads two small tables into a PostgreSQL server and adds both to a new report under the aliases
 * orders and customers. It joins them with an inner join and links orders.customer_id to
 * customers.id with an equality link. The customer name and the order amount are placed in the
 * first detail section. The test then runs the first pass and checks both the record count and the
 * joined values. The tables are created once before all tests and dropped once after them.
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

/** Two tables of a JDBC connection (the PostgreSQL server on localhost, as JDBCConnectionTest uses it) added to a new
 * report's data foundation and linked on a key, as the database request handler adds a table join and its field
 * links: the first pass reads the joined records. */
class TableLinkJobTest
{
    /**
     * Each connection setting comes from an environment variable when that variable is set and not
     * empty; otherwise the fixed default is used.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Opens a fresh connection and statement for each call, runs the statements in the given order
     * and closes both, even when a statement throws.
     */
    private static void sql(String... statements) throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            for (String s : statements)
                st.execute(s);
        }
    }

    @BeforeAll
    static void createData() throws Exception
    {
        // Drops any leftover tables so that a rerun starts from the same rows; orders go to
        // customers 2, 1, 3 and 1, and no customer with id 3 exists.
        sql("DROP TABLE IF EXISTS df_link_orders", "DROP TABLE IF EXISTS df_link_customers",
            "CREATE TABLE df_link_customers (id integer, name varchar(20))",
            "INSERT INTO df_link_customers VALUES (1, 'Ann'), (2, 'Bob')",
            "CREATE TABLE df_link_orders (customer_id integer, amount integer)",
            "INSERT INTO df_link_orders VALUES (2, 50), (1, 30), (3, 70), (1, 10)");
    }

    @AfterAll
    static void dropData() throws Exception
    {
        sql("DROP TABLE IF EXISTS df_link_orders", "DROP TABLE IF EXISTS df_link_customers");
    }

    /**
     * Each property change is made as a document command, built from the value's string form.
     */
    private static void set(ReportDocument doc, IDFMConnection conn, DataConnectionProperty property, String value)
    {
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, property, StringValue.fromString(value)));
    }

    @Test
    void firstPassReadsTheRecordsOfTwoLinkedTables() throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "JDBC Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        set(doc, conn, DataConnectionProperty.DATABASE_DLL, "crdb_jdbc.dll");
        // CUSTOM is a single shared constant whose custom name is changed before each use, so each
        // command is built by set right after its name is set, and the URL and the driver class
        // name do not collide.
        DataConnectionProperty custom = DataConnectionProperty.CUSTOM;
        custom.setCustomName("Connection URL");
        set(doc, conn, custom, URL);
        custom.setCustomName("Database Class Name");
        set(doc, conn, custom, "org.postgresql.Driver");
        set(doc, conn, DataConnectionProperty.USER_ID, USER);
        set(doc, conn, DataConnectionProperty.PASSWORD, PASSWORD);
        // The alias given here, orders or customers, is the name that findTable and the formula
        // forms below use.
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "df_link_orders", null, "public.df_link_orders", "orders", -1, true, false));
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "df_link_customers", null, "public.df_link_customers", "customers", -1, true, false));

        // The join and its field link, as DatabaseRequestHandler.addTableJoin and addFieldLinks make them.
        IReportDataFoundation df = doc.getReportDefinition().getDataFoundation();
        IDFMTable orders = df.findTable("orders");
        IDFMTable customers = df.findTable("customers");
        // An inner, not-enforced join from orders to customers; the field link below is attached
        // to this join by looking it up with getTableJoin.
        doc.addCommand(AddTableJoinCommand.create(doc, orders, customers, IDFTableJoin.EnforceType.NotEnforced,
                IDFTableJoin.JoinType.InnerJoin));
        doc.addCommand(AddFieldLinkCommand.create(doc, df.getTableJoin(orders, customers), orders.getField("customer_id"),
                customers.getField("id"), IDFFieldLink.LinkType.Equal));

        // Fields are found by formula form, which uses the table aliases and not the database
        // names.
        FieldDefinition name = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{customers.name}");
        FieldDefinition amount = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{orders.amount}");
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        // The two fields sit side by side, each one inch wide (1440 twips) and 240 twips high: the
        // name from 0 to 1440 and the amount from 1440 to 2880.
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, name, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, amount, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(1440, 0, 2880, 240), false, Color.black));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // Polls the background refresh until the first pass is done; the loop has no limit and
        // ends only when isFirstPassComplete turns true.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        // The order of customer 3 has no customer: the inner join leaves it out.
        assertEquals(3, data.getRecordCount());
        // Each detail record carries its order's amount and its customer's name (in the order the database gives).
        List<String> joined = new ArrayList<String>();
        // Walks every section, but only detail sections add a line, one for each joined record.
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection().getArea().isDetail())
                joined.add(records.getValue(name) + " " + records.getValue(amount));
        }
        // The database does not fix the row order, so the lines are sorted before comparing. The
        // orders for customers 2, 1 and 1 give Bob 50, Ann 30 and Ann 10, which sort to the
        // expected Ann 10, Ann 30, Bob 50, while the order for customer 3 is dropped.
        joined.sort(null);
        assertEquals(List.of("s(Ann) n(10.0)", "s(Ann) n(30.0)", "s(Bob) n(50.0)"), joined);
    }
}
