/*
 * A fixed set of eight query kinds, codes 0 to 7, each a single shared constant. fromCode maps a
 * code to its constant, isKnownCode tests the range, and toString gives a short label. equals is
 * not overridden, so == against a constant works only for instances returned by fromCode for known
 * codes.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class QueryType {
   public static final int UNKNOWN_CODE = 0;
   public static final int COMPOSITE_CODE = 1;
   public static final int CONSTRUCTED_COMMAND_CODE = 2;
   public static final int CUSTOM_COMMAND_CODE = 3;
   public static final int STORED_PROCEDURE_CODE = 4;
   public static final int OPEN_TABLE_CODE = 5;
   public static final int ATTACH_TO_ROWSET_CODE = 6;
   public static final int OPEN_CHILD_ROWSET_CODE = 7;
   public static final QueryType UNKNOWN = new QueryType(0);
   public static final QueryType COMPOSITE = new QueryType(1);
   public static final QueryType CONSTRUCTED_COMMAND = new QueryType(2);
   public static final QueryType CUSTOM_COMMAND = new QueryType(3);
   public static final QueryType STORED_PROCEDURE = new QueryType(4);
   public static final QueryType OPEN_TABLE = new QueryType(5);
   public static final QueryType ATTACH_TO_ROWSET = new QueryType(6);
   public static final QueryType OPEN_CHILD_ROWSET = new QueryType(7);
   private final int code;

   private QueryType(int code) {
      this.code = code;
   }

   /**
    * Known codes return the shared constant. Any other code, for example 9, asserts and then
    * returns a new instance that is == to none of the constants.
    */
   public static QueryType fromCode(int code) {
      switch(code) {
      case 0:
         return UNKNOWN;
      case 1:
         return COMPOSITE;
      case 2:
         return CONSTRUCTED_COMMAND;
      case 3:
         return CUSTOM_COMMAND;
      case 4:
         return STORED_PROCEDURE;
      case 5:
         return OPEN_TABLE;
      case 6:
         return ATTACH_TO_ROWSET;
      case 7:
         return OPEN_CHILD_ROWSET;
      default:
         CrystalAssert.assertTrue(false);
         return new QueryType(code);
      }
   }

   /**
    * True exactly for codes 0 to 7, the same cases fromCode and toString handle.
    */
   public static boolean isKnownCode(int code) {
      switch(code) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         return true;
      default:
         return false;
      }
   }

   public int getCode() {
      return this.code;
   }

   @Override
   public String toString() {
      // An instance with an unknown code, which only fromCode can create, asserts here and gets an
      // empty label.
      switch(this.code) {
      case 0:
         return "unknown";
      case 1:
         return "compositeQuery";
      case 2:
         return "constructedCommand";
      case 3:
         return "customCommand";
      case 4:
         return "storedProcedure";
      case 5:
         return "openTable";
      case 6:
         return "attachToRowset";
      case 7:
         return "openChildRowset";
      default:
         CrystalAssert.assertTrue(false);
         return "";
      }
   }
}
