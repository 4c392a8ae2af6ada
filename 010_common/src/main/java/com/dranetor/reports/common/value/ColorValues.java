package com.dranetor.reports.common.value;

import java.awt.Color;
import java.util.Comparator;

/**
 * Represents a single color value.
 */
public class ColorValues extends Value implements Comparable
{

	/**
	 * Integer value for no color.
	 */
	public static final int NONE = -1;

	/**
	 * Packed integer value of black.
	 */
	public static final int BLACK = packRgb(0, 0, 0);

	/**
	 * Packed integer value of maroon.
	 */
	public static final int MAROON = packRgb(128, 0, 0);

	/**
	 * Packed integer value of green.
	 */
	public static final int GREEN = packRgb(0, 128, 0);

	/**
	 * Packed integer value of olive.
	 */
	public static final int OLIVE = packRgb(128, 128, 0);

	/**
	 * Packed integer value of navy.
	 */
	public static final int NAVY = packRgb(0, 0, 128);

	/**
	 * Packed integer value of purple.
	 */
	public static final int PURPLE = packRgb(128, 0, 128);

	/**
	 * Packed integer value of teal.
	 */
	public static final int TEAL = packRgb(0, 128, 128);

	/**
	 * Packed integer value of gray.
	 */
	public static final int GRAY = packRgb(128, 128, 128);

	/**
	 * Packed integer value of silver.
	 */
	public static final int SILVER = packRgb(192, 192, 192);

	/**
	 * Packed integer value of red.
	 */
	public static final int RED = packRgb(255, 0, 0);

	/**
	 * Packed integer value of lime.
	 */
	public static final int LIME = packRgb(0, 255, 0);

	/**
	 * Packed integer value of yellow.
	 */
	public static final int YELLOW = packRgb(255, 255, 0);

	/**
	 * Packed integer value of blue.
	 */
	public static final int BLUE = packRgb(0, 0, 255);

	/**
	 * Packed integer value of fuchsia.
	 */
	public static final int FUCHSIA = packRgb(255, 0, 255);

	/**
	 * Packed integer value of aqua.
	 */
	public static final int AQUA = packRgb(0, 255, 255);

	/**
	 * Packed integer value of white.
	 */
	public static final int WHITE = packRgb(255, 255, 255);


	/** The null color value */
	public static final ColorValues NULL_VALUE = null;

	/** The black color value */
	public static final ColorValues BLACK_VALUE = ColorValues.fromRgb(BLACK);

	/** The maroon color value */
	public static final ColorValues MAROON_VALUE = ColorValues.fromRgb(MAROON);

	/** The green color value */
	public static final ColorValues GREEN_VALUE = ColorValues.fromRgb(GREEN);

	/** The olive color value */
	public static final ColorValues OLIVE_VALUE = ColorValues.fromRgb(OLIVE);

	/** The navy color value */
	public static final ColorValues NAVY_VALUE = ColorValues.fromRgb(NAVY);

	/** The purple color value */
	public static final ColorValues PURPLE_VALUE = ColorValues.fromRgb(PURPLE);

	/** The teal color value */
	public static final ColorValues TEAL_VALUE = ColorValues.fromRgb(TEAL);

	/** The gray color value */
	public static final ColorValues GRAY_VALUE = ColorValues.fromRgb(GRAY);

	/** The silver color value */
	public static final ColorValues SILVER_VALUE = ColorValues.fromRgb(SILVER);

	/** The red color value */
	public static final ColorValues RED_VALUE = ColorValues.fromRgb(RED);

	/** The lime color value */
	public static final ColorValues LIME_VALUE = ColorValues.fromRgb(LIME);

	/** The yellow color value */
	public static final ColorValues YELLOW_VALUE = ColorValues.fromRgb(YELLOW);

	/** The blue color value */
	public static final ColorValues BLUE_VALUE = ColorValues.fromRgb(BLUE);

	/** The fuchsia color value */
	public static final ColorValues FUCHSIA_VALUE = ColorValues.fromRgb(FUCHSIA);

	/** The aqua color value */
	public static final ColorValues AQUA_VALUE = ColorValues.fromRgb(AQUA);

	/** The white color value */
	public static final ColorValues WHITE_VALUE = ColorValues.fromRgb(WHITE);



	/** The java awt color represented by this object */
	private final Color color;

	
	/**
	 * Only reached through fromColor, which turns a null color into a null value first.
	 */
	private ColorValues(Color color)
	{		
		if (color == null)
		{
			// a missing colour is represented by a null ColorValues instead
			throw new NullPointerException("The colour value cannot be null.");
		}
		else
		{
			this.color = color;
		}
	}

	
	/**
	 * Creates a new color value that represents the specified java awt color, or
	 * null if the color is null.
	 * 
	 * @param color awt color
	 */
	public static ColorValues fromColor(final Color color)
	{
		if (color == null)
			return null;
		else
			return new ColorValues(color);
	}

	
	/**
	 * Creates a color value from the specified packed RGB value.  The value
	 * NONE gives null.
	 * @param rgb
	 * @see ColorValues#NONE
	 * @see ColorValues#rgbOf(ColorValues)
	 */
	public static ColorValues fromRgb(final int rgb)
	{
		// NONE gives a null Color and so a null value.
		return ColorValues.fromColor(rgbToColor(rgb));
	}
	

	/**
	 * Returns the awt color represented by this object.
	 * 
	 * @return color
	 */
	public Color getColor()
	{
		return this.color;
	}


	/**
	 * Returns the red-green blue representation of this color value
	 * @return RGB value
	 */
	public int toRgb()
	{
		return colorToRgb(this.color);
	}


	/**
	 * Returns the red-green blue representation of the specified color value, or
	 * NONE if the value is null.
	 * @param colorValue
	 * @return RGB value or NONE.
	 * @see ColorValues#NONE
	 * @see ColorValues#fromRgb(int)
	 */
	public static int rgbOf(ColorValues colorValue)
	{
		if (colorValue == null)
			return NONE;
		else
			return colorToRgb(colorValue.getColor());
	}


	/**
	 * Converts an RGB value to an awt color.
	 * @param rgb
	 * @return A java awt color
	 * @see ColorValues#colorToRgb(Color)
	 */
	public static Color rgbToColor(int rgb)
	{
		// Only -1 means no color; for any other value the masks drop bits 24-31. new Color(int)
		// makes the result opaque. MAROON (0x80) becomes awt 0x800000, which is red 128.
		if (rgb == NONE)
			return null;
		else
		{
			// The packed value holds red in the lowest byte, then green, then
			// blue; java.awt.Color expects red in bits 16-23 and blue in the
			// lowest byte, so the red and blue bytes are swapped.
			return new Color((rgb & 0xFF) << 16 | (rgb & 0xFF00) | (rgb & 0xFF0000) >> 16);
		}
	}


	/**
	 * Converts Java Awt Color to an RGB int.
	 * @param color
	 * @return RGB value
	 * @see ColorValues#rgbToColor(int)
	 */
	public static int colorToRgb(final Color color)
	{
		if (color == null)
			return NONE;
		else
		{
			// getRGB holds alpha in bits 24-31 and red in bits 16-23. Alpha is dropped here, so a
			// translucent color converts to the same value as its opaque form.
			int bgr = color.getRGB();
			int r = (bgr & 0x00FF0000) >> 16;
			int g = (bgr & 0xFF00) >> 8;
			int b = (bgr & 0xFF);
			// For example, awt red 0xFFFF0000 gives r = 255 and packs to 0xFF.
			return packRgb(r, g, b);
		}
	}


	/**
	 * Packs the red, green and blue components into an int, red in the
	 * lowest byte, then green, then blue.
	 */
	private static int packRgb(int r, int g, int b)
	{
		// Each component must lie in 0-255, or it spills into the next byte. packRgb(128, 0, 0) is
		// 0x80, and packRgb(0, 0, 128) is 0x800000.
		return r + (g << 8) + (b << 16);
	}


	public ValueType getValueType()
	{
		return ValueType.unknown;
	}
	
	
	/**
	 * Returns a flag indicating whether the value is equal to another object.  In order
	 * to be equal, the other object must be of the same class and hold an equal color.
	 * 
	 * @param o object to compare
	 * @return whether the two objects are equal
	 */
	public boolean equals(Object o)
	{
		// Color.equals compares ARGB including alpha, so colors differing only in alpha are
		// unequal here even though toRgb gives the same number.
		return o != null && this.getClass() == o.getClass() && this.color.equals(((ColorValues) o).color);
	}


	
	/**
	 * Returns the order in which a comparison falls relative to the given object,
	 * comparing the colors' ARGB values.
	 * 
	 * @param o comparison object
	 * @return the result of comparing the ARGB values
	 */
	public int compareTo(Object o)
	{
		// getRGB is compared as a signed int. Opaque colors have alpha 0xFF and so are negative;
		// among them red weighs most, then green, then blue. Colors with alpha under 0x80 are
		// positive and sort after all opaque ones.
		return Value.compareInts(
			this.color.getRGB(),
			((ColorValues) o).color.getRGB());
	}


	
	public int compareTo(Object o, Comparator comparator)
	{
		return compareTo(o);
	}


	public int hashCode()
	{
		// Agrees with equals, since both come from the wrapped Color.
		return this.color.hashCode();
	}


	public String toString()
	{
		return "c(" + this.color + ")";
	}
}
