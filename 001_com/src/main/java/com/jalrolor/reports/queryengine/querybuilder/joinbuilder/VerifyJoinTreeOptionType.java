/*
 * Holds a fixed set of four option instances, unknown, warn, disallow and allow, each with an int
 * code. Because equals is not overridden, callers compare them by reference. fromName looks names
 * up in a map built once from the separators array and turns the Integer it finds into a code.
 * fromCode, isValidCode and toString switch on the same four codes.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * Used to determine what to do when a query does not have a logical join path set
 */
public final class VerifyJoinTreeOptionType
{
    // code
    public static final int UNKNOWN_CODE    = 0;
    /**
     * The codes run 0 to 3 in declaration order, and fromName depends on this when it adds one to
     * the looked-up Integer.
     */
    public static final int WARN_CODE       = UNKNOWN_CODE + 1;
    public static final int DISALLOW_CODE   = WARN_CODE + 1;
    public static final int ALLOW_CODE      = DISALLOW_CODE + 1;

    // definition
    public static final VerifyJoinTreeOptionType UNKNOWN_OPTION    = new VerifyJoinTreeOptionType(UNKNOWN_CODE);
    public static final VerifyJoinTreeOptionType WARN_OPTION       = new VerifyJoinTreeOptionType(WARN_CODE);
    public static final VerifyJoinTreeOptionType DISALLOW_OPTION   = new VerifyJoinTreeOptionType(DISALLOW_CODE);
    public static final VerifyJoinTreeOptionType ALLOW_OPTION      = new VerifyJoinTreeOptionType(ALLOW_CODE);

    // member variables
    private final int code;

    /**
     * The static block builds lookupMap from this array once, when the class loads, and fromName
     * searches that map with both names it is given.
     */
    private static final String[] separators =
                                        { " ",
                                          " ",
                                          " ",
                                        };

    private static HashMap lookupMap = new HashMap();
    static
    {
        QueryBuilderUtilities.buildIndexMap(separators, lookupMap);
    }

    private VerifyJoinTreeOptionType(int code)
    {
        this.code = code;
    }

    /**
    * Looks up the option for the given option names.
    *
    * @param primaryQueryOptionName    The name of the option
    *
    * @param secondaryQueryOptionName  An alternative option name, or null
    *
    * @returns
    *    the matching VerifyJoinTreeOptionType, or UNKNOWN_OPTION if neither name is recognized
    **/
    public static VerifyJoinTreeOptionType fromName(String primaryQueryOptionName, String secondaryQueryOptionName)
    {
        Object o = null;

        o = QueryBuilderUtilities.findValue(lookupMap, primaryQueryOptionName, secondaryQueryOptionName);
        if ( o != null )
        {
            // A stored 0 becomes WARN_CODE, 1 becomes DISALLOW_CODE and 2 becomes ALLOW_CODE; a
            // stored 3 or more reaches the default branch of fromCode. UNKNOWN_OPTION comes only
            // from the else branch, when neither name is found.
            return fromCode(((Integer)o).intValue()+1);
        }
        else
        {
            return UNKNOWN_OPTION;
        }
    }

    public static VerifyJoinTreeOptionType fromCode(final int code)
    {
        switch (code)
        {
            case UNKNOWN_CODE:
                return UNKNOWN_OPTION;
            case WARN_CODE:
                return WARN_OPTION;
            case DISALLOW_CODE:
                return DISALLOW_OPTION;
            case ALLOW_CODE:
                return ALLOW_OPTION;
            default:
                CrystalAssert.assertTrue(false);
                // Returns a new instance after the assertion call; it equals none of the four
                // constants, so reference checks against them are false.
                return new VerifyJoinTreeOptionType(code);
        }
    }

    /**
     * True only for the four defined codes.
     */
    public static boolean isValidCode(final int code)
    {
        switch (code)
        {
            case UNKNOWN_CODE:
            case WARN_CODE:
            case DISALLOW_CODE:
            case ALLOW_CODE:
                return true;
            default:
                return false;
        }
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        switch (code)
        {
            case UNKNOWN_CODE:
                return "unknown";
            case WARN_CODE:
                return "warnVerifyJoinTreeOption";
            case DISALLOW_CODE:
                return "disallowVerifyJoinTreeOption";
            case ALLOW_CODE:
                return "allowVerifyJoinTreeOption";
            default:
                CrystalAssert.assertTrue(false);
                return "";
        }
    }
} // class VerifyJoinTreeOptionType
