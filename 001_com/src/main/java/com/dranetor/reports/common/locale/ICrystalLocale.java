package com.dranetor.reports.common.locale;

import java.util.Locale;

/**
 * Supplies the number, currency, date and time patterns and symbols used for a locale. An engine
 * may configure one under the "Locale" property; DefaultCrystalLocale takes them from ICU.
 */
public interface ICrystalLocale
{
    String getNumberPattern(Locale locale);

    String getCurrencyPattern(Locale locale);

    String getShortDatePattern(Locale locale);

    String getLongDatePattern(Locale locale);

    String getTimePattern(Locale locale);

    CrystalDateFormatSymbols getDateFormatSymbols(Locale locale);

    CrystalDecimalFormatSymbols getDecimalFormatSymbols(Locale locale);
}
