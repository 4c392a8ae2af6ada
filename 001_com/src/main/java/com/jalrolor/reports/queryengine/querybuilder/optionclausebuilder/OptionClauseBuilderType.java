/*
 * Typesafe set of option clause builder kinds, picked from a database driver name. The static
 * block passes mappingData to QueryBuilderUtilities.buildIndexMap to fill lookupMap.
 * fromDriverName looks the name up there, adds one to the Integer found and resolves the result
 * through fromCode. It falls back to UNKNOWN when nothing is found.
 */
package com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class OptionClauseBuilderType
{
    public static final int UNKNOWN_CODE = 0x0;
    public static final int SQL_SERVER_CODE = 0x1;

    public static final OptionClauseBuilderType UNKNOWN = new OptionClauseBuilderType(UNKNOWN_CODE);
    public static final OptionClauseBuilderType SQL_SERVER_BUILDER = new OptionClauseBuilderType(SQL_SERVER_CODE);

    private final int code;

    private OptionClauseBuilderType(int code)
    {
        this.code = code;
    }

    /**
     * A single string of comma-separated driver names, handed to buildIndexMap by the static block
     * below.
     */
    private final static String[] mappingData = new String[]
    {
        "NativeSQLServer,ODBC3SQLServer"
    };

    /**
     * Filled once by the static block; it is a raw HashMap, so fromDriverName casts what it finds
     * to Integer.
     */
    private static HashMap lookupMap = new HashMap();

    static
    {
        QueryBuilderUtilities.buildIndexMap(mappingData, lookupMap);
    }

    public static OptionClauseBuilderType fromDriverName(String driverName,
                                                        String locale)
    {
        // Stays UNKNOWN whenever findValue returns null.
        OptionClauseBuilderType builderType = OptionClauseBuilderType.UNKNOWN;

        Object value = QueryBuilderUtilities.findValue(lookupMap, driverName, locale);
        if (value != null)
        {
            // Adding one means a stored value of 0 gives SQL_SERVER_CODE (1), never UNKNOWN_CODE;
            // any value other than 0 or -1 falls into fromCode's default branch.
            builderType = OptionClauseBuilderType.fromCode(((Integer)value).intValue() + 1);
        }

        return builderType;
    }

    public static OptionClauseBuilderType fromCode(int code)
    {
        switch (code)
        {
            case UNKNOWN_CODE:
                return UNKNOWN;

            case SQL_SERVER_CODE:
                return SQL_SERVER_BUILDER;

            // A code other than 0 or 1 trips the assertion and, if execution continues, gets a
            // fresh instance that is not == to either constant.
            default:
                CrystalAssert.assertTrue(false);
                return new OptionClauseBuilderType(code);
        }
    }

    /**
     * True only for 0 and 1, the two codes fromCode maps to a shared instance.
     */
    public static boolean isValidCode(int code)
    {
        boolean isValid = false;

        switch (code)
        {
            case UNKNOWN_CODE:
            case SQL_SERVER_CODE:
                isValid = true;
                break;

            default:
                isValid = false;
        }

        return isValid;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        switch (code)
        {
            case UNKNOWN_CODE:
                return "unknown";

            case SQL_SERVER_CODE:
                return "sqlServerOptionClauseBuilder";

            default:
                // Reached only by instances built in fromCode's default branch.
                CrystalAssert.assertTrue(false);
                return "";
        }
    }
}
