package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/// <summary>
/// Safe enum type
/// </summary>
public final class VerifyJoinTreeOptionType
{
    // integers that are used to create instances, not
    // identifiers themselves
    public static final int _unknown = 0;
    /**
     * fromInt returns the shared instance for 0 to 3, so == comparison works for those. An
     * out-of-range value gets a fresh instance that equals none of them.
     */
    public static final int _warnVerifyJoinTreeOption = 1;
    public static final int _disallowVerifyJoinTreeOption = 2;
    public static final int _allowVerifyJoinTreeOption = 3;
    // singleton instances for identifiers
    public static final VerifyJoinTreeOptionType unknown = new VerifyJoinTreeOptionType(_unknown);
    public static final VerifyJoinTreeOptionType warnVerifyJoinTreeOption = new VerifyJoinTreeOptionType(_warnVerifyJoinTreeOption);
    public static final VerifyJoinTreeOptionType disallowVerifyJoinTreeOption = new VerifyJoinTreeOptionType(_disallowVerifyJoinTreeOption);
    public static final VerifyJoinTreeOptionType allowVerifyJoinTreeOption = new VerifyJoinTreeOptionType(_allowVerifyJoinTreeOption);
    // strings for externalization 
    private final static String[] names = { " ", " ", " " };
    // map for externalization
    private static HashMap<String,Integer> nameMap = new HashMap<String,Integer>();
    // populate map for externalization
    static
    {
        // The map is filled once at class load. The order of names must follow the constants,
        // since a lookup result is shifted by one.
        QueryBuilderUtilities.addListItemsToMap(names, nameMap);
    }

    // the integer value for this instance
    private final int value;
    
    /// <summary>
    /// Constructor for safe enum type
    /// </summary>
    /// <param name="v">value</param>
    private VerifyJoinTreeOptionType(int v)
    {
        value = v;
    }

    /// <summary>
    /// Get instance for passed-in name
    /// </summary>
    /// <param name="name">String representation</param>
    /// <param name="supportedVersions">Passed to the map lookup</param>
    /// <returns>Instance, or unknown if not recognized</returns>
    public static VerifyJoinTreeOptionType getVerifyJoinTreeOptionType(String name, String supportedVersions)
    {
        // The mapped ordinal is shifted by one so _unknown is skipped; an ordinal of 0 yields
        // warnVerifyJoinTreeOption.
        Integer ordinal = QueryBuilderUtilities.getMappedObject(nameMap, name, supportedVersions);
        
        // An unrecognised name yields unknown rather than an exception.
        if (ordinal != null)
            return fromInt(ordinal.intValue()+1);
        else
            return unknown;
    }

    /// <summary>
    /// Get instance for passed-in integer
    /// </summary>
    /// <param name="v">Integer representation</param>
    /// <returns>Instance if valid value, assert false otherwise</returns>
    public static VerifyJoinTreeOptionType fromInt(int v)
    {
        switch(v)
        {
            case _unknown:
                return unknown;
            case _warnVerifyJoinTreeOption:
                return warnVerifyJoinTreeOption;
            case _disallowVerifyJoinTreeOption:
                return disallowVerifyJoinTreeOption;
            case _allowVerifyJoinTreeOption:
                return allowVerifyJoinTreeOption;

            // an invalid value still builds an object,
            // but asserts false
            default:
                // After the assertion an object is still returned, and its value() echoes v.
                CrystalAssert.ASSERT(false);
                return new VerifyJoinTreeOptionType(v);
        }
    }

    /// <summary>
    /// Check whether passed-in value is valid instance identifier
    /// </summary>
    /// <param name="v">Value to check</param>
    /// <returns>true implies valid, false implies not</returns>
    public static boolean isValidValue(int v)
    {
        // True for exactly 0 to 3. Checking this first avoids the assertion in fromInt.
        switch(v)
        {
            case _unknown:
            case _warnVerifyJoinTreeOption:
            case _disallowVerifyJoinTreeOption:
            case _allowVerifyJoinTreeOption:
                return true;

            default:
                return false;
        }
    }

    /// <summary>
    /// Get the integer value of this instance
    /// </summary>
    /// <returns>Corresponding integer</returns>
    public int value()
    {
        return value;
    }


    /// <summary>
    /// Get the identifying string for this instance
    /// </summary>
    /// <returns>Identifying string</returns>
    public String toString()
    {
        switch(value)
        {
            case _unknown:
                return "unknown";

            case _warnVerifyJoinTreeOption:
                return "warnVerifyJoinTreeOption";

            case _disallowVerifyJoinTreeOption:
                return "disallowVerifyJoinTreeOption";

            case _allowVerifyJoinTreeOption:
                return "allowVerifyJoinTreeOption";

            default:
                // Out-of-range values give an empty string after the assertion.
                CrystalAssert.ASSERT(false);
                return "";
        }
    }

}
