package com.dranetor.reports.common.value;

import com.dranetor.reports.common.Numbers;

import java.util.Comparator;

/**
 * A shared base class for <code>NumberValue</code> and <code>CurrencyValue</code>
 * which caches double values and takes care of boiler plate methods. 
 */
public abstract class DoubleValue extends FormulaValue implements Comparable
{
	
	/** The factor by which the stored value is scaled. */
	public static final double SCALE = 100.0f;
	
	/** The number of decimal places kept by the scaling. */
	public static final int DECIMAL_PLACES = 2;

	/** The double value for this object, multiplied by SCALE. */
	private final double scaledValue;

	/**
	 * Flag indicating whether the value is known to be integral. A declaration
	 * of <code>integral=true</code> always means <code>rounded()</code> returns
	 * <code>this</code>, while <code>false</code> claims nothing.
	 */
	boolean integral; // not final, since rounded could modify it


	/** 
	 * Instantiates a new double value with the specified scaled value, and a
	 * flag indicating whether the value is already known to be integral.
	 * 
	 * @param val the double value to cache
	 * @param isLongOrInt whether the value is already known to be integral
	 */
	DoubleValue(final double val, final boolean isLongOrInt)
	{
		// NaN and infinities are rejected, so compareTo always sees ordered values and equals
		// never meets a value that is unequal to itself.
		if (Double.isNaN(val) || Double.isInfinite(val))
		{
			throw new IllegalArgumentException("Invalid double value");
		}
		// Negative zero compares equal to 0.0 but has different bits, so it is stored as 0.0 to
		// keep hashCode in line with equals.
		this.scaledValue = val == 0.0 ? 0.0 : val;	// ensure positive zero
		// The caller's claim wins; otherwise the Numbers.isSafeInteger check on the value itself
		// decides.
		this.integral = isLongOrInt || Numbers.isSafeInteger(val);
	}


	/**
	 * Only number and currency are supported; any other type throws UnsupportedOperationException.
	 * fromInt becomes the new value's integral flag.
	 */
	private static DoubleValue createValue(final double val, final FormulaValueType type,
			final boolean fromInt)
	{
		if (type == FormulaValueType.number)
		{
			return NumberValue.fromScaledCached(val, fromInt);
		}

		if (type == FormulaValueType.currency)
		{
			return CurrencyValue.ofCached(val, fromInt);
		}

		throw new UnsupportedOperationException();
	}


	/**
	 * Creates a DoubleValue of the specified formula value type which
	 * represents the specified scaled value.
	 * 
	 * @param value the scaled double value to represent
	 * @param type number or currency formula value type
	 * @return currency or number value
	 */
	public static DoubleValue create(final double value, final FormulaValueType type)
	{
		return createValue(value, type, false);
	}


	/**
	 * Creates a DoubleValue of the specified value and type safely from a long
	 * int.
	 * 
	 * @param value the scaled value
	 * @param type the type to return
	 * @return currency or number value
	 */
	public static DoubleValue createFromLong(final long value, final FormulaValueType type)
	{
		// The long widens to double; the Numbers.isSafeLong result becomes the integral flag.
		return createValue(value, type, Numbers.isSafeLong(value));
	}


	/**
	 * Creates a DoubleValue from the specified value multiplied by 100.
	 * 
	 * @param val double value to represent, multiplied by 100 before it is stored
	 * @param type currency or number formula value type
	 * @return double value
	 */
	public static DoubleValue createFromPercent(final double val, final FormulaValueType type)
	{
		// For example, 0.25 is stored as 25.0.
		return DoubleValue.create(val * 100.0, type);
	}


	/**
	 * Creates a DoubleValue from the specified long value multiplied by 100.
	 * 
	 * @param value the value, multiplied by 100 before it is stored
	 * @param type currency or number formula value type
	 * @return double value
	 */
	public static DoubleValue createFromLongPercent(final long value, final FormulaValueType type)
	{
		// The multiplication is done in double, so it cannot overflow a long; 3 is stored as
		// 300.0.
		return createValue(value * 100.0, type, Numbers.isLong13(value));
	}


	/**
	 * Converts a double value that may be of type number or currency to the 
	 * <code>to</code> formula value type (number or currency). If the value is
	 * already of that type, it is simply returned.
	 * 
	 * @param value any double value which we wish to convert to number or currency
	 * @param to the formula value type to which we wish to convert, which must
	 * be number or currency
	 * @return double value
	 */
	public static DoubleValue convert(DoubleValue value, final FormulaValueType to)
	{
		// A value already of the target type is returned as the same instance. Otherwise the
		// scaled value and integral flag carry over. A null value throws NullPointerException.
		if (value instanceof NumberValue && to == FormulaValueType.number)
			return value;
		else if (value instanceof CurrencyValue && to == FormulaValueType.currency)
			return value;
		else
			return createValue(value.getScaledValue(), to, value.integral);
	}


	/**
	 * Performs rounding. If <code>integral</code> is already set, or if
	 * rounding performed no rounding, simply returns <code>this</code>.
	 * Otherwise, returns a double value of the same type holding the rounded
	 * value.
	 */
	public final DoubleValue rounded()
	{
		if (integral)
		{
			return this;
		}

		// If rounding leaves the value unchanged, the flag is set on this instance so later calls
		// return at once. This is why integral is not final.
		final double scaledRounded = Numbers.roundSignificant(getScaledValue());
		if (getScaledValue() == scaledRounded)
		{
			integral = true;
			return this;
		}
		else
		{
			return createValue(scaledRounded, this.getFormulaValueType(), true);
		}
	}


	/**
	 * Returns the scaled value
	 * 
	 * @return scaled double value
	 * @see #SCALE
	 */
	public final double getScaledValue()
	{
		return scaledValue;
	}


	/**
	 * Returns the scaled value truncated to a long
	 * 
	 * @return long value
	 * @see #SCALE
	 */
	public final long toScaledLong()
	{
		// The cast truncates toward zero: 199.9 gives 199, and -199.9 gives -199.
		return (long) getScaledValue();
	}


	/**
	 * Returns the scaled value truncated to an int
	 * 
	 * @return int value
	 * @see #SCALE
	 */
	public final int toScaledInt()
	{
		return (int) getScaledValue();
	}


	/**
	 * Returns the double value represented by this object (which is the
	 * cached value divided by the scale)
	 * 
	 * @return double value
	 */
	public final double getValue()
	{
		return scaledValue / SCALE;
	}


	/**
	 * Returns the double value represented by this object truncated to a
	 * long (which may be NOT the long value corresponding to the
	 * internal scaled value).
	 * 
	 * @return long value
	 */
	public final long toLong()
	{
		// Truncation happens after dividing by SCALE: a scaled 199.0 gives 1, while toScaledLong
		// gives 199.
		return (long) getValue();
	}


	/**
	 * Returns the double value represented by this object truncated to an
	 * int.
	 * 
	 * @return int value
	 */
	public final int toInt()
	{
		return (int) getValue();
	}


	/**
	 * Returns a flag indicating whether the value is actually a whole number
	 * 
	 * @return whether the value is a whole number
	 */
	public final boolean isWhole()
	{
		// A scaled 150.0 gives 1.5 against 1, so the result is false. Values outside the int range
		// never count as whole, because the int cast saturates.
		return getValue() == toInt();
	}


	public int hashCode()
	{
		// Hashes the bits of the scaled value. This agrees with equals because negative zero and
		// NaN never reach the field.
		final long val = Double.doubleToLongBits(this.scaledValue);
		return (int) (val ^ (val >>> 32));
	}


	public boolean equals(Object o)
	{
		// The classes must match exactly, so a NumberValue and a CurrencyValue of the same amount
		// are not equal.
		if (o == null || o.getClass() != this.getClass())
			return false;

		return compareTo(o) == 0;
	}


	public int compareTo(Object o, Comparator comparator)
	{
		// The comparator is ignored.
		return compareTo(o);
	}


	public int compareTo(Object o)
	{
		// Any DoubleValue subclass may be compared; any other object throws ClassCastException.
		if (this.scaledValue < ((DoubleValue) o).scaledValue)
			return -1;
		else if (this.scaledValue > ((DoubleValue) o).scaledValue)
			return 1;
		else
			return 0;
	}


	public String toString()
	{
		// Prints the unscaled value, for example "(12.34)" for a scaled 1234.0.
		return "(" + Double.toString(this.getValue()) + ")";
	}
}
