/*
 * Fixed set of three parameter types, each a shared instance tied to an int code from 0 to 2;
 * fromInt and isValid accept exactly those codes, and toString gives each a fixed name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class ParameterType
{
    public static final int REPORT_PARAM = 0;
    public static final int QUERY_PARAM_OBSOLETE = 1;
    public static final int DB_TABLE_PARAM = 2;
    public static final ParameterType REPORT = new ParameterType(0);
    public static final ParameterType QUERY_OBSOLETE = new ParameterType(1);
    public static final ParameterType DB_TABLE = new ParameterType(2);
    private final int value;

    /**
     * Private, so the three constants are the only instances and callers can compare them by
     * reference.
     */
    private ParameterType(int in)
    {
        value = in;
    }

    public static ParameterType fromInt(int in)
        throws IndexOutOfBoundsException
    {
        switch(in)
        {
        case 0:
            return REPORT;

        case 1:
            return QUERY_OBSOLETE;

        case 2:
            return DB_TABLE;
        }
        // Any code outside 0 to 2, for example 3, raises IndexOutOfBoundsException.
        throw new IndexOutOfBoundsException();
    }

    public static boolean isValid(int in)
    {
        switch(in)
        {
        case 0:
        case 1:
        case 2:
            return true;
        }
        return false;
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        switch(value)
        {
        case 0:
            return "reportParam";

        case 1:
            return "queryParam_obsolete";

        case 2:
            return "dbTableParam";
        }
        // Unreachable for the three constants, as the private constructor allows no other values.
        Assertions.checkWithMessage(false, "Invalid ParameterType");
        return "";
    }
}
