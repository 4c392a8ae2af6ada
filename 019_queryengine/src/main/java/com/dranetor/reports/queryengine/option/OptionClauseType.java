/*
 * Maps driver names to the kind of OPTION clause a driver gets, with two fixed instances, UNKNOWN
 * and SQL_SERVER. A static table of driver names is loaded into a lookup map once, when the class
 * loads. forDriver queries that map and turns the result into an instance through fromCode, while
 * getCode and toString expose the code and a builder name.
 */
package com.dranetor.reports.queryengine.option;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class OptionClauseType {
    public static final int UNKNOWN_ID = 0;

    public static final int SQL_SERVER_ID = 1;

    public static final OptionClauseType UNKNOWN = new OptionClauseType(0);

    public static final OptionClauseType SQL_SERVER = new OptionClauseType(1);

    private final int code;

    private OptionClauseType(int code) {
        this.code = code;
    }

    /**
     * A single group of driver names, held as one comma-separated string.
     */
    private static final String[] driverNames = { "NativeSQLServer,ODBC3SQLServer", //$NON-NLS-1$
    };
    private static HashMap driverLookup = new HashMap();

    static {
        QueryBuilderUtilities.addListItemsToMap(driverNames, driverLookup);
    }

    public static OptionClauseType forDriver(String driverName, String driverVersion) {
        Object obj = QueryBuilderUtilities.getMappedObject(driverLookup, driverName, driverVersion);
        if (obj != null) {
            // The looked-up Integer is shifted up by one because code 0 is UNKNOWN: a value of 0
            // gives code 1, SQL_SERVER, and any larger value makes fromCode throw
            // IndexOutOfBoundsException.
            return fromCode(1 + ((Integer) obj).intValue());
        } else {
            return UNKNOWN;
        }
    }

    public static OptionClauseType fromCode(int result) throws IndexOutOfBoundsException {
        switch (result) {
        case UNKNOWN_ID:
            return UNKNOWN;

        case SQL_SERVER_ID:
            return SQL_SERVER;

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public static boolean isValidCode(int result) {
        switch (result) {
        case UNKNOWN_ID:
        case SQL_SERVER_ID:
            return true;

        default:
            return false;
        }
    }

    public int getCode() {
        return this.code;
    }

    public String toString() {
        switch (this.code) {
        case UNKNOWN_ID:
            return "unknown";
        case SQL_SERVER_ID:
            return "sqlServerOptionClauseBuilder";
        // Unreachable in practice, since the private constructor is only called with codes 0 and
        // 1.
        default:
            com.dranetor.reports.common.assertions.Assert.assertTrue(false);
            break;
        }

        return ""; //$NON-NLS-1$
    }
}
