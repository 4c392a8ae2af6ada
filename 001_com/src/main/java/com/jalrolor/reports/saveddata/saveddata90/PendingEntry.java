/*
 * Groups the record indices that share one indexed value into RecordLocation objects, one per
 * batch, and later lays them out on disk. addRecord appends to the last RecordLocation when its
 * max size equals the batch number, or starts a new one. write first appends any pending
 * RecordLocations to the end of the context's file, keeping their offsets from the base offset. It
 * then writes the value, the offset count and each offset.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////
// PendingEntry class does the work of organizing the disk layout of a
// batch of indexed fields.

class PendingEntry {
    /**
     * RecordLocation objects not yet written, in the order they were created.
     */
    private List pendingEntries = new ArrayList();

    /**
     * Long offsets of written RecordLocations, relative to the context's base offset.
     */
    private List offsets = new ArrayList();

    private CrystalValue value;

    private SavedFieldIndex context;

    PendingEntry(CrystalValue value, SavedFieldIndex context) {
        this.value = value;
        this.context = context;
    }

    CrystalValue getValue() {
        return value;
    }

    void addRecord(Batch batch, int index) {
        int batchSize = batch.getBatchNumber();
        RecordLocation addRecord = null;
        // Only the last entry is checked, so batch numbers must arrive in ascending order: batch 3
        // then 5 passes, but 5 then 3 fails the assertion below.
        if (this.pendingEntries.size() > 0) {
            RecordLocation record = (RecordLocation) this.pendingEntries.get(this.pendingEntries.size() - 1);
            if (record.getMaxSize() == batchSize) {
                addRecord = record;
            }
        }
        if (addRecord == null) {
            RecordLocation lastRecord = this.pendingEntries.size() > 0
                    ? (RecordLocation) this.pendingEntries.get(this.pendingEntries.size() - 1) : null;
            CrystalAssert.assertTrue(this.pendingEntries.size() == 0 || lastRecord.getMaxSize() < batchSize);
            addRecord = new RecordLocation(batch, this);
            this.pendingEntries.add(addRecord);
        }
        CrystalAssert.assertTrue(addRecord != null);
        addRecord.add(index);
    }

    SavedFieldIndex getContext() {
        return this.context;
    }

    /**
   * Saves all the pending entries to the file.
   */
    void write(LEBufferedRandomAccessFile file) throws IOException {
        // Flushing first ensures the offset count below includes every pending entry.
        this.flushEntries();
        // Write all of the values.
        file.writeValue(this.context.getValueType(), this.value, this.context.getFieldDefinition().getSize());
        // The count goes out as a short and each offset as an int.
        file.writeShort(this.offsets.size());
        int size = this.offsets.size();
        for (int i = 0; i < size; i++) {
            file.writeInt(((Long) this.offsets.get(i)).intValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // flushEntries() writes all of the pending entries out to the file.
    private void flushEntries() throws IOException {
        // This is only called by write().
        if (this.pendingEntries.size() == 0) // nothing to do
        return;
        LEBufferedRandomAccessFile file = this.context.getFile();
        long dataOffset = this.context.getBaseOffset();
        long endPosition = 0;
        int size = 0;
        int i = 0;
        file.seekToEnd();
        size = this.pendingEntries.size();
        for (i = 0; i < size; ++i) {
            RecordLocation pe = (RecordLocation) this.pendingEntries.get(i);
            // Each offset is start minus base: pointer 1200 with base 1000 stores 200.
            long startPosition = file.getFilePointer();
            pe.write(file);
            Long offsetVale = new Long(startPosition - dataOffset);
            this.offsets.add(offsetVale);
        }
        // Cleared so a later flush writes only new entries, while offsets keeps the earlier ones.
        this.pendingEntries.clear();
        endPosition = file.seekToEnd();
        // The spill length covers everything from the base offset to the new end of file.
        this.context.setSpillLength(endPosition - dataOffset);
    }
}
