package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.NumberUtil;
import com.ibm.icu.text.NumberFormat;

import java.util.Comparator;
import java.util.Locale;

/*
 * All numeric values hold a double as their raw parameter.
 *
 * Precision is limited to 2 decimal places (public static final int
 * nExactDecimalPlaces), which accounts for the value of
 * 'scalingFactor' (public static final double scalingFactor).
 */
public abstract class NumericValue extends FormulaValue implements Comparable
{
    /**
     * Tied to nExactDecimalPlaces: 10 to the power 2.
     */
    public static final double scalingFactor     = 100.0;
    public static final int    nExactDecimalPlaces = 2;

    private final double value;
    /**
     * Only ever changed from false to true, by getNormalizedNumericValue. This can happen on an
     * instance already handed out.
     */
    boolean normalized;     // locally not final

    /**
     * Raw data form. This is the internal representation of numeric values. It
     * is always scaled by the scaling factor 'scalingFactor'. For example, $5.95
     * is stored as 595.
     *
     * @return The implementation's raw value.
     */
    public final double getScaledDouble()
    {
        return this.value;
    }

    /**
     * The scaled value as a long.
     */
    public final long getScaledLong()
    {
        // Guarded because a narrowing cast would silently turn NaN into 0 and infinities into the
        // extreme long.
        if (Double.isInfinite(this.value) || Double.isNaN(this.value)) {
            throw new IllegalArgumentException("Inifite double value");
        }
        // The cast truncates toward zero: 595.7 gives 595.
        return (long) this.value;
    }

    /**
     * The scaled value as an int.
     */
    public final int getScaledInt()
    {
        if (Double.isInfinite(this.value) || Double.isNaN(this.value)) {
            throw new IllegalArgumentException("Inifite double value");
        }
        return (int) this.value;
    }

    /**
     * Accesses the data as a standard number, i.e. without the scaling.
     *
     * @return The actual value, in unadjusted double format.
     */
    public final double getDouble()
    {
        return this.getScaledDouble() / scalingFactor;
    }

    /**
     * The unscaled value as a long.
     */
    public final long getLong()
    {
        if (Double.isInfinite(this.value) || Double.isNaN(this.value)) {
          throw new IllegalArgumentException("Inifite double value");
        }
        return (long) this.getDouble();
    }

    /**
     * The unscaled value as an int.
     */
    public final int getInt()
    {
        if (Double.isInfinite(this.value) || Double.isNaN(this.value)) {
            throw new IllegalArgumentException("Inifite double value");
        }
        // The value is unscaled first, then truncated toward zero: -595 gives -5. Values beyond
        // the int range are clamped by the cast.
        return (int) this.getDouble();
    }

    /**
     * Check to see if the current number is an integer with no fractions.
     *
     * @return true iff the current number is an integer value.
     */
    public final boolean isIntegerValue()
    {
        // Example: a scaled 500 gives 5.0 == 5, true; a scaled 595 gives 5.95, false.
        return this.getDouble() == this.getInt();
    }

    /**
     * @param scaledValue
     * @param valueType Must be number or currency.
     * @return New instance.
     * @see NumberValue#fromRawDouble(double, boolean)
     * @see CurrencyValue#create(double, boolean)
     */
    private static NumericValue createNumeric(double scaledValue, FormulaValueType valueType, boolean normalized)
    {
        if(valueType == FormulaValueType.number)
        {
            return NumberValue.fromRawDouble(scaledValue, normalized);
        }
        else if(valueType == FormulaValueType.currency)
        {
            return CurrencyValue.create(scaledValue, normalized);
        }

        // Only number and currency types are supported.
        throw new UnsupportedOperationException();
    }

    /**
     * Public factory method to create NumericValues. User supplies
     * scaled value, i.e., value with two decimal points.
     *
     * @param scaledValue
     * @param valueType
     * @return New instance.
     * @see NumberValue#fromScaledDouble(double)
     * @see CurrencyValue#fromScaledDouble(double)
     */
    public static NumericValue fromScaledDouble(double scaledValue, FormulaValueType valueType)
    {
        return NumericValue.createNumeric(scaledValue, valueType, false);
    }

    /**
     * Scaled long value.
     *
     * @param scaledValue
     */
    public static NumericValue fromScaledLong(long scaledValue, FormulaValueType valueType)
    {
        return NumericValue.createNumeric((double)scaledValue, valueType, NumberUtil.isNormalizedScaledLong(scaledValue) );
    }

    /**
     * Creates a value from an unscaled double.
     */
    public static NumericValue fromDouble(double value, FormulaValueType valueType)
    {
        return NumericValue.fromScaledDouble(value * scalingFactor, valueType);
    }

    /**
     * Creates a value from an unscaled long.
     */
    public static NumericValue fromLong(long value, FormulaValueType valueType)
    {
        return NumericValue.createNumeric((double)value * scalingFactor, valueType, NumberUtil.isNormalizedLong(value) );
    }

    /**
     * Takes any incoming NumericValue and creates and equivalent one of type <code>valueType</code>.
     *
     * @param value
     * @param valueType
     * @return New instance
     */
    public static NumericValue fromNumericValue(NumericValue value, FormulaValueType valueType)
    {
        // Already created with requested value type.
        if((value instanceof NumberValue && valueType == FormulaValueType.number) ||
            (value instanceof CurrencyValue && valueType == FormulaValueType.currency) )
        {
            // The same instance is returned, so any subclass extras such as ancestors are kept.
            return value;
        }

        // Create with same scaledValue as current & retain normalization info.
        return NumericValue.createNumeric(value.getScaledDouble(), valueType, value.normalized);
    }

    /**
     * @return This instance if it is normalized, else a normalized instance.
     */
    public final NumericValue getNormalizedNumericValue()
    {
        if(this.normalized)
        {
            return this;
        }

        double roundedValue = NumberUtil.normalize(this.getScaledDouble());
        if(this.getScaledDouble() == roundedValue)
        {
            // The rounding left the value unchanged, so this instance is marked normalized instead
            // of a copy being made.
            this.normalized = true;
            return this;
        }

        // Otherwise a new instance of the same formula type is built with the rounded value.
        return NumericValue.createNumeric(roundedValue, this.getFormulaValueType(), true);
    }

    /**
     * Protected controlled access. All Creation should be channelled through the
     * factory methods provide or the subclasses.
     *
     * @param scaledValue The scaled value for this object instance.
     * @param normalized Whether the value is known to be normalized.
     */
    NumericValue(double scaledValue, boolean normalized)
    {
        if (scaledValue == 0.0) {
            // -0.0 == 0.0 holds, so this assignment drops the sign bit. Without it, equal values
            // -0.0 and +0.0 would hash differently, because hashCode uses doubleToLongBits.
            scaledValue = + 0.0;
        }
        this.value = scaledValue;
        // Computed here when the caller did not already know the value was normalized.
        this.normalized =  normalized || NumberUtil.isNormalized(scaledValue);
    }

    /***** Comparison Methods ************************************************/

    /* Override, since Object.hashCode() may not match this implementation of equals().
     * @see java.lang.Object#hashCode() */
    @Override
    public int hashCode()
    {
        final long l = Double.doubleToLongBits(this.getScaledDouble());
        // Folds the 64 bits of the scaled double into 32, the same way Double.hashCode does.
        return (int)(l ^ (l >>> 32));
    }

    @Override
    public boolean equals(final Object other)
    {
        // Requires the exact same class, so a NumberValue never equals a CurrencyValue or a
        // hierarchical number with the same scaled value.
        if(other == null || other.getClass() != this.getClass() )
        {
            return false;
        }

        return this.compareTo(other) == 0;
    }

    @Override
    public int compareTo(final Object other, final Comparator comparator)
    {
        // The comparator is not used for numbers.
        return this.compareTo(other);
    }

    /**
     * <p>Compares the scaled values of this and another NumericValue.</p>
     *
     * @param other A NumericValue instance.
     * @return The following:
     * <ul>
     * <li> -1, if this object is <strong>less than</strong> <code>other.</code> </li>
     * <li> 1, if this object is <strong>greater than</strong> <code>other.</code> </li>
     * <li> 0 otherwise. </li>
     * </ul>
     */
    @Override
    public int compareTo(final Object other)
    {
        // Throws ClassCastException for a non-numeric argument. A NaN on either side is neither
        // less nor greater, so it compares as 0.
        if(this.value < ((NumericValue)other).value)
        {
            return -1;
        }

        if(this.value > ((NumericValue)other).value)
        {
            return 1;
        }

        return 0;
    }

    /**
     * Generates the print form of this object.
     *
     * @return The unscaled value in parentheses.
     */
    @Override
    public String toString()
    {
        // A scaled 595 prints as "(5.95)"; NumberValue prefixes this with "n".
        return "(" + Double.toString(this.getDouble()) + ")";
    }

    /**
     * Generates a non-localized value string for this object.
     */
    @Override
    public String toValueString()
    {
        NumberFormat nf = FormatterCache.getNumberFormat(Locale.US);
        nf.setGroupingUsed(false);
        // US symbols, no grouping and up to 15 fraction digits, so a scaled 123456 exports as
        // "1234.56".
        nf.setMaximumFractionDigits(15);

        double exportVal;

        // If the value is not normalized, normalize it.
        if(!normalized)
        {
            // Normalize the value.
            exportVal = NumberUtil.normalize(this.getDouble());
        }
        else
        {
            exportVal = this.getDouble();
        }

        // Return the normalized (or already so) export string.
        return nf.format(exportVal);
    }
}
