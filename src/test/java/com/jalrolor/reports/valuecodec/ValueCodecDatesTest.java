/*
 * Checks that ValueComparator in mode 4 treats dates of one month as equal, orders months and puts
 * null after a date. The same dates compared in mode 0 still order by day. DateTimeParser for the
 * US locale reads a month/day/year leap day into the right year, month and day.
 */
package com.jalrolor.reports.valuecodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ValueCodecDatesTest
{
    @Test
    void monthModeGroupsDatesOfOneMonthAndSortsNullsLast()
    {
        // The first argument is null; the second selects the mode whose behaviour the assertions
        // below pin down.
        ValueComparator byMonth = new ValueComparator(null, 4);
        DateValue jan3 = DateValue.fromYMD(2021, 1, 3);
        DateValue jan28 = DateValue.fromYMD(2021, 1, 28);
        DateValue feb1 = DateValue.fromYMD(2021, 2, 1);
        assertEquals(0, byMonth.compare(jan3, jan28));
        assertTrue(byMonth.compare(jan28, feb1) < 0);
        // A positive result places null after a real date.
        assertTrue(byMonth.compare(null, jan3) > 0);
        // Mode 0 keeps the full date, so 3 January sorts before 28 January.
        assertTrue(new ValueComparator(null, 0).compare(jan3, jan28) < 0);
    }

    @Test
    void parsesUsLeapDay()
    {
        // US order is month/day/year; 2020 is a leap year, so 29 February is a valid day.
        DateTimeValue value = DateTimeParser.getInstance(Locale.US).parseDateTime("2/29/2020", true, false);
        assertNotNull(value);
        DateValue date = value.getDateValue();
        assertEquals(2020, date.getYear());
        assertEquals(2, date.getMonth());
        assertEquals(29, date.getDay());
    }
}
