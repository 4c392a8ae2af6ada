package com.jalrolor.sdk.occa.report.definition;

/**ReportStyle is an enumeration of all possible preset report style. */

public final class ReportStyle
{
    /** Discard this report style definition. */
    public static final int
    _none = 255;       //0xFF
    /** Standard report style */
    public static final int _standard = 0x0;
    /** Leading breaks report style */
    public static final int _leadingBreak = 0x1;
    /** Trailing breaks report style */
    public static final int _trailingBreak = 0x2;
    /** Table report style */
    public static final int _table = 0x3;
    /** Drop Table report style */
    public static final int _dropTable = 0x4;
    /** Executive leading breaks report style */
    public static final int _executiveLeadingBreak = 0x5;
    /** Executive trailing breaks report style */
    public static final int _executiveTrailingBreak = 0x6;
    /** Shade report style */
    public static final int _shade = 0x7;
    /** Red and Blue report style */
    public static final int _redBlueBorder = 0x8;
    /** Maroon and Teal report style */
    public static final int _maroonTealBox = 0x9;

    /** Discard this report style definition. */
    public static final ReportStyle none = new ReportStyle(_none);
    /** Standard report style */
    public static final ReportStyle standard = new ReportStyle(_standard);
    /** Leading breaks report style */
    public static final ReportStyle leadingBreak = new ReportStyle(_leadingBreak);
    /** Trailing breaks report style */
    public static final ReportStyle trailingBreak = new ReportStyle(_trailingBreak);
    /** Table report style */
    public static final ReportStyle table = new ReportStyle(_table);
    /** Drop Table report style */
    public static final ReportStyle dropTable = new ReportStyle(_dropTable);
    /** Executive leading breaks report style */
    public static final ReportStyle executiveLeadingBreak = new ReportStyle(_executiveLeadingBreak);
    /** Executive trailing breaks report style */
    public static final ReportStyle executiveTrailingBreak = new ReportStyle(_executiveTrailingBreak);
    /** Shade report style */
    public static final ReportStyle shade = new ReportStyle(_shade);
    /** Red and Blue report style */
    public static final ReportStyle redBlueBorder = new ReportStyle(_redBlueBorder);
    /** Maroon and Teal report style */
    public static final ReportStyle maroonTealBox = new ReportStyle(_maroonTealBox);


    /**
     * The constructor is private, so only the constants above exist and identity comparison
     * between them is sound.
     */
    private ReportStyle(int value)
    {
        _value = value;
    }

    /**
     * Maps a stored integer back to its shared constant; 255 gives none, and any value outside 0
     * to 9 and 255 throws IndexOutOfBoundsException.
     */
    public static final ReportStyle from_int(int value)
    {
        switch (value)
        {
            case _none :
                return none;

            case _standard :
                return standard;

            case _leadingBreak :
                return leadingBreak;

            case _trailingBreak :
                return trailingBreak;

            case _table :
                return table;

            case _executiveLeadingBreak :
                return executiveLeadingBreak;

            case _executiveTrailingBreak :
                return executiveTrailingBreak;

            case _dropTable :
                return dropTable;

            case _shade :
                return shade;

            case _redBlueBorder :
                return redBlueBorder;

            case _maroonTealBox :
                return maroonTealBox;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The match is exact and case-sensitive; a null value throws NullPointerException, and any
     * unknown name throws IndexOutOfBoundsException.
     */
    public static final ReportStyle from_string(String value)
    {
        if (value.equals("None"))
        {
            return none;
        }

        if (value.equals("Standard"))
        {
            return standard;
        }

        if (value.equals("LeadingBreak"))
        {
            return leadingBreak;
        }

        if (value.equals("TrailingBreak"))
        {
            return trailingBreak;
        }

        if (value.equals("Table"))
        {
            return table;
        }
        if (value.equals("DropTable"))
        {
            return dropTable;
        }
        if (value.equals("ExecutiveLeadingBreak"))
        {
            return executiveLeadingBreak;
        }
        if (value.equals("ExecutiveTrailingBreak"))
        {
            return executiveTrailingBreak;
        }
        if (value.equals("Shade"))
        {
            return shade;
        }
        if (value.equals("RedBlueBorder"))
        {
            return redBlueBorder;
        }
        if (value.equals("MaroonTealBox"))
        {
            return maroonTealBox;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Each name is the inverse of from_string, so from_string(s.toString()) returns the same
     * constant for every instance.
     */
    public String toString()
    {
        switch (_value)
        {
            case _none:
                return "None";

            case _standard :
                return "Standard";

            case _leadingBreak :
                return "LeadingBreak";

            case _trailingBreak :
                return "TrailingBreak";

            case _table :
                return "Table";

            case _executiveLeadingBreak :
                return "ExecutiveLeadingBreak";

            case _executiveTrailingBreak :
                return "ExecutiveTrailingBreak";

            case _dropTable :
                return "DropTable";

            case _shade :
                return "Shade";

            case _redBlueBorder :
                return "RedBlueBorder";

            case _maroonTealBox :
                return "MaroonTealBox";


            default:
                return null;
        }
    }

    public int value()
    {
        return _value;
    }

    /**
     * The initializer is always overwritten by the constructor before use.
     */
    private int _value = _none;
}
