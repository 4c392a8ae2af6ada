/*
 * Writes a char marker, a literal escape byte 0x5C and the byte 7, then a raw section holding 0x5C
 * and 0x12, then an end marker. It checks the bytes that reach the sink, and that a TslvReader
 * reads back the same four values before the end of the stream.
 */
package com.dranetor.reports.common.io2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class EscapedStreamTest {

    @Test
    void escapedAndRawSectionsReadBack() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        EscapingOutputStream out = new EscapingOutputStream(sink);
        out.writeCharMarker();
        out.write(0x5C);
        out.write(7);
        out.startRawStream();
        out.write(0x5C);
        out.write(0x12);
        out.writeEndMarker();
        out.flush();
        byte[] bytes = sink.toByteArray();
        // marker, doubled escape, 7, raw marker, then the raw section with its bytes inverted
        assertArrayEquals(new byte[] {0x5C, 'c', 0x5C, 0x5C, 7, 0x5C, 'r'}, java.util.Arrays.copyOf(bytes, 7));
        // Inside the raw section 0x5C is not doubled but stored as 255 - 92 = 163.
        assertEquals((byte) (255 - 0x5C), bytes[7]);

        TslvReader in = new TslvReader(new ByteArrayInputStream(bytes));
        assertTrue(in.nextIsChar());
        assertEquals(0x5C, in.read());
        assertEquals(7, in.read());
        assertEquals(0x5C, in.read());
        assertEquals(0x12, in.read());
        // After the end marker no schema follows, and the next read reports end of stream.
        assertFalse(in.nextIsSchema());
        assertEquals(-1, in.read());
    }
}
