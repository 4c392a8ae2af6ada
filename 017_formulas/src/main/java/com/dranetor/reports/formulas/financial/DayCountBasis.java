/*
 * Holds a fixed set of five day-count basis instances numbered 0 to 4. Callers compare them by
 * identity, as with basis != ACTUAL. fromValue maps a number to its instance and throws
 * IndexOutOfBoundsException for any other number.
 */
package com.dranetor.reports.formulas.financial;

class DayCountBasis {
   static final int VALUE_0 = 0;
   static final int VALUE_1 = 1;
   static final int VALUE_2 = 2;
   static final int VALUE_3 = 3;
   static final int VALUE_4 = 4;
   static final DayCountBasis DEFAULT = new DayCountBasis(0);
   static final DayCountBasis ACTUAL = new DayCountBasis(1);
   static final DayCountBasis BASIS_2 = new DayCountBasis(2);
   static final DayCountBasis BASIS_3 = new DayCountBasis(3);
   static final DayCountBasis BASIS_4 = new DayCountBasis(4);
   private final int value;

   /**
    * The constructor is private, so only the five constants exist and identity comparison matches
    * comparing values.
    */
   private DayCountBasis(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   public static DayCountBasis fromValue(int value) {
      switch(value) {
      case 0:
         return DEFAULT;
      case 1:
         return ACTUAL;
      case 2:
         return BASIS_2;
      case 3:
         return BASIS_3;
      case 4:
         return BASIS_4;
      default:
         throw new IndexOutOfBoundsException();
      }
   }
}
