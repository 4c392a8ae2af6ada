package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.enums.CurrencyPositionType;
import com.dranetor.reports.common.enums.CurrencySymbolType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

/**
 * A read-through view of NumericFieldProperties. Every getter asks the definition on each call, so
 * nothing here goes stale.
 */
public class NumericFormatAdapter implements IFCMNumericFormat
{
    final NumericFieldProperties definition;
    public NumericFormatAdapter(NumericFieldProperties definition)
    {
        this.definition = definition;
    }

    public CurrencyPositionType getCurrencyPositionType()
    {
        return definition.getCurrencyPositionType();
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

    public int getNDecimalPlaces()
    {
        return definition.getNDecimalPlaces();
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
     * Returns null whenever isNonDefaultFormat is false, whatever zero value the definition holds.
     * Callers must allow for null.
     */
    public String getZeroValue()
    {
        if (definition.isNonDefaultFormat())
            return definition.getZeroValue();
        else
            return null;
    }

    public boolean suppressingIfZero()
    {
        return definition.getSuppressIfZero();
    }

    public boolean useThousandsSeparators()
    {
        return definition.getUseThousandsSeparators();
    }

    public boolean useLeadingZero()
    {
        return definition.getUseLeadingZero();
    }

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
}
