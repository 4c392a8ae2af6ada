/*
 * Option type with two named values that decides whether string literals get a prefix: the
 * Microsoft and Oracle string conversions add emptyText when the value is 1. A static map built
 * from names when the class loads lets getUnicodeConversionOptionType resolve a pair of strings to
 * an option. fromInt maps ints to the shared constants.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class UnicodeConversionOptionType
{
    private final int value;
    public static final int _unknown = 0;
    public static final UnicodeConversionOptionType unknown = new UnicodeConversionOptionType(0);
    public static final int _alwaysUnicodeConversion = 1;
    public static final UnicodeConversionOptionType alwaysUnicodeConversion = new UnicodeConversionOptionType(1);

    private UnicodeConversionOptionType(int value) {
        this.value = value;
    }

    public static UnicodeConversionOptionType getUnicodeConversionOptionType(String s, String s1) 
    {
        Integer mappedIndex = QueryBuilderUtilities.getMappedObject(nameMap, s, s1);
        // names has a single entry, so any match yields index 0 and thus alwaysUnicodeConversion,
        // while no match yields unknown.
        return mappedIndex != null ? fromInt(mappedIndex + 1) : unknown;
    }

    public static UnicodeConversionOptionType fromInt(int value) {
        switch(value) {
            case 0:
                return unknown;
            case 1:
                return alwaysUnicodeConversion;
            default:
                // Other ints fail the assertion when assertions are enabled. Otherwise they
                // produce a new instance that is == to no constant.
                assert false;

                return new UnicodeConversionOptionType(value);
        }
    }

    public static boolean isValidValue(int value) {
        switch(value) {
            case 0:
            case 1:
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
                return "alwaysUnicodeConversion";
            default:
                assert false;

                return "";
        }
    }

    private static final String[] names = { " " };
    private static HashMap<String, Integer> nameMap = new HashMap<String, Integer>();

    static {
        // Runs after names and nameMap are initialized, because static initializers follow source
        // order.
        QueryBuilderUtilities.addListItemsToMap(names, nameMap);
    }
}
