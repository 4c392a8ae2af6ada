/*
 * Declares read access to the border line styles, colours, fill, corner rounding, line spacing and
 * drop-shadow styling of a formatted object, extending the shared style interface. Besides
 * getters, it includes calcFullRect, which derives a full rectangle in twips from a given inner
 * one; how that rectangle is derived is left to implementers.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

public interface IFCMAdornments extends IFCMStyle
{
    public abstract LineStyle getTopLineStyle();

    public abstract LineStyle getBottomLineStyle();

    public abstract LineStyle getRightLineStyle();

    public abstract LineStyle getLeftLineStyle();

    public abstract Color getForeColour();

    public abstract Color getBackColour();

    public abstract int getLineWidth();

    public abstract FillStyle getFillStyle();

    public abstract TwipSize getCornerEllipse();

    public abstract int getLineSpacing();

    public abstract TwipRect calcFullRect(TwipRect ninnerRect);

    public abstract int getLineGap();

    public abstract int getDoubleLineWidth();

    public abstract boolean hasDropShadow();

    public abstract int getDropShadowWidth();

    public abstract int getDropShadowHeight();

    /**
     * Shares its name with getDefaultsVector on the font and section interfaces.
     */
    public abstract int getDefaultsVector();

    public abstract boolean hasBorders();
}
