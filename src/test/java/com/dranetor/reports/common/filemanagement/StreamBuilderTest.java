/*
 * Checks that a document created in a POI directory, under the name StreamBuilder builds for 12
 * and null, is found by hasPmtDocument. It is also found by hasDocument under the literal name
 * "Binary Data 12l".
 */
package com.dranetor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class StreamBuilderTest
{
    @Test
    void hasPmtDocumentKeepsTheStream() throws Exception
    {
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        root.createDocument(StreamBuilder.buildStreamName(12, null), new ByteArrayInputStream(new byte[12]));

        assertTrue(StreamBuilder.hasPmtDocument(root, 12, null));
        assertTrue(StreamBuilder.hasDocument(root, "Binary Data 12l"));
    }
}
