package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

/**
 * Summary that reports zero instead of null while nothing has been accumulated.
 * Accumulating or merging a value replaces it with a real summary that is
 * seeded with zero.
 */
final class NumericZeroSummary extends Summary
{
    /**
     * Singleton instances
     */
    public static final NumericZeroSummary numberInstance = new NumericZeroSummary(false);
    public static final NumericZeroSummary currencyInstance = new NumericZeroSummary(true);

    /** Whether getValue() returns a currency zero instead of a number zero. */
    private final boolean currency;

    /**
     * Constructor
     * @param currency  whether getValue() returns a currency zero instead of a number zero.
     */
    private NumericZeroSummary(boolean currency)
    {
        super(null);
        this.currency = currency;
    }

    @Override
    public Summary accumulate(SummaryInfo si, CrystalValue value,
            CrystalValue newValue) throws TotallerException
    {
        // A null value, or a numeric zero for a count-like summary, changes nothing, so the shared
        // instance is returned and no real summary is allocated.
        if (value == null || (si.isCountLike() &&
                value.getValueType().isNumeric() &&
                ((NumericValue)value).getScaledDouble() == 0.0))
        {
            return this;
        }

        // The replacement summary is fed this zero first and then the new value, so its result
        // starts from zero rather than from null.
        Summary n = create(si, false);
        n.onGroupEnd();

        return n.accumulate(si, getValue(), newValue).accumulate(si, value, newValue);
    }

    @Override
    public Summary merge(Summary another) throws TotallerException
    {
        // Merging two empty summaries keeps this shared instance.
        if (another instanceof NullSummary || another instanceof NumericZeroSummary)
        {
            return this;
        }

        Summary n = wrap(another, false);
        n.onGroupEnd();

        // This zero is merged before the other summary, matching the order used in accumulate.
        return n.merge(this).merge(another);
    }

    @Override
    public CrystalValue getValue()
    {
        if (currency)
        {
            return CurrencyValue.zero;
        }

        return NumberValue.zero;
    }

    @Override
    public Summary reset()
    {
        return this;
    }

    @Override
    public int compareTo(Object another)
    {
        // A null value sorts below zero. Any other value must be numeric or the cast fails.
        CrystalValue value = ((Summary)another).getValue();

        if (value == null)
        {
            return 1;
        }

        double anotherVal = ((NumericValue)value).getScaledDouble();

        // The sign is reversed because this zero is the left operand: another value of -3 gives 1,
        // and 5 gives -1.
        return (0.0 == anotherVal) ? 0 : ((0.0 > anotherVal) ? 1 : -1);
    }
}
