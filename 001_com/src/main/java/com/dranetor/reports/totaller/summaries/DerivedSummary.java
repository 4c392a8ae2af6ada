package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * A derived summary is one which derives its result
 * from the results of other summaries.
 * It accepts neither values nor other summaries to merge.
 *
 */
abstract class DerivedSummary extends Summary
{
    DerivedSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected final Summary createSummary(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue1) throws TotallerException
    {
        // Final here, so no subclass can accept raw values.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Summary createMerged(Summary other) throws TotallerException
    {
        throw new UnsupportedOperationException();

    }

}
