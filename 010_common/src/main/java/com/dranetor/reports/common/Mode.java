/*
 * Closed set of six mode values, each tied to an int code from -1 to 4. The private constructor
 * means only the static instances exist, so modes can be compared with ==. fromCode maps a code
 * back to its shared instance and getCode goes the other way.
 */
package com.dranetor.reports.common;

public final class Mode
{
    public static final int UNSPECIFIED_CODE = -1;
    public static final int NONE_CODE = 0;
    public static final int SINGLE_CODE = 1;
    public static final int DOUBLE_CODE = 2;
    public static final int TRIPLE_CODE = 3;
    public static final int QUAD_CODE = 4;
    public static final Mode UNSPECIFIED;
    public static final Mode NONE;
    public static final Mode SINGLE;
    public static final Mode DOUBLE;
    public static final Mode TRIPLE;
    public static final Mode QUAD;
    private int code;
    
    private Mode(final int code) {
        this.code = -1;
        this.code = code;
    }
    
    /**
     * Codes outside -1..4 throw IndexOutOfBoundsException rather than returning null; fromCode(2)
     * gives DOUBLE.
     */
    public static final Mode fromCode(final int code) throws IndexOutOfBoundsException {
        switch (code) {
            case -1: {
                return Mode.UNSPECIFIED;
            }
            case 0: {
                return Mode.NONE;
            }
            case 1: {
                return Mode.SINGLE;
            }
            case 2: {
                return Mode.DOUBLE;
            }
            case 3: {
                return Mode.TRIPLE;
            }
            case 4: {
                return Mode.QUAD;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    public int getCode() {
        return this.code;
    }
    
    static {
        UNSPECIFIED = new Mode(-1);
        NONE = new Mode(0);
        SINGLE = new Mode(1);
        DOUBLE = new Mode(2);
        TRIPLE = new Mode(3);
        QUAD = new Mode(4);
    }
}
