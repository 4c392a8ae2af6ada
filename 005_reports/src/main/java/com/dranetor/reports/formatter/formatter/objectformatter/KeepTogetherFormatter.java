/*
 * Segmented formatter that accepts only last-page positions the base class also accepts. When
 * given a positive line limit, it builds limited section segments and caps its reported height at
 * that limit; with a limit of zero or less, it leaves segment creation and size to the base.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;

class KeepTogetherFormatter extends SegmentedFormatter
{
    /**
     * Line limit; any value of zero or less means no limit, as tested by hasLimit.
     */
    private int maxLines = 0;

    public KeepTogetherFormatter(ObjectFormatterContext sectionFormatterContext, FormatContext s, int startIndex, int rowIndex, int maxLines)
    {
        super(sectionFormatterContext, s, startIndex, rowIndex);
        this.maxLines = maxLines;
    }

    protected boolean isEligible(PageKey dataPosition) throws FormatterException
    {
        if (!super.isEligible(dataPosition))
        {
            return false; // base has already decided
        }

        // Positions the base accepts are further narrowed to the last page.
        if (!dataPosition.isLastPage())
        {
            return false;
        }
        return true;
    }

    /**
     * Creates a section formatter
     */
    protected ObjectSectionFormatter createSegment(ObjectFormatterContext sectionFormatterContext, FormatContext s, PageKey currentDataPosition)
            throws FormatterException
    {
        ObjectSectionFormatter sf;
        // With a limit, each segment is a LimitedSectionFormatter given the same maxLines;
        // otherwise the base creates it.
        if (hasLimit())
        {
            sf = new LimitedSectionFormatter(sectionFormatterContext, s, currentDataPosition, maxLines);
        }
        else
        {
            sf = super.createSegment(sectionFormatterContext, s, currentDataPosition);
        }
        return sf;
    }


    protected Extent getAdjustedSize()
    {
        Extent rect = super.getAdjustedSize();
        if (hasLimit())
        {
            // Only the height is capped: a base extent 120 wide and 12 high with maxLines 8
            // becomes 120 by 8, while a height of 5 is returned unchanged.
            if (rect.getHeight() > maxLines)
            {
                /* Limit the rectangle height. */
                rect = new Extent(rect.getWidth(), maxLines);
            }
        }
        return rect;
    }

    /**
     * Returns true if this area has a height limit
     */
    private boolean hasLimit()
    {
        return (maxLines > 0);
    }

}
