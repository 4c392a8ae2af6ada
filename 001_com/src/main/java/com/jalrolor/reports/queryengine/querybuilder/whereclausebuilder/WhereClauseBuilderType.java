/*
 * Maps native or ODBC driver names to a WHERE-clause builder kind; SYBASE is the only specialized
 * kind, and UNKNOWN is the fallback for unmatched names. The static block fills nameIndex from the
 * single-row aliasTable at class load. fromNames adds one to the looked-up value to skip id 0, and
 * fromId asserts on any id other than 0 or 1 before returning a fresh, non-shared instance.
 */
package com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class WhereClauseBuilderType {
   public static final int UNKNOWN_ID = 0;
   public static final int SYBASE_ID = 1;
   public static final WhereClauseBuilderType UNKNOWN = new WhereClauseBuilderType(0);
   public static final WhereClauseBuilderType SYBASE = new WhereClauseBuilderType(1);
   private final int typeId;
   private static final String[] aliasTable = new String[]{"NativeSybase,ODBC3Sybase"};
   private static HashMap nameIndex = new HashMap();

   private WhereClauseBuilderType(int id) {
      this.typeId = id;
   }

   public static WhereClauseBuilderType fromNames(String nativeName, String odbcName) {
      Object index = QueryBuilderUtilities.findValue(nameIndex, nativeName, odbcName);
      return index != null ? fromId((Integer)index + 1) : UNKNOWN;
   }

   public static WhereClauseBuilderType fromId(int id) {
      switch(id) {
      case 0:
         return UNKNOWN;
      case 1:
         return SYBASE;
      default:
         CrystalAssert.assertTrue(false);
         return new WhereClauseBuilderType(id);
      }
   }

   public static boolean isValidId(int id) {
      switch(id) {
      case 0:
      case 1:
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
         return "sybaseWhereClauseBuilder";
      default:
         CrystalAssert.assertTrue(false);
         return "";
      }
   }

   static {
      // Kept after the field declarations, because static initializers run in textual order and
      // would otherwise see both fields still null.
      QueryBuilderUtilities.buildIndexMap(aliasTable, nameIndex);
   }
}
