/*
 * Models table kinds as shared TableType instances, one for each int code from 0 to 7, so callers
 * can switch on value() or compare instances with ==. from_int maps a code back to its shared
 * instance, and toString maps the code to its name.
 */
package com.torvevia.reports.jdbinterface.common;

public final class TableType
{
    // Private constructor prevents the creation of other instances.
    private TableType(int value)
    {
        this.value = value;
    }

    /**
     * From an int, return a TableType object.
     */
    public final static TableType from_int(int enumValue)
    {
        // A known code returns its shared instance, so from_int(2) == view holds. An unknown code
        // trips the assert when assertions are enabled and otherwise falls through to the line
        // below.
        switch(enumValue)
        {
            case _unknown: return unknown;
            case _baseTable: return baseTable;
            case _view: return view;
            case _systemTable: return systemTable;
            case _synonym: return synonym;
            case _storedProc: return storedProc;
            case _alias: return alias;
            case _rowsetTable: return rowsetTable;
          default: assert(false);
        }
        // Reached only for codes outside 0 to 7. It builds a fresh instance that no constant
        // equals by reference, and toString returns an empty string for it.
        return new TableType(enumValue);
    }

    public int value() { return value; }

    // return a string for each enum
    public String toString()
    {
        switch (value)
        {
            case _unknown:
                return "unknown";
            case _baseTable:
                return "baseTable";
            case _view:
                return "view";
            case _systemTable:
                return "systemTable";
            case _synonym:
                return "synonym";
            case _storedProc:
                return "storedProc";
            case _alias:
                return "alias";
            case _rowsetTable:
                return "rowsetTable";
            default:
                break;
        }
        // Codes with no name, such as 8, give an empty string rather than failing.
        return "";
    }

    // used in switch statements
    public final static int _unknown             = 0;
    public final static int _baseTable           = 1;
    public final static int _view                = 2;
    public final static int _systemTable         = 3;
    public final static int _synonym             = 4;
    public final static int _storedProc          = 5;
    public final static int _alias               = 6;
    public final static int _rowsetTable         = 7;

    // represents the actual enums
    public final static TableType unknown        = new TableType(_unknown);
    public final static TableType baseTable      = new TableType(_baseTable);
    public final static TableType view           = new TableType(_view);
    public final static TableType systemTable    = new TableType(_systemTable);
    public final static TableType synonym        = new TableType(_synonym);
    public final static TableType storedProc     = new TableType(_storedProc);
    public final static TableType alias          = new TableType(_alias);
    public final static TableType rowsetTable    = new TableType(_rowsetTable);

    // stores enum value
    private int value = 0;
}
