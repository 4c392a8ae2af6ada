/*
 * Typesafe set of stored procedure clause builder kinds, picked from a database driver name. The
 * static block passes mappingData to QueryBuilderUtilities.buildIndexMap to fill lookupMap.
 * fromDriverName looks the name up there, adds one to the Integer found and resolves the result
 * through fromCode, falling back to UNKNOWN on no match. fromCode, isValidCode and toString each
 * switch over the same nine codes, so a new kind needs a constant, an instance and a case in all
 * three.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class StoredProcedureClauseBuilderType
{
    /**
     * Codes run from 0 to 8 with no gaps; since fromDriverName adds one, a looked-up value of 0 or
     * more never yields UNKNOWN_CODE.
     */
    public static final int UNKNOWN_CODE = 0x0;
    public static final int DEFAULT_CODE = 0x1;
    public static final int SQL_SERVER_CODE = 0x2;
    public static final int INFORMIX_CODE = 0x3;
    public static final int ORACLE_CODE = 0x4;
    public static final int SYBASE_CODE = 0x5;
    public static final int ACCESS_CODE = 0x6;
    public static final int DB2_CODE = 0x7;
    public static final int PSFT_CODE = 0x8;

    /**
     * Shared instances returned by fromCode, so known kinds can be compared with ==.
     */
    public static final StoredProcedureClauseBuilderType UNKNOWN = new StoredProcedureClauseBuilderType(UNKNOWN_CODE);
    public static final StoredProcedureClauseBuilderType DEFAULT = new StoredProcedureClauseBuilderType(DEFAULT_CODE);
    public static final StoredProcedureClauseBuilderType SQL_SERVER = new StoredProcedureClauseBuilderType(SQL_SERVER_CODE);
    public static final StoredProcedureClauseBuilderType INFORMIX = new StoredProcedureClauseBuilderType(INFORMIX_CODE);
    public static final StoredProcedureClauseBuilderType ORACLE = new StoredProcedureClauseBuilderType(ORACLE_CODE);
    public static final StoredProcedureClauseBuilderType SYBASE = new StoredProcedureClauseBuilderType(SYBASE_CODE);
    public static final StoredProcedureClauseBuilderType ACCESS = new StoredProcedureClauseBuilderType(ACCESS_CODE);
    public static final StoredProcedureClauseBuilderType DB2 = new StoredProcedureClauseBuilderType(DB2_CODE);
    public static final StoredProcedureClauseBuilderType PSFT = new StoredProcedureClauseBuilderType(PSFT_CODE);

    private final int code;

    private StoredProcedureClauseBuilderType(int code)
    {
        this.code = code;
    }

    /**
     * Eight comma-separated groups of driver names, matching the eight codes from DEFAULT_CODE to
     * PSFT_CODE in this order, provided the stored value is a group's position. Moving or
     * inserting a group would then shift every later driver to a different builder kind.
     */
    private final static String[] mappingData = new String[]
    {
        "ODBC3SQLServer,ODBC3SQLServer65,ODBC3Access," +
        "ODBC3Oracle,ODBC3Oracle9," +
        "ODBC3DB2,ODBC3LotusNotes," +
        "ODBC2Default,ODBC3Default,ADODefault," +
        "ODBC3MySQL",

        "NativeSQLServer,NativeSQLServer65",

        "NativeInformix,ODBC3Informix",

        "NativeOracle,Oracle JDBC driver",

        "NativeSybase,ODBC3Sybase,ODBC3Sybase11",

        "NativeAccess",
        "NativeDB2",
        "PSQODB32"
    };

    /**
     * Filled once by the static block; it is a raw HashMap, so fromDriverName casts what it finds
     * to Integer.
     */
    private static HashMap lookupMap = new HashMap();

    static
    {
        QueryBuilderUtilities.buildIndexMap(mappingData, lookupMap);
    }

    public static StoredProcedureClauseBuilderType fromDriverName(String driverName,
                                                                  String locale)
    {
        StoredProcedureClauseBuilderType builderType = StoredProcedureClauseBuilderType.UNKNOWN;

        // locale is passed to findValue together with the driver name.
        Object value = QueryBuilderUtilities.findValue(lookupMap, driverName, locale);
        if (value != null)
        {
            // A value of 0 gives code 1 (DEFAULT) and 2 gives code 3 (INFORMIX); a value outside 0
            // to 7 reaches fromCode's default branch.
            builderType = StoredProcedureClauseBuilderType.fromCode(((Integer)value).intValue() + 1);
        }

        return builderType;
    }

    public static StoredProcedureClauseBuilderType fromCode(int code)
    {
        switch (code)
        {
            case UNKNOWN_CODE:
                return UNKNOWN;

            case DEFAULT_CODE:
                return DEFAULT;

            case SQL_SERVER_CODE:
                return SQL_SERVER;

            case INFORMIX_CODE:
                return INFORMIX;

            case ORACLE_CODE:
                return ORACLE;

            case SYBASE_CODE:
                return SYBASE;

            case ACCESS_CODE:
                return ACCESS;

            case DB2_CODE:
                return DB2;

            case PSFT_CODE:
                return PSFT;

            // An unknown code trips the assertion and, if execution continues, gets a fresh
            // instance that is not == to any constant; its toString also asserts.
            default:
                CrystalAssert.assertTrue(false);
                return new StoredProcedureClauseBuilderType(code);
        }
    }

    /**
     * True only for the codes 0 to 8, the same codes fromCode maps to a shared instance.
     */
    public static boolean isValidCode(int code)
    {
        boolean isValid = false;

        switch (code)
        {
            case UNKNOWN_CODE:
            case DEFAULT_CODE:
            case SQL_SERVER_CODE:
            case INFORMIX_CODE:
            case ORACLE_CODE:
            case SYBASE_CODE:
            case ACCESS_CODE:
            case DB2_CODE:
            case PSFT_CODE:
                isValid = true;
                break;

            default:
                isValid = false;
        }

        return isValid;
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

            case DEFAULT_CODE:
                return "defaultStoredProcedureClauseBuilder";

            case SQL_SERVER_CODE:
                return "sqlServerStoredProcedureClauseBuilder";

            case INFORMIX_CODE:
                return "informixStoredProcedureClauseBuilder";

            case ORACLE_CODE:
                return "oracleStoredProcedureClauseBuilder";

            case SYBASE_CODE:
                return "sybaseStoredProcedureClauseBuilder";

            case ACCESS_CODE:
                return "accessStoredProcedureClauseBuilder";

            case DB2_CODE:
                return "db2StoredProcedureClauseBuilder";

            case PSFT_CODE:
                return "psftStoredProcedureClauseBuilder";

            // Reached only by instances built in fromCode's default branch.
            default:
                CrystalAssert.assertTrue(false);
                return "";
        }
    }
}
