/*
 * Checks that the Connections schema rowset reads its string columns from the matching getters of
 * an IConnection. The connection is a dynamic proxy, so each value read can be traced back to the
 * method it came from.
 */
package com.dranetor.reports.queryengine.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.IConnection;
import org.junit.jupiter.api.Test;

class ConnectionsTest {

    @Test
    void stringColumnsGiveTheValuesTheyAreNamedFor() {
        // Every String getter of the connection returns its own name.
        Object connection = Proxy.newProxyInstance(IConnection.class.getClassLoader(),
                new Class<?>[] {IConnection.class},
                (proxy, method, args) -> method.getReturnType() == String.class ? method.getName() : null);
        // getValue takes the item, a column number and a row number. Row 0 of columns 1, 2, 3 and
        // 6 must be the driver name, database type, server name and current directory getters,
        // each wrapped in a StringValue.
        Connections connections = new Connections();
        assertEquals("getDatabaseDriverName", ((StringValue) connections.getValue(connection, 1, 0)).getString());
        assertEquals("getDatabaseType", ((StringValue) connections.getValue(connection, 2, 0)).getString());
        assertEquals("getServerName", ((StringValue) connections.getValue(connection, 3, 0)).getString());
        assertEquals("getCurrentDirectory", ((StringValue) connections.getValue(connection, 6, 0)).getString());
    }
}
