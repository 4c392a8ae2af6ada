/*
 * Checks how FunctionListReader turns JDBC metadata into function groups. The metadata lists its
 * functions as comma-separated strings. A proxied Connection returns a proxied DatabaseMetaData
 * that answers only the four function-list getters and getMetaData; any other call throws
 * UnsupportedOperationException. readFunctions builds four groups from those strings and gives
 * each known function a return type and parameters. A SQLException from the metadata reaches the
 * caller as a JdbcException.
 */
package com.dranetor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driver.DriverInterface;
import com.dranetor.reports.queryengine.driver.JdbcException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class FunctionListReaderTest {

    /** A connection whose metadata lists the given functions per group; null metadata fails. */
    private static Connection connection(String system, String string, String numeric, String dateTime) {
        // getNumericFunctions throws a SQLException when numeric is null. That is how the failure
        // test makes the metadata fail.
        DatabaseMetaData md = (DatabaseMetaData) Proxy.newProxyInstance(
            DatabaseMetaData.class.getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
            (p, m, a) -> {
                switch (m.getName()) {
                    case "getSystemFunctions": return system;
                    case "getStringFunctions": return string;
                    case "getNumericFunctions":
                        if (numeric == null) throw new SQLException("metadata gone");
                        return numeric;
                    case "getTimeDateFunctions": return dateTime;
                    default: throw new UnsupportedOperationException(m.getName());
                }
            });
        // The only call the reader may make on the connection is getMetaData.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
            new Class<?>[] {Connection.class}, (p, m, a) -> {
                if (m.getName().equals("getMetaData")) return md;
                throw new UnsupportedOperationException(m.getName());
            });
    }

    @Test
    void keepsOnlyTheFunctionsTheMetadataReportsInFourGroups() throws Exception {
        FunctionListReader reader = new FunctionListReader();
        // The connection field is assigned directly, without going through any logon step.
        reader.connection = connection("IFNULL", "", "ABS,MOD", "CURDATE");

        List groups = reader.readFunctions(0);

        // There are always four groups in the fixed order System, String, Numeric, DateTime, even
        // when a group's string is empty.
        assertEquals(4, groups.size());
        String[] names = {"System", "String", "Numeric", "DateTime"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((DriverInterface.FunctionGroup) groups.get(i)).name);
        }
        // The empty string functions list gives an empty String group rather than a group holding
        // one blank name.
        assertTrue(((DriverInterface.FunctionGroup) groups.get(1)).functions.isEmpty());
        // "ABS,MOD" splits into two entries in metadata order, so MOD is at index 1.
        List numeric = ((DriverInterface.FunctionGroup) groups.get(2)).functions;
        assertEquals(2, numeric.size());
        DriverInterface.FunctionInfo mod = (DriverInterface.FunctionInfo) numeric.get(1);
        assertEquals("MOD", mod.name);
        // MOD returns int32s and takes two parameters, the second also int32s.
        assertEquals(ValueType.int32s, mod.returnType);
        assertEquals(2, mod.parameters.size());
        assertEquals(ValueType.int32s, ((DriverInterface.FunctionParameter) mod.parameters.get(1)).valueType);
        assertEquals(2, mod.functionKind);
        DriverInterface.FunctionInfo ifnull =
            (DriverInterface.FunctionInfo) ((DriverInterface.FunctionGroup) groups.get(0)).functions.get(0);
        // IFNULL's return type is sameAsInput, which takes its type from the argument passed in.
        assertEquals(ValueType.sameAsInput, ifnull.returnType);
    }

    @Test
    void aFunctionNamedOnlyInsideALongerNameIsNotOffered() throws Exception {
        FunctionListReader reader = new FunctionListReader();
        // With a space after the comma, both names come back trimmed and in order. LENGTH appears
        // just once even though CHAR_LENGTH contains it.
        reader.connection = connection("", "CHAR_LENGTH, LENGTH", "", "");
        List string = ((DriverInterface.FunctionGroup) reader.readFunctions(0).get(1)).functions;
        assertEquals(2, string.size());
        assertEquals("CHAR_LENGTH", ((DriverInterface.FunctionInfo) string.get(0)).name);
        assertEquals("LENGTH", ((DriverInterface.FunctionInfo) string.get(1)).name);
    }

    @Test
    void metadataFailureIsRethrownAsTheJdbcException() {
        FunctionListReader reader = new FunctionListReader();
        // The numeric list is null, so the metadata call throws a SQLException and readFunctions
        // throws a JdbcException in its place.
        reader.connection = connection("", "", null, "");
        assertThrows(JdbcException.class, () -> reader.readFunctions(0));
    }
}
