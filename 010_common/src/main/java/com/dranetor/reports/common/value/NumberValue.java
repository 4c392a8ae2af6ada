package com.dranetor.reports.common.value;

import com.dranetor.reports.common.Numbers;

/**
 * One of the basic scalar Value subclasses.  Numeric quantities are stored in a double,
 * scaled by 100.
 */

public final class NumberValue extends DoubleValue
{

    /**
     * Values are kept scaled by 100, so one is stored as 100 and ten as 1000.
     */
    public static final NumberValue zero = new NumberValue(0, true);
    public static final NumberValue one = new NumberValue(100, true);
    public static final NumberValue two = new NumberValue(200, true);
    public static final NumberValue ten = new NumberValue(1000, true);

    private NumberValue(double dsixteenDotOne, boolean fromCache)
    {
        super(dsixteenDotOne, fromCache);
    }
 
    static NumberValue fromScaledCached(double dsixteenDotOne, boolean cached)
    {
    	// Reuse the shared instances for common values.
	    if(dsixteenDotOne == zero.getScaledValue()) return zero;
        if(dsixteenDotOne == one.getScaledValue()) return one;
        if(dsixteenDotOne == two.getScaledValue()) return two;
        if(dsixteenDotOne == ten.getScaledValue()) return ten;
        return new NumberValue(dsixteenDotOne, cached);
    }
 
    //*****************************************************************************
	// Scaled constructors
	//
	// Accepts a value that is already scaled.

	/**
	 * This static method creates a NumberValue from a scaled double value.
	 * @param dsixteenDotOne Scaled double to encapsulate in a NumberValue.
	 * @return NumberValue encapsulating the scaled double passed in.
	 */
	public static NumberValue fromScaledDouble(double dsixteenDotOne)
	{
		return fromScaledCached(dsixteenDotOne, false);
	}

	/**
	 * This static method creates a NumberValue from a scaled long value.
	 * @param dsixteenDotOne Scaled long to encapsulate in a NumberValue.
	 * @return NumberValue encapsulating the scaled long passed in.
	 */
	public static NumberValue fromScaledLong(long dsixteenDotOne)
	{
    	// The cached flag is taken from Numbers.isExactScaled and passed on to DoubleValue.
    	return fromScaledCached(dsixteenDotOne, Numbers.isExactScaled(dsixteenDotOne));
	}

	
	//*****************************************************************************
	// Unscaled constructors

	/**
	 * This static method creates a NumberValue from an unscaled double value.
	 * @param dd Unscaled double to encapsulate in a NumberValue.
	 * @return NumberValue encapsulating the unscaled double passed in.
	 */
	public static NumberValue fromDouble(double dd)
	{
		// Example: 1.5 is stored as 150.0.
		return fromScaledDouble(dd * 1.0e2);
	}

	/**
	 * This static method creates a NumberValue from an unscaled long value.
	 * @param ll Unscaled long to encapsulate in a NumberValue.
	 * @return NumberValue encapsulating the unscaled long passed in.
	 */
	public static NumberValue fromLong(long ll)
	{
	    // The multiply is done in double, so very large longs may lose precision once scaled.
	    return fromScaledCached((ll * 1.0e2), Numbers.isExact(ll));
	}

	
	//*****************************************************************************
	// Currency cross-coercion constructors

	public static NumberValue fromCurrencyValue(CurrencyValue value)
	{
    	// The scaled value is copied unchanged, so currency and number use the same scale of 100.
    	return fromScaledCached(value.getScaledValue(), value.cached);
	}


	//*****************************************************************************
	// Coercions
	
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
		// Only an exact zero is false; any other value, NaN included, is true.
		return getScaledValue() == 0.0 ? BooleanValue.FALSE : BooleanValue.TRUE;
	}


	public ValueType getValueType()
	{
		return ValueType.number;
	}


	//*****************************************************************************
	// Comparison etc.

	public int compareTo(Object o)
	{
		// Passing a value that is not a NumberValue throws ClassCastException.
		return super.compareTo((NumberValue)o);
	}    
	   
	public String toString()
	{
		return "n" + super.toString();
	}
}
