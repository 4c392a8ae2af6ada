package com.dranetor.reports.exporters.excel.libs.biff.sst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.io.RandomAccessByteArray;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BIFFStringTableTest
{
    private static int word(byte[] b, int at)
    {
        return b[at] & 0xFF | (b[at + 1] & 0xFF) << 8;
    }

    @Test
    void indexPointsAtAStringMovedIntoTheContinueRecord() throws Exception
    {
        BIFFStringTable table = new BIFFStringTable();
        // Eight strings of 3 + 2 * 511 or 3 + 2 * 514 bytes fill the 8216 bytes of the SST record
        // but 4, so the ninth string, which opens the second index bucket, starts a CONTINUE record.
        for (int i = 0; i < 8; i++)
        {
            char[] text = new char[i < 2 ? 514 : 511];
            Arrays.fill(text, (char) ('a' + i));
            table.addString(new BIFFString(new String(text)));
        }
        table.addString(new BIFFString("ninth string"));
        RandomAccessByteArray out = new RandomAccessByteArray();
        assertTrue(table.write(out));
        byte[] b = out.toByteArray();

        // SST record of 4 + 8220 bytes, then the CONTINUE record whose data starts at 8228.
        assertEquals(8220, word(b, 2));
        assertEquals(0x3C, word(b, 8224));
        assertEquals("ninth string".length(), word(b, 8228));
        // The EXTSST record ends the stream: its second entry is the ninth string's position and
        // its offset in the CONTINUE record, counted from the record header.
        int entry = b.length - 8;
        assertEquals(8228, word(b, entry) | word(b, entry + 2) << 16);
        assertEquals(4, word(b, entry + 4));
    }
}
