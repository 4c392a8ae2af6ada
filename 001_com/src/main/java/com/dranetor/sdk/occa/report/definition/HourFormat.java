/*
 * Defines a closed set of three hour-display choices as singletons with codes 0 to 2. Each choice
 * converts to and from its code and a display name.
 */
package com.dranetor.sdk.occa.report.definition;

public final class HourFormat {
   public static final int _numericHour = 0;
   public static final int _noLeadingZeroNumericHour = 1;
   public static final int _noHour = 2;
   public static final HourFormat numericHour;
   public static final HourFormat noLeadingZeroNumericHour;
   public static final HourFormat noHour;
   private int code = 0;

   private HourFormat(int code) {
      this.code = code;
   }

   /**
    * Any code outside 0 to 2 throws IndexOutOfBoundsException.
    */
   public static final HourFormat from_int(int value) {
      switch(value) {
      case 0:
         return numericHour;
      case 1:
         return noLeadingZeroNumericHour;
      case 2:
         return noHour;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Names match case-sensitively against the strings toString returns. Any other name throws
    * IndexOutOfBoundsException.
    */
   public static final HourFormat from_string(String enumVal) {
      if (enumVal.equals("NumericHour")) {
         return numericHour;
      } else if (enumVal.equals("NoLeadingZeroNumericHour")) {
         return noLeadingZeroNumericHour;
      } else if (enumVal.equals("NoHour")) {
         return noHour;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The null default applies only to a code outside 0 to 2, and the private constructor and
    * static block never create one.
    */
   public String toString() {
      switch(this.code) {
      case 0:
         return "NumericHour";
      case 1:
         return "NoLeadingZeroNumericHour";
      case 2:
         return "NoHour";
      default:
         return null;
      }
   }

   public int value() {
      return this.code;
   }

   static {
      // Each instance is built once at class load, so instances can be compared by identity.
      numericHour = new HourFormat(0);
      noLeadingZeroNumericHour = new HourFormat(1);
      noHour = new HourFormat(2);
   }
}
