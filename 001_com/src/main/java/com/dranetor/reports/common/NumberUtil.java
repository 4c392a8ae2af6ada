package com.dranetor.reports.common;

import com.dranetor.reports.common.value.NumberValue;

/**
 *  The number algorithms of the formulas and formatters, in the forms their callers use. The
 *  rounding at a scale, the normalization and the digit-range checks are those of
 *  com.jalrolor.reports.common.NumberUtil, and the rounding takes its scale, biased by the 100
 *  scaling factor (see scaleFactor): a plain double rounds to whole units at scale 2, to hundreds
 *  at 0 and to three decimals at 5, a scaled double (getScaledDouble) to n decimal places at n.
 */
public class NumberUtil extends com.jalrolor.reports.common.NumberUtil
{
    /**
     * Rounds half away from zero at the given scale: 2.5 at scale 2 gives 3, -2.5 gives -3, and
     * 1250 at scale 0 gives 1300.
     */
    public static double roundFractional(double value, int scale)
    {
        return roundToScale(value, scale);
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
        return (int) roundFractional(value, MAX_DIGITS - 13);
    }

    /**
     * Rounds away from zero at the given scale: 1.21 at scale 3 gives 1.3, -1.21 gives -1.3.
     */
    public static double roundUpFractional(double value, int scale)
    {
        return ceilToScale(value, scale);
    }

    /**
     * Truncates toward zero at the given scale, after trimming to 15 significant digits: 2.999
     * at scale 4 gives 2.99, -2.999 gives -2.99.
     */
    public static double truncateFractional(double value, int scale)
    {
        return truncateToScale(value, scale);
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
