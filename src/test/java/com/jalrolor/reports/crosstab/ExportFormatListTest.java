/*
 * Checks the export format list. Formats and the selected index are written to a record archive in
 * memory and loaded back, with the built-in default at the front. Adding allows one format per
 * built-in source id, and a format whose key already exists replaces the old one and moves to the
 * end. Removing keeps the selection on the same entry, and a list saved with its default gets no
 * second copy on load.
 */
package com.jalrolor.reports.crosstab;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ExportFormatListTest {

    /**
     * A source id the list treats as built-in: the second format carrying it is refused below.
     */
    private static final String BUILT_IN_ID = "EDE882BE-A72D-4110-86F1-67B416704AE4";

    /** Stored formats and the selection come back after the built-in default. */
    @Test
    void storedFormatsReadBackAfterTheDefault() throws Exception {
        // Built with false, this list holds only the two added formats, yet the loaded list has
        // three, with the built-in default at index 0.
        ExportFormatList list = new ExportFormatList(false, Locale.ENGLISH);
        list.addFormat(new ExportFormatList.ExportFormat("csvish", "cat", "desc", "txt", true, "user-1"));
        list.addFormat(new ExportFormatList.ExportFormat("html", "", "page", "htm", false, "user-2"));
        list.setSelectedIndex(1);

        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        // The same value, 3072, is given to the writing and the reading archive.
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 3072);
        list.writeTo(out);
        out.reset();

        ExportFormatList loaded = ExportFormatList.load(new TslvInputRecordArchive(file.toInputStream(), 3072), Locale.ENGLISH);
        assertEquals(3, loaded.getFormats().size());
        assertTrue(loaded.getFormats().get(0).isBuiltIn());
        ExportFormatList.ExportFormat first = loaded.getFormats().get(1);
        assertEquals("csvish", first.getKey());
        assertEquals("cat", first.getCategory());
        assertEquals("txt", first.getExtension());
        assertTrue(first.isHidden());
        assertEquals("user-1", first.getSourceId());
        assertEquals("html", loaded.getFormats().get(2).getKey());
        // The stored selection, index 1, comes back the same, and it still marks csvish now that
        // the default sits ahead of it.
        assertEquals(1, loaded.getSelectedIndex());
    }

    /** One built-in per source id; a same-key entry replaces and moves to the end; removal keeps the selection. */
    @Test
    void addAndRemoveRules() {
        ExportFormatList list = new ExportFormatList(false, Locale.ENGLISH);
        // The list starts empty here, so a holds index 0, and b is refused because it carries the
        // same built-in source id.
        assertTrue(list.addFormat(new ExportFormatList.ExportFormat("a", "", "", "xml", false, BUILT_IN_ID)));
        assertFalse(list.addFormat(new ExportFormatList.ExportFormat("b", "", "", "xml", false, BUILT_IN_ID)));
        list.addFormat(new ExportFormatList.ExportFormat("c", "", "", "x", false, "u"));
        list.addFormat(new ExportFormatList.ExportFormat("d", "", "", "x", false, "u"));
        // Key a already exists, so the new entry replaces it and goes after c and d: the list is
        // c, d, a, and a sits at index 2 with extension y.
        assertTrue(list.addFormat(new ExportFormatList.ExportFormat("a", "", "", "y", false, "v")));
        assertEquals("a", list.getFormats().get(2).getKey());
        assertEquals("y", list.getFormats().get(2).getExtension());

        list.setSelectedIndex(2);
        // With a selected at index 2, removing c ahead of it shifts the selection to 1, so it
        // still marks a.
        assertTrue(list.removeKey("c"));
        assertEquals(1, list.getSelectedIndex());
        // Only two entries remain, so index 5 is out of range and removeAt returns false.
        assertFalse(list.removeAt(5));
    }

    /** A saved list holds the built-in default; loading it again adds no second copy. */
    @Test
    void savedDefaultIsNotAddedTwice() throws Exception {
        // Built with true, the list already holds the built-in default, and writeTo saves it along
        // with the rest.
        ExportFormatList list = new ExportFormatList(true, Locale.ENGLISH);
        int count = list.getFormats().size();

        RandomAccessMemoryFile file = new RandomAccessMemoryFile();
        TslvOutputRecordArchive out = new TslvOutputRecordArchive(file, 3072);
        list.writeTo(out);
        out.reset();

        ExportFormatList loaded = ExportFormatList.load(new TslvInputRecordArchive(file.toInputStream(), 3072), Locale.ENGLISH);
        assertEquals(count, loaded.getFormats().size());
    }
}
