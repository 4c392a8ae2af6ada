/*
 * One laid-out text line, giving width, height, ascent, descent and baseline point, with text
 * elements and tab units each reached by index below their counts. Width is a float while the
 * other measures are ints.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipPoint;

public interface IFCMTextLine
{
    public abstract float getWidth();

    public abstract IFCMTextElement getTextElementByIndex(int i);

    public abstract IFCMTabUnit getTabUnitByIndex(int i);

    public abstract int getTabUnitCount();

    public abstract int getElementCount();

    public abstract int getHeight();

    public abstract int getAscent();

    public abstract int getDescent();

    public abstract TwipPoint getBaselineLocation();
}
