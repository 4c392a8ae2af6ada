package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;

/**
 * A <code>ColumnLayout</code>-derivative that can be told that
 * its height can not be larger than a certain size.
 *
 */
class HeightLimitedSection
    extends ColumnLayout
{
    /**
     * If we have a height limit (i.e. non-zero), this is the
     * desired height
     */
    private final int fixedHeight;

    /**
     * A fixed height of zero or less means there is no height limit.
     */
    public HeightLimitedSection(FormatContext cntxt,
        SectionSettings sectionSettings,
        int innerSectionIndex,
        int newFixedHeight)
        	throws FormatterException
    {
        super(cntxt, sectionSettings, innerSectionIndex);

        // make sure we were told to layout for no better than
        // our fixed height
        this.fixedHeight = newFixedHeight;
        // fixedHeight is assigned first because hasHeightLimit reads it. A limit above the
        // section's height is rejected.
        if (hasHeightLimit()
            && newFixedHeight > sectionSettings.getHeight())
        {
            throw new FormatterException(
                FormatterResources.getFactory(),
                "detailHeightTooLarge");
        }
    }

    protected boolean canFormatAt(com.dranetor.reports.dataengine.PageKey pageKey)
        throws FormatterException
    {
        // do inherited check
        if (!super.canFormatAt(pageKey))
        {
            return false;
        }

        // only the last page may be formatted here
        if (!pageKey.isLastPage())
        {
            return false;
        }

        // formatting here is ok
        return true;
    }

    protected ObjectSectionFormatter createSectionFormatter(
        FormatContext cntxt,
        SectionSettings sectionSettings,
        com.dranetor.reports.dataengine.PageKey pageKey)
        throws FormatterException
    {
        // With a limit, the page break formatter is given the fixed height.
        if (hasHeightLimit())
            return new SubreportPageBreakFormatter(
                cntxt,
                sectionSettings,
                pageKey,
                fixedHeight);
        else
            return super.createSectionFormatter(
                cntxt,
                sectionSettings,
                pageKey);
    }

    /**
     * Get the size of the biggest area that can be formatted
     * to for the current offset.
     */
    protected com.dranetor.reports.common.Extent getCurrentMaxSize()
    {
        // start with what base layout control tells us in
        com.dranetor.reports.common.Extent size = super.getCurrentMaxSize();

        // check if we limit height
        if (hasHeightLimit())
        {
            // if are too tall, then reset height
            if (size.getHeight() > fixedHeight)
                size = new com.dranetor.reports.common.Extent(size.getWidth(), fixedHeight);
        }

        return size;
    }

    private boolean hasHeightLimit()
    {
        // Only a positive height is a limit; getCurrentMaxSize then caps the height and keeps the
        // width.
        return (fixedHeight > 0);
    }

    protected void endLayout(boolean lastCall)
    {
        // intentionally does nothing
    }
}
