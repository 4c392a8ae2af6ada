/*
 * Type-safe enumeration of three day styles, each a singleton with an int code from 0 to 2.
 * Conversions run both ways: from_int and from_string return the shared constant, value and
 * toString give its code and name, and the names toString returns are exactly those from_string
 * accepts.
 */
package com.jalrolor.sdk.occa.report.definition;

/**

  DayFormat enumerated type.

 */
public final class DayFormat {
    public static final int _numericDay = 0;
    public static final int _leadingZeroNumericDay = 1;
    public static final int _noDay = 2;
    public static final DayFormat numericDay = new DayFormat(_numericDay);
    public static final DayFormat leadingZeroNumericDay = new DayFormat(_leadingZeroNumericDay);
    public static final DayFormat noDay = new DayFormat(_noDay);

    public static final DayFormat from_int(int i_int) {
        switch (i_int) {
            case _numericDay :
                return numericDay;
            case _leadingZeroNumericDay :
                return leadingZeroNumericDay;
            case _noDay :
                return noDay;
            default :
                throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * Names compare case-sensitively; an unknown name throws IndexOutOfBoundsException, and null
     * throws NullPointerException.
     */
    public static final DayFormat from_string(String i_str) {
        if (i_str.equals("NumericDay")) {
            return numericDay;
        }
        if (i_str.equals("LeadingZeroNumericDay")) {
            return leadingZeroNumericDay;
        }
        if (i_str.equals("NoDay")) {
            return noDay;
        }
        throw new java.lang.IndexOutOfBoundsException();
    }

    @Override public String toString() {
        switch (code) {
            case _numericDay :
                return "NumericDay";

            case _leadingZeroNumericDay :
                return "LeadingZeroNumericDay";

            case _noDay :
                return "NoDay";

            default :
                return null;
        }
    }

    public int value() {
        return this.code;
    }

    /**
     * Only the three constants call this, so no instance ever reaches the null default in
     * toString.
     */
    private DayFormat(int code) {
        this.code = code;
    }

    private int code = 0;
}
