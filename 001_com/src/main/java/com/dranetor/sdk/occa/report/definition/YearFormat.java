/*
 * A three-way choice of how a year is shown, held as fixed instances with codes 0 to 2. from_int,
 * from_string and toString convert between instances, ints and names.
 */
package com.dranetor.sdk.occa.report.definition;

public final class YearFormat {
   public static final YearFormat shortYear = new YearFormat(0);
   public static final YearFormat longYear = new YearFormat(1);
   public static final YearFormat noYear = new YearFormat(2);
   public static final int _shortYear = 0;
   public static final int _longYear = 1;
   public static final int _noYear = 2;
   private int code = 0;

   private YearFormat(int code) {
      this.code = code;
   }

   /**
    * Codes 0, 1 and 2 map to shortYear, longYear and noYear; anything else throws
    * IndexOutOfBoundsException.
    */
   public static final YearFormat from_int(int value) {
      switch (value) {
         case 0:
            return shortYear;
         case 1:
            return longYear;
         case 2:
            return noYear;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Matching is case-sensitive. An unknown name, such as "Short", throws
    * IndexOutOfBoundsException, the same exception that from_int uses.
    */
   public static final YearFormat from_string(String name) {
      if (name.equals("ShortYear")) {
         return shortYear;
      } else if (name.equals("LongYear")) {
         return longYear;
      } else if (name.equals("NoYear")) {
         return noYear;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "ShortYear";
         case 1:
            return "LongYear";
         case 2:
            return "NoYear";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
