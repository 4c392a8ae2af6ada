/*
 * One straight grid line, given by start and end points in twips, with a line style, colour and
 * width.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipPoint;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

public interface IFCMGridLine
{
    public abstract LineStyle getLineStyle();

    public abstract Color getColour();

    public abstract TwipPoint getStartPoint();

    public abstract TwipPoint getEndPoint();

    public abstract int getLineWidth();
}
