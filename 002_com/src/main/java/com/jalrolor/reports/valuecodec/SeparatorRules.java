/*
 * Contract for locale rules on splitting date and time text: the delimiter characters, which
 * delimiters separate which fields, and field order.
 */
package com.jalrolor.reports.valuecodec;

public interface SeparatorRules
{
  public abstract String getDelimiters();
  
  public abstract boolean isDateSeparator(String separatorString);
  
  public abstract boolean isTimeSeparator(String separatorString);
  
  public abstract boolean isDateTimeSeparator(String separatorString);
  
  public abstract boolean isDayFirst();
  
  public abstract boolean isMonthFirst();
  
  public abstract boolean isYearLast();
}
