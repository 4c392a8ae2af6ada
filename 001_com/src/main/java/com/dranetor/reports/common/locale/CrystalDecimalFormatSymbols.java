package com.dranetor.reports.common.locale;

import com.ibm.icu.text.DecimalFormatSymbols;

import java.util.Locale;

/**
 * The decimal symbols a locale provider hands to number and currency formatters. This one holds
 * no overrides, so the symbols are ICU's own for the locale.
 */
public class CrystalDecimalFormatSymbols
{
    public CrystalDecimalFormatSymbols()
    {
    }

    /**
     * @return the symbols for plain numbers in the given locale
     */
    public DecimalFormatSymbols getNumberDecimalFormatSymbols(Locale locale)
    {
        return new DecimalFormatSymbols(locale);
    }

    /**
     * @return the symbols for currency amounts in the given locale
     */
    public DecimalFormatSymbols getCurrencyDecimalFormatSymbols(Locale locale)
    {
        return new DecimalFormatSymbols(locale);
    }
}
