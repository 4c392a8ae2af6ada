package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Shared accumulator for a summary whose values so far are all zero. Its
 * result is a zero number or currency value. There is one instance for
 * numbers and one for currencies. A value that is not an ignorable zero
 * makes it hand the work over to a new accumulator of the summary's kind.
 */
final class ZeroAccumulator extends Accumulator
{

    // static constants - returned from EmptyAccumulator.
    public static final ZeroAccumulator NUMBER_ZERO = new ZeroAccumulator(false);
    public static final ZeroAccumulator CURRENCY_ZERO = new ZeroAccumulator(true);

    // if true returns zero value as a CurrencyValue, else returns one as a NumberValue
    private final boolean isCurrency;

    // singleton - private constructor
    private ZeroAccumulator(boolean isCurrency)
    {
        // No context of its own; uses the one passed to accumulate.
        super(null);
        this.isCurrency = isCurrency;
    }

    public Accumulator accumulate(SummaryContext context, Value start, Value end) throws TotallerException
    {

        // Any non-null value that is not a numeric zero switches to a real accumulator. For kinds
        // other than SUM, MAXIMUM and MINIMUM, every non-null value switches.
        if ((start != null) &&
            (!context.ignoresZeroValues() ||
             !start.getValueType().isNumeric() ||
             ((NumericValue) start).getScaledDouble() != 0))
        {
            Accumulator contender = Accumulator.create(context, false);

            contender.prepare();

            // accumulate the zero seen so far, then the new value
            Value myVal = this.getResult();
            // One zero stands in for all the zeros seen so far. That holds because only kinds that
            // ignore zeros reach this state: for SUM, zeros then 5 gives 0+5=5; for MAXIMUM, zeros
            // then -3 gives 0. The second call goes to whatever the first returned.
            return contender.accumulate(context, myVal, end).accumulate(context, start, end);
        }

        return this;
    }

    public Accumulator merge(Accumulator to) throws TotallerException
    {

        // Merging with an empty accumulator or another zero keeps this zero.
        if ((to instanceof EmptyAccumulator) || (to instanceof ZeroAccumulator))
        {
            return this;
        }

        Accumulator contender = Accumulator.resolve(to, false);
        contender.prepare();
        // The fresh accumulator takes this zero first, through its own handling of shared
        // accumulators, and then the other accumulator.
        return contender.merge(this).merge(to);
    }

    public Value getResult()
    {
        return (isCurrency) ? CurrencyValue.zero : NumberValue.zero;
    }

    public Accumulator reset()
    {
        return this;
    }

    public int compareTo(Object object)
    {
        // A null result counts as less than zero. Otherwise zero equals zero, is greater than a
        // negative value and less than a positive one: against -2 this gives 1, against 4 it gives
        // -1.
        int result = 1;

        Value otherValue = ((Accumulator)object).getResult();
        if (otherValue == null)
        {
            result = 1;
        }
        else
        {
            double doubleVal = ((NumericValue) otherValue).getScaledDouble();
            result = (0.0D == doubleVal) ? 0 : ((0.0D > doubleVal) ? 1 : -1);
        }

        return result;
    }
}
