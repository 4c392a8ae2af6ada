/*
 * Counts how many accumulate calls bring a non-null start value, ignoring end. Partial counts
 * combine through merge, reset zeroes the tally for reuse, and compareTo orders two accumulators
 * by their counts. Each method returns this.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Counts the non-null values (operation code 6, COUNT).
 */
final class CountAccumulator extends Accumulator
{
    private int count = 0;

    CountAccumulator(SummaryContext context)
    {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context, Value start, Value end) throws TotallerException
    {
        if (start != null)
        {
            count++;
        }
        return this;
    }

    public Accumulator merge(Accumulator other) throws TotallerException
    {
        // A shared zero or empty accumulator adds nothing to a count.
        if ((other instanceof EmptyAccumulator) || (other instanceof ZeroAccumulator))
        {
            return this;
        }
        // Any other accumulator besides the empty and zero kinds must be a CountAccumulator, or
        // this cast throws ClassCastException.
        count += ((CountAccumulator) other).count;
        return this;
    }

    public Value getResult()
    {
        return NumberValue.fromLong(count);
    }

    public Accumulator reset()
    {
        count = 0;
        return this;
    }

    public int compareTo(Object object)
    {
        CountAccumulator other = (CountAccumulator) object;
        // Counts 3 and 5 give -1, 5 and 3 give 1, and equal counts give 0.
        return (count == other.count) ? 0 : ((count > other.count) ? 1 : -1);
    }
}
