/*
 * Holds a plain number as a double scaled by 100, kept in NumericValue together with a normalized
 * flag. Every factory ends in ofScaled, which returns one of four shared constants when the scaled
 * value matches and otherwise builds a new instance. Numbers coerce to currency and boolean.
 * fromFormattedString parses locale-formatted text, stripping currency and negative symbols before
 * parsing.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.NumberRounding;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;
import java.util.Locale;

/**
 * Represents a data field value which contains a number.
 */
public final class NumberValue extends NumericValue
{
    /**
     * Scaled values 0, 100, 200 and 1000 stand for 0, 1, 2 and 10.
     */
    public static final NumberValue zero = new NumberValue(0, true);
    public static final NumberValue one = new NumberValue(100, true);
    public static final NumberValue two = new NumberValue(200, true);
    public static final NumberValue ten = new NumberValue(1000, true);

    private NumberValue(double scaledDouble, boolean isNormalized)
    {
        super(scaledDouble, isNormalized);
    }

    static NumberValue ofScaled(double scaledDouble, boolean isNormalized)
    {
        // These are plain double == checks, so -0.0 also maps to zero, while NaN never matches and
        // falls through to a new instance.
        if (scaledDouble == zero.getScaledDouble())
        {
            return zero;
        }
        if (scaledDouble == one.getScaledDouble())
        {
            return one;
        }
        if (scaledDouble == two.getScaledDouble())
        {
            return two;
        }
        if (scaledDouble == ten.getScaledDouble())
        {
            return ten;
        }
        return new NumberValue(scaledDouble, isNormalized);
    }

    public static NumberValue fromScaledDouble(double scaledDouble)
    {
        return ofScaled(scaledDouble, false);// double might be out of exact range
    }

    public static NumberValue fromScaledLong(long scaledLong)
    {
        return ofScaled(scaledLong, NumberRounding.isWithinMaxRange(scaledLong));
    }

    public static NumberValue fromDouble(double value)
    {
        // For example, 2.0 scales to 200.0 and comes back as the shared two constant.
        return fromScaledDouble(value * 100.0);
    }

    public static NumberValue fromLong(long value)
    {
        // The multiplication is done in double, so large longs do not wrap. The flag is checked on
        // the unscaled value, unlike in fromScaledLong.
        return ofScaled(value * 100.0,
            NumberRounding.isWithinSafeRange(value));
    }

    public static NumberValue fromCurrencyValue(CurrencyValue currencyValue)
    {
        return ofScaled(currencyValue.getScaledDouble(),
            currencyValue.normalized);
    }

    public FormulaValue coerceToNumber()
    {
        return this;
    }

    public FormulaValue coerceToCurrency()
    {
        return CurrencyValue.fromNumberValue(this);
    }

    public FormulaValue coerceToBoolean()
    {
        // Any nonzero scaled value, negative ones included, gives TRUE.
        return getScaledDouble() == 0 ? BooleanValue.FALSE : BooleanValue.TRUE;
    }

    public ValueType getValueType()
    {
        return ValueType.NUMBER;
    }

    public String toString()
    {
        return "n" + super.toString();
    }
            
    public static Value fromFormattedString(Locale locale, String valueString)
        throws ParseException
    {
        if (valueString == null || valueString.equals(""))
        {
            return null;
        }
        // Trimming comes after the empty check, so a blank string still reaches the parser.
        valueString = valueString.trim();

        // Remove currency symbol from string
        NumberFormat numberFormat = FormatCache.getNumberFormat(locale);
        String currencyString = FormatCache.getCurrencyFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
        String valueWithoutCurrency =
            StringUtil.removeCurrencySymbol(valueString, currencyString);

        // Remove negative symbol
        String withoutNegativeSymbol =
            StringUtil.removeNegativeSymbol(valueWithoutCurrency);

        // Negativity is inferred only from whether removeNegativeSymbol changed the string; the
        // parser then sees the unsigned text.
        boolean isNegative =
            (withoutNegativeSymbol.compareTo(valueWithoutCurrency) != 0);

        // ICU parse throws ParseException on unreadable text, and the exception propagates to the
        // caller.
        Number bdn = numberFormat.parse(withoutNegativeSymbol);
        double amount = bdn.doubleValue();
        if (isNegative)
        {
            amount = -amount;
        }

        return NumberValue.fromDouble(amount);
    }

}
