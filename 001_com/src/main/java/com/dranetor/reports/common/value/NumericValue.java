package com.dranetor.reports.common.value;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.value.FormatterCache;
import com.ibm.icu.text.NumberFormat;

import java.util.Comparator;
import java.util.Locale;

public abstract class NumericValue extends FormulaValue implements Comparable
{
    /**
     * Number and Currency values are scaled Almost all calculations are performed internally using this scaled value. This value is only unscaled on anything that goes on a "page", on polity
     * inserted on the "page" and on Crystal value functions that return StringValues.
     */
    public static final double scalingFactor = 100;

    public static final int nExactDecimalPlaces = 2;

    private final double scaledValue;

    // mainly for chaching speed.
    boolean normalized;

    NumericValue(double scaledValue, boolean normalized)
    {
        // important! some double values are different bit to bit
        // but that they equal regardless to bitwise differences
        // Ex.: (double) 0.0 == (double)(-0.0) although 0.0 isn't equal to (double)(-0.0) bitwise
        // so we must makes sure we store only value representations that equal regardless to bitwise differences
        // in order to have equality respected by different values!!!
        // imagine two different values equal together but having differen hash codes ...
        if (scaledValue == 0) {
            scaledValue = 0.0;
        }

        this.scaledValue = scaledValue;
        // A true flag is trusted without checking; only a false flag triggers the check.
        this.normalized =
            normalized ? normalized : NumberUtil.isNormalized(scaledValue);
    }

    private static NumericValue createValue(double scaledValue, FormulaValueType formulaValueType, boolean normalized)
    {
        if (formulaValueType == FormulaValueType.number)
            return NumberValue.fromScaledDouble(scaledValue, normalized);
        else if(formulaValueType == FormulaValueType.currency)
            return CurrencyValue.fromScaledDouble(scaledValue, normalized);
        else
            throw new UnsupportedOperationException();
    }

    public static NumericValue fromScaledDouble(double scaledValue, FormulaValueType formulaValueType)
    {
        return createValue(scaledValue, formulaValueType, false);
    }

    public static NumericValue fromScaledLong(long scaledValue, FormulaValueType formulaValueType)
    {
        return createValue(scaledValue, formulaValueType, NumberUtil.isNormalized(scaledValue));
    }

    public static NumericValue fromDouble(double value, FormulaValueType formulaValueType)
    {
        return fromScaledDouble(value * scalingFactor, formulaValueType);
    }

    public static NumericValue fromLong(long value, FormulaValueType formulaValueType)
    {
        return createValue(value * scalingFactor, formulaValueType, NumberUtil.isNormalizedUnscaledLong(value));
    }

    public static NumericValue fromNumericValue(NumericValue value, FormulaValueType formulaValueType)
    {
        if (value instanceof NumberValue && formulaValueType == FormulaValueType.number
            || value instanceof CurrencyValue && formulaValueType == FormulaValueType.currency)
            return value;
        else
            return createValue(value.getScaledDouble(), formulaValueType, value.normalized);

    }

    public final NumericValue getNormalizedNumericValue()
    {
        if (normalized)
            return this;
        double normalizedScaledDouble = NumberUtil.normalize(getScaledDouble());
        // Caches the result on this instance when normalization changes nothing, so later calls
        // return immediately.
        if (getScaledDouble() == normalizedScaledDouble) {
            normalized = true;
            return this;
        } else {
            return createValue(normalizedScaledDouble,getFormulaValueType(), true);
        }
    }

    public final double getScaledDouble()
    {
        return this.scaledValue;
    }

    public final long getScaledLong()
    {
        // Casting NaN or infinity to long would silently give 0 or a clamped extreme, so these are
        // rejected instead.
        if (Double.isInfinite(this.scaledValue) || Double.isNaN(this.scaledValue))
            throw new IllegalArgumentException("Infinite double value");
        else
            return (long) this.getScaledDouble();
    }

    public final int getScaledInt()
    {
        if (Double.isInfinite(this.scaledValue) || Double.isNaN(this.scaledValue))
            throw new IllegalArgumentException("Infinite double value");
        else
            return (int) this.getScaledDouble();
    }

    public final double getDouble()
    {
        // Unscaled value: 125.0 scaled gives 1.25.
        return this.scaledValue / scalingFactor;
    }

    public final long getLong()
    {
        if (Double.isInfinite(this.scaledValue) || Double.isNaN(this.scaledValue))
            throw new IllegalArgumentException("Infinite double value");
        else
            return (long) this.getDouble();
    }

    public final int getInt()
    {
        if (Double.isInfinite(this.scaledValue) || Double.isNaN(this.scaledValue))
            throw new IllegalArgumentException("Infinite double value");
        else
            return (int) this.getDouble();
    }

    public final boolean isIntegerValue()
    {
        // Compares the fractional value with its int truncation; values beyond int range report
        // false even when whole.
        return this.getDouble() == this.getInt();
    }

    public int hashCode(boolean caseInsensitive)
    {
        long bits = Double.doubleToLongBits(this.scaledValue);
        // Standard fold of the double bits into an int, which matches Double.hashCode.
        return (int) (bits ^ (bits >>> 32));
    }

    public boolean equals(Object o, boolean caseInsensitive)
    {
        if (o == null || o.getClass() != this.getClass())
            return false;
        return compareTo(o) == 0;
    }

    public int compareTo(Object o, Comparator stringComparator)
    {
        return compareTo(o);
    }

    public int compareTo(Object o)
    {
        // Double.compare orders NaN above all values and treats NaN as equal to itself, so NaN
        // values compare as equal.
        return Double.compare(scaledValue, ((NumericValue) o).scaledValue);
    }

    public String toString()
    {
        return "(" + Double.toString(getDouble()) + ")";
    }

    public String toValueString()
    {
        //This method is not localized!

        NumberFormat nf = FormatterCache.getDecimalFormat(Locale.US);
        double  locNum;
        nf.setGroupingUsed(false);

        if(!normalized)
        {
            locNum = NumberUtil.normalize(getDouble());
        }
        else
        {
            locNum = getDouble();
        }

        //show all fraction digits of the value
        nf.setMaximumFractionDigits(Integer.MAX_VALUE);
        return nf.format(locNum);
    }


    //helper; derive an integer value from a crystal value
    public static int getAsInteger(CrystalValue crystalValue, int defaultValue) {

        int i;
        if( crystalValue == null) {
            return defaultValue;
        }else if( crystalValue instanceof NumericValue)  {
           // Fractions are truncated toward zero: 2.75 yields 2, -2.75 yields -2.
           i = ((NumericValue)crystalValue).getInt();
        }else {
            throw new NumberFormatException("InvalidValueType");
        }
        return i;
    }


    //helper; derive an double value from a crystal value
    public static double getAsDouble(CrystalValue crystalValue, double defaultValue) {

        double d;
        if( crystalValue == null) {
            d = defaultValue;
        }else if( crystalValue instanceof NumericValue)  {
           d = ((NumericValue)crystalValue).getDouble();
        }else {
            throw new NumberFormatException("InvalidValueType");
        }
        return d;
    }
}
