/*
 * Holds an RGBA colour as four doubles in 0..1, converting to and from java.awt.Color and 0..255
 * integers. The setters that take doubles or ints check every component and throw ChartException
 * when one is out of range. setColor and scaleBrightness set alpha to 1. getColor drops alpha.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartException;

import java.awt.Color;
import java.io.Serializable;

public class ColorSample
    implements Serializable
{

    /**
     * The default is opaque white.
     */
    public ColorSample()
    {
        alpha = 1.0D;
        blue = 1.0D;
        green = 1.0D;
        red = 1.0D;
    }

    public ColorSample(ColorSample other)
    {
        red = other.red;
        green = other.green;
        blue = other.blue;
        alpha = other.alpha;
    }

    public ColorSample(double red, double green, double blue, double alpha)
    {
        setRgba(red, green, blue, alpha);
    }

    public ColorSample(int red, int green, int blue, int alpha)
    {
        setRgba(red, green, blue, alpha);
    }

    public ColorSample(Color color)
    {
        setColor(color);
    }

    public void copyFrom(ColorSample other)
    {
        red = other.red;
        green = other.green;
        blue = other.blue;
        alpha = other.alpha;
    }

    public boolean equals(Object obj)
    {
        if((obj instanceof ColorSample))
        {
            ColorSample other = (ColorSample)obj;
            // Compares the stored doubles exactly, so colours built by different arithmetic can
            // differ in the last bit and not be equal.
            return red == other.red && green == other.green && blue == other.blue && alpha == other.alpha;
        } else
        {
            return false;
        }
    }

    public double getAlpha()
    {
        return alpha;
    }

    public double getBlue()
    {
        return blue;
    }

    public Color getColor()
    {
        // Each component is scaled by 255 and truncated, and alpha is left out. A red of 0.502
        // gives 128.01, which becomes 128.
        return new Color((int)(red * 255D), (int)(green * 255D), (int)(blue * 255D));
    }

    public double getGreen()
    {
        return green;
    }

    public double getRed()
    {
        return red;
    }

    public void setAlpha(double alpha)
    {
        if(alpha < 0.0D || alpha > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, alpha);
        } else
        {
            this.alpha = alpha;
            return;
        }
    }

    public void setBlue(double blue)
    {
        if(blue < 0.0D || blue > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, blue);
        } else
        {
            this.blue = blue;
            return;
        }
    }

    public void setRgba(double red, double green, double blue, double alpha)
    {
        // All four components are checked before any field is assigned, so a failed call leaves
        // the sample unchanged.
        if(red < 0.0D || red > 1.0D)
            throw new ChartException(0.0D, 1.0D, red);
        if(green < 0.0D || green > 1.0D)
            throw new ChartException(0.0D, 1.0D, green);
        if(blue < 0.0D || blue > 1.0D)
            throw new ChartException(0.0D, 1.0D, blue);
        if(alpha < 0.0D || alpha > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, alpha);
        } else
        {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return;
        }
    }

    public void setRgba(int red, int green, int blue, int alpha)
    {
        if(red < 0 || red > 255)
            throw new ChartException(0, 255, red);
        if(green < 0 || green > 255)
            throw new ChartException(0, 255, green);
        if(blue < 0 || blue > 255)
            throw new ChartException(0, 255, blue);
        if(alpha < 0 || alpha > 255)
        {
            throw new ChartException(0, 255, alpha);
        } else
        {
            // Divides by 255, so 255 maps to 1.0 and 128 to about 0.502.
            this.red = 1.0D * (double)red / 255D;
            this.green = 1.0D * (double)green / 255D;
            this.blue = 1.0D * (double)blue / 255D;
            this.alpha = 1.0D * (double)alpha / 255D;
            return;
        }
    }

    /**
     * Takes only red, green and blue from the Color and forces full opacity.
     */
    public void setColor(Color color)
    {
        red = 1.0D * (double)color.getRed() / 255D;
        green = 1.0D * (double)color.getGreen() / 255D;
        blue = 1.0D * (double)color.getBlue() / 255D;
        alpha = 1.0D;
    }

    public void setGreen(double green)
    {
        if(green < 0.0D || green > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, green);
        } else
        {
            this.green = green;
            return;
        }
    }

    public void setRed(double red)
    {
        if(red < 0.0D || red > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, red);
        } else
        {
            this.red = red;
            return;
        }
    }

    /**
     * Takes the intensity as a percent and multiplies the HSB brightness by it, keeping hue and
     * saturation. A brightness of 1.0 at intensity 50 becomes 0.5. The round trip through Color
     * quantises each component to a multiple of 1/255, and alpha becomes 1.
     */
    public void scaleBrightness(int intensity)
    {
        if(intensity >= 0 && intensity <= 100)
        {
            Color shade[] = {
                null
            };
            shade[0] = getColor();
            float hsb[] = Color.RGBtoHSB(shade[0].getRed(), shade[0].getGreen(), shade[0].getBlue(), null);
            hsb[2] = hsb[2] * (float)intensity / 100F;
            shade[0] = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
            red = 1.0D * (double)shade[0].getRed() / 255D;
            green = 1.0D * (double)shade[0].getGreen() / 255D;
            blue = 1.0D * (double)shade[0].getBlue() / 255D;
            alpha = 1.0D;
        } else
        {
            throw new ChartException(0, 100, intensity);
        }
    }

    static final int RED_INDEX = 0;
    static final int GREEN_INDEX = 1;
    static final int BLUE_INDEX = 2;
    private double red;
    private double green;
    private double blue;
    private double alpha;
}
