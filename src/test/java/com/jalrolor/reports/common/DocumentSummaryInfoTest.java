/*
 * Writes summary properties into the root of an empty POIFS file system and reads them into a
 * fresh object, checking that title, an author with a non-ASCII letter, word count and creation
 * date come back, and that the unset subject reads as an empty string.
 */
package com.jalrolor.reports.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class DocumentSummaryInfoTest {

    @Test
    void summaryPropertiesReadBackFromTheirStream() throws Exception {
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        DocumentSummaryInfo written = new DocumentSummaryInfo();
        written.setTitle("Quarterly sales");
        written.setAuthor("Ann \u00c5berg");
        written.setWordCount(42);
        // A fixed millisecond value makes the date comparison exact.
        Date created = new Date(1600000000000L);
        written.setCreated(created);
        assertTrue(written.writeTo(root));

        DocumentSummaryInfo read = new DocumentSummaryInfo();
        assertTrue(read.readFrom(root));
        assertEquals("Quarterly sales", read.getTitle());
        assertEquals("Ann \u00c5berg", read.getAuthor());
        assertEquals("", read.getSubject());
        assertEquals(42, read.getWordCount());
        assertEquals(created, read.getCreated());
    }
}
