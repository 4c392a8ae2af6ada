/*
 * Checks that ByteArray text matches standard Base64 in both directions. It also checks that the
 * XML form, saved in blocks, reads back when the characters arrive in arbitrary pieces. The second
 * test writes through XMLWriter to memory and cuts out the text between the Bytes tags. It then
 * feeds that text to the reader in three calls and closes the element with endElement.
 */
package com.jalrolor.sdk.occa.report.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.jalrolor.xml.serialization.XMLWriter;

import org.junit.jupiter.api.Test;

class ByteArrayTest
{
    /**
     * Builds n repeatable bytes. i*31+7 passes 127 and wraps to negative byte values, so both
     * signs are covered: i=4 gives 131, which is stored as -125.
     */
    private static byte[] sample(int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
        {
            b[i] = (byte)(i * 31 + 7);
        }
        return b;
    }

    @Test
    void textRoundTripMatchesStandardBase64()
    {
        // Lengths 1 to 5 cover every remainder mod 3. One or two leftover bytes need padding, and
        // 3 needs none.
        for (int n : new int[] {1, 2, 3, 4, 5})
        {
            byte[] bytes = sample(n);
            String text = new ByteArray(bytes).toString();
            assertEquals(Base64.getEncoder().encodeToString(bytes), text);
            ByteArray back = new ByteArray();
            back.fromString(text);
            assertArrayEquals(bytes, back.getBytes());
        }
        // An empty array must give an empty string.
        assertEquals("", new ByteArray().toString());
    }

    @Test
    void savedBlocksDecodeFromSplitCharacterChunks() throws Exception
    {
        // 7000 bytes are written as three blocks; the reader gets the text in pieces that split
        // quads and contain line breaks.
        byte[] bytes = sample(7000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(out, null);
        new ByteArray(bytes).saveContents(writer, null);
        writer.flush();
        String xml = out.toString(StandardCharsets.UTF_8.name());
        String text = xml.substring(xml.indexOf("<Bytes>") + 7, xml.indexOf("</Bytes>"));

        ByteArray read = new ByteArray();
        // 1001 is not a multiple of 4, so the first chunk ends inside a quad. The appended newline
        // checks that a line break between chunks does not spoil the decoded bytes.
        read.readElementCharacters("Bytes", (text.substring(0, 1001) + "\n").toCharArray(), null, null);
        read.readElementCharacters("Bytes", text.substring(1001, 5000).toCharArray(), null, null);
        read.readElementCharacters("Bytes", text.substring(5000).toCharArray(), null, null);
        // The bytes are read only after endElement closes the element.
        read.endElement("Bytes", null);
        assertArrayEquals(bytes, read.getBytes());
    }
}
