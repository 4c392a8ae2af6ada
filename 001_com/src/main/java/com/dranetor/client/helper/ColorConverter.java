package com.dranetor.client.helper;

import java.awt.Color;

public final class ColorConverter
{
	//ints hold red in the low byte, then green, then blue, with the alpha inverted in the top byte
	public static Color toColor (int intClr)
		{	// sys color r,g,b
		// Example: 0x000000FF gives red 255, and the inverted top byte 0x00 becomes alpha 255
		// (opaque).
		return new Color ((intClr & 0xFF),((intClr >> 8) & 0xFF),
		// r    ,g       ,b
		((intClr >> 16) & 0xFF), ((~intClr >> 24) & 0xFF));
		}

	public static int toInt (Color clr)
		{
		int intClr = clr.getRGB();
		// Swaps red and blue back and re-inverts alpha, so toInt(toColor(x)) returns x.
		return ((~intClr & 0xFF000000) | ((intClr >> 16) & 0xFF) | ((intClr & 0xFF00)) | (intClr & 0xFF) << 16);
		}
}
