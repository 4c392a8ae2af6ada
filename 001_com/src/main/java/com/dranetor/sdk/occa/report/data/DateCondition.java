/*
 * Implements a closed set of twelve date grouping intervals as immutable singletons, each wrapping
 * an integer code from 0 to 11. from_int and from_string map codes and display strings to those
 * singletons, toString maps back to the same strings, and value returns the code, so both the int
 * form and the string form round-trip. The constructor is private and every instance is a static
 * constant, so two conditions are equal exactly when they are the same reference.
 */
package com.dranetor.sdk.occa.report.data;

public final class DateCondition
{

    /**
     * Private, so only the twelve constants below ever exist.
     */
    private DateCondition(int code)
    {
        m_code = 0;
        m_code = code;
    }

    /**
     * Returns the shared instance for a code: for example, from_int(4) yields monthly, whose
     * value() is 4. Any code outside 0 to 11 throws IndexOutOfBoundsException.
     */
    public static final DateCondition from_int(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            return daily;

        case 1: // '\001'
            return weekly;

        case 2: // '\002'
            return biweekly;

        case 3: // '\003'
            return semimonthly;

        case 4: // '\004'
            return monthly;

        case 5: // '\005'
            return quarterly;

        case 6: // '\006'
            return semiannually;

        case 7: // '\007'
            return annually;

        case 8: // '\b'
            return second;

        case 9: // '\t'
            return minute;

        case 10: // '\n'
            return hour;

        case 11: // '\013'
            return amPm;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matches the strings that toString produces, exactly and with case sensitivity. For example,
     * "by Hour" gives hour (code 10), but "by hour" throws IndexOutOfBoundsException. A null
     * argument throws NullPointerException from equals.
     */
    public static final DateCondition from_string(String s)
    {
        if(s.equals("Daily"))
            return daily;
        if(s.equals("Weekly"))
            return weekly;
        if(s.equals("Biweekly"))
            return biweekly;
        if(s.equals("Semimonthly"))
            return semimonthly;
        if(s.equals("Monthly"))
            return monthly;
        if(s.equals("Quarterly"))
            return quarterly;
        if(s.equals("Semiannually"))
            return semiannually;
        if(s.equals("Annually"))
            return annually;
        if(s.equals("by Second"))
            return second;
        if(s.equals("by Minute"))
            return minute;
        if(s.equals("by Hour"))
            return hour;
        if(s.equals("by AmPm"))
            return amPm;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * The inverse of from_string. Every instance holds a code from 0 to 11, so the null
     * fall-through is never reached.
     */
    public String toString()
    {
        switch(m_code)
        {
        case 0: // '\0'
            return "Daily";

        case 1: // '\001'
            return "Weekly";

        case 2: // '\002'
            return "Biweekly";

        case 3: // '\003'
            return "Semimonthly";

        case 4: // '\004'
            return "Monthly";

        case 5: // '\005'
            return "Quarterly";

        case 6: // '\006'
            return "Semiannually";

        case 7: // '\007'
            return "Annually";

        case 8: // '\b'
            return "by Second";

        case 9: // '\t'
            return "by Minute";

        case 10: // '\n'
            return "by Hour";

        case 11: // '\013'
            return "by AmPm";
        }
        return null;
    }

    public int value()
    {
        return m_code;
    }

    /**
     * Plain int copies of the codes, usable as switch case labels where the instances cannot be.
     */
    public static final int _daily = 0;
    public static final int _weekly = 1;
    public static final int _biweekly = 2;
    public static final int _semimonthly = 3;
    public static final int _monthly = 4;
    public static final int _quarterly = 5;
    public static final int _semiannually = 6;
    public static final int _annually = 7;
    public static final int _second = 8;
    public static final int _minute = 9;
    public static final int _hour = 10;
    public static final int _amPm = 11;
    /**
     * Each constant's code must equal its underscore-prefixed counterpart above and its case in
     * from_int and toString, or the conversions stop round-tripping.
     */
    public static final DateCondition daily = new DateCondition(0);
    public static final DateCondition weekly = new DateCondition(1);
    public static final DateCondition biweekly = new DateCondition(2);
    public static final DateCondition semimonthly = new DateCondition(3);
    public static final DateCondition monthly = new DateCondition(4);
    public static final DateCondition quarterly = new DateCondition(5);
    public static final DateCondition semiannually = new DateCondition(6);
    public static final DateCondition annually = new DateCondition(7);
    public static final DateCondition second = new DateCondition(8);
    public static final DateCondition minute = new DateCondition(9);
    public static final DateCondition hour = new DateCondition(10);
    public static final DateCondition amPm = new DateCondition(11);
    private int m_code;

}
