/*
 * Checks that BIFF record classes write themselves as little-endian bytes: a 4-byte header of type
 * and data length, then the fields. The tests cover a fixed-size record, a long record split into
 * a CONTINUE part, bit-packed fields in XF and FORMULA, and a page-break list that is capped in
 * size. Each test fills a record's public fields or setters, passes it through write to get the
 * raw bytes, and reads 16-bit words back with u16.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.io.EndianWriter;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class BIFFRecordWriteTest
{
    /**
     * Writes the record through an EndianWriter into memory and fails the test at once if write
     * reports false, so a failed write is never mistaken for wrong bytes.
     */
    private static byte[] write(com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase record) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(record.write(new EndianWriter(out)));
        return out.toByteArray();
    }

    private static int u16(byte[] b, int at)
    {
        // Builds an unsigned little-endian 16-bit word; the 0xff masks stop Java's signed bytes
        // from sign-extending, so bytes 0x1E, 0x04 give 0x041E.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    @Test
    void fixedRecordWritesHeaderAndFieldsLittleEndian() throws Exception
    {
        DIMENSIONS dimensions = new DIMENSIONS();
        dimensions.firstRow = 1;
        dimensions.lastRow = 0x10203;
        dimensions.firstCol = 2;
        dimensions.lastCol = 7;

        assertEquals(14, dimensions.getSize());
        // Header 0x0200 and length 14, then firstRow and lastRow as 32-bit values (0x10203 becomes
        // 03 02 01 00), then the two 16-bit columns and two trailing zero bytes.
        assertArrayEquals(new byte[] {
            0x00, 0x02, 14, 0,
            1, 0, 0, 0,
            3, 2, 1, 0,
            2, 0, 7, 0, 0, 0 }, write(dimensions));
    }

    @Test
    void recordLongerThanOnePartGoesOnInContinueRecords() throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5000; ++i)
            text.append('x');
        FORMAT format = new FORMAT();
        format.setFormatString(text.toString());
        int dataLength = format.getDataLength();
        // two bytes of index, a 3-byte string header and two bytes a character
        assertEquals(2 + 3 + 10000, dataLength);

        byte[] bytes = write(format);

        // one extra 4-byte header for the CONTINUE part
        assertEquals(dataLength + 8, bytes.length);
        assertEquals(0x041E, u16(bytes, 0));
        // The first part carries 8224 data bytes; the CONTINUE header follows at 4 + 8224 and
        // carries the remaining 10005 - 8224 = 1781 bytes.
        assertEquals(8224, u16(bytes, 2));
        assertEquals(0x003C, u16(bytes, 4 + 8224));
        assertEquals(dataLength - 8224, u16(bytes, 4 + 8224 + 2));
    }
    @Test
    void cellFormatLinksToTheParentStyleItIsGiven() throws Exception
    {
        XF cell = new XF();
        cell.parent = new XF();
        cell.parentXfIndex = 16;
        // the parent index is in bits 4 to 15 of the word at data offset 4
        assertEquals(16, u16(write(cell), 4 + 4) >> 4);
    }

    @Test
    void formulaResultIsANumberOrATaggedNonNumericValue() throws Exception
    {
        FORMULA formula = new FORMULA();
        formula.setTokens(new byte[0]);
        formula.result = 2.5;
        byte[] number = write(formula);
        // The 8-byte result starts at data offset 6; for 2.5 the IEEE bits are 0x4004000000000000,
        // so the low word compared here is 0.
        assertEquals(Double.doubleToLongBits(2.5) & 0xFFFF, u16(number, 4 + 6));

        formula.resultType = 1; // boolean true
        formula.result = 1;
        byte[] bool = write(formula);
        assertEquals(1, bool[4 + 6]);
        assertEquals(1, bool[4 + 8]);
        // For a non-numeric result the type tag sits at data offset 6, the value at offset 8, and
        // the top word of the 8-byte field is 0xFFFF.
        assertEquals(0xFFFF, u16(bool, 4 + 12));
    }

    @Test
    void pageBreaksPastTheLimitLeaveTheHeaderLengthMatchingTheWrittenData() throws Exception
    {
        HORIZONTALPAGEBREAKS breaks = new HORIZONTALPAGEBREAKS();
        // 1100 breaks are added, more than the 1026 that the record ends up writing.
        for (int row = 1; row <= 1100; ++row)
            breaks.addBreak(row * 10, 1, 256);

        byte[] bytes = write(breaks);

        // 1026 breaks of 6 bytes after the 2-byte count
        assertEquals(2 + 1026 * 6, u16(bytes, 2));
        // The length in the header must match the bytes actually written after it, 2 + 1026 * 6 =
        // 6158.
        assertEquals(bytes.length - 4, u16(bytes, 2));
    }
}
