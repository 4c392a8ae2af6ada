package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.enums.HourType;
import com.jalrolor.reports.common.enums.TimeBase;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Times formatted by the com.jalrolor engine, which prints the saved data of an opened report. */
class FormattedFieldValueTest
{
    private static String text(FieldProperties fp, int hours, int minutes)
    {
        return FormattedFieldValue.create(TimeValue.fromHMS(hours, minutes, 0), ValueType.timeType, fp, Locale.US, true)
                .getText();
    }

    /** On the 24-hour clock an hour without a leading zero gets a space only when it has one digit, 0 included, as
     * the com.dranetor twin (before: " 13:05", and "0:05" without the space). */
    @Test
    void aTwentyFourHourClockSpacesOnlyOneDigitHours()
    {
        FieldProperties fp = new FieldProperties();
        fp.getTimeFormat().setTimeBase(TimeBase.mod24);
        fp.getTimeFormat().setHourType(HourType.numericHourNoLeadingZero);
        String afternoon = text(fp, 13, 5);
        String midnight = text(fp, 0, 5);
        assertTrue(afternoon.startsWith("13"), afternoon);
        assertTrue(midnight.startsWith(" 0"), midnight);
        assertEquals(afternoon.length(), midnight.length());
    }
}
