/*
 * Type-safe enumeration of two page-number formats, TSLV and RAW, each a single shared instance
 * that holds an int code. fromCode and fromName return those instances, so formats can be compared
 * with ==, and toString gives back the name that fromName accepts.
 */
package com.jalrolor.proxy.remoteagent;

/**
 * format of embedded page number in page access
 */
public final class FetchPageNumberFormat {
    public static final int TSLV_CODE = 0;
    public static final int RAW_CODE = 1;

    public final static FetchPageNumberFormat TSLV = new FetchPageNumberFormat(TSLV_CODE);
    public final static FetchPageNumberFormat RAW = new FetchPageNumberFormat(RAW_CODE);

    private int code = TSLV_CODE;

    private FetchPageNumberFormat(int code) {
        this.code = code;
    }

    public final static FetchPageNumberFormat fromCode(int code) {
        switch (code) {
            case TSLV_CODE:
                return TSLV;
            case RAW_CODE:
                return RAW;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Matching is exact and case-sensitive; a null name yields null, while any other unknown name
     * throws IndexOutOfBoundsException, as an unknown code does in fromCode.
     */
    public final static FetchPageNumberFormat fromName(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals("TSLV")) {
            return TSLV;
        } else if (name.equals("RAW")) {
            return RAW;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString() {
        switch (code) {
            case TSLV_CODE:
                return "TSLV";
            case RAW_CODE:
                return "RAW";
            default:
                // No instance reaches this branch, because the private constructor is called only
                // with the two known codes.
                return null;
        }
    }

    public int getCode() {
        return code;
    }
}
