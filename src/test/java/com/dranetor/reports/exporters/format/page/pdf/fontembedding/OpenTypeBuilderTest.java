/*
 * Checks that OpenTypeBuilder writes a font file whose head checksum adjustment makes the whole
 * file sum to the expected constant. It writes a head table and a name table into the builder's
 * stream, ends each with its tag, then sums the result as 32-bit words.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class OpenTypeBuilderTest
{
    /** An embedded subset font carries a head checksum adjustment that makes the whole file sum to 0xB1B0AFBA. */
    @Test
    void wholeFileChecksumMatchesTheMagicConstant() throws Exception
    {
        OpenTypeBuilder builder = new OpenTypeBuilder((short) 2);
        ByteBuffer head = ByteBuffer.allocate(54);
        // The third int sits where head keeps its checksum adjustment; the builder has to
        // overwrite this arbitrary value.
        head.putInt(0x00010000).putInt(0x00010000).putInt(0x12345678).putInt(0x5F0F3CF5);
        builder.getOutputStream().write(head.array());
        builder.endTable(0x68656164); // head
        builder.getOutputStream().write("Subset font name".getBytes("US-ASCII"));
        builder.endTable(0x6E616D65); // name

        ByteBuffer font = ByteBuffer.wrap(builder.toByteArray());
        // The table count at byte 4 must be 2, one for each endTable call.
        assertEquals(2, font.getShort(4));
        long sum = 0;
        // Adds big-endian unsigned 32-bit words; only the low 32 bits of the sum are compared.
        while (font.remaining() >= 4)
            sum += font.getInt() & 0xFFFFFFFFL;
        assertEquals(0xB1B0AFBAL, sum & 0xFFFFFFFFL);
    }
}
