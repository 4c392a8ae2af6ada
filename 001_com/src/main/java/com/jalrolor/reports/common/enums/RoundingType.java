package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * ROUNDINGTYPE: How to round a number in a calculation.
 */
public final class RoundingType
{

    // Rounding types.
    private static final int UNSPECIFIED = 0;
    /**
     * The stored values run from 1 (finest) to 17 (coarsest) with no gaps; isValidValue checks
     * only the range, so a new value must extend it at either end.
     */
    public static final int _toTenBillionth = 1;
    public static final int _toBillionth = 2;
    public static final int _toHundredMillionth = 3;
    public static final int _toTenMillionth = 4;
    public static final int _toMillionth = 5;
    public static final int _toHundredThousandth = 6;
    public static final int _toTenThousandth = 7;
    public static final int _toThousandth = 8;
    public static final int _toHundredth = 9;
    public static final int _toTenth = 10;
    public static final int _toUnit = 11;
    public static final int _toTen = 12;
    public static final int _toHundred = 13;
    public static final int _toThousand = 14;
    public static final int _toTenThousand = 15;
    public static final int _toHundredThousand = 16;
    public static final int _toMillion = 17;
    
    // Rounding types.
    public static final RoundingType toTenBillionth        = new RoundingType(_toTenBillionth);
    /**
     * fromInt hands out these shared instances, so for any valid value, results of fromInt can be
     * compared with == against these constants.
     */
    public static final RoundingType toBillionth           = new RoundingType(_toBillionth);
    public static final RoundingType toHundredMillionth    = new RoundingType(_toHundredMillionth);
    public static final RoundingType toTenMillionth        = new RoundingType(_toTenMillionth);
    public static final RoundingType toMillionth           = new RoundingType(_toMillionth);
    public static final RoundingType toHundredThousandth   = new RoundingType(_toHundredThousandth);
    public static final RoundingType toTenThousandth       = new RoundingType(_toTenThousandth);
    public static final RoundingType toThousandth          = new RoundingType(_toThousandth);
    public static final RoundingType toHundredth           = new RoundingType(_toHundredth);
    public static final RoundingType toTenth               = new RoundingType(_toTenth);
    public static final RoundingType toUnit                = new RoundingType(_toUnit);
    public static final RoundingType toTen                 = new RoundingType(_toTen);
    public static final RoundingType toHundred             = new RoundingType(_toHundred);
    public static final RoundingType toThousand            = new RoundingType(_toThousand);
    public static final RoundingType toTenThousand         = new RoundingType(_toTenThousand);
    public static final RoundingType toHundredThousand     = new RoundingType(_toHundredThousand);
    public static final RoundingType toMillion             = new RoundingType(_toMillion);

    // Internal value
    private final int intValue;

    /**
     *  create from value
     */
    private RoundingType( int value )
    {
        intValue = value;
    }

    /**
     *  create from int
     */
    public static RoundingType fromInt( int value )
    {
        // A value of 0 (UNSPECIFIED) is accepted here and yields toTenBillionth, so value() on the
        // result is 1, not 0. Any other value outside 1..17 fails the assertion and then gets a
        // fresh instance with the raw value. That instance is never == to a constant, toNDecimals
        // gives 0 for it, and toString gives "?".
        switch(value)
        {
        case UNSPECIFIED: return RoundingType.toTenBillionth; // none specified so just use toTenBillionth
        case _toTenBillionth: return RoundingType.toTenBillionth;
        case _toBillionth: return RoundingType.toBillionth;
        case _toHundredMillionth: return RoundingType.toHundredMillionth;
        case _toTenMillionth: return RoundingType.toTenMillionth;
        case _toMillionth: return RoundingType.toMillionth;
        case _toHundredThousandth: return RoundingType.toHundredThousandth;
        case _toTenThousandth: return RoundingType.toTenThousandth;
        case _toThousandth: return RoundingType.toThousandth;
        case _toHundredth: return RoundingType.toHundredth;
        case _toTenth: return RoundingType.toTenth;
        case _toUnit: return RoundingType.toUnit;
        case _toTen: return RoundingType.toTen;
        case _toHundred: return RoundingType.toHundred;
        case _toThousand: return RoundingType.toThousand;
        case _toTenThousand: return RoundingType.toTenThousand;
        case _toHundredThousand: return RoundingType.toHundredThousand;
        case _toMillion: return RoundingType.toMillion;
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return new RoundingType(value);
        }
    }

    /**
     * Return if a value is valid for the <code>RoundingType<code> type. 
     * The allowed values are defined from <code>_toTenBillionth<\code>
     * to <code>_toMillion<\code>.
     * @param value value to test for validity.
     * @return <code>true<\code> if allowed, <code>false<\code> otherwise.
     */
    public static boolean isValidValue( int value )
    {
        // This rejects 0 even though fromInt accepts it as UNSPECIFIED.
        return ((value >= _toTenBillionth) && (value <= _toMillion));
    }
    
    /**
     * Return the value corresponding to this element.
     * @return the value
     */
    public int value()
    {
        return intValue;
    }

    // Rounding index type.
    private static final int _toTenBillionthIndex        = 10;
    /**
     * The index is the number of decimal places kept, equal to 11 minus the type value. Positive
     * counts digits after the point and negative counts zeros before it. For example, toHundredth
     * (9) is 2, so 1234.5678 becomes 1234.57; toThousand (14) is -3, so it becomes 1000.
     */
    private static final int _toBillionthIndex           = 9;
    private static final int _toHundredMillionthIndex    = 8;
    private static final int _toTenMillionthIndex        = 7;
    private static final int _toMillionthIndex           = 6;
    private static final int _toHundredThousandthIndex   = 5;
    private static final int _toTenThousandthIndex       = 4;
    private static final int _toThousandthIndex          = 3;
    private static final int _toHundredthIndex           = 2;
    private static final int _toTenthIndex               = 1;
    private static final int _toUnitIndex                = 0;
    private static final int _toTenIndex                 = -1;
    private static final int _toHundredIndex             = -2;
    private static final int _toThousandIndex            = -3;
    private static final int _toTenThousandIndex         = -4;
    private static final int _toHundredThousandIndex     = -5;
    private static final int _toMillionIndex             = -6;

    /**
     * Construct the RoundingType for a given nDecimals parameter.<br>
     * @param nDecimals  the number of decimals to round to.
     * The nDecimals range is:<br>
     *  <li>-6: _toMillion</li>
     *  <li>-5: _toHundredThousand</li>
     *  <li>-4: _toTenThousand</li>
     *  <li>-3: _toThousand</li>
     *  <li>-2: _toHundred</li>
     *  <li>-1: _toTen</li>
     *  <li>0: _toUnit</li>
     *  <li>1: _toTenth</li>
     *  <li>2: _toHundredth</li>
     *  <li>3: _toThousandth</li>
     *  <li>4: _toTenThousandth</li>
     *  <li>5: _toHundredThousandth</li>
     *  <li>6: _toMillionth</li>
     *  <li>7: _toTenMillionth</li>
     *  <li>8: _toHundredMillionth</li>
     *  <li>9: _toBillionth</li>
     *  <li>10: _toTenBillionth</li>
     * @return RoundingType with nDecimals the number of decimal digits.
     * @exception IndexOutOfBoundsException if <code>nDecimals<\code> is outside the allowd range.  
     * @see #toNDecimals() For the inverse conversions.
     */
    public static RoundingType fromNDecimals(int nDecimals)
    {
        // Unlike fromInt, an unknown input here throws instead of asserting. Callers holding an
        // unchecked count should test it with isValidNDecimals first.
        switch(nDecimals)
        {
        case _toTenBillionthIndex: return toTenBillionth;
        case _toBillionthIndex: return toBillionth;
        case _toHundredMillionthIndex: return toHundredMillionth;
        case _toTenMillionthIndex: return toTenMillionth;
        case _toMillionthIndex: return toMillionth;
        case _toHundredThousandthIndex: return toHundredThousandth;
        case _toTenThousandthIndex: return toTenThousandth;
        case _toThousandthIndex: return toThousandth;
        case _toHundredthIndex: return toHundredth;
        case _toTenthIndex: return toTenth;
        case _toUnitIndex: return toUnit;
        case _toTenIndex: return toTen;
        case _toHundredIndex: return toHundred;
        case _toThousandIndex: return toThousand;
        case _toTenThousandIndex: return toTenThousand;
        case _toHundredThousandIndex: return toHundredThousand;
        case _toMillionIndex: return toMillion;
        default:
        	throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Return if a number of decimals is valid for the RoundingType type. 
     * The allowed values are defined from -6
     * to 10.
     * @param nDecimals value to test for validity.
     * @return <code>true<\code> if allowed, <code>false<\code> otherwise.
     */
    public static boolean isValidNDecimals(int nDecimals) {
        // The allowed range is -6 to 10, matching the index constants at both ends.
        return ((nDecimals >= _toMillionIndex) && (nDecimals <= _toTenBillionthIndex));
    }

    /**
     * Returns the number of decimals represented by this rounding type.<br>
     * @return the number of decimals corresponding to this rounding type.<br>
     * The mapping between the rounding type and the decimals is given without the parameter at<br>
     *  {@link #fromNDecimals(int)}.
     * @see #fromNDecimals(int) For the inverse conversions.
     */
    public int toNDecimals()
    {
        // This is the inverse of fromNDecimals for the 17 valid values. An unknown value asserts
        // and returns 0, which cannot be told apart from toUnit.
        switch(intValue)
        {
        case _toTenBillionth: return _toTenBillionthIndex;
        case _toBillionth: return _toBillionthIndex;
        case _toHundredMillionth: return _toHundredMillionthIndex;
        case _toTenMillionth: return _toTenMillionthIndex;
        case _toMillionth: return _toMillionthIndex;
        case _toHundredThousandth: return _toHundredThousandthIndex;
        case _toTenThousandth: return _toTenThousandthIndex;
        case _toThousandth: return _toThousandthIndex;
        case _toHundredth: return _toHundredthIndex;
        case _toTenth: return _toTenthIndex;
        case _toUnit: return _toUnitIndex;
        case _toTen: return _toTenIndex;
        case _toHundred: return _toHundredIndex;
        case _toThousand: return _toThousandIndex;
        case _toTenThousand: return _toTenThousandIndex;
        case _toHundredThousand: return _toHundredThousandIndex;
        case _toMillion: return _toMillionIndex;
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // Unlike the other enum classes here, an unknown value gives "?" without asserting.
        switch(intValue)
        {
        case _toTenBillionth: return "toTenBillionth";
        case _toBillionth: return "toBillionth";
        case _toHundredMillionth: return "toHundredMillionth";
        case _toTenMillionth: return "toTenMillionth";
        case _toMillionth: return "toMillionth";
        case _toHundredThousandth: return "toHundredThousandth";
        case _toTenThousandth: return "toTenThousandth";
        case _toThousandth: return "toThousandth";
        case _toHundredth: return "toHundredth";
        case _toTenth: return "toTenth";
        case _toUnit: return "toUnit";
        case _toTen: return "toTen";
        case _toHundred: return "toHundred";
        case _toThousand: return "toThousand";
        case _toTenThousand: return "toTenThousand";
        case _toHundredThousand: return "toHundredThousand";
        case _toMillion: return "toMillion";
        default: return "?";
        }
    }

}
