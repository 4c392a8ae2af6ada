/*
 * Wraps an integer flag, with shared OFF (0) and ON (1) instances; fromValue maps 0 and 1 to
 * those, while any other value trips the assertion and gets a new, unshared instance, so an
 * identity check against ON or OFF fails for it.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ReportFlag {
   public static final int FLAG_OFF = 0;
   public static final int FLAG_ON = 1;
   public static final ReportFlag OFF = new ReportFlag(0);
   public static final ReportFlag ON = new ReportFlag(1);
   private int value = 0;

   private ReportFlag(int value) {
      this.value = value;
   }

   public static final ReportFlag fromValue(int value) {
      switch(value) {
      case 0:
         return OFF;
      case 1:
         return ON;
      default:
         CrystalAssert.check(false);
         return new ReportFlag(value);
      }
   }

   public int getValue() {
      return this.value;
   }
}
