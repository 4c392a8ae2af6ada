/*
 * Checks that a Date passed as a CheckedException parameter survives serialize and deserialize
 * with the same instant. The check runs under two default time zones, one of which is on daylight
 * saving time at that instant.
 */
package com.torvevia.foundation.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ExceptionSerializerTest
{
    @Test
    void dateArgumentSurvivesARoundTrip() throws Exception
    {
        // The default zone is process-wide, so it is restored in finally for later tests.
        TimeZone saved = TimeZone.getDefault();
        try
        {
            for (String zone : new String[] { "Asia/Tokyo", "Europe/Berlin" })
            {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                Date date = new Date(1718452800000L); // 2024-06-15 12:00 UTC, summer time in Berlin
                CheckedException ex = new CheckedException(new Object[] { date }, null, "code");
                Object[] back = ((CheckedException) IException.Factory.deserialize(ex.serialize())).getParams();
                // Dates are compared in whole seconds, so lost milliseconds do not count, and the
                // zone name is the failure message.
                assertEquals(date.getTime() / 1000, ((Date) back[0]).getTime() / 1000, zone);
            }
        }
        finally
        {
            TimeZone.setDefault(saved);
        }
    }
}
