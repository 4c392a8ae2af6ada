/*
 * A fixed two-value enumeration of search direction, Forward with code 0 and Backward with code 1.
 * Its shared instances are looked up by code or by name, and value() and toString turn them back
 * into either.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public final class SearchMode {
    public static final int _forward = 0;
    public static final int _backward = 1;
    public static final SearchMode forward = new SearchMode(0);
    public static final SearchMode backward = new SearchMode(1);
    private int code;

    private SearchMode(int _code) {
        this.code = 0;
        this.code = _code;
    }

    public static final SearchMode from_int(int _code) {
        switch (_code) {
            case 0:
                return forward;
            case 1:
                return backward;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matches the exact, case-sensitive names that toString returns. Any other text throws
     * IndexOutOfBoundsException, and null throws NullPointerException from the equals call.
     */
    public static final SearchMode from_string(String tostring) {
        if (tostring.equals("Forward")) {
            return forward;
        }
        if (tostring.equals("Backward")) {
            return backward;
        }
        throw new IndexOutOfBoundsException();
    }

    public String toString() {
        switch (this.code) {
            case 0:
                return "Forward";
            case 1:
                return "Backward";
            default:
                return null;
        }
    }

    public int value() {
        return this.code;
    }
}
