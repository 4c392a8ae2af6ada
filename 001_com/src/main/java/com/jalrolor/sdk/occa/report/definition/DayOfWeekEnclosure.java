/*
 * Enumeration of five ways to enclose the day of week, each constant a singleton with a code from
 * 0 to 4, plus conversions between constant, code and name. Unlike the other enumerations here,
 * from_int does not reject unknown codes, and toString throws instead of returning null, so a code
 * outside 0 to 4 is accepted when building an instance and only fails when that instance is turned
 * into a name.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 *  DayOfWeekEnclosure enumerated type.
 */
public final class DayOfWeekEnclosure {
    /**
     *  none.
     */
    public static final int _none = 0;
    /**
     *  inParentheses.
     */
    public static final int _inParentheses = 1;
    /**
     *  inFWParentheses.
     */
    public static final int _inFWParentheses = 2;
    /**
     *  inSquareBrackets.
     */
    public static final int _inSquareBrackets = 3;
    /**
     *  inFWSquareBrackets.
     */
    public static final int _inFWSquareBrackets = 4;

    /**
     *  none.
     */
    public static final DayOfWeekEnclosure none = new DayOfWeekEnclosure(_none);
    /**
     *  inParentheses.
     */
    public static final DayOfWeekEnclosure inParentheses = new DayOfWeekEnclosure(_inParentheses);
    /**
     *  inFWParentheses.
     */
    public static final DayOfWeekEnclosure inFWParentheses = new DayOfWeekEnclosure(_inFWParentheses);
    /**
     *  inSquareBrackets.
     */
    public static final DayOfWeekEnclosure inSquareBrackets = new DayOfWeekEnclosure(_inSquareBrackets);
    /**
     *  inFWSquareBrackets.
     */
    public static final DayOfWeekEnclosure inFWSquareBrackets = new DayOfWeekEnclosure(_inFWSquareBrackets);

    /**
     *  Get the enumerated type from an integer index.
     *
     *  @param i_int int
     *
     *  @return DayOfWeekEnclosure
     */
    public static DayOfWeekEnclosure from_int(int i_int) {
        switch (i_int) {
            case 0: return none;
            case 1: return inParentheses;
            case 2: return inFWParentheses;
            case 3: return inSquareBrackets;
            case 4: return inFWSquareBrackets;
        }
        // Any other code, such as 7 or -1, falls through to here and gets a new instance on each
        // call; it is not == to any constant or to another result for the same code, and calling
        // toString on it throws.
        return new DayOfWeekEnclosure(i_int);
    }

    /**
     *  Get an integer value representation of this object.
     *
     *  @return int
     */
    public int value() {
        return code;
    }

    /**
     *  Get a string representation of this object.
     *
     *  @return String
     */
    @Override public String toString() {
        switch (code) {
            case 0:
                return "none";
            case 1:
                return "inParentheses";
            case 2:
                return "inFWParentheses";
            case 3:
                return "inSquareBrackets";
            case 4:
                return "inFWSquareBrackets";
        }
        // Reached only by instances built in the from_int fallback, since the five constants cover
        // codes 0 to 4.
        throw new IndexOutOfBoundsException();
    }

    /**
     *  Get the enumerated type from a string name.
     *
     *  @param i_str java.lang.String
     *
     *  @return DayOfWeekEnclosure
     */
    public static final DayOfWeekEnclosure from_string(String i_str) {
        // These names are lower camel case, unlike the capitalised names of the sibling
        // enumerations, and they match what toString returns, so toString output reads back to the
        // same constant; unknown names throw IndexOutOfBoundsException.
        if (i_str.equals("none")) {
            return none;
        }
        if (i_str.equals("inParentheses")) {
            return inParentheses;
        }
        if (i_str.equals("inFWParentheses")) {
            return inFWParentheses;
        }
        if (i_str.equals("inSquareBrackets")) {
            return inSquareBrackets;
        }
        if (i_str.equals("inFWSquareBrackets")) {
            return inFWSquareBrackets;
        }
        throw new java.lang.IndexOutOfBoundsException();
    }

    private DayOfWeekEnclosure(int code) {
        this.code = code;
    }

    private final int code;
}
