package com.jalrolor.sdk.occa.report.definition;

/**
 * Controls the Calendar to use for date strings
 */
public final class DateCalendarType
{
 /**
  * Codes start at 1 and run to 12, not from 0, so from_int(0) throws IndexOutOfBoundsException
  * like any other value outside 1 to 12.
  */
 static public final int _gregorianCalendar = 1;
 static public final int _gregorianUSCalendar = 2;
 static public final int _japaneseCalendar = 3;
 static public final int _taiwaneseCalendar = 4;
 static public final int _koreanCalendar = 5;
 static public final int _hijriCalendar = 6;
 static public final int _thaiCalendar = 7;
 static public final int _hebrewCalendar = 8;
 static public final int _gregorianMEFrenchCalendar = 9;
 static public final int _gregorianArabicCalendar = 10;
 static public final int _gregorianXlitEnglishCalendar = 11;
 static public final int _gregorianXlitFrenchCalendar = 12;

 /**
  * Twelve shared instances, one per code; the private constructor keeps them the only ones, so ==
  * comparison works on values from from_int and from_string.
  */
 public static final DateCalendarType gregorianCalendar         = new DateCalendarType (_gregorianCalendar);          // use the gregorian calendar
 public static final DateCalendarType gregorianUSCalendar   = new DateCalendarType (_gregorianUSCalendar); // use the US gregorian calendar
 public static final DateCalendarType japaneseCalendar           = new DateCalendarType (_japaneseCalendar);           // use the Japanese calendar
 public static final DateCalendarType taiwaneseCalendar          = new DateCalendarType (_taiwaneseCalendar);      // use the Taiwanese calendar
 public static final DateCalendarType koreanCalendar         = new DateCalendarType (_koreanCalendar);         // use the Korean calendar
 public static final DateCalendarType hijriCalendar         = new DateCalendarType (_hijriCalendar);          // use the Hijri calendar
 public static final DateCalendarType thaiCalendar         = new DateCalendarType (_thaiCalendar);                // use the Thai calendar
 public static final DateCalendarType hebrewCalendar             = new DateCalendarType (_hebrewCalendar);               // use the Hebrew calendar
 public static final DateCalendarType gregorianMEFrenchCalendar = new DateCalendarType (_gregorianMEFrenchCalendar); // use the Gregorian Middle-Eastern French calendar
 public static final DateCalendarType gregorianArabicCalendar   = new DateCalendarType (_gregorianArabicCalendar); // use the Gregorian Arabic calendar
 public static final DateCalendarType gregorianXlitEnglishCalendar = new DateCalendarType (_gregorianXlitEnglishCalendar); // use the Gregorian Transliterated English calendar
 public static final DateCalendarType gregorianXlitFrenchCalendar = new DateCalendarType (_gregorianXlitFrenchCalendar); // use the Gregorian Transliterated French calendar

 /**
  * Always overwritten by the constructor; the initializer only names the first code.
  */
 private int code = _gregorianCalendar;

 /**
  * Private Constructor
  * @param in_value the integer value
  */
 private DateCalendarType (int	in_value)
 {
  this.code = in_value;
 }

 /**
  * The lookup function to convert an integer to a constant of type DateCalendarType
  * @param i The input value
  * @return The converted DateCalendarType type
  */
 static public final DateCalendarType from_int (int	i)
 {
  // Each case must map a code to the constant built with that same code, or value() of the result
  // would differ from the input. For example, from_int(3).value() returns 3.
  switch (i)
  {
  case _gregorianCalendar: {
   return gregorianCalendar;
  }
  case _gregorianUSCalendar: {
   return gregorianUSCalendar;
  }
  case _japaneseCalendar: {
   return japaneseCalendar;
  }
  case _taiwaneseCalendar: {
   return taiwaneseCalendar;
  }
  case _koreanCalendar: {
   return koreanCalendar;
  }
  case _hijriCalendar: {
   return hijriCalendar;
  }
  case _thaiCalendar: {
   return thaiCalendar;
  }
  case _hebrewCalendar: {
   return hebrewCalendar;
  }
  case _gregorianMEFrenchCalendar: {
   return gregorianMEFrenchCalendar;
  }
  case _gregorianArabicCalendar: {
   return gregorianArabicCalendar;
  }
  case _gregorianXlitEnglishCalendar: {
   return gregorianXlitEnglishCalendar;
  }
  case _gregorianXlitFrenchCalendar: {
   return gregorianXlitFrenchCalendar;
  }
  default: {
   throw new IndexOutOfBoundsException ();
  }
 }
 }

 /**
  * The lookup function to convert a string to  constant of type DateCalendarType
  * @param in_String The input string
  * @return The converted DateCalendarType type
  */
 static public final DateCalendarType from_string (String	in_String)
 {
  // Names are matched exactly and case-sensitively, and each must equal the string toString
  // produces for the same constant. An unrecognized name throws IndexOutOfBoundsException rather
  // than returning a default, and a null name throws NullPointerException.
  if (in_String.equals ("GregorianCalendar"))
  {
   return gregorianCalendar;
  }
  else if (in_String.equals ("GregorianUSCalendar"))
  {
   return gregorianUSCalendar;
  }
  else if (in_String.equals ("JapaneseCalendar"))
  {
   return japaneseCalendar;
  }
  else if (in_String.equals ("TaiwaneseCalendar"))
  {
   return taiwaneseCalendar;
  }
  else if (in_String.equals ("KoreanCalendar"))
  {
   return koreanCalendar;
  }
  else if (in_String.equals ("HijriCalendar"))
  {
   return hijriCalendar;
  }
  else if (in_String.equals ("ThaiCalendar"))
  {
   return thaiCalendar;
  }
  else if (in_String.equals ("HebrewCalendar"))
  {
   return hebrewCalendar;
  }
  else if (in_String.equals ("GregorianMEFrenchCalendar"))
  {
   return gregorianMEFrenchCalendar;
  }
  else if (in_String.equals ("GregorianArabicCalendar"))
  {
   return gregorianArabicCalendar;
  }
  else if (in_String.equals ("GregorianXlitEnglishCalendar"))
  {
   return gregorianXlitEnglishCalendar;
  }
  else if (in_String.equals ("GregorianXlitFrenchCalendar"))
  {
   return gregorianXlitFrenchCalendar;
  }
  else
  {
   throw new IndexOutOfBoundsException ();
  }
 }

 /**
  * The lookup function to convert a DateCalendarType into a string
  * @return The string form of this DateCalendarType
  */
 @Override
public String toString ()
 {
  String theString = null;
  // Adding a calendar needs a new code, a constant, and a case in from_int, from_string and here.
  // A case missing here makes toString return null.
  switch (code)
  {
  case _gregorianCalendar: {
   theString = "GregorianCalendar";
   break;
  }
  case _gregorianUSCalendar: {
   theString = "GregorianUSCalendar";
   break;
  }
  case _japaneseCalendar: {
   theString = "JapaneseCalendar";
   break;
  }
  case _taiwaneseCalendar: {
   theString = "TaiwaneseCalendar";
   break;
  }
  case _koreanCalendar: {
   theString = "KoreanCalendar";
   break;
  }
  case _hijriCalendar: {
   theString = "HijriCalendar";
   break;
  }
  case _thaiCalendar: {
   theString = "ThaiCalendar";
   break;
  }
  case _hebrewCalendar: {
   theString = "HebrewCalendar";
   break;
  }
  case _gregorianMEFrenchCalendar: {
   theString = "GregorianMEFrenchCalendar";
   break;
  }
  case _gregorianArabicCalendar: {
   theString = "GregorianArabicCalendar";
   break;
  }
  case _gregorianXlitEnglishCalendar: {
   theString = "GregorianXlitEnglishCalendar";
   break;
  }
  case _gregorianXlitFrenchCalendar: {
   theString = "GregorianXlitFrenchCalendar";
   break;
  }
 }
  return theString;
 }

 /**
  * Returns the numerical value of the DateCalendarType
  * @return The numerical value
  */
 public int value ()
 {
  return this.code;
 }
}
