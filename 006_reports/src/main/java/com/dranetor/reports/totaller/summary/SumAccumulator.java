/*
 * Adds up the start values of a summary as a scaled double and reports the total as a currency or
 * number value, depending on the summary field's default format.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Sums numeric values as scaled doubles.
 */
final class SumAccumulator extends Accumulator
{
    private double sum = 0.0D;

    // protected constructor
    protected SumAccumulator(SummaryContext context)
    {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context, Value start, Value end) throws TotallerException
    {
        // Only start is summed; end is ignored and a null start adds nothing.
        if (start != null)
        {
            sum += ((NumericValue) start).getScaledDouble();
        }
        return this;
    }

    public Accumulator merge(Accumulator to) throws TotallerException
    {
        if ((to instanceof EmptyAccumulator) || (to instanceof ZeroAccumulator))
        {
            return this;
        }

        SumAccumulator from = (SumAccumulator) to;
        this.sum += from.sum;
        return this;
    }

    /**
     * Always returns a value, so a sum that stayed at zero reports zero rather than null.
     */
    public Value getResult()
    {
        // type code 7 is a currency summary
        if (context.getField().getDefaultFormat().getTypeCode() == 7)
        {
            return CurrencyValue.fromScaledDouble(sum);
        }
        return NumberValue.fromScaledDouble(sum);
    }

    public Accumulator reset()
    {
        Accumulator accumulator = this;
        // A non-zero sum is cleared and the shared EMPTY accumulator returned, so callers must
        // carry on with the returned accumulator; a sum already at zero keeps this one.
        if (sum != 0.0D)
        {
            sum = 0.0D;
            accumulator = EmptyAccumulator.EMPTY;
        }
        return accumulator;
    }

    public int compareTo(Object object)
    {
        SumAccumulator other = (SumAccumulator)object;
        return (this.sum == other.sum) ? 0 : ((this.sum > other.sum) ? 1 : -1);
    }
}
