/*
 * Latches the overflowed flag it sees in fitsInContainer into its suppressed field. Once set,
 * onObjectAdded and removeRepeatedHeader skip the superclass work, and copyResultState reports the
 * latched value as the overflow result.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;

/**
 * A column formatter that stops placing further children once a child has overflowed.
 */
class SuppressibleColumnFormatter extends ColumnFormatter
{
    /**
     * This class only ever sets the flag to true, through fitsInContainer; only setSuppressed can
     * clear it.
     */
    private boolean suppressed = false;
    
    public SuppressibleColumnFormatter (final IObjectFormatter parent, final ObjectFormattingOptions lfmOptions,
        final int fixedWidth)
    {
        super(parent, lfmOptions, fixedWidth);
    }
    
    protected boolean isSuppressed ()
    {
        return this.suppressed;
    }

    protected void setSuppressed (final boolean suppressed)
    {
        this.suppressed = suppressed;
    }
    
    @Override
    protected void copyResultState (final ObjectFormattingResults resultsHolder)
    {
        super.copyResultState(resultsHolder);
        // The flag is written after the superclass has copied its state, so it replaces any
        // overflow value the superclass set.
        resultsHolder.overflowed = this.suppressed;
    }

    @Override
    protected void onObjectAdded (final IFormattedObject formattedObject)
    {
        if (this.isSuppressed())
        {
            return;
        }
        super.onObjectAdded(formattedObject);
    }

    @Override
    protected void removeRepeatedHeader (final IFormattedObject formattedChild)
    {
        if (this.isSuppressed())
        {
            return;
        }
        super.removeRepeatedHeader(formattedChild);
    }

    @Override
    protected boolean fitsInContainer (final IFormattedObject formattedChild, final ObjectFormattingResults resultsHolder)
                                                                                                                throws
                                                                                                                GeneralException
    {
        // Reads the overflow value already in the holder before the superclass check runs. An
        // overflow found by this call therefore takes effect only from the next call on.
        if (!this.isSuppressed()) this.setSuppressed(resultsHolder.overflowed);
        return super.fitsInContainer(formattedChild, resultsHolder);
    }

}
