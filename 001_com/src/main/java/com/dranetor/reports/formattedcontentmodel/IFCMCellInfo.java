/*
 * Describes one cell's grid position by starting line and column, its line and column spans, its
 * size in twips and its background colour.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipSize;

import java.awt.Color;

public interface IFCMCellInfo extends IFCMObjectInfo
{
    public abstract int getStartLineNumber();

    public abstract int getStartColumnNumber();

    public abstract int getLineSpan();

    public abstract int getColumnSpan();

    public abstract TwipSize getCellSize();

    public abstract Color getBackgroundColour();
}
