/*
 * Checks that toProperties writes each column under the key C plus its zero-based index, with
 * long, float and decimal values in full.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RecordTest {

    @Test
    void longFloatAndDecimalValuesAreWrittenInFull() {
        Record record = new Record();
        // Five billion is past the int range, so this value checks that a long is written in full.
        record.add(Long.valueOf(5000000000L));
        record.add(Float.valueOf(2.5f));
        record.add(new BigDecimal("12.75"));
        record.add(Integer.valueOf(7));
        Properties row = record.toProperties();
        assertEquals("5000000000", row.getProperty("C0"));
        assertEquals("2.5", row.getProperty("C1"));
        assertEquals("12.75", row.getProperty("C2"));
        assertEquals("7", row.getProperty("C3"));
    }
}
