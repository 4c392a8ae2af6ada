/*
 * Exercises JdbcDriver against a live PostgreSQL database, with two tables recreated before each
 * test and dropped after it. connect builds a test Connection with JDBC logon properties, marks
 * the password secret and connects. rows renders every row of a rowset as name=value pairs. One
 * test reads a whole table, including a value holding a quote, and the other links the two tables
 * on equal ids with an inner join and expects only the matching row.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.Link;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryInfo;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Reads a PostgreSQL table through the JDBC driver. The session hands out connections only to a
 * licensed caller, so the connection is made below it; and it loads its driver through
 * DriverLoader, which is not built yet, so the test connection takes the JDBC driver as
 * DriverLoader does for every name but the JavaBeans and XML ones.
 */
class JdbcDriverPostgresTest {

    /**
     * The same URL and the rpttest account serve both the setup SQL and the engine's logon
     * properties.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/rpttest";

    /**
     * loadDriver creates the JdbcDriver on this connection itself.
     */
    private static class JdbcConnection extends Connection {
        JdbcConnection(Session session) {
            super(session);
        }

        @Override
        protected IDatabaseDriver loadDriver() throws QueryEngineException {
            return JdbcDriver.create(this);
        }
    }

    /**
     * Opens a fresh JDBC connection for each statement and closes it at once, so setup runs
     * outside the engine's own connection.
     */
    private static void execute(String sql) throws Exception {
        try (java.sql.Connection c = DriverManager.getConnection(URL, "rpttest", "rpttest");
             Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    private static Property property(Session session, String name, String value) throws QueryEngineException {
        Property property = new Property(session);
        property.setName(name);
        property.setValue(StringValue.fromString(value));
        return property;
    }

    @BeforeEach
    void createTable() throws Exception {
        // Dropping first lets a run start even if an earlier run left the tables behind.
        execute("drop table if exists jd_items");
        execute("create table jd_items (id integer, name varchar(20))");
        // 'nut''s' is SQL for nut's, which checks that the quote survives the round trip.
        execute("insert into jd_items values (1, 'bolt'), (2, 'nut''s')");
        execute("drop table if exists jd_prices");
        execute("create table jd_prices (item_id integer, price integer)");
        // Only item 2 has a price: item 1 has no price row and price row 3 has no item, so an
        // inner join on id keeps one row.
        execute("insert into jd_prices values (2, 30), (3, 40)");
    }

    @AfterEach
    void dropTable() throws Exception {
        execute("drop table if exists jd_items");
        execute("drop table if exists jd_prices");
    }

    private static Connection connect(Session session) throws QueryEngineException {
        Connection connection = new JdbcConnection(session);
        // The name is recorded on the connection, but loadDriver above creates the JDBC driver
        // without reading it.
        connection.changeDatabaseDriver("crdb_jdbc.dll");
        Properties logon = (Properties) connection.getLogonProperties();
        logon.addProperty(property(session, "Database Class Name", "org.postgresql.Driver"), true);
        logon.addProperty(property(session, "Connection URL", URL), true);
        logon.addProperty(property(session, "User ID", "rpttest"), true);
        Property password = property(session, "Password", "rpttest");
        // markSecret is called before addProperty, so the password is already marked when it is
        // added.
        password.markSecret();
        logon.addProperty(password, true);
        // connect runs only after every logon property is in place.
        connection.connect();
        return connection;
    }

    // In RowsetBase's names, close() rewinds before the first row and isBeforeStart() steps to
    // the next one, answering whether there was one.
    private static List<String> rows(IRowset rowset) throws QueryEngineException {
        List<String> rows = new ArrayList<>();
        rowset.close();
        while (rowset.isBeforeStart()) {
            StringBuilder row = new StringBuilder();
            for (Iterator it = rowset.getColumns().iterator(); it.hasNext();) {
                IRowsetColumn column = (IRowsetColumn) it.next();
                Object value = column.getValue();
                // Each value is prefixed with its column's field name, so a row reads like id=1
                // name=bolt.
                row.append(column.getField().getName()).append('=');
                row.append(value instanceof StringValue ? ((StringValue) value).getString()
                        : String.valueOf((long) ((NumericValue) value).getDouble())).append(' ');
            }
            rows.add(row.toString().trim());
        }
        return rows;
    }

    @Test
    void aTableIsReadRowByRow() throws Exception {
        Session session = new Session();
        Connection connection = connect(session);
        ITable table = connection.findTable("jd_items");
        assertNotNull(table);
        // Rows are expected in insert order, id 1 then id 2.
        IRowset rowset = connection.openRowset(table, new QueryOptions(session), null);
        assertEquals(List.of("id=1 name=bolt", "id=2 name=nut's"), rows(rowset));
        connection.disconnect();
    }

    @Test
    void twoLinkedTablesGiveTheirInnerJoin() throws Exception {
        Session session = new Session();
        Connection connection = connect(session);
        ITable items = connection.findTable("jd_items");
        ITable prices = connection.findTable("jd_prices");
        // Tables are told apart by alias (the report gives each one); the driver leaves it empty.
        items.setAlias("items");
        prices.setAlias("prices");
        QueryInfo query = new QueryInfo(session);
        // Only name and price are requested, so the join columns id and item_id do not appear in
        // the row.
        query.getFields().add(items.getFields().getByName("name"));
        query.getFields().add(prices.getFields().getByName("price"));
        Link link = new Link(session);
        link.setLeftField((IDatabaseField) items.getFields().getByName("id"));
        link.setRightField((IDatabaseField) prices.getFields().getByName("item_id"));
        link.setOperator(LinkOperator.OP_EQUAL);
        link.setJoinType(JoinType.inner);
        query.getLinks().add(link);
        // getResultRowset reads the linked query, and its one row is item 2, nut's, priced at 30.
        assertEquals(List.of("name=nut's price=30"), rows(query.getResultRowset()));
        connection.disconnect();
    }
}
