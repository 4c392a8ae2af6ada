/*
 * Represents the outer join escape choice as three fixed instances, each holding an int code.
 * Because equals is not overridden, callers compare by reference. fromDriver searches a map built
 * once from groups of driver names and turns the Integer it finds into a code. fromCode,
 * isValidCode and toString switch on the same three codes.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * Used to determine whether or not to use MS Outer Join syntax for OUTER JOINS
 */
public final class OuterJoinEscSeqType
{
    // code
    public static final int UNKNOWN_CODE       = 0;
    public static final int MS_CODE            = UNKNOWN_CODE + 1;
    public static final int NO_OJ_CODE         = MS_CODE + 1;

    // definition
    public static final OuterJoinEscSeqType UNKNOWN
                                                       = new OuterJoinEscSeqType(UNKNOWN_CODE);
    public static final OuterJoinEscSeqType MS_OUTER_JOIN_ESC
                                                       = new OuterJoinEscSeqType(MS_CODE);
    public static final OuterJoinEscSeqType NO_OUTER_JOIN_ESC
                                                       = new OuterJoinEscSeqType(NO_OJ_CODE);

    // member variables
    private final int code;

    /**
     * Each string is one comma separated group of driver names; the static block builds driverMap
     * from this array once, when the class loads, and fromDriver searches it.
     */
    private final static String[] driverNames =
        {"ODBC3LotusNotes,ODBC3Default,W3ODBCCI,W3ODBCEI,tod32",
         "ODBC3SQLServer,ODBC3SQLServer65,vfpodbc,tdm_odbc,tdm_odbc0180,tdm_odbc0200,ODBC3MySQL",
        };

    private static HashMap driverMap = new HashMap();
    static
    {
        QueryBuilderUtilities.buildIndexMap(driverNames, driverMap);
    }

    private OuterJoinEscSeqType(int code)
    {
        this.code = code;
    }

    /**
    * Looks up the type for the given driver names.
    *
    * @param driverName  The odbc driver's name
    * @param driverName32Bit The 32-bit version of driverName
    *
    * @returns
    *    the matching OuterJoinEscSeqType, or UNKNOWN if neither name is listed
    */
    public static OuterJoinEscSeqType fromDriver(String driverName, String driverName32Bit)
    {
        Object o = null;

        o = QueryBuilderUtilities.findValue(driverMap, driverName, driverName32Bit);
        if ( o != null )
        {
            // The codes run 0, 1, 2, and one is added to the stored Integer, so a stored 0 yields
            // MS_OUTER_JOIN_ESC and a stored 1 yields NO_OUTER_JOIN_ESC. If neither name is found,
            // the result is UNKNOWN.
            return fromCode(((Integer)o).intValue()+1);
        }
        else
        {
            return UNKNOWN;
        }
    }

    public static OuterJoinEscSeqType fromCode(final int code)
    {
        switch (code)
        {
            case UNKNOWN_CODE:
                return UNKNOWN;
            case MS_CODE:
                return MS_OUTER_JOIN_ESC;
            case NO_OJ_CODE:
                return NO_OUTER_JOIN_ESC;
            default:
                CrystalAssert.assertTrue(false);
                // An undefined code still returns an object, but a new one after the assertion
                // call; it equals none of the three constants, so checks such as
                // equals(MS_OUTER_JOIN_ESC) are false for it.
                return new OuterJoinEscSeqType(code);
        }
    }

    /**
     * True only for the three defined codes.
     */
    public static boolean isValidCode(final int code)
    {
        switch (code)
        {
            case UNKNOWN_CODE:
            case MS_CODE:
            case NO_OJ_CODE:
                return true;
            default:
                return false;
        }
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
            case MS_CODE:
                return "msOuterJoinEscSeq";
            case NO_OJ_CODE:
                return "noOuterJoinEscSeq";
            default:
                CrystalAssert.assertTrue(false);
                return "";
        }
    }
} // class OuterJoinEscSeqType
