/*
 * Enumerates three hour formats, with codes 0 to 2, each as a shared instance. fromValue and
 * isValid accept the same three codes, so isValid can guard a conversion that would otherwise
 * throw. toString gives the camel-case name.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class HourFormat2
{
    public static final int NUMERIC_HOUR_VALUE = 0;
    public static final int NUMERIC_HOUR_NO_LEADING_ZERO_VALUE = 1;
    public static final int NO_HOUR_VALUE = 2;
    
    public static final HourFormat2 NUMERIC_HOUR = new HourFormat2(NUMERIC_HOUR_VALUE);
    public static final HourFormat2 NUMERIC_HOUR_NO_LEADING_ZERO = new HourFormat2(NUMERIC_HOUR_NO_LEADING_ZERO_VALUE);
    public static final HourFormat2 NO_HOUR = new HourFormat2(NO_HOUR_VALUE);
    
    private final int value;
    private HourFormat2(final int value) 
    {
        this.value = value;
    }
    /**
     * For example fromValue(1) returns NUMERIC_HOUR_NO_LEADING_ZERO. Anything outside 0 to 2
     * throws IndexOutOfBoundsException.
     */
    public static HourFormat2 fromValue(final int value) 
    {
        switch (value)
        {
            case NUMERIC_HOUR_VALUE:                
                return NUMERIC_HOUR;
                
            case NUMERIC_HOUR_NO_LEADING_ZERO_VALUE:
                return NUMERIC_HOUR_NO_LEADING_ZERO;
                
            case NO_HOUR_VALUE:
                return NO_HOUR;
                
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Each accepted code returns true in its own case. This behaves like a range check of 0 to 2,
     * but adding a code needs a new case here.
     */
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case NUMERIC_HOUR_VALUE:                
                return true;
            case NUMERIC_HOUR_NO_LEADING_ZERO_VALUE:
                return true;
            case NO_HOUR_VALUE:
                return true;
            
            default:
                return false;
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
            case NUMERIC_HOUR_VALUE:
                return "numericHour";
            case NUMERIC_HOUR_NO_LEADING_ZERO_VALUE:
                return "numericHourNoLeadingZero";
            case NO_HOUR_VALUE:         
                return "noHour";
                
            // Not reachable from the three constants. It calls Assertions.check(false) and, if
            // that call returns, gives an empty string.
            default:
                Assertions.check(false);
                return "";
        }
    }
}
