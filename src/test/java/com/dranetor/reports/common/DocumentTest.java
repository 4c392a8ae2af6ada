/*
 * Tests a Document subclass on two paths: saving to a file and reopening it, and grouping commands
 * for undo and redo. RecordDocument stores its own record in one stream of its directory through
 * StreamBuilder's encrypted record archive, and reads it back the same way. AppendCommand edits a
 * shared StringBuilder, so the text shows which commands are currently applied.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.progress.Progress;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentTest
{
    /**
     * Name of the single stream the record is written to and read from; save and load must use the
     * same name.
     */
    private static final String STREAM = "Contents";
    /**
     * Passed unchanged to both archive calls, so save and load must agree on it.
     */
    private static final int SCHEMA = 1792;

    /** A root document whose contents are its own record, in one encrypted, compressed stream. */
    private static final class RecordDocument extends Document
    {
        RecordDocument()
        {
            super(new Progress());
        }

        @Override
        protected void saveChildren(int dataDefFlag) throws SaveLoadException, ArchiveException
        {
            try
            {
                // The archive is created in this document's directory with its encryption info and
                // closed after the record is stored. An IOException from any step leaves as an
                // ArchiveException, because the override may not throw IOException.
                ITslvOutputRecordArchive archive = StreamBuilder.createEncryptedRecordArchive(getDirectory(), STREAM, SCHEMA, getEncryptionInfo());
                storeRecord(archive);
                archive.close();
            }
            catch (IOException e)
            {
                throw new ArchiveException(e);
            }
        }

        @Override
        protected void loadContents(boolean lightWeight) throws SaveLoadException, ArchiveException
        {
            try
            {
                // Opens the same stream with the same schema value and encryption info used when
                // saving.
                ITslvInputRecordArchive archive = StreamBuilder.openEncryptedRecordArchive(getDirectory(), STREAM, SCHEMA, getEncryptionInfo());
                loadRecord(archive);
            }
            catch (IOException e)
            {
                throw new ArchiveException(e);
            }
        }
    }

    @Test
    void savedDocumentReadsBackThroughItsEncryptedStream(@TempDir Path dir) throws Exception
    {
        RecordDocument doc = new RecordDocument();
        doc.createSummaryInfo();
        doc.setTitle("Quarterly sales");
        // The counter is part of the saved state, and the reopened document continues from it.
        doc.ensureCounterAbove(41);
        Path file = dir.resolve("saved.rpt");
        try (OutputStream out = Files.newOutputStream(file))
        {
            doc.save(out, 0);
        }
        doc.close();

        RecordDocument loaded = new RecordDocument();
        loaded.open(file.toString(), DocumentAccessMode.READ_ONLY, false);
        assertEquals("Quarterly sales", loaded.getTitle());
        assertEquals(43, loaded.nextCounter());
        assertEquals(true, loaded.getEncryptionInfo().legacyFlag);
        loaded.close();
    }

    /** Appends its letter to a shared buffer; undo removes it again. */
    private static final class AppendCommand extends CommonCommand
    {
        private final StringBuilder text;

        AppendCommand(StringBuilder text, String letter)
        {
            super(letter);
            this.text = text;
        }

        @Override
        protected void perform()
        {
            text.append(getDescription());
        }

        @Override
        public boolean isUndoable()
        {
            return true;
        }

        @Override
        protected void undo()
        {
            // Trims as many characters from the end as the letter has, which gives the right text
            // only when commands are undone in the reverse order of perform.
            text.setLength(text.length() - getDescription().length());
        }
    }

    @Test
    void commandsOfOneGroupAreUndoneAndRedoneTogether() throws Exception
    {
        RecordDocument doc = new RecordDocument();
        StringBuilder text = new StringBuilder();
        doc.addCommand(new AppendCommand(text, "x"));
        doc.beginGroup();
        doc.addCommand(new AppendCommand(text, "a"));
        doc.addCommand(new AppendCommand(text, "b"));
        doc.endGroup();

        // One undo reverts both grouped commands and leaves only x; redo then replays them in
        // order.
        doc.undo();
        assertEquals("x", text.toString());
        doc.redo();
        assertEquals("xab", text.toString());
        doc.undo();
        // The first undo reverts the a-b group and the second reverts x, leaving nothing to undo.
        doc.undo();
        assertEquals("", text.toString());
        assertFalse(doc.canUndo());
        doc.close();
    }
}
