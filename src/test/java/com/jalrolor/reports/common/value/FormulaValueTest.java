/*
 * Round-trips values through store and FormulaValue.Load via in-memory extended data streams: an
 * int, a double, a string and a number range. It also checks that a stored time of one full day
 * reads back as 0, and that the same date text parses as month/day in the US locale and day/month
 * in the UK locale.
 */
package com.jalrolor.reports.common.value;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.filemanagement.ExtendedDataInputStream;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class FormulaValueTest {

    /**
     * Stores the value under the given type into a byte buffer, then loads it with the same type
     * from a stream over those bytes. The flush comes first so every byte is in the buffer before
     * it is read.
     */
    private static FormulaValue roundTrip(CrystalValue value, ValueType type) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ExtendedDataOutputStream out = new ExtendedDataOutputStream(bytes);
        value.store(type, out);
        out.flush();
        return FormulaValue.Load(type, new ExtendedDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    void valuesSurviveStoreAndLoad() throws IOException {
        assertEquals(NumberValue.fromLong(42), roundTrip(NumberValue.fromLong(42), ValueType.int32sType));
        assertEquals(NumberValue.fromDouble(-2.25), roundTrip(NumberValue.fromDouble(-2.25), ValueType.numberType));
        assertEquals(StringValue.fromString("Grüße"), roundTrip(StringValue.fromString("Grüße"), ValueType.stringType));

        // The range runs from 1 to 5, with the two flags true and false, and equality after the
        // round trip covers them all.
        RangeValue range = RangeValue.fromStartAndEndValues(NumberValue.fromLong(1), NumberValue.fromLong(5), true, false);
        RangeValue loaded = (RangeValue) roundTrip(range, ValueType.numberRangeType);
        assertEquals(range, loaded);
        assertEquals(NumberValue.fromLong(5), loaded.getEndValue());
    }

    @Test
    void aStoredTimeOfOneFullDayReadsAsMidnight() {
        // secondsPerDay wraps to 0 seconds, midnight.
        assertEquals(0, TimeValue.fromCRTime(TimeValue.secondsPerDay).getCRTime());
    }

    @Test
    void dateOrderFollowsTheLocale() {
        // The text 3/4/2024 gives month 3, day 4 in the US locale, and month 4, day 3 in the UK
        // locale.
        DateValue us = DTSParser.getInstance(Locale.US).parseDateTime("3/4/2024", true, false).getDateValue();
        assertEquals(3, us.getMonth());
        assertEquals(4, us.getDay());

        DateValue uk = DTSParser.getInstance(Locale.UK).parseDateTime("3/4/2024", true, false).getDateValue();
        assertEquals(4, uk.getMonth());
        assertEquals(3, uk.getDay());
    }
}
