package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.DataRequest;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.NullVerifierContext;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.ValueDescriptionContext;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.priterio.reportformulacomponent.formulafunctions.printstate.CountHierarchicalChildrenRequest;
import com.priterio.reportformulacomponent.formulafunctions.printstate.HierarchyLevelRequest;

import java.util.ArrayList;
import com.torvevia.reports.dpom.IContextNode;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Once-per-record data context to provide fast lookup of field values for currently processed record.
 */
class DataContext implements RFCReportFormulaContext, IHandleDataRequest {

    /**
     * Written into the total page count special variable by setTotalPageCount whenever no real
     * total is known yet.
     */
    private static final CrystalValue MAX_INT_VALUE = NumberValue.fromLong(Integer.MAX_VALUE);
    
    /**
     * Source of records, context nodes, report definitions and formula state for every lookup
     * here.
     */
    private final ReportDataContext engine;

    /**
     * Plain value snapshot of the cursor window: savePosition fills one and restorePosition
     * rebuilds the cursors from it.
     */
    public static class DataContextPosition {
        /**
         * Saved flags of one cursor. loadRecordInfo and savePosition map them as groupStart to the
         * section-changed flag, sequence to the record count, hasHierarchy to the group-changed
         * flag and groupNumber to the row index.
         */
        public static class DataRecordInfo {
            /**
             * Equals NONE (-1) when the window had no cursor in this slot; restorePosition then
             * leaves that cursor null or starts from record 0.
             */
            public int recordNumber = -1;
            public boolean groupStart = false;
            public int sequence = 0;
            public boolean hasHierarchy = false;
            public int groupNumber = 0;
            public HierarchyLevels levels = HierarchyLevels.EMPTY;
    
            public DataRecordInfo() {
            }

            public DataRecordInfo(int recordNumber, boolean groupStart, int sequence, boolean hasHierarchy, int groupNumber, HierarchyLevels levels) {
                this.recordNumber = recordNumber;
                this.groupStart = groupStart;
                this.sequence = sequence;
                this.hasHierarchy = hasHierarchy;
                this.groupNumber = groupNumber;
                this.levels = levels;
            }

            /**
             * Returns every field to the values the no-argument constructor gives.
             */
            void reset() {
                recordNumber = -1;
                groupStart = false;
                sequence = 0;
                hasHierarchy = false;
                groupNumber = 0;
                levels = HierarchyLevels.EMPTY;
            }
        }

        /**
         * The context's recordIndex at save time; restorePosition gives record numbers index,
         * index+1 and index+2 to the previous, current and next cursors.
         */
        public int index = 0;
        public int groupIndex = 0;
        public int pageIndex = 0;
        public boolean usingAlternate = false;
        public final DataRecordInfo previousRecord;
        public final DataRecordInfo currentRecord;
        public final DataRecordInfo nextRecord;
        /**
         * Marker record number for an absent cursor, matching the default recordNumber of
         * DataRecordInfo.
         */
        public static final int NONE = -1;

        public DataContextPosition() {
            this.previousRecord = new DataRecordInfo();
            this.currentRecord = new DataRecordInfo();
            this.nextRecord = new DataRecordInfo();
        }
        /**
         * Arguments come in three groups of six (previous, current, next record), followed by the
         * window indices and the alternate flag.
         */
        public DataContextPosition(int prevrRecordNumber, boolean prevGroupStart, int prevSeq, boolean prevHasHier, int prevGroupNum, HierarchyLevels levels,
                             int currRecordNumber, boolean currGroupStart, int currSeq, boolean currHasHier, int currGroupNum,  HierarchyLevels clevels,
                             int nextRecordNumber, boolean nextGroupStart, int nextSeq, boolean nextHasHier, int nextGroupNum, HierarchyLevels nlevels,
                             int currentRecordIndex, int currentGroupIndex, int currentPageIndex, boolean usingAlternate) {
            this.previousRecord = new DataRecordInfo(prevrRecordNumber, prevGroupStart, prevSeq, prevHasHier, prevGroupNum, levels);
            this.currentRecord = new DataRecordInfo(currRecordNumber, currGroupStart, currSeq, currHasHier, currGroupNum, clevels);
            this.nextRecord = new DataRecordInfo(nextRecordNumber, nextGroupStart, nextSeq, nextHasHier,nextGroupNum, nlevels);
            this.index = currentRecordIndex;
            this.groupIndex = currentGroupIndex;
            this.pageIndex = currentPageIndex;
            this.usingAlternate = usingAlternate;

        }

    }
    /**
     * Null means no running totals: fetchFieldValue then gives the type's default value, or null,
     * for running-total fields, and notifySummaries does nothing.
     */
    private RunningTotalSummaries summaryHolder = null;
    /**
     * Null while on the first record; isFirstRecord relies on that.
     */
    private RecordCursor previousRecord = null;
    private RecordCursor currentRecord = null;
    /**
     * Null, or a cursor whose getEvaluating is true, once the window reaches the end; isLastRecord
     * checks both.
     */
    private RecordCursor nextRecord = null;
    /**
     * Created on the first seekRecord that moves away from the current record and reused
     * afterwards.
     */
    private RecordCursor alternateRecord = null;

    /**
     * whether the alternate record stands in for the current record
     */
    private boolean usingAlternate = false;
    /**
     * Zero-based index of the current record; the record number special variable gets recordIndex
     * + 1.
     */
    private int recordIndex = 0;
    /**
     * Counts section changes met in advance; the group number special variable gets groupIndex +
     * 1.
     */
    private int groupIndex = 0;
    private boolean repeatedGroupHeader = false;
    /**
     * Created on the first lookup that reads from the previous cursor.
     */
    private PreviousRecordContext previousContext = null;
    private final WorkerProgress progress;
    /**
     * Last record count sent to the progress status; refreshed when the engine's count differs.
     */
    private Integer totalRecords;


    /**
     * The progress object is looked up once here and used by every later setRecordNumber call.
     */
    public DataContext(ReportDataContext engine) {
        this.engine = engine; 
        this.progress = engine
            .getDataSourceManager()
            .getReportDocument()
            .getWorkerProgress();
    }

    /**
     * Builds a context whose window is given directly instead of being built by advance or
     * restorePosition.
     */
    DataContext(RecordCursor currentRecord, ReportDataContext engine, RecordCursor previousRecord, RecordCursor nextRecord) {
        this(engine);
        this.currentRecord = currentRecord;
        this.previousRecord = previousRecord;
        this.nextRecord = nextRecord;
    }

    @Override
	public FormulaValue getCurValue(OperandField field)
            throws FormulaClientException {
        // Data requests go to handleDataRequest; other operands that are not field definitions, or
        // whose value type is unknown, give null (and fail the assertion when assertions are on).
        if (field instanceof DataRequest) {
            return (FormulaValue)handleDataRequest((DataRequest)field);
        } else if (!(field instanceof FieldDefinition)) {
            assert false;
            return null;
        } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
            assert false;
            return null;
        }
        return (FormulaValue)getValue((FieldDefinition)field);
    }

    @Override
	public boolean isCurValueNull(OperandField field)
            throws FormulaClientException {
        // NOTPROVIDED counts as null here, and fetch errors are wrapped in a
        // FormulaClientException.
        try {
            CrystalValue value = field instanceof DataRequest? handleDataRequest((DataRequest)field) : 
                                                               getValue((FieldDefinition)field);
            return value == null || value == SpecialCrystalValue.NOTPROVIDED;
        } catch (FieldFetchException err) {
            throw new FormulaClientException("JRC00003127", null, err);
        }
    }

    @Override
    public boolean treatNullAsNonNull(OperandField field) {
        // Deferred fields of the record in use are never converted, so their null stays visible to
        // the formula; otherwise the field's own setting decides.
        if (!(field instanceof FieldDefinition)) {
            return false;
        }
        FieldDefinition fieldDef = (FieldDefinition)field;
        if ((usingAlternate? alternateRecord : currentRecord).isDeferred(fieldDef)) {
            return false;
        }
        return fieldDef.isNullConvertedToDefault();
    }

    @Override
	public CrystalValue getPrevValue(OperandField field) throws FormulaClientException {
        // Same operand checks as getCurValue, then reads from the previous cursor.
        if (!(field instanceof FieldDefinition)) {
            assert false;
            return null;
        }
        return getPrevFieldValue((FieldDefinition)field);
    }
    
    @Override
    public boolean hasPrevValue() {
        // True from the second record on, since only the first record has no previous cursor.
        return !isFirstRecord();
    }
    
    @Override
    public boolean hasNextValue() {
        // False once the next cursor is absent or holds no record.
        return !isLastRecord();
    }

    @Override
	public CrystalValue getNextValue(OperandField field) throws FormulaClientException {
        if (!(field instanceof FieldDefinition)) {
            assert false;
            return null;
        }
        return getNextFieldValue((FieldDefinition)field);
    }

    /**
     * Formula context used to evaluate fields of the previous record.
     */
    private class PreviousRecordContext implements FormulaContext, NullVerifierContext {
        /**
         * Evaluates formulas against the previous record: passing this context into the cursor
         * makes fields referenced inside those formulas resolve from the previous record as well.
         */
        @Override
        public FormulaValue getCurValue(OperandField field)
                    throws FormulaClientException {
            return (FormulaValue)DataContext.this.previousRecord.fetchFieldValue((FieldDefinition) field, this);
        }

        @Override
        public boolean isCurValueNull(OperandField field)
                    throws FormulaClientException {
            // Unlike the outer context, only a real null counts as null here; NOTPROVIDED does
            // not.
            return DataContext.this.previousRecord.fetchFieldValue((FieldDefinition) field, this) == null;
        }
    
        @Override
        public boolean treatNullAsNonNull(OperandField field) {
            FieldDefinition fieldDef = (FieldDefinition)field;
            if (DataContext.this.previousRecord.isDeferred(fieldDef)) {
                return false;
            }
            return fieldDef.isNullConvertedToDefault();
        }
        /**
         * @return the global formula state of the engine.
         */
        @Override
        public FormulaState getGlobalFormulaState() {
            return DataContext.this.engine.getFormulaState();
        }
        /**
         * @return the current date and time of the report document.
         */
        @Override
        public DateTimeValue getDateTime() {
            return DataContext.this.engine.getReportDocument().getCurrentDateTime();
        }
        @Override
        public Locale getLocale() {
            // Takes the locale from the processing options, whereas the outer context takes it
            // from the report document.
            return DataContext.this.engine.getContextDefinition().getProcessingOptions().getLocale();
        }
        @Override
        public StringComparisonMethod getStringComparisonMethod() {
            return DataContext.this.engine.getContextDefinition().getProcessingOptions().getComparisonMethod();
        }
    }

    /**
     * The first record has no previous one, so no value, a constant field's neither (as the fields read with the
     * records, whose previous cursor is null there).
     */
    public CrystalValue getPrevFieldValue(FieldDefinition field)
            throws FieldFetchException {
        // isFirstRecord means the previous cursor is null, so the first record yields null for
        // every field, constant ones included.
        return isFirstRecord() ? null : fetchFieldValue(field, previousRecord);
    }

    public CrystalValue getRequestValue(DataRequest request) throws FieldFetchException {
        return null;
    }

    @Override
    public CrystalValue getValue(IField field) throws FieldFetchException {
        // The alternate cursor's result is returned as it is, while for the current cursor
        // NOTPROVIDED is turned into null.
        if (usingAlternate) {
            return fetchFieldValue((FieldDefinition)field, alternateRecord);
        }
        CrystalValue value = fetchFieldValue((FieldDefinition)field, currentRecord);
        return value == SpecialCrystalValue.NOTPROVIDED? null : value;
    }

    public CrystalValue getNextFieldValue(FieldDefinition field)
            throws FieldFetchException {
        // Print-time fields are not read from the next record; only data-time values are available
        // there.
        assert !field.isPrintTimeField();
        // The last record has no next one, so no value, a constant field's neither.
        return isLastRecord() ? null : fetchFieldValue(field, nextRecord);
    }

    /**
     * Unlike getValue, NOTPROVIDED is passed through unchanged.
     */
    public CrystalValue getCurrentFieldValue(FieldDefinition field)
            throws FieldFetchException {
        if (usingAlternate) {
            return fetchFieldValue(field, alternateRecord);
        }
        return fetchFieldValue(field, currentRecord);
    }

    /**
     * Constant fields come from the engine whatever the record (there is no previous record on the first one and
     * no next record on the last one: getPrevFieldValue and getNextFieldValue ask for none). Running totals come from the
     * summary holder and are only valid for the current or alternate record. A null cursor, such
     * as the previous one on the first record, yields null.
     */
    private CrystalValue fetchFieldValue(FieldDefinition field, RecordCursor record) throws FieldFetchException {
        // Constants do not depend on the record, so the engine supplies them for any cursor.
        if (field.getEvaluationType() == EvaluationType.CONSTANT) {
            return engine.getFieldValue(field);
        }
        if (field instanceof RunningTotalFieldDefinition) {
            // Running totals exist only for the record being processed, so asking for them through
            // the previous or next cursor fails the assertion.
            assert record == currentRecord || (usingAlternate && record == alternateRecord);
            CrystalValue result = null;
            if (summaryHolder != null) {
                result = summaryHolder.getRunningTotalValue(field);
            }
            // With no holder, or no value yet, a field set to convert nulls gets its type's
            // default value instead of null.
            if (result == null && field.isNullConvertedToDefault()) {
                result = CrystalValue.GetDefaultValueForType(field.getValueType());
            }
            return result;
        }
        if (record != null) {
            // Previous-record lookups need PreviousRecordContext so that nested formula references
            // also read the previous record instead of the current one.
            if (record == previousRecord) {
                if (previousContext == null) {
                    previousContext = new PreviousRecordContext();
                }
                return record.fetchFieldValue(field, previousContext);
            }
            // Current, alternate and next cursors evaluate their formulas with this context.
            return record.fetchFieldValue(field, this);
        }
        // Reached for a null cursor, for example the next cursor past the end.
        return null;
    }

    @Override
    public FormulaState getGlobalFormulaState() {
        return engine.getFormulaState();
    }

    public void setSnapshot(GlobalFormulaState.Snapshot snapshot) {
        engine.setSnapshot(snapshot);
    }

    public boolean isFirstRecord() {
        return previousRecord == null;
    }

    public boolean isLastRecord() {
        // A cursor whose getEvaluating is true holds no record, which isCurrentNull treats the
        // same as a null cursor.
        return nextRecord == null || nextRecord.getEvaluating();
    }

    public boolean isRepeatedGroupHeader() {
        return repeatedGroupHeader;
    }

    void setRepeatedGroupHeader(boolean newValue) {
        // The special variable is only rewritten when the flag actually changes, which saves a
        // store on every repeated call.
        if (newValue != repeatedGroupHeader) {
            setSpecialVarValue(SpecialVarFieldType.inRepeatedGroupHeader, BooleanValue.fromBoolean(newValue), null);
        }
        repeatedGroupHeader = newValue;
    }

    /**
     * return the current level for drilling.
     * @return the drill-down group level, or 0 if there is no state.
     */
    public int getDrillDownLevel() {
        // Without data source parameters the drill-down level is 0.
        DataSourceParameters state = engine.getParameters();
        if (state == null) {
            return 0;
        }
        return state.getGroupLevel();
    }

    @Override
    public DateTimeValue getDateTime() {
        return engine.getReportDocument().getCurrentDateTime();
    }

    @Override
    public Locale getLocale() {
        return engine.getReportDocument().getLocale();
    }

    @Override
    public StringComparisonMethod getStringComparisonMethod() {
        return engine.getReportDocument().getReportDefinition().getStringComparisonMethod();
    }

    /**
     * Refreshes the formulas of the record currently in use.
     */
    void resetCurrentRecord() {
        // Works on the alternate cursor while it replaces the current one, so its formulas are
        // refreshed rather than those of the hidden current cursor.
        RecordCursor tmp = usingAlternate? alternateRecord : currentRecord;
        if (tmp != null) {
            tmp.refreshFormulas();
        }
    }

    /**
     * setValue on field in cursor, or the record currently in use if cursor = null
     */
    public void setFieldValue(FieldDefinition field, CrystalValue object, RecordCursor cursor) {
        // A null cursor means the record in use (the alternate one while it is active); if that is
        // null as well, the value is dropped.
        if (cursor == null) {
            cursor = usingAlternate? alternateRecord : currentRecord;
        }
        if (cursor != null) {
            cursor.storeValue(field, object);
        }
    }

    void advance(boolean subreportDetail, int baseGroupLevel) throws DataEngineException {
        // Before moving on, the alternate cursor's values are merged back into the current cursor
        // and the seek state is cleared, so the rotation below starts from the current record.
        if (usingAlternate) {
            currentRecord.mergeFrom(alternateRecord, true);
            usingAlternate = false;
            seekOutOfRange = false;
        }
        // Read before the rotation: true means the record being left had no previous one.
        boolean first = isFirstRecord();
        // Rotates the three cursors; the old previous cursor is reused as the next one, so a new
        // cursor is only allocated when that slot was null.
        RecordCursor tmp = previousRecord;
        previousRecord = currentRecord;
        currentRecord = nextRecord;
        nextRecord = tmp;
        ++recordIndex;
        // The window has moved past the last record; recordIndex is still incremented.
        if (currentRecord == null) {
            // the nextRecord was advanced past the end in the last call 
            return;
        }
        // The new current cursor holds no record, so there is no next record either.
        if (currentRecord.getEvaluating()) {
            nextRecord = null;
            return;
        }
        // Carries the previous record's values into the new current cursor, including the record
        // number stored there, which is overwritten further down.
        currentRecord.mergeFrom(previousRecord, true);
        if (currentRecord.getSectionChanged()) {
            ++groupIndex;
        }
        // Example: after the third section change groupIndex is 3 and the group number variable
        // becomes 4.
        setGroupNumber(groupIndex + 1);
        boolean leavingHierarchy = false;
        // By default the next record is the one after the current record.
        int nextLevel = currentRecord.getLevel() + 1;
        // In a subreport detail pass, when the current record starts a section whose record count
        // is at most baseGroupLevel, the rest of that group is skipped and the next record becomes
        // the group's last one. Example: a group whose node starts at record 10 with 5 records
        // gives nextLevel 14 through findGroupEnd.
        if (subreportDetail && currentRecord.getSectionChanged() && currentRecord.getRecordCount() <= baseGroupLevel) {
            if (!currentRecord.getGroupChanged() || currentRecord.getRowIndex() > baseGroupLevel) {
                // skip to the last record of the group
                nextLevel = findGroupEnd(currentRecord.getLevel(), baseGroupLevel);
                assert nextLevel >= 0;
                // Without a group end there is no next record; the method stops here, so no
                // special variables are set and no summaries are notified.
                if (nextLevel < 0) {
                    nextRecord = null;
                    return;
                }
                // Remembered so that prepareNext marks the next record as a section start after
                // the skip.
                leavingHierarchy = true;
            }
        }

        if (nextRecord == null) {
            try {
                nextRecord = new RecordCursor(engine, nextLevel);
            } catch (LogonFailureException e) {
                throw new DataEngineException("JRC00003119", null, e);
            }
        }
        // Clears the boundary flags left from the cursor's earlier use before it is filled again.
        nextRecord.setSectionChanged(false);
        nextRecord.setGroupChanged(false);
        // Seeds the next cursor from the current one before the engine reads the next record into
        // it.
        nextRecord.mergeFrom(currentRecord, false);
        // One-based number of the record after the current one: with recordIndex 5 the current
        // record is number 6 and the next is 7.
        setRecordNumber(recordIndex + 2, nextRecord);
        // Reads record nextLevel into the next cursor; when it lies past the end the cursor is
        // left evaluating, which isLastRecord then reports.
        engine.getRecurringRecord(
            nextLevel, nextRecord, true, -1, true, null);
        // Must follow the read above, since the flags of the current record are derived from the
        // next cursor's state.
        updateLastFlags();
        if (first) {
            // Only the record that had no previous one was first, so the flag is cleared once the
            // window has moved off it.
            setSpecialVarValue(SpecialVarFieldType.onFirstRecord, BooleanValue.FALSE, null);
        }
        if (isLastRecord()) {
            setSpecialVarValue(SpecialVarFieldType.onLastRecord, BooleanValue.TRUE, null);
        }
        // Stored in the next cursor, which becomes current on the following advance.
        setContentLocale(nextRecord);
        if (subreportDetail) {
            // Records may have been skipped, so recordIndex is taken from the cursor's own record
            // number instead of the count of advances.
            recordIndex = currentRecord.getLevel();
        }
        // The current cursor took the previous one's values in mergeFrom; its own record number is
        // set before the running totals, whose conditions may read RecordNumber.
        setRecordNumber(recordIndex + 1, null);
        notifySummaries();
        // Only after a skip, and only when a next record exists, does the next record get the
        // section-start flags of the group just left.
        if (leavingHierarchy && !nextRecord.getEvaluating()) {
            prepareNext();
        }
    }

    public boolean isAtStart() {
        // True when the current cursor holds no record and it either is at record 0 or has no
        // neighbours.
        return (currentRecord.getLevel() == 0 || previousRecord == null && nextRecord == null) &&
            currentRecord.getEvaluating();
    }

    IValueGrid getValueGrid(ReportObject object, IDataProcessor processor)
            throws FieldFetchException {
        // No current record means no grid; otherwise the engine builds the grid for the current
        // record number.
        if (isCurrentNull()) {
            return null;
        }
        int index = getCurrentRecordNumber();
        return engine.getValueGrid(index, object, this, processor);
    }

    void processObject(ReportObject object, IDataProcessor processor)
            throws FieldFetchException {
        if (this.isCurrentNull()) {
            return;
        }
        int index = getCurrentRecordNumber();
        engine.fetchValueGrid(index, object, this, processor);
    }

    public int getCurrentRecordNumber() {
        if (currentRecord != null) {
            // The cursor's level is its record number; without a current cursor the answer is 0.
            return currentRecord.getLevel();
        }
        return 0;
    }

    GroupPath getGroupPath(int level) {
        // Read from the record in use, so it follows the alternate cursor after a seek.
        GroupPath result = (usingAlternate? alternateRecord : currentRecord).getGroupPath();
        if (result == null) {
            return null;
        }
        // A deeper path is cut down to the requested level; asking for a level deeper than the
        // record's path fails the assertion.
        if (level != result.getGroupLevel()) {
            assert level < result.getGroupLevel();
            result = result.getLevelGroupPath(level);
        }
        return result;
    }

    public int getCurrentGroupNumber() {
        return currentRecord.getRowIndex();
    }

    private IReportDefinition getReportDefinition() {
        return engine.getReportDefinition();
    }

    /**
     * The data position the data processor is at. The processor sets it whenever it moves (the
     * 002 DataContext keeps the same position as curDataPosition).
     */
    private DataPosition currentDataPosition;

    /**
     * Must be set before getCurrentGroupIdentifier is called, since that method reads the position
     * directly.
     */
    protected void setCurrentDataPosition(DataPosition dataPosition) {
        this.currentDataPosition = dataPosition;
    }

    /**
     * The identifier of the group that owns the current section: the innermost group for a
     * detail section, the section's own group for a group section; null in the report area, in
     * other areas and when the report has no groups.
     */
    public String getCurrentGroupIdentifier() {
        // Example: with three groups a detail section answers with group pair 2, the innermost,
        // while a group section answers with its own section code's group index.
        IReportDefinition reportDef = getReportDefinition();
        int groupCount = reportDef.getGroupCount();
        if (groupCount == 0 || currentDataPosition.getSectionCode().isReportArea()) {
            return null;
        }
        if (currentDataPosition.isDetailArea()) {
            return reportDef.getGroupAreaPair(groupCount - 1).getGroupIdentifier();
        }
        if (currentDataPosition.isGroupArea()) {
            return reportDef.getGroupAreaPair(currentDataPosition.getSectionCode().getGroupIndex()).getGroupIdentifier();
        }
        return null;
    }

    /**
     * The name of the group instance the node stands for (its group value).
     */
    public StringValue getGroupInstanceName(IContextNode contextNode) {
        // The node passed in must be a ContextNode; any other implementation fails the cast.
        return ((ContextNode) contextNode).getGroupValue();
    }

    private void setSpecialVarLong(SpecialVarFieldType type, long value, RecordCursor cursor) {
        // A report that does not use this special variable has no definition for it, and the value
        // is simply not stored.
        SpecialVarFieldDefinition special = getReportDefinition().getFieldManager().getSpecialVarField(type);
        if (special == null) {
            return;
        }
        setFieldValue(special, NumberValue.fromLong(value), cursor);
    }

    private void setSpecialVarValue(SpecialVarFieldType type, CrystalValue value, RecordCursor cursor) {
        SpecialVarFieldDefinition special = getReportDefinition().getFieldManager().getSpecialVarField(type);
        if (special == null) {
            return;
        }
        setFieldValue(special, value, cursor);
    }

    void setPageNumber(int pageNumber) {
        setSpecialVarLong(SpecialVarFieldType.pageNumber, pageNumber, null);
    }

    void setGroupNumber(int groupNumber) {
        setSpecialVarLong(SpecialVarFieldType.groupNumber, groupNumber, null);
    }

    void setPageOrientation(int orientation) {
        setSpecialVarLong(SpecialVarFieldType.currentPageOrientation, orientation, null);
    }

    /**
     * Besides storing the special variable, reports progress every sixteen records: the low four
     * bits are zero for 16, 32, 48 and so on.
     */
    void setRecordNumber(int recordNumber, RecordCursor cursor) {
        setSpecialVarLong(SpecialVarFieldType.recordNumber, recordNumber, cursor);
        if ((recordNumber & 0xf) == 0) {
            progress.setStatusVariable(JRCStatusKeys.CURRENT_RECORD, recordNumber);
            // cache the total record count
            if(totalRecords == null || totalRecords.intValue() != engine.getRecordCount()) {
                totalRecords = engine.getRecordCount();
            }
            progress.setStatusVariable(JRCStatusKeys.TOTAL_RECORDS, totalRecords);
        }
    }

    void setHierarchicalIndent(int newIndentLevel) {
        setSpecialVarLong(SpecialVarFieldType.hierarchicalIndent, newIndentLevel,  null);
    }

    private void setContentLocale(RecordCursor cursor) {
        IReportDefinition reportDefinition = getReportDefinition();
        SpecialVarFieldDefinition special =
            reportDefinition.getFieldManager().getSpecialVarField(SpecialVarFieldType.contentLocale);
        if (special == null) {
            return;
        }
        // The text comes from the report definition's locale, not the document's formula locale.
        setFieldValue(special, StringValue.fromString(StringUtil.getLocaleString(reportDefinition.getLocale())), cursor);
    }

    /**
     * Kept only so savePosition and restorePosition can carry the seek page; no special variable
     * depends on it.
     */
    private int pageIndex = 0;

    private void setPageIndex(int pageNumber) {
        pageIndex = pageNumber;
        // no need to set the special field here
    }

    private int getPageIndex() {
        return pageIndex;
    }

    void setTotalPageCount(int totalPageCount, int pageNumber, boolean hasTotal) {
        // Without a known total the variable holds the largest int value instead of a count.
        setSpecialVarValue(SpecialVarFieldType.totalPageCount, hasTotal? NumberValue.fromLong(totalPageCount) : MAX_INT_VALUE, null);

        // A negative page number updates only the total, not the page text.
        if(pageNumber >= 0) {
            IReportDefinition reportDefinition = getReportDefinition();
            SpecialVarFieldDefinition special =
                reportDefinition.getFieldManager().getSpecialVarField(SpecialVarFieldType.pageNofM);
            if (special == null) {
                return;
            }
            String textValue;
            // A missing or negative total gives the "PageN" text with just the page number;
            // otherwise "PageNofM" gets both, for example page 3 and total 10.
            if( !hasTotal || totalPageCount < 0 ) {
                textValue = DataEngineResources.getInstance(reportDefinition.getLocale()).loadMessage("PageN", pageNumber);
            } else {
                Object[] params = new Object[] { new Integer(pageNumber), new Integer(totalPageCount)};
                textValue = DataEngineResources.getInstance(reportDefinition.getLocale()).loadMessage("PageNofM", params);
            }
            
            setFieldValue(special, StringValue.fromString(textValue), null);
        }
    }

    public ReportDataContext getEngine() {
        return engine;
    }

    public boolean isCurrentNull() {
        // A null cursor and a cursor holding no record are both reported as null.
        return currentRecord == null? true : currentRecord.getEvaluating();
    }

    /**
     * @param recordNumber
     * @param groupLevel
     * @return last record number of the group at groupLevel containing recordNumber, or -1 if none.
     * @throws DataEngineException
     */
    int findGroupEnd(int recordNumber, int groupLevel) throws DataEngineException
    {
        try {
            // Example: a node at groupLevel starting at record 20 with 4 records gives 20 + 4 - 1
            // = 23.
            IReportContextNode node =
                engine.getContextNodeByNumber(
                    groupLevel,
                    recordNumber);
            // No node at that level for the record gives -1, which callers treat as no group end.
            if (node == null) {
                return -1;
            }
            return node.getFirstIndex() + node.getCount() - 1;
        } catch (LogonFailureException e) {
            throw new DataEngineException("JRC00003121", null, e);
        }
    }

    private void prepareNext() {
        // Only when the current record carries the group-changed flag does the next record become
        // a section start, with its record count set to the current row index.
        if (currentRecord.getGroupChanged()) {
            int groupNumber = currentRecord.getRowIndex();
            nextRecord.setSectionChanged(true);
            nextRecord.setRecordCount(groupNumber);
        }
    }

    private void updateLastFlags() {
        // The next cursor holds no record, so the current record closes every group: its row index
        // becomes the group count, or 0 when printing is suppressed.
        if (nextRecord.getEvaluating()) {
            currentRecord.setGroupChanged(true);
            if (!getReportDefinition().isPrintSuppressed()) {
                int groupCount = engine.getGroupCount();
                currentRecord.setRowIndex(groupCount);
            } else {
                currentRecord.setRowIndex(0);
            }
        } else if (nextRecord.getSectionChanged()) {
            if (currentRecord.getGroupChanged()) {
                if (currentRecord.getRowIndex() > nextRecord.getRecordCount()) {
                    currentRecord.setRowIndex(nextRecord.getRecordCount());
                }
            } else {
                currentRecord.setGroupChanged(true);
                currentRecord.setRowIndex(nextRecord.getRecordCount());
            }
        }
    }

    void loadRecordInfo(RecordCursor cursor, DataContextPosition.DataRecordInfo pos) {
        // Mapping matches savePosition, so a saved position restores the same flags.
        cursor.setSectionChanged(pos.groupStart);
        cursor.setRecordCount(pos.sequence);
        cursor.setGroupChanged(pos.hasHierarchy);
        cursor.setRowIndex(pos.groupNumber);
    }

    /**
     * Sets the hierarchy range of the current record.
     */
    void setCurrentRange(int page, int group) {
        if (currentRecord != null) {
            currentRecord.setHierarchyRange(page, group);
        }
    }

    /**
     * Returns the hierarchy level of the current record for the given group, or -1.
     */
    int getHierarchyLevel(int grp) {
        // Group numbers are one-based; 0 or less gives -1.
        if (grp <= 0) {
            return -1;
        }
        if (currentRecord != null) {
            return currentRecord.getHierarchyLevel(grp);
        }
        return -1;
    }

    /**
     * Returns the level information from the current record
     */
    HierarchyLevels getCurrentLevels() {
        if (currentRecord != null) {
            return currentRecord.getHierarchyLevels();
        }
        return HierarchyLevels.EMPTY;
    }

    /**
     * Depth stays -1 and indent 0 when no hierarchy information is found.
     */
    public static class DetailedHierarchyInfo {
        public int depth = -1;
        public int indent = 0;
    }

    /**
     * Computes the current record's depth within group grp and its indent relative to the next
     * record in the same parent. Example: depth 3, next record's level 1, no saved group depth
     * gives indent 2.
     */
    DetailedHierarchyInfo getDetailedHierarchyInfo(int grp) throws DataEngineException {
        try {
            DetailedHierarchyInfo result = new DetailedHierarchyInfo();
            int index = currentRecord.getLevel();
            // A record number beyond the record count returns the defaults.
            if (index >= engine.getRecordCount()) {
                return result;
            }
            IReportContextNode node = engine.getContextNodeByNumber(grp, index);
            if (node == null) {
                return result;
            }
            IHierarchyInfo hier = node.getHierarchyInfo();
            if (hier == null) {
                return result;
            }
            int last;
            int depth = hier.getLevel();
            result.depth = depth;
            // A negative level is returned as the depth, with indent 0.
            if (depth < 0) {
                return result;
            }
            // For inner groups the parent group index of this record is compared with the next
            // record's below.
            int myZero = 0; // the parent index for the highest level, if grp > 1
            if (grp > 1) {
                myZero = node.getGroupPath().getGroupIndex(grp - 1);
            }
            int neighborLevel = 0; // default to 0 if no neighbor
            int neighborIndex = 0;
            // The neighbour level only counts when a next record exists and belongs to the same
            // parent group; otherwise it stays 0 and the indent equals the depth.
            if (nextRecord != null &&
                !nextRecord.getEvaluating()) {
                IReportContextNode next =
                    engine.getContextNodeByNumber(
                        grp, nextRecord.getLevel());
                assert next != null;
                if (grp > 1) {
                    neighborIndex = next.getGroupPath().getGroupIndex(grp - 1);
                }
                if (neighborIndex == myZero) {
                    last = next.getHierarchyInfo().getLevel();
                    neighborLevel = last;
                }
            }
            int groupDepth = 0;
            // With saved data and grp being the innermost group, the engine's saved hierarchy
            // depth is subtracted from both levels. Example: depth 4, neighbour 1, saved depth 2
            // gives depth 2, neighbour 0 (below saved depth) and indent 2.
            if (engine.hasSavedData() &&
                engine.getGroupCount() == grp) {
                groupDepth = engine.loadHierarchyDepth();
            }
            assert depth >= groupDepth;
            depth -= groupDepth;
            if (neighborLevel < groupDepth) {
                neighborLevel = 0;
            } else {
                neighborLevel -= groupDepth;
            }
            result.indent = depth - neighborLevel;
            return result;
        } catch (CrystalException e) {
            throw new DataEngineException("JRC00003122", "", e);
        }
    }

    /**
     * Set by seekRecord when the engine reports the seek left the requested range; cleared by the
     * next seek and when advance leaves the alternate cursor.
     */
    protected boolean seekOutOfRange = false;

    boolean isAlternateDirty()
    {
        return seekOutOfRange;
    }

    /**
     * Moves the alternate record to the last record of the indicated range.
     * @param page
     * @param grp
     * @throws DataEngineException
     */
    void seekRecord(int page, int grp) throws DataEngineException {
        // Finds the context node at page and grp around the current record, and targets its last
        // record: first index + count - 1.
        seekOutOfRange = false;
        int start, current = currentRecord.getLevel();
        try {
            IReportContextNode node =
                engine.getContextNodeAt(page, current, grp);
            assert node != null;
            start = node.getFirstIndex();
            current = start + node.getCount() - 1;
        } catch (CrystalException e) {
            throw new DataEngineException("JRC00003123", "", e);
        }
        // When that last record is the current record itself nothing changes and the alternate
        // cursor stays as it was.
        if (current != currentRecord.getLevel()) {
            if (alternateRecord == null) {
                assert !usingAlternate;
                try {
                    alternateRecord = new RecordCursor(engine, current);
                } catch (LogonFailureException e) {
                    throw new DataEngineException("JRC00003124", null, e);
                }
            }
            // The first seek copies the current record into a cleared alternate cursor; later
            // seeks while it is active keep building on it.
            if (!usingAlternate ) {
                alternateRecord.reset();
                alternateRecord.mergeFrom(currentRecord, true);
                usingAlternate = true;
            }

            MutableBoolean outOfRange = new MutableBoolean(false);
            // Reads the target record into the alternate cursor, starting from the node's first
            // record, and collects the out-of-range flag.
            engine.getRecurringRecord(
                current,
                alternateRecord,
                true,
                start,
                false,
                outOfRange);
            seekOutOfRange = outOfRange.getValue();
            // Applies the range to the current cursor, not the alternate one, and keeps the page
            // for savePosition.
            setCurrentRange(page, grp);
            setPageIndex(page);
        }
    }

    int countHierarchicalChildren(int zeroIndex) throws DataEngineException {
        int grp = zeroIndex;

        // group numbers are 1 based
        if (grp <= 0 || grp > engine.getReportDefinition().getGroupCount()) {
            return -1;
        }
        if (!engine
                .getReportDefinition()
                .getGroupAreaPair(grp - 1)
                .getGroupOptions()
                .isGroupHierarchically()) {
            return -1;
        }
        int index = 0;
        // Follows the alternate cursor while it is active; with no cursor, record 0 is used.
        RecordCursor current = usingAlternate ? alternateRecord : currentRecord;
        if (current != null) {
            index = current.getLevel();
        }

        try {
            IReportContextNode node =
                engine.getContextNodeByNumber(grp, index);
            if (node == null) {
                return -1;
            }
            IHierarchyInfo hier = node.getHierarchyInfo();
            if (hier == null) {
                return -1;
            }
            // The result is the hierarchy information's first index for the record's node.
            return hier.getFirstIndex();
        } catch (LogonFailureException e) {
            throw new DataEngineException("JRC00003125", null, e);
        }
    }

    @Override
    public CrystalValue handleDataRequest(DataRequest request) throws FieldFetchException {
        try {
            if (request instanceof HierarchyLevelRequest) {
                // A level of -1 becomes 0, so formulas see 0 for no level and one-based levels
                // otherwise.
                return NumberValue.fromLong(getHierarchyLevel(((HierarchyLevelRequest)request).getValue()) + 1);
            } else if (request instanceof CountHierarchicalChildrenRequest) {
                return NumberValue.fromLong(countHierarchicalChildren(((CountHierarchicalChildrenRequest)request).getValue()));
            } 
            // Any other request type gives null.
            assert false;
            return null;
        } catch(DataEngineException e) {
            // throw it up the chain
            throw new FieldFetchException("JRC00003126", "", e);
        }
    }

    /**
     * Restores the previous, current and next records from a saved position.
     */
    public void restorePosition(DataContextPosition position, GlobalFormulaState.Snapshot snapshot, boolean subrptDetail, int baseGroupLevel, boolean na) throws DataEngineException, LogonFailureException {
        // The previous cursor is rebuilt only when one was saved; its record number is stored
        // before the engine reads it.
        if( position.previousRecord.recordNumber != DataContextPosition.NONE) {
            previousRecord = new RecordCursor(engine, position.previousRecord.recordNumber);
            int seek = position.previousRecord.recordNumber;
            // The previous record's one-based number equals the saved index, since the current
            // record's is index + 1.
            setRecordNumber(position.index, previousRecord);
            CrystalAssert.ASSERT(engine.getRecurringRecord(seek, previousRecord, false, -1, true, null) == position.previousRecord.recordNumber);
            loadRecordInfo(previousRecord, position.previousRecord);
            previousRecord.getLevel();
            previousRecord.setHierarchyLevels(position.previousRecord.levels);
            setContentLocale(previousRecord);
        } else {
            previousRecord = null;
        }

        int current = position.currentRecord.recordNumber;
        // NONE means the position was saved before any record was read, so reading starts at
        // record 0 and the saved previous must be NONE as well.
        if( position.currentRecord.recordNumber == DataContextPosition.NONE) {
            CrystalAssert.ASSERT(position.previousRecord.recordNumber == DataContextPosition.NONE);
            // first record
            current = 0;
        }
        /* previous could be null */
        currentRecord = new RecordCursor(engine, current);
        // The previous values are carried over only when the previous cursor actually holds a
        // record.
        if (previousRecord != null && !previousRecord.getEvaluating()) {
            currentRecord.mergeFrom(previousRecord, true);
        }
        setRecordNumber(position.index+1, currentRecord);

        // Reads the current record; the third argument is true only when no record number was
        // saved.
        int moved = engine.getRecurringRecord(
            current,
            currentRecord,
            position.currentRecord.recordNumber == DataContextPosition.NONE,
            -1,
            true,
            null);
        assert position.currentRecord.recordNumber == DataContextPosition.NONE || (moved == position.currentRecord.recordNumber);
        assert !currentRecord.getEvaluating() || position.nextRecord.recordNumber == DataContextPosition.NONE;

        // Saved flags are reapplied only when a current record was saved; a fresh start keeps what
        // the engine read.
        if( position.currentRecord.recordNumber != DataContextPosition.NONE) {
            loadRecordInfo(currentRecord, position.currentRecord);
            currentRecord.setHierarchyLevels(position.currentRecord.levels);
        } 
        
        final int curLevel = currentRecord.getLevel();
        int nextLevel = curLevel;
        setContentLocale(currentRecord);
        
        // 1 when the next record is taken from the end of the current group
        moved = 0;
        if (!currentRecord.getEvaluating()) {
            boolean nextOK = true;
            // Without a saved next record the next one is computed as in advance, including the
            // subreport detail skip to the group's last record.
            if (position.nextRecord.recordNumber == DataContextPosition.NONE) {
                if (position.currentRecord.recordNumber == DataContextPosition.NONE && subrptDetail && currentRecord.getSectionChanged()  && currentRecord.getRecordCount() <= baseGroupLevel) {
                    if (!currentRecord.getGroupChanged() || currentRecord.getRowIndex() > baseGroupLevel) {
                        nextLevel = findGroupEnd(currentRecord.getLevel(), baseGroupLevel);
                        if ( nextLevel < 0) {
                            nextOK = false;
                            // No group end means no next record, and the current cursor is marked
                            // as holding no record.
                            currentRecord.setEvaluating(true);
                        } else {
                            moved = 1;
                        }
                    } else {
                        ++nextLevel;
                    }
                } else {
                    ++nextLevel;
                }
            } else {
                // With a saved next record its number is used directly.
                nextLevel = position.nextRecord.recordNumber;
            }

            if (nextOK) {
                nextRecord = new RecordCursor(engine, nextLevel);
                if (currentRecord != null && !currentRecord.getEvaluating()) {
                    nextRecord.mergeFrom(currentRecord, false);
                }
                setRecordNumber(position.index+2, nextRecord);
                int nextMoved = engine.getRecurringRecord(nextLevel, nextRecord, position.nextRecord.recordNumber == DataContextPosition.NONE, -1, true, null);
                assert position.nextRecord.recordNumber == DataContextPosition.NONE || (nextMoved == position.nextRecord.recordNumber);

                if (moved != 0 && currentRecord != null) {
                    prepareNext();
                }
                // Flags are derived with updateLastFlags only when the next record was computed; a
                // saved next record gets its saved flags.
                if (position.nextRecord.recordNumber == DataContextPosition.NONE) {
                    updateLastFlags();
                } else {
                    loadRecordInfo(nextRecord, position.nextRecord);
                    nextRecord.setHierarchyLevels(position.nextRecord.levels);
                }
                setContentLocale(nextRecord);
            }
        }
        
        // After a skip recordIndex follows the cursor's own record number, as advance does for
        // subreport detail; otherwise it is the saved index.
        if (moved != 0) {
            assert currentRecord != null;
            recordIndex = currentRecord.getLevel();
            setRecordNumber(recordIndex + 1, null);
        } else {
            recordIndex = position.index;
            setRecordNumber(recordIndex + 1, null);
        }
        groupIndex = position.groupIndex;
        setGroupNumber(groupIndex + 1);
        
        setPageIndex(position.pageIndex);
        
        if (position.usingAlternate) {
            // restore the alternate position
            if (currentRecord != null && position.pageIndex > 0) {
                int hier = currentRecord.getHierarchyLevel(position.pageIndex);
                seekRecord(position.pageIndex, hier);
            }
        }
    
        // The first and last flags are derived from the rebuilt window rather than saved, and the
        // repeated group header flag starts cleared.
        setSpecialVarValue(SpecialVarFieldType.onFirstRecord, BooleanValue.fromBoolean(isFirstRecord()), null);
        setSpecialVarValue(SpecialVarFieldType.onLastRecord, BooleanValue.fromBoolean(isLastRecord()),  null);
        setSpecialVarValue(SpecialVarFieldType.inRepeatedGroupHeader, BooleanValue.FALSE, null);
        
        setSpecialVarLong(SpecialVarFieldType.drillDownGroupLevel, getDrillDownLevel(), null);
        
        // When na is true the formula state is left as it is.
        if (!na) {
            engine.restoreFormulaState();
            engine.setSnapshot(snapshot);
        }

    }

    /**
     * Missing cursors keep record number NONE. The indices and page index are only saved along
     * with a current cursor; otherwise they stay 0.
     */
    public DataContextPosition savePosition() {
        DataContextPosition pos = new DataContextPosition();
        if (previousRecord != null) {
            pos.previousRecord.recordNumber = previousRecord.getLevel();
            pos.previousRecord.groupStart = previousRecord.getSectionChanged();
            pos.previousRecord.sequence = previousRecord.getRecordCount();
            pos.previousRecord.hasHierarchy = previousRecord.getGroupChanged();
            pos.previousRecord.groupNumber = previousRecord.getRowIndex();
            pos.previousRecord.levels = previousRecord.getHierarchyLevels();
        }
        if (currentRecord != null) {
            pos.currentRecord.recordNumber = currentRecord.getLevel();
            pos.currentRecord.groupStart = currentRecord.getSectionChanged();
            pos.currentRecord.sequence = currentRecord.getRecordCount();
            pos.currentRecord.hasHierarchy = currentRecord.getGroupChanged();
            pos.currentRecord.groupNumber = currentRecord.getRowIndex();
            pos.index = recordIndex;
            pos.groupIndex = groupIndex;
            pos.currentRecord.levels = currentRecord.getHierarchyLevels();
            pos.pageIndex = getPageIndex();
        }
        if (nextRecord != null) {
            pos.nextRecord.recordNumber = nextRecord.getLevel();
            pos.nextRecord.groupStart = nextRecord.getSectionChanged();
            pos.nextRecord.sequence = nextRecord.getRecordCount();
            pos.nextRecord.hasHierarchy = nextRecord.getGroupChanged();
            pos.nextRecord.groupNumber = nextRecord.getRowIndex();
            pos.nextRecord.levels = nextRecord.getHierarchyLevels();
        }
        // Only the flag is saved, not the alternate cursor's record; restorePosition re-seeks from
        // the page index.
        pos.usingAlternate = usingAlternate;
        return pos;
    }

    RunningTotalSummaries getSummaryHolder() {
        return summaryHolder;
    }

    void setSummaryHolder(RunningTotalSummaries aPrincipal) {
        summaryHolder = aPrincipal;
    }
    /**
     * All summativeFields will be notified.
     * @throws DataEngineException
     */
    void notifySummaries() throws DataEngineException {
        // Passes this context so running-total conditions read values from the current record.
        if (summaryHolder != null) {
            summaryHolder.accumulate(this);
        }
    }
    
    ArrayList<Summary> getSummaryList() {
        if (summaryHolder != null) {
            // Null when no summary holder has been set.
            return summaryHolder.getSummaries();
        }
        return null;
    }

    /**
     * @param field
     * @return true if the prev and curr record values for the field are equal
     * @throws DataEngineException
     */
    public boolean isFieldUnchanged(FieldDefinition field) throws DataEngineException {
        // The first record has no previous one, so nothing is reported as unchanged there.
        if (previousRecord == null) {
            return false;
        }
        // Compares the record in use (the alternate one while active) with the previous record;
        // two nulls count as unchanged.
        CrystalValue now = getValue(field);
        CrystalValue then = getPrevFieldValue(field);
        if ((now == null) != (then == null)) {
            return false;
        }
        return now == null || now.equals(then);
    }

    public boolean isGroupChanged() {
        // Reports the current cursor's section-changed flag.
        return currentRecord.getSectionChanged();
    }
    
    /**
     * Reports the current cursor's record count.
     */
    public int getCurrentCharCount() {
        return currentRecord.getRecordCount();
    }

    public boolean hasCurrentChildren() {
        // Reports the current cursor's group-changed flag.
        return currentRecord.getGroupChanged();
    }

    /**
     * @param when
     * @return a snapshot of the global formula state for the given condition.
     */
    GlobalFormulaState.Snapshot getGlobalState(GlobalFormulaState.Snapshot.WhenUsed when)
    {
        return engine.snapshotFor(when);
    }

    public List<String> getValueDescriptions(OperandField field) throws FormulaClientException {
        // Descriptions are only looked up for constant fields, and only when the engine's current
        // row provides them; every other case gives an empty list.
        if (field instanceof FieldDefinition && ((FieldDefinition)field).getEvaluationType() == EvaluationType.CONSTANT) {
            try {
                IRow row = engine.getCurrentRow();
                if (row instanceof ValueDescriptionContext) {
                    return ((ValueDescriptionContext)row).getValueDescriptions(field);
                }
            } catch (DataEngineException e) {
                throw new FormulaClientException("JRC00005562", "Failed to retrieve constant record", DataEngineResources.getFactory(), "", e);
            }
        }
        return Collections.emptyList();
    }

}
