/*
 * Wraps an AWT Color as an immutable report value and converts between three integer forms: packed
 * 0xRRGGBB ints, separate red/green/blue parts, and GDI COLORREF ints, which keep red in the low
 * byte. Every factory first asks findNamedColour for one of the sixteen shared named instances,
 * and makes a new wrapper only when the colour matches none of them. A COLORREF of -1
 * (noGDIColour) stands for no colour and maps to and from null. getRGBFromColorRef and
 * getColorRefFromRGB do the conversion by swapping the red and blue bytes. toString uses the same
 * sixteen values to print a colour name.
 */
package com.dranetor.reports.common.value;

import java.awt.Color;
import java.util.Comparator;

public class ColourValue extends Value implements Comparable
{
    /**
     * fromColorRef and getColorFromColorRef turn this value into null, and getColorRef(null) and
     * getColorRefFromColor(null) return it.
     */
    public static final int noGDIColour = -1;
    /**
     * These are COLORREF values, so red sits in the low byte: gdiRed is 255 and gdiBlue is
     * 16711680, the reverse of the matching rgb constants below.
     */
    public static final int gdiBlack = 0;
    public static final int gdiMaroon = 128;
    public static final int gdiGreen = 32768;
    public static final int gdiOlive = 32896;
    public static final int gdiNavy = 8388608;
    public static final int gdiPurple = 8388736;
    public static final int gdiTeal = 8421376;
    public static final int gdiGray = 8421504;
    public static final int gdiSilver = 12632256;
    public static final int gdiRed = 255;
    public static final int gdiLime = 65280;
    public static final int gdiYellow = 65535;
    public static final int gdiBlue = 16711680;
    public static final int gdiFuchsia = 16711935;
    public static final int gdiAqua = 16776960;
    public static final int gdiWhite = 16777215;
    public static final ColourValue noColour = null;
    /**
     * These are packed 0xRRGGBB values, the layout that Color(int) and getRGB() use for the low 24
     * bits.
     */
    public static final int rgbBlack = 0;
    public static final int rgbMaroon = 8388608;
    public static final int rgbGreen = 32768;
    public static final int rgbOlive = 8421376;
    public static final int rgbNavy = 128;
    public static final int rgbPurple = 8388736;
    public static final int rgbTeal = 32896;
    public static final int rgbGray = 8421504;
    public static final int rgbSilver = 12632256;
    public static final int rgbRed = 16711680;
    public static final int rgbLime = 65280;
    public static final int rgbYellow = 16776960;
    public static final int rgbBlue = 255;
    public static final int rgbFuchsia = 16711935;
    public static final int rgbAqua = 65535;
    public static final int rgbWhite = 16777215;
    /**
     * findNamedColour returns these shared instances, so any factory call that asks for one of
     * these sixteen RGB values gets back the same object.
     */
    public static final ColourValue black = new ColourValue(new Color(0));
    public static final ColourValue maroon = new ColourValue(new Color(8388608));
    public static final ColourValue green = new ColourValue(new Color(32768));
    public static final ColourValue olive = new ColourValue(new Color(8421376));
    public static final ColourValue navy = new ColourValue(new Color(128));
    public static final ColourValue purple = new ColourValue(new Color(8388736));
    public static final ColourValue teal = new ColourValue(new Color(32896));
    public static final ColourValue gray = new ColourValue(new Color(8421504));
    public static final ColourValue silver = new ColourValue(new Color(12632256));
    public static final ColourValue red = new ColourValue(new Color(16711680));
    public static final ColourValue lime = new ColourValue(new Color(65280));
    public static final ColourValue yellow = new ColourValue(new Color(16776960));
    public static final ColourValue blue = new ColourValue(new Color(255));
    public static final ColourValue fuchsia = new ColourValue(new Color(16711935));
    public static final ColourValue aqua = new ColourValue(new Color(65535));
    public static final ColourValue white = new ColourValue(new Color(16777215));
    /**
     * The constructor rejects null, so instance methods can dereference this field without a
     * check.
     */
    private final Color colour;

    /**
     * The constructor is private so that callers must go through the factories, which reuse the
     * named instances.
     */
    private ColourValue(Color color) {
        if (color == null) {
            throw new NullPointerException("The colour value cannot be null.");
        } else {
            this.colour = color;
        }
    }

    /**
     * findNamedColour looks only at the low 24 bits, so a translucent colour whose RGB matches a
     * named one comes back as the opaque shared constant. Any other colour is wrapped as given,
     * with its alpha kept.
     */
    public static ColourValue fromColor(Color color) {
        if (color == null) {
            return null;
        } else {
            ColourValue colourValue = findNamedColour(color.getRGB());
            return colourValue != null?colourValue:new ColourValue(color);
        }
    }

    public static ColourValue fromRGB(int red, int green, int blue) {
        // Each part is masked to its low byte before packing, so out-of-range parts wrap. For
        // example (300, 0, 0) gives red 300 & 255 = 44, which is 0x2C0000.
        return fromRGB(((red & 255) << 16) + ((green & 255) << 8) + (blue & 255));
    }

    public static ColourValue fromRGB(int rgb) {
        ColourValue colourValue = findNamedColour(rgb);
        // Color(int) ignores the top byte and makes an opaque colour, so any alpha bits in rgb are
        // lost.
        return colourValue != null?colourValue:new ColourValue(new Color(rgb));
    }

    public static ColourValue fromColorRef(int colorRef) {
        // -1 is handled here before getRGBFromColorRef is called, because that method throws for
        // it.
        return colorRef == -1?null:fromRGB(getRGBFromColorRef(colorRef));
    }

    public Color getColor() {
        return this.colour;
    }

    public static Color getColor(ColourValue colour) {
        return colour == null?null:colour.colour;
    }

    public int getRGB() {
        // Color.getRGB() returns ARGB, so masking with 0xFFFFFF drops the alpha and keeps the
        // result in 0 to 16777215.
        return this.colour.getRGB() & 16777215;
    }

    public int getRed() {
        return this.colour.getRed();
    }

    public int getGreen() {
        return this.colour.getGreen();
    }

    public int getBlue() {
        return this.colour.getBlue();
    }

    public int getColorRef() {
        return getColorRefFromColor(this.colour);
    }

    public static int getColorRef(ColourValue colour) {
        // A null colour gives -1 (noGDIColour), matching how fromColorRef reads -1 back as null.
        return colour == null?-1:getColorRefFromColor(colour.colour);
    }

    public static Color getColorFromRGB(int red, int green, int blue) {
        return getColorFromRGB(((red & 255) << 16) + ((green & 255) << 8) + (blue & 255));
    }

    public static Color getColorFromRGB(int rgb) {
        ColourValue colourValue = findNamedColour(rgb);
        // Returns the Color of the shared named instance when the value matches one, otherwise a
        // new opaque Color.
        return colourValue != null?colourValue.colour:new Color(rgb);
    }

    /**
     * Matches only the low 24 bits, so alpha never affects the lookup. Any value that is not one
     * of the sixteen named colours gives null.
     */
    private static ColourValue findNamedColour(int rgb) {
        switch(rgb & 16777215) {
            case 0:
                return black;
            case 128:
                return navy;
            case 255:
                return blue;
            case 32768:
                return green;
            case 32896:
                return teal;
            case 65280:
                return lime;
            case 65535:
                return aqua;
            case 8388608:
                return maroon;
            case 8388736:
                return purple;
            case 8421376:
                return olive;
            case 8421504:
                return gray;
            case 12632256:
                return silver;
            case 16711680:
                return red;
            case 16711935:
                return fuchsia;
            case 16776960:
                return yellow;
            case 16777215:
                return white;
            default:
                return null;
        }
    }

    public static Color getColorFromColorRef(int colorRef) {
        return colorRef == -1?null:getColorFromRGB(getRGBFromColorRef(colorRef));
    }

    /**
     * Throws for -1 instead of mapping it, so callers must screen out noGDIColour first. Example:
     * COLORREF 255 (red) gives (255 & 255) << 16 = 16711680, which is 0xFF0000.
     */
    public static int getRGBFromColorRef(int colorRef) {
        if(colorRef == -1) {
            throw new IllegalArgumentException("The COLORREF cannot be \'noGDIColour\'.");
        } else {
            // a COLORREF holds the bytes as 0x00BBGGRR; swap red and blue
            return (colorRef & 255) << 16 | colorRef & '\uff00' | (colorRef & 16711680) >> 16;
        }
    }

    public static int getColorRefFromColor(Color color) {
        // color.getRGB() carries alpha in its top byte, but getColorRefFromRGB masks that byte
        // away.
        return color == null?-1:getColorRefFromRGB(color.getRGB());
    }

    public static int getColorRefFromRGB(int red, int green, int blue) {
        // Red goes into the low byte and blue into the third byte: (255, 0, 0) gives 255, and (0,
        // 0, 255) gives 16711680.
        return (red & 255) + ((green & 255) << 8) + ((blue & 255) << 16);
    }

    public static int getColorRefFromRGB(int rgb) {
        return getColorRefFromRGB((rgb & 16711680) >> 16, (rgb & '\uff00') >> 8, rgb & 255);
    }

    public ValueType getValueType() {
        return ValueType.COLOUR;
    }

    public boolean equals(Object obj) {
        // Color.equals compares the full ARGB value, so two wrappers that differ only in alpha are
        // unequal even though toString prints the same name for both.
        return obj != null && this.getClass() == obj.getClass()?this.colour.equals(((ColourValue)obj).colour):false;
    }

    public int compareTo(Object obj) {
        // Orders by the full signed ARGB int, alpha included. An argument that is not a
        // ColourValue throws ClassCastException.
        return compareInts(this.colour.getRGB(), ((ColourValue)obj).colour.getRGB());
    }

    public int compareTo(Object obj, Comparator comparator) {
        // The comparator is ignored, so colours always use their natural ordering.
        return this.compareTo(obj);
    }

    public int hashCode() {
        return this.colour.hashCode();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("c(");
        // Names are chosen from the low 24 bits. Any other value falls back to the text of
        // Color.toString().
        switch(this.colour.getRGB() & 16777215) {
            case 0:
                buffer.append("black");
                break;
            case 128:
                buffer.append("navy");
                break;
            case 255:
                buffer.append("blue");
                break;
            case 32768:
                buffer.append("green");
                break;
            case 32896:
                buffer.append("teal");
                break;
            case 65280:
                buffer.append("lime");
                break;
            case 65535:
                buffer.append("aqua");
                break;
            case 8388608:
                buffer.append("maroon");
                break;
            case 8388736:
                buffer.append("purple");
                break;
            case 8421376:
                buffer.append("olive");
                break;
            case 8421504:
                buffer.append("gray");
                break;
            case 12632256:
                buffer.append("silver");
                break;
            case 16711680:
                buffer.append("red");
                break;
            case 16711935:
                buffer.append("fuchsia");
                break;
            case 16776960:
                buffer.append("yellow");
                break;
            case 16777215:
                buffer.append("white");
                break;
            default:
                buffer.append((Object)this.colour);
        }

        buffer.append(")");
        return buffer.toString();
    }
}
