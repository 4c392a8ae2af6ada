package com.dranetor.reports.common;

import com.dranetor.reports.common.value.NumberValue;

/**
 * Utilities for handling numbers
 */
public class Numbers
{
    /** Number of significant decimal digits kept when rounding */
    public static final int significantDigits = 15;
    
    /** Largest value with significantDigits decimal digits */
    public static final long maxSafeLong = (long) Math.pow(10, significantDigits) - 1;
    
    public static final long minSafeLong = -maxSafeLong;
    
    /** Largest value with 13 decimal digits */
    public static final long maxLong13 = (long) Math.pow(10, 13) - 1;
    
    public static final long minLong13 = -maxLong13;
    
    /** 
     * Converts a number to an integer.  
     * @param number 
     */
    public static int toInt(NumberValue number)
    {
        // Truncates toward zero and accepts only whole values: 3.0 gives 3, while -2.5 and NaN
        // throw. Whole values outside the int range are clamped by the cast.
        double value = number.getDouble();
        double floor = value > 0 ? Math.floor(value) : Math.ceil(value);
        if(floor != value) {
            throw new IndexOutOfBoundsException();
        }
        return (int) floor;
    }
    
    /** 
     * Converts a number to an integer number of twips.  
     * @param number 
     */
    public static int toTwipsInt(NumberValue number)
    {
        // Rounds to the nearest multiple of 100, with halves going away from zero, then drops the
        // two zeros. 1250 becomes 1300 and then 13; -1250 gives -13.
        double roundTo = roundTo(number.getScaledDouble(), 0);
        return ((int) (roundTo / 100));
    }
    
    /** Rounds to a specified power of 10 */
    public static double roundTo(double value, int power)
    {
        double tens = powerOfTen(power);
        double mag = value / tens;
        double rounded;
        if(mag > 0) {
            // The extra 1e-10 pushes halves that land just below .5 after the division over the
            // line.
            rounded = Math.floor(mag + 0.5000000001);
        }
        else {
            rounded = Math.ceil(mag - 0.5000000001);
        }
        return rounded * tens;
    }
    
    /** Returns a power of 10 */
    public static double powerOfTen(int power)
    {
        // Returns 10^(2 - power): 0 gives 100, 2 gives 1, 3 gives 0.1.
        double tens = 1;
        if(power<2) {
            for(int i=2; i>power; i--) {
                tens *= 10;
            }
        }
        else {
            for(int i=2; i<power; i++) {
                tens /= 10;
            }
        }
        return tens;
    }
    
    /** Used by floorLog10 */
    private static final double LOG_10 = Math.log(10);
    
    /** Returns floor(log10(d)), corrected for rounding errors in the logarithm. */
    public static final int floorLog10(double d)
    {
        double log = Math.log(d) / LOG_10;
        int result = (int) Math.floor(log);

        // Math.log can land just under an exact power, e.g. 2.9999999999999996 for 1000; this
        // check moves such values back up to 3. d must be positive.
        if (log > 0 && d >= Math.pow(10, result + 1))
            ++result;
        else if (log < 0 && d < Math.pow(10, result))
            --result;
        return result;
    }
    
    /**
     * Returns true if number fits exactly in significantDigits.
     * @param number to test
     * @return true or false
     */
    public static boolean isSafeLong(long number)
    {
        return minSafeLong <= number && number <= maxSafeLong;
    }

    /** Returns true if number has at most 13 decimal digits. */
    public static boolean isLong13(long number)
    {
        return minLong13<=number && number<=maxLong13;
    }

    /**
     * Tests if d is an integer value that is a safe long.
     * @param d value to test
     * @return true or false
     */
    public static boolean isSafeInteger(double d)
    {
        // The cast saturates and NaN becomes 0, so NaN, fractions and huge values all fail the l
        // == d test.
        long l = (long)d;
        return l == d && isSafeLong(l);
    }

    /**
     * Rounds off d to significantDigits.
     * @param d value to round
     * @return d rounded to significantDigits
     */
    public static double roundSignificant(double d)
    {
        // Handle zero special
        if (d == 0)
            return 0.0;

        // Round the absolute value
        boolean n = d < 0;
        if (n) d = -d;

        // Round to significantDigits
        double m = Math.pow(10, significantDigits - (floorLog10(d) + 1));
        // m keeps 15 significant digits. For example, 123.456 has floorLog10 2, so m is 10^12.
        d = Math.floor(d * m + 0.5) / m;

        // Undo inversion
        if (n) d = -d;

        return d;
    }

    /**
     * Truncates a number.
     * @param d value to test
     * @return d truncated
     */
    public static double truncate(double d)
    {
        return d >= 0 ? Math.floor(d) : Math.ceil(d);
    }

    /**
     * Rounds a number to the specified number of decimal places.
     * @param d number to round
     * @param decimalPlaces
     * @return d rounded to the power of 10 given by decimalPlaces
     */
    public static double roundToPlaces(double d, int decimalPlaces)
    {
        double p = powerOfTen(decimalPlaces);
        // decimalPlaces uses powerOfTen's offset: 2 keeps whole units, 1 keeps tens. The digits
        // are truncated, not rounded, so 1239 with 1 gives 1230.
        return truncate(roundSignificant(d / p)) * p;
    }

    public static double fractionPart(double d)
    {
        // Keeps the sign: -2.75 gives -0.75.
        return d - truncate(d);
    }
}
