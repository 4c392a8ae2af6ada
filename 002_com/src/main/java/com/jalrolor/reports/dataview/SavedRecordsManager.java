/*
 * Keeps a report's saved records in up to three batch managers (database, formula and recurring)
 * that are built from the field store's layout. storeFieldValues fills them one record at a time.
 * SavedRecordRow cursors read them back, and compareRecordsAt orders records by the sorter's keys
 * with the record number as the last key. saveRecords writes a fixed run of sections (sort count;
 * lengths, flags and stream info; sort infos; memo manager data; an empty closing section) and
 * copies or writes the batch data into streams in the context's directory. loadRecords reads that
 * same run back, checks it against the current field store, rebuilds the managers and hands the
 * stored record infos to them.
 */
package com.jalrolor.reports.dataview;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.dataengine.DataEngineResources;
import com.jalrolor.reports.dataengine.ReportException;
import com.jalrolor.reports.dataengine.dataview.BatchLayout.ValueSlot;
import com.jalrolor.reports.dataengine.dataview.RecordLayoutInfo.RecordValueSet;
import com.jalrolor.reports.dataengine.dataview.RecordLayoutInfo.RecordValueSet.RecordValue;
import com.jalrolor.reports.dataengine.dataview.RecordLayoutInfo.ReportInfo;
import com.jalrolor.reports.dataengine.dataview.SortKeys.SortKey;
import com.jalrolor.reports.dataengine.records.FieldEntry;
import com.jalrolor.reports.dataengine.records.FieldReference;
import com.jalrolor.reports.records.FieldStore;
import com.jalrolor.reports.print.Kind;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.print.io.DataHeader;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.storage.DataStore;
import com.jalrolor.reports.print.streams.StreamCopier;
import com.jalrolor.reports.print.streams.StreamFactory;
import com.jalrolor.reports.print.streams.StreamInfo;
import com.jalrolor.reports.print.streams.StreamRef;
import com.jalrolor.reports.print.streams.StreamSession;
import com.jalrolor.reports.valuecodec.ValueComparator;
import com.jalrolor.reports.crosstab.CrosstabValueException;
import com.jalrolor.reports.crosstab.DataFieldDef;
import com.jalrolor.reports.crosstab.FieldConstants;
import com.jalrolor.reports.crosstab.FieldManager;
import com.jalrolor.reports.crosstab.FormulaField2;
import com.jalrolor.reports.crosstab.FormulaFieldDef;
import com.jalrolor.reports.crosstab.ParameterFieldProvider;
import com.jalrolor.reports.crosstab.PercentageSpec;
import com.jalrolor.reports.crosstab.RecordRow;
import com.jalrolor.reports.crosstab.SaveContext;
import com.jalrolor.reports.crosstab.SavedDataState;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.ValueSizes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/*
 * Keeps the saved records of a report in database, formula and recurring
 * batches and stores them to / loads them from the saved data streams.
 */
public class SavedRecordsManager {
    /**
     * Shared by every instance for the info, debug and error messages of the load, save, fetch and
     * compare paths.
     */
    static private final Logger logger = Logger
            .getLogger("com.jalrolor.reports.A.C.Z");

    /**
     * Passed to configure() on the database and formula managers by both initBatchManagers and
     * initEmptyBatchManagers.
     */
    static private final int DEFAULT_BATCH_SIZE = 1000;
    static private final int DEFAULT_MEMO_BATCH_SIZE = 1000;

    /**
     * Assigned to the StreamInfo fields by initStreams; the spilled-field and memo names are also
     * handed to the batch managers that initBatchManagers builds.
     */
    static private final String SAVED_RECORDS_STREAM_NAME = "SavedRecordsStream";
    static private final String MEMO_VALUES_STREAM_NAME = "MemoValuesStream";
    static private final String FORMULA_RECORDS_STREAM_NAME = "FormulaRecordsStream";
    static private final String INDEX_STREAM_NAME = "IndexStream";
    static private final String DATABASE_SPILLED_FIELDS_NAME = "DatabaseSpilledFields";
    static private final String FORMULA_SPILLED_FIELDS_NAME = "FormulaSpilledFields";

    /**
     * STREAM_VERSION_2304 is the version given to the four main streams; the database record
     * stream must carry exactly this version on save and load, and the memo, formula and index
     * streams may not exceed it. STREAM_VERSION_2048_A is given to the two spilled-field streams.
     */
    static private final int STREAM_VERSION_1792_A = 1792;
    static private final int STREAM_VERSION_2048_A = 2048;
    static private final int STREAM_VERSION_2304 = 2304;

    static private final int STREAM_VERSION_1792_B = 1792;
    static private final int STREAM_VERSION_2048_B = 2048;
    static private final int STREAM_VERSION_2304_B = 2304;

    static private final int STREAM_VERSION_1792_C = 1792;
    static private final int STREAM_VERSION_2048_C = 2048;
    static private final int STREAM_VERSION_2304_C = 2304;

    static private final int STREAM_VERSION_1792_D = 1792;
    static private final int STREAM_VERSION_2048_D = 2048;
    static private final int STREAM_VERSION_2304_D = 2304;

    static private final int STREAM_VERSION_2048_E = 2048;

    static private final int STREAM_VERSION_2048_F = 2048;

    /**
     * Built by initBatchManagers or initEmptyBatchManagers. formulaBatches stays null while the
     * formula length is zero, and recurringBatches stays null while there are no extra fields;
     * wherever one manager is chosen, databaseBatches is tried before formulaBatches.
     */
    private BatchManager formulaBatches;
    private BatchManager databaseBatches;
    private RecurringBatchManager recurringBatches;
    /**
     * Raised by storeFieldValues only when countRecord is set, and carried through section 45 of
     * the saved data.
     */
    private int recordCount;

    /**
     * Only read from and written back to section 45, so it survives a load/save round trip
     * unchanged.
     */
    private int savedVersion;

    /** Field store */
    private final FieldStore fieldStore;

    /** Stream factory */
    private final StreamFactory streamFactory;

    /** Record sort information */
    private RecordSorter recordSorter = new RecordSorter();

    /** Records in order flag */
    private boolean recordsOrdered = true;

    /** Formulas present flag */
    private boolean formulasPresent;

    /** Data cached flag */
    private boolean dataCached = true;

    /** Flushed flag */
    private boolean flushed;

    /** Sort state flag */
    private boolean recordSortFlag;

    /**
     * Only carried through the stream info, read by readStreamInfo and written by writeStreamInfo.
     */
    private boolean hasSavedIndex;

    /**
     * RecordInfo list
     *  
     */

    private List databaseRecordInfos = new ArrayList(0);

    /**
     * The four RecordInfo lists are written in the order database, formula, database memo, memo
     * record, each count as a short ahead of its entries; saveBatchStream refills or shifts these
     * lists whenever stream data is written or copied.
     */
    private List formulaRecordInfos = new ArrayList(0);

    /**
     * Only cleared, read and written with the stream info here; no save or load step builds it.
     */
    private List databaseMemoInfos = new ArrayList(0);

    /**
     * Filled by recurringBatches.writeMemoRecords. In writeBatchRecords its size tells how many
     * trailing entries of databaseRecordInfos belong to memo records rather than database records.
     */
    private List memoRecordInfos = new ArrayList(0);

    /**
     * StreamInfo of the Saved Records Stream
     */

    private StreamInfo databaseRecordStream = new StreamInfo();

    /**
     * Its name is handed to the recurring batch manager as that manager's stream name, and it is
     * saved only when recurringBatches exists.
     */
    private StreamInfo memoValuesStream = new StreamInfo();

    /**
     * StreamInfo of recurring formula values
     */

    private StreamInfo formulaRecordsStream = new StreamInfo();

    /**
     * StreamInfo of the Saved Records Index Values
     */

    private StreamInfo indexStream = new StreamInfo();

    /**
     * StreamInfo of the spilled database fields
     */
    private StreamInfo databaseSpilledFields = new StreamInfo();

    /**
     * StreamInfo of the spilled formula fields
     */

    private StreamInfo formulaSpilledFields = new StreamInfo();

    /**
     * Storage directory - shared by streams
     */

    private DirectoryEntry storageDirectory = null;

    /**
     * recurring formula limit
     */
    private int recurringLimit;

    /**
     * recurring formula record count
     */

    private int recurringRecordCount;

    /**
     * data store
     */

    private DataStore dataStore;
    
    /**
     * memoryOnly and temporary are passed to every SavedRecordRow that positionAt creates;
     * setOptions changes them only for rows created afterwards.
     */
    private boolean memoryOnly = false;
    
    private boolean temporary = false;

    /**
     * The two rows are reused by compareRecordPositions, so each comparison moves existing cursors
     * instead of allocating new ones; each call overwrites what the previous call positioned.
     */
    private RecordRow firstRecordPos = null;

    private RecordRow secondRecordPos = null;

    /**
     * Handed to positionAt by fetchFieldValues. As long as it is not a SavedRecordRow, each fetch
     * builds a fresh row.
     */
    private RecordRow currentCursor = null;

    /**
     * Created in the constructor. It writes and reads its own data right after the sort infos in
     * the saved-records section sequence.
     */
    private MemoManager memoManager;

    public SavedRecordsManager(SaveContext context,  DataStore dataStore, FieldStore fields,
            StreamFactory streamFactory, boolean memoryOnly, boolean temporary, DirectoryEntry directory) {
        this.dataStore = dataStore;
        this.fieldStore = fields;
        this.streamFactory = streamFactory;
        this.memoryOnly = memoryOnly;
        this.temporary = temporary;
        this.storageDirectory = directory;
        initStreams();
        // initMemoManager passes storageDirectory on, so the directory has to be assigned before
        // this call; the memo manager keeps the value it receives here.
        initMemoManager(context);
    }
    
    /**
     * Gives each StreamInfo the name and version that writeStreamInfo checks and readStreamInfo
     * compares against. The spilled-field streams get the lower version.
     */
    private void initStreams() {
        // Stream info initialization
        databaseRecordStream.setVersion(STREAM_VERSION_2304);
        databaseRecordStream.setName(SAVED_RECORDS_STREAM_NAME);

        memoValuesStream.setVersion(STREAM_VERSION_2304);
        memoValuesStream.setName(MEMO_VALUES_STREAM_NAME);

        formulaRecordsStream.setVersion(STREAM_VERSION_2304);
        formulaRecordsStream.setName(FORMULA_RECORDS_STREAM_NAME);

        indexStream.setVersion(STREAM_VERSION_2304);
        indexStream.setName(INDEX_STREAM_NAME);

        databaseSpilledFields.setVersion(STREAM_VERSION_2048_A);
        databaseSpilledFields.setName(DATABASE_SPILLED_FIELDS_NAME);

        formulaSpilledFields.setVersion(STREAM_VERSION_2048_A);
        formulaSpilledFields.setName(FORMULA_SPILLED_FIELDS_NAME);
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Counts batches from the database manager when it exists, otherwise from the formula manager,
     * and returns 0 before any manager has been built.
     */
    protected int getBatchCount() {
        if (databaseBatches != null)
            return databaseBatches.getBatchCount();
        else if (formulaBatches != null)
            return formulaBatches.getBatchCount();
        else
            return 0;
    }

    /**
     * Follows the same precedence as getBatchCount, so the batch index must refer to the database
     * manager's batches whenever that manager exists.
     */
    protected int getBatchRecordCount(int batch) {
        if (databaseBatches != null)
            return databaseBatches.getBatchRecordCount(batch);
        else if (formulaBatches != null)
            return formulaBatches.getBatchRecordCount(batch);
        else
            return 0;
    }

    /**
     * The DataFieldDef/FormulaField2 test runs first, so a FormulaField2 never reaches the
     * FormulaFieldDef branch. Recurring fields and recurring summaries go to the recurring
     * manager; any other field type raises InvalidFieldDefinitionType.
     */
    private BatchManagerBase selectBatchManager(BaseFieldDef field) throws ReportException {
        if (field instanceof DataFieldDef || field instanceof FormulaField2) {
            if (field.isRecurring() || field.isRecurringSummary())
                return recurringBatches;
            else
                return databaseBatches;
        } else if (field instanceof FormulaFieldDef) {
            return formulaBatches;
        } else {
            throw new ReportException(DataEngineResources.getInstance(), "InvalidFieldDefinitionType");
        }
    }

    /**
     * Positions the given record row at the given record, creating a new row
     * if it is not a saved record row.
     * 
     * @param index
     *            position, 0 .. record count
     */
    public RecordRow positionAt(RecordRow recordRow, int index)
            throws ReportException {
        // An existing SavedRecordRow is only moved to the new index and keeps the managers it was
        // built with; any other row, including null, is replaced by a new row bound to the current
        // three managers.
        if (recordRow instanceof SavedRecordRow) {
            ((SavedRecordRow) recordRow).setIndex(index);
            return recordRow;
        }

        return new SavedRecordRow(index,  fieldStore, memoryOnly, temporary, databaseBatches, formulaBatches, recurringBatches);
    }

    /*
     * Position according to specified batch + index
     */

    private RecordRow positionAtBatch(RecordRow recordRow, int batch, int index)
            throws ReportException {
        // Turns a (batch, index-in-batch) pair into an absolute record position through locate()
        // on the database manager, or on the formula manager when there is none, and then reuses
        // or creates a row at that position.
        int position;
        if (databaseBatches != null)
            position = databaseBatches.locate(batch, index);
        else if (formulaBatches != null)
            position = formulaBatches.locate(batch, index);
        else
            throw new ReportException(DataEngineResources.getInstance(), "No database or formula batch "
                    + "managers");
        return positionAt(recordRow, position);
    }

    /**
     * Returns the position of the first record of the given batch.
     */

    int getBatchStart(int index) {
        // locate(index, 0) takes the parameter as a batch number and returns the absolute position
        // of that batch's first record.
        int batch;

        if (databaseBatches != null) {
            batch = databaseBatches.locate(index, 0);
        } else if (formulaBatches != null) {
            batch = formulaBatches.locate(index, 0);
        } else {
            throw new IllegalStateException(
                    "Database batch manager or formula batch manager should exist.");
        }

        return batch;
    }

    /**
     * Collects the definitions behind each FieldReference into target, skipping entries whose
     * definition is null.
     */
    private static void collectFields(Collection fields, List target) {
        Iterator itor = fields.iterator();

        while (itor.hasNext()) {
            FieldReference item = (FieldReference) itor.next();

            BaseFieldDef field = item.getField();

            if (field != null) {
                target.add(field);
            }
        }
    }

    /**
     * Fill record values into this value set.
     */

    public void fillBatchValues(RecordValueSet values, int batch) {
        int i;

        // databaseBatches must exist and batch must be a valid index. The formula batch is taken
        // at the same index, which relies on both managers keeping their batches aligned.
        Batch databaseBatch = (Batch) databaseBatches.batches.get(batch);

        Batch formulaBatch = (formulaBatches != null && formulaBatches
                .getBatchCount() != 0) ? (Batch) formulaBatches.batches
                .get(batch) : null;

        // The record count from the batch header is also passed to locateField, which uses it to
        // work out each field's slot start and size within the batch.
        values.primaryCount = databaseBatch.getHeader().getRecordCount();
        values.primaryLength = databaseBatch.getHeader().getRecordLength();
        values.primaryValues = new RecordValue[fieldStore.getDataFields().size()];

        i = 0;

        Collection dataFields = fieldStore.getDataFields();

        for (Iterator itor = dataFields.iterator(); itor.hasNext(); i++) {
            FieldEntry entry = (FieldEntry) itor.next();

            // The loop counter i tracks the position in the field store's data-field order, so
            // primaryValues lines up with that collection.
            ValueSlot slot = databaseBatch.locateField(entry,  values.primaryCount);

            RecordValue value = new RecordValue();

            value.offset = entry.getOffset();
            value.size = slot.size;
            value.start = slot.start;
            value.length = entry.getLength();

            values.primaryValues[i] = value;
        }

        // With no formula batch, the secondary count, length and values stay as the caller left
        // them.
        if (formulaBatch != null) {
            values.secondaryCount = formulaBatch.getHeader().getRecordCount();
            values.secondaryLength = formulaBatch.getHeader().getRecordLength();
            values.secondaryValues = new RecordValue[fieldStore
                    .getFormulaFields().size()];
        }

        i = 0;

        Collection formulaFields = fieldStore.getFormulaFields();

        // Testing formulaBatch in the loop condition keeps this loop from running when there is no
        // formula batch, since secondaryValues was never allocated in that case.
        for (Iterator itor = formulaFields.iterator(); formulaBatch != null && itor.hasNext(); i++) {
            FieldEntry entry = (FieldEntry) itor.next();

            ValueSlot slot = formulaBatch.locateField(entry,  values.secondaryCount);

            RecordValue value = new RecordValue();

            value.offset = entry.getOffset();
            value.size = slot.size;
            value.start = slot.start;
            value.length = entry.getLength();

            values.secondaryValues[i] = value;
        }
    }

    /**
     * databaseBatches must exist. fieldDefinitions is appended to and not cleared, in the order
     * data, formula, summary, special, SQL expression and unbound fields.
     */
    void fillReportInfo(ReportInfo info) {
        info.recordCount = getRecordCount();
        info.batchCount = getBatchCount();
        info.sortFlag = recordSortFlag;
        info.recordsOrdered = recordsOrdered;
        info.primaryLength = databaseBatches.getTotalLength();
        info.secondaryLength = formulaBatches == null ? 0 : formulaBatches
                .getTotalLength();

        Collection dataFields = fieldStore.getDataFields();

        info.dataFields = new FieldEntry[dataFields.size()];

        int i = 0;

        for (Iterator itor = dataFields.iterator(); itor.hasNext(); i++) {
            FieldEntry field = (FieldEntry) itor.next();

            info.dataFields[i] = field;
        }

        Collection formulaFields = fieldStore.getFormulaFields();

        info.formulaFields = new FieldEntry[formulaFields.size()];

        i = 0;

        for (Iterator itor = formulaFields.iterator(); itor.hasNext(); i++) {
            FieldEntry field = (FieldEntry) itor.next();

            info.formulaFields[i] = field;
        }

        collectFields(fieldStore.getDataFields(), info.fieldDefinitions);
        collectFields(fieldStore.getFormulaFields(), info.fieldDefinitions);
        collectFields(fieldStore.getSummaryFields(), info.fieldDefinitions);
        collectFields(fieldStore.getSpecialFields(), info.fieldDefinitions);
        collectFields(fieldStore.getSqlExpressionFields(),
                info.fieldDefinitions);
        collectFields(fieldStore.getUnboundFields(), info.fieldDefinitions);
    }

    public RecordPosition getRecordPosition(int record) {
        if (databaseBatches != null) {
            return databaseBatches.getPosition(record);
        } else if (formulaBatches != null) {
            return formulaBatches.getPosition(record);
        } else if (recurringBatches != null) {
            return recurringBatches.getPosition(record);
        } else {
            throw new IllegalStateException(
                    "Can not get the record position when there are no recurring batches");
        }
    }

    /**
     * Fetch field values from this field store
     * 
     * @param record
     *            0-based index of the record to fetch [in]
     * @param fields
     *            field definitions to locate [in]
     * @param values
     *            values to fetch [out]
     */

    public void fetchFieldValues(int record, List fields, List values)
            throws ReportException {
        // values ends up with exactly one entry per field, in the same order as fields;
        // ensureCapacity is applied only when the list is an ArrayList.
        int count = fields.size();

        values.clear();

        if (values instanceof ArrayList)
            ((ArrayList) values).ensureCapacity(count);

        try {
            // Positions a row at the requested record once; every field value is then read from
            // that same row.
            RecordRow cursor = positionAt(currentCursor, record);

            for (int i = 0; i < count; i++) {
                BaseFieldDef field = (BaseFieldDef) fields.get(i);

                values.add(cursor.getValue(field));
            }

        } catch (CrosstabValueException xh) {
            // A CrosstabValueException raised while reading any field is logged and rethrown
            // wrapped in a ReportException, which leaves values partly filled.
            logger.error("Failed to fetch field values.");

            throw new ReportException(xh);
        }
    }

    /**
     * Notify this store we are sorted
     */

    public void setSortState(List sortInfo, boolean recordsOrdered,
            RecordSorter sorter) throws ReportException {
        // Clears formulasPresent and installs the new sorter; compareRecordsAt and the next save
        // use the sorter and order flag set here.
        formulasPresent = false;
        this.recordsOrdered = recordsOrdered;
        recordSorter = sorter;
    }

    /**
     * Notify this store we must restore an inner state (passes in info).
     */

    void restoreState(SavedDataState.Info info) {
        // Both flags are set before the managers are rebuilt, because initEmptyBatchManagers
        // passes isRecordsOrdered() and recordSortFlag to the new managers.
        recordsOrdered = info.recordsOrdered;
        recordSortFlag = info.sortFlag;

        // Replaces any existing managers with empty ones before the provider state is applied to
        // them.
        initEmptyBatchManagers();

        if (databaseBatches != null)
            databaseBatches.applyState(info.provider);

        if (formulaBatches != null)
            formulaBatches.applyState(info.provider);
    }

    /**
     * Append these values to my store
     * 
     * @param fields
     *            fields of the values
     * @param values
     *            values to store
     * @param adjustBoundary
     *            adjust the batch boundary when records are not ordered
     * @param countRecord
     *            increment the record count
     * @param skipSubrecords
     *            skip the subrecord values
     */

    public void storeFieldValues(List fields, List values, boolean adjustBoundary,
            boolean countRecord, boolean skipSubrecords) throws ReportException {
        int i;

        // Builds empty managers on the first store, so storing records works without a prior load
        // or restoreState.
        if (databaseBatches == null)
            initEmptyBatchManagers();

        int fieldCount = fields.size();

        int subrecordCount = fieldStore.getSubrecordCount();

        // values must hold one entry per field plus one per subrecord, or exactly one per field
        // when skipSubrecords is set. For example, 3 fields and 2 subrecords need 5 values, or 3
        // values when subrecords are skipped.
        CrystalAssert.check(fieldCount + subrecordCount == values.size()
                || (fieldCount == values.size() && skipSubrecords),
                "The number of fields != the number of values.");

        // Each manager is prepared once per stored record, at the first field routed to it,
        // however many fields it then receives.
        boolean dbPrepared = false;
        boolean fPrepared = false;
        boolean rPrepared = false;

        for (i = 0; i < fieldCount; i++) {
            BaseFieldDef field = (BaseFieldDef) fields.get(i);

            // A null placeholder still uses up its value index, so the value at the same index is
            // skipped along with it.
            if (field == null) {
                // skip blank field placeholder
                continue;
            }

            BatchManagerBase manager = selectBatchManager(field);

            FieldEntry entry = fieldStore.getItem(field);

            if (manager == databaseBatches && !dbPrepared) {
                manager.prepare();
                dbPrepared = true;
            } else if (manager == formulaBatches && !fPrepared) {
                manager.prepare();
                fPrepared = true;
            } else if (manager == recurringBatches && !rPrepared) {
                manager.prepare();
                rPrepared = true;
            }

            manager.setValue(entry, (CrystalValue) values.get(i));
        }

        // Subrecord values follow the field values and always go to the formula manager. With 3
        // fields, subrecord 0 takes values.get(3).
        if (!skipSubrecords && subrecordCount > 0) {
            BatchManagerBase manager = formulaBatches;

            if (!fPrepared) {
                manager.prepare();
                fPrepared = true;
            }

            for (i = 0; i < subrecordCount; i++) {
                int index = i + fieldCount;

                manager.setValue(fieldStore.getSubrecord(i),
                        (CrystalValue) values.get(index));
            }
        }

        // countRecord lets a caller spread one logical record over several calls and count it only
        // once.
        if (countRecord)
            recordCount++;

        // Only unordered input needs the newest record moved into place inside its batch.
        if (adjustBoundary && !recordsOrdered)
            adjustBatchBoundary();
    }

    /**
     * Moves the boundary of the current batch manager
     */

    private void adjustBatchBoundary() throws ReportException {
        // Works on the last database batch; end is the record just appended to it.
        int batch = databaseBatches.getBatchCount() - 1;

        int size = databaseBatches.getBatchRecordCount(batch);

        int end = size - 1;

        // A batch holding a single record has nothing to order against.
        if (size == 1)
            return;

        // If the new record is not smaller than its predecessor it is already in place, and the
        // search below is skipped.
        if (compareRecordPositions(batch, end, batch, end - 1, 0) >= 0)
            return;

        // Binary search over records 0 .. end-1 for the first record greater than the new one;
        // equal records send the search right, so the new record goes after them.
        // compareRecordPositions returns ±(1 + deciding key index), so left and right keep that
        // key index at the two bounds, and guard, their minimum, is the key index at which later
        // comparisons start.
        int offset = 0;
        int last = end - 1;
        int mid = (offset + last) / 2;
        int left = 0;
        int right = 0;
        int guard = 0;

        int pos;

        // For example, with end 5 the search starts with offset 0, last 4 and mid 2. If record 2
        // is greater, last becomes 2 and mid 1. The loop stops when offset equals last, and mid
        // then equals both.
        while (offset < last) {
            if ((pos = compareRecordPositions(batch, end, batch, mid, guard)) == 0) {
                offset = mid + 1;
                mid = (offset + last) / 2;
            } else if (pos < 0) {
                last = mid;
                mid = (offset + last) / 2;
                left = -pos - 1;
            } else {
                offset = mid + 1;
                mid = (offset + last) / 2;
                right = pos - 1;
            }
            
            guard = Math.min(left, right);
        }

        // Both managers move the same boundary so the formula batch stays aligned with the
        // database batch. With a batch of two records the loop never runs and the boundary is 0.
        databaseBatches.moveBoundary(batch, mid);

        if (formulaBatches != null)
            formulaBatches.moveBoundary(batch, mid);
    }

    /**
     * Returns true if this record set has been flushed.
     */

    public boolean isFlushed() {
        return flushed;
    }

    /**
     * Flush this store
     */
    public void flush() {
        // flushed is set before the managers finish and is saved as one of the section-45 flags.
        flushed = true;

        if (databaseBatches != null)
            databaseBatches.finish();

        if (formulaBatches != null)
            formulaBatches.finish();

        if (recurringBatches != null)
            recurringBatches.finish();
    }

    boolean isRecordsOrdered() {
        return recordsOrdered;
    }

    /**
     * Save data state
     * 
     * @param writer
     *            data writer [in]
     */

    public void saveRecords(DataWriter writer, SaveContext context)
            throws SerializationException {
        writeSavedRecords(writer, context);
    }

    /**
     * Load data state
     * 
     * @param reader
     *            data reader [in]
     */

    public void loadRecords(DataReader reader, FieldManager ec,
            SaveContext context) throws SerializationException {
        readSavedRecords(reader, ec, context);
    }

    private void writeSavedRecords(DataWriter writer, SaveContext context)
            throws SerializationException {
        context.getStreamSession();

        ParameterFieldProvider provider = context.getParameters();

        // Section 44 holds only the number of sort infos, as a short.
        writer.beginSection(44, 1793, 1);

        int count = recordSorter.getCount();

        writer.writeShort(count);

        writer.endSection();

        int prec = fieldStore.getRecordLength();

        int frec = fieldStore.getFormulaLength();

        int memos = fieldStore.getExtraFieldCount();

        // When both record lengths fit in 16 bits, section 45 is written with version 1793 and
        // short lengths; otherwise it uses 1794 with int lengths. For example, a database length
        // of 70000 forces ints, and readSavedRecords chooses the width by the header version.
        boolean v2 = (prec <= 0xffff && frec <= 0xffff);

        if (v2)
            writer.beginSection(45, 1793, 2);
        else
            writer.beginSection(45, 1794, 2);

        if (v2) {
            writer.writeShort(prec);
        } else
            writer.writeInt(prec);

        writer.writeShort(memos);

        if (v2)
            writer.writeShort(frec);
        else
            writer.writeInt(frec);

        // These values and the five flags must keep this order, because readSavedRecords reads
        // them back field by field.
        writer.writeInt(recordCount);

        writer.writeBoolean(recordsOrdered);
        writer.writeBoolean(formulasPresent);
        writer.writeBoolean(dataCached);
        writer.writeBoolean(flushed);
        writer.writeBoolean(recordSortFlag);

        writer.writeShort(savedVersion);

        try {
            // Stream copying runs inside section 45 so that the stream info it writes becomes part
            // of that section. IOException and ReportException are both turned into
            // SerializationException.
            saveStreams(context, writer);
        } catch (IOException xh) {
            throw new SerializationException(xh);
        } catch (ReportException xh) {
            throw new SerializationException(xh);
        }

        writer.endSection();

        // The sort infos are written after section 45 closes, one per sorter entry, using the
        // provider's value sink.
        for (int i = 0; i < count; i++) {
            SortInfo info = recordSorter.getSortInfo(i);

            info.writeTo(writer, provider.getValueSink());
        }

        memoManager.writeTo(writer, context);

        // An empty section 46 closes the sequence; readSavedRecords reads it only when the memo
        // manager reports more data.
        writer.beginSection(46, 1793, 0);

        writer.endSection();

        // when not restoring, the streams now live in the context's directory

        if (!context.isRestoring()) {
            CrystalAssert.check(storageDirectory != context.getDirectory());
            storageDirectory = context.getDirectory();
        }
    }

    private void readSavedRecords(DataReader reader, FieldManager ec,
            SaveContext context) throws SerializationException {

        if (logger.isInfoEnabled())
            logger.info("Loading saved records.");

        // Section 44 must carry version 1793, otherwise loading stops with
        // InvalidSavedDataVersion.
        DataHeader header = reader.beginSection(44, 1793, 2);

        if (logger.isDebugEnabled())
            logger.debug("Saved data schema: " + header.version);

        if (header.version != 1793)
            throw new SerializationException(DataEngineResources.getInstance(),
                    "InvalidSavedDataVersion");

        int rcount = reader.readShort();

        reader.endSection();

        header = reader.beginSection(45, 1794, 2);

        // These defaults are always overwritten; the header version only decides whether the
        // lengths are read as shorts (1793) or ints.
        int prec = 4;

        int memos = 0;

        int frec = 4;

        if (header.version == 1793)
            prec = reader.readShort();
        else
            prec = reader.readInt();

        memos = reader.readShort();

        if (header.version == 1793)
            frec = reader.readShort();
        else
            frec = reader.readInt();

        // The saved lengths and memo count must match the current field store before any record
        // state is taken over; a mismatch throws and leaves the saved data unused.
        validateReportState(prec, frec, memos);

        recordCount = reader.readInt();

        recordsOrdered = reader.readBoolean();
        formulasPresent = reader.readBoolean();
        dataCached = reader.readBoolean();
        flushed = reader.readBoolean();
        recordSortFlag = reader.readBoolean();

        savedVersion = reader.readShort();

        // The streams are bound to the directory held before this load; storageDirectory switches
        // to the context's directory only after the memo data has been read.
        readStreamInfo(reader, context);

        reader.endSection();

        // The managers are built only now, because they need the recordsOrdered and recordSortFlag
        // values and the stream names read above.
        initBatchManagers();

        for (int i = 0; i < rcount; i++) {
            SortInfo info = new SortInfo();

            info.readFrom(reader, ec);

            recordSorter.addSortInfo(info);
        }

        // The memo manager reports whether a closing section 46 follows its data.
        boolean more = memoManager.readFrom(reader, context);

        if (more) {
            reader.beginSection(46, 1794, 2);

            reader.endSection();
        }
        
        storageDirectory = context.getDirectory();

        // Hands the loaded RecordInfo lists to the rebuilt managers so records can be read from
        // the streams in the new directory.
        writeBatchRecords(storageDirectory);
    }

    /**
     * Compares the saved database length, formula length and memo count with the current field
     * store. Every mismatch goes into one error message before the exception is thrown. For
     * example, a saved length of 120 against a current 128 reports only that pair.
     */
    private void validateReportState(int pDataLength, int formulaLength,
            int memoCount) throws SerializationException {
        int prec = fieldStore.getRecordLength();
        int frec = fieldStore.getFormulaLength();
        int memos = fieldStore.getExtraFieldCount();

        if (prec == pDataLength && frec == formulaLength
                && memos == memoCount)
            return; // everything is in sync

        StringBuilder bldr = new StringBuilder();

        bldr
                .append("The report state has values that are out of sync with equivalent values in the saved data.");

        if (prec != pDataLength) {
            bldr.append(" The report state's database record length (");
            bldr.append(Integer.toString(prec));
            bldr
                    .append(") != the saved data's database record length (");
            bldr.append(Integer.toString(pDataLength));
            bldr.append(").");
        }

        if (frec != formulaLength) {
            bldr
                    .append(" The report state's recurring formula record length (");
            bldr.append(Integer.toString(frec));
            bldr.append(") != the saved data's recurring formula record "
                    + "length (");
            bldr.append(Integer.toString(formulaLength));
            bldr.append(").");
        }

        if (memos != memoCount) {
            bldr
                    .append(" The report state's number of database memos (");
            bldr.append(Integer.toString(memos));
            bldr.append(") != the saved data's number of "
                    + "database memos (");
            bldr.append(Integer.toString(memoCount));
            bldr.append(").");
        }

        bldr.append(" Throwing the saved data out.");

        logger.error(bldr);
        throw new SerializationException(DataEngineResources.getInstance(),
                "ReportStateInconsistentWithSavedData");
    }

    /**
     * Writes the stream info in a fixed order: size and version of the four main streams, the
     * index flag, offset pairs, recurring counts, the four RecordInfo lists, then the two
     * spilled-field streams. readStreamInfo consumes the same sequence.
     */
    private void writeStreamInfo(DataWriter writer)
            throws SerializationException {
        if (logger.isInfoEnabled())
            logger.info("Storing saved records stream info.");

        int size = databaseRecordStream.getSize();

        int version = databaseRecordStream.getVersion();

        // The database record stream must carry exactly the current version, while the other
        // streams only need to be no newer.
        CrystalAssert.check(version == STREAM_VERSION_2304);

        writer.writeInt(size);
        writer.writeShort(version);

        size = memoValuesStream.getSize();

        version = memoValuesStream.getVersion();

        CrystalAssert.check(version <= STREAM_VERSION_2304);

        writer.writeInt(size);
        writer.writeShort(version);

        size = formulaRecordsStream.getSize();

        version = formulaRecordsStream.getVersion();

        CrystalAssert.check(version <= STREAM_VERSION_2304);

        writer.writeInt(size);
        writer.writeShort(version);

        size = indexStream.getSize();

        version = indexStream.getVersion();

        CrystalAssert.check(version <= STREAM_VERSION_2304);

        writer.writeInt(size);
        writer.writeShort(version);

        writer.writeBoolean(hasSavedIndex);

        int pri = databaseRecordStream.getFirstOffset();
        int pri2 = databaseRecordStream.getSecondOffset();
        writer.writeInt(pri);
        writer.writeInt(pri2);

        pri = formulaRecordsStream.getFirstOffset();
        pri2 = formulaRecordsStream.getSecondOffset();
        writer.writeInt(pri);
        writer.writeInt(pri2);

        pri = indexStream.getFirstOffset();
        pri2 = indexStream.getSecondOffset();
        writer.writeInt(pri);
        writer.writeInt(pri2);

        pri = memoValuesStream.getFirstOffset();
        pri2 = memoValuesStream.getSecondOffset();
        writer.writeInt(pri);
        writer.writeInt(pri2);

        // The recurring limit and count sit between the offset pairs and the record infos,
        // matching the optional reads in readStreamInfo.
        writer.writeInt(recurringLimit);
        writer.writeInt(recurringRecordCount);

        // record info

        int r1 = databaseRecordInfos.size();
        int r2 = formulaRecordInfos.size();
        int r3 = databaseMemoInfos.size();
        int r4 = memoRecordInfos.size();

        // All four counts are written ahead of the entries so the reader can size each list before
        // reading it.
        writer.writeShort(r1);
        writer.writeShort(r2);
        writer.writeShort(r3);
        writer.writeShort(r4);

        for (int i = 0; i < r1; i++) {
            RecordInfo info = (RecordInfo) databaseRecordInfos.get(i);
            info.write(writer);
        }

        for (int i = 0; i < r2; i++) {
            RecordInfo info = (RecordInfo) formulaRecordInfos.get(i);
            info.write(writer);
        }
        for (int i = 0; i < r3; i++) {
            RecordInfo info = (RecordInfo) databaseMemoInfos.get(i);
            info.write(writer);
        }

        for (int i = 0; i < r4; i++) {
            RecordInfo info = (RecordInfo) memoRecordInfos.get(i);
            info.write(writer);
        }

        // The spilled-field streams go last, each as size, version and two offsets.
        int i1 = databaseSpilledFields.getSize();
        int i2 = databaseSpilledFields.getVersion();
        int i3 = databaseSpilledFields.getFirstOffset();
        int i4 = databaseSpilledFields.getSecondOffset();

        writer.writeInt(i1);
        writer.writeShort(i2);

        writer.writeInt(i3);
        writer.writeInt(i4);

        i1 = formulaSpilledFields.getSize();
        i2 = formulaSpilledFields.getVersion();
        i3 = formulaSpilledFields.getFirstOffset();
        i4 = formulaSpilledFields.getSecondOffset();

        writer.writeInt(i1);
        writer.writeShort(i2);

        writer.writeInt(i3);
        writer.writeInt(i4);
    }

    /**
     * Reads the stream info back into the StreamInfo fields and reserves each stream's first
     * offset with the context. The version checks run after the reservation, so a rejected stream
     * has already been reserved.
     */
    private void readStreamInfo(DataReader reader, SaveContext context)
            throws SerializationException {
        if (logger.isInfoEnabled())
            logger.info("Loading saved records stream info.");

        int offset = reader.readInt();
        int version = reader.readShort();

        databaseRecordStream.setFirstOffset(offset);
        databaseRecordStream.setVersion(version);

        context.reserveStream(offset);

        if (version != STREAM_VERSION_2304)
            throw new SerializationException(DataEngineResources.getInstance(),
                    "InvalidSavedDataStreamVersion");

        offset = reader.readInt();
        version = reader.readShort();

        memoValuesStream.setFirstOffset(offset);
        memoValuesStream.setVersion(version);

        context.reserveStream(offset);

        if (version > STREAM_VERSION_2304)
            throw new SerializationException(DataEngineResources.getInstance(),
                    "InvalidMemoStreamVersion");

        offset = reader.readInt();
        version = reader.readShort();

        formulaRecordsStream.setFirstOffset(offset);
        formulaRecordsStream.setVersion(version);

        context.reserveStream(offset);

        if (version > STREAM_VERSION_2304)
            throw new SerializationException(DataEngineResources.getInstance(),
                    "InvalidFormulaStreamVersion");

        offset = reader.readInt();
        version = reader.readShort();

        indexStream.setFirstOffset(offset);
        indexStream.setVersion(version);

        context.reserveStream(offset);

        if (version > STREAM_VERSION_2304)
            throw new SerializationException(DataEngineResources.getInstance(),
                    "InvalidIndexStreamVersion");

        hasSavedIndex = reader.readBoolean();

        // Each later block is read only while the section still has bytes left. A shorter section
        // therefore leaves the sizes, recurring counters, record infos and spilled-stream info at
        // their current values.
        if (reader.remaining() > 0) {
            offset = reader.readInt();
            int second = reader.readInt();

            databaseRecordStream.setSize(offset);
            databaseRecordStream.setSecondOffset(second);

            offset = reader.readInt();
            second = reader.readInt();

            formulaRecordsStream.setSize(offset);
            formulaRecordsStream.setSecondOffset(second);

            offset = reader.readInt();
            second = reader.readInt();

            indexStream.setSize(offset);
            indexStream.setSecondOffset(second);

            offset = reader.readInt();
            second = reader.readInt();

            memoValuesStream.setSize(offset);
            memoValuesStream.setSecondOffset(second);
        }

        if (reader.remaining() > 0)
            recurringLimit = reader.readInt();

        if (reader.remaining() > 0)
            recurringRecordCount = reader.readInt();

        // The RecordInfo lists are cleared and refilled only when this block is present.
        if (reader.remaining() > 0) {
            int i1 = 0;

            int i2 = 0;

            int i3 = 0;

            int i4 = 0;

            databaseRecordInfos.clear();
            formulaRecordInfos.clear();

            databaseMemoInfos.clear();
            memoRecordInfos.clear();

            i1 = reader.readShort();
            i2 = reader.readShort();
            i3 = reader.readShort();
            i4 = reader.readShort();

            for (int i = 0; i < i1; i++) {
                RecordInfo info = new RecordInfo();
                info.read(reader);
                databaseRecordInfos.add(info);
            }

            for (int i = 0; i < i2; i++) {
                RecordInfo info = new RecordInfo();
                info.read(reader);
                formulaRecordInfos.add(info);
            }

            for (int i = 0; i < i3; i++) {
                RecordInfo info = new RecordInfo();
                info.read(reader);
                databaseMemoInfos.add(info);
            }

            for (int i = 0; i < i4; i++) {
                RecordInfo info = new RecordInfo();
                info.read(reader);
                memoRecordInfos.add(info);
            }

            if (reader.remaining() > 0) {
                int offset1 = reader.readInt();
                int version1 = reader.readShort();
                int offset2 = reader.readInt();
                int offset3 = reader.readInt();

                context.reserveStream(offset1);

                databaseSpilledFields.setFirstOffset(offset1);
                databaseSpilledFields.setVersion(version1);
                databaseSpilledFields.setSize(offset2);
                databaseSpilledFields.setSecondOffset(offset3);

                int offset4 = reader.readInt();
                int version2 = reader.readShort();
                int offset5 = reader.readInt();
                int offset6 = reader.readInt();

                context.reserveStream(offset4);

                formulaSpilledFields.setFirstOffset(offset4);
                formulaSpilledFields.setVersion(version2);
                formulaSpilledFields.setSize(offset5);
                formulaSpilledFields.setSecondOffset(offset6);
            }
        }

        // Only streams whose size is non-zero are bound, so empty streams stay unattached to the
        // storage directory.
        StreamSession session = context.getStreamSession();

        if (databaseRecordStream.getSize() != 0) {
            session.bind(databaseRecordStream, getStorageDirectory());
        }

        if (formulaRecordsStream.getSize() != 0) {
            session.bind(formulaRecordsStream, getStorageDirectory());
        }

        if (memoValuesStream.getSize() != 0) {
            session.bind(memoValuesStream, getStorageDirectory());
        }

        if (indexStream.getSize() != 0) {
            session.bind(indexStream, getStorageDirectory());
        }

        if (databaseSpilledFields.getSize() != 0) {
            session.bind(databaseSpilledFields, getStorageDirectory());
        }

        if (formulaSpilledFields.getSize() != 0) {
            session.bind(formulaSpilledFields, getStorageDirectory());
        }
    }

    /**
     * Builds one SortKey per field from its value type, offset and length. Recurring fields use
     * the size of a 32-bit unsigned value, and longer keys are capped at 512 bytes; a string of
     * size 1000, for example, is compared on its first 512 bytes only.
     */
    private static void addSortKeys(Collection fields, SortedSet<SortKey> set) {
        for (Iterator itor = fields.iterator(); itor.hasNext();) {
            FieldEntry item = (FieldEntry) itor.next();

            BaseFieldDef field = item.getField();

            int length = field.getSize();

            if (field.isRecurring() || field.isRecurringSummary()) {
                length = ValueSizes.sizeOf(ValueType.int32u);
            }

            if (length > 512) {
                assert field.getValueType() == ValueType.string
                        || field.getValueType().equals(ValueType.member);
                length = 512;
            }

            set.add(new SortKey(field.getValueType(), item.getOffset(), length));
        }
    }

    /**
     * Database keys cover both the data fields and the SQL expression fields, since both are
     * stored in the database record.
     */
    private SortedSet<SortKey> buildDatabaseSortKeys() {
        Collection dataFields = fieldStore.getDataFields();
        Collection sqlFields = fieldStore.getSqlExpressionFields();

        TreeSet set = new TreeSet();

        addSortKeys(dataFields, set);
        addSortKeys(sqlFields, set);

        return set;
    }

    private SortedSet<SortKey> buildFormulaSortKeys() {
        Collection formulaFields = fieldStore.getFormulaFields();

        TreeSet set = new TreeSet();

        addSortKeys(formulaFields, set);

        return set;
    }

    /**
     * The stream names given here let the managers find their loaded data. configure and
     * setRecordLength run last and need databaseBatches to exist.
     */
    private void initBatchManagers() {
        CrystalAssert.check(fieldStore.getRecordLength() >= 4,
                "The database record length < 4.");

        if (fieldStore.getRecordLength() != 0) {
            databaseBatches = new DatabaseBatchManager(
                    databaseSpilledFields.getName(), dataStore, streamFactory,
                    buildDatabaseSortKeys());
            databaseBatches.setOrdered(isRecordsOrdered());
        }

        if (fieldStore.getFormulaLength() != 0) {
            formulaBatches = new FormulaBatchManager(
                    formulaSpilledFields.getName(), dataStore, streamFactory,
                    buildFormulaSortKeys());
            formulaBatches.setOrdered(isRecordsOrdered());
        }

        if (fieldStore.getExtraFieldCount() > 0) {
            recurringBatches = new RecurringBatchManager(fieldStore
                    .getExtraFieldCount(), memoValuesStream.getName(),
                    dataStore, streamFactory);

            recurringBatches.setOrdered(isRecordsOrdered());
        }

        if (formulaBatches != null) {
            formulaBatches.configure(DEFAULT_BATCH_SIZE, recordSortFlag);

            formulaBatches.setRecordLength(fieldStore.getFormulaLength());
        }

        databaseBatches.configure(DEFAULT_BATCH_SIZE, recordSortFlag);

        databaseBatches.setRecordLength(fieldStore.getRecordLength());
    }

    /**
     * Matches initBatchManagers but passes null stream names, giving managers with no saved
     * streams behind them.
     */
    private void initEmptyBatchManagers() {
        CrystalAssert.check(fieldStore.getRecordLength() >= 4,
                "The database record length < 4.");

        if (fieldStore.getRecordLength() != 0) {
            databaseBatches = new DatabaseBatchManager(null, dataStore,
                    streamFactory, buildDatabaseSortKeys());
            databaseBatches.setOrdered(isRecordsOrdered());
        }

        if (fieldStore.getFormulaLength() != 0) {
            formulaBatches = new FormulaBatchManager(null, dataStore,
                    streamFactory, buildFormulaSortKeys());
            formulaBatches.setOrdered(isRecordsOrdered());
        }

        if (fieldStore.getExtraFieldCount() > 0) {
            recurringBatches = new RecurringBatchManager(fieldStore
                    .getExtraFieldCount(), null, dataStore, streamFactory);

            recurringBatches.setOrdered(isRecordsOrdered());
        }

        if (formulaBatches != null) {
            formulaBatches.configure(DEFAULT_BATCH_SIZE, recordSortFlag);

            formulaBatches.setRecordLength(fieldStore.getFormulaLength());
        }

        databaseBatches.configure(DEFAULT_BATCH_SIZE, recordSortFlag);

        databaseBatches.setRecordLength(fieldStore.getRecordLength());
    }

    /*
     * Write out the streams to disk
     */

    private void saveStreams(SaveContext context, DataWriter writer)
            throws IOException, ReportException, SerializationException {
        // Copies or writes each batch stream into the context's directory. For every stream, a
        // copy taken first keeps the pre-save state and serves as the source, while the field
        // itself is the target that receives the new offsets and size.
        DirectoryEntry dir = context.getDirectory();

        StreamInfo newDatabaseStream = null;

        StreamInfo newFormulaStream = null;

        StreamInfo newDatabaseSpillStream = null;

        StreamInfo newFormulaSpillStream = null;

        StreamInfo newRecurringStream = null;

        CrystalAssert.check(dir != storageDirectory);

        // With no records nothing is copied or written, though the stream info is still written
        // below.
        if (getRecordCount() > 0) {
            List infos = new ArrayList();

            // With all false, saveBatchStream writes per-record infos into the list; with all
            // true, used for spilled fields, it writes whole manager contents and keeps the list.
            boolean all = false;

            if (this.databaseBatches != null) {
                // The recurring manager is written into the database record stream together with
                // the database manager.
                infos.add(databaseBatches);

                if (this.recurringBatches != null)
                    infos.add(recurringBatches);

                newDatabaseStream = new StreamInfo(databaseRecordStream);

                saveBatchStream(context, newDatabaseStream, storageDirectory,
                        dir, databaseRecordStream, infos, databaseRecordInfos,
                        all);

                if (this.databaseBatches.hasSpilledFields()) {
                    all = true;

                    // saveBatchStream clears the manager list when it finishes, so the database
                    // manager is added again for the spill write.
                    infos.add(databaseBatches);

                    newDatabaseSpillStream = new StreamInfo(
                            databaseSpilledFields);

                    saveBatchStream(context, newDatabaseSpillStream,
                            storageDirectory, dir, databaseSpilledFields,
                            infos, databaseRecordInfos, all);

                    all = false;
                }
            }

            if (formulaBatches != null) {
                infos.add(formulaBatches);

                newFormulaStream = new StreamInfo(formulaRecordsStream);

                saveBatchStream(context, newFormulaStream, storageDirectory,
                        dir, formulaRecordsStream, infos, formulaRecordInfos,
                        all);

                if (formulaBatches.hasSpilledFields()) {
                    all = true;

                    infos.add(formulaBatches);

                    newFormulaSpillStream = new StreamInfo(
                            formulaSpilledFields);

                    saveBatchStream(context, newFormulaSpillStream,
                            storageDirectory, dir, formulaSpilledFields, infos,
                            formulaRecordInfos, all);

                    all = false;
                }
            }

            if (recurringBatches != null) {
                newRecurringStream = new StreamInfo(memoValuesStream);

                saveMemoStream(context, newRecurringStream, storageDirectory,
                        dir, memoValuesStream);
            }
        }

        // Written while the fields still describe the streams just produced in the context's
        // directory.
        writeStreamInfo(writer);

        if (this.getRecordCount() > 0) {
            // When restoring, each field goes back to its pre-save copy, and the RecordInfo
            // offsets are shifted by the copy's offset minus the new offset, undoing the shift
            // applied while copying. For example, an old offset of 100 and a new one of 40 gave
            // -60 when copying and +60 here.
            if (context.isRestoring()) {
                if (newDatabaseStream != null) {
                    // A zero-size copy means the records were written fresh rather than copied, so
                    // the infos built for the new stream are dropped.
                    if (newDatabaseStream.getSize() == 0)
                        databaseRecordInfos.clear();
                    else if (databaseRecordStream.getFirstOffset() != newDatabaseStream
                            .getFirstOffset()) {
                        shiftOffsets(databaseRecordInfos, newDatabaseStream
                                .getFirstOffset()
                                - databaseRecordStream.getFirstOffset(), false);
                    }

                    this.databaseRecordStream = newDatabaseStream;
                }

                if (newDatabaseSpillStream != null) {
                    if (newDatabaseSpillStream.getFirstOffset() != databaseSpilledFields
                            .getFirstOffset()) {
                        shiftOffsets(databaseRecordInfos, newDatabaseSpillStream
                                .getFirstOffset()
                                - databaseSpilledFields.getFirstOffset(), true);
                    }

                    this.databaseSpilledFields = newDatabaseSpillStream;
                }

                if (newFormulaStream != null) {
                    if (newFormulaStream.getSize() == 0)
                        formulaRecordInfos.clear();
                    else if (formulaRecordsStream.getFirstOffset() != newFormulaStream
                            .getFirstOffset()) {
                        shiftOffsets(formulaRecordInfos, newFormulaStream
                                .getFirstOffset()
                                - formulaRecordsStream.getFirstOffset(), false);
                    }

                    this.formulaRecordsStream = newFormulaStream;
                }

                if (newFormulaSpillStream != null) {
                    if (formulaSpilledFields.getFirstOffset() != newFormulaSpillStream
                            .getFirstOffset()) {
                        shiftOffsets(formulaRecordInfos, newFormulaSpillStream
                                .getFirstOffset()
                                - formulaSpilledFields.getFirstOffset(), true);
                    }
                    formulaSpilledFields = newFormulaSpillStream;
                }

                if (newRecurringStream != null) {
                    if (newRecurringStream.getSize() == 0)
                        memoRecordInfos.clear();
                    else if (memoValuesStream.getFirstOffset() != newRecurringStream
                            .getFirstOffset())
                        shiftOffsets(memoRecordInfos, newRecurringStream
                                .getFirstOffset()
                                - memoValuesStream.getFirstOffset(), false);
                    memoValuesStream = newRecurringStream;
                }
            } else {
                // When not restoring, the managers are pointed at the stream names in the new
                // directory, which storageDirectory switches to once writeSavedRecords finishes.
                if (this.databaseBatches != null) {
                    databaseBatches.updateStreamName(databaseRecordStream
                            .getName(), dir);
                    if (this.databaseBatches.hasSpilledFields()) {
                        databaseBatches.setSpilledStreamName(
                        databaseSpilledFields.getName());
                    }
                }

                if (formulaBatches != null) {
                    formulaBatches.updateStreamName(formulaRecordsStream
                            .getName(), dir);
                    if (this.formulaBatches.hasSpilledFields()) {
                        formulaBatches.setSpilledStreamName(
                            formulaSpilledFields.getName());
                   }
                }

                if (recurringBatches != null) {
                    // The recurring manager uses the database record stream as its main stream and
                    // the memo stream as its spilled stream.
                    this.recurringBatches.updateStreamName(databaseRecordStream
                            .getName(), dir);
                    this.recurringBatches
                            .setSpilledStreamName(memoValuesStream.getName());
                }
            }
        }
    }

    /*
     * Save the batch records to a stream
     */

    static void saveBatchStream(SaveContext context, StreamInfo currentInfo,
            DirectoryEntry cdir, DirectoryEntry ndir, StreamInfo info,
            List batches, List infos, boolean all) throws IOException,
            ReportException {
        if (logger.isInfoEnabled())
            logger.info("Saving saved records to stream");

        StreamSession session = context.getStreamSession();

        // The offset returned for the source stream in cdir becomes the target's first offset
        // before the target is bound and opened in ndir.
        int offset = session.commitLength(currentInfo, cdir);

        info.setFirstOffset(offset);

        session.bind(info, ndir);

        StreamRef ref = session.open(info, ndir);

        int size = currentInfo.getSize();

        // A source whose size already equals the offset in the same directory triggers the
        // assertion and returns without writing; the manager list is not cleared in that case.
        if (size == offset && cdir == ndir) {
            CrystalAssert.check(false);

            return;
        }

        // A non-empty source is copied as a whole, and the RecordInfo offsets are shifted by the
        // new first offset minus the old one. The source is released only when not restoring, so a
        // restore keeps it.
        if (size != 0) // copy from the existing stream
        {
            StreamCopier.copy(currentInfo, cdir, info, ref.getStream());

            int shift = info.getFirstOffset() - currentInfo.getFirstOffset();

            if (shift != 0)
                shiftOffsets(infos, shift, all);

            if (!context.isRestoring())
                session.release(currentInfo, cdir);
        } else {
            // The target's size is its length before this write. Each manager's write count is
            // summed into the second offset; the per-record infos are rebuilt unless all is set.
            info.setSize((int) ref.getStream().length());

            if (!all)
                infos.clear();

            int secondOffset = 0;

            int n = batches.size();

            for (int i = 0; i < n; i++) {
                BatchManagerBase batch = (BatchManagerBase) batches.get(i);

                CrystalAssert.check(batch != null);

                if (all)
                    secondOffset += batch.writeTo(ref);
                else
                    secondOffset += batch.writeTo(ref, infos);
            }

            info.setSecondOffset(secondOffset);
        }

        // Clears the caller's list, so callers must add managers again before each call.
        batches.clear();
    }

    /*
     * Save the memo values to a stream
     */

    void saveMemoStream(SaveContext context, StreamInfo currentInfo, DirectoryEntry cdir,
            DirectoryEntry ndir, StreamInfo info) throws IOException,
            ReportException {
        // Works like saveBatchStream for the memo values. It always shifts memoRecordInfos, even
        // by zero, and keeps the value returned by writeMemoRecords as the second offset.
        if (logger.isInfoEnabled())
            logger.info("Saving memo values to stream");

        StreamSession session = context.getStreamSession();

        int offset = session.commitLength(currentInfo, cdir);

        info.setFirstOffset(offset);

        session.bind(info, ndir);

        StreamRef ref = session.open(info, ndir);

        int size = currentInfo.getSize();

        if (size == offset && cdir == ndir) {
            CrystalAssert.check(false);

            return;
        }

        if (size != 0) // copy from the existing stream
        {
            StreamCopier.copy(currentInfo, cdir, info, ref.getStream());

            int shift = info.getFirstOffset() - currentInfo.getFirstOffset();

            shiftOffsets(memoRecordInfos, shift, false);

            if (!context.isRestoring())
                session.release(currentInfo, cdir);
        } else {
            info.setSize((int) ref.getStream().length());
            info.setSecondOffset(recurringBatches.writeMemoRecords(ref,
                    memoRecordInfos));
        }
    }

    /*
     * Shift the record offsets since new streams can be created for values.
     */

    static void shiftOffsets(List infos, int shift, boolean type) {
        // With type true, each record offset moves by shift in place. Otherwise each spill offset
        // is set to the batch offset plus shift; for example, batch offset 200 and shift -60 give
        // 140.
        if (type) {
            for (int i = 0, n = infos.size(); i < n; i++) {
                RecordInfo info = (RecordInfo) infos.get(i);
                info.setRecordOffset(info.getRecordOffset() + shift);
            }
        } else {
            for (int i = 0, n = infos.size(); i < n; i++) {
                RecordInfo rec = (RecordInfo) infos.get(i);

                rec.setSpillOffset(rec.getBatchOffset() + shift);
            }

        }
    }

    /**
     * Hands the loaded RecordInfos to the managers and returns true when the formula records do
     * not line up with the database records.
     */
    private boolean writeBatchRecords(DirectoryEntry dir) {
        boolean errors = false;

        if (recordCount == 0)
            return errors;

        if (this.databaseBatches != null) {
            String name = databaseRecordStream.getName();

            // The last memoRecordInfos.size() entries of databaseRecordInfos belong to memo
            // records; only the first c1 go to the database manager.
            int count = databaseRecordInfos.size();
            int delta = memoRecordInfos.size();

            int c1 = count - delta;

            List temp = new ArrayList();

            int offset = 0;

            for (int i = 0; i < c1; i++) {
                RecordInfo info = (RecordInfo) databaseRecordInfos.get(i);

                // Batch offsets are recomputed as a running sum of lengths. Lengths 100 and 80,
                // for example, give offsets 0 and 100.
                info.setBatchOffset(offset);

                temp.add(info);

                offset += info.getLength();
            }

            databaseBatches.writeRecords(name, dir, temp);

            temp.clear();

            // The memo part is handed over only when there are extra fields and a non-empty memo
            // stream, with offsets starting again from 0.
            if (fieldStore.getExtraFieldCount() > 0
                    && memoValuesStream.getSize() != 0) {
                // update memo stream info

                name = databaseRecordStream.getName();

                offset = 0;

                for (int i = c1; i < count; i++) {
                    RecordInfo info = (RecordInfo) databaseRecordInfos.get(i);

                    info.setBatchOffset(offset);

                    temp.add(info);

                    offset += info.getLength();
                }

                recurringBatches.assignInfos(memoRecordInfos);
                recurringBatches.writeRecords(name, dir, temp);

                temp.clear();
            }
        }

        if (fieldStore.getFormulaLength() > 0
                && formulaRecordsStream.getSize() != 0) {
            String name = formulaRecordsStream.getName();

            int c = formulaRecordInfos.size();

            List temp = new ArrayList();

            int offset = 0;

            for (int i = 0; i < c; i++) {
                RecordInfo info = (RecordInfo) formulaRecordInfos.get(i);

                info.setBatchOffset(offset);

                temp.add(info);

                offset += info.getLength();
            }

            // Batch offsets are recomputed the same way for the formula infos before the whole
            // list goes to the formula manager.
            formulaBatches.writeRecords(name, dir, formulaRecordInfos);

            // The formula data must cover the same number of records and batches as the database
            // data; a mismatch is logged and reported through the return value.
            if (formulaBatches.getRecordCount() != recordCount) {
                logger.error("Formula record count does not match "
                        + "total record count.  Formulas will be " + "invalidated.");
                errors = true;
            }

            if (formulaBatches != null
                    && formulaBatches.getBatchCount() != databaseBatches
                            .getBatchCount()) {
                logger.error("Formula batch count does not match "
                        + "database batch count.  Formulas will be "
                        + "invalidated.");
                errors = true;
            }
        }

        return errors;
    }

    /*
     * Accessors
     */

    DataStore getDataStore() {
        return this.dataStore;
    }

    byte[] getPrimaryBytes() {
        return dataStore.primaryBytes;
    }

    byte[] getSecondaryBytes() {
        return dataStore.secondaryBytes;
    }

    /**
     * Compare two records together for sorting purposes.
     * 
     * @param item1
     *            key of the first record [in]
     * @param item2
     *            key of the second record [in]
     * @return negative if less than, 0 if equal to, positive if greater than
     *         (the magnitude is 1 + the index of the deciding sort key)
     */

    public int compareRecords(RecordKey item1, RecordKey item2)
            throws ReportException {
        // A record key's first part is the batch and its second is the index within that batch;
        // the comparison starts at key 0.
        return compareRecordPositions(item1.getFirst(), item1.getSecond(), item2
                .getFirst(), item2.getSecond(), 0);
    }

    public int compareRecordPositions(int batch1, int record1, int batch2,
            int record2, int index) throws ReportException {
        CrystalAssert.check(recordSorter != null, "The record sort info is null.");

        // Moves the two reusable rows, so each call overwrites the positions left by the previous
        // one.
        firstRecordPos = positionAtBatch(firstRecordPos, batch1, record1);

        secondRecordPos = positionAtBatch(secondRecordPos, batch2, record2);

        return compareRecordsAt(firstRecordPos, secondRecordPos, index);
    }

    public int compareRecordsAt(RecordRow record1, RecordRow record2, int index)
            throws ReportException {
        // Compares the two rows key by key and returns ±(1 + i) for the first key i that differs;
        // adjustBatchBoundary relies on that magnitude to carry a starting key back in.
        CrystalAssert.check(recordSorter != null, "The record sort info is null.");

        int relation = 0;

        // The record number is appended as the last key, so records that tie on every sort key are
        // still ordered by record number.
        List infos = getSortKeys();

        int c = infos.size();

        int start = index;

        // If the key just before the starting key is a tie breaker, the comparison starts one key
        // earlier so the pair is evaluated together.
        if (start > 0 && recordSorter.getSortInfo(start - 1).isTieBreaker())
            start--;

        for (int i = start; i < c; i++) {
            SortInfo info = (SortInfo) infos.get(i);

            BaseFieldDef field = info.getField();

            // Keys whose percentage spec is NONE, and fields of the excluded kind, take no part in
            // the order.
            if (info.getPercentageSpec() == PercentageSpec.NONE
                || field.getKind() == Kind.ExcludedKind) {
                continue;
            }

            CrystalValue value1;
            CrystalValue value2;

            try {
                value1 = record1.getValue(field);

                value2 = record2.getValue(field);

                // REVERSED swaps the two values, which turns the key into a descending comparison.
                if (info.getPercentageSpec() == PercentageSpec.REVERSED) {
                    CrystalValue value = value1;

                    value1 = value2;
                    value2 = value;
                }

                // Nulls sort first: a null against a value gives -(1 + i), and two nulls tie.
                if (value1 == null && value2 == null)
                    relation = 0;
                else if (value1 == null)
                    relation = -(1 + i);
                else if (value2 == null)
                    relation = 1 + i;
                else {

                    Assert
                            .check(value1.getClass() == value2.getClass());

                    ValueComparator vc = new ValueComparator(
                            recordSorter.getRecordMode(), info.getMode());

                    relation = vc.compare(value1, value2);

                    // When a tie-breaker key compares equal and its value is not the number 2, the
                    // following key is skipped.
                    if (info.isTieBreaker() && relation == 0) {
                        CrystalAssert.check(((FormulaFieldDef) field)
                                .isSortable());

                        if (vc.compare(value1, NumberValue.fromLong(2L)) != 0)
                            i++;
                    }
                }
            } catch (CrosstabValueException xh) {
                logger.error("Failed to fetch a value for field "
                        + field.getName() + " when comparing records.", xh);

                throw new ReportException(xh);
            }

            // For example, a difference at key index 2 returns -3 or 3.
            if (relation < 0)
                return -(1 + i);
            else if (relation > 0)
                return 1 + i;
        }

        return 0;
    }

    /**
     * Builds a fresh list on each call, with the sorter's entries plus a RECORD_NUMBER entry that
     * takes its offset and length from the data field store; that data field must exist.
     */
    private List getSortKeys() {
        List set = new ArrayList(recordSorter.getSortInfoList());

        BaseFieldDef field = FieldConstants.RECORD_NUMBER;

        FieldEntry number = fieldStore.findDataField(field);

        SortInfo info = new SortInfo(field.getValueType(), field.getId(), field
                .getSize(), number.getOffset(), number.getLength(),
                PercentageSpec.DEFAULT, 0, field);

        set.add(info);

        return set;
    }

    /**
     * Affects only rows created after this call; existing SavedRecordRow cursors keep their
     * earlier options.
     */
    public void setOptions(boolean memoryOnly, boolean temporary) {
        this.memoryOnly = memoryOnly;
        this.temporary = temporary;
    }

    public DirectoryEntry getStorageDirectory() {
        return this.storageDirectory;
    }

    public void setStorageDirectory(DirectoryEntry directory) {
        this.storageDirectory = directory;
    }

    /**
     * Releases all six streams from the current storage directory, permanently unless the context
     * is copying, and then lets the memo manager release its own state. Nothing is released when
     * the context has no stream session.
     */
    public void flushState(SaveContext context) {
        StreamSession session = context.getStreamSession();
        if (session != null) {
            boolean permanent = !context.isCopying();
            session.release(databaseRecordStream, this.storageDirectory, permanent);
            session.release(memoValuesStream, this.storageDirectory, permanent);
            session.release(formulaRecordsStream, this.storageDirectory, permanent);
            session.release(indexStream, this.storageDirectory, permanent);
            session.release(databaseSpilledFields, this.storageDirectory, permanent);
            session.release(formulaSpilledFields, this.storageDirectory, permanent);
        }
        if (memoManager != null)
            memoManager.flushState(context);
    }

    /**
     * Releases each manager that exists, including the memo manager.
     */
    void release() {
        if (this.databaseBatches != null)
            databaseBatches.release();

        if (this.formulaBatches != null)
            formulaBatches.release();

        if (this.recurringBatches != null)
            this.recurringBatches.release();

        if (memoManager != null)
            memoManager.release();
    }

    /**
     * true reads the record bytes from the database manager; false uses the formula manager, which
     * must then exist.
     */
    public byte[] getBytes(int id,boolean type) {
        if (type)
            return databaseBatches.getRecordBytes(id);

        return formulaBatches.getRecordBytes(id);
    }

    // ----- memo manager support --------

    private void initMemoManager(SaveContext context) {
        // The memo manager takes its memo source, value reader and directory provider from the
        // context's parameters, together with the storage directory held at this point.
        ParameterFieldProvider parameterProvider = context.getParameters();
        this.memoManager = new MemoManager(this.fieldStore, this.streamFactory,
                context.getStreamSession(), parameterProvider.getMemoSource(),
                parameterProvider.getValueReader(), parameterProvider
                        .getDirectoryProvider(), this.storageDirectory);
    }

    MemoManager getMemoManager() {
        return memoManager;
    }

    /**
     * Delegates entirely to the memo manager, which must already have been created by the
     * constructor.
     */
    void restoreMemoState(SavedDataState state) throws ReportException {
        memoManager.restoreState(state);
    }
    
}
