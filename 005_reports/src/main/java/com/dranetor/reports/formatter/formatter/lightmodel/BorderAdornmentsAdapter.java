/*
 * Wraps a report-definition AdornmentProperties so formatted output can read a border's line
 * styles, colours, fill, corners and drop shadow through the IFCMAdornments interface. Most
 * methods forward straight to the wrapped definition, and a few rename a value or add a rule on
 * top of it. The adapter keeps no state of its own beyond the definition, so each call reflects
 * the definition's current values.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.Rectangle;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;

/**
 * This class is an adapter for the <code>AdornmentProperties</code>. Methods'
 * descriptions can be found in the inherited interface.
 */
class BorderAdornmentsAdapter
        implements IFCMAdornments
{
    /**
     * The wrapped properties, which every getter dereferences, so this must not be null.
     */
    final AdornmentProperties definition;

    public BorderAdornmentsAdapter(AdornmentProperties definition)
    {
        this.definition = definition;
    }

    public LineStyle getTopLineStyle()
    {
        return this.definition.getTopLineStyle();
    }

    public LineStyle getBottomLineStyle()
    {
        return this.definition.getBottomLineStyle();
    }

    public LineStyle getRightLineStyle()
    {
        return this.definition.getRightLineStyle();
    }

    public LineStyle getLeftLineStyle()
    {
        return this.definition.getLeftLineStyle();
    }

    public Color getForeColour()
    {
        return this.definition.getForegroundColour();
    }

    public Color getBackColour()
    {
        return this.definition.getBackgroundColour();
    }

    public int getLineWidth()
    {
        return this.definition.getLineWidth();
    }

    public FillStyle getFillStyle()
    {
        return this.definition.getFillStyle();
    }

    public TwipSize getCornerEllipse()
    {
        return this.definition.getCornerEllipse();
    }

    public int getLineSpacing()
    {
        // Line spacing is served by the definition's outer width, so the two values always agree.
        return this.definition.getOuterWidth();
    }

    public Rectangle calcFullRect( Rectangle rect )
    {
        return this.definition.applyBorderInsets( rect );
    }

    public int getLineGap()
    {
        return this.definition.getLineGap();
    }

    public int getDoubleLineWidth()
    {
        // Double-line width is reported as the definition's total width.
        return this.definition.getTotalWidth();
    }

    public boolean hasDropShadow()
    {
        return this.definition.isDropShadow();
    }

    /**
	  * Returns <code>false</code> if all the <code>LineStyle</code> are of
	  * type <code>LineStyle.NONE</code>
	  */
    public boolean hasBorders()
    {
        // Only when all four sides are NONE does this report no borders; a single styled side,
        // such as only the bottom, is enough to return true.
        if ( ( this.definition.getTopLineStyle() == LineStyle.NONE )
             && ( this.definition.getRightLineStyle() == LineStyle.NONE )
             && ( this.definition.getBottomLineStyle() == LineStyle.NONE )
             && ( this.definition.getLeftLineStyle() == LineStyle.NONE ) )
        {
            return false;
        }
        return true;
    }

    public int getDropShadowWidth()
    {
        // With the drop shadow turned off, both shadow dimensions read as zero whatever sizes the
        // definition stores, so adding them to a size leaves it unchanged.
        if ( this.definition.isDropShadow() )
        {
            return this.definition.getDropShadowWidth();
        }
        return 0;
    }

    public int getDropShadowHeight()
    {
        if ( this.definition.isDropShadow() )
        {
            return this.definition.getDropShadowHeight();
        }
        return 0;
    }

    public int getDefaultsVector()
    {
        return this.definition.getDefaultsVector();
    }

    public int getID()
    {
        // The ID is the definition's hash code, so two adapters built over the same definition
        // report the same ID.
        return this.definition.hashCode();
    }

}
