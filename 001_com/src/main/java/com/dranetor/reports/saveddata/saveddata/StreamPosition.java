/*
 * Holds a stream's page index, tail page, row count, data offset, flags, an int index array, a
 * timestamp, a version and an indexed flag, each behind a plain getter and setter. save writes
 * them all as one archive record with id 3026, and load reads them back in the same order. Those
 * two methods must change together. The schema version written depends on the indexed flag, and
 * load rejects any other record id or any newer schema.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.saveddata.SavedDataResources;

class StreamPosition {
    private static final int LEGACY_VERSION = 2048;
    private static final int VERSION_2 = 2049;
    private static final int CURRENT_VERSION = 2049;
    private int pageIndex = 0;
    /**
     * Stays -1 until a tail page is set, and is saved as is.
     */
    private int tailPage = -1;
    private int rowCount = 0;
    private long dataOffset = 0;
    private int flags = 0;
    /**
     * Null until load sets it; save treats a null array as zero entries.
     */
    private int[] indexes;
    private long timestamp = 0;
    private int version = 0;
    private boolean indexed;

    void setPageIndex(int value) {
        this.pageIndex = value;
    }

    int getPageIndex() {
        return this.pageIndex;
    }

    int getTailPage() {
        return this.tailPage;
    }

    void setTailPage(int value) {
        this.tailPage = value;
    }

    void setRowCount(int value) {
        this.rowCount = value;
    }

    int getRowCount() {
        return this.rowCount;
    }

    long getDataOffset() {
        return this.dataOffset;
    }

    void setDataOffset(long value) {
        this.dataOffset = value;
    }

    int getFlags() {
        return this.flags;
    }

    void setFlags(int value) {
        this.flags = value;
    }

    int[] getIndexes() {
        return this.indexes;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    int getVersion() {
        return this.version;
    }

    void setTimestamp(long value) {
        this.timestamp = value;
    }

    void setVersion(int value) {
        this.version = value;
    }

    boolean isIndexed() {
        return this.indexed;
    }

    void setIndexed(boolean value) {
        this.indexed = value;
    }

    void save(ITslvOutputRecordArchive archive) throws SaveLoadException {
        if (!isIndexed()) {
            // Schema 2048 is used for unindexed positions and 2049 for indexed ones. The fields
            // written are the same in both cases.
            archive.startRecord(3026, 2048, 4);
        } else {
            archive.startRecord(3026, VERSION_2, 4);
        }
        // load reads the fields back by position, so the order here must match load's order
        // exactly.
        archive.storeInt32(getTailPage());
        archive.storeInt32(getPageIndex());
        archive.storeInt32(getRowCount());
        archive.storeInt64(getDataOffset());
        archive.storeInt32(getFlags());
        int arraySize = 0;
        if (this.indexes != null) {
            arraySize = this.indexes.length;
        }
        // The entry count goes first as an unsigned 16-bit value, and load sizes its array from
        // that count.
        archive.storeInt16u(arraySize);
        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                archive.storeInt32(this.indexes[i]);
            }
        }
        long timestamp = getTimestamp();
        int version = getVersion();
        boolean indexed = isIndexed();
        // This version is a stored field, separate from the record's schema version.
        archive.storeInt64(timestamp);
        archive.storeInt32(version);
        archive.storeBoolean(indexed);
        archive.endRecord();
    }

    void load(ITslvInputRecordArchive archive) throws SaveLoadException {
        RecordInfo recordInfo = new RecordInfo();
        RecordType recordType = archive.loadAnyRecord(recordInfo);
        // Accepts schema 2048, 2049 or anything lower. A different record id or a higher schema
        // fails with SaveLoadException.
        if (recordInfo.schemaVersion > 2049 || recordType.id != 3026) {
            throw new SaveLoadException("JRC00002034", "", SavedDataResources.getFactory(), "InvalidRecordFound");
        }
        this.tailPage = archive.loadInt32();
        this.pageIndex = archive.loadInt32();
        this.rowCount = archive.loadInt32();
        this.dataOffset = archive.loadInt64();
        this.flags = archive.loadInt32();
        int arraySize = 0;
        int entry = 0;
        arraySize = archive.loadInt16u();
        // The array is always allocated, so after load indexes is never null; it is empty when the
        // count is 0.
        this.indexes = new int[arraySize];
        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                entry = archive.loadInt32();
                this.indexes[i] = entry;
            }
        }
        this.timestamp = archive.loadInt64();
        this.version = archive.loadInt32();
        this.indexed = archive.loadBoolean();
        // Skips any bytes left in the record after the known fields.
        archive.skipRestOfRecord();
    }
}
