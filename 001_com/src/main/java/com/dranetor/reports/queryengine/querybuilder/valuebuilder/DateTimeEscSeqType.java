/*
 * A closed set of date-time escape sequence kinds, each with a fixed int, resolved from driver
 * names. Lookups go through a static name-to-index map that is filled from names when the class
 * loads. getDateTimeEscSeqType adds one to the index it finds and hands the result to fromInt, so
 * a valid index gives one of the three shared constants.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class DateTimeEscSeqType
{
    private final int value;
    public static final int _unknown = 0;
    public static final DateTimeEscSeqType unknown = new DateTimeEscSeqType(0);
    public static final int _msDateTimeEscSeq1 = 1;
    public static final DateTimeEscSeqType msDateTimeEscSeq1 = new DateTimeEscSeqType(1);
    public static final int _msDateTimeEscSeq2 = 2;
    public static final DateTimeEscSeqType msDateTimeEscSeq2 = new DateTimeEscSeqType(2);

    private DateTimeEscSeqType(int value) {
        this.value = value;
    }

    public static DateTimeEscSeqType getDateTimeEscSeqType(String s, String s1) 
    {
        Integer mappedIndex = QueryBuilderUtilities.getMappedObject(nameMap, s, s1);
        // A match in the first names entry gives index 0 and so msDateTimeEscSeq1, and a match in
        // the second entry gives msDateTimeEscSeq2. No match gives unknown.
        return mappedIndex != null ? fromInt(mappedIndex + 1) : unknown;
    }

    // each entry lists the drivers for the type whose value is its index + 1
    private static final String[] names = {"ODBC3SQLServer,ODBC3SQLServer65,ODBC3Informix,ODBC3Oracle,ODBC3Oracle9,ODBC3Sybase,ODBC3DB2,ODBC3LotusNotes,ODBC3Sybase11,ODBC2Default,ODBC3Default,SQLOLEDB.1,ODBC3MySQL", "NativeAccess,ODBC3Access"};
    private static HashMap<String, Integer> nameMap = new HashMap<String, Integer>();

    static {
        // Must stay below the names and nameMap declarations, because static initializers run in
        // source order and this block reads both.
        QueryBuilderUtilities.addListItemsToMap(names, nameMap);
    }


    public static DateTimeEscSeqType fromInt(int value) {
        switch(value) {
            case 0:
                return unknown;
            case 1:
                return msDateTimeEscSeq1;
            case 2:
                return msDateTimeEscSeq2;
            default:
                // An out-of-range int fails the assertion when assertions are enabled. Otherwise a
                // fresh instance is returned that is not == to any constant, so callers can check
                // isValidValue first.
                assert false;

                return new DateTimeEscSeqType(value);
        }
    }

    public static boolean isValidValue(int value) {
        switch(value) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    public int value() {
        return this.value;
    }

    public String toString() {
        switch(this.value) {
            case 0:
                return "unknown";
            case 1:
                return "msDateTimeEscSeq1";
            case 2:
                return "msDateTimeEscSeq2";
            default:
                assert false;

                return "";
        }
    }
}
