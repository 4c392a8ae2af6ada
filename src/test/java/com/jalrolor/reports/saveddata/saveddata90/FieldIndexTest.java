/*
 * Builds a FieldIndex over the formula field Region of a blank report, then overrides its file
 * accessors to point at three temporary files with zero base offsets. The index takes one string
 * value from a stub batch and is flushed. The tests then check that lookupValue finds that value
 * and not another one. Each test calls flushedIndex, so each gets its own document, index and
 * files.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.NewFormulaCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FieldIndexTest {

    /**
     * Injected by JUnit before the test runs; open resolves its file names inside it.
     */
    @TempDir
    Path dir;

    private static IDataSourceManager noData() {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    private static final WorkerProgress NO_PROGRESS = new WorkerProgress() {
        public void step() {
        }

        public void report(String message, Object value) {
        }
    };

    /**
     * Mode rw creates the file when it is missing, and the two wrappers add buffering and
     * little-endian reads and writes.
     */
    private LEBufferedRandomAccessFile open(String name) throws IOException {
        return new LEBufferedRandomAccessFile(
                new BufferedRandomAccessFile(new RandomAccessFile(new File(dir.toFile(), name), "rw")));
    }

    /** A string field index over three files of its own, flushed after one value. */
    private FieldIndex flushedIndex(String value) throws Exception {
        // The constant formula exists only so that a FieldDefinition named Region can be handed to
        // BurstingField.create.
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FieldDefinition region = doc.getReportDefinition().getFieldManager().getFormulaFieldByName("Region");
        assertNotNull(region);
        // Only the report definition is supplied; the other three arguments are null.
        BurstingIndexManager manager = new BurstingIndexManager(null, doc.getReportDefinition(), null, null);
        LEBufferedRandomAccessFile data = open("data");
        LEBufferedRandomAccessFile index = open("index");
        LEBufferedRandomAccessFile pending = open("pending");
        // The overrides send all reads and writes to the temporary files. getNewDataFile returns
        // the same data file, and isWritingNewDataFile is always false. The setters ignore their
        // arguments, so no section or index size is kept. All base offsets are 0, so every file is
        // used from its start.
        FieldIndex fieldIndex = new FieldIndex(BurstingField.create(region), manager) {
            LEBufferedRandomAccessFile getDataFile() { return data; }
            LEBufferedRandomAccessFile getNewDataFile() { return data; }
            LEBufferedRandomAccessFile getIndexFile() { return index; }
            LEBufferedRandomAccessFile getPendingFile() { return pending; }
            long getDataBaseOffset() { return 0; }
            long getSectionSize() { return 0; }
            long getIndexBaseOffset() { return 0; }
            long getPendingBaseOffset() { return 0; }
            boolean isWritingNewDataFile() { return false; }
            void setWritingNewDataFile(boolean newValue) { }
            void setSectionSize(long newSectionSize) { }
            void setIndexSize(long newIndexSize) { }
        };
        // One row, matching the single value added below.
        BatchHeader header = new BatchHeader();
        header.setRowCount(1);
        // A batch stub whose record readers return null and whose item setter does nothing; only
        // its header and number are real.
        Batch batch = new Batch(null, 0, false, null, null, header) {
            Record readRecord(int number) { return null; }
            Record readRecordInto(int number, Record out) { return null; }
            void setItemValue(int itemNum, FieldOffsetItem item, CrystalValue v) { }
        };
        // The value is added for row 0 of that batch.
        fieldIndex.addValue(StringValue.fromString(value), batch, 0);
        // Flushed before returning, so the lookups read the written index files.
        fieldIndex.flush();
        return fieldIndex;
    }

    @Test
    void flushedValueIsFound() throws Exception {
        FieldIndex fieldIndex = flushedIndex("North");
        assertTrue(fieldIndex.lookupValue(StringValue.fromString("North"), false, null));
    }

    @Test
    void valueNotInTheIndexIsNotFound() throws Exception {
        FieldIndex fieldIndex = flushedIndex("North");
        // South was never added, so it must not be found.
        assertFalse(fieldIndex.lookupValue(StringValue.fromString("South"), false, null));
    }
}
