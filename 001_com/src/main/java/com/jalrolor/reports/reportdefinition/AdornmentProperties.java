/*
 * Holds the border and shadow formatting of a report object as named values in the
 * FormatProperties store: four side line styles, drop shadow, colours, line width, fill, padding,
 * drawing type, corner ellipse and a customize flag. Line width feeds plain fields through
 * recomputeDerivedSizes, and those fields feed getAdornmentSize, which works out how far the
 * adornment reaches past the content rectangle and caches the result until discardCachedMargins
 * clears it. Values are saved and read in two formats: a plain stream through save and load, and
 * nested TSLV records through writeRecords and readRecords. One shared default instance stands for
 * unmodified formatting.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.FillStyle;
import com.jalrolor.reports.common.enums.LineStyle;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdornmentProperties extends FormatProperties
{
    /**
     * Keys under which each value sits in the inherited store. The methods below use the same
     * words as literals, so a constant and its literals must be changed together.
     */
    public static final String leftLineStyleProperty = "leftLineStyle";
    public static final String rightLineStyleProperty = "rightLineStyle";
    public static final String topLineStyleProperty = "topLineStyle";
    public static final String bottomLineStyleProperty = "bottomLineStyle";
    public static final String tightHorizontalProperty = "tightHorizontal";
    public static final String dropShadowProperty = "dropShadow";
    public static final String foreColourProperty = "foreColour";
    public static final String backColourProperty = "backColour";
    public static final String cornerEllipseWProperty = "cornerEllipseW";
    public static final String cornerEllipseHProperty = "cornerEllipseH";    
    public static final String lineWidthProperty = "lineWidth";
    public static final String fillStyleProperty = "fillStyle";
    public static final String drawingTypeProperty = "drawingType";
    public static final String padContentRectProperty = "padContentRect";
    public static final String customizeFlagProperty = "customizeFlag";
    private static final int dropShadowExtent = 60;
    /**
     * These five fields are not in the property store; recomputeDerivedSizes fills them from
     * lineWidth, so every path that sets or copies the width must call it again.
     */
    private int lineGap;
    private int thinPenWidth;
    private int singleLineBreadth;
    private int lineSpacing;
    private int doubleLineWidth;
    /**
     * Margins from getAdornmentSize, built on first use; null means they must be computed again.
     */
    private Margins cachedMargins;
    /**
     * Shared instance returned by the static load when a read gives default values, and recognised
     * by identity in isDefaultFormat.
     */
    private static final AdornmentProperties defaultInstance = new AdornmentProperties(true);
    
    public static final Set<String> PropertyNameSet;
    static 
    {
        // Fills the default instance's margin cache now; discardCachedMargins never clears it for
        // this instance, so these margins stay fixed for its whole life.
        defaultInstance.getAdornmentSize();
        defaultInstance.initDefaults();
        
        // Names reported by getPropertyNames. Each add must return true; with assertions on, a
        // repeated name fails here.
        PropertyNameSet = new HashSet<String>();
        boolean result;
        result = AdornmentProperties.PropertyNameSet.add("leftLineStyle");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("rightLineStyle");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("topLineStyle");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("bottomLineStyle");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("tightHorizontal");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("dropShadow");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("foreColour");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("backColour");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("lineWidth");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("fillStyle");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("padContentRect");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("drawingType");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("cornerEllipseW");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("cornerEllipseH");
        assert result : "key already exists";
        result = AdornmentProperties.PropertyNameSet.add("customizeFlag");
        assert result : "key already exists";
    }
    
    /**
     * Enum-style class for how the adornment sits against the content. fromInt hands out the three
     * shared instances for 0 to 2, so callers can compare them with ==, as equals and
     * getAdornmentSize rely on.
     */
    public static final class AdornmentDrawingType
    {
        public static final int _outside = 0;
        public static final int _inside = 1;
        public static final int _line = 2;
        public static final AdornmentDrawingType outside = new AdornmentDrawingType(0);
        public static final AdornmentDrawingType inside = new AdornmentDrawingType(1);
        public static final AdornmentDrawingType line = new AdornmentDrawingType(2);
        
        private final int value;
        
        private AdornmentDrawingType(final int p_value)
        {
            super();
            this.value = p_value;
        }
        
        public static AdornmentDrawingType fromInt(final int p_value)
        {
            switch (p_value)
            {
                case 0:
                {
                    return AdornmentDrawingType.outside;
                }
                case 1:
                {
                    return AdornmentDrawingType.inside;
                }
                case 2:
                {
                    return AdornmentDrawingType.line;
                }
                default:
                {
                    // With assertions off, an out-of-range value yields a fresh instance that is
                    // == to none of the shared ones, prints as "?", and matches no case in
                    // getAdornmentSize.
                    assert false;
                    return new AdornmentDrawingType(p_value);
                }
            }
        }
        
        /**
         * True for 0, 1 and 2, the values fromInt maps to shared instances.
         */
        public static boolean isValidValue(final int p_value)
        {
            return p_value >= 0 && p_value <= 2;
        }
        
        public int value()
        {
            return this.value;
        }
        
        @Override
        public String toString()
        {
            switch (this.value)
            {
                case 0:
                {
                    return "outside";
                }
                case 1:
                {
                    return "inside";
                }
                case 2:
                {
                    return "line";
                }
                default:
                {
                    return "?";
                }
            }
        }
    }
    
    /**
     * Same as passing true: every value in the store is set to its default.
     */
    public AdornmentProperties()
    {
        this(true);
    }
    
    /**
     * With p_default false the store is left as the superclass builds it; newInstance uses that
     * path. With true, lines are style 0, the fore colour is black, there is no back colour, width
     * is 20, fill style is 1, padding is on, drawing type is outside, the corner is zero and the
     * flag is 0. The drop shadow and tight horizontal values are not set here.
     */
    public AdornmentProperties(final boolean p_default)
    {
        super();
        this.cachedMargins = null;
        if (p_default)
        {
            this.setIntValue("leftLineStyle", 0);
            this.setIntValue("rightLineStyle", 0);
            this.setIntValue("topLineStyle", 0);
            this.setIntValue("bottomLineStyle", 0);
            this.setForeColour(Color.black);
            this.setColourValue("backColour", (Color) null);
            // Goes through setLineWidth so the derived sizes are filled from the start, 20 giving
            // a gap of 20 and a double line of 60.
            this.setLineWidth(20);
            this.setIntValue("fillStyle", 1);
            this.setBooleanValue("padContentRect", true);
            this.setIntValue("drawingType", 0);
            this.setCornerEllipse(TwipSize.ZERO_SIZE);
            this.setCustomizeFlag(0);
        }
    }
    
    /**
     * copyFrom fills only the store, so the derived sizes are rebuilt after it; the margin cache
     * starts empty and is built on first use.
     */
    public AdornmentProperties(final AdornmentProperties p_source)
    {
        super();
        this.cachedMargins = null;
        this.copyFrom(p_source);
        this.recomputeDerivedSizes();
    }
    
    /**
     * Starts from a full copy of p_baseProperties, then sets each chosen side to style 0, turns
     * the shadow off or clears the back colour. Line width is untouched, so the derived sizes from
     * the copy stay right, and the empty cache makes the next margin request reflect the removals.
     */
    public AdornmentProperties(final boolean p_removeLeftLine, final boolean p_removeRightLine, final boolean p_removeTopLine, final boolean p_removeBottomLine, final boolean p_removeShadow, final boolean p_removeBackgroundColor, final AdornmentProperties p_baseProperties)
    {
        this(p_baseProperties);
        if (p_removeLeftLine)
        {
            this.setIntValue("leftLineStyle", 0);
        }
        if (p_removeRightLine)
        {
            this.setIntValue("rightLineStyle", 0);
        }
        if (p_removeTopLine)
        {
            this.setIntValue("topLineStyle", 0);
        }
        if (p_removeBottomLine)
        {
            this.setIntValue("bottomLineStyle", 0);
        }
        if (p_removeShadow)
        {
            this.setBooleanValue("dropShadow", false);
        }
        if (p_removeBackgroundColor)
        {
            this.setColourValue("backColour", (Color) null);
        }
    }
    
    @Override
    final Set<String> getPropertyNames()
    {
        return AdornmentProperties.PropertyNameSet;
    }
    
    @Override
    boolean applyAttributes(final Collection p_leftOvers, final ReportDefinition p_reportContext, final ReportObject p_objectToRedraw)
    {
        if (super.applyAttributes(p_leftOvers, p_reportContext, p_objectToRedraw))
        {
            this.recomputeDerivedSizes();
            this.discardCachedMargins();
            return true;
        }
        return false;
    }
    
    @Override
    public FormatPropertyType getPropertyValueType(final String p_name)
    {
        if (p_name.equals("leftLineStyle") || p_name.equals("rightLineStyle") || p_name.equals("topLineStyle") || p_name.equals("bottomLineStyle") || p_name.equals("lineWidth") || p_name.equals("fillStyle") || p_name.equals("drawingType") || p_name.equals("cornerEllipseW") || p_name.equals("cornerEllipseH") || p_name.equals("customizeFlag"))
        {
            return FormatPropertyType.INTEGER;
        }
        if (p_name.equals("dropShadow") || p_name.equals("tightHorizontal") || p_name.equals("padContentRect"))
        {
            return FormatPropertyType.BOOLEAN;
        }
        if (p_name.equals("foreColour") || p_name.equals("backColour"))
        {
            return FormatPropertyType.COLOUR;
        }
        return FormatPropertyType.UNKNOWN;
    }
    
    /**
     * For width 20: pen 20, gap 20, single 20, spacing 20 + 20 = 40, double 20 + 40 = 60. For
     * width 0 the gap falls back to 20, so the spacing is 20 and the double line is 20. A negative
     * width also gets a gap of 20.
     */
    private void recomputeDerivedSizes()
    {
        this.thinPenWidth = this.getLineWidth();
        this.lineGap = ((this.thinPenWidth > 0) ? this.thinPenWidth : 20);
        this.singleLineBreadth = this.thinPenWidth;
        this.lineSpacing = this.lineGap + this.thinPenWidth;
        this.doubleLineWidth = this.singleLineBreadth + this.lineSpacing;
    }
    
    public LineStyle getLeftLineStyle()
    {
        return LineStyle.fromInt(this.getIntValue("leftLineStyle"));
    }
    
    /**
     * Writes through withIntValue and returns its result, so callers must use the returned object.
     */
    AdornmentProperties setLeftLineStyle(final LineStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("leftLineStyle", p_style.value());
    }
    
    public LineStyle getRightLineStyle()
    {
        return LineStyle.fromInt(this.getIntValue("rightLineStyle"));
    }
    
    AdornmentProperties setRightLineStyle(final LineStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("rightLineStyle", p_style.value());
    }
    
    public LineStyle getTopLineStyle()
    {
        return LineStyle.fromInt(this.getIntValue("topLineStyle"));
    }
    
    AdornmentProperties setTopLineStyle(final LineStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("topLineStyle", p_style.value());
    }
    
    public LineStyle getBottomLineStyle()
    {
        return LineStyle.fromInt(this.getIntValue("bottomLineStyle"));
    }
    
    AdornmentProperties setBottomLineStyle(final LineStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("bottomLineStyle", p_style.value());
    }
    
    public boolean isTightHorizontal()
    {
        return this.getBooleanValue("tightHorizontal");
    }
    
    AdornmentProperties setTightHorizontal(final boolean p_tightHorizontal)
    {
        return (AdornmentProperties)this.withBooleanValue("tightHorizontal", p_tightHorizontal);
    }
    
    public boolean hasDropShadow()
    {
        return this.getBooleanValue("dropShadow");
    }
    
    AdornmentProperties setDropShadow(final boolean p_dropShadow)
    {
        return (AdornmentProperties)this.withBooleanValue("dropShadow", p_dropShadow);
    }
    
    public Color getForeColour()
    {
        return this.getColourValue("foreColour");
    }
    
    /**
     * Rejects null, so a fore colour is always present; equals, hashCode and copyStateFrom call
     * equals or hashCode on it without a null check.
     */
    private void setForeColour(final Color p_foreColour)
    {
        if (p_foreColour != null)
        {
            this.setColourValue("foreColour", p_foreColour);
            return;
        }
        throw new IllegalArgumentException("ForeColour: null");
    }
    
    /**
     * Same store call as setTopLineStyle, under another name; withLeftLineStyle below mirrors
     * setLeftLineStyle the same way.
     */
    AdornmentProperties withTopLineStyle(final LineStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("topLineStyle", p_style.value());
    }

    AdornmentProperties withLeftLineStyle(final LineStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("leftLineStyle", p_style.value());
    }

    AdornmentProperties withForeColour(final Color p_foreColour)
    {
        if (p_foreColour != null)
        {
            return (AdornmentProperties)this.withColourValue("foreColour", p_foreColour);
        }
        throw new IllegalArgumentException("ForeColour: null");
    }
    
    public Color getBackColour()
    {
        return this.getColourValue("backColour");
    }
    
    /**
     * Accepts null, which leaves the object with no back colour; equals and hashCode handle that
     * case.
     */
    AdornmentProperties withBackColour(final Color p_backColour)
    {
        return (AdornmentProperties)this.withColourValue("backColour", p_backColour);
    }
    
    public int getLineWidth()
    {
        return this.getIntValue("lineWidth");
    }
    
    /**
     * Private in-place setter used while building and loading; it rebuilds the derived sizes, but
     * it does not drop cached margins.
     */
    private void setLineWidth(final int p_lineWidth)
    {
        this.setIntValue("lineWidth", p_lineWidth);
        this.recomputeDerivedSizes();
    }
    
    /**
     * The derived sizes are rebuilt on the returned object, because the store call does not touch
     * them.
     */
    AdornmentProperties withLineWidth(final int p_lineWidth)
    {
        final AdornmentProperties result = (AdornmentProperties)this.withIntValue("lineWidth", p_lineWidth);
        result.recomputeDerivedSizes();
        return result;
    }
    
    public FillStyle getFillStyle()
    {
        return FillStyle.fromInt(this.getIntValue("fillStyle"));
    }
    
    AdornmentProperties withFillStyle(final FillStyle p_style)
    {
        return (AdornmentProperties)this.withIntValue("fillStyle", p_style.value());
    }
    
    public boolean mustPadContentRect()
    {
        return this.getBooleanValue("padContentRect");
    }
    
    AdornmentProperties withPadContentRect(final boolean p_padContentRect)
    {
        return (AdornmentProperties)this.withBooleanValue("padContentRect", p_padContentRect);
    }
    
    public AdornmentDrawingType getDrawingType()
    {
        return AdornmentDrawingType.fromInt(this.getIntValue("drawingType"));
    }
    
    AdornmentProperties withDrawingType(final AdornmentDrawingType p_drawingType)
    {
        return (AdornmentProperties)this.withIntValue("drawingType", p_drawingType.value());
    }
    
    public int getCustomizeFlag()
    {
        return this.getIntValue("customizeFlag");
    }
    
    /**
     * Calls withIntValue and does not use its return value.
     */
    void setCustomizeFlag(final int p_customizeFlag)
    {
        this.withIntValue("customizeFlag", p_customizeFlag);
    }
    
    /**
     * Builds a new TwipSize from the two stored ints on each call.
     */
    public TwipSize getCornerEllipse()
    {
        return new TwipSize(this.getIntValue("cornerEllipseW"), this.getIntValue("cornerEllipseH"));
    }
    
    private void setCornerEllipse(final TwipSize p_cornerEllipse)
    {
        this.setIntValue("cornerEllipseW", p_cornerEllipse.cx);
        this.setIntValue("cornerEllipseH", p_cornerEllipse.cy);
    }
    
    AdornmentProperties withCornerEllipse(final TwipSize p_cornerEllipse)
    {
        // The height is set on the object returned for the width, so both values end up on the
        // same result.
        return (AdornmentProperties)((AdornmentProperties)this.withIntValue("cornerEllipseW", p_cornerEllipse.cx)).withIntValue("cornerEllipseH", p_cornerEllipse.cy);
    }
    
    public int getLineGap()
    {
        return this.lineGap;
    }
    
    public int getDoubleLineWidth()
    {
        return this.doubleLineWidth;
    }
    
    /**
     * Fixed at 60 whether or not the shadow is on; getAdornmentSize uses the same amount.
     */
    public int getDropShadowWidth()
    {
        return 60;
    }
    
    public int getDropShadowHeight()
    {
        return 60;
    }
    
    /**
     * Widest right edge the code allows: a double line, one gap and the shadow. At width 20 that
     * is 60 + 20 + 60 = 140.
     */
    public int getMaximumRightAdornmentWidth()
    {
        return this.getDoubleLineWidth() + this.getLineGap() + this.getDropShadowWidth();
    }
    
    /**
     * Like the right side but without the shadow; at width 20 it is 60 + 20 = 80.
     */
    public int getMaximumLeftAdornmentWidth()
    {
        return this.getDoubleLineWidth() + this.getLineGap();
    }
    
    /**
     * Returns the cached Margins once built. The cache is cleared only by discardCachedMargins,
     * which applyAttributes calls; the setters here leave it in place, so a caller that changes
     * values directly must discard it before asking again.
     */
    public Margins getAdornmentSize()
    {
        if (this.cachedMargins != null)
        {
            return this.cachedMargins;
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        final AdornmentDrawingType drawingType = this.getDrawingType();
        final LineStyle leftLine = this.getLeftLineStyle();
        final LineStyle rightLine = this.getRightLineStyle();
        final LineStyle topLine = this.getTopLineStyle();
        final LineStyle bottomLine = this.getBottomLineStyle();
        final boolean dropShadow = this.hasDropShadow();
        // Outside (0) adds each side's line width and, with padding on, one gap per drawn side.
        // Inside (1) only subtracts the gap, giving negative margins that shrink the rectangle.
        // Line (2) swaps opposite sides, so the left margin takes the right line's width. A value
        // matching no case leaves all four at zero.
        switch (drawingType.value())
        {
            case 0:
            {
                left += this.getLineStyleWidth(leftLine);
                right += this.getLineStyleWidth(rightLine);
                top += this.getLineStyleWidth(topLine);
                bottom += this.getLineStyleWidth(bottomLine);
                if (this.mustPadContentRect())
                {
                    if (leftLine != LineStyle.noLine)
                    {
                        left += this.lineGap;
                    }
                    if (topLine != LineStyle.noLine)
                    {
                        top += this.lineGap;
                    }
                    // A shadow pads right and bottom even when those sides draw no line. Example:
                    // outside, padding on, all four lines of style 1, width 20: each side is 20 +
                    // 20 = 40, then the shadow makes right and bottom 100.
                    if (rightLine != LineStyle.noLine || dropShadow)
                    {
                        right += this.lineGap;
                    }
                    if (bottomLine != LineStyle.noLine || dropShadow)
                    {
                        bottom += this.lineGap;
                    }
                    break;
                }
                break;
            }
            case 1:
            {
                if (this.mustPadContentRect())
                {
                    if (leftLine != LineStyle.noLine)
                    {
                        left -= this.lineGap;
                    }
                    if (topLine != LineStyle.noLine)
                    {
                        top -= this.lineGap;
                    }
                    if (rightLine != LineStyle.noLine || dropShadow)
                    {
                        right -= this.lineGap;
                    }
                    if (bottomLine != LineStyle.noLine || dropShadow)
                    {
                        bottom -= this.lineGap;
                    }
                    break;
                }
                break;
            }
            case 2:
            {
                left += this.getLineStyleWidth(rightLine);
                right += this.getLineStyleWidth(leftLine);
                top += this.getLineStyleWidth(bottomLine);
                bottom += this.getLineStyleWidth(topLine);
                break;
            }
        }
        // Applied after every drawing type, so even inside adornments grow by 60 on the right and
        // bottom when shadowed.
        if (dropShadow)
        {
            right += 60;
            bottom += 60;
        }
        return this.cachedMargins = new Margins(left, right, top, bottom);
    }
    
    /**
     * Moves each edge outward by its margin; negative margins move it inward. Content (100, 100,
     * 500, 300) with margins 40, 100, 40, 100 gives (60, 60, 600, 400).
     */
    public TwipRect calcFullRect(final TwipRect p_rectContentsInclusive)
    {
        TwipRect fullRect = p_rectContentsInclusive;
        final Margins adornmentMargins = this.getAdornmentSize();
        final int left = adornmentMargins.getLeft();
        final int right = adornmentMargins.getRight();
        final int top = adornmentMargins.getTop();
        final int bottom = adornmentMargins.getBottom();
        // When all four margins are zero the caller gets back the same TwipRect object.
        if (left != 0 || right != 0 || top != 0 || bottom != 0)
        {
            fullRect = new TwipRect(fullRect.left - left, fullRect.top - top, fullRect.right + right, fullRect.bottom + bottom);
        }
        return fullRect;
    }
    
    /**
     * Does nothing for the shared default instance, whose margins were fixed in the static block.
     */
    public void discardCachedMargins()
    {
        if (this.isDefaultFormat())
        {
            return;
        }
        this.cachedMargins = null;
    }
    
    /**
     * Styles 1, 3 and 4 take the single breadth, style 2 the double width, and any other value
     * takes no space. At width 20, styles 1, 3 and 4 take 20 and style 2 takes 60.
     */
    private int getLineStyleWidth(final LineStyle p_lineStyle)
    {
        switch (p_lineStyle.value())
        {
            case 1:
            case 3:
            case 4:
            {
                return this.singleLineBreadth;
            }
            case 2:
            {
                return this.doubleLineWidth;
            }
            default:
            {
                return 0;
            }
        }
    }
    
    public FormatFormulaFieldDefinition getLeftLineStyleFormula()
    {
        return this.getFormulaFieldDefinition("leftLineStyle");
    }
    
    /**
     * The formula setters change this object directly and return it, so the result is always the
     * receiver.
     */
    AdornmentProperties withLeftLineStyleFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("leftLineStyle", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getRightLineStyleFormula()
    {
        return this.getFormulaFieldDefinition("rightLineStyle");
    }
    
    AdornmentProperties withRightLineStyleFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("rightLineStyle", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getTopLineStyleFormula()
    {
        return this.getFormulaFieldDefinition("topLineStyle");
    }
    
    AdornmentProperties withTopLineStyleFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("topLineStyle", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getBottomLineStyleFormula()
    {
        return this.getFormulaFieldDefinition("bottomLineStyle");
    }
    
    AdornmentProperties withBottomLineStyleFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("bottomLineStyle", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getTightHorizontalFormula()
    {
        return this.getFormulaFieldDefinition("tightHorizontal");
    }
    
    AdornmentProperties withTightHorizontalFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("tightHorizontal", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getDropShadowFormula()
    {
        return this.getFormulaFieldDefinition("dropShadow");
    }
    
    AdornmentProperties withDropShadowFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("dropShadow", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getForeColourFormula()
    {
        return this.getFormulaFieldDefinition("foreColour");
    }
    
    AdornmentProperties withForeColourFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("foreColour", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getBackColourFormula()
    {
        return this.getFormulaFieldDefinition("backColour");
    }
    
    AdornmentProperties withBackColourFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("backColour", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getLineWidthFormula()
    {
        return this.getFormulaFieldDefinition("lineWidth");
    }
    
    AdornmentProperties withLineWidthFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("lineWidth", p_formula); return this;
    }
    
    public FormatFormulaFieldDefinition getFillStyleFormula()
    {
        return this.getFormulaFieldDefinition("fillStyle");
    }
    
    AdornmentProperties withFillStyleFormula(final FormatFormulaFieldDefinition p_formula)
    {
        this.setFormulaFieldDefinition("fillStyle", p_formula); return this;
    }
    
    @Override
    public FormatProperties getCurrentFormatProperties(final IFetchFieldValues p_valueFetcher) throws FieldFetchException
    {
        // The superclass may hand back this object or another one. Only another one needs its
        // derived sizes rebuilt; this object already holds current values.
        final AdornmentProperties fp = (AdornmentProperties)super.getCurrentFormatProperties(p_valueFetcher);
        if (fp != this)
        {
            fp.recomputeDerivedSizes();
        }
        return fp;
    }
    
    public AdornmentProperties getCurrentAdornmentProperties(final IFetchFieldValues p_valueFetcher) throws FieldFetchException
    {
        return (AdornmentProperties)this.getCurrentFormatProperties(p_valueFetcher);
    }
    
    @Override
    FormatProperties newInstance(final boolean p_defaultValues)
    {
        return new AdornmentProperties(p_defaultValues);
    }
    
    /**
     * Records which values differ from p_fp as bits, whose order matches the names array in
     * isPropertyChanged. Bit 0x20 is never set and padding, drawing type, corner and flag are not
     * tracked. If only the width and shadow differ, the flags are 0x40 | 0x200 = 0x240.
     */
    @Override
    void copyStateFrom(final FormatProperties p_fp)
    {
        final AdornmentProperties ap = (AdornmentProperties)p_fp;
        int changeFlags = 0;
        if (this.getLeftLineStyle() != ap.getLeftLineStyle())
        {
            changeFlags |= 0x1;
        }
        if (this.getRightLineStyle() != ap.getRightLineStyle())
        {
            changeFlags |= 0x2;
        }
        if (this.getTopLineStyle() != ap.getTopLineStyle())
        {
            changeFlags |= 0x4;
        }
        if (this.getBottomLineStyle() != ap.getBottomLineStyle())
        {
            changeFlags |= 0x8;
        }
        if (this.isTightHorizontal() != ap.isTightHorizontal())
        {
            changeFlags |= 0x10;
        }
        if (this.hasDropShadow() != ap.hasDropShadow())
        {
            changeFlags |= 0x40;
        }
        if (!this.getForeColour().equals(ap.getForeColour()))
        {
            changeFlags |= 0x80;
        }
        // The back colour may be null, so a change is a null mismatch or, when both are set,
        // unequal colours.
        if ((this.getBackColour() == null) != (ap.getBackColour() == null) || (this.getBackColour() != null && !this.getBackColour().equals(ap.getBackColour())))
        {
            changeFlags |= 0x100;
        }
        if (this.getLineWidth() != ap.getLineWidth())
        {
            changeFlags |= 0x200;
        }
        if (this.getFillStyle() != ap.getFillStyle())
        {
            changeFlags |= 0x400;
        }
        this.setChangeFlags(changeFlags);
    }
    
    /**
     * Whether copyStateFrom found this property changed; the bits are the ones it sets. Names
     * it sets no bit for are never changed.
     */
    boolean isPropertyChanged(final String p_name)
    {
        // Array index equals bit position, and the null at index 5 keeps the later names aligned
        // with the skipped 0x20 bit. For "lineWidth", index 9 gives the mask 1 << 9 = 0x200.
        final String[] names = { "leftLineStyle", "rightLineStyle", "topLineStyle", "bottomLineStyle", "tightHorizontal", null, "dropShadow", "foreColour", "backColour", "lineWidth", "fillStyle" };
        for (int i = 0; i < names.length; ++i)
        {
            if (names[i] != null && names[i].equals(p_name))
            {
                return (this.getChangeFlags() & (1 << i)) != 0;
            }
        }
        return false;
    }
    
    boolean hasBorderOrShadowChanges()
    {
        // Counts only top and bottom line styles, the shadow and the width; changes to the left or
        // right style alone return false.
        return this.isPropertyChanged("topLineStyle") || this.isPropertyChanged("bottomLineStyle") || this.isPropertyChanged("dropShadow") || this.isPropertyChanged("lineWidth");
    }
    
    void writeRecords(final ITslvOutputRecordArchive p_archiveOut, final ReportDefinition p_reportContext) throws SaveLoadException, ArchiveException
    {
        // Writes an inner record of values nested inside an outer record that also carries the
        // formulas. The field order must match readRecords exactly.
        p_archiveOut.startRecord(237, 1792, 2);
        p_archiveOut.startRecord(236, 1792, 1);
        p_archiveOut.writeTag(this.getLeftLineStyle().value());
        p_archiveOut.writeTag(this.getRightLineStyle().value());
        p_archiveOut.writeTag(this.getTopLineStyle().value());
        p_archiveOut.writeTag(this.getBottomLineStyle().value());
        p_archiveOut.storeBoolean(this.isTightHorizontal());
        // Placeholder boolean in the sixth slot; readRecords reads it and discards it.
        p_archiveOut.storeBoolean(false);
        p_archiveOut.storeBoolean(this.hasDropShadow());
        p_archiveOut.storeColor(this.getForeColour());
        p_archiveOut.storeColor(this.getBackColour());
        p_archiveOut.writeTag(this.getLineWidth());
        p_archiveOut.writeTag(this.getFillStyle().value());
        p_archiveOut.storeBoolean(this.mustPadContentRect());
        p_archiveOut.writeTag(this.getDrawingType().value());
        this.getCornerEllipse().store(p_archiveOut);
        p_archiveOut.writeTag(this.getCustomizeFlag());
        p_archiveOut.endRecord();
        // The report's field manager must be a FieldDefinitionArchiver, otherwise the cast throws
        // ClassCastException.
        final FieldDefinitionArchiver fda = (FieldDefinitionArchiver)p_reportContext.getFieldManager();
        fda.saveFieldDefinition(this.getLeftLineStyleFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getRightLineStyleFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getTopLineStyleFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getBottomLineStyleFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getTightHorizontalFormula(), p_archiveOut);
        // Placeholder formula in the slot paired with the placeholder boolean; readRecords reads
        // it and discards it.
        fda.saveFieldDefinition(null, p_archiveOut);
        fda.saveFieldDefinition(this.getDropShadowFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getForeColourFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getBackColourFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getLineWidthFormula(), p_archiveOut);
        fda.saveFieldDefinition(this.getFillStyleFormula(), p_archiveOut);
        // Closes the outer record, after the formulas that follow the inner one.
        p_archiveOut.endRecord();
    }
    
    /**
     * Stream format with no placeholder slots, unlike writeRecords; load must read the fields in
     * this same order.
     */
    @Override
    void save(final IOutputArchive p_archive) throws SaveLoadException, ArchiveException
    {
        p_archive.writeTag(this.getLeftLineStyle().value());
        p_archive.writeTag(this.getRightLineStyle().value());
        p_archive.writeTag(this.getTopLineStyle().value());
        p_archive.writeTag(this.getBottomLineStyle().value());
        p_archive.storeBoolean(this.isTightHorizontal());
        p_archive.storeBoolean(this.hasDropShadow());
        p_archive.storeColor(this.getForeColour());
        p_archive.storeColor(this.getBackColour());
        p_archive.writeTag(this.getLineWidth());
        p_archive.writeTag(this.getFillStyle().value());
        p_archive.storeBoolean(this.mustPadContentRect());
        p_archive.writeTag(this.getDrawingType().value());
        this.getCornerEllipse().saveContentsIn(p_archive);
        p_archive.writeTag(this.getCustomizeFlag());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getLeftLineStyleFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getRightLineStyleFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getTopLineStyleFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getBottomLineStyleFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getTightHorizontalFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getDropShadowFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getForeColourFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getBackColourFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getLineWidthFormula());
        FormulaFieldDefinition.writeDefinition(p_archive, this.getFillStyleFormula());
    }
    
    @Override
    void load(final IInputArchive p_archive, final IFieldManager p_fieldMgr) throws SaveLoadException, ArchiveException
    {
        // Each style passes through LineStyle.fromInt before its int is stored.
        this.setIntValue("leftLineStyle", LineStyle.fromInt(p_archive.readLength()).value());
        this.setIntValue("rightLineStyle", LineStyle.fromInt(p_archive.readLength()).value());
        this.setIntValue("topLineStyle", LineStyle.fromInt(p_archive.readLength()).value());
        this.setIntValue("bottomLineStyle", LineStyle.fromInt(p_archive.readLength()).value());
        this.setBooleanValue("tightHorizontal", p_archive.loadBoolean());
        this.setBooleanValue("dropShadow", p_archive.loadBoolean());
        // A null colour from the stream throws IllegalArgumentException here; readRecords swaps in
        // black instead.
        this.setForeColour(p_archive.loadColor());
        this.setColourValue("backColour", p_archive.loadColor());
        // setLineWidth rebuilds the derived sizes, so a loaded object measures correctly without a
        // further call.
        this.setLineWidth(p_archive.readLength());
        this.setIntValue("fillStyle", FillStyle.fromInt(p_archive.readLength()).value());
        this.setBooleanValue("padContentRect", p_archive.loadBoolean());
        this.setIntValue("drawingType", AdornmentDrawingType.fromInt(p_archive.readLength()).value());
        this.setCornerEllipse(TwipSize.LoadFrom(p_archive));
        this.setCustomizeFlag(p_archive.readLength());
        this.setFormulaFieldDefinition("leftLineStyle", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("rightLineStyle", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("topLineStyle", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("bottomLineStyle", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("tightHorizontal", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("dropShadow", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("foreColour", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("backColour", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("lineWidth", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
        this.setFormulaFieldDefinition("fillStyle", (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(p_archive, p_fieldMgr, null));
    }
    
    /**
     * Starts from defaults so fields absent from older records keep default values.
     */
    static AdornmentProperties load(final ITslvInputRecordArchive p_archiveIn, final ReportDefinition p_reportContext) throws SaveLoadException, ArchiveException
    {
        final AdornmentProperties result = new AdornmentProperties();
        // Equality is tested only when no formula was read. A match returns the shared instance
        // instead of the new object, so isDefaultFormat is true for it and its margins cannot be
        // discarded.
        if (!result.readRecords(p_archiveIn, p_reportContext) && result.equals(AdornmentProperties.defaultInstance))
        {
            return AdornmentProperties.defaultInstance;
        }
        return result;
    }
    
    @Override
    public boolean isDefaultFormat()
    {
        // Identity test: an equal but separate object is not the default format.
        return this == AdornmentProperties.defaultInstance;
    }
    
    final boolean readRecords(final ITslvInputRecordArchive p_archiveIn, final ReportDefinition p_reportContext) throws SaveLoadException, ArchiveException
    {
        // Opens the same two nested records that writeRecords writes.
        p_archiveIn.startRecord(237, 1792, 101);
        p_archiveIn.startRecord(236, 1792, 101);
        this.setIntValue("leftLineStyle", LineStyle.fromInt(p_archiveIn.readLength()).value());
        this.setIntValue("rightLineStyle", LineStyle.fromInt(p_archiveIn.readLength()).value());
        this.setIntValue("topLineStyle", LineStyle.fromInt(p_archiveIn.readLength()).value());
        this.setIntValue("bottomLineStyle", LineStyle.fromInt(p_archiveIn.readLength()).value());
        this.setBooleanValue("tightHorizontal", p_archiveIn.loadBoolean());
        // Reads and discards the placeholder boolean.
        p_archiveIn.loadBoolean();
        this.setBooleanValue("dropShadow", p_archiveIn.loadBoolean());
        // A missing fore colour becomes black, because setForeColour rejects null.
        Color fg = p_archiveIn.loadColor();
        if (fg == null)
        {
            fg = Color.black;
        }
        this.setForeColour(fg);
        this.setColourValue("backColour", p_archiveIn.loadColor());
        this.setLineWidth(p_archiveIn.readLength());
        this.setIntValue("fillStyle", FillStyle.fromInt(p_archiveIn.readLength()).value());
        this.setBooleanValue("padContentRect", p_archiveIn.loadBoolean());
        this.setIntValue("drawingType", AdornmentDrawingType.fromInt(p_archiveIn.readLength()).value());
        // older records may end before the corner ellipse and customize flag
        if (p_archiveIn.getRemainingRecordLength() > 0)
        {
            this.setCornerEllipse(TwipSize.Load(p_archiveIn));
        }
        if (p_archiveIn.getRemainingRecordLength() > 0)
        {
            this.setCustomizeFlag(p_archiveIn.readLength());
        }
        p_archiveIn.endRecord();
        // Returns true when any formula slot holds a definition; the static load uses that to
        // decide whether the shared default can stand in.
        final FieldDefinitionArchiver fda = (FieldDefinitionArchiver)p_reportContext.getFieldManager();
        FormatFormulaFieldDefinition formula = null;
        boolean result = false;
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("leftLineStyle", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("rightLineStyle", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("topLineStyle", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("bottomLineStyle", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("tightHorizontal", formula);
        if (formula != null)
        {
            result = true;
        }
        // Skips the placeholder formula so the dropShadow formula is read from the right slot.
        fda.readField(p_archiveIn);
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("dropShadow", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("foreColour", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("backColour", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("lineWidth", formula);
        if (formula != null)
        {
            result = true;
        }
        formula = (FormatFormulaFieldDefinition)fda.readField(p_archiveIn);
        this.setFormulaFieldDefinition("fillStyle", formula);
        if (formula != null)
        {
            result = true;
        }
        p_archiveIn.endRecord();
        return result;
    }
    
    /**
     * Requires the exact same class and compares every stored value plus the defaults vector.
     * Formulas and the derived sizes are not compared, and the latter follow from the width
     * anyway.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (o == null || this.getClass() != o.getClass())
        {
            return false;
        }
        final AdornmentProperties ap = (AdornmentProperties)o;
        return this.getLeftLineStyle() == ap.getLeftLineStyle() && this.getRightLineStyle() == ap.getRightLineStyle() && this.getTopLineStyle() == ap.getTopLineStyle() && this.getBottomLineStyle() == ap.getBottomLineStyle() && this.isTightHorizontal() == ap.isTightHorizontal() && this.hasDropShadow() == ap.hasDropShadow() && this.getForeColour().equals(ap.getForeColour()) && ((this.getBackColour() == null) ? (ap.getBackColour() == null) : this.getBackColour().equals(ap.getBackColour())) && this.getLineWidth() == ap.getLineWidth() && this.getFillStyle() == ap.getFillStyle() && this.mustPadContentRect() == ap.mustPadContentRect() && this.getDrawingType() == ap.getDrawingType() && this.getCornerEllipse().equals(ap.getCornerEllipse()) && this.getDefaultsVector() == ap.getDefaultsVector() && this.getCustomizeFlag() == ap.getCustomizeFlag();
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same values that equals compares, so equal objects hash alike. Drawing type
        // uses identity hashing, which is consistent because equal values share the same instance.
        int result = 17;
        result = 37 * result + this.getLeftLineStyle().hashCode();
        result = 37 * result + this.getRightLineStyle().hashCode();
        result = 37 * result + this.getTopLineStyle().hashCode();
        result = 37 * result + this.getBottomLineStyle().hashCode();
        result = 37 * result + (this.isTightHorizontal() ? 0 : 1);
        result = 37 * result + (this.hasDropShadow() ? 0 : 1);
        result = 37 * result + this.getForeColour().hashCode();
        result = 37 * result + ((this.getBackColour() == null) ? 0 : this.getBackColour().hashCode());
        result = 37 * result + this.getLineWidth();
        result = 37 * result + this.getFillStyle().hashCode();
        result = 37 * result + (this.mustPadContentRect() ? 0 : 1);
        result = 37 * result + this.getDrawingType().hashCode();
        result = 37 * result + this.getCornerEllipse().hashCode();
        result = 37 * result + this.getDefaultsVector();
        result = 37 * result + this.getCustomizeFlag();
        return result;
    }
    
    @Override
    public String toString()
    {
        // Prints the defaults vector in hex and leaves out the customize flag.
        return "AdornmentProperties [" + "leftLineStyle" + "=" + this.getLeftLineStyle() + ", " + "rightLineStyle" + "=" + this.getRightLineStyle() + ", " + "topLineStyle" + "=" + this.getTopLineStyle() + ", " + "bottomLineStyle" + "=" + this.getBottomLineStyle() + ", " + "tightHorizontal" + "=" + this.isTightHorizontal() + ", " + "dropShadow" + "=" + this.hasDropShadow() + ", " + "foreColour" + "=" + this.getForeColour() + ", " + "backColour" + "=" + this.getBackColour() + ", " + "lineWidth" + "=" + this.getLineWidth() + ", " + "fillStyle" + "=" + this.getFillStyle() + ", " + "padContentRect" + "=" + this.mustPadContentRect() + ", " + "drawingType" + "=" + this.getDrawingType() + ", " + "cornerEllipse" + "=" + this.getCornerEllipse() + ", " + "defaultsVector" + "=" + Integer.toHexString(this.getDefaultsVector()) + "]";
    }
    
    /**
     * Line width plus gap, as set by recomputeDerivedSizes; 40 at width 20.
     */
    public int getLineSpacing()
    {
        return this.lineSpacing;
    }
    
    public int getThinPenWidth()
    {
        return this.thinPenWidth;
    }
    
    public int getSingleLineBreadth()
    {
        return this.singleLineBreadth;
    }
    
    /**
     * Returns a new copy through the copy constructor, so its derived sizes are rebuilt. p_p must
     * be an AdornmentProperties or the cast throws.
     */
    @Override
    FormatProperties toWritable(final FormatProperties p_p)
    {
        return new AdornmentProperties((AdornmentProperties)p_p);
    }
}
