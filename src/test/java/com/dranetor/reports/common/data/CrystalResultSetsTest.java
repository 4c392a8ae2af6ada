/*
 * Builds a one-column JDBC ResultSet out of dynamic proxies, then checks that CrystalResultSets
 * recognises it and wraps it as a CrystalResultSet. The wrapper's metadata, next, getString and
 * wasNull must follow the proxy's rows. It also checks how null, an already wrapped result set and
 * a plain object are handled, both for objects and for classes.
 */
package com.dranetor.reports.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.junit.jupiter.api.Test;

class CrystalResultSetsTest
{
    /** A one-column, two-row JDBC result set made with a dynamic proxy. */
    private static ResultSet jdbcRows(final String... values)
    {
        // The metadata proxy answers only three calls, and any other method throws, so a call
        // beyond these during the checks below fails the test.
        final ResultSetMetaData meta = (ResultSetMetaData) Proxy.newProxyInstance(
            CrystalResultSetsTest.class.getClassLoader(), new Class<?>[] {ResultSetMetaData.class},
            (p, m, a) -> {
                switch (m.getName()) {
                    case "getColumnCount": return 1;
                    case "getColumnName": return "NAME";
                    case "getColumnType": return java.sql.Types.VARCHAR;
                    default: throw new UnsupportedOperationException(m.getName());
                }
            });
        // row is a one-based cursor kept in an array so the lambda can change it; starting at 0
        // puts it before the first row.
        final int[] row = {0};
        return (ResultSet) Proxy.newProxyInstance(
            CrystalResultSetsTest.class.getClassLoader(), new Class<?>[] {ResultSet.class},
            (p, m, a) -> {
                switch (m.getName()) {
                    // next advances the cursor and stays true while it is within the values, so
                    // two values give true, true, then false.
                    case "next": return ++row[0] <= values.length;
                    case "getString": return values[row[0] - 1];
                    // wasNull checks the current value directly, because the proxy keeps no record
                    // of the last read.
                    case "wasNull": return values[row[0] - 1] == null;
                    case "getMetaData": return meta;
                    default: throw new UnsupportedOperationException(m.getName());
                }
            });
    }

    @Test
    void readsAJdbcResultSetThroughTheCrystalInterface() throws Exception
    {
        // The null second value checks that wasNull is true after getString returns null.
        ResultSet jdbc = jdbcRows("a", null);
        assertTrue(CrystalResultSets.isResultSet(jdbc));
        CrystalResultSet rs = CrystalResultSets.toCrystalResultSet(jdbc);

        CrystalResultSetMetaData meta = rs.getMetaData();
        assertEquals(1, meta.getColumnCount());
        assertEquals("NAME", meta.getColumnName(1));
        assertEquals(java.sql.Types.VARCHAR, meta.getColumnType(1));

        assertTrue(rs.next());
        assertEquals("a", rs.getString(1));
        assertFalse(rs.wasNull());
        assertTrue(rs.next());
        assertNull(rs.getString(1));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
    }

    @Test
    void tellsResultSetsFromOtherSources()
    {
        CrystalResultSet crystal = CrystalResultSets.toCrystalResultSet(jdbcRows());
        // Wrapping an object that is already a CrystalResultSet returns that same object.
        assertSame(crystal, CrystalResultSets.toCrystalResultSet(crystal));
        assertNull(CrystalResultSets.toCrystalResultSet(null));
        assertFalse(CrystalResultSets.isResultSet(null));
        assertFalse(CrystalResultSets.isResultSet("rows"));
        // A plain string is not a result set: isResultSet says false, and converting it throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CrystalResultSets.toCrystalResultSet("rows"));

        assertTrue(CrystalResultSets.isResultSetClass(ResultSet.class));
        assertTrue(CrystalResultSets.isResultSetClass(JdbcCrystalResultSet.class));
        assertFalse(CrystalResultSets.isResultSetClass(Object.class));
        assertFalse(CrystalResultSets.isResultSetClass(null));
    }
}
