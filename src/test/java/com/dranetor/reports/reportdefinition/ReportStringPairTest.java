/*
 * Round-trips a ReportStringPair through an in-memory TSLV record archive, and checks that a
 * record built by hand with a different schema header is refused. Each test writes to a
 * RandomAccessMemoryFile and closes the output archive. It then reads through an input archive
 * opened on the same file, with the same number given to both archives.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.archive.BadSchemaException;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;

import org.junit.jupiter.api.Test;

class ReportStringPairTest
{
    /** A name/value pair of the report definition is stored as a record and read back. */
    @Test
    void pairReadsBackFromItsRecord() throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1792);
        new ReportStringPair("Author", "Dept. 7").write(out);
        // The output archive is closed before the file is reopened for input, so the record is
        // complete when it is read.
        out.close();

        // The pair starts empty, and read fills in both the name and the value.
        ReportStringPair loaded = new ReportStringPair();
        loaded.read(new TslvInputRecordArchive(file.openInputStream(), 1792));
        assertEquals("Author", loaded.getName());
        assertEquals("Dept. 7", loaded.getValue());
    }

    /** A record written with a newer schema than the reader accepts is refused. */
    @Test
    void newerSchemaIsRefused() throws Exception
    {
        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 1793);
        // The record is written field by field rather than through write, so its header carries
        // these three numbers instead of the ones write would use.
        out.startRecord(376, 1793, 1);
        out.storeString("a");
        out.storeString("b");
        out.endRecord();
        out.close();

        ReportStringPair loaded = new ReportStringPair();
        assertThrows(BadSchemaException.class,
            () -> loaded.read(new TslvInputRecordArchive(file.openInputStream(), 1793)));
    }
}
