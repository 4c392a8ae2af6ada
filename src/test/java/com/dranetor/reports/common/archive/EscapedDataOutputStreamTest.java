/*
 * Writes two ints through EscapedDataOutputStream, the first equal to the backslash byte 0x5c, and
 * reads them back through EscapedDataInputStream. This checks that escaping that byte is undone on
 * reading and that the value after it still reads correctly.
 */
package com.dranetor.reports.common.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class EscapedDataOutputStreamTest
{
    @Test
    void intHoldingABackslashByteReadsBack() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EscapedDataOutputStream out = new EscapedDataOutputStream(bytes);
        out.writeInt(0x5c);
        // The second value only reads back as 7 if the reader consumed exactly the bytes of the
        // first one.
        out.writeInt(7);
        out.close();

        EscapedDataInputStream in = new EscapedDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals(0x5c, in.readInt());
        assertEquals(7, in.readInt());
    }
}
