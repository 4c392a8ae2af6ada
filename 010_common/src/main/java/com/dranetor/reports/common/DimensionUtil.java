/*
 * Static conversions between twips and points, EMUs, inches and pixels; each method rounds in its
 * own way.
 */
package com.dranetor.reports.common;

import java.awt.Toolkit;

public final class DimensionUtil
{
    public static final int MIN_TWIPS = -2147483648;

    public static final int MAX_TWIPS = 2147483647;

    public static final int TWIPS_PER_POINT = 20;

    public static final int TWIPS_PER_INCH = 1440;

    public static final int TWIPS_PER_CM = 567;

    public static final int EMU_PER_TWIP = 635;

    public static final int DEFAULT_DPI = 96;

    private DimensionUtil()
    {
    }

    public static int twipsToPoints(int twips)
    {
        // Adding half a point and truncating rounds halves up for positive input: 30 twips gives
        // 2, 29 gives 1.
        double temp = (twips + 10) / 20.0D;

        return (int)temp;
    }

    public static double twipsToPointsExact(int twips)
    {
        return twips / 20.0D;
    }

    public static int pointsToTwips(double points)
    {
        double temp = points * 20.0D + 0.5D;

        return (int)temp;
    }

    public static int twipsToEmu(int twip)
    {
        // The int product overflows above about 3.38 million twips; twipsToEmuLong widens first.
        return twip * EMU_PER_TWIP;
    }

    public static long twipsToEmuLong(int twip)
    {
        return twip * 635L;
    }

    public static double twipsToInches(long twip)
    {
        return twip / 1440.0D;
    }

    public static int twipsToWholeInches(long twip)
    {
        return (int)(twip / 1440L);
    }

    public static long inchesToTwipsLong(double inches)
    {
        return (long)(inches * 1440.0D);
    }

    public static int inchesToTwips(double inches)
    {
        return (int)(inches * 1440.0D);
    }

    public static int twipsToPixels(long twip)
    {
        return twipsToPixels(null, twip);
    }

    /**
     * A null toolkit means the default one, and 96 dpi is used if getScreenResolution throws.
     * Rounding is upward, so 1 twip at 96 dpi is 1 pixel.
     */
    public static int twipsToPixels(Toolkit source, long twip)
    {
        if (null == source)
        {
            source = Toolkit.getDefaultToolkit();
        }

        int resolution = 96;
        try
        {
            resolution = source.getScreenResolution();
        }
        catch (Exception e) {}
        return (int)Math.ceil((float)twip * resolution / 1440.0F);
    }

    public static int twipsToPixels(int resolution, long twip)
    {
        return (int)Math.ceil((float)twip * resolution / 1440.0F);
    }

    public static int pixelsToTwips(int resolution, int pixel)
    {
        // Truncates: 10 pixels at 96 dpi give 150 twips.
        return (int)(1440.0F / resolution * pixel);
    }
}
