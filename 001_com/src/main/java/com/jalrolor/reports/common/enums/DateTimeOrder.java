/*
 * Type-safe enumeration of four codes, 0 to 3, saying whether date and time appear and in which
 * order, each backed by one shared constant. fromInt, isValidValue and toString convert between
 * code, constant and name.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class DateTimeOrder
{
   public static final int _dateThenTime = 0;
   public static final int _timeThenDate = 1;
   public static final int _dateOnly = 2;
   public static final int _timeOnly = 3;

   public static final DateTimeOrder dateThenTime = new DateTimeOrder(_dateThenTime);
   public static final DateTimeOrder timeThenDate = new DateTimeOrder(_timeThenDate);
   public static final DateTimeOrder dateOnly = new DateTimeOrder(_dateOnly);
   public static final DateTimeOrder timeOnly = new DateTimeOrder(_timeOnly);

   private final int value;

   private DateTimeOrder(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 to 3 return shared constants that can be compared with ==. Other codes go to
    * CrystalAssert and, if that call returns, yield a new instance that is not shared.
    */
   public static DateTimeOrder fromInt(int _value)
   {
      switch (_value)
      {
         case _dateThenTime:
            return dateThenTime;
         case _timeThenDate:
            return timeThenDate;
         case _dateOnly:
            return dateOnly;
         case _timeOnly:
            return timeOnly;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new DateTimeOrder(_value);
         }
      }
   }

   /**
    * Each code is listed explicitly; for example 3 (timeOnly) is valid and 4 is not.
    */
   public static boolean isValidValue(int _value)
   {
      switch (_value)
      {
         case _dateThenTime:
         case _timeThenDate:
         case _dateOnly:
         case _timeOnly:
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
    * An unknown code can arise only through fromInt's fallback; it asserts and prints an empty
    * string.
    */
   public String toString()
   {
      switch (this.value)
      {
         case _dateThenTime:
            return "dateThenTime";
         case _timeThenDate:
            return "timeThenDate";
         case _dateOnly:
            return "dateOnly";
         case _timeOnly:
            return "timeOnly";
         default:
         {
            CrystalAssert.assertTrue(false);
            return "";
         }
      }
   }
}
