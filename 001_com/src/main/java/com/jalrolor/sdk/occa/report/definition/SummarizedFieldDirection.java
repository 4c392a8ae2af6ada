package com.jalrolor.sdk.occa.report.definition;

/**
 * Summary direction.
 */
public class SummarizedFieldDirection {

    // private constructor
    private SummarizedFieldDirection(int in) {
        // Only the two constants below are built, so directions can be compared with ==.
        this.directionValue = in;
    }

    public static final int _vertical = 0;

    public static final int
            _horizontal = 1;

    public static final SummarizedFieldDirection vertical = new SummarizedFieldDirection(_vertical);

    public static final SummarizedFieldDirection horizontal = new SummarizedFieldDirection(
            _horizontal);

    // The numeric value of this direction.
    private int directionValue = 0;

    /**
     * Translate a java.int back into an SummarizedFieldDirection enumeration.
     *
     * @param input_directionValue java.int
     * @return SummarizedFieldDirection enum
     */
    public static final SummarizedFieldDirection from_int(int input_directionValue) {
        // Values outside 0..1 throw IndexOutOfBoundsException.
        switch (input_directionValue) {
        case _vertical:
            return vertical;
        case _horizontal:
            return horizontal;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Translate an exact string back into a SummarizedFieldDirection enumeration.
     *
     * @param input_string java.lang.String
     * @return SummarizedFieldDirection enum
     */
    public static final SummarizedFieldDirection from_string(String input_string) {
        // Matching is case-sensitive, and an unknown string throws IndexOutOfBoundsException,
        // unlike the IllegalArgumentException used for condition formula types.
        if (input_string.equals("Vertical"))
            return vertical;
        else if (input_string.equals("Horizontal"))
            return horizontal;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Turns the value into a textual representation.
     *
     * @return java.lang.String
     */
    public String toString() {
        switch (directionValue) {
        case _vertical:
            return "Vertical";
        case _horizontal:
            return "Horizontal";
        default:
            return null;
        }
    }

    /**
     * Translate this enum into a java.int value.
     *
     * @return java.int
     */
    public int value() {
        return this.directionValue;
    }
}
