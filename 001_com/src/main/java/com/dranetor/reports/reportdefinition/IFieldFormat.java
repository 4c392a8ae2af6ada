/*
 * Groups a field's per-type formats: numeric and currency share INumericFormat, with boolean,
 * date, time, date-time and string formats beside them. isDefault is the separate flag.
 */
package com.dranetor.reports.reportdefinition;

public abstract interface IFieldFormat
{
  public abstract boolean isDefault();
  
  public abstract INumericFormat getNumericFormat();
  
  public abstract INumericFormat getCurrencyFormat();
  
  public abstract IBooleanFormat getBooleanFormat();
  
  public abstract IDateFormat getDateFormat();
  
  public abstract ITimeFormat getTimeFormat();
  
  public abstract IDateTimeFormat getDateTimeFormat();
  
  public abstract IStringFormat getStringFormat();
}
