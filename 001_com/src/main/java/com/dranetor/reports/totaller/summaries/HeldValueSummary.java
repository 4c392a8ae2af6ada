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
        // Null until prepare() has run or a value has been copied in.
        return heldValue;
    }

    @Override
    protected Summary createReset()
    {
        heldValue = null;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        // Throws when no value is held.
        return heldValue.compareTo(o, super.summaryInfo.getComparator());
    }

    @Override
    protected void calculate() throws TotallerException
    {
        ParameterFieldAction sm = collectValues();
        prepare(super.summaryInfo, sm);
    }

    @Override
    protected Summary prepare(SummaryInfo summaryInfo, Summary summary)
    {
        final ValueType valType = super.summaryInfo.getField().getValueType();
        // Picks the held value from the collected map using the field's operation and limit.
        heldValue = PropertyBagSwitcher.of(((ParameterFieldAction) summary).getValueMap(), valType,
                                             super.summaryInfo.getOperation(), super.summaryInfo.getLimit());
        return this;
    }

    @Override
    public Summary copyFrom(Summary summary) throws TotallerException
    {
        // Copying is only expected into a summary still in its initial state.
        assert (getState() == SummaryState.INITIAL);
        heldValue = ((HeldValueSummary) summary).heldValue;
        return this;
    }
}
