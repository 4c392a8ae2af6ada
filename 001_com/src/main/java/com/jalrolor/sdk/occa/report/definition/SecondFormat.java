/*
 * Enumerates three ways of showing seconds: numeric, numeric without a leading zero, or not shown,
 * with codes 0 to 2. A private constructor and shared constants make from_int and from_string
 * return singletons that can be compared with ==, and toString gives back the name that
 * from_string accepts.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class SecondFormat {
    private SecondFormat(int i) {
        code = 0;
        code = i;
    }

    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException.
     */
    public static final SecondFormat from_int(int i) {
        switch (i) {
        case 0:
            return numericSecond;
        case 1:
            return noLeadingZeroNumericSecond;
        case 2:
            return noSecond;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Case-sensitive match; unknown names throw IndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public static final SecondFormat from_string(String s) {
        if (s.equals("NumericSecond"))
            return numericSecond;
        if (s.equals("NoLeadingZeroNumericSecond"))
            return noLeadingZeroNumericSecond;
        if (s.equals("NoSecond"))
            return noSecond;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String toString() {
        switch (code) {
        case 0:
            return "NumericSecond";
        case 1:
            return "NoLeadingZeroNumericSecond";
        case 2:
            return "NoSecond";
        }
        return null;
    }

    public int value() {
        return code;
    }

    public static final int _numericSecond = 0;
    public static final int _noLeadingZeroNumericSecond = 1;
    public static final int _noSecond = 2;
    public static final SecondFormat numericSecond = new SecondFormat(0);
    public static final SecondFormat noLeadingZeroNumericSecond = new SecondFormat(1);
    public static final SecondFormat noSecond = new SecondFormat(2);
    private int code;

}
