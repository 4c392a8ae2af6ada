package com.dranetor.threedg.pfj.regression;

import java.math.BigDecimal;

/**
 * This class is an implementation of a utility class for numeric functions.
 */
public final class NumericUtil
{

    /**
     * e^-24 is about 3.8e-11, an absolute tolerance that does not grow with the size of the
     * values.
     */
    public static final double EPSILON = Math.exp(-24.0D);


    /**
     * This method determines if two double values are equal within EPSILON.
     * 
     * @param double
     *            a A double value.
     * @param double
     *            b A double value.
     * @return boolean Whether two double values are equal.
     */
    public static boolean isEqual(double a, double b)
    {
        return Math.abs(a - b) <= EPSILON;
    }

    /**
     * This method checks if a double is not zero (nor close to zero).
     * 
     * @param double
     *            a A double.
     * @return boolean Whether the double is away from zero.
     */
    public static boolean isNonZero(double a)
    {
        return !isEqual(a, (double) 0);
    }

    /**
     * This method is to determine whether one double is greater than another.
     * 
     * @param double
     *            a A double.
     * @param double
     *            b A double.
     * @return boolean Whether the left-hand double is greater than the right-hand
     *         one.
     */
    public static boolean isGreater(double a, double b)
    {
        // A strict comparison beyond EPSILON, so values within the tolerance are neither greater
        // nor less.
        return (a - b) > EPSILON;
    }

    /**
     * This method is to determine whether one double is less than another.
     * 
     * @param double
     *            a A double.
     * @param double
     *            b A double.
     * @return boolean Whether the left-hand double is less than the right-hand
     *         one.
     */
    public static boolean isLess(double a, double b)
    {
        return (a - b) < -EPSILON;
    }

    public static boolean isBetween(double value, double first, double second)
    {
        // Exclusive at both ends: values within EPSILON of first or second return false.
        return isGreater(value, first) && isLess(value, second);
    }

    /**
     * This method calculates sqrt(a^2 + b^2) without overflow or underflow.
     * <p>
     * 
     * @param double
     *            a A double.
     * @param double
     *            b A double.
     * @return double sqrt(a^2 + b^2)
     */
    public static double hypot(double a, double b)
    {
        double r = 0.0D;
        double absa = Math.abs(a);
        double absb = Math.abs(b);
        // Dividing by the larger magnitude keeps r within [0, 1], so r * r cannot overflow.
        // hypot(3, 4) gives 4 * sqrt(1 + 0.5625) = 5.
        if (absa > absb)
        {
            r = absb / absa;
            r = absa * Math.sqrt(1.0D + (r * r));
        } else if (absb != 0.0D)
        {
            r = absa / absb;
            r = absb * Math.sqrt(1.0D + (r * r));
        }
        // Returns 0 when both arguments are 0.
        return r;
    }

    public static int round(double d)
    {
        // Halves round toward positive infinity: round(2.5) = 3 and round(-2.5) = -2. The int cast
        // saturates for values beyond the int range.
        return (int) Math.floor(d + 0.5D);
    }

    public static double roundTo(double d, int place)
    {
        // Works on the text from Double.toString, so the digit count includes the sign and the
        // point. place below 0 is treated as 0.
        double r;
        String num = Double.toString(d);
        // An exponent is set aside and put back on the kept digits.
        String exponent = "";
        if(num.indexOf("E") != -1)
        {
            exponent = num.substring(num.indexOf("E"));
            num = num.substring(0, num.indexOf("E"));
        }
        if(place < 0)
            place = 0;
        int len = place;
        boolean decimal = num.indexOf(".") != -1;
        boolean negative = d < 0.0D;
        if(decimal == true)
            ++len;
        if(negative == true)
            ++len;
        // A string shorter than the computed prefix is returned unchanged.
        if(num.length() < len)
            return d;
        String decimalStr = num.substring(len, num.length());
        String s = "0." + decimalStr;
        Double parseResult = new Double(s);
        double parseToDbl = parseResult.doubleValue();
        // The digits after the cut-off are dropped, and a round-up adds one unit of the last kept digit.
        BigDecimal kept = new BigDecimal(num.substring(0, len) + exponent);
        r = kept.doubleValue();
        if(parseToDbl > 0.5D)
        {
            if(negative == true)
                r = kept.subtract(kept.ulp()).doubleValue();
            else
                r = kept.add(kept.ulp()).doubleValue();
        } else
        if(isEqual(parseToDbl, 0.5D))
        {
            int digitPos = num.charAt(len - 1) == '.' ? len - 2 : len - 1;
            Integer lastDigit = new Integer(num.substring(digitPos, digitPos + 1));
            if(lastDigit.intValue() % 2 != 0)
            {
                if(negative == true)
                    r = kept.subtract(kept.ulp()).doubleValue();
                else
                    r = kept.add(kept.ulp()).doubleValue();
            }
        }
        return r;
    }

}
