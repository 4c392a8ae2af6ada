/*
 * Writes a two-record XML file to a temporary folder and connects through a Connection whose
 * driver is switched to the XML one. The logon properties are set so the connection reads that
 * file. The test then finds the repeating element as a table and opens a rowset on it. The
 * property helper builds each named string property on the same session that the connection uses.
 * The values are expected in the file's order, bolt then nut, and the connection is disconnected
 * at the end.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.collections.Properties;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reads a local XML file through the connection, DriverLoader, XmlDriver and the XML data source. */
class XmlDriverTest {

    /**
     * Builds a property tied to the given session, with its value wrapped as a string value, so a
     * setting such as TRUE is also passed as text.
     */
    private static Property property(Session session, String name, String value) throws QueryEngineException {
        Property property = new Property(session);
        property.setName(name);
        property.setValue(StringValue.fromString(value));
        return property;
    }

    @Test
    void aLocalXmlFileIsReadAsATable(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("parts.xml");
        Files.write(xml, ("<?xml version=\"1.0\"?><parts><part><name>bolt</name></part>"
            + "<part><name>nut</name></part></parts>").getBytes(StandardCharsets.UTF_8));
        Session session = new Session();
        Connection connection = new Connection(session);
        connection.changeDatabaseDriver("crdb_xml.dll");
        // The cast to the Properties collection is what makes addProperty available on the logon
        // set that getLogonProperties returns.
        Properties logon = (Properties) connection.getLogonProperties();
        logon.addProperty(property(session, "USE LOCAL DATASOURCE", "TRUE"), true);
        // The path comes from the JUnit temporary folder, which is absolute, so the driver does
        // not depend on the working directory to find the file.
        logon.addProperty(property(session, "LOCAL XML FILE", xml.toString()), true);
        connection.connect();
        // The table is looked up by the element name part, which repeats once per record in the
        // file.
        ITable table = connection.findTable("part");
        assertNotNull(table);
        IRowset rowset = connection.openRowset(table, new QueryOptions(session), null);
        List<String> names = new ArrayList<>();
        rowset.close();
        while (rowset.isBeforeStart()) {
            for (Iterator it = rowset.getColumns().iterator(); it.hasNext();) {
                names.add(((StringValue) ((IRowsetColumn) it.next()).getValue()).getString());
            }
        }
        // List.of fixes the order, so the values have to come back in the order the file holds
        // them.
        assertEquals(List.of("bolt", "nut"), names);
        connection.disconnect();
    }
}
