/*
 * Holds five BooleanOutputType constants for codes 0 to 4; fromInt turns a stored code into its
 * constant, value returns the code, and toString returns the constant's field name. Callers should
 * check a code with isValidValue first, because fromInt's default branch asserts.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class BooleanOutputType
{
	public static final int _trueOrFalse = 0;
	public static final int _tOrF = 1;
	public static final int _yesOrNo = 2;
	public static final int _yOrN = 3;
	public static final int _oneOrZero = 4;

	public static final BooleanOutputType trueOrFalse = new BooleanOutputType(_trueOrFalse);
	public static final BooleanOutputType tOrF = new BooleanOutputType(_tOrF);
	public static final BooleanOutputType yesOrNo = new BooleanOutputType(_yesOrNo);
	public static final BooleanOutputType yOrN = new BooleanOutputType(_yOrN);
	public static final BooleanOutputType oneOrZero = new BooleanOutputType(_oneOrZero);
	
	private final int code;
	private BooleanOutputType(int code)
	{
		this.code = code;		
	}
    
	/**
	 * For codes 0 to 4 returns the shared instance, so == comparison works; fromInt(3) yields
	 * yOrN. Any other code asserts, and if the assertion returns, a new instance is built that
	 * matches no constant.
	 */
	public static BooleanOutputType fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _trueOrFalse: return trueOrFalse;
			case _tOrF: return tOrF;
			case _yesOrNo: return yesOrNo;
			case _yOrN: return yOrN;
			case _oneOrZero: return oneOrZero;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new BooleanOutputType(aValue);
			}
		}		
	}
	
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
		{
			case _trueOrFalse:
			case _tOrF:
			case _yesOrNo:
			case _yOrN:
			case _oneOrZero:
				return true;
			default:
				return false;
		}
	}

	public int value()
	{
		return code;
	}

	public String toString()
	{
		switch (code)
		{
			case _trueOrFalse: return "trueOrFalse";
			case _tOrF: return "tOrF";
			case _yesOrNo: return "yesOrNo";
			case _yOrN: return "yOrN";
			case _oneOrZero: return "oneOrZero";
			default:
				Assert.assertTrue(false);
				return "";
		}
	}
}
