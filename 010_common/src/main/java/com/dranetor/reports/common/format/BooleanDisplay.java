/*
 * Type-safe enumeration of five ways to show a boolean, with codes 0 to 4 and one shared instance
 * per code. fromValue turns a stored code into its instance, isValid checks a code without
 * throwing, and toString gives the camel-case name.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class BooleanDisplay
{
    public static final int TRUE_OR_FALSE_VALUE = 0;
    public static final int T_OR_F_VALUE = 1;
    public static final int YES_OR_NO_VALUE = 2;
    public static final int Y_OR_N_VALUE = 3;
    public static final int ONE_OR_ZERO_VALUE = 4;

    public static final BooleanDisplay TRUE_OR_FALSE = new BooleanDisplay(TRUE_OR_FALSE_VALUE);
    public static final BooleanDisplay T_OR_F = new BooleanDisplay(T_OR_F_VALUE);
    public static final BooleanDisplay YES_OR_NO = new BooleanDisplay(YES_OR_NO_VALUE);
    public static final BooleanDisplay Y_OR_N = new BooleanDisplay(Y_OR_N_VALUE);
    public static final BooleanDisplay ONE_OR_ZERO = new BooleanDisplay(ONE_OR_ZERO_VALUE);

    private final int value;
    private BooleanDisplay(final int value)
    {
        this.value = value;
    }
    /**
     * Throws IndexOutOfBoundsException for codes outside 0 to 4. Call isValid first when an
     * exception is not wanted.
     */
    public static BooleanDisplay fromValue(final int value) 
    {
        switch (value)
        {
            case TRUE_OR_FALSE_VALUE:               return TRUE_OR_FALSE;
            case T_OR_F_VALUE:                      return T_OR_F;
            case YES_OR_NO_VALUE:                   return YES_OR_NO;
            case Y_OR_N_VALUE:                      return Y_OR_N;
            case ONE_OR_ZERO_VALUE:                 return ONE_OR_ZERO;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Accepts exactly the same codes as fromValue, so isValid(v) being true means fromValue(v)
     * will not throw. Keep both switches in step when adding a code.
     */
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case TRUE_OR_FALSE_VALUE:
            case T_OR_F_VALUE:
            case YES_OR_NO_VALUE:
            case Y_OR_N_VALUE:
            case ONE_OR_ZERO_VALUE:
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
            case TRUE_OR_FALSE_VALUE:       return "trueOrFalse";
            case T_OR_F_VALUE:              return "tOrF";
            case YES_OR_NO_VALUE:           return "yesOrNo";
            case Y_OR_N_VALUE:              return "yOrN";
            case ONE_OR_ZERO_VALUE:         return "oneOrZero";
            
            // Unreachable for instances built by this class, since each constant has a case. It
            // calls Assertions.check(false) and, if that call returns, gives an empty string.
            default:
                Assertions.check(false);
                return "";
        }
    }   
}
