/*
 * Wraps two int codes, 0 and 1, each with one shared ReadingOrderType. fromInt maps a stored code
 * to its instance, and isValidValue range-checks 0 to 1.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Enum class for reading order types.
 */
public final class ReadingOrderType 
{
	public static final int _leftToRightOrder = 0;
	public static final int _rightToLeftOrder = 1;

	// Singelton instances
	public static final ReadingOrderType leftToRightOrder = new ReadingOrderType(_leftToRightOrder);
	public static final ReadingOrderType rightToLeftOrder = new ReadingOrderType(_rightToLeftOrder);
	
	// the actual code
	private final int code;

	private ReadingOrderType(int value)
	{
		code = value;
	}

	
	public static ReadingOrderType fromInt(int value)
	{
		switch (value)
		{
		case _leftToRightOrder: return leftToRightOrder;
		case _rightToLeftOrder: return rightToLeftOrder;
            
		}
		CrystalAssert.a(false);
		return new ReadingOrderType(value);
	}

	public static boolean isValidValue(int value)
	{
		return value >= _leftToRightOrder && value <= _rightToLeftOrder;
	}
   
	final public int value() { return code; }

	public String toString()
	{
		// Labels drop the Order suffix, giving "leftToRight" and "rightToLeft". Any other code
		// prints "?" without calling CrystalAssert.a.
		switch (code)
		{
		case _leftToRightOrder: return "leftToRight";
		case _rightToLeftOrder: return "rightToLeft";
		}
		return "?";
	}
}
