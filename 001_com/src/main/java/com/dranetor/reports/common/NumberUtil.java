package com.dranetor.reports.common;

import com.dranetor.reports.common.value.NumberValue;

/**
 *  The number algorithms of the formulas and formatters, in the forms their callers use. The
 *  rounding at a scale, the normalization and the digit-range checks are those of
 *  com.jalrolor.reports.common.NumberUtil; here the rounding takes a plain count of decimal places
 *  (2 places rounds to hundredths) instead of a scale biased by the 100 scaling factor.
 */
public class NumberUtil extends com.jalrolor.reports.common.NumberUtil
{
    /** The scale that rounds a plain double to the given number of decimal places. */
    private static int toScale(int decimalPlaces)
    {
        return decimalPlaces + (MAX_DIGITS - 13);
    }

    /**
     * Rounds half away from zero to the given number of decimal places: 2.345 at 2 places gives
     * 2.35, -2.5 at 0 places gives -3, and 1234 at -2 places gives 1200.
     */
    public static double roundFractional(double value, int decimalPlaces)
    {
        return roundToScale(value, toScale(decimalPlaces));
    }

    /**
     * The power of ten of the leading digit of a value of 1 or more, and 0 below 1, so never
     * negative: 1234.5 gives 3, 0.5 gives 0; the value's integer digits are this + 1.
     */
    public static int magnitude(double value)
    {
        return value < 1 ? 0 : orderOfMagnitude(value);
    }

    /**
     * The value rounded half away from zero to a whole number, as an int: 22.5 gives 23.
     */
    public static int round(double value)
    {
        return (int) roundFractional(value, 0);
    }

    /**
     * Rounds away from zero to the given number of decimal places: 1.21 at 1 place gives 1.3,
     * -1.21 gives -1.3.
     */
    public static double roundUpFractional(double value, int decimalPlaces)
    {
        return ceilToScale(value, toScale(decimalPlaces));
    }

    /**
     * Truncates toward zero at the given number of decimal places, after trimming to 15
     * significant digits: 2.999 at 2 places gives 2.99, -2.999 gives -2.99.
     */
    public static double truncateFractional(double value, int decimalPlaces)
    {
        return truncateToScale(value, toScale(decimalPlaces));
    }

    /**
     * The number as an int when it is a whole number; throws IndexOutOfBoundsException when it
     * has a fraction or lies outside the int range.
     */
    public static int numberToInteger(NumberValue number)
    {
        double value = number.getDouble();
        double whole = truncate(value);
        if (whole != value || whole < Integer.MIN_VALUE || whole > Integer.MAX_VALUE)
        {
            throw new IndexOutOfBoundsException();
        }
        return (int) whole;
    }

    /**
     * The number rounded half away from zero to a whole number, as an int: 2.5 gives 3 and -2.5
     * gives -3.
     */
    public static int roundNumberToInteger(NumberValue number)
    {
        return (int) (roundToScale(number.getScaledDouble(), 0) / 100.0);
    }
}
