/*
 * Defines three bound types, each with an int code and a text form, as a class whose private
 * constructor keeps the three shared constants the only instances, so == comparison works. fromInt
 * and from_string map codes and text back to those constants and throw IndexOutOfBoundsException
 * on anything else.
 */
package com.dranetor.sdk.prompting;

public final class RangeValueBoundType {
    public static final int _noBound = 0;
    public static final int _exclusive = 1;
    public static final int _inclusive = 2;
    public static final RangeValueBoundType noBound = new RangeValueBoundType(0);
    public static final RangeValueBoundType exclusive = new RangeValueBoundType(1);
    public static final RangeValueBoundType inclusive = new RangeValueBoundType(2);
    private final int code;

    private RangeValueBoundType(final int nValue) {
        this.code = nValue;
    }

    public int value() {
        return this.code;
    }

    @Override
    public String toString() {
        // Yields exactly the text from_string accepts, so the two round-trip; with only three
        // instances the null fallback is never reached.
        switch (this.code) {
            case 0:
                return "Unbounded";
            case 1:
                return "Exclusive";
            case 2:
                return "Inclusive";
        }

        return null;
    }

    public static RangeValueBoundType fromInt(final int n) throws IndexOutOfBoundsException {
        switch (n) {
            case 0:
                return noBound;
            case 1:
                return exclusive;
            case 2:
                return inclusive;
        }

        throw new IndexOutOfBoundsException();
    }

    public static final RangeValueBoundType from_string(String s) throws IndexOutOfBoundsException {
        // Matching is exact and case-sensitive; a null argument throws NullPointerException.
        if (s.equals("Unbounded")) {
            return noBound;
        } else if (s.equals("Exclusive")) {
            return exclusive;
        } else if (s.equals("Inclusive")) {
            return inclusive;
        }

        throw new IndexOutOfBoundsException();
    }
}
