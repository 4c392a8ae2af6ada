/*
 * A grid row or column with a location, size in twips and background colour, holding value cells
 * reached by count and index.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;

import java.awt.Color;

public interface IFCMGridRowColumn
{
    public abstract Color getBackgoundColour();

    public abstract TwipPoint getLocation();

    public abstract TwipSize getSize();

    public abstract int getValueGridCellCount();

    public abstract IFCMGridCell getNthValueGridCellByIndex(int i);
}
