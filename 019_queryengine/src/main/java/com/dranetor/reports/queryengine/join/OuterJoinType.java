package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * OuterJoinType objects can be used to specify the 
 * outer join mode to be used for ODBC joins.
 *
 */
public final class OuterJoinType {
    public static final int UNKNOWN_CODE = 0;
    public static final int MS_ESC_CODE = 1;
    public static final int NO_ESC_CODE = 2;

    public static final OuterJoinType UNKNOWN 
       = new OuterJoinType(UNKNOWN_CODE);
    public static final OuterJoinType MS_ESC
       = new OuterJoinType(MS_ESC_CODE);
    public static final OuterJoinType NO_ESC
       = new OuterJoinType(NO_ESC_CODE);
    
    /** 
     * Private to avoid allocation of unmanaged objects.
     * @param code enumeration code value.
     */
    private OuterJoinType(int code) {
        this.code = code;
    }

    /**
     * Static helper function to convert the ODBC driver name, e.g.:  
     * <code>ODBC3SQLServer</code> into a OuterJoinType object value.
     * <code>UNKNOWN</code> is returned for names not in the table.
     *
     * @param driverName recognized odbc driver name.
     * @param productName second lookup name.
     * @return a valid OuterJoinType object.
     */
    public static OuterJoinType fromDriverName(String driverName, String productName) {
        // The lookup gives the 0-based group index, so 1 is added to get the code. Example:
        // "ODBC3SQLServer" is in group 1, which maps to code 2, NO_ESC.
        Object o = QueryBuilderUtilities.getMappedObject(OuterJoinType.driverLookup, driverName, productName);
        if (o != null) {
            // A group index past the last code would make fromCode throw
            // IndexOutOfBoundsException.
            return OuterJoinType.fromCode(((Integer) o).intValue()+1);
        }
        return UNKNOWN;
    }

    /**
     * Static helper function to convert the integer code to a OuterJoinType object value.
     *
     * @param code recognized integer code.
     * @return a valid OuterJoinType object.
     */
    public static OuterJoinType fromCode(int code) throws IndexOutOfBoundsException {
        switch(code) {
            case 0: return UNKNOWN;
            case 1: return MS_ESC;
            case 2: return NO_ESC;
            // Codes outside 0 to 2 throw instead of falling back to UNKNOWN; isValidCode can be
            // checked first.
            default: throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Static helper function to validate an integer code
     * for a OuterJoinType object.
     *
     * @param code integer code.
     * @return <code>true</code> if valid else <code>false</code>.
     */
    public static boolean isValidCode(int code) {
        return code >=0 && code <=2;
    }

    /** Get the object's integer code. */
    public int getCode() {
        return this.code;
    }

    /** Get string representation */
    public String toString() {
        String s;
        switch(this.code) {
            case MS_ESC_CODE:
                s = "msOuterJoinEscSeq";
                break;
            case NO_ESC_CODE:
                s = "noOuterJoinEscSeq";
                break;
            case UNKNOWN_CODE:
                s = "unknown";
                break;
            default:
                // Only reachable if the code field holds a value other than the three constants;
                // it asserts and returns an empty string.
                Assert.assertTrue(false);
                s = "";
        }
        return s;
    }

    private final int code;
 
    /** Driver names grouped by outer join type; index + 1 is the code. */
    private static final String[] driverGroups = {
            /* MS_ESC */
            "ODBC3LotusNotes," +
            "ODBC3Default," +
            "W3ODBCCI," +
            "W3ODBCEI," +
            "tod32",

            /* NO_ESC */
            "ODBC3SQLServer," +
            "ODBC3SQLServer65," +
            "vfpodbc," +
            "tdm_odbc," +
            "tdm_odbc0180," +
            "tdm_odbc0200"
    };

    /** Driver names mapped to their group index. */
    private static HashMap driverLookup = new HashMap();

    static {
        // Runs after driverLookup is set; it must stay below that field, or the map would still be
        // null when filled.
        QueryBuilderUtilities.addListItemsToMap(OuterJoinType.driverGroups, OuterJoinType.driverLookup);
    }

}
