package com.dranetor.reports.common;

import java.util.TimeZone;

/**
 * Encodes time zones as the strings that are stored with a report; the encoding is the one of
 * {@link com.jalrolor.reports.common.TimeZoneUtil}.
 */
public final class TimeZoneUtil
{
    private TimeZoneUtil()
    {
    }

    /**
     * Describes the default time zone of the machine this code runs on.
     */
    public static String getMachineTimeZoneString()
    {
        return com.jalrolor.reports.common.TimeZoneUtil.describeDefaultZone();
    }

    /**
     * Describes the given time zone.
     */
    public static String getTimeZoneString(TimeZone zone)
    {
        return com.jalrolor.reports.common.TimeZoneUtil.describeZone(zone);
    }
}
