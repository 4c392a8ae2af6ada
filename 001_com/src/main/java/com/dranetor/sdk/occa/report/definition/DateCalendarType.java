package com.dranetor.sdk.occa.report.definition;

/**
 * Twelve calendar choices as shared instances with codes 1 to 12; no constant uses 0. from_int and
 * from_string map codes or exact names onto those instances. toString returns the same name
 * from_string accepts, so a calendar can be written as text and read back to the identical
 * instance.
 */
public final class DateCalendarType {


    /**
     * The constructor always overwrites this initializer, so every instance holds the code it was
     * built with.
     */
    private int code = 1;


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


    public static final DateCalendarType gregorianCalendar = new DateCalendarType( _gregorianCalendar );


    public static final DateCalendarType gregorianUSCalendar = new DateCalendarType( _gregorianUSCalendar );


    public static final DateCalendarType japaneseCalendar = new DateCalendarType( _japaneseCalendar );


    public static final DateCalendarType taiwaneseCalendar = new DateCalendarType( _taiwaneseCalendar );


    public static final DateCalendarType koreanCalendar = new DateCalendarType( _koreanCalendar );


    public static final DateCalendarType hijriCalendar = new DateCalendarType( _hijriCalendar );


    public static final DateCalendarType thaiCalendar = new DateCalendarType( _thaiCalendar );


    public static final DateCalendarType hebrewCalendar = new DateCalendarType( _hebrewCalendar );


    public static final DateCalendarType gregorianMEFrenchCalendar = new DateCalendarType( _gregorianMEFrenchCalendar );


    public static final DateCalendarType gregorianArabicCalendar = new DateCalendarType( _gregorianArabicCalendar );


    public static final DateCalendarType gregorianXlitEnglishCalendar = new DateCalendarType( _gregorianXlitEnglishCalendar );


    public static final DateCalendarType gregorianXlitFrenchCalendar = new DateCalendarType( _gregorianXlitFrenchCalendar );


    /**
     * Codes run from 1, so from_int(0) throws IndexOutOfBoundsException just like any value above
     * 12. For example, from_int(8) returns hebrewCalendar.
     */
    public static final DateCalendarType from_int (final int value)
    {
        switch (value)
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
        }
        throw new IndexOutOfBoundsException();
    }


    /**
     * Gives the code that from_int accepts, so from_int(x.value()) returns x itself for every
     * constant.
     */
    public int value ()
    {
        return this.code;
    }


    /**
     * The tests run one after another in code order, and only an exact, case-sensitive name
     * matches. For example, "HijriCalendar" returns hijriCalendar, whose value() is 6. An unknown
     * name throws IndexOutOfBoundsException, and a null name throws a NullPointerException.
     */
    public static final DateCalendarType from_string (final String name)
    {
        if (name.equals("GregorianCalendar"))
        {
            return gregorianCalendar;
        }
        if (name.equals("GregorianUSCalendar"))
        {
            return gregorianUSCalendar;
        }
        if (name.equals("JapaneseCalendar"))
        {
            return japaneseCalendar;
        }
        if (name.equals("TaiwaneseCalendar"))
        {
            return taiwaneseCalendar;
        }
        if (name.equals("KoreanCalendar"))
        {
            return koreanCalendar;
        }
        if (name.equals("HijriCalendar"))
        {
            return hijriCalendar;
        }
        if (name.equals("ThaiCalendar"))
        {
            return thaiCalendar;
        }
        if (name.equals("HebrewCalendar"))
        {
            return hebrewCalendar;
        }
        if (name.equals("GregorianMEFrenchCalendar"))
        {
            return gregorianMEFrenchCalendar;
        }
        if (name.equals("GregorianArabicCalendar"))
        {
            return gregorianArabicCalendar;
        }
        if (name.equals("GregorianXlitEnglishCalendar"))
        {
            return gregorianXlitEnglishCalendar;
        }
        if (name.equals("GregorianXlitFrenchCalendar"))
        {
            return gregorianXlitFrenchCalendar;
        }
        throw new IndexOutOfBoundsException();
    }


    /**
     * The cases cover codes 1 to 12, which is every code the constants use, so the null fallback
     * is not reached by any instance. Each returned string is the one from_string maps back to the
     * same constant.
     */
    public String toString ()
    {
        switch (this.code)
        {
            case _gregorianCalendar:
            return "GregorianCalendar";

            case _gregorianUSCalendar:
            return "GregorianUSCalendar";

            case _japaneseCalendar:
            return "JapaneseCalendar";

            case _taiwaneseCalendar:
            return "TaiwaneseCalendar";

            case _koreanCalendar:
            return "KoreanCalendar";

            case _hijriCalendar:
            return "HijriCalendar";

            case _thaiCalendar:
            return "ThaiCalendar";

            case _hebrewCalendar:
            return "HebrewCalendar";

            case _gregorianMEFrenchCalendar:
            return "GregorianMEFrenchCalendar";

            case _gregorianArabicCalendar:
            return "GregorianArabicCalendar";

            case _gregorianXlitEnglishCalendar:
            return "GregorianXlitEnglishCalendar";

            case _gregorianXlitFrenchCalendar:
            return "GregorianXlitFrenchCalendar";

        }
        return null;
    }


    /**
     * Private, so the twelve constants are the only instances.
     */
    private DateCalendarType (final int code)
    {
        this.code = code;
    }


}
