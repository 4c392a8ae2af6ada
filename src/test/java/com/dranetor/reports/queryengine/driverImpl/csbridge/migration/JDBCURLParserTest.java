/*
 * Checks JDBCURLParser, which splits a JDBC URL for a given driver class into a datasource and a
 * database. Each URL form has its own delimiters: the path after a slash, a colon before
 * properties, semicolon-separated properties, or a query string. parse returns false, and nothing
 * is read, when the driver is unknown or the URL does not belong to it.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JDBCURLParserTest {

    /**
     * Parses and asserts success, using the URL as the failure message so a failing case names its
     * input.
     */
    private static JDBCURLParser parsed(String driver, String url) {
        JDBCURLParser p = new JDBCURLParser(driver, url);
        assertTrue(p.parse(), url);
        return p;
    }

    @Test
    void splitsUrlIntoDatasourceAndDatabase() {
        JDBCURLParser pg = parsed("org.postgresql.Driver", "jdbc:postgresql://localhost:5432/reports");
        // The datasource is host:port and the database is the path after the slash.
        assertEquals("localhost:5432", pg.getDatasource());
        assertEquals("reports", pg.getDatabase());

        // The database ends at the colon. INFORMIXSERVER is read from the properties, and the
        // other properties are ignored.
        JDBCURLParser ifx = parsed("com.informix.jdbc.IfxDriver",
                "jdbc:informix-sqli://localhost:1528/test:INFORMIXSERVER=srv1;user=u");
        assertEquals("localhost:1528", ifx.getDatasource());
        assertEquals("test", ifx.getDatabase());
        assertEquals("srv1", ifx.getInformixServer());
    }

    @Test
    void sqlServerKeepsOnlyTheDatabaseProperty() {
        // Settings follow the host after semicolons. Of these only databaseName is taken, and it
        // becomes the database.
        JDBCURLParser p = parsed("com.microsoft.sqlserver.jdbc.SQLServerDriver",
                "jdbc:sqlserver://localhost:1433;user=sa;databaseName=sales");
        assertEquals("localhost:1433", p.getDatasource());
        assertEquals("sales", p.getDatabase());
    }

    @Test
    void mysqlDatabaseStopsBeforeTheQueryOptions() {
        // The database name stops at '?', so the query options are not part of it.
        assertEquals("shop", parsed("com.mysql.jdbc.Driver",
                "jdbc:mysql://localhost:3306/shop?useSSL=false").getDatabase());
        assertEquals("rpttest", parsed("org.postgresql.Driver",
                "jdbc:postgresql://localhost:5432/rpttest?ssl=false&user=u").getDatabase());
    }

    @Test
    void hsqldbFileUrlGivesOnlyADatasource() {
        // For a file URL the whole path is the datasource and there is no database, so getDatabase
        // returns null.
        JDBCURLParser p = parsed("org.hsqldb.jdbcDriver", "jdbc:hsqldb:file:/tmp/db");
        assertEquals("/tmp/db", p.getDatasource());
        assertNull(p.getDatabase());
    }

    @Test
    void unknownDriverOrForeignUrlIsNotParsed() {
        // The first driver class is unknown to the parser. The second is known, but the URL has
        // another driver's prefix, so both return false.
        assertFalse(new JDBCURLParser("com.example.Driver", "jdbc:example://localhost/x").parse());
        assertFalse(new JDBCURLParser("org.postgresql.Driver", "jdbc:mysql://localhost/x").parse());
    }
}
