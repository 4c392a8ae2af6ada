/*
 * Checks the text form of a ByteArray. The chunked save writes the same text as toString inside a
 * Bytes element, and fromString, or characters fed in pieces and closed with endElement, give back
 * the original bytes. Empty input gives empty content.
 */
package com.dranetor.sdk.occa.report.lib;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.xml.serialization.XMLWriter;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class ByteArrayTest
{
    /**
     * Fills n bytes with i*31+7 cast to byte, which wraps past 127, so the data is fixed and
     * varied.
     */
    private static byte[] sample(int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (i * 31 + 7);
        return b;
    }

    @Test
    void chunkedSaveWritesTheWholeEncodingAndReadsBack() throws Exception
    {
        byte[] data = sample(7001); // three chunks, the last one not a multiple of 3
        ByteArray source = new ByteArray(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No save option is passed here, and below no serialization context is passed either.
        XMLWriter writer = new XMLWriter(out, null);
        source.saveContents(writer, null);
        writer.flush();
        String xml = out.toString(StandardCharsets.UTF_8.name());
        assertTrue(xml.startsWith("<Bytes>") && xml.endsWith("</Bytes>"), xml.substring(0, 20));
        String text = xml.substring("<Bytes>".length(), xml.length() - "</Bytes>".length());
        assertEquals(source.toString(), text);

        ByteArray read = new ByteArray();
        read.fromString(text);
        assertArrayEquals(data, read.getBytes());

        // read again as character chunks split inside a 4-character group
        ByteArray chunked = new ByteArray();
        // 4097 is one past 4096, a whole number of four-character groups, so the first piece ends
        // one character into a group.
        chunked.readElementCharacters("Bytes", text.substring(0, 4097).toCharArray(), null, new HashMap());
        chunked.readElementCharacters("Bytes", text.substring(4097).toCharArray(), null, new HashMap());
        chunked.endElement("Bytes", new HashMap());
        assertArrayEquals(data, chunked.getBytes());
    }

    @Test
    void emptyTextAndNoBytesGiveEmptyContent() throws Exception
    {
        ByteArray empty = new ByteArray();
        empty.fromString("");
        assertEquals(0, empty.getBytes().length);
        assertEquals("", new ByteArray().toString());
        assertTrue(new ByteArray(new byte[0]).hasContent(new ByteArray()));
        // Three bytes against four: arrays of different lengths do not have the same content.
        assertFalse(new ByteArray(sample(3)).hasContent(new ByteArray(sample(4))));
    }
}
