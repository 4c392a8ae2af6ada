/*
 * Maps a driver, or a separator string, to one of four shared constants for the character that
 * separates a qualifier from a name. The static block builds DRIVER_MAP and SEPARATOR_MAP once,
 * when the class loads. fromDriver and fromSeparator each look up their own map and hand the found
 * value plus one to fromCode, falling back to UNKNOWN. fromCode, isValidCode and toString switch
 * over the same four codes, so adding a separator means changing both arrays, the constants and
 * every switch.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class QualifierSeparatorCharType
{
   public static final int UNKNOWN_CODE = 0;
   public static final int DOT_CODE     = 1;
   public static final int AT_SIGN_CODE = 2;
   public static final int COLON_CODE   = 3;
   /**
    * Known codes always resolve to these same shared objects through fromCode.
    */
   public static final QualifierSeparatorCharType UNKNOWN = new QualifierSeparatorCharType ( UNKNOWN_CODE );
   public static final QualifierSeparatorCharType DOT     = new QualifierSeparatorCharType ( DOT_CODE     );
   public static final QualifierSeparatorCharType AT_SIGN = new QualifierSeparatorCharType ( AT_SIGN_CODE );
   public static final QualifierSeparatorCharType COLON   = new QualifierSeparatorCharType ( COLON_CODE   );
   
   private final int code;
   
   /**
    * Three groups are matched by position to codes 1 to 3: the first group to DOT, the Oracle
    * group to AT_SIGN and the Informix group to COLON.
    */
   private static final String[] DRIVER_NAMES = new String[] { "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeSybase,ODBC3Sybase,NativeAccess,ODBC3Access,NativeDB2,ODBC3DB2,NativeLotusNotes,ODBC3LotusNotes,ODBC3Sybase11,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL",
                                                               "NativeOracle,ODBC3Oracle,ODBC3Oracle9",
                                                               "NativeInformix,ODBC3Informix" };
   /**
    * These are positional like DRIVER_NAMES, so entry i stands for code i+1.
    */
   private static final String[] SEPARATORS    = new String[] { "*",
                                                               " ",
                                                               " " };
   
   /**
    * Only the static block writes these maps, and afterwards only the two lookup methods read
    * them.
    */
   private static HashMap DRIVER_MAP    = new HashMap();
   private static HashMap SEPARATOR_MAP = new HashMap();

   static
   {
      QueryBuilderUtilities.buildIndexMap ( DRIVER_NAMES, DRIVER_MAP );
      QueryBuilderUtilities.buildIndexMap ( SEPARATORS   , SEPARATOR_MAP   );
   }
   
   //
   // PRIVATE CONSTRUCTOR
   //
   
   private QualifierSeparatorCharType (int code)
   {
      super();
      this.code = code;
   }

   //
   // PUBLIC METHODS
   //
   
   public static QualifierSeparatorCharType fromDriver (final String driverDLLName, final String driverName)
   {
      Object o = QueryBuilderUtilities.findValue ( DRIVER_MAP, driverDLLName, driverName );
      if ( o != null )
      {
         // The found Integer is shifted past UNKNOWN_CODE: 0 gives DOT, 1 gives AT_SIGN and 2
         // gives COLON.
         return QualifierSeparatorCharType.fromCode ( ((Integer) o).intValue() + 1 );
      }
      
      return UNKNOWN;
   }
   
   
   public static QualifierSeparatorCharType fromSeparator (final String separator, final String defaultCharSeparator)
   {
      // A null result, meaning neither string matched, leads to UNKNOWN; a hit is shifted by one,
      // the same way as in fromDriver.
      Object o = QueryBuilderUtilities.findValue ( SEPARATOR_MAP, separator, defaultCharSeparator );
      if ( o != null )
      {
         return QualifierSeparatorCharType.fromCode ( ((Integer) o).intValue() + 1 );
      }
      
      return UNKNOWN;
   }
   
   public static QualifierSeparatorCharType fromCode (final int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
            return UNKNOWN;
         
         case DOT_CODE:
            return DOT;
         
         case AT_SIGN_CODE:
            return AT_SIGN;
         
         case COLON_CODE:
            return COLON;
         
         default:
            // An unlisted code trips the assertion. If execution continues, it gets a new instance
            // that is not == to any shared constant.
            CrystalAssert.assertTrue ( false );
            return new QualifierSeparatorCharType ( code );
      }
   }


   /**
    * True for exactly the four codes that fromCode maps without asserting.
    */
   public static boolean isValidCode (final int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
         case DOT_CODE:
         case AT_SIGN_CODE:
         case COLON_CODE:
            return true;
         
         default:
            return false;
      }
   }
   
   
   public int getCode()
   {
      return this.code;
   }


   //
   // DEBUGGING METHODS
   //
   
   @Override
   public String toString()
   {
      switch ( this.code )
      {
         case UNKNOWN_CODE:
            return "unknown";
         
         case DOT_CODE:
            return "dot";
         
         case AT_SIGN_CODE:
            return "atSign";
         
         case COLON_CODE:
            return "colon";
         
         default:
            CrystalAssert.assertTrue ( false );
            return "";
      }
   }
}
