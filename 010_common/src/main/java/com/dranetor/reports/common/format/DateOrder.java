/*
 * Enumerates three day, month and year orderings with codes 0 to 2, each a shared instance.
 * fromValue converts a code, isValid checks one without throwing, and toString gives a camel-case
 * name.
 */
package com.dranetor.reports.common.format;

public final class DateOrder
{
    public static final int YEAR_MONTH_DAY_VALUE = 0;    
    public static final int DAY_MONTH_YEAR_VALUE = 1;
    public static final int MONTH_DAY_YEAR_VALUE = 2;

    /**
     * Built by qualified reference to the code constants. These three are the only instances the
     * class creates, so == compares them.
     */
    public static final DateOrder YEAR_MONTH_DAY = new DateOrder(DateOrder.YEAR_MONTH_DAY_VALUE);
    public static final DateOrder DAY_MONTH_YEAR = new DateOrder(DateOrder.DAY_MONTH_YEAR_VALUE);
    public static final DateOrder MONTH_DAY_YEAR = new DateOrder(DateOrder.MONTH_DAY_YEAR_VALUE);

    private final int value;
    private DateOrder(final int value)
    {
        this.value = value;
    }
    /**
     * Throws IndexOutOfBoundsException for codes outside 0 to 2. isValid accepts exactly these
     * three codes, so testing it first avoids the throw.
     */
    public static DateOrder fromValue(final int value) 
    {
        switch (value)
        {
            case YEAR_MONTH_DAY_VALUE:          return YEAR_MONTH_DAY;
            case DAY_MONTH_YEAR_VALUE:          return DAY_MONTH_YEAR;
            case MONTH_DAY_YEAR_VALUE:          return MONTH_DAY_YEAR;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case YEAR_MONTH_DAY_VALUE:
            case DAY_MONTH_YEAR_VALUE:
            case MONTH_DAY_YEAR_VALUE:
            return true;
            
            default: return false;
        }
    }
    public int getValue() 
    {
        return value;
    }
    public String toString()
    {
        switch (value)
        {
            case YEAR_MONTH_DAY_VALUE:          return "yearMonthDay";
            case DAY_MONTH_YEAR_VALUE:          return "dayMonthYear";
            case MONTH_DAY_YEAR_VALUE:          return "monthDayYear";
            // No assertion is made here, unlike several sibling types; an unmatched code quietly
            // gives an empty string.
            default:
                return "";
        }
    }   

}
