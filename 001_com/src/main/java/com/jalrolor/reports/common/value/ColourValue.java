package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.awt.Color;
import java.io.IOException;
import java.util.Comparator;

/**
 * Immutable representation of a colour, with some factory methods included. These methods
 * will return the ColourValue instances of {@code noColour} or one of the named colours where
 * appropriate. Note that {@code ColourValue.noColour} is null.
 */
public class ColourValue extends CrystalValue implements Comparable
{
    //
    // The Colours (as used in GDI)
    //
    public static final int noGDIColour = -1;
    /**
     * These GDI constants are COLORREF values laid out as 0x00BBGGRR, so red sits in the low byte.
     * Only the grey shades and the red/blue-symmetric colours (green, purple, lime, fuchsia) have
     * the same value as their rgb counterparts.
     */
    public static final int gdiBlack  = 0x00000000; /* 0, 0, 0 */
    public static final int gdiMaroon = 0x00000080; /* 128, 0, 0 */
    public static final int gdiGreen  = 0x00008000; /* 0, 128, 0 */
    public static final int gdiOlive  = 0x00008080; /* 128, 128, 0    */
    public static final int gdiNavy   = 0x00800000; /* 0, 0, 128 */
    public static final int gdiPurple = 0x00800080; /* 128, 0, 128 */
    public static final int gdiTeal   = 0x00808000; /* 0, 128, 128    */
    public static final int gdiGray   = 0x00808080; /* 128, 128, 128  */
    public static final int gdiSilver = 0x00C0C0C0; /* 192, 192, 192  */
    public static final int gdiRed    = 0x000000FF; /* 255, 0, 0 */
    public static final int gdiLime   = 0x0000FF00; /* 0, 255, 0 */
    public static final int gdiYellow = 0x0000FFFF; /* 255, 255, 0    */
    public static final int gdiBlue   = 0x00FF0000; /* 0, 0, 255 */
    public static final int gdiFuchsia= 0x00FF00FF; /* 255, 0, 255    */
    public static final int gdiAqua   = 0x00FFFF00; /* 0, 255, 255 */
    public static final int gdiWhite  = 0x00FFFFFF; /* 255, 255, 255 */

    //
    // The Named Colours
    //

    /** No colour is allowed in many cases in the objects model.  This represents none. */
    public static final ColourValue noColour = null;

    // Note that these colour constants match the AWT values for Color.getRGB() without alpha.
    // The actual ColourValue instances are declared after them.
    public static final int rgbBlack = 0x00000000; /* 0, 0, 0 */
    /**
     * These are 0x00RRGGBB values, and they are used as case labels in findNamed and toString.
     * They must therefore stay distinct compile-time constants, and a new named colour needs a
     * case in both switches.
     */
    public static final int rgbMaroon = 0x00800000; /* 128, 0, 0 */
    public static final int rgbGreen = 0x00008000; /* 0, 128, 0 */
    public static final int rgbOlive = 0x00808000; /* 128, 128, 0    */
    public static final int rgbNavy = 0x00000080; /* 0, 0, 128 */
    public static final int rgbPurple = 0x00800080; /* 128, 0, 128 */
    public static final int rgbTeal = 0x00008080; /* 0, 128, 128    */
    public static final int rgbGray = 0x00808080; /* 128, 128, 128  */
    public static final int rgbSilver = 0x00C0C0C0; /* 192, 192, 192  */
    public static final int rgbRed = 0x00ff0000; /* 255, 0, 0 */
    public static final int rgbLime = 0x0000FF00; /* 0, 255, 0 */
    public static final int rgbYellow = 0x00FFFF00; /* 255, 255, 0    */
    public static final int rgbBlue = 0x000000FF; /* 0, 0, 255 */
    public static final int rgbFuchsia = 0x00FF00FF; /* 255, 0, 255    */
    public static final int rgbAqua = 0x0000FFFF; /* 0, 255, 255 */
    public static final int rgbWhite = 0x00FFFFFF; /* 255, 255, 255 */

    // Define some named colours.
    public static final ColourValue black = new ColourValue(new Color(rgbBlack));
    public static final ColourValue maroon = new ColourValue(new Color(rgbMaroon));
    public static final ColourValue green = new ColourValue(new Color(rgbGreen));
    public static final ColourValue olive = new ColourValue(new Color(rgbOlive));
    public static final ColourValue navy = new ColourValue(new Color(rgbNavy));
    public static final ColourValue purple = new ColourValue(new Color(rgbPurple));
    public static final ColourValue teal = new ColourValue(new Color(rgbTeal));
    public static final ColourValue gray = new ColourValue(new Color(rgbGray));
    public static final ColourValue silver = new ColourValue(new Color(rgbSilver));
    public static final ColourValue red = new ColourValue(new Color(rgbRed));
    public static final ColourValue lime = new ColourValue(new Color(rgbLime));
    public static final ColourValue yellow = new ColourValue(new Color(rgbYellow));
    public static final ColourValue blue = new ColourValue(new Color(rgbBlue));
    public static final ColourValue fuchsia = new ColourValue(new Color(rgbFuchsia));
    public static final ColourValue aqua = new ColourValue(new Color(rgbAqua));
    public static final ColourValue white = new ColourValue(new Color(rgbWhite));

    //
    // Class members
    //

    private final Color colour;

    //
    // Constructor
    //

    private ColourValue(Color colour)
    {
        super();
        // An instance always wraps a colour, because absence is modelled by noColour (null) rather
        // than an empty instance. The accessors and equals dereference the field without checking.
        if (colour == null)
            throw new NullPointerException("The colour value cannot be null.");

        this.colour = colour;
    }

    //
    // Storage
    //

    /**
     * Store the value to the given {@link ExtendedDataOutput} in the reference format
     * specified. This method only throws {@code UnsupportedOperationException}.
     * @param refType Unused, all types use the same format.
     * @param edo Unused
     * @throws IOException impossible for this class, but necessary to match the interface.
     */
    public void store(ValueType refType, ExtendedDataOutput edo) throws IOException
    {
        // This always throws the unchecked exception, so the declared IOException is never thrown.
        // A colour cannot be persisted through the value storage path.
        throw new UnsupportedOperationException();
    }

    /**
     * Store the value to an archive. This method only throws {@code UnsupportedOperationException}.
     * @param refType Unused, all types use the same format.
     * @param oarchive Unused
     * @throws ArchiveException impossible for this class, but necessary to match the interface.
     */
    public void storeToArchive(ValueType refType, IOutputArchive oarchive) throws ArchiveException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the encoded size for this object persisted in an archive.
     * This method only throws {@code UnsupportedOperationException}.
     * @param refType Should match {@link #getValueType()}.
     * @return the size when encoded.
     */
    public int getEncodedSizeForArchive(ValueType refType)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the encoded size for this object persisted to an
     * {@link com.jalrolor.reports.common.filemanagement.ExtendedDataOutput stream}.
     * This method only throws {@code UnsupportedOperationException}.
     * @param refType Should match {@link #getValueType()}.
     * @return the size when encoded.
     */
    public int getEncodedSize(ValueType refType)
    {
        throw new UnsupportedOperationException();
    }

    //
    // Factory methods
    //

    /**
     * Factory method to create a ColourValue instance from an AWT {@link Color} structure,
     * or to return {@link #noColour} if the colour object passed in is {@code null}.
     * @param c the {@link Color} instance to decode.
     * @return a {@link ColourValue} object which contains the RGB values from the colour object.
     */
    public static ColourValue fromColor(Color c)
    {
        // A null colour maps to noColour, which is itself null.
        if (c == null)
            return noColour;

        // findNamed ignores alpha, so only an opaque colour is looked up among the opaque shared
        // instances. Other colours keep c, with its alpha, below.
        ColourValue named = c.getAlpha() == 255 ? ColourValue.findNamed(c.getRGB()) : null;
        if (named != null)
            return named;

        return new ColourValue(c);
    }

    /**
     * Factory method to create a ColourValue instance from 3 separate integer colour
     * components. The integer is considered to be linear RGB, and alpha is always 255.
     */
    public static ColourValue fromRGB(int r, int g, int b)
    {
        // Each component is masked to 8 bits, so out-of-range values wrap rather than fail: r =
        // 256 becomes 0. For example, (0x12, 0x34, 0x56) packs to 0x00123456.
        return fromRGB(((r & 0xFF) << 16) + ((g & 0xFF) << 8) + ((b & 0xFF)));
    }

    /**
     * Factory method to create a ColourValue instance. The integer is considered to be
     * linear RGB, and alpha is always 255. If the colour value is equal to one of the
     * standard 16 colours, then the value returned is equal to one of the named colours
     * modelled herein.
     */
    public static ColourValue fromRGB(int rgbValue)
    {
        ColourValue named = ColourValue.findNamed(rgbValue);
        if (named != null)
            return named;

        // Color(int) ignores the top byte, so the result is always opaque.
        return new ColourValue(new java.awt.Color(rgbValue));
    }

    /**
     * Factory method to create a ColourValue instance from an integer which is in
     * the COLORREF format (BGR). If the colorRef is equal to -1 then it is taken to be
     * indicating no colour, and {@code noColour} is returned.
     * @param colorRef a WIN32 GDI colour integer.
     * @return the ColourValue instance, or {@link #noColour} if colorRef is -1.
     */
    public static ColourValue fromColorRef(int colorRef)
    {
        // Only -1 is treated as no colour. Any other value with a nonzero high byte is converted
        // with that byte discarded.
        if (colorRef == noGDIColour)
            return noColour;

        // For example, COLORREF 0x000000FF becomes RGB 0x00FF0000, which returns the shared red
        // instance.
        return fromRGB(ColourValue.getRGBFromColorRef(colorRef));
    }

    //
    // Accessors to get the underlying data.
    //

    /**
     * Getter method to allow callers to access this object as an AWT {@link Color}
     * structure, as needed to perform drawing operations.
     */
    public Color getColor()
    {
        return this.colour;
    }

    /**
     * Static method which will get the colour from this instance of {@code ColourValue}.
     * If the instance passed in is {@link #noColour}, then this method returns null.
     *
     * @param cv an instance of ColourValue, or noColour.
     * @return an AWT {@link Color} instance.
     */
    public static Color getColor(ColourValue cv)
    {
        return (cv == null) ? null : cv.colour;
    }

    /**
     * Getter to access the integer representation of this value. The integer is in RGB order
     * with no alpha, so the red component is at 0x00FF0000.
     * @return the integer representation of this colour, as expected by AWT.
     */
    public int getRGB()
    {
        // Color.getRGB() carries alpha in the top byte, 0xFF when opaque, which makes it negative.
        // After masking, the result is 0x00RRGGBB and never negative.
        return this.colour.getRGB() & 0x00FFFFFF; // Don't return the alpha.
    }

    /**
     * Getter to get the Red component of the colour value.
     */
    public int getRed()
    {
        return this.colour.getRed();
    }

    /**
     * Getter to get the Green component of the colour value.
     */
    public int getGreen()
    {
        return this.colour.getGreen();
    }

    /**
     * Getter to get the Blue component of the colour value.
     */
    public int getBlue()
    {
        return this.colour.getBlue();
    }

    /**
     * @return the Win32 GDI COLORREF integer for this colour.
     */
    public int getColorRef()
    {
        return ColourValue.getColorRefFromColor(this.colour);
    }

    /**
     * Static method which will get the COLORREF from this instance of {@code ColourValue}.
     * If the instance passed in is {@link #noColour}, then this method returns -1.
     *
     * @param cv an instance of ColourValue, or noColour.
     * @return a Win32 GDI COLORREF integer.
     */
    public static int getColorRef(ColourValue cv)
    {
        // A null colour maps to -1 so that it stays distinct from black, whose COLORREF is 0.
        return (cv == null) ? noGDIColour : ColourValue.getColorRefFromColor(cv.colour);
    }

    //
    // All of the code here is to support 'compatibility' with some predefined colour
    // values.
    //

    /**
     * Utility method to get a {@link java.awt.Color} instance from an integer representation.
     * The integer is considered to be linear RGB, and alpha is always 255. If the colour
     * value is equal to one of the standard 16 colours, then the value returned is equal
     * to one of the named colours modelled herein.
     * @param r the 8-bit red component.
     * @param g the 8-bit green component.
     * @param b the 8-bit blue component.
     * @return a {@link java.awt.Color} which contains the RGB values specified.
     */
    public static Color getColorFromRGB(int r, int g, int b)
    {
        return getColorFromRGB(((r & 0xFF) << 16) + ((g & 0xFF) << 8) + ((b & 0xFF)));
    }

    /**
     * Utility method to get a {@link java.awt.Color} instance from an integer representation.
     * The integer is considered to be linear RGB, and alpha is always 255. If the colour
     * value is equal to one of the standard 16 colours, then the value returned is equal
     * to one of the named colours modelled herein.
     * @param rgbValue an RGB value consisting of 0x00RRGGBB, which is used to convert
     *                 to a {@link java.awt.Color} instance.
     * @return a {@link java.awt.Color} which contains the RGB values specified.
     */
    public static Color getColorFromRGB(int rgbValue)
    {
        ColourValue named = ColourValue.findNamed(rgbValue);
        if (named != null)
            return named.colour;

        return new java.awt.Color(rgbValue);
    }

    /**
     * Utility method to return the named colour for a given value in RGB form.
     * The alpha component of the value is ignored.
     * @param rgb an RGB value which controls the matching process.
     * @return a named colour instance, or null if no named colour matches.
     */
    private static ColourValue findNamed(int rgb)
    {
        // Look for a given colour ...
        switch(rgb & 0x00FFFFFF)
        {
            case rgbBlack:
                return black;
            case rgbMaroon:
                return maroon;
            case rgbGreen:
                return green;
            case rgbOlive:
                return olive;
            case rgbNavy:
                return navy;
            case rgbPurple:
                return purple;
            case rgbTeal:
                return teal;
            case rgbGray:
                return gray;
            case rgbSilver:
                return silver;
            case rgbRed:
                return red;
            case rgbLime:
                return lime;
            case rgbYellow:
                return yellow;
            case rgbBlue:
                return blue;
            case rgbFuchsia:
                return fuchsia;
            case rgbAqua:
                return aqua;
            case rgbWhite:
                return white;
            default:
                return null;
        }
    }

    /**
     * Utility method to return a {@link java.awt.Color} instance from a WIN32 GDI colour
     * in Windows COLORREF form (0x00BBGGRR). If the colorRef is equal to {@link #noGDIColour}
     * (0xFFFFFFFF) then the method returns null.
     * @param colorRef a WIN32 GDI colour in COLORREF form, or -1 if none.
     * @return a {@link java.awt.Color} which contains the RGB values specified.
     */
    public static Color getColorFromColorRef(int colorRef)
    {
        if (colorRef == noGDIColour)
            return null;

        return getColorFromRGB(ColourValue.getRGBFromColorRef(colorRef));
    }

    /**
     * Utility method to return an RGB colour from a WIN32 GDI COLORREF colorRef (0x00BBGGRR).
     * This makes an assumption that the colorRef is not -1 which would indicate the lack of
     * a GDI colour. This method complains if an attempt is made to call this method with
     * {@link #noGDIColour} (0xFFFFFFFF), rather than converting the noGDIColour value
     * to another value erroneously.
     * @param colorRef a valid WIN32 GDI colour in COLORREF form.
     * @return an rgb int equal to the same colour passed in.
     */
    public static int getRGBFromColorRef(int colorRef)
    {
        // Without this check, -1 (0xFFFFFFFF) would silently convert to white (0x00FFFFFF).
        if (colorRef == noGDIColour)
            throw new IllegalArgumentException("The COLORREF cannot be 'noGDIColour'.");

        // This swaps the red and blue bytes, keeps green, and drops the top byte: 0x00112233
        // becomes 0x00332211. Masking before the right shift keeps sign extension out of the
        // result.
        return ((colorRef & 0x000000FF) << 16) | (colorRef & 0x0000FF00) |
               ((colorRef & 0x00FF0000) >> 16);
    }

    /**
     * Utility method to return an WIN32 GDI COLORREF field (0x00BBGGRR) from an
     * {@link java.awt.Color}.
     * @param c the {@link java.awt.Color} instance to convert.
     * @return a 32-bit colour reference in COLORREF (BBGGRR) form.
     */
    public static int getColorRefFromColor(Color c)
    {
        if (c == null)
            return noGDIColour;
        else
            return getColorRefFromRGB(c.getRGB());
    }

    /**
     * Utility method to return an WIN32 GDI COLORREF field (0x00BBGGRR) from separate
     * red, green & blue components of a colour.
     * @param r the 8-bit red component.
     * @param g the 8-bit green component.
     * @param b the 8-bit blue component.
     * @return a 32-bit colour reference in COLORREF (BBGGRR) form.
     */
    public static int getColorRefFromRGB(int r, int g, int b)
    {
        // The bytes never overlap, so + gives the same result as |. For example, (0x11, 0x22,
        // 0x33) gives 0x00332211.
        return (r & 0xFF) + ((g & 0xFF) << 8) + ((b & 0xFF) << 16);
    }

    /**
     * Utility method to return an WIN32 GDI COLORREF field (0x00BBGGRR) from an RGB field.
     * @param rgb the 24-bit colour value (0x00RRGGBB) format.
     * @return a 32-bit colour reference in COLORREF (BBGGRR) form.
     */
    public static int getColorRefFromRGB(int rgb)
    {
        return getColorRefFromRGB( (rgb & 0x00FF0000)>>16,
                                   (rgb & 0x0000FF00)>>8,
                                    rgb & 0x000000FF);
    }

    //
    // CrystalValue methods.
    //

    /**
     * @return the value type {@link ValueType#unknownType}.
     */
    public ValueType getValueType()
    {
        // Colours have no value type of their own and report unknownType.
        return ValueType.unknownType;
    }

    /**
     * Compare this colour value with another object by the integer ARGB representation
     * of the two colours.
     * @param obj the object to compare to, which must be an instance of {@link ColourValue}.
     * @return 0 if the two colour values are the same, or non-zero if they are different.
     */
    public int compareTo(Object obj)
    {
        // This compares full ARGB, so colours with equal RGB but different alpha are not equal. A
        // non-ColourValue argument fails the cast, and null fails with a NullPointerException.
        return compareInts(this.colour.getRGB(),
                           ((ColourValue)obj).colour.getRGB());
    }

    /**
     * Compare a colour value with an object using a comparator so that the colour
     * value could be nested within a structure. The comparator is ignored.
     * @see #compareTo(Object)
     */
    public int compareTo(Object obj, Comparator comparator)
    {
        return this.compareTo(obj);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj)
    {
        // Color.equals compares the ARGB value, which keeps equals consistent with compareTo and
        // hashCode. Subclass instances never equal a ColourValue.
        return (obj != null) && getClass()==obj.getClass() &&
               this.colour.equals((((ColourValue)obj).colour));
    }

    /**
     * Get the hash code for the colour value. This is delegated to the hash code of the
     * internal AWT {@link Color} structure.
     * @return the hash code.
     */
    public int hashCode()
    {
        return this.colour.hashCode();
    }

    /**
     * Display the value in a human-readable form. For named colours, this will be the
     * colour name.
     * @return the colour name, or the {@link java.awt.Color#toString} output.
     */
    public String toString()
    {
        StringBuilder result = new StringBuilder("c(");

        // Alpha is masked here too, so a translucent red prints as "c(red)". Unnamed colours print
        // Color.toString() inside "c(...)".
        switch(this.colour.getRGB() & 0x00FFFFFF)
        {
            case rgbBlack:
                result.append("black");
                break;
            case rgbMaroon:
                result.append("maroon");
                break;
            case rgbGreen:
                result.append("green");
                break;
            case rgbOlive:
                result.append("olive");
                break;
            case rgbNavy:
                result.append("navy");
                break;
            case rgbPurple:
                result.append("purple");
                break;
            case rgbTeal:
                result.append("teal");
                break;
            case rgbGray:
                result.append("gray");
                break;
            case rgbSilver:
                result.append("silver");
                break;
            case rgbRed:
                result.append("red");
                break;
            case rgbLime:
                result.append("lime");
                break;
            case rgbYellow:
                result.append("yellow");
                break;
            case rgbBlue:
                result.append("blue");
                break;
            case rgbFuchsia:
                result.append("fuchsia");
                break;
            case rgbAqua:
                result.append("aqua");
                break;
            case rgbWhite:
                result.append("white");
                break;
            default:
                result.append(colour);
                break;
        }

        result.append(")");
        return result.toString();
    }
}
