/*
 * Writes two ints into an eight-byte buffer, 7 at offset 0 and 9 at offset 4. It then checks that
 * an IntRecord at offset 4 yields 9 as a SortEntry.
 */
package com.dranetor.reports.saveddata.saveddata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.filemanagement.DataBuffer;

import org.junit.jupiter.api.Test;

class IntRecordTest
{
    @Test
    void valueIsReadAtTheRecordsOffset() throws Exception
    {
        DataBuffer buffer = DataBuffer.createBuffer(8);
        buffer.writeInt(7);
        buffer.writeInt(9);
        assertEquals(9, ((SortEntry) new IntRecord(buffer, 4, null).getValue(null)).asInt());
    }
}
