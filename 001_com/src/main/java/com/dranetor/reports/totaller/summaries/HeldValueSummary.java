/*
 * Holds one value chosen from the collected value counts. computeValue gathers the counts through
 * collectValues, and createFetchSummary asks NthValueCalculator for the entry selected by the
 * summary's operation and option. getValue returns whatever was last stored; createReset clears
 * both the collected values and the held value.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

/**
 * HeldValueSummaries hold the value picked from the collected value map
 * by the summary's operation and limit.
 *
 */
class HeldValueSummary extends ValueBasedSummary
{
    private CrystalValue heldValue = null;

    public HeldValueSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    public CrystalValue getValue()
    {
        return heldValue;
    }

    @Override
    protected Summary createReset()
    {
        clearValues();
        heldValue = null;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        // Compares the held value against the other summary's value using the comparator from this
        // summary's info.
        return heldValue.compareTo(((Summary) o).getValue(), super.summaryInfo.getComparator());
    }

    @Override
    protected void computeValue() throws TotallerException
    {
        SortedValuesSummary sm = collectValues();
        // The fetch step runs for its side effect of setting heldValue; the returned summary is
        // not used.
        createFetchSummary(super.summaryInfo, sm);
    }

    @Override
    protected Summary createFetchSummary(SummaryInfo summaryInfo, Summary summary)
    {
        // The value type and option come from this summary's own info, not from the summaryInfo
        // argument.
        final ValueType valType = super.summaryInfo.getField().getValueType();
        heldValue = NthValueCalculator.computeNthValue(((SortedValuesSummary) summary).getValueCounts(), valType,
                                             super.summaryInfo.getOperation(), super.summaryInfo.getOption());
        return this;
    }

    @Override
    public Summary copyFrom(Summary summary) throws TotallerException
    {
        // Copying is only allowed while this summary is NOT_READY. Only the held value reference
        // is taken over, and the source must be a HeldValueSummary.
        assert (getState() == SummaryState.NOT_READY);
        heldValue = ((HeldValueSummary) summary).heldValue;
        return this;
    }
}
