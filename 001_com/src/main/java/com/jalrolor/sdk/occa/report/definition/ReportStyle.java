/*
 * Defines a closed set of report styles as a type-safe enumeration built on a private int code.
 * Each value is a shared singleton, so styles can be compared with ==. from_int and from_string
 * map a code or a name back to its singleton, while toString and value give the name and code back
 * out. Codes 0 to 9 are contiguous, and none uses 255.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ReportStyle {
    /**
     * The constructor is private, so the eleven constants below are the only instances.
     */
    private ReportStyle(int i) {
        code = 0xff;
        code = i;
    }

    /**
     * Unknown codes throw IndexOutOfBoundsException; for example 255 gives none, 9 gives
     * maroonTealBox, and 10 throws.
     */
    public static final ReportStyle from_int(int i) {
        switch (i) {
        case 0xff:
            return none;
        case 0:
            return standard;
        case 1:
            return leadingBreak;
        case 2:
            return trailingBreak;
        case 3:
            return table;
        case 4:
            return dropTable;
        case 5:
            return executiveLeadingBreak;
        case 6:
            return executiveTrailingBreak;
        case 7:
            return shade;
        case 8:
            return redBlueBorder;
        case 9:
            return maroonTealBox;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Names are matched case-sensitively, so "standard" throws IndexOutOfBoundsException; a null
     * argument throws NullPointerException from equals.
     */
    public static final ReportStyle from_string(String s) {
        if (s.equals("None"))
            return none;
        if (s.equals("Standard"))
            return standard;
        if (s.equals("LeadingBreak"))
            return leadingBreak;
        if (s.equals("TrailingBreak"))
            return trailingBreak;
        if (s.equals("Table"))
            return table;
        if (s.equals("DropTable"))
            return dropTable;
        if (s.equals("ExecutiveLeadingBreak"))
            return executiveLeadingBreak;
        if (s.equals("ExecutiveTrailingBreak"))
            return executiveTrailingBreak;
        if (s.equals("Shade"))
            return shade;
        if (s.equals("RedBlueBorder"))
            return redBlueBorder;
        if (s.equals("MaroonTealBox"))
            return maroonTealBox;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String toString() {
        // Returns exactly the names that from_string accepts, so every constant round-trips;
        // because only the private constants exist, the trailing null is reached by none of them.
        switch (code) {
        case 0:
            return "Standard";
        case 1:
            return "LeadingBreak";
        case 2:
            return "TrailingBreak";
        case 3:
            return "Table";
        case 4:
            return "DropTable";
        case 5:
            return "ExecutiveLeadingBreak";
        case 6:
            return "ExecutiveTrailingBreak";
        case 7:
            return "Shade";
        case 8:
            return "RedBlueBorder";
        case 9:
            return "MaroonTealBox";
        case 255:
            return "None";
        }
        return null;
    }

    public int value() {
        return code;
    }

    /**
     * Int mirrors of the codes, usable as case labels when switching on value().
     */
    public static final int _none = 255;
    public static final int _standard = 0;
    public static final int _leadingBreak = 1;
    public static final int _trailingBreak = 2;
    public static final int _table = 3;
    public static final int _dropTable = 4;
    public static final int _executiveLeadingBreak = 5;
    public static final int _executiveTrailingBreak = 6;
    public static final int _shade = 7;
    public static final int _redBlueBorder = 8;
    public static final int _maroonTealBox = 9;
    public static final ReportStyle none = new ReportStyle(255);
    public static final ReportStyle standard = new ReportStyle(0);
    public static final ReportStyle leadingBreak = new ReportStyle(1);
    public static final ReportStyle trailingBreak = new ReportStyle(2);
    public static final ReportStyle table = new ReportStyle(3);
    public static final ReportStyle dropTable = new ReportStyle(4);
    public static final ReportStyle executiveLeadingBreak = new ReportStyle(5);
    public static final ReportStyle executiveTrailingBreak = new ReportStyle(6);
    public static final ReportStyle shade = new ReportStyle(7);
    public static final ReportStyle redBlueBorder = new ReportStyle(8);
    public static final ReportStyle maroonTealBox = new ReportStyle(9);
    private int code;

}
