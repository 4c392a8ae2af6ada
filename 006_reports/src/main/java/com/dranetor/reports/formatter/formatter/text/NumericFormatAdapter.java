/*
 * Presents a NumericFieldProperties as an IFCMNumericFormat for both numeric and currency fields,
 * passing each setting straight through. The zero-value text is the only value filtered: it is
 * returned only when the definition marks it as present.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;
import com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

public class NumericFormatAdapter implements IFCMNumericFormat
{
    /**
     * Read on every call, not copied, so the numeric and currency adapters from FieldFormatAdapter
     * differ only in this reference.
     */
    final NumericFieldProperties definition;
    public NumericFormatAdapter(NumericFieldProperties definition)
    {
        this.definition = definition;
    }

    /**
     * Currency position, symbol type, negative type and rounding are returned as the SDK enums the
     * definition holds, with no mapping here.
     */
    public CurrencyPosition getCurrencyPosition()
    {
        return definition.getCurrencyPosition();
    }

    public CurrencySymbolType getCurrencySymbolType()
    {
        return definition.getCurrencySymbolType();
    }

    public NegativeType getNegativeType()
    {
        return definition.getNegativeType();
    }

    public RoundingType getRoundingType()
    {
        return definition.getRoundingType();
    }

    public int getDecimalPlaces()
    {
        return definition.getDecimalPlaces();
    }

    public String getThousandSymbol()
    {
        return definition.getThousandSymbol();
    }

    public String getDecimalSymbol()
    {
        return definition.getDecimalSymbol();
    }

    public String getCurrencySymbol()
    {
        return definition.getCurrencySymbol();
    }

    /**
     * Returns null whenever hasZeroValue is false, whatever zero value the definition holds.
     * Callers must allow for null.
     */
    public String getZeroValue()
    {
        if (definition.hasZeroValue())
            return definition.getZeroValue();
        else
            return null;
    }

    public boolean isSuppressZero()
    {
        return definition.isSuppressZero();
    }

    public boolean isUseThousandSeparator()
    {
        return definition.isUseThousandSeparator();
    }

    public boolean isUseLeadingZero()
    {
        return definition.isUseLeadingZero();
    }

    /**
     * These methods read definition getters whose names differ from the interface method names,
     * but they still return the values unchanged.
     */
    public boolean useOneCurrencySymbolPerPage()
    {
        return definition.getUseOneCurrencySymbolPerPage();
    }

    public boolean useReverseSign()
    {
        return definition.getUseReverseSign();
    }

    public boolean useAccountingFormat()
    {
        return definition.getUseAccountingFormat();
    }

    public boolean allowingFieldClipping()
    {
        return definition.getAllowFieldClipping();
    }

    public String getInfinitySymbol()
    {
        return definition.getInfinitySymbol();
    }

    /**
     * Parentheses and red for negatives are separate flags from getNegativeType, and this adapter
     * does not combine them.
     */
    public boolean isNegativeInParentheses()
    {
        return definition.isNegativeInParentheses();
    }

    public boolean isSuppressTrailingZeros()
    {
        return definition.isSuppressTrailingZeros();
    }

    public boolean isUseFixedDecimal()
    {
        return definition.isUseFixedDecimal();
    }

    public boolean isUseCurrencySymbol()
    {
        return definition.isUseCurrencySymbol();
    }

    public boolean isNegativeRed()
    {
        return definition.isNegativeRed();
    }
}
