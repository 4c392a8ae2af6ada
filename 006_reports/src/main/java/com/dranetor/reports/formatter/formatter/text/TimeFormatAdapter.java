/*
 * Presents a TimeFieldProperties as an IFCMTimeFormat, passing the clock, AM/PM, hour, minute and
 * second types and their pattern strings straight through.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.ClockType;
import com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

public class TimeFormatAdapter implements IFCMTimeFormat
{
    /**
     * Read on every call with no copying or defaults, so any null in the definition reaches
     * callers unchanged.
     */
    final TimeFieldProperties definition;

    public TimeFormatAdapter(TimeFieldProperties definition)
    {
        this.definition = definition;
    }

    public ClockType getClockType()
    {
        return definition.getClockType();
    }

    public AMPMType getAmPmType()
    {
        return definition.getAmPmType();
    }

    public HourType getHourType()
    {
        return definition.getHourType();
    }

    public MinuteType getMinuteType()
    {
        return definition.getMinuteType();
    }

    public SecondType getSecondType()
    {
        return definition.getSecondType();

    }

    /**
     * The pattern strings sit alongside the enum types; this adapter does not derive one from the
     * other.
     */
    public String getHourPattern()
    {
        return definition.getHourPattern();

    }

    public String getMinutePattern()
    {
        return definition.getMinutePattern();

    }

    public String getAmPmPattern()
    {
        return definition.getAmPmPattern();

    }

    public String getSecondPattern()
    {
        return definition.getSecondPattern();
    }
}
