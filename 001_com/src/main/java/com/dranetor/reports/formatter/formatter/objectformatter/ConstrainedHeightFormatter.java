package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataPosition;

/**
 *  A utility class to limit the formatting of its children to a certain vertical height on a page.
 *  Any portion that doesn't fit into that height will be considered as "overflow"
 * 
 */
class ConstrainedHeightFormatter extends ObjectFormatterBase
{
    // the cap height
    private final int heightLimit;

    /**
     * Standard constructor as with other working formatters
     */
    public ConstrainedHeightFormatter (final IObjectFormatter parent, final ObjectFormattingOptions formattingOptions, final DataPosition startPosition,
            final int heightLimit) throws GeneralException
    {
        // The limit is kept so createFormattedObject and formatContents can force and test every
        // result against it.
        super(parent, formattingOptions, startPosition);
        this.heightLimit = heightLimit;
    }

    /**
     * Reports this formatter as height limited in every case, whatever the options say.
     */
    @Override
    protected boolean hasUnderlay ()
    {
        return true;
    }

    /**
     * Only a FormattedSection that is already processed counts as overflow. Any other object fits
     * whatever its height, including a section not yet processed.
     */
    @Override
    protected boolean fitsInContainer (final IFormattedObject formattedObject, final ObjectFormattingResults resultsHolder)
    {
        // if the formatted object is a section that has been processed, we stop and say that there
        // was an overflow
        if (formattedObject instanceof FormattedSection && ((FormattedSection)formattedObject).isSuppressed()) { return false;
        }
        // all other times we should say that there wasn't an overflow
        return true;
    }
    
    @Override
    protected void prepareFormat () throws GeneralException
    {
        super.prepareFormat();
        // Runs after the superclass builds the working object, so the result is exactly
        // heightLimit tall whether it came out taller or shorter. For example, 300 high with a
        // limit of 720 becomes 720.
        if (container.getHeight () != heightLimit)
        {
            // keep the object's height at the limit
            container.setHeight(heightLimit);
        }
    }

    @Override
    protected void runFormattingLoop () throws GeneralException
    {
        // With less room left than the limit, nothing is formatted. The working object is returned
        // as it is and marked complete and finished. For example, a limit of 1440 with 1000
        // remaining.
        if (options.getHeight() < heightLimit) 
        {
            // the remaining height is below the limit: finish with what has been laid out
            // (the result object is the working container itself: getFormattedObject() returns container)
            setComplete (true);
            setFinished(true);
            // This branch is expected only while paging is respected.
            assert !formatter.isIgnoringPaging() : "If paging is ignored, objects should always fit.";
        }
        else
        {
            super.runFormattingLoop();
        }
    }
}
