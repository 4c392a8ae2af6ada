/*
 * Writes numbers with StreamDataWriter, switching the byte order partway, and reads them back with
 * StreamDataReader switched at the same point. The byte array checks the raw order, and the reads
 * check the round trip.
 */
package com.dranetor.reports.exporters.binary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class StreamDataByteOrderTest
{
    @Test
    void numbersAreWrittenAndReadInTheChosenByteOrder() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamDataWriter writer = new StreamDataWriter(out);
        // With no order set the int is written little-endian, as 4, 3, 2, 1.
        writer.writeInt(0x01020304);
        writer.setByteOrder(ByteOrder.BIG_ENDIAN);
        writer.writeInt(0x01020304);
        writer.writeShort((short) 0x0506);

        byte[] bytes = out.toByteArray();
        // Four little-endian bytes, then four big-endian bytes, then the short as 5, 6.
        assertArrayEquals(new byte[] { 4, 3, 2, 1, 1, 2, 3, 4, 5, 6 }, bytes);

        StreamDataReader reader = new StreamDataReader(new ByteArrayInputStream(bytes));
        assertEquals(0x01020304, reader.readInt());
        // The reader is switched after the same number of bytes as the writer; switching at any
        // other point would misread the next value.
        reader.setByteOrder(ByteOrder.BIG_ENDIAN);
        assertEquals(0x01020304, reader.readInt());
        assertEquals((short) 0x0506, reader.readShort());
    }
}
