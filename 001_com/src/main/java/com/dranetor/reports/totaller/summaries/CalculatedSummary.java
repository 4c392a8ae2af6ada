package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.totaller.TotallerException;

/**
 * A summary calculated from the sorted values held in another summary (its fetch dependee, or a
 * private delegate when it has no subtotaller). Like every derived summary it takes no raw values
 * itself; its subclasses merge.
 */
abstract class CalculatedSummary extends DerivedSummary
{
    CalculatedSummary(SummaryInfo si)
    {
        super(si);
    }

    /**
     * Takes over the calculated state of a summary of the same class; this summary is still in
     * its initial state.
     */
    public abstract Summary copyFrom(Summary summary) throws TotallerException;
}
