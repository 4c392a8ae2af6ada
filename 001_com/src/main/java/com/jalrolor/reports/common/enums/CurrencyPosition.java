/*
 * Type-safe enumeration of four currency-position codes, 0 to 3, each backed by one shared
 * constant; each name combines leading or trailing with outside or inside negative. fromInt turns
 * a stored code into its constant, isValidValue checks the range, and toString gives the field
 * name.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class CurrencyPosition
{
   public static final int _leadingCurrencyOutsideNegative = 0;
   public static final int _leadingCurrencyInsideNegative = 1;
   public static final int _trailingCurrencyOutsideNegative = 2;
   public static final int _trailingCurrencyInsideNegative = 3;

   public static final CurrencyPosition leadingCurrencyOutsideNegative = new CurrencyPosition(_leadingCurrencyOutsideNegative);
   public static final CurrencyPosition leadingCurrencyInsideNegative = new CurrencyPosition(_leadingCurrencyInsideNegative);
   public static final CurrencyPosition trailingCurrencyOutsideNegative = new CurrencyPosition(_trailingCurrencyOutsideNegative);
   public static final CurrencyPosition trailingCurrencyInsideNegative = new CurrencyPosition(_trailingCurrencyInsideNegative);

   private final int value;

   private CurrencyPosition(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 to 3 return shared constants that can be compared with ==. Other codes go to
    * CrystalAssert and, if that call returns, produce a new instance that is not shared.
    */
   public static CurrencyPosition fromInt(int _value)
   {
      switch (_value)
      {
         case _leadingCurrencyOutsideNegative:
            return leadingCurrencyOutsideNegative;
         case _leadingCurrencyInsideNegative:
            return leadingCurrencyInsideNegative;
         case _trailingCurrencyOutsideNegative:
            return trailingCurrencyOutsideNegative;
         case _trailingCurrencyInsideNegative:
            return trailingCurrencyInsideNegative;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new CurrencyPosition(_value);
         }
      }
   }

   public static boolean isValidValue(int _value)
   {
      // A range check is enough because the four codes are contiguous; for example 3 is valid and
      // 4 is not.
      return (_value >= 0 && _value <= 3) ? true : false;
   }

   public int value()
   {
      return this.value;
   }

   /**
    * Unlike fromInt, an unknown code prints "?" without an assertion.
    */
   public String toString()
   {
      switch (this.value)
      {
         case _leadingCurrencyOutsideNegative:
            return "leadingCurrencyOutsideNegative";
         case _leadingCurrencyInsideNegative:
            return "leadingCurrencyInsideNegative";
         case _trailingCurrencyOutsideNegative:
            return "trailingCurrencyOutsideNegative";
         case _trailingCurrencyInsideNegative:
            return "trailingCurrencyInsideNegative";
         default:
            return "?";
      }
   }
}
