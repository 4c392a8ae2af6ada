/*
 * Wraps three int codes, 0 to 2, each backed by one shared MinuteType. fromInt converts a stored
 * code back to that instance, isValidValue checks a code first, and value and toString read it
 * back.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class MinuteType {
	public static final int _numericMinute = 0;
	public static final int _numericMinuteNoLeadingZero = 1;
	public static final int _noMinute = 2;

	// Singelton instances
	public static final MinuteType numericMinute = new MinuteType(_numericMinute);
	public static final MinuteType numericMinuteNoLeadingZero = new MinuteType(_numericMinuteNoLeadingZero);
	public static final MinuteType noMinute = new MinuteType(_noMinute);
	
	private final int code;
	
	private MinuteType(int value) {
		code = value;
	}
	
    /**
     * fromInt(1) returns numericMinuteNoLeadingZero. An unknown code such as 3 calls
     * CrystalAssert.a with false and, if that returns, gets a new instance that is not == to any
     * shared one.
     */
    public static MinuteType fromInt(int value)
    {
        switch(value)
        {
            case _numericMinute: return numericMinute;
            case _numericMinuteNoLeadingZero: return numericMinuteNoLeadingZero;
            case _noMinute: return noMinute;
        }
		CrystalAssert.a(false);
		return new MinuteType(value);
    }

    public static boolean isValidValue(int value)
    {
        return value == _numericMinute || value == _numericMinuteNoLeadingZero
        || value == _noMinute;
    }
    
	final public int value() { return code; }

	public String toString()
	{
		switch (code)
		{
		case _numericMinute: return "numericMinute";
		case _numericMinuteNoLeadingZero: return "numericMinuteNoLeadingZero";
		case _noMinute: return "noMinute";
		}

		CrystalAssert.a(false);
		return "";
	}
}
