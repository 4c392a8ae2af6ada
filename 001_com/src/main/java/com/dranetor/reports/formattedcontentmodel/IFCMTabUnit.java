/*
 * A run of text elements placed at one tab position with one alignment. It gives counts of leading
 * and trailing elements, an alignment character and run, and a visual-to-logical order array.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.priterio.sdk.enums.AlignmentType;

public interface IFCMTabUnit
{
    public abstract int getTrailingTabElementCount();

    public abstract int getLeadingTabElementCount();

    public abstract int[] getVisualToLogicalOrderArray();

    public abstract int getAlignmentCharN();

    public abstract int getAlignmentRunN();

    public abstract int getPosition();

    public abstract AlignmentType getAlignment();

    public abstract int getElementCount();

    public abstract IFCMTextElement getTextElementByIndex(int i);
}
