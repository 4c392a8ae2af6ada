/*
 * Represents a currency amount stored as a double scaled by 100, so one unit is 100.0, with a flag
 * telling whether the double is exact. Factories either take an already-scaled value or scale it.
 * Every factory goes through ofCached, which returns shared instances for 0, 1, 2 and 10 units.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.Numbers;

/**
* Currency type.
*/
public final class CurrencyValue extends DoubleValue
{
    public static final CurrencyValue zero = new CurrencyValue(0.0, true);
    public static final CurrencyValue one  = new CurrencyValue(100.0, true);
    public static final CurrencyValue two  = new CurrencyValue(200.0, true);
    public static final CurrencyValue ten  = new CurrencyValue(1000.0, true);

    private CurrencyValue(double value, boolean exact)
    {
        super(value,exact);
    }

    static CurrencyValue ofCached(double value, boolean exact)
    {
        // A match returns the shared instance, whose exact flag is true whatever flag was passed
        // in.
        if (value == zero.getDoubleValue())
            return zero;
        if (value == one.getDoubleValue())
            return one;
        if (value == two.getDoubleValue())
            return two;
        if (value == ten.getDoubleValue())
            return ten;
        return new CurrencyValue(value, exact);
    }

    public static CurrencyValue fromScaledDouble(double value)
    {
        return CurrencyValue.ofCached(value, false);
    }

    public static CurrencyValue fromScaledLong(long value)
    {
        return CurrencyValue.ofCached(value, Numbers.isExactDouble(value));
    }

    public static CurrencyValue fromDouble(double value)
    {
        // 2.5 becomes the scaled value 250.0, marked inexact unless it hits a cached value.
        return CurrencyValue.fromScaledDouble(value * 100);
    }

    public static CurrencyValue fromLong(long value)
    {
        // 3 becomes 300.0; Numbers.isExactWhenScaled judges exactness from the unscaled long.
        return CurrencyValue.ofCached(value * 100.0, Numbers.isExactWhenScaled(value));
    }

    public static CurrencyValue fromNumberValue(NumberValue value)
    {
        // The number's double is used as the scaled value as is, with no multiplication by 100,
        // and its exact flag is kept.
        return CurrencyValue.ofCached(value.getDoubleValue(),value.exact);
    }

    public FormulaValue coerceToNumber()
    {
        return NumberValue.fromCurrencyValue(this);
    }

    public FormulaValue coerceToCurrency()
    {
        return this;
    }

    public FormulaValue coerceToBoolean()
    {
        // Only a scaled value of exactly 0.0 gives FALSE.
        return (getDoubleValue() == 0.0) ? BooleanValue.FALSE : BooleanValue.TRUE;
    }

    public ValueType getValueType()
    {
        return ValueType.CURRENCY;
    }

    public int compareTo(Object o)
    {
        return super.compareTo((CurrencyValue)o);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("c");
        sb.append(super.toString());
        return sb.toString();
    }

}
