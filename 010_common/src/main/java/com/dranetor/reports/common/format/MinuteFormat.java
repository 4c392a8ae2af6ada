/*
 * Enumerates three minute formats, with codes 0 to 2, as shared instances. fromValue and isValid
 * accept the same codes, so isValid can guard a conversion that would otherwise throw. toString
 * gives the camel-case name.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class MinuteFormat
{
    public static final int NUMERIC_MINUTE_VALUE = 0;
    public static final int NUMERIC_MINUTE_NO_LEADING_ZERO_VALUE = 1;
    public static final int NO_MINUTE_VALUE = 2;

    public static final MinuteFormat NUMERIC_MINUTE = new MinuteFormat(NUMERIC_MINUTE_VALUE);
    public static final MinuteFormat NUMERIC_MINUTE_NO_LEADING_ZERO = new MinuteFormat(NUMERIC_MINUTE_NO_LEADING_ZERO_VALUE);
    public static final MinuteFormat NO_MINUTE = new MinuteFormat(NO_MINUTE_VALUE);
    
    private final int value;
    private MinuteFormat(final int value) 
    {
        this.value = value;
    }
    /**
     * For example fromValue(2) returns NO_MINUTE. Codes outside 0 to 2 throw
     * IndexOutOfBoundsException.
     */
    public static MinuteFormat fromValue(final int value)
    {
        switch (value)
        {
            case NUMERIC_MINUTE_VALUE:
                return NUMERIC_MINUTE;
                
            case NUMERIC_MINUTE_NO_LEADING_ZERO_VALUE:
                return NUMERIC_MINUTE_NO_LEADING_ZERO;
                
            case NO_MINUTE_VALUE:
                return NO_MINUTE;
                
            default: throw new IndexOutOfBoundsException();
        }
    }
     
    /**
     * The three cases fall through to one shared true. Any new code needs a case here as well as
     * in fromValue and toString.
     */
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case NUMERIC_MINUTE_VALUE:                    
            case NUMERIC_MINUTE_NO_LEADING_ZERO_VALUE:                  
            case NO_MINUTE_VALUE:
                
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
            case NUMERIC_MINUTE_VALUE:                    return "numericMinute";
            case NUMERIC_MINUTE_NO_LEADING_ZERO_VALUE:    return "numericMinuteNoLeadingZero";
            case NO_MINUTE_VALUE:                         return "noMinute";
            
            default:
                // Unreachable for the three constants. It calls Assertions.check(false) and, if
                // that call returns, gives an empty string.
                Assertions.check(false);
                return "";
        }
    }
}
