/*
 * Defines seventeen RoundingLevel constants with consecutive codes 1 to 17, from ten-billionths up
 * to millions, and converts between code, constant and a "to..." name. fromCode turns a code into
 * the shared constant, getCode gives the code back, and toString names it; for example, code 9
 * gives HUNDREDTH and "toHundredth". The private constructor means only these seventeen instances
 * exist, so they can be compared with ==. There is no isValidCode here, so an invalid code shows
 * up only as the exception from fromCode.
 */
package com.dranetor.reports.common.format;

/**
 * The number of places to the left or right of the decimal point that rounding takes place in.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class RoundingLevel
{
    /**
     * This code is private and no constant is built with it. It exists only as an input that
     * fromCode accepts.
     */
    private static final int UNSET_CODE = 0;
    public static final int TEN_BILLIONTH_CODE = 1;
    public static final int BILLIONTH_CODE = 2;
    public static final int HUNDRED_MILLIONTH_CODE = 3;
    public static final int TEN_MILLIONTH_CODE = 4;
    public static final int MILLIONTH_CODE = 5;
    public static final int HUNDRED_THOUSANDTH_CODE = 6;
    public static final int TEN_THOUSANDTH_CODE = 7;
    public static final int THOUSANDTH_CODE = 8;
    public static final int HUNDREDTH_CODE = 9;
    public static final int TENTH_CODE = 10;
    /**
     * UNIT_CODE 11 sits between the fractional levels 1 to 10 and the whole-number levels 12 to
     * 17. Going by the names, each code step is one power of ten, so HUNDREDTH_CODE 9 is two steps
     * below it and HUNDRED_CODE 13 is two steps above.
     */
    public static final int UNIT_CODE = 11;
    public static final int TEN_CODE = 12;
    public static final int HUNDRED_CODE = 13;
    public static final int THOUSAND_CODE = 14;
    public static final int TEN_THOUSAND_CODE = 15;
    public static final int HUNDRED_THOUSAND_CODE = 16;
    public static final int MILLION_CODE = 17;

    public static final RoundingLevel TEN_BILLIONTH = new RoundingLevel(TEN_BILLIONTH_CODE);
    public static final RoundingLevel BILLIONTH = new RoundingLevel(BILLIONTH_CODE);
    public static final RoundingLevel HUNDRED_MILLIONTH = new RoundingLevel(HUNDRED_MILLIONTH_CODE);
    public static final RoundingLevel TEN_MILLIONTH = new RoundingLevel(TEN_MILLIONTH_CODE);
    public static final RoundingLevel MILLIONTH = new RoundingLevel(MILLIONTH_CODE);
    public static final RoundingLevel HUNDRED_THOUSANDTH = new RoundingLevel(HUNDRED_THOUSANDTH_CODE);
    public static final RoundingLevel TEN_THOUSANDTH = new RoundingLevel(TEN_THOUSANDTH_CODE);
    public static final RoundingLevel THOUSANDTH = new RoundingLevel(THOUSANDTH_CODE);
    public static final RoundingLevel HUNDREDTH = new RoundingLevel(HUNDREDTH_CODE);
    public static final RoundingLevel TENTH = new RoundingLevel(TENTH_CODE);
    public static final RoundingLevel UNIT = new RoundingLevel(UNIT_CODE);
    public static final RoundingLevel TEN = new RoundingLevel(TEN_CODE);
    public static final RoundingLevel HUNDRED = new RoundingLevel(HUNDRED_CODE);
    public static final RoundingLevel THOUSAND = new RoundingLevel(THOUSAND_CODE);
    public static final RoundingLevel TEN_THOUSAND = new RoundingLevel(TEN_THOUSAND_CODE);
    public static final RoundingLevel HUNDRED_THOUSAND = new RoundingLevel(HUNDRED_THOUSAND_CODE);
    public static final RoundingLevel MILLION = new RoundingLevel(MILLION_CODE);

    private final int code;

    private RoundingLevel(int code)
    {
        this.code = code;
    }


    public static RoundingLevel fromCode(int code)
    {
        switch (code)
        {
        // UNSET_CODE has no return of its own and falls through to the next case. So fromCode(0)
        // returns TEN_BILLIONTH, whose getCode is 1, which means a stored 0 does not survive a
        // round trip.
        case UNSET_CODE:
        case TEN_BILLIONTH_CODE: return TEN_BILLIONTH;
        case BILLIONTH_CODE: return BILLIONTH;
        case HUNDRED_MILLIONTH_CODE: return HUNDRED_MILLIONTH;
        case TEN_MILLIONTH_CODE: return TEN_MILLIONTH;
        case MILLIONTH_CODE: return MILLIONTH;
        case HUNDRED_THOUSANDTH_CODE: return HUNDRED_THOUSANDTH;
        case TEN_THOUSANDTH_CODE: return TEN_THOUSANDTH;
        case THOUSANDTH_CODE: return THOUSANDTH;
        case HUNDREDTH_CODE: return HUNDREDTH;
        case TENTH_CODE: return TENTH;
        case UNIT_CODE: return UNIT;
        case TEN_CODE: return TEN;
        case HUNDRED_CODE: return HUNDRED;
        case THOUSAND_CODE: return THOUSAND;
        case TEN_THOUSAND_CODE: return TEN_THOUSAND;
        case HUNDRED_THOUSAND_CODE: return HUNDRED_THOUSAND;
        case MILLION_CODE: return MILLION;
        default:
            // Negative codes and codes above 17 throw IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
    }

    public int getCode()
    {
        return code;
    }

    /** {@inheritDoc} */
    public String toString()
    {
        switch (code)
        {
        case TEN_BILLIONTH_CODE: return "toTenBillionth";
        case BILLIONTH_CODE: return "toBillionth";
        case HUNDRED_MILLIONTH_CODE: return "toHundredMillionth";
        case TEN_MILLIONTH_CODE: return "toTenMillionth";
        case MILLIONTH_CODE: return "toMillionth";
        case HUNDRED_THOUSANDTH_CODE: return "toHundredThousandth";
        case TEN_THOUSANDTH_CODE: return "toTenThousandth";
        case THOUSANDTH_CODE: return "toThousandth";
        case HUNDREDTH_CODE: return "toHundredth";
        case TENTH_CODE: return "toTenth";
        case UNIT_CODE: return "toUnit";
        case TEN_CODE: return "toTen";
        case HUNDRED_CODE: return "toHundred";
        case THOUSAND_CODE: return "toThousand";
        case TEN_THOUSAND_CODE: return "toTenThousand";
        case HUNDRED_THOUSAND_CODE: return "toHundredThousand";
        case MILLION_CODE: return "toMillion";
        default:
            // No constant reaches this branch, since each of the seventeen has a case above and no
            // instance is built with UNSET_CODE.
            return "?";
        }
    }
}
