/*
 * Three fixed instances with codes 0 to 2 and the text names LongDate, ShortDate and
 * NotUsingDefaults, converted both ways by from_int, from_string, value and toString.
 * DateFieldFormat starts with useShortDate and stores the choice under its SystemDefaultType
 * element. The private constructor keeps these three as the only instances, which lets
 * DateFieldFormat compare them by identity.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class DateSystemDefaultType
{
    public static final int _useLongDate = 0;
    public static final int _useShortDate = 1;
    public static final int _notUsingDefaults = 2;
    public static final DateSystemDefaultType useLongDate = new DateSystemDefaultType(0);
    public static final DateSystemDefaultType useShortDate = new DateSystemDefaultType(1);
    public static final DateSystemDefaultType notUsingDefaults = new DateSystemDefaultType(2);
    private int code;

    private DateSystemDefaultType(final int _code) {
        this.code = 0;
        this.code = _code;
    }

    /**
     * Code 1 gives useShortDate; codes outside 0 to 2 throw IndexOutOfBoundsException.
     */
    public static final DateSystemDefaultType from_int(final int value) {
        switch (value) {
            case 0: {
                return DateSystemDefaultType.useLongDate;
            }
            case 1: {
                return DateSystemDefaultType.useShortDate;
            }
            case 2: {
                return DateSystemDefaultType.notUsingDefaults;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * The accepted text drops the "use" prefix of the constant names: "ShortDate" gives
     * useShortDate, but "useShortDate" throws IndexOutOfBoundsException, as does any other unknown
     * or differently cased text.
     */
    public static final DateSystemDefaultType from_string(final String value) {
        if (value.equals("LongDate")) {
            return DateSystemDefaultType.useLongDate;
        }
        if (value.equals("ShortDate")) {
            return DateSystemDefaultType.useShortDate;
        }
        if (value.equals("NotUsingDefaults")) {
            return DateSystemDefaultType.notUsingDefaults;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String toString() {
        // Returns the same short names from_string reads, so useLongDate yields "LongDate" and
        // parses back to useLongDate.
        switch (this.code) {
            case 0: {
                return "LongDate";
            }
            case 1: {
                return "ShortDate";
            }
            case 2: {
                return "NotUsingDefaults";
            }
            default: {
                return null;
            }
        }
    }

    public int value() {
        return this.code;
    }
}
