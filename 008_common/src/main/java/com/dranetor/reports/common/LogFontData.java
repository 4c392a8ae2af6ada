package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.enums.Category;

/**
 * A font description in which `mask` records which fields hold real values. Fields whose bit is
 * clear count as "don't care" in mergeFrom, clearDifferences and hasDifferences.
 */
public final class LogFontData
{
	//
	// Public Constants
	//

	// Pitch
	public static final int PITCH_DEFAULT = 0;
	public static final int PITCH_FIXED = 1;
	public static final int PITCH_VARIABLE = 2;
	public static final int PITCH_MONO = PITCH_FIXED;

	// Family
	public static final int FAMILY_DONTCARE = 0;
	public static final int FAMILY_ROMAN = 16;
	public static final int FAMILY_SWISS = 32;
	public static final int FAMILY_MODERN = 48;
	public static final int FAMILY_SCRIPT = 64;
	public static final int FAMILY_DECORATIVE = 80;

	// Weight
	public static final int WEIGHT_DEFAULT = 0;
	public static final int WEIGHT_THIN = 100;
	public static final int WEIGHT_LIGHT = 200;
	public static final int WEIGHT_NORMAL = 300;
	public static final int WEIGHT_MEDIUM = 400;
	public static final int WEIGHT_SEMIBOLD = 500;
	public static final int WEIGHT_BOLD = 600;
	public static final int WEIGHT_EXTRABOLD = 700;
	public static final int WEIGHT_HEAVY = 800;
	public static final int WEIGHT_BLACK = 900;

	// Effects
	public static final int EFFECT_BOLD       = 1;
	public static final int EFFECT_ITALIC     = 2;
	public static final int EFFECT_UNDERLINE  = 4;
	public static final int EFFECT_STRIKEOUT  = 8;
	public static final int EFFECT_SUPERSCRIPT= 16;
	public static final int EFFECT_SUBSCRIPT  = 32;

	// Mask values for LogFontData
	public static final int MASK_SIZE          = 0x80000000;
	public static final int MASK_WEIGHT        = 0x40000000;
	public static final int MASK_FACE_NAME     = 0x20000000;
	public static final int MASK_PITCH_FAMILY  = 0x10000000;
	public static final int MASK_FONT_TYPE     = 0x08000000;

	// Flag values for LogFontData
	public static final int FLAG_BOLD          = 0x0001;
	public static final int FLAG_ITALIC        = 0x0002;
	public static final int FLAG_UNDERLINE     = 0x0004;
	public static final int FLAG_STRIKEOUT     = 0x0008;
	public static final int FLAG_SUPERSCRIPT   = 0x0010;
	public static final int FLAG_SUBSCRIPT     = 0x0020;

	/**
	 * Uses the same bit as MASK_WEIGHT.
	 */
	public static final int MASK_CHARSET       = 0x40000000;

	/**
	 * The fields that clearDifferences and hasDifferences walk, in this order. Every entry needs a
	 * case in differsInMask and clearIfDiffers, or their assertion fires.
	 */
	static final int[] SUPPORTED_MASKS = new int[] {
						MASK_FACE_NAME,
						MASK_SIZE,
						FLAG_BOLD,
						FLAG_ITALIC,
						FLAG_UNDERLINE,
						FLAG_STRIKEOUT
	};

	//
	// Public Fields
	//
	public int mask = 0;			// a bit mask of what fields are used

	// MASK_FACE_NAME
	public String faceName = "";	// the face name

	public int pitchAndFamily = 0;	// pitch and family modifiers

	public int fontType = 0;		// font type

	// MASK_SIZE
	public int size = 0;			// font size

	public int effects = 0;			// effects: bold, underline, etc.
	public int weight = 0;			// font weight

	//
	// Public Constructors and Methods
	//

	/**
	* Standard equals method.
	*/
	public boolean equals(Object o)
	{
		if (o == null || this.getClass() != o.getClass())
			return false;
		LogFontData that = (LogFontData)o;
		// Face names are compared null-safely; two null names count as equal.
		return (this.mask == that.mask)
				&& ((this.faceName == null) == (that.faceName == null) && (this.faceName == null || this.faceName.equals(that.faceName)))
				&& (this.pitchAndFamily == that.pitchAndFamily)
				&& (this.fontType == that.fontType)
				&& (this.size == that.size)
				&& (this.effects == that.effects)
				&& (this.weight == that.weight);
	}


	/**
	* Generates a hash code from the contents of the beast.
	* @return int
	*/
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + this.mask;
		// A null face name adds nothing to the hash, which keeps it consistent with equals.
		if(this.faceName != null) {
			result = 37 * result + this.faceName.hashCode();
		}
		result = 37 * result + this.pitchAndFamily;
		result = 37 * result + this.fontType;
		result = 37 * result + this.size;
		result = 37 * result + this.effects;
		result = 37 * result + this.weight;
		return result;
	}

	/**
	 * Merges 'that' into 'this', overwriting any values for MASK_xxx values currently set in
	 * 'that'.
	 */
	public void mergeFrom(LogFontData that)
	{
		// Only fields whose bit is set in that.mask are copied; every other field of this keeps
		// its value.
		if((that.mask & MASK_FACE_NAME) != 0)
		{
			// all of these are for the name of the font, they either come together, or not at all
			this.mask |= MASK_FACE_NAME;
			this.faceName = that.faceName;
			this.pitchAndFamily = that.pitchAndFamily;
			this.fontType = that.fontType;
		}
		if((that.mask & MASK_SIZE) != 0)
		{
			this.mask |= MASK_SIZE;
			this.size = that.size;
		}
		// FLAG_ITALIC, FLAG_UNDERLINE and FLAG_STRIKEOUT equal the matching EFFECT_ values. One
		// constant therefore selects both the mask bit and the effects bit, and the other effect
		// bits of this survive.
		if((that.mask & FLAG_ITALIC) != 0)
		{
			this.mask |= FLAG_ITALIC;
			this.effects = (this.effects & ~FLAG_ITALIC) | (that.effects & FLAG_ITALIC);
		}
		if((that.mask & FLAG_STRIKEOUT) != 0)
		{
			this.mask |= FLAG_STRIKEOUT;
			this.effects = (this.effects & ~FLAG_STRIKEOUT) | (that.effects & FLAG_STRIKEOUT);
		}
		if((that.mask & FLAG_UNDERLINE) != 0)
		{
			this.mask |= FLAG_UNDERLINE;
			this.effects = (this.effects & ~FLAG_UNDERLINE) | (that.effects & FLAG_UNDERLINE);
		}
		// FLAG_BOLD carries the whole weight, not an effects bit. Superscript, subscript and
		// MASK_WEIGHT are never merged here.
		if((that.mask & FLAG_BOLD) != 0)
		{
			this.mask |= FLAG_BOLD;
			this.weight = that.weight;
		}
	}

	/**
	* Given another fontDesc <pThat>, this method clears any
	* differences between <pThis>.<Br>
	* NULLs are treated as "don't care's"
	* @param pThat LogFontData
	*/
	public void clearDifferences(LogFontData pThat)
	{
		// With no bits set there is nothing to clear.
		if (this.mask == 0)
			return;

		for(int i=0;i<SUPPORTED_MASKS.length;++i) {
			clearIfDiffers(SUPPORTED_MASKS[i], pThat);
		}
	}

	/**
	* Given another fontDesc <pThat>, this method returns whether there is
	* any difference between <pThis> and <pThat>.<br>
	* NULLs are treated as "don't care's".
	* @param pThat LogFontData
	* @return boolean	true if there is any difference
	*/
	boolean hasDifferences(LogFontData pThat)
	{
		// Only fields that pThat sets are compared, so an empty pThat never differs.
		if (pThat.mask == 0)
			return false;

		for(int i=0;i<SUPPORTED_MASKS.length;++i) {
			if (differsInMaskIfSet(SUPPORTED_MASKS[i], pThat))
				return true;
		}
		return false;
	}


	// Underline style
	public final Category getUnderlineStyle()
	{
		boolean normal = (this.effects & 1) > 0;
		boolean words = (this.effects & 2) > 0;

		return((normal && words) ? Category.code3: (normal ? Category.code1: (words ?  Category.code2: Category.code0)));
	}

	public final boolean isUnderlined()
	{
		return (this.effects & EFFECT_UNDERLINE) > 0;
	}

	public final boolean isStrikeOut()
	{
		return (this.effects & EFFECT_STRIKEOUT) > 0;
	}

	/**
	 * @param maskToCheck one of the MASK_xxx values of this class
	 * @param pThat the font to compare to
	 * @return true if 'that' and 'this' are different in the given mask
	 */
	private boolean differsInMask(int maskToCheck, LogFontData pThat)
	{
		// Callers ensure both fonts have maskToCheck set. An unsupported mask trips the assertion
		// and then reports no difference.
		switch (maskToCheck)
		{
			case MASK_SIZE:
				return (this.size != pThat.size);

			// Bold compares the full weight, so 600 and 700 count as different.
			case FLAG_BOLD:
				return (this.weight != pThat.weight);

			case FLAG_ITALIC:
				return ((this.effects & EFFECT_ITALIC) != (pThat.effects & EFFECT_ITALIC));

			case FLAG_STRIKEOUT:
				return ((this.effects & EFFECT_STRIKEOUT) != (pThat.effects & EFFECT_STRIKEOUT));

			case FLAG_UNDERLINE:
				return ((this.effects & EFFECT_UNDERLINE) != (pThat.effects & EFFECT_UNDERLINE));

			case MASK_FACE_NAME:
				return (((this.faceName==null) != (pThat.faceName==null)) || (this.faceName != null && !this.faceName.equals(pThat.faceName))
					|| ((this.pitchAndFamily) != pThat.pitchAndFamily)
						|| (this.fontType != pThat.fontType));
			default:
				Assert.assertTrue(false);
				return false;
		}
	}

	private void clearIfDiffers(int maskToCheck, LogFontData pThat)
	{
		boolean clearIt = false;
		// Clear when this sets the field and pThat either lacks it or holds another value. A field
		// this does not set is left alone.
		if ((this.mask & maskToCheck) != 0)
		{
			if ((pThat.mask & maskToCheck) != 0)
				clearIt = differsInMask(maskToCheck, pThat);
			else
				clearIt = true;
		}

		if(clearIt)
		{
			// Dropping the bit turns the field into "don't care"; the value is then reset to its
			// default.
			this.mask &= ~maskToCheck;
			switch(maskToCheck)
			{
				case MASK_SIZE:
					this.size = 0;
					break;

				case FLAG_BOLD:
					this.weight = 0;
					break;

				case FLAG_ITALIC:
					this.effects &= ~EFFECT_ITALIC;
					break;

				case FLAG_STRIKEOUT:
					this.effects &= ~EFFECT_STRIKEOUT;
					break;

				case FLAG_UNDERLINE:
					this.effects &= ~EFFECT_UNDERLINE;
					break;

				case MASK_FACE_NAME:
					this. faceName = "";
					this.pitchAndFamily = 0;
					this.fontType = 0;
					break;
				default:
					Assert.assertTrue(false, "Unknown CHARFORMAT mask");
					break;
			}
		}
	}

	// true if 'that' sets the mask and 'this' either lacks it or holds different data
	private boolean differsInMaskIfSet(int maskToCheck, LogFontData pThat)
	{
		if ((pThat.mask & maskToCheck) != 0)
		{
			if ((this.mask & maskToCheck) != 0)
				return differsInMask(maskToCheck, pThat);
			else
				return true;
		}
		else
			return false;
	}

	//
	// Public Overrides
	//

	// Standard toString() method
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("FontDesc:<");
		buffer.append("mask=");
		buffer.append(this.mask);
		buffer.append("><");
		buffer.append("faceName=");
		buffer.append(this.faceName);
		buffer.append("><");
		buffer.append("pitchAndFamily=");
		buffer.append(this.pitchAndFamily);
		buffer.append("><");
		buffer.append("fontType=");
		buffer.append(this.fontType);
		buffer.append("><");
		buffer.append("size=");
		buffer.append(this.size);
		buffer.append("><");
		buffer.append("effects=");
		buffer.append(this.effects);
		buffer.append("><");
		buffer.append("weight=");
		buffer.append(this.weight);
		buffer.append(">");
		return buffer.toString();
	}
}
