package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.dateformat.CalendarType;
import com.dranetor.reports.common.dateformat.DateOrder;
import com.dranetor.reports.common.dateformat.DayOfWeekEnclosure;
import com.dranetor.reports.common.dateformat.DayOfWeekPosition;
import com.dranetor.reports.common.dateformat.DayOfWeekType;
import com.dranetor.reports.common.dateformat.DayType;
import com.dranetor.reports.common.dateformat.EraType;
import com.dranetor.reports.common.dateformat.MonthType;
import com.dranetor.reports.common.dateformat.WindowsDefaultType;
import com.dranetor.reports.common.dateformat.YearType;
import com.dranetor.reports.formattedcontentmodel.IFCMDateFormat;
import com.dranetor.reports.reportdefinition.DateFieldProperties;

/**
 * Read-only view of DateFieldProperties through IFCMDateFormat. Every getter reads the source on
 * each call, so later changes to the properties show through immediately.
 */
public class DateFormatAdapter implements IFCMDateFormat
{

    /**
     * Not null-checked. A null source fails only when the first getter is called.
     */
    final DateFieldProperties source;

    public DateFormatAdapter(DateFieldProperties source)
    {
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

    public WindowsDefaultType getWindowsDefaultType()
    {
        return source.getWindowsDefaultType();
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
