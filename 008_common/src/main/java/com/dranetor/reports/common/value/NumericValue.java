package com.dranetor.reports.common.value;

import com.dranetor.reports.common.NumberRounding;
import com.ibm.icu.text.NumberFormat;

import java.util.Comparator;
import java.util.Locale;

/**
 * Base class for numeric values. These values are stored multiplied by 100.
 */
public abstract class NumericValue extends FormulaValue implements Comparable {
    /**
     * Stored values are this factor times the client value, e.g. a client value of 12.34 is stored
     * as 1234.0.
     */
    public static final double scalingFactor = 100.0;                   // factor between the stored value and the value clients see
    public static final int nExactDecimalPlaces = 2;                    // number of significant digits after the decimal point

    private final double scaledValue;
    /*package*/ boolean normalized;                                     // if true, we know scaledValue is already normalized

    /**
     * Rejects NaN and infinities. The normalized flag starts true when the caller says so or when
     * NumberRounding reports the stored value as an integer in range.
     */
    NumericValue(double valueParam, boolean normalizedParam) {
        if (Double.isNaN(valueParam) || Double.isInfinite(valueParam)) {
            throw new IllegalArgumentException("Invalid double value");
        }
        // -0.0 and +0.0 are treated as the same value.
        final double value = valueParam == -0.0 ? 0.0 : valueParam;

        this.scaledValue = value;
        this.normalized = normalizedParam || NumberRounding.isIntegerInRange(value);
    }

    private static NumericValue createForType(double doubleValue, FormulaValueType formulaValueType, boolean normalizeValue) {
    	if (formulaValueType == FormulaValueType.number) {
            return NumberValue.ofScaled(doubleValue, normalizeValue);
        } else if (formulaValueType == FormulaValueType.currency) {
            return CurrencyValue.fromScaledValue(doubleValue, normalizeValue);
        } else {
            // Only number and currency types are supported; any other type throws.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns a NumericValue based on a scaled value for a given formulaValueType
     */
    public static NumericValue fromScaledDouble(double scaledDoubleValue, FormulaValueType formulaValueType) {
        return createForType(scaledDoubleValue, formulaValueType, false);
    }

    public static NumericValue fromScaledLong(long scaledLongValue, FormulaValueType formulaValueType) {
    	// The normalized flag depends on whether NumberRounding accepts the scaled long as within
    	// its maximum range.
    	boolean normalizeValue = NumberRounding.isWithinMaxRange(scaledLongValue);
    	return createForType(scaledLongValue, formulaValueType, normalizeValue);
    }

    /**
     * Returns a NumericValue containing a given double value for a given formulaValueType.
     */
    public static NumericValue fromDouble(double doubleValue, FormulaValueType formulaValueType) {
    	// Scales before building, e.g. 12.34 becomes 1234.0. The result is never marked normalized
    	// up front.
    	return fromScaledDouble(scalingFactor * doubleValue, formulaValueType);
    }

    public static NumericValue fromLong(long longValue, FormulaValueType formulaValueType) {
        boolean normalizeValue = NumberRounding.isWithinSafeRange(longValue);
        // For example, 5 becomes 500.0. It is marked normalized only when NumberRounding accepts
        // the long as within its safe range.
        return createForType(scalingFactor * longValue, formulaValueType, normalizeValue);
    }

	public static NumericValue fromNumericValue(NumericValue val, FormulaValueType formulaValueType) {
		// A value already of the requested concrete type is returned as is. Otherwise it is
		// rebuilt from the scaled value and keeps its normalized flag.
		if (val instanceof NumberValue && formulaValueType == FormulaValueType.number) {
			return val;
		} else if (val instanceof CurrencyValue && formulaValueType == FormulaValueType.currency) {
			return val;
		} else
			return createForType(val.getScaledDouble(), formulaValueType, val.normalized);
	}

	/**
     * Returns this value rounded to its significant digits. If the value is
     * already normalized, this instance is returned.
     */
	public final NumericValue getNormalizedNumericValue() {
		if (normalized) {
			return this;
        }

		double roundedValue = NumberRounding.roundSignificant(getScaledDouble());
	    // If rounding leaves the value unchanged, the flag is cached on this instance. Otherwise a
	    // new normalized value of the same type is returned.
	    if (getScaledDouble() == roundedValue) {
            normalized = true;
            return this;
	    } else {
			return createForType(roundedValue, this.getFormulaValueType(), true);
	    }
	}

	/**
	 * Just returns the raw value without dividing by scalingFactor
	 */
	public final double getScaledDouble() {
		return scaledValue;
	}

	public final long getScaledLong() {
		return (long) getScaledDouble();
	}

	public final int getScaledInt() {
		return (int) getScaledDouble();
	}

	/**
     * Returns the doubleValue after dividing the scaledValue by the scalingFactor
     */
    public final double getDouble() {
        return scaledValue / scalingFactor;
    }

    public final long getLong() {
    	return (long) getDouble();
    }

    public final int getInt() {
    	return (int) getDouble();
    }

    public final boolean isIntegerValue() {
        // Compares against the truncated int, e.g. stored 250 gives 2.5 against 2, so false.
        return getDouble() == getInt();
    }

	public int hashCode() {
		long bits = Double.doubleToLongBits(scaledValue);
        return (int) (bits ^ (bits >>> 32));
	}

	/**
	 * Requires the same class, so a NumberValue and a CurrencyValue with the same scaled value are
	 * not equal.
	 */
	public boolean equals(Object other) {
		return other != null
			&& other.getClass() == getClass()
			&& compareTo(other) == 0;
	}

	/**
	 * The comparator is not used for numeric values.
	 */
	public int compareTo(Object other, Comparator comparator) {
		return compareTo(other);
	}

	public int compareTo(Object other) {
		// Throws ClassCastException for a non-numeric argument. Number and currency compare by
		// scaled value alone.
		if (scaledValue < ((NumericValue) other).scaledValue) return -1;
		else if (scaledValue > ((NumericValue) other).scaledValue) return 1;
		else return 0;
	}

	@Override
	public String toString() {
        return "("+ Double.toString(getDouble()) + ")";
    }

    @Override
    public String toValueString(Locale locale) {
        NumberFormat nf = FormatCache.getNumberFormat(locale);
        return nf.format(getDouble());
    }
}
