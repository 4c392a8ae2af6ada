package com.jalrolor.sdk.occa.report.definition;

/** RoundingType is an enumeration of all possible rounding formats. */

public final class RoundingType
{

    /** Rounding to a one ten billionth */
    public static final int _roundToTenBillionth = 0x1;
    /** Rounding to a one billionth */
    public static final int _roundToBillionth = 0x2;
    /** Rounding to a one hundred millionth */
    public static final int _roundToHundredMillionth = 0x3;
    /** Rounding to a one ten millionth */
    public static final int _roundToTenMillionth = 0x4;
    /** Rounding to a one millionth */
    public static final int _roundToMillionth = 0x5;
    /** Rounding to a one hundred thousandth */
    public static final int _roundToHundredThousandth = 0x6;
    /** Rounding to a one ten thousandth */
    public static final int _roundToTenThousandth = 0x7;
    /** Rounding to a one thousandth */
    public static final int _roundToThousandth = 0x8;
    /** Rounding to a hundredth */
    public static final int _roundToHundredth = 0x9;

    /** Rounding to a tenth */
    public static final int _roundToTenth = 0xA;
    /** Rounding to a unit */
    public static final int _roundToUnit = 0xB;
    /** Rounding to a ten */
    public static final int _roundToTen = 0xC;
    /** Rounding to a hundred */
    public static final int _roundToHundred = 0xD;

    /** Rounding to a thousand */
    public static final int _roundToThousand = 0xE;
    /** Rounding to ten thousand */
    public static final int _roundToTenThousand = 0xF;
    /** Rounding to a hundred thousands */
    public static final int _roundToHundredThousand = 0x10;
    /** Rounding to a million */
    public static final int _roundToMillion = 0x11;

    /** Rounding to a one ten billionth */
    public static final RoundingType roundToTenBillionth = new RoundingType(_roundToTenBillionth);
    /** Rounding to a one billionth */
    public static final RoundingType roundToBillionth = new RoundingType(_roundToBillionth);
    /** Rounding to a one hundred millionth */
    public static final RoundingType roundToHundredMillionth = new RoundingType(_roundToHundredMillionth);
    /** Rounding to a one ten millionth */
    public static final RoundingType roundToTenMillionth = new RoundingType(_roundToTenMillionth);
    /** Rounding to a one millionth */
    public static final RoundingType roundToMillionth = new RoundingType(_roundToMillionth);
    /** Rounding to a one hundred thousandth */
    public static final RoundingType roundToHundredThousandth = new RoundingType(_roundToHundredThousandth);
    /** Rounding to a one ten thousandth */
    public static final RoundingType roundToTenThousandth = new RoundingType(_roundToTenThousandth);
    /** Rounding to a one thousandth */
    public static final RoundingType roundToThousandth = new RoundingType(_roundToThousandth);
    /** Rounding to a hundredth */
    public static final RoundingType roundToHundredth = new RoundingType(_roundToHundredth);

    /** Rounding to a tenth */
    public static final RoundingType roundToTenth = new RoundingType(_roundToTenth);
    /** Rounding to a unit */
    public static final RoundingType roundToUnit = new RoundingType(_roundToUnit);
    /** Rounding to a ten */
    public static final RoundingType roundToTen = new RoundingType(_roundToTen);
    /** Rounding to a hundred */
    public static final RoundingType roundToHundred = new RoundingType(_roundToHundred);

    /** Rounding to a thousand */
    public static final RoundingType roundToThousand = new RoundingType(_roundToThousand);
    /** Rounding to ten thousand */
    public static final RoundingType roundToTenThousand = new RoundingType(_roundToTenThousand);
    /** Rounding to a hundred thousands */
    public static final RoundingType roundToHundredThousand = new RoundingType(_roundToHundredThousand);
    /** Rounding to a million */
    public static final RoundingType roundToMillion = new RoundingType(_roundToMillion);

    /** Construct a <code>RoundingType</code> with the given integer value. */
    public RoundingType(int value)
    {
        // The constructor is public, unlike in the sibling enums, so instances outside the shared
        // constants can exist; == against the constants cannot be relied on.
        _value = value;
    }

    /** Convert the integer value to an instance of this enum.
     @a value The integer value to convert.
     @returns An instance of <c>RoundingType</c> with the underlying integer value. */
    public static final RoundingType from_int(int value)
    {
        // The valid codes run from 1 to 17 (0x1 to 0x11), from a ten-billionth up to a million; 0
        // and anything above 17 throw IndexOutOfBoundsException.
        switch (value)
        {
            case _roundToTenBillionth:
                return roundToTenBillionth;

            case _roundToBillionth:
                return roundToBillionth;

            case _roundToHundredMillionth:
                return roundToHundredMillionth;

            case _roundToTenMillionth:
                return roundToTenMillionth;

            case _roundToMillionth:
                return roundToMillionth;

            case _roundToHundredThousandth:
                return roundToHundredThousandth;

            case _roundToTenThousandth:
                return roundToTenThousandth;

            case _roundToThousandth:
                return roundToThousandth;

            case _roundToHundredth:
                return roundToHundredth;

            case _roundToTenth:
                return roundToTenth;

            case _roundToUnit:
                return roundToUnit;

            case _roundToTen:
                return roundToTen;

            case _roundToHundred:
                return roundToHundred;

            case _roundToThousand:
                return roundToThousand;

            case _roundToTenThousand:
                return roundToTenThousand;

            case _roundToHundredThousand:
                return roundToHundredThousand;

            case _roundToMillion:
                return roundToMillion;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /** Convert the string name of the enum value to an instance of this enum.
     *  @param value The string name of the enum value.
     *  @return An instance of <code>RoundingType</code> with the correct value. */
    public static final RoundingType from_string(String value)
    {
        // The names drop the "roundTo" prefix, so "Unit" maps to roundToUnit; the match is
        // case-sensitive, and null throws NullPointerException.
        if (value.equals("TenBillionth"))
        {
            return roundToTenBillionth;
        }

        if (value.equals("Billionth"))
        {
            return roundToBillionth;
        }

        if (value.equals("HundredMillionth"))
        {
            return roundToHundredMillionth;
        }

        if (value.equals("TenMillionth"))
        {
            return roundToTenMillionth;
        }

        if (value.equals("Millionth"))
        {
            return roundToMillionth;
        }

        if (value.equals("HundredThousandth"))
        {
            return roundToHundredThousandth;
        }

        if (value.equals("TenThousandth"))
        {
            return roundToTenThousandth;
        }

        if (value.equals("Thousandth"))
        {
            return roundToThousandth;
        }

        if (value.equals("Hundredth"))
        {
            return roundToHundredth;
        }

        if (value.equals("Tenth"))
        {
            return roundToTenth;
        }

        if (value.equals("Unit"))
        {
            return roundToUnit;
        }

        if (value.equals("Ten"))
        {
            return roundToTen;
        }

        if (value.equals("Hundred"))
        {
            return roundToHundred;
        }

        if (value.equals("Thousand"))
        {
            return roundToThousand;
        }

        if (value.equals("TenThousand"))
        {
            return roundToTenThousand;
        }

        if (value.equals("HundredThousand"))
        {
            return roundToHundredThousand;
        }

        if (value.equals("Million"))
        {
            return roundToMillion;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /** Return the string name of the enum value.
     *   @return The string name of the enum value. */
    public String toString()
    {
        // A value built through the public constructor outside 1 to 17 gives null here, so
        // from_string(toString()) would then throw NullPointerException.
        switch (_value)
        {
            case _roundToTenBillionth:
                return "TenBillionth";

            case _roundToBillionth:
                return "Billionth";

            case _roundToHundredMillionth:
                return "HundredMillionth";

            case _roundToTenMillionth:
                return "TenMillionth";

            case _roundToMillionth:
                return "Millionth";

            case _roundToHundredThousandth:
                return "HundredThousandth";

            case _roundToTenThousandth:
                return "TenThousandth";

            case _roundToThousandth:
                return "Thousandth";

            case _roundToHundredth:
                return "Hundredth";

            case _roundToTenth:
                return "Tenth";

            case _roundToUnit:
                return "Unit";

            case _roundToTen:
                return "Ten";

            case _roundToHundred:
                return "Hundred";

            case _roundToThousand:
                return "Thousand";

            case _roundToTenThousand:
                return "TenThousand";

            case _roundToHundredThousand:
                return "HundredThousand";

            case _roundToMillion:
                return "Million";

            default:
                return null;
        }
    }

    /** Return the integer value of the enum.
     *  @return An integer value of the enum. */
    public int value()
    {
        return _value;
    }

    /**
     * The initializer is always overwritten by the constructor.
     */
    private int _value = _roundToTenBillionth;
}
