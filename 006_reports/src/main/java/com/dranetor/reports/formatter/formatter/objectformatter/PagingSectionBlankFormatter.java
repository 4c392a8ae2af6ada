package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataEngine;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;

/**
 * A section paginator that can limit a section to a maximum height.
 */
class PagingSectionBlankFormatter extends SectionPaginator {

    /** the section's maximum height; the height is only limited when this is positive */
    private final int maxSectionHeight;

    public PagingSectionBlankFormatter(PageFormatter d, PageMetrics pom,
            int pageWidth, int maxSectionHeight) throws FormatterException
    {
        super(d, pom, pageWidth);
        this.maxSectionHeight = maxSectionHeight;
        // Only a positive limit is checked against the page height, and a larger limit fails
        // construction.
        if (isLimited() && this.maxSectionHeight > pom.getPageHeight())
        {
            throw new FormatterException(
                    FormatterResources.getFactory(), "detailHeightTooLarge");
        }
    }

    protected boolean acceptsData(DataEngine dataEngine) throws FormatterException
    {
        if (!super.acceptsData(dataEngine))
            return false;
        // An engine without data is refused even when the base class would accept it.
        if (!dataEngine.hasData())
            return false;
        return true;
    }


    protected SectionLayout createSectionLayout(PageFormatter d, PageMetrics pom, DataEngine cdf) throws FormatterException
    {
        if (isLimited())
        {
            // A limited section is laid out with a fixed height equal to the limit.
            return new FixedHeightSectionLayout(d, pom, cdf, maxSectionHeight);
        }

        return super.createSectionLayout(d, pom, cdf);
    }

    /**
     * Returns the default bounds, with the height capped at the maximum
     * section height when the section is limited.
     */
    protected TwipSize getDefaultBounds()
    {
        TwipSize bounds = super.getDefaultBounds();
        // E.g. a default height of 2000 with a limit of 1440 gives 1440; the width stays the same.
        if (isLimited() && bounds.getHeight() > maxSectionHeight) {
            bounds = new TwipSize(bounds.getWidth(), maxSectionHeight);
        }
        return bounds;
    }

    private boolean isLimited()
    {
        return maxSectionHeight > 0;
    }

}
