package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * Where Clause Builder Type table
 */
public final class WhereClauseBuilderType
{
    public static final int _unknown = 0;
    public static final int _sybaseWhereClauseBuilder = 1; 
    public static final int _sforceWhereClauseBuilder = 2; 
    public static final int _adodotnetWhereClauseBuilder = 3; 

    public static final WhereClauseBuilderType unknown = new WhereClauseBuilderType(_unknown);
    public static final WhereClauseBuilderType sybaseWhereClauseBuilder = new WhereClauseBuilderType(_sybaseWhereClauseBuilder);
    public static final WhereClauseBuilderType sforceWhereClauseBuilder = new WhereClauseBuilderType(_sforceWhereClauseBuilder);
    public static final WhereClauseBuilderType adodotnetWhereClauseBuilder = new WhereClauseBuilderType(_adodotnetWhereClauseBuilder);  
    
    // option names; the first entry is used when no option applies
    public static final String[] whereOptionName = {
        " ",
        "DoNotUseNotForRangeAndMultipleValues"
        
    };
       
    private WhereClauseBuilderType(int intVal)
    {
        this.intVal = intVal;
    }
    
    private final int intVal;
    
    /*
     * the targets recognized for each clause builder.
     * Entry at index n corresponds to the builder type with value n + 1.
     */
    private static final String[] whereClauseBuilderList = {
    "NativeSybase,ODBC3Sybase",
    "NativeSForce",
    "ADODOTNET"
    };      
    
    /*
     * the registry paths used as a substitute for actual targets
     * when determining the clause builder to be instantiated
     */  
    private static final String[] regWhereClauseBuilderList = {
    "Javaserver-configuration.QueryBuilder.WhereClauseBuilder.SybaseWhereClauseBuilder",
    "Javaserver-configuration.QueryBuilder.WhereClauseBuilder.SForceWhereClauseBuilder",
    "Javaserver-configuration.QueryBuilder.WhereClauseBuilder.ADODOTNETWhereClauseBuilder"
    };
    
    /*
     * targets that need a customization of the where clause builder.
     * Entry at index n corresponds to whereOptionName[n + 1].
     */
    private static final String[] whereClauseOptionNameList = {
    "SOVDBC32"
    };
    
    /*
     * the registry paths used as a substitute for actual where clause customization options.
     */
    private static final String[] regwhereClauseOptionNameList = {
    "Javaserver-configuration.QueryBuilder.WhereClauseBuilder.DoNotUseNotForRangeAndMultipleValues"
    };
    
    private static HashMap<String, Integer> whereClauseBuilderMap = new HashMap<>();
    private static HashMap<String, Integer> whereClauseOptionNameMap = new HashMap<>();
    
    // returned when no option applies to the target
    private static final String DEFAULT_NO_OPTION_NAME = " ";
      
    /**
     * Target lists are added before registry lists for each map. Any key present in both ends up
     * with the registry entry's index, as far as the map's put semantics apply.
     */
    static
    {
         QueryBuilderUtilities.addListItemsToMap(whereClauseBuilderList, whereClauseBuilderMap);
         QueryBuilderUtilities.addRegListItemsToMap(regWhereClauseBuilderList, whereClauseBuilderMap);
         QueryBuilderUtilities.addListItemsToMap(whereClauseOptionNameList, whereClauseOptionNameMap);
         QueryBuilderUtilities.addRegListItemsToMap(regwhereClauseOptionNameList, whereClauseOptionNameMap);
    }
    
    /**
     * 
     * @param queryTarget
     * @param defaultQueryTarget
     * @return the where clause builder type mapped to the target or the default target,
     * or unknown if none is mapped
     */
    public static WhereClauseBuilderType getWhereClauseBuilderType(String queryTarget, String defaultQueryTarget)
    {
        Integer indexObj = 
            QueryBuilderUtilities.getMappedObject(whereClauseBuilderMap, queryTarget, defaultQueryTarget);
        if (indexObj != null)
            return fromInt((indexObj.intValue() + 1));
        else
            return unknown;
    }
    
    /**
     * 
     * @param queryTarget
     * @param defaultQueryTarget
     * @return the where clause option name mapped to the target or the default target,
     * or the default option name if none is mapped
     */    
    public static String getWhereClauseOptionName(String queryTarget, String defaultQueryTarget)
    {
        Integer indexObj = 
            QueryBuilderUtilities.getMappedObject(whereClauseOptionNameMap, queryTarget, defaultQueryTarget);
        if (indexObj != null)
            return whereOptionName[indexObj.intValue() + 1];
        else
            return DEFAULT_NO_OPTION_NAME;
    }
    
    public static WhereClauseBuilderType fromInt(int i)
    {
        switch(i)
        {
        case _unknown:
            return unknown;
                    
        case _sybaseWhereClauseBuilder:
            return sybaseWhereClauseBuilder;
                    
        case _sforceWhereClauseBuilder:
        	return sforceWhereClauseBuilder;
        
        case _adodotnetWhereClauseBuilder:
        	return adodotnetWhereClauseBuilder;
        
        // Unknown values trip the assertion when assertions are enabled. Otherwise a new, unshared
        // instance is returned, so comparing types by reference fails for such values.
        default:
            assert false;
            return new WhereClauseBuilderType(i);
        }
    }
    
    public static boolean isValidValue(int i)
    {
        switch (i)
        {
 
        case _unknown:
        case _sybaseWhereClauseBuilder:
       	case _sforceWhereClauseBuilder:
        case _adodotnetWhereClauseBuilder:
            return true;
        default:
            return false;
        }    
    }
    
    public int value()
    {
        return intVal;
    }
    
    @Override
    public String toString()
    {
        switch(intVal)
        {
        case _unknown:
            return "unknown";
                    
        case _sybaseWhereClauseBuilder:
            return "sybaseWhereClauseBuilder";
            
        case _sforceWhereClauseBuilder:
            return "sforceWhereClauseBuilder";

        case _adodotnetWhereClauseBuilder:
            return "adodotnetWhereClauseBuilder";

                
        // Values outside the known set print as an empty string when assertions are disabled.
        default:
            assert false;
            return "";
        }
    }


}
