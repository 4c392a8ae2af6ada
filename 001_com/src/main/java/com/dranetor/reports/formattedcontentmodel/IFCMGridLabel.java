/*
 * A grid label with contents, placed by start row and column with a span in each direction,
 * flagged as row or summary label, and given left and right gaps.
 */
package com.dranetor.reports.formattedcontentmodel;

import java.awt.Color;

public interface IFCMGridLabel extends IFCMObjectContents
{
    public abstract Color getBackgroundColour();

    public abstract int getStartColumnN();

    public abstract int getStartRowN();

    public abstract int getRowSpan();

    public abstract int getColumnSpan();

    public abstract boolean isSummaryLabel();

    public abstract boolean isRowLabel();

    public abstract int getLeftHorizontalGap();

    public abstract int getRightHorizontalGap();
}
