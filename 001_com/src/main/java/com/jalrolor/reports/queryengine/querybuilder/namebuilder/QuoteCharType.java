/*
 * Chooses how identifiers are quoted for a driver, as one of five shared constants. The static
 * block fills DRIVER_MAP from DRIVER_NAMES once. fromDriver looks up both driver names and passes
 * the found value plus one to fromCode, and returns UNKNOWN when nothing matches. NO_QUOTES can
 * therefore come from a driver, while UNKNOWN comes only from a miss or an explicit code 0.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class QuoteCharType
{
   public static final int UNKNOWN_CODE        = 0;
   public static final int DOUBLE_QUOTE_CODE   = 1;
   public static final int BACK_QUOTE_CODE     = 2;
   public static final int SQUARE_BRACKET_CODE = 3;
   public static final int NO_QUOTES_CODE      = 4;

   public static final QuoteCharType UNKNOWN        = new QuoteCharType ( UNKNOWN_CODE        );
   public static final QuoteCharType DOUBLE_QUOTE   = new QuoteCharType ( DOUBLE_QUOTE_CODE   );
   public static final QuoteCharType BACK_QUOTE     = new QuoteCharType ( BACK_QUOTE_CODE     );
   public static final QuoteCharType SQUARE_BRACKET = new QuoteCharType ( SQUARE_BRACKET_CODE );
   public static final QuoteCharType NO_QUOTES      = new QuoteCharType ( NO_QUOTES_CODE      );
   
   private final int code;

   /**
    * Four groups set by position for codes 1 to 4: the broad first group gives DOUBLE_QUOTE,
    * ODBC3Access gives BACK_QUOTE, NativeAccess gives SQUARE_BRACKET and the last group gives
    * NO_QUOTES. The two Access drivers therefore quote differently.
    */
   private static final String[] DRIVER_NAMES = new String[] { "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeOracle,ODBC3Oracle,ODBC3Oracle9,NativeDB2,ODBC3DB2,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL",
                                                               "ODBC3Access",
                                                               "NativeAccess" ,
                                                               "ODBC3Sybase,ODBC3Sybase11,ODBC3Informix"};
   
   /**
    * Only the static block writes this map, and afterwards only fromDriver reads it.
    */
   private static HashMap DRIVER_MAP = new HashMap();
   
   static
   {
      QueryBuilderUtilities.buildIndexMap ( DRIVER_NAMES, DRIVER_MAP );
   }
   
   private QuoteCharType (int code)
   {
      super();
      this.code = code;
   }
   
   
   public static QuoteCharType fromDriver (final String driverDLLName, final String driverName)
   {
      Object o = QueryBuilderUtilities.findValue ( DRIVER_MAP, driverDLLName, driverName );
      if ( o != null )
      {
         // Shifting by one skips UNKNOWN_CODE, so a found 3 becomes NO_QUOTES_CODE 4.
         return QuoteCharType.fromCode ( ((Integer) o).intValue() + 1 );
      }
      return UNKNOWN;
   }
   
   
   public static QuoteCharType fromCode (final int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
            return UNKNOWN;
         
         case DOUBLE_QUOTE_CODE:
            return DOUBLE_QUOTE;
         
         case BACK_QUOTE_CODE:
            return BACK_QUOTE;
         
         case SQUARE_BRACKET_CODE:
            return SQUARE_BRACKET;
         
         case NO_QUOTES_CODE:
            return NO_QUOTES;
         
         default:
            // An unlisted code trips the assertion. If execution continues, it gets a new instance
            // that is not == to any shared constant.
            CrystalAssert.assertTrue ( false );
            return new QuoteCharType ( code );
      }
   }
   

   /**
    * Accepts exactly the five codes that fromCode handles without asserting, so it can guard calls
    * to fromCode.
    */
   public static boolean isValidCode (final int code)
   {
      switch ( code )
      {
         case UNKNOWN_CODE:
         case DOUBLE_QUOTE_CODE:
         case BACK_QUOTE_CODE:
         case SQUARE_BRACKET_CODE:
         case NO_QUOTES_CODE:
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
      // Gives debugging names; an unlisted code trips the assertion and then gives an empty
      // string.
      switch ( this.code )
      {
         case UNKNOWN_CODE:
            return "unknown";
         
         case DOUBLE_QUOTE_CODE:
            return "doubleQuotation";
         
         case BACK_QUOTE_CODE:
            return "backQuotation";
         
         case SQUARE_BRACKET_CODE:
            return "squareBracket";
         
         case NO_QUOTES_CODE:
            return "noQuotes";
         
         default:
            CrystalAssert.assertTrue ( false );
            return "";
      }
   }
}
