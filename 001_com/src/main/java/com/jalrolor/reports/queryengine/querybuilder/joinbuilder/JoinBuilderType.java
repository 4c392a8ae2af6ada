/*
 * Enumerates join builder kinds as fixed instances with ids 0 to 8. It maps a driver name to a
 * kind through an index built once from driverNames, and turns ids back into instances and builder
 * names. fromDriver shifts the looked-up value by one before calling fromId. fromId and toString
 * switch on the same ids that isValidId accepts.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class JoinBuilderType
{
    public static final int UNKNOWN_ID = 0;
    public static final int SQL_SERVER_ID = 1;
    public static final int INFORMIX_ID = 2;
    public static final int ORACLE_ID = 3;
    public static final int ORACLE9_ID = 4;
    public static final int SYBASE_ID = 5;
    public static final int DB2_ID = 6;
    public static final int LOTUS_NOTES_ID = 7;
    public static final int STAR_EQUAL_ID = 8;
    /**
     * Shared instances, one per id constant. fromId returns these, so kinds from valid ids can be
     * compared with ==.
     */
    public static final JoinBuilderType UNKNOWN = new JoinBuilderType(0);
    public static final JoinBuilderType SQL_SERVER = new JoinBuilderType(1);
    public static final JoinBuilderType INFORMIX = new JoinBuilderType(2);
    public static final JoinBuilderType ORACLE = new JoinBuilderType(3);
    public static final JoinBuilderType ORACLE9 = new JoinBuilderType(4);
    public static final JoinBuilderType SYBASE = new JoinBuilderType(5);
    public static final JoinBuilderType DB2 = new JoinBuilderType(6);
    public static final JoinBuilderType LOTUS_NOTES = new JoinBuilderType(7);
    public static final JoinBuilderType STAR_EQUAL = new JoinBuilderType(8);
    private final int id;
    /**
     * Eight comma-separated driver lists that buildIndexMap loads into driverIndex when the class
     * initializes. fromDriver adds one to whatever the lookup returns, so a result of 0 selects id
     * 1.
     */
    private static final String[] driverNames = {"NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeAccess,ODBC3Access,ADODefault,ODBC3Default,W3ODBCCI,W3ODBCEI,vfpodbc,tdm_odbc,tdm_odbc0180,tdm_odbc0200,tod32,ODBC3MySQL", "NativeInformix,ODBC3Informix", "NativeOracle,ODBC3Oracle", "ODBC3Oracle9", "NativeSybase,ODBC3Sybase", "NativeDB2,ODBC3DB2", "NativeLotusNotes,ODBC3LotusNotes,ODBC2Default,crxml15,xfdb32,pvxodbc,drdbdr32,pvxodbc32,pvxod32,pvod32cl,pvxod32cl,pvxodb32,jdeowoda", "ODBC3Sybase11"};
    private static HashMap driverIndex = new HashMap();

    static {
        QueryBuilderUtilities.buildIndexMap(driverNames, driverIndex);
    }

    private JoinBuilderType(int id) {
        super();
        this.id = id;
    }

    /**
     * Returns UNKNOWN when the lookup finds nothing, so UNKNOWN is the only kind fromDriver gives
     * without a match. Example: a found value of 2 gives fromId(3).
     */
    public static JoinBuilderType fromDriver(String driver, String className) {
        Object idObj = QueryBuilderUtilities.findValue(driverIndex, driver, className);
        if (idObj != null) {
            int id = ((Integer)idObj).intValue();
            return fromId(id + 1);
        }
        return UNKNOWN;
    }

    /**
     * Ids 0 to 8 return the shared constants. Any other id trips an assertion and, if execution
     * continues, returns a new instance that equals none of the constants.
     */
    public static JoinBuilderType fromId(int id) {
        switch(id) {
            case 0:
                return UNKNOWN;
            case 1:
                return SQL_SERVER;
            case 2:
                return INFORMIX;
            case 3:
                return ORACLE;
            case 4:
                return ORACLE9;
            case 5:
                return SYBASE;
            case 6:
                return DB2;
            case 7:
                return LOTUS_NOTES;
            case 8:
                return STAR_EQUAL;
        }

        CrystalAssert.assertTrue(false);
        return new JoinBuilderType(id);
    }

    /**
     * Accepts exactly the ids fromId maps, so checking first avoids fromId's assertion.
     */
    public static boolean isValidId(int id) {
        switch(id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;

            default:
                return false;
        }
    }

    public int getId() {
        return this.id;
    }

    @Override
    public String toString() {
        switch(this.id) {
            case 0:
                return "unknown";
            case 1:
                return "sqlServerJoinBuilder";
            case 2:
                return "informixJoinBuilder";
            case 3:
                return "oracleJoinBuilder";
            case 4:
                return "oracle9JoinBuilder";
            case 5:
                return "sybaseJoinBuilder";
            case 6:
                return "db2JoinBuilder";
            case 7:
                return "lotusNotesJoinBuilder";
            case 8:
                return "starEqualJoinBuilder";
        }

        CrystalAssert.assertTrue(false);
        return "";
    }
}
