package com.jalrolor.reports.common;

/**
 * This class provides conversion functions for distance values in twips (twentieths of a
 * printer's point).
 */
public final class Twip
{
    /**
     * The value used to represent an invalid twip value.  Currently, this is the same
     * as Integer.MIN_VALUE, but <em>code should use InvalidTwip instead of relying on
     * this assumption</em>.
     */
    public static final int InvalidTwip = Integer.MIN_VALUE;

    /**
     * The maximum magnitude allowed for a twip value.  Currently, this is the same as
     * Integer.MAX_VALUE, but <em>code should use MaxTwip instead of relying on
     * this assumption</em>.
     */
    public static final int MaxTwip     = Integer.MAX_VALUE;

    /**
     * This constant provides the number of twips in 1 point.  One point is defined as
     * 1/72th of an international inch.
     */
    public static final int TwipsPerPoint = 20;

    /**
     * This constant provides the number of twips in 1 inch.  One inch is defined as
     * 72*TwipsPerPoint
     */
    public static final int TwipsPerInch = 72*TwipsPerPoint;
    
    /**
     * This constant provides the number of twips per centimeter.  One inch is defined as
     * 2.54 centimeters
     */
    public static final int TwipsPerCm = (int) (0.5 + TwipsPerInch / 2.54);

    /**
     * This constant defines EMUs (English Metric Units) per Twip.
     */
    public static final int EMUsPerTwip = 635;
    
    /**
     * This is a static class - it cannot be instantiated.
     */
    private Twip()
    {
    }

    /**
     * Converts a distance in twips to a distance in points (as an integer).  Be aware
     * of the truncation effect of integer conversion - use TwipsToPoints if a floating
     * point result is desired.
     *
     * @param Twips the distance to convert, in twips
     *
     * @return the distance, in points
     */
    public static int TwipsToPointsInt(int Twips)
    {
        // Adds half a point before truncating.
        return (int) ((Twips + 10) / ((double)Twip.TwipsPerPoint));
    }

    /**
     * Converts a distance in twips to a distance in points (as a double).  This method
     * always returns a fractional result - use TwipsToPointsInt if an integer result is desired.
     *
     * @param Twips the distance to convert, in twips
     *
     * @return the distance, in points
     */
    public static double TwipsToPoints(int Twips)
    {
        return Twips / ((double)TwipsPerPoint);
    }

    /**
     * Converts a distance in points to a distance in twips.  PointsToTwips performs
     * "rounded division" rather than normal division.
     *
     * @param points the distance to convert, in points
     *
     * @return the distance, in twips
     */
    public static int PointsToTwips(double points)
    {
        // Rounds half away from zero. For example, 1.025 points gives 20.5+0.5 and truncates to
        // 21, and -1.025 gives -21.
        double temp = (points >= 0) ? (points * TwipsPerPoint + 0.5) : (points * TwipsPerPoint - 0.5);
        return (int) temp;
    }
    
    /**
     * Converts a distance in twips to a distance in EMUs.
     *
     * @param Twips the distance to convert, in twips
     *
     * @return the distance, in EMUs
     */
    public static int TwipsToEMUs(int Twips) 
    {
        // The int multiplication overflows once |Twips| exceeds about 3.38 million.
        // TwipsToEMUsLong avoids this.
        return Twips * EMUsPerTwip;
    }

    /**
     * Converts a distance in twips to a distance in EMUs.
     *
     * @param Twips the distance to convert, in twips
     *
     * @return the distance, in EMUs
     */
    public static long TwipsToEMUsLong(int Twips) 
    {
        // The widening happens before the multiplication, so the full int range converts without
        // overflow.
        return ((long) Twips) * EMUsPerTwip;
    }
    
    /**
     * Converts a distance in twips to a distance in inches.
     *
     * @param Twips the distance to convert, in twips
     *
     * @return the distance, in inches
     */
    public static double TwipsToInches(long Twips) 
    {
        return (Twips / ((double)Twip.TwipsPerInch));
    }


    /**
     * Converts a distance in twips to a distance in whole inches.
     *
     * @param Twips the distance to convert, in twips
     *
     * @return the distance, in whole inches
     */
    public static int TwipsToInchesInt(long Twips) 
    {
        // Long division truncates toward zero. For example, 2879 gives 1 and -2879 gives -1.
        return (int) (Twips / ( long) Twip.TwipsPerInch);
    }

    /**
     * Converts a distance in inches to a distance in twips.
     *
     * @param Inches the distance to convert, in inches
     *
     * @return the distance, in twips
     */
    public static long InchesToTwipsLong(double Inches) 
    {
        // Truncates toward zero and does no rounding. For example, 0.9999 inches gives 1439, not
        // 1440.
        return (long)(Inches * Twip.TwipsPerInch);
    }
    /**
     * Converts a distance in inches to a distance in twips.
     *
     * @param Inches the distance to convert, in inches
     *
     * @return the distance, in twips
     */
    public static int InchesToTwipsInt(double Inches) 
    {
        return (int) (Inches  * Twip.TwipsPerInch);
    }

      
}
