/*
 * Defines twelve CalendarType constants with codes 1 to 12, so 0 is not a valid code here, unlike
 * the other enum-like classes beside it. fromInt and value convert between codes and shared
 * instances, toString gives the field name, isValidValue checks a code up front, and isERACalendar
 * sorts the codes by whether years are counted in eras. The codes listed in isValidValue, fromInt
 * and toString must be kept in step with the constants.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class CalendarType
{
	/**
	 * Numbering starts at 1; these numbers are what value returns and fromInt accepts, so
	 * renumbering one changes which constant a given code maps to.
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
	 * The integer code; value() returns it unchanged, and fromInt(value()) gives back the same
	 * shared instance for each constant.
	 */
	private final int code;
	private CalendarType(int code)
	{
		this.code = code;		
	}
    
	/**
	 * Example: fromInt(8) returns hebrewCalendar, while fromInt(0) falls to the default branch
	 * because no constant uses code 0.
	 */
	public static CalendarType fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _gregorianCalendar: return gregorianCalendar;
			case _gregorianUSCalendar: return gregorianUSCalendar;
			case _japaneseCalendar: return japaneseCalendar;
			case _taiwaneseCalendar: return taiwaneseCalendar;
			case _koreanCalendar: return koreanCalendar;
			case _hijriCalendar: return hijriCalendar;
			case _thaiCalendar: return thaiCalendar;
			case _hebrewCalendar: return hebrewCalendar;
			case _gregorianMEFrenchCalendar: return gregorianMEFrenchCalendar;
			case _gregorianArabicCalendar: return gregorianArabicCalendar;
			case _gregorianXlitEnglishCalendar: return gregorianXlitEnglishCalendar;
			case _gregorianXlitFrenchCalendar: return gregorianXlitFrenchCalendar;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new CalendarType(aValue);
			}
		}		
	}
	
	/**
	 * Lists every code rather than checking the range 1 to 12, so a new constant must be added
	 * here too; isValidValue(13) returns false.
	 */
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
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
		return code;
	}

	/**
	 * Returns the constant's field name, such as "thaiCalendar" for code 7; a code outside 1 to 12
	 * asserts and returns the empty string.
	 */
	public String toString()
	{
		switch (code)
		{
			case _gregorianCalendar: return "gregorianCalendar";
			case _gregorianUSCalendar: return "gregorianUSCalendar";
			case _japaneseCalendar: return "japaneseCalendar";
			case _taiwaneseCalendar: return "taiwaneseCalendar";
			case _koreanCalendar: return "koreanCalendar";
			case _hijriCalendar: return "hijriCalendar";
			case _thaiCalendar: return "thaiCalendar";
			case _hebrewCalendar: return "hebrewCalendar";
			case _gregorianMEFrenchCalendar: return "gregorianMEFrenchCalendar";
			case _gregorianArabicCalendar: return "gregorianArabicCalendar";
			case _gregorianXlitEnglishCalendar: return "gregorianXlitEnglishCalendar";
			case _gregorianXlitFrenchCalendar: return "gregorianXlitFrenchCalendar";
			default:
				Assert.assertTrue(false);
				return "";
		}
	}
    
	/**
	 * Whether this calendar counts years in eras.
	 */
    public boolean isERACalendar()
	  {
		  // Only codes 3 and 4 return true; every other code, including the Hijri and Hebrew
		  // calendars, leaves the switch unmatched and reaches the false return below.
		  switch(code)
		  {
			  case _japaneseCalendar:
			  case _taiwaneseCalendar:
			  {
				  return true;
			  }
		  }
		  return false;
	  } 
}
