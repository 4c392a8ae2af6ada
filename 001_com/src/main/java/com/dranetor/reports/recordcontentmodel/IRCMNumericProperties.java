package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;

/**
 * This interface is used to expose the raw numeric rendering properties that
 * are set for the report.  In general, only people doing specific rendering
 * of numbers (eg: custom charting) need to interrogate this data.
 */
public interface IRCMNumericProperties {
    /**
     * Whether to print a blank field if the value is zero.
     */
    boolean suppressIfZero();

    /**
     * The negative value treatment indicates how a negative number
     * should be marked.
     */
    NegativeType negativeType();

    /**
     * Whether the numeric rendering should use a thousands separator to
     * separate groups of three digits.
     */
    boolean useThousandsSeparator();

    /**
     * Whether a number should have a leading zero if it is a fraction.
     */
    boolean useLeadingZero();

    /**
     * The number of decimal places to include in any number rendering.
     */
    int nDecimalPlaces();

    /**
     * The rounding to apply in any number rendering.
     */
    RoundingType roundingType();

    /**
     * The currency symbol rendering indicates how the currency
     * symbol should be rendered.
     */
    CurrencySymbolType currencySymbolType();

    /**
     * Whether the currency symbol is drawn only once per page.
     */
    boolean useOneCurrencySymbolPerPage();

    /**
     * Where to render the currency symbol when it is rendered.
     */
    CurrencyPosition currencySymbolPosition();

    /**
     * The symbol to use for separating groups of thousands in a number.
     */
    String thousandsSymbol();

    /**
     * The symbol to use for representing the decimal point in a number.
     */
    String decimalSymbol();

    /**
     * The symbol to use for representing the currency for a numeric.
     */
    String currencySymbol();

    /**
     * Whether field clipping is allowed.
     */
    boolean allowFieldClipping();

    /**
     * Whether to use an accounting format.
     */
    boolean useAccountingFormat();

    /**
     * Whether to reverse the sign.
     */
    boolean reverseSign();

}
