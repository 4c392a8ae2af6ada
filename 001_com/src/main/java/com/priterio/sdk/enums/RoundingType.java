package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

/**
 * This enumeration is used to specify various rounding types.
 *
 */
public enum RoundingType implements EnumValueProvider
{
	/**
	 * Round to nearest ten billionth.
	 */
	toTenBillionth(1),
	
	/**
	 * Round to nearest billionth.
	 */
	toBillionth(2),
	
	/**
	 * Round to nearest hundred millionth.
	 */
	toHundredMillionth(3),
	
	/**
	 * Round to nearest ten millionth.
	 */
	toTenMillionth(4),
	
	/**
	 * Round to nearest millionth.
	 */
	toMillionth(5),
	
	/**
	 * Round to nearest hundred thousandth.
	 */
	toHundredThousandth(6),
	
	/**
	 * Round to nearest ten thousandth.
	 */
	toTenThousandth(7),
	
	/**
	 * Round to nearest thousandth.
	 */
	toThousandth(8),
	
	/**
	 * Round to nearest hundredth.
	 */
	toHundredth(9),
	
	/**
	 * Round to nearest tenth.
	 */
	toTenth(10),
	
	/**
	 * Round to nearest unit.
	 */
	toUnit(11),
	
	/**
	 * Round to nearest ten.
	 */
	toTen(12),
	
	/**
	 * Round to nearest hundred.
	 */
	toHundred(13),
	
	/**
	 * Round to nearest thousand.
	 */
	toThousand(14),
	
	/**
	 * Round to nearest ten thousand.
	 */
	toTenThousand(15),
	
	/**
	 * Round to nearest hundred thousand.
	 */
	toHundredThousand(16),
	
	/**
	 * Round to nearest million.
	 */
	toMillion(17);
	
	/**
	 * The integer value of this enumeration.
	 */
	private final int value;

	/**
	 * Constructor
	 * Sets the integer value of this enumeration value.
	 * @param newValue
	 */
	RoundingType(int newValue)
	{
		// The stored integer is what intValue reports and what fromInt looks up, so each constant
		// needs its own value.
		this.value = newValue;
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.enums.EnumValueProvider#intValue()
	 */
	public int intValue()
	{
		return this.value;
	}
	
	/**
	 * Returns a RoundingType from its integer representation.
	 * @param newVal
	 * @return
	 */
	public static RoundingType fromInt(int newVal)
	{		
		return EnumHelper.getValue(RoundingType.class, newVal);
	}	
	
	/**
	 * Checks to see if a <code>nDecimals</code> is valid for a RoundingType.
	 * @param nDecimals the <code>nDecimals</code> to check.
	 * @return <code>true</code> if <code>nDecimals</code> is valid, <code>false</code> otherwise.
	 */
	public static boolean isValidNDecimals(int nDecimals)
	{
		// The accepted range, -6 through 10, is exactly the set of cases fromNDecimals maps, so a
		// true result means fromNDecimals will not throw.
		return (nDecimals >= -6 && nDecimals <= 10);
	}
	
	/**
	 * Converts this RoundingType to <code>nDecimals</code>
	 * @return
	 */
	public int toNDecimals()
	{		
		// Round-trips through fromInt to get the constant for this value; the switch then maps
		// each constant to a decimal count, for example toHundredth gives 2 and toThousand gives
		// -3.
		RoundingType roundValue = RoundingType.fromInt(this.value);
		
		switch (roundValue)
		{
			case toMillion:
				return -6;
			case toHundredThousand:
				return -5;
			case toTenThousand:
				return -4;
			case toThousand:
				return -3;
			case toHundred:
				return -2;
			case toTen:
				return -1;
			case toUnit:
				return 0;
			case toTenth:
				return 1;
			case toHundredth:
				return 2;
			case toThousandth:
				return 3;
			case toTenThousandth:
				return 4;
			case toHundredThousandth:
				return 5;
			case toMillionth:
				return 6;
			case toTenMillionth:
				return 7;
			case toHundredMillionth:
				return 8;
			case toBillionth:
				return 9;
			case toTenBillionth:
				return 10;
		}
		
		// Every constant is covered above, so this is reached only if a new constant is added
		// without a case here.
		assert(false); // invalid state.
		return 0;
	}
	
	/**
	 * Creates a RoundingType from <code>nDecimals</code>
	 * @param nDecimals
	 * @return
	 */
	public static RoundingType fromNDecimals(int nDecimals)
	{
		
		// The inverse of toNDecimals: positive counts are places after the point and negative
		// counts round to tens, hundreds and so on, so -2 gives toHundred.
		switch (nDecimals)
		{
			case -6:
				return RoundingType.toMillion;
			case -5:
				return RoundingType.toHundredThousand;
			case -4:
				return RoundingType.toTenThousand;
			case -3:
				return RoundingType.toThousand;
			case -2:
				return RoundingType.toHundred;
			case -1:
				return RoundingType.toTen;
			case 0:
				return RoundingType.toUnit;
			case 1:
				return RoundingType.toTenth;
			case 2:
				return RoundingType.toHundredth;
			case 3:
				return RoundingType.toThousandth;
			case 4:
				return RoundingType.toTenThousandth;
			case 5:
				return RoundingType.toHundredThousandth;
			case 6:
				return RoundingType.toMillionth;
			case 7:
				return RoundingType.toTenMillionth;
			case 8:
				return RoundingType.toHundredMillionth;
			case 9:
				return RoundingType.toBillionth;
			case 10:
				return RoundingType.toTenBillionth;
			default:
				// Any count outside -6 through 10 throws; callers can check isValidNDecimals
				// first.
				throw new IndexOutOfBoundsException();
		}
	}
}
