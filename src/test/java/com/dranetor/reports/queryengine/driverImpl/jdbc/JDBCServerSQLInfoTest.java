/*
 * Checks how JDBCServerSQLInfo turns the entries of its function tables into ServerFunction
 * descriptions. Each entry begins with a function name and a '|'. GetOneFunction also takes the
 * comma-separated list of names a driver reports and returns null when the entry's name is not in
 * that list. The list is matched by whole names, not by prefixes. The info object is built with
 * null, so parsing is tested without a connection.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranetor.reports.common.value.ValueType;

import org.junit.jupiter.api.Test;

/**
 * Parses the function tables as for a driver whose function lists name every entry (upper case,
 * as in the JDBC escape function names).
 */
class JDBCServerSQLInfoTest
{
    private static String[][] tables()
    {
        return new String[][] {JDBCServerSQLInfo.SystemFunctions, JDBCServerSQLInfo.StringFunctions,
                JDBCServerSQLInfo.NumericFunctions, JDBCServerSQLInfo.DateFunctions};
    }

    @Test
    void everyEntryParsesWhenTheDriverListsItsName()
    {
        JDBCServerSQLInfo info = new JDBCServerSQLInfo(null);
        for (String[] table : tables()) {
            for (String entry : table) {
                // The name is the text before the first '|'. Passing exactly that name as the
                // driver list means every entry should be accepted.
                String name = entry.substring(0, entry.indexOf('|'));
                JDBCServerSQLInfo.ServerFunction function = info.GetOneFunction(entry, name);
                assertNotNull(function, entry);
                assertEquals(name, function.functionName);
                assertNotNull(function.returnType, entry);
            }
        }
    }

    @Test
    void nowReturnsATimestampAndTakesNoArguments()
    {
        JDBCServerSQLInfo info = new JDBCServerSQLInfo(null);
        String now = null;
        for (String entry : JDBCServerSQLInfo.DateFunctions) {
            if (entry.startsWith("NOW|")) {
                now = entry;
            }
        }
        // NOW is found in a list that also holds other names, and it parses to a dateTime result
        // with no arguments and flags 2.
        JDBCServerSQLInfo.ServerFunction function = info.GetOneFunction(now, "CURDATE,NOW,YEAR");
        assertEquals(ValueType.dateTime, function.returnType);
        assertEquals(0, function.arguments.size());
        assertEquals(2, function.flags);
        // Once NOW is missing from the list, the same entry gives null.
        assertNull(info.GetOneFunction(now, "CURDATE,YEAR"));
    }

    @Test
    void logIsNotOfferedWhenTheDriverListsOnlyLog10()
    {
        JDBCServerSQLInfo info = new JDBCServerSQLInfo(null);
        // LOG10 begins with LOG, but names are matched whole, so LOG is not offered until the list
        // names it.
        assertNull(info.GetOneFunction("LOG|7|1|7|2", "ABS,LOG10"));
        assertNotNull(info.GetOneFunction("LOG|7|1|7|2", "ABS,LOG,LOG10"));
    }
}
