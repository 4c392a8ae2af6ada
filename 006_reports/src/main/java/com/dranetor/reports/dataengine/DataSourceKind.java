/*
 * Maps the integer codes 0, 1 and 2 to three shared instances, with matching int constants, so
 * callers can compare kinds by reference. fromValue turns a stored code back into its shared
 * instance, getValue gives the code, and toString gives a display name.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.diagnostics.Assertions;

final class DataSourceKind {
   public static final int UNKNOWN = 0;
   public static final int DATA_SOURCE = 1;
   public static final int DRILL_DOWN = 2;
   public static final DataSourceKind UNKNOWN_KIND = new DataSourceKind(0);
   public static final DataSourceKind DATA_SOURCE_KIND = new DataSourceKind(1);
   public static final DataSourceKind DRILL_DOWN_KIND = new DataSourceKind(2);
   private int value = 0;

   private DataSourceKind(int value) {
      this.value = value;
   }

   public static final DataSourceKind fromValue(int value) {
      switch (value) {
         case 0:
            return UNKNOWN_KIND;
         case 1:
            return DATA_SOURCE_KIND;
         case 2:
            return DRILL_DOWN_KIND;
         default:
            // An unknown code fails the assertion check; if execution continues, a new unshared
            // instance carries the code, and its toString returns null.
            Assertions.check(false);
            return new DataSourceKind(value);
      }
   }

   public int getValue() {
      return this.value;
   }

   public String toString() {
      switch (this.value) {
         case 0:
            return "Unknown";
         case 1:
            return "DataSource";
         case 2:
            return "DrillDownDataSource";
         default:
            return null;
      }
   }
}
