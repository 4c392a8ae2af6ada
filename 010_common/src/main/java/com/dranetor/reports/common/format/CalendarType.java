/*
 * Enumerates twelve calendar systems as shared constants keyed by codes 1 to 12; there is no code
 * 0. fromValue and isValid accept the same set of codes, so a caller can test a stored code with
 * isValid before converting it and so avoid the exception fromValue throws. toString yields a
 * camel-case name ending in "Calendar", and isEraBased picks out two calendars. The constructor is
 * private and the class builds only these twelve constants, so identity comparison is enough.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class CalendarType
{
    /**
     * Codes start at 1 and 0 is not a calendar, so fromValue(0) throws and isValid(0) is false.
     */
    public static final int GREGORIAN_VALUE = 1;
    public static final int GREGORIAN_US_VALUE = 2;
    public static final int JAPANESE_VALUE = 3;
    public static final int TAIWANESE_VALUE = 4;
    public static final int KOREAN_VALUE = 5;
    public static final int HIJRI_VALUE = 6;
    public static final int THAI_VALUE = 7;
    public static final int HEBREW_VALUE = 8;
    public static final int GREGORIAN_ME_FRENCH_VALUE = 9;
    public static final int GREGORIAN_ARABIC_VALUE = 10;
    public static final int GREGORIAN_XLIT_ENGLISH_VALUE = 11;
    public static final int GREGORIAN_XLIT_FRENCH_VALUE = 12;

    public static final CalendarType GREGORIAN = new CalendarType(GREGORIAN_VALUE);
    public static final CalendarType GREGORIAN_US = new CalendarType(GREGORIAN_US_VALUE);
    public static final CalendarType JAPANESE = new CalendarType(JAPANESE_VALUE);
    public static final CalendarType TAIWANESE = new CalendarType(TAIWANESE_VALUE);
    public static final CalendarType KOREAN = new CalendarType(KOREAN_VALUE);
    public static final CalendarType HIJRI = new CalendarType(HIJRI_VALUE);
    public static final CalendarType THAI = new CalendarType(THAI_VALUE);
    public static final CalendarType HEBREW = new CalendarType(HEBREW_VALUE);
    public static final CalendarType GREGORIAN_ME_FRENCH = new CalendarType(GREGORIAN_ME_FRENCH_VALUE);
    public static final CalendarType GREGORIAN_ARABIC = new CalendarType(GREGORIAN_ARABIC_VALUE);
    public static final CalendarType GREGORIAN_XLIT_ENGLISH = new CalendarType(GREGORIAN_XLIT_ENGLISH_VALUE);
    public static final CalendarType GREGORIAN_XLIT_FRENCH = new CalendarType(GREGORIAN_XLIT_FRENCH_VALUE);

    
    /**
     * Integer code fixed at construction. getValue returns it for storage, and
     * fromValue(getValue()) gives back the same instance.
     */
    private final int value;
    private CalendarType(final int value) 
    {
        this.value = value;
    }
    /**
     * Looks up the shared constant for a code; for example fromValue(3) returns JAPANESE. Codes
     * outside 1 to 12 throw IndexOutOfBoundsException.
     */
    public static CalendarType fromValue(final int value) 
    {
        switch (value)
        {
            case GREGORIAN_VALUE:                return GREGORIAN;
            case GREGORIAN_US_VALUE:             return GREGORIAN_US;
            case JAPANESE_VALUE:                 return JAPANESE;
            case TAIWANESE_VALUE:                return TAIWANESE;
            case KOREAN_VALUE:                   return KOREAN;
            case HIJRI_VALUE:                    return HIJRI;
            case THAI_VALUE:                     return THAI;
            case HEBREW_VALUE:                   return HEBREW;
            case GREGORIAN_ME_FRENCH_VALUE:      return GREGORIAN_ME_FRENCH;
            case GREGORIAN_ARABIC_VALUE:         return GREGORIAN_ARABIC;
            case GREGORIAN_XLIT_ENGLISH_VALUE:   return GREGORIAN_XLIT_ENGLISH;
            case GREGORIAN_XLIT_FRENCH_VALUE:    return GREGORIAN_XLIT_FRENCH;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Checks case by case rather than with a range test, listing the same twelve codes as
     * fromValue. Any new calendar needs a case here as well as in fromValue and toString.
     */
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case GREGORIAN_VALUE:               
            case GREGORIAN_US_VALUE:             
            case JAPANESE_VALUE:                 
            case TAIWANESE_VALUE:               
            case KOREAN_VALUE:                   
            case HIJRI_VALUE:                    
            case THAI_VALUE:                     
            case HEBREW_VALUE:                   
            case GREGORIAN_ME_FRENCH_VALUE:      
            case GREGORIAN_ARABIC_VALUE:         
            case GREGORIAN_XLIT_ENGLISH_VALUE:  
            case GREGORIAN_XLIT_FRENCH_VALUE:    
            return true;
            
            default: return false;
        }
    }   
    public int getValue() 
    {
        return value;
    }
    /**
     * Builds no string at runtime: each code maps to a fixed literal, so HIJRI gives
     * "hijriCalendar".
     */
    public String toString()
    {
        switch (value)
        {
            case GREGORIAN_VALUE:           return "gregorianCalendar";
            case GREGORIAN_US_VALUE:        return "gregorianUSCalendar";
            case JAPANESE_VALUE:            return "japaneseCalendar";
            case TAIWANESE_VALUE:           return "taiwaneseCalendar";
            case KOREAN_VALUE:              return "koreanCalendar";
            case HIJRI_VALUE:               return "hijriCalendar";
            case THAI_VALUE:                return "thaiCalendar";
            case HEBREW_VALUE:              return "hebrewCalendar";
            case GREGORIAN_ME_FRENCH_VALUE: return "gregorianMEFrenchCalendar";
            case GREGORIAN_ARABIC_VALUE:    return "gregorianArabicCalendar";
            case GREGORIAN_XLIT_ENGLISH_VALUE: return "gregorianXlitEnglishCalendar";
            case GREGORIAN_XLIT_FRENCH_VALUE:  return "gregorianXlitFrenchCalendar";

            // Reached only if a constant is added without a case above. It calls
            // Assertions.check(false) and, if that call returns, gives an empty string.
            default:
                Assertions.check(false);
                return "";
        }
    }
    
    /**
     * Only JAPANESE and TAIWANESE give true. Every other code skips the switch, which has no
     * default, and reaches the false return below.
     */
    public boolean isEraBased() {
        switch (value) {
            case JAPANESE_VALUE:
            case TAIWANESE_VALUE:
                return true;
        }
            
        return false;
    }
}
