package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * JoinBuilderType objects identify the kind of join builder to use
 * for a driver.
 *
 */
public final class JoinBuilderType {
    
    public static final int UNKNOWN_CODE = 0x00000000;
    
    public static final int SQL_SERVER_CODE = 0x00000001;
    
    public static final int INFORMIX_CODE = 0x00000002;
    
    public static final int ORACLE_CODE = 0x00000003;
    
    public static final int ORACLE9_CODE = 0x00000004;
    
    public static final int SYBASE_CODE = 0x00000005;
    
    public static final int DB2_CODE = 0x00000006;
    
    public static final int LOTUS_NOTES_CODE = 0x00000007;
    
    public static final int STAR_EQUAL_CODE = 0x00000008;

    public static final JoinBuilderType UNKNOWN 
       = new JoinBuilderType(UNKNOWN_CODE);
    public static final JoinBuilderType SQL_SERVER
       = new JoinBuilderType(SQL_SERVER_CODE);
    public static final JoinBuilderType INFORMIX
       = new JoinBuilderType(INFORMIX_CODE);
    public static final JoinBuilderType ORACLE
       = new JoinBuilderType(ORACLE_CODE);
    public static final JoinBuilderType ORACLE9
       = new JoinBuilderType(ORACLE9_CODE);
    public static final JoinBuilderType SYBASE
       = new JoinBuilderType(SYBASE_CODE);
    public static final JoinBuilderType DB2
       = new JoinBuilderType(DB2_CODE);
    public static final JoinBuilderType LOTUS_NOTES
       = new JoinBuilderType(LOTUS_NOTES_CODE);
    public static final JoinBuilderType STAR_EQUAL
       = new JoinBuilderType(STAR_EQUAL_CODE);
    
    
    /** 
     * Private to avoid allocation of unmanaged objects.
     * @param code enumeration code value.
     */
    private JoinBuilderType(int code) {
        this.code = code;
    }
    
    /**
     * Look up the join builder type for the given names.
     * <code>UNKNOWN</code> is returned for names not in the table.
     *
     * @param typeName driver name.
     * @param alias second lookup name.
     * @return a valid JoinBuilderType object.
     */
    public static JoinBuilderType fromName(String typeName, String alias) {
        Object o = QueryBuilderUtilities.getMappedObject(JoinBuilderType.nameLookup, typeName, alias);
        if (o != null) {
            // Example: "ODBC3Oracle9" is in group 3, so the code is 4, ORACLE9. The order of
            // driverNames must match the codes.
            return JoinBuilderType.fromCode(((Integer) o).intValue()+1);
        }
        return UNKNOWN;
    }
    
    /**
     * Static helper function to convert the integer code to a
     * JoinBuilderType object value.
     *
     * @param code recognized integer code.
     * @return a valid JoinBuilderType object.
     */
    public static JoinBuilderType fromCode(int code) throws IndexOutOfBoundsException {
        switch(code) {
            case 0: return UNKNOWN;
            case 1: return SQL_SERVER;
            case 2: return INFORMIX;
            case 3: return ORACLE;
            case 4: return ORACLE9;
            case 5: return SYBASE;
            case 6: return DB2;
            case 7: return LOTUS_NOTES;
            case 8: return STAR_EQUAL;
            // Codes outside 0 to 8 throw; isValidCode uses the same range.
            default: throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Static helper function to validate an integer code
     * for a JoinBuilderType object.
     *
     * @param code integer code.
     * @return <code>true</code> if valid else <code>false</code>.
     */
    public static boolean isValidCode(int code) {
        return code >=0 && code <=8;
    }

    /** Get the object's integer code. */
    public int getCode() {
        return this.code;
    }

    /** Get string representation */
    public String toString() {
        String s;
        switch(this.code) {
            case SQL_SERVER_CODE:
                s = "sqlServerJoinBuilder";
                break;
            case INFORMIX_CODE:
                s = "informixJoinBuilder";
                break;
            case ORACLE_CODE:
                s = "oracleJoinBuilder";
                break;
            case ORACLE9_CODE:
                s = "oracle9JoinBuilder";
                break;
            case SYBASE_CODE:
                s = "sybaseJoinBuilder";
                break;
            case DB2_CODE:
                s = "db2JoinBuilder";
                break;
            case LOTUS_NOTES_CODE:
                s = "lotusNotesJoinBuilder";
                break;
            case STAR_EQUAL_CODE:
                s = "starEqualJoinBuilder";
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

    /** Driver names grouped by join builder type; index + 1 is the code. */
    private static final String[] driverNames = {
        /** JoinBuilderType 1 */
        "NativeSQLServer,"          +
        "ODBC3SQLServer,"           +
        "NativeSQLServer65,"        +
        "ODBC3SQLServer65,"         +
        "NativeAccess,"             +
        "ODBC3Access," +
        "ADODefault," +
        "ODBC3Default,"             +
        "W3ODBCCI,"             +
        "W3ODBCEI,"             +
        "vfpodbc," +
        "tdm_odbc,"                 +
        "tdm_odbc0180,"             +
        "tdm_odbc0200," +
        "tod32",

        /** JoinBuilderType 2 */
        "NativeInformix,"           +
        "ODBC3Informix",

        /** JoinBuilderType 3 */
        "NativeOracle,"             +
        "ODBC3Oracle",

        /** JoinBuilderType 4 */
        "ODBC3Oracle9",

        /** JoinBuilderType 5 */
        "NativeSybase,"             +
        "ODBC3Sybase",

        /** JoinBuilderType 6 */
        "NativeDB2,"                  +
        "ODBC3DB2",

        /** JoinBuilderType 7 */
        "NativeLotusNotes,"         +
        "ODBC3LotusNotes,"                  +
        "ODBC2Default,"                  +
        "crxml15,"                    +
        "xfdb32,"                     +
        "pvxodbc,"                    +
        "drdbdr32,"                   +
        "pvxodbc32," +
        "pvxod32," +
        "pvod32cl," +
        "pvxod32cl," +
        "pvxodb32," +
        "jdeowoda",

        /** JoinBuilderType 8 */
        "ODBC3Sybase11"
    };

    /** Driver names mapped to their group index. */
    private static HashMap nameLookup = new HashMap();

    static {
        // Must stay below nameLookup so that the map exists when it is filled.
        QueryBuilderUtilities.addListItemsToMap(JoinBuilderType.driverNames, JoinBuilderType.nameLookup);
    }

}
