/*
 * Identifies which value builder applies to a data source by mapping its native or ODBC driver
 * name to one of nine shared instances, each carrying an integer id. The static block at the end
 * passes aliasTable to QueryBuilderUtilities.buildIndexMap, which fills nameIndex once at class
 * load. fromNames then looks up both names through findValue and adds one to the hit, because id 0
 * is reserved for UNKNOWN. UNKNOWN is also what fromNames returns when neither name matches.
 * fromId, isValidId and toString all switch over the same ids 0 to 8.
 */
package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class ValueBuilderType {
   public static final int UNKNOWN_ID = 0;
   public static final int SQL_SERVER_ID = 1;
   public static final int SQL_SERVER_65_ID = 2;
   public static final int INFORMIX_ID = 3;
   public static final int ORACLE_ID = 4;
   public static final int SYBASE_ID = 5;
   public static final int ACCESS_ID = 6;
   public static final int DAO_ACCESS_ID = 7;
   public static final int DB2_ID = 8;
   public static final ValueBuilderType UNKNOWN = new ValueBuilderType(0);
   public static final ValueBuilderType SQL_SERVER = new ValueBuilderType(1);
   public static final ValueBuilderType SQL_SERVER_65 = new ValueBuilderType(2);
   public static final ValueBuilderType INFORMIX = new ValueBuilderType(3);
   public static final ValueBuilderType ORACLE = new ValueBuilderType(4);
   public static final ValueBuilderType SYBASE = new ValueBuilderType(5);
   public static final ValueBuilderType ACCESS = new ValueBuilderType(6);
   public static final ValueBuilderType DAO_ACCESS = new ValueBuilderType(7);
   public static final ValueBuilderType DB2 = new ValueBuilderType(8);
   private final int typeId;
   /**
    * Eight rows of comma-separated aliases, whose order must stay aligned with ids 1 to 8 because
    * fromNames adds one to the looked-up value; the first row lines up with SQL_SERVER and the
    * last with DB2.
    */
   private static final String[] aliasTable = new String[]{"NativeSQLServer,ODBC3SQLServer", "NativeSQLServer65,ODBC3SQLServer65,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL", "NativeInformix,ODBC3Informix", "NativeOracle,ODBC3Oracle,ODBC3Oracle9", "NativeSybase,ODBC3Sybase,ODBC3Sybase11", "NativeAccess,ODBC3Access", "DAOAccess", "NativeDB2,ODBC3DB2"};
   private static HashMap nameIndex = new HashMap();

   private ValueBuilderType(int id) {
      this.typeId = id;
   }

   public static ValueBuilderType fromNames(String nativeName, String odbcName) {
      Object index = QueryBuilderUtilities.findValue(nameIndex, nativeName, odbcName);
      return index != null ? fromId((Integer)index + 1) : UNKNOWN;
   }

   public static ValueBuilderType fromId(int id) {
      switch(id) {
      case 0:
         return UNKNOWN;
      case 1:
         return SQL_SERVER;
      case 2:
         return SQL_SERVER_65;
      case 3:
         return INFORMIX;
      case 4:
         return ORACLE;
      case 5:
         return SYBASE;
      case 6:
         return ACCESS;
      case 7:
         return DAO_ACCESS;
      case 8:
         return DB2;
      default:
         // An id outside 0 to 8 trips the assertion and, if execution continues, gets a fresh
         // instance, which is never identical to any of the shared constants.
         CrystalAssert.assertTrue(false);
         return new ValueBuilderType(id);
      }
   }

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
      return this.typeId;
   }

   @Override
   public String toString() {
      switch(this.typeId) {
      case 0:
         return "unknown";
      case 1:
         return "sqlServerValueBuilder";
      case 2:
         return "sqlServer65ValueBuilder";
      case 3:
         return "informixValueBuilder";
      case 4:
         return "oracleValueBuilder";
      case 5:
         return "sybaseValueBuilder";
      case 6:
         return "accessValueBuilder";
      case 7:
         return "daoAccessValueBuilder";
      case 8:
         return "db2ValueBuilder";
      default:
         CrystalAssert.assertTrue(false);
         return "";
      }
   }

   static {
      // Must stay after the aliasTable and nameIndex declarations: static initializers run in
      // textual order, so placing this block earlier would see both fields still null.
      QueryBuilderUtilities.buildIndexMap(aliasTable, nameIndex);
   }
}
