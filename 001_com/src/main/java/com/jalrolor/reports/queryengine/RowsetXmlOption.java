/*
 * Defines option codes for rowset XML output as separate bit values, plus shared instances for the
 * four nonzero codes; the private constructor means these four static instances are the only ones
 * that exist.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class RowsetXmlOption
{
    /**
     * The codes are distinct powers of two, so they can be combined with bitwise OR.
     */
    public static final int NONE = 0;
    public static final int INCLUDE_SCHEMA = 1;
    public static final int INCLUDE_DATA = 2;
    public static final int INCLUDE_ROW_NUMBERS = 4;
    public static final int INCLUDE_CHILD_ROWSETS = 8;
    public static final RowsetXmlOption SCHEMA_OPTION;
    public static final RowsetXmlOption DATA_OPTION;
    public static final RowsetXmlOption ROW_NUMBERS_OPTION;
    public static final RowsetXmlOption CHILD_ROWSETS_OPTION;
    private final int value;
    
    private RowsetXmlOption(final int value) {
        this.value = value;
    }
    
    /**
     * Accepts only single codes; a combination such as 3 (schema plus data) returns false.
     */
    public static boolean isValidOption(final int n) {
        switch (n) {
            case 0: {
                return true;
            }
            case 1: {
                return true;
            }
            case 2: {
                return true;
            }
            case 4: {
                return true;
            }
            case 8: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public int getValue() {
        return this.value;
    }
    
    @Override
    public String toString() {
        // Gives the name for a single code; any other value trips the assertion and gives an empty
        // string.
        switch (this.value) {
            case 0: {
                return "default";
            }
            case 1: {
                return "includeSchema";
            }
            case 2: {
                return "includeData";
            }
            case 4: {
                return "includeRowNumbers";
            }
            case 8: {
                return "includeChildRowsets";
            }
            default: {
                CrystalAssert.assertTrue(false);
                return "";
            }
        }
    }
    
    static {
        SCHEMA_OPTION = new RowsetXmlOption(1);
        DATA_OPTION = new RowsetXmlOption(2);
        ROW_NUMBERS_OPTION = new RowsetXmlOption(4);
        CHILD_ROWSETS_OPTION = new RowsetXmlOption(8);
    }
}
