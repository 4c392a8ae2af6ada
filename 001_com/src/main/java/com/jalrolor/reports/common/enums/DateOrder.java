/*
 * Type-safe enumeration of three date-part orders, codes 0 to 2, each backed by one shared
 * constant. fromInt maps a stored code to its constant, isValidValue checks a code first, and
 * toString names it.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class DateOrder
{
   public static final int _yearMonthDay = 0;
   public static final int _dayMonthYear = 1;
   public static final int _monthDayYear = 2;

   public static final DateOrder yearMonthDay = new DateOrder(_yearMonthDay);
   public static final DateOrder dayMonthYear = new DateOrder(_dayMonthYear);
   public static final DateOrder monthDayYear = new DateOrder(_monthDayYear);

   private final int value;

   private DateOrder(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 to 2 return shared constants that can be compared with ==. Other codes go to
    * CrystalAssert and, if that call returns, yield a new instance that is not shared.
    */
   public static DateOrder fromInt(int _value)
   {
      switch (_value)
      {
         case _yearMonthDay:
            return yearMonthDay;
         case _dayMonthYear:
            return dayMonthYear;
         case _monthDayYear:
            return monthDayYear;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new DateOrder(_value);
         }
      }
   }

   /**
    * Each code is listed explicitly; for example 2 is valid and 3 is not.
    */
   public static boolean isValidValue(int _value)
   {
      switch (_value)
      {
         case _yearMonthDay:
         case _dayMonthYear:
         case _monthDayYear:
            return true;
         default:
            return false;
      }
   }

   public int value()
   {
      return this.value;
   }

   /**
    * An unknown code prints an empty string without an assertion.
    */
   public String toString()
   {
      switch (this.value)
      {
         case _yearMonthDay:
            return "yearMonthDay";
         case _dayMonthYear:
            return "dayMonthYear";
         case _monthDayYear:
            return "monthDayYear";
         default:
            return "";
      }
   }
}
