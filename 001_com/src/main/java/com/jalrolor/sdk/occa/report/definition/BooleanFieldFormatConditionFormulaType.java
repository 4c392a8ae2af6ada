/*
 * Single type-safe constant for the one condition formula a boolean field format supports. It maps
 * between the integer code 0, the text name OutputFormat and one shared instance, so formulas can
 * be keyed and compared by identity.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class BooleanFieldFormatConditionFormulaType extends ConditionFormulaType {
   public static final int _outputFormat = 0;
   public static final BooleanFieldFormatConditionFormulaType outputFormat = new BooleanFieldFormatConditionFormulaType(0);
   private int code = 0;

   /**
    * Private, so outputFormat remains the only instance of this type.
    */
   private BooleanFieldFormatConditionFormulaType(int value) {
      this.code = value;
   }

   /**
    * Any code other than 0 throws IndexOutOfBoundsException.
    */
   public static final BooleanFieldFormatConditionFormulaType from_int(int level) {
      switch(level) {
      case 0:
         return outputFormat;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Text other than OutputFormat throws IllegalArgumentException; a null text throws
    * NullPointerException from equals.
    */
   public static final BooleanFieldFormatConditionFormulaType from_string(String text) {
      if (!text.equals("OutputFormat") && !text.equals("OutputFormat")) {
         throw new IllegalArgumentException();
      } else {
         return outputFormat;
      }
   }

   public String toString() {
      String msg = null;
      // Code 0 gives "OutputFormat"; any other code would give null.
      switch(this.code) {
      case 0:
         msg = "OutputFormat";
      default:
         return msg;
      }
   }

   public int value() {
      return this.code;
   }
}
