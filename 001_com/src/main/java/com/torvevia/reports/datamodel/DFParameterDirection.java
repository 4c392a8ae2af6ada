/*
 * Shared constants for a parameter's direction, each carrying an int code from 0 to 5. fromCode
 * maps a stored code back to the matching shared instance, so known directions can be compared
 * with ==.
 */
package com.torvevia.reports.datamodel;

public class DFParameterDirection {
    public static final int UNKNOWN_CODE = 0;
    public static final int INPUT_CODE = 1;
    public static final int OUTPUT_CODE = 2;
    public static final int INPUT_OUTPUT_CODE = 3;
    public static final int RETURN_VALUE_CODE = 4;
    public static final int UNSPECIFIED_CODE = 5;

    public static final DFParameterDirection UNKNOWN = new DFParameterDirection(0);
    public static final DFParameterDirection INPUT = new DFParameterDirection(1);
    public static final DFParameterDirection OUTPUT = new DFParameterDirection(2);
    public static final DFParameterDirection INPUT_OUTPUT = new DFParameterDirection(3);
    public static final DFParameterDirection RETURN_VALUE = new DFParameterDirection(4);
    public static final DFParameterDirection UNSPECIFIED = new DFParameterDirection(5);

    private int code = 0;

    /**
     * Private, so apart from fromCode's fallback the six constants are the only instances.
     */
    private DFParameterDirection(int code) {
        this.code = code;
    }

    public static final DFParameterDirection fromCode(int code) {
        switch(code) {
        case 0:
            return UNKNOWN;
        case 1:
            return INPUT;
        case 2:
            return OUTPUT;
        case 3:
            return INPUT_OUTPUT;
        case 4:
            return RETURN_VALUE;
        case 5:
            return UNSPECIFIED;
        // An unknown code trips the assertion when assertions are enabled. Otherwise a new
        // instance is returned that keeps the code (fromCode(9).getCode() is 9) but is not == to
        // any constant, since equals is not overridden.
        default:
            assert (false);
            return new DFParameterDirection(code);
        }
    }

    public int getCode() {
        return this.code;
    }
}
