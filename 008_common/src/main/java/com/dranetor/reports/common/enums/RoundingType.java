/*
 * Holds seventeen rounding positions as a class-based enum, from ten-billionths down to millions,
 * each with one shared instance. Codes run 1 to 17 and relate to a number of decimal places by
 * nDecimals = 11 - code. So toUnit (11) means 0 decimals, toHundredth (9) means 2, and toThousand
 * (14) means -3, which rounds to the left of the decimal point. fromNDecimals and toNDecimals
 * convert in both directions through explicit switches, and isValidNDecimals guards fromNDecimals.
 * fromInt and isValidValue handle stored codes.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class RoundingType
{
    // default value
    private static final int defaultValue = 0;

    // enum values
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
    /**
     * Highest code. isValidValue's range test depends on codes 1 to 17 staying contiguous with
     * this one at the top.
     */
    public static final int _toMillion = 17;

    // enums
    public static final RoundingType toTenBillionth = new RoundingType(_toTenBillionth);
    public static final RoundingType toBillionth = new RoundingType(_toBillionth);
    public static final RoundingType toHundredMillionth = new RoundingType(_toHundredMillionth);
    public static final RoundingType toTenMillionth = new RoundingType(_toTenMillionth);
    public static final RoundingType toMillionth = new RoundingType(_toMillionth);
    public static final RoundingType toHundredThousandth = new RoundingType(_toHundredThousandth);
    public static final RoundingType toTenThousandth = new RoundingType(_toTenThousandth);
    public static final RoundingType toThousandth = new RoundingType(_toThousandth);
    public static final RoundingType toHundredth = new RoundingType(_toHundredth);
    public static final RoundingType toTenth = new RoundingType(_toTenth);
    public static final RoundingType toUnit = new RoundingType(_toUnit);
    public static final RoundingType toTen = new RoundingType(_toTen);
    public static final RoundingType toHundred = new RoundingType(_toHundred);
    public static final RoundingType toThousand = new RoundingType(_toThousand);
    public static final RoundingType toTenThousand = new RoundingType(_toTenThousand);
    public static final RoundingType toHundredThousand = new RoundingType(_toHundredThousand);
    public static final RoundingType toMillion = new RoundingType(_toMillion);

    private final int value;

    private RoundingType(int v)
    {
        value = v;
    }

    /**
     * Known codes return their shared constant; for example, 9 returns toHundredth.
     */
    public static RoundingType fromInt(int v)
    {
        switch (v)
        {
            // Code 0 shares a branch with code 1, so a zero stored code converts to toTenBillionth
            // without reaching the assertion. isValidValue still rejects 0.
            case defaultValue:
            case _toTenBillionth:
                return toTenBillionth;
            case _toBillionth:
                return toBillionth;
            case _toHundredMillionth:
                return toHundredMillionth;
            case _toTenMillionth:
                return toTenMillionth;
            case _toMillionth:
                return toMillionth;
            case _toHundredThousandth:
                return toHundredThousandth;
            case _toTenThousandth:
                return toTenThousandth;
            case _toThousandth:
                return toThousandth;
            case _toHundredth:
                return toHundredth;
            case _toTenth:
                return toTenth;
            case _toUnit:
                return toUnit;
            case _toTen:
                return toTen;
            case _toHundred:
                return toHundred;
            case _toThousand:
                return toThousand;
            case _toTenThousand:
                return toTenThousand;
            case _toHundredThousand:
                return toHundredThousand;
            case _toMillion:
                return toMillion;
            // Codes below 0 or above 17 assert and, if that returns, get a new instance.
            // toNDecimals then reports 0 for it, and toString prints "?".
            default:
                // should never happen
                Assert.assertTrue(false);
                return new RoundingType(v);
        }
    }

    /**
     * Accepts only 1 to 17, so it is stricter than fromInt, which also accepts 0.
     */
    public static boolean isValidValue(int v)
    {
        return (v >= _toTenBillionth) && (v <= _toMillion);
    }

    public int value()
    {
        return value;
    }

    /**
     * The inverse of toNDecimals. A positive count is the number of digits kept after the point,
     * and a negative count rounds to a power of ten before it. For example, -2 yields toHundred
     * (code 13), and 4 yields toTenThousandth (code 7).
     */
    public static RoundingType fromNDecimals(int nDecimals)
    {
        switch (nDecimals)
        {
            case 10:
                return toTenBillionth;
            case 9:
                return toBillionth;
            case 8:
                return toHundredMillionth;
            case 7:
                return toTenMillionth;
            case 6:
                return toMillionth;
            case 5:
                return toHundredThousandth;
            case 4:
                return toTenThousandth;
            case 3:
                return toThousandth;
            case 2:
                return toHundredth;
            case 1:
                return toTenth;
            case 0:
                return toUnit;
            case -1:
                return toTen;
            case -2:
                return toHundred;
            case -3:
                return toThousand;
            case -4:
                return toTenThousand;
            case -5:
                return toHundredThousand;
            case -6:
                return toMillion;
            // Counts outside -6 to 10 throw IndexOutOfBoundsException instead of asserting, so
            // callers holding an unchecked count should test it with isValidNDecimals first.
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Accepts exactly the counts that fromNDecimals has cases for, so a true result guarantees
     * that fromNDecimals will not throw.
     */
    public static boolean isValidNDecimals(int nDecimals)
    {
        return (nDecimals >= -6) && (nDecimals <= 10);
    }

    /**
     * Returns 11 minus the code; for example, toTenBillionth (1) gives 10 and toMillion (17) gives
     * -6. For every constant, fromNDecimals(toNDecimals()) returns the same instance.
     */
    public int toNDecimals()
    {
        switch (value)
        {
            case _toTenBillionth:
                return 10;
            case _toBillionth:
                return 9;
            case _toHundredMillionth:
                return 8;
            case _toTenMillionth:
                return 7;
            case _toMillionth:
                return 6;
            case _toHundredThousandth:
                return 5;
            case _toTenThousandth:
                return 4;
            case _toThousandth:
                return 3;
            case _toHundredth:
                return 2;
            case _toTenth:
                return 1;
            case _toUnit:
                return 0;
            case _toTen:
                return -1;
            case _toHundred:
                return -2;
            case _toThousand:
                return -3;
            case _toTenThousand:
                return -4;
            case _toHundredThousand:
                return -5;
            case _toMillion:
                return -6;
            // Reached only by an instance made in fromInt's default branch. It fails the assertion
            // and, if that returns, reports 0 decimals, the same as toUnit.
            default:
                Assert.assertTrue(false);
                return 0;
        }
    }

    /**
     * Returns the constant's name; unknown codes print "?" without the assertion that toNDecimals
     * makes.
     */
    public String toString()
    {
        switch (value)
        {
            case _toTenBillionth:
                return "toTenBillionth";
            case _toBillionth:
                return "toBillionth";
            case _toHundredMillionth:
                return "toHundredMillionth";
            case _toTenMillionth:
                return "toTenMillionth";
            case _toMillionth:
                return "toMillionth";
            case _toHundredThousandth:
                return "toHundredThousandth";
            case _toTenThousandth:
                return "toTenThousandth";
            case _toThousandth:
                return "toThousandth";
            case _toHundredth:
                return "toHundredth";
            case _toTenth:
                return "toTenth";
            case _toUnit:
                return "toUnit";
            case _toTen:
                return "toTen";
            case _toHundred:
                return "toHundred";
            case _toThousand:
                return "toThousand";
            case _toTenThousand:
                return "toTenThousand";
            case _toHundredThousand:
                return "toHundredThousand";
            case _toMillion:
                return "toMillion";
            default:
                return "?";
        }
    }
}
