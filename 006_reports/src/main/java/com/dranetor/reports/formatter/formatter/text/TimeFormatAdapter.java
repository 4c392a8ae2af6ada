package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.enums.AmPmType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

/**
 * A read-through view of TimeFieldProperties for the formatted content model. Every getter
 * delegates on each call, and nothing is cached.
 */
public class TimeFormatAdapter implements IFCMTimeFormat
{
    final TimeFieldProperties definition;

    public TimeFormatAdapter(TimeFieldProperties definition)
    {
        this.definition = definition;
    }

    public TimeBase getTimeBase()
    {
        return definition.getTimeBase();
    }

    public AmPmType getAMPMType()
    {
        return definition.getAmPMType();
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

    public String getAMString()
    {
        return definition.getAmString();

    }

    public String getPMString()
    {
        return definition.getPmString();

    }

    /**
     * Both separators are passed through as the definition holds them, with no default filled in
     * here.
     */
    public String getHourMinuteSeparator()
    {
        return definition.getHourMinuteSeparator();

    }

    public String getMinuteSecondSeparator()
    {
        return definition.getMinuteSecondSeparator();
    }
}
