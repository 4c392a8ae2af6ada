/*
 * Supplies number, currency, date and time patterns taken directly from ICU's defaults for the
 * given locale. The symbol methods return fresh holders with no overrides, so ICU's own symbols
 * stay in effect.
 */
package com.dranetor.reports.common.locale;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Locale;

public class DefaultCrystalLocale implements ICrystalLocale
{

  public String getNumberPattern(Locale locale) 
  {
    // The cast requires ICU to return a DecimalFormat for this locale; the same holds for the
    // currency pattern below.
    return ((DecimalFormat)NumberFormat.getNumberInstance(locale)).toPattern();
  }
  
  public String getCurrencyPattern(Locale locale)
  {
    return ((DecimalFormat)NumberFormat.getCurrencyInstance(locale)).toPattern();
  }
  
  public String getShortDatePattern(Locale locale)
  {
    return ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
  }
  
  public String getLongDatePattern(Locale locale)
  {
    return ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, locale)).toPattern();
  }
  
  public String getTimePattern(Locale locale)
  {
    // Time uses the SHORT style, the same style as the short date pattern.
    return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern();
  }
  
  public CrystalDateFormatSymbols getDateFormatSymbols(Locale locale)
  {
    // All fields of the new holder are null, so it adds no overrides and the locale argument is
    // not used.
    return new CrystalDateFormatSymbols();
  }
  
  public CrystalDecimalFormatSymbols getDecimalFormatSymbols(Locale locale)
  {
    return new CrystalDecimalFormatSymbols();
  }
}
