package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Shared accumulator that holds no values. Its result is either zero or null.
 * On the first value it either switches to a shared zero accumulator, for
 * kinds that ignore zero values, or hands the work over to a new accumulator
 * of the summary's kind, chosen via Accumulator.create.
 */
final class EmptyAccumulator extends Accumulator
{
    public static final EmptyAccumulator EMPTY = new EmptyAccumulator(false);
    public static final EmptyAccumulator ZERO = new EmptyAccumulator(true);

    // if true, getResult returns zero, else null.
    private final boolean returnsZero;

    // singleton - private constructor
    private EmptyAccumulator(boolean returnsZero)
    {
        // No context of its own; the shared instances use the context passed to accumulate.
        super(null);
        this.returnsZero = returnsZero;
    }

    public Accumulator accumulate(SummaryContext context, Value start, Value end)
                           throws TotallerException
    {
        // A null value leaves the summary empty.
        if (start == null)
        {
            return this;
        }

        // check for zero value
        if (context.ignoresZeroValues() &&
            start.getValueType().isNumeric() &&
            ((NumericValue) start).getScaledDouble() == 0)
        {
            // type code 7 is a currency value
            if (start.getValueType().getTypeCode() == 7)
            {
                // A numeric zero for SUM, MAXIMUM or MINIMUM moves to the shared zero accumulator
                // for the value's type, and no new object is created.
                return ZeroAccumulator.CURRENCY_ZERO;
            }
            else
            {
                return ZeroAccumulator.NUMBER_ZERO;
            }
        }

        // consume the value
        Accumulator contender = Accumulator.create(context, false);
        // Any other value starts a new accumulator of the summary's kind, which the caller must
        // use from then on in place of this one.
        contender.prepare();
        return contender.accumulate(context, start, end);
    }

    public Accumulator merge(Accumulator to) throws TotallerException
    {
        // Merging two empties keeps the receiver, so EMPTY merged with ZERO stays EMPTY and still
        // yields null.
        if (to instanceof EmptyAccumulator)
        {
            return this;
        }

        // For a real accumulator this makes a fresh one and merges the other into it. For a zero
        // accumulator it is the zero itself, and merging it into itself leaves it as it is.
        Accumulator contender = Accumulator.resolve(to, false);
        contender.prepare();
        return contender.merge(to);
    }

    public Value getResult()
    {
        return (returnsZero) ? NumberValue.zero : null;
    }

    public Accumulator reset()
    {
        return this;
    }

    /**
     * Only null against non-null is compared; returnsZero is not consulted.
     */
    public int compareTo(Object object)
    {
        // if value against which compared is null, then these are equal, else this one is less
        return(((Accumulator)object).getResult() == null) ? 0 : -1;
    }
}
