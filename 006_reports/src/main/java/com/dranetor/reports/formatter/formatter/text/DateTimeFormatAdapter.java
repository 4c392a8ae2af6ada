/*
 * Presents a DateTimeFieldProperties as an IFCMDateTimeFormat, passing the date-time order and
 * separator through without caching or defaults.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.priterio.sdk.enums.DateTimeOrder;
import com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;

public class DateTimeFormatAdapter implements IFCMDateTimeFormat
{
    final DateTimeFieldProperties properties;

    public DateTimeFormatAdapter(DateTimeFieldProperties properties)
    {
        this.properties = properties;
    }

    public DateTimeOrder getDateTimeOrder()
    {
        return properties.getDateTimeOrder();
    }

    public String getDateTimeSeparator()
    {
        return properties.getDateTimeSeparator();
    }
}
