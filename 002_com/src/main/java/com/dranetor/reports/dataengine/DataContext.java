/*
 * Keeps a sliding window of three RecurringRecord objects (previous, current and next) over a
 * ReportDataSource while a report is printed, and answers formula value, null-check and hierarchy
 * data requests against that window. initialize rebuilds the window from a DataContextPosition,
 * and getDataContextPosition captures one, so a caller can save a print position and resume from
 * it later. cycleRecords then moves the window forward by one record, or jumps to the last record
 * of a group when fetchLastInGroup is set, and works out group start and end levels again.
 * Print-time values such as record, group and page numbers are written into special var fields of
 * the records through updateSpecialVarFieldValue. In dual-records mode, which
 * prepareFormattingHierarchyFooter turns on, a secondary record holding the last record of a
 * hierarchy node takes the place of the current record for lookups until the next cycleRecords
 * call.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.ContextNodeBase;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingDBDriverException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.progress.IWorkerProgress;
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
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.IReportFormulaContext;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.hierarchy.GroupInstanceValue;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.hierarchy.HierarchyDataRequest;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.reportformulacomponent.formulafunctions.hierarchy.GroupField;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The class DataContext is the translation of the data set provided by the data source. This class implements the interface
 * IReportFormulaContext for accessing the data set and the formula state for formula evaluation purposes, implements the interface
 * ValueDescriptionContext for accessing the value-descriptions.
 */
class DataContext implements IReportFormulaContext, IHandleDataRequest, ValueDescriptionContext
{
    /**
     * Source of every record, context node, formula state and report definition this context
     * reads; it is set once in the constructor.
     */
    private final ReportDataSource dataSource;

    /**
     * DataContextPosition contains all the necessary information about the data position of the records.
     */
    public static class DataContextPosition
    {
        /**
         * Sentinel record number meaning no record is known in a slot; initialize treats it as
         * "derive the record number", and getDataContextPosition writes it for empty slots.
         */
        public static final int UnknownDataRecordN = -1;
        /**
         * Shared immutable placeholder for an unknown slot: record -1, no group start or end at
         * level 0, and default hierarchy levels.
         */
        public static final DataRecordInfo UNKNOWN_DATARECORDINFO = new DataRecordInfo(UnknownDataRecordN, 
              /*startOfGroup*/false, 0, /*endOfGroup*/false, 0, /*hierarchyLevel*/HierarchyLevels.DEFAULT);
        /**
         * Captured from the previous record; its dataRecordN holds that record's print-time record
         * number.
         */
        public final DataRecordInfo prev;
        public final DataRecordInfo cur;
        public final DataRecordInfo next;
        /**
         * Print record number of the saved window; initialize numbers the previous record with
         * this value, the current record with this plus one and the next record with this plus
         * two.
         */
        public final int curPrintRecordN;
        /**
         * Zero-based group counter; the groupNumber special field receives this value plus one.
         */
        public final int curGroupN;
        public final int curGroupLevel;
        /**
         * True when the secondary record was active; initialize then prepares the hierarchy footer
         * again so the secondary record is rebuilt.
         */
        public final boolean inDualRecordsMode;
        
        /**
         * Immutable group-boundary state of one record, which initialize copies back into a
         * RecurringRecord through updateGroupStartEndLevels and setHierarchyLevels.
         */
        public static class DataRecordInfo
        {
            public final int dataRecordN;  // record number in the data set.
            /**
             * Paired with groupStartLevel; initialize and cycleRecords read the level only
             * together with this flag.
             */
            public final boolean startOfGroup;
            public final int groupStartLevel; //group level: 0, 1, 2 ...
            public final boolean endOfGroup;
            public final int groupEndLevel; //group level: 0, 1, 2 ...
            public final HierarchyLevels hierarchyLevels; // cache the hierarchy levels
            
            public DataRecordInfo(int dataRecordN, 
                                  boolean startOfGroup, int groupStartLevel, 
                                  boolean endOfGroup, int groupEndLevel, 
                                  HierarchyLevels hierarchyLevels)
            {
                this.dataRecordN = dataRecordN;
                this.startOfGroup = startOfGroup;
                this.groupStartLevel = groupStartLevel;
                this.endOfGroup = endOfGroup;
                this.groupEndLevel = groupEndLevel;
                this.hierarchyLevels = hierarchyLevels;
            }
            
            /**
             * Builds a one-line debug description of the fields.
             */
            public String toString()
            {
                StringBuilder sb = new StringBuilder();
                sb.append("dataRecordN = ");
                sb.append(dataRecordN);
                sb.append(", endOfGroup = ");
                sb.append(endOfGroup);
                sb.append(", groupEndLevel = ");
                sb.append(groupEndLevel);
                sb.append(", groupStartLevel = ");
                sb.append(groupStartLevel);
                sb.append(", hierarchyLevels = ");
                sb.append(hierarchyLevels);
                return sb.toString();
            }
        }

        
        /**
         * Position before any record: all three slots unknown, print record 0, group 0, level 0
         * and not in dual mode; initialize then starts reading at data record 0.
         */
        public DataContextPosition()
        {
            this(UNKNOWN_DATARECORDINFO, UNKNOWN_DATARECORDINFO, UNKNOWN_DATARECORDINFO,
                    0,
                    0, 0, // current group level is 0, even though there is no current record.
                    false);
        }
        
        public DataContextPosition(DataRecordInfo prev,
                                   DataRecordInfo cur,
                                   DataRecordInfo next,
                                   int curPrintRecordN, int curGroupN, int curGroupLevel, 
                                   boolean inDualRecordsMode)
        {
            this.prev = prev;
            this.cur = cur;
            this.next = next;
            this.curPrintRecordN = curPrintRecordN;
            this.curGroupN = curGroupN;
            this.curGroupLevel = curGroupLevel;
            this.inDualRecordsMode = inDualRecordsMode;
        }

        /**
         * Multi-line debug text: the counters on the first line, then each of the three slots.
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("curGroupLevel = " + curGroupLevel 
                        + ", curGroupN = " + curGroupN
                        + ", curPrintRecordN = " + curPrintRecordN
                        + ", inDualRecordsMode = " + inDualRecordsMode + "\n");
            sb.append("prev = \n");
            sb.append(prev);
            sb.append("\ncur = \n");
            sb.append(cur);
            sb.append("\nnext = \n");
            sb.append(next);
            return sb.toString();
        }
    }
    
    /**
     * The running totaller that provides running total values for the current record. It may be null.
     */
    private RunningTotaller runningTotaller = null;

    // The previous, current and next records.
    private RecurringRecord previousRecord = null;
    /**
     * The record being formatted; null before initialize, and after cycleRecords when no next
     * record existed.
     */
    private RecurringRecord currentRecord = null;
    /**
     * One record ahead; it drives onLastRecord, group-end detection and next-value lookups.
     * cycleRecords reuses the old previous record object for this slot.
     */
    private RecurringRecord nextRecord = null;

    /**
     * Holds the last record of a hierarchy node while its footer is formatted;
     * prepareFormattingHierarchyFooter creates it on first use and reuses it afterwards.
     */
    private RecurringRecord secondaryRecord = null;
    /**
     * While true, value lookups, print-time updates and group paths use secondaryRecord instead of
     * currentRecord; cycleRecords clears it.
     */
    private boolean inDualRecordsMode = false;
    private int curPrintRecordN = 0; // record number of the current record during printing, i.e., the print record number
    private int curGroupN = 0; // group index of the current group during printing
    /**
     * Backs inRepeatedGroupHeader; setRepeatingGroupHeaders rewrites the special field only when
     * the value changes.
     */
    private boolean repeatingGroupHeaders = false;
    /**
     * Created on the first lookup against the previous record and reused afterwards.
     */
    private PreviousRecordFormulaContext previousRecordFormulaContext = null;

    // This is the formula context I use for a field on the previous record. It exposes just enough
    // fields to fetch values
    private class PreviousRecordFormulaContext implements FormulaContext, NullVerifierContext
    {

        /**
         * Reads from previousRecord and passes this inner context, so any lookups the record makes
         * through its context also stay on the previous record.
         */
        public FormulaValue getCurValue(OperandField field) throws FormulaClientException
        {
            RecurringRecord rec;
            rec = previousRecord;
            FormulaValue fetchFieldValue = (FormulaValue)rec.fetchFieldValue((FieldDefinition)field, this);
            return fetchFieldValue;
        }

        /**
         * A field counts as null here only when the previous record returns a null reference.
         */
        public boolean isCurValueNull(OperandField field) throws FormulaClientException
        {
            return previousRecord.fetchFieldValue((FieldDefinition)field, this) == null;
        }

        /**
         * If the previous record says this field must return null, null is never treated as
         * non-null; otherwise the field definition's own setting decides.
         */
        public boolean treatNullAsNonNull(OperandField field)
        {
            FieldDefinition fd = (FieldDefinition)field;
            if (previousRecord.shouldReturnNullValue(fd))
                return false;
            else
                return fd.treatNullAsNonNull();
        }

        public FormulaState getGlobalFormulaState()
        {
            // Global formula state is shared with the outer context through the data source.
            return dataSource.getGlobalFormulaState();
        }
        
        public DateTimeValue getDateTime()
        {
            return dataSource.getDocument().getPrintDateTime();
        }

        public Locale getLocale()
        {
            // The locale comes from the processing options of the context definition, while the
            // outer context uses the document's preferred viewing locale.
            return dataSource.getContextDefinition().getProcessingOptions().getLocale(); 
        }

        public StringComparisonMethod getStringComparisonMethod()
        {
            // Read from the processing options, while the outer context reads the report
            // definition.
            return dataSource.getContextDefinition().getProcessingOptions().getStringComparisonMethod(); 
        }
    }
    
    /**
     * Receives current_record and total_records status from setCurrentRecordNumber once every 16
     * record numbers.
     */
    private final IWorkerProgress progress;
    /**
     * Section and page currently being formatted. updateRunningTotaller and
     * getCurrentGroupIdentifier dereference it without a null check, so it must be set before they
     * are called.
     */
    public DataPosition curDataPosition = null;
    
    /**
     * Cached total record count; it is refreshed whenever the data source reports a different
     * total.
     */
    private Integer totalRecords;

    DataContext(ReportDataSource dataSource)
    {
        // Only the data source and progress reporter are set here; the records stay null until
        // initialize or the record constructor supplies them.
        this.dataSource = dataSource;
        progress = dataSource.getDataSourceManager().getReportDocument().getWorkerProgress();
    }

    /**
     * Construct this DataContext with the current, prev, and next record.
     * @param currentRecord
     * @param dataSource
     * @param prevRecord
     * @param nextRecord
     */
    DataContext(RecurringRecord currentRecord, ReportDataSource dataSource, RecurringRecord prevRecord,
        RecurringRecord nextRecord)
    {
        // Injects the three records directly and skips the fetching and numbering that initialize
        // does.
        this(dataSource);
        this.currentRecord = currentRecord;
        this.previousRecord = prevRecord;
        this.nextRecord = nextRecord;
    }

    /**
     * Build this DataContext with the previous, current, and the next record.
     * @param dataContextPosition
     * @param snapshot 
     * @param fetchLastInGroup
     * @param groupLevel
     * @param retrieveFormulaState if false, the global formula state is reset and restored from the snapshot.
     * @throws DataEngineException
     * @throws MissingDBDriverException 
     * @throws LogonFailureException 
     */
    public void initialize(DataContextPosition dataContextPosition, GlobalFormulaState.Snapshot snapshot, boolean fetchLastInGroup, int groupLevel,
        boolean retrieveFormulaState) 
        throws DataEngineException, LogonFailureException, MissingDBDriverException
    {
        // previous record -- make sure it's set before the current record
        if (dataContextPosition.prev.dataRecordN != DataContextPosition.UnknownDataRecordN)
        {
            // A known previous record is loaded by its saved number and given curPrintRecordN
            // itself as its record number, one less than the current record.
            previousRecord = new RecurringRecord(dataSource, dataContextPosition.prev.dataRecordN);
            int dataRecordN = dataContextPosition.prev.dataRecordN;
            // set record count here for the prev record so most formula procedures can still reference it
            setCurrentRecordNumber(dataContextPosition.curPrintRecordN, previousRecord);

            // Loads the row into previousRecord; because the position was saved, the physical
            // record number returned must equal the requested one.
            CrystalAssert.ASSERT(dataSource.getRecurringRecord(dataRecordN, previousRecord, false, -1,
                                                 true, null) == dataContextPosition.prev.dataRecordN);
            // update the other info : start/end of group
            updateGroupStartEndLevels(previousRecord, dataContextPosition.prev);
            previousRecord.getPrintTimeRecNum(); // called only for its side effect on the record
            
            // Restore the hierarchy levels.
            previousRecord.setHierarchyLevels(dataContextPosition.prev.hierarchyLevels);

            // Update the content locale
            updateContentLocale(previousRecord);
        }

        // Current record
        int dataRecordN;
        // A known current record is reloaded by number. An unknown one means this is the starting
        // position, so reading begins at data record 0.
        if (dataContextPosition.cur.dataRecordN != DataContextPosition.UnknownDataRecordN)
        {
            dataRecordN = dataContextPosition.cur.dataRecordN;
        }
        else
        {
            assert(dataContextPosition.prev.dataRecordN == DataContextPosition.UnknownDataRecordN);
            // When dataContextPosition.cur.dataRecordN == DataContextPosition.UnknownDataRecordN,
            // both prev and cur are unknown. So, move forward to the very first
            // data record.
            dataRecordN = 0; // 0 is the first record.
        }
        // A new record object is created on every call, so an earlier current record object is not
        // reused.
        currentRecord = new RecurringRecord(dataSource, dataRecordN);

        // Carry over the print-time values of the previous record.
        if (previousRecord != null && !previousRecord.endOfRecords())
        {
            // Copies with true, as cycleRecords does when filling the current record; copies into
            // a next record use false.
            currentRecord.copyPrintTimeDataValues(previousRecord, true);
        }

        // For example, a saved curPrintRecordN of 4 numbers the previous record 4, this record 5
        // and the next record 6.
        setCurrentRecordNumber(dataContextPosition.curPrintRecordN + 1, currentRecord);
        // The third argument is true exactly when no saved record number exists; for a known
        // position the returned physical number must match the saved one.
        int physicalDataRecordN = dataSource.getRecurringRecord(dataRecordN, currentRecord, 
                                              dataContextPosition.cur.dataRecordN == DataContextPosition.UnknownDataRecordN,
                                              -1,
                                              true /*reportEachRecordExceptionOnce*/,
                                              null /*SkipFormattingSubReportFooterFlag*/
                                              );
        assert( dataContextPosition.cur.dataRecordN == DataContextPosition.UnknownDataRecordN ||
            physicalDataRecordN == dataContextPosition.cur.dataRecordN);
        assert(!currentRecord.endOfRecords() || dataContextPosition.next.dataRecordN == DataContextPosition.UnknownDataRecordN);
        // Group flags and hierarchy levels are copied from the saved position only when the record
        // number was known.
        if (dataContextPosition.cur.dataRecordN != DataContextPosition.UnknownDataRecordN) 
        {
            updateGroupStartEndLevels(currentRecord, dataContextPosition.cur);
            // Restore current hierarchy levels.
            currentRecord.setHierarchyLevels(dataContextPosition.cur.hierarchyLevels);
        }

        // get the current record number to be passed to the next record if we are at endOfRecords
        int nextPrintTimeRecNum = currentRecord.getPrintTimeRecNum();

        // Update the content locale
        updateContentLocale(currentRecord);

        // Set when the next record was chosen by skipping to the last record of a group; it
        // changes which print record number is kept at the end.
        boolean lastInGroupFound = false;
        if (!currentRecord.endOfRecords())
        {
            // Cleared only when the group skip finds no context node, which is then treated as end
            // of records.
            boolean needNextRecordData = true;
            // With no saved next record, its number is derived: either the last record of the
            // current group or the current record plus one.
            if (dataContextPosition.next.dataRecordN == DataContextPosition.UnknownDataRecordN)
            {
                // The skip applies only to a starting position, with fetchLastInGroup set, when
                // the current record starts a group at level groupLevel or lower and does not also
                // end one at that level or lower. For example, with groupLevel 2 a record starting
                // at level 1 and ending nothing qualifies, while one that also ends at level 2
                // does not.
                if (dataContextPosition.cur.dataRecordN == DataContextPosition.UnknownDataRecordN &&
                    fetchLastInGroup &&                
                    currentRecord.isStartOfGroup() &&
                    currentRecord.getGroupStartLevel() <= groupLevel &&
                    (!currentRecord.isEndOfGroup() || currentRecord.getGroupEndLevel() > groupLevel))
                {
                    // fetchLastInGroup now. Get nextRecord later
                    nextPrintTimeRecNum = fetchLastPrintTimeRecordNInGroup(nextPrintTimeRecNum, groupLevel);
                    // A negative result means no context node covers this record at groupLevel;
                    // the current record is then marked as end of records and no next record is
                    // read.
                    if (nextPrintTimeRecNum < 0)
                    {
                        needNextRecordData = false;
                        currentRecord.setEndOfRecords(true); // we may get there by fetching the last-record in group.
                    }
                    else
                    {
                        lastInGroupFound = true;
                    }
                }
                else
                {
                    // Plain advance: one past the current print-time record number.
                    nextPrintTimeRecNum++;
                }
            }
            else
            {
                // A saved next record number is reused unchanged.
                nextPrintTimeRecNum = dataContextPosition.next.dataRecordN;
            }

            if (needNextRecordData)
            {
                // The number here is the saved one, the current record plus one, or the group's
                // last record number from the skip.
                nextRecord = new RecurringRecord(dataSource, nextPrintTimeRecNum);

                // Carry over the print-time values of the current record.
                if (currentRecord != null && !currentRecord.endOfRecords())
                {
                    // Print-time values move forward from the current record, with false as the
                    // copy flag.
                    nextRecord.copyPrintTimeDataValues(currentRecord, false);
                }

                setCurrentRecordNumber(dataContextPosition.curPrintRecordN + 2, nextRecord);
                // The third argument is true when the next record's number was derived rather than
                // saved.
                physicalDataRecordN = dataSource.getRecurringRecord(nextPrintTimeRecNum, nextRecord, 
                                               dataContextPosition.next.dataRecordN == DataContextPosition.UnknownDataRecordN,
                                               -1,
                                               true /*reportEachRecordExceptionOnce*/,
                                               null /*skipFormattingSubReportFooterFlag*/);
                assert(dataContextPosition.next.dataRecordN == DataContextPosition.UnknownDataRecordN ||
                       physicalDataRecordN == dataContextPosition.next.dataRecordN);

                // Only when the last record in the group was found is the next record's group
                // start level known.
                if (lastInGroupFound && currentRecord != null)
                    updateNextGroupStartLevel();

                // update the other info : start/end of group
                if (dataContextPosition.next.dataRecordN == DataContextPosition.UnknownDataRecordN)
                {
                    // A derived next record lets the current record's group end be inferred from
                    // it; see updateCurrentGroupEndLevel.
                    updateCurrentGroupEndLevel();
                }
                else
                {
                    // A saved next record gets its own saved group flags and hierarchy levels
                    // back.
                    updateGroupStartEndLevels(nextRecord, dataContextPosition.next);
                    nextRecord.setHierarchyLevels(dataContextPosition.next.hierarchyLevels);
                }

                // Update the content locale
                updateContentLocale(nextRecord);
            }
        }

        // Set the current print record number and group number.
        if (lastInGroupFound)
        {
            assert (currentRecord != null);
            // After a group skip, the print record number is taken from the current record itself,
            // not from the saved position.
            this.curPrintRecordN = currentRecord.getPrintTimeRecNum();
            // set record count for the current record as set by the next record previously.
            setCurrentRecordNumber(curPrintRecordN+1, null);
        }
        else
        {
            // Otherwise the saved print record number is kept, and the active record's
            // recordNumber special field becomes that value plus one.
            this.curPrintRecordN = dataContextPosition.curPrintRecordN;
            // set record count for the current record as computed above.
            setCurrentRecordNumber(curPrintRecordN+1, null);
        }

        // curGroupN is zero-based and the special field is one-based; for example, a saved 2 gives
        // group number 3.
        this.curGroupN = dataContextPosition.curGroupN;
        setCurrentGroupNumber(this.curGroupN + 1);

        // Restored from the saved position, not computed from the records; getDataContextPosition
        // reports it back.
        setCurrentGroupLevel(dataContextPosition.curGroupLevel);

        // In dual-records mode, prepare the secondary record for the hierarchy footer again.
        if (dataContextPosition.inDualRecordsMode && currentRecord != null)
        {
            // Only group levels above 0 carry hierarchy levels; getCurrentHierarchyLevel returns
            // -1 for level 0 or below.
            if (dataContextPosition.curGroupLevel > 0)
            {
                int curRecordHierarchyLevel = currentRecord.getHierarchyLevel(dataContextPosition.curGroupLevel);
                prepareFormattingHierarchyFooter(dataContextPosition.curGroupLevel, curRecordHierarchyLevel);
            }
        }
        
        //update special variable field values, run-time values
        updateSpecialVarFieldValue(SpecialVarFieldType.onFirstRecord, BooleanValue.fromBoolean(onFirstRecord()), null);
        // onFirstRecord is true when no previous record was loaded, and onLastRecord when the next
        // record is missing or is the end-of-records marker; inRepeatedGroupHeader always starts
        // as false here.
        updateSpecialVarFieldValue(SpecialVarFieldType.onLastRecord, BooleanValue.fromBoolean(onLastRecord()), null);
        updateSpecialVarFieldValue(SpecialVarFieldType.inRepeatedGroupHeader, BooleanValue.FALSE, null);
        updateSpecialVarFieldValue(SpecialVarFieldType.drillDownGroupLevel, getDrillDownGroupLevel(), null);

        // restore formula state last since it shouldn't be changing as we fetch and initialize things above.
        if (!retrieveFormulaState)
        {
            // Reset and restore the global formula state.
            dataSource.resetToFirstPassFormulaState();
            // The reset runs before the snapshot is applied. When retrieveFormulaState is true,
            // the state left by the fetches above is kept instead.
            dataSource.setGlobalFormulaState(snapshot);
        }
    }

    /**
     * Captures the window so initialize can rebuild it. Each slot records that record's print-time
     * number, group flags and hierarchy levels, or the unknown placeholder when the slot is null.
     */
    public DataContextPosition getDataContextPosition()
    {
        DataContextPosition.DataRecordInfo prev;
        if (previousRecord == null)
            prev = DataContextPosition.UNKNOWN_DATARECORDINFO;
        else
            prev = new DataContextPosition.DataRecordInfo(previousRecord.getPrintTimeRecNum(), 
                                           previousRecord.isStartOfGroup(), previousRecord.getGroupStartLevel(), 
                                           previousRecord.isEndOfGroup(), previousRecord.getGroupEndLevel(), 
                                           previousRecord.getHierarchyLevels());

        DataContextPosition.DataRecordInfo cur;
        if (currentRecord == null)
            cur = DataContextPosition.UNKNOWN_DATARECORDINFO;
        else
            cur = new DataContextPosition.DataRecordInfo(currentRecord.getPrintTimeRecNum(), 
                                           currentRecord.isStartOfGroup(), currentRecord.getGroupStartLevel(), 
                                           currentRecord.isEndOfGroup(), currentRecord.getGroupEndLevel(),
                                           currentRecord.getHierarchyLevels());

        DataContextPosition.DataRecordInfo next;
        if (nextRecord == null)
            next = DataContextPosition.UNKNOWN_DATARECORDINFO;
        else
            next = new DataContextPosition.DataRecordInfo(nextRecord.getPrintTimeRecNum(), 
                                           nextRecord.isStartOfGroup(), nextRecord.getGroupStartLevel(), 
                                           nextRecord.isEndOfGroup(), nextRecord.getGroupEndLevel(),
                                           nextRecord.getHierarchyLevels());

        // Without a current record the counters are stored as zero, as in the default position,
        // but the dual-mode flag is still kept.
        if (currentRecord == null)
            return new DataContextPosition(prev, cur, next, 
                                           0, 
                                           0, 0, 
                                           inDualRecordsMode);
        else
            return new DataContextPosition(prev, cur, next,
                                           curPrintRecordN, 
                                           curGroupN, getCurrentGroupLevel(), 
                                           inDualRecordsMode);
    }

    // Methods to provide info from the associated data source
    private IReportDefinition getReportDefinition()
    {
        return dataSource.getReportDefinition();
    }

    /**
     * Fetches the field value from the previous record.
     * @param fieldDef
     * @throws FieldFetchException
     */
    public CrystalValue fetchPreviousFieldValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        // Passes previousRecord, so fetchFieldValue uses the inner previous-record context; on the
        // first record, fields that are neither constant nor running totals give null.
        return fetchFieldValue(fieldDef, previousRecord);
    }

    /**
     * Data requests are not answered through this method; it always returns null.
     */
    public CrystalValue getValue(DataRequest dataRequest) throws FieldFetchException
    {
        return null;
    }

    public CrystalValue getValue(IField field) throws FieldFetchException
    {
        // The physical record number field is answered directly by the active record rather than
        // through fetchFieldValue.
        if (field == SpecialDatabaseField.PhysicalRecordNumberField)
        {
            return (inDualRecordsMode ? secondaryRecord : currentRecord).getPhysicalRecordNumber();
        }
        RecurringRecord curDataRecord = inDualRecordsMode ? secondaryRecord : currentRecord;
        CrystalValue value = fetchFieldValue((FieldDefinition)field, curDataRecord);
        // NOTPROVIDED is turned into null, so callers of this method see only one form of an
        // absent value.
        if (value == SpecialCrystalValue.NOTPROVIDED)
        {
            value = null;
        }
        return value;
    }

    // This method is called to fetch the field value from the next record. The parameter fieldDef must not be a
    // print-time field definition.
    public CrystalValue fetchNextFieldValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        assert (!fieldDef.isPrintTimeField());
        // When nextRecord is null, fields that are not constant give null.
        return fetchFieldValue(fieldDef, nextRecord);
    }

    /**
     * This method fetches the field value for the current record, or for the secondary record in dual-records mode.
     */
    public CrystalValue fetchFieldValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        if (inDualRecordsMode)
            return fetchFieldValue(fieldDef, secondaryRecord);
        else
            return fetchFieldValue(fieldDef, currentRecord);
    }

    // //////////private/////////////////////

    /**
     * To fetch the field value for the specific record.
     */
    private CrystalValue fetchFieldValue(FieldDefinition fieldDef, RecurringRecord record) throws FieldFetchException
    {
        // Constant fields do not depend on any record, so they are answered even when record is
        // null.
        if (fieldDef.isConstantField())
        {
            return dataSource.fetchConstantFieldValue(fieldDef);
        }

        // Running totals come from the totaller, not from the record, so they apply only to the
        // current record or, in dual mode, the secondary record.
        if (fieldDef instanceof RunningTotalFieldDefinition)
        {
            assert (record == currentRecord || (inDualRecordsMode && record == secondaryRecord));
            CrystalValue value = null;
            if (runningTotaller != null)
            {
                value = runningTotaller.fetchRunningTotalValue(fieldDef);
            }
            // With no totaller, or no value from it, a field set to convert nulls gets the default
            // value for its base type; otherwise null is returned.
            if (value == null && fieldDef.convertNullToDefault())
            {
                value = CrystalValue.GetDefaultValueForType(fieldDef.getBaseValueType());
            }
            return value;
        }

        if (record != null)
        {
            // The comparison is by identity: only the exact previousRecord object gets the inner
            // context, so lookups it makes through that context stay on the previous record.
            if (record == previousRecord)
            {
                if (previousRecordFormulaContext == null)
                    previousRecordFormulaContext = new PreviousRecordFormulaContext();
                // fields on the previous record are evaluated in their own formula context.
                return record.fetchFieldValue(fieldDef, previousRecordFormulaContext);
            }
            else
                return record.fetchFieldValue(fieldDef, this);
        }

        // A missing record gives null, for example a next-value lookup when no next record exists.
        return null;
    }

    public FormulaState getGlobalFormulaState()
    {
        return dataSource.getGlobalFormulaState();
    }

    public void setGlobalFormulaState(GlobalFormulaState.Snapshot snapshot)
    {
        // Applies a snapshot without the reset that initialize performs first.
        dataSource.setGlobalFormulaState(snapshot);
    }

    /**
     * Get the flag that indicates the current record is repeating group headers or not.
     */
    public boolean inRepeatedGroupHeader()
    {
        return repeatingGroupHeaders;
    }

    /**
     * Set the current group header repeating flag and update the value of the "InRepeatedGroupHeader" special var field
     * accordingly.
     * @param val
     */
    void setRepeatingGroupHeaders(boolean val)
    {
        // Writing only on a change avoids rewriting the active record's special field when the
        // same value is set again.
        if (val != this.repeatingGroupHeaders)
            updateSpecialVarFieldValue(SpecialVarFieldType.inRepeatedGroupHeader, BooleanValue.fromBoolean(val), null);

        this.repeatingGroupHeaders = val;
    }

    public boolean onFirstRecord()
    {
        // Holds right after initialize from a starting position and before the first cycleRecords
        // call.
        return previousRecord == null;
    }

    public boolean onLastRecord()
    {
        // True when there is no next record or the next record is the end-of-records marker.
        return (nextRecord == null || nextRecord.endOfRecords());
    }

    /**
     * @return the current drill-down group level
     */
    public int getDrillDownGroupLevel()
    {
        // The drill-down level comes from the data source parameters, and is 0 when none are set.
        DataSourceParameters parameters = dataSource.getDataSourceParameters();
        if (parameters == null) return 0;
        else return parameters.getGroupLevel();
    }

    public DateTimeValue getDateTime()
    {
        return dataSource.getDocument().getPrintDateTime();
    }

    public Locale getLocale()
    {
        // This viewing locale also picks the message language for the page label in
        // setTotalPageCount.
        return dataSource.getDocument().getPreferredViewingLocale();
    }

    /**
     * Gets the value of the string comparison method.
     */
    public StringComparisonMethod getStringComparisonMethod()
    {
        return dataSource.getDocument().getReportDefinition().getStringComparisonMethod(); 
    }

    /**
     * Reset all print-time field value instances in the current records.
     */
    void clearOnDemandPrintTimeFormulaValues()
    {
        // In dual mode only the secondary record is cleared; the current record is not touched.
        RecurringRecord cur = inDualRecordsMode ? secondaryRecord : currentRecord;
        if (cur != null)
            cur.clearOnDemandPrintTimeFormulaValues();
    }

    /**
     * To update a print-time field value instance in the given record.
     * @param fieldDef
     * @param value
     * @param cur the record to update, or null for the current record
     */
    public void updatePrintTimeFieldValue(FieldDefinition fieldDef, CrystalValue value, RecurringRecord cur)
    {
        // A null target means the active record: the secondary one in dual mode, otherwise the
        // current one. If that is also null, the value is dropped.
        if (cur == null)
            cur = inDualRecordsMode ? secondaryRecord : currentRecord;
        if (cur != null)
            cur.storePrintTimeFieldValue(fieldDef, value);
    }

    /**
     * Cycle prev-current-next records. 
     */
    void cycleRecords(boolean fetchLastInGroup, int groupLevel) throws DataEngineException
    {
        // First clean up dual-records formatting if necessary.
        if (inDualRecordsMode)
        {
            // Leaving dual mode copies the print-time values built up on the secondary record back
            // into the current record before it moves to the previous slot.
            currentRecord.copyPrintTimeDataValues(secondaryRecord, true);
            inDualRecordsMode = false;
            skipThisHierarchyFooter = false;
        }

        // Captured before the shift, because afterwards previousRecord is no longer null and the
        // onFirstRecord special field must be cleared below.
        boolean onFirstRecord = onFirstRecord();

        // use previous as the old next record so that we don't have to create an additional
        // one.
        RecurringRecord oldNextRecord = previousRecord;
        // Rotation: the previous slot takes the old current record and the current slot the old
        // next one; the old previous object, null on the first cycle, becomes the next slot.
        previousRecord = currentRecord;
        currentRecord = nextRecord;
        nextRecord = oldNextRecord;

        // Advanced before any early return, so the counter moves even when the records run out.
        curPrintRecordN ++;

        // No next record existed, so nothing more can be set up; the slots stay rotated.
        if (currentRecord == null)
        {
            return; // early unexpected exit
        }
        // The end-of-records marker has become current, so no next record is fetched and the next
        // slot is cleared.
        if (currentRecord.endOfRecords())
        {
            nextRecord = null;
            return; // early unexpected exit
        }

        // transfer the previous print-time record field values
        currentRecord.copyPrintTimeDataValues(previousRecord, true);
        
        // This has to happen before updateCurrentGroupEndLevel().
        if (!currentRecord.isStartOfGroup())
            currentRecord.setHierarchyLevels(previousRecord.getHierarchyLevels());

        // curGroupN counts group starts; for example, if the second of three records starts a
        // group, curGroupN goes from 0 to 1 and the group number becomes 2.
        if (currentRecord.isStartOfGroup())
            curGroupN ++;
        setCurrentGroupNumber(curGroupN + 1);

        // By default the next record is one past the current one.
        int nextPrintTimeRecNum = currentRecord.getPrintTimeRecNum() + 1;
        boolean lastInGroupFound = false;
        // Skip until the last record in the current group for the given group level.
        if (fetchLastInGroup && currentRecord.isStartOfGroup() && currentRecord.getGroupStartLevel() <= groupLevel &&
            (!currentRecord.isEndOfGroup() || currentRecord.getGroupEndLevel() > groupLevel))
        {
            // fetchLastInGroup now. Get nextRecord later
            nextPrintTimeRecNum = fetchLastPrintTimeRecordNInGroup(currentRecord.getPrintTimeRecNum(), groupLevel);
            assert (nextPrintTimeRecNum >= 0);
            if (nextPrintTimeRecNum < 0)
            {
                // We have reached the end somehow.
                nextRecord = null;
                return; // early unexpected exit
            }
            else
            {
                lastInGroupFound = true;
            }
        }
        
        // The slot is null on the first cycle, when there was no old previous record to reuse;
        // connection failures are wrapped in DataEngineException.
        if (nextRecord == null)
        {
            try
            {
                nextRecord = new RecurringRecord(dataSource, nextPrintTimeRecNum);
            }
            catch (LogonFailureException lfe)
            {
                throw new DataEngineException(null, lfe);
            }
            catch (MissingDBDriverException e)
            {
                throw new DataEngineException(null, e);
            }
        }
        // Both flags are cleared because the slot may be the reused old previous record; the
        // current record's group end is later inferred from the next record's flags.
        nextRecord.setStartOfGroup(false);
        nextRecord.setEndOfGroup(false);
        nextRecord.copyPrintTimeDataValues(currentRecord, false);
        // The next record starts with the current record's hierarchy levels.
        nextRecord.setHierarchyLevels(currentRecord.getHierarchyLevels());
        // Numbered two past curPrintRecordN, which was already advanced above.
        setCurrentRecordNumber(curPrintRecordN + 2, nextRecord);
        // Always fetched with the third argument true, as a derived position.
        dataSource.getRecurringRecord(nextPrintTimeRecNum, nextRecord, 
                                      true,
                                      -1,
                                      true /*reportEachRecordExceptionOnce*/,
                                      null /*SkipFormattingSubReportFooterFlag*/);

        // The current record receives the context's data position now that it sits in the current
        // slot.
        currentRecord.setCurrentDataPosition(getCurrentDataPosition());

        // Must come after the next-record fetch, because the current group end is inferred from
        // the next record.
        updateCurrentGroupEndLevel();

        // Update special var
        if (onFirstRecord)
        {
            // Written only on the cycle that leaves the first record.
            updateSpecialVarFieldValue(SpecialVarFieldType.onFirstRecord, BooleanValue.FALSE, null);
        }
        if (onLastRecord())
        {
            // onLastRecord is written only when it becomes true.
            updateSpecialVarFieldValue(SpecialVarFieldType.onLastRecord, BooleanValue.TRUE, null);
        }

        // Update the content locale
        updateContentLocale(nextRecord);

        // Running totals are updated once the window and group levels are settled for the new
        // current record.
        updateRunningTotaller();

        // In group-skip mode the print record number is set to the current record's own number
        // instead of being counted cycle by cycle.
        if (fetchLastInGroup)
            curPrintRecordN = currentRecord.getPrintTimeRecNum();
        if (lastInGroupFound)
        {
            if (!nextRecord.endOfRecords()) // Don't do updateNextGroupStartLevel again if it's the end of records.
                updateNextGroupStartLevel();
        }
        // set record count for next record.
        setCurrentRecordNumber(curPrintRecordN + 1, null);
    }

    /**
     * Get the print time record number of the current recurring record that this context is pointing to.
     */
    public int getCurrentRecordNumber()
    {
        // Gives 0 both for the first record and for no record at all; reportHasZeroRecords also
        // checks end of records to tell them apart.
        if (currentRecord != null)
        {
            return currentRecord.getPrintTimeRecNum();
        }
        else
            return 0;
    }

    /*
     * Get the group's full path for the specified group level.
     */
    GroupPath fetchGroupPath(int groupLevel)
    {
        // The path comes from the active record; a deeper stored path is reduced to the requested
        // level, for example a level-3 path asked for level 1 is reduced with
        // getLevelGroupPath(1).
        GroupPath result = (inDualRecordsMode ? secondaryRecord : currentRecord).getGroupPath();
        if (result == null)
            return null;
        if (groupLevel != result.getGroupLevel())
        {
            assert (groupLevel < result.getGroupLevel());
            // Get the path for the requested level.
            result = result.getLevelGroupPath(groupLevel);
        }
        return result;
    }

    /**
     * Update the value for a special var field.
     * @param fieldType
     * @param number
     * @param cur the record to update, or null for the current record
     */
    private void updateSpecialVarFieldValue(SpecialVarFieldType fieldType, long number, RecurringRecord cur)
    {
        // When the field manager has no definition for this type, nothing is written.
        SpecialVarFieldDefinition fieldDef = getReportDefinition().getFieldManager().findSpecialVarFieldDef(fieldType);
        if (fieldDef == null)
            return;

        // This overload stores the number as a NumberValue.
        updatePrintTimeFieldValue(fieldDef, NumberValue.fromLong(number), cur);
    }

    private void updateSpecialVarFieldValue(SpecialVarFieldType fieldType, CrystalValue val, RecurringRecord cur)
    {
        SpecialVarFieldDefinition fieldDef = getReportDefinition().getFieldManager().findSpecialVarFieldDef(fieldType);
        if (fieldDef == null)
            return;

        updatePrintTimeFieldValue(fieldDef, val, cur);
    }

    /**
     * Set the current page number for this and subsequent record.
     */
    void setCurrentPageNumber(int val)
    {
        // Written to the active record only.
        updateSpecialVarFieldValue(SpecialVarFieldType.pageNumber, val, null);
    }

    /**
     * Set the current group number.
     */
    void setCurrentGroupNumber(int val)
    {
        updateSpecialVarFieldValue(SpecialVarFieldType.groupNumber, val, null);
    }

    void setCurrentPageOrientation(int nOrientation)
    {
        updateSpecialVarFieldValue(SpecialVarFieldType.currentPageOrientation, nOrientation, null);
    }

    /**
     * Set the current record number.
     * @param recordNum
     */
    void setCurrentRecordNumber(int recordNum, RecurringRecord cur)
    {
        // The target can be an explicit record, as when initialize numbers the previous and next
        // records, or null for the active record.
        updateSpecialVarFieldValue(SpecialVarFieldType.recordNumber, recordNum, cur);
        // report progress every 16 records
        if ((recordNum & 0xF) == 0)
        {
            // Reported when the low four bits are zero, that is for record numbers 0, 16, 32 and
            // so on; the total is read from the data source each time and cached only when it
            // changes.
            progress.setStatus("current_record", Integer.valueOf(recordNum));
            if (totalRecords == null || totalRecords.intValue() != dataSource.getTotalRecords())
                totalRecords = dataSource.getTotalRecords();
            progress.setStatus("total_records", totalRecords);
        }
    }

    /**
     * To set the hierarchical-indent special var field.
     * @param indentCount
     */
    void setHierarchicalIndent(int indentCount)
    {
        updateSpecialVarFieldValue(SpecialVarFieldType.hierarchicalIndent, indentCount, null);
    }

    /**
     * Write the content locale into ContentLocale special field.
     * 
     * @param cur 
     *            If non-null, update this record instead of this.current
     */
    private void updateContentLocale(RecurringRecord cur)
    {
        IReportDefinition rptDef = getReportDefinition();
        SpecialVarFieldDefinition fieldDef = rptDef.getFieldManager().findSpecialVarFieldDef(
            SpecialVarFieldType.contentLocale);
        if (fieldDef == null)
            return;

        // The content locale comes from the report definition, not the viewing locale, and is
        // stored as its string form.
        Locale contentLocale = rptDef.getLocale();
        String contentLocaleStr = StringUtil.getLocaleString(contentLocale);
        updatePrintTimeFieldValue(fieldDef, StringValue.fromString(contentLocaleStr), cur);
    }

    /* 
     * The group level of the current print position.
     */
    private int currentGroupLevel = 0;

    private void setCurrentGroupLevel(int currentGroupLevel)
    {
        this.currentGroupLevel = currentGroupLevel;
    }

    private int getCurrentGroupLevel()
    {
        return currentGroupLevel;
    }

    /**
     * Update the total page count value.
     */
    void setTotalPageCount(int max, int nCurrentPage, boolean isMetricsDone)
    {
        updateSpecialVarFieldValue(SpecialVarFieldType.totalPageCount, 
                SpecialVarFieldDefinition.getTotalPageCountValue(max, isMetricsDone), null);

        // A negative current page skips the page label completely.
        if (nCurrentPage >= 0)
        {
            SpecialVarFieldDefinition pageNofMFieldDef = getReportDefinition().getFieldManager().findSpecialVarFieldDef(
                SpecialVarFieldType.pageNofM);

            if (pageNofMFieldDef != null)
            {
                String label;
                // The full "page N of M" label needs a known total (max of 0 or more) and finished
                // metrics; otherwise only the page number is shown, for example page 3 with max -1
                // uses the PageN message.
                if (max >= 0 && isMetricsDone)
                    label = DataEngineResources.getFactory().getInstance(getLocale()).loadMessage(
                        "PageNofM", new Object[]{new Integer(nCurrentPage), new Integer(max)});
                else
                    label = DataEngineResources.getFactory().getInstance(getLocale()).loadMessage("PageN",
                        nCurrentPage);

                updatePrintTimeFieldValue(pageNofMFieldDef, StringValue.fromString(label), null);
            }
        }
    }

    public ReportDataSource getDataSource()
    {
        return dataSource;
    }

    public boolean reportHasZeroRecords()
    {
        boolean result = false;
        // Zero records means the current record is the end-of-records marker and either is
        // numbered 0 or has no neighbours on either side. currentRecord is dereferenced, so a
        // record must be loaded.
        if (((currentRecord.getPrintTimeRecNum() == 0) || (previousRecord == null && nextRecord == null))
            && (currentRecord.endOfRecords()))
        {
            result = true;
        }
        return result;
    }

    IValueGrid fetchValueGrid(ReportObject reportObject, IDataProcessor dataProcessor) throws FieldFetchException
    {
        // No grid is fetched at end of records; otherwise the grid is built for the current
        // record's print-time number.
        if (endOfRecords())
            return null;

        int curRecNum;
        
        curRecNum = getCurrentRecordNumber();

        return dataSource.fetchValueGrid(curRecNum, reportObject, this, dataProcessor);
    }

    void processValueGridForSaving(ReportObject reportObject, IDataProcessor dataProcessor)
        throws FieldFetchException
    {
        // Same end-of-records guard as fetchValueGrid.
        if (endOfRecords())
            return;

        int curRecNum;
        curRecNum = getCurrentRecordNumber();

        dataSource.processValueGridForSaving(curRecNum, reportObject, this, dataProcessor);
    }

    RunningTotaller getRunningTotaller()
    {
        return runningTotaller;
    }

    void setRunningTotaller(RunningTotaller runningTotaller)
    {
        this.runningTotaller = runningTotaller;
    }

    void updateRunningTotaller() throws DataEngineException
    {
        if (runningTotaller != null)
        {
            // Saved so the caller's position comes back afterwards, because setCurrentDataPosition
            // also changes the records' positions.
            DataPosition saved = curDataPosition;
            // Running totals are always updated as if at a detail section: outside a detail area,
            // a temporary position for the first detail section is set, with the same print record
            // number, detail copy and page.
            if (!curDataPosition.isDetailArea())
            {
                SectionCode detailSectionCode = SectionCode.FIRST_DETAIL_SECTION_CODE;

                SectionInstance detailSectionInstance = new SectionInstance(curDataPosition.getPrintRecordNumber(),
                                                                            detailSectionCode,
                                                                            curDataPosition.getDetailCopyN());
                setCurrentDataPosition(new DataPosition(detailSectionInstance, curDataPosition.getPageNumber()));
            }

            // The totaller reads values through this context, so it sees the temporary detail
            // position.
            runningTotaller.updateRunningTotals(this);

            setCurrentDataPosition(saved);
        }
    }

    List<Summary> getRunningTotalSummaries()
    {
        if (runningTotaller != null)
        {
            return runningTotaller.getSummaries();
        }
        // Returns an empty immutable list when no totaller is set.
        return Collections.emptyList();
    }

    public boolean isDuplicateValue(FieldDefinition fieldDef) throws DataEngineException
    {
        // The first record is never a duplicate.
        if (previousRecord == null)
            return false;

        CrystalValue cur = getValue(fieldDef);
        CrystalValue prev = fetchPreviousFieldValue(fieldDef);
        // One null and one non-null value differ, two nulls count as a duplicate, and otherwise
        // equals decides. The current side goes through getValue, so it turns NOTPROVIDED into
        // null and reads the secondary record in dual mode.
        if ((cur == null) != (prev == null))
            return false;
        if (cur == null)
            return true;
        else
            return cur.equals(prev);
    }

    public boolean isStartOfGroup()
    {
        // The group flags here and below are read from currentRecord even in dual mode, and a
        // loaded current record is required.
        return currentRecord.isStartOfGroup();
    }

    public int getGroupStartLevel()
    {
        return currentRecord.getGroupStartLevel();
    }

    public boolean isEndOfGroup()
    {
        return currentRecord.isEndOfGroup();
    }

    public int getGroupEndLevel()
    {
        return currentRecord.getGroupEndLevel();
    }

    GlobalFormulaState.Snapshot makeFormulaStateSnapshot(GlobalFormulaState.Snapshot.WhenUsed enforceUsage)
    {
        // initialize can later take a snapshot like this one to restore formula state together
        // with a saved position.
        return dataSource.makeFormulaStateSnapshot(enforceUsage);
    }

    public boolean endOfRecords()
    {
        // A missing current record counts as end of records.
        return currentRecord == null ? true : currentRecord.endOfRecords();
    }
    
    int fetchLastPrintTimeRecordNInGroup(int recordN, int groupLevel) throws DataEngineException 
    {
        try
        {
            // The context node that covers recordN at groupLevel spans getNRecords records from
            // its first one, so the last record is first + count - 1; for example, first 10 with 5
            // records gives 14. No node gives -1.
            IReportContextNode node = dataSource.fetchContextNode(groupLevel, recordN);
            if (node == null)
                return -1;
            else
                return node.getFirstPrintTimeRecordN() + node.getNRecords() - 1;
        }
        catch (LogonFailureException lfe)
        {
            throw new DataEngineException(null, lfe);
        }
        catch (MissingDBDriverException e)
        {
            throw new DataEngineException(null, e);
        }
    }

    private void updateNextGroupStartLevel()
    {
        if (currentRecord.isEndOfGroup()) // next record must be a startOfGroup and the
                                          // startGroupLevel must equal endGroupLevel of the current
                                          // record
        {
            int groupLevel = currentRecord.getGroupEndLevel();
            nextRecord.setStartOfGroup(true);
            nextRecord.setGroupStartLevel(groupLevel);
        }
    }

    // The current record means the data record that this DataContext is
    // actually pointing to.
    // It's called by this.cycleRecords() and initialize().
    private void updateCurrentGroupEndLevel()
    {
        // nextRecord is dereferenced, so this runs only after a next record is fetched. When the
        // next record neither ends the data nor starts a group, the current record's end flags are
        // left as they are.
        if (nextRecord.endOfRecords()) // the end of records
        {
            currentRecord.setEndOfGroup(true);
            if (! getReportDefinition().getShowAllHeaders())
            {// end at the outermost grouping level of the data source
                int groupLevel = dataSource.getOuterMostGroupingLevel();
                currentRecord.setGroupEndLevel(groupLevel);
            }
            else
            {// when all headers are shown, end at the top level
                currentRecord.setGroupEndLevel(0);
            }
        }
        else if (nextRecord.isStartOfGroup()) // next has a start of group
        {
            // When the current record already ends a group, its end level only moves outward to
            // meet the next start; for example, end level 3 with next start 1 becomes 1, while end
            // level 1 with next start 2 stays 1.
            if (currentRecord.isEndOfGroup())
            {
                if (currentRecord.getGroupEndLevel() > nextRecord.getGroupStartLevel())
                {
                    currentRecord.setGroupEndLevel(nextRecord.getGroupStartLevel());
                }
            }
            else
            {
                // Otherwise the next group start forces a group end at the same level.
                currentRecord.setEndOfGroup(true);
                currentRecord.setGroupEndLevel(nextRecord.getGroupStartLevel());
            }
        }
    }

    /**
     * Copies data recorded in the specified {@link DataContextPosition.DataRecordInfo} into the provided {@link RecurringRecord}.
     * The provided {@link RecurringRecord} is updated to reflect whether or not it is the start or end of the group and at what
     * group level this happens.
     * 
     * @param recurringRecord
     *            the record to update
     * @param dri
     *            the data source for the record's group information
     */
    void updateGroupStartEndLevels(RecurringRecord recurringRecord, DataContextPosition.DataRecordInfo dri)
    {
        recurringRecord.setStartOfGroup(dri.startOfGroup);
        recurringRecord.setGroupStartLevel(dri.groupStartLevel);
        recurringRecord.setEndOfGroup(dri.endOfGroup);
        recurringRecord.setGroupEndLevel(dri.groupEndLevel);
    }

    void updateCurrentHierarchyLevel(int groupLevel, int hierarchyLevel)
    {
        // Ignored when no current record is loaded.
        if (currentRecord != null)
            currentRecord.updateHierarchyLevel(groupLevel, hierarchyLevel);
    }

    int getCurrentHierarchyLevel(int groupLevel)
    {
        // Level 0 or lower, or no current record, gives -1.
        if (groupLevel <= 0)
            return -1;
        if (currentRecord != null)
            return currentRecord.getHierarchyLevel(groupLevel);
        return -1;
    }
    
    HierarchyLevels getHierarchyLevels()
    {
        if (currentRecord != null)
            return currentRecord.getHierarchyLevels();
        return HierarchyLevels.DEFAULT;
    }

    /**
     * Result of getDetailedHierarchyInfo; the defaults -1 and 0 are returned unchanged when the
     * level cannot be worked out.
     */
    public static class DetailedHierarchyInfo
    {
        public int curRecordHierarchyLevel = -1;
        public int hierarchyLevelsToNextRecord = 0;
    }
    
    /**
     * Computes the hierarchy level of the current record and the number of levels to the next record.
     * @param groupLevel
     * @throws DataEngineException
     */
    DetailedHierarchyInfo getDetailedHierarchyInfo(int groupLevel) throws DataEngineException
    {
        try
        {
            DetailedHierarchyInfo info = new DetailedHierarchyInfo();

            int currentPrintTimeRecNum = currentRecord.getPrintTimeRecNum();
            // At or past the total record count there is no node, so the defaults are returned.
            if (currentPrintTimeRecNum >= dataSource.getTotalRecords())
            {
                return info;
            }
            
            IReportContextNode curRecordNode = dataSource.fetchContextNode(groupLevel, currentPrintTimeRecNum);
            if (curRecordNode == null)
            {
                return info;
            }
            IHierarchyInfo curRecordNodeHierarchyInfo = curRecordNode.getHierarchyInfo();
            if (curRecordNodeHierarchyInfo == null)
            {
                return info;
            }
            
            int curRecordHierarchyLevel = curRecordNodeHierarchyInfo.getLevel();
            info.curRecordHierarchyLevel = curRecordHierarchyLevel;
            
            // A negative level ends the work here, with the distance left at 0.
            if (curRecordHierarchyLevel < 0)
                return info;

            // Above group level 1, the group index one level up shows whether the next record
            // shares the current record's parent group; at level 1 both indexes stay 0 and always
            // match.
            int curRecordUpperLevelGroupIndex=0;
            if (groupLevel>1)
            {
                curRecordUpperLevelGroupIndex = curRecordNode.fetchGroupPath().getGroupIndex(groupLevel-1);
            }
            
            int nextRecordHierarchyLevel = 0;
            int nextRecordUpperLevelGroupIndex = 0;
            if ((nextRecord != null) && (! nextRecord.endOfRecords()))
            {
                IReportContextNode nextRecordNode = dataSource.fetchContextNode(groupLevel, nextRecord.getPrintTimeRecNum());
                assert(nextRecordNode != null);
                
                if (groupLevel>1)
                    nextRecordUpperLevelGroupIndex = nextRecordNode.fetchGroupPath().getGroupIndex(groupLevel-1);
                
                if (nextRecordUpperLevelGroupIndex == curRecordUpperLevelGroupIndex)
                {
                    // Only compute nextRecord's hierarchy level if it's in the same group.
                    nextRecordHierarchyLevel = nextRecordNode.getHierarchyInfo().getLevel();
                }
            }

            // For a drill-down source at its outermost grouping level, levels are measured from
            // the source's top hierarchy level.
            int baseHierarchyLevel = 0;
            if (dataSource.isDrillDownDataSource() && (dataSource.getOuterMostGroupingLevel() == groupLevel))
            {
                // Get drilldown detail-level hierarchy level.
                baseHierarchyLevel = dataSource.getTopHierarchyLevel();
            }

            assert (curRecordHierarchyLevel >= baseHierarchyLevel);
            // For example: current level 5, base 2 and next level 3 give relative levels 3 and 1,
            // so 2 levels to the next record; a next level of 1, below base 2, counts as 0 and
            // gives 3.
            int hierarchyLevel =  curRecordHierarchyLevel - baseHierarchyLevel;

            int relativeNextRecordHierarchyLevel;
            if (nextRecordHierarchyLevel < baseHierarchyLevel)
            {
                // nextRecord may be at the beginning of a different group.
                relativeNextRecordHierarchyLevel = 0;
            }
            else
                relativeNextRecordHierarchyLevel = nextRecordHierarchyLevel - baseHierarchyLevel;
            int hierarchyLevelsToNextRecord = hierarchyLevel - relativeNextRecordHierarchyLevel;
            info.hierarchyLevelsToNextRecord = hierarchyLevelsToNextRecord;
            return info;
        }
        catch (CrystalException e)
        {
            // Data-source exceptions are wrapped with an empty message.
            throw new DataEngineException("", e);
        }
    }

    /**
     * Indicates whether the current Hierarchy Footer should be skipped. It is set while preparing to format the
     * Hierarchy Footer.
     */
    protected boolean skipThisHierarchyFooter = false;
    
    boolean shouldSkipThisHierarchyFooter()
    {
        return skipThisHierarchyFooter;
    }
    
    /**
     * Prepare to format the Hierarchy Footer.
     * @param groupLevel
     * @throws DataEngineException 
     */
    void prepareFormattingHierarchyFooter(int groupLevel, int hierarchyLevelToPrint) throws DataEngineException
    {
        // here we should find out if the last record needs to be printed.
        skipThisHierarchyFooter = false;

        // to find the last CR record of the group
        int curRecordNum = currentRecord.getPrintTimeRecNum();
        int lastRecordNum=0;
        int firstRecordNum=0;

        try
        {
            // The node for the requested hierarchy level gives the record range, whose last record
            // is first + count - 1.
            IReportContextNode node = dataSource.fetchContextNode(groupLevel, curRecordNum, hierarchyLevelToPrint);
            assert(node != null);
            firstRecordNum = node.getFirstPrintTimeRecordN();
            lastRecordNum = firstRecordNum + node.getNRecords() - 1;
        }
        catch (CrystalException e)
        {
            throw new DataEngineException("", e);
        }
        
        // If the current record is already the node's last record, nothing changes and dual mode
        // is not entered.
        if (lastRecordNum != curRecordNum)
        {
            // Prepare to format the Hierarchy Footer.
            // get the last record into the secondaryRecord
            if (secondaryRecord == null)
            {
                assert(!inDualRecordsMode);
                try
                {
                    // Created at the last record number the first time and reused afterwards.
                    secondaryRecord = new RecurringRecord(dataSource, lastRecordNum);
                }
                catch (LogonFailureException lfe)
                {
                    throw new DataEngineException(null, lfe);
                }
                catch (MissingDBDriverException e)
                {
                    throw new DataEngineException(null, e);
                }
            }    

            // On entering dual mode the secondary record is cleared and filled with the current
            // record's print-time values; a repeat call while already in dual mode keeps what the
            // secondary record has built up.
            if (!inDualRecordsMode)
            {
                secondaryRecord.clearRecord();
                secondaryRecord.copyPrintTimeDataValues(currentRecord, true);
                inDualRecordsMode = true;
            }
            MutableBoolean skipFooter = new MutableBoolean(false);
            // Reads the node's last record, passing the first record number and
            // reportEachRecordExceptionOnce as false; the data source sets skipFooter.
            dataSource.getRecurringRecord(lastRecordNum, secondaryRecord, true, firstRecordNum, 
                   false, /*reportEachRecordExceptionOnce*/
                   skipFooter);
            skipThisHierarchyFooter = skipFooter.getValue();
            // The current record's hierarchy level and the context's group level are set to those
            // of the footer being formatted.
            updateCurrentHierarchyLevel(groupLevel, hierarchyLevelToPrint);              
            setCurrentGroupLevel(groupLevel);
        }
    }

    public CrystalValue handleDataRequest(DataRequest request) throws FieldFetchException
    {
        try
        {
            // Only hierarchy requests are supported; other kinds return null, and data-engine
            // failures come out as FieldFetchException.
            if (request instanceof HierarchyDataRequest)
                return handleHierarchyDataRequest(request);
            assert(false);
            return null;
        }
        catch (DataEngineException exc)
        {
            throw new FieldFetchException("",exc); 
        }
    }
    
    private final FormulaValue handleHierarchyDataRequest(DataRequest request) throws DataEngineException 
    {

        if (request instanceof HierarchyDataRequest.CurrentGroupInstanceRequest)
        {
            HierarchyDataRequest.CurrentGroupInstanceRequest groupRequest = 
                (HierarchyDataRequest.CurrentGroupInstanceRequest)request; 
            GroupField groupField = groupRequest.getGroupField();
            // The group field's identifier selects the group area pair; an unknown identifier
            // raises an error.
            AreaPair reqInfoAreaPair = getDataSource().getReportDefinition().getAreaPairByIdentifier(groupField.getGroupIdentifier());
            if (reqInfoAreaPair == null)
            {
                String errorText = "Cannot find group area pair for" + groupRequest.getGroupField().toString();
                throw new DataEngineException("JRC00004270", errorText,
                    DataEngineResources.getFactory(), "NoGroupAreaPair",
                    new String[] { groupRequest.getGroupField().toString() });
            }

            // Note that printTimeRecNumber==0 could be a problem 
            // if dataSource doesn't have any data records yet.
            int printTimeRecordNumber = 0;
            // Uses the active record; with no record, print-time number 0 is used.
            RecurringRecord curDataRecord = inDualRecordsMode ? secondaryRecord : currentRecord;
            if (curDataRecord != null)
            {
                printTimeRecordNumber = curDataRecord.getPrintTimeRecNum();
            }

            ContextNodeBase contextNode;
            try
            {
                // A local copy, so walking up to parent sources leaves the field unchanged.
                ReportDataSource dataSource = this.dataSource;

                // Once the source is ready and the record number is past the last record, a
                // NullContextNode is returned; its hierarchy level is 0 for hierarchically grouped
                // areas and -1 otherwise.
                if ((dataSource.isReady() && printTimeRecordNumber >= dataSource.getTotalRecords()))
                {
                    int hierarchyLevel = -1;
                    
                    // Hierarchically grouped areas start at hierarchy level 0.
                    if (reqInfoAreaPair instanceof AreaPair.GroupAreaPair && 
                        ((AreaPair.GroupAreaPair)reqInfoAreaPair).getGroupOptions().isGroupedHierarchically())
                        hierarchyLevel = 0;

                    contextNode = new NullContextNode(reqInfoAreaPair.getGroupLevel(), hierarchyLevel,
                                                      getDataSource().getReportDefinition().getNGroupAreaPairs());
                }
                else
                {
                    // Move up to the parent data source that holds the requested group level.
                    while (reqInfoAreaPair.getGroupLevel() < dataSource.getRootContext().getGroupLevel()
                           && dataSource.getParentDataSource() != null)
                    {
                        // Walks up while the requested level is shallower than this source's root
                        // level, stopping at the top source; for example, a source rooted at level
                        // 2 asked for level 1 moves to its parent.
                        dataSource = dataSource.getParentDataSource();
                        assert(dataSource != null);
                    }
                    
                    contextNode = dataSource.fetchContextNode(reqInfoAreaPair.getGroupLevel(), printTimeRecordNumber);
                }
            }
            catch (LogonFailureException lfe)
            {
                throw new DataEngineException(null, lfe);
            }
            catch (MissingDBDriverException e)
            {
                throw new DataEngineException(null, e);
            }
            
            // A missing node raises an error that names the group level and record number.
            if (contextNode == null)
            {
              throw new DataEngineException("JRC00004271",
                        "Failed fetching IReportContextNode for group level "+ reqInfoAreaPair.getGroupLevel()+
                        " and record number " + printTimeRecordNumber + ".", DataEngineResources.getFactory(), 
                        "FailedIReportContextNodeFetch",
                        new int[] {reqInfoAreaPair.getGroupLevel(), printTimeRecordNumber});
            }

            return new GroupInstanceValue(groupField.getGroupIdentifier(), contextNode);
        }
        // Root node request.
        else if (request instanceof HierarchyDataRequest.RootNodeRequest)
        {
            // The root is addressed by a group path at level 0 and labelled ROOT.
            GroupPath rootGroupPath = new GroupPath(0);
            ContextNode rootNode = dataSource.fetchContextNode(rootGroupPath);
            if (rootNode == null)
                throw new DataEngineException("JRC00004273",
                "Failed fetching IReportContextNode for root.", DataEngineResources.getFactory(), 
                "FailedRootFetch");
            return new GroupInstanceValue("ROOT", rootNode);
        }

        // Any other hierarchy request type raises an error.
        throw new DataEngineException("JRC00004274", "Unknown HierarchyDataRequest: " + 
            request.toString(), DataEngineResources.getFactory(), "UnknownHierarchyRequest");
    }

    public FormulaValue getCurValue(OperandField opField) throws FormulaClientException
    {
        // A group field resolves to the current value of its group's condition field, found by
        // matching group identifiers across the area pairs; if none matches, the field falls
        // through to the type checks below.
        if (opField instanceof GroupField)
        {
            GroupField groupField = (GroupField)opField;
            for (AreaPair pair : getReportDefinition().getAreaPairs())
            {
                if ((pair instanceof AreaPair.GroupAreaPair) &&
                    ((AreaPair.GroupAreaPair)pair).getGroupIdentifier().equals(groupField.getGroupIdentifier()))
                {
                    return (FormulaValue)getValue(((AreaPair.GroupAreaPair)pair).getGroupOptions().getConditionField());
                }
            }
        }

        // Data requests go to handleDataRequest, and field definitions to getValue, which turns
        // NOTPROVIDED into null.
        if (opField instanceof DataRequest)
        {
            return (FormulaValue)handleDataRequest((DataRequest)opField);
        }
        else if (opField instanceof FieldDefinition)
        {
            FieldDefinition fieldDef = (FieldDefinition)opField;
            // A field of unknown formula value type gives null.
            if (opField.getFormulaValueType() == FormulaValueType.unknown)
            {
                assert (false);
                return null;
            }

            return (FormulaValue)getValue(fieldDef);
        }
        else
        {
            assert (false);
            return null;
        }
    }

    public boolean isCurValueNull(OperandField field) throws FormulaClientException
    {
        try
        {
            // Fields of unknown type skip getCurValue and go straight to getValue; both null and
            // NOTPROVIDED count as null.
            CrystalValue value = (field.getFormulaValueType() == FormulaValueType.unknown) ?
                    getValue((IField)field) :
                    getCurValue(field);
            return value == null || (SpecialCrystalValue.NOTPROVIDED == value);
        }
        catch (FieldFetchException e)
        {
            throw new FormulaClientException(null, e);
        }
    }

    public boolean treatNullAsNonNull(OperandField field)
    {
        // Only field definitions can treat null as non-null.
        if (field instanceof FieldDefinition == false)
            return false;

        FieldDefinition fd = (FieldDefinition)field;

        RecurringRecord cur = inDualRecordsMode ? secondaryRecord : currentRecord;
        // If the active record says this field must return null, null stays null.
        if (cur.shouldReturnNullValue(fd))
            return false;
        
        return fd.treatNullAsNonNull();
    }

    public CrystalValue getPrevValue(OperandField opField) throws FormulaClientException
    {
        // Same group-field lookup as getCurValue, but against the previous record; data requests
        // are not handled here.
        if (opField instanceof GroupField)
        {
            GroupField groupField = (GroupField)opField;
            for (AreaPair pair : getReportDefinition().getAreaPairs())
            {
                if ((pair instanceof AreaPair.GroupAreaPair) &&
                    ((AreaPair.GroupAreaPair)pair).getGroupIdentifier().equals(groupField.getGroupIdentifier()))
                {
                    return fetchPreviousFieldValue((FieldDefinition)((AreaPair.GroupAreaPair)pair).getGroupOptions().getConditionField());
                }
            }
        }
        if (opField instanceof FieldDefinition)
        {
            return fetchPreviousFieldValue((FieldDefinition)opField);
        }
        else
        {
            assert (false);
            return null;
        }
    }

    public boolean hasPrevValue()
    {
        return !onFirstRecord();
    }

    public boolean hasNextValue()
    {
        return !onLastRecord();
    }
    
    /**
     * Get the marker for the group which owns the current record.
     * @return Group marker or null if current section is not in group area.
     */
    public String getCurrentGroupIdentifier()
    {
        IReportDefinition reportDef = getReportDefinition();
        // With no group area pairs there is no group identifier.
        if (reportDef.getNGroupAreaPairs() == 0)
            return null;
        // Report areas belong to no group and detail areas to the innermost group, for example the
        // third of three pairs; a group area maps to its own pair index.
        if (curDataPosition.isReportArea())
            return null;
        if (curDataPosition.isDetailArea())
        {
            // if it's a detail area, it belongs to the last group.
            return reportDef.getNthGroupAreaPair(reportDef.getNGroupAreaPairs() - 1).getGroupIdentifier();
        }
        if (curDataPosition.isGroupArea())
        {
            return reportDef.getNthGroupAreaPair(curDataPosition.getSectionCode().getAreaPairCode().getGroupN())
                .getGroupIdentifier();
        }
        return null;
    }
    
    public StringValue getGroupInstanceName(IContextNode contextNode)
    {
        // Assumes the node is a ContextNode; the cast fails for any other implementation.
        final ContextNode node = (ContextNode)contextNode;
        return node.fetchNodeName();
    }

    public DataPosition getCurrentDataPosition()
    {
        return curDataPosition;
    }
    
    protected void setCurrentDataPosition(DataPosition dataPosition)
    {
        // Passed on to both records so their own lookups see the same position; currentRecord must
        // not be null.
        curDataPosition = dataPosition;
        
        currentRecord.setCurrentDataPosition(dataPosition);
        if (secondaryRecord != null)
            secondaryRecord.setCurrentDataPosition(dataPosition);
    }
    
    public CrystalValue getNextValue(OperandField opField) throws FormulaClientException
    {
        // Mirrors getPrevValue, but against the next record.
        if (opField instanceof GroupField)
        {
            GroupField groupField = (GroupField)opField;
            for (AreaPair pair : getReportDefinition().getAreaPairs())
            {
                if ((pair instanceof AreaPair.GroupAreaPair) &&
                    ((AreaPair.GroupAreaPair)pair).getGroupIdentifier().equals(groupField.getGroupIdentifier()))
                {
                    return fetchNextFieldValue((FieldDefinition)((AreaPair.GroupAreaPair)pair).getGroupOptions().getConditionField());
                }
            }
        }
        if (opField instanceof FieldDefinition)
        {
            return fetchNextFieldValue((FieldDefinition)opField);
        }
        else
        {
            assert (false);
            return null;
        }
    }
    
    public String toString()
    {
        // Debug summary of the counters only.
        StringBuilder sb = new StringBuilder();
        sb.append("curGroupN = ");
        sb.append(curGroupN);
        sb.append("\n");
        sb.append("curPrintRecordN = ");
        sb.append(curPrintRecordN);
        sb.append("\n");
        sb.append("currentGroupLevel = ");
        sb.append(currentGroupLevel);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Dummy context node used to return values for group names which are within an empty group instance node. 
     */
    private static final class NullContextNode extends ContextNodeBase
    {
        /**
         * Path at this node's group level; children are built one level deeper and parents one
         * level up.
         */
        private final GroupPath groupPath;
        private final int hierarchyLevel;
        /**
         * Number of group area pairs; nodes at this level or deeper have no children.
         */
        private final int nGroupLevels;

        NullContextNode(int groupLevel, int hierarchyLevel, int nGroupLevels)
        {
            groupPath = new GroupPath(groupLevel);
            this.hierarchyLevel = hierarchyLevel;
            this.nGroupLevels = nGroupLevels;
        }

        public FormulaValue fetchRawNodeNameValue() throws CrystalException
        {
            // An empty group instance has no name value.
            return null;
        }

        public GroupPath fetchGroupPath() throws CrystalException
        {
            return groupPath;
        }

        public IHierarchyInfo getHierarchyInfo() throws CrystalException
        {
            // Reports no children or descendants and a single row at the fixed hierarchy level.
            return new IHierarchyInfo() 
            {
                public int getNChildren()
                {
                    return 0;
                }

                public int getLevel()
                {
                    return hierarchyLevel;
                }

                public int getNDescendants()
                {
                    return 0;
                }

                public int getNRows()
                {
                    return 1;
                }
            };
        }

        public int getNChildren()
        {
            // Report one child node on every level above the innermost group level.
            return groupPath.getGroupLevel() >= nGroupLevels ? 0 : 1;
        }

        public IContextNode getNthChildNode(int nChild)
        {
            // Any index gives a new node one level deeper; for example, with 3 group pairs a
            // level-1 node gives a level-2 child, and a level-3 node gives null.
            return getNChildren() == 0 ? null : 
                new NullContextNode(groupPath.getGroupLevel()+1, 
                    hierarchyLevel,
                    nGroupLevels);
        }

        public IContextNode getChildNode(int dri_IRow)
        {
            return null;
        }

        public IContextNode getParentNode()
        {
            // Parents are created on demand down to level 0, whose parent is null.
            return groupPath.getGroupLevel() > 0 ? 
                    new NullContextNode(groupPath.getGroupLevel() - 1, hierarchyLevel, nGroupLevels) : 
                    null;

        }
        
        public int getNRecords()
        {
            // Reports one record starting at print record 0, so callers computing first + count -
            // 1 get 0.
            return 1;
        }
        
        public CrystalValue getValue(IField field)
        {
            return null;
        }
        
        public int getFirstPrintTimeRecordN() throws CrystalException
        {
            return 0;
        }
    }

    /**
     * Returns a list of the field's value descriptions for the current record.
     */
    public List<String> getCurValueDescriptions(OperandField opField) throws FormulaClientException
    {
        // Only constant fields get descriptions here, taken from the constant record when it
        // provides them; all other fields get an empty list.
        if (opField instanceof IField && ((IField)opField).isConstantField())
        {
            try
            {
                IRow constantRecord = dataSource.getConstantRecord();
                if (constantRecord instanceof ValueDescriptionContext)
                {
                    return ((ValueDescriptionContext)constantRecord).getCurValueDescriptions(opField);
                }
            }
            catch (DataEngineException e)
            {
                throw new FormulaClientException("JRC00005562", "Failed to retrieve constant record",
                    DataEngineResources.getFactory(), "", e);
            }
        }
        return Collections.emptyList();
    }
}
