package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/// <summary>
/// Safe enum type
/// </summary>
public final class FullyQualifiedNameOptionType
{
    // integers that are used to create instances, not
    // identifiers themselves
    public static final int _unknown = 0;
    /**
     * fromInt returns the shared instance for 0 and 1, so == comparison works for those. Other
     * values get a fresh instance that equals neither.
     */
    public static final int _doNotUseFullyQualifiedName = 1;
    // singleton instances for identifiers
    public static final FullyQualifiedNameOptionType unknown = new FullyQualifiedNameOptionType(_unknown);
    public static final FullyQualifiedNameOptionType doNotUseFullyQualifiedName = new FullyQualifiedNameOptionType(_doNotUseFullyQualifiedName);
    // strings for externalization 
    private final static String[] names = { " " };
    // map for externalization
    private static HashMap<String,Integer> nameMap = new HashMap<String,Integer>();
    // populate map for externalization
    static
    {
        // The map is filled once at class load. The position in names is offset by one from the
        // constant it yields.
        QueryBuilderUtilities.addListItemsToMap(names, nameMap);
    }

    // the integer value for this instance
    private final int value;
    
    /// <summary>
    /// Constructor for safe enum type
    /// </summary>
    /// <param name="v">value</param>
    private FullyQualifiedNameOptionType(int v)
    {
        value = v;
    }

    /// <summary>
    /// Get instance for passed-in name
    /// </summary>
    /// <param name="name">String representation</param>
    /// <param name="supportedVersions">Passed to the map lookup</param>
    /// <returns>Instance, or unknown if not recognized</returns>
    public static FullyQualifiedNameOptionType getFullyQualifiedNameOptionType(String name, String supportedVersions)
    {
        // The mapped ordinal is shifted by one so _unknown is skipped; an ordinal of 0 yields
        // doNotUseFullyQualifiedName.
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
    public static FullyQualifiedNameOptionType fromInt(int v)
    {
        switch(v)
        {
            case _unknown:
                return unknown;
            case _doNotUseFullyQualifiedName:
                return doNotUseFullyQualifiedName;

            // an invalid value still builds an object,
            // but asserts false
            default:
                // After the assertion an object is still returned, and its value() echoes v.
                CrystalAssert.ASSERT(false);
                return new FullyQualifiedNameOptionType(v);
        }
    }

    /// <summary>
    /// Check whether passed-in value is valid instance identifier
    /// </summary>
    /// <param name="v">Value to check</param>
    /// <returns>true implies valid, false implies not</returns>
    public static boolean isValidValue(int v)
    {
        // True only for 0 and 1. Checking this first avoids the assertion in fromInt.
        switch(v)
        {
            case _unknown:
            case _doNotUseFullyQualifiedName:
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

            case _doNotUseFullyQualifiedName:
                return "doNotUseFullyQualifiedName";

            default:
                // This is the Java assert, active only when assertions are enabled, unlike the
                // CrystalAssert used in fromInt.
                assert(false);
                return "";
        }
    }

}
