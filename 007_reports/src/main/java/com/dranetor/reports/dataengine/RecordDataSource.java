/*
 * Runs the first pass of a report and serves its records. Rows come from a database rowset, from
 * the records of a previous run kept as lastController, or from generated dummy values. Each row
 * gets its recurring formulas evaluated and must pass record selection and every group's specified
 * grouping; accepted rows are added to a record controller and to a totaller. getRecurringRecord
 * reads batches on demand, or the whole pass when two passes are pending, and then applies group
 * selection to the record it returns. onReportChanged turns report changes into cleared validity
 * flags and, when a rebuild is needed, keeps a finished controller to replay; loadDataSource
 * restores those flags, the controller and constant values from an archive and defers the totaller
 * to a lazy load in getTotaller. isStateValid requires all five validity flags to be true before a
 * pass counts as complete.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.DataSourceLoadException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.RecordProcessingException;
import com.dranetor.reports.common.ReportSummaryInfo;
import com.dranetor.reports.common.collections.ArrayCollection;
import com.dranetor.reports.common.collections.ArraySet;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.Decryptor;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.io.Encapsulator;
import com.dranetor.reports.common.io.RecordHeader;
import com.dranetor.reports.common.storage.RecordStream;
import com.dranetor.reports.common.storage.StorageManager;
import com.dranetor.reports.common.storage.StorageReader;
import com.dranetor.reports.common.storage.StorageStream;
import com.dranetor.reports.common.storage.StreamFactory;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEvaluator;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaValueException;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.RangeInfo;
import com.dranetor.reports.queryengine.FieldValueReference;
import com.dranetor.reports.queryengine.NodeType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.IRangeInfoNode;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.queryengine.RangeOperator;
import com.dranetor.reports.queryengine.ResultColumn;
import com.dranetor.reports.queryengine.SelectDistinctOption;
import com.dranetor.reports.queryengine.TableLink;
import com.dranetor.reports.reportdefinition.BaseFormulaContext;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.DataRecord;
import com.dranetor.reports.reportdefinition.DatabaseField;
import com.dranetor.reports.reportdefinition.DateTimeFormatter;
import com.dranetor.reports.reportdefinition.DateTimeMode;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldGroupKey;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.GroupSelectionItem;
import com.dranetor.reports.reportdefinition.ParameterField;
import com.dranetor.reports.reportdefinition.ParameterSource;
import com.dranetor.reports.reportdefinition.PrintInfo;
import com.dranetor.reports.reportdefinition.RecordFieldSource;
import com.dranetor.reports.reportdefinition.ReportDataDefinition;
import com.dranetor.reports.reportdefinition.ReportException;
import com.dranetor.reports.reportdefinition.SectionDefinition;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SpecialFieldType;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarTable;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.SummaryDefinition;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.reportdefinition.datainterface.DatabaseQuery;
import com.dranetor.reports.reportdefinition.datainterface.DatabaseRowset;
import com.dranetor.reports.reportdefinition.datainterface.RowsetException;
import com.dranetor.reports.saveddata.ControllerFactory;
import com.dranetor.reports.saveddata.RecordController;
import com.dranetor.reports.saveddata.ReportChanges;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.GroupVisitor;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerCallback;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerListener;
import com.dranetor.reports.totaller.TotallerNode;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.crosstab.CrossTabTotallerDefinition;
import com.dranetor.reports.totaller.impl.TotallerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class RecordDataSource extends BaseDataSource implements TotallerListener, TotallerCallback
{

    private static final int SAVED_FORMAT_1280 = 1280;

    private static final int SAVED_FORMAT_1281 = 1281;

    private static final int SAVED_FORMAT_2304 = 2304;

    private static final int TOTALLER_FORMAT_2304 = 2304;

    private static final int SAVED_FORMAT_1793 = 1793;

    private static final int SAVED_FORMAT_1794 = 1794;

    private static final int SAVED_FORMAT_1795 = 1795;

    private static final int CONSTANT_FORMAT_2304 = 2304;

    private static final int CONTROLLER_FORMAT_2304 = 2304;

    private static final int CONTROLLER_FORMAT_1793 = 1793;

    static final int DATA_FORMAT_2304 = 2304;

    /**
     * Key used to read the saved totaller stream.
     */
    private final static byte[] KEY_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // The logger for the data engine.
    static final Logger LOGGER;

    static
    {
        LOGGER = Logger.getLogger("com.dranetor.reports.dataengine");
    }

    /**
     * Taken from the data definition at construction. When it is null, regenerateSavedRecords
     * reads no rows and instead marks sort and formulas invalid, so the state never becomes valid.
     */
    private final DataInterface dataInterface;

    // The number of records read ahead in one batch.
    private static final int READ_BATCH_SIZE = 100;

    // There is no stop record.
    private final static int NO_STOP_RECORD = 65535;

    // The number of records generated when dummy values are used.
    private static final int DUMMY_RECORD_COUNT = 10;

    // A working list of all formula values.
    private final FormulaValues formulaValues = new FormulaValues();

    // The controller holding the saved records.
    private RecordController controller = null;

    // The previous controller, holding the saved records from the last run.
    private RecordController lastController = null;

    // This is the current states for the running total formulas
    private FormulaStates formulaStates = new FormulaStates();

    // This is the initial states for the running total formulas
    private FormulaStates.Snapshot initialFormulaState;

    // Location of the saved totaller stream.
    private RecordStream constantRecordStream = new RecordStream();

    // This is the totaller that calculates the totals for summary fields,
    // group name field, etc.
    private Totaller totaller = null;

    // Indicate that we will need to do two passes when reading the records.
    private boolean twoPassPending = false;

    // Indicate that the records being read are presorted.
    private boolean presorted = false;

    // Forces the first pass to read ahead.
    private boolean forceFirstPass = false;

    // Indicate that the first pass has been finished.
    private boolean firstPassFinished = false;

    // Indicate that we have finished reading from the database.
    private boolean endOfDatabase = true;

    /**
     * Set at the end of onReportChanged and cleared by cleanupAfterError and invalidateDataSource.
     * onReportChanged only takes its early return while this is true, so after an error or an
     * invalidation the next change is always examined in full.
     */
    private boolean changesApplied = false;

    // indicated that the saved records is valid
    private boolean savedRecordsValid = false;

    // indicate totaller is valid.
    private boolean totallerValid = false;

    // indicate that the saved records is properly sorted
    private boolean sortValid = false;

    // indicate that the formulas is valid
    private boolean formulasValid = false;

    // indicate that the saved records has been properly filtered
    private boolean filterValid = true;

    // A flags indicate that we need to re-compute the selection
    private boolean recomputeSelection = false;

    // The number of records read so far
    private int recordCount = 0;

    // Indicates that the totaller has to be loaded from the saved data
    // when it is first requested.
    private boolean totallerNeedsLoad = false;

    // True if the controller has been created .
    private boolean controllerCreated = false;

    // indicate that the record selection formula has been changed.
    private boolean recordSelectionChanged = false;

    // flag indicates that we will stop processing
    // after the number of records reach stopRecordCount
    private boolean stopOnCount = false;

    // indicate the stop record count when we are reading based on count.
    private int stopRecordCount = 0;

    // true if we are currently doing background processing.
    private boolean backgroundRunning = false;

    // true if we are in the process of reading from the database
    private boolean databaseOpen = false;

    // The rowset used to read data
    private DatabaseRowset databaseRowset = null;

    //the mapping between the field definition and the rowset columns.
    private Map databaseFieldMap = null;

    // the total number of records read
    private int totalRecordsRead = 0;

    // The stop record used when the stop is not presorted.
    private int defaultStopRecord = NO_STOP_RECORD;

    // The stop record used when the stop is presorted.
    private int presortedStopRecord = NO_STOP_RECORD;

    private boolean initialized = false;

    // the date time that should be used for the data date
    private DateTimeValue dataDateTime;

    /**
     * Progress receivers; notifyListeners calls onProgress on each one in the set's iteration
     * order.
     */
    private final Set listeners = new ArraySet();

    // the number of processed records when the progress was last reported
    private int lastProgressCount = 0;

    /**
     * Compared with lastProgressCount by shouldReportProgress to decide when a progress event is
     * due.
     */
    private int recordsProcessed = 0;

    /**
     * Report progress event every 500 records.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Built lazily by getAllFields as the required fields followed by the recurring fields, and
     * reset by onReportChanged. Its positions match those of fieldIndexMap and the order in which
     * row values are laid out and stored.
     */
    private List cachedFieldList = null;

    //map between required and recurring fields and the index into the saved data.
    private Map fieldIndexMap = null;

    //map between the recurring fields and their index.
    private Map recurringIndexMap = null;

    //map between the required fields and their index.
    private Map requiredIndexMap = null;

    //the current working record
    RecordCursor workingRecord = null;

    // Formula evaluator used to fetch group names on the working record.
    private FormulaEvaluator formulaContext = null;

    /**
     * The superclass constructor must run first because createController works through the data
     * definition, the managers and reportFields that it sets up. Creating the controller also
     * resets recordCount and builds a fresh totaller, so a new data source starts with an empty
     * but usable totaller.
     */
    public RecordDataSource(ReportDataDefinition dataDef, DataSourceContext instanceContext, LogonControlProvider provider) throws DataEngineException
    {
        super(dataDef, instanceContext, provider);
        this.dataInterface = dataDef.getDataInterface();


        createController();

    }

    /**
     * Counts every record the controller holds before filtering; getRecurringRecord compares
     * requested record numbers with it to decide whether another batch must be read.
     */
    int getControllerCount()
    {
        return this.controller.getUnfilteredRecordCount();
    }

    /**
     * Returns the larger of the stored count and the rows read so far. For example a controller
     * holding 120 records while recordCount is 150 gives 150. recordCount is reset to zero
     * whenever a controller is created, so right after a load the controller's count wins.
     */
    int getMaxRecordCount()
    {
        int controllerRecordCount = getControllerCount();
        return (controllerRecordCount > this.recordCount)
                ? controllerRecordCount
                : this.recordCount;
    }

    /**
     * Unlike getControllerCount this asks for the controller's record count rather than its
     * unfiltered count; getRecurringRecord treats record numbers at or past it as the end of
     * records.
     */
    int getTotalRecordCount()
    {
        return this.controller.getRecordCount();
    }

    void setRecomputeSelection(boolean recompute)
    {
        recomputeSelection = recompute;
    }

    FormulaValues getFormulaValues()
    {
        return this.formulaValues;
    }

    FormulaStates getFormulaStates()
    {
        return this.formulaStates;
    }

    /**
     * A null snapshot falls back to the initial state captured when a first pass completed, so
     * callers can rewind running totals without holding that snapshot. If no initial state exists
     * yet, null is passed on to restore, the same call invalidateController makes.
     */
    void setFormulaState(FormulaStates.Snapshot formulaState)
    {
        if (null == formulaState)
        {
            formulaState = this.initialFormulaState;
        }
        this.formulaStates.restore(formulaState);
    }

    /**
     * Rewinds running totals to the state captured at the start of the first completed pass.
     */
    void resetFormulaState()
    {
        this.formulaStates.restore(this.initialFormulaState);
    }

    /**
     * Get the totaller node.
     * @param groupLevel
     * @param recordNumber
     * @return totaller node
     */
    TotallerNode getTotallerNode(int groupLevel, int recordNumber)
    {
        TotallerNode node = null;
        // getTotaller is called instead of reading the field so a pending lazy load happens first.
        // With no totaller or an empty controller there are no nodes to return; the reason is only
        // logged, at debug level.
        if (null == getTotaller() || getControllerCount() == 0)
        {

            if (LOGGER.isDebugEnabled())
            {
                if (getTotaller() == null)
                {
                    LOGGER.debug("Null totaller node: the totaller is null");
                }
                else
                {
                    LOGGER.debug("Null totaller node: the number of total records is 0");
                }
            }

            return node;
        }
        // The totaller finds the node by group level and record number; a miss is logged and
        // reported as null rather than thrown.
        node = totaller.getNode(groupLevel, recordNumber);
        if (null == node)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Null totaller node: failed to fetch totaller for groupLevel = "
                        + groupLevel + "and printTimeRecordN = " + recordNumber);
            }
            return null;
        }
        return node;
    }

    /**
     * Gets the totaller node for a given absoluteGroupPath
     *
     * @param absoluteGroupPath Fully qualified group level identifier
     * @return the totaller node
     */
    TotallerNode getTotallerNodeForPath(GroupPath absoluteGroupPath)
    {
        // Same guard as getTotallerNode: a missing totaller or an empty controller yields null
        // before the path is looked up.
        if ((null == getTotaller()) || (getControllerCount() == 0))
        {
            if (LOGGER.isDebugEnabled())
            {

                if (getTotaller() == null)
                {

                    LOGGER.debug("Null totaller node: the totaller is null");
                }
                else
                {
                    LOGGER.debug("Null totaller node: the number of total records is 0");
                }
            }
            return null;
        }

        // Lookup by the fully qualified path instead of by level and record number.
        TotallerNode node = totaller.getNode(absoluteGroupPath);
        if (null == node)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER
                    .debug("Null totaller node: failed to fetch totaller for absoluteGroupPath "
                            + absoluteGroupPath.toString());
            }
            return null;
        }
        return node;
    }

    /**
     * Get the group path associated with a given group index
     * @param groupIndex
     * @param recordNumber
     * @return the group path, or null if there is no totaller
     */
    GroupPath getGroupPath(int groupIndex, int recordNumber)
    {
        // Unlike the node lookups this does not check the controller's record count, so the
        // totaller is asked even when no records are stored.
        if (null == getTotaller())
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Null group path: the totaller is null");
            }
            return null;
        }
        return this.totaller.getGroupPath(groupIndex, recordNumber);
    }

    /**
     * Get the group name associated with a group
     * @param group
     * @param recordNumber
     * @return the group name, or an empty string
     * @throws TotallerException
     */
    public String getGroupName(GroupDefinition group, int recordNumber) throws TotallerException
    {
        try
        {
            // The cursor and its group-name evaluator are created once and reused across calls.
            // invalidateDataSource clears workingRecord, so both are rebuilt on the next call
            // after the data has been invalidated.
            if (this.workingRecord == null)
            {
                this.workingRecord = new RecordCursor(this);
                this.formulaContext = new GroupNameEvaluator(this);
            }
            // The totaller fills the cursor with the record's values before the group name is
            // evaluated against it, so the name reflects the requested record and not the previous
            // call's.
            getTotaller().translateRecord(recordNumber, this.workingRecord);

            StringValue groupName = this.workingRecord.getGroupName(group, this.formulaContext);
            if (LOGGER.isDebugEnabled())
            {
                if (null == groupName)
                {
                    LOGGER.debug("The group name for " + group.toString() + " is null");
                }
                else
                {
                    LOGGER.debug("The group name for " + group.toString() + " is "
                            + groupName.getString());
                }

            }
            // A missing group name becomes an empty string so callers never get null.
            if (groupName == null)
            {
                return "";
            }
            return groupName.getString();
        }
        catch (ReportException e)
        {
            // ReportException from evaluation is logged and rewrapped so this method only throws
            // TotallerException.
            LOGGER.error(
                "Failed to fetch group name: failed to fetch group name field value", e);
            throw new TotallerException(e);
        }
    }

    /**
     * Apply the totals for a given summary through the grid manager.
     * @param summary
     * @param summaryIndex
     * @param recordNumber
     * @param totallerNode
     * @throws TotallerException
     */
    public void applyTotal(SummaryDefinition summary, int summaryIndex, int recordNumber, TotallerNode totallerNode) throws TotallerException
    {
        // Delegates to the grid manager and passes this data source along with the summary, index,
        // record number and node.
        getManagers().getGridManager().applyTotal(summary, summaryIndex, recordNumber,
            totallerNode, this);
    }

    /**
     * Apply a list of totals for a given summary through the grid manager.
     * @param summary
     * @param summaryIndex
     * @param recordNumber
     * @param totalList
     * @throws TotallerException
     */
    public void applyTotalList(SummaryDefinition summary, int summaryIndex,
            int recordNumber, ArrayList totalList) throws TotallerException
    {
        // List form of applyTotal, also delegated to the grid manager together with this data
        // source.
        getManagers().getGridManager().applyTotalList(summary, summaryIndex, recordNumber,
            totalList, this);
    }

    /**
     * Let the visitor visit the group of the given group path.
     * @param groupPath
     * @param value
     * @throws TotallerException
     */
    void applyGroupValue(GroupPath groupPath, GroupVisitor value) throws TotallerException
    {
        // With no totaller, after a failed lazy load for instance, the visitor is simply not
        // called.
        Totaller totaller = getTotaller();
        if (totaller != null)
        {
            totaller.visitGroup(groupPath, value);
        }
    }

    /**
     * Get the drill down parameters of the given group path.
     * @param groupPath
     * @return the drill down parameters for the given group path
     * @throws DataEngineException
     */
    DrillDownParameters getDrillDownParams(GroupPath groupPath)
            throws DataEngineException
    {

        // The node supplies up to two condition fields. A fresh cursor, not the shared
        // workingRecord, is filled from the node's record so reading drill-down values does not
        // disturb group name lookups.
        TotallerNode node = getTotallerNodeForPath(groupPath);
        if (null == node)
        {
            return null;
        }
        //get the condition fields and condition values
        GroupPath dateValue = null;
        GroupPath timeValue = null;
        FieldDefinition dateField = node.getFirstConditionField();
        FieldDefinition timeField = node.getSecondConditionField();

        // A missing condition field leaves its value null; reading an existing field may fail, and
        // that failure is surfaced as DataEngineException.
        try
        {
            RecordCursor cursor = new RecordCursor(this);
            getTotaller().translateRecord(node.getRecordNumber(false), cursor);
            if (dateField != null)
            {
                dateValue = cursor.getFieldValue(dateField, false, null);
            }
            if (timeField != null)
            {
                timeValue = cursor.getFieldValue(timeField, false, null);
            }
        }
        catch (RecordProcessingException re)
        {
            LOGGER
                .error(
                    "Failed to fetch drill down parameters: failed to fetch condition field value",
                    re);
            throw new DataEngineException(re);
        }

        // The parameters combine the node's level, record number, group number and record count
        // with the two condition fields and their values.
        return new DrillDownParameters(node.getGroupLevel(), node.getRecordNumber(false),
            node.getGroupNumber(), dateField, dateValue, timeField,
            timeValue, node.getRecordCount(), node
                    .getGroupPath());
    }

    /**
     * Get the formula state for the phase passed in.
     * @param phase the phase to get the state for.
     * @return the state for the phase.
     */
    FormulaStates.Snapshot getFormulaStateFor(FormulaStates.Snapshot.Phase phase)
    {
        // Snapshots are kept by phase inside formulaStates; this just selects one.
        return this.formulaStates.getSnapshot(phase);
    }

    /**
     * Get the record at the index
     * @param recordNumber
     * @return the record number reached
     * @throws DataEngineException
     */
    int getRecurringRecord(int recordNumber, RecordCursor cursor,
            boolean getRecurringFields, int stopRecord, boolean forward)
            throws DataEngineException
    {
        // The cursor starts at record zero. Every return below leaves either the record number or
        // the end-of-records flag on the cursor, so callers read the outcome from the cursor as
        // well as from the returned number.
        cursor.setRecordNumber(0);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Getting recurring record for record number: " + recordNumber);
        }


        // With no controller there is nothing to read, so the cursor is marked at end and the
        // requested number is returned unchanged.
        if (getController() == null)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER
                    .debug("No saved records object, the report is using no database or formula fields.");
            }
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("End of records: the record number is " + recordNumber);
            }
            cursor.setEndOfRecords(true);

            return recordNumber;
        }

        // When two passes are pending, the whole first pass runs before any record is returned:
        // doFirstPass with stop record zero sets no record limit, so it reads until the data is
        // exhausted, halted or cancelled.
        if (this.twoPassPending && !this.firstPassFinished)
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Two passes needed, first not finished");
            }

            doFirstPass(0);

            if (this.isCancelled())
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("End of records: user cancel, the record number is "
                            + recordNumber);
                }
                cursor.setEndOfRecords(true);
                return recordNumber;
            }
        }
        // These two carry the smallest minimum record number seen on rejected records into the
        // next candidate, so a cursor returned after skipping rows holds the lowest minimum across
        // every row it passed.
        boolean hadMinimumRecordNumber = false;
        int minimumRecordNumber = 0;
        do
        {
            // In single-pass mode records are read on demand. When the requested record is at or
            // past the last stored one, or forceFirstPass is set, a batch reaching READ_BATCH_SIZE
            // records beyond it is read. For example asking for record 40 with 41 stored runs
            // doFirstPass(140), which reads until more than 140 records are stored or the data
            // ends.
            if (!this.twoPassPending)
            {
                if (((recordNumber >= (controller.getUnfilteredRecordCount() - 1)) || this.forceFirstPass))
                {
                    //means we haven't completed the first pass.
                    if (!this.firstPassFinished)
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug("Two pass is NOT needed, first pass not finished");
                        }
                        doFirstPass(recordNumber + READ_BATCH_SIZE);

                        //if we are beyond the end of this
                        if (endOfDatabase && (recordNumber >= controller.getUnfilteredRecordCount()))
                        {
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER
                                    .debug("End of records: finished reading database records, the record number is "
                                            + recordNumber
                                            + ". The number of unfiltered records is "
                                            + controller.getUnfilteredRecordCount());
                            }
                            // The data ended before the requested record: the cursor is parked one
                            // past the last stored record and marked at end.
                            cursor.setEndOfRecords(true);
                            cursor.setRecordNumber(this.controller.getUnfilteredRecordCount());
                            return recordNumber;
                        }
                    }
                }
                // With a stop record set, the totaller decides whether the requested record is
                // available for it; more batches are read until it is, the first pass finishes, or
                // the run is cancelled.
                if (getStopRecord(isPresortedStop()) != NO_STOP_RECORD
                        && (getTotaller() != null))
                {
                    while (!(isCancelled()) && !this.firstPassFinished)
                    {
                        if (totaller.isRecordAvailable(recordNumber, getStopRecord(isPresortedStop())))
                        {
                            break;
                        }
                        //need to read some more...
                        doFirstPass(controller.getUnfilteredRecordCount() + READ_BATCH_SIZE);
                    }
                }

                // Reaching here in single-pass mode means reading went far enough, so any end flag
                // from an earlier attempt is cleared before the count check below.
                cursor.setEndOfRecords(false);
            }
            cursor.setRecordNumber(recordNumber);
            // A record number at or past the filtered count is the end of records even when the
            // unfiltered store holds more rows.
            if (recordNumber >= this.controller.getRecordCount())
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER
                        .debug("End of records: the record number is "
                                + recordNumber
                                + ". The number of total records is "
                                + this.controller.getRecordCount());
                }
                cursor.setEndOfRecords(true);
            }
            if (cursor.isEndOfRecords())
            {
                return recordNumber;
            }
            try
            {
                // The record's values are loaded into the cursor before group selection evaluates
                // against it.
                totaller.translateRecord(recordNumber, cursor);
            }
            catch (TotallerException e)
            {
                LOGGER
                    .error("Failed to getRecurringRecord: failed to translate record number");
                throw new DataEngineException(e);
            }
            boolean canKeep = true;
            // Group selection is skipped for dummy-value previews and when the caller does not ask
            // for recurring fields, so every record is kept in those cases.
            if (!getManagers().useDummyValues() && getRecurringFields)
            {
                // evaluate group selection formula
                canKeep = evaluateGroupSelection(cursor);
            }
            // Merges the previous minimum into this candidate. For example a previous minimum of 3
            // and a cursor minimum of 7 leave 3; a cursor without a minimum takes 3.
            if (hadMinimumRecordNumber)
            {
                if (cursor.hasMinimumRecordNumber())
                {
                    if (cursor.getMinimumRecordNumber() > minimumRecordNumber)
                    {
                        cursor.setMinimumRecordNumber(minimumRecordNumber);
                    }
                }
                else
                {
                    cursor.setHasMinimumRecordNumber(true);
                    cursor.setMinimumRecordNumber(minimumRecordNumber);
                }
            }
            hadMinimumRecordNumber = cursor.hasMinimumRecordNumber();
            if (hadMinimumRecordNumber)
            {
                minimumRecordNumber = cursor.getMinimumRecordNumber();
            }
            // A kept record is returned at once; only rejected records continue the loop.
            if (canKeep)
            {
                return recordNumber;
            }
            // A rejected record moves the search one step in the requested direction. Going
            // forward, passing a non-zero stopRecord ends the search: with stopRecord 10,
            // rejecting record 10 moves to 11 and ends. Going backward, the search ends without
            // stepping at record zero or at or below a non-zero stopRecord.
            if (forward)
            {
                recordNumber += 1;
                if (stopRecord != 0 && recordNumber > stopRecord)
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER
                            .debug("End of records: the record number is "
                                    + recordNumber
                                    + ". The stop record number is " + stopRecord);
                    }
                    cursor.setEndOfRecords(true);
                    return recordNumber;
                }
            }
            else
            {
                if (recordNumber == 0 || (stopRecord != 0 && recordNumber <= stopRecord))
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER
                            .debug("End of records: the record number is "
                                    + recordNumber
                                    + ". The stop record number is " + stopRecord);
                    }
                    cursor.setEndOfRecords(true);
                    return recordNumber;
                }
                recordNumber--;
            }
            // The cursor is emptied so the next candidate does not keep values from the rejected
            // one.
            cursor.clear();

            advanceRecord(false);

        } while (!(isCancelled()) && !(isBackgroundHalted()));

        // The loop only exits here when the run was cancelled or background processing was halted;
        // both are reported as the end of records.
        if (LOGGER.isDebugEnabled())
        {
            if (isCancelled())
            {
                LOGGER.debug("End of records: user cancel, the record number is "
                        + recordNumber);
            }
            else
            {
                //background processing is halted.
                LOGGER
                    .debug("End of records: background processing is halted, the record number is "
                            + recordNumber);
            }

        }
        cursor.setEndOfRecords(true);
        return recordNumber;
    }

    /**
     * Always answers false, whatever section is passed.
     */
    boolean hasNoExtraRecords(SectionDefinition section)
    {
        return false;
    }

    /**
     * The controller fills or returns the record for the number; its storage exception is
     * rewrapped as ReportException.
     */
    DataRecord getRecord(DataRecord pRecord, int recordNumber) throws ReportException
    {
        try
        {
            return controller.getRecord(pRecord, recordNumber);
        }
        catch (SavedDataException e)
        {
            throw new ReportException(e);
        }
    }

    List getFieldsFor(final FieldGroupKey key)
    {
        // The report fields own the grouping of fields by key; this only forwards the lookup.
        return reportFields.getFieldsFor(key);
    }

    BaseDataSource getEffectiveDataSource()
    {
        // An alert data source with a root source defers to that root, so doFirstPass checks the
        // root's first pass rather than its own.
        if (isAlertDataSource() && this.alertRootSource != null)
        {
            //this returns the root alert data source.
            return alertRootSource;
        }
        else
        {
            return this;
        }
    }

    DataInterface getDataInterface()
    {
        return this.dataInterface;
    }

    /**
     * Creating a controller resets savedRecordsValid and recordCount and builds a new totaller, so
     * stored rows and totals from before are no longer reachable through this data source.
     */
    public void createController() throws DataEngineException
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Creating Controller");
        }
        // The definition's fields are refreshed before getAllFields is read because the controller
        // is laid out from that list.
        getDataDefinition().updateFields();

        List allFields = this.getAllFields();
        try
        {
            // The controller is created over the print info's data storage with the required and
            // recurring field layout and the current presorted flag.
            controller = ControllerFactory.create(getManagers()
                    .getPrintInfo().getDataStorage(), reportFields, allFields, presorted);
        }
        catch (SavedDataException e)
        {
            LOGGER.error("Failed to create controller");
            throw new DataEngineException(DataEngineResources.getFactory(),
                "FailedToCreateController", e);
        }
        // No saved records yet.
        savedRecordsValid = false;
        controllerCreated = true;

        recordCount = 0;
        // createTotaller asserts that totallerValid and totallerNeedsLoad are both false, so
        // callers must have invalidated any old totaller before reaching here.
        createTotaller();

    }

    public void encapsulateTotaller(Encapsulator encapsulator, GroupPath currentGroupPath,
            int currentRecordN, int maxRecords, int[] visitedRecordsN)
            throws ArchiveException
    {

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Encapsulating totaller");
        }

        // getTotaller is used so a totaller still waiting for its lazy load is loaded before it is
        // written out.
        Totaller totaller = getTotaller();

        if (null == totaller)
        {
            LOGGER.error("Failed to encapsulate totaller: totaller is null");
            return;
        }

        Object groupPathFactory = null;

        // The group path needs its context set from the data source context before the totaller
        // can use it.
        if (null != currentGroupPath)
        {
            //Need to set the context for group paths before we can use them.
            currentGroupPath.setContext(getDataSourceContext().getCurrentGroupPath());
        }
        // The last argument is true when the report options say data is not saved with the report.
        totaller.encapsulate(encapsulator, currentGroupPath, currentRecordN, maxRecords,
            visitedRecordsN, !getDataDefinition().getOptions().isSaveDataWithReport());
    }
    
    private RecordController getController()
    {
        return this.controller;
    }

    public Totaller getTotaller()
    {
        // Performs the deferred load set up by loadDataSource. loadTotaller clears
        // totallerNeedsLoad before opening the stream, so a failed read is not retried; failures
        // invalidate the totaller, which makes this return null. After a load the cross-tab
        // manager is pointed at the current totaller.
        if (this.totallerNeedsLoad)
        {
            try
            {
                loadTotaller();
                CrossTabManager crossTabManager = getManagers().getCrossTabManager();
                if (crossTabManager != null)
                {
                    crossTabManager.setTotaller(this.totaller);
                }
            }
            catch (IOException e)
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.log(Level.INFO, "Failed to load totaller.  The totaller will be invalidated.", e);
                }
                invalidateTotaller();
            }
            catch (TotallerException e)
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.log(Level.INFO, "Failed to load totaller.  The totaller will be invalidated.", e);
                }
                invalidateTotaller();
            }
        }
        return this.totaller;
    }

    /**
     * Advance to the next record.
     * @param fwd advance forward if true
     * @return the result of the base class
     */
    boolean advanceRecord(boolean fwd)
    {
        // Passes the base class result through unchanged.
        if (super.advanceRecord(fwd))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private int getStopRecord(boolean presorted)
    {
        // Both stop records start at NO_STOP_RECORD; the presorted flag only chooses which one is
        // consulted.
        int stop = (presorted)
                ? this.presortedStopRecord
                : defaultStopRecord;
        return stop;
    }

    /**
     * When the selection formula has not changed and this is not an alert source, the answer is
     * replayed from the previous controller's stored result for the record number, and with no
     * previous controller every record is kept. Otherwise the report's record selection formula is
     * evaluated; a null or non-boolean result rejects the record, and an empty formula keeps
     * everything.
     */
    private boolean evaluateRecordSelection(final FormulaContext context,
            final int recordNumber) throws DataEngineException
    {
        boolean canKeep = true;
        if (!this.recordSelectionChanged && !isAlertDataSource())
        {
            if (null != this.lastController)
            {
                canKeep = lastController.isRecordSelected(recordNumber);
            }
        }
        else
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Evaluating record selection.");
            }
            // The formula is fetched from the report context's definition on every call.
            Formula formula = ((ReportDataDefinition) getReportContext().getDefinition())
                    .getRecordSelectionFormula();
            if (!Formula.isEmpty(formula))
            {
                try
                {
                    // Evaluation runs against the working record context of the row just read.
                    FormulaValue value = formula.evaluate(context);
                    if (value != null && (value instanceof BooleanValue))
                    {
                        canKeep = ((BooleanValue) value).getBoolean();
                    }
                    else
                    {
                        canKeep = false;
                    }
                }
                catch (FormulaClientException e)
                {
                    LOGGER.error("Failed to evaluate record selection formula.");
                    throw new DataEngineException(e);
                }
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Can Keep record: " + canKeep);
                }
            }
        }
        return canKeep;
    }

    private boolean evaluateGroupSelection(final RecordCursor cursor)
            throws DataEngineException
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Evaluating group selection.");
        }
        // Records are kept unless a formula returns a boolean false.
        boolean canKeep = true;
        try
        {
            DataSourceContext ctxt = getDataSourceContext();
            RecordFormulaContext formulaContext = null;
            Formula formula = getDataDefinition().getGroupSelectionFormula();
            // Unlike record selection, a null or non-boolean result from the group selection
            // formula leaves the record kept.
            if (!Formula.isEmpty(formula))
            {
                // The context is only created when a formula needs it and is then shared with the
                // group selection items below.
                formulaContext = new RecordFormulaContext(cursor, this, null,
                    null);
                FormulaValue value = formula.evaluate(formulaContext);
                if (value != null && (value instanceof BooleanValue))
                {
                    canKeep = ((BooleanValue) value).getBoolean();
                }
            }
            // Group selection items are evaluated only when the record has not already been
            // rejected. Each enabled item that yields a boolean replaces canKeep, and the first
            // item that rejects the record decides.
            if (canKeep && ctxt.hasGroupSelections())
            {
                final int n = ctxt.getGroupSelectionCount();
                for (int i = 0; i < n && canKeep; i++)
                {
                    GroupSelectionItem item = ctxt.getGroupSelection(i);
                    formula = item.getFormula();
                    if (!Formula.isEmpty(formula) && item.isEnabled())
                    {
                        if (null == formulaContext)
                        {
                            formulaContext = new RecordFormulaContext(cursor,
                                this, null, null);
                        }
                        FormulaValue value = formula.evaluate(formulaContext);
                        if (value != null && (value instanceof BooleanValue))
                        {
                            canKeep = ((BooleanValue) value).getBoolean();
                        }
                    }
                }
            }
            if (LOGGER.isDebugEnabled())
            {
                LOGGER
                    .debug("Can Keep record: " + canKeep
                            + " The print time record number is "
                            + cursor.getPrintTimeRecordNumber());
            }
        }
        catch (FormulaClientException e)
        {
            LOGGER.error("Failed to evaluate group selection formula.");
            throw new DataEngineException(e);
        }
        return canKeep;
    }

    /**
     * Decides from the report changes which validity flags to clear and whether the saved records
     * must be regenerated. A finished controller is kept as lastController so the rebuild can
     * replay its rows, and special and constant formula values are refreshed at the end.
     */
    public void onReportChanged(ReportChanges modifications)
            throws DataEngineException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Data Source handling report changes.");
        }
        // The controller may narrow the reported changes to the ones it cannot absorb itself; with
        // no controller the raw changes are used.
        ReportChanges effectiveChanges = modifications;
        if (null != this.controller)
        {
            effectiveChanges = this.controller.applyChanges(modifications);
        }
        //check to see if we can return early -- means everything is valid
        if (!effectiveChanges.hasChanges() && isStateValid() && changesApplied)
        {
            // Early return when nothing of interest changed, everything is valid and the previous
            // call completed. getTotaller is still called so a totaller pending its lazy load
            // after an archive load is loaded now.
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Everything is valid and there is nothing of interest left then can return.");
            }
            //make sure the totaller is actually loaded.
            getTotaller();
            return;
        }
        // Invalidate caches.
        this.recurringIndexMap = null;
        // The field lists and index maps are rebuilt lazily on next use, since any change may
        // reorder the required or recurring fields.
        this.requiredIndexMap = null;
        this.fieldIndexMap = null;
        this.cachedFieldList = null;

        // Changed database fields, links or constant database fields make the stored rows
        // unusable, so the controller and the totaller are both dropped.
        if (effectiveChanges.databaseFieldsChanged() || effectiveChanges.linksChanged()
                || effectiveChanges.constantDatabaseFieldsChanged())
        {
            if (LOGGER.isInfoEnabled())
            {
                if (effectiveChanges.databaseFieldsChanged())
                {
                    LOGGER.info("Invalidate saved data, database fields are changed.");
                }
                if (effectiveChanges.linksChanged())
                {
                    LOGGER.info("Invalidate saved data, linking is changed.");
                }
                if (effectiveChanges.constantDatabaseFieldsChanged())
                {
                    LOGGER
                        .info("Invalidate saved data, constant database fields are changed.");
                }
            }
            invalidateController();
        }

        // A change during an unfinished first pass with rows already read discards the partial
        // controller.
        if (controller != null && (!controller.isFinished() && recordCount > 0))
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Invalidate controller and preserve the old controller. There is change to report while in the middle of first pass.");
            }
            //preserve the old controller
            RecordController oldLastController = lastController;
            // lastController is set aside before the invalidation and restored after it, so the
            // rows of an earlier completed run stay available for replay.
            lastController = null;
            invalidateController();
            lastController = oldLastController;
        }

        // Some changes to specified-value groups need the data read again rather than refiltered.
        if (effectiveChanges.specifiedGroupsChanged() && effectiveChanges.requiresRefresh())
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Invalidate controller, some types of changes to specify value groups require us to refresh the data.");
            }
            invalidateController();
        }

        // needsRegeneration collects every reason to rebuild; each branch below can set it but
        // none clears it.
        boolean needsRegeneration = false;
        if (effectiveChanges.recordSelectionChanged() || effectiveChanges.selectionParametersChanged()
                || recordSelectionChanged || this.recomputeSelection)
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Need to refilter records, record selection is changed.");
            }
            // Forcing recordSelectionChanged makes evaluateRecordSelection run the formula on each
            // row instead of replaying stored results.
            recordSelectionChanged = true;
            recomputeSelection = false;
            filterValid = true;
            needsRegeneration = true;
        }
        //check to see if we have the saved records.
        if (savedRecordsValid)
        {

            // The checks below only apply when saved records exist; without them the state is
            // already invalid and the rebuild below follows anyway.
            if (effectiveChanges.recurringFormulasChanged())
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER
                        .info("Need to invalidate formulas, recurring formulas are changed.");
                }
                formulasValid = false;
                needsRegeneration = true;
            }

            // Any earlier reason to regenerate also drops the totaller, because totals depend on
            // which records are selected and on recurring formula values. Otherwise the existing
            // totaller is kept and loaded if still pending.
            if (effectiveChanges.summariesChanged() || !filterValid || needsRegeneration)
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER
                        .info("Invalidate totaller, there are changes in summaries or grouping.");
                }
                invalidateTotaller();
                needsRegeneration = true;
            }
            else
            {
                //we have the saved records already, so let's just load the totaller.
                getTotaller();
            }

            // delete all the second pass value grids.
            if (effectiveChanges.sortOrderChanged()
                    || effectiveChanges.groupSelectionChanged())
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER
                        .info("Deleting second pass grids, sort order or group selection is changed.");
                }
                // Second pass grids and cross-tab data depend on record order and group selection,
                // so they are removed.
                getManagers().getGridManager().deleteSecondPassGrids();
                getManagers().getCrossTabManager().clear();
                needsRegeneration = true;
            }

            // The managers' sort is invalidated and sortValid cleared, so the rebuild sorts again.
            if (effectiveChanges.sortOrderChanged() || !sortValid)
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.info("Need to resort records, sorting is changed.");
                }
                sortValid = false;
                getManagers().invalidateSort();
                needsRegeneration = true;
            }

            // These specified-value group changes only need the stored rows filtered again, so
            // filterValid is cleared without dropping the data.
            if (effectiveChanges.specifiedGroupsChanged() && effectiveChanges.requiresRefilter())
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER
                        .info("Need to refilter the data, some types of changes to specified value groups require us to refilter the data.");
                }
                filterValid = false;
                needsRegeneration = true;
            }

        }

        // Any invalid flag forces a complete rebuild and clears firstPassFinished, so the next
        // record request runs the first pass again.
        if (!isStateValid())
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER
                    .info("At the moment the code should ALWAYS regenerate the controller rather than recycle parts of it in place.");
            }
            firstPassFinished = false;
            needsRegeneration = true;
        }

        if (needsRegeneration)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Creating last saved records");
            }
            // Only a finished controller is kept for replay; an unfinished one is simply replaced
            // by createController below.
            if (controller != null && controller.isFinished())
            {
                lastController = controller;
                controller = null;
            }

            // The read state is reset so the new pass starts at row zero and reads until the data
            // ends again.
            savedRecordsValid = false;
            endOfDatabase = false;
            recordCount = 0;

            // beginTwoPass runs before createController because the new controller is created with
            // the presorted flag it sets.
            beginTwoPass();
            createController();

            // A new totaller is initialized with the presorted flag and the current group path,
            // falling back to the root path when there is no data source context.
            if (!totallerValid)
            {
                GroupPath currentContext;
                if (null == this.getDataSourceContext())
                {
                    currentContext = GroupPath.ROOT;
                }
                else
                {
                    currentContext = this.getDataSourceContext().getCurrentGroupPath();
                }

                totaller.initialize(presorted, currentContext);
            }
        }

        // Special field values are always refreshed; constant formulas are re-evaluated only when
        // formula definitions changed or formulas are invalid.
        refreshSpecialFormulas(effectiveChanges.constantFormulasChanged()
                || effectiveChanges.recurringFormulasChanged() || !formulasValid);

        // Marks the changes as handled; the early return above depends on it.
        changesApplied = true;
    }

    /**
     * Refresh the special formula fields.
     * @param refreshConstantFormulas true to also refresh the constant formulas
     * @throws DataEngineException if constant formulas fail to be evaluated
     */
    private void refreshSpecialFormulas(boolean refreshConstantFormulas)
            throws DataEngineException
    {
        //clear the old values.
        this.formulaValues.clear();
        // updateSpecialVarFields clears formulaValues again before filling in the print, data and
        // file values.
        this.updateSpecialVarFields();
        // Re-evaluating constants drops cached constant values and resets the running-total state
        // first, so no formula sees stale values from the previous definitions.
        if (refreshConstantFormulas)
        {
            //clear out any instances of constant values.
            formulaValues.clearConstantValues();
            //invalidate the current running total state
            this.formulaStates.restore(null);
            evaluateConstantFormulas();
        }
    }

    /**
     * Each constant formula is evaluated once against a ConstantFormulaContext and its value
     * cached in formulaValues. The first evaluation error stops the loop, leaving the values set
     * so far in place.
     */
    private void evaluateConstantFormulas() throws DataEngineException
    {
        List constantFields = getConstantFields();
        if (constantFields.isEmpty())
        {

            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("No constant formulas");
            }

            return;
        }
        else
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Evaluating constant formulas");
            }
        }

        final ConstantFormulaContext context = new ConstantFormulaContext(this);

        for (int i = 0, n = constantFields.size(); i < n; ++i)
        {
            Formula formula = (Formula) constantFields.get(i);
            EvaluationType evalType = formula.getEvaluationType();
            // The assertion checks the actual evaluation type from the report fields; the loop
            // itself tests the formula's own declared type.
            CrystalAssert.check(reportFields.getActualEvaluationType(formula) == EvaluationType.CONSTANT,
                    "The actual evalation type of a constant formula "
                            + formula.getName() + " is not constant");
            // A formula whose declared type is not constant is skipped and gets no cached value.
            if (evalType != EvaluationType.CONSTANT)
            {
                continue;
            }

            FormulaValue value;
            try
            {
                value = formula.evaluate(context);
                formulaValues.setValue(formula, value);
            }
            catch (FormulaClientException e)
            {
                throw new DataEngineException(e);
            }

        }

    }

    /**
     * Begin two pass processing.
     */
    private void beginTwoPass()
    {
        // Fixes the presorted flag for the coming pass and marks two passes as pending, which
        // makes getRecurringRecord read all data before it returns a record.
        determinePresorted();

        twoPassPending = true;

        if (this.getManagers().useDummyValues())
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Two passes are needed.  Using dummy values");
            }
        }
        else if (!isStateValid() && lastController != null)
        {
        }
    }

    /**
     * With a previous controller, data counts as presorted only when that controller is sorted and
     * holds the very same sort field list object, a reference comparison rather than a content
     * comparison. Otherwise the report fields decide.
     */
    private void determinePresorted()
    {
        presorted = false;
        if (lastController != null)
        {
            presorted = ((lastController.getSortFields() == reportFields.getSortFields()) && lastController
                .isSorted());
        }
        else
        {
            presorted = reportFields.isPresorted();
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Datasource expects presorted Data:  " + String.valueOf(presorted));
            }
        }
    }

    /**
     * Runs or continues the first pass up to stopRecord, where zero means no limit. An invalid
     * state regenerates the saved records, or with valid saved records may wait on a root data
     * source to share with. Once the state is valid the pass is marked finished and the totaller
     * converted to its spilled form. Any DataEngineException triggers cleanupAfterError before it
     * is rethrown.
     */
    private void doFirstPass(int stopRecord) throws DataEngineException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Do First Pass:  stop record = " + stopRecord);
        }
        try
        {
            // A valid state skips straight to the finishing step below.
            if (!isStateValid())
            {

                firstPassFinished = false;
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Marking first pass as NOT finished.");
                }
                // A halted background pass leaves the state invalid and returns without reading
                // anything.
                if (isBackgroundHalted())
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("Background processing is halted");
                    }
                    return;
                }

                // Without valid saved records they are rebuilt; a batch with a stop record may
                // return before the data ends, leaving savedRecordsValid false.
                if (!savedRecordsValid)
                {

                    try
                    {
                        regenerateSavedRecords(stopRecord);
                    }
                    catch (DataEngineException e)
                    {

                        LOGGER
                            .error(
                                "Failed to do first pass: failed to regenerate saved records.",
                                e);
                        throw e;
                    }

                    // After a complete regeneration the selection results are part of the new
                    // controller, so recordSelectionChanged is cleared.
                    if (savedRecordsValid)
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug("Have valid saved records.  Don't evaluate record selection.");
                        }
                        recordSelectionChanged = false;
                    }
                }
                else
                {
                    // Here saved records are valid, so only invalid formulas on a source that can
                    // share saved records lead to the root's first pass being run and this source
                    // attached to it.
                    if ((!savedRecordsValid || !formulasValid)
                            && canShareSavedRecords())
                    {
                        BaseDataSource rootDataSource = getEffectiveDataSource();
                        if (!rootDataSource.isFirstPassComplete())
                        {
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("Root data source has not finished first pass.  Start background processing");
                            }

                            this.getManagers().startBackgroundProcessing(null, null);
                            rootDataSource.runBackgroundProcessing(0, false);
                        }

                        setUpAlertDataSource(rootDataSource);
                    }
                    // Both assertions expect that reaching this branch leaves nothing to rebuild
                    // in place.
                    CrystalAssert.check(savedRecordsValid,
                        "We should have the valid saved records at this point");
                    CrystalAssert.check(
                            isStateValid(),
                            "Regenerating must regenerate everything, We don't support in place recycling of the saved data right now");

                }

            }
            // Also reached after a regeneration completes. The totaller is swapped for a spilled
            // form built with the storage manager; if the conversion fails the totaller is
            // invalidated.
            if (isStateValid())
            {
                CrystalAssert.check(
                        (!this.totallerNeedsLoad),
                        "Totaller should be loaded and valid at this point.");
                firstPassFinished = true;
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Marking first pass as finished.");
                }

                StorageManager stream = getManagers().getStorageManager();
                try
                {
                    this.totaller = TotallerFactory.toSpilledTotaller(totaller,
                        stream);
                }
                catch (TotallerException e)
                {
                    LOGGER
                        .error("Failed to convert totaller to spilled totaller, need to invalidate totaller.");
                    invalidateTotaller();
                }
            }

        }
        catch (DataEngineException e)
        {
            LOGGER
                .error("Failed to do first pass, clean up error.");
            cleanupAfterError();
            throw e;
        }

    }

    private boolean isStateValid()
    {
        // All five flags must hold; a single false one, such as sortValid after a sort change,
        // makes doFirstPass and onReportChanged rebuild.
        return (totallerValid && savedRecordsValid && sortValid && formulasValid && filterValid);
    }

    /**
     * Is the first pass completely finished including creating all the totals?
     */
    boolean isFirstPassComplete()
    {
        // Unlike isStateValid this also requires firstPassFinished and does not look at
        // filterValid.
        return this.firstPassFinished && this.savedRecordsValid
                && this.totallerValid && this.formulasValid && this.sortValid;
    }

    /**
     * Run the first pass in the background.
     * @param stopRecord the record count to stop reading at
     * @param stopOnCount true to stop when stopRecord records have been read
     */
    void runBackgroundProcessing(int stopRecord, boolean stopOnCount)
            throws DataEngineException
    {
        // A nested call while a background pass is running returns at once without changing the
        // stop settings.
        if (backgroundRunning)
        {
            return;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Start Background Processing");
        }
        // The stop settings are stored in fields that regenerateSavedRecords reads on each row.
        this.stopOnCount = stopOnCount;
        this.stopRecordCount = stopRecord;
        backgroundRunning = true;
        try
        {
            doFirstPass(0);
        }
        finally
        {
            // The finally block clears backgroundRunning even when the pass throws, so later calls
            // are not blocked.
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("End Background Processing");
            }
            backgroundRunning = false;
        }

        // A final progress event is only sent when the pass returned normally and a controller
        // exists.
        if (getController() != null)
        {
            notifyListeners(controller.getRecordCount(), totalRecordsRead, totalRecordsRead,
                lastController != null);
        }
    }

    /**
     * Dropping lastController ends replay; the next regeneration without it reads from the
     * database.
     */
    private void clearLastController()
    {
        this.lastController = null;
    }

    /**
     * Leaves the data source stopped after a failure. Marking the pass finished ends the
     * getRecurringRecord loops that wait on firstPassFinished, halting background processing ends
     * the read loop, clearing changesApplied makes the next onReportChanged re-examine everything,
     * and any open rowset is closed.
     */
    private void cleanupAfterError()
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Data source doing error cleanup");
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Marking first pass as finished");
            LOGGER.debug("Halting background processing");
        }

        firstPassFinished = true;
        backgroundHalted = true;
        changesApplied = false;
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Deleting the last saved records");
        }
        clearLastController();

        if (databaseOpen)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("End reading database");
            }
            endReadingDatabase();
        }

    }

    /**
     * Only asserts that this is an alert data source; the root passed in is not stored here.
     */
    void setUpAlertDataSource(BaseDataSource alertRootSource)
    {
        CrystalAssert.check(isAlertDataSource(),
                "setUpAlertDataSource should only be called for alert data source");
    }

    /**
     * Drops the controller and the captured initial running-total state, tells the managers their
     * records are invalid, and invalidates the totaller, so everything derived from the stored
     * rows goes too. lastController is not touched.
     */
    private void invalidateController()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Invalidating controller");
        }
        initialFormulaState = null;
        formulaStates.restore(null);
        this.controller = null;

        // Record invalidation is passed to the managers before the totaller is dropped.
        getManagers().invalidateRecords();
        invalidateTotaller();
    }

    /**
     * Clears the totaller together with its lazy-load flag and rewinds the saved totaller stream
     * index, so a later getTotaller cannot load stale saved totals. Everything computed from
     * totals is then deleted: second pass grids, instances and cross-tab data.
     */
    private void invalidateTotaller()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Invalidating totaller");
        }

        getManagers().invalidateSort();

        this.totaller = null;
        this.totallerValid = false;
        this.totallerNeedsLoad = false;

        // Resetting the stream index together with totallerNeedsLoad above keeps getTotaller from
        // reopening the saved totaller stream.
        constantRecordStream.setStreamIndex(0);

        // Delete second pass value grid.
        GridManager gridManager = getManagers().getGridManager();
        CrystalAssert.check(gridManager != null, "Grid manager should not be null");
        // Each manager is asserted to exist before its data for this source is deleted.
        gridManager.deleteGrids(this);

        // Delete the instances.
        final InstanceManager instanceManager = getManagers().getInstanceManager();
        CrystalAssert.check(instanceManager != null,
            "Instance manager should not be null");
        instanceManager.deleteInstances(this);

        CrossTabManager xtabManager = getManagers()
                .getCrossTabManager();
        CrystalAssert.check(xtabManager != null, "CrossTab manager should not be null");
        xtabManager.clear();
    }

    /**
     * Create a totaller based on the data definition alone.
     */
    private void createTotaller()
    {
        // Builds an empty totaller from the report fields' totaller definition, with this data
        // source as both listener and callback; rows are added to it later by updateTotaller.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Creating totaller");
        }

        // Both assertions expect the previous totaller to have been invalidated first.
        CrystalAssert.check(this.totallerValid == false,
            "When create a new totaller, the old totaller should have been clean up");
        CrystalAssert.check(this.totallerNeedsLoad == false,
            "When create a new totaller, the old totaller should have been clean up");
        this.totaller = TotallerFactory.create(reportFields.getTotallerDefinition(),
            this, this);
    }

    /**
     * Construct a totaller from saved data.  The load is done lazily when the
     * data is first requested.
     */
    private void loadTotaller() throws IOException, TotallerException
    {
        // Does nothing unless a load is pending and a totaller stream of non-zero length was
        // recorded; in that case getTotaller returns the current totaller field as it is.
        if (!this.totallerNeedsLoad || this.constantRecordStream.getLength() == 0)
        {
            return;
        }
        PrintInfo printInfo = getDataDefinition().getPrintInfo();
        CrystalAssert.check(printInfo != null);

        //load the totaller.
        if (this.totallerNeedsLoad)
        {
            if (this.constantRecordStream.getLength() == 0)
            {
                LOGGER.error("Failed to load totaller: failed to read totaller stream.");
                throw new TotallerException(DataEngineResources.getFactory(),
                    "FailedToReadTotallerStream");
            }
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Loading totaller");
            }

            // The flag is cleared before reading, so a failure below is not retried on the next
            // getTotaller call.
            this.totallerNeedsLoad = false;

            // The totaller stream is read compressed and enciphered with KEY_BYTES, using legacy
            // encryption when the print info says the report uses it.
            StreamFactory.Options options = new StreamFactory.Options();
            options.compressed = true;
            options.cipher.enabled = true;
            options.cipher.legacy = printInfo.usesLegacyEncryption();
            options.cipher.key = KEY_BYTES;
            // The stream is opened in the print info's storage at the index and offset recorded by
            // loadDataSource.
            StorageStream totallerStream = StreamFactory.open(
                printInfo.getStorage(), constantRecordStream.getStreamIndex(),
                constantRecordStream.getOffset(), options);

            try
            {
                final StorageReader reader = getManagers()
                        .getStorageManager()
                        .getReader(StorageManager.Usage.TOTALLER);
                // The loaded totaller is built from the current totaller definition and the
                // current group path, and reads through the storage manager's totaller reader.
                this.totaller = TotallerFactory.load(
                    reportFields.getTotallerDefinition(), this, getDataSourceContext().getCurrentGroupPath(), reader, totallerStream);
            }
            finally
            {
                // The stream is closed even when loading throws.
                totallerStream.close();
            }
        }
    }

    /**
     * Regenerate the saved records.
     * This does the first pass and calculates all the running totals.
     */
    private void regenerateSavedRecords(int stopRecord) throws DataEngineException
    {
        // Reads rows until a stop condition and stores the accepted ones in the controller and,
        // while it is being rebuilt, the totaller. At the end of data all validity flags are set
        // and the totaller is finished. A halt or cancel of a two-pass run discards the partial
        // results, and any DataEngineException triggers cleanupAfterError before being rethrown.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Regenerating saved records");
        }
        CrystalAssert.check(this.savedRecordsValid == false,
                "The controller should not be valid yet at the beginning of regenerating saved records.");
        List fieldsToFetch;
        try
        {
            // Without a data interface there is nothing to read; sort and formulas are marked
            // invalid, so the state stays invalid.
            if (this.dataInterface == null)
            {
                this.initialFormulaState = null;
                this.sortValid = false;
                this.formulasValid = false;
                return;
            }

            CrystalAssert.check(controller != null,
                    "The controller should not be null when regenerating saved records.");

            // Rows come either from the previous controller, rewound to its start, or from a newly
            // opened rowset.
            if (lastController == null)
            {
                if (!this.databaseOpen
                        && !this.getManagers().useDummyValues())
                {
                    // The record selection is offered to the report fields to push to the server.
                    // If it cannot be pushed, recordSelectionChanged is set so the formula is
                    // evaluated locally on each row; if it can, rows are kept locally without
                    // evaluation.
                    final boolean selectionPushedDown = reportFields
                            .pushDownRecordSelection(getManagers()
                                    .useDummyValues());

                    this.recordSelectionChanged = !selectionPushedDown;

                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("Push record selection to server: "
                                + selectionPushedDown);
                    }
                    beginReadingDatabase();
                }
            }
            else
            {
                //use last record data
                lastController.rewind(false, false);
            }

            //keep on reading rows.
            if (!isCancelled())
            {
                //all fields for the record
                fieldsToFetch = this.getAllFields();

                // This list is reused for every row. It holds the required field values in
                // getRequiredFields order, followed by recurring formula values when those are
                // evaluated, matching the positions of getFieldIndex.
                final List fields = new ArrayList(fieldsToFetch
                        .size());

                do
                {
                    // With stopOnCount, reading ends exactly when the unfiltered count reaches
                    // stopRecordCount, and that counts as the end of the data.
                    if (this.stopOnCount)
                    {
                        if (controller.getUnfilteredRecordCount() == this.stopRecordCount)
                        {
                            endOfDatabase = true;
                            break;
                        }
                    }
                    // A positive stopRecord ends this batch once more than stopRecord records are
                    // stored; the rowset stays open for the next batch.
                    if ((stopRecord > 0) && controller.getUnfilteredRecordCount() > stopRecord)
                    {
                        //we exceed our stop record
                        break;
                    }

                    fields.clear();
                    this.readDatabaseRecord(fields);

                    // readDatabaseRecord sets endOfDatabase when no row was read, so nothing from
                    // that call is processed.
                    if (endOfDatabase)
                    {
                        break;
                    }

                    // Recurring formula values are appended only when formulas are invalid; rows
                    // replayed from the previous controller with valid formulas already carry
                    // them.
                    if (!formulasValid)
                    {
                        final List fieldValues = new ArrayList();
                        evaluateRecurringFormulas(fields, fieldValues);

                        //add the values to the fields list
                        fields.addAll(fieldValues);
                    }
                    boolean acceptRecord = true;

                    WorkingRecordContext record = new WorkingRecordContext(this, fields);

                    // Dummy-value previews accept every row. Otherwise a row must pass record
                    // selection and then every group's specified grouping.
                    if (!this.getManagers().useDummyValues())
                    {
                        // readDatabaseRecord has already incremented recordCount, so recordCount -
                        // 1 is the zero-based index of this row; the first row read is 0, the
                        // index used for the previous controller's stored selection.
                        acceptRecord = evaluateRecordSelection((FormulaContext) record, this.recordCount - 1);

                        if (acceptRecord)
                        {
                            try
                            {
                                acceptRecord = matchesSelection(record);
                            }
                            catch (ReportException e)
                            {
                                LOGGER
                                    .error("Failed to regenerate saved records: failed to filter unspecified values", e);
                                throw new DataEngineException(DataEngineResources
                                    .getFactory(),
                                    "FailedToFilterUnspecifiedValues", e);
                            }
                        }
                    }
                    // Accepted rows go into the totaller only while it is being rebuilt, and
                    // always into the controller.
                    if (acceptRecord)
                    {
                        // Add to totaller.
                        if (!this.totallerValid)
                        {
                            try
                            {
                                updateTotaller(record);
                            }
                            catch (TotallerException e)
                            {
                                LOGGER
                                    .error("Failed to regenerate saved records: failed to regenerate totaller",
                                        e);
                                throw new DataEngineException(
                                    DataEngineResources.getFactory(),
                                    "FailedToRegenerateTotaller", e);
                            }

                        }

                        //add to the saved records
                        try
                        {
                            // The controller stores the row under the field layout from
                            // getAllFields.
                            controller.addRecord(fieldsToFetch, fields);
                        }
                        catch (SavedDataException e)
                        {
                            LOGGER
                                .error("Failed to regenerate saved records: failed to add record to controller.",
                                    e);
                            throw new DataEngineException(
                                DataEngineResources.getFactory(),
                                "FailedToRegenerateRecords", e);
                        }
                    }

                    // Progress events are throttled by shouldReportProgress; the count at the last
                    // report is remembered.
                    if (shouldReportProgress())
                    {
                        notifyListeners(controller.getRecordCount(), this.recordCount,
                            this.totalRecordsRead, this.lastController != null);
                        this.lastProgressCount = this.recordsProcessed;
                    }

                } while (!(backgroundHalted) && !(endOfDatabase));

            }

            // A final progress event reports recordCount as both the current and the total reads
            // once the data is exhausted.
            if (endOfDatabase)
            {
                notifyListeners(controller.getRecordCount(), this.recordCount,
                    this.recordCount, this.lastController != null);
            }

            // A halted run, or a cancelled two-pass run, discards the partial results and the
            // previous controller through invalidateDataSource(true).
            if (backgroundHalted || (isCancelled() && twoPassPending))
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("halt background processing");
                }
                invalidateDataSource(true);
                return;
            }
            else if (endOfDatabase && !savedRecordsValid)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Finished reading database records, no more records");
                }

                // On reaching the end of the data the pass is sealed: the rowset is closed, the
                // replay source dropped and all validity flags set before sorting and the
                // controller are finished.
                if (databaseOpen)
                {
                    endReadingDatabase();
                }
                // Remove the old controller
                clearLastController();

                savedRecordsValid = true;
                filterValid = true;
                sortValid = true;
                formulasValid = true;

                // Sorting and the controller are finished only after every row has been added.
                reportFields.finishSorting();

                controller.finish();

                // The start state is captured only once, so setFormulaState(null) rewinds to the
                // state of the first pass completed since the controller was last invalidated.
                if (this.initialFormulaState == null)
                {
                    this.initialFormulaState = formulaStates
                            .getSnapshot(FormulaStates.Snapshot.Phase.START);
                }

                // A totaller that was rebuilt row by row is finished here; a failure invalidates
                // it and aborts the pass.
                if (!totallerValid)
                {
                    try
                    {
                        getTotaller().finish();
                    }
                    catch (RecordProcessingException rpEx)
                    {
                        LOGGER
                            .error("Failed to regenerate saved records: failed to finalize totaller.");
                        invalidateTotaller();
                        throw new DataEngineException(rpEx);
                    }
                }
                // Set on this path even when the totaller was already valid, so isStateValid holds
                // below.
                totallerValid = true;

                CrystalAssert.check(isStateValid(),
                    "Everything should be valid when finish first pass.");
                firstPassFinished = true;
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.info("Finished running the first pass");
                }
            }
        }
        catch (DataEngineException e)
        {
            LOGGER
                .error("Failed to regenerate saved records: cleaning up errors.");
            cleanupAfterError();

            throw e;
        }

    }

    /*
     * Invalidate the data source.  This will end reading from the database
     * and invalidate the controller and the totaller.
     */
    void invalidateDataSource(boolean deleteLastSavedRecords)
    {

        // Closes any open rowset, drops the cached working record used for group names, and
        // invalidates the controller and the totaller, plus the replay controller when asked.
        // Clearing changesApplied makes the next onReportChanged run its full checks.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Invalidating data source");
            if (deleteLastSavedRecords)
            {
                LOGGER.debug("Deleting last saved records");
            }
            else
            {
                LOGGER.debug("Not deleting last saved records");
            }
        }
        //end reading from database
        if (databaseOpen)
        {
            endReadingDatabase();
        }

        //remove the workingrecord
        this.workingRecord = null;

        //invalidate the controller and totaller
        invalidateController();

        if (deleteLastSavedRecords)
        {
            //delete the last saved record
            clearLastController();
        }
        getManagers().invalidateSort();

        changesApplied = false;
    }

    /**
     * Begin reading from the database.
     */
    private void beginReadingDatabase() throws DataEngineException
    {
        // Dummy-value runs never touch the database. An open read is ended first, then the query
        // is built and a rowset opened unless buildDatabaseQuery reports no required fields. The
        // column map and initial totalRecordsRead come from the rowset when there is one.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Begin reading from database");
        }
        if (getManagers().useDummyValues())
        {
            // Do nothing for dummy values.
            return;
        }

        // End reading the database if it's already begun.
        if (databaseOpen)
        {
            endReadingDatabase();
        }
        CrystalAssert.check(!databaseOpen);
        // The report fields prepare the query before it is assembled from them below.
        reportFields.prepareQuery();
        //Create the query object, and open the rowset.
        DatabaseQuery query = new DatabaseQuery(this.dataInterface);
        // Build the query.
        boolean canceled = !buildDatabaseQuery(this, query);
        // buildDatabaseQuery returns false when there are no required fields; no rowset is opened
        // then, and readRecurringRecord reports no rows.
        if (!canceled)
        {
            //open the rowset
            openRowset(query);
        }
        // databaseOpen is set even without a rowset, so endReadingDatabase still runs on cleanup.
        databaseOpen = true;

        CrystalAssert.check(this.dataInterface != null);

        if (databaseRowset != null)
        {
            try
            {
                // Maps each required field to its result column; readRecurringRecord looks values
                // up through this map.
                databaseFieldMap = databaseRowset.mapFields(this.getRequiredFields());

            }
            catch (RowsetException e)
            {
                LOGGER
                    .error("Failed to begin reading database: failed to map fields to rowset columns.");
                throw new DataEngineException(e);
            }
            totalRecordsRead = databaseRowset.getRecordCount();
        }
    }

    /**
     * End reading from the database.
     */
    private void endReadingDatabase()
    {
        // databaseOpen is cleared before the dummy-value check, so a dummy-value run is also
        // marked closed.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("End reading from database");
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Total records read: " + recordCount);
        }
        this.databaseOpen = false;

        if (getManagers().useDummyValues())
        {
            //Do nothing if using dummy values.
            return;
        }
        CrystalAssert.check(this.dataInterface != null);
        // The column map is dropped together with the rowset, since its columns belong to that
        // rowset.
        this.databaseFieldMap = null;
        closeRowset();
    }

    /**
     * Open a rowset from a query.
     */
    private void openRowset(DatabaseQuery query) throws DataEngineException
    {
        // Expects no read in progress and no rowset. An empty query leaves databaseRowset null,
        // which readRecurringRecord treats as having no rows; otherwise the record limit and query
        // timeout come from the report options.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Openning rowset");
        }
        try
        {
            CrystalAssert.check(!databaseOpen,
                "Database should not be opened yet at the beginning of openRowset");
            CrystalAssert.check((this.databaseRowset == null),
                    "databaseRowset should be null at the beginning of openRowset");

            if (query.isEmpty())
            {
                return;
            }
            databaseRowset = query.openRowset(
                getDataDefinition().getOptions().getRecordLimit(), getDataDefinition().getOptions().getQueryTimeout());
            return;
        }
        catch (DataInterfaceException e)
        {
            LOGGER.error("Failed to open rowset: the query failed to open rowset",
                e);
            throw new DataEngineException(e);
        }
    }

    /**
     * Close a rowset.
     */
    private void closeRowset()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Close rowset");
        }
        // Closing is skipped when no rowset was opened, for example after an empty query.
        if (this.databaseRowset != null)
        {
            this.databaseRowset.close();
            this.databaseRowset = null;
        }
    }

    /**
     * Read a record in the data source.
     * @param values
     * @return false if we have finished reading database.
     */
    private boolean readDatabaseRecord(List values) throws DataEngineException
    {
        // Rows come from one of three sources in priority order: the previous controller while its
        // unfiltered count exceeds recordCount, generated dummy values, or the rowset. A failed
        // read sets endOfDatabase and drops the previous controller; a successful one increments
        // recordCount and raises totalRecordsRead to at least that count.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Reading database record");
        }
        int fldIdx = 0;

        boolean isOK = false;
        if (null != this.lastController)
        {
            // Replay continues while recordCount is below the previous controller's unfiltered
            // count; with 50 stored rows, recordCount 0 through 49 replay and 50 ends the data.
            isOK = (recordCount < this.lastController.getUnfilteredRecordCount());
            if (isOK)
            {
                try
                {
                    // With valid formulas all fields, recurring values included, are copied;
                    // otherwise only the required fields are copied so recurring formulas are
                    // computed again.
                    if (formulasValid)
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER
                                .debug("Fetch all recurring field values from last controller.");
                            LOGGER.debug("Presorted record is " + presorted);
                        }
                        this.lastController.fetchValues(recordCount,
                            getAllFields(), values,
                            presorted);
                    }
                    else
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER
                                .debug("Fetch recurring database field values from last controller.");
                            LOGGER.debug("Presorted record is " + presorted);
                        }
                        this.lastController.fetchValues(recordCount,
                            getRequiredFields(), values,
                            presorted);
                    }

                }
                catch (SavedDataException e)
                {
                    LOGGER
                        .error("Failed to read database record: failed to fetch field values from last controller.",
                            e);
                    throw new DataEngineException(
                        DataEngineResources.getFactory(),
                        "FailedToFetchFieldValues", e);

                }
            }
        }
        else if (this.getManagers().useDummyValues())
        {
            // Values are appended before the count check, and only reads while recordCount is 0
            // through DUMMY_RECORD_COUNT - 1 succeed, which gives ten dummy rows.
            createDummyValues(values);
            isOK = (recordCount < DUMMY_RECORD_COUNT);
        }
        else
        {
            CrystalAssert.check(this.dataInterface != null);
            // A live read from the rowset; the data interface is expected to be set on this path.
            isOK = readRecurringRecord(values);
        }

        // The end of the data also ends replay, since the previous controller is no longer needed.
        if (!isOK)
        {
            endOfDatabase = true;
            if (null != this.lastController)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Finished reading database record, delete last saved records.");
                }
                //delete the last controller if we have finished reading from the database
                this.clearLastController();
            }
        }
        else
        {
            recordCount++;
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Total number records read so far is " + recordCount);
            }
            // totalRecordsRead may start from the rowset's reported count; it only grows when more
            // rows have actually been read.
            if (this.totalRecordsRead < this.recordCount)
            {
                this.totalRecordsRead = this.recordCount;
            }
        }
        return isOK;
    }

    /**
     * Read the recurring fields from database.
     * @param values the list of values read from database.
     * @return true if a record has been read.
     */
    private boolean readRecurringRecord(List values) throws DataEngineException

    {

        // Advances the rowset and appends one value per required field in getRequiredFields order.
        // A field without a mapped column contributes null, so positions still line up with the
        // required field index.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Reading next recurring database record.");
        }

        try
        {

            // No rowset, as after an empty query, means no rows at all.
            if (null == this.databaseRowset)
            {
                return false;
            }
            // The rowset is advanced before the end test, so the first call moves onto the first
            // row.
            this.databaseRowset.moveNext();
            if (this.databaseRowset.isEndOfRowset())
            {
                //no records left
                return false;
            }

            for (Iterator rt = this.getRequiredFields()
                    .iterator(); rt.hasNext();)
            {
                final FieldDefinition current = (FieldDefinition) rt.next();
                final ResultColumn column = (ResultColumn)
                        this.databaseFieldMap.get(current);

                GroupPath value = null;
                if (column != null)
                {
                    value = column.getValue();

                    //convert the date time value according to the date time mode.
                    if (value != null && (value instanceof DateTimeValue))
                    {
                        DateTimeValue dv = (DateTimeValue) value;
                        DateTimeMode dateFormat = getDataDefinition().getOptions().getDateTimeMode();
                        // In DATE mode only the date part is kept, in STRING mode the value
                        // becomes formatted text, and any other mode keeps the full date-time.
                        if (dateFormat == DateTimeMode.DATE)
                        {
                            value = dv.getDateValue();
                        }
                        else if (dateFormat == DateTimeMode.STRING)
                        {
                            value = StringValue.fromString(DateTimeFormatter
                                    .format(dv));
                        }
                    }
                }

                if (LOGGER.isDebugEnabled())
                {
                    if (value == null)
                    {
                        LOGGER.debug("The field value for " + current.toString()
                                + " is null.");
                    }
                    else
                    {
                        LOGGER.debug("The field value for " + current.toString()
                                + " is " + value.toString());
                    }
                }
                // Nulls are appended too, so every required field keeps its position.
                values.add(value);
            }

            return true;

        }
        catch (RowsetException e)
        {
            LOGGER.error("Failed to read next recurring database record: database row set error.",
                e);
            throw new DataEngineException(e);
        }
        catch (QueryEngineException e)
        {
            LOGGER
                .error("Failed to read next recurring database record: query engine error.",
                    e);
            throw new DataEngineException(e);
        }

    }

    /**
     * Create dummy values when needed.
     * @param values
     */
    private void createDummyValues(List values)
    {
        // Appends one generated value per required field. Type codes 11 and 13 are generated as
        // string values whose resource family alternates by their position among such fields; code
        // 14 gets null and every other code gets a random value of its own type.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Creating dummy values.");
        }

        GroupPath value;
        // Counts only the string fields seen so far, so the first gets family 0, the second family
        // 1, the third family 0 again.
        int cyclist = 0;
        final List fields = this.getRequiredFields();
        for (Iterator it = fields.iterator(); it.hasNext();)
        {
            FieldDefinition fld = (FieldDefinition) it.next();
            ValueType type = fld.getValueType();
            value = null;
            switch (type.getCode())
            {
            case 11:
            case 13:
                value = createRandomValue(ValueType.STRING,
                    cyclist);
                cyclist++;
                break;
            case 14:
                break;
            default:
                value = createRandomValue(type, 0);
                break;
            }

            if (LOGGER.isDebugEnabled())
            {
                if (value == null)
                {
                    LOGGER.debug("The field value for " + fld.toString() + " is null.");
                }
                else
                {
                    LOGGER.debug("The field value for " + fld.toString() + " is "
                            + value.toString());
                }

            }
            values.add(value);
        }
    }

    /**
     * Create a random value of the requested value type.
     * @param type
     * @param cycler selects the string resource family for string values
     * @return a random value of the requested value type.
     */
    private static GroupPath createRandomValue(ValueType type,
            int cycler)
    {
        switch (type.getCode())
        {
        case 0:
            // Numeric codes draw from ranges built on Math.random: for code 0 the product with
            // 255.0 is truncated to 0..254 and then offset, giving -128 through 126.
            return NumberValue.fromLong((long) (Math.random() * 255.0) + -128L);
        case 1:
            return NumberValue.fromLong((long) (Math.random() * 255.0));
        case 2:
            return NumberValue.fromLong((long) (Math.random() * 65535.0) + -32768L);
        case 3:
            return NumberValue.fromLong((long) (Math.random() * 65535.0));
        case 4:
            return NumberValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
        case 5:
            return NumberValue.fromLong((long) (Math.random() * 4294967295.0));
        case 6:
            return NumberValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
        case 7:
            return CurrencyValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
        case 8:
            boolean b = (Math.random() >= .5);
            return BooleanValue.fromBoolean(b);
        case 9:
        {
            // Dates fall 0 to 254 days before today.
            int day = (int) (Math.random() * 255.0);
            DateValue value = DateValue.fromCRDate(DateValue.now().getCRDate()
                - day);
            return value;
        }
        case 10:
        {
            // Times add 0 to 65534 to the current time in the units TimeValue.fromCRTime uses.
            int milli = (int) (Math.random() * 65535.0);
            TimeValue timeValue = TimeValue.fromCRTime(TimeValue.now().getCRTime()
                + milli);
            return timeValue;
        }
        case 11:
        case 13:
        {
            String key;
            int count;
            // The cycler's parity picks the family: even takes Colour with 14 entries, odd takes
            // Weekday with 7. A random index is appended to form the resource key, for example
            // Weekday3.
            switch (cycler % 2)
            {
            case 0:
                key = "Colour";
                count = 14;
                break;
            default:
                key = "Weekday";
                count = 7;
                break;
            }
            int value1 = (int) (Math.random() * count);
            String string = DataEngineResources.getInstance(Locale.getDefault())
                    .getString(key + value1);
            // The assertion expects every key produced here to exist in the resources for the
            // default locale.
            CrystalAssert.check(
                (string != null && string.length() > 0),
                "Random string value should not be empty");
            return StringValue.fromString(string);
        }
        case 15:
        {
            // Combines a date 0 to 254 days back with a time shifted forward by 0 to 65534, as in
            // the separate date and time cases.
            int day1 = (int) (Math.random() * 255.0);
            int milli1 = (int) (Math.random() * 65535.0);
            return DateTimeValue.fromDateAndTimeValues(
                DateValue.fromCRDate(DateValue.now().getCRDate() - day1),
                TimeValue.fromCRTime(TimeValue.now().getCRTime() + milli1));
        }
        default:
            // Unsupported codes trip the assertion and yield null.
            CrystalAssert.check(false,
                "Unsupported value type for random value.");
            return null;
        }
    }

    /**
     * Evaluate the recurring formulas for the current record.
     */
    private void evaluateRecurringFormulas(List fieldValues, List recurringFields)
            throws DataEngineException
    {

        // Nothing is evaluated when there are no recurring fields, so the row keeps only its
        // required values.
        final Map recurIndex = this.getRecurringFieldIndex();
        if (recurIndex.isEmpty())
        {
            return;
        }
        final Map index = this.getRequiredFieldIndex();

        // The context gets both index maps, the row's required values and the list being filled,
        // so formulas can reach values by field position.
        RecurringFormulaContext context = new RecurringFormulaContext(this, recurIndex, recurringFields, index, fieldValues);

        for (Iterator rt = this.getRecurringFields().iterator(); rt.hasNext();)
        {
            final Formula fieldDefinition = (Formula) rt.next();
            // Formulas are evaluated in getRecurringFields order and each value is appended to
            // recurringFields.
            switch (fieldDefinition.getFormulaType().getCode())
            {
            // Only these formula types get a value; the others are skipped.
            case 0:
            case 5:
            case 8:
            case 9:
            case 12:
            case 13:
                {
                    EvaluationType evalType = fieldDefinition.getEvaluationType();
                    // The assertion comparing actual and declared evaluation types runs only when
                    // debug logging is on.
                    if (LOGGER.isDebugEnabled())
                    {
                        CrystalAssert.check((reportFields.getActualEvaluationType(fieldDefinition) == EvaluationType.RECURRING),
                                "The actual evaluate type for a recurring formula "
                                        + fieldDefinition.getName() + " is not recurring");
                    }

                    // A formula whose declared type is not recurring is skipped and appends
                    // nothing.
                    if (evalType != EvaluationType.RECURRING)
                    {
                        continue;
                    }

                    try
                    {
                        GroupPath value = fieldDefinition.evaluate(context);

                        if (LOGGER.isDebugEnabled())
                        {
                            if (value == null)
                            {
                                LOGGER.debug("The field value for "
                                        + fieldDefinition.toString() + " is null.");
                            }
                            else
                            {
                                LOGGER.debug("The field value for "
                                        + fieldDefinition.toString() + " is "
                                        + value.toString());
                            }
                        }
                        recurringFields.add(value);
                    }
                    catch (FormulaClientException e)
                    {
                        LOGGER.error("Failed to evaluate recurring formulas", e);
                        throw new DataEngineException(e);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Add the record to the totaller.
     */
    private void updateTotaller(DataRecord record) throws TotallerException
    {
        // The record is added to the live totaller field without going through getTotaller.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Updating totaller");
        }
        this.totaller.addRecord(record);
    }

    /**
     * Get list of fields that need to be fetched from the database.
     */
    private List getRequiredFields()
    {
        return this.reportFields.getRequiredFields();
    }

    /**
     * get the list of all Recurring fields.
     */
    private List getRecurringFields()
    {
        return this.reportFields.getRecurringFields();
    }

    /**
     * get the list of all constant fields.
     */
    private List getConstantFields()
    {
        return this.reportFields.getConstantFields();
    }

    /**
     * get the required fields followed by the recurring fields.
     */
    private List getAllFields()
    {
        // The list is the stored layout of each record: three required fields and two recurring
        // formulas occupy positions 0-2 and 3-4, as in getFieldIndex.
        if (this.cachedFieldList != null)
        {
            return this.cachedFieldList;
        }
        this.cachedFieldList = new ArrayList();

        this.cachedFieldList.addAll(this.getRequiredFields());
        this.cachedFieldList.addAll(this.getRecurringFields());
        return this.cachedFieldList;
    }

    /**
     * Build a map between the field and its index
     * @return the map of required fields
     */
    private Map getRequiredFieldIndex()
    {
        // Each required field maps to its position, built once and reset by onReportChanged; the
        // positions match the value list filled by readRecurringRecord.
        if (this.requiredIndexMap == null)
        {
            this.requiredIndexMap = new HashMap();
            final List required = getRequiredFields();
            int pos = 0;
            for (Iterator rt = required.iterator(); rt.hasNext(); pos++)
            {
                this.requiredIndexMap.put(rt.next(), new Integer(pos));
            }
        }

        return this.requiredIndexMap;

    }

    /**
     * Build a map between the field and its index
     * @return the map of recurring fields
     */
    private Map getRecurringFieldIndex()
    {
        // Positions count from zero within the recurring list alone, unlike getFieldIndex, where
        // they continue after the required fields.
        if (this.recurringIndexMap == null)
        {
            this.recurringIndexMap = new HashMap();
            final List recurring = getRecurringFields();
            int pos = 0;
            for (Iterator rt = recurring.iterator(); rt.hasNext(); pos++)
            {
                this.recurringIndexMap.put(rt.next(), new Integer(pos));
            }
        }

        return this.recurringIndexMap;

    }

    /**
     * Build a map between the field and its index
     * @return the map of required and recurring fields
     */
    private Map getFieldIndex()
    {
        // Positions continue across both lists: with three required fields the first recurring
        // field maps to 3. WorkingRecordContext uses these positions to index a row's value list.
        if (this.fieldIndexMap == null)
        {
            this.fieldIndexMap = new HashMap();
            final List required = getRequiredFields();
            int pos = 0;
            for (Iterator rt = required.iterator(); rt.hasNext(); pos++)
            {
                this.fieldIndexMap.put(rt.next(), new Integer(pos));
            }
            final List recurring = this.getRecurringFields();
            for (Iterator rt = recurring.iterator(); rt.hasNext(); pos++)
            {
                this.fieldIndexMap.put(rt.next(), new Integer(pos));
            }
        }

        return this.fieldIndexMap;

    }

    /**
     * Update the values of the special var fields.
     */
    private void updateSpecialVarFields()
    {
        // Fills formulaValues with a value for each special field the report defines and leaves
        // the others absent. Unavailable details, such as the file data of an unsaved report, are
        // stored as null.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Updating special var fields");
        }

        final ReportDataDefinition rdd = getDataDefinition();
        final SpecialVarTable specialVarTable = rdd.getSpecialVarTable();
        final PrintInfo pi = rdd.getPrintInfo();
        // A print date-time is stamped with the current time only when none is set; existing ones
        // are kept.
        if (pi.getPrintDateTime() == null)
        {
            final DateTimeValue dt = DateTimeValue.now();
            pi.setPrintDateTime(dt, false);
        }
        // The data date-time is reset to now when missing or when the saved data has to be
        // regenerated, so data loaded from an archive keeps its stored date-time.
        if (dataDateTime == null || needsRegeneration())
        {
            //setting the dataDateTime to the current time.
            setDataDateTime(DateTimeValue.now());
        }

        // Clearing here means every special value is set fresh on each refresh.
        this.formulaValues.clear();
        SpecialVarField field = specialVarTable.getField(SpecialFieldType.PRINT_DATE);
        if (field != null)
        {
            formulaValues.setValue(field, pi.getPrintDate());
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Print Date is: " + pi.getPrintDate());
            }

        }

        field = specialVarTable.getField(SpecialFieldType.PRINT_TIME);
        if (field != null)
        {
            formulaValues.setValue(field, pi.getPrintTime());
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Print Time is: " + pi.getPrintTime());
            }

        }

        field = specialVarTable.getField(SpecialFieldType.MODIFICATION_DATE);
        if (field != null)
        {
            // A missing modification date-time stores null rather than a default date.
            DateTimeValue dtv = pi.getModificationDateTime();
            formulaValues.setValue(field,
                ((dtv == null)
                        ? null
                        : dtv.getDateValue()));
            if (LOGGER.isDebugEnabled())
            {
                String printDate = (dtv == null)
                        ? "null"
                        : dtv.getDateValue().toString();
                LOGGER.debug("Modification Date is: " + printDate);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.MODIFICATION_TIME);
        if (field != null)
        {
            DateTimeValue dtv = pi.getModificationDateTime();
            formulaValues.setValue(field,
                ((dtv == null)
                        ? null
                        : dtv.getTimeValue()));
            if (LOGGER.isDebugEnabled())
            {
                String printTime = (dtv == null)
                        ? "null"
                        : dtv.getTimeValue().toString();
                LOGGER.debug("Modification Time is: " + printTime);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.DATA_DATE);
        if (field != null)
        {
            // dataDateTime is non-null here because it was set above when missing.
            final DateTimeValue dtv = this.dataDateTime;
            formulaValues.setValue(field, dtv.getDateValue());
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Data Date is: " + dtv.getDateValue());
            }

        }
        field = specialVarTable.getField(SpecialFieldType.DATA_TIME);
        if (field != null)
        {
            final DateTimeValue dtv = this.dataDateTime;
            formulaValues.setValue(field, dtv.getTimeValue());
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Data Time is: " + dtv.getTimeValue());
            }

        }

        field = specialVarTable.getField(SpecialFieldType.REPORT_TITLE);
        if (field != null)
        {
            final String title;
            // Saved reports use their own title; unsaved ones fall back to the default title.
            if (pi.isSaved())
            {
                title = pi.getTitle();
            }
            else
            {
                title = pi.getDefaultTitle();
            }
            formulaValues.setValue(field,
                ((title == null)
                        ? null
                        : StringValue.fromString(title)));
            if (LOGGER.isDebugEnabled())
            {
                final String titleStr = (title == null || title.length() == 0)
                        ? "empty"
                        : title;
                LOGGER.debug("Report Title is: " + titleStr);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.REPORT_COMMENTS);
        if (field != null)
        {
            ReportSummaryInfo rsi = pi.getSummaryInfo();
            final String comments = (rsi == null)
                    ? null
                    : rsi.getComments();
            formulaValues.setValue(field,
                ((comments == null)
                        ? null
                        : StringValue.fromString(comments)));
            if (LOGGER.isDebugEnabled())
            {
                final String commentsStr = (comments == null || comments.length() == 0)
                        ? "empty"
                        : comments;
                LOGGER.debug("Report Comments is: " + commentsStr);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.RECORD_SELECTION);
        if (field != null)
        {

            final Formula recordSelectionFormula = rdd.getRecordSelectionFormula();

            final String rsFormulaText = (recordSelectionFormula == null)
                    ? null
                    : recordSelectionFormula.getText();
            formulaValues.setValue(field,
                ((rsFormulaText == null)
                        ? null
                        : StringValue.fromString(rsFormulaText)));
            if (LOGGER.isDebugEnabled())
            {
                final String rsFormulaTextStr = (rsFormulaText == null || rsFormulaText
                        .length() == 0)
                        ? "empty"
                        : rsFormulaText;
                LOGGER.debug("Text of the record selection formula is: "
                        + rsFormulaTextStr);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.GROUP_SELECTION);
        if (field != null)
        {
            final Formula groupSelectionFormula = rdd.getGroupSelectionFormula();
            final String gsFormulaText = (groupSelectionFormula == null)
                    ? null
                    : groupSelectionFormula.getText();
            formulaValues.setValue(field,
                ((gsFormulaText == null)
                        ? null
                        : StringValue.fromString(gsFormulaText)));
            if (LOGGER.isDebugEnabled())
            {
                final String gsFormulaTextStr = (gsFormulaText == null || gsFormulaText
                        .length() == 0)
                        ? "empty"
                        : gsFormulaText;
                LOGGER.debug("Text of the group selection formula is: "
                        + gsFormulaTextStr);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.FILE_NAME);
        if (field != null)
        {
            // The file name, author and creation date are only filled in for a saved report.
            final String fileName = (pi.isSaved())
                    ? pi.getFileName()
                    : null;
            formulaValues.setValue(field,
                ((fileName == null)
                        ? null
                        : StringValue.fromString(fileName)));
            if (LOGGER.isDebugEnabled())
            {
                final String fileNameStr = (fileName == null || fileName.length() == 0)
                        ? "empty"
                        : fileName;
                LOGGER.debug("File name is: " + fileNameStr);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.FILE_AUTHOR);
        if (field != null)
        {
            String fileAuthor = null;
            if (pi.isSaved())
            {

                ReportSummaryInfo rsi = pi.getSummaryInfo();
                if (rsi != null)
                {
                    fileAuthor = rsi.getAuthor();
                }
            }
            formulaValues.setValue(field,
                ((fileAuthor == null)
                        ? null
                        : StringValue.fromString(fileAuthor)));
            if (LOGGER.isDebugEnabled())
            {
                final String fileAuthorStr = (fileAuthor == null || fileAuthor.length() == 0)
                        ? "empty"
                        : fileAuthor;
                LOGGER.debug("File author is: " + fileAuthorStr);
            }
        }

        field = specialVarTable.getField(SpecialFieldType.FILE_CREATION_DATE);
        if (field != null)
        {
            DateTimeValue dtv = null;
            if (pi.isSaved())
            {
                ReportSummaryInfo rsi = pi.getSummaryInfo();
                if (rsi != null)
                {
                    dtv = rsi.getCreationDate();
                }
            }
            formulaValues.setValue(field,
                ((dtv == null)
                        ? null
                        : dtv.getDateValue()));
            if (LOGGER.isDebugEnabled())
            {
                final String createDate = (dtv == null)
                        ? "null"
                        : dtv.getDateValue().toString();
                LOGGER.debug("File Creation Date is: " + createDate);
            }
        }
    }

    /**
     * Set the Data Date Time.
     */
    void setDataDateTime(DateTimeValue dt)
    {
        this.dataDateTime = dt;
    }

    /**
     * Read from a stream into a new instance of a data source.
     * @throws ArchiveException
     */
    static RecordDataSource createDataSource(ITslvInputRecordArchive reader,
            Decryptor decrypt, ReportDataDefinition rdd, DataSourceContext instanceContext, LogonControlProvider logonCtrlProvider)
            throws DataSourceLoadException, ArchiveException
    {
        // The constructor builds a fresh controller and totaller, which loadDataSource then
        // replaces from the archive; a DataEngineException from either step becomes a
        // DataSourceLoadException.
        try
        {
            RecordDataSource ds = new RecordDataSource(rdd, instanceContext, logonCtrlProvider);
            ds.loadDataSource(reader, decrypt);
            return ds;
        }
        catch (DataEngineException e)
        {
            LOGGER.error("Failed to load data source", e);
            throw new DataSourceLoadException(e);
        }

    }

    /**
     * Read the saved records, the totaller location and the constant records
     * from the reader.
     * @param reader the reader that contains the stream to load from
     * @throws DataSourceLoadException load failures
     * @throws ArchiveException stream related failures
     */
    void loadDataSource(ITslvInputRecordArchive reader, Decryptor decrypt)
            throws DataSourceLoadException, ArchiveException

    {
        // Reads the data source record from the archive in a fixed order, restores the validity
        // flags and stream locations, loads or shares the controller, restores the running-total
        // state, and finally reads the constant formula values. The totaller itself is left for
        // getTotaller to load lazily.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Loading data source");
        }
        // The header version decides below which value widths are skipped and whether a saved
        // controller can be loaded.
        RecordHeader header = reader.loadRecord(43, 2304, 2);
        //load the base class.
        super.loadDataSource(reader, decrypt);

        // These values are read only to move past them.
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();

        // Header version 1792 stores the next five values as 16-bit reads, other versions as
        // 32-bit reads; they are skipped either way.
        if (header.version == 1792)
        {
            CrystalAssert.check(false, "9.0 report should not have savedDataSchema0");
            reader.loadInt16s();
            reader.loadInt16s();
            reader.loadInt16s();
            reader.loadInt16s();
            reader.loadInt16s();
        }
        else
        {
            reader.loadInt32();
            reader.loadInt32();
            reader.loadInt32();
            reader.loadInt32();
            reader.loadInt32();
        }

        reader.loadInt32();

        reader.loadInt16s();

        // The data date-time is rebuilt from two 32-bit values, a date and a time.
        this.setDataDateTime(DateTimeValue.fromDateAndTimeValues(
            DateValue.fromCRDate(reader.loadInt32()),
            TimeValue.fromCRTime(reader.loadInt32())));
        // These flags decide whether the first pass has to run again after the load.
        this.savedRecordsValid = reader.loadBoolean();
        this.formulasValid = reader.loadBoolean();
        // A saved totaller only counts when the superclass supports saved data.
        this.totallerValid = (reader.loadBoolean())
                && this.supportsSavedData;

        final RecordStream constantRecordStream = new RecordStream();
        constantRecordStream.setStreamIndex(reader.loadInt32());
        constantRecordStream.setName("ConstantRecordsStream");
        // A valid totaller is not read now; its stream index and version are recorded and
        // getTotaller loads it on first request. A version other than 2304 invalidates it instead.
        if (this.totallerValid)
        {
            //the totaller will be loaded from the totaller stream when needed
            this.totallerNeedsLoad = true;

            final int readerSize = reader.loadInt32();
            final int inputSize = reader.loadInt16s();
            this.constantRecordStream.setStreamIndex(readerSize);
            this.constantRecordStream.setVersion(inputSize);

            this.constantRecordStream.setName("TotallerStream");

            if (inputSize != 2304)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER
                        .debug("Previous version of totaller, need to invalidate.");
                }
                this.totallerValid = false;
            }
        }

        this.sortValid = reader.loadBoolean();

        final boolean savedFormulaState = reader.loadBoolean();

        // This pair sets the length and offset of the field stream that loadTotaller reads.
        final int constantDataLength = reader.loadInt32();
        final int constantDataOffset = reader.loadInt32();

        this.constantRecordStream.setLength(constantDataLength);
        this.constantRecordStream.setOffset(constantDataOffset);

        final int recurringFieldCount = reader.loadInt32();
        final int recurringFieldOffset = reader.loadInt32();

        // This pair sets the local stream that loadConstantRecord reads below.
        constantRecordStream.setLength(recurringFieldCount);
        constantRecordStream.setOffset(recurringFieldOffset);

        int[] groupingIndex = null;
        // Optional trailing data, present only when bytes remain in the record: first a list of
        // values that are read and discarded, then grouping indexes passed to the constant value
        // loader. Each list is present only when its boolean flag is true.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            if (reader.loadBoolean())
            {
                final int indexCount = reader.loadInt32();
                for (int i = 0; i < indexCount; i++)
                {
                    //skip the field proxies
                    final int typeInt = 0;
                    final int fieldProxy = reader.loadInt32();
                }

            }
            if (reader.loadBoolean())
            {
                final int indexCount = reader.loadInt32();
                if (indexCount > 0)
                {
                    groupingIndex = new int[indexCount];
                    for (int i = 0; i < indexCount; i++)
                    {
                        groupingIndex[i] = reader.loadInt32();
                    }
                }
            }
        }

        // The constant data length defaults to the report fields' constant record size and is
        // replaced when the record carries its own value.
        int constantFormulaLength = reportFields.getConstantRecordInfo().getDataLength();

        if (reader.getNBytesLeftInRecord() > 0)
        {
            constantFormulaLength = reader.loadInt32();
        }
        // The rest of the record is skipped; the data source context follows as the next item in
        // the archive.
        reader.skipRecord();

        this.setDataSourceContext(DataSourceContext.read(reader,
            getReportContext().getDefinition()));

        // Invalidating here also clears totallerNeedsLoad, so getTotaller does not try a stream
        // that is unusable.
        if (!this.totallerValid)
        {
            invalidateTotaller();
        }

        CrystalAssert.check((this.savedRecordsValid),
                "The saved data should be valid on loading");

        final PrintInfo pi = this.getManagers().getPrintInfo();
        // Sources that cannot share saved records load their own controller, which only header
        // version 2304 supports; other versions fail the load.
        if ((this.savedRecordsValid) && !canShareSavedRecords())
        {

            try
            {
                switch (header.version)
                {
                case 2304:
                    this.controller = ControllerFactory.load(ControllerFactory.Source.SAVED_DATA, pi,
                        reader, decrypt, this.reportFields);
                    this.savedRecordsValid = true;
                    this.controllerCreated = true;
                    break;
                default:
                    //unsupported format
                    LOGGER
                        .error("Failed to load data source: failed to load saved records.");
                    throw new DataSourceLoadException(DataEngineResources
                        .getFactory(), "InvalidSavedDataVersion");
                }
            }
            catch (SavedDataException e)
            {
                LOGGER
                    .error("Failed to load data source: failed to load saved records.");
                throw new DataSourceLoadException(DataEngineResources
                    .getFactory(), "FailedToCreateController", e);
            }
            catch (ArchiveException e1)

            {
                LOGGER
                    .error("Failed to load data source: failed to load saved records.");
                throw new DataSourceLoadException(DataEngineResources
                    .getFactory(), "FailedToCreateController", e1);
            }

        }
        else if (this.canShareSavedRecords())
        {
            // A sharing source reads the stored context and attaches to the root data source found
            // for it.
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Can share saved records with root data source.");
            }
            // Look for the root data source with the same data source context.
            DataSourceContext ctxt = null;
            ctxt = DataSourceContext.read(reader, this
                    .getReportContext().getDefinition());
            try
            {
                this.setUpAlertDataSource(this.getManagers()
                        .findRootDataSource(ctxt));
            }
            catch (DataEngineException e)
            {
                LOGGER
                    .error("Failed to load data source: failed to find the root data source for sharing.");
                throw new DataSourceLoadException(e);
            }
        }

        if (this.formulasValid && savedFormulaState)
        {
            // Read all formula states.

            if (LOGGER.isDebugEnabled())
            {
                // Running-total state is restored only when formulas are valid and the archive
                // says a state was saved; the snapshot also becomes the initial state used by
                // setFormulaState(null).
                LOGGER.debug("Has valid formulas and has first pass formula state.");
            }
            this.initialFormulaState = FormulaStates.Snapshot
                    .read(reader, this.getManagers()
                            .getPrintInfo());
            this.formulaStates.restore(this.initialFormulaState);

            if (this.initialFormulaState == null)
            {
            }
        }

        try
        {
            // The controller then completes its load from the remaining archive data.
            this.controller.finishLoading(pi, reader);
        }
        catch (SavedDataException e)
        {
            LOGGER
                .error("Failed to load data source: failed to finish loading controller.");
            throw new DataSourceLoadException(
                DataEngineResources.getFactory(), "FailedToCreateController",
                e);
        }
        catch (ArchiveException e1)
        {
            LOGGER
                .error("Failed to load data source: failed to finish loading controller.");
            throw new DataSourceLoadException(
                DataEngineResources.getFactory(), "FailedToCreateController",
                e1);
        }

        //skip ahead in the file to begin reading the constant records
        reader.loadRecord(47, 2304, 2);
        // The constant records sit in their own record; its header is read and the record skipped
        // before the raw constant data is read from storage.
        reader.skipRecord();
        try
        {
            this.loadConstantRecord(constantRecordStream,
                constantFormulaLength, groupingIndex);
        }
        catch (IOException e)
        {
            LOGGER
                .error("Failed to load data source: failed to load constant record.");
            throw new DataSourceLoadException(DataEngineResources
                .getFactory(), "FailedToLoadConstantRecord", e);
        }
    }

    /**
     * @param recordStream to read from
     * @param dataStreamSize the length of the constant formula data
     * @param groupingIndex group index
     */
    private void loadConstantRecord(RecordStream recordStream,
            int dataStreamSize, int[] groupingIndex) throws IOException
    {

        // Reads dataStreamSize raw bytes, uncompressed and not enciphered, from the storage stream
        // at the recorded index and offset, and hands them with the grouping indexes to
        // formulaValues. Nothing is read when the report has no constant fields.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Loading constant record");
        }

        final Collection constantFormulaFields = this.reportFields.getConstantRecordInfo()
                .getFields();
        if (!constantFormulaFields.isEmpty())
        {
            final PrintInfo printInfo = getDataDefinition().getPrintInfo();
            CrystalAssert.check(printInfo != null);

            StreamFactory.Options decryption = new StreamFactory.Options();
            decryption.compressed = false;
            decryption.cipher.enabled = false;
            StorageStream dataStream = StreamFactory.open(
                printInfo.getStorage(), recordStream.getStreamIndex(), recordStream.getOffset(), decryption);

            final byte[] constantFormulaData = new byte[dataStreamSize];
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Reading constant formula data.  Constant formula buffer length is "
                        + dataStreamSize);
            }

            try
            {
                dataStream.read(constantFormulaData);
            }
            finally
            {
                // The stream is closed even when the read throws.
                dataStream.close();
            }

            this.formulaValues
                .loadConstantValues(constantFormulaData, constantFormulaFields, groupingIndex);
        }
    }

    /**
     * Build the database query
     * @param source
     * @param query
     * @return false if there are no required fields to query.
     * @throws DataEngineException
     */
    boolean buildDatabaseQuery(final BaseDataSource source, DatabaseQuery query)
            throws DataEngineException
    {
        // Assembles the query from the required fields, sort fields, grouping fields, a range
        // derived from the selection formulas, the data interface's table links, database-sourced
        // parameter values and the select-distinct option. It returns false only when there are no
        // required fields.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Building database query");
        }
        try
        {
            final List requiredFields = this.getRequiredFields();
            if (requiredFields.isEmpty())
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Failed to build database query: there is no required fields.");
                }

                return false;
            }

            // Sorting on the server is turned off, yet the sort fields are still added to the
            // query below.
            query.setSortOnServer(false);
            for (final Iterator rt = requiredFields.iterator(); rt.hasNext();)
            {

                final FieldDefinition f = (FieldDefinition) rt.next();
                query.addField(f);

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Required field: " + f);
                }

            }

            //add a sort
            for (Iterator it = this.reportFields.getSortFields()
                    .iterator(); it.hasNext();)
            {

                final SortField currentSort = (SortField) it.next();
                final boolean dir = currentSort.isAscending();
                final FieldDefinition field = currentSort.getField();
                query.addSortField(field, dir);
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Sort field: " + field + ", sort ascending: " + dir);
                }
            }
            //add a group
            for (Iterator it = this.reportFields.getGroupingFields()
                    .iterator(); it.hasNext();)
            {
                FieldDefinition fld = (FieldDefinition) it.next();
                query.addGroupField(fld);
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Grouping field: " + fld);
                }
            }

            // The range is attached only when buildQueryRange can express it as a node tree.
            final RangeInfo rangeInfo = buildRangeInfo();
            if (rangeInfo != null)
            {
                final IRangeInfoNode queryRangeNode = this
                        .buildQueryRange(rangeInfo);
                if (queryRangeNode != null)
                {
                    query.setRange(queryRangeNode);
                }

                if (LOGGER.isDebugEnabled())
                {
                    // Renders a range node recursively for debug logging: composite nodes print
                    // their type and then each child, field ranges print field, operator and
                    // value.
                    class RangeInfoFormatter
                    {
                        public String format(IRangeInfoNode node)
                        {
                            String message = null;
                            try
                            {
                                if (node.getNodeType() != NodeType.FIELD_RANGE)
                                {
                                    message = new StringBuffer().append("Range Info: the node type is ").append(node.getNodeType().getName()).append(".\n").toString();
                                    message = message + "The child nodes are: . \n";
                                    final Iterator it = node.getChildren().iterator();
                                    while (it.hasNext())
                                    {

                                        final IRangeInfoNode child = (IRangeInfoNode) it.next();
                                        CrystalAssert.check(child != null);
                                        message = (new StringBuffer()
                                                .append(message).append(format(child)))
                                                .toString();
                                    }
                                }
                                else
                                {
                                    message = (new StringBuffer()
                                            .append("Range Info: it is a field range.  The field is ")
                                            .append(node.getField().getName())
                                            .append(", the operator is ").append(
                                                node.getOperator().getName())
                                            .append(", the value is ").append(
                                                node.getValue()).append(".\n")).toString();

                                }
                            }
                            catch (QueryEngineException e)
                            {
                                RecordDataSource.LOGGER.error("Failed to fetch range info.", e);
                                message = "Failed to fetch range info.";
                            }
                            return message;

                        }

                    }
                    final RangeInfoFormatter  formatter = new RangeInfoFormatter();

                    LOGGER.debug(formatter.format(queryRangeNode));
                }

            }

            //adds the table links.
            final List links = this.dataInterface.getTableLinks();

            // Every table link of the data interface is added to the query.
            final int n = links.size();
            for (int i = 0; i < n; i++)
            {
                final TableLink link = (TableLink) links.get(i);
                CrystalAssert.check(link != null);
                query.addTableLink(link);
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Link Info: the from field is " + link.getFromField().getName()
                            + ", the to field is " + link.getToField()
                            + ", the link operator is " + link.getLinkOperator().getName()
                            + ", the join type is " + link.getJoinType().getName());
                }
            }

            // Only parameters whose source is the database have their values passed to the query.
            final DataSourceContext ctxt = source.getDataSourceContext();
            if (null != ctxt)
            {
                final int size = ctxt.getParameterCount();
                for (int i = 0; i < size; i++)
                {
                    final ParameterValueItem item = ctxt.getParameterValue(i);

                    CrystalAssert.check(item != null);

                    if (item.hasParameterField())
                    {
                        final ParameterField param = item.getParameterField();
                        CrystalAssert.check((param != null));

                        if (param.getSource() == ParameterSource.DATABASE)
                        {

                            final GroupPath value = item.getValue();

                            query.setParameterValue(param, value);
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("Database parameter value for "
                                        + param + " is " + value.toString());
                            }
                        }
                    }
                }
            }

            // Distinct rows are requested only when the option is set and the data interface
            // supports it.
            if (getDataDefinition().getOptions().isSelectDistinct()
                    && this.dataInterface
                            .isSupported(SelectDistinctOption.DISTINCT,
                                true))
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Select distinct records is true");
                }
                query.setSelectDistinct(true);
            }
        }
        catch (DataInterfaceException e)
        {
            LOGGER.error("Failed to build database query: data interface error", e);
            throw new DataEngineException(e);
        }
        catch (QueryEngineException e)
        {
            LOGGER.error("Failed to build database query: query engine error", e);
            throw new DataEngineException(e);
        }
        return true;
    }


    private RangeInfo buildRangeInfo()
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Building range info");
        }
        RangeInfo rangeInfo = null;

        RangeInfoContext rangeContext = new RangeInfoContext(this);

        RangeInfoOptions rangeOptions = new RangeInfoOptions(this);

        // When range info is enabled, ranges from the record selection formula, the saved data
        // selection formula and each group's specified-grouping selection formula are combined in
        // that order. Otherwise, or with no such formulas, null is returned and the query gets no
        // range.
        if (this.getDataDefinition().isRangeInfoEnabled())
        {
            Formula formula = this.getDataDefinition().getRecordSelectionFormula();
            if (formula != null)
            {
                rangeInfo = RangeInfo.Combiner.combine(rangeInfo, formula
                        .getRangeInfo(
                                rangeContext, true, rangeOptions));
            }

            formula = this.getDataDefinition().getSavedDataSelectionFormula();
            if (formula != null)
            {
                rangeInfo = RangeInfo.Combiner.combine(rangeInfo, formula
                        .getRangeInfo(
                                rangeContext, true, rangeOptions));
            }

            for (int i = 0; i < this.reportFields.getGroupCount(); i++)
            {
                formula = this.reportFields.getGroup(i).getSpecifiedGrouping()
                        .getSelectionFormula();
                if (formula != null)
                {
                    rangeInfo = RangeInfo.Combiner.combine(rangeInfo, formula
                            .getRangeInfo(
                                    rangeContext, true, rangeOptions));
                }
            }
        }
        return rangeInfo;
    }

    private boolean needsRegeneration()
    {
        // True when the saved records are invalid and there is neither a root to share with nor a
        // previous controller to replay; after loading valid saved data it is false.
        return !savedRecordsValid && !canShareSavedRecords()
                && lastController == null;
    }

    /**
     *
     * @return true if the saved data is created (or has been restored), false
     *         otherwise.
     */
    public boolean isDataReady()
    {
        // Ready means no regeneration from the database is needed.
        return !needsRegeneration();
    }

    /**
     * add a Listener to listen to events of processing
     * @param listener
     */
    public void addListener(ProcessingListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * remove the Listener from the list
     * @param listener
     */
    public void removeListener(ProcessingListener listener)
    {
        this.listeners.remove(listener);
    }

    private void notifyListeners(int totalRecords, int currentRecord, int totalReads,
            boolean processed)
    {
        final Iterator listener = this.listeners.iterator();
        while (listener.hasNext())
        {
            final ProcessingListener current = (ProcessingListener) listener.next();
            current.onProgress(totalRecords, currentRecord, totalReads, processed);
        }
    }

    private boolean shouldReportProgress()
    {
        // Reports when nothing has been reported yet, when the count went backwards, or when more
        // than PROGRESS_INTERVAL records passed since the last report; with lastProgressCount at
        // 1000 the next report comes at 1501.
        return (recordsProcessed < lastProgressCount
                || recordsProcessed - lastProgressCount > PROGRESS_INTERVAL || lastProgressCount == 0);
    }

    /**
     * Build query range recursively.
     * @param rangeInfo the range info of the selection formulas
     * @return the root node of the query range, or null if the range can not be
     *         passed to the query
     * @throws DataInterfaceException
     * @throws QueryEngineException
     */
    public IRangeInfoNode buildQueryRange(RangeInfo rangeInfo)
            throws DataInterfaceException, QueryEngineException
    {
        // Turns a formula range tree into query engine nodes, taking a fresh node from the query
        // session for each level and returning null for any subtree the engine cannot express.
        CrystalAssert.check(rangeInfo != null);

        final ISession engineSession = this.dataInterface
                .getQuerySession();
        CrystalAssert.check((engineSession != null), "Query Engine session should not be null");

        final IRangeInfoNode root = engineSession.getRangeInfoNode();
        CrystalAssert.check(root != null);
        final RangeInfo.Kind rangeType = rangeInfo.getKind();

        if (rangeInfo instanceof RangeInfo.Unary)
        {
            final RangeInfo.Unary unaryRange = (RangeInfo.Unary) rangeInfo;
            final RangeInfo child = unaryRange.getOperand();
            // A unary range over a bare field becomes a field comparison on the field's query
            // column.
            if (child instanceof RangeInfo.FieldLeaf)
            {
                root.setNodeType(NodeType.FIELD_RANGE);

                OperandField ref = ((RangeInfo.FieldLeaf) child).getField();
                if (!(ref instanceof FieldDefinition))
                {
                    return null;
                }
                FieldDefinition fld = (FieldDefinition) ref;

                CrystalAssert.check((fld != null));

                final IDatabaseField column = this.dataInterface
                        .getQueryField(fld);

                root.setField(column);

                // Only two unary kinds map onto a field: code 13 becomes field equals false and
                // code 2 becomes an is-null test; any other kind gives null.
                if (rangeType.getCode() == 13)
                {
                    root.setOperator(RangeOperator.EQUAL);
                    root.setValue(BooleanValue.FALSE);
                }
                else if (rangeType.getCode() == 2)
                {
                    root.setOperator(RangeOperator.IS_NULL);
                    root.setValue((GroupPath) null);
                }
                else
                {
                    return null;
                }
            }
            else
            {
                // Over anything other than a field, only code 13 is supported, as a NOT node
                // wrapping the recursively built operand.
                if (rangeType.getCode() == 13)
                {
                    root.setNodeType(NodeType.NOT);
                    final ArrayCollection op = root.getChildren();
                    CrystalAssert.check(op != null);

                    final IRangeInfoNode leftChild = this
                            .buildQueryRange(unaryRange.getOperand());
                    CrystalAssert.check((leftChild != null));
                    op.add(leftChild);
                }
                else
                {
                    return null;
                }
            }
        }
        else if (rangeInfo instanceof RangeInfo.Binary)
        {
            // Binary ranges become a field comparison on the left field's query column.
            root.setNodeType(NodeType.FIELD_RANGE);
            final RangeInfo.Binary binaryRange = (RangeInfo.Binary) rangeInfo;

            final RangeInfo leftChild = binaryRange
                    .getLeft();
            final RangeInfo rightChild = binaryRange.getRight();
            // Only a field compared with a constant or with another field is supported; any other
            // pairing gives null.
            if ((leftChild instanceof RangeInfo.FieldLeaf)
                    && (rightChild instanceof RangeInfo.Constant))
            {
                // field compared with a constant
            }
            else if ((leftChild instanceof RangeInfo.FieldLeaf)
                    && (rightChild instanceof RangeInfo.FieldLeaf))
            {
                // field compared with another field
            }
            else
            {
                return null;
            }

            OperandField ref = ((RangeInfo.FieldLeaf) leftChild).getField();
            if (!(ref instanceof FieldDefinition))
            {
                return null;
            }
            FieldDefinition fld = (FieldDefinition) ref;

            CrystalAssert.check((fld != null));

            final IDatabaseField column = this.dataInterface
                    .getQueryField(fld);
            root.setField(column);

            boolean isWrongDate = (column.getValueType() == ValueType.DATE_TIME)
                && (fld.getValueType() == ValueType.DATE);

            RangeOperator op = null;
            // Kind codes 3 through 10 map onto comparison operators; any other code leaves the
            // operator null.
            switch (rangeType.getCode())
            {
            case 3:
                op = RangeOperator.EQUAL;
                break;
            case 4:
                op = RangeOperator.NOT_EQUAL;
                break;
            case 5:
                op = RangeOperator.LESS_THAN;
                break;
            case 6:
                op = RangeOperator.LESS_OR_EQUAL;
                break;
            case 7:
                op = RangeOperator.GREATER_THAN;
                break;
            case 8:
                op = RangeOperator.GREATER_OR_EQUAL;
                break;
            case 9:
                op = RangeOperator.STARTS_WITH;
                break;
            case 10:
                op = RangeOperator.LIKE;
                break;
            default:
                break;
            }
            root.setOperator(op);
            // The right side is either the constant's value or a reference to the other field's
            // query column.
            if (rightChild instanceof RangeInfo.Constant)
            {
                root.setValue(((RangeInfo.Constant) rightChild).getValue());
            }
            else
            {
                ref = ((RangeInfo.FieldLeaf) rightChild).getField();
                if (!(ref instanceof FieldDefinition))
                {
                    return null;
                }
                fld = (FieldDefinition) ref;

                CrystalAssert.check((fld != null));

                root.setValue(FieldValueReference.of(this.dataInterface.getQueryField(fld)));
            }
        }

        else if (rangeInfo instanceof RangeInfo.Multi)
        {

            // Multi ranges become AND or OR nodes; any other kind is a state error.
            if (rangeType == RangeInfo.Kind.OR)
            {
                root.setNodeType(NodeType.OR);
            }
            else if (rangeType == RangeInfo.Kind.AND)
            {
                root.setNodeType(NodeType.AND);
            }
            else
            {
                CrystalAssert.check(false);
                throw new IllegalStateException();
            }

            //get the collection
            final ArrayCollection op = root.getChildren();
            CrystalAssert.check(op != null);

            RangeInfo.Multi listRange = (RangeInfo.Multi) rangeInfo;

            final int n = listRange.size();
            for (int i = 0; i < n; i++)
            {
                final IRangeInfoNode childRoot = this.buildQueryRange(listRange.get(i));

                // An untranslatable child is dropped from an OR but makes a whole AND
                // untranslatable.
                if (childRoot == null)
                {

                    if (rangeType == RangeInfo.Kind.OR)
                    {
                        continue;
                    }
                    else
                    {
                        //AND's require all ranges present
                        return null;
                    }
                }
                op.add(childRoot);
            }
        }
        else if (rangeInfo instanceof RangeInfo.FieldLeaf)
        {

            // A bare field becomes a test that the field equals true; a missing field, a non-field
            // operand or a missing column gives null.
            OperandField re = ((RangeInfo.FieldLeaf) rangeInfo)
                    .getField();
            if (re == null)
            {
                CrystalAssert.check(false);
                return null;
            }
            if (!(re instanceof FieldDefinition))
            {
                CrystalAssert.check(false);
                return null;
            }
            FieldDefinition fld = (FieldDefinition) re;

            final IDatabaseField column = this.dataInterface
                    .getQueryField(fld);

            if (column == null)
            {
                CrystalAssert.check(false);
                return null;
            }

            root.setNodeType(NodeType.FIELD_RANGE);
            root.setOperator(RangeOperator.EQUAL);
            root.setField(column);
            root.setValue(BooleanValue.TRUE);
        }
        else if (rangeInfo instanceof RangeInfo.Constant)
        {
            // A lone constant range puts nothing on the query.
            return null;
        }
        else
        {
            CrystalAssert.check(false);
            throw new IllegalStateException();
        }

        return root;
    }

    /**
     * Retrieve the cross-tab grid for the given group level.
     * @param groupLevel the group level of the grid
     * @param grid the cross-tab definition
     * @param reportContext the record formula context
     * @param recordContext the cross-tab record context
     * @return the grid
     * @throws ReportException
     */
    protected CrossTabGrid getCrossTabGrid(int groupLevel, CrossTabDefinition grid,
            RecordFormulaContext reportContext, CrossTabRecordContext recordContext) throws ReportException
    {

        // For totalled grids the totaller's grid is tried first. If it has none, or the grid is
        // not totalled, the cross-tab manager builds one from the record context. A totalled grid
        // with no totaller returns null without asking the manager.
        CrossTabGrid cachedData = null;

        if (grid.isTotalled())
        {
            if (getTotaller() == null)
            {
                return null;
            }

            try
            {
                cachedData = this.getTotaller().getCrossTabGrid
                        (grid.getGridIndex(), groupLevel, grid);
            }
            catch (TotallerException e)
            {
                throw new ReportException(e);
            }
        }

        if (cachedData != null)
        {
            return cachedData;
        }
        CrossTabManager manager = this.getManagers()
                .getCrossTabManager();
        try
        {
            return manager.buildGrid(reportContext, groupLevel,
                grid, recordContext);
        }
        catch (DataEngineException e)
        {
            throw new ReportException(e);
        }
    }

    /**
     * Calculate the cross-tab value grid for the given group level.
     * @param groupLevel the group level to build the grid for
     * @param grid the cross-tab definition
     * @param recordContext the records to total
     * @return the grid
     * @throws DataEngineException
     */
    protected CrossTabGrid getCrossTabValueGrid(int groupLevel, CrossTabDefinition grid,
            CrossTabRecordContext recordContext) throws DataEngineException
    {
        // With no totaller, null is returned and no grid is built.
        if (null == this.getTotaller())
        {
            return null;
        }

        CrossTabGrid xtabData = null;

        try
        {
            //add the grp level filter
            recordContext.setGroupFilter(grid.getGridIndex(),
                groupLevel);
            // The record context is limited to this grid and group level while the cross-tab
            // totaller totals it, and the limit is lifted afterwards.
            xtabData = buildCrossTab(grid, recordContext,
                    this.getDataDefinition());

            recordContext.clearGroupFilter();
        }
        catch (TotallerException e)
        {
            throw new DataEngineException(e);
        }
        return xtabData;
    }

    //build the crosstab grid by totalling all records of the record context
    private CrossTabGrid buildCrossTab(CrossTabDefinition gridData,
            CrossTabRecordContext recordContext, ReportDataDefinition report)
            throws TotallerException
    {
        Totaller totaller = this.getTotaller();

        // A separate totaller is built from a cross-tab definition derived from the grid, the
        // report and the main totaller's definition, and it also receives the main totaller.
        Totaller aiTotaler = TotallerFactory.createForCrossTab(
                CrossTabTotallerDefinition.create(gridData, report, totaller.getDefinition()),
                totaller);

        try
        {
            // Every record the context yields is added before the totaller is finished.
            while (recordContext.next())
            {
                aiTotaler.addRecord(recordContext);
            }
        }
        catch (RecordProcessingException e)
        {
            throw new TotallerException(
                TotallerResources.getFactory(),
                "failed to calculateCrossTabValueGrid");

        }
        aiTotaler.finish();

        // The grid is requested with index and level -1 and no definition.
        return aiTotaler.getCrossTabGrid(-1,
            -1, null);
    }

    /**
     * Check the record against the specified grouping of all groups.
     * @param cursor the record
     * @return true if all groups accept the record
     */
    boolean matchesSelection(DataRecord cursor) throws ReportException
    {

        // Every group's specified grouping must accept the record; the first rejection stops the
        // check, and a report with no groups accepts every record.
        for (int i = 0; i < this.reportFields.getGroupCount(); i++)
        {
            if (!this.reportFields.getGroup(i).getSpecifiedGrouping().accepts(cursor))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The record being read during the first pass.
     */
    private class WorkingRecordContext extends BaseFormulaContext implements RecordFieldSource
    {
        /**
         * Formula context over the value list of the row being read, laid out as in getFieldIndex.
         * regenerateSavedRecords creates one per row for record selection, the specified grouping
         * checks, the totaller and the controller.
         */
        private final BaseDataSource dataSource;

        private final List values;

        /**
         * The null conversion options are read once per context from the report options.
         */
        private final boolean convertDatabaseNulls = RecordDataSource.this.getDataDefinition().getOptions()
                .convertDatabaseNullsToDefault();

        private final boolean convertOtherNulls = RecordDataSource.this.getDataDefinition().getOptions()
                .convertOtherNullsToDefault();

        private WorkingRecordContext(BaseDataSource dataSource, List values)
        {
            this.dataSource = dataSource;
            this.values = values;
        }

        /**
         * Recurring fields are looked up by position in the row. A null value becomes the type's
         * default when the matching option is on: the database option for database and SQL
         * expression fields, the other option for all other fields. Constant fields come from the
         * data source's constant values, on-demand formulas are evaluated against this context,
         * and any other field is an error.
         */
        public GroupPath getValue(FieldDefinition field) throws ReportException
        {
            if (field == null)
            {
                return null;
            }
            if (dataSource.getFieldEvaluationType(field) == EvaluationType.RECURRING)
            {
                Integer integer = (Integer) RecordDataSource.this.getFieldIndex().get(field);
                if (integer == null)
                {
                    CrystalAssert.check(false, "Could not find the field " + field.getName()
                            + " in recurring field map");
                    return null;
                }
                int intValue = integer;
                // Positions outside the value list trip the assertion and yield null.
                if (intValue >= 0 && intValue < values.size())
                {
                    GroupPath value = (GroupPath) values.get(intValue);
                    if (value == null)
                    {
                        if (!(field instanceof DatabaseField) && !(field instanceof SqlExpressionField))
                        {
                            if (convertOtherNulls)
                            {
                                value = GroupPath.defaultValue(field.getValueType());
                            }
                        }
                        else if (convertDatabaseNulls)
                        {
                            value = GroupPath.defaultValue(field.getValueType());
                        }
                    }
                    return value;
                }
                CrystalAssert.check(false, "Could not find value for the field " + field.getName());
                return null;
            }
            if (field.getEvaluationType() == EvaluationType.CONSTANT)
            {
                return RecordDataSource.this.getConstantValue(field);
            }
            if (field instanceof Formula)
            {
                Formula formula = (Formula) field;
                if (formula.isOnDemand())
                {
                    try
                    {
                        GroupPath value = formula.evaluate(this);
                        if (value == null && convertOtherNulls)
                        {
                            value = GroupPath.defaultValue(field.getValueType());
                        }
                        return value;
                    }
                    catch (FormulaClientException e)
                    {
                        throw new ReportException(e);
                    }
                }
                CrystalAssert.check(false, "Value of not on-demand formula should already be set");
                return null;
            }
            // Only recurring, constant and on-demand values can be served by a row still being
            // read.
            throw new ReportException(DataEngineResources.getFactory(), "WorkingRecordOnlyContainsRecurringValues");
        }

        /**
         * Running-total state comes from the owning data source, shared by every row of the pass.
         */
        public FormulaState getGlobalFormulaState()
        {
            return dataSource.getFormulaStates();
        }

        public DateTimeValue getDateTime()
        {
            return dataSource.getReportContext().getCurrentDateTime();
        }

        /**
         * Previous and next values are always null for the row being read.
         */
        public FormulaValue getPreviousValue(OperandField field) throws FormulaValueException
        {
            return null;
        }

        public FormulaValue getNextValue(OperandField field) throws FormulaValueException
        {
            return null;
        }

        /**
         * Only field definitions with a known formula value type are answered; the value comes
         * from getValue and a ReportException is rewrapped for the formula engine.
         */
        public FormulaValue getCurValue(OperandField field) throws FormulaValueException
        {
            if (!(field instanceof FieldDefinition))
            {
                CrystalAssert.check(false, "The operand field with name of " + field.getFormulaForm()
                        + " is not an instance of FieldDefinition.");
                return null;
            }
            if (field.getFormulaValueType() == FormulaValueType.unknown)
            {
                CrystalAssert.check(false, "The formula value type of the operand field "
                        + field.getFormulaForm() + " is unknown.");
                return null;
            }
            try
            {
                return (FormulaValue) getValue((FieldDefinition) field);
            }
            catch (ReportException e)
            {
                throw new FormulaValueException(e);
            }
        }
    }
}
