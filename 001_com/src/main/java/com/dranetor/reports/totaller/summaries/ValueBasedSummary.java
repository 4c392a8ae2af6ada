package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * A buffered summary: it keeps every value it is given, counted in a sorted values summary over
 * the same field, and computes its result from them when asked.
 */
abstract class ValueBasedSummary extends Summary
{
    private SortedValuesSummary values = null;

    ValueBasedSummary(SummaryInfo si)
    {
        super(si);
    }

    /**
     * Builds the SORTED_VALUES summary over the same summarized field, comparison, level and scope.
     */
    private SortedValuesSummary createValuesSummary()
    {
        IAdvancedSummaryField field = summaryInfo.getField();
        SummaryInfo si = SummaryInfo.createWithFlags(
            new TemporarySummaryField(field, SummaryOperation.SORTED_VALUES, field.getSummarizedField(), 0, false),
            summaryInfo.isSorted(), summaryInfo.getComparator(), summaryInfo.getLevel(), summaryInfo.isNested());
        return (SortedValuesSummary) Summary.create(si, false);
    }

    /**
     * The values collected so far.
     */
    protected final SortedValuesSummary collectValues()
    {
        if (values == null)
            values = createValuesSummary();
        return values;
    }

    protected final void clearValues()
    {
        if (values != null)
            values.reset();
    }

    @Override
    protected Summary createSummary(SummaryInfo info, CrystalValue value, CrystalValue contextValue) throws TotallerException
    {
        SortedValuesSummary collected = collectValues();
        collected.summarize(collected.getInfo(), value, contextValue);
        return this;
    }

    @Override
    protected Summary createMerged(Summary another) throws TotallerException
    {
        if (getClass() != another.getClass())
            throw new IllegalArgumentException("Can't merge summarized values from a different summary type.");
        collectValues().mergeWith(((ValueBasedSummary) another).collectValues());
        return this;
    }

    /**
     * Takes over the computed state of a summary of the same class; this summary is still in its
     * initial state.
     */
    public abstract Summary copyFrom(Summary summary) throws TotallerException;
}
