/*
 * Combines a date and a time: which part comes first, and the separator string between them.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.DateTimeOrder;

public abstract interface IDateTimeFormat
{
  public abstract DateTimeOrder getDateTimeOrder();
  
  public abstract String getDateTimeSeparator();
}
