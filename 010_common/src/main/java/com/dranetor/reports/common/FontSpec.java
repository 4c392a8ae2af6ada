/*
 * Holds a font's properties, fixed at construction, and converts between a numeric 100–900 weight
 * scale and AWT TextAttribute weight floats. Family name, class and pitch are all read through the
 * FontFamilyInfo given to the package-private constructor. The two nested types are closed sets of
 * shared instances that fromValue looks up from an int. A java.awt.Font is built on the first
 * getAwtFont call and cached, with its weight taken from toAwtWeightForFamily.
 */
package com.dranetor.reports.common;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * The spec of font -- this is an immutable struct of font properties.
 */
public final class FontSpec {

	/**
	 * Fixed AWT weight for one family in the 601–700 range; it sits just under
	 * TextAttribute.WEIGHT_BOLD (2.0) and above WEIGHT_DEMIBOLD (1.75), so fromAwtWeight still
	 * maps it back to 700.
	 */
	private static final float ARIAL_BLACK_WEIGHT = 1.999999F;

	/**
	 * Closed set of six shared instances; both constructors are private, so instances can be
	 * compared with ==.
	 */
	public static final class FontFamilyClass {

		public static final FontFamilyClass CLASS_0 = new FontFamilyClass(0);
		private int value;
		public static final FontFamilyClass CLASS_16 = new FontFamilyClass( 16 );
	
		public static final FontFamilyClass CLASS_32 = new FontFamilyClass( 32 );
	
		public static final FontFamilyClass CLASS_48 = new FontFamilyClass( 48 );
	
		public static final FontFamilyClass CLASS_64 = new FontFamilyClass( 64 );
	
		public static final FontFamilyClass CLASS_80 = new FontFamilyClass( 80 );

		private FontFamilyClass() {
		}

		private FontFamilyClass(int i) {
			this.value = i;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Accepts only the exact values 0, 16, 32, 48, 64 and 80; any other value, such as 8,
		 * throws IndexOutOfBoundsException rather than returning null.
		 */
		public static FontFamilyClass fromValue(int i) {
			switch (i) {
			case 0:
				return CLASS_0;
			case 16:
				return CLASS_16;
			case 32:
				return CLASS_32;
			case 48:
				return CLASS_48;
			case 64:
				return CLASS_64;
			case 80:
				return CLASS_80;
			}
			throw new IndexOutOfBoundsException();
		}
	}

	public static final class FontPitch {
		private int value;

		public static final FontPitch PITCH_0 = new FontPitch( 0 );

		public static final FontPitch PITCH_1 = new FontPitch( 1 );
	
		public static final FontPitch PITCH_2 = new FontPitch( 2 );

		private FontPitch() {
		}

		private FontPitch(int i) {
			this.value = i;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Accepts only 0, 1 and 2; any other value throws IndexOutOfBoundsException.
		 */
		public static FontPitch fromValue(int i) {
			switch (i) {
			case 0:
				return PITCH_0;
			case 1:
				return PITCH_1;
			case 2:
				return PITCH_2;
			}
			throw new IndexOutOfBoundsException();
		}
	}
	
	public static final int WEIGHT_100 = 100;
	public static final int WEIGHT_200 = 200;
	public static final int WEIGHT_300 = 300;
	public static final int WEIGHT_400 = 400;
	public static final int WEIGHT_500 = 500;
	public static final int WEIGHT_600 = 600;
	public static final int WEIGHT_700 = 700;
	public static final int WEIGHT_800 = 800;
	public static final int WEIGHT_900 = 900;

	/**
	 * Each branch covers the range up to its constant, so values in between go to the next band
	 * up: 350 gives WEIGHT_REGULAR, zero or negative gives WEIGHT_EXTRA_LIGHT, and anything above
	 * 800 gives WEIGHT_ULTRABOLD.
	 */
	public static float toAwtWeight(int crossEyedWeight) {
		if (crossEyedWeight <= WEIGHT_200)
			return TextAttribute.WEIGHT_EXTRA_LIGHT;
		else if (crossEyedWeight <= 300)
			return TextAttribute.WEIGHT_LIGHT;
		else if (crossEyedWeight <= WEIGHT_400)
			return TextAttribute.WEIGHT_REGULAR;
		else if (crossEyedWeight <= WEIGHT_500)
			return TextAttribute.WEIGHT_MEDIUM;
		else if (crossEyedWeight <= WEIGHT_600)
			return TextAttribute.WEIGHT_DEMIBOLD;
		else if (crossEyedWeight <= WEIGHT_700)
			return TextAttribute.WEIGHT_BOLD;
		else if (crossEyedWeight <= WEIGHT_800)
			return TextAttribute.WEIGHT_EXTRABOLD;
		else
			return TextAttribute.WEIGHT_ULTRABOLD;
	}

	/**
	 * Like toAwtWeight, but maps weights above 600 up to 700 of Arial Black
	 * to a fixed weight.
	 */
	public static float toAwtWeightForFamily(int crossEyedWeight, String familyName) {
		boolean armBled = false;
		// The weight tests run before the name test, so a null familyName throws
		// NullPointerException only for weights 601 to 700; the name match is exact and
		// case-sensitive.
		if (!armBled && crossEyedWeight > WEIGHT_600
				&& crossEyedWeight <= WEIGHT_700 && familyName.equals("Arial Black")) {
			return ARIAL_BLACK_WEIGHT;
		}

		return toAwtWeight(crossEyedWeight);

	}

	/**
	 * Works band by band and never returns 100: toAwtWeight(650) gives WEIGHT_BOLD, which comes
	 * back as 700, so weights between bands do not survive a round trip.
	 */
	public static int fromAwtWeight(float awt) {
		if (awt <= TextAttribute.WEIGHT_EXTRA_LIGHT)
			return WEIGHT_200;
		else if (awt <= TextAttribute.WEIGHT_LIGHT)
			return 300;
		else if (awt <= TextAttribute.WEIGHT_REGULAR)
			return WEIGHT_400;
		else if (awt <= TextAttribute.WEIGHT_MEDIUM)
			return WEIGHT_500;
		else if (awt <= TextAttribute.WEIGHT_DEMIBOLD)
			return WEIGHT_600;
		else if (awt <= TextAttribute.WEIGHT_BOLD)
			return WEIGHT_700;
		else if (awt <= TextAttribute.WEIGHT_EXTRABOLD)
			return WEIGHT_800;
		else
			return WEIGHT_900;
	}

	/**
	 * Ignores a and returns b as given, even when b is null.
	 */
	public static FontSpec pickLatest(FontSpec a, FontSpec b) {

		// Always pick the new spec
		return b;
	}

	private FontFamilyInfo fontFamily;
	private int sizeInPoints;
	private boolean italic;
	private boolean bold;
	private boolean underline;

	private int weight;
	private Font awtFont;

	FontSpec(FontFamilyInfo family, int size, boolean italic, boolean bold,
			boolean underline, int weight) {
		this.fontFamily = family;
		this.sizeInPoints = size;
		this.italic = italic;
		this.bold = bold;
		this.underline = underline;
		this.weight = weight;
	}

	public String getFamilyName() {
		return fontFamily.getName();
	}

	public FontFamilyClass getFamilyClass() {
		return fontFamily.getFamilyClass();
	}

	public FontPitch getPitch() {
		return fontFamily.getPitch();
	}

	public int getSize() {
		return sizeInPoints;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isUnderline() {
		return underline;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Compares every stored property except the family, so specs of different families can match.
	 */
	public boolean matches(int size, boolean italic, boolean bold,
			boolean underline, int weight) {
		return sizeInPoints == size && this.italic == italic && this.bold == bold
				&& this.underline == underline && this.weight == weight;
	}

	public Font getAwtFont() {
		// The cache is not synchronized, so concurrent first calls may each build a Font.
		if (awtFont == null)
			awtFont = createAwtFont();
		return awtFont;
	}

	private Font createAwtFont() {
		// Only family, size, weight and posture go into the map; the bold and underline flags are
		// not used, so boldness comes only from the weight field.
		Map attrs = new HashMap();
		attrs.put(TextAttribute.FAMILY, getFamilyName());
		attrs.put(TextAttribute.SIZE, new Float(Units.toPoints(sizeInPoints)));
		attrs.put(TextAttribute.WEIGHT, new Float(toAwtWeightForFamily(weight,
				getFamilyName())));
		attrs.put(TextAttribute.POSTURE, italic ? TextAttribute.POSTURE_OBLIQUE
				: TextAttribute.POSTURE_REGULAR);

		Font awt = new Font(attrs);
		return awt;
	}

	

}
