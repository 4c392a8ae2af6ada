/*
 * Checks RowFilter in two ways. Bits set per vector and marked complete are saved through a file
 * holder plus a record archive, then loaded back with the same holder. Reads made before
 * markComplete throw.
 */
package com.dranetor.reports.saveddata.saveddata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.saveddata.SavedDataException;

import org.junit.jupiter.api.Test;

class RowFilterTest
{
    /** The record filter of saved data: its bit vectors go to an encrypted stream and come back. */
    @Test
    void savedFilterReadsBackFromItsEncryptedStream() throws Exception
    {
        RowFilter filter = new RowFilter();
        filter.setBit(0, 3);
        filter.setBit(0, 700);
        filter.setBit(2, 0);
        // Reads require this call, as the second test shows.
        filter.markComplete();

        BDPPmtFileHolder holder = new BDPPmtFileHolder(BDPPmtFileHolder.BDPPmtFileType.RecordFilter);
        RandomAccessMemoryFile record = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(record, 3072);
        // The holder and the archive are both written, and load needs both of them again.
        filter.save(holder, out);
        out.close();

        RowFilter loaded = RowFilter.load(holder, new TslvInputRecordArchive(record.openInputStream(), 3072));
        // Vectors 0 and 2 were touched, and the count comes back as 3.
        assertEquals(3, loaded.getRecordCount());
        assertTrue(loaded.isBitSet(0, 700));
        assertFalse(loaded.isBitSet(0, 4));
        assertEquals(2, loaded.countSetBits(0));
        assertEquals(0, loaded.countSetBits(1));
        // The index is zero-based: the set bits of vector 0 are 3 and 700, so the one at index 1
        // is 700.
        assertEquals(700, loaded.getNthSetBit(0, 1));
        // Vector 5 was never set and lies past the count, yet counting gives 0 rather than an
        // error.
        assertEquals(0, loaded.countSetBits(5));
    }

    @Test
    void incompleteFilterRefusesReads()
    {
        RowFilter filter = new RowFilter();
        filter.setBit(0, 1);
        // The bit was set, but without markComplete the read throws SavedDataException.
        assertThrows(SavedDataException.class, () -> filter.isBitSet(0, 1));
    }
}
