/*
 * Maps integer codes for formatted object kinds to shared singleton instances and back. For a
 * known code, fromInt returns the matching constant, so callers can compare results by reference.
 * value() gives the code back, and toString gives a lower-case name for each kind.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class FormattedObjectType
{
    /**
     * These codes are what value() returns and what fromInt accepts; 0 is the unknown kind, and
     * the codes jump from 0 to 3.
     */
    public static final int _unknown = 0;
    public static final int _graphic = 3;
    public static final int _text = 4;
    public static final int _grid = 5;
    public static final int _field = 6;
    public static final int _subreport = 7;
    public static final FormattedObjectType unknown = new FormattedObjectType(_unknown);
    public static final FormattedObjectType graphic = new FormattedObjectType(_graphic);
    public static final FormattedObjectType text = new FormattedObjectType(_text);
    public static final FormattedObjectType grid = new FormattedObjectType(_grid);
    public static final FormattedObjectType field = new FormattedObjectType(_field);
    public static final FormattedObjectType subreport = new FormattedObjectType(_subreport);
    private final int value;

    private FormattedObjectType(int i) {
        value = i;
    }

    public int value()
    {
        return value;
    }

    public static final FormattedObjectType fromInt(int value)
    {
        switch (value)
        {
            case _graphic:
                return graphic;
            case _text:
                return text;
            case _grid:
                return grid;
            case _unknown:
                return unknown;
            case _field:
                return field;
            case _subreport:
                return subreport;
            // An unrecognised code, e.g. 1 or 9, trips the assertion and then yields a fresh
            // instance holding that code. That instance is not identical to any constant, so
            // reference comparisons fail, and its toString falls to the default branch and reports
            // unknown.
            default:
                CrystalAssert.ASSERT(false);
                return new FormattedObjectType(value);
        }
    }


    public final String toString()
    {
        switch (value)
        {
            case _graphic:
                return "graphic";
            case _text:
                return "text";
            case _grid:
                return "grid";
            case _unknown:
                return "unknown";
            case _field:
                return "field";
            case _subreport:
                return "subreport";
            default:
                return "unknown";
        }
    }


}
