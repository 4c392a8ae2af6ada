/*
 * Lists the kinds of stored-procedure clause builder as a fixed set of shared instances, each
 * wrapping an int code from 0 to 8. A driver name becomes a type by being looked up in a map that
 * is built once, when the class loads, from the driverNames table; a name that is not found gives
 * unknown. fromInt turns a code back into its shared instance, isValidValue checks a code, and
 * toString returns the constant's name. Known codes always yield the same instances, so those can
 * be compared with ==.
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class StoredProcedureClauseBuilderType
{
    /**
     * The codes run without gaps from 0 to 8. fromInt, isValidValue and toString each switch over
     * all nine, so a new code needs a case in all three.
     */
    public static final int _unknown = 0;
    public static final int _defaultStoredProcedureClauseBuilder = 1;
    public static final int _sqlServerStoredProcedureClauseBuilder = 2;
    public static final int _informixStoredProcedureClauseBuilder = 3;
    public static final int _oracleStoredProcedureClauseBuilder = 4;
    public static final int _sybaseStoredProcedureClauseBuilder = 5;
    public static final int _accessStoredProcedureClauseBuilder = 6;
    public static final int _db2StoredProcedureClauseBuilder = 7;
    public static final int _psftStoredProcedureClauseBuilder = 8;

    /**
     * Shared instances returned by fromInt. The private constructor stops callers from creating
     * others; fromInt's fallback branch is the only other place that does.
     */
    public static final StoredProcedureClauseBuilderType unknown = new StoredProcedureClauseBuilderType(_unknown);
    public static final StoredProcedureClauseBuilderType defaultStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_defaultStoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType sqlServerStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_sqlServerStoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType informixStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_informixStoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType oracleStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_oracleStoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType sybaseStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_sybaseStoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType accessStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_accessStoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType db2StoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_db2StoredProcedureClauseBuilder);
    public static final StoredProcedureClauseBuilderType psftStoredProcedureClauseBuilder = new StoredProcedureClauseBuilderType(_psftStoredProcedureClauseBuilder);

    private final int value;

    private StoredProcedureClauseBuilderType(int i)
    {
        this.value = i;
    }

    /**
     * Each row is a comma-separated list of driver names that share one builder type. The rows
     * follow the type codes in order, with the first row for the default code and the last for the
     * psft code, so inserting or reordering rows changes which type a driver name resolves to.
     */
    private static final String[] driverNames =
    {
        "ODBC3SQLServer,ODBC3SQLServer65,ODBC3Access,ODBC3Oracle,ODBC3Oracle9,ODBC3DB2,ODBC3LotusNotes,ODBC2Default,ODBC3Default,ADODefault,ODBC3MySQL",
        "NativeSQLServer,NativeSQLServer65",
        "NativeInformix,ODBC3Informix",
        "NativeOracle,Oracle JDBC driver",
        "NativeSybase,ODBC3Sybase,ODBC3Sybase11",
        "NativeAccess",
        "NativeDB2",
        "PSQODB32"
    };

    /**
     * Filled once by the static block below and only read after that.
     */
    private static HashMap<String, Integer> typeByDriverName = new HashMap<String, Integer>();

    /**
     * Static initializers run in source order, so driverNames and the empty map already exist when
     * this block fills the map.
     */
    static
    {
        QueryBuilderUtilities.addListItemsToMap(driverNames, typeByDriverName);
    }

    public static StoredProcedureClauseBuilderType getStoredProcedureClauseBuilderType(String driverName, String tableSeparator)
    {
        // The driver name and tableSeparator are both passed to the lookup; a null result means
        // the driver name was not found in the table.
        Integer storedProcedureClauseBuilderTypeObj = QueryBuilderUtilities.getMappedObject(typeByDriverName, driverName, tableSeparator);

        if(storedProcedureClauseBuilderTypeObj != null)
        {
            // Adding 1 turns the stored value into a type code, so a stored 0 resolves to the
            // default builder and a stored 7 to the psft builder.
            return fromInt(storedProcedureClauseBuilderTypeObj.intValue() + 1);
        }

        // Driver names that are not mapped fall back to the shared unknown instance instead of
        // null.
        return unknown;
    }

    public static StoredProcedureClauseBuilderType fromInt(int i)
    {
        switch(i)
        {
            case _unknown:
                return unknown;
            case _defaultStoredProcedureClauseBuilder:
                return defaultStoredProcedureClauseBuilder;
            case _sqlServerStoredProcedureClauseBuilder:
                return sqlServerStoredProcedureClauseBuilder;
            case _informixStoredProcedureClauseBuilder:
                return informixStoredProcedureClauseBuilder;
            case _oracleStoredProcedureClauseBuilder:
                return oracleStoredProcedureClauseBuilder;
            case _sybaseStoredProcedureClauseBuilder:
                return sybaseStoredProcedureClauseBuilder;
            case _accessStoredProcedureClauseBuilder:
                return accessStoredProcedureClauseBuilder;
            case _db2StoredProcedureClauseBuilder:
                return db2StoredProcedureClauseBuilder;
            case _psftStoredProcedureClauseBuilder:
                return psftStoredProcedureClauseBuilder;
            // A code outside 0 to 8 trips the assertion and, if that returns, gets a new instance.
            // The class defines no equals, so this instance never matches a shared constant, and
            // its toString falls to the default branch.
            default:
                CrystalAssert.ASSERT(false);
                return new StoredProcedureClauseBuilderType(i);
        }
    }

    /**
     * Returns true for exactly the nine codes from 0 to 8, the same set that fromInt maps to
     * shared instances, so checking a code here first avoids fromInt's assertion.
     */
    public static boolean isValidValue(int i)
    {
        switch(i)
        {
            case _unknown:
            case _defaultStoredProcedureClauseBuilder:
            case _sqlServerStoredProcedureClauseBuilder:
            case _informixStoredProcedureClauseBuilder:
            case _oracleStoredProcedureClauseBuilder:
            case _sybaseStoredProcedureClauseBuilder:
            case _accessStoredProcedureClauseBuilder:
            case _db2StoredProcedureClauseBuilder:
            case _psftStoredProcedureClauseBuilder:
                return true;
            default:
                return false;
        }
    }

    /**
     * The raw code, which fromInt maps back to the shared instance.
     */
    public int value()
    {
        return this.value;
    }

    /**
     * Returns the name of the matching constant field. Only instances made by fromInt's fallback
     * reach the default branch, which asserts and then returns an empty name.
     */
    public String toString()
    {
        switch(this.value)
        {
            case _unknown:
                return "unknown";
            case _defaultStoredProcedureClauseBuilder:
                return "defaultStoredProcedureClauseBuilder";
            case _sqlServerStoredProcedureClauseBuilder:
                return "sqlServerStoredProcedureClauseBuilder";
            case _informixStoredProcedureClauseBuilder:
                return "informixStoredProcedureClauseBuilder";
            case _oracleStoredProcedureClauseBuilder:
                return "oracleStoredProcedureClauseBuilder";
            case _sybaseStoredProcedureClauseBuilder:
                return "sybaseStoredProcedureClauseBuilder";
            case _accessStoredProcedureClauseBuilder:
                return "accessStoredProcedureClauseBuilder";
            case _db2StoredProcedureClauseBuilder:
                return "db2StoredProcedureClauseBuilder";
            case _psftStoredProcedureClauseBuilder:
                return "psftStoredProcedureClauseBuilder";
            default:
                CrystalAssert.ASSERT(false);
                return "";
        }
    }
}
