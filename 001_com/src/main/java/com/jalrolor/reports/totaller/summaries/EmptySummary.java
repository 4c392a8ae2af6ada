/*
 * Represents a summary that has seen no input, shared as two immutable singletons that differ only
 * in whether getResult gives null or NumberValue.zero. On its first non-null input, or on a merge
 * with a non-empty summary, it hands back a different Summary to carry the total. Callers must
 * therefore keep the object that is returned.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

final class EmptySummary extends Summary
{
    public static final EmptySummary empty = new EmptySummary(false);
    public static final EmptySummary zero = new EmptySummary(true);
    private final boolean returnsZero;

    private EmptySummary(boolean returnsZeroIfEmpty)
    {
        super((SummaryInfo) null);
        returnsZero = returnsZeroIfEmpty;
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue input, CrystalValue input2) throws TotallerException
    {
        if (input != null)
        {
            Summary d;
            // For min/max operations, a numeric zero as the first value maps to a shared
            // placeholder instead of a newly built summary; the placeholder is the currency one
            // for type code 7.
            if (summaryInfo.isMinMaxOperation() && input.getValueType().isNumeric() && ((NumericValue) input).getScaledDouble() == 0.0)
            {
                d = input.getValueType().getCode() == 7 ? PlaceholderSummary.currencyZero : PlaceholderSummary.numberZero;
                return d;
            }
            d = create(summaryInfo, false);
            d.onEnd();
            return d.accumulate(summaryInfo, input, input2);
        }
        return this;
    }

    @Override
    public Summary merge(Summary totaller2) throws TotallerException
    {
        if (totaller2 instanceof EmptySummary)
        {
            return this;
        }
        else
        {
            Summary w = wrapIfNeeded(totaller2, false);
            w.onEnd();
            return w.merge(totaller2);
        }
    }

    @Override
    public CrystalValue getResult()
    {
        return returnsZero ? (CrystalValue) (NumberValue.zero) : null;
    }

    @Override
    public Summary reset()
    {
        return this;
    }

    @Override
    public int compareTo(Object rhs)
    {
        CrystalValue rhsValue = ((Summary) rhs).getResult();
        // Sorts below any summary whose result is non-null and ties with those whose result is
        // null; it never returns 1.
        return rhsValue == null ? 0 : -1;
    }
}
