/*
 * Gives the two directions for showing a summarized field as singleton constants with int codes.
 * The from_int, from_string, toString and value methods convert between an instance, its code and
 * its text name.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Specify how to display the summarized field
 */
public class SummarizedFieldDirection {
    public static final int _vertical = 0;
    public static final int _horizontal = 1;
    public static final SummarizedFieldDirection vertical = new SummarizedFieldDirection(_vertical);
    public static final SummarizedFieldDirection horizontal = new SummarizedFieldDirection(_horizontal);

    private int code = 0;

    private SummarizedFieldDirection(int code) {
        this.code = code;
    }

    public static final SummarizedFieldDirection from_int(int i) {
        switch (i) {
            case _vertical:
                return vertical;
            case _horizontal:
                return horizontal;
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    /**
     * Matching is exact and case-sensitive, so "vertical" throws IndexOutOfBoundsException just as
     * any other unknown text does.
     */
    public static final SummarizedFieldDirection from_string(String s) {
        if (s.equals("Vertical")) return vertical;
        if (s.equals("Horizontal")) return horizontal;
        throw new IndexOutOfBoundsException();
    }


    public String toString() {
        switch (this.code) {
            case _vertical:
                return "Vertical";
            case _horizontal:
                return "Horizontal";
            default:
                return null;
        }
    }

    public int value() {
        return this.code;
    }
}
