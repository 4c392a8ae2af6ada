package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;

/** Formula type for numeric rounding formulas. */
class NumericRoundingFormula extends NumericFormulaBase {

   /**
    * Creates the named formula.
    * @param name the name of the new formula.
    */
   NumericRoundingFormula(String name) {
      super(name);
   }

   /**
    * Creates the named formula with an additional setting.
    * @param name the name of the new formula.
    * @param scale the setting passed on to the base formula.
    */
   NumericRoundingFormula(String name, int scale) {
      super(name, scale);
   }

   /**
    * Calculates this formula.
    * @return the value of this formula.
    */
   FormulaValue evaluate() {

      // The stored value runs 1 to 17, with 1 giving the finest scale (ten billionths) and 17 the
      // coarsest (millions); anything else throws IndexOutOfBoundsException.
      final int scaleIndex = RoundingScale.toScaleIndex(getIntValue());
      // The scale index becomes the numeric result, so a stored 11 evaluates to 0 (to unit) and a
      // stored 9 to 2 (to hundredth).
      return NumericValue.fromDouble(scaleIndex, getScale());
   }
   
   /**
    * Sets the value of this formula.
    * @param value the value to set.
    * @see #getIntValue()
    */
   void setFormulaValue(FormulaValue value) {
      com.jalrolor.reports.common.asserts.CrystalAssert.check(value instanceof NumericValue);
      // Stores whatever RoundingType.getValue returns for the scale index; evaluate reads it back
      // through toScaleIndex, so the two mappings must stay inverse or a set value will not
      // round-trip.
      setIntValue(RoundingScale.toScale(((NumericValue)value).getInt()).getValue());
   }

   /**
    * Creates a copy of this formula.
    * @return the copy of this formula.
    */
   com.jalrolor.reports.reportdefinition.FormatProperty copy() {
      // The copy carries the name and the current int value.
      return new NumericRoundingFormula(getName(), getIntValue());
   }
   
   /** Helper used to map between the rounding scale strings and numbers. */
   private static class RoundingScale {
      
      /** Index of the "to million" scale. */
      private final static int MILLION = -6;

      /** Index of the "to hundred thousand" scale. */
      private final static int HUNDRED_THOUSAND = -5;
      
      /** Index of the "to ten thousand" scale. */
      private final static int TEN_THOUSAND = -4;

      /** Index of the "to thousand" scale. */
      private final static int THOUSAND = -3;

      /** Index of the "to hundred" scale. */
      private final static int HUNDRED = -2;
      
      /** Index of the "to ten" scale. */
      private final static int TEN = -1;

      /** Index of the "to unit" scale. */
      private final static int UNIT = 0;

      /** Index of the "to tenth" scale. */
      private final static int TENTH = 1;

      /** Index of the "to hundredth" scale. */
      private final static int HUNDREDTH = 2;
      
      /** Index of the "to thousandth" scale. */
      private final static int THOUSANDTH = 3;

      /** Index of the "to ten thousandth" scale. */
      private final static int TEN_THOUSANDTH = 4;

      /** Index of the "to hundred thousandth" scale. */
      private final static int HUNDRED_THOUSANDTH = 5;
      
      /** Index of the "to millionth" scale. */
      private final static int MILLIONTH = 6;

      /** Index of the "to ten millionth" scale. */
      private final static int TEN_MILLIONTH = 7;
      
      /** Index of the "to hundred millionth" scale. */
      private final static int HUNDRED_MILLIONTH = 8;

      /** Index of the "to billionth" scale. */
      private final static int BILLIONTH = 9;

      /** Index of the "to ten billionth" scale. */
      private final static int TEN_BILLIONTH = 10;
      
      /**
       * Converts a scale index into a rounding type.
       * @param value the value to convert.
       * @return the converted value.
       */
      public static com.dranetor.reports.common.types.RoundingType toScale(int value) {
         // Accepts scale indexes -6 to 10; any other index throws IndexOutOfBoundsException rather
         // than returning null.
         switch (value) {
            case TEN_BILLIONTH: return com.dranetor.reports.common.types.RoundingType.TO_TEN_BILLIONTH;
            case HUNDRED_MILLIONTH: return com.dranetor.reports.common.types.RoundingType.TO_HUNDRED_MILLIONTH;
            case TEN_MILLIONTH: return com.dranetor.reports.common.types.RoundingType.TO_TEN_MILLIONTH;
            case MILLIONTH: return com.dranetor.reports.common.types.RoundingType.TO_MILLIONTH;
            case HUNDRED_THOUSANDTH: return com.dranetor.reports.common.types.RoundingType.TO_HUNDRED_THOUSANDTH;
            case TEN_THOUSANDTH: return com.dranetor.reports.common.types.RoundingType.TO_TEN_THOUSANDTH;
            case THOUSANDTH: return com.dranetor.reports.common.types.RoundingType.TO_THOUSANDTH;
            case HUNDREDTH: return com.dranetor.reports.common.types.RoundingType.TO_HUNDREDTH;
            case TENTH: return com.dranetor.reports.common.types.RoundingType.TO_TENTH;
            case UNIT: return com.dranetor.reports.common.types.RoundingType.TO_UNIT;
            case TEN: return com.dranetor.reports.common.types.RoundingType.TO_TEN;
            case HUNDRED: return com.dranetor.reports.common.types.RoundingType.TO_HUNDRED;
            case THOUSAND: return com.dranetor.reports.common.types.RoundingType.TO_THOUSAND;
            case TEN_THOUSAND: return com.dranetor.reports.common.types.RoundingType.TO_TEN_THOUSAND;
            case HUNDRED_THOUSAND: return com.dranetor.reports.common.types.RoundingType.TO_HUNDRED_THOUSAND;
            case MILLION: return com.dranetor.reports.common.types.RoundingType.TO_MILLION;
            case BILLIONTH: return com.dranetor.reports.common.types.RoundingType.TO_BILLIONTH;
            default: throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Converts a stored rounding value into a scale index.
       * @param value the value to convert.
       * @return the converted value.
       */
      public static int toScaleIndex(int value) {
         // Stored values 1 to 17 map in reverse order onto indexes 10 down to -6, so value + index
         // is always 11; BILLIONTH sits at 2 although its constant is 9.
         switch (value) {
            case 1: return TEN_BILLIONTH;
            case 2: return BILLIONTH;
            case 3: return HUNDRED_MILLIONTH;
            case 4: return TEN_MILLIONTH;
            case 5: return MILLIONTH;
            case 6: return HUNDRED_THOUSANDTH;
            case 7: return TEN_THOUSANDTH;
            case 8: return THOUSANDTH;
            case 9: return HUNDREDTH;
            case 10: return TENTH;
            case 11: return UNIT;
            case 12: return TEN;
            case 13: return HUNDRED;
            case 14: return THOUSAND;
            case 15: return TEN_THOUSAND;
            case 16: return HUNDRED_THOUSAND;
            case 17: return MILLION;
            default: throw new IndexOutOfBoundsException();
         }
      }

      /**
       * Gets the name of the scale.
       * @param value the rounding scale to check.
       * @return the scale name.
       */
      public static String scaleName(int value) {
         // Unlike the other two mappings, an unknown index gives "?" instead of throwing.
         switch (value) {
            case MILLION: return "toMillion";
            case HUNDRED_THOUSAND: return "toHundredThousand";
            case TEN_THOUSAND: return "toTenThousand";
            case THOUSAND: return "toThousand";
            case HUNDRED: return "toHundred";
            case TEN: return "toTen";
            case UNIT: return "toUnit";
            case TENTH: return "toTenth";
            case HUNDREDTH: return "toHundredth";
            case THOUSANDTH: return "toThousandth";
            case TEN_THOUSANDTH: return "toTenThousandth";
            case HUNDRED_THOUSANDTH: return "toHundredThousandth";
            case MILLIONTH: return "toMillionth";
            case TEN_MILLIONTH: return "toTenMillionth";
            case HUNDRED_MILLIONTH: return "toHundredMillionth";
            case BILLIONTH: return "toBillionth";
            case TEN_BILLIONTH: return "toTenBillionth";
            default: return "?";
            }
         }
   }
}
