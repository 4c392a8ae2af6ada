/*
 * Saves a document to a temporary file and loads it into a second instance, checking that the
 * title and version counter survive. StateDocument keeps its state in one archive stream named
 * State inside the document's storage, writing it with the version passed to saveContents and
 * reading it with 1792, the version the test saves with. IOException from either step is wrapped
 * in SaveLoadException.
 */
package com.jalrolor.reports.common;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentTest {

    /** A document whose contents are its own state record, kept in one stream of its storage. */
    private static final class StateDocument extends Document {
        StateDocument() {
            // The progress sink passed to the base document ignores every step and report.
            super(new WorkerProgress() {
                public void step() {
                }

                public void report(String message, Object value) {
                }
            });
        }

        @Override
        protected void saveContents(int version) throws SaveLoadException, ArchiveException {
            try {
                // The stream is created in the document's storage with its encryption info, so the
                // state is written wherever the document stores its other streams.
                ITslvOutputRecordArchive archive =
                    StreamBuilder.createArchive(getStorage(), "State", version, getEncryptionInfo());
                writeState(archive);
                // reset follows the write, as in the archive tests that reset before their bytes
                // are read.
                archive.reset();
            } catch (IOException e) {
                throw new SaveLoadException(e);
            }
        }

        @Override
        protected void loadContents(boolean isDiscardMode) throws SaveLoadException, ArchiveException {
            try {
                // The version must match the 1792 used by saveToFile below, since the loaded state
                // comes from that same stream.
                readState(StreamBuilder.readArchive(getStorage(), "State", 1792, getEncryptionInfo()));
            } catch (IOException e) {
                throw new SaveLoadException(e);
            }
        }
    }

    @Test
    void savedFileLoadsBackStateAndSummary(@TempDir Path dir) throws Exception {
        String path = new File(dir.toFile(), "budget.rpt").getPath();
        StateDocument saved = new StateDocument();
        // Summary info is created before setting the title, which the loaded copy reads back.
        saved.createSummaryInfo();
        saved.setTitle("Budget 2027");
        saved.updateVersion(41);
        assertTrue(saved.saveToFile(path, 1792));

        StateDocument loaded = new StateDocument();
        loaded.loadDocument(path, DocumentAccessMode.READ_ONLY, false);
        assertEquals("Budget 2027", loaded.getTitle());
        // After updateVersion(41) and a save, the loaded copy's next version is expected to be 43.
        assertEquals(43, loaded.nextVersion());
        loaded.dispose();
        saved.dispose();
    }
}
