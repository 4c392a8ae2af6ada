/*
 * Wraps one color, either a single RGBA value or a gradient, and maps a proportion between 0 and 1
 * to an RGBA color. For a gradient the constructor fills a 256-entry table of packed ARGB ints,
 * interpolating each channel linearly from the gradient's first color to its second.
 * getColor(double), getMinColor and getMaxColor read that table. The static helpers test a value
 * against a range, turn it into a proportion and interpolate between two ints.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

/**
 * <p>
 * This class defines a colorzone which consists of a color or a gradient.
 * </p>
 * 
 */
public class ColorZone
{
    private static final ILogger LOGGER = LoggerManager.getLogger (ColorZone.colorZoneClass == null ? 
    		(ColorZone.colorZoneClass = loadClass("com.torvevia.visualization.graphic.ColorZone")):ColorZone.colorZoneClass);

    private static final int GRADIENT_ITEM_COUNT = 256;

    private static final int GRADIENT_ITEM_MAX   = GRADIENT_ITEM_COUNT - 1;

    private VisuColor        objVisuColor_;

    private int              gradientTable_[];

    /**
     * A null color fails at the first getColorType call with NullPointerException; only RGBA and
     * GRADIENT types get past the constructor.
     */
    public ColorZone (VisuColor objVisuColor)
    {
        objVisuColor_ = objVisuColor;

        if (objVisuColor_.getColorType () == VisuColorType.GRADIENT)
        {
            VisuGradient objVisuGradient = (VisuGradient) objVisuColor_.getValue ();

            // Only the first two gradient colors are used; any further colors are ignored.
            this.makeGradientTable (objVisuGradient.getColors()[0].intValue(), objVisuGradient.getColors()[1].intValue());
        }
        else if (objVisuColor_.getColorType () != VisuColorType.RGBA)
        {
            throw new VisualizationInternalException (
                    "ColorZone: only colors of type VisuColorType.RGBA or VisuColorType.GRADIENT are supported.");
        }
    }

    public VisuRGBA getColor (double dValue)
    {
        if (objVisuColor_.getColorType () == VisuColorType.RGBA)
        {
            return ((VisuRGBA) objVisuColor_.getValue ());
        }
        else if (objVisuColor_.getColorType () == VisuColorType.GRADIENT)
        {
            // The index is truncated, not rounded: 0.0 gives 0, 0.5 gives 127 (from 127.5) and 1.0
            // gives 255. An index below 0 or above 255 throws ArrayIndexOutOfBoundsException.
            return new VisuRGBA (gradientTable_[(int) (GRADIENT_ITEM_MAX * (dValue))]);
        }
        throw new NotImplementedException ();
    }

    public VisuColor getMinColor ()
    {
        if (objVisuColor_.getColorType () == VisuColorType.RGBA)
        {
            return objVisuColor_;
        }
        else if (objVisuColor_.getColorType () == VisuColorType.GRADIENT)
        {
            // Entry 0 is exactly the start color, because getLinear at factor 0 returns the start
            // value.
            return new VisuColor (gradientTable_[0]);
        }
        throw new NotImplementedException ();
    }

    public VisuColor getMaxColor ()
    {
        if (objVisuColor_.getColorType () == VisuColorType.RGBA)
        {
            return objVisuColor_;
        }
        else if (objVisuColor_.getColorType () == VisuColorType.GRADIENT)
        {
            // Entry 255 is exactly the end color, because the factor there is 1.0.
            return new VisuColor (gradientTable_[GRADIENT_ITEM_MAX]);
        }
        throw new NotImplementedException ();
    }

    public VisuColor getColor ()
    {
        return objVisuColor_;
    }

    public VisuColorType getVisuColorType ()
    {
        return objVisuColor_.getColorType ();
    }

    /**
     * The lower bound is always inclusive and the flag decides the upper bound; for example 10 is
     * outside [0,10) but inside [0,10]. NaN is never in range.
     */
    public static boolean isInRange (double dValue, double dLowerBound, double dUpperBound,
            boolean bUpperBoundIsInclusive)
    {

        return (dValue >= dLowerBound && (
                (!bUpperBoundIsInclusive && dValue < dUpperBound) || (bUpperBoundIsInclusive && dValue <= dUpperBound)));

    }

    public static double getProportion (double dValue, double dLowerBound, double dUpperBound)
    {
        // For example, 5 between 0 and 10 gives 0.5. Equal bounds divide by zero and give infinity
        // or NaN.
        return (dValue - dLowerBound) / (dUpperBound - dLowerBound);
    }

    public static int getLinear (double dFactor, int iValueFrom, int iValueTo)
    {
        // Adding .49 before truncating rounds halves down: from 0 to 10, a factor of 0.25 gives
        // 2.99, so 2, and 0.26 gives 3.09, so 3.
        return (int) (iValueFrom + (iValueTo - iValueFrom) * dFactor + .49);

    }

    public double getMin ()
    {
        return 0.0;
    }

    public double getMax ()
    {
        return 0.0;
    }

    void trace ()
    {
        StringBuffer objStringBuffer = new StringBuffer ();

        // Relies on VisuColor's string form for the logged text.
        objStringBuffer.append ("Colorzone: ").append (objVisuColor_);

        LOGGER.info (objStringBuffer.toString ());
    }

    private void makeGradientTable (int iStartRGBA, int iEndRGBA)
    {
        // The shift keeps the sign, but masking with 0xff keeps only 8 bits, so a negative packed
        // value still unpacks correctly; for example 0x80FF0000 gives A 0x80 and R 0xFF.
        int iFromA = (iStartRGBA >> 24) & 0xff;
        int iFromR = (iStartRGBA >> 16) & 0xff;
        int iFromG = (iStartRGBA >> 8) & 0xff;
        int iFromB = (iStartRGBA) & 0xff;

        int iToA = (iEndRGBA >> 24) & 0xff;
        int iToR = (iEndRGBA >> 16) & 0xff;
        int iToG = (iEndRGBA >> 8) & 0xff;
        int iToB = (iEndRGBA) & 0xff;

        gradientTable_ = new int[GRADIENT_ITEM_COUNT];

        for (int iGradientItemIndex = 0; iGradientItemIndex < GRADIENT_ITEM_COUNT; iGradientItemIndex++)
        {
            // Entry i gets factor i/255, so the 256 entries run evenly from start to end.
            double dFactor = getProportion ((double) iGradientItemIndex, 0, GRADIENT_ITEM_MAX);

            int iA = getLinear (dFactor, iFromA, iToA);
            int iR = getLinear (dFactor, iFromR, iToR);
            int iG = getLinear (dFactor, iFromG, iToG);
            int iB = getLinear (dFactor, iFromB, iToB);

            // Each channel stays within 0..255, so the shifted values never overlap; an alpha of
            // 128 or more makes the packed int negative.
            gradientTable_[iGradientItemIndex] = (iA << 24) | (iR << 16) | (iG << 8) | iB;
        }
    }

	/** Use only to initialize the field LOGGER. */
	static Class colorZoneClass;
	/**
	 * Fails with NoClassDefFoundError if the named class cannot be loaded.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
