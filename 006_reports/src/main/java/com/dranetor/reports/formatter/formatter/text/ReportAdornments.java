/*
 * Read-through view of a BorderProperties object as IFCMAdornments. Most getters forward one call,
 * the spacing and gap getters read padding values, hasBorders and the drop-shadow sizes derive
 * their result, and the ID is the properties object's hash code.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.Rectangle;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.reportdefinition.BorderProperties;

import java.awt.Color;

class ReportAdornments
    implements IFCMAdornments
{

    final BorderProperties borderFormat;

    public ReportAdornments(BorderProperties borderproperties)
    {
        borderFormat = borderproperties;
    }

    public LineStyle getTopLineStyle()
    {
        return borderFormat.getTopLineStyle();
    }

    public LineStyle getBottomLineStyle()
    {
        return borderFormat.getBottomLineStyle();
    }

    public LineStyle getRightLineStyle()
    {
        return borderFormat.getRightLineStyle();
    }

    public LineStyle getLeftLineStyle()
    {
        return borderFormat.getLeftLineStyle();
    }

    public Color getForeColour()
    {
        return borderFormat.getForeColour();
    }

    public Color getBackColour()
    {
        return borderFormat.getBackColour();
    }

    public int getLineWidth()
    {
        return borderFormat.getLineWidth();
    }

    public FillStyle getFillStyle()
    {
        return borderFormat.getFillStyle();
    }

    public TwipSize getCornerEllipse()
    {
        return borderFormat.getCornerEllipse();
    }

    /**
     * Line spacing is taken from the padded width, not from a spacing property.
     */
    public int getLineSpacing()
    {
        return borderFormat.getPaddedWidth();
    }

    /**
     * The rectangle adjustment is done entirely by BorderProperties.adjustRect.
     */
    public Rectangle calcFullRect(Rectangle rectangle)
    {
        return borderFormat.adjustRect(rectangle);
    }

    /**
     * The gap is the plain padding, as opposed to the padded width used for line spacing.
     */
    public int getLineGap()
    {
        return borderFormat.getPadding();
    }

    public int getDoubleLineWidth()
    {
        return borderFormat.getDoubleLineWidth();
    }

    public boolean hasDropShadow()
    {
        return borderFormat.isDropShadow();
    }

    /**
     * True when any one side has a style other than noLine; all four set to noLine gives false.
     */
    public boolean hasBorders()
    {
        return borderFormat.getTopLineStyle() != LineStyle.noLine || borderFormat.getRightLineStyle() != LineStyle.noLine || borderFormat.getBottomLineStyle() != LineStyle.noLine || borderFormat.getLeftLineStyle() != LineStyle.noLine;
    }

    /**
     * Width comes from the shadow's Y offset, and is 0 whenever drop shadow is off, whatever the
     * offsets hold.
     */
    public int getDropShadowWidth()
    {
        if(borderFormat.isDropShadow())
            return borderFormat.getShadowOffsetY();
        else
            return 0;
    }

    /**
     * Height comes from the shadow's X offset, with the same 0 when drop shadow is off.
     */
    public int getDropShadowHeight()
    {
        if(borderFormat.isDropShadow())
            return borderFormat.getShadowOffsetX();
        else
            return 0;
    }

    public int getDefaultsVector()
    {
        return borderFormat.getDefaultsVector();
    }

    /**
     * The ID is the properties object's hashCode, so it is only as distinct as that hash.
     */
    public int getID()
    {
        return borderFormat.hashCode();
    }
}
