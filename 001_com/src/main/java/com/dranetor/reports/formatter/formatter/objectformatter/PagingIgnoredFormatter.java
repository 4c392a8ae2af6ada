package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataPosition;

/**
 * Formats objects as if paging is ignored.
 */
class PagingIgnoredFormatter extends ObjectFormatterBase
{

    public PagingIgnoredFormatter(IObjectFormatter formatter, ObjectFormattingOptions options, DataPosition position,
                                  int fitHeight)
        throws GeneralException
    {
        super(formatter, options, position);
        this.fitHeight = fitHeight;
    }

    /**
     * @return true, this formatter always ignores paging.
     */
    @Override
    protected boolean isIgnorePaging()
    {
        return true;
    }

    /**
     * Rejects suppressed sections; every other object is allowed.
     */
    @Override
    protected boolean isObjectAllowed(IFormattedObject object, ObjectFormattingResults results)
    {
        // Only suppressed sections are filtered; a section that is not suppressed, and any other
        // object type, always passes.
        if (object instanceof FormattedSection && ((FormattedSection) object).isSuppressed())
        {
            return false;
        }
        return true;
    }

    /**
     * Overrides {@link BaseObjectFormatter#adjustHeight()} so that the resulting container height is always the fit
     * height.
     */
    @Override
    protected void adjustHeight()
        throws GeneralException
    {
        super.adjustHeight();
        // The height is forced to the fit height whether the base adjustment made it larger or
        // smaller.
        if (this.formattedContainer.getHeight() != this.fitHeight)
        {
            this.formattedContainer.setHeight(this.fitHeight);
        }
    }

    /**
     * Overrides {@link BaseObjectFormatter#layoutObjects()}: when the height of the options is below the fit height,
     * the container itself is taken as the result and marked as fitting.
     */
    @Override
    protected void layoutObjects()
        throws GeneralException
    {
        // Only the available height is compared with the fit height; when it is smaller, normal
        // layout is skipped and the empty container stands in as a fitting result.
        if (this.formattingOptions.getHeight() < this.fitHeight)
        {
            this.formattedResult = this.formattedContainer;
            setFits(true);
            // Marking done stops the base formatter from laying out objects again for this
            // position.
            this.done = true;
            // Reaching this branch while the object formatter ignores paging breaks the rule that
            // ignored paging always fits.
            assert !this.objectFormatter.isPagingIgnored() : "If paging is ignored, objects should always fit.";
        } else
        {
            super.layoutObjects();
        }
    }

    private final int fitHeight;
}
