/*
 * Shared constants for table kinds, each with an int code from 0 to 7. fromCode turns a stored
 * code back into its shared instance, and toString gives a fixed camel-case label for it.
 */
package com.torvevia.reports.datamodel;

public final class DFTableType {
    public static final int UNKNOWN_CODE = 0;
    public static final int BASE_TABLE_CODE = 1;
    public static final int VIEW_CODE = 2;
    public static final int SYSTEM_TABLE_CODE = 3;
    public static final int SYNONYM_CODE = 4;
    public static final int STORED_PROC_CODE = 5;
    public static final int ALIAS_CODE = 6;
    public static final int ROWSET_TABLE_CODE = 7;
    public static final DFTableType UNKNOWN = new DFTableType(0);
    public static final DFTableType BASE_TABLE = new DFTableType(1);
    public static final DFTableType VIEW = new DFTableType(2);
    public static final DFTableType SYSTEM_TABLE = new DFTableType(3);
    public static final DFTableType SYNONYM = new DFTableType(4);
    public static final DFTableType STORED_PROC = new DFTableType(5);
    public static final DFTableType ALIAS = new DFTableType(6);
    public static final DFTableType ROWSET_TABLE = new DFTableType(7);
    /**
     * Set only by the private constructor; getCode and toString both read it.
     */
    private int code = 0;

    private DFTableType(int code) {
        this.code = code;
    }

    public static final DFTableType fromCode(int code) {
        switch(code) {
        case 0:
            return UNKNOWN;
        case 1:
            return BASE_TABLE;
        case 2:
            return VIEW;
        case 3:
            return SYSTEM_TABLE;
        case 4:
            return SYNONYM;
        case 5:
            return STORED_PROC;
        case 6:
            return ALIAS;
        case 7:
            return ROWSET_TABLE;
        // With assertions off, a code outside 0 to 7 yields a new, unshared instance that keeps
        // the code, so == against the constants fails for it.
        default:
            assert (false);
            return new DFTableType(code);
        }
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Labels are fixed text matched on the code; fromCode(7).toString() is "rowsetTable".
     */
    @Override
    public String toString() {
        switch(this.code) {
        case 0:
            return "unknown";
        case 1:
            return "baseTable";
        case 2:
            return "view";
        case 3:
            return "systemTable";
        case 4:
            return "synonym";
        case 5:
            return "storedProc";
        case 6:
            return "alias";
        case 7:
            return "rowsetTable";
        // Only a fallback instance from fromCode can reach here, and it prints as an empty string.
        default:
            return "";
        }
    }
}
