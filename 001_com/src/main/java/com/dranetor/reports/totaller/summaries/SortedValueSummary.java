/*
 * Forwards every value into an inner summary built for a DISTINCT_COUNT over the same field, so
 * that it collects a sorted map of values to their frequencies. getValue hands that map, the value
 * type, the operation and a resolved rank to a calculator chosen by operation, and caches the
 * answer. The dirty flag ties the two together: summarize, merge and reset set it, and only
 * getValue clears it.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

import java.util.SortedMap;

/**
 * Summary which collects a sorted map of values with their frequencies
 * and lets a calculator pick the result from that map.
 *
 */
class SortedValueSummary extends Summary
{
    /**
     * Summary info for the inner distinct-count summary; it reuses this summary's comparator,
     * level and nested setting.
     */
    final SummaryInfo tempInfo;
    final ISortedValueBasedSummaryCalculator calculator;
    Summary summary;
    boolean dirty = true;
    CrystalValue cachedValue = null;

    private SortedValueSummary(SummaryInfo si,
            ISortedValueBasedSummaryCalculator calculator) throws TotallerException
    {
        super(si);
        this.calculator = calculator;
        final IAdvancedSummaryField field = si.getField();
        // The temporary field keeps the original summarized field but switches the operation to
        // DISTINCT_COUNT with an option of 0.
        tempInfo = SummaryInfo.create(new TemporarySummaryField(field, SummaryOperation.DISTINCT_COUNT, field.getSummarizedField(), 0, false),
                    si.getComparator(), si.getLevel(), si.isNested());
        summary = Summary.create(tempInfo, true );
    }

    static Summary create(SummaryInfo si) throws TotallerException
    {
        return new SortedValueSummary(si, SortedValueCalculators.calculatorFor(si.getOperation()));
    }

    @Override
    protected Summary createSummary(SummaryInfo summaryInfo, CrystalValue val1, CrystalValue val2) throws TotallerException
    {
        // The reassignment is needed because summarize can return a different object, as when a
        // constant summary turns into a value-based one.
        summary = summary.summarize(tempInfo, val1, val2);
        dirty = true;
        return this;
    }

    @Override
    protected Summary createMerged(Summary other) throws TotallerException
    {
        // The other summary must be a SortedValueSummary; the two inner summaries are merged and
        // the cache is invalidated.
        SortedValueSummary that = (SortedValueSummary) other;
        summary = summary.mergeWith(that.summary);
        dirty = true;
        return this;
    }

    /**
     * MODE always resolves to rank 1 and MEDIAN to 50, whatever the option says. Every other
     * operation uses the option value as its rank.
     */
    static int resolveRank(SummaryInfo summaryInfo)
    {
        int rank = summaryInfo.getOption();
        //mode
        SummaryOperation op = summaryInfo.getOperation();
        if(op == SummaryOperation.MODE)
        {
            rank = 1;
        }
        else if(op == SummaryOperation.MEDIAN)
        {
            rank = 50; //median is 50%
        }
        return rank;
    }

    @Override
    public CrystalValue getValue()
    {
        if (dirty)
        {
            final ValueType valType = super.summaryInfo.getField().getValueType();
            SortedMap valueMap = null;
            // While the inner summary is still a constant or zero summary it has no value map, so
            // the calculator receives null; ModeCalculator answers null in that case.
            if(!(summary instanceof ConstantSummary) &&
               !(summary instanceof ZeroSummary))
            {
               valueMap = ((SortedValuesSummary) summary).getValueCounts();
            }
            // The result is cached until the next summarize, merge or reset sets dirty again.
            cachedValue = calculator.calculate(valueMap, valType, super.summaryInfo.getOperation(), resolveRank(super.summaryInfo));
            dirty = false;
        }
        return cachedValue;
    }

    @Override
    protected Summary createReset()
    {
        // The inner summary is reset in place and dirty is set, so the next getValue recomputes
        // the result.
        summary.reset();
        dirty = true;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        SortedValueSummary that = (SortedValueSummary) o;
        // Goes through getValue, so comparing can trigger a recomputation on either summary.
        return this.getValue().compareTo(that.getValue(), super.summaryInfo.getComparator());
    }

}
