package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * A summary calculated from the sorted values held in another summary (its fetch dependee, or a
 * private delegate when it has no subtotaller). It takes no raw values itself.
 */
abstract class CalculatedSummary extends Summary
{
    CalculatedSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected final Summary createSummary(SummaryInfo info, CrystalValue value, CrystalValue contextValue) throws TotallerException
    {
        // The values reach this summary through its dependee, never one by one.
        throw new UnsupportedOperationException();
    }

    /**
     * Takes over the calculated state of a summary of the same class; this summary is still in
     * its initial state.
     */
    public abstract Summary copyFrom(Summary summary) throws TotallerException;
}
