/*
 * Three date and time literal styles, each a single shared instance carrying an int code. At class
 * load the static block passes names and nameMap to QueryBuilderUtilities.buildIndexMap. forClient
 * then looks a client up in nameMap and turns the index it finds into a code through fromInt.
 * value() and fromInt convert between instance and code, so code 2 round-trips to
 * msDateTimeEscSeq2.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * How a client writes date and time literals: 0 plain quoted text, 1 ODBC escape sequences
 * ({d '...'}), 2 Access '#' delimiters.
 */
public final class DateTimeEscSeqType
{
    public static final int _unknown = 0;
    public static final int _msDateTimeEscSeq1 = 1;
    public static final int _msDateTimeEscSeq2 = 2;
    public static final DateTimeEscSeqType unknown = new DateTimeEscSeqType(_unknown);
    public static final DateTimeEscSeqType msDateTimeEscSeq1 = new DateTimeEscSeqType(_msDateTimeEscSeq1);
    public static final DateTimeEscSeqType msDateTimeEscSeq2 = new DateTimeEscSeqType(_msDateTimeEscSeq2);

    private final int value;

    // entry i lists the clients of the type whose value is i + 1
    private static final String[] names = {"ODBC3SQLServer,ODBC3SQLServer65,ODBC3Informix,ODBC3Oracle,ODBC3Oracle9,ODBC3Sybase,ODBC3DB2,ODBC3LotusNotes,ODBC3Sybase11,ODBC2Default,ODBC3Default,SQLOLEDB.1,ODBC3MySQL", "NativeAccess,ODBC3Access"};
    private static HashMap nameMap = new HashMap();

    static {
        QueryBuilderUtilities.buildIndexMap(names, nameMap);
    }

    private DateTimeEscSeqType(int value) {
        this.value = value;
    }

    /**
     * No match gives unknown, never null.
     */
    public static DateTimeEscSeqType forClient(String clientName, String defaultName) {
        Object index = QueryBuilderUtilities.findValue(nameMap, clientName, defaultName);
        // The index is shifted by one because code 0 is taken by unknown: a client in the second
        // entry has index 1 and gets fromInt(2), msDateTimeEscSeq2. A null from findValue gives
        // unknown.
        return index != null ? fromInt(((Integer)index).intValue() + 1) : unknown;
    }

    public static DateTimeEscSeqType fromInt(int value) {
        switch (value) {
            case _unknown:
                return unknown;
            case _msDateTimeEscSeq1:
                return msDateTimeEscSeq1;
            case _msDateTimeEscSeq2:
                return msDateTimeEscSeq2;
            default:
                // Codes outside 0 to 2 are rejected rather than mapped to unknown, unlike
                // toString, which prints unknown for any code it does not list.
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }

    public int value() {
        return this.value;
    }

    public String toString() {
        switch (this.value) {
            case _msDateTimeEscSeq1:
                return "msDateTimeEscSeq1";
            case _msDateTimeEscSeq2:
                return "msDateTimeEscSeq2";
            default:
                return "unknown";
        }
    }
}
