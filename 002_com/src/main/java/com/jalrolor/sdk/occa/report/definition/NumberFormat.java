package com.jalrolor.sdk.occa.report.definition;

/**
 * This class contains the possible values for the NumberFormat property.
 *
 */
public final class NumberFormat
{
    // Codes for NumberFormat.
    public static final int _noDecimal             = 0;
    /**
     * Codes run from 0 to 12 without gaps; from_int, from_string, toString and the constants must
     * all change together when a code is added.
     */
    public static final int _oneDecimal            = 1;
    public static final int _twoDecimal            = 2;
    public static final int _currencyNoDecimal     = 3;
    public static final int _currencyTwoDecimal    = 4;
    public static final int _percentNoDecimal      = 5;
    public static final int _percentOneDecimal     = 6;
    public static final int _percentTwoDecimal     = 7;
    public static final int _customNumberFormat    = 8;
    public static final int _thousandsNoDecimal    = 9;
    public static final int _millionsNoDecimal     = 10;
    public static final int _currencyThousands     = 11;
    public static final int _currencyMillions      = 12;

    // Fields for NumberFormat.
    /**
     * A <code>NumberFormat</code> with no decimal places.
     */
    public static final NumberFormat noDecimal = new NumberFormat(
        NumberFormat._noDecimal);
    /**
     * A <code>NumberFormat</code> with one decimal place.
     */
    public static final NumberFormat oneDecimal = new NumberFormat(
        NumberFormat._oneDecimal);
    /**
     * A <code>NumberFormat</code> with two decimal places.
     */
    public static final NumberFormat twoDecimal = new NumberFormat(
        NumberFormat._twoDecimal);
    /**
     * A <code>NumberFormat</code> with no decimal places and a currency
     * symbol.
     */
    public static final NumberFormat currencyNoDecimal = new NumberFormat(
        NumberFormat._currencyNoDecimal);
    /**
     * A <code>NumberFormat</code> with two decimal places and a currency
     * symbol.
     */
    public static final NumberFormat currencyTwoDecimal = new NumberFormat(
        NumberFormat._currencyTwoDecimal);
    /**
     * A <code>NumberFormat</code> formatted as a percentage without a decimal.
     */
    public static final NumberFormat percentNoDecimal = new NumberFormat(
        NumberFormat._percentNoDecimal);
    /**
     * A <code>NumberFormat</code> formatted as a percentage with one decimal place.
     */
    public static final NumberFormat percentOneDecimal = new NumberFormat(
        NumberFormat._percentOneDecimal);
    /**
     * A <code>NumberFormat</code> formatted as a percentage with two decimal places.
     */
    public static final NumberFormat percentTwoDecimal = new NumberFormat(
        NumberFormat._percentTwoDecimal);
    /**
     * A <code>NumberFormat</code> based on a custom number format.
     */
    public static final NumberFormat customNumberFormat = new NumberFormat(
        NumberFormat._customNumberFormat);
    /**
     * A <code>NumberFormat</code> formatted in thousands with no
     * decimal places.
     */
    public static final NumberFormat thousandsNoDecimal = new NumberFormat(
        NumberFormat._thousandsNoDecimal);
    /**
     * A <code>NumberFormat</code> formatted in millions with no
     * decimal places.
     */
    public static final NumberFormat millionsNoDecimal = new NumberFormat(
        NumberFormat._millionsNoDecimal);
    /**
     * A <code>NumberFormat</code> formatted with currency in thousands.
     */
    public static final NumberFormat currencyThousands = new NumberFormat(
        NumberFormat._currencyThousands);
    /**
     * A <code>NumberFormat</code> formatted with currency in millions.
     */
    public static final NumberFormat currencyMillions = new NumberFormat(
        NumberFormat._currencyMillions);

    /**
     * Creates a <code>NumberFormat</code> by specifying an integer.
     *
     * @param index
     *   an ordinal number.
     * @return
     *   The <code>NumberFormat</code>.
     */
    public static final NumberFormat from_int(
        int index)
    {
        // Each code maps to a single shared instance, so NumberFormat values can be compared with
        // ==.
        switch (index)
        {
        case NumberFormat._noDecimal:
            return NumberFormat.noDecimal;
        case NumberFormat._oneDecimal:
            return NumberFormat.oneDecimal;
        case NumberFormat._twoDecimal:
            return NumberFormat.twoDecimal;
        case NumberFormat._currencyNoDecimal:
            return NumberFormat.currencyNoDecimal;
        case NumberFormat._currencyTwoDecimal:
            return NumberFormat.currencyTwoDecimal;
        case NumberFormat._percentNoDecimal:
            return NumberFormat.percentNoDecimal;
        case NumberFormat._percentOneDecimal:
            return NumberFormat.percentOneDecimal;
        case NumberFormat._percentTwoDecimal:
            return NumberFormat.percentTwoDecimal;
        case NumberFormat._customNumberFormat:
            return NumberFormat.customNumberFormat;
        case NumberFormat._thousandsNoDecimal:
            return NumberFormat.thousandsNoDecimal;
        case NumberFormat._millionsNoDecimal:
             return NumberFormat.millionsNoDecimal;
        case NumberFormat._currencyThousands:
            return NumberFormat.currencyThousands;
        case NumberFormat._currencyMillions:
            return NumberFormat.currencyMillions;
        default:
            // Any code outside 0 to 12 is rejected with IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Creates a <code>NumberFormat</code> by specifying a string.
     *
     * @param s
     *   the string that represents the <code>NumberFormat</code>.
     * @return
     *   The <code>NumberFormat</code>.
     */
    public static final NumberFormat from_string(
        String s)
    {
        // The match is exact and case-sensitive, and a null argument throws NullPointerException.
        if (s.equals("NoDecimal"))
        {
            return NumberFormat.noDecimal;
        }
        else if (s.equals("OneDecimal"))
        {
            return NumberFormat.oneDecimal;
        }
        else if (s.equals("TwoDecimal"))
        {
            return NumberFormat.twoDecimal;
        }
        else if (s.equals("CurrencyNoDecimal"))
        {
            return NumberFormat.currencyNoDecimal;
        }
        else if (s.equals("CurrencyTwoDecimal"))
        {
            return NumberFormat.currencyTwoDecimal;
        }
        else if (s.equals("PercentNoDecimal"))
        {
            return NumberFormat.percentNoDecimal;
        }
        else if (s.equals("PercentOneDecimal"))
        {
            return NumberFormat.percentOneDecimal;
        }
        else if (s.equals("PercentTwoDecimal"))
        {
            return NumberFormat.percentTwoDecimal;
        }
        else if (s.equals("CustomNumberFormat"))
        {
            return NumberFormat.customNumberFormat;
        }
        else if (s.equals("ThousandsNoDecimal"))
        {
            return NumberFormat.thousandsNoDecimal;
        }
        else if (s.equals("MillionsNoDecimal"))
        {
            return NumberFormat.millionsNoDecimal;
        }
        else if (s.equals("CurrencyThousands"))
        {
            return NumberFormat.currencyThousands;
        }
        else if (s.equals("CurrencyMillions"))
        {
            return NumberFormat.currencyMillions;
        }
        else
        {
            // An unknown name throws IllegalArgumentException here, unlike from_int and the
            // from_string methods of the other format classes, so callers that catch one exception
            // type will not catch the other.
            throw new java.lang.IllegalArgumentException();
        }
    }

    private int _value = 0;

    /**
     * The constructor is private, so the thirteen constants are the only instances.
     */
    private NumberFormat(
        int value)
    {
        _value = value;
    }

    /**
     * Returns a string representing this <code>NumberFormat</code>.
     *
     * @return
     *   A string representing this <code>NumberFormat</code>.
     */
    public String toString()
    {
        // Every name returned here is accepted by from_string; for example, code 9 gives
        // "ThousandsNoDecimal", which maps back to thousandsNoDecimal.
        switch (_value)
        {
        case NumberFormat._noDecimal:
            return "NoDecimal";
        case NumberFormat._oneDecimal:
            return "OneDecimal";
        case NumberFormat._twoDecimal:
            return "TwoDecimal";
        case NumberFormat._currencyNoDecimal:
            return "CurrencyNoDecimal";
        case NumberFormat._currencyTwoDecimal:
            return "CurrencyTwoDecimal";
        case NumberFormat._percentNoDecimal:
            return "PercentNoDecimal";
        case NumberFormat._percentOneDecimal:
            return "PercentOneDecimal";
        case NumberFormat._percentTwoDecimal:
            return "PercentTwoDecimal";
        case NumberFormat._customNumberFormat:
            return "CustomNumberFormat";
        case NumberFormat._thousandsNoDecimal:
            return "ThousandsNoDecimal";
        case NumberFormat._millionsNoDecimal:
            return "MillionsNoDecimal";
        case NumberFormat._currencyThousands:
            return "CurrencyThousands";
        case NumberFormat._currencyMillions:
            return "CurrencyMillions";
        default:
            // This branch cannot be reached while only the listed codes are used.
            return null;
        }
    }

    /**
     * Returns an integer representing this <code>NumberFormat</code>.
     *
     * @return
     *   An integer representing this <code>NumberFormat</code>.
     */
    public int value()
    {
        return _value;
    }
}
