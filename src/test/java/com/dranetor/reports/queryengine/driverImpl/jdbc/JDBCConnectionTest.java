/*
 * Runs the JDBC driver end to end against a live PostgreSQL server. One-time setup creates a
 * three-row table and a SQL function that returns rows from it, and teardown drops both. Each test
 * opens a JDBCConnection through JDBCDriver, builds a JDBCQueryDefinition from TableInfo and
 * DbFieldInfo descriptions, runs it, and flattens the rows into "name=amount " text for
 * comparison. Connections are closed in finally blocks, so a failed assertion does not leave one
 * open. A bad password must come back as JDBCLogonFailedException.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs queries through the JDBC driver against the PostgreSQL server on localhost (database, user
 * and password rpttest unless PGDATABASE, PGUSER and PGPASSWORD say otherwise).
 */
class JDBCConnectionTest
{
    /**
     * The same URL, user and password feed setup, teardown and the driver under test, so all of
     * them reach the same database.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        // An empty variable counts as unset, so PGUSER set to nothing still falls back to rpttest.
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeAll
    static void createData() throws Exception
    {
        // Setup goes through DriverManager directly, so creating the data does not depend on the
        // driver being tested.
        try (Connection setup = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement st = setup.createStatement())
        {
            // Dropping the table first gives every run the same three rows. CASCADE also removes
            // any objects that depend on the table.
            st.execute("DROP TABLE IF EXISTS jdbc_driver_orders CASCADE");
            st.execute("CREATE TABLE jdbc_driver_orders (id integer, customer varchar(20), amount integer)");
            st.execute("INSERT INTO jdbc_driver_orders VALUES (1, 'Ann', 30), (2, 'Bob', 50), (3, 'Cy', 10)");
            // The function keeps rows whose amount is at least lowest, in ascending order of
            // amount. With amounts 30, 50 and 10 and lowest 20, it returns Ann=30 and then Bob=50.
            st.execute("CREATE OR REPLACE FUNCTION jdbc_driver_big(lowest integer)"
                + " RETURNS TABLE (customer varchar, amount integer) LANGUAGE sql AS"
                + " 'SELECT customer, amount FROM jdbc_driver_orders WHERE amount >= lowest ORDER BY amount'");
        }
    }

    @AfterAll
    static void dropData() throws Exception
    {
        try (Connection setup = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement st = setup.createStatement())
        {
            // PostgreSQL identifies a function by its argument types, so the drop names the
            // integer signature.
            st.execute("DROP FUNCTION IF EXISTS jdbc_driver_big(integer)");
            st.execute("DROP TABLE IF EXISTS jdbc_driver_orders");
        }
    }

    @Test
    void runsBuiltQueryThroughDriver() throws Exception
    {
        TableInfo table = table("jdbc_driver_orders", TableType.baseTable);
        DbFieldInfo amount = field(table, "amount");
        SortFieldInfo byAmount = new SortFieldInfo();
        byAmount.fieldInfo = amount;
        // A descending sort on amount gives 50, 30, 10, which is the order of the expected Bob,
        // Ann, Cy text.
        byAmount.isAscending = false;

        JDBCConnection connection = open(PASSWORD);
        try
        {
            JDBCQueryDefinition query = new JDBCQueryDefinition(connection);
            query.SetRequiredTables(List.of(table));
            // Customer is listed first and amount second, because rows() reads column 1 as a
            // string and column 2 as an int.
            query.SetRequiredFields(List.<FieldInfo>of(field(table, "customer"), amount));
            query.SetSortFields(List.of(byAmount));
            assertEquals("Bob=50 Ann=30 Cy=10 ", rows(query.Execute()));
        }
        finally
        {
            connection.Close();
        }
    }

    @Test
    void callsStoredProcedureWithParameter() throws Exception
    {
        TableInfo procedure = table("jdbc_driver_big", TableType.storedProc);
        ParameterInfo lowest = new ParameterInfo("lowest", NumberValue.fromLong(20));
        // The parameter's type is set to int32s to match the integer argument of the function.
        lowest.dataType = ValueType.int32s;

        JDBCConnection connection = open(PASSWORD);
        try
        {
            JDBCQueryDefinition query = new JDBCQueryDefinition(connection);
            query.SetRequiredTables(List.of(procedure));
            query.setParameters(List.of(lowest));
            // Only the amounts 30 and 50 pass the lowest of 20, and they come back in the
            // function's ascending order.
            assertEquals("Ann=30 Bob=50 ", rows(query.Execute()));
        }
        finally
        {
            connection.Close();
        }
    }

    @Test
    void wrongPasswordFailsLogon()
    {
        // Open fails inside open(), so no connection is returned and there is nothing to close.
        assertThrows(JDBCLogonFailedException.class, () -> open("not-the-password"));
    }

    private static JDBCConnection open(String password) throws Exception
    {
        // The logon properties are set before Open, which connects with them; the wrong-password
        // test depends on this order.
        JDBCConnection connection = (JDBCConnection) new JDBCDriver().CreateConnection(null);
        connection.SetLogonProperties(Arrays.asList(
            new ParameterInfo(JDBCLogonInfo.JDBC_CONNECTION_URL, StringValue.fromString(URL)),
            new ParameterInfo(JDBCLogonInfo.JDBC_DATABASE_CLASSNAME, StringValue.fromString("org.postgresql.Driver")),
            new ParameterInfo(JDBCLogonInfo.USER_ID, StringValue.fromString(USER)),
            new ParameterInfo(JDBCLogonInfo.PASSWORD, StringValue.fromString(password))));
        connection.Open();
        return connection;
    }

    private static String rows(JDBCResultSet result) throws Exception
    {
        // Columns are read by position starting at 1: column 1 is the customer and column 2 is the
        // amount, in both the table query and the function call.
        CrystalResultSet rows = result.fetchResultSet();
        StringBuilder seen = new StringBuilder();
        while (rows.next())
        {
            seen.append(rows.getString(1)).append('=').append(rows.getInt(2)).append(' ');
        }
        result.close();
        return seen.toString();
    }

    private static TableInfo table(String name, TableType type)
    {
        TableInfo table = new TableInfo();
        table.m_Name = name;
        table.m_Alias = name;
        table.m_Type = type;
        // The schema is given twice, once as a qualifier and once in the qualified name, and the
        // same holds for both the table and the stored procedure.
        table.m_Qualifiers = new String[] {"public"};
        table.m_QualifiedName = "public." + name;
        return table;
    }

    private static DbFieldInfo field(TableInfo table, String name)
    {
        // The field is tied to its table when it is built, so the query can tell which table each
        // column comes from.
        DbFieldInfo field = new DbFieldInfo(table);
        field.m_Name = name;
        return field;
    }
}
