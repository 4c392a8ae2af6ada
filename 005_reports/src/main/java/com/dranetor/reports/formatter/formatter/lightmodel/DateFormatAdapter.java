/*
 * Presents the date settings of a DateFieldProperties object through IFCMDateFormat: order, year,
 * month, day and weekday styles, era, calendar, separators and weekday placement. Each getter
 * forwards to the wrapped object when it is called, with no copy or cache in between.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.YearType;
import com.dranetor.reports.formattedcontentmodel.IFCMDateFormat;
import com.dranetor.reports.reportdefinition.DateFieldProperties;

public class DateFormatAdapter implements IFCMDateFormat
{

    /**
     * Read again on every getter call, so later changes to the properties object show through this
     * adapter.
     */
    final DateFieldProperties source;

    public DateFormatAdapter(DateFieldProperties source)
    {
        // Stored without a null check, so a null source only fails, with a NullPointerException,
        // when a getter is first called.
        this.source = source;
    }

    public DateOrder getDateOrder()
    {
        return source.getDateOrder();

    }

    public YearType getYearType()
    {
        return source.getYearType();
    }

    public MonthType getMonthType()
    {
        return source.getMonthType();
    }

    public DayType getDayType()
    {
        return source.getDayType();
    }

    public DayOfWeekType getDayOfWeekType()
    {
        return source.getDayOfWeekType();
    }

    public DateSystemDefaultType getSystemDefaultType()
    {
        return source.getSystemDefaultType();
    }

    public EraType getEraType()
    {
        return source.getEraType();
    }

    public CalendarType getCalendarType()
    {
        return source.getCalendarType();
    }

    public String getZeroSeparator()
    {
        return source.getZeroSeparator();
    }

    public String getFirstSeparator()
    {
        return source.getFirstSeparator();
    }

    public String getSecondSeparator()
    {
        return source.getSecondSeparator();
    }

    public String getThirdSeparator()
    {
        return source.getThirdSeparator();
    }

    public String getDayOfWeekSeparator()
    {
        return source.getDayOfWeekSeparator();
    }

    public DayOfWeekPosition getDayOfWeekPosition()
    {
        return source.getDayOfWeekPosition();
    }

    public DayOfWeekEnclosure getDayOfWeekEnclosure()
    {
        return source.getDayOfWeekEnclosure();
    }
}
