package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

/**
 * Adapts the definition object to an interface
 */

public class NumericFormatAdapter implements IFCMNumericFormat
{

    /**
     * Every getter reads the properties object at call time, so values are not captured at
     * construction. A null source fails on the first getter call.
     */
    final NumericFieldProperties numericFormatSource;

    public NumericFormatAdapter(NumericFieldProperties f)
    {
        this.numericFormatSource = f;
    }

    /**
     * Returns the position of the currency symbol relative to the number,
     * assuming that it is used
     *
     * @return The currency symbol position
     * @see IFCMNumericFormat#getCurrencyPositionType
     */

    public com.priterio.sdk.enums.CurrencyPosition getCurrencyPosition()
    {
        return this.numericFormatSource.getCurrencyPosition();
    }

    /**
     * Returns the currency symbol type to be used for display
     *
     * @return The enum for the currency symbol type
     * @see IFCMNumericFormat#getCurrencySymbolType
     */

    public com.priterio.sdk.enums.CurrencySymbolType getCurrencySymbolType()
    {
        return this.numericFormatSource.getCurrencySymbolType();
    }

    /**
     * Returns the type of the negative sign
     *
     * @return The type of the negative sign
     * @see IFCMNumericFormat#getNegativeType
     */

    public com.priterio.sdk.enums.NegativeType getNegativeType()
    {
        return this.numericFormatSource.getNegativeType();
    }

    /**
     * Gets the type of rounding used
     *
     * @return The type of rounding used
     * @see IFCMNumericFormat#getRoundingType
     */

    public com.priterio.sdk.enums.RoundingType getRoundingType()
    {
        return this.numericFormatSource.getRoundingType();
    }

    /**
     * Indicates if field clipping is allowed
     *
     * @return <B>true</B> if field clipping is allowed
     * @see IFCMNumericFormat#allowingFieldClipping
     */

    public boolean allowingFieldClipping()
    {
        return this.numericFormatSource.getAllowFieldClipping();
    }

    /**
     * Indicates if the accounting format is used
     *
     * @return <B>true</B> if it is used, otherwise <B>false</B>
     * @see IFCMNumericFormat#useAccountingFormat
     */

    public boolean useAccountingFormat()
    {
        return this.numericFormatSource.getUseAccountingFormat();
    }

    /**
     * Indicates if the reverse sign is used when printing numbers
     *
     * @return <B>true</B> if the reverse sign is used, otherwise <B>false</B>
     * @see IFCMNumericFormat#useReverseSign
     */

    public boolean useReverseSign()
    {
        return this.numericFormatSource.getUseReverseSign();
    }

    /**
     * Indicates if one currency symbol per page is used
     *
     * @return <B>true</B> if this option is used, otherwise <B>false</B>
     * @see IFCMNumericFormat#useOneCurrencySymbolPerPage
     */

    public boolean useOneCurrencySymbolPerPage()
    {
        return this.numericFormatSource.getUseOneCurrencySymbolPerPage();
    }

    /**
     * Indicates if leading zeroes should be used when displaying a number
     * less than 1 but greater than -1
     *
     * @return <B>true</B> if leading zero should be used
     * @see IFCMNumericFormat#useLeadingZero
     */

    public boolean isUseLeadingZero()
    {
        return this.numericFormatSource.isUseLeadingZero();
    }

    /**
     * Indicates whether the thousand separator should be used when
     * displaying numbers
     *
     * @return <B>true</B> if the thousand separator should be used,
     *      otherwise <B>false</B>
     * @see IFCMNumericFormat#useThousandsSeparators
     */

    public boolean isUseThousandSeparator()
    {
        // Reports only whether separators are used. The separator text comes from
        // getThousandSymbol.
        return this.numericFormatSource.isUseThousandSeparator();
    }

    /**
     * Indicates if zero values should be suppressed (not displayed)
     *
     * @return <B>true</B> if the value should be suppressed, otherwise
     *      <B>false</B>
     * @see IFCMNumericFormat#suppressingIfZero
     */

    public boolean isSuppressZero()
    {
        return this.numericFormatSource.isSuppressZero();
    }

    /**
     * Returns the text that should be displayed as the zero value
     *
     * @return The text for the zero value, <B>null</B> if there is none
     * @see IFCMNumericFormat#getZeroValue
     */

    public String getZeroValue()
    {
        // The source value is read only when hasZeroValue is true. Otherwise null signals that no
        // zero text is set, which callers must handle.
        if (this.numericFormatSource.hasZeroValue())
        {
            return this.numericFormatSource.getZeroValue();
        }

        return null;
    }

    /**
     * Gets the string that is used as currency symbol
     *
     * @return The string used as the currency symbol
     * @see IFCMNumericFormat#getCurrencySymbol
     */

    public String getCurrencySymbol()
    {
        // Returned as a String, so a symbol longer than one character passes through unchanged.
        return this.numericFormatSource.getCurrencySymbol();
    }

    /**
     * Returns the symbol to be used for the decimal separator
     *
     * @return The decimal separator symbol for numbers
     * @see IFCMNumericFormat#getDecimalSymbol
     */

    public String getDecimalSymbol()
    {
        // Passed through as a String with no length check.
        return this.numericFormatSource.getDecimalSymbol();
    }

    /**
     * Gets the symbol to be used for the thousands separator
     *
     * @return The thousands separator symbol for numbers
     * @see IFCMNumericFormat#getThousandSymbol
     */

    public String getThousandSymbol()
    {
        return this.numericFormatSource.getThousandSymbol();
    }

    /**
     * Returns the number of decimal places for numbers to be displayed
     *
     * @return The number of decimal places for numbers
     * @see IFCMNumericFormat#getNDecimalPlaces
     */

    public int getDecimalPlaces()
    {
        // Passed through with no range check. Any count the source holds reaches the caller as is.
        return this.numericFormatSource.getDecimalPlaces();
    }

    public String getInfinitySymbol()
    {
        return this.numericFormatSource.getInfinitySymbol();
    }

    public boolean isNegativeInParentheses()
    {
        return this.numericFormatSource.isNegativeInParentheses();
    }

    public boolean isSuppressTrailingZeros()
    {
        return this.numericFormatSource.isSuppressTrailingZeros();
    }

    public boolean isUseFixedDecimal()
    {
        return this.numericFormatSource.isUseFixedDecimal();
    }

    public boolean isUseCurrencySymbol()
    {
        return this.numericFormatSource.isUseCurrencySymbol();
    }

    public boolean isNegativeRed()
    {
        return this.numericFormatSource.isNegativeRed();
    }
}
