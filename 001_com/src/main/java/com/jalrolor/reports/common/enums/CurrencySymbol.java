/*
 * Type-safe enumeration of three currency-symbol codes, 0 none, 1 fixed and 2 floating, each
 * backed by one shared constant. fromInt, isValidValue and toString convert between code, constant
 * and label.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class CurrencySymbol
{
   public static final int _none = 0;
   public static final int _fixed = 1;
   public static final int _floating = 2;

   /**
    * These constants use literal codes that match the named fields above, so the two must be
    * changed together.
    */
   public static final CurrencySymbol none = new CurrencySymbol(0);
   public static final CurrencySymbol fixed = new CurrencySymbol(1);
   public static final CurrencySymbol floating = new CurrencySymbol(2);

   private final int value;

   private CurrencySymbol(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 to 2 return the shared constants. Other codes assert through CrystalAssert and, if
    * that call returns, yield a new instance whose toString is "?".
    */
   public static CurrencySymbol fromInt(int _value)
   {
      switch (_value)
      {
         case _none:
            return none;
         case _fixed:
            return fixed;
         case _floating:
            return floating;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new CurrencySymbol(_value);
         }
      }
   }

   public static boolean isValidValue(int _value)
   {
      return (_value >= 0 && _value <= 2) ? true : false;
   }

   public int value()
   {
      return this.value;
   }

   public String toString()
   {
      switch (this.value)
      {
         case _none:
            return "none";
         case _fixed:
            return "fixed";
         case _floating:
            return "floating";
         default:
            return "?";
      }
   }
}
