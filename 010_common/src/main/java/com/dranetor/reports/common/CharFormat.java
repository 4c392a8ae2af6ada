/*
 * Holds one set of character attributes, namely face with its pitch-and-family and character set,
 * height, weight and effect bits, together with a mask whose bits mark which of them are valid.
 * mergeFrom lays another format's valid attributes over this one. clearDifferent narrows this
 * format to what it shares with another at equal values. differsFrom asks whether another format
 * sets something this one lacks or holds differently. The last two work only over the six bits in
 * MASKS, dispatching each bit through the private differs and clearIfDiffers switches.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class CharFormat
{
    public static final int PITCH_DEFAULT = 0;

    public static final int PITCH_FIXED = 1;

    public static final int PITCH_VARIABLE = 2;

    public static final int CHARSET_DEFAULT = 1;

    public static final int CHARSET_ANSI = 0;

    public static final int FAMILY_ROMAN = 16;

    public static final int FAMILY_SWISS = 32;

    public static final int FAMILY_MODERN = 48;

    public static final int FAMILY_SCRIPT = 64;

    public static final int FAMILY_DECORATIVE = 80;

    public static final int WEIGHT_DONTCARE = 0;

    public static final int WEIGHT_THIN = 100;

    public static final int WEIGHT_EXTRALIGHT = 200;

    public static final int WEIGHT_LIGHT = 300;

    public static final int WEIGHT_NORMAL = 400;

    public static final int WEIGHT_MEDIUM = 500;

    public static final int WEIGHT_SEMIBOLD = 600;

    public static final int WEIGHT_BOLD = 700;

    public static final int WEIGHT_EXTRABOLD = 800;

    public static final int WEIGHT_BLACK = 900;

    /**
     * Bits are the MASK_ constants. The italic, underline, strikeout, protected and link bits
     * share values with the EFFECT_ bits of the same names, so one literal both tests the mask and
     * picks the effect bit.
     */
    public int mask = 0;

    public static final int MASK_WEIGHT = 1;

    public static final int MASK_ITALIC = 2;

    public static final int MASK_UNDERLINE = 4;

    public static final int MASK_STRIKEOUT = 8;

    public static final int MASK_PROTECTED = 16;

    public static final int MASK_LINK = 32;

    /**
     * The sign bit, 0x80000000; the switches below match it as case -2147483648.
     */
    public static final int MASK_HEIGHT = Integer.MIN_VALUE;

    public static final int MASK_COLOR = 1073741824;

    public static final int MASK_FACE = 536870912;

    public static final int MASK_OFFSET = 268435456;

    public static final int MASK_CHARSET = 134217728;

    public int weight = 0;

    public int height = 0;

    /**
     * Bit set of EFFECT_ values. Merging, comparing and clearing touch only the italic, underline
     * and strikeout bits, each on its own.
     */
    public int effects = 0;

    public static final int EFFECT_BOLD = 1;

    public static final int EFFECT_ITALIC = 2;

    public static final int EFFECT_UNDERLINE = 4;

    public static final int EFFECT_STRIKEOUT = 8;

    public static final int EFFECT_PROTECTED = 16;

    public static final int EFFECT_LINK = 32;

    public static final int EFFECT_AUTO_COLOR = 1073741824;

    public int charSet = 0;

    public int pitchAndFamily = 0;

    public String faceName = "";

    // Masks checked when comparing or clearing differing attributes.
    static final int[] MASKS =
    { 536870912, Integer.MIN_VALUE, 1, 2, 4, 8 };

    public boolean equals(Object other)
    {
        if ((other == null) || (getClass() != other.getClass()))
        {
            return false;
        }
        CharFormat that = (CharFormat)other;

        // Every field is compared, even fields whose mask bit is clear. Two null face names count
        // as equal.
        return (this.mask == that.mask) && ((this.faceName == null) == (that.faceName == null)) && ((this.faceName == null) || (this.faceName.equals(that.faceName)))
               && (this.pitchAndFamily == that.pitchAndFamily) && (this.charSet == that.charSet) && (this.height == that.height) && (this.effects == that.effects)
               && (this.weight == that.weight);
    }

    public int hashCode()
    {
        int result = 17;
        result = 37 * result + this.mask;
        // A null faceName adds nothing, which keeps hashCode in line with equals.
        if (this.faceName != null)
        {
            result = 37 * result + this.faceName.hashCode();
        }
        result = 37 * result + this.pitchAndFamily;
        result = 37 * result + this.charSet;
        result = 37 * result + this.height;
        result = 37 * result + this.effects;
        result = 37 * result + this.weight;

        return result;
    }

    /**
     * Copies only attributes whose bit is set in source.mask and sets that bit here; clear source
     * bits leave this format alone. Example: this.effects 6 (italic and underline), source masks
     * italic with effects 0, so effects becomes 4 and mask gains 2.
     */
    void mergeFrom(CharFormat source)
    {
        if ((source.mask & 0x20000000) != 0)
        {
            // The face bit carries pitchAndFamily and charSet with it, not MASK_CHARSET.
            this.mask |= 536870912;
            this.faceName = source.faceName;
            this.pitchAndFamily = source.pitchAndFamily;
            this.charSet = source.charSet;
        }
        if ((source.mask & 0x80000000) != 0)
        {
            this.mask |= Integer.MIN_VALUE;
            this.height = source.height;
        }
        if ((source.mask & 0x2) != 0)
        {
            this.mask |= 2;
            // Clears bit 2 here, then ORs in the source's bit 2, so the other effect bits survive.
            this.effects = (this.effects & 0xFFFFFFFD | source.effects & 2);
        }
        if ((source.mask & 0x8) != 0)
        {
            this.mask |= 8;
            this.effects = (this.effects & 0xFFFFFFF7 | source.effects & 0x8);
        }
        if ((source.mask & 0x4) != 0)
        {
            this.mask |= 4;
            this.effects = (this.effects & 0xFFFFFFFB | source.effects & 0x4);
        }
        if ((source.mask & 0x1) != 0)
        {
            this.mask |= 1;
            // Weight is copied as a number; EFFECT_BOLD in effects is not touched.
            this.weight = source.weight;
        }
    }

    /**
     * Afterwards this format keeps only the MASKS attributes that other also has at the same
     * value. Each one other lacks or holds differently loses its bit and is reset. Example: both
     * mask height, with 240 here and 200 there, so the height bit is cleared and height becomes 0.
     * Bits outside MASKS stay.
     */
    void clearDifferent(CharFormat other)
    {
        if (this.mask == 0)
        {
            return;
        }
        for (int i = 0; i < MASKS.length; i++)
        {
            clearIfDiffers(MASKS[i], other);
        }
    }

    /**
     * True when other masks some MASKS attribute that this format lacks or holds at another value.
     * Attributes only this format masks do not count, so the test is not symmetric. An empty other
     * mask never differs.
     */
    boolean differsFrom(CharFormat other)
    {
        if (other.mask == 0)
        {
            return false;
        }
        for (int i = 0; i < MASKS.length; i++)
        {
            if (differsIn(MASKS[i], other))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the field group behind one bit and ignores both masks; callers check the bits
     * first.
     */
    private boolean differs(int mask, CharFormat other)
    {
        boolean result = false;
        switch (mask)
        {
            case -2147483648:
                result = this.height != other.height;
                break;
            case 1:
                result = this.weight != other.weight;
                break;
            case 2:
                result = (this.effects & 2) != (other.effects & 2);
                break;
            case 8:
                result = (this.effects & 8) != (other.effects & 8);
                break;
            case 4:
                result = (this.effects & 4) != (other.effects & 4);
                break;
            case 536870912:

                // Face differs when exactly one name is null, the names differ, or pitchAndFamily
                // or charSet differ.
                result = ((this.faceName == null) != (other.faceName == null)) || ((this.faceName != null) && (!this.faceName.equals(other.faceName))) || (this.pitchAndFamily != other.pitchAndFamily) || (this.charSet != other.charSet);

                break;

            default:
                Assertions.check(false);
        }

        return result;
    }

    /**
     * Clearing is decided only when this format has the bit. If other lacks it, that alone counts
     * as a difference; if both have it, differs compares the values.
     */
    private void clearIfDiffers(int mask, CharFormat other)
    {
        boolean differs = false;
        if ((this.mask & mask) != 0)
        {
            if ((other.mask & mask) != 0)
            {
                differs = differs(mask, other);
            }
            else
            {
                differs = true;
            }
        }
        if (differs)
        {
            // XOR with all ones is the complement, so only this one bit is cleared.
            this.mask &= (mask ^ 0xFFFFFFFF);
            switch (mask)
            {
                case -2147483648:
                    this.height = 0;
                    break;
                case 1:
                    this.weight = 0;
                    break;
                case 8:
                    this.effects &= 0xFFFFFFF7;
                    break;
                case 4:
                    this.effects &= 0xFFFFFFFB;
                    break;
                case 2:
                    this.effects &= 0xFFFFFFFD;
                    break;
                case 536870912:
                    this.faceName = "";
                    this.pitchAndFamily = 0;
                    this.charSet = 0;
                    break;
                default:
                    Assertions.checkWithMessage(false, "Unknown CHARFORMAT mask");
            }
        }
    }

    /**
     * Mirror of clearIfDiffers with the roles swapped: other's bit must be set, and this format
     * lacking it counts as a difference.
     */
    private boolean differsIn(int mask, CharFormat other)
    {
        if ((other.mask & mask) != 0)
        {
            if ((this.mask & mask) != 0)
            {
                return differs(mask, other);
            }
            return true;
        }

        return false;
    }
}
