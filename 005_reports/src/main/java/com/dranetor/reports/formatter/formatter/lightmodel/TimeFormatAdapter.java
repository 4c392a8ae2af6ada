package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

/**
 * Adapts the definition object to an interface
 */

public class TimeFormatAdapter implements IFCMTimeFormat
{

    /**
     * Every getter reads the time properties at call time. A null source fails on the first getter
     * call.
     */
    final TimeFieldProperties timeFormatSource;

    public TimeFormatAdapter(TimeFieldProperties f)
    {
        this.timeFormatSource = f;
    }

    /**
     * Gets the second type
     *
     * @return The second type
     * @see IFCMTimeFormat#getSecondType
     */

    public com.priterio.sdk.enums.SecondType getSecondType()
    {
        return this.timeFormatSource.getSecondType();
    }

    /**
     * Gets the minute type
     *
     * @return The minute type
     * @see IFCMTimeFormat#getMinuteType
     */

    public com.priterio.sdk.enums.MinuteType getMinuteType()
    {
        return this.timeFormatSource.getMinuteType();
    }

    /**
     * Gets the hour type
     *
     * @return The hour type
     * @see IFCMTimeFormat#getHourType
     */

    public com.priterio.sdk.enums.HourType getHourType()
    {
        return this.timeFormatSource.getHourType();
    }

    /**
     * Gets the AM/PM type
     *
     * @return The AM/PM type
     * @see IFCMTimeFormat#getAmPmType
     */

    public com.priterio.sdk.enums.AMPMType getAmPmType()
    {
        return this.timeFormatSource.getAmPmType();
    }

    /**
     * Gets the time base
     *
     * @return The type of time base used
     * @see IFCMTimeFormat#getClockType
     */

    public com.priterio.sdk.enums.ClockType getClockType()
    {
        return this.timeFormatSource.getClockType();
    }

    /**
     * Indicates the hour:minute separator
     *
     * @return The hour:minute separator
     * @see IFCMTimeFormat#getAmPmPattern
     */

    public String getAmPmPattern()
    {
        // Separators are Strings and may be longer than one character.
        return this.timeFormatSource.getAmPmPattern();
    }

    /**
     * Indicates the minute:second separator
     *
     * @return The minute:second separator
     * @see IFCMTimeFormat#getSecondPattern
     */

    public String getSecondPattern()
    {
        return this.timeFormatSource.getSecondPattern();
    }

    /**
     * Indicates the AM string
     *
     * @return The AM string
     * @see IFCMTimeFormat#getHourPattern
     */

    public String getHourPattern()
    {
        // The properties keep the AM string, PM string, hour:minute and minute:second separators
        // under the hour, minute, AM/PM and second pattern getters, in that order.
        return this.timeFormatSource.getHourPattern();
    }

    /**
     * Indicates the PM string
     *
     * @return The PM string
     * @see IFCMTimeFormat#getMinutePattern
     */

    public String getMinutePattern()
    {
        return this.timeFormatSource.getMinutePattern();
    }

}
