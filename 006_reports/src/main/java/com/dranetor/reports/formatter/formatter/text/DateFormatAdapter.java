/*
 * Forwards each IFCMDateFormat query unchanged to the DateFieldProperties given at construction,
 * with no caching or conversion, so each answer reflects the properties at the time of the call.
 * The properties reference is final and never replaced; a null reference makes every getter throw
 * NullPointerException.
 */
package com.dranetor.reports.formatter.formatter.text;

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

/// Exposes the date format attributes of a field as IFCMDateFormat.
public class DateFormatAdapter implements IFCMDateFormat
{
    /**
     * Shared with the creator, so any change made to these properties through other references
     * shows up in later calls.
     */
    final DateFieldProperties properties;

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

    public DateSystemDefaultType getSystemDefaultType()
    {
        return properties.getSystemDefaultType();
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
     * The four positional separators and the day-of-week separator are returned exactly as the
     * properties hold them, null included.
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

    /**
     * The position and enclosure of the day of week come straight from the properties as enum
     * values.
     */
    public DayOfWeekPosition getDayOfWeekPosition()
    {
        return properties.getDayOfWeekPosition();
    }

    public DayOfWeekEnclosure getDayOfWeekEnclosure()
    {
        return properties.getDayOfWeekEnclosure();
    }
}
