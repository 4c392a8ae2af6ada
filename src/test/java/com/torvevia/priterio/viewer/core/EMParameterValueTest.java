package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class EMParameterValueTest
{
    /** A date-time upper limit at the 9999-01-01 sentinel counts as no limit, as its text form does. */
    @Test
    void aDateTimeUpperLimitAtTheSentinelIsDropped()
    {
        assertNull(EMParameterValue.checkMaximumRangeValue("9999-01-01 00:00:00", 5));
        assertNull(EMParameterValue.checkMaximumRangeValue(new GregorianCalendar(9999, 0, 1).getTime(), 5));
    }
}
