/*
 * Writes a stream header into an in-memory file with a TslvOutputRecordArchive for version 1792,
 * then reads it back with RecordReader2. It checks that the encryption fields match the
 * EncryptionInfo the writer returned. When readEncryptionInfo is given 1791 instead, the same
 * header counts as a later version and ArchiveIOException is thrown.
 */
package com.dranetor.reports.common.io2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;

import org.junit.jupiter.api.Test;

class RecordReader2Test
{
    @Test
    void readsTheStreamHeaderTheArchiveWriterStores() throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        EncryptionInfo written = out.storeStreamHeader();
        out.close();

        EncryptionInfo read = new RecordReader2(file.openInputStream(), 1792).readEncryptionInfo(1792);

        // The legacy flag, the 256-bit key size and the encrypted flag are checked against fixed
        // values. The modern flag and the salt are compared with the writer's own EncryptionInfo.
        assertTrue(read.legacyFlag);
        assertEquals(256, read.keySizeBits);
        assertEquals(written.modernFlag, read.modernFlag);
        assertArrayEquals(written.salt, read.salt);
        assertTrue(read.encrypted);
    }

    @Test
    void headerOfALaterVersionIsRefused() throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        out.storeStreamHeader();
        out.close();

        assertThrows(ArchiveIOException.class,
                () -> new RecordReader2(file.openInputStream(), 1792).readEncryptionInfo(1791));
    }
}
