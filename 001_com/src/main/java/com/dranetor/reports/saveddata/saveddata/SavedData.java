/*
 * Holds the records saved for a report in a DBRecordBatch manager that is created on the first
 * append, bulk build or archive load. Field layout comes from a BDPProcessingState: each database
 * or SQL-expression field maps by FieldKey to an offset item, and special fields have a separate
 * map. Records arrive one at a time through appendRow followed by finishSaving, or in bulk through
 * buildBatches. They can also be written to and restored from a record archive. getRow reads a
 * record by number through a row cache and wraps it in a SavedDataRow, which keeps the field
 * values it has decoded.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.Cache;
import com.dranetor.reports.common.collection.LRUSoftCache;
import com.dranetor.reports.common.collection.NullCache;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;
import com.dranetor.reports.saveddata.offsetmanager.BDPFieldOffsetManager;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SavedData implements ISavedData {

    /**
     * Stays null until the first append, build or archive load with batches, and the getters below
     * return 0 or an empty state while it is null.
     */
    private AbstractBatch2 databaseBatches;

    /**
     * appendRow increments this, while buildBatches, loading and clear set it. getSize returns it,
     * whereas getRecordCount asks the batch manager.
     */
    private int recordCount;

    /**
     * Keyed by FieldKey, so fields with equal keys share one entry and the later field's offset
     * item wins.
     */
    private final Map<FieldKey, FieldOffsetItem> fieldOffsets;

    private final Collection<Field> fields;
    /**
     * Passed to the batch manager as the length of one stored record.
     */
    private final int dataLength;

    private final Map<SpecialDatabaseField, FieldOffsetItem> specialFieldOffsets;

    private final TempFileManager2 tempFileManager;

    private final BDPPmtFileManager pmtFileManager;

    private boolean dataSaved;
    /**
     * addSortFields appends to this list and clear empties it. Once batches exist, a non-empty
     * list makes isSorted true.
     */
    private List<SortFieldInfo> sortFields = new ArrayList();

    // Marks a cached value that was null.
    private static final CrystalValue NULL_VALUE = NumberValue.fromScaledDouble(-777);

    /**
     * Created by the first getRow and set back to null by clear, so the next getRow picks the
     * cache kind again from the size at that time.
     */
    private Cache<Integer, IRow> rowCache;
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.saveddata.saveddata");

    private static final int RECORDS_PER_BATCH = 1000;

    /**
     * Holds the same value that initRowCache compares against as a literal.
     */
    private static final int CACHE_THRESHOLD = 16;

    /**
     * Decoded values are cached per row instance, so they last only as long as the row cache keeps
     * that row object.
     */
    private class SavedDataRow implements IRow {
        private final Record record;

        private final Map<FieldKey, CrystalValue> fieldValues;

        private final Map<SpecialDatabaseField, CrystalValue> specialFieldValues;

        public SavedDataRow(Record record) {
            this.record = record;
            this.fieldValues = new HashMap();
            this.specialFieldValues = new HashMap();
        }

        @Override
        public synchronized CrystalValue getValue(IField field) throws FieldFetchException {
            CrystalValue cached = getCachedValue(field);
            if (cached != null) {
                // The sentinel is compared by reference, so a cached null is returned as null
                // without decoding the field again.
                return cached == SavedData.NULL_VALUE ? null : cached;
            }
            FieldOffsetItem offsetItem = SavedData.this.getOffsetItem(field);
            // Reached when the field has no offset entry in either map.
            if (offsetItem == null) {
                throw new FieldFetchException("JRC00003557", null, SavedDataResources.getFactory(), "UnknownField");
            }
            try {
                CrystalValue value = this.record.getValue(offsetItem);
                cacheValue(field, value);
                return value;
            } catch (SavedDataException e) {
                SavedData.logger.error("failed to find data for " + field.getDisplayName());
                throw new FieldFetchException("JRC00003558", null, e);
            }
        }

        private CrystalValue getCachedValue(IField field) {
            // Special fields are keyed by the field object itself and all others by FieldKey,
            // matching how getOffsetItem looks them up.
            return field instanceof SpecialDatabaseField ? this.specialFieldValues.get(field) : this.fieldValues.get(field.getFieldKey());
        }

        // Binary values are not cached.
        private void cacheValue(IField field, CrystalValue value) {
            // Binary values are therefore decoded again from the record on every getValue call.
            if (value instanceof BinaryValue) {
                return;
            }
            if (field instanceof SpecialDatabaseField) {
                this.specialFieldValues.put((SpecialDatabaseField) field, value == null ? SavedData.NULL_VALUE : value);
            } else {
                this.fieldValues.put(field.getFieldKey(), value == null ? SavedData.NULL_VALUE : value);
            }
        }
    }

    public SavedData(BDPProcessingState processingState, TempFileManager2 tempFileManager, BDPPmtFileManager pmtFileManager) throws SavedDataException {
        this.tempFileManager = tempFileManager;
        this.pmtFileManager = pmtFileManager;
        // The offset manager supplies both the record length and each field's place within a
        // record.
        BDPFieldOffsetManager offsetManager = processingState.getFieldOffsetManager();
        this.dataLength = offsetManager.getDataLength();
        List<Field> stateFields = processingState.getFields();
        int size = stateFields.size();
        this.fields = new ArrayList(size);
        this.fieldOffsets = new HashMap(size);
        for (Field field : stateFields) {
            FieldKey fieldKey = field.getFieldKey();
            this.fields.add(field);
            FieldOffsetItem offsetItem = null;
            // Only database and SQL-expression fields are accepted; any other field type makes the
            // constructor throw.
            if (field instanceof IDatabaseField) {
                offsetItem = offsetManager.getDatabaseFieldItem(field);
            } else if (field instanceof ISQLExpressionField) {
                offsetItem = offsetManager.getSqlExpressionFieldItem(field);
            } else {
                throw new SavedDataException("JRC00003559", null, SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
            }
            this.fieldOffsets.put(fieldKey, offsetItem);
        }
        this.specialFieldOffsets = offsetManager.getSpecialFieldItems();
    }

    @Override
    public boolean isSorted() {
        // The records are in a sort order once sort fields are recorded for them (addSortFields).
        return this.databaseBatches != null ? !this.sortFields.isEmpty() : false;
    }

    @Override
    public int getSize() {
        // Counts records appended or loaded here; getRecordCount reports the batch manager's own
        // count.
        return this.recordCount;
    }

    @Override
    public int getRecordCount() {
        if (this.databaseBatches != null) {
            return this.databaseBatches.getRecordCount();
        }
        return 0;
    }

    @Override
    public int getRecordOffset(int i) {
        if (this.databaseBatches != null) {
            // Returns the batch manager's record count for batch i.
            return this.databaseBatches.getBatchRecordCount(i);
        }
        return 0;
    }

    @Override
    public int getBatchCount() {
        if (this.databaseBatches != null) {
            return this.databaseBatches.getBatchCount();
        }
        return 0;
    }

    Collection<Field> getFields() {
        // Read-only view over the live list, not a copy.
        return Collections.unmodifiableCollection(this.fields);
    }

    private FieldOffsetItem getOffsetItem(IField field) {
        FieldOffsetItem offsetItem = null;
        if (field instanceof SpecialDatabaseField) {
            offsetItem = this.specialFieldOffsets.get(field);
        } else {
            offsetItem = this.fieldOffsets.get(field.getFieldKey());
        }
        CrystalAssert.ASSERT(offsetItem != null, "The offset item is null.");
        return offsetItem;
    }

    private AbstractBatch2 getBatchFor(IField field) throws SavedDataException {
        // Database and SQL-expression fields are both stored in the single database batch manager;
        // any other type throws.
        if ((field instanceof IDatabaseField) || (field instanceof ISQLExpressionField)) {
            return this.databaseBatches;
        }
        throw new SavedDataException("JRC00003560", null, SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
    }

    // Rows are only cached when there are enough records to make it worthwhile.
    private void initRowCache() {
        assert null == this.rowCache;
        // Example: 15 records get the NullCache, which stores nothing; 16 or more get an LRU soft
        // cache of 256 rows. The choice holds until clear resets the cache.
        if (getSize() >= 16) {
            this.rowCache = new LRUSoftCache(256, false);
        } else {
            this.rowCache = NullCache.getInstance();
        }
    }

    @Override
    public IRow getRow(IRow row, int i) throws SavedDataException {
        if (null == this.rowCache) {
            initRowCache();
        }
        // A cache hit returns the same row object, so its decoded field values carry over. The row
        // argument is never read.
        IRow cachedRow = this.rowCache.get(i);
        if (cachedRow != null) {
            return cachedRow;
        }
        Record record = null;
        if (this.databaseBatches == null) {
            throw new NullPointerException("databaseBatches not initialized");
        }
        // Passes a null record, so readRecord supplies the record that the new row wraps.
        record = this.databaseBatches.readRecord(i, record);
        SavedDataRow savedDataRow = new SavedDataRow(record);
        this.rowCache.put(Integer.valueOf(i), savedDataRow);
        return savedDataRow;
    }

    @Override
    public IRow getRow(IRow row, int i, int i2) throws SavedDataException {
        if (this.databaseBatches != null) {
            // Turns the pair (i, i2) into a record number through the batch manager, then follows
            // the single-index path and its cache.
            return getRow(row, this.databaseBatches.getRecordNumber(i, i2));
        }
        throw new SavedDataException("JRC00003561", null, SavedDataResources.getFactory(), "No database batch manager");
    }

    public void close() {
    }

    /**
     * Starts a new empty record, writes each field's value into it, then writes the physical
     * record number.
     */
    public void appendRow(IRow row) throws SavedDataException {
        if (this.databaseBatches == null) {
            initBatchManager(false);
        }
        this.databaseBatches.addRecord();
        for (IField field : this.fields) {
            // Null entries in the field list are skipped.
            if (null != field) {
                AbstractBatch2 batch = getBatchFor(field);
                FieldOffsetItem offsetItem = getOffsetItem(field);
                try {
                    batch.setLastRecordValue(offsetItem, row.getValue(field));
                } catch (CrystalException e) {
                    throw new SavedDataException("JRC00003562", null, e);
                }
            }
        }
        // The record number is stored alongside the field values.
        SpecialDatabaseField recordNumberField = SpecialDatabaseField.PHYSICAL_RECORD_NUMBER;
        FieldOffsetItem recordNumberItem = getOffsetItem(recordNumberField);
        AbstractBatch2 recordNumberBatch = getBatchFor(recordNumberField);
        // Uses the size before the increment below, so the first appended row is numbered 0, the
        // second 1, and so on.
        CrystalValue recordNumber = NumberValue.fromLong(getSize());
        try {
            recordNumberBatch.setLastRecordValue(recordNumberItem, recordNumber);
            this.recordCount++;
        } catch (CrystalException e2) {
            throw new SavedDataException("JRC99999999", null, e2);
        }
    }

    public boolean isDataSaved() {
        return getDataSaved();
    }

    private boolean getDataSaved() {
        return this.dataSaved;
    }

    public void finishSaving() {
        // Call this after the last appendRow; it hands the partly filled last batch to
        // spillLastBatch.
        this.dataSaved = true;
        if (this.databaseBatches != null) {
            this.databaseBatches.spillLastBatch();
        }
    }

    @Override
    public boolean usesSpillFiles() {
        return false;
    }

    public void saveToArchive(ITslvOutputRecordArchive archive) throws SaveLoadException {
        // Writes a header record with the saved flag, record count and a has-batches flag, then
        // the batch data, then an empty closing record. loadFromArchive reads them back in that
        // order.
        archive.startRecord(3024, 3072, 4);
        boolean hasBatches = this.databaseBatches != null;
        archive.storeBoolean(this.dataSaved);
        archive.storeInt32(this.recordCount);
        archive.storeBoolean(hasBatches);
        archive.endRecord();
        try {
            if (hasBatches) {
                this.databaseBatches.save(this.pmtFileManager, archive);
            }
        } catch (IOException e) {
            throw new SaveLoadException("JRC00003563", null, e);
        } catch (SavedDataException e2) {
            throw new SaveLoadException("JRC00002056", "", SavedDataResources.getFactory(), "InvalidSavedDataVersion");
        }
        archive.startRecord(3025, 3072, 0);
        archive.endRecord();
    }

    private void loadFromArchive(ITslvInputRecordArchive archive, WorkerProgress workerProgress) throws SaveLoadException {
        // Reads the fields back in the order saveToArchive wrote them: boolean, int, boolean.
        archive.loadNextRecord(3024, 3072, 3025);
        this.dataSaved = archive.loadBoolean();
        this.recordCount = archive.loadInt32();
        boolean hasBatches = archive.loadBoolean();
        // Skipping the rest of the record lets the header carry more data than is read here.
        archive.skipRestOfRecord();
        try {
            if (hasBatches) {
                // Passing true makes the batch manager get the DBSpilledRecords file holder from
                // the file manager.
                initBatchManager(true);
                this.databaseBatches.load(this.pmtFileManager, archive, workerProgress);
            }
        } catch (SavedDataException e) {
            throw new SaveLoadException("JRC00003564", null, e);
        }
        archive.loadNextRecord(3025, 3072, 3025);
        archive.skipRestOfRecord();
    }

    public static SavedData restore(BDPProcessingState processingState, TempFileManager2 tempFileManager, BDPPmtFileManager pmtFileManager, ITslvInputRecordArchive archive, WorkerProgress workerProgress) throws SaveLoadException {
        try {
            // Field offsets come from the given processing state, not from the archive; only
            // counts, flags and batch data are loaded.
            SavedData savedData = new SavedData(processingState, tempFileManager, pmtFileManager);
            savedData.loadFromArchive(archive, workerProgress);
            return savedData;
        } catch (SavedDataException e) {
            throw new SaveLoadException((String) null, null, e);
        }
    }

    private void initBatchManager(boolean fromArchive) throws SavedDataException {
        BDPPmtFileHolder fileHolder = null;
        if (fromArchive) {
            fileHolder = this.pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.DBSpilledRecords);
        }
        // The bytes from getData and the temp file manager go to DBRecordBatch. The file holder is
        // null unless loading from an archive.
        this.databaseBatches = new DBRecordBatch(getData(), this.tempFileManager, fileHolder);
        this.databaseBatches.setUsesSpillFiles(usesSpillFiles());
        // Uses the same batch size of 1000 that getCount reports as RECORDS_PER_BATCH.
        this.databaseBatches.setBatchSize(1000);
        this.databaseBatches.setRecordLength(this.dataLength);
    }

    @Override
    public byte[] getData() {
        return Rijndael.DEFAULT_KEY;
    }

    public void clear() {
        if (this.databaseBatches != null) {
            // The batches are reset but the manager is kept. dataSaved is left as it was.
            this.databaseBatches.resetBatches();
        }
        this.rowCache = null;
        this.recordCount = 0;
        this.sortFields.clear();
    }

    @Override
    public int getCount() {
        return RECORDS_PER_BATCH;
    }

    @Override
    public RecordPosition getRecordPosition(int i) {
        // Requires batches to exist; before the first append, build or load this throws
        // NullPointerException.
        return this.databaseBatches.getRecordPosition(i);
    }

    public void flush(WorkerProgress workerProgress) throws SavedDataException {
        if (this.databaseBatches != null) {
            this.databaseBatches.flush(workerProgress);
        }
    }

    public void buildBatches(IRecordProvider.RecordProviderInfo recordProviderInfo, SharedObject<? extends IRARowSet> sharedObject, WorkerProgress workerProgress) throws SavedDataException {
        if (this.databaseBatches == null) {
            initBatchManager(false);
        }
        // Passes the offset items of both regular and special fields, so populate fills every
        // stored column.
        ArrayList offsetItems = new ArrayList(this.fieldOffsets.values());
        offsetItems.addAll(this.specialFieldOffsets.values());
        this.databaseBatches.populate(recordProviderInfo, sharedObject, offsetItems, workerProgress);
        // Takes the count from the batch manager after populating and marks the data as saved.
        this.recordCount = this.databaseBatches.getRecordCount();
        this.dataSaved = true;
    }

    public void addSortFields(Collection<SortFieldInfo> collection) {
        // Rejects null. Duplicates are kept, because the entries are appended to a list.
        if (null == collection) {
            throw new IllegalArgumentException();
        }
        this.sortFields.addAll(collection);
    }

    @Override
    public List<SortFieldInfo> getSortFields() {
        return Collections.unmodifiableList(this.sortFields);
    }

    boolean isEmpty() {
        if (this.databaseBatches != null) {
            // Asks the batch manager rather than recordCount.
            return this.databaseBatches.getRecordCount() == 0;
        }
        return true;
    }
}
