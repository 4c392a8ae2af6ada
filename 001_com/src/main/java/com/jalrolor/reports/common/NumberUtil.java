package com.jalrolor.reports.common;

import com.jalrolor.reports.common.value.NumberValue;

/**
 *  Factors out number-related algorithms that occur in multiple places.
 */
public class NumberUtil
{
    /**
     *  Maximum number of significant decimal digits.
     */
    public static final int MAX_DIGITS = 15;

    /**
     *  Largest value with 15 decimal digits.
     */		
    public static final long MAX_15_DIGIT_VALUE = (long) Math.pow( 10, MAX_DIGITS ) - 1;
	
    /**
     *  Smallest value with 15 decimal digits.
     */
    public static final long MIN_15_DIGIT_VALUE = -MAX_15_DIGIT_VALUE;
	
    /**
     *  Largest value with 13 decimal digits.
     */
    public static final long MAX_13_DIGIT_VALUE = (long) Math.pow( 10, 13 ) - 1;
    /**
     *  Smallest value with 13 decimal digits.
     */
    public static final long MIN_13_DIGIT_VALUE = -MAX_13_DIGIT_VALUE;
    
    public static final int MAX_UNSIGNED_SHORT = 65535;
    public static final int MAX_SHORT = 32767;

    /**
     * Converts a <tt>NumberValue</tt> into an <tt>int</tt> and returns the result.
     * Throws <tt>IndexOutOfBoundsException</tt> if the conversion fails.
     * 
     * @param n a <tt>NumberValue</tt> whose current value is to be converted to
     *        <tt>int</tt>
     * @return an <tt>int</tt> which represents the <tt>Number</tt> input parameter
     * @throws <tt>IndexOutOfBoundsException</tt> is thrown if the conversion of
     *         <tt>Number</tt> to <tt>int</tt> is not successful
     */
    public static int toExactInt(NumberValue n)
    {
        // Truncates toward zero and requires that nothing was lost. For example, 3.0 gives 3,
        // while 3.5 or -3.5 throw. NaN also throws, since NaN never equals itself.
        double value = n.getDouble();
        double floorValue = (value > 0 ? Math.floor(value) : Math.ceil(value));
        if (floorValue != value || floorValue > Integer.MAX_VALUE || floorValue < Integer.MIN_VALUE)
        {
            throw new IndexOutOfBoundsException();
        }
        return ((int)floorValue);

    }

    /**
     * Converts a "scaled" NumberValue to an "unscaled" Java int by rounding up or down.
     * e.g 12345.6789 would be rounded to 12346, and –56789.5 would be rounded to -56790.
     */
    public static int toWholeUnits(NumberValue numberValue)
    {
        // Scale 0 gives a scale factor of 100, so the scaled value is rounded to a multiple of 100
        // and the division below is then exact. For example, 1234567.89 rounds to 1234600, which
        // gives 12346.
        double scaledValueRounded = roundToScale(numberValue.getScaledDouble(), 0);

        //Convert "scaled" value to "unscaled" int.
        return (int)(scaledValueRounded / 100.0);
    }

    /**
     * Rounds half away from zero at the given scale.
     *
     * @param doubleValueToRound the (high-precision) double value that is to be rounded
     * @param roundingScale the number of decimal places (scale) on which to round
     * @return the rounded value
     */
    public static double roundToScale(double doubleValueToRound, int roundingScale)
    {
        // Inf/NaN are returned unchanged
        if (!Double.isInfinite(doubleValueToRound) && !Double.isNaN(doubleValueToRound))
        {
            double scaleFactor = scaleFactor(roundingScale);
            double scaledDouble = doubleValueToRound / scaleFactor;
            double resultOfRound;
            // Rounds half away from zero. With scale 2 (factor 1), 2.5 becomes 3 and -2.5 becomes
            // -3.
            if(scaledDouble > 0)
            {
                resultOfRound = Math.floor(scaledDouble+0.5);
            }
            else
            {
                resultOfRound = Math.ceil(scaledDouble-0.5);
            }
            return (resultOfRound)* scaleFactor;
        }
        else
        {
            return doubleValueToRound;
        }
    }

    /**
     * Rounds away from zero at the given scale.
     * Positive numbers round up (1.1 rounds to 2).
     * Negatives round down (-2.9 becomes -3).
     * 
     * @param valueToRound the value to round
     * @param roundingScale the number of digits after the decimal point on which to perform the rounding
     * @return valueToRound rounded away from zero
     */
    public static double ceilToScale(double valueToRound, int roundingScale)
    {
        // Inf/NaN are returned unchanged
        if (!Double.isInfinite(valueToRound) && !Double.isNaN(valueToRound))
        {
            double scaleFactor = scaleFactor(roundingScale);
            double scaledDouble = valueToRound / scaleFactor;
            double resultOfRound;
            // Zero goes to the ceiling branch and stays 0. With scale 2, 1.1 becomes 2 and -2.9
            // becomes -3.
            if(scaledDouble >= 0)
            {
                resultOfRound = Math.ceil(scaledDouble);
            }
            else
            {
                resultOfRound = Math.floor(scaledDouble);
            }
            return (resultOfRound)* scaleFactor;
        }
        else
        {
            return valueToRound;
        }          
    }

    /**
     * Calculate the value 10 ^ (2 - roundingScale)
     *
     * @param roundingScale the rounding scale
     * @return 10 ^ (2 - roundingScale)
     */
    public static double scaleFactor(int roundingScale)
    {
        // Scale 2 gives a factor of 1. Each step below 2 multiplies by 10 and each step above
        // divides by 10, so scale 0 gives 100 and scale 4 gives 0.01.
        double dForwardScale = 1.0;
        // scales are relative to a bias of 2 (MAX_DIGITS - 13)
        int round = roundingScale;
        int BASE_SIGNIFICANT_DIGITS = MAX_DIGITS;

        if(round < (BASE_SIGNIFICANT_DIGITS - 13) )  // 2
        {
            for(int r = (BASE_SIGNIFICANT_DIGITS - 13);  r > round; r--)  // 2
                dForwardScale *= 10.0;
        }
        else
        {
            for(int r = (BASE_SIGNIFICANT_DIGITS -13);  r < round; r++)  // 2
                dForwardScale /= 10.0;
        }
		return dForwardScale;
    }
    
    /**
     * @return the integer part of log10(d)
     */
    public static final int log10Int(double d)
    {
        // intValue truncates toward zero, so 0.05 (log10 about -1.3) gives -1. Zero and negative
        // input fall outside the useful range, since log10 then gives -Infinity or NaN.
        return (Double.valueOf(StrictMath.log10(d))).intValue();
    }

    /**
     * @return the power of ten of the leading digit of d, floor(log10(d)): 1234.5 gives 3 and
     *         0.05 gives -2, so the count of integer digits of a value of 1 or more is this + 1.
     */
    public static int orderOfMagnitude(double d)
    {
        return (int) Math.floor(StrictMath.log10(d));
    }

    /**
     * @return True if this <code>long</code> is in the accepted range of 
     * 15-digit numbers supported by some classes.
     */
    public static boolean fitsIn15Digits(long l)
    {
        return (MIN_15_DIGIT_VALUE <= l && l <= MAX_15_DIGIT_VALUE);
    }

    /**
     * @return True if this <code>long</code> is in the accepted range of 
     * 13-digit numbers supported by some classes.
     */
    public static boolean fitsIn13Digits(long l)
    {
        return (MIN_13_DIGIT_VALUE <= l && l <= MAX_13_DIGIT_VALUE);
    }
    
    /**
     * @return True if this double is an exact long in the accepted range of 
     * 15-digit numbers supported by some classes.
     */
    public static boolean isExactLongIn15Digits(double d)
    {
        // The comparison is equal only if d has no fraction and lies within long range. NaN casts
        // to 0 and fails the comparison.
        long l = (long)d;   // truncate to long
        return (l == d && fitsIn15Digits(l));
    }

   /**
    * Rounds this FP number to 15 significant (decimal-) digits (MAX_DIGITS).
    * @return This <code>double</code>, rounded to 15 significant digits if
    *         this is finite, else this.
    */
    public static double roundSignificant15(double d)
    {
        if(d == 0.0)    // short circuit - prevents undefined result below.
        return 0.0;
        // No-op for Inf(s) & NaN(s).
        if (Double.isInfinite(d) || Double.isNaN(d))
        {
            return d;
        }
        boolean b = d < 0.0;
        if (b) d = -d;
        // s shifts the magnitude to 15 integer digits. For example, 1234.5 has an orderOfMagnitude
        // of 3, so s is 10^11 and d * s is about 1.2345e14 before rounding.
        double s =
            Math.pow(10.0, (double) (MAX_DIGITS - (NumberUtil.orderOfMagnitude(d) + 1)));
        double r = Math.floor(d * s + 0.5);
        r /= s;
        if (b) r = -r;
        return r;
    }    
    
   /**
    * Normalizes a scaled value: rounds it to 15 significant digits.
    */
    public static double normalize(double d)
    {
        return roundSignificant15(d);
    }

   /**
    * @return True if this scaled value already has at most 15 significant digits.
    */
    public static boolean isNormalized(double d)
    {
        return roundSignificant15(d) == d;
    }

   /**
    * @return True if this scaled long, as a double, is normalized: it has at most 15 digits.
    */
    public static boolean isNormalizedScaledLong(long scaledValue)
    {
        return fitsIn15Digits(scaledValue);
    }

   /**
    * @return True if this unscaled long, once scaled by 100, is normalized: it has at most 13
    *         digits.
    */
    public static boolean isNormalizedUnscaledLong(long value)
    {
        return fitsIn13Digits(value);
    }

   /**
    * The form callers use for isNormalizedUnscaledLong.
    */
    public static boolean isNormalizedLong(long value)
    {
        return isNormalizedUnscaledLong(value);
    }

   /** 
    * Eliminates the fraction part of this double. Returns the truncated
    * double if this is finite, else this. */
   public static double truncate(double d)
   {
       if (Double.isInfinite(d) || Double.isNaN(d))
       {
           return d;
       }
       return
           (d >= 0 ? Math.floor(d) : Math.ceil(d));
   }
   
   /** 
    * Truncate to 'roundingScale' points of precision after trimming to 
    * 15 significant digits. 
    * 
    *@see NumberUtil#scaleFactor(int)
    */
   public static double truncateToScale(double value, int roundingScale) {
      
      // Inf/NaN are returned unchanged
      if (Double.isInfinite(value) || Double.isNaN(value)){
         return value;
      }
      double scale = scaleFactor(roundingScale);
      // Trimming to 15 significant digits first stops a binary error such as 2.9999999999999996
      // from truncating to 2.
      double dForwardScale = truncate(NumberUtil.roundSignificant15(value / scale));
      return dForwardScale * scale;
   }
   
   /**
    * @return the fractional part of 'd' (i.e. d - trucate(d))
    */
   public static double fractionPart(double d)
   {
       // Keeps the sign of d, so -2.75 gives -0.75. Infinity gives NaN.
       return (d - NumberUtil.truncate(d));
   }
   

}
