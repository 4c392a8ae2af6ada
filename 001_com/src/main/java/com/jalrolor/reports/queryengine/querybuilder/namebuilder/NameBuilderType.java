/*
 * Maps a database driver to one of seven shared dialect constants, each holding a fixed int code.
 * The static block builds NAME_MAP from DRIVER_NAMES once, when the class loads. fromDriver looks
 * up both driver names in that map and passes the found value plus one to fromCode, or returns
 * UNKNOWN when nothing matches. fromCode, isValidCode and toString switch over the same seven
 * codes. Adding a dialect therefore needs a code, an instance, a DRIVER_NAMES group at the
 * matching position and a case in every switch.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class NameBuilderType
{
   public static final int UNKNOWN_CODE    = 0;
   public static final int SQL_SERVER_CODE = 1;
   public static final int INFORMIX_CODE   = 2;
   public static final int ORACLE_CODE     = 3;
   public static final int SYBASE_CODE     = 4;
   public static final int ACCESS_CODE     = 5;
   public static final int DB2_CODE        = 6;
   /**
    * These are shared instances, and fromCode returns these same objects for every listed code, so
    * known values can be compared with ==.
    */
   public static final NameBuilderType UNKNOWN    = new NameBuilderType ( UNKNOWN_CODE );
   public static final NameBuilderType SQL_SERVER = new NameBuilderType ( SQL_SERVER_CODE );
   public static final NameBuilderType INFORMIX   = new NameBuilderType ( INFORMIX_CODE );
   public static final NameBuilderType ORACLE     = new NameBuilderType ( ORACLE_CODE );
   public static final NameBuilderType SYBASE     = new NameBuilderType ( SYBASE_CODE );
   public static final NameBuilderType ACCESS     = new NameBuilderType ( ACCESS_CODE );
   public static final NameBuilderType DB2        = new NameBuilderType ( DB2_CODE );
   private final int code;

   /**
    * Each string is a comma-separated group of driver names, and order matters: group i lines up
    * with code i+1, so the first group belongs to SQL_SERVER_CODE and the last to DB2_CODE.
    * UNKNOWN has no group because code 0 is what fromDriver returns on a miss.
    */
   private static final String[] DRIVER_NAMES = new String[] { "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL",
                                                               "NativeInformix,ODBC3Informix",
                                                               "NativeOracle,ODBC3Oracle,ODBC3Oracle9",
                                                               "NativeSybase,ODBC3Sybase,ODBC3Sybase11",
                                                               "NativeAccess,ODBC3Access",
                                                               "NativeDB2,ODBC3DB2" };
   /**
    * The static block below fills this map once, and after that only fromDriver reads it.
    */
   private static HashMap NAME_MAP = new HashMap();
   
   static {
      QueryBuilderUtilities.buildIndexMap ( DRIVER_NAMES, NAME_MAP );
   }

   private NameBuilderType (int code)
   {
      super();
      this.code = code;
   }
   
   public static NameBuilderType fromDriver (String driverDLLName, String driverName)
   {
      // Both names go to the lookup, and a null result means neither matched any group.
      Object o = QueryBuilderUtilities.findValue ( NAME_MAP, driverDLLName, driverName );
      if ( o != null )
      {
         // The found Integer is shifted by one to skip UNKNOWN_CODE, so a stored 0 yields
         // SQL_SERVER and a stored 5 yields DB2.
         return NameBuilderType.fromCode ( ((Integer) o).intValue() + 1 );
      }
      
      return UNKNOWN;
   }
   
   public static NameBuilderType fromCode (int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
            return UNKNOWN;
         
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
         
         default:
            // An unlisted code trips the assertion. If execution continues, it gets a new instance
            // that carries the code but is not == to any shared constant.
            CrystalAssert.assertTrue ( false );
            return new NameBuilderType ( code );
      }
   }

   /**
    * Accepts exactly the seven codes that fromCode maps to a shared instance, so checking here
    * first avoids the assertion in fromCode's default branch.
    */
   public static boolean isValidCode (int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
         case SQL_SERVER_CODE:
         case INFORMIX_CODE:
         case ORACLE_CODE:
         case SYBASE_CODE:
         case ACCESS_CODE:
         case DB2_CODE:
            return true;

         default:
            return false;
      }
   }
   
   public int getCode()
   {
      return this.code;
   }

   @Override
   public String toString()
   {
      // Gives a debugging name for each dialect. An unlisted code trips the assertion and then
      // yields an empty string.
      switch ( this.code )
      {
         case UNKNOWN_CODE:
            return "unknown";
         
         case SQL_SERVER_CODE:
            return "sqlServerNameBuilder";
         
         case INFORMIX_CODE:
            return "informixNameBuilder";
         
         case ORACLE_CODE:
            return "oracleNameBuilder";
         
         case SYBASE_CODE:
            return "sybaseNameBuilder";
         
         case ACCESS_CODE:
            return "accessNameBuilder";
         
         case DB2_CODE:
            return "db2NameBuilder";
         
         default:
            CrystalAssert.assertTrue ( false );
            return "";
      }
   }
}
