/*
 * Models the bracket style placed around day-of-week text as codes 0 to 4, with one shared
 * constant each, plus conversions from ints and names. Unlike the other enumerations here, its
 * names start in lower case and from_int accepts any int.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Type safe enum that represents the encloser being placed around the day of week strings.
 */
public final class DayOfWeekEnclosure
{


    public static final int _none = 0;
    public static final int _inParentheses = 1;
    public static final int _inFWParentheses = 2;
    public static final int _inSquareBrackets = 3;
    public static final int _inFWSquareBrackets = 4;

    public static final DayOfWeekEnclosure none = new DayOfWeekEnclosure(_none);
    public static final DayOfWeekEnclosure inParentheses = new DayOfWeekEnclosure(_inParentheses);
    public static final DayOfWeekEnclosure inFWParentheses = new DayOfWeekEnclosure(_inFWParentheses);
    public static final DayOfWeekEnclosure inSquareBrackets = new DayOfWeekEnclosure(_inSquareBrackets);
    public static final DayOfWeekEnclosure inFWSquareBrackets = new DayOfWeekEnclosure(_inFWSquareBrackets);

    private final int code;

    private DayOfWeekEnclosure(int code)
    {
        this.code = code;
    }

    public static DayOfWeekEnclosure from_int(int code)
    {
        switch (code)
        {
            case _none:
                return none;
            case _inParentheses:
                return inParentheses;
            case _inFWParentheses:
                return inFWParentheses;
            case _inSquareBrackets:
                return inSquareBrackets;
            case _inFWSquareBrackets:
                return inFWSquareBrackets;
            // An unknown code yields a fresh instance rather than an error: value() returns that
            // code, but the instance is == to none of the constants, and its toString throws, so
            // from_int(7).toString() fails.
            default:
                // other values are kept as they are
                return new DayOfWeekEnclosure(code);
        }
    }

    public int value()
    {
        return this.code;
    }

    public java.lang.String toString()
    {
        switch (code)
        {
            case _none :
                return "none";
            case _inParentheses :
                return "inParentheses";
            case _inFWParentheses :
                return "inFWParentheses";
            case _inSquareBrackets :
                return "inSquareBrackets";
            case _inFWSquareBrackets :
                return "inFWSquareBrackets";
        }
        // Reached for any code outside 0 to 4, which only from_int's fallback creates.
        throw new IndexOutOfBoundsException();
    }
    /**
     * Names are lower camel case, for example "inSquareBrackets" and not "InSquareBrackets"; an
     * unknown name throws instead of creating an instance as from_int does.
     */
    public static final DayOfWeekEnclosure from_string(String name)
    {
        if (name.equals("none")) return none;
        if (name.equals("inParentheses")) return inParentheses;
        if (name.equals("inFWParentheses")) return inFWParentheses;
        if (name.equals("inSquareBrackets")) return inSquareBrackets;
        if (name.equals("inFWSquareBrackets")) return inFWSquareBrackets;
        throw new IndexOutOfBoundsException();
    }

}
