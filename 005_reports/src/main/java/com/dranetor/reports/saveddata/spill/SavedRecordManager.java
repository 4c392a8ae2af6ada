/*
 * Keeps saved report records in up to three batch stores (database, formula and recurring) and
 * reads, orders and restores them. A fresh manager builds its stores on the first addRecord, while
 * loadSavedRecords rebuilds them from an archive: it reads headers, flags, stream info and sort
 * fields, then binds the stored batch headers to streams under a directory entry. Field values are
 * read through FieldValueCalculator cursors placed at a record number. compareRecordPositions and
 * compareCursors order records by the sort field list, and addRecord uses them to slot new records
 * when append mode is off. reset supplies the mode and sort list before adding, and flush closes
 * the open segments afterwards.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.FieldScope;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.storage.StorageSession;
import com.dranetor.reports.common.storage.StreamInfo;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueComparator;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.model.FieldRecord;
import com.dranetor.reports.saveddata.model.RecordFieldTable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SavedRecordManager
{
    private static final Logger log = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

    /**
     * Formula batches are configured with this record limit and database batches with BATCH_LIMIT,
     * both in createBatchManagers and createBatchManagersForAdd.
     */
    private static final int MAX_BATCH_RECORDS = 1000;
    private static final int BATCH_LIMIT = 1000;

    /**
     * Default stream names, given to the StreamInfo objects by initStreams; loading later replaces
     * ids, versions and sizes but not these names.
     */
    private static final String RECORDS_STREAM_NAME = "SavedRecordsStream";
    private static final String MEMO_STREAM_NAME = "MemoValuesStream";
    private static final String FORMULA_STREAM_NAME = "FormulaRecordsStream";
    private static final String INDEX_STREAM_NAME = "IndexStream";
    private static final String DATABASE_SPILLED_NAME = "DatabaseSpilledFields";
    private static final String FORMULA_SPILLED_NAME = "FormulaSpilledFields";

    /**
     * Of each group only the MAX value is read: initStreams gives every stream its MAX version,
     * and readStreamInfo checks the loaded versions against them.
     */
    private static final int RECURRING_VERSION_MIN = 1792;
    private static final int RECURRING_VERSION_MID = 2048;
    private static final int RECURRING_VERSION_MAX = 2304;

    private static final int MEMO_VERSION_MIN = 1792;
    private static final int MEMO_VERSION_MID = 2048;
    private static final int MEMO_VERSION_MAX = 2304;

    private static final int FORMULA_VERSION_MIN = 1792;
    private static final int FORMULA_VERSION_MID = 2048;
    private static final int FORMULA_VERSION_MAX = 2304;

    private static final int INDEX_VERSION_MIN = 1792;
    private static final int INDEX_VERSION_MID = 2048;
    private static final int INDEX_VERSION_MAX = 2304;

    /**
     * Version given to both spilled-field streams by initStreams.
     */
    private static final int SAVED_VERSION_MID = 2048;
    private static final int SAVED_VERSION_MAX = 2048;

    /**
     * Each store stays null until created, and only when the field table reports data of its kind.
     * Lookups try the database store first, then formula, then recurring.
     */
    private BatchFileStore formulaBatches;
    private BatchFileStore databaseBatches;
    private RecordBatchSet recurringBatches;

    /**
     * Count of the fourth header group read by readStreamInfo. writeStreams also uses it to split
     * databaseRecords into database headers and trailing recurring headers.
     */
    private int formulaStreamCount;
    /**
     * Loaded from the archive or raised by one for each addRecord; zero makes writeStreams load
     * nothing.
     */
    private int recordCount;
    private int batchSize;
    private final RecordFieldTable saveDataInfo;
    private final StorageSession sessionHandle;
    private SortFieldList sortInfo = new SortFieldList();
    /**
     * When true, records stay in arrival order. When false, addRecord moves each new record to its
     * sorted slot within the last batch. The value is also passed to setFlushed on every store
     * created.
     */
    private boolean appendMode = true;
    private boolean hasIndex;
    private boolean hasMemo;
    private boolean modified;
    private boolean hasFormula;
    private boolean hasStreamInfo;

    /**
     * Batch headers filled by readStreamInfo and consumed by writeStreams; the index list is
     * filled but writeStreams does not bind it to any store.
     */
    private List databaseRecords = new ArrayList(0);
    private List formulaRecords = new ArrayList(0);
    private List indexRecords = new ArrayList(0);
    private List formulaSpilledRecords = new ArrayList(0);

    private StreamInfo recordsStream = new StreamInfo();
    private StreamInfo memoStream = new StreamInfo();
    private StreamInfo formulaStream = new StreamInfo();
    private StreamInfo indexStream = new StreamInfo();

    private StreamInfo databaseSpilled = new StreamInfo();
    private StreamInfo formulaSpilled = new StreamInfo();

    private int memoCount;
    private int indexCount;
    private EncryptionInfo encryption;
    /**
     * Passed to each new FieldValueCalculator; setSortFlags changes them only for calculators
     * created after the call.
     */
    private boolean sortAscending = false;
    private boolean sortDescending = false;

    /**
     * Cursors kept between calls so that repeated comparisons reset an existing calculator instead
     * of allocating a new one.
     */
    private FieldKey leftCursor = null;
    private FieldKey rightCursor = null;
    /**
     * Passed to createCursor by fetchFieldValues; the cursor that comes back is not stored here.
     */
    private FieldKey recordCursor = null;

    public SavedRecordManager(EncryptionInfo encryption, RecordFieldTable saveDataInfo, StorageSession sessionHandle, boolean sortAscending, boolean sortDescending)
    {
        this.encryption = encryption;
        this.saveDataInfo = saveDataInfo;
        this.sessionHandle = sessionHandle;
        this.sortAscending = sortAscending;
        this.sortDescending = sortDescending;
        // Gives every stream its default name and newest version before any load overwrites ids
        // and versions.
        this.initStreams();
    }

    private void initStreams()
    {
        this.recordsStream.setVersion(RECURRING_VERSION_MAX);
        this.recordsStream.setName(RECORDS_STREAM_NAME);
        this.memoStream.setVersion(MEMO_VERSION_MAX);
        this.memoStream.setName(MEMO_STREAM_NAME);
        this.formulaStream.setVersion(FORMULA_VERSION_MAX);
        this.formulaStream.setName(FORMULA_STREAM_NAME);
        this.indexStream.setVersion(INDEX_VERSION_MAX);
        this.indexStream.setName(INDEX_STREAM_NAME);
        this.databaseSpilled.setVersion(SAVED_VERSION_MAX);
        this.databaseSpilled.setName(DATABASE_SPILLED_NAME);
        this.formulaSpilled.setVersion(SAVED_VERSION_MAX);
        this.formulaSpilled.setName(FORMULA_SPILLED_NAME);
    }

    public int getRecordCount()
    {
        return this.recordCount;
    }

    /**
     * The database store defines the batch layout; formula batches count only when no database
     * store exists, and zero is returned before any store is built.
     */
    protected int getBatchCount()
    {
        if (this.databaseBatches != null)
        {
            return this.databaseBatches.batchCount();
        }
        if (this.formulaBatches != null)
        {
            return this.formulaBatches.batchCount();
        }
        return 0;
    }

    /**
     * batchIndex must be valid for whichever store answers, database first and then formula.
     */
    protected int getBatchRecordCount(int batchIndex)
    {
        if (this.databaseBatches != null)
        {
            return this.databaseBatches.getSegmentLengthAt(batchIndex);
        }
        if (this.formulaBatches != null)
        {
            return this.formulaBatches.getSegmentLengthAt(batchIndex);
        }
        return 0;
    }

    /**
     * Finds the field-table entry for a field by its kind: database fields use getFormulaField,
     * formula fields getRecurringFormulaField, and SQL expression fields getSpecialFieldByKey. Any
     * other kind throws SavedDataException, and a null lookup result fails the assertion.
     * addRecord passes the entry to BatchStore.addValue along with the value.
     */
    private FieldRecord getOffsetItem(CellValue field) throws SavedDataException
    {
        FieldRecord offsetItem;
        if (field instanceof DatabaseFieldDefinition)
        {
            offsetItem = this.saveDataInfo.getFormulaField(field);
        }
        else if (field instanceof FormulaUtil)
        {
            offsetItem = this.saveDataInfo.getRecurringFormulaField(field);
        }
        else
        {
            if (!(field instanceof SqlExpressionField))
            {
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
            }
            offsetItem = this.saveDataInfo.getSpecialFieldByKey(field);
        }
        CrystalAssert.assertTrue(offsetItem != null, "The offset item is null.");
        return offsetItem;
    }

    /**
     * Database and SQL expression fields of string or number type go to the recurring batches when
     * they exist, and other fields of those kinds go to the database batches. Formula fields go to the formula
     * batches, and any other type throws.
     */
    private BatchStore getBatchManagerFor(CellValue field) throws SavedDataException
    {
        if (field instanceof DatabaseFieldDefinition || field instanceof SqlExpressionField)
        {
            if ((field.isStringType() || field.isNumberType()) && this.recurringBatches != null)
            {
                return this.recurringBatches;
            }
            return this.databaseBatches;
        }
        if (field instanceof FormulaUtil)
        {
            return this.formulaBatches;
        }
        throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
    }

    /**
     * A FieldValueCalculator passed in is moved to recordNumber and returned as is. Anything else,
     * including null, is replaced by a new calculator bound to the current three stores and sort
     * flags.
     */
    public FieldKey createCursor(FieldKey cursor, int recordNumber) throws SavedDataException
    {
        if (cursor instanceof FieldValueCalculator)
        {
            ((FieldValueCalculator)cursor).reset(recordNumber);
            return cursor;
        }
        return new FieldValueCalculator(recordNumber, this.saveDataInfo, this.sortAscending, this.sortDescending, this.databaseBatches, this.formulaBatches, this.recurringBatches);
    }

    /**
     * Turns a batch index and a position within that batch into a global record number, using the
     * database store or, failing that, the formula store. It then places the cursor there; with
     * neither store it throws.
     */
    private FieldKey createCursorAt(FieldKey cursor, int batchIndex, int indexInBatch) throws SavedDataException
    {
        int recordNumber;
        if (this.databaseBatches != null)
        {
            recordNumber = this.databaseBatches.toRecordNumber(batchIndex, indexInBatch);
        }
        else
        {
            if (this.formulaBatches == null)
            {
                throw new SavedDataException(SavedDataResources.getFactory(), "No database or formula batch managers");
            }
            recordNumber = this.formulaBatches.toRecordNumber(batchIndex, indexInBatch);
        }
        return this.createCursor(cursor, recordNumber);
    }

    /**
     * Maps a global record number to its range in the first store that exists, trying database,
     * formula and then recurring. On a fresh manager before any addRecord, no store exists, so
     * this throws IllegalStateException.
     */
    public OffsetRange getRecordPosition(int recordNumber)
    {
        if (this.databaseBatches != null)
        {
            return this.databaseBatches.locate(recordNumber);
        }
        if (this.formulaBatches != null)
        {
            return this.formulaBatches.locate(recordNumber);
        }
        if (this.recurringBatches != null)
        {
            return this.recurringBatches.locate(recordNumber);
        }
        throw new IllegalStateException("Can not get the record position when there are no recurring batches");
    }

    /**
     * values is cleared first so that entry i holds the value of fields entry i, all read through
     * one cursor placed at recordNumber. A FormatException is logged and rethrown as
     * SavedDataException, leaving values holding only the values read before the failure.
     */
    public void fetchFieldValues(int recordNumber, List fields, List values) throws SavedDataException
    {
        int fieldCount = fields.size();
        values.clear();
        if (values instanceof ArrayList)
        {
            ((ArrayList)values).ensureCapacity(fieldCount);
        }
        try
        {
            FieldKey cursor = this.createCursor(this.recordCursor, recordNumber);
            for (int index = 0; index < fieldCount; ++index)
            {
                values.add(cursor.readValue((CellValue)fields.get(index)));
            }
        }
        catch (FormatException e)
        {
            log.error("Failed to fetch field values.");
            throw new SavedDataException(e);
        }
    }

    /**
     * Sets the append mode and sort list that later addRecord calls and comparisons rely on, and
     * clears the modified flag. Batch stores and recordCount are left untouched.
     */
    public void reset(List fields, boolean appendMode, SortFieldList sortInfo) throws SavedDataException
    {
        this.modified = false;
        this.appendMode = appendMode;
        this.sortInfo = sortInfo;
    }

    /**
     * Appends one record: it creates the stores on first use, then opens a new slot in every
     * existing store so that all stores hold the record even when a field is null. It then writes
     * each non-null field's value to the store chosen for the field's kind. fields and values must
     * have the same length and be matched by index.
     */
    public void addRecord(List fields, List values) throws SavedDataException
    {
        if (this.databaseBatches == null)
        {
            this.createBatchManagersForAdd();
        }
        this.databaseBatches.appendRecord();
        if (this.formulaBatches != null)
        {
            this.formulaBatches.appendRecord();
        }
        if (this.recurringBatches != null)
        {
            this.recurringBatches.appendRecord();
        }
        CrystalAssert.assertTrue(fields.size() == values.size(), "The number of fields != the number of values.");
        int fieldCount = fields.size();
        for (int index = 0; index < fieldCount; ++index)
        {
            CellValue field = (CellValue)fields.get(index);
            if (field != null)
            {
                BatchStore batchManager = this.getBatchManagerFor(field);
                batchManager.addValue(this.getOffsetItem(field), (Value)values.get(index));
            }
        }
        // Uses the count before the increment, which is the zero-based number of the new record.
        this.databaseBatches.setLastBatchEnd(this.getRecordCount());
        ++this.recordCount;
        if (!this.appendMode)
        {
            // The ordering step only looks at the last batch: the new record is at lastIndex, and
            // the records before it are taken to be already ordered.
            int batchIndex = this.databaseBatches.batchCount() - 1;
            int segmentLength = this.databaseBatches.getSegmentLengthAt(batchIndex);
            int lastIndex = segmentLength - 1;
            if (segmentLength == 1)
            {
                return;
            }
            // A result of zero or more means the new record does not sort before its predecessor,
            // so it already sits in order and nothing moves.
            int result = this.compareRecordPositions(batchIndex, lastIndex, batchIndex, lastIndex - 1, 0);
            if (result >= 0)
            {
                return;
            }
            // Binary search for the position of the new record among the earlier records of the last batch.
            int low = 0;
            int high = lastIndex - 1;
            int mid = (low + high) / 2;
            // lowerField and upperField keep the sort field that decided the latest comparison on
            // each side, and startField skips the fields below the smaller of the two. For
            // example, after -3 (field 2) and +2 (field 1), startField becomes 1.
            int lowerField = 0;
            int upperField = 0;
            int startField = 0;
            while (low < high)
            {
                result = this.compareRecordPositions(batchIndex, lastIndex, batchIndex, mid, startField);
                // An equal result is treated like greater, so the new record goes after records
                // that compare equal.
                if (result == 0)
                {
                    low = mid + 1;
                    mid = (low + high) / 2;
                }
                else if (result < 0)
                {
                    // Trace with lastIndex 4: high 3, mid 1. If new < record 1, high=1 and mid=0;
                    // if new > record 0, low=1 and mid=1. The loop then ends, and slot 1 is
                    // chosen.
                    high = mid;
                    mid = (low + high) / 2;
                    lowerField = -result - 1;
                }
                else
                {
                    low = mid + 1;
                    mid = (low + high) / 2;
                    upperField = result - 1;
                }
                startField = Math.min(lowerField, upperField);
            }
            // The formula store gets the same slot as the database store, so record positions stay
            // in step across the two.
            this.databaseBatches.setSegmentValue(batchIndex, mid);
            if (this.formulaBatches != null)
            {
                this.formulaBatches.setSegmentValue(batchIndex, mid);
            }
            return;
        }
    }

    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * Sets modified to true even when no store exists, then closes the open last segment of each
     * store that does exist.
     */
    public void flush()
    {
        this.modified = true;
        if (this.databaseBatches != null)
        {
            this.databaseBatches.closeLastSegment();
        }
        if (this.formulaBatches != null)
        {
            this.formulaBatches.closeLastSegment();
        }
        if (this.recurringBatches != null)
        {
            this.recurringBatches.closeLastSegment();
        }
    }

    boolean isAppendMode()
    {
        return this.appendMode;
    }

    /**
     * Reads starting at the archive's current position, then binds the loaded headers to streams
     * under entry.
     */
    public void loadSavedRecords(ITslvInputRecordArchive input, ReportObjectFactory factory, DirectoryEntry entry) throws ReportException, ReadException
    {
        this.readSavedRecords(input, factory, entry);
    }

    /**
     * The reads must follow the archive layout: first the header record with the sort field count,
     * then the main record with counts, flags and stream info. Next the stores are built, then the
     * sort fields are read, then a trailing record is skipped, and finally writeStreams loads the
     * batches.
     */
    private void readSavedRecords(ITslvInputRecordArchive input, ReportObjectFactory factory, DirectoryEntry entry)
        throws ReportException, ReadException
    {
        if (log.isInfoEnabled())
        {
            log.info("Loading saved records.");
        }
        RecordInfo header = input.loadRecord(44, 1793, 2);
        if (log.isInfoEnabled())
        {
            log.info((new StringBuffer()).append("Saved data schema: ").append(header.version).toString());
        }
        // Only this exact header version is accepted; any other version throws before anything
        // else is read.
        if (header.version != 1793)
        {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidSavedDataVersion");
        }
        // The count is read here, but the sort fields come after the main record, so it is held
        // for the loop below.
        int sortFieldCount = input.loadInt16u();
        input.skipRecord();
        input.loadRecord(45, 1794, 2);
        // The width of these values depends on the header version: 16-bit for 1793 and 32-bit
        // otherwise. They are read only to move past them.
        if (header.version == 1793)
        {
            input.loadInt16u();
        }
        else
        {
            input.loadInt32();
        }
        input.loadInt16u();
        if (header.version == 1793)
        {
            input.loadInt16u();
        }
        else
        {
            input.loadInt32();
        }
        // The flags must be read in this order: append mode, index, memo, modified, formula.
        this.recordCount = input.loadInt32();
        this.appendMode = input.loadBoolean();
        this.hasIndex = input.loadBoolean();
        this.hasMemo = input.loadBoolean();
        this.modified = input.loadBoolean();
        this.hasFormula = input.loadBoolean();
        this.batchSize = input.loadInt16u();
        this.readStreamInfo(input);
        input.skipRecord();
        // This has to follow the flag and stream-info reads, because building the stores uses
        // appendMode, hasFormula and the spilled stream names.
        this.createBatchManagers();
        for (int index = 0; index < sortFieldCount; ++index)
        {
            FieldInfo sortField = new FieldInfo();
            sortField.read(input, factory);
            // Loaded sort fields are added after any entries already in sortInfo.
            this.sortInfo.add(sortField);
        }
        input.loadRecord(46, 1794, 2);
        input.skipRecord();
        this.writeStreams(entry);
    }

    /**
     * Reads four fixed (id, version) pairs and a stream-info flag, then a series of optional
     * blocks. Each block is read only while getNBytesLeftInRecord reports bytes left, so shorter
     * records still load. The records stream version must match exactly, while the other streams
     * may be older but not newer.
     */
    private void readStreamInfo(ITslvInputRecordArchive input) throws ReportException, ReadException
    {
        if (log.isInfoEnabled())
        {
            log.info("Loading saved records stream info.");
        }
        int recordsId = input.loadInt32();
        int recordsVersion = input.loadInt16u();
        this.recordsStream.setStreamId(recordsId);
        this.recordsStream.setVersion(recordsVersion);
        if (recordsVersion != RECURRING_VERSION_MAX)
        {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidSavedDataStreamVersion");
        }
        int memoId = input.loadInt32();
        int memoVersion = input.loadInt16u();
        this.memoStream.setStreamId(memoId);
        this.memoStream.setVersion(memoVersion);
        if (memoVersion > MEMO_VERSION_MAX)
        {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidMemoStreamVersion");
        }
        int formulaId = input.loadInt32();
        int formulaVersion = input.loadInt16u();
        this.formulaStream.setStreamId(formulaId);
        this.formulaStream.setVersion(formulaVersion);
        if (formulaVersion > FORMULA_VERSION_MAX)
        {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidFormulaStreamVersion");
        }
        int indexId = input.loadInt32();
        int indexVersion = input.loadInt16u();
        this.indexStream.setStreamId(indexId);
        this.indexStream.setVersion(indexVersion);
        if (indexVersion > INDEX_VERSION_MAX)
        {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidIndexStreamVersion");
        }
        this.hasStreamInfo = input.loadBoolean();
        // The sizes come in a different order from the ids above: records, formula, index, memo.
        if (input.getNBytesLeftInRecord() > 0)
        {
            int recordsSize = input.loadInt32();
            int recordsAllocated = input.loadInt32();
            this.recordsStream.setSize(recordsSize);
            this.recordsStream.setAllocatedSize(recordsAllocated);
            int formulaSize = input.loadInt32();
            int formulaAllocated = input.loadInt32();
            this.formulaStream.setSize(formulaSize);
            this.formulaStream.setAllocatedSize(formulaAllocated);
            int indexSize = input.loadInt32();
            int indexAllocated = input.loadInt32();
            this.indexStream.setSize(indexSize);
            this.indexStream.setAllocatedSize(indexAllocated);
            int memoSize = input.loadInt32();
            int memoAllocated = input.loadInt32();
            this.memoStream.setSize(memoSize);
            this.memoStream.setAllocatedSize(memoAllocated);
        }
        if (input.getNBytesLeftInRecord() > 0)
        {
            this.memoCount = input.loadInt32();
        }
        if (input.getNBytesLeftInRecord() > 0)
        {
            this.indexCount = input.loadInt32();
        }
        if (input.getNBytesLeftInRecord() > 0)
        {
            // The lists are cleared before being refilled so that a repeated load does not add to
            // earlier headers.
            this.databaseRecords.clear();
            this.formulaRecords.clear();
            this.indexRecords.clear();
            this.formulaSpilledRecords.clear();
            int databaseHeaderCount = input.loadInt16u();
            int formulaHeaderCount = input.loadInt16u();
            int indexHeaderCount = input.loadInt16u();
            // Stored in a field because writeStreams uses this count to split the database
            // headers.
            this.formulaStreamCount = input.loadInt16u();
            for (int index = 0; index < databaseHeaderCount; ++index)
            {
                BatchHeader header = new BatchHeader();
                header.read(input);
                this.databaseRecords.add(header);
            }
            for (int index = 0; index < formulaHeaderCount; ++index)
            {
                BatchHeader header = new BatchHeader();
                header.read(input);
                this.formulaRecords.add(header);
            }
            for (int index = 0; index < indexHeaderCount; ++index)
            {
                BatchHeader header = new BatchHeader();
                header.read(input);
                this.indexRecords.add(header);
            }
            for (int index = 0; index < this.formulaStreamCount; ++index)
            {
                BatchHeader header = new BatchHeader();
                header.read(input);
                this.formulaSpilledRecords.add(header);
            }
            // The spilled-stream block is the last optional part and is read only if bytes still
            // remain after the headers.
            if (input.getNBytesLeftInRecord() > 0)
            {
                int databaseSpilledId = input.loadInt32();
                int databaseSpilledVersion = input.loadInt16u();
                int databaseSpilledSize = input.loadInt32();
                int databaseSpilledAllocated = input.loadInt32();
                this.databaseSpilled.setStreamId(databaseSpilledId);
                this.databaseSpilled.setVersion(databaseSpilledVersion);
                this.databaseSpilled.setSize(databaseSpilledSize);
                this.databaseSpilled.setAllocatedSize(databaseSpilledAllocated);
                int formulaSpilledId = input.loadInt32();
                int formulaSpilledVersion = input.loadInt16u();
                int formulaSpilledSize = input.loadInt32();
                int formulaSpilledAllocated = input.loadInt32();
                this.formulaSpilled.setStreamId(formulaSpilledId);
                this.formulaSpilled.setVersion(formulaSpilledVersion);
                this.formulaSpilled.setSize(formulaSpilledSize);
                this.formulaSpilled.setAllocatedSize(formulaSpilledAllocated);
            }
        }
    }

    public void writeEntry(DirectoryEntry entry)
    {
    }

    /**
     * Builds each store only when the field table reports data of its kind: record length for
     * database, getValue for formula, memo field count for recurring. The stores are named after
     * the spilled streams, and their flushed state comes from appendMode. Both the formula and
     * database stores get the hasFormula flag and a pending size taken from the table.
     */
    private void createBatchManagers()
    {
        CrystalAssert.assertTrue(this.saveDataInfo.getRecordLength() >= 4, "The database record length < 4.");
        if (this.saveDataInfo.getRecordLength() != 0)
        {
            this.databaseBatches = new SRBatchFile(this.databaseSpilled.getStreamName(), this.encryption, this.sessionHandle);
            this.databaseBatches.setFlushed(this.isAppendMode());
        }
        if (this.saveDataInfo.getValue() != 0)
        {
            this.formulaBatches = new FormBatchFile(this.formulaSpilled.getStreamName(), this.encryption, this.sessionHandle);
            this.formulaBatches.setFlushed(this.isAppendMode());
        }
        if (this.saveDataInfo.getMemoFieldCount() > 0)
        {
            this.recurringBatches = new RecordBatchSet(this.saveDataInfo.getMemoFieldCount(), this.memoStream.getStreamName(), this.encryption, this.sessionHandle);
            this.recurringBatches.setFlushed(this.isAppendMode());
        }
        if (this.formulaBatches != null)
        {
            this.formulaBatches.configure(MAX_BATCH_RECORDS, this.hasFormula);
            this.formulaBatches.setPendingSize(this.saveDataInfo.getValue());
        }
        this.databaseBatches.configure(BATCH_LIMIT, this.hasFormula);
        this.databaseBatches.setPendingSize(this.saveDataInfo.getRecordLength());
    }

    /**
     * Same as createBatchManagers but for records being built rather than loaded, so every store
     * is created without a stream name.
     */
    private void createBatchManagersForAdd() throws SavedDataException
    {
        CrystalAssert.assertTrue(this.saveDataInfo.getRecordLength() >= 4, "The database record length < 4.");
        if (this.saveDataInfo.getRecordLength() != 0)
        {
            this.databaseBatches = new SRBatchFile(null, this.encryption, this.sessionHandle);
            this.databaseBatches.setFlushed(this.isAppendMode());
        }
        if (this.saveDataInfo.getValue() != 0)
        {
            this.formulaBatches = new FormBatchFile(null, this.encryption, this.sessionHandle);
            this.formulaBatches.setFlushed(this.isAppendMode());
        }
        if (this.saveDataInfo.getMemoFieldCount() > 0)
        {
            this.recurringBatches = new RecordBatchSet(this.saveDataInfo.getMemoFieldCount(), null, this.encryption, this.sessionHandle);
            this.recurringBatches.setFlushed(this.isAppendMode());
        }
        if (this.formulaBatches != null)
        {
            this.formulaBatches.configure(MAX_BATCH_RECORDS, this.hasFormula);
            this.formulaBatches.setPendingSize(this.saveDataInfo.getValue());
        }
        this.databaseBatches.configure(BATCH_LIMIT, this.hasFormula);
        this.databaseBatches.setPendingSize(this.saveDataInfo.getRecordLength());
    }

    /**
     * For each store, sets every header's stream name, storage entry and starting record index (a
     * running total of item counts), then hands the headers to the store's load. For example, item
     * counts 1000, 1000 and 250 give indexes 0, 1000 and 2000. Returns true when the formula data
     * disagrees with the database data.
     */
    private boolean writeStreams(DirectoryEntry entry)
    {
        boolean invalidateFormulas = false;
        if (this.recordCount == 0)
        {
            return invalidateFormulas;
        }
        if (this.databaseBatches != null)
        {
            String streamName = this.recordsStream.getStreamName();
            int headerCount = this.databaseRecords.size();
            // The trailing headers of the records stream belong to the recurring batches.
            int databaseHeaderCount = headerCount - this.formulaStreamCount;
            List headers = new ArrayList();
            int batchIndex = 0;
            for (int index = 0; index < databaseHeaderCount; ++index)
            {
                BatchHeader header = (BatchHeader)this.databaseRecords.get(index);
                header.setName(streamName);
                header.setStorageEntry(entry);
                header.setBatchIndex(batchIndex);
                headers.add(header);
                batchIndex += header.getItemCountValue();
            }
            this.databaseBatches.load(streamName, entry, headers);
            // With exactly one database header, append mode is forced on, so later addRecord calls
            // skip the insertion step.
            if (databaseHeaderCount == 1)
            {
                this.appendMode = true;
            }
            headers.clear();
            // Recurring headers load only when memo fields exist and the memo stream is non-empty,
            // with the fourth header group passed to the recurring store as its ranges.
            if (this.saveDataInfo.getMemoFieldCount() > 0 && this.memoStream.getSize() != 0)
            {
                streamName = this.recordsStream.getStreamName();
                batchIndex = 0;
                this.formulaSpilledRecords.size();
                for (int index = databaseHeaderCount; index < headerCount; ++index)
                {
                    BatchHeader header = (BatchHeader)this.databaseRecords.get(index);
                    header.setName(streamName);
                    header.setStorageEntry(entry);
                    header.setBatchIndex(batchIndex);
                    headers.add(header);
                    batchIndex += header.getItemCountValue();
                }
                this.recurringBatches.setRanges(this.formulaSpilledRecords);
                this.recurringBatches.load(streamName, entry, headers);
                headers.clear();
            }
        }
        // Formula batches load only when the table has formula data and the formula stream is
        // non-empty.
        if (this.saveDataInfo.getValue() > 0 && this.formulaStream.getSize() != 0)
        {
            String streamName = this.formulaStream.getStreamName();
            int headerCount = this.formulaRecords.size();
            List headers = new ArrayList();
            int batchIndex = 0;
            for (int index = 0; index < headerCount; ++index)
            {
                BatchHeader header = (BatchHeader)this.formulaRecords.get(index);
                header.setName(streamName);
                header.setStorageEntry(entry);
                header.setBatchIndex(batchIndex);
                headers.add(header);
                batchIndex += header.getItemCountValue();
            }
            this.formulaBatches.load(streamName, entry, this.formulaRecords);
            // A mismatch is logged and turned into a true result, but loading is not undone; the
            // caller decides what to do.
            if (this.formulaBatches.getRecordCount() != this.recordCount)
            {
                log.error("Formula record count does not match total record count.  Formulas will be invalidated.");
                invalidateFormulas = true;
            }
            if (this.formulaBatches != null && this.formulaBatches.batchCount() != this.databaseBatches.batchCount())
            {
                log.error("Formula batch count does not match database batch count.  Formulas will be invalidated.");
                invalidateFormulas = true;
            }
            return invalidateFormulas;
        }
        return invalidateFormulas;
    }

    EncryptionInfo getEncryption()
    {
        return this.encryption;
    }

    byte[] getDatabaseBytes()
    {
        return this.encryption.databaseKey;
    }

    byte[] getFormulaBytes()
    {
        return this.encryption.formulaKey;
    }

    /**
     * A selector's start is used as the batch index and its current position as the index within
     * that batch.
     */
    public int compareRecords(RowSelector first, RowSelector second) throws SavedDataException
    {
        return this.compareRecordPositions(first.getStart(), first.getCurrent(), second.getStart(), second.getCurrent(), 0);
    }

    /**
     * The two cursor fields are reset on each call, so a cursor obtained from an earlier call no
     * longer stands at its old record.
     */
    public int compareRecordPositions(int firstBatch, int firstIndex, int secondBatch, int secondIndex, int startField) throws SavedDataException
    {
        CrystalAssert.assertTrue(this.sortInfo != null, "The record sort info is null.");
        this.leftCursor = this.createCursorAt(this.leftCursor, firstBatch, firstIndex);
        this.rightCursor = this.createCursorAt(this.rightCursor, secondBatch, secondIndex);
        return this.compareCursors(this.leftCursor, this.rightCursor, startField);
    }

    /**
     * Returns -(k+1) or k+1, where k is the index of the sort field that decided the order, so the
     * sign gives the order and the size names the field. When all sort fields match, physical
     * record numbers decide with -1 or 1, and 0 is returned only when those match too.
     */
    public int compareCursors(FieldKey first, FieldKey second, int startField) throws SavedDataException
    {
        CrystalAssert.assertTrue(this.sortInfo != null, "The record sort info is null.");
        int sortFieldCount = this.sortInfo.size();
        // When starting partway through the list after a shared field, the start steps back one so
        // the shared field is compared again, because its result can move the index.
        if (startField > 0 && this.sortInfo.get(startField - 1).isShared())
        {
            --startField;
        }
        for (int index = startField; index < sortFieldCount; ++index)
        {
            FieldInfo sortField = this.sortInfo.get(index);
            CellValue field = sortField.getFormula();
            try
            {
                // Fields kept in original order, or whose scope is unsortable, take no part in
                // ordering.
                if (sortField.getFormat() == SortOrder.ORIGINAL || field.getFieldScope() == FieldScope.UNSORTABLE)
                {
                    continue;
                }
                Value firstValue = first.readValue(field);
                Value secondValue = second.readValue(field);
                // Descending order is done by swapping the operands rather than negating the
                // result.
                if (sortField.getFormat() == SortOrder.DESCENDING)
                {
                    Value swap = firstValue;
                    firstValue = secondValue;
                    secondValue = swap;
                }
                int result;
                // In ascending order a null sorts before any value, and the swap puts it after in
                // descending order. For example, a null first value at field index 2 gives -3.
                if (firstValue == null && secondValue == null)
                {
                    result = 0;
                }
                else if (firstValue == null)
                {
                    result = -(index + 1);
                }
                else if (secondValue == null)
                {
                    result = (index + 1);
                }
                else
                {
                    CrystalAssert.assertTrue(firstValue.getClass() == secondValue.getClass());
                    ValueComparator comparator = new ValueComparator(this.sortInfo.getComparator(), sortField.getFormatId());
                    result = comparator.compare(firstValue, secondValue);
                    // When a shared grouping field compares equal and its value is not 2, index is
                    // raised here and again by the loop, so the next sort field is skipped.
                    if (sortField.isShared() && result == 0)
                    {
                        CrystalAssert.assertTrue(((FormulaUtil)field).isGroupingFormula());
                        int sharedResult = comparator.compare(firstValue, NumberValue.fromLong(2L));
                        if (sharedResult != 0)
                        {
                            ++index;
                        }
                    }
                }
                if (result < 0)
                {
                    return -(index + 1);
                }
                if (result > 0)
                {
                    return (index + 1);
                }
            }
            catch (FormatException e)
            {
                log.warn((new StringBuffer()).append("Failed to fetch a value for field ").append(field.getText()).append(" when comparing records.").toString(), e);
                throw new SavedDataException(e);
            }
        }
        // Both cursors must be FieldValueCalculator instances; their counts act as physical record
        // numbers so that ties still get a strict order.
        int firstNumber = ((FieldValueCalculator)first).getCount();
        int secondNumber = ((FieldValueCalculator)second).getCount();
        if (firstNumber < secondNumber)
        {
            return -1;
        }
        if (firstNumber > secondNumber)
        {
            return 1;
        }
        log.error("Two records have the same physical record number.");
        return 0;
    }

    /**
     * Only calculators created after this call see the new flags, because an existing calculator
     * is reset rather than rebuilt.
     */
    public void setSortFlags(boolean sortAscending, boolean sortDescending)
    {
        this.sortAscending = sortAscending;
        this.sortDescending = sortDescending;
    }
}
