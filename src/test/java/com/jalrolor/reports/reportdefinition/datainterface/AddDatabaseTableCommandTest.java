/*
 * Writes a one-row XML file into a temporary directory and connects a Connection to it. The
 * Connection is built on the session of the blank report's data interface, and its logon
 * properties point it at that local file. The test then looks up the part table and adds it
 * through AddDatabaseTableCommand, checking the table count and an alias lookup. It undoes the
 * command and checks both again. The code chooses the driver, fills the logon properties, connects
 * and finds the table, all before the command is built.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A table of a local XML file added to a new report through the document, and the add undone. */
class AddDatabaseTableCommandTest
{
    /** No data sources: the report's data comes only from the table the command adds. */
    private static IDataSourceManager noData()
    {
        // Answers false for boolean returns, 0 for int returns and null otherwise, so the only
        // table the report gains is the one the command adds.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * Progress callbacks that do nothing.
     */
    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step()
        {
        }

        public void report(String message, Object value)
        {
        }
    };

    /**
     * Makes a named logon property on the given session whose value is the string wrapped as a
     * StringValue.
     */
    private static Property property(Session session, String name, String value) throws Exception
    {
        Property property = new Property(session);
        property.setName(name);
        property.setValue(StringValue.fromString(value));
        return property;
    }

    @Test
    void tableIsAddedAndUndone(@TempDir Path dir) throws Exception
    {
        Path xml = dir.resolve("parts.xml");
        // Root element parts with a single part element, which is the table name looked up below.
        Files.write(xml, "<?xml version=\"1.0\"?><parts><part><name>bolt</name></part></parts>"
                .getBytes(StandardCharsets.UTF_8));
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        DataInterface dataInterface = doc.getReportDefinition().getDataInterface();
        // Cast because the Connection constructor takes a Session; the connection and the report
        // share this session.
        Session session = (Session) dataInterface.getSession();
        Connection connection = new Connection(session);
        // The driver is set before the logon properties are fetched and filled.
        connection.changeDatabaseDriver("crdb_xml.dll");
        Properties logon = (Properties) connection.getLogonProperties();
        logon.addProperty(property(session, "USE LOCAL DATASOURCE", "TRUE"), true);
        logon.addProperty(property(session, "LOCAL XML FILE", xml.toString()), true);
        connection.connect();
        ITable table = connection.findTable("part");
        assertNotNull(table);
        // The count before the add is recorded, so the checks do not depend on how many tables a
        // blank report starts with.
        int before = dataInterface.getTableCount();

        doc.addCommand(AddDatabaseTableCommand.createForTable(doc, table, -1, null, false));
        assertEquals(before + 1, dataInterface.getTableCount());
        // The added table is found again by the alias of the table it was made from.
        assertNotNull(dataInterface.findTableByAlias(table.getAlias()));

        assertTrue(doc.canUndo());
        // After the undo, both the count and the alias lookup must be back to their state before
        // the add.
        doc.undo();
        assertEquals(before, dataInterface.getTableCount());
        assertNull(dataInterface.findTableByAlias(table.getAlias()));
        // Reached only when every assertion passes.
        connection.disconnect();
    }
}
