/*
 * Holds one highlighting setup: a field ID, a range condition with two endpoint values, border and
 * font styles, foreground and background colour options with their colours, and an item type.
 * createDefault and createEmpty build instances. The copy constructor copies fields and merge
 * overlays them. matches tests this object against a pattern in which only the pattern's non-null
 * fields are checked. Every field has two accessor spellings: the assign-style methods and the
 * get/set methods reach the same field. Values and colours are held by reference, so copies and
 * merges share those objects rather than cloning them.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;

/**
 * Highlighting settings in which a null field means "not set". Instances also serve as match
 * patterns in matches(HighlightingDescription, IFieldManager).
 */
public final class HighlightingDescription
{
    /**
     * matches does not compare IDs directly. It compares the fields that the field manager
     * resolves each ID to.
     */
    private FieldID field;
    /**
     * matches compares this by reference, not with equals.
     */
    private HighlightingRangeCondition rangeCondition;
    /**
     * matches compares both endpoint values with equals.
     */
    private CrystalValue firstValue;
    private CrystalValue secondValue;
    /**
     * matches compares border and font by identity. That works because forCode and fromValue
     * return shared instances for valid codes.
     */
    private HighlightingBorderStyle borderStyle;
    private HighlightingFontStyle fontStyle;
    /**
     * matches compares the paired colour only when this option is CUSTOM_COLOUR.
     */
    private ColourOptions backgroundOption;
    private ColourOptions foregroundOption;
    private Color backgroundColour;
    private Color foregroundColour;
    /**
     * Not copied by the copy constructor, not touched by merge and not checked by matches. It can
     * be set only through the package-private assignItemType or setItemType.
     */
    private HighlightingItem.HighlightingItemType itemType;
    
    /**
     * Both colour options start as ColourOptions.DEFAULT_COLOUR, and border and font start at their
     * defaults. Every other field stays null, as in createEmpty().
     */
    public static HighlightingDescription createDefault() {
        final HighlightingDescription highlightingDescription = new HighlightingDescription();
        highlightingDescription.assignForegroundOption(ColourOptions.DEFAULT_COLOUR);
        highlightingDescription.assignBackgroundOption(ColourOptions.DEFAULT_COLOUR);
        highlightingDescription.assignBorderStyle(HighlightingBorderStyle.DEFAULT_STYLE);
        highlightingDescription.assignFontStyle(HighlightingFontStyle.defaultStyle);
        return highlightingDescription;
    }
    
    /**
     * All eleven fields are null. Passed as the pattern to matches, such a description accepts any
     * description, as long as the field manager is non-null.
     */
    public static HighlightingDescription createEmpty() {
        return new HighlightingDescription();
    }
    
    /**
     * Package-private. Code outside the package gets instances from createEmpty or createDefault.
     */
    HighlightingDescription() {
        super();
        this.field = null;
        this.rangeCondition = null;
        this.firstValue = null;
        this.secondValue = null;
        this.borderStyle = null;
        this.fontStyle = null;
        this.backgroundOption = null;
        this.foregroundOption = null;
        this.backgroundColour = null;
        this.foregroundColour = null;
        this.itemType = null;
    }
    
    /**
     * Copies every field by reference except itemType, which stays null.
     */
    public HighlightingDescription(final HighlightingDescription highlightingDescription) {
        super();
        this.field = null;
        this.rangeCondition = null;
        this.firstValue = null;
        this.secondValue = null;
        this.borderStyle = null;
        this.fontStyle = null;
        this.backgroundOption = null;
        this.foregroundOption = null;
        this.backgroundColour = null;
        this.foregroundColour = null;
        this.itemType = null;
        // These assignments overwrite the nulls above. The copy shares the source's value and
        // colour objects instead of cloning them.
        this.field = highlightingDescription.field;
        this.rangeCondition = highlightingDescription.rangeCondition;
        this.firstValue = highlightingDescription.firstValue;
        this.secondValue = highlightingDescription.secondValue;
        this.borderStyle = highlightingDescription.borderStyle;
        this.fontStyle = highlightingDescription.fontStyle;
        this.backgroundOption = highlightingDescription.backgroundOption;
        this.foregroundOption = highlightingDescription.foregroundOption;
        this.backgroundColour = highlightingDescription.backgroundColour;
        this.foregroundColour = highlightingDescription.foregroundColour;
    }
    
    /**
     * Overlay: only the argument's non-null fields overwrite this object, so a merge can never
     * clear a field. itemType is left as it is.
     */
    public void merge(final HighlightingDescription highlightingDescription) {
        // Example: this has border NONE and font boldStyle. Merging a description whose only set
        // field is border DOUBLE_BOX gives border DOUBLE_BOX and keeps font boldStyle.
        if (highlightingDescription.field != null) {
            this.field = highlightingDescription.field;
        }
        if (highlightingDescription.rangeCondition != null) {
            this.rangeCondition = highlightingDescription.rangeCondition;
        }
        if (highlightingDescription.firstValue != null) {
            this.firstValue = highlightingDescription.firstValue;
        }
        if (highlightingDescription.secondValue != null) {
            this.secondValue = highlightingDescription.secondValue;
        }
        if (highlightingDescription.borderStyle != null) {
            this.borderStyle = highlightingDescription.borderStyle;
        }
        if (highlightingDescription.fontStyle != null) {
            this.fontStyle = highlightingDescription.fontStyle;
        }
        if (highlightingDescription.backgroundOption != null) {
            this.backgroundOption = highlightingDescription.backgroundOption;
        }
        if (highlightingDescription.foregroundOption != null) {
            this.foregroundOption = highlightingDescription.foregroundOption;
        }
        if (highlightingDescription.backgroundColour != null) {
            this.backgroundColour = highlightingDescription.backgroundColour;
        }
        if (highlightingDescription.foregroundColour != null) {
            this.foregroundColour = highlightingDescription.foregroundColour;
        }
    }
    
    /**
     * Returns true only when every non-null field of the pattern argument agrees with this object.
     * A null field in the pattern acts as a wildcard. A null in this object where the pattern is
     * set fails the match. A null pattern or null manager returns false.
     */
    public boolean matches(final HighlightingDescription highlightingDescription, final IFieldManager fieldManager) {
        if (highlightingDescription == null || fieldManager == null) {
            return false;
        }
        if (highlightingDescription.field != null) {
            if (this.field == null) {
                return false;
            }
            // Comparing the resolved fields by identity means two different IDs that resolve to
            // the same field match. If both IDs resolve to null, they also match.
            if (fieldManager.getFieldByID(this.field) != fieldManager.getFieldByID(highlightingDescription.field)) {
                return false;
            }
        }
        if (highlightingDescription.rangeCondition != null && this.rangeCondition != highlightingDescription.rangeCondition) {
            return false;
        }
        // Example: if the pattern sets firstValue and this.firstValue is null, the result is
        // false. If both are set, the result is this.firstValue.equals(pattern's value).
        // secondValue below follows the same steps.
        if (highlightingDescription.firstValue != null) {
            if (this.firstValue == null) {
                return false;
            }
            if (!this.firstValue.equals(highlightingDescription.firstValue)) {
                return false;
            }
        }
        if (highlightingDescription.secondValue != null) {
            if (this.secondValue == null) {
                return false;
            }
            if (!this.secondValue.equals(highlightingDescription.secondValue)) {
                return false;
            }
        }
        // Example: both options are CUSTOM_COLOUR, this colour is red and the pattern colour is
        // null. The != test is true, and the null check then returns false.
        if (highlightingDescription.foregroundOption != null) {
            if (this.foregroundOption == null) {
                return false;
            }
            if (this.foregroundOption != highlightingDescription.foregroundOption) {
                return false;
            }
            // The colour is checked only when the option is ColourOptions.CUSTOM_COLOUR; for other options a
            // matching option is enough. Two null colours match through the != test.
            if (highlightingDescription.foregroundOption == ColourOptions.CUSTOM_COLOUR && this.foregroundColour != highlightingDescription.foregroundColour) {
                if (this.foregroundColour == null || highlightingDescription.foregroundColour == null) {
                    return false;
                }
                if (!this.foregroundColour.equals(highlightingDescription.foregroundColour)) {
                    return false;
                }
            }
        }
        // The background follows the same rules as the foreground. A pattern option other than
        // CUSTOM_COLOUR matches whatever the colours are.
        if (highlightingDescription.backgroundOption != null) {
            if (this.backgroundOption == null) {
                return false;
            }
            // Options are compared by identity. An option built with new ColourOptions(2) is
            // therefore not CUSTOM_COLOUR here, even though its code is the same.
            if (this.backgroundOption != highlightingDescription.backgroundOption) {
                return false;
            }
            if (highlightingDescription.backgroundOption == ColourOptions.CUSTOM_COLOUR && this.backgroundColour != highlightingDescription.backgroundColour) {
                if (this.backgroundColour == null || highlightingDescription.backgroundColour == null) {
                    return false;
                }
                if (!this.backgroundColour.equals(highlightingDescription.backgroundColour)) {
                    return false;
                }
            }
        }
        // Equal valid codes match because forCode and fromValue return one shared instance per
        // code.
        if (highlightingDescription.borderStyle != null && this.borderStyle != highlightingDescription.borderStyle) {
            return false;
        }
        if (highlightingDescription.fontStyle != null && this.fontStyle != highlightingDescription.fontStyle) {
            return false;
        }
        return true;
    }
    
    public HighlightingItem.HighlightingItemType highlightingItemType() {
        return this.itemType;
    }
    
    void assignItemType(final HighlightingItem.HighlightingItemType itemType) {
        this.itemType = itemType;
    }
    
    public FieldID fieldID() {
        return this.field;
    }
    
    public void assignFieldID(final FieldID field) {
        this.field = field;
    }
    
    public HighlightingRangeCondition highlightingRangeCondition() {
        return this.rangeCondition;
    }
    
    public void assignRangeCondition(final HighlightingRangeCondition rangeCondition) {
        this.rangeCondition = rangeCondition;
    }
    
    public CrystalValue leftEndpoint() {
        return this.firstValue;
    }
    
    public void assignFirstValue(final CrystalValue value) {
        this.firstValue = value;
    }
    
    public CrystalValue rightEndpoint() {
        return this.secondValue;
    }
    
    public void assignSecondValue(final CrystalValue secondValue) {
        this.secondValue = secondValue;
    }
    
    public Color backgroundColour() {
        return this.backgroundColour;
    }
    
    public void assignBackgroundColour(final Color backgroundColour) {
        this.backgroundColour = backgroundColour;
    }
    
    public HighlightingBorderStyle highlightingBorderStyle() {
        return this.borderStyle;
    }
    
    public void assignBorderStyle(final HighlightingBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }
    
    public Color foregroundColour() {
        return this.foregroundColour;
    }
    
    public void assignForegroundColour(final Color foregroundColour) {
        this.foregroundColour = foregroundColour;
    }
    
    public HighlightingFontStyle highlightingFontStyle() {
        return this.fontStyle;
    }
    
    public void assignFontStyle(final HighlightingFontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }
    
    public ColourOptions backgroundOption() {
        return this.backgroundOption;
    }
    
    public void assignBackgroundOption(final ColourOptions backgroundOption) {
        this.backgroundOption = backgroundOption;
    }
    
    public ColourOptions foregroundOption() {
        return this.foregroundOption;
    }
    
    public void assignForegroundOption(final ColourOptions foregroundOption) {
        this.foregroundOption = foregroundOption;
    }
    
    /**
     * Each get/set method below delegates to the matching assign-style method or accessor above.
     * Both spellings read and write the same fields.
     */
    public HighlightingItem.HighlightingItemType getItemType() { return this.highlightingItemType(); }
    void setItemType(final HighlightingItem.HighlightingItemType itemType) { this.assignItemType(itemType); }
    public FieldID getFieldID() { return this.fieldID(); }
    public void setFieldID(final FieldID field) { this.assignFieldID(field); }
    public HighlightingRangeCondition getRangeCondition() { return this.highlightingRangeCondition(); }
    public void setRangeCondition(final HighlightingRangeCondition rangeCondition) { this.assignRangeCondition(rangeCondition); }
    /** The first value is the range's left endpoint. */
    public CrystalValue getFirstValue() { return this.leftEndpoint(); }
    public CrystalValue getLeftEndpoint() { return this.leftEndpoint(); }
    /**
     * setValue writes firstValue, which is the field read by getFirstValue and getLeftEndpoint.
     */
    public void setValue(final CrystalValue value) { this.assignFirstValue(value); }
    /** The second value is the range's right endpoint. */
    public CrystalValue getSecondValue() { return this.rightEndpoint(); }
    public CrystalValue getRightEndpoint() { return this.rightEndpoint(); }
    public void setSecondValue(final CrystalValue secondValue) { this.assignSecondValue(secondValue); }
    public Color getBackgroundColour() { return this.backgroundColour(); }
    public void setBackgroundColour(final Color backgroundColour) { this.assignBackgroundColour(backgroundColour); }
    public HighlightingBorderStyle getBorderStyle() { return this.highlightingBorderStyle(); }
    public void setBorderStyle(final HighlightingBorderStyle borderStyle) { this.assignBorderStyle(borderStyle); }
    public Color getForegroundColour() { return this.foregroundColour(); }
    public void setForegroundColour(final Color foregroundColour) { this.assignForegroundColour(foregroundColour); }
    public HighlightingFontStyle getFontStyle() { return this.highlightingFontStyle(); }
    public void setFontStyle(final HighlightingFontStyle fontStyle) { this.assignFontStyle(fontStyle); }
    public ColourOptions getBackgroundOption() { return this.backgroundOption(); }
    public void setBackgroundOption(final ColourOptions backgroundOption) { this.assignBackgroundOption(backgroundOption); }
    public ColourOptions getForegroundOption() { return this.foregroundOption(); }
    public void setForegroundOption(final ColourOptions foregroundOption) { this.assignForegroundOption(foregroundOption); }

    /**
     * Three shared options for codes 0 to 2. The public constructor can create more instances, and
     * the identity tests in matches treat those as different from the shared ones even when the
     * code is equal.
     */
    public static final class ColourOptions
    {
        public static final int DEFAULT_COLOUR_CODE = 0;
        public static final int NO_COLOUR_CODE = 1;
        public static final int CUSTOM_COLOUR_CODE = 2;
        public static final ColourOptions DEFAULT_COLOUR;
        public static final ColourOptions NO_COLOUR;
        public static final ColourOptions CUSTOM_COLOUR;
        private final int optionCode;
        
        /**
         * The code is stored without any range check.
         */
        public ColourOptions(final int code) {
            super();
            this.optionCode = code;
        }
        
        public int code() {
            return this.optionCode;
        }

        public int getCode() {
            return this.optionCode;
        }

        /** Code 0: automatic colour. */
        public static final ColourOptions DEFAULT;
        /** Code 1: no colour. */
        public static final ColourOptions NONE;
        /** Code 2: the given colour. */
        public static final ColourOptions CUSTOM;
        
        static {
            DEFAULT_COLOUR = new ColourOptions(0);
            NO_COLOUR = new ColourOptions(1);
            CUSTOM_COLOUR = new ColourOptions(2);
            // DEFAULT, NONE and CUSTOM are the same three objects under other names, so either
            // name passes the identity tests in matches.
            DEFAULT = DEFAULT_COLOUR;
            NONE = NO_COLOUR;
            CUSTOM = CUSTOM_COLOUR;
        }
    }
}
