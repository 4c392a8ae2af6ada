/*
 * Checks that LogonAdapter.getUserLogonInfo turns a list of logon properties into JDBC connection
 * metadata, and that it resolves nothing for an empty list.
 */
package com.dranetor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LogonAdapterTest {

    @Test
    void knownDataSourceGivesJdbcDriverAndUrlWithPasswordPlaceholder() {
        // Only a server name and a user ID are given, with no password.
        List<LogonProperty> logon = new ArrayList<>();
        logon.add(new LogonProperty("Server", "or817"));
        logon.add(new LogonProperty("User ID", "scott"));
        Properties metaData = new Properties();

        // true means the server name was resolved. The result is written into the metaData
        // Properties passed in, not returned.
        assertTrue(new LogonAdapter().getUserLogonInfo(logon, new Properties(), metaData));
        assertEquals("oracle.jdbc.OracleDriver", metaData.getProperty("jdbc driver"));
        // The user ID is placed into the URL, and the password is left as the literal placeholder
        // {password} for later filling.
        assertEquals("jdbc:oracle:thin:scott/{password}@server2.example:1521:or817", metaData.getProperty("url"));
        assertEquals("1", metaData.getProperty("password type"));
        assertEquals("scott", metaData.getProperty("user id"));
    }

    @Test
    void emptyLogonListResolvesNothing() {
        Properties metaData = new Properties();
        // With no logon properties the call returns false and writes nothing into metaData.
        assertFalse(new LogonAdapter().getUserLogonInfo(new ArrayList<>(), new Properties(), metaData));
        assertTrue(metaData.isEmpty());
    }
}
