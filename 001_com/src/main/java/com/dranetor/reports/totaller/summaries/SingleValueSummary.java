/*
 * Reduces a sorted list of value counts to one summary value: computeValue takes the fetch summary
 * and hands its counts, the field's value type, the operation and a resolved rank to
 * SortedValueCalculators, keeping the result until resetState clears it.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

class SingleValueSummary extends ValueSummary {
    /**
     * Null until computeValue or copyFrom sets it, and null again after resetState.
     */
    private CrystalValue value;

    public SingleValueSummary(SummaryInfo info) {
        super(info);
        this.value = null;
    }

    @Override
    public CrystalValue getValue() {
        return this.value;
    }

    @Override
    protected Summary resetState() {
        this.value = null;
        return this;
    }

    @Override
    public int compareTo(Object val) {
        // A null value here throws NullPointerException, so compare only after the value is
        // computed or copied.
        return this.value.compareTo(((Summary) val).getValue(),
                this.summaryInfo.getComparator());
    }

    @Override
    protected void computeValue() throws TotallerException {
        SortedValuesSummary valueList = this.getFetchSummary();
        // Called for its side effect of setting value; the returned summary is not used.
        this.createFetchSummary(this.summaryInfo, valueList);
    }

    @Override
    protected Summary createFetchSummary(SummaryInfo info, Summary initWith) {
        ValueType valueType = this.summaryInfo.getField()
                .getValueType();
        this.value = SortedValueCalculators.computeValue(
                ((SortedValuesSummary) initWith).getValueCounts(), valueType,
                this.summaryInfo.getOperation(),
                SortedValueSummary.resolveRank(this.summaryInfo));
        return this;
    }

    @Override
    public Summary copyFrom(Summary other) throws TotallerException {
        assert this.getState() == Summary.SummaryState.NOT_READY;
        // A different Summary subclass fails here with ClassCastException.
        SingleValueSummary otherSummary = (SingleValueSummary) other;
        this.value = otherSummary.value;
        return this;
    }
}
