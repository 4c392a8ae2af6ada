/*
 * Maps a client name to a Unicode-conversion setting through a name table that is indexed once at
 * class load, and converts between the two shared instances and their int codes. forClient looks
 * the name up, adds one to the index it finds and passes the result to fromInt. A name that is not
 * found gives unknown.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * Whether a client's string literals always take the dialect's Unicode prefix (N'...'):
 * 0 unknown (no), 1 always.
 */
public final class UnicodeConversionOptionType
{
    public static final int _unknown = 0;
    public static final int _alwaysUnicodeConversion = 1;
    /**
     * These are the only two instances, since the constructor is private, so callers can compare
     * them with ==.
     */
    public static final UnicodeConversionOptionType unknown = new UnicodeConversionOptionType(_unknown);
    public static final UnicodeConversionOptionType alwaysUnicodeConversion = new UnicodeConversionOptionType(_alwaysUnicodeConversion);

    private final int value;

    // No client is listed for alwaysUnicodeConversion.
    private static final String[] names = {" "};
    private static HashMap nameMap = new HashMap();

    static {
        // This runs once when the class initializes, so nameMap is filled before any call to
        // forClient.
        QueryBuilderUtilities.buildIndexMap(names, nameMap);
    }

    private UnicodeConversionOptionType(int value) {
        this.value = value;
    }

    /**
     * No match gives unknown, never null.
     */
    public static UnicodeConversionOptionType forClient(String clientName, String defaultName) {
        Object index = QueryBuilderUtilities.findValue(nameMap, clientName, defaultName);
        // Example: index 0 gives fromInt(1), which is alwaysUnicodeConversion; index 1 would give
        // fromInt(2), which throws IllegalArgumentException.
        return index != null ? fromInt(((Integer)index).intValue() + 1) : unknown;
    }

    public static UnicodeConversionOptionType fromInt(int value) {
        switch (value) {
            case _unknown:
                return unknown;
            case _alwaysUnicodeConversion:
                return alwaysUnicodeConversion;
            default:
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }

    public int value() {
        return this.value;
    }

    public String toString() {
        return this.value == _alwaysUnicodeConversion ? "alwaysUnicodeConversion" : "unknown";
    }
}
