/*
 * Maps a connection name and major version to the separator kind used after catalog and schema
 * qualifiers, returned as one of four shared constants. Two static tables of comma-joined
 * connection names are loaded into hash maps once, at class initialization. The two lookup methods
 * search those maps through QueryBuilderUtilities and pass the found value, plus one, to fromInt.
 * A connection with no mapping yields unknown. The int constants mirror the instance values so
 * callers can switch on value().
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class QualifierSeparatorCharType
{

    private QualifierSeparatorCharType(int value)
    {
        this.value = value;
    }

    public static QualifierSeparatorCharType getCatalogSeparatorCharType(String connectionName, String connectionMajorVersion)
    {
        // Null means no mapping. A found value is shifted by one, so a mapped 0 becomes dot and a
        // mapped 2 becomes colon.
        Integer val = QueryBuilderUtilities.getMappedObject(catalogSeparatorMap, connectionName, connectionMajorVersion);
        if(val != null)
            return fromInt(val.intValue() + 1);
        else
            return unknown;
    }

    public static QualifierSeparatorCharType getSchemaSeparatorCharType(String connectionName, String connectionMajorVersion)
    {
        Integer val = QueryBuilderUtilities.getMappedObject(schemaSeparatorMap, connectionName, connectionMajorVersion);
        if(val != null)
            return fromInt(val.intValue() + 1);
        else
            return unknown;
    }

    /**
     * Returns the shared constant for 0 to 3. Any other value raises CrystalAssert.ASSERT(false)
     * and then yields a new instance holding that value, which is not identical to any constant.
     */
    public static QualifierSeparatorCharType fromInt(int value)
    {
        switch(value)
        {
        case 0: // '\0'
            return unknown;

        case 1: // '\001'
            return dot;

        case 2: // '\002'
            return atSign;

        case 3: // '\003'
            return colon;
        }
        CrystalAssert.ASSERT(false);
        return new QualifierSeparatorCharType(value);
    }

    /**
     * Accepts exactly the values that fromInt maps to a shared constant.
     */
    public static boolean isValidValue(int value)
    {
        switch(value)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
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
            return "dot";

        case 2: // '\002'
            return "atSign";

        case 3: // '\003'
            return "colon";
        }
        // Values outside 0 to 3 can only come from the fallback instance built in fromInt; they
        // assert and print as an empty string.
        CrystalAssert.ASSERT(false);
        return "";
    }

    public static final int _unknown = 0;
    public static final int _dot = 1;
    public static final int _atSign = 2;
    public static final int _colon = 3;
    public static final QualifierSeparatorCharType unknown = new QualifierSeparatorCharType(0);
    public static final QualifierSeparatorCharType dot = new QualifierSeparatorCharType(1);
    public static final QualifierSeparatorCharType atSign = new QualifierSeparatorCharType(2);
    public static final QualifierSeparatorCharType colon = new QualifierSeparatorCharType(3);
    private final int value;
    private static final String catalogSeparatorStrings[] = {
        "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeSybase,ODBC3Sybase,NativeAccess,ODBC3Access,NativeDB2,ODBC3DB2,NativeLotusNotes,ODBC3LotusNotes,ODBC3Sybase11,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL", "NativeOracle,ODBC3Oracle,ODBC3Oracle9", "NativeInformix,ODBC3Informix"
    };
    private static final String schemaSeparatorStrings[] = {
        "*", " ", " "
    };
    /**
     * Filled only by the static block below, which runs after these field initializers because
     * static initialization follows textual order.
     */
    private static HashMap<String, Integer> catalogSeparatorMap = new HashMap<String, Integer>();
    private static HashMap<String, Integer> schemaSeparatorMap = new HashMap<String, Integer>();

    static 
    {
        QueryBuilderUtilities.addListItemsToMap(catalogSeparatorStrings, catalogSeparatorMap);
        QueryBuilderUtilities.addListItemsToMap(schemaSeparatorStrings, schemaSeparatorMap);
    }
}
