/*
 * Checks that a print date set and then cleared is saved as absent. Loading the same in-memory
 * POIFS directory then gives a null last-printed date alongside the saved title.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class DocumentSummaryInfoTest {

    @Test
    void clearedPrintDateSavesAndReadsBackAsNone() throws Exception {
        // A fresh in-memory file system, so nothing is written to disk.
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        DocumentSummaryInfo written = new DocumentSummaryInfo();
        written.setTitle("Quarterly sales");
        written.setLastPrinted(new Date(1600000000000L));
        written.setLastPrinted(null);
        assertTrue(written.save(root));

        DocumentSummaryInfo read = new DocumentSummaryInfo();
        assertTrue(read.load(root));
        assertEquals("Quarterly sales", read.getTitle());
        assertNull(read.getLastPrinted());
    }
}
