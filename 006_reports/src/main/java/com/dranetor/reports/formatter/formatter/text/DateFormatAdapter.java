package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.formatting.CalendarType;
import com.dranetor.reports.common.formatting.DateOrder;
import com.dranetor.reports.common.formatting.DayOfWeekEnclosure;
import com.dranetor.reports.common.formatting.DayOfWeekPosition;
import com.dranetor.reports.common.formatting.DayOfWeekType;
import com.dranetor.reports.common.formatting.DayType;
import com.dranetor.reports.common.formatting.EraType;
import com.dranetor.reports.common.formatting.MonthType;
import com.dranetor.reports.common.formatting.WindowsDefaultType;
import com.dranetor.reports.common.formatting.YearType;
import com.dranetor.reports.formattedcontentmodel.IFCMDateFormat;
import com.dranetor.reports.reportdefinition.DateFieldProperties;

/// Exposes the date format attributes of a field as IFCMDateFormat.
public class DateFormatAdapter implements IFCMDateFormat
{
    final DateFieldProperties properties;

    /**
     * Keeps the given properties without copying, so later changes to them show through every
     * getter. No getter substitutes defaults, so a null properties object fails on the first
     * getter call.
     */
    public DateFormatAdapter(DateFieldProperties dateFieldproperties)
    {
        properties = dateFieldproperties;
    }

    public DateOrder getDateOrder()
    {
        return properties.getDateOrder();
    }

    public YearType getYearType()
    {
        return properties.getYearType();
    }

    public MonthType getMonthType()
    {
        return properties.getMonthType();
    }

    public DayType getDayType()
    {
        return properties.getDayType();
    }

    public DayOfWeekType getDayOfWeekType()
    {
        return properties.getDayOfWeekType();
    }

    public WindowsDefaultType getWindowsDefaultType()
    {
        return properties.getWindowsDefaultType();
    }

    public EraType getEraType()
    {
        return properties.getEraType();
    }

    public CalendarType getCalendarType()
    {
        return properties.getCalendarType();
    }

    /**
     * The separators are returned exactly as the properties store them; no empty or null value is
     * replaced here.
     */
    public String getZeroSeparator()
    {
        return properties.getZeroSeparator();
    }

    public String getFirstSeparator()
    {
        return properties.getFirstSeparator();
    }

    public String getSecondSeparator()
    {
        return properties.getSecondSeparator();
    }

    public String getThirdSeparator()
    {
        return properties.getThirdSeparator();
    }

    public String getDayOfWeekSeparator()
    {
        return properties.getDayOfWeekSeparator();
    }

    public DayOfWeekPosition getDayOfWeekPosition()
    {
        return properties.getDayOfWeekPosition();
    }

    public DayOfWeekEnclosure getDayOfWeekEnclosure()
    {
        return properties.getDayOfWeekEnclosure();
    }
}
