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

    public com.dranetor.reports.common.enums.SecondType getSecondType()
    {
        return this.timeFormatSource.getSecondType();
    }

    /**
     * Gets the minute type
     *
     * @return The minute type
     * @see IFCMTimeFormat#getMinuteType
     */

    public com.dranetor.reports.common.enums.MinuteType getMinuteType()
    {
        return this.timeFormatSource.getMinuteType();
    }

    /**
     * Gets the hour type
     *
     * @return The hour type
     * @see IFCMTimeFormat#getHourType
     */

    public com.dranetor.reports.common.enums.HourType getHourType()
    {
        return this.timeFormatSource.getHourType();
    }

    /**
     * Gets the AM/PM type
     *
     * @return The AM/PM type
     * @see IFCMTimeFormat#getAMPMType
     */

    public com.dranetor.reports.common.enums.AmPmType getAMPMType()
    {
        // The source spells it getAmPmType, the interface getAMPMType. Only the casing differs.
        return this.timeFormatSource.getAmPmType();
    }

    /**
     * Gets the time base
     *
     * @return The type of time base used
     * @see IFCMTimeFormat#getTimeBase
     */

    public com.dranetor.reports.common.enums.TimeBase getTimeBase()
    {
        return this.timeFormatSource.getTimeBase();
    }

    /**
     * Indicates the hour:minute separator
     *
     * @return The hour:minute separator
     * @see IFCMTimeFormat#getHourMinuteSeparator
     */

    public String getHourMinuteSeparator()
    {
        // Separators are Strings and may be longer than one character.
        return this.timeFormatSource.getHourMinuteSeparator();
    }

    /**
     * Indicates the minute:second separator
     *
     * @return The minute:second separator
     * @see IFCMTimeFormat#getMinuteSecondSeparator
     */

    public String getMinuteSecondSeparator()
    {
        return this.timeFormatSource.getMinuteSecondSeparator();
    }

    /**
     * Indicates the AM string
     *
     * @return The AM string
     * @see IFCMTimeFormat#getAMString
     */

    public String getAMString()
    {
        // Same casing mapping as above: getAmString becomes getAMString, and getPmString becomes
        // getPMString.
        return this.timeFormatSource.getAmString();
    }

    /**
     * Indicates the PM string
     *
     * @return The PM string
     * @see IFCMTimeFormat#getPMString
     */

    public String getPMString()
    {
        return this.timeFormatSource.getPmString();
    }

}
