/*
 * Enumerates four currency styles, leading or trailing and outside or inside negative, with codes
 * 0 to 3. Each is a shared constant that fromValue returns and getValue turns back into its code.
 */
package com.dranetor.reports.common.format;

public final class CurrencyStyle
{
    public static final int LEADING_OUTSIDE_NEGATIVE_VALUE = 0;
    public static final int LEADING_INSIDE_NEGATIVE_VALUE = 1;
    public static final int TRAILING_OUTSIDE_NEGATIVE_VALUE = 2;
    public static final int TRAILING_INSIDE_NEGATIVE_VALUE = 3;

    public static final CurrencyStyle LEADING_OUTSIDE_NEGATIVE = new CurrencyStyle(LEADING_OUTSIDE_NEGATIVE_VALUE);
    public static final CurrencyStyle LEADING_INSIDE_NEGATIVE = new CurrencyStyle(LEADING_INSIDE_NEGATIVE_VALUE);
    public static final CurrencyStyle TRAILING_OUTSIDE_NEGATIVE = new CurrencyStyle(TRAILING_OUTSIDE_NEGATIVE_VALUE);
    public static final CurrencyStyle TRAILING_INSIDE_NEGATIVE = new CurrencyStyle(TRAILING_INSIDE_NEGATIVE_VALUE);

    private final int value;
    private CurrencyStyle(final int value) 
    {
        this.value = value;
    }
    /**
     * Codes outside 0 to 3 throw IndexOutOfBoundsException. There is no isValid here, so callers
     * converting stored codes must catch the exception or range-check first.
     */
    public static CurrencyStyle fromValue(final int value) 
    {
        switch (value)
        {
            case LEADING_OUTSIDE_NEGATIVE_VALUE:            return LEADING_OUTSIDE_NEGATIVE;
            case LEADING_INSIDE_NEGATIVE_VALUE:             return LEADING_INSIDE_NEGATIVE;
            case TRAILING_OUTSIDE_NEGATIVE_VALUE:           return TRAILING_OUTSIDE_NEGATIVE;
            case TRAILING_INSIDE_NEGATIVE_VALUE:            return TRAILING_INSIDE_NEGATIVE;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getValue() 
    {
        return value;
    }
    /**
     * Every name carries a "Currency" infix that the constant names lack; for example
     * TRAILING_INSIDE_NEGATIVE gives "trailingCurrencyInsideNegative".
     */
    public String toString()
    {
        switch (value)
        {
            case LEADING_OUTSIDE_NEGATIVE_VALUE:          return "leadingCurrencyOutsideNegative";
            case LEADING_INSIDE_NEGATIVE_VALUE:           return "leadingCurrencyInsideNegative";
            case TRAILING_OUTSIDE_NEGATIVE_VALUE:         return "trailingCurrencyOutsideNegative";
            case TRAILING_INSIDE_NEGATIVE_VALUE:          return "trailingCurrencyInsideNegative";
            
            // Cannot be reached by the four constants, and gives "?" instead of throwing.
            default: return "?";
        }
    }
}
