/*
 * Supplies fixed separator and field-order rules for reading date and time text in one locale; the
 * three order flags are computed once in the constructor and never change afterwards.
 */
package com.jalrolor.reports.valuecodec;

import java.util.Objects;

import java.util.Locale;

class LocaleSeparatorRules implements SeparatorRules
{
  public LocaleSeparatorRules(Locale locale)
  {
    // Locale.US gives dayFirst false and monthFirst true; country ZA makes all three flags false;
    // PH and ZW clear only dayFirst; any other locale, such as Locale.GERMANY, sets all three
    // true.
    this.dayFirst = ((!locale.equals(Locale.US)) && (!Objects.equals(locale.getCountry(), "ZA")) && (!Objects.equals(locale.getCountry(), "PH")) && (!Objects.equals(locale.getCountry(), "ZW")));
    this.monthFirst = (!Objects.equals(locale.getCountry(), "ZA"));
    this.yearLast = this.monthFirst;
  }
  
  public boolean isDateTimeSeparator(String separator)
  {
    return false;
  }
  
  public String getDelimiters()
  {
    return " ,./-:";
  }
  
  public boolean isDateSeparator(String separator)
  {
    return (separator.equals(" ")) || (separator.equals(",")) || (separator.equals(".")) || (separator.equals("/")) || (separator.equals("-"));
  }
  
  public boolean isTimeSeparator(String separator)
  {
    return (separator.equals(":")) || (separator.equals(" ")) || (separator.equals("."));
  }
  
  public boolean isDayFirst()
  {
    return this.dayFirst;
  }
  
  public boolean isMonthFirst()
  {
    return this.monthFirst;
  }
  
  public boolean isYearLast()
  {
    return this.yearLast;
  }
  
  private final boolean dayFirst;
  private final boolean monthFirst;
  private final boolean yearLast;
}
