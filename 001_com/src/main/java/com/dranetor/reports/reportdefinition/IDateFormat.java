package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.YearType;

/**
 * Parts of a date format: order, per-part types, the separators before, between and after the three
 * date parts and after the weekday, and the weekday's position
 * and enclosure.
 */
public abstract interface IDateFormat
{
  public abstract DateOrder getDateOrder();
  
  public abstract YearType getYearType();
  
  public abstract MonthType getMonthType();
  
  public abstract DayType getDayType();
  
  public abstract DayOfWeekType getDayOfWeekType();
  
  public abstract DateSystemDefaultType getSystemDefaultType();
  
  public abstract EraType getEraType();
  
  public abstract CalendarType getCalendarType();
  
  public abstract String getZeroSeparator();
  
  public abstract String getFirstSeparator();
  
  public abstract String getSecondSeparator();
  
  public abstract String getThirdSeparator();
  
  public abstract String getDayOfWeekSeparator();
  
  public abstract DayOfWeekPosition getDayOfWeekPosition();
  
  public abstract DayOfWeekEnclosure getDayOfWeekEnclosure();
}
