/*
 * Checks that the data foundation builder turns a report SDK database into a design that keeps
 * each table's name, alias, description, fields and connection. Each test builds the SDK objects
 * by hand, in order: connection info and connection, then fields, then a table and the database
 * holding it. The database is then passed to addDatabase. The first test follows one table through
 * to its field type and connection properties. The second checks only that the table description
 * carries over.
 */
package com.torvevia.reports.sdk.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.Connection;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Database;
import com.dranetor.sdk.occa.report.data.Table;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFTable;
import org.junit.jupiter.api.Test;

/**
 * Building a data foundation design from a report SDK database with one table. The Java Beans
 * connector needs no database server.
 */
class DFBuilderTest {

    @Test
    void buildsDesignWithOneTableAndItsConnection() {
        ConnectionInfo info = new ConnectionInfo();
        // The "Database DLL" attribute comes back on the built connection as the DATABASE_DLL
        // property, and the user name set next comes back as USER_ID.
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Connection connection = new Connection();
        connection.setName("beans");
        connection.setConnectionInfo(info);

        DBField id = new DBField();
        id.setName("id");
        id.setType(FieldValueType.numberField);
        id.setLength(8);
        Table table = new Table();
        table.setName("orders");
        // The alias differs from the name, so the alias assertion fails if the builder copies the
        // name into it.
        table.setAlias("Orders");
        table.setQualifiedName("public.orders");
        table.setConnection(connection);
        table.getDataFields().add(id);
        Database database = new Database();
        database.getTables().add(table);

        IDFDesign design = new DFBuilder().addDatabase(database);

        assertEquals(1, design.getTables().size());
        IDFTable built = design.findTable("orders");
        assertNotNull(built);
        assertEquals("Orders", built.getAlias());
        IDFField field = built.getField("id");
        assertNotNull(field);
        // The SDK numberField type maps to the design's ValueType.number.
        assertEquals(ValueType.number, field.getValueType());
        IDFConnection builtConnection = built.getConnection();
        // Connection properties come back as values that wrap StringValue objects, looked up here
        // by the string form of the property enum.
        assertEquals("rpttest", ((StringValue) builtConnection.getProperty(DataConnectionProperty.USER_ID.toString()).getValue()).getString());
        assertEquals("crdb_javabeans.dll",
                ((StringValue) builtConnection.getProperty(DataConnectionProperty.DATABASE_DLL.toString()).getValue()).getString());
    }

    @Test
    void keepsTheTableDescription() {
        // Only the DLL attribute is set here, and this table has no credentials and no fields,
        // since the test looks at the description alone.
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        Connection connection = new Connection();
        connection.setName("beans");
        connection.setConnectionInfo(info);
        Table table = new Table();
        table.setName("orders");
        table.setAlias("Orders");
        table.setQualifiedName("public.orders");
        table.setDescription("Open orders");
        table.setConnection(connection);
        Database database = new Database();
        database.getTables().add(table);

        IDFDesign design = new DFBuilder().addDatabase(database);

        assertEquals("Open orders", design.findTable("orders").getDescription());
    }
}
