/*
 * Type-safe enumeration of twelve calendar codes numbered 1 to 12, each backed by one shared
 * constant. fromInt maps a stored code to its constant, isValidValue checks a code first, and
 * toString gives the field name. isERACalendar picks out the two calendars this code treats as
 * era-based. Because numbering starts at 1, code 0 is not a valid calendar.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class CalendarType
{
   /**
    * Codes start at 1, not 0, so a zero read from storage fails isValidValue and asserts in
    * fromInt.
    */
   public static final int _gregorianCalendar = 1;
   public static final int _gregorianUSCalendar = 2;
   public static final int _japaneseCalendar = 3;
   public static final int _taiwaneseCalendar = 4;
   public static final int _koreanCalendar = 5;
   public static final int _hijriCalendar = 6;
   public static final int _thaiCalendar = 7;
   public static final int _hebrewCalendar = 8;
   public static final int _gregorianMEFrenchCalendar = 9;
   public static final int _gregorianArabicCalendar = 10;
   public static final int _gregorianXlitEnglishCalendar = 11;
   public static final int _gregorianXlitFrenchCalendar = 12;

   /**
    * Each constant is built from the matching code above and is the one instance fromInt returns
    * for that code.
    */
   public static final CalendarType gregorianCalendar = new CalendarType(_gregorianCalendar);
   public static final CalendarType gregorianUSCalendar = new CalendarType(_gregorianUSCalendar);
   public static final CalendarType japaneseCalendar = new CalendarType(_japaneseCalendar);
   public static final CalendarType taiwaneseCalendar = new CalendarType(_taiwaneseCalendar);
   public static final CalendarType koreanCalendar = new CalendarType(_koreanCalendar);
   public static final CalendarType hijriCalendar = new CalendarType(_hijriCalendar);
   public static final CalendarType thaiCalendar = new CalendarType(_thaiCalendar);
   public static final CalendarType hebrewCalendar = new CalendarType(_hebrewCalendar);
   public static final CalendarType gregorianMEFrenchCalendar = new CalendarType(_gregorianMEFrenchCalendar);
   public static final CalendarType gregorianArabicCalendar = new CalendarType(_gregorianArabicCalendar);
   public static final CalendarType gregorianXlitEnglishCalendar = new CalendarType(_gregorianXlitEnglishCalendar);
   public static final CalendarType gregorianXlitFrenchCalendar = new CalendarType(_gregorianXlitFrenchCalendar);

   /**
    * The numeric code is the only state and is fixed at construction, so instances cannot change.
    */
   private final int value;

   private CalendarType(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 1 to 12 return shared constants that can be compared with ==. Any other code, including
    * 0, goes to CrystalAssert and, if that call returns, yields a new instance equal to none of
    * the constants.
    */
   public static CalendarType fromInt(int _value)
   {
      switch (_value)
      {
         case _gregorianCalendar:
            return gregorianCalendar;
         case _gregorianUSCalendar:
            return gregorianUSCalendar;
         case _japaneseCalendar:
            return japaneseCalendar;
         case _taiwaneseCalendar:
            return taiwaneseCalendar;
         case _koreanCalendar:
            return koreanCalendar;
         case _hijriCalendar:
            return hijriCalendar;
         case _thaiCalendar:
            return thaiCalendar;
         case _hebrewCalendar:
            return hebrewCalendar;
         case _gregorianMEFrenchCalendar:
            return gregorianMEFrenchCalendar;
         case _gregorianArabicCalendar:
            return gregorianArabicCalendar;
         case _gregorianXlitEnglishCalendar:
            return gregorianXlitEnglishCalendar;
         case _gregorianXlitFrenchCalendar:
            return gregorianXlitFrenchCalendar;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new CalendarType(_value);
         }
      }
   }

   /**
    * Each of the twelve codes is listed explicitly; for example 1 and 12 are valid while 0 and 13
    * are not.
    */
   public static boolean isValidValue(int _value)
   {
      switch (_value)
      {
         case _gregorianCalendar:
         case _gregorianUSCalendar:
         case _japaneseCalendar:
         case _taiwaneseCalendar:
         case _koreanCalendar:
         case _hijriCalendar:
         case _thaiCalendar:
         case _hebrewCalendar:
         case _gregorianMEFrenchCalendar:
         case _gregorianArabicCalendar:
         case _gregorianXlitEnglishCalendar:
         case _gregorianXlitFrenchCalendar:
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
    * Returns the constant's field name. An unknown code from fromInt's fallback asserts and prints
    * an empty string.
    */
   public String toString()
   {
      switch (this.value)
      {
         case _gregorianCalendar:
            return "gregorianCalendar";
         case _gregorianUSCalendar:
            return "gregorianUSCalendar";
         case _japaneseCalendar:
            return "japaneseCalendar";
         case _taiwaneseCalendar:
            return "taiwaneseCalendar";
         case _koreanCalendar:
            return "koreanCalendar";
         case _hijriCalendar:
            return "hijriCalendar";
         case _thaiCalendar:
            return "thaiCalendar";
         case _hebrewCalendar:
            return "hebrewCalendar";
         case _gregorianMEFrenchCalendar:
            return "gregorianMEFrenchCalendar";
         case _gregorianArabicCalendar:
            return "gregorianArabicCalendar";
         case _gregorianXlitEnglishCalendar:
            return "gregorianXlitEnglishCalendar";
         case _gregorianXlitFrenchCalendar:
            return "gregorianXlitFrenchCalendar";
         default:
         {
            CrystalAssert.assertTrue(false);
            return "";
         }
      }
   }

   /**
    * Returns true only for codes 3 (japaneseCalendar) and 4 (taiwaneseCalendar). Every other
    * calendar, including koreanCalendar (5) and thaiCalendar (7), returns false.
    */
   public boolean isERACalendar()
   {
      switch (this.value)
      {
         case _japaneseCalendar:
         case _taiwaneseCalendar:
            return true;
         default:
            return false;
      }
   }
}
