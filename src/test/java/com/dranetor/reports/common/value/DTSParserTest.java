/*
 * Checks that the US-locale parser reads "3/15/2024 10:30" as month, day and year with hours and
 * minutes into a DateTimeValue. The static parse returns null for text that is not a date, and
 * passing false for both flags throws IllegalArgumentException.
 */
package com.dranetor.reports.common.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class DTSParserTest
{
    @Test
    void parsesDateAndTimeIntoValues()
    {
        DateTimeValue value = DTSParser.getParser(Locale.US).parse("3/15/2024 10:30", true, true);
        assertEquals(2024, value.getDateValue().getYear());
        assertEquals(3, value.getDateValue().getMonth());
        assertEquals(15, value.getDateValue().getDay());
        assertEquals(10, value.getTimeValue().getHours());
        assertEquals(30, value.getTimeValue().getMinutes());
    }

    @Test
    void rejectsTextThatIsNoDateAndARequestForNothing()
    {
        // Text that cannot be parsed yields null rather than an exception.
        assertNull(DTSParser.parse(Locale.US, "not a date", true, true));
        assertThrows(IllegalArgumentException.class,
            () -> DTSParser.getParser(Locale.US).parse("3/15/2024", false, false));
    }
}
