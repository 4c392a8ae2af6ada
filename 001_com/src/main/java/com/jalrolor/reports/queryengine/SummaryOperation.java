/*
 * Fixed set of summary operations, each a shared instance wrapping an int code from 0 to 10.
 * fromCode maps a stored code back to its shared instance, getCode returns it, and toString gives
 * a lower camel-case name.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class SummaryOperation {

   public static final int NONE_CODE = 0;

   public static final int SUM_CODE = 1;

   public static final int AVERAGE_CODE = 2;

   public static final int MAXIMUM_CODE = 3;

   public static final int MINIMUM_CODE = 4;

   public static final int COUNT_CODE = 5;

   public static final int DISTINCT_COUNT_CODE = 6;

   public static final int STANDARD_DEVIATION_CODE = 7;

   public static final int POP_STANDARD_DEVIATION_CODE = 8;

   public static final int VARIANCE_CODE = 9;

   public static final int POP_VARIANCE_CODE = 10;

   public static final SummaryOperation NONE = new SummaryOperation(SummaryOperation.NONE_CODE);

   public static final SummaryOperation SUM = new SummaryOperation(SummaryOperation.SUM_CODE);

   public static final SummaryOperation AVERAGE = new SummaryOperation(SummaryOperation.AVERAGE_CODE);

   public static final SummaryOperation MAXIMUM = new SummaryOperation(SummaryOperation.MAXIMUM_CODE);

   public static final SummaryOperation MINIMUM = new SummaryOperation(SummaryOperation.MINIMUM_CODE);

   public static final SummaryOperation COUNT = new SummaryOperation(SummaryOperation.COUNT_CODE);

   public static final SummaryOperation DISTINCT_COUNT = new SummaryOperation(SummaryOperation.DISTINCT_COUNT_CODE);

   public static final SummaryOperation STANDARD_DEVIATION = new SummaryOperation(SummaryOperation.STANDARD_DEVIATION_CODE);

   public static final SummaryOperation POP_STANDARD_DEVIATION = new SummaryOperation(SummaryOperation.POP_STANDARD_DEVIATION_CODE);

   public static final SummaryOperation VARIANCE = new SummaryOperation(SummaryOperation.VARIANCE_CODE);

   public static final SummaryOperation POP_VARIANCE = new SummaryOperation(SummaryOperation.POP_VARIANCE_CODE);

   /**
    * Set once in the private constructor. Outside fromCode's fallback, only the eleven constants
    * above hold a code.
    */
   private int code = 0;

   private SummaryOperation(final int code) {
      this.code = code;
   }

   /**
    * Known codes return the shared constant, so those results can be compared with ==. An unknown
    * code fails the assertion. If execution continues, it yields a new instance that is identical
    * to no constant and whose toString asserts again.
    */
   public static final SummaryOperation fromCode(final int code) {
      switch (code) {
         case 0:

            return SummaryOperation.NONE;
         case 1:

            return SummaryOperation.SUM;
         case 2:

            return SummaryOperation.AVERAGE;
         case 3:

            return SummaryOperation.MAXIMUM;
         case 4:

            return SummaryOperation.MINIMUM;
         case 5:

            return SummaryOperation.COUNT;
         case 6:

            return SummaryOperation.DISTINCT_COUNT;
         case 7:

            return SummaryOperation.STANDARD_DEVIATION;
         case 8:

            return SummaryOperation.POP_STANDARD_DEVIATION;
         case 9:

            return SummaryOperation.VARIANCE;
         case 10:

            return SummaryOperation.POP_VARIANCE;
         default:

            CrystalAssert.assertTrue(false);

            return new SummaryOperation(code);
      }
   }

   public int getCode() {
      return this.code;
   }

   @Override
   public String toString() {
      // Names follow the constant names in lower camel case. For example, code 8 gives
      // "popStandardDeviation", and an unknown code gives an empty string after a failed
      // assertion.
      switch (this.code) {
         case 0:
            return "none";
         case 1:
            return "sum";
         case 2:
            return "average";
         case 3:
            return "maximum";
         case 4:
            return "minimum";
         case 5:
            return "count";
         case 6:
            return "distinctCount";
         case 7:
            return "standardDeviation";
         case 8:
            return "popStandardDeviation";
         case 9:
            return "variance";
         case 10:
            return "popVariance";
         default:
            CrystalAssert.assertWithMessage(false, "SummaryOperation");
            return "";
      }
   }
}
