/*
 * Round-trips values through Value.writeValue and Value.readValue on raw byte arrays and checks
 * the byte order, width and signedness that the read type selects. It then checks the zero value
 * for a type and how ValueComparator orders nulls. Each test builds its own buffers, so the tests
 * share no state.
 */
package com.dranetor.reports.common.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;

import org.junit.jupiter.api.Test;

class ValueBytesTest {

    @Test
    void valuesComeBackFromTheirByteForm() throws Exception {
        Value[] values = {
            NumberValue.fromDouble(-7.5),
            CurrencyValue.fromDouble(12.34),
            BooleanValue.TRUE,
            BooleanValue.FALSE,
            DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(1999, 12, 31), TimeValue.fromHMS(23, 59, 59)),
        };
        // Gives the byte width of each value above, index for index, so both arrays must keep the
        // same length and order.
        int[] widths = {8, 8, 2, 2, 8};
        for (int i = 0; i < values.length; i++) {
            // The three spare leading bytes make the write and the read run at offset 3, which
            // checks that neither uses the bytes before the offset.
            byte[] bytes = new byte[3 + widths[i]];
            Value.writeValue(values[i], bytes, false, 3);
            Value back = Value.readValue(bytes, 3, widths[i], values[i].getValueType(), false, null);
            assertEquals(values[i], back, values[i].toString());
        }
    }

    @Test
    void stringsAreUtf16AndLoseTheirTerminator() throws Exception {
        // The five UTF-16 characters take 10 bytes, and the last 2 bytes hold the terminator that
        // the read drops.
        byte[] bytes = new byte[12];
        Value.writeValue(StringValue.fromString("Grüße"), bytes, false, 0);
        // ü is the third character, so its code unit starts at byte 4; finding its low byte there
        // shows that the low byte is written first.
        assertEquals((byte) 0xFC, bytes[4]);
        Value back = Value.readValue(bytes, 0, bytes.length, ValueType.string, false, null);
        assertEquals("Grüße", ((StringValue) back).getString());
    }

    @Test
    void widthAndSignFollowTheReadType() throws Exception {
        // Read with the low byte first, these bytes form 0xFFFE, which is -2 as a signed value and
        // 65534 as an unsigned one.
        byte[] bytes = {(byte) 0xFE, (byte) 0xFF};
        assertEquals(-2, ((NumberValue) Value.readValue(bytes, 0, 2, ValueType.int16s, false, null)).getLong());
        assertEquals(65534, ((NumberValue) Value.readValue(bytes, 0, 2, ValueType.int16u, false, null)).getLong());
        // any non-zero short is true
        assertEquals(BooleanValue.TRUE, Value.readValue(new byte[] {0, 7}, 0, 2, ValueType.bool, false, null));
        assertThrows(IllegalArgumentException.class,
            () -> Value.readValue(new byte[4], 0, 4, ValueType.blob, false, null));
    }

    @Test
    void legacyNumbersTakeFourBytes() throws Exception {
        byte[] bytes = new byte[4];
        // 2.5 has an exact binary form, so the narrower legacy encoding can read it back as an
        // equal value.
        Value.writeValue(NumberValue.fromDouble(2.5), bytes, true, 0);
        assertEquals(NumberValue.fromDouble(2.5), Value.readValue(bytes, 0, 4, ValueType.number, true, null));
    }

    @Test
    void zeroValuesKeepTheShape() {
        assertEquals(NumberValue.fromDouble(0), Value.zeroValueOf(ValueType.int32s));
        assertTrue(Value.zeroValueOf(ValueType.numberArray).getValueType().isArray());
    }

    @Test
    void comparatorPutsNullsLastAndOrdersNumbers() {
        // The cast picks the constructor overload that takes a Comparator, passing null.
        ValueComparator comparator = new ValueComparator((Comparator) null);
        Value one = NumberValue.fromDouble(1);
        Value two = NumberValue.fromDouble(2);
        assertTrue(comparator.compare(one, two) < 0);
        assertTrue(comparator.compare(null, one) > 0);
        assertEquals(0, comparator.compare(null, null));
    }
}
