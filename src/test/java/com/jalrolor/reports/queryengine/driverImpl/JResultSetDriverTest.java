/*
 * Runs a scrollable, read-only query against a local PostgreSQL database with plain JDBC and gives
 * the live ResultSet to the query engine. The test then connects, looks up a table, opens a rowset
 * over it and reads every row. Text columns are printed as strings and numbers as whole numbers,
 * and the two literal rows are expected back.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalrolor.reports.common.value.NumericValue;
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
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Reads a result set handed over in the logon properties ("Java ResultSet", the object in the
 * property's tag). The connection takes the result set driver directly, as the JDBC test does.
 */
class JResultSetDriverTest {

    /**
     * loadDriver hands back a JResultSetDriver created for this connection.
     */
    private static class ResultSetConnection extends Connection {
        ResultSetConnection(Session session) {
            super(session);
        }

        @Override
        protected IDatabaseDriver loadDriver() throws QueryEngineException {
            return JResultSetDriver.create(this);
        }
    }

    @Test
    void aHandedOverResultSetIsReadAsATable() throws Exception {
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
             Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
             ResultSet rs = s.executeQuery("select * from (values (7, 'ring'), (8, 'pin')) as t(id, name)")) {
            Session session = new Session();
            Connection connection = new ResultSetConnection(session);
            connection.changeDatabaseDriver("crdb_javabeans.dll");
            Property property = new Property(session);
            property.setName("Java ResultSet");
            property.setTag(rs);
            ((Properties) connection.getLogonProperties()).addProperty(property, true);
            connection.connect();

            // The query names its table t, yet a lookup under the name items is expected to
            // succeed.
            ITable table = connection.findTable("items");
            assertNotNull(table);
            IRowset rowset = connection.openRowset(table, new QueryOptions(session), null);
            List<String> rows = new ArrayList<>();
            // The loop rewinds, then steps until no further row exists.
            rowset.close();
            while (rowset.isBeforeStart()) {
                StringBuilder row = new StringBuilder();
                for (Iterator it = rowset.getColumns().iterator(); it.hasNext();) {
                    Object value = ((IRowsetColumn) it.next()).getValue();
                    // A value that is not a StringValue is cast to NumericValue and truncated to
                    // long, so 7 prints as 7 rather than 7.0. Any other value type would throw
                    // ClassCastException.
                    row.append(value instanceof StringValue ? ((StringValue) value).getString()
                            : String.valueOf((long) ((NumericValue) value).getDouble())).append(' ');
                }
                // The space after the last value is trimmed, giving "7 ring".
                rows.add(row.toString().trim());
            }
            assertEquals(List.of("7 ring", "8 pin"), rows);
            // Disconnects while the result set is still open, and the try block closes rs, the
            // statement and the JDBC connection afterwards.
            connection.disconnect();
        }
    }
}
