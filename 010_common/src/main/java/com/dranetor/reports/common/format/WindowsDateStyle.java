/*
 * Enumerates three date style choices, with codes 0 to 2: long, short, or not using defaults, each
 * a shared instance. fromValue converts a code and isValid accepts exactly the same codes without
 * throwing. toString gives the camel-case name.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class WindowsDateStyle
{
    public static final int USE_WINDOWS_LONG_DATE_VALUE = 0;
    public static final int USE_WINDOWS_SHORT_DATE_VALUE = 1;
    public static final int NOT_USING_WINDOWS_DEFAULTS_VALUE = 2;
    
    public static final WindowsDateStyle USE_WINDOWS_LONG_DATE = new WindowsDateStyle(USE_WINDOWS_LONG_DATE_VALUE);
    public static final WindowsDateStyle USE_WINDOWS_SHORT_DATE = new WindowsDateStyle(USE_WINDOWS_SHORT_DATE_VALUE);
    public static final WindowsDateStyle NOT_USING_WINDOWS_DEFAULTS = new WindowsDateStyle(NOT_USING_WINDOWS_DEFAULTS_VALUE);

    private final int value;
    private WindowsDateStyle(final int value) 
    {
        this.value = value;
    }
    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException, so callers reading stored codes can
     * test isValid first.
     */
    public static WindowsDateStyle fromValue(final int value) 
    {
        switch (value)
        {
            case USE_WINDOWS_LONG_DATE_VALUE:           return USE_WINDOWS_LONG_DATE;
            case USE_WINDOWS_SHORT_DATE_VALUE:          return USE_WINDOWS_SHORT_DATE;
            case NOT_USING_WINDOWS_DEFAULTS_VALUE:      return NOT_USING_WINDOWS_DEFAULTS;
            default: throw new IndexOutOfBoundsException();
        }
    }
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case USE_WINDOWS_LONG_DATE_VALUE:
            case USE_WINDOWS_SHORT_DATE_VALUE:
            // The first two cases fall through to this one, so all three codes share the single
            // true result.
            case NOT_USING_WINDOWS_DEFAULTS_VALUE:  return true;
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
            case USE_WINDOWS_LONG_DATE_VALUE:           return "useWindowsLongDate";
            case USE_WINDOWS_SHORT_DATE_VALUE:          return "useWindowsShortDate";
            case NOT_USING_WINDOWS_DEFAULTS_VALUE:      return "notUsingWindowsDefaults"; 
            default:
                // Unreachable for the three constants. It calls Assertions.check(false) and, if
                // that call returns, gives an empty string.
                Assertions.check(false);
                return "";
        }
    }   
}
