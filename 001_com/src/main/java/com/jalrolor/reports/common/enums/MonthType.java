/*
 * Wraps five int codes, 0 to 4, each backed by one shared MonthType built at class load. fromInt
 * maps a stored code back to its instance, isValidValue tests a code against the same five, and
 * value and toString return the code or its constant's name.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class MonthType {
	public static final int _numericMonth = 0;
	public static final int _leadingZeroNumericMonth = 1;
	public static final int _shortMonth = 2;
	public static final int _longMonth = 3;
	public static final int _noMonth = 4;

	// Singelton instances
	public static final MonthType numericMonth = new MonthType(_numericMonth);
	public static final MonthType leadingZeroNumericMonth = new MonthType(_leadingZeroNumericMonth);
	public static final MonthType shortMonth = new MonthType(_shortMonth);
	public static final MonthType longMonth = new MonthType(_longMonth);
	public static final MonthType noMonth = new MonthType(_noMonth);

	private final int value;
	
	/**
	 * Monthtype shall not be instantiated other than by this constructor
	 */
	private MonthType(int value) {
		this.value = value;
	}
	
    /**
     * fromInt(3) returns longMonth. An unlisted code such as 5 calls CrystalAssert.a with false
     * and, if that returns, gets a fresh MonthType that no == test against the constants will
     * match.
     */
    public static MonthType fromInt(int value)
    {
        switch (value)
        {
            case _numericMonth: return numericMonth;
            case _leadingZeroNumericMonth: return leadingZeroNumericMonth;
            case _shortMonth: return shortMonth;
            case _longMonth: return longMonth;
            case _noMonth: return noMonth;
        }
		CrystalAssert.a(false);
		return new MonthType(value);
        
    }

    public static boolean isValidValue(int value)
    {
        return value == _numericMonth || value == _leadingZeroNumericMonth
        || value == _shortMonth || value == _longMonth
        || value == _noMonth;
    }
    
	final public int value() { return value; }

	public String toString()
	{
		switch (value)
		{
		case _numericMonth: return "numericMonth";
		case _leadingZeroNumericMonth: return "leadingZeroNumericMonth";
		case _shortMonth: return "shortMonth";
		case _longMonth: return "longMonth";
		case _noMonth: return "noMonth";
		}

		CrystalAssert.a(false);
		return "";
	}
}
