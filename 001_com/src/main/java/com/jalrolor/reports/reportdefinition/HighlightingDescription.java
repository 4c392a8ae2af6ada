package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;

/**
 * Highlighting settings in which a null field means "not set". Instances also serve as match
 * patterns in a(HighlightingDescription, IFieldManager).
 */
public final class HighlightingDescription
{
    private FieldID case_;
    private HighlightingRangeCondition int_;
    private CrystalValue byte_;
    private CrystalValue secondValue;
    private HighlightingBorderStyle else_;
    private HighlightingFontStyle for_;
    private ColourOptions new_;
    private ColourOptions char_;
    private Color do_;
    private Color if_;
    private HighlightingItem.HighlightingItemType try_;
    
    /**
     * Both colour options start as ColourOptions.int_, and border and font start at their
     * defaults. Every other field stays null, as in case_().
     */
    public static HighlightingDescription do_() {
        final HighlightingDescription highlightingDescription = new HighlightingDescription();
        highlightingDescription.assignForegroundOption(ColourOptions.int_);
        highlightingDescription.if__4(ColourOptions.int_);
        highlightingDescription.assignBorderStyle(HighlightingBorderStyle.else_);
        highlightingDescription.assignFontStyle(HighlightingFontStyle.else_);
        return highlightingDescription;
    }
    
    public static HighlightingDescription case_() {
        return new HighlightingDescription();
    }
    
    HighlightingDescription() {
        super();
        this.case_ = null;
        this.int_ = null;
        this.byte_ = null;
        this.secondValue = null;
        this.else_ = null;
        this.for_ = null;
        this.new_ = null;
        this.char_ = null;
        this.do_ = null;
        this.if_ = null;
        this.try_ = null;
    }
    
    /**
     * Copies every field by reference except try_, which stays null.
     */
    public HighlightingDescription(final HighlightingDescription highlightingDescription) {
        super();
        this.case_ = null;
        this.int_ = null;
        this.byte_ = null;
        this.secondValue = null;
        this.else_ = null;
        this.for_ = null;
        this.new_ = null;
        this.char_ = null;
        this.do_ = null;
        this.if_ = null;
        this.try_ = null;
        this.case_ = highlightingDescription.case_;
        this.int_ = highlightingDescription.int_;
        this.byte_ = highlightingDescription.byte_;
        this.secondValue = highlightingDescription.secondValue;
        this.else_ = highlightingDescription.else_;
        this.for_ = highlightingDescription.for_;
        this.new_ = highlightingDescription.new_;
        this.char_ = highlightingDescription.char_;
        this.do_ = highlightingDescription.do_;
        this.if_ = highlightingDescription.if_;
    }
    
    /**
     * Overlay: only the argument's non-null fields overwrite this object, so a merge can never
     * clear a field. try_ is left as it is.
     */
    public void merge(final HighlightingDescription highlightingDescription) {
        if (highlightingDescription.case_ != null) {
            this.case_ = highlightingDescription.case_;
        }
        if (highlightingDescription.int_ != null) {
            this.int_ = highlightingDescription.int_;
        }
        if (highlightingDescription.byte_ != null) {
            this.byte_ = highlightingDescription.byte_;
        }
        if (highlightingDescription.secondValue != null) {
            this.secondValue = highlightingDescription.secondValue;
        }
        if (highlightingDescription.else_ != null) {
            this.else_ = highlightingDescription.else_;
        }
        if (highlightingDescription.for_ != null) {
            this.for_ = highlightingDescription.for_;
        }
        if (highlightingDescription.new_ != null) {
            this.new_ = highlightingDescription.new_;
        }
        if (highlightingDescription.char_ != null) {
            this.char_ = highlightingDescription.char_;
        }
        if (highlightingDescription.do_ != null) {
            this.do_ = highlightingDescription.do_;
        }
        if (highlightingDescription.if_ != null) {
            this.if_ = highlightingDescription.if_;
        }
    }
    
    /**
     * Null fields of the argument are wildcards. Example: a pattern with only a border style
     * matches any description that has the same border instance. The field is compared through the
     * field manager's result by identity, and the range condition, options and styles by identity
     * too. The values are compared with equals().
     */
    public boolean matches(final HighlightingDescription highlightingDescription, final IFieldManager fieldManager) {
        if (highlightingDescription == null || fieldManager == null) {
            return false;
        }
        if (highlightingDescription.case_ != null) {
            if (this.case_ == null) {
                return false;
            }
            if (fieldManager.getFieldByID(this.case_) != fieldManager.getFieldByID(highlightingDescription.case_)) {
                return false;
            }
        }
        if (highlightingDescription.int_ != null && this.int_ != highlightingDescription.int_) {
            return false;
        }
        if (highlightingDescription.byte_ != null) {
            if (this.byte_ == null) {
                return false;
            }
            if (!this.byte_.equals(highlightingDescription.byte_)) {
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
        if (highlightingDescription.char_ != null) {
            if (this.char_ == null) {
                return false;
            }
            if (this.char_ != highlightingDescription.char_) {
                return false;
            }
            // The colour is checked only when the option is ColourOptions.a; for other options a
            // matching option is enough. Two null colours match through the != test.
            if (highlightingDescription.char_ == ColourOptions.CUSTOM_COLOUR && this.if_ != highlightingDescription.if_) {
                if (this.if_ == null || highlightingDescription.if_ == null) {
                    return false;
                }
                if (!this.if_.equals(highlightingDescription.if_)) {
                    return false;
                }
            }
        }
        if (highlightingDescription.new_ != null) {
            if (this.new_ == null) {
                return false;
            }
            if (this.new_ != highlightingDescription.new_) {
                return false;
            }
            if (highlightingDescription.new_ == ColourOptions.CUSTOM_COLOUR && this.do_ != highlightingDescription.do_) {
                if (this.do_ == null || highlightingDescription.do_ == null) {
                    return false;
                }
                if (!this.do_.equals(highlightingDescription.do_)) {
                    return false;
                }
            }
        }
        if (highlightingDescription.else_ != null && this.else_ != highlightingDescription.else_) {
            return false;
        }
        if (highlightingDescription.for_ != null && this.for_ != highlightingDescription.for_) {
            return false;
        }
        return true;
    }
    
    public HighlightingItem.HighlightingItemType new_() {
        return this.try_;
    }
    
    void assignItemType(final HighlightingItem.HighlightingItemType itemType) {
        this.try_ = itemType;
    }
    
    public FieldID fieldID() {
        return this.case_;
    }
    
    public void assignFieldID(final FieldID field) {
        this.case_ = field;
    }
    
    public HighlightingRangeCondition else_() {
        return this.int_;
    }
    
    public void assignRangeCondition(final HighlightingRangeCondition rangeCondition) {
        this.int_ = rangeCondition;
    }
    
    public CrystalValue try_() {
        return this.byte_;
    }
    
    public void assignFirstValue(final CrystalValue value) {
        this.byte_ = value;
    }
    
    public CrystalValue byte_() {
        return this.secondValue;
    }
    
    public void if_(final CrystalValue secondValue) {
        this.secondValue = secondValue;
    }
    
    public Color long_() {
        return this.do_;
    }
    
    public void assignBackgroundColour(final Color backgroundColour) {
        this.do_ = backgroundColour;
    }
    
    public HighlightingBorderStyle char_() {
        return this.else_;
    }
    
    public void assignBorderStyle(final HighlightingBorderStyle borderStyle) {
        this.else_ = borderStyle;
    }
    
    public Color goto_() {
        return this.if_;
    }
    
    public void if__2(final Color foregroundColour) {
        this.if_ = foregroundColour;
    }
    
    public HighlightingFontStyle int_() {
        return this.for_;
    }
    
    public void assignFontStyle(final HighlightingFontStyle fontStyle) {
        this.for_ = fontStyle;
    }
    
    public ColourOptions if__3() {
        return this.new_;
    }
    
    public void if__4(final ColourOptions backgroundOption) {
        this.new_ = backgroundOption;
    }
    
    public ColourOptions for_() {
        return this.char_;
    }
    
    public void assignForegroundOption(final ColourOptions foregroundOption) {
        this.char_ = foregroundOption;
    }
    
    public HighlightingItem.HighlightingItemType getItemType() { return this.new_(); }
    void setItemType(final HighlightingItem.HighlightingItemType itemType) { this.assignItemType(itemType); }
    public FieldID getFieldID() { return this.fieldID(); }
    public void setFieldID(final FieldID field) { this.assignFieldID(field); }
    public HighlightingRangeCondition getRangeCondition() { return this.else_(); }
    public void setRangeCondition(final HighlightingRangeCondition rangeCondition) { this.assignRangeCondition(rangeCondition); }
    /** The first value is the range's left endpoint. */
    public CrystalValue getFirstValue() { return this.try_(); }
    public CrystalValue getLeftEndpoint() { return this.try_(); }
    public void setValue(final CrystalValue value) { this.assignFirstValue(value); }
    /** The second value is the range's right endpoint. */
    public CrystalValue getSecondValue() { return this.byte_(); }
    public CrystalValue getRightEndpoint() { return this.byte_(); }
    public void setSecondValue(final CrystalValue secondValue) { this.if_(secondValue); }
    public Color getBackgroundColour() { return this.long_(); }
    public void setBackgroundColour(final Color backgroundColour) { this.assignBackgroundColour(backgroundColour); }
    public HighlightingBorderStyle getBorderStyle() { return this.char_(); }
    public void setBorderStyle(final HighlightingBorderStyle borderStyle) { this.assignBorderStyle(borderStyle); }
    public Color getForegroundColour() { return this.goto_(); }
    public void setForegroundColour(final Color foregroundColour) { this.if__2(foregroundColour); }
    public HighlightingFontStyle getFontStyle() { return this.int_(); }
    public void setFontStyle(final HighlightingFontStyle fontStyle) { this.assignFontStyle(fontStyle); }
    public ColourOptions getBackgroundOption() { return this.if__3(); }
    public void setBackgroundOption(final ColourOptions backgroundOption) { this.if__4(backgroundOption); }
    public ColourOptions getForegroundOption() { return this.for_(); }
    public void setForegroundOption(final ColourOptions foregroundOption) { this.assignForegroundOption(foregroundOption); }

    /**
     * The constructor is public, so an instance built with the same code is still not == the
     * shared constants and fails the identity checks in matching.
     */
    public static final class ColourOptions
    {
        public static final int do_ = 0;
        public static final int new_ = 1;
        public static final int if_ = 2;
        public static final ColourOptions int_;
        public static final ColourOptions for_;
        public static final ColourOptions CUSTOM_COLOUR;
        private final int try_;
        
        public ColourOptions(final int code) {
            super();
            this.try_ = code;
        }
        
        public int code() {
            return this.try_;
        }

        public int getCode() {
            return this.try_;
        }

        /** Code 0: automatic colour. */
        public static final ColourOptions DEFAULT;
        /** Code 1: no colour. */
        public static final ColourOptions NONE;
        /** Code 2: the given colour. */
        public static final ColourOptions CUSTOM;
        
        static {
            int_ = new ColourOptions(0);
            for_ = new ColourOptions(1);
            CUSTOM_COLOUR = new ColourOptions(2);
            DEFAULT = int_;
            NONE = for_;
            CUSTOM = CUSTOM_COLOUR;
        }
    }
}
