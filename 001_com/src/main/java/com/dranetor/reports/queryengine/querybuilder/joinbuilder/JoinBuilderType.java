/*
 * Closed set of join builder kinds, each a shared instance tied to an int code from 0 to 8 with a
 * matching int constant. getJoinBuilderType turns a pair of strings into a kind through a name
 * index that the static block fills once. fromInt turns a code into its shared instance, and
 * toString gives each code's name. equals is inherited from Object, so two kinds are equal only
 * when they are the same object, and fromInt hands out that shared object for codes 0 to 8.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class JoinBuilderType
{
    public static final int _unknown = 0;
    public static final int _sqlServerJoinBuilder = 1;
    public static final int _informixJoinBuilder = 2;
    public static final int _oracleJoinBuilder = 3;
    public static final int _oracle9JoinBuilder = 4;
    public static final int _sybaseJoinBuilder = 5;
    public static final int _db2JoinBuilder = 6;
    public static final int _lotusNotesJoinBuilder = 7;
    public static final int _starEqualJoinBuilder = 8;
    /**
     * Each shared instance carries the same code as the int constant of the same name above;
     * value() returns that code and fromInt maps it back to this object.
     */
    public static final JoinBuilderType unknown = new JoinBuilderType(0);
    public static final JoinBuilderType sqlServerJoinBuilder = new JoinBuilderType(1);
    public static final JoinBuilderType informixJoinBuilder = new JoinBuilderType(2);
    public static final JoinBuilderType oracleJoinBuilder = new JoinBuilderType(3);
    public static final JoinBuilderType oracle9JoinBuilder = new JoinBuilderType(4);
    public static final JoinBuilderType sybaseJoinBuilder = new JoinBuilderType(5);
    public static final JoinBuilderType db2JoinBuilder = new JoinBuilderType(6);
    public static final JoinBuilderType lotusNotesJoinBuilder = new JoinBuilderType(7);
    public static final JoinBuilderType starEqualJoinBuilder = new JoinBuilderType(8);
    private final int value;
    private static final String[] joinBuilderNames;
    /**
     * Created and filled from joinBuilderNames in the static block; after that, getJoinBuilderType
     * only reads it.
     */
    private static HashMap<String,Integer> joinBuilderIndex;
    
    private JoinBuilderType(final int value) {
        this.value = value;
    }
    
    /**
     * Looks the two strings up in joinBuilderIndex through QueryBuilderUtilities.getMappedObject;
     * a null result means no match and gives unknown.
     */
    public static JoinBuilderType getJoinBuilderType(final String s, final String s2) {
        final Integer mappedObject = QueryBuilderUtilities.getMappedObject(JoinBuilderType.joinBuilderIndex, s, s2);
        if (mappedObject != null) {
            // The mapped number is shifted by one because code 0 is unknown: a mapped 0 gives
            // sqlServerJoinBuilder (1), and a mapped 7 gives starEqualJoinBuilder (8).
            return fromInt(mappedObject + 1);
        }
        return JoinBuilderType.unknown;
    }
    
    public static JoinBuilderType fromInt(final int n) {
        switch (n) {
            case 0: {
                return JoinBuilderType.unknown;
            }
            case 1: {
                return JoinBuilderType.sqlServerJoinBuilder;
            }
            case 2: {
                return JoinBuilderType.informixJoinBuilder;
            }
            case 3: {
                return JoinBuilderType.oracleJoinBuilder;
            }
            case 4: {
                return JoinBuilderType.oracle9JoinBuilder;
            }
            case 5: {
                return JoinBuilderType.sybaseJoinBuilder;
            }
            case 6: {
                return JoinBuilderType.db2JoinBuilder;
            }
            case 7: {
                return JoinBuilderType.lotusNotesJoinBuilder;
            }
            case 8: {
                return JoinBuilderType.starEqualJoinBuilder;
            }
            // A code outside 0 to 8 trips the assertion and then yields a fresh instance, which
            // equals none of the shared constants and whose toString lands in its own default
            // branch.
            default: {
                CrystalAssert.ASSERT(false);
                return new JoinBuilderType(n);
            }
        }
    }
    
    /**
     * Accepts exactly the codes 0 to 8, the same codes that fromInt maps to shared instances.
     */
    public static boolean isValidValue(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public int value() {
        return this.value;
    }
    
    @Override
    public String toString() {
        switch (this.value) {
            case 0: {
                return "unknown";
            }
            case 1: {
                return "sqlServerJoinBuilder";
            }
            case 2: {
                return "informixJoinBuilder";
            }
            case 3: {
                return "oracleJoinBuilder";
            }
            case 4: {
                return "oracle9JoinBuilder";
            }
            case 5: {
                return "sybaseJoinBuilder";
            }
            case 6: {
                return "db2JoinBuilder";
            }
            case 7: {
                return "lotusNotesJoinBuilder";
            }
            case 8: {
                return "starEqualJoinBuilder";
            }
            // Reached only by an instance made in fromInt's default branch; the assertion fires
            // and the name returned is empty.
            default: {
                CrystalAssert.ASSERT(false);
                return "";
            }
        }
    }
    
    static {
        // Eight entries, each a comma-separated list of names, in the same order as codes 1 to 8,
        // which matches the +1 shift in getJoinBuilderType; unknown has no entry.
        joinBuilderNames = new String[] { "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeAccess,ODBC3Access,ADODefault,ODBC3Default,W3ODBCCI,W3ODBCEI,vfpodbc,tdm_odbc,tdm_odbc0180,tdm_odbc0200,tod32,ODBC3MySQL", "NativeInformix,ODBC3Informix", "NativeOracle,ODBC3Oracle", "ODBC3Oracle9", "NativeSybase,ODBC3Sybase", "NativeDB2,ODBC3DB2", "NativeLotusNotes,ODBC3LotusNotes,ODBC2Default,crxml15,xfdb32,pvxodbc,drdbdr32,pvxodbc32,pvxod32,pvod32cl,pvxod32cl,pvxodb32,jdeowoda", "ODBC3Sybase11" };
        JoinBuilderType.joinBuilderIndex = new HashMap<String,Integer>();
        // Runs after all the shared instances above are built, because static initializers run in
        // text order and this block comes last.
        QueryBuilderUtilities.addListItemsToMap(JoinBuilderType.joinBuilderNames, JoinBuilderType.joinBuilderIndex);
    }
}
