/*
 * Represents five size levels as fixed instances whose codes fall in steps of 16 as the named size
 * grows: min is 64 and max is 0. The constructor is private, so fromInt, fromString and toString
 * only ever see these five codes. The xxxIndex ints repeat the codes for use in switch statements.
 */
package com.dranetor.sdk.occa.report.definition;

final class SizeCategory {
   public static final SizeCategory min = new SizeCategory(64);
   public static final SizeCategory small = new SizeCategory(48);
   public static final SizeCategory average = new SizeCategory(32);
   public static final SizeCategory large = new SizeCategory(16);
   public static final SizeCategory max = new SizeCategory(0);
   public static final int minIndex = 64;
   public static final int smallIndex = 48;
   public static final int averageIndex = 32;
   public static final int largeIndex = 16;
   public static final int maxIndex = 0;
   private int code = 64;

   private SizeCategory(int code) {
      this.code = code;
   }

   /**
    * Accepts only the exact codes 0, 16, 32, 48 and 64. An in-between value such as 20 is not
    * rounded to a neighbour but throws IndexOutOfBoundsException.
    */
   public static final SizeCategory fromInt(int value) {
      switch (value) {
         case 0:
            return max;
         case 16:
            return large;
         case 32:
            return average;
         case 48:
            return small;
         case 64:
            return min;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Matching is case-sensitive, so "small" throws IllegalArgumentException. Only the capitalised
    * names that toString produces are accepted.
    */
   public static final SizeCategory fromString(String name) {
      if (name.equals("Min")) {
         return min;
      } else if (name.equals("Small")) {
         return small;
      } else if (name.equals("Average")) {
         return average;
      } else if (name.equals("Large")) {
         return large;
      } else if (name.equals("Max")) {
         return max;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "Max";
         case 16:
            return "Large";
         case 32:
            return "Average";
         case 48:
            return "Small";
         case 64:
            return "Min";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
