package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataPosition;

/**
 * Object formatter for blobs when we configure the formatter to
 * ignore paging. 
 */
class IgnorePagingFormatter extends ObjectFormatterBase
{
    /**
     * Height forced onto the totaller statistics after the base adjustment, and the bound that
     * decides in layoutContent whether the regular layout is used.
     */
    private final int maxHeight;

    public IgnorePagingFormatter(IObjectFormatter context,
                                 ObjectFormattingOptions options,
                                 DataPosition dataPosition,
                                 int maxHeight) throws GeneralException
    {
        super(context, options, dataPosition);
        this.maxHeight = maxHeight;
    }

    @Override
    protected boolean allowsSplitting()
    {
        return true;
    }

    @Override
    protected boolean canPlaceObject(IFormattedObject formattedObject,
                                     ObjectFormattingResults results)
    {
        // a section that has to be kept together cannot be placed
        boolean keepTogether = false;
        if (formattedObject instanceof FormattedSection)
        {
            final FormattedSection section = (FormattedSection)formattedObject;
            keepTogether = section.isKeepTogether();
        }
        return !keepTogether;
    }

    @Override
    protected void adjustHeight() throws GeneralException
    {
        super.adjustHeight();

        // Whatever height the base adjustment produced, the totals always end up at maxHeight, so
        // the object occupies exactly that height, neither grown nor shrunk.
        if (this.totallerStatistics.getHeight() != this.maxHeight)
        {
            this.totallerStatistics.setHeight(this.maxHeight);
        }
    }

    @Override
    protected void layoutContent() throws GeneralException
    {
        // Written as a negated less-than, so a minimum height equal to or above maxHeight also
        // falls back to the regular layout.
        if (!(this.options.getMinimumHeight() < this.maxHeight))
        {
            // the minimum height is not below the maximum height: use the
            // regular layout
            super.layoutContent();
            return;
        }

        // The current statistics become the totals, so later reads see the height that
        // adjustHeight fixes to maxHeight.
        this.currentStatistics = this.totallerStatistics;

        this.setHasRepeat(true);

        // "suppress" this object
        this.suppressed = true;

        assert !this.context.overflows() : "If paging is ignored, objects should always fit.";
    }
}
