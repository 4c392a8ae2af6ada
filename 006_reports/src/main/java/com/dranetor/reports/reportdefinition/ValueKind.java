/*
 * Fixed set of value kinds identified by an int code, with one shared instance for each code from
 * 0 to 3.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class ValueKind {
   public static final int KIND_NONE = 0;
   public static final int KIND_BYTE = 1;
   public static final int KIND_INT = 2;
   public static final int KIND_DOUBLE = 3;
   public static final ValueKind NONE = new ValueKind(0);
   public static final ValueKind BYTE = new ValueKind(1);
   public static final ValueKind INT = new ValueKind(2);
   public static final ValueKind DOUBLE = new ValueKind(3);
   private int code = 0;

   private ValueKind(int i) {
      code = i;
   }

   public static final ValueKind fromCode(int i) {
      switch (i) {
      case 0:
         return NONE;
      case 3:
         return DOUBLE;
      case 1:
         return BYTE;
      case 2:
         return INT;
      default:
         Assertions.check(false);
         // An unknown code triggers the assertion and then yields a new instance, which is not
         // identical to any of the shared constants.
         return new ValueKind(i);
      }
   }

   public int getCode() {
      return code;
   }
}
