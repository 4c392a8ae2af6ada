/*
 * Defines the fixed set of parameter kinds as four shared instances, each keyed by an int code
 * from 0 to 3. fromCode maps a stored code back to its instance, isValidCode tells whether a code
 * is one of the four, and toString gives each kind a short name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ParameterType
{
   public static final int REPORT_CODE = 0;
   public static final int QUERY_OBSOLETE_CODE = 1;
   public static final int DB_TABLE_CODE = 2;
   public static final int DB_CONNECTION_CODE = 3;
   public static final ParameterType REPORT = new ParameterType(0);
   public static final ParameterType QUERY_OBSOLETE = new ParameterType(1);
   public static final ParameterType DB_TABLE = new ParameterType(2);
   public static final ParameterType DB_CONNECTION = new ParameterType(3);

   private final int code;


   private ParameterType(int code)
   {
      this.code = code;
   }


   /**
    * Returns the shared instance for codes 0 to 3, so comparing with == against the constants
    * works. Any other code fails the assertion and, if that returns, yields a new instance
    * carrying the code, which equals none of the constants. Call isValidCode first to avoid this.
    */
   public static ParameterType fromCode(int code)
   {
      switch(code)
      {
      case 0:
         return REPORT;
      case 1:
         return QUERY_OBSOLETE;
      case 2:
         return DB_TABLE;
      case 3:
         return DB_CONNECTION;
      default:
         CrystalAssert.assertTrue(false);
         return new ParameterType(code);
      }
   }


   public static boolean isValidCode(int code)
   {
      switch(code)
      {
      case 0:
      case 1:
      case 2:
      case 3:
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
      switch(this.code)
      {
      case 0:
         return "reportParam";
      case 1:
         return "queryParam_obsolete";
      case 2:
         return "dbTableParam";
      case 3:
         return "dbConnectionParam";
      default:
         CrystalAssert.assertWithMessage(false, "Invalid ParameterType");
         // Codes outside 0 to 3 print as an empty string once the assertion returns.
         return "";
      }
   }
}
