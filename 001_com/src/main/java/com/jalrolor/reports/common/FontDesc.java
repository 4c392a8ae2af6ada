/*
 * Describes a font as a set of optional properties, where each bit in mask says whether the
 * matching field holds a value: face (with pitchAndFamily and fontType), size, weight, and the
 * italic, underline and strikeout bits of effects. mergeFrom lays the set properties of another
 * description over this one. clearDifferences narrows this description to the properties another
 * one shares with equal values, so calling it over a series of descriptions leaves what they all
 * have in common. FontManager reads these fields to build a LogicalFont and takes unset ones from
 * a fallback font.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.FontStyle;

public final class FontDesc
{
    public static final int PITCH_DEFAULT = 0;
    public static final int PITCH_FIXED = 1;
    public static final int PITCH_VARIABLE = 2;
    public static final int PITCH_FIXED_BIT = 1;
    public static final int FAMILY_DONTCARE = 0;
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
    public static final int WEIGHT_HEAVY = 900;
    /**
     * MASK_* values are bits of mask. For italic, underline and strikeout they equal the EFFECT_*
     * bits in effects, so one value selects both the mask bit and the effect bit. MASK_WEIGHT does
     * not match in this way: it marks the whole weight field, while EFFECT_BOLD is a separate bit
     * of effects.
     */
    public static final int MASK_WEIGHT = 1;
    public static final int MASK_ITALIC = 2;
    public static final int MASK_UNDERLINE = 4;
    public static final int MASK_STRIKEOUT = 8;
    public static final int MASK_BOLD = 16;
    public static final int MASK_SMALLCAPS = 32;
    public static final int MASK_SIZE = Integer.MIN_VALUE;
    public static final int MASK_UNKNOWN = 1073741824;
    public static final int MASK_FACE = 536870912;
    public static final int MASK_PITCH = 268435456;
    public static final int MASK_CHARSET = 134217728;
    public static final int EFFECT_BOLD = 1;
    public static final int EFFECT_ITALIC = 2;
    public static final int EFFECT_UNDERLINE = 4;
    public static final int EFFECT_STRIKEOUT = 8;
    public static final int EFFECT_SMALLCAPS = 16;
    public static final int EFFECT_ALLCAPS = 32;
    public static final int EFFECT_HIDDEN = 1073741824;
    /**
     * Properties visited by clearDifferences and hasDifferences, in this order. compareMask and
     * clearMask handle exactly these six values, and any other value reaches their assertion.
     */
    static final int[] MASK_ORDER = { 536870912, Integer.MIN_VALUE, 1, 2, 4, 8 };
    /**
     * Bit set of the properties that carry a value; a field whose bit is clear is ignored by
     * mergeFrom, the difference checks and FontManager.resolveLogicalFont.
     */
    public int mask = 0;
    public String faceName = "";
    public int pitchAndFamily = 0;
    public int fontType = 0;
    public int size = 0;
    /**
     * Bit set of EFFECT_* flags; mask tracks only the italic, underline and strikeout bits, while
     * getFontStyle also reads the bold bit.
     */
    public int effects = 0;
    public int weight = 0;
    
    @Override
    public boolean equals(final Object other) {
        // Requires exactly the same class, so an instance never equals an object of another type,
        // subclass or not.
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        final FontDesc fd = (FontDesc)other;
        // faceName is compared null-safely: two null names match, but a null and a non-null name
        // do not.
        return this.mask == fd.mask && (this.faceName == null) == (fd.faceName == null) && (this.faceName == null || this.faceName.equals(fd.faceName)) && this.pitchAndFamily == fd.pitchAndFamily && this.fontType == fd.fontType && this.size == fd.size && this.effects == fd.effects && this.weight == fd.weight;
    }
    
    @Override
    public int hashCode() {
        // Combines the same fields that equals compares and skips a null faceName, so equal
        // descriptions hash alike.
        int result = 17;
        result = 37 * result + this.mask;
        if (this.faceName != null) {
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
     * Copies from src only the property groups whose mask bit is set in src, and sets those bits
     * here too; properties that src leaves unset keep their current value. Each effect bit is
     * replaced on its own and the others are kept: with effects 0x3 here, src.mask 0x6 and
     * src.effects 0x4, italic is cleared and underline set, giving 0x5.
     */
    public void mergeFrom(final FontDesc src) {
        // 0x20000000 is MASK_FACE; face name, pitchAndFamily and fontType travel together as one
        // property.
        if ((src.mask & 0x20000000) != 0x0) {
            this.mask |= 0x20000000;
            this.faceName = src.faceName;
            this.pitchAndFamily = src.pitchAndFamily;
            this.fontType = src.fontType;
        }
        // 0x80000000 is MASK_SIZE, the sign bit, so the test must use != 0, because a greater-than
        // test would never hold.
        if ((src.mask & 0x80000000) != 0x0) {
            this.mask |= Integer.MIN_VALUE;
            this.size = src.size;
        }
        if ((src.mask & 0x2) != 0x0) {
            this.mask |= 0x2;
            this.effects = ((this.effects & 0xFFFFFFFD) | (src.effects & 0x2));
        }
        if ((src.mask & 0x8) != 0x0) {
            this.mask |= 0x8;
            this.effects = ((this.effects & 0xFFFFFFF7) | (src.effects & 0x8));
        }
        if ((src.mask & 0x4) != 0x0) {
            this.mask |= 0x4;
            this.effects = ((this.effects & 0xFFFFFFFB) | (src.effects & 0x4));
        }
        if ((src.mask & 0x1) != 0x0) {
            this.mask |= 0x1;
            this.weight = src.weight;
        }
    }
    
    /**
     * Narrows this description to what it shares with test. Each property set here is cleared and
     * reset to its default when test leaves it unset or holds a different value. It is kept only
     * when both set it to the same value.
     */
    public void clearDifferences(final FontDesc test) {
        // Nothing is set, so there is nothing to clear.
        if (this.mask == 0) {
            return;
        }
        for (int i = 0; i < FontDesc.MASK_ORDER.length; ++i) {
            this.clearMask(FontDesc.MASK_ORDER[i], test);
        }
    }
    
    /**
     * Reports whether test sets any property that this one lacks or holds with a different value;
     * unlike clearDifferences, properties set only here are ignored.
     */
    boolean hasDifferences(final FontDesc test) {
        // A test with no properties set can never differ.
        if (test.mask == 0) {
            return false;
        }
        for (int i = 0; i < FontDesc.MASK_ORDER.length; ++i) {
            if (this.differsInMask(FontDesc.MASK_ORDER[i], test)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Maps the bold bit (EFFECT_BOLD) and the italic bit of effects to one of four FontStyle
     * values: both give styleThreeValue, bold alone styleOneValue, italic alone styleTwoValue,
     * neither styleZeroValue.
     */
    public final FontStyle getFontStyle() {
        final boolean isBold = (this.effects & 0x1) > 0;
        final boolean isItalic = (this.effects & 0x2) > 0;
        if (isBold && isItalic) {
            return FontStyle.styleThreeValue;
        }
        if (isBold) {
            return FontStyle.styleOneValue;
        }
        if (isItalic) {
            return FontStyle.styleTwoValue;
        }
        return FontStyle.styleZeroValue;
    }
    
    public final boolean isUnderline() {
        return (this.effects & 0x4) > 0;
    }
    
    public final boolean isStrikeout() {
        return (this.effects & 0x8) > 0;
    }
    
    /**
     * True when this and test hold different values for the one property that testMask names. For
     * effect properties it looks only at that property's bit. Both callers first check that both
     * sides set the property.
     */
    private boolean compareMask(final int testMask, final FontDesc test) {
        switch (testMask) {
            case 536870912: {
                return (this.faceName == null) != (test.faceName == null) || (this.faceName != null && !this.faceName.equals(test.faceName)) || this.pitchAndFamily != test.pitchAndFamily || this.fontType != test.fontType;
            }
            case Integer.MIN_VALUE: {
                return this.size != test.size;
            }
            case 1: {
                return this.weight != test.weight;
            }
            case 2: {
                return (this.effects & 0x2) != (test.effects & 0x2);
            }
            case 4: {
                return (this.effects & 0x4) != (test.effects & 0x4);
            }
            case 8: {
                return (this.effects & 0x8) != (test.effects & 0x8);
            }
            default: {
                CrystalAssert.assertTrue(false);
                return false;
            }
        }
    }
    
    /**
     * Clears the clearMask bit and resets its fields when this sets the property and test either
     * leaves it unset or differs; if this does not set it, nothing changes.
     */
    private void clearMask(final int clearMask, final FontDesc test) {
        boolean doClear = false;
        if ((this.mask & clearMask) != 0x0) {
            if ((test.mask & clearMask) != 0x0) {
                doClear = this.compareMask(clearMask, test);
            }
            else {
                doClear = true;
            }
        }
        if (doClear) {
            this.mask &= ~clearMask;
            // Defaults after clearing: zero size and weight, the effect bit off, and an empty face
            // name with zero pitchAndFamily and fontType.
            switch (clearMask) {
                case Integer.MIN_VALUE: {
                    this.size = 0;
                    break;
                }
                case 1: {
                    this.weight = 0;
                    break;
                }
                case 2: {
                    this.effects &= 0xFFFFFFFD;
                    break;
                }
                case 4: {
                    this.effects &= 0xFFFFFFFB;
                    break;
                }
                case 8: {
                    this.effects &= 0xFFFFFFF7;
                    break;
                }
                case 536870912: {
                    this.faceName = "";
                    this.pitchAndFamily = 0;
                    this.fontType = 0;
                    break;
                }
                default: {
                    CrystalAssert.assertTrue(false, "Unknown CHARFORMAT mask");
                    break;
                }
            }
        }
    }
    
    /**
     * True when test sets the property and this either does not set it or holds another value;
     * false whenever test leaves it unset.
     */
    private boolean differsInMask(final int testMask, final FontDesc test) {
        if ((test.mask & testMask) != 0x0) {
            if ((this.mask & testMask) != 0x0) {
                return this.compareMask(testMask, test);
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("FontDesc:");
        buffer.append("<mask=");
        buffer.append(this.mask);
        buffer.append(">");
        buffer.append("<faceName=");
        buffer.append(this.faceName);
        buffer.append(">");
        buffer.append("<pitchAndFamily=");
        buffer.append(this.pitchAndFamily);
        buffer.append(">");
        buffer.append("<fontType=");
        buffer.append(this.fontType);
        buffer.append(">");
        buffer.append("<size=");
        buffer.append(this.size);
        buffer.append(">");
        buffer.append("<effects=");
        buffer.append(this.effects);
        buffer.append(">");
        buffer.append("<weight=");
        buffer.append(this.weight);
        buffer.append(">");
        return buffer.toString();
    }
}
