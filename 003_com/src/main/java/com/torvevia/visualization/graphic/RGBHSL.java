/*
 * Converts an RGB colour to HSL, scales its lightness, and converts back, with hueToRgb rebuilding
 * each channel from the hue.
 */
package com.torvevia.visualization.graphic;

/**
 * Colour arithmetic in the HSL (hue, saturation, lightness) space.
 */
final class RGBHSL
{
    private RGBHSL()
    {
    }

    /**
     * Returns the colour with its lightness multiplied by the factor (clamped to 0..1); the hue,
     * saturation and alpha are kept. A factor of 1 gives the same colour, 0 gives black.
     */
    static VisuRGBA modifyBrightness(VisuRGBA color, double factor)
    {
        // Channels are scaled to 0..1 so the HSL formulas work on fractions.
        double r = color.getRed() / 255.0;
        double g = color.getGreen() / 255.0;
        double b = color.getBlue() / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double l = (max + min) / 2.0;
        double h = 0.0;
        double s = 0.0;
        // Equal max and min mean a grey, so hue and saturation stay 0.
        if (max != min)
        {
            double d = max - min;
            s = l > 0.5 ? d / (2.0 - max - min) : d / (max + min);
            if (max == r)
            {
                // Hue is counted in sixths of the circle; adding 6 when green is below blue keeps
                // it nonnegative.
                h = (g - b) / d + (g < b ? 6.0 : 0.0);
            }
            else if (max == g)
            {
                h = (b - r) / d + 2.0;
            }
            else
            {
                h = (r - g) / d + 4.0;
            }
            h /= 6.0;
        }
        // Clamping keeps lightness in range when the factor is above 1 or negative.
        l = Math.max(0.0, Math.min(1.0, l * factor));
        if (s == 0.0)
        {
            int grey = (int) Math.round(l * 255.0);
            return new VisuRGBA(grey, grey, grey, color.getAlpha());
        }
        // Example: pure red at factor 0.5 has l 0.5, s 1 and h 0; l becomes 0.25, q 0.5 and p 0,
        // which gives (128, 0, 0).
        double q = l < 0.5 ? l * (1.0 + s) : l + s - l * s;
        double p = 2.0 * l - q;
        return new VisuRGBA((int) Math.round(hueToRgb(p, q, h + 1.0 / 3.0) * 255.0),
                (int) Math.round(hueToRgb(p, q, h) * 255.0),
                (int) Math.round(hueToRgb(p, q, h - 1.0 / 3.0) * 255.0), color.getAlpha());
    }

    private static double hueToRgb(double p, double q, double t)
    {
        // Callers add or subtract a third, so t is first shifted by one turn back into 0..1.
        if (t < 0.0)
        {
            t += 1.0;
        }
        if (t > 1.0)
        {
            t -= 1.0;
        }
        if (t < 1.0 / 6.0)
        {
            return p + (q - p) * 6.0 * t;
        }
        if (t < 0.5)
        {
            return q;
        }
        if (t < 2.0 / 3.0)
        {
            return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
        }
        return p;
    }
}
