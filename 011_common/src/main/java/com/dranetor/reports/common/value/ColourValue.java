package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.awt.Color;
import java.io.IOException;
import java.util.Comparator;

/**
 *
 * Represents a colour that maps directly to GDI colour values.<p>
 *
 * For a GDI<br>
 * (R, G, B) is represented as:<br>
 * COLORREF ColorRef = RGB(0x00,0x00,0xFF);<br>
 * COLORREF is a type indicating a red, blue, green colour value.<br>
 * RGB is a macro like rgb(r,g,b) to ColorRef.  The macro gives COLORREF an int value.<br>
 *
 */
public class ColourValue extends CrystalValue
implements Comparable
{
	/**
	* Corresponds to -1
	*/
	public static final int noGDIColour=-1 ;
	/**
	* Corresponds to 0
	*/
	public static final int gdiBlack=0 ;
	/**
	* Corresponds to 128
	*/
	public static final int gdiMaroon=128 ;
	/**
	* Corresponds to 32768
	*/
	public static final int gdiGreen=32768 ;
	/**
	* Corresponds to 32896
	*/
	public static final int gdiOlive=32896 ;
	/**
	* Corresponds to 8388608
	*/
	public static final int gdiNavy=8388608 ;
	/**
	* Corresponds to 8388736
	*/
	public static final int gdiPurple=8388736 ;
	/**
	* Corresponds to 8421376
	*/
	public static final int gdiTeal=8421376 ;
	/**
	* Corresponds to 8421504
	*/
	public static final int gdiGray=8421504 ;
	/**
	* Corresponds to 12632256
	*/
	public static final int gdiSilver=12632256 ;
	/**
	* Corresponds to 255
	*/
	public static final int gdiRed=255 ;
	/**
	* Corresponds to 65280
	*/
	public static final int gdiLime=65280 ;
	/**
	* Corresponds to 65535
	*/
	public static final int gdiYellow=65535 ;
	/**
	* Corresponds to 16711680
	*/
	public static final int gdiBlue=16711680 ;
	/**
	* Corresponds to 16711935
	*/
	public static final int gdiFuchsia=16711935 ;
	/**
	* Corresponds to 16776960
	*/
	public static final int gdiAqua=16776960 ;
	/**
	* Corresponds to 16777215
	*/
	public static final int gdiWhite=16777215 ;

	/**
	 * Static 'No Colour' colour, currently a null-reference.
	 */
	public static final ColourValue noColour = null;

	/**
	 * 'No colour' as an instance (fully transparent), for holders that compare against it
	 * instead of checking for null.
	 */
	public static final ColourValue NONE = new ColourValue(new Color(0, true));

	// Constants corresponding to the awt Color system colours:
	public static final int rgbBlack	= 0x000000;
	/**
	 * Like rgbBlack above, these use AWT's 0xRRGGBB byte order. The gdi constants hold the same
	 * colours with red and blue swapped, e.g. rgbRed is 0xFF0000 while gdiRed is 255 (0x0000FF).
	 */
	public static final int rgbMaroon= 0x800000;
	public static final int rgbGreen	= 0x008000;
	public static final int rgbOlive	= 0x808000;
	public static final int rgbNavy	= 0x000080;
	public static final int rgbPurple= 0x800080;
	public static final int rgbTeal	= 0x008080;
	public static final int rgbGray	= 0x808080;
	public static final int rgbSilver= 0xC0C0C0;
	public static final int rgbRed	= 0xff0000;
	public static final int rgbLime	= 0x00ff00;
	public static final int rgbYellow= 0xffff00;
	public static final int rgbBlue	= 0x0000ff;
	public static final int rgbFuchsia= 0xff00ff;
	public static final int rgbAqua	= 0x00ffff;
	public static final int rgbWhite = 0xffffff;

	// Instances of ColourValue corresponding to various colours:
	public static final ColourValue black = new ColourValue(new Color(rgbBlack));
	/**
	 * These and black above are the shared instances that namedColourFor returns. A colour listed
	 * here needs a matching case in namedColourFor, or lookups will build a fresh instance instead
	 * of returning the shared one.
	 */
	public static final ColourValue maroon= new ColourValue(new Color(rgbMaroon));
	public static final ColourValue green = new ColourValue(new Color(rgbGreen));
	public static final ColourValue olive = new ColourValue(new Color(rgbOlive));
	public static final ColourValue navy = new ColourValue(new Color(rgbNavy));
	public static final ColourValue purple= new ColourValue(new Color(rgbPurple));
	public static final ColourValue teal  = new ColourValue(new Color(rgbTeal));
	public static final ColourValue gray  = new ColourValue(new Color(rgbGray));
	public static final ColourValue silver= new ColourValue(new Color(rgbSilver));
	public static final ColourValue red   = new ColourValue(new Color(rgbRed));
	public static final ColourValue lime  = new ColourValue(new Color(rgbLime));
	public static final ColourValue yellow= new ColourValue(new Color(rgbYellow));
	public static final ColourValue blue  = new ColourValue(new Color(rgbBlue));
	public static final ColourValue fuchsia= new ColourValue(new Color(rgbFuchsia));
	public static final ColourValue aqua  = new ColourValue(new Color(rgbAqua));
	public static final ColourValue white = new ColourValue(new Color(rgbWhite));

	/**
	 * The AWT colour.
	 */
	private final Color colour;




	//*********************************************************************************
	// ColourValue
	//*********************************************************************************

	/**
	 *
	 * Initializes a new instance of the ColourValue class.<p>
	 *
	 * @param  c is the AWT Color to be wrapped.
	 */
	private ColourValue(Color c)
	{
		// The constructor is private, so instances come only from the factories, and they map a
		// null colour to a null ColourValue before reaching this point.
		if (c == null)
		{
			throw new NullPointerException("The colour value cannot be null.");
		}

		colour = c;
	}




	//*********************************************************************************
	// store
	//*********************************************************************************

	/**
	 * Throws UnsupportedOperationException.
	 * @param valueType ValueType
	 * @param dataOutputStream ExtendedDataOutput
	 * @throws java.io.IOException
	 */
	public void store(ValueType valueType, ExtendedDataOutput dataOutputStream)
		throws IOException
	{
		throw new UnsupportedOperationException();
	}




	//*********************************************************************************
	// storeToArchive
	//*********************************************************************************

	/**
	 * Throws UnsupportedOperationException
	 * @param valueType ValueType
	 * @param archive IOutputArchive
	 * @throws ArchiveException
	 */
	public void storeToArchive(ValueType valueType, IOutputArchive archive)
		throws ArchiveException
	{
		throw new UnsupportedOperationException();
	}




	//*********************************************************************************
	// getEncodedSizeForArchive
	//*********************************************************************************

	/**
	 * Throws UnsupportedOperationException
	 * @param valueType Value Type
	 * @return int
	 */
	public int getEncodedSizeForArchive(ValueType valueType)
	{
		throw new UnsupportedOperationException();
	}




	//*********************************************************************************
	// getEncodedSize
	//*********************************************************************************

	/**
	 * getEncodedSize always throws UnsupportedOperationException.
	 * @param valueType
	 * @return int
	 */
	public int getEncodedSize(ValueType valueType)
	{
		throw new UnsupportedOperationException();
	}




	//*********************************************************************************
	// fromColor
	//*********************************************************************************

	/**
	 * Get a ColourValue instance for the given AWT colour.
	 * @param colour The AWT Color object.
	 * @return The ColourValue object.
	 */
	public static ColourValue fromColor(Color colour)
	{
		if (colour == null)
		{
			return null;
		}

		// Color.getRGB() includes alpha, but namedColourFor masks it off, so only an opaque
		// colour is looked up among the shared opaque instances.
		ColourValue colourValue = colour.getAlpha() == 255 ? namedColourFor(colour.getRGB()) : null;

		if (colourValue != null)
		{
			return colourValue;
		}
		else
		{
			// A colour that is not named is wrapped as given, keeping its alpha.
			return new ColourValue(colour);
		}
	}





	/**
	 *
	 * fromRGB is the same as fromColor(new Color(red, green, blue)).<p>
	 *
	 * @param  red is the red colour component.
	 * @param  green is the green colour component.
	 * @param  blue is the blue colour component.
	 * @return ColourValue from fromColor(new Color(red, green, blue)) (Does not return null).
	 */
	public static ColourValue fromRGB(int red, int green, int blue)
	{
		// Each component is masked to 8 bits, so out-of-range values wrap: 256 becomes 0 and -1
		// becomes 255. Example: (0x12, 0x34, 0x56) packs to 0x123456.
		return fromRGB((((red & 255 ) << 16) + ((green & 255) << 8) + (blue & 255)));
	}

	/**
	 *
	 * Converts RGB integer colour value to a ColourValue.<p>
	 *
	 * A shared named instance is returned when i matches a named colour.
	 * @param  i The color represented in 0x00RRGGBB format.
	 * @return The ColourValue of i (does not return null).
	 */
	public static ColourValue fromRGB(int i)
	{
		ColourValue colourValue = namedColourFor(i);

		if (colourValue != null)
		{
			return colourValue;
		}
		else
		{
			// Color(int) ignores the top byte, so the result is always opaque.
			return new ColourValue(new Color(i));
		}
	}

	/**
	 *
	 * Converts GDI COLORREF colour values to a ColourValue.<p>
	 *
	 * @param  i The color represented in 0x00BBGGRR format.
	 * @return The ColourValue of i, or null if i is noGDIColour.
	 */
	public static ColourValue fromColorRef(int i)
	{
		// -1 is noGDIColour. It must be caught here because getRGBFromColorRef throws for it.
		if (i == -1)
		{
			return null;
		}
		else
		{
			return fromRGB(getRGBFromColorRef(i));
		}
	}


	/**
	 * getColor always returns the AWT Color for the ColourValue.
	 * @return The AWT Color.
	 */
	public Color getColor()
	{
		return colour;
	}


	/**
	 *
	 * Gets the colour as an AWT Color object.<p>
	 *
	 * @param  cv The ColourValue to convert (can be null).
	 * @return The AWT Color if not null, or null if cv is null.
	 */
	public static Color getColor(ColourValue cv)
	{
		if (cv == null)
		{
			return null;
		}

		return cv.colour;
	}

	/**
	 * getRGB the 24 bit RGB number used to instantiate this ColourValue, or (if constructed using
	 * an AWT colour) the value returned by AWT's Color.getRGB() method, with the top 8 bits
	 * cleared.
	 * @return The RGB value of the color as an integer.
	 */
	public int getRGB()
	{
		// Dropping alpha keeps the result in 0..0xFFFFFF. For example, opaque red has getRGB()
		// 0xFFFF0000 and yields 0xFF0000.
		return colour.getRGB() & 0x00FFFFFF;
	}


	/**
	 * Get the red value as a number in the range 0-255.
	 * @return the red value.
	 */
	public int getRed()
	{
		return colour.getRed();
	}

	/**
	 * Get the green value as a number in the range 0-255.
	 * @return the green value.
	 */
	public int getGreen()
	{
		return colour.getGreen();
	}

	/**
	 * Get the blue value as a number in the range 0-255.
	 * @return the blue value.
	 */
	public int getBlue()
	{
		return colour.getBlue();
	}

	/**
	 * Returns the number as if it were stored as a GDI colour, i.e.
	 * in 0xBBGGRR format.<P>
	 *
	 * For example: for a colour with getRGB() & 0x008000 we would get the
	 * integer representation of the colour in GDI like green = 0x00_00_80_00 = 32_768.
	 * @return The colour in GDI format.
	 */
	public int getColorRef()
	{
		// colour is never null, so this never returns -1.
		return getColorRefFromColor(colour);
	}


	/**
	 *
	 * Gets the 0x0BGR colour reference of the given ColourValue.<p>
	 *
	 * @param  cv The ColourValue to convert (can be null).
	 * @return The 0x0BGR value, or -1 if cv is null.
	 */
	public static int getColorRef(ColourValue cv)
	{
		if (cv == null)
		{
			// Returning -1 matches noGDIColour, so fromColorRef(getColorRef(null)) gives null
			// again.
			return -1;
		}

		return getColorRefFromColor(cv.colour);
	}


	/**
	 * Gets a raw colour from an RGB value.
	 * @param r The red component (0-255).
	 * @param g The green component (0-255).
	 * @param b The blue component (0-255).
	 * @return The raw Color object.
	 */
	public static Color getColorFromRGB(int r, int g, int b)
	{
		return getColorFromRGB(((r & 255 ) << 16) + ((g & 255) << 8) + (b & 255));
	}


	/**
	 * Gets a raw colour from an RGB value.
	 * @param RGB The RGB value (in the form 0x00RRGGBB).
	 * @return The raw Color object, or a named colour if matching.
	 */
	public static Color getColorFromRGB(int RGB)
	{
		// For a named colour, the Color object of the shared instance is returned, so every caller
		// gets the same object.
		ColourValue colourValue = namedColourFor(RGB);
		if (colourValue != null)
		{
			return colourValue.colour;
		}
		else
		{
			return new Color(RGB);
		}
	}


	/**
	 * Get a standard named colour instance.
	 * @param RGB &00RRGGBB
	 * @return The colour object, or null.
	 */
	private static ColourValue namedColourFor(int RGB)
	{
		ColourValue colourValue = null;

		// Alpha is masked off, so a colour with any alpha matches a name on its RGB bytes alone.
		switch (RGB & 0x00FFFFFF)
		{
			case rgbBlack:
				colourValue = black;
				break;
			case rgbMaroon:
				colourValue = maroon;
				break;
			case rgbGreen:
				colourValue = green;
				break;
			case rgbOlive:
				colourValue = olive;
				break;
			case rgbNavy:
				colourValue = navy;
				break;
			case rgbPurple:
				colourValue = purple;
				break;
			case rgbTeal:
				colourValue = teal;
				break;
			case rgbGray:
				colourValue = gray;
				break;
			case rgbSilver:
				colourValue = silver;
				break;
			case rgbRed:
				colourValue = red;
				break;
			case rgbLime:
				colourValue = lime;
				break;
			case rgbYellow:
				colourValue = yellow;
				break;
			case rgbBlue:
				colourValue = blue;
				break;
			case rgbFuchsia:
				colourValue = fuchsia;
				break;
			case rgbAqua:
				colourValue = aqua;
				break;
			case rgbWhite:
				colourValue = white;
				break;
			// null tells callers the value is not named and that they should build their own
			// instance.
			default:
				colourValue = null;
		}

		return colourValue;
	}


	/**
	 * Gets a raw colour from a GDI colour value.<P>
	 */
	public static Color getColorFromColorRef(int colorRef)
	{
		// -1 maps to null here instead of reaching getRGBFromColorRef, which would throw.
		if (colorRef == -1)
		{
			return null;
		}
		else
		{
			return getColorFromRGB(getRGBFromColorRef(colorRef));
		}
	}


	/**
	 * Converts a GDI COLOR_REF to an RGB color.
	 * @param colorRef The GDI COLOR_REF (in the form 0x00BBGGRR).
	 * @return The RGB colour, in the form used by ColourValue.getRGB()
	 */
	public static int getRGBFromColorRef(int colorRef)
	{
		if (colorRef == noGDIColour)
		{
			throw new IllegalArgumentException("The COLORREF cannot be 'noGDIColour'.");
		}
		// This swaps the red and blue bytes and drops anything above bit 23. For example, gdiNavy
		// 0x800000 becomes 0x000080, which is rgbNavy.
		return (((colorRef & 0x0000FF) << 16) + (colorRef & 0x00FF00) + ((colorRef & 0xFF0000 )>> 16));
	}


	/**
	 * getColorRefFromColor returns the 0x00BBGGRR format for GDI or -1 for a null colour.<P>
	 *
	 * @param colour is the colour.
	 * @return the byte reversed number of the colour.
	 */
	public static int getColorRefFromColor(Color colour)
	{
		if(colour == null)
		{
			return -1;
		}

		// The alpha in the top byte of getRGB() is masked off by getColorRefFromRGB.
		return getColorRefFromRGB(colour.getRGB());
	}

	/**
	 * @param RGB in 0x00RRGGBB format
	 * @return COLORREF in 0x00BBGGRR format
	 */
	public static int getColorRefFromRGB(int RGB)
	{
		// Masking before each shift keeps the top byte out, so the signed shift cannot carry alpha
		// or sign bits into red.
		return getColorRefFromRGB((RGB & 0xFF0000) >> 16, (RGB & 0x00FF00) >> 8, RGB & 0x0000FF);
	}

	/**
	 * @param cr as red component (0-255)
	 * @param cg as green component (0-255)
	 * @param cb as blue component (0-255)
	 * @return COLORREF in 0x00BBGGRR format
	 */
	public static int getColorRefFromRGB(int cr, int cg, int cb)
	{
		// Example: (0x80, 0, 0) gives 0x000080 = 128, which is gdiMaroon.
		return (cr & 255) + ((cg & 255) << 8) + ((cb & 255) << 16);
	}

	/**
	 * {@inheritDoc}
	 * @return {@link ValueType#unknown ValueType.unknown}
	 */
	public ValueType getValueType()
	{
		return ValueType.unknown;
	}



	/**
	 *
	 * Determines whether object is the same as this.<p>
	 *
	 * @param  object The object to be compared.
	 * @param  notFirstField is an ignored boolean.
	 * @return Are both objects ColourValue and equal in number?
	 *
	 */
	public boolean equals(Object object, boolean notFirstField)
	{
		if (object == null)
		{
			return false;
		}

		// Classes must match exactly, so an instance of a subclass never equals a ColourValue.
		if (getClass() != object.getClass())
		{
			return false;
		}

		// Color.equals compares the full ARGB value, so two colours that differ only in alpha are
		// unequal even though getRGB() gives the same result for both.
		return colour.equals(((ColourValue)object).colour);
	}




	//*********************************************************************************
	// compareTo
	//*********************************************************************************

	/**
	 *
	 * Compares object to this.<p>
	 *
	 * @param  object is compared against this (may be any class, throws unmatched class).
	 * @return a int less than zero, zero or greater than zero (relative to each other) if
	 *         object is greater than, equal to or less than this, respectively.
	 */
	public int compareTo(Object object)
	{
		// This compares signed ARGB ints with alpha included. Opaque colours (alpha 0xFF) are
		// negative, so a translucent colour sorts above an opaque one. A null or non-ColourValue
		// argument throws from the dereference or the cast.
		return compare(colour.getRGB(), ((ColourValue)object).colour.getRGB());
	}

	/**
	* comparator is ignored.
	*/
	public int compareTo(Object obj, Comparator comparator)
	{
		// comparator irrelevant
		return compareTo(obj);
	}




	//*********************************************************************************
	// hashCode
	//*********************************************************************************

	/**
	 * Returns the hash code of the wrapped AWT colour.
	 * @param notFirstField a boolean flag
	 * @return Returns a number based on the contents of the object.
	 */
	public int hashCode(boolean notFirstField)
	{
		// The hash comes from the same Color that equals compares, which keeps the two consistent.
		return colour.hashCode();
	}




	//*********************************************************************************
	// toString
	//*********************************************************************************

	/**
	 *
	 * Returns this class's information.<p>
	 *
	 * @return The name of the ColourValue's name.
	 */
	public String toString()
	{
		StringBuilder s = new StringBuilder("c(");

		// The names match namedColourFor. Alpha is masked off, so a translucent red still prints
		// as red.
		switch (colour.getRGB() & 0x00FFFFFF)
		{
			case rgbBlack:
				s.append("black");
				break;
			case rgbMaroon:
				s.append("maroon");
				break;
			case rgbGreen:
				s.append("green");
				break;
			case rgbOlive:
				s.append("olive");
				break;
			case rgbNavy:
				s.append("navy");
				break;
			case rgbPurple:
				s.append("purple");
				break;
			case rgbTeal:
				s.append("teal");
				break;
			case rgbGray:
				s.append("gray");
				break;
			case rgbSilver:
				s.append("silver");
				break;
			case rgbRed:
				s.append("red");
				break;
			case rgbLime:
				s.append("lime");
				break;
			case rgbYellow:
				s.append("yellow");
				break;
			case rgbBlue:
				s.append("blue");
				break;
			case rgbFuchsia:
				s.append("fuchsia");
				break;
			case rgbAqua:
				s.append("aqua");
				break;
			case rgbWhite:
				s.append("white");
				break;
			default:
				// Colours without a name fall back to Color.toString().
				s.append(colour);
		}

		s.append(")");

		return s.toString();
	}


}
