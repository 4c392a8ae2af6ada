/*
 * Runs the JDBC driver against a live PostgreSQL database. readsFieldsAndBoundValues executes a
 * VALUES query, reads its field names, binds two columns by name, then walks the rows and checks
 * the text built from them. booleanInfoAnswersTheDriversCapability opens a query engine Connection
 * from a logon string and compares its DatabaseInfoType answers with the capabilities the driver
 * reports. Both tests close their connection in a finally block, so the connection is released
 * even when an assertion fails.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCConnection;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCDriver;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCLogonInfo;
import com.dranetor.reports.queryengine.driverImpl.jdbc.JDBCQueryDefinition;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Reads the rows of a query run through the JDBC driver (PostgreSQL on localhost, database, user
 * and password rpttest unless PGDATABASE, PGUSER and PGPASSWORD say otherwise) with the record
 * reader the query engine uses.
 */
class ResultSetRecordReaderTest
{
    /**
     * An unset variable and an empty one both give the fallback. Given PGUSER="" and fallback
     * "rpttest", the result is "rpttest".
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @Test
    void readsFieldsAndBoundValues() throws Exception
    {
        JDBCConnection connection = (JDBCConnection) new JDBCDriver().CreateConnection(null);
        // The logon list gives the JDBC URL, the driver class, the user and the password, each as
        // a StringValue.
        connection.SetLogonProperties(Arrays.asList(
            new ParameterInfo(JDBCLogonInfo.JDBC_CONNECTION_URL,
                StringValue.fromString("jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"))),
            new ParameterInfo(JDBCLogonInfo.JDBC_DATABASE_CLASSNAME, StringValue.fromString("org.postgresql.Driver")),
            new ParameterInfo(JDBCLogonInfo.USER_ID, StringValue.fromString(env("PGUSER", "rpttest"))),
            new ParameterInfo(JDBCLogonInfo.PASSWORD, StringValue.fromString(env("PGPASSWORD", "rpttest")))));
        // The connection must be open before a query definition can execute on it.
        connection.Open();
        try
        {
            // The VALUES list gives two rows, and ORDER BY name makes them come back as ink then
            // pen.
            RecordReader reader = RecordReader.create(new JDBCQueryDefinition(connection).Execute(
                "SELECT name, qty FROM (VALUES ('pen', 3), ('ink', 4)) AS t(name, qty) ORDER BY name"));
            StringBuilder names = new StringBuilder();
            // getFields lists the columns in select order, so the names joined with trailing
            // spaces read "name qty ".
            for (FieldInfo field : reader.getFields())
            {
                names.append(field.m_Name).append(' ');
            }
            assertEquals("name qty ", names.toString());

            // bindField returns a handle. getValue later takes that handle to read the bound
            // column from the current row.
            Object name = reader.bindField(binding("name"));
            // The binding asks for "QTY" while the column is named "qty", and the value is still
            // found, so name matching ignores case here.
            Object qty = reader.bindField(binding("QTY"));
            StringBuilder rows = new StringBuilder();
            while (reader.next())
            {
                // The text column comes back as a StringValue and the integer column as a
                // NumberValue, so the two casts follow the column types.
                CrystalValue value = reader.getValue(qty);
                rows.append(((StringValue) reader.getValue(name)).getString()).append('=')
                    .append(((NumberValue) value).getInt()).append(' ');
            }
            // The reader is closed before the connection, which the finally block closes
            // afterwards.
            reader.close();
            assertEquals("ink=4 pen=3 ", rows.toString());
        }
        finally
        {
            connection.Close();
        }
    }

    /** A capability the JDBC driver reports is what the query engine's connection answers for it (before: the query
     * engine's string bundle was empty, no driver property was named as its DatabaseInfoType description, and
     * getBooleanInfo always answered its default, false). */
    @Test
    void booleanInfoAnswersTheDriversCapability() throws Exception
    {
        // This is the query engine's own Connection, not the driver's. It is named and opened from
        // a logon string rather than from a ParameterInfo list.
        Connection connection = new Connection(new Session(), "driver_info_pg");
        connection.setDatabaseDriverName("crdb_jdbc.dll");
        // The logon string is a run of name=value pairs joined by semicolons. It starts with the
        // database DLL and then carries the same URL, driver class, user and password as the first
        // test.
        connection.setLogonInfo("Database DLL=crdb_jdbc.dll;" + JDBCLogonInfo.JDBC_CONNECTION_URL + "=jdbc:postgresql://localhost:5432/"
            + env("PGDATABASE", "rpttest") + ";" + JDBCLogonInfo.JDBC_DATABASE_CLASSNAME + "=org.postgresql.Driver;"
            + JDBCLogonInfo.USER_ID + "=" + env("PGUSER", "rpttest") + ";" + JDBCLogonInfo.PASSWORD + "="
            + env("PGPASSWORD", "rpttest"));
        connection.open();
        try
        {
            // The driver reports it can push a selection down and cannot scroll rowsets.
            Map<ConnectionProperty, CrystalValue> driver = ((JDBCConnection) new JDBCDriver().CreateConnection(null))
                .GetConnectionCapabilities();
            assertTrue(((BooleanValue) driver.get(ConnectionProperty.canPushDownSelection)).getBoolean());
            // The engine connection's answer for canPushDownSelection matches the driver's true.
            assertTrue(connection.getBooleanInfo(DatabaseInfoType.canPushDownSelection));
            assertFalse(((BooleanValue) driver.get(ConnectionProperty.canScrollRowsets)).getBoolean());
            // The default passed in is true, yet the answer is false, so the driver's reported
            // value wins over the default.
            assertFalse(connection.getBooleanInfoOrDefault(DatabaseInfoType.canScrollRowsets, true));
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * Only the field name is set on the binding; that is what bindField matches on.
     */
    private static FieldBindingInfo binding(String name)
    {
        FieldBindingInfo binding = new FieldBindingInfo();
        binding.fieldName = name;
        return binding;
    }
}
