/*
 * Identifies which stored procedure clause style a database driver needs, as nine fixed instances
 * with codes 0 to 8: UNKNOWN plus one per database family. A static table of comma-separated
 * driver name groups is loaded once into a lookup map. forDriver looks a driver up in that map,
 * adds one to the returned Integer and resolves the code through fromCode. isValidCode checks a
 * code without throwing, and toString gives the builder name for each code.
 */
package com.dranetor.reports.queryengine.procedure;

import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class ProcedureClauseType {
    /**
     * Codes are fixed small integers that fromCode, isValidCode and toString all switch on; adding
     * a code means extending all three switches as well as the instance list.
     */
    public static final int UNKNOWN_ID = 0;

    public static final int DEFAULT_ID = 1;

    public static final int SQL_SERVER_ID = 2;

    public static final int INFORMIX_ID = 3;

    public static final int ORACLE_ID = 4;

    public static final int SYBASE_ID = 5;

    public static final int ACCESS_ID = 6;

    public static final int DB2_ID = 7;

    public static final int PSFT_ID = 8;

    /**
     * No other instances can exist because the constructor is private, so instances can be
     * compared with ==.
     */
    public static final ProcedureClauseType UNKNOWN = new ProcedureClauseType(0);

    public static final ProcedureClauseType DEFAULT = new ProcedureClauseType(1);

    public static final ProcedureClauseType SQL_SERVER = new ProcedureClauseType(2);

    public static final ProcedureClauseType INFORMIX = new ProcedureClauseType(3);

    public static final ProcedureClauseType ORACLE = new ProcedureClauseType(4);

    public static final ProcedureClauseType SYBASE = new ProcedureClauseType(5);

    public static final ProcedureClauseType ACCESS = new ProcedureClauseType(6);

    public static final ProcedureClauseType DB2 = new ProcedureClauseType(7);

    public static final ProcedureClauseType PSFT = new ProcedureClauseType(8);

    private final int code;

    private ProcedureClauseType(int code) {
        this.code = code;
    }

    /**
     * Eight groups of driver names, each held as one comma-separated string.
     */
    private static final String[] driverNames = {
                                                    "ODBC3SQLServer,ODBC3SQLServer65,ODBC3Access,ODBC3Oracle,ODBC3Oracle9,ODBC3DB2,ODBC3LotusNotes,ODBC2Default,ODBC3Default,ADODefault", //$NON-NLS-1$
                                                    "NativeSQLServer,NativeSQLServer65", // $NON-NLS-$
                                                    "NativeInformix,ODBC3Informix", //$NON-NLS-$
                                                    "NativeOracle,Oracle JDBC driver", // $NON-NLS-$
                                                    "NativeSybase,ODBC3Sybase,ODBC3Sybase11", //$NON-NLS-$
                                                    "NativeAccess", //$NON-NLS-$
                                                    "NativeDB2",
                                                    "PSQODB32", //$NON-NLS-$
                                                };
    /**
     * Filled once by the static initializer below and afterwards only read, by forDriver.
     */
    private static HashMap driverLookup = new HashMap();

    static {
        QueryBuilderUtilities.addListItemsToMap(driverNames, driverLookup);
    }

    public static ProcedureClauseType forDriver(String driverName, String driverVersion) {
        // The version is passed to the lookup together with the name; a null result gives UNKNOWN.
        Object obj = QueryBuilderUtilities.getMappedObject(driverLookup, driverName, driverVersion);
        if (obj != null) {
            // A lookup value v becomes code v+1 because 0 is UNKNOWN: 0 gives DEFAULT and 7 gives
            // PSFT, while any value above 7 makes fromCode throw IndexOutOfBoundsException.
            return fromCode(1 + ((Integer) obj).intValue());
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Returns the shared instance for a code. Anything outside 0 to 8 throws
     * IndexOutOfBoundsException, so codes from outside sources should be checked with isValidCode
     * first.
     */
    public static ProcedureClauseType fromCode(int result) throws IndexOutOfBoundsException {
        switch (result) {
        case UNKNOWN_ID:
            return UNKNOWN;

        case DEFAULT_ID:
            return DEFAULT;

        case SQL_SERVER_ID:
            return SQL_SERVER;

        case INFORMIX_ID:
            return INFORMIX;

        case ORACLE_ID:
            return ORACLE;

        case SYBASE_ID:
            return SYBASE;

        case ACCESS_ID:
            return ACCESS;

        case DB2_ID:
            return DB2;

        case PSFT_ID:
            return PSFT;

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public static boolean isValidCode(int result) {
        switch (result) {
        case UNKNOWN_ID:
        case DEFAULT_ID:
        case SQL_SERVER_ID:
        case INFORMIX_ID:
        case ORACLE_ID:
        case SYBASE_ID:
        case ACCESS_ID:
        case DB2_ID:
        case PSFT_ID:
            return true;

        default:
            return false;
        }
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Each code maps to a name: "unknown" for UNKNOWN and a stored procedure builder name for the
     * others.
     */
    public String toString() {
        switch (this.code) {
        case UNKNOWN_ID:
            return "unknown";
        case DEFAULT_ID:
            return "defaultStoredProcedureClauseBuilder";
        case SQL_SERVER_ID:
            return "sqlServerStoredProcedureClauseBuilder";
        case INFORMIX_ID:
            return "informixStoredProcedureClauseBuilder";
        case ORACLE_ID:
            return "oracleStoredProcedureClauseBuilder";
        case SYBASE_ID:
            return "sybaseStoredProcedureClauseBuilder";
        case ACCESS_ID:
            return "accessStoredProcedureClauseBuilder";
        case DB2_ID:
            return "db2StoredProcedureClauseBuilder";
        case PSFT_ID:
            return "psftStoredProcedureClauseBuilder";
        // Unreachable in practice, as the private constructor only receives the codes listed
        // above; the trailing return covers the fall-through after the assertion.
        default:
            com.dranetor.reports.common.assertions.Assert.assertTrue(false);
            break;
        }

        return ""; //$NON-NLS-1$
    }
}
