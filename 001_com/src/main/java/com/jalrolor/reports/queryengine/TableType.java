/*
 * Table kinds as shared instances with codes 0 to 7. fromCode turns a stored code into its
 * instance, getCode returns the code, and toString gives a lower camel-case name for display or
 * storage.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class TableType {

   public static final int UNKNOWN_CODE = 0;

   public static final int BASE_TABLE_CODE = 1;

   public static final int VIEW_CODE = 2;

   public static final int SYSTEM_TABLE_CODE = 3;

   public static final int SYNONYM_CODE = 4;

   public static final int STORED_PROC_CODE = 5;

   public static final int ALIAS_CODE = 6;

   public static final int ROWSET_TABLE_CODE = 7;

   public static final TableType UNKNOWN = new TableType(TableType.UNKNOWN_CODE);

   public static final TableType BASE_TABLE = new TableType(TableType.BASE_TABLE_CODE);

   public static final TableType VIEW = new TableType(TableType.VIEW_CODE);

   public static final TableType SYSTEM_TABLE = new TableType(TableType.SYSTEM_TABLE_CODE);

   public static final TableType SYNONYM = new TableType(TableType.SYNONYM_CODE);

   public static final TableType STORED_PROC = new TableType(TableType.STORED_PROC_CODE);

   public static final TableType ALIAS = new TableType(TableType.ALIAS_CODE);

   public static final TableType ROWSET_TABLE = new TableType(TableType.ROWSET_TABLE_CODE);

   /**
    * Set only in the private constructor, so each instance's code never changes after creation.
    */
   private int code = 0;

   private TableType(final int code) {
      this.code = code;
   }

   /**
    * Known codes return the shared constant, so those results can be compared with ==. An unknown
    * code fails the assertion. If execution continues, it yields a new instance that is identical
    * to no constant but still reports that code from getCode.
    */
   public static final TableType fromCode(final int code) {
      switch (code) {
         case 0:

            return TableType.UNKNOWN;
         case 1:

            return TableType.BASE_TABLE;
         case 2:

            return TableType.VIEW;
         case 3:

            return TableType.SYSTEM_TABLE;
         case 4:

            return TableType.SYNONYM;
         case 5:

            return TableType.STORED_PROC;
         case 6:

            return TableType.ALIAS;
         case 7:

            return TableType.ROWSET_TABLE;
         default:

            CrystalAssert.assertTrue(false);

            return new TableType(code);
      }
   }

   public int getCode() {
      return this.code;
   }

   @Override
   public String toString() {
      // Names follow the constant names, such as code 7 giving "rowsetTable". Unlike fromCode, an
      // unknown code here returns an empty string without asserting.
      switch (this.code) {
         case 0:

            return "unknown";
         case 1:

            return "baseTable";
         case 2:

            return "view";
         case 3:

            return "systemTable";
         case 4:

            return "synonym";
         case 5:

            return "storedProc";
         case 6:

            return "alias";
         case 7:

            return "rowsetTable";
         default:

            return "";
      }
   }
}
