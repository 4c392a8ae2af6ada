/*
 * A closed set of five threshold bases with codes 0 through 4. Each constant is a single shared
 * instance, so callers can compare them with ==. The int and string conversions mirror each other,
 * so fromString(b.toString()) and fromInt(b.value()) both return b for every constant.
 */
package com.dranetor.sdk.occa.report.definition;

final class ThresholdBasis {
   public static final ThresholdBasis none = new ThresholdBasis(0);
   public static final ThresholdBasis percentage = new ThresholdBasis(1);
   public static final ThresholdBasis amount = new ThresholdBasis(2);
   public static final ThresholdBasis both = new ThresholdBasis(3);
   public static final ThresholdBasis custom = new ThresholdBasis(4);
   public static final int noneIndex = 0;
   public static final int percentageIndex = 1;
   public static final int amountIndex = 2;
   public static final int bothIndex = 3;
   public static final int customIndex = 4;
   private int code = 0;

   private ThresholdBasis(int code) {
      this.code = code;
   }

   /**
    * Codes outside 0 to 4 throw IndexOutOfBoundsException; for example, fromInt(5) fails rather
    * than falling back to custom.
    */
   public static final ThresholdBasis fromInt(int value) {
      switch (value) {
         case 0:
            return none;
         case 1:
            return percentage;
         case 2:
            return amount;
         case 3:
            return both;
         case 4:
            return custom;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Names are compared exactly. A null name throws NullPointerException from equals rather than
    * IllegalArgumentException.
    */
   public static final ThresholdBasis fromString(String name) {
      if (name.equals("None")) {
         return none;
      } else if (name.equals("Percentage")) {
         return percentage;
      } else if (name.equals("Amount")) {
         return amount;
      } else if (name.equals("Both")) {
         return both;
      } else if (name.equals("Custom")) {
         return custom;
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * The null branch is not reached, because only the five constants exist and each holds a code
    * from 0 to 4.
    */
   public String toString() {
      switch (this.code) {
         case 0:
            return "None";
         case 1:
            return "Percentage";
         case 2:
            return "Amount";
         case 3:
            return "Both";
         case 4:
            return "Custom";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
