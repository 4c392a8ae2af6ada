package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

/**
 * Adapter of a drawing object adornments.
 */
class AdornmentsAdapter implements IFCMAdornments
{
    /**
     * The adapted adornments properties
     */
    final AdornmentProperties adornmentProperties;

    /**
     * Constructs a adornments adapter
     *
     * @param adornments  Adornments properties to be adapted in the API
     */
    public AdornmentsAdapter(AdornmentProperties adornments)
    {
        // The properties are not copied, so every getter reads the current values of the same
        // object.
        adornmentProperties = adornments;
    }

    /**
     * Returns the line style for the border on the top side of the report
     * object.
     *
     * @see IFCMAdornments
     *
     * @see LineStyle
     *
     * @return An enumerated value specifying the line style.
     */
    @Override
    public LineStyle getTopLineStyle()
    {
        return adornmentProperties.getTopLineStyle();
    }

    /**
     * Returns the line style for the border on the bottom side of the report
     * object.
     *
     * @see IFCMAdornments
     *
     * @see LineStyle
     *
     * @return An enumerated value specifying the line style.
     */
    @Override
    public LineStyle getBottomLineStyle()
    {
        return adornmentProperties.getBottomLineStyle();
    }

    /**
     * Returns the line style for the border on the right side of the report
     * object.
     *
     * @see IFCMAdornments
     *
     * @see LineStyle
     *
     * @return An enumerated value specifying the line style.
     */
    @Override
    public LineStyle getRightLineStyle()
    {
        return adornmentProperties.getRightLineStyle();
    }

    /**
     * Returns the line style for the border on the left side of the report
     * object.
     *
     * @see IFCMAdornments
     *
     * @see LineStyle
     *
     * @return An enumerated value specifying the line style.
     */
    @Override
    public LineStyle getLeftLineStyle()
    {
        return adornmentProperties.getLeftLineStyle();
    }

    /**
     * Returns the foreground color.
     *
     * @see IFCMAdornments
     *
     * @return The foreground color.
     */
    @Override
    public Color getForeColour()
    {
        return adornmentProperties.getForegroundColour();
    }

    /**
     * Returns the background color.
     *
     * @see IFCMAdornments
     *
     * @return The background color.
     */
    @Override
    public Color getBackColour()
    {
        return adornmentProperties.getBackgroundColour();
    }

    /**
     * Returns the width of the line border of the report object in twips.
     *
     * @see IFCMAdornments
     *
     * @return An integer value specifying the width in twips.
     */
    @Override
    public int getLineWidth()
    {
        // The value is in twips. LineObject2.getFullSize uses it as the line thickness.
        return adornmentProperties.getLineWidth();
    }

    /**
     * Returns the fill style of the report object.
     *
     * @see FillStyle
     *
     * @see IFCMAdornments
     *
     * @return An enumerated value specifying the fill style.
     */
    @Override
    public FillStyle getFillStyle()
    {
        return adornmentProperties.getFillStyle();
    }

    /**
     * Returns the corner ellipse value of the rounded rectangle report
     * object.
     *
     * @see IFCMAdornments
     *
     * @return An object representing the x and y radius.
     */
    @Override
    public TwipSize getCornerEllipse()
    {
        return adornmentProperties.getCornerEllipse();
    }

    /**
     * Returns the line spacing.
     *
     * @see IFCMAdornments
     * @return The line spacing.
     */
    @Override
    public int getLineSpacing()
    {
        return adornmentProperties.getLineSpacing();
    }

    /**
     * Calculates the full rect (including frames and drop shadow) for the
     * specified box.
     *
     * @see IFCMAdornments
     *
     * @param boxRect The bounding rectangle of the box.
     *
     * @return The full rectangle.
     */
    @Override
    public TwipRect calcFullRect(TwipRect boxRect)
    {
        // Frame and drop-shadow growth are computed entirely by the adornment properties.
        return adornmentProperties.calcFullRect(boxRect);
    }

    /**
     * Returns line gap.
     *
     * @see IFCMAdornments
     * @return line gap
     */
    @Override
    public int getLineGap()
    {
        return adornmentProperties.getLineGap();
    }

    /**
     * Returns the width of a line that is double.
     *
     * @see IFCMAdornments
     * @return The width of the line
     */
    @Override
    public int getDoubleLineWidth()
    {
        // This is a separate value from getLineWidth and is returned unchanged.
        return adornmentProperties.getDoubleLineWidth();
    }

    /**
     * Returns whether the object has a drop shadow.
     *
     * @see IFCMAdornments
     *
     * @return true if the object has a drop shadow; false otherwise.
     */
    @Override
    public boolean hasDropShadow()
    {
       // This is the raw flag. The shadow size getters below report 0 when it is false.
       return adornmentProperties.isDropShadow();
    }

    /**
     * Returns whether the object has borders or not.
     *
     * @see IFCMAdornments
     *
     * @return true if the object has borders; false otherwise
     */
    @Override
    public boolean hasBorders(){

        // if at least one of the line styles has a line
        // we can say that the object has borders
        if (adornmentProperties.getTopLineStyle() != LineStyle.noLine ||
            adornmentProperties.getRightLineStyle() != LineStyle.noLine ||
            adornmentProperties.getBottomLineStyle() != LineStyle.noLine ||
            adornmentProperties.getLeftLineStyle() != LineStyle.noLine){

            // A side counts as a border as soon as its style is anything other than noLine. The
            // line width is not considered, so a zero width still counts.
            return true;
        }

        // if all line styles are with no line then we can say that the object
        // does not have borders
        else
            return false;
    }

    /**
     * Returns the width of the drop shadow.
     *
     * @see IFCMAdornments
     * @return The width of the drop, if no drop shadow then 0.
     */
    @Override
    public int getDropShadowWidth()
    {
        // The stored width is ignored when the shadow flag is off, so callers see 0 rather than a
        // leftover value.
        if (adornmentProperties.isDropShadow())
            return adornmentProperties.getDropShadowWidth();
        else
            return 0;
    }

    /**
     * Returns the height of the drop shadow.
     *
     * @see IFCMAdornments
     * @return The height of the drop, if no drop shadow then 0.
     */
    @Override
    public int getDropShadowHeight()
    {
        // check if we have a shadow
        if (adornmentProperties.isDropShadow())
            return adornmentProperties.getDropShadowHeight();
        else
            return 0;
    }

    /**
     * Returns the defaults vector of the adornments.
     *
     * @see IFCMAdornments
     * @return The default vector.
     */
    @Override
    public int getDefaultsVector()
    {
        // The value is passed through unchanged.
        return adornmentProperties.getDefaultsVector();
    }

    /**
     * Returns an identifier for the adornment object, derived from the hash code
     * of the adapted adornment properties.
     *
     * @see IFCMAdornments
     *
     * @return An integer value
     */
    @Override
    public int getID() {
        // Adapters built over the same properties object get the same ID. The ID is only as
        // distinct as that object's hashCode.
        return this.adornmentProperties.hashCode();
    }

}
