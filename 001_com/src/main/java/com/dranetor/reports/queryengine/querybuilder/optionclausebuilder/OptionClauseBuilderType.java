/*
 * Maps a connection name and major version to an option clause builder kind, which is either
 * unknown or the SQL Server one. A single static table entry lists the connections that get the
 * SQL Server kind. It is loaded into a hash map at class initialization and looked up through
 * QueryBuilderUtilities, and the found value is shifted by one before fromInt.
 */
package com.dranetor.reports.queryengine.querybuilder.optionclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class OptionClauseBuilderType
{

    private OptionClauseBuilderType(int value)
    {
        this.value = value;
    }

    public static OptionClauseBuilderType getOptionClauseBuilderType(String connectionName, String connectionMajorVersion)
    {
        // A mapped 0 becomes sqlServerOptionClauseBuilder; any unmapped connection yields unknown.
        Integer val = QueryBuilderUtilities.getMappedObject(optionClauseBuilderMap, connectionName, connectionMajorVersion);
        if(val != null)
            return fromInt(val.intValue() + 1);
        else
            return unknown;
    }

    public static OptionClauseBuilderType fromInt(int value)
    {
        switch(value)
        {
        case 0: // '\0'
            return unknown;

        case 1: // '\001'
            return sqlServerOptionClauseBuilder;
        }
        // This is a Java assert, so it fires only when assertions are enabled. Otherwise an
        // out-of-range value silently gets a new instance that matches no constant.
        assert false;
        return new OptionClauseBuilderType(value);
    }

    public static boolean isValidValue(int value)
    {
        switch(value)
        {
        case 0: // '\0'
        case 1: // '\001'
            return true;
        }
        return false;
    }

    public int value()
    {
        return value;
    }

    @Override
    public String toString()
    {
        switch(value)
        {
        case 0: // '\0'
            return "unknown";

        case 1: // '\001'
            return "sqlServerOptionClauseBuilder";
        }
        // Likewise checked only when assertions are enabled; unmatched values print as an empty
        // string.
        assert false;
        return "";
    }

    public static final int _unknown = 0;
    public static final int _sqlServerOptionClauseBuilder = 1;
    public static final OptionClauseBuilderType unknown = new OptionClauseBuilderType(0);
    public static final OptionClauseBuilderType sqlServerOptionClauseBuilder = new OptionClauseBuilderType(1);
    private final int value;
    private static final String optionClauseBuilderStrings[] = {
        "NativeSQLServer,ODBC3SQLServer"
    };
    private static HashMap<String, Integer> optionClauseBuilderMap = new HashMap<String, Integer>();

    static 
    {
        QueryBuilderUtilities.addListItemsToMap(optionClauseBuilderStrings, optionClauseBuilderMap);
    }
}
