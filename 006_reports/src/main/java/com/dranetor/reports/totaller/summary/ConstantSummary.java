package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Constant summary.
 */
class ConstantSummary extends Accumulator {

    /**Value returned by getResult.*/
    private final Value constantValue;

    public ConstantSummary(SummaryContext context, double value, boolean saveAsCurrency) {
        super(context);

        // The value is converted with fromDouble, not fromScaledDouble, so it is taken as
        // unscaled.
        if (saveAsCurrency) {
            constantValue = CurrencyValue.fromDouble(value);
        } else {
            constantValue = NumberValue.fromDouble(value);
        }
    }

    /**
     * Unsupported operation.
     * @throws java.lang.UnsupportedOperationException
     */
    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        // A constant has no inputs, so accumulate, merge and reset all throw instead of silently
        // ignoring calls.
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation
     * @throws java.lang.UnsupportedOperationException
     */
    public Accumulator merge(final Accumulator other) throws TotallerException {

        throw new UnsupportedOperationException();
    }

    /**
     * Returns constant value
     */
    public Value getResult() {
        return this.constantValue;
    }

    /**
     * Unsupported operation.
     * @throws java.lang.UnsupportedOperationException
     */
    public Accumulator reset() {
        throw new UnsupportedOperationException();
    }

    public int compareTo(Object o) {

        // o, or its result when o is an accumulator, is passed to the value's compareTo, with no
        // comparator.
        Object other = (o instanceof Accumulator) ? ((Accumulator) o).getResult() : o;
        return this.constantValue.compareTo(other,null);
    }
}
