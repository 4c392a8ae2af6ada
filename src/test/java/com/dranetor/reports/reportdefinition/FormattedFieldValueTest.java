/*
 * Formats single values through FormattedFieldValue using FieldProperties, checking that a large
 * number with zero decimal places has no trailing point and that a 24-hour time has no padding
 * before its hour.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.HourType;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class FormattedFieldValueTest
{
    @Test
    void aSixteenDigitNumberWithNoDecimalPlacesHasNoTrailingDecimalPoint()
    {
        FieldProperties properties = new FieldProperties();
        properties.getNumericProperties().setDecimalPlaces(0);
        // With 1234567890123456 the expected text ends in 460 rather than 456, so only fifteen
        // significant digits are kept. With zero decimal places, nothing may follow the last group
        // of digits.
        String text = FormattedFieldValue.create(NumberValue.fromDouble(1234567890123456d), ValueType.number,
                properties, Locale.US, false).getFormattedText();
        assertEquals("1,234,567,890,123,460", text); // before: "1,234,567,890,123,460."
    }

    @Test
    void aTwoDigitHourOnThe24HourClockGetsNoLeadingSpace()
    {
        FieldProperties properties = new FieldProperties();
        properties.getTimeProperties().setClockType(ClockType.mod24);
        properties.getTimeProperties().setHourType(HourType.numericHourNoLeadingZero);
        // On the 24-hour clock, 13:05 has a two-digit hour, so the no-leading-zero hour type must
        // not pad it; the message shows the text between brackets so any space is visible.
        String text = FormattedFieldValue.create(TimeValue.fromHMS(13, 5, 0), ValueType.time,
                properties, Locale.US, false).getFormattedText();
        assertTrue(text.startsWith("13"), "[" + text + "]"); // before: " 13:05:00"
    }
}
