package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;

/**
 * Adapts the definition object to an interface
 */

public class DateTimeFormatAdapter implements IFCMDateTimeFormat
{

    /**
     * Reads the date-time properties at call time. A null source fails on the first getter call.
     */
    final DateTimeFieldProperties dateTimeFormatSource;

    public DateTimeFormatAdapter(DateTimeFieldProperties f)
    {
        this.dateTimeFormatSource = f;
    }

    /**
     * Gets the order of the date and time parts
     *
     * @return The order of the date and time parts
     * @see IFCMDateTimeFormat#getDateTimeOrder
     */

    public com.priterio.sdk.enums.DateTimeOrder getDateTimeOrder()
    {
        return this.dateTimeFormatSource.getDateTimeOrder();
    }

    /**
     * This is the string used to separate date and time units
     *
     * @return The string used to separate date and time
     * @see IFCMDateTimeFormat#getDateTimeSeparator
     */

    public String getDateTimeSeparator()
    {
        // A String, so the separator may be several characters long.
        return this.dateTimeFormatSource.getDateTimeSeparator();
    }

}
