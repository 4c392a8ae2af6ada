package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * VerifyJoinTreeOption objects can be used to specify how the
 * join tree is verified.
 *
 */
public final class VerifyJoinTreeOption {
    public static final int UNKNOWN_CODE = 0;
    public static final int WARN_CODE = 1;
    public static final int DISALLOW_CODE = 2;
    public static final int ALLOW_CODE = 3;

    public static final VerifyJoinTreeOption UNKNOWN 
       = new VerifyJoinTreeOption(UNKNOWN_CODE);
    public static final VerifyJoinTreeOption WARN
       = new VerifyJoinTreeOption(WARN_CODE);
    public static final VerifyJoinTreeOption DISALLOW
       = new VerifyJoinTreeOption(DISALLOW_CODE);
    public static final VerifyJoinTreeOption ALLOW
       = new VerifyJoinTreeOption(ALLOW_CODE);
    
    /** 
     * Private to avoid allocation of unmanaged objects.
     * @param code enumeration code value.
     */
    private VerifyJoinTreeOption(int code) {
        this.code = code;
    }
    
    /**
     * Look up the option for the given names.  <code>UNKNOWN</code>
     * is returned for names not in the table.
     *
     * @param name driver name.
     * @param alias second lookup name.
     * @return a valid VerifyJoinTreeOption object.
     */
    public static VerifyJoinTreeOption fromName(String name, String alias) {
        // Every group holds only a blank name, so a real driver name normally falls through to
        // UNKNOWN.
        Object o = QueryBuilderUtilities.getMappedObject(VerifyJoinTreeOption.nameLookup, name, alias);
        if (o != null) {
            // Group index 0 maps to WARN, 1 to DISALLOW and 2 to ALLOW.
            return VerifyJoinTreeOption.fromCode(((Integer) o).intValue()+1);
        }
        return UNKNOWN;
    }

    /**
     * Static helper function to convert the integer code to a
     * VerifyJoinTreeOption object value.
     *
     * @param code recognized integer code.
     * @return a valid VerifyJoinTreeOption object.
     */
    public static VerifyJoinTreeOption fromCode(int code) throws IndexOutOfBoundsException {
        switch(code) {
            case 0: return UNKNOWN;
            case 1: return WARN;
            case 2: return DISALLOW;
            case 3: return ALLOW;
            // Codes outside 0 to 3 throw instead of falling back to UNKNOWN.
            default: throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Static helper function to validate an integer code
     * for a VerifyJoinTreeOption object.
     *
     * @param code integer code.
     * @return <code>true</code> if valid else <code>false</code>.
     */
    public static boolean isValidCode(int code) {
        return code >=0 && code <=3;
    }

    /** Get the object's integer code. */
    public int getCode() {
        return this.code;
    }

    /** Get string representation */
    public String toString() {
        String s;
        switch(this.code) {
            case WARN_CODE:
                s = "warnVerifyJoinTreeOption";
                break;
            case DISALLOW_CODE:
                s = "disallowVerifyJoinTreeOption";
                break;
            case ALLOW_CODE:
                s = "allowVerifyJoinTreeOption";
                break;
            case UNKNOWN_CODE:
                s = "unknown";
                break;
            default:
                Assert.assertTrue(false);
                s = "";
        }
        return s;
    }

    private final int code;

    /** Names grouped by option; index + 1 is the code. All groups are blank. */
    private static final String[] driverGroup = {
        " ",
        " ",
        " "
    };

    /** Names mapped to their group index. */
    private static HashMap nameLookup = new HashMap();

    static {
        // Must stay below nameLookup so that the map exists when it is filled.
        QueryBuilderUtilities.addListItemsToMap(VerifyJoinTreeOption.driverGroup, VerifyJoinTreeOption.nameLookup);
    }

}
