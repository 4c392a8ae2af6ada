/*
 * Lists twelve calendar systems whose int codes start at 1, not 0, converts codes both ways
 * through EnumHelper, and flags the era-based ones.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum CalendarType implements EnumValueProvider
{
   /**
    * 1
    */
   gregorianCalendar(1),
   /**
    * 2
    */
   gregorianUSCalendar(2),
   /**
    * 3
    */
   japaneseCalendar(3),
   /**
    * 4
    */
   taiwaneseCalendar(4),
   /**
    * 5
    */
   koreanCalendar(5),
   /**
    * 6
    */
   hijriCalendar(6),
   /**
    * 7
    */
   thaiCalendar(7),
   /**
    * 8
    */
   hebrewCalendar(8),
   /**
    * 9
    */
   gregorianMEFrenchCalendar(9),
      /**
    * 10
    */
   gregorianArabicCalendar(10),
 /**
    * 11
    */
   gregorianXlitEnglishCalendar(11),
 /**
    * 12
    */
   gregorianXlitFrenchCalendar(12);

   private final int value;
   CalendarType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static CalendarType fromInt(int nValue)
   {
      return EnumHelper.getValue(CalendarType.class, nValue);
   }

   /**
    * True only for japaneseCalendar and taiwaneseCalendar; every other constant falls to the
    * default branch and returns false.
    */
   public boolean isERACalendar()
   {
      // Resolves this constant again from its own code before switching, so the result depends on
      // fromInt mapping a code such as 3 back to japaneseCalendar.
      CalendarType type = CalendarType.fromInt(this.value);
      switch (type)
      {
         case japaneseCalendar:
         case taiwaneseCalendar:
            return true;
         default:
            return false;
      }
   }
}
