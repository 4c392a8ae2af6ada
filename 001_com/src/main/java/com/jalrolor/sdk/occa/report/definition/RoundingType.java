/*
 * Enumerates rounding precisions from ten-billionths up to millions, with codes 1 to 17 in order
 * of growing magnitude. The static constants are the instances that from_int and from_string
 * return, and toString gives back the name that from_string accepts. The constructor is public, so
 * other instances can exist. Those instances are not identical to the constants and match them
 * only through value().
 */
package com.jalrolor.sdk.occa.report.definition;

public final class RoundingType {

    /**
     * Any int is accepted; a code outside 1 to 17 makes toString return null.
     */
    public RoundingType(int i) {
        code = 1;
        code = i;
    }

    /**
     * Going by the constant names, subtracting 11 from a code gives the power of ten to round to:
     * 11 rounds to units, 9 to hundredths (ten to the minus 2), and 14 to thousands (ten to the
     * 3). Codes 0 and 18 throw IndexOutOfBoundsException.
     */
    public static final RoundingType from_int(int i) {
        switch (i) {
        case 1:
            return roundToTenBillionth;
        case 2:
            return roundToBillionth;
        case 3:
            return roundToHundredMillionth;
        case 4:
            return roundToTenMillionth;
        case 5:
            return roundToMillionth;
        case 6:
            return roundToHundredThousandth;
        case 7:
            return roundToTenThousandth;
        case 8:
            return roundToThousandth;
        case 9:
            return roundToHundredth;
        case 10:
            return roundToTenth;
        case 11:
            return roundToUnit;
        case 12:
            return roundToTen;
        case 13:
            return roundToHundred;
        case 14:
            return roundToThousand;
        case 15:
            return roundToTenThousand;
        case 16:
            return roundToHundredThousand;
        case 17:
            return roundToMillion;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Names are the constant names without the roundTo prefix, for example "Hundredth" for
     * roundToHundredth. Matching is case-sensitive, unknown text throws IndexOutOfBoundsException,
     * and null throws NullPointerException.
     */
    public static final RoundingType from_string(String s) {
        if (s.equals("TenBillionth"))
            return roundToTenBillionth;
        if (s.equals("Billionth"))
            return roundToBillionth;
        if (s.equals("HundredMillionth"))
            return roundToHundredMillionth;
        if (s.equals("TenMillionth"))
            return roundToTenMillionth;
        if (s.equals("Millionth"))
            return roundToMillionth;
        if (s.equals("HundredThousandth"))
            return roundToHundredThousandth;
        if (s.equals("TenThousandth"))
            return roundToTenThousandth;
        if (s.equals("Thousandth"))
            return roundToThousandth;
        if (s.equals("Hundredth"))
            return roundToHundredth;
        if (s.equals("Tenth"))
            return roundToTenth;
        if (s.equals("Unit"))
            return roundToUnit;
        if (s.equals("Ten"))
            return roundToTen;
        if (s.equals("Hundred"))
            return roundToHundred;
        if (s.equals("Thousand"))
            return roundToThousand;
        if (s.equals("TenThousand"))
            return roundToTenThousand;
        if (s.equals("HundredThousand"))
            return roundToHundredThousand;
        if (s.equals("Million"))
            return roundToMillion;
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public String toString() {
        // Gives the same names that from_string accepts, so codes 1 to 17 round-trip through text.
        switch (code) {
        case 1:
            return "TenBillionth";
        case 2:
            return "Billionth";
        case 3:
            return "HundredMillionth";
        case 4:
            return "TenMillionth";
        case 5:
            return "Millionth";
        case 6:
            return "HundredThousandth";
        case 7:
            return "TenThousandth";
        case 8:
            return "Thousandth";
        case 9:
            return "Hundredth";
        case 10:
            return "Tenth";
        case 11:
            return "Unit";
        case 12:
            return "Ten";
        case 13:
            return "Hundred";
        case 14:
            return "Thousand";
        case 15:
            return "TenThousand";
        case 16:
            return "HundredThousand";
        case 17:
            return "Million";
        }
        return null;
    }

    public int value() {
        return code;
    }

    /**
     * Int mirrors of the codes, usable as case labels when switching on value().
     */
    public static final int _roundToTenBillionth = 1;
    public static final int _roundToBillionth = 2;
    public static final int _roundToHundredMillionth = 3;
    public static final int _roundToTenMillionth = 4;
    public static final int _roundToMillionth = 5;
    public static final int _roundToHundredThousandth = 6;
    public static final int _roundToTenThousandth = 7;
    public static final int _roundToThousandth = 8;
    public static final int _roundToHundredth = 9;
    public static final int _roundToTenth = 10;
    public static final int _roundToUnit = 11;
    public static final int _roundToTen = 12;
    public static final int _roundToHundred = 13;
    public static final int _roundToThousand = 14;
    public static final int _roundToTenThousand = 15;
    public static final int _roundToHundredThousand = 16;
    public static final int _roundToMillion = 17;
    /**
     * Shared constants for codes 1 to 17; from_int and from_string always return these exact
     * instances.
     */
    public static final RoundingType roundToTenBillionth = new RoundingType(1);
    public static final RoundingType roundToBillionth = new RoundingType(2);
    public static final RoundingType roundToHundredMillionth = new RoundingType(3);
    public static final RoundingType roundToTenMillionth = new RoundingType(4);
    public static final RoundingType roundToMillionth = new RoundingType(5);
    public static final RoundingType roundToHundredThousandth = new RoundingType(6);
    public static final RoundingType roundToTenThousandth = new RoundingType(7);
    public static final RoundingType roundToThousandth = new RoundingType(8);
    public static final RoundingType roundToHundredth = new RoundingType(9);
    public static final RoundingType roundToTenth = new RoundingType(10);
    public static final RoundingType roundToUnit = new RoundingType(11);
    public static final RoundingType roundToTen = new RoundingType(12);
    public static final RoundingType roundToHundred = new RoundingType(13);
    public static final RoundingType roundToThousand = new RoundingType(14);
    public static final RoundingType roundToTenThousand = new RoundingType(15);
    public static final RoundingType roundToHundredThousand = new RoundingType(16);
    public static final RoundingType roundToMillion = new RoundingType(17);
    private int code;

}
