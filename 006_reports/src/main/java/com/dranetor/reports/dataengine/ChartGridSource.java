/*
 * Builds and holds the record data behind a report's charts and groups: it reads rows from a
 * database rowset, from a previous complete SavedRecordController, or from generated dummy values.
 * Each row gets its recurring formulas evaluated and passes record selection and group-value
 * filtering; the kept rows go into the current controller and, while it is being rebuilt, into a
 * Totaller that builds group summaries. Readers fetch rows by number through getRecurringRecord,
 * which runs the first pass lazily (all at once, or about 100 rows past the request) and then
 * applies group selection. handleReportChanges turns a ReportChanges set into cleared validity
 * flags and, when needed, a fresh controller and totaller. saveDataSource and loadDataSourceState
 * write and read the same field order, keeping the totaller and the constant-formula values in
 * separate named streams whose ids, offsets and lengths are stored in the record.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SummaryInfo;
import com.dranetor.reports.common.TimeZoneHelper;
import com.dranetor.reports.common.collections.ListSet;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.flags.BooleanFlag;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.streams.OutputStreamHolder;
import com.dranetor.reports.common.streams.StreamCodec;
import com.dranetor.reports.common.streams.StreamInfo;
import com.dranetor.reports.common.streams.StreamManager;
import com.dranetor.reports.common.streams.StreamReader;
import com.dranetor.reports.common.streams.StreamSetting;
import com.dranetor.reports.common.streams.StreamSettings;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FieldValueException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.RangeCondition;
import com.dranetor.reports.formulas.RangeFieldFilter;
import com.dranetor.reports.queryengine.Capability;
import com.dranetor.reports.queryengine.ColumnReferenceValue;
import com.dranetor.reports.queryengine.ConnectionParameter;
import com.dranetor.reports.queryengine.DatabaseColumn;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.queryengine.RangeNode;
import com.dranetor.reports.queryengine.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.queryengine.RowsetColumn;
import com.dranetor.reports.queryengine.ILink;
import com.dranetor.reports.queryengine.params.ConnectionParameterList;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ConditionFormula;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DataSourceFormulaContext;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DateTimeMapping;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldMaskFactory;
import com.dranetor.reports.reportdefinition.FieldReference;
import com.dranetor.reports.reportdefinition.FlaggedReference;
import com.jalrolor.reports.reportdefinition.FormatProperty;
import com.dranetor.reports.reportdefinition.FormulaFieldContext;
import com.dranetor.reports.reportdefinition.FormulaScope;
import com.dranetor.reports.reportdefinition.GroupElement;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterType;
import com.dranetor.reports.reportdefinition.PrintRecord;
import com.dranetor.reports.reportdefinition.RecurringFormulaContext;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportFieldCollection;
import com.dranetor.reports.reportdefinition.ReportSectionContainer;
import com.dranetor.reports.reportdefinition.SortDirection;
import com.dranetor.reports.reportdefinition.SpecialFieldCollection;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.Alert;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.reportdefinition.datainterface.QueryBuilder;
import com.dranetor.reports.reportdefinition.datainterface.Rowset;
import com.dranetor.reports.reportdefinition.datainterface.RowsetException;
import com.dranetor.reports.reportdefinition.formulafunctions.summary.SummaryReference;
import com.dranetor.reports.saveddata.ReportChanges;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataFactory;
import com.dranetor.reports.saveddata.SavedRecordController;
import com.dranetor.reports.saveddata.records.FieldRecordCollection;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridCells;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerNode;
import com.dranetor.reports.totaller.TotalsFormatter;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.core.TotallerFactory;
import com.dranetor.reports.totaller.summaries.GroupTree;

import java.io.FileNotFoundException;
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

class ChartGridSource extends GridSource implements GridCells, TotalsFormatter {
    /**
     * Encryption key for the totaller stream. saveDataSource writes with it and loadTotaller reads
     * with it, so both sides must use the same constant or a saved totaller cannot be read back.
     */
    private static final byte[] TOTALLER_STREAM_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int OLDEST_SAVED_DATA_VERSION = 1280;
    private static final int OLDER_SAVED_DATA_VERSION = 1281;
    private static final int SAVED_DATA_VERSION = 2304;
    private static final int TOTALLER_VERSION = 2304;
    private static final int DATA_SOURCE_RECORD_VERSION = 1793;
    private static final int DATA_SOURCE_RECORD_VERSION_2 = 1794;
    private static final int DATA_SOURCE_RECORD_VERSION_3 = 1795;
    private static final int CONSTANT_RECORD_VERSION = 2304;
    private static final int FORMULA_STATE_VERSION = 2304;
    private static final int DATA_CONTEXT_VERSION = 1793;
    static final int TOTALLER_STREAM_TYPE = 2304;
    static final Logger logger = Logger.getLogger("com.dranetor.reports.dataengine.datasource");
    /**
     * Read-ahead step for single-pass reading: getRecurringRecord asks the first pass to stop 100
     * rows past the requested row.
     */
    private static final int FIRST_PASS_READ_AHEAD = 100;
    /**
     * Value that recordLimit and previewRecordLimit start with; getRecurringRecord treats a limit
     * equal to it as "no limit" and skips the loop that extends the first pass until the totaller
     * holds the row.
     */
    private static final int NO_RECORD_LIMIT = 65535;
    /**
     * Number of rows readRecord produces when the engine set uses dummy data; the eleventh call
     * reports no record and ends the pass.
     */
    private static final int DUMMY_RECORD_COUNT = 10;
    /**
     * Source of the rowset, session, columns and links; it may be null, in which case
     * regenerateSavedRecords clears flags and reads nothing.
     */
    private final DataInterface databaseInterface;
    /**
     * Holds the special-field values and constant-formula values that record contexts read;
     * updateConstantValues refreshes them and loadConstantRecord fills the constant part from a
     * stream.
     */
    private final ValueStore valueStore = new ValueStore();
    /**
     * Controller that receives the kept rows of the pass in progress and answers record counts and
     * fetches; invalidateController disposes it and sets it to null.
     */
    private SavedRecordController controller = null;
    /**
     * Previous complete controller, kept while a new pass rereads its rows instead of querying the
     * database again; readRecord drops it once its rows are used up.
     */
    private SavedRecordController lastController = null;
    /**
     * Global formula variables shared by every record context; restored to the first-pass snapshot
     * before rows are replayed.
     */
    private GlobalFormulaState formulaState = new GlobalFormulaState();
    /**
     * Formula state as it stood at the end of the first pass; taken once in regenerateSavedRecords
     * or loaded with the report, and cleared by invalidateController.
     */
    private GlobalFormulaState.Snapshot firstPassFormulaState;
    /**
     * Group tree that sums kept rows; null after invalidateTotaller, and replaced by a loaded or
     * freshly created one in getTotaller.
     */
    private Totaller totaller = null;
    private static final String TOTALLER_STREAM_NAME = "TotallerStream";
    private static final String CONSTANT_RECORDS_STREAM_NAME = "ConstantRecordsStream";
    /**
     * Location (id, offset, length) of the saved totaller inside report storage; an id of 0 means
     * no stream is held.
     */
    private StreamInfo totallerStream = new StreamInfo();
    /**
     * Location of the saved constant-formula record; same id rules as totallerStream.
     */
    private StreamInfo constantRecordStream = new StreamInfo();
    /**
     * Set by prepareFirstPass; when true the first pass must run to the end before any row is
     * handed out.
     */
    private boolean twoPassesNeeded = false;
    /**
     * True when incoming rows are already in the sort order, so the controller and totaller need
     * not sort them; recomputed by updatePresortedFlag before each rebuild.
     */
    private boolean presorted = false;
    /**
     * When true, getRecurringRecord extends the first pass on every request, not only when the
     * requested row is at the end of what has been read.
     */
    private boolean alwaysReadAhead = false;
    /**
     * True once the first pass has read every row, or after an error so that callers stop asking
     * for more.
     */
    private boolean firstPassFinished = false;
    /**
     * Set when the row source runs dry; starts true, so getRecurringRecord reports end of records
     * until handleReportChanges prepares a pass and sets it false.
     */
    private boolean noMoreRecords = true;
    /**
     * Lets handleReportChanges return early when a previous call already brought everything up to
     * date and nothing new changed.
     */
    private boolean reportChangesHandled = false;
    /**
     * The next five flags together make up isSavedDataValid; each one names a part of the saved
     * data that must be rebuilt when it is false.
     */
    private boolean savedRecordsValid = false;
    private boolean totallerValid = false;
    private boolean sortingValid = false;
    private boolean formulasValid = false;
    /**
     * Starts true; handleReportChanges sets it false for value-group changes that need
     * refiltering, and regenerateSavedRecords sets it true again when a pass completes.
     */
    private boolean filteringValid = true;
    /**
     * Set from outside to force the next handleReportChanges to redo record selection even if the
     * selection formulas did not change.
     */
    private boolean filteringNeedsRefresh = false;
    /**
     * Rows pulled from the current source in this pass, whether or not selection kept them; it
     * also indexes the next row to take from lastController.
     */
    private int recordsRead = 0;
    /**
     * Set when a saved totaller stream was found on load; getTotaller reads the stream the first
     * time the totaller is needed.
     */
    private boolean totallerNeedsLoading = false;
    private boolean controllerCreated = false;
    /**
     * True when record selection must be evaluated locally, either because it changed or because
     * it could not be pushed to the server; otherwise the previous controller's per-row verdicts
     * are reused.
     */
    private boolean needRecordSelection = false;
    /**
     * Set together with backgroundStopRecord by runBackground; regenerateSavedRecords treats
     * reaching that unfiltered count as the end of data.
     */
    private boolean stopAtRecordCount = false;
    private int backgroundStopRecord = 0;
    private boolean inBackgroundProcessing = false;
    /**
     * True between beginReadingDatabase and endReadingDatabase, even when no rowset could be
     * opened.
     */
    private boolean databaseOpen = false;
    private Rowset rowset = null;
    /**
     * Maps each required field to its rowset column; filled by beginReadingDatabase and cleared by
     * endReadingDatabase.
     */
    private Map columnMap = null;
    /**
     * Row count the rowset reports, raised by readRecord whenever more rows than that have been
     * read; passed to listeners as the expected total.
     */
    private int totalRecordEstimate = 0;
    /**
     * The two limits start at 65535, which getRecurringRecord treats as no limit; getRecordLimit
     * picks one by preview mode.
     */
    private int recordLimit = 65535;
    private int previewRecordLimit = 65535;
    private boolean recordLimitHit = false;
    private DateTimeValue dataDateTime;
    private String dataTimeZone;
    /**
     * Receivers of progress reports during reading; a ListSet keeps each listener once.
     */
    private final Set listeners = new ListSet();
    private int lastNotifiedCount = 0;
    private int notifyCount = 0;
    private static final int LISTENER_NOTIFY_INTERVAL = 500;
    /**
     * Cached field list and index maps; handleReportChanges sets them to null because the field
     * sets they come from can change with the report.
     */
    private List allFields = null;
    private Map allFieldIndexMap = null;
    private Map formulaIndexMap = null;
    private Map databaseFieldIndexMap = null;
    /**
     * Shared record and context that getGroupName reuses between calls; invalidateDataSource drops
     * the record and resetGroupNameRecord clears it.
     */
    RecurringRecord groupNameRecord = null;
    private DataSourceFormulaContext groupNameContext = null;
    /**
     * Context reused for every row in regenerateSavedRecords so that a new object is not built per
     * row.
     */
    private RecurringValueContext workingRecord = null;

    /**
     * Order matters: the base class must be set up first, the stream names before any stream is
     * opened, and createController last, because it also creates the totaller.
     */
    public ChartGridSource(FieldCollection fieldCollection, ReportFieldSet dataContext, DataSourceManager manager,
            DirectoryEntry entry) throws DataEngineException {
        super(fieldCollection, dataContext, manager, entry);
        databaseInterface = fieldCollection.getDataInterface();
        initStreamNames();
        createController();
    }

    /**
     * Each stream is opened and looked up in storage by these names, so they must match what
     * loadTotaller, loadConstantRecord and isConstantRecordStreamMissing ask for.
     */
    private void initStreamNames() {
        totallerStream.setName("TotallerStream");
        constantRecordStream.setName("ConstantRecordsStream");
    }

    /**
     * Needs a controller; callers must not use it after invalidateController has set the
     * controller to null.
     */
    int getUnfilteredRecordCount() {
        return controller.getUnfilteredRecordCount();
    }

    /**
     * Returns the larger of the controller's unfiltered count and the rows read so far; for
     * example, 120 unfiltered and 118 read gives 120.
     */
    int getKnownRecordCount() {
        int unfilteredCount = getUnfilteredRecordCount();
        return unfilteredCount > recordsRead ? unfilteredCount : recordsRead;
    }

    int getTotalRecordCount() {
        return controller.getRecordCount();
    }

    void setFilteringNeedsRefresh(boolean filteringNeedsRefresh) {
        this.filteringNeedsRefresh = filteringNeedsRefresh;
    }

    /**
     * False while a first pass is still filling the current controller, so a half-built totaller
     * is not reported as usable.
     */
    boolean hasTotaller() {
        return totaller != null && (controller == null || controller.isComplete());
    }

    ValueStore getValueStore() {
        return valueStore;
    }

    GlobalFormulaState getFormulaState() {
        return formulaState;
    }

    /**
     * A null snapshot means "go back to the first-pass state", the same as resetFormulaState.
     */
    void restoreFormulaState(GlobalFormulaState.Snapshot snapshot) {
        if (snapshot == null) {
            snapshot = firstPassFormulaState;
        }
        formulaState.restore(snapshot);
    }

    void resetFormulaState() {
        formulaState.restore(firstPassFormulaState);
    }

    /**
     * Uses -1 as the print direction for the lookup.
     */
    TotallerNode getTotallerNode(int groupLevel, int printTimeRecordNumber) {
        return findTotallerNode(groupLevel, printTimeRecordNumber, -1);
    }

    /**
     * getTotaller is called first so that a saved totaller waiting in storage is loaded before the
     * lookup; with no totaller or no unfiltered rows the result is null and the reason is logged.
     */
    TotallerNode findTotallerNode(int groupLevel, int printTimeRecordNumber, int printDirection) {
        if (getTotaller() != null && getUnfilteredRecordCount() != 0) {
            TotallerNode node = totaller.findNode(groupLevel, printTimeRecordNumber, printDirection);
            if (node == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("Null totaller node: failed to fetch totaller for groupLevel = ")
                            .append(groupLevel).append("and printTimeRecordN = ").append(printTimeRecordNumber).toString());
                }
                return null;
            }
            return node;
        }
        if (logger.isDebugEnabled()) {
            if (getTotaller() == null) {
                logger.debug("Null totaller node: the totaller is null");
            } else {
                logger.debug("Null totaller node: the number of total records is 0");
            }
        }
        return null;
    }

    /**
     * Same null rules as findTotallerNode, but the node is found by its absolute group path.
     */
    TotallerNode findTotallerNodeByPath(GroupPath absoluteGroupPath) {
        if (getTotaller() != null && getUnfilteredRecordCount() != 0) {
            TotallerNode node = totaller.findNodeByPath(absoluteGroupPath);
            if (node == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer()
                            .append("Null totaller node: failed to fetch totaller for absoluteGroupPath ")
                            .append(absoluteGroupPath.toString()).toString());
                }
                return null;
            }
            return node;
        }
        if (logger.isDebugEnabled()) {
            if (getTotaller() == null) {
                logger.debug("Null totaller node: the totaller is null");
            } else {
                logger.debug("Null totaller node: the number of total records is 0");
            }
        }
        return null;
    }

    /**
     * Goes through getTotaller so that a pending saved totaller is loaded first.
     */
    GroupPath getGroupPath(int groupLevel, int printTimeRecordNumber) {
        if (getTotaller() == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Null group path: the totaller is null");
            }
            return null;
        }
        return totaller.getGroupPath(groupLevel, printTimeRecordNumber);
    }

    /**
     * Fetches the row at recordNumber into one shared record and asks it for the group's name
     * value; a null value becomes an empty string.
     */
    public String getGroupName(GroupElement group, int recordNumber) throws TotallerException {
        try {
            // The record and its context are built on first use and then reused; the anonymous
            // context ties formula evaluation to this data source.
            if (groupNameRecord == null) {
                groupNameRecord = new RecurringRecord(this);
                groupNameContext = new DataSourceFormulaContext(getBaseReportDefinition()) {
                    protected GridSource getDataSource() {
                        return ChartGridSource.this;
                    }
                };
            }
            // fetchRecord overwrites the shared record, so the name comes from the row just
            // fetched and not from an earlier call.
            getTotaller().fetchRecord(recordNumber, groupNameRecord);
            StringValue value = groupNameRecord.getGroupNameValue(group, groupNameContext, true);
            if (logger.isDebugEnabled()) {
                if (value == null) {
                    logger.debug(new StringBuffer().append("The group name for ").append(group.toString()).append(" is null")
                            .toString());
                } else {
                    logger.debug(new StringBuffer().append("The group name for ").append(group.toString()).append(" is ")
                            .append(value.getString()).toString());
                }
            }
            if (value == null) {
                return "";
            }
            return value.getString();
        } catch (ChangeException e) {
            logger.error(new StringBuffer()
                    .append("Failed to fetch group name: failed to fetch group name field value for ").append(group)
                    .toString(), e);
            throw new TotallerException(e);
        }
    }

    /**
     * Formatting is delegated to the engine set's record stream manager, with this source passed
     * as the one that owns the node.
     */
    public void applyFormat(FieldReference field, int groupLevel, int printTimeRecordNumber, TotallerNode node)
            throws TotallerException {
        getEngineSet().getRecordStreamManager().applyFormat(field, groupLevel, printTimeRecordNumber, node, this);
    }

    public void applyFormats(FieldReference field, int groupLevel, int printTimeRecordNumber, ArrayList nodes)
            throws TotallerException {
        getEngineSet().getRecordStreamManager().applyFormats(field, groupLevel, printTimeRecordNumber, nodes, this);
    }

    /**
     * Does nothing when there is no totaller, for example after invalidation or when loading
     * failed.
     */
    void setTotallerOutput(GroupPath groupPath, TotalsSink sink) throws TotallerException {
        Totaller currentTotaller = getTotaller();
        if (currentTotaller != null) {
            currentTotaller.setOutput(groupPath, sink);
        }
    }

    /**
     * Finds the node for the path, fetches that node's row and reads the values of its one or two
     * condition fields, then packs level, row, page, conditions and the node's first and last row
     * into a CrossTabCell.
     */
    CrossTabCell getDrillDownParameters(GroupPath groupPath) throws DataEngineException {
        TotallerNode node = findTotallerNodeByPath(groupPath);
        // No node means nothing to drill into; the caller gets null instead of an error.
        if (node == null) {
            return null;
        }
        CrystalValue conditionValue = null;
        CrystalValue secondConditionValue = null;
        FieldDefinition conditionField = node.getConditionField();
        FieldDefinition secondConditionField = node.getSecondConditionField();
        try {
            // A fresh record is used so that the shared group-name record is not overwritten.
            RecurringRecord record = new RecurringRecord(this);
            getTotaller().fetchRecord(node.getRecordNumber(false), record);
            if (conditionField != null) {
                conditionValue = record.getFieldValue(conditionField, false, null);
            }
            if (secondConditionField != null) {
                secondConditionValue = record.getFieldValue(secondConditionField, false, null);
            }
        } catch (CrystalException e) {
            logger.error("Failed to fetch drill down parameters: failed to fetch condition field value", e);
            throw new DataEngineException(e);
        }
        int pageNumber = node.getPageNumber();
        return new CrossTabCell(node.getGroupLevel(), node.getRecordNumber(false), pageNumber, conditionField,
                conditionValue, secondConditionField, secondConditionValue, node.getFirstRecordNumber(),
                node.getLastRecordNumber());
    }

    /**
     * Captures the current global formula state so that a reader can restore it later through
     * restoreFormulaState.
     */
    GlobalFormulaState.Snapshot getFormulaSnapshot(GlobalFormulaState.Snapshot.WhenUsed whenUsed) {
        return formulaState.takeSnapshot(whenUsed);
    }

    /**
     * Returns the number of the first row at or after (or, when backward, before) recordNumber
     * that passes group selection, fetched into record; the record's end-of-records flag marks a
     * miss, and lastRecordFlag reports that the stop row was passed.
     */
    int getRecurringRecord(int recordNumber, RecurringRecord record, boolean evaluateSelection, int stopRecordNumber,
            boolean forward, BooleanFlag lastRecordFlag) throws DataEngineException {
        // The flag is reset up front so a caller only sees true when this call ran past
        // stopRecordNumber.
        if (lastRecordFlag != null) {
            lastRecordFlag.set(false);
        }
        record.setRecordNumber(0);
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("Getting recurring record for record number: ").append(recordNumber).toString());
        }
        // A null controller means there is no data to read, so the call ends at once with end of
        // records.
        if (getController() == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No saved records object, the report is using no database or formula fields.");
            }
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("End of records: the record number is ").append(recordNumber).toString());
            }
            record.setEndOfRecords(true);
            return recordNumber;
        }
        // With two passes the first pass must finish completely before any row can be given out;
        // stop row 0 tells regenerateSavedRecords to read to the end.
        if (twoPassesNeeded && !firstPassFinished) {
            if (logger.isInfoEnabled()) {
                logger.info("Two passes needed, first not finished");
            }
            doFirstPass(0);
            if (isUserCancelled()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("End of records: user cancel, the record number is ").append(recordNumber)
                            .toString());
                }
                record.setEndOfRecords(true);
                return recordNumber;
            }
        }
        // Tracks the lowest changed group level across records skipped by group selection.
        boolean hadGroupChange = false;
        int changedGroupLevel = 0;
        // Each turn fetches one candidate row; the loop goes on only when group selection rejects
        // it and the stop or end conditions have not been hit.
        do {
            // In single-pass mode reading happens bit by bit: more rows are read only when the
            // requested row is at or past the last one read.
            if (!twoPassesNeeded) {
                // For example, with 50 unfiltered rows and recordNumber 49, doFirstPass(149) reads
                // until the controller holds more than 149 unfiltered rows or the data runs out.
                if ((recordNumber >= controller.getUnfilteredRecordCount() - 1 || alwaysReadAhead) && !firstPassFinished) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Two pass is NOT needed, first pass not finished");
                    }
                    doFirstPass(recordNumber + 100);
                    // The data ran out before the requested row, so the record is marked with the
                    // unfiltered count as its number.
                    if (noMoreRecords && recordNumber >= controller.getUnfilteredRecordCount()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuffer()
                                    .append("End of records: finished reading database records, the record number is ")
                                    .append(recordNumber).append(". The number of unfiltered records is ")
                                    .append(controller.getUnfilteredRecordCount()).toString());
                        }
                        record.setEndOfRecords(true);
                        record.setRecordNumber(controller.getUnfilteredRecordCount());
                        return recordNumber;
                    }
                }
                // With a real record limit the first pass keeps being extended, 100 rows at a
                // time, until the totaller contains the row within the limit, the pass finishes,
                // or the user cancels.
                if (getRecordLimit(isPreview()) != 65535 && getTotaller() != null) {
                    while (!isUserCancelled() && !firstPassFinished
                            && !totaller.containsRecord(recordNumber, getRecordLimit(isPreview()))) {
                        doFirstPass(controller.getUnfilteredRecordCount() + 100);
                    }
                }
                record.setEndOfRecords(false);
            }
            record.setRecordNumber(recordNumber);
            // The kept-record count, not the unfiltered count, bounds the row numbers readers can
            // fetch.
            if (recordNumber >= controller.getRecordCount()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("End of records: the record number is ").append(recordNumber)
                            .append(". The number of total records is ").append(controller.getRecordCount()).toString());
                }
                record.setEndOfRecords(true);
            }
            if (record.isEndOfRecords()) {
                return recordNumber;
            }
            if (getTotaller() == null) {
                record.setEndOfRecords(true);
                return recordNumber;
            }
            try {
                // The totaller turns the print-time row number into the stored row and fills
                // record from it.
                totaller.fetchRecord(recordNumber, record);
            } catch (TotallerException e) {
                logger.error("Failed to getRecurringRecord: failed to translate record number");
                throw new DataEngineException(e);
            }
            boolean canKeepRecord = true;
            // Group selection is skipped for dummy data and when the caller did not ask for it;
            // the row is then kept.
            if (!getEngineSet().usesDummyData() && evaluateSelection) {
                canKeepRecord = evaluateGroupSelection(record);
            }
            // Rows skipped by group selection may have changed groups; the next kept row must
            // report a change at the lowest level seen. For example, a skipped row changing at
            // level 1 followed by a row changing at level 2 leaves level 1; a following row with
            // no change gets a change at level 1.
            if (hadGroupChange) {
                if (record.hasGroupChange()) {
                    if (record.getChangedGroupLevel() > changedGroupLevel) {
                        record.setChangedGroupLevel(changedGroupLevel);
                    }
                } else {
                    record.setGroupChange(true);
                    record.setChangedGroupLevel(changedGroupLevel);
                }
            }
            hadGroupChange = record.hasGroupChange();
            if (hadGroupChange) {
                changedGroupLevel = record.getChangedGroupLevel();
            }
            if (canKeepRecord) {
                return recordNumber;
            }
            // Going forward, a negative stopRecordNumber means no stop row; otherwise passing it
            // ends the search and sets lastRecordFlag.
            if (forward) {
                recordNumber++;
                if (stopRecordNumber >= 0 && recordNumber > stopRecordNumber) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append("End of records: the record number is ").append(recordNumber)
                                .append(". The stop record number is ").append(stopRecordNumber).toString());
                    }
                    record.setEndOfRecords(true);
                    if (lastRecordFlag != null) {
                        lastRecordFlag.set(true);
                    }
                    return recordNumber;
                }
            } else {
                // Going backward, the search ends at row 0 or once it reaches the stop row, and
                // the flag is set the same way.
                if (recordNumber == 0 || stopRecordNumber >= 0 && recordNumber <= stopRecordNumber) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append("End of records: the record number is ").append(recordNumber)
                                .append(". The stop record number is ").append(stopRecordNumber).toString());
                    }
                    record.setEndOfRecords(true);
                    if (lastRecordFlag != null) {
                        lastRecordFlag.set(true);
                    }
                    return recordNumber;
                }
                recordNumber--;
            }
            // The record is cleared before the next candidate, and a background pass gets a turn
            // between rows.
            record.clear();
            runBackgroundPass(false);
        } while (!isUserCancelled() && !isBackgroundProcessingHalted());
        if (logger.isDebugEnabled()) {
            if (isUserCancelled()) {
                logger.debug(new StringBuffer().append("End of records: user cancel, the record number is ").append(recordNumber)
                        .toString());
            } else {
                logger.debug(new StringBuffer()
                        .append("End of records: background processing is halted, the record number is ").append(recordNumber)
                        .toString());
            }
        }
        record.setEndOfRecords(true);
        return recordNumber;
    }

    /**
     * This source never takes part in alert handling.
     */
    boolean handlesAlert(Alert alert) {
        return false;
    }

    /**
     * Fetches directly from the current controller, without group selection or first-pass driving;
     * saved-data errors become ChangeException.
     */
    PrintRecord getRecordValue(PrintRecord record, int recordNumber) throws ChangeException {
        try {
            return controller.fetchRecord(record, recordNumber);
        } catch (SavedDataException e) {
            throw new ChangeException(e);
        }
    }

    /**
     * Delegates to the value converter, which owns the recurring formula lists.
     */
    List getRecurringFormulas(FormulaScope scope) {
        return valueConverter.getRecurringFormulas(scope);
    }

    /**
     * An alert source with a parent reads from the parent's data; every other source is its own
     * root.
     */
    GridSource getRootDataSource() {
        if (isAlertSource() && parentObject != null) {
            return parentObject;
        }
        return this;
    }

    DataInterface getDatabaseInterface() {
        return databaseInterface;
    }

    /**
     * refreshFields runs first so that getAllFields lists the current database fields and
     * recurring formulas; the new controller starts empty, recordsRead goes back to 0, and a new
     * totaller is created to match.
     */
    public void createController() throws DataEngineException {
        if (logger.isDebugEnabled()) {
            logger.debug("Creating Controller");
        }
        getReportDefinition().refreshFields();
        List fields = getAllFields();
        try {
            // The controller is given the field list in getAllFields order, which is the same
            // order in which regenerateSavedRecords fills each row's values.
            controller = SavedDataFactory.createController(getEngineSet().getMainReportDefinition().getFieldCollection(),
                    valueConverter, fields, presorted, storageEntry);
        } catch (SavedDataException e) {
            logger.error("Failed to create controller");
            throw new DataEngineException(DataEngineResources.getFactory(), "FailedToCreateController", e);
        }
        savedRecordsValid = false;
        controllerCreated = true;
        recordsRead = 0;
        createTotaller();
    }

    /**
     * Writes the totaller's part for the given path and row range; the group path is rebased under
     * the data context's parent path first, and a full (not compact) form is written unless the
     * report options ask for compact.
     */
    public void encapsulateTotaller(ITslvOutputRecordArchive writer, GroupPath groupPath, int first, int last, int[] counts)
            throws ArchiveException {
        if (logger.isInfoEnabled()) {
            logger.info("Encapsulating totaller");
        }
        Totaller currentTotaller = getTotaller();
        if (currentTotaller == null) {
            logger.error("Failed to encapsulate totaller: totaller is null");
            return;
        }
        if (groupPath != null) {
            groupPath.setParentPath(getDataContext().getParentGroupPath());
        }
        currentTotaller.encapsulate(writer, groupPath, first, last, counts,
                !getReportDefinition().getOptions().isCompactTotaller());
    }

    private SavedRecordController getController() {
        return controller;
    }

    /**
     * Returns the totaller, loading a saved one on first use; if the load fails with an I/O or
     * totaller error, the totaller is invalidated and a fresh one is created and initialized with
     * the presorted flag and the parent group path.
     */
    public Totaller getTotaller() {
        if (totallerNeedsLoading) {
            try {
                loadTotaller();
                // The cross-tab manager must see the loaded totaller, since it was told about the
                // one that existed before.
                CrossTabManager crossTabManager = getEngineSet().getCrossTabManager();
                if (crossTabManager != null) {
                    crossTabManager.setTotaller(totaller);
                }
            } catch (IOException e) {
                if (logger.isInfoEnabled()) {
                    logger.log(Level.INFO, "Failed to load totaller.  The totaller will be invalidated.", e);
                }
                invalidateTotaller();
            } catch (TotallerException e) {
                if (logger.isInfoEnabled()) {
                    logger.log(Level.INFO, "Failed to load totaller.  The totaller will be invalidated.", e);
                }
                invalidateTotaller();
            }
            // A fresh totaller is created only when loading left none valid; this runs only inside
            // the pending-load branch.
            if (!totallerValid) {
                createTotaller();
                GroupPath parentPath = getDataContext() == null ? GroupPath.ROOT_GROUP_PATH
                        : getDataContext().getParentGroupPath();
                totaller.initialize(presorted, parentPath);
            }
        }
        return totaller;
    }

    /**
     * Hands a stream back to the stream manager; id 0 means nothing is held. The id is reset to 0
     * afterwards only when the report does not keep stream ids persistent.
     */
    private void releaseStream(StreamInfo stream) {
        ReportDefinition reportDefinition = getBaseReportDefinition();
        int streamId = stream.getId();
        FieldCollection fieldCollection = reportDefinition.getFieldCollection();
        if (streamId != 0) {
            CrystalAssert.check(fieldCollection != null);
            if (reportDefinition == null) {
                reportDefinition = fieldCollection.getReportDefinition();
            }
            CrystalAssert.check(reportDefinition != null);
            boolean clearStreamId = !reportDefinition.isStreamIdPersistent();
            reportDefinition.getStreamManager().releaseStream(stream, getStorageEntry());
            if (clearStreamId) {
                stream.setId(0);
            }
        }
    }

    /**
     * Releases every stream this source holds: its own two, the cross-tab manager's, and the
     * controller's.
     */
    void releaseStreams() {
        releaseStream(totallerStream);
        releaseStream(constantRecordStream);
        getEngineSet().getCrossTabManager().releaseStreams();
        controller.releaseStreams(getBaseReportDefinition());
    }

    boolean runBackgroundPass(boolean readForward) {
        if (super.runBackgroundPass(readForward)) {
            return true;
        }
        return false;
    }

    /**
     * Preview and normal runs use separate limits.
     */
    private int getRecordLimit(boolean preview) {
        return preview ? previewRecordLimit : recordLimit;
    }

    /**
     * Decides whether the row just read at recordIndex stays: when local selection is not needed
     * and this is not an alert source, the previous controller's stored verdict for that row is
     * reused (kept if there is no previous controller); otherwise the record selection formula is
     * evaluated.
     */
    private boolean evaluateRecordSelection(FormulaContext context, int recordIndex) throws DataEngineException {
        boolean canKeepRecord = true;
        if (!needRecordSelection && !isAlertSource()) {
            if (lastController != null) {
                canKeepRecord = lastController.isRecordSelected(recordIndex);
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Evaluating record selection.");
            }
            FormatProperty selectionFormula = ((FieldCollection) getBaseReportDefinition().getFieldCollection())
                    .getRecordSelectionFormula();
            // An empty selection formula keeps every row; a null or non-boolean result rejects the
            // row.
            if (!FormatProperty.isEmpty(selectionFormula)) {
                try {
                    FormulaValue value = selectionFormula.evaluate(context);
                    if (value != null && value instanceof BooleanValue) {
                        canKeepRecord = ((BooleanValue) value).getBoolean();
                    } else {
                        canKeepRecord = false;
                    }
                } catch (FormulaException e) {
                    logger.error("Failed to evaluate record selection formula.");
                    throw new DataEngineException(e);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("Can Keep record: ").append(canKeepRecord).toString());
                }
            }
        }
        return canKeepRecord;
    }

    /**
     * Evaluates the report's group selection formula and then the group selection formula of each
     * enabled link setting on a fetched row; a null or non-boolean result leaves the current
     * decision as it is.
     */
    private boolean evaluateGroupSelection(RecurringRecord record) throws DataEngineException {
        if (logger.isDebugEnabled()) {
            logger.debug("Evaluating group selection.");
        }
        try {
            ReportFieldSet dataContext = getDataContext();
            RecordFormulaContext context = null;
            boolean canKeepRecord = true;
            FormatProperty selectionFormula = getReportDefinition().getGroupSelectionFormula();
            if (!FormatProperty.isEmpty(selectionFormula)) {
                // The record context is built only once a formula actually needs it, and is shared
                // by the main and link formulas.
                context = new RecordFormulaContext(record, this, null, null);
                FormulaValue value = selectionFormula.evaluate(context);
                if (value != null && value instanceof BooleanValue) {
                    canKeepRecord = ((BooleanValue) value).getBoolean();
                }
            }
            // Link formulas are only consulted while the row is still kept; each boolean result
            // replaces the decision, so the last enabled link with a boolean result decides.
            if (canKeepRecord && dataContext.hasLinkSettings()) {
                int linkCount = dataContext.getLinkSettingsCount();
                for (int i = 0; i < linkCount; i++) {
                    ReportAlert linkSettings = dataContext.getLinkSettings(i);
                    FormatProperty linkSelectionFormula = linkSettings.getGroupSelectionFormula();
                    if (!FormatProperty.isEmpty(linkSelectionFormula) && linkSettings.isGroupSelectionEnabled()) {
                        if (context == null) {
                            context = new RecordFormulaContext(record, this, null, null);
                        }
                        FormulaValue value = linkSelectionFormula.evaluate(context);
                        if (value != null && value instanceof BooleanValue) {
                            canKeepRecord = ((BooleanValue) value).getBoolean();
                        }
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Can Keep record: ").append(canKeepRecord)
                        .append(" The print time record number is ").append(record.getPrintTimeRecordNumber()).toString());
            }
            return canKeepRecord;
        } catch (FormulaException e) {
            logger.error("Failed to evaluate group selection formula.");
            throw new DataEngineException(e);
        }
    }

    /**
     * Turns a set of report changes into cleared validity flags and, if anything must be rebuilt,
     * sets up a new pass: the previous complete controller is kept as the row source, sort
     * conditions are re-evaluated and a new controller and totaller are made.
     */
    public void handleReportChanges(ReportChanges originalChanges) throws DataEngineException {
        if (logger.isInfoEnabled()) {
            logger.info("Data Source handling report changes.");
        }
        ReportChanges changes = originalChanges;
        // The controller may hold changes it has not acted on yet; merging them keeps them from
        // being lost.
        if (controller != null) {
            changes = controller.mergeChanges(originalChanges);
        }
        // Nothing new, everything valid and an earlier call finished: there is nothing to do.
        if (!changes.hasChanges() && isSavedDataValid() && reportChangesHandled) {
            if (logger.isInfoEnabled()) {
                logger.info("Everything is valid and there is nothing of interest left then can return.");
            }
            return;
        }
        // Field lists and index maps are built from the current report fields, so they are dropped
        // here and rebuilt on next use.
        formulaIndexMap = null;
        databaseFieldIndexMap = null;
        allFieldIndexMap = null;
        allFields = null;
        // Changes to database fields, links or constant database fields make the stored rows
        // unusable, so the controller and totaller are discarded.
        if (changes.databaseFieldsChanged() || changes.linkingChanged() || changes.constantDatabaseFieldsChanged()) {
            if (logger.isInfoEnabled()) {
                if (changes.databaseFieldsChanged()) {
                    logger.info("Invalidate saved data, database fields are changed.");
                }
                if (changes.linkingChanged()) {
                    logger.info("Invalidate saved data, linking is changed.");
                }
                if (changes.constantDatabaseFieldsChanged()) {
                    logger.info("Invalidate saved data, constant database fields are changed.");
                }
            }
            invalidateController();
        }
        // A change arriving in the middle of a first pass discards the half-filled controller;
        // lastController is set aside and restored around the call so the previous complete rows
        // stay available as a source.
        if (controller != null && !controller.isComplete() && recordsRead > 0) {
            if (logger.isInfoEnabled()) {
                logger.info("Invalidate controller and preserve the old controller. There is change to report while in the middle of first pass.");
            }
            SavedRecordController previousController = this.lastController;
            this.lastController = null;
            invalidateController();
            this.lastController = previousController;
        }
        // Some value-group changes need fresh data, not just refiltering, so the controller goes
        // too.
        if (changes.specifiedValueGroupsChanged() && changes.needsRefresh()) {
            if (logger.isInfoEnabled()) {
                logger.info("Invalidate controller, some types of changes to specify value groups require us to refresh the data.");
            }
            invalidateController();
        }
        boolean needToRegenerate = false;
        // A changed selection, a pending local selection, or an outside refresh request makes
        // every row be reselected, and forces a rebuild.
        if (changes.recordSelectionChanged() || changes.savedDataSelectionChanged() || needRecordSelection
                || filteringNeedsRefresh) {
            if (logger.isInfoEnabled()) {
                logger.info("Need to refilter records, record selection is changed.");
            }
            needRecordSelection = true;
            filteringNeedsRefresh = false;
            filteringValid = true;
            needToRegenerate = true;
        }
        // The finer invalidations below only apply when the stored rows are still valid; otherwise
        // the whole data set is rebuilt anyway.
        if (savedRecordsValid) {
            if (changes.recurringFormulasChanged()) {
                if (logger.isInfoEnabled()) {
                    logger.info("Need to invalidate formulas, recurring formulas are changed.");
                }
                formulasValid = false;
                needToRegenerate = true;
            }
            // Summaries, filtering or any earlier rebuild request make the group totals stale, so
            // the totaller is discarded.
            if (changes.summariesChanged() || !filteringValid || needToRegenerate) {
                if (logger.isInfoEnabled()) {
                    logger.info("Invalidate totaller, there are changes in summaries or grouping.");
                }
                invalidateTotaller();
                needToRegenerate = true;
            }
            // Second-pass grids and cross-tabs depend on sort order and group selection, so they
            // are deleted and rebuilt.
            if (changes.sortOrderChanged() || changes.groupSelectionChanged()) {
                if (logger.isInfoEnabled()) {
                    logger.info("Deleting second pass grids, sort order or group selection is changed.");
                }
                getEngineSet().getRecordStreamManager().deleteGrids();
                getEngineSet().getCrossTabManager().invalidate();
                needToRegenerate = true;
            }
            if (changes.sortOrderChanged() || !sortingValid) {
                if (logger.isInfoEnabled()) {
                    logger.info("Need to resort records, sorting is changed.");
                }
                sortingValid = false;
                getEngineSet().invalidateSorting();
                needToRegenerate = true;
            }
            if (changes.specifiedValueGroupsChanged() && changes.needsRefilter()) {
                if (logger.isInfoEnabled()) {
                    logger.info("Need to refilter the data, some types of changes to specified value groups require us to refilter the data.");
                }
                filteringValid = false;
                needToRegenerate = true;
            }
        }
        // Any invalid part sends the whole controller through regeneration rather than repairing
        // pieces in place.
        if (!isSavedDataValid()) {
            if (logger.isInfoEnabled()) {
                logger.info("At the moment the code should ALWAYS regenerate the controller rather than recycle parts of it in place.");
            }
            firstPassFinished = false;
            needToRegenerate = true;
        }
        // Special values are refreshed on every call; constant formulas are evaluated again only
        // when constant or recurring formulas changed or formulas are not valid.
        updateConstantValues(changes.constantFormulasChanged() || changes.recurringFormulasChanged() || !formulasValid);
        if (needToRegenerate) {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating last saved records");
            }
            // A complete controller becomes the source for the next pass, so readRecord can reread
            // its rows instead of querying the database; an incomplete one is left in place.
            if (controller != null && controller.isComplete()) {
                this.lastController = controller;
                controller = null;
            }
            savedRecordsValid = false;
            noMoreRecords = false;
            recordsRead = 0;
            // Order matters: prepareFirstPass sets the presorted flag, evaluateSortConditions
            // updates the converter's sort state, and only then does createController build a
            // controller and totaller from them.
            prepareFirstPass();
            evaluateSortConditions();
            createController();
            // A new totaller must be initialized with the presorted flag and the parent group path
            // before it receives rows.
            if (!totallerValid) {
                GroupPath parentPath = getDataContext() == null ? GroupPath.ROOT_GROUP_PATH
                        : getDataContext().getParentGroupPath();
                totaller.initialize(presorted, parentPath);
            }
        }
        // Lifts any earlier halt so that background reading can resume, and lets later calls take
        // the early return.
        backgroundHalted = false;
        reportChangesHandled = true;
    }

    /**
     * Applies a group's conditional top-N (or top-percentage) and conditional sort direction to
     * its settings after checking their values; returns true only when the sort direction
     * evaluates to 2.
     */
    private boolean evaluateGroupSortConditions(GroupSettings groupSettings, boolean isCrossTab)
            throws ConditionValueException, DataEngineException {
        boolean needsRegrouping = false;
        ConditionFormula topNCondition = groupSettings.getTopNCondition();
        if (topNCondition != null) {
            boolean isPercentage = groupSettings.getSortSpec().isPercentage();
            FormulaValue value = (FormulaValue) getValue(topNCondition);
            // A null value, a percentage outside 0 to 100, or a count outside 1 to 32767 is
            // rejected with ConditionValueException.
            if (value == null) {
                throw new ConditionValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
            }
            CrystalAssert.check(value instanceof NumberValue);
            GroupSettings.SortSpec sortSpec = groupSettings.getSortSpec();
            if (isPercentage) {
                double percentage = ((NumberValue) value).getDouble();
                if (percentage < 0.0 || percentage > 100.0) {
                    throw new ConditionValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
                }
                sortSpec.setTopPercentage(percentage);
            } else {
                int topN = (int) ((NumberValue) value).getLong();
                if (topN < 1 || topN > 32767) {
                    throw new ConditionValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
                }
                // The count must be a whole number: for 2.5 the integer taken from the value
                // differs from its double, so the value is rejected.
                if (((NumberValue) value).getDouble() != topN) {
                    throw new ConditionValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
                }
                sortSpec.setTopN(topN);
            }
            groupSettings.setSortSpec(sortSpec);
        }
        ConditionFormula sortDirectionCondition = groupSettings.getSortDirectionCondition();
        if (sortDirectionCondition != null) {
            FormulaValue value = (FormulaValue) getValue(sortDirectionCondition);
            if (value == null) {
                throw new DataEngineException(DataEngineResources.getFactory(), "IncorrectConditionalSort");
            }
            CrystalAssert.check(value instanceof NumberValue);
            int sortDirection = (int) ((NumberValue) value).getLong();
            // Sort direction must be a whole number from 0 to 2, or from 0 to 1 for a cross-tab
            // group; anything else raises DataEngineException.
            if (!isCrossTab && (sortDirection >= 3 || sortDirection < 0)
                    || isCrossTab && (sortDirection >= 2 || sortDirection < 0)) {
                throw new DataEngineException(DataEngineResources.getFactory(), "IncorrectConditionalSort");
            }
            if (((NumberValue) value).getDouble() != sortDirection) {
                throw new DataEngineException(DataEngineResources.getFactory(), "IncorrectConditionalSort");
            }
            groupSettings.setSortDirection(SortDirection.fromValue(sortDirection));
            if (sortDirection == 2) {
                needsRegrouping = true;
            }
        }
        return needsRegrouping;
    }

    /**
     * Walks the report's groups, the groups of each linked object's section container, and each
     * cross-tab's groups, applying their conditional top-N and sort direction; then tells the
     * value converter to resort and, if a report group had a conditional direction, that sort
     * conditions changed.
     */
    private void evaluateSortConditions() throws ConditionValueException, DataEngineException {
        boolean needToResort = false;
        boolean sortConditionsChanged = false;
        boolean needsRegrouping = false;
        FieldCollection fieldCollection = getReportDefinition();
        int groupCount = fieldCollection.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            GroupSettings groupSettings = fieldCollection.getGroup(i).getGroupSettings();
            // In report groups only a top-N condition forces a resort; a conditional direction
            // alone only marks sort conditions as changed.
            if (groupSettings.getTopNCondition() != null || groupSettings.getSortDirectionCondition() != null) {
                if (evaluateGroupSortConditions(groupSettings, false)) {
                    needsRegrouping = true;
                }
                if (groupSettings.getTopNCondition() != null && !needToResort) {
                    needToResort = true;
                }
                if (groupSettings.getSortDirectionCondition() != null && !sortConditionsChanged) {
                    sortConditionsChanged = true;
                }
            }
        }
        List linkedObjects = fieldCollection.getLinkedObjects();
        int linkedObjectCount = linkedObjects.size();
        for (int i = 0; i < linkedObjectCount; i++) {
            ReportSectionContainer container = (ReportSectionContainer) ((ChartObject) linkedObjects.get(i))
                    .getSectionContainer();
            CrystalAssert.check(container instanceof ReportSectionContainer);
            int containerGroupCount = container.getGroupCount();
            for (int j = 0; j < containerGroupCount; j++) {
                GroupSettings groupSettings = container.getGroupSettings(j);
                // In linked objects and cross-tabs any conditional setting forces a resort.
                if (groupSettings.getTopNCondition() != null || groupSettings.getSortDirectionCondition() != null) {
                    evaluateGroupSortConditions(groupSettings, false);
                    if (!needToResort) {
                        needToResort = true;
                    }
                }
            }
        }
        int crossTabCount = fieldCollection.getCrossTabCount();
        for (int i = 0; i < crossTabCount; i++) {
            CrossTabObject crossTab = fieldCollection.getCrossTab(i);
            int crossTabGroupCount = crossTab.getGroupCount();
            for (int j = 0; j < crossTabGroupCount; j++) {
                GroupSettings groupSettings = crossTab.getGroupSettings(j);
                if (groupSettings.getTopNCondition() != null || groupSettings.getSortDirectionCondition() != null) {
                    evaluateGroupSortConditions(groupSettings, true);
                    if (!needToResort) {
                        needToResort = true;
                    }
                }
            }
        }
        if (needToResort) {
            valueConverter.invalidateSort();
        }
        try {
            if (sortConditionsChanged) {
                valueConverter.setSortConditionsChanged(true);
            }
        } catch (SavedDataException e) {
            throw new DataEngineException(e);
        }
    }

    /**
     * Special values are rebuilt on every call; when asked, constant values are cleared, the
     * global formula state is reset, and constant formulas are evaluated again.
     */
    private void updateConstantValues(boolean invalidateConstantValues) throws DataEngineException {
        valueStore.clearSpecialValues();
        updateSpecialVarFields();
        if (invalidateConstantValues) {
            valueStore.clearConstantValues();
            formulaState.restore(null);
            evaluateConstantFormulas();
        }
    }

    /**
     * Evaluates each constant formula once, in a context bound to this data source, and stores the
     * result in the value store; formulas whose own evaluation time is not constant are skipped.
     */
    private void evaluateConstantFormulas() throws DataEngineException {
        List constantFormulas = getConstantFormulas();
        if (constantFormulas.isEmpty()) {
            if (logger.isInfoEnabled()) {
                logger.info("No constant formulas");
            }
            return;
        }
        if (logger.isInfoEnabled()) {
            logger.info("Evaluating constant formulas");
        }
        DataSourceFormulaContext context = new DataSourceFormulaContext(getBaseReportDefinition()) {
            protected GridSource getDataSource() {
                return ChartGridSource.this;
            }
        };
        for (FormatProperty formula : (List<FormatProperty>) constantFormulas) {
            EvaluationType evaluationTime = formula.getEvaluationTime();
            // The converter's verdict must agree that the formula is constant; the check guards
            // against reading a value meant to be computed per row.
            CrystalAssert.check(valueConverter.getActualEvaluationTime((FieldDefinition) formula) == EvaluationType.CONSTANT,
                    new StringBuffer().append("The actual evalation type of a constant formula ").append(formula.getName())
                    .append(" is not constant").toString());
            if (evaluationTime != EvaluationType.CONSTANT) {
                continue;
            }
            try {
                FormulaValue value = formula.evaluate(context);
                valueStore.setConstantValue(formula, value);
            } catch (FormulaException e) {
                throw new DataEngineException(e);
            }
        }
    }

    /**
     * Refreshes the presorted flag and marks this pass as needing two passes, so the first pass
     * runs fully before any row is handed out.
     */
    private void prepareFirstPass() {
        updatePresortedFlag();
        twoPassesNeeded = true;
        if (getEngineSet().usesDummyData()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Two passes are needed.  Using dummy values");
            }
        } else if (!isSavedDataValid() && lastController != null) {}
    }

    /**
     * With a previous controller, rows count as presorted only when it was sorted and its sort
     * fields are the same list object the converter now uses; without one, the converter decides.
     */
    private void updatePresortedFlag() {
        presorted = false;
        if (lastController != null) {
            presorted = lastController.getSortFields() == valueConverter.getSortFields() && lastController.isSorted();
        } else {
            presorted = valueConverter.isPresorted();
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Datasource expects presorted Data:  ").append(String.valueOf(presorted))
                        .toString());
            }
        }
    }

    /**
     * Brings the saved data up to date, reading at least up to stopRecordNumber (0 means to the
     * end), and once everything is valid marks the pass finished and converts the totaller to its
     * spilled form.
     */
    private void doFirstPass(int stopRecordNumber) throws DataEngineException {
        if (logger.isInfoEnabled()) {
            logger.info(new StringBuffer().append("Do First Pass:  stop record = ").append(stopRecordNumber).toString());
        }
        // A pending saved totaller must be loaded before the validity checks below read
        // totallerValid.
        getTotaller();
        try {
            if (!isSavedDataValid()) {
                firstPassFinished = false;
                if (logger.isDebugEnabled()) {
                    logger.debug("Marking first pass as NOT finished.");
                }
                // A halted background pass leaves the data unfinished and returns without reading.
                if (isBackgroundProcessingHalted()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Background processing is halted");
                    }
                    return;
                }
                if (!savedRecordsValid) {
                    try {
                        regenerateSavedRecords(stopRecordNumber);
                    } catch (DataEngineException e) {
                        logger.error("Failed to do first pass: failed to regenerate saved records.", e);
                        throw e;
                    }
                    // A completed pass has already applied record selection to every row, so local
                    // selection is switched off.
                    if (savedRecordsValid) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Have valid saved records.  Don't evaluate record selection.");
                        }
                        needRecordSelection = false;
                    }
                } else {
                    // When the rows are valid but formulas are not and the data is shared with a
                    // root source, the root's first pass is run in the background before this
                    // source is linked to it.
                    if ((!savedRecordsValid || !formulasValid) && sharesRootData()) {
                        GridSource rootDataSource = getRootDataSource();
                        if (!rootDataSource.isFirstPassComplete()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Root data source has not finished first pass.  Start background processing");
                            }
                            getEngineSet().startBackgroundProcessing(rootDataSource);
                            rootDataSource.runBackground(0, false);
                        }
                        setUpAlertDataSource(rootDataSource);
                    }
                    CrystalAssert.check(savedRecordsValid, "We should have the valid saved records at this point");
                    CrystalAssert.check(isSavedDataValid(),
                            "Regenerating must regenerate everything, We don't support in place recycling of the saved data right now");
                }
            }
            if (isSavedDataValid()) {
                CrystalAssert.check(!totallerNeedsLoading, "Totaller should be loaded and valid at this point.");
                firstPassFinished = true;
                if (logger.isDebugEnabled()) {
                    logger.debug("Marking first pass as finished.");
                }
                StreamSettings streamSettings = getEngineSet().getStreamSettings();
                try {
                    // The finished totaller is swapped for its spilled form using the engine's
                    // stream settings; if that fails the totaller is invalidated instead of
                    // failing the pass.
                    totaller = TotallerFactory.toSpilledTotaller(totaller, streamSettings);
                } catch (TotallerException e) {
                    logger.error("Failed to convert totaller to spilled totaller, need to invalidate totaller.");
                    invalidateTotaller();
                }
            }
        } catch (DataEngineException e) {
            logger.error("Failed to do first pass, clean up error.");
            cleanUpAfterError();
            throw e;
        }
    }

    /**
     * All five parts valid means the saved data can be used without rereading anything.
     */
    boolean isSavedDataValid() {
        return totallerValid && savedRecordsValid && sortingValid && formulasValid && filteringValid;
    }

    /**
     * Unlike isSavedDataValid this needs the finished flag and does not look at filteringValid.
     */
    boolean isFirstPassComplete() {
        return firstPassFinished && savedRecordsValid && totallerValid && formulasValid && sortingValid;
    }

    /**
     * Runs the first pass with the given background stop settings; a call made while one is
     * running returns at once, and the running flag is reset even when the pass throws.
     */
    void runBackground(int backgroundStopRecord, boolean stopAtRecordCount) throws DataEngineException {
        if (inBackgroundProcessing) {
            return;
        }
        if (logger.isInfoEnabled()) {
            logger.info("Start Background Processing");
        }
        this.stopAtRecordCount = stopAtRecordCount;
        this.backgroundStopRecord = backgroundStopRecord;
        inBackgroundProcessing = true;
        try {
            doFirstPass(0);
        } finally {
            if (logger.isInfoEnabled()) {
                logger.info("End Background Processing");
            }
            inBackgroundProcessing = false;
        }
        // After the pass, listeners get the kept count and the estimate as both read and total
        // counts.
        if (getController() != null) {
            notifyListeners(controller.getRecordCount(), totalRecordEstimate, totalRecordEstimate, lastController != null);
        }
    }

    private void deleteLastController() {
        if (lastController != null) {
            lastController.dispose();
        }
        lastController = null;
    }

    /**
     * Marks the pass finished and halted so that no further reading is started, and clears
     * reportChangesHandled so the next handleReportChanges does not return early; the previous
     * controller is disposed and an open database is closed.
     */
    private void cleanUpAfterError() {
        if (logger.isDebugEnabled()) {
            logger.debug("Data source doing error cleanup");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Marking first pass as finished");
            logger.debug("Halting background processing");
        }
        firstPassFinished = true;
        backgroundHalted = true;
        reportChangesHandled = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting the last saved records");
        }
        deleteLastController();
        if (databaseOpen) {
            if (logger.isDebugEnabled()) {
                logger.debug("End reading database");
            }
            endReadingDatabase();
        }
    }

    /**
     * Only checks that this is an alert source; no other setup is done here.
     */
    void setUpAlertDataSource(GridSource rootDataSource) {
        CrystalAssert.check(isAlertSource(), "setUpAlertDataSource should only be called for alert data source");
    }

    private void resetGroupNameRecord() {
        if (groupNameRecord != null) {
            groupNameRecord.clear();
        }
    }

    /**
     * Drops everything derived from the current rows: the first-pass snapshot, the global formula
     * state, the shared group-name record, the controller (disposed) and, through
     * invalidateTotaller, the totaller and its dependants.
     */
    private void invalidateController() {
        if (logger.isInfoEnabled()) {
            logger.info("Invalidating controller");
        }
        firstPassFormulaState = null;
        formulaState.restore(null);
        resetGroupNameRecord();
        if (controller != null) {
            controller.dispose();
        }
        controller = null;
        getEngineSet().invalidateSavedRecords();
        invalidateTotaller();
    }

    /**
     * Clears the totaller and its pending load, releases its stream, and removes grids, formula
     * instances and cross-tab data built from it; sorting is invalidated as well.
     */
    private void invalidateTotaller() {
        if (logger.isInfoEnabled()) {
            logger.info("Invalidating totaller");
        }
        getEngineSet().invalidateSorting();
        totaller = null;
        totallerValid = false;
        // Clearing the pending-load flag keeps getTotaller from reading a stream that has just
        // been released.
        totallerNeedsLoading = false;
        releaseStream(totallerStream);
        RecordStreamManager recordStreamManager = getEngineSet().getRecordStreamManager();
        CrystalAssert.check(recordStreamManager != null, "Grid manager should not be null");
        recordStreamManager.removeGrids(this);
        FormulaStreamManager formulaStreamManager = getEngineSet().getFormulaStreamManager();
        CrystalAssert.check(formulaStreamManager != null, "Instance manager should not be null");
        formulaStreamManager.removeInstances(this);
        CrossTabManager crossTabManager = getEngineSet().getCrossTabManager();
        CrystalAssert.check(crossTabManager != null, "CrossTab manager should not be null");
        crossTabManager.invalidate();
    }

    /**
     * Callers must have cleared the old totaller first; this source is passed for both callback
     * parameters, and the cross-tab manager is pointed at the new totaller.
     */
    private void createTotaller() {
        if (logger.isInfoEnabled()) {
            logger.info("Creating totaller");
        }
        CrystalAssert.check(!totallerValid, "When create a new totaller, the old totaller should have been clean up");
        CrystalAssert.check(!totallerNeedsLoading, "When create a new totaller, the old totaller should have been clean up");
        totaller = TotallerFactory.create(valueConverter.getTotallerDefinition(), this, this);
        CrossTabManager crossTabManager = getEngineSet().getCrossTabManager();
        if (crossTabManager != null) {
            crossTabManager.setTotaller(totaller);
        }
    }

    /**
     * Reads the saved totaller from its stream, compressed and encrypted with the report's seed
     * and TOTALLER_STREAM_KEY, starting at the stored offset; it does nothing when no load is
     * pending or the stream id is 0.
     */
    private void loadTotaller() throws IOException, TotallerException {
        if (totallerNeedsLoading && totallerStream.getId() != 0) {
            ReportDefinition reportDefinition = getReportDefinition().getReportDefinition();
            CrystalAssert.check(reportDefinition != null);
            if (totallerNeedsLoading) {
                if (totallerStream.getId() == 0) {
                    logger.error("Failed to load totaller: failed to read totaller stream.");
                    throw new TotallerException(DataEngineResources.getFactory(), "FailedToReadTotallerStream");
                }
                if (logger.isInfoEnabled()) {
                    logger.info("Loading totaller");
                }
                // The flag is cleared before reading, so a failed load is not retried; getTotaller
                // then builds a fresh totaller instead.
                totallerNeedsLoading = false;
                StreamCodec.Options options = new StreamCodec.Options();
                options.compressed = true;
                options.encryption.enabled = true;
                options.encryption.seed = reportDefinition.getEncryptionSeed();
                options.encryption.key = TOTALLER_STREAM_KEY;
                StreamReader reader = StreamCodec.openInputStream(reportDefinition.getStorageEntry(),
                        totallerStream.getName(), totallerStream.getOffset(), options);
                try {
                    StreamSetting spillSetting = getEngineSet().getStreamSettings()
                            .getSetting(StreamSettings.Key.totallerSpill);
                    totaller = TotallerFactory.load(valueConverter.getTotallerDefinition(), this,
                            getDataContext().getParentGroupPath(), spillSetting, reader);
                } finally {
                    reader.close();
                }
            }
        }
    }

    /**
     * Runs the first pass: takes rows from the previous controller, the database or dummy data,
     * evaluates formulas and selection, and adds kept rows to the controller and (if rebuilding)
     * the totaller, until the data runs out, a stop row is passed, or background work halts; a
     * complete run marks every part valid.
     */
    private void regenerateSavedRecords(int stopRecordNumber) throws DataEngineException {
        if (logger.isInfoEnabled()) {
            logger.info("Regenerating saved records");
        }
        CrystalAssert.check(!savedRecordsValid,
                "The controller should not be valid yet at the beginning of regenerating saved records.");
        try {
            // Without a data interface there is nothing to read; the flags are cleared and the
            // pass ends with no rows.
            if (databaseInterface == null) {
                firstPassFormulaState = null;
                sortingValid = false;
                formulasValid = false;
                return;
            }
            CrystalAssert.check(controller != null, "The controller should not be null when regenerating saved records.");
            // The first pass opens the database, first trying to push record selection to the
            // server; if the push fails, selection is evaluated locally. A rebuild instead rewinds
            // the previous controller and rereads its rows.
            if (lastController == null) {
                if (!databaseOpen && !getEngineSet().usesDummyData()) {
                    boolean selectionPushed = valueConverter.pushRecordSelection(getEngineSet().usesDummyData());
                    needRecordSelection = !selectionPushed;
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append("Push record selection to server: ").append(selectionPushed).toString());
                    }
                    beginReadingDatabase();
                }
            } else {
                lastController.rewind(false, false);
            }
            if (!isUserCancelled()) {
                List fields = getAllFields();
                // One list is reused for each row: database values first, then recurring formula
                // values, in the getAllFields order the controller expects.
                List values = new ArrayList<>(fields.size());
                do {
                    // Reaching the background stop count counts as the end of data; passing
                    // stopRecordNumber only pauses the pass, which can resume later from where it
                    // stopped.
                    if (stopAtRecordCount && controller.getUnfilteredRecordCount() == backgroundStopRecord) {
                        noMoreRecords = true;
                        break;
                    }
                    if (stopRecordNumber > 0 && controller.getUnfilteredRecordCount() > stopRecordNumber) {
                        break;
                    }
                    values.clear();
                    // readRecord sets noMoreRecords when the source is empty; in that case the
                    // values it appended are not used.
                    readRecord(values);
                    if (noMoreRecords) {
                        break;
                    }
                    // Formulas are only computed here when they are invalid; otherwise readRecord
                    // already took their values from the previous controller.
                    if (!formulasValid) {
                        ArrayList formulaValues = new ArrayList<>();
                        evaluateRecurringFormulas(values, formulaValues);
                        values.addAll(formulaValues);
                    }
                    boolean keepRecord = true;
                    if (this.workingRecord == null) {
                        this.workingRecord = new RecurringValueContext(this, values);
                    } else {
                        this.workingRecord.reset(this, values);
                    }
                    RecurringValueContext workingRecord = this.workingRecord;
                    if (!getEngineSet().usesDummyData()) {
                        // readRecord has already counted this row, so recordsRead - 1 is its index
                        // in the source.
                        keepRecord = evaluateRecordSelection((FormulaContext) workingRecord, recordsRead - 1);
                        if (keepRecord) {
                            try {
                                // A row that passes record selection can still be dropped by a
                                // group's specified-value filter.
                                keepRecord = filterUnspecifiedValues(workingRecord);
                            } catch (ChangeException e) {
                                logger.error("Failed to regenerate saved records: failed to filter unspecified values", e);
                                throw new DataEngineException(DataEngineResources.getFactory(), "FailedToFilterUnspecifiedValues", e);
                            }
                        }
                    }
                    if (keepRecord) {
                        // The totaller only gets rows while it is being rebuilt; a valid loaded
                        // totaller already holds them.
                        if (!totallerValid) {
                            try {
                                updateTotaller(workingRecord);
                            } catch (TotallerException e) {
                                logger.error("Failed to regenerate saved records: failed to regenerate totaller", e);
                                throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateTotaller", e);
                            }
                        }
                        try {
                            controller.addRecord(fields, values);
                        } catch (SavedDataException e) {
                            logger.error("Failed to regenerate saved records: failed to add record to controller.", e);
                            throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateRecords", e);
                        }
                    }
                    // Progress is reported at a throttled rate; see shouldNotify.
                    if (shouldNotify()) {
                        notifyListeners(controller.getRecordCount(), recordsRead, totalRecordEstimate, lastController != null);
                        lastNotifiedCount = notifyCount;
                    }
                } while (!backgroundHalted && !noMoreRecords);
            }
            // At the end the rows read are given as the total, replacing the estimate.
            if (noMoreRecords) {
                notifyListeners(controller.getRecordCount(), recordsRead, recordsRead, lastController != null);
            }
            // A halt, or a cancel during a two-pass run, leaves partial data that cannot be used,
            // so the whole source, including the previous controller, is invalidated.
            if (backgroundHalted || isUserCancelled() && twoPassesNeeded) {
                if (logger.isDebugEnabled()) {
                    logger.debug("halt background processing");
                }
                invalidateDataSource(true);
                return;
            }
            // All rows are in: the database is closed, the old controller is freed, every flag is
            // set, the converter and controller are finished, and the formula state is captured
            // once as the first-pass snapshot.
            if (noMoreRecords && !savedRecordsValid) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Finished reading database records, no more records");
                }
                if (databaseOpen) {
                    endReadingDatabase();
                }
                deleteLastController();
                savedRecordsValid = true;
                filteringValid = true;
                sortingValid = true;
                formulasValid = true;
                valueConverter.commitFirstPass();
                controller.finish();
                if (firstPassFormulaState == null) {
                    firstPassFormulaState = formulaState.takeSnapshot(GlobalFormulaState.Snapshot.WhenUsed.firstPass);
                }
                if (!totallerValid) {
                    try {
                        // The totaller is finished only when it was rebuilt in this pass; if
                        // finishing fails it is invalidated and the error is raised.
                        getTotaller().finish();
                    } catch (CrystalException e) {
                        logger.error("Failed to regenerate saved records: failed to finalize totaller.");
                        invalidateTotaller();
                        throw new DataEngineException(e);
                    }
                }
                totallerValid = true;
                CrystalAssert.check(isSavedDataValid(), "Everything should be valid when finish first pass.");
                firstPassFinished = true;
                if (logger.isInfoEnabled()) {
                    logger.info("Finished running the first pass");
                }
            }
        } catch (DataEngineException e) {
            logger.error("Failed to regenerate saved records: cleaning up errors.");
            cleanUpAfterError();
            throw e;
        }
    }

    /**
     * Closes the database, drops the group-name record and the controller with its totaller,
     * optionally frees the previous controller, and clears reportChangesHandled so the next
     * handleReportChanges rebuilds.
     */
    void invalidateDataSource(boolean deleteLastSavedRecords) {
        if (logger.isDebugEnabled()) {
            logger.debug("Invalidating data source");
            if (deleteLastSavedRecords) {
                logger.debug("Deleting last saved records");
            } else {
                logger.debug("Not deleting last saved records");
            }
        }
        if (databaseOpen) {
            endReadingDatabase();
        }
        groupNameRecord = null;
        invalidateController();
        if (deleteLastSavedRecords) {
            deleteLastController();
        }
        getEngineSet().invalidateSorting();
        reportChangesHandled = false;
    }

    /**
     * Opens the rowset for the first pass: any open one is closed first, the converter prepares
     * the query, and a rowset is opened only when buildDatabaseQuery produced a query; dummy data
     * opens nothing.
     */
    private void beginReadingDatabase() throws DataEngineException {
        if (logger.isInfoEnabled()) {
            logger.info("Begin reading from database");
        }
        if (getEngineSet().usesDummyData()) {
            return;
        }
        if (databaseOpen) {
            endReadingDatabase();
        }
        CrystalAssert.check(!databaseOpen);
        valueConverter.prepareQuery();
        QueryBuilder query = new QueryBuilder(databaseInterface);
        if (buildDatabaseQuery(this, query)) {
            openRowset(query);
        }
        // The database counts as open even without a rowset; readDatabaseRecord then returns
        // false, so the pass ends with no rows.
        databaseOpen = true;
        CrystalAssert.check(databaseInterface != null);
        if (rowset != null) {
            try {
                // Columns are mapped for the required fields in the same order readDatabaseRecord
                // walks them.
                columnMap = rowset.mapFields(getRequiredFields());
            } catch (RowsetException e) {
                logger.error("Failed to begin reading database: failed to map fields to rowset columns.");
                throw new DataEngineException(e);
            }
            totalRecordEstimate = rowset.getRecordCount();
        }
    }

    /**
     * Marks the database closed before the dummy-data check, so dummy runs also leave databaseOpen
     * false.
     */
    private void endReadingDatabase() {
        if (logger.isInfoEnabled()) {
            logger.info("End reading from database");
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("Total records read: ").append(recordsRead).toString());
        }
        databaseOpen = false;
        if (getEngineSet().usesDummyData()) {
            return;
        }
        CrystalAssert.check(databaseInterface != null);
        columnMap = null;
        closeRowset();
    }

    /**
     * Must be called with the database closed and no rowset; an empty query leaves the rowset
     * null.
     */
    private void openRowset(QueryBuilder query) throws DataEngineException {
        if (logger.isInfoEnabled()) {
            logger.info("Openning rowset");
        }
        try {
            CrystalAssert.check(!databaseOpen, "Database should not be opened yet at the beginning of openRowset");
            CrystalAssert.check(rowset == null, "databaseRowset should be null at the beginning of openRowset");
            if (query.isEmpty()) {
                return;
            }
            rowset = query.openRowset(getReportDefinition().getOptions().getRowsetType(),
                    getReportDefinition().getOptions().getRowsetFlags());
        } catch (DataInterfaceException e) {
            logger.error("Failed to open rowset: the query failed to open rowset", e);
            throw new DataEngineException(e);
        }
    }

    private void closeRowset() {
        if (logger.isInfoEnabled()) {
            logger.info("Close rowset");
        }
        if (rowset != null) {
            rowset.close();
            rowset = null;
        }
    }

    /**
     * Appends one row's values and returns whether there was a row: from the previous controller
     * while it still has unread rows, else dummy values, else the rowset. On the first miss it
     * sets noMoreRecords and frees the previous controller; on a hit it advances recordsRead and
     * keeps the estimate at least that high.
     */
    private boolean readRecord(List values) throws DataEngineException {
        if (logger.isDebugEnabled()) {
            logger.debug("Reading database record");
        }
        boolean hasRecord;
        if (lastController != null) {
            hasRecord = recordsRead < lastController.getUnfilteredRecordCount();
            if (hasRecord) {
                try {
                    // With valid formulas the previous controller supplies every value; otherwise
                    // only the database fields are fetched, so evaluateRecurringFormulas can
                    // append new formula values.
                    if (formulasValid) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Fetch all recurring field values from last controller.");
                            logger.debug(new StringBuffer().append("Presorted record is ").append(presorted).toString());
                        }
                        lastController.fetchValues(recordsRead, getAllFields(), values, presorted);
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Fetch recurring database field values from last controller.");
                            logger.debug(new StringBuffer().append("Presorted record is ").append(presorted).toString());
                        }
                        lastController.fetchValues(recordsRead, getRequiredFields(), values, presorted);
                    }
                } catch (SavedDataException e) {
                    logger.error("Failed to read database record: failed to fetch field values from last controller.", e);
                    throw new DataEngineException(DataEngineResources.getFactory(), "FailedToFetchFieldValues", e);
                }
            }
        } else if (getEngineSet().usesDummyData()) {
            createDummyRecord(values);
            // The check runs after the values are appended, so exactly 10 rows come out: on the
            // call with 9 rows read it still returns true and raises the count to 10, and the next
            // call returns false.
            hasRecord = recordsRead < 10;
        } else {
            CrystalAssert.check(databaseInterface != null);
            hasRecord = readDatabaseRecord(values);
        }
        if (!hasRecord) {
            noMoreRecords = true;
            if (lastController != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Finished reading database record, delete last saved records.");
                }
                deleteLastController();
            }
        } else {
            recordsRead++;
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Total number records read so far is ").append(recordsRead).toString());
            }
            if (totalRecordEstimate < recordsRead) {
                totalRecordEstimate = recordsRead;
            }
        }
        return hasRecord;
    }

    /**
     * Advances the rowset and appends one value per required field; a field without a mapped
     * column gets null. Returns false without a rowset or at end of data.
     */
    private boolean readDatabaseRecord(List values) throws DataEngineException {
        if (logger.isDebugEnabled()) {
            logger.debug("Reading next recurring database record.");
        }
        try {
            if (rowset == null) {
                return false;
            }
            rowset.next();
            if (rowset.isEndOfData()) {
                return false;
            }
            for (FieldDefinition field : (List<FieldDefinition>) getRequiredFields()) {
                RowsetColumn column = (RowsetColumn) columnMap.get(field);
                CrystalValue value = null;
                if (column != null) {
                    value = column.getValue();
                    // Date-time values are converted according to the report's mapping option: to
                    // their date part, or to formatted text; any other mapping keeps them as they
                    // are.
                    if (value != null && value instanceof DateTimeValue) {
                        DateTimeValue dateTimeValue = (DateTimeValue) value;
                        DateTimeMapping mapping = getReportDefinition().getOptions().getDateTimeMapping();
                        if (mapping == DateTimeMapping.date) {
                            value = dateTimeValue.getDateValue();
                        } else if (mapping == DateTimeMapping.string) {
                            value = StringValue.fromString(FieldMaskFactory.formatDateTime(dateTimeValue));
                        }
                    }
                }
                if (logger.isDebugEnabled()) {
                    if (value == null) {
                        logger.debug(new StringBuffer().append("The field value for ").append(field.toString())
                                .append(" is null.").toString());
                    } else {
                        logger.debug(new StringBuffer().append("The field value for ").append(field.toString()).append(" is ")
                                .append(value.toString()).toString());
                    }
                }
                values.add(value);
            }
            return true;
        } catch (RowsetException e) {
            logger.error("Failed to read next recurring database record: database row set error.", e);
            throw new DataEngineException(e);
        } catch (QueryEngineException e) {
            logger.error("Failed to read next recurring database record: query engine error.", e);
            throw new DataEngineException(e);
        }
    }

    /**
     * Appends a random value per required field; types with id 11 or 13 get string values whose
     * family alternates by how many strings came before, id 14 gets null, and the rest use
     * createRandomValue with their own type.
     */
    private void createDummyRecord(List values) {
        if (logger.isDebugEnabled()) {
            logger.debug("Creating dummy values.");
        }
        List fields = getRequiredFields();
        int stringValueCount = 0;
        for (FieldDefinition field : (List<FieldDefinition>) fields) {
            ValueType valueType = field.getValueType();
            CrystalValue value = null;
            switch (valueType.getId()) {
                case 11:
                case 13:
                    value = createRandomValue(ValueType.string, stringValueCount);
                    stringValueCount++;
                    break;
                case 14:
                    break;
                default:
                    value = createRandomValue(valueType, 0);
                    break;
            }
            if (logger.isDebugEnabled()) {
                if (value == null) {
                    logger.debug(new StringBuffer().append("The field value for ").append(field.toString())
                            .append(" is null.").toString());
                } else {
                    logger.debug(new StringBuffer().append("The field value for ").append(field.toString()).append(" is ")
                            .append(value.toString()).toString());
                }
            }
            values.add(value);
        }
    }

    /**
     * Makes a random value of the type; integers span fixed ranges, for example id 0 gives
     * (long)(random × 255) − 128, so -128 to 126, and id 2 gives -32768 to 32766.
     */
    private static CrystalValue createRandomValue(ValueType valueType, int stringValueIndex) {
        switch (valueType.getId()) {
            case 0:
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
                return BooleanValue.fromBoolean(Math.random() >= 0.5);
            case 9:
                {
                    // Dates fall within the last 255 days: today's date number minus 0 to 254.
                    int dayOffset = (int) (Math.random() * 255.0);
                    return DateValue.fromCRDate(DateValue.now().getCRDate() - dayOffset);
                }
            case 10:
                {
                    // Times add 0 to 65534 to the current time number; how the sum is treated if
                    // it goes past the day's range depends on TimeValue.fromCRTime.
                    int timeOffset = (int) (Math.random() * 65535.0);
                    return TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeOffset);
                }
            case 11:
            case 13:
                {
                    String resourcePrefix;
                    int resourceCount;
                    // Even string indexes draw one of 14 "Colour" resources, odd ones one of 7
                    // "Weekday" resources; the key is prefix plus index, such as "Weekday3",
                    // loaded for the default locale.
                    switch (stringValueIndex % 2) {
                        case 0:
                            resourcePrefix = "Colour";
                            resourceCount = 14;
                            break;
                        default:
                            resourcePrefix = "Weekday";
                            resourceCount = 7;
                            break;
                    }
                    int resourceIndex = (int) (Math.random() * resourceCount);
                    String text = DataEngineResources.getInstance(Locale.getDefault())
                            .loadString(new StringBuffer().append(resourcePrefix).append(resourceIndex).toString());
                    CrystalAssert.check(text != null && text.length() > 0, "Random string value should not be empty");
                    return StringValue.fromString(text);
                }
            case 15:
                {
                    int dayOffset = (int) (Math.random() * 255.0);
                    int timeOffset = (int) (Math.random() * 65535.0);
                    return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(DateValue.now().getCRDate() - dayOffset),
                            TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeOffset));
                }
            default:
                // Types not listed here trip the assertion and give a null value.
                CrystalAssert.check(false, "Unsupported value type for random value.");
                return null;
        }
    }

    /**
     * Evaluates each recurring formula of the listed kinds for the row being read, appending the
     * results to formulaValues in list order, so a later formula can use the value of an earlier
     * one.
     */
    private void evaluateRecurringFormulas(final List databaseValues, final List formulaValues) throws DataEngineException {
        final Map formulaIndexes = getFormulaIndexMap();
        // With no recurring formulas nothing is appended and the row keeps only its database
        // values.
        if (formulaIndexes.isEmpty()) {
            return;
        }
        final Map databaseFieldIndexes = getDatabaseFieldIndexMap();
        // Resolves fields from the values of the record being read and the formulas evaluated so far.
        DataSourceFormulaContext context = new DataSourceFormulaContext(getBaseReportDefinition()) {
            protected GridSource getDataSource() {
                return ChartGridSource.this;
            }

            public FormulaValue getCurValue(OperandField field) throws FieldValueException {
                Integer formulaIndex = (Integer) formulaIndexes.get(field);
                // A formula is taken from this row's results only if it has already been
                // evaluated; otherwise the lookup falls through to the database values and then to
                // the base context.
                if (formulaIndex != null && formulaIndex.intValue() < formulaValues.size()) {
                    return (FormulaValue) formulaValues.get(formulaIndex.intValue());
                }
                Integer databaseIndex = (Integer) databaseFieldIndexes.get(field);
                if (databaseIndex != null) {
                    return (FormulaValue) databaseValues.get(databaseIndex.intValue());
                }
                return super.getCurValue(field);
            }
        };
        Iterator iterator = getRecurringFormulaFields().iterator();
        while (iterator.hasNext()) {
            FormatProperty formula = (FormatProperty) iterator.next();
            // Only formulas of these kinds are evaluated here; every other kind is skipped and
            // adds no value.
            switch (formula.getFormulaKind().getValue()) {
                case 0:
                case 5:
                case 8:
                case 9:
                case 12:
                case 13:
                    {
                        EvaluationType evaluationTime = formula.getEvaluationTime();
                        if (logger.isDebugEnabled()) {
                            CrystalAssert.check(valueConverter.getActualEvaluationTime((FieldDefinition) formula)
                                    == EvaluationType.RECURRING,
                                    new StringBuffer().append("The actual evaluate type for a recurring formula ")
                                    .append(formula.getName()).append(" is not recurring").toString());
                        }
                        // The assertion runs only with debug logging on; formulas whose own
                        // evaluation time is not recurring are skipped.
                        if (evaluationTime != EvaluationType.RECURRING) {
                            continue;
                        }
                        try {
                            CrystalValue value = formula.evaluate(context);
                            if (logger.isDebugEnabled()) {
                                if (value == null) {
                                    logger.debug(new StringBuffer().append("The field value for ").append(formula.toString())
                                            .append(" is null.").toString());
                                } else {
                                    logger.debug(new StringBuffer().append("The field value for ").append(formula.toString())
                                            .append(" is ").append(value.toString()).toString());
                                }
                            }
                            formulaValues.add(value);
                            continue;
                        } catch (FormulaException e) {
                            logger.error("Failed to evaluate recurring formulas", e);
                            throw new DataEngineException(e);
                        }
                    }
                default:
                    continue;
            }
        }
    }

    /**
     * Does nothing when there is no totaller; getTotaller also loads a pending saved one first.
     */
    private void updateTotaller(PrintRecord record) throws TotallerException {
        if (getTotaller() == null) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Updating totaller");
        }
        totaller.addRecord(record);
    }

    /**
     * Database fields from the value converter; their order fixes the order of values in each row
     * and of the columns read.
     */
    private List getRequiredFields() {
        return valueConverter.getDatabaseFields();
    }

    private List getRecurringFormulaFields() {
        return valueConverter.getRecurringFormulaFields();
    }

    private List getConstantFormulas() {
        return valueConverter.getConstantFormulas();
    }

    /**
     * Cached list of database fields followed by recurring formulas; the cache is cleared by
     * handleReportChanges when fields may have changed.
     */
    private List getAllFields() {
        if (allFields != null) {
            return allFields;
        }
        allFields = new ArrayList<>();
        allFields.addAll(getRequiredFields());
        allFields.addAll(getRecurringFormulaFields());
        return allFields;
    }

    /**
     * Maps each database field to its position in the row's values; built once and reused until
     * handleReportChanges clears it.
     */
    private Map getDatabaseFieldIndexMap() {
        if (databaseFieldIndexMap == null) {
            databaseFieldIndexMap = new HashMap<>();
            List fields = getRequiredFields();
            int index = 0;
            Iterator iterator = fields.iterator();
            while (iterator.hasNext()) {
                databaseFieldIndexMap.put(iterator.next(), new Integer(index));
                index++;
            }
        }
        return databaseFieldIndexMap;
    }

    /**
     * Maps each recurring formula to its position among the formula results of a row, counted from
     * 0.
     */
    private Map getFormulaIndexMap() {
        if (formulaIndexMap == null) {
            formulaIndexMap = new HashMap<>();
            List formulas = getRecurringFormulaFields();
            int index = 0;
            Iterator iterator = formulas.iterator();
            while (iterator.hasNext()) {
                formulaIndexMap.put(iterator.next(), new Integer(index));
                index++;
            }
        }
        return formulaIndexMap;
    }

    /**
     * Positions in the full row: database fields first, then formulas after them, for example 3
     * database fields and 2 formulas give the formulas positions 3 and 4.
     */
    private Map getAllFieldIndexMap() {
        if (allFieldIndexMap == null) {
            allFieldIndexMap = new HashMap<>();
            List fields = getRequiredFields();
            int index = 0;
            Iterator iterator = fields.iterator();
            while (iterator.hasNext()) {
                allFieldIndexMap.put(iterator.next(), new Integer(index));
                index++;
            }
            Iterator formulaIterator = getRecurringFormulaFields().iterator();
            while (formulaIterator.hasNext()) {
                allFieldIndexMap.put(formulaIterator.next(), new Integer(index));
                index++;
            }
        }
        return allFieldIndexMap;
    }

    /**
     * Fills the value store with a value for each special field the report uses, taking dates,
     * titles, file details and selection texts from the report definition; a missing source gives
     * null.
     */
    private void updateSpecialVarFields() {
        if (logger.isInfoEnabled()) {
            logger.info("Updating special var fields");
        }
        FieldCollection fieldCollection = getReportDefinition();
        SpecialFieldCollection specialFields = fieldCollection.getSpecialFields();
        ReportDefinition reportDefinition = fieldCollection.getReportDefinition();
        // Print time is set once, when the report has none; the false argument is passed through
        // to the report definition.
        if (reportDefinition.getPrintDateTime() == null) {
            reportDefinition.setPrintDateTime(DateTimeValue.now(), false);
        }
        // The data time is refreshed when there is none, or when the rows are about to be read
        // again (see isDataDateTimeStale).
        if (dataDateTime == null || isDataDateTimeStale()) {
            setDataDateTime(DateTimeValue.now());
        }
        valueStore.clearSpecialValues();
        SpecialVarField printDateField = specialFields.getSpecialField(SpecialVarType.printDate);
        if (printDateField != null) {
            valueStore.setSpecialValue(printDateField, reportDefinition.getPrintDate());
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Print Date is: ").append(reportDefinition.getPrintDate()).toString());
            }
        }
        SpecialVarField printTimeField = specialFields.getSpecialField(SpecialVarType.printTime);
        if (printTimeField != null) {
            valueStore.setSpecialValue(printTimeField, reportDefinition.getPrintTime());
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Print Time is: ").append(reportDefinition.getPrintTime()).toString());
            }
        }
        SpecialVarField modificationDateField = specialFields.getSpecialField(SpecialVarType.modificationDate);
        if (modificationDateField != null) {
            DateTimeValue modification = reportDefinition.getModificationDateTime();
            valueStore.setSpecialValue(modificationDateField, modification == null ? null : modification.getDateValue());
            if (logger.isDebugEnabled()) {
                String text = modification == null ? "null" : modification.getDateValue().toString();
                logger.debug(new StringBuffer().append("Modification Date is: ").append(text).toString());
            }
        }
        SpecialVarField modificationTimeField = specialFields.getSpecialField(SpecialVarType.modificationTime);
        if (modificationTimeField != null) {
            DateTimeValue modification = reportDefinition.getModificationDateTime();
            valueStore.setSpecialValue(modificationTimeField, modification == null ? null : modification.getTimeValue());
            if (logger.isDebugEnabled()) {
                String text = modification == null ? "null" : modification.getTimeValue().toString();
                logger.debug(new StringBuffer().append("Modification Time is: ").append(text).toString());
            }
        }
        SpecialVarField dataDateField = specialFields.getSpecialField(SpecialVarType.dataDate);
        if (dataDateField != null) {
            valueStore.setSpecialValue(dataDateField, dataDateTime.getDateValue());
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Data Date is: ").append(dataDateTime.getDateValue()).toString());
            }
        }
        SpecialVarField dataTimeField = specialFields.getSpecialField(SpecialVarType.dataTime);
        if (dataTimeField != null) {
            valueStore.setSpecialValue(dataTimeField, dataDateTime.getTimeValue());
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Data Time is: ").append(dataDateTime.getTimeValue()).toString());
            }
        }
        SpecialVarField titleField = specialFields.getSpecialField(SpecialVarType.reportTitle);
        if (titleField != null) {
            // Reports loaded from a file use the document title; others use their own title.
            String title = reportDefinition.hasFile() ? reportDefinition.getDocumentTitle() : reportDefinition.getTitle();
            valueStore.setSpecialValue(titleField, title == null ? null : StringValue.fromString(title));
            if (logger.isDebugEnabled()) {
                String text = title != null && title.length() != 0 ? title : "empty";
                logger.debug(new StringBuffer().append("Report Title is: ").append(text).toString());
            }
        }
        SpecialVarField commentsField = specialFields.getSpecialField(SpecialVarType.reportComments);
        if (commentsField != null) {
            SummaryInfo summaryInfo = reportDefinition.getSummaryInfo();
            String comments = summaryInfo == null ? null : summaryInfo.getComments();
            valueStore.setSpecialValue(commentsField, comments == null ? null : StringValue.fromString(comments));
            if (logger.isDebugEnabled()) {
                String text = comments != null && comments.length() != 0 ? comments : "empty";
                logger.debug(new StringBuffer().append("Report Comments is: ").append(text).toString());
            }
        }
        SpecialVarField recordSelectionTextField = specialFields.getSpecialField(SpecialVarType.recordSelectionText);
        if (recordSelectionTextField != null) {
            FormatProperty selectionFormula = fieldCollection.getRecordSelectionFormula();
            String formulaText = selectionFormula == null ? null : selectionFormula.getFormulaText();
            valueStore.setSpecialValue(recordSelectionTextField, formulaText == null ? null : StringValue.fromString(formulaText));
            if (logger.isDebugEnabled()) {
                String text = formulaText != null && formulaText.length() != 0 ? formulaText : "empty";
                logger.debug(new StringBuffer().append("Text of the record selection formula is: ").append(text).toString());
            }
        }
        SpecialVarField groupSelectionTextField = specialFields.getSpecialField(SpecialVarType.groupSelectionText);
        if (groupSelectionTextField != null) {
            FormatProperty selectionFormula = fieldCollection.getGroupSelectionFormula();
            String formulaText = selectionFormula == null ? null : selectionFormula.getFormulaText();
            valueStore.setSpecialValue(groupSelectionTextField, formulaText == null ? null : StringValue.fromString(formulaText));
            if (logger.isDebugEnabled()) {
                String text = formulaText != null && formulaText.length() != 0 ? formulaText : "empty";
                logger.debug(new StringBuffer().append("Text of the group selection formula is: ").append(text).toString());
            }
        }
        SpecialVarField fileNameField = specialFields.getSpecialField(SpecialVarType.fileName);
        if (fileNameField != null) {
            String fileName = reportDefinition.hasFile() ? reportDefinition.getFileName() : null;
            valueStore.setSpecialValue(fileNameField, fileName == null ? null : StringValue.fromString(fileName));
            if (logger.isDebugEnabled()) {
                String text = fileName != null && fileName.length() != 0 ? fileName : "empty";
                logger.debug(new StringBuffer().append("File name is: ").append(text).toString());
            }
        }
        SpecialVarField fileAuthorField = specialFields.getSpecialField(SpecialVarType.fileAuthor);
        if (fileAuthorField != null) {
            String author = null;
            if (reportDefinition.hasFile()) {
                SummaryInfo summaryInfo = reportDefinition.getSummaryInfo();
                if (summaryInfo != null) {
                    author = summaryInfo.getAuthor();
                }
            }
            valueStore.setSpecialValue(fileAuthorField, author == null ? null : StringValue.fromString(author));
            if (logger.isDebugEnabled()) {
                String text = author != null && author.length() != 0 ? author : "empty";
                logger.debug(new StringBuffer().append("File author is: ").append(text).toString());
            }
        }
        SpecialVarField fileCreationDateField = specialFields.getSpecialField(SpecialVarType.fileCreationDate);
        if (fileCreationDateField != null) {
            DateTimeValue creation = null;
            if (reportDefinition.hasFile()) {
                SummaryInfo summaryInfo = reportDefinition.getSummaryInfo();
                if (summaryInfo != null) {
                    creation = summaryInfo.getCreationDateTime();
                }
            }
            valueStore.setSpecialValue(fileCreationDateField, creation == null ? null : creation.getDateValue());
            if (logger.isDebugEnabled()) {
                String text = creation == null ? "null" : creation.getDateValue().toString();
                logger.debug(new StringBuffer().append("File Creation Date is: ").append(text).toString());
            }
        }
        SpecialVarField pageNumberField = specialFields.getSpecialField(SpecialVarType.pageNumber);
        if (pageNumberField != null) {
            // Page number is fixed at 1 here, since no page is being printed while records are
            // prepared.
            valueStore.setSpecialValue(pageNumberField, NumberValue.one);
        }
        SpecialVarField userNameField = specialFields.getSpecialField(SpecialVarType.currentCeUserName);
        if (userNameField != null) {
            // The current-user fields get fixed values here: an empty name and time zone and a
            // zero id.
            valueStore.setSpecialValue(userNameField, StringValue.fromString(""));
            if (logger.isDebugEnabled()) {
                logger.debug("Current CE User Name is: Not Yet Implemented");
            }
        }
        SpecialVarField userIdField = specialFields.getSpecialField(SpecialVarType.currentCeUserId);
        if (userIdField != null) {
            valueStore.setSpecialValue(userIdField, NumberValue.zero);
            if (logger.isDebugEnabled()) {
                logger.debug("Current CE User ID is: Not Yet Implemented");
            }
        }
        SpecialVarField userTimeZoneField = specialFields.getSpecialField(SpecialVarType.currentCeUserTimeZone);
        if (userTimeZoneField != null) {
            valueStore.setSpecialValue(userTimeZoneField, StringValue.fromString(""));
            if (logger.isDebugEnabled()) {
                logger.debug("Current CE User Time Zone is: Not Yet Implemented");
            }
        }
        SpecialVarField printTimeZoneField = specialFields.getSpecialField(SpecialVarType.printTimeZone);
        if (printTimeZoneField != null) {
            String printTimeZone = reportDefinition.getPrintTimeZone();
            valueStore.setSpecialValue(printTimeZoneField, StringValue.fromString(printTimeZone));
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Print Time Zone is: ").append(printTimeZone).toString());
            }
        }
        SpecialVarField dataTimeZoneField = specialFields.getSpecialField(SpecialVarType.dataTimeZone);
        if (dataTimeZoneField != null) {
            valueStore.setSpecialValue(dataTimeZoneField, StringValue.fromString(dataTimeZone));
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Data Time Zone is: ").append(dataTimeZone).toString());
            }
        }
        SpecialVarField selectionLocaleField = specialFields.getSpecialField(SpecialVarType.selectionLocale);
        if (selectionLocaleField != null) {
            String selectionLocale = reportDefinition.getSelectionLocale();
            valueStore.setSpecialValue(selectionLocaleField, StringValue.fromString(selectionLocale));
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Selection Locale is: ").append(selectionLocale).toString());
            }
        }
    }

    /**
     * Records the time zone name together with the time so that the two saved values match.
     */
    void setDataDateTime(DateTimeValue dataDateTime) {
        this.dataDateTime = dataDateTime;
        dataTimeZone = TimeZoneHelper.getCurrentTimeZoneName();
    }

    /**
     * Builds a source over the report's fields and storage entry and then reads its saved state;
     * data-engine errors become ReportException.
     */
    static ChartGridSource loadDataSource(ITslvInputRecordArchive reader, EncryptionInfo encryptor, ReportDefinition reportDefinition,
            ReportFieldSet dataContext, DataSourceManager manager) throws ReportException, ArchiveException {
        try {
            ReportFieldCollection fieldCollection = reportDefinition.getFieldCollection();
            ChartGridSource dataSource = new ChartGridSource(fieldCollection, dataContext, manager,
                    reportDefinition.getStorageEntry());
            dataSource.loadDataSourceState(reader, encryptor, reportDefinition);
            return dataSource;
        } catch (DataEngineException e) {
            logger.error("Failed to load data source", e);
            throw new ReportException(e);
        }
    }

    /**
     * Writes the source's state: a small record with the alert flag, then a main record with
     * counts, data time, validity flags, stream ids, offsets and lengths and the data time zone,
     * then the data context, the saved rows (or the parent's context when shared), the first-pass
     * formula state, the controller's trailing data and a closing record. The field order must
     * match loadDataSourceState.
     */
    protected void saveDataSource(ITslvOutputRecordArchive writer, EncryptionInfo encryptor) throws ReportException {
        writer.startRecord(54, 1793, 1);
        writer.storeInt8u(1);
        writer.storeBoolean(isAlertSource());
        writer.endRecord();
        writer.startRecord(43, 2304, 4);
        super.saveDataSource(writer, encryptor);
        valueConverter.getFieldRecords().store(writer, valueConverter.getFieldOrder());
        writer.storeInt32(controller.getRecordCount());
        writer.storeInt16s(0);
        writer.storeInt32(this.dataDateTime.getDateValue().getCRDate());
        writer.storeInt32(this.dataDateTime.getTimeValue().getCRTime());
        writer.storeBoolean(savedRecordsValid);
        writer.storeBoolean(formulasValid);
        writer.storeBoolean(totallerValid);
        ReportDefinition reportDefinition = getReportDefinition().getReportDefinition();
        StreamManager streamManager = reportDefinition.getStreamManager();
        DirectoryEntry sourceEntry = getStorageEntry();
        DirectoryEntry targetEntry = reportDefinition.getStorageEntry();
        // A copy of the original stream info keeps the old location, so it can be released or, for
        // save-as-copy, restored afterwards.
        StreamInfo originalConstantRecordStream = new StreamInfo(constantRecordStream);
        // Constant values get a freshly allocated stream in the target storage only when there are
        // constant fields; otherwise the stored id stays as it was.
        if (!valueConverter.getFieldRecords().getConstantFields().isEmpty()) {
            int constantRecordStreamId = streamManager.allocateStreamId(originalConstantRecordStream, sourceEntry);
            constantRecordStream.setId(constantRecordStreamId);
            streamManager.registerStream(constantRecordStream, targetEntry);
        }
        if (originalConstantRecordStream.getId() != 0 && !reportDefinition.isSaveAsCopy()) {
            streamManager.releaseStream(originalConstantRecordStream, sourceEntry);
        }
        writer.storeInt32(constantRecordStream.getId());
        StreamInfo originalTotallerStream = new StreamInfo(totallerStream);
        CrystalAssert.check(totallerValid);
        if (totallerValid) {
            boolean hasStoredTotaller = totallerStream.getId() != 0;
            // When the target storage differs from the source, the totaller stream id is reset so
            // a new id is allocated in the target.
            boolean storageChanged = sourceEntry != targetEntry;
            CrystalAssert.check(storageChanged == true);
            if (storageChanged) {
                totallerStream.setId(0);
            }
            if (totallerStream.getId() == 0) {
                int totallerStreamId = streamManager.allocateStreamId(originalTotallerStream, sourceEntry);
                totallerStream.setId(totallerStreamId);
                streamManager.registerStream(totallerStream, targetEntry);
            }
            logger.info(new StringBuffer().append("TotallerStream ID = ").append(totallerStream.getId()).toString());
            writer.storeInt32(totallerStream.getId());
            int streamType = 2304;
            logger.info(new StringBuffer().append("TotallerStream Type = ").append(streamType).toString());
            writer.storeInt16s(streamType);
            // Offsets and lengths are measured from the output file's size before and after
            // writing; for example, 4096 bytes before and 6144 after gives offset 4096 and length
            // 2048.
            try {
                OutputStreamHolder output = streamManager.openOutputStream(totallerStream, targetEntry);
                int offset = totallerStream.getOffset();
                int length = totallerStream.getLength();
                if (storageChanged && hasStoredTotaller) {
                    // Copy the already stored totaller stream into the new storage.
                    offset = (int) output.getFile().length();
                    CrystalAssert.check(offset == totallerStream.getOffset());
                    StreamCodec.copyStream(originalTotallerStream, storageEntry, totallerStream, output.getFile());
                    length = (int) output.getFile().length() - offset;
                    CrystalAssert.check(length == totallerStream.getLength());
                    if (!reportDefinition.isSaveAsCopy()) {
                        streamManager.releaseStream(originalTotallerStream, sourceEntry);
                    }
                } else if (!hasStoredTotaller) {
                    StreamCodec.Options options = new StreamCodec.Options();
                    options.compressed = true;
                    options.encryption.enabled = true;
                    options.encryption.seed = reportDefinition.getEncryptionSeed();
                    options.encryption.key = TOTALLER_STREAM_KEY;
                    offset = (int) output.getFile().length();
                    TotallerFactory.store(totaller, getSaveContext(), options, output);
                    length = (int) output.getFile().length() - offset;
                }
                totallerStream.setOffset(offset);
                totallerStream.setLength(length);
            } catch (TotallerException e) {
                throw new ReportException(e);
            } catch (IOException e) {
                throw new ReportException(e);
            }
        } else {
            CrystalAssert.check(false, "Saving data but not summaries with report.");
        }
        writer.storeBoolean(sortingValid);
        writer.storeBoolean(firstPassFormulaState != null);
        int totallerOffset = totallerStream.getOffset();
        int totallerLength = totallerStream.getLength();
        writer.storeInt32(totallerOffset);
        writer.storeInt32(totallerLength);
        storeConstantRecord(constantRecordStream, targetEntry);
        int constantRecordOffset = constantRecordStream.getOffset();
        int constantRecordLength = constantRecordStream.getLength();
        writer.storeInt32(constantRecordOffset);
        writer.storeInt32(constantRecordLength);
        boolean hasRecurringExpressionTable = false;
        boolean hasGlobalVariableTable = false;
        // Both optional tables are written as absent; loadDataSourceState still reads them when a
        // file has them.
        writer.storeBoolean(hasRecurringExpressionTable);
        if (hasRecurringExpressionTable) {
            writer.storeInt32(0);
        }
        writer.storeBoolean(hasGlobalVariableTable);
        if (hasGlobalVariableTable) {
            writer.storeInt32(0);
        }
        writer.storeInt32(valueConverter.getFieldRecords().getRecordLength());
        writer.storeString(dataTimeZone);
        writer.endRecord();
        getDataContext().store(writer, getBaseReportDefinition().getFieldCollection());
        CrystalAssert.check(savedRecordsValid);
        // The source's own rows are written only when they are valid and not shared; a sharing
        // source writes its parent's data context so loading can find the root.
        if (savedRecordsValid && !sharesRootData()) {
            SavedDataFactory.store(SavedDataFactory.Format.current, controller, writer, reportDefinition);
        } else if (sharesRootData()) {
            CrystalAssert.check(parentObject != this);
            parentObject.getDataContext().store(writer, reportDefinition.getFieldCollection());
        }
        // The snapshot is written only with valid formulas, matching the hasFormulaState flag
        // written above.
        if (formulasValid && firstPassFormulaState != null) {
            firstPassFormulaState.save(writer, getBaseReportDefinition());
        }
        try {
            controller.store(reportDefinition, writer, storageEntry);
        } catch (SavedDataException e) {
            logger.error("Failed to store data source: failed to finish storing controller.");
            throw new ReportException(DataEngineResources.getFactory(), "FailedToCreateController", e);
        }
        writer.startRecord(47, 2304, 0);
        writer.endRecord();
        // A save-as-copy leaves this source pointing at its original streams; a normal save
        // commits the target storage.
        if (reportDefinition.isSaveAsCopy()) {
            constantRecordStream = originalConstantRecordStream;
            totallerStream = originalTotallerStream;
        } else {
            commitStorage(targetEntry);
        }
    }

    /**
     * Reads what saveDataSource wrote: validity flags, data time, stream locations, optional
     * layout data, the data context, the saved rows or root link, the formula snapshot and the
     * controller's trailing data, then loads constant values. The totaller itself is not read
     * here; it is only marked for loading by getTotaller.
     */
    protected void loadDataSourceState(ITslvInputRecordArchive reader, EncryptionInfo encryptor, ReportDefinition reportDefinition)
            throws ReportException {
        if (logger.isInfoEnabled()) {
            logger.info("Loading data source");
        }
        CrystalAssert.check(storageEntry == reportDefinition.getStorageEntry());
        RecordInfo header = reader.loadRecord(43, 2304, 2);
        super.loadDataSourceState(reader, encryptor, reportDefinition);
        // These values are read and not used; the number skipped depends on the record's schema
        // version.
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        reader.loadInt16s();
        if (header.schemaVersion == 1792) {
            CrystalAssert.check(false, "9.0 report should not have savedDataSchema0");
            reader.loadInt16s();
            reader.loadInt16s();
            reader.loadInt16s();
            reader.loadInt16s();
            reader.loadInt16s();
        } else {
            reader.loadInt32();
            reader.loadInt32();
            reader.loadInt32();
            reader.loadInt32();
            reader.loadInt32();
        }
        reader.loadInt32();
        reader.loadInt16s();
        setDataDateTime(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reader.loadInt32()),
                TimeValue.fromCRTime(reader.loadInt32())));
        savedRecordsValid = reader.loadBoolean();
        formulasValid = reader.loadBoolean();
        boolean totallerSaved = reader.loadBoolean();
        // A saved totaller is used only if the base class reports totallers as reusable.
        totallerValid = totallerSaved && totallerReusable;
        int constantRecordStreamId = reader.loadInt32();
        constantRecordStream.setId(constantRecordStreamId);
        // A stored id whose stream is absent from storage is treated as no stream, and its offset
        // and length are zeroed further on.
        boolean constantStreamMissing = isConstantRecordStreamMissing(constantRecordStreamId);
        if (constantStreamMissing) {
            constantRecordStream.setId(0);
        }
        reportDefinition.reserveStreamId(constantRecordStreamId);
        // The totaller id and type are present only when the save marked the totaller valid; the
        // id is reserved even when the totaller will not be used.
        if (totallerSaved) {
            int totallerStreamId = reader.loadInt32();
            int totallerStreamType = reader.loadInt16s();
            reportDefinition.reserveStreamId(totallerStreamId);
            if (totallerValid) {
                totallerNeedsLoading = true;
                totallerStream.setId(totallerStreamId);
                totallerStream.setType(totallerStreamType);
                // A stream type other than the one saveDataSource writes (2304) cannot be loaded,
                // so the totaller is rebuilt instead.
                if (totallerStreamType != 2304) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Previous version of totaller, need to invalidate.");
                    }
                    totallerValid = false;
                }
            }
        }
        sortingValid = reader.loadBoolean();
        boolean hasFormulaState = reader.loadBoolean();
        int totallerOffset = reader.loadInt32();
        int totallerLength = reader.loadInt32();
        totallerStream.setOffset(totallerOffset);
        totallerStream.setLength(totallerLength);
        int constantRecordOffset = reader.loadInt32();
        int constantRecordLength = reader.loadInt32();
        if (constantStreamMissing) {
            constantRecordOffset = 0;
            constantRecordLength = 0;
        }
        constantRecordStream.setOffset(constantRecordOffset);
        constantRecordStream.setLength(constantRecordLength);
        int[] recordLayout = null;
        // Older records may end here; the first optional table is skipped and the second gives the
        // record layout for constant values.
        if (reader.getNBytesLeftInRecord() > 0) {
            if (reader.loadBoolean()) {
                int skippedCount = reader.loadInt32();
                for (int i = 0; i < skippedCount; i++) {
                    reader.loadInt32();
                }
            }
            if (reader.loadBoolean()) {
                int layoutCount = reader.loadInt32();
                if (layoutCount > 0) {
                    recordLayout = new int[layoutCount];
                    for (int i = 0; i < layoutCount; i++) {
                        recordLayout[i] = reader.loadInt32();
                    }
                }
            }
        }
        FieldRecordCollection fieldRecords = valueConverter.getFieldRecords();
        int recordLength = fieldRecords.getRecordLength();
        // Without a stored length, the field records' own length is used.
        if (reader.getNBytesLeftInRecord() > 0) {
            recordLength = reader.loadInt32();
        }
        fieldRecords.setLayout(recordLayout, recordLength);
        dataTimeZone = "";
        if (reader.getNBytesLeftInRecord() > 0) {
            dataTimeZone = reader.loadString();
        }
        reader.skipRestOfRecord();
        setDataContext(ReportFieldSet.load(reader, getBaseReportDefinition().getFieldCollection()));
        // An unusable totaller is cleared now, which also cancels any pending load.
        if (!totallerValid) {
            invalidateTotaller();
        }
        CrystalAssert.check(savedRecordsValid, "The saved data should be valid on loading");
        ReportDefinition mainReportDefinition = getEngineSet().getMainReportDefinition();
        if (savedRecordsValid && !sharesRootData()) {
            try {
                // Only the current saved-data schema is accepted; any other version raises
                // InvalidSavedDataVersion.
                switch (header.schemaVersion) {
                    case 2304:
                        controller = SavedDataFactory.load(SavedDataFactory.Format.current, mainReportDefinition,
                                reader, encryptor, valueConverter, storageEntry);
                        savedRecordsValid = true;
                        controllerCreated = true;
                        break;
                    default:
                        logger.error("Failed to load data source: failed to load saved records.");
                        throw new ReportException(DataEngineResources.getFactory(), "InvalidSavedDataVersion");
                }
            } catch (SavedDataException e) {
                logger.error("Failed to load data source: failed to load saved records.");
                throw new ReportException(DataEngineResources.getFactory(), "FailedToCreateController", e);
            } catch (ArchiveException e) {
                logger.error("Failed to load data source: failed to load saved records.");
                throw new ReportException(DataEngineResources.getFactory(), "FailedToCreateController", e);
            }
        } else if (sharesRootData()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Can share saved records with root data source.");
            }
            ReportFieldSet rootDataContext = ReportFieldSet.load(reader, getBaseReportDefinition().getFieldCollection());
            try {
                setUpAlertDataSource(getEngineSet().findRootDataSource(rootDataContext));
            } catch (DataEngineException e) {
                logger.error("Failed to load data source: failed to find the root data source for sharing.");
                throw new ReportException(e);
            }
        }
        // The first-pass formula state is loaded and restored, so replayed rows start from it.
        if (formulasValid && hasFormulaState) {
            if (logger.isDebugEnabled()) {
                logger.debug("Has valid formulas and has first pass formula state.");
            }
            this.firstPassFormulaState = GlobalFormulaState.Snapshot.load(reader, getEngineSet().getMainReportDefinition());
            formulaState.restore(this.firstPassFormulaState);
            if (this.firstPassFormulaState == null) {}
        }
        try {
            // Assumes a controller exists at this point, either loaded above or created in the
            // constructor.
            controller.finishLoading(mainReportDefinition, reader);
        } catch (SavedDataException e) {
            logger.error("Failed to load data source: failed to finish loading controller.");
            throw new ReportException(DataEngineResources.getFactory(), "FailedToCreateController", e);
        } catch (ArchiveException e) {
            logger.error("Failed to load data source: failed to finish loading controller.");
            throw new ReportException(DataEngineResources.getFactory(), "FailedToCreateController", e);
        }
        reader.loadRecord(47, 2304, 2);
        reader.skipRestOfRecord();
        StreamManager streamManager = reportDefinition.getStreamManager();
        // The totaller stream is registered so that getTotaller can open it later.
        if (totallerStream.getId() != 0) {
            streamManager.registerStream(totallerStream, getStorageEntry());
        }
        try {
            loadConstantRecord(constantRecordStream, recordLength, recordLayout);
        } catch (IOException e) {
            logger.error("Failed to load data source: failed to load constant record.");
            throw new ReportException(DataEngineResources.getFactory(), "FailedToLoadConstantRecord", e);
        }
    }

    /**
     * Reads exactly bufferLength bytes of uncompressed, unencrypted data from the stream's offset
     * and unpacks them into the constant fields using the record layout; does nothing when there
     * are no constant fields.
     */
    private void loadConstantRecord(StreamInfo stream, int bufferLength, int[] recordLayout) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading constant record");
        }
        Collection constantFields = valueConverter.getFieldRecords().getConstantFields();
        if (!constantFields.isEmpty()) {
            ReportDefinition reportDefinition = getReportDefinition().getReportDefinition();
            CrystalAssert.check(reportDefinition != null);
            reportDefinition.getStreamManager().registerStream(stream, getStorageEntry());
            StreamCodec.Options options = new StreamCodec.Options();
            options.compressed = false;
            options.encryption.enabled = false;
            StreamReader reader = StreamCodec.openInputStream(reportDefinition.getStorageEntry(), stream.getName(),
                    stream.getOffset(), options);
            byte[] buffer = new byte[bufferLength];
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Reading constant formula data.  Constant formula buffer length is ")
                        .append(bufferLength).toString());
            }
            try {
                reader.readFully(buffer);
            } finally {
                reader.close();
            }
            valueStore.loadConstantValues(buffer, constantFields, recordLayout);
        }
    }

    /**
     * A zero id never counts as missing; a non-zero id is missing when storage has no entry by the
     * stream's name or the lookup throws.
     */
    private boolean isConstantRecordStreamMissing(int streamId) {
        boolean missing = false;
        if (streamId != 0) {
            try {
                if (storageEntry.getEntry(constantRecordStream.getName()) == null) {
                    missing = true;
                }
            } catch (FileNotFoundException e) {
                missing = true;
            }
        }
        if (missing && logger.isDebugEnabled()) {
            logger.debug("Found a constant record stream ID but there is no constant record stream in the report.");
        }
        return missing;
    }

    /**
     * Packs the constant values into a buffer of the record length and appends it uncompressed and
     * unencrypted, recording offset and length from the file size before and after.
     */
    private void storeConstantRecord(StreamInfo stream, DirectoryEntry entry) throws ReportException {
        if (logger.isDebugEnabled()) {
            logger.debug("Storing constant record");
        }
        FieldRecordCollection fieldRecords = valueConverter.getFieldRecords();
        Collection constantFields = fieldRecords.getConstantFields();
        if (!constantFields.isEmpty()) {
            OutputStreamHolder output = getEngineSet().getMainReportDefinition().getStreamManager()
                    .openOutputStream(stream, entry);
            CrystalAssert.check(getReportDefinition().getReportDefinition() != null);
            StreamCodec.Options options = new StreamCodec.Options();
            options.compressed = false;
            options.encryption.enabled = false;
            int bufferLength = fieldRecords.getRecordLength();
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("Writing constant formula data.  Constant formula buffer length is ")
                        .append(bufferLength).toString());
            }
            byte[] buffer = valueStore.storeConstantValues(bufferLength, constantFields);
            try {
                int offset = (int) output.getFile().length();
                StreamCodec.write(buffer, options, output.getFile());
                int length = (int) output.getFile().length() - offset;
                stream.setOffset(offset);
                stream.setLength(length);
            } catch (IOException e) {
                throw new ReportException(e);
            }
        }
    }

    /**
     * Fills the query with connection parameters, required fields, sort and grouping fields, a
     * range condition built from selection formulas, table links, database parameter values and
     * select-distinct. Returns false, leaving the query untouched, when there are no required
     * fields, so no rowset is opened.
     */
    boolean buildDatabaseQuery(GridSource source, QueryBuilder query) throws DataEngineException {
        if (logger.isDebugEnabled()) {
            logger.debug("Building database query");
        }
        try {
            List requiredFields = getRequiredFields();
            if (requiredFields.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to build database query: there is no required fields.");
                }
                return false;
            }
            query.setPartial(false);
            ReportFieldSet dataContext = source.getDataContext();
            if (dataContext != null) {
                // Connection-type link values are turned into connection parameters and set on the
                // data interface before any field is added to the query.
                ArrayList connectionParameters = new ConnectionParameterList();
                int linkFieldCount = dataContext.getLinkFieldCount();
                for (int i = 0; i < linkFieldCount; i++) {
                    ReportField linkField = dataContext.getLinkField(i);
                    CrystalAssert.check(linkField != null);
                    if (linkField.isLinked()) {
                        SubreportLink link = linkField.getLink();
                        CrystalAssert.check(link != null);
                        if (link.getParameterType() == ParameterType.connection) {
                            CrystalValue linkValue = linkField.getLinkValue();
                            ConnectionParameter connectionParameter = databaseInterface.createConnectionParameter(link, linkValue);
                            connectionParameters.add(connectionParameter);
                            if (logger.isDebugEnabled()) {
                                logger.debug(new StringBuffer().append("Connection parameter value for ").append(link)
                                        .append(" is ").append(connectionParameter.toString()).toString());
                            }
                        }
                    }
                }
                if (connectionParameters.size() > 0) {
                    databaseInterface.setConnectionParameters(connectionParameters);
                }
            }
            for (FieldDefinition field : (List<FieldDefinition>) requiredFields) {
                query.addRequiredField(field);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("Required field: ").append(field).toString());
                }
            }
            for (FlaggedReference sortField : (List<FlaggedReference>) valueConverter.getSortFields()) {
                boolean ascending = sortField.isAscending();
                FieldDefinition field = sortField.getField();
                query.addSortField(field, ascending);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("Sort field: ").append(field).append(", sort ascending: ")
                            .append(ascending).toString());
                }
            }
            for (FieldDefinition field : (List<FieldDefinition>) valueConverter.getGroupingFields()) {
                query.addGroupingField(field);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("Grouping field: ").append(field).toString());
                }
            }
            RangeCondition rangeInfo = buildRangeInfo();
            // A condition that cannot be turned into a range node is left off the query.
            if (rangeInfo != null) {
                RangeNode rangeNode = buildRangeQuery(rangeInfo);
                if (rangeNode != null) {
                    query.setRange(rangeNode);
                }
                if (logger.isDebugEnabled() && rangeNode != null) {
                    // Local formatter that walks the range tree for debug logging only.
                    class RangeInfoFormatter {
                        public String format(RangeNode node) {
                            String text;
                            try {
                                if (node.getNodeType() != RangeNodeType.field) {
                                    text = new StringBuffer().append("Range Info: the node type is ").append(node.getNodeType().getName())
                                            .append(".\n").toString();
                                    text = text + "The child nodes are: . \n";
                                    for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext();) {
                                        RangeNode child = (RangeNode) iterator.next();
                                        CrystalAssert.check(child != null);
                                        text = new StringBuffer().append(text).append(format(child)).toString();
                                    }
                                    return text;
                                }
                                text = new StringBuffer().append("Range Info: it is a field range.  The field is ")
                                        .append(node.getColumn().getName()).append(", the operator is ")
                                        .append(node.getOperator().getName()).append(", the value is ")
                                        .append(node.getValue()).append(".\n").toString();
                            } catch (QueryEngineException e) {
                                ChartGridSource.logger.error("Failed to fetch range info.", e);
                                text = "Failed to fetch range info.";
                            }
                            return text;
                        }
                    }
                    RangeInfoFormatter formatter = new RangeInfoFormatter();
                    logger.debug(formatter.format(rangeNode));
                }
            }
            List links = databaseInterface.getLinks();
            int linkCount = links.size();
            for (int i = 0; i < linkCount; i++) {
                ILink link = (ILink) links.get(i);
                CrystalAssert.check(link != null);
                query.addLink(link);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer().append("Link Info: the from field is ").append(link.getFromField().getFieldName())
                            .append(", the to field is ").append(link.getToField()).append(", the link operator is ")
                            .append(link.getLinkOperator().getName()).append(", the join type is ")
                            .append(link.getJoinType().getName()).toString());
                }
            }
            // Database-type link values are set as query parameter values after the links are
            // added.
            if (dataContext != null) {
                int linkFieldCount = dataContext.getLinkFieldCount();
                for (int i = 0; i < linkFieldCount; i++) {
                    ReportField linkField = dataContext.getLinkField(i);
                    CrystalAssert.check(linkField != null);
                    if (linkField.isLinked()) {
                        SubreportLink link = linkField.getLink();
                        CrystalAssert.check(link != null);
                        if (link.getParameterType() == ParameterType.database) {
                            CrystalValue linkValue = linkField.getLinkValue();
                            query.setParameterValue(link, linkValue);
                            if (logger.isDebugEnabled()) {
                                logger.debug(new StringBuffer().append("Database parameter value for ").append(link)
                                        .append(" is ").append(linkValue.toString()).toString());
                            }
                        }
                    }
                }
            }
            // Select-distinct is requested only when the option is set and the data interface
            // supports it.
            if (getReportDefinition().getOptions().isSelectDistinct()
                    && databaseInterface.supports(Capability.selectDistinct, true)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Select distinct records is true");
                }
                query.setSelectDistinct(true);
            }
            return true;
        } catch (DataInterfaceException e) {
            logger.error("Failed to build database query: data interface error", e);
            throw new DataEngineException(e);
        } catch (QueryEngineException e) {
            logger.error("Failed to build database query: query engine error", e);
            throw new DataEngineException(e);
        }
    }

    /**
     * Combines range conditions from the record selection, saved-data selection and each group's
     * selection formula; only fields in the required list count as database fields. Returns null
     * when range info is disabled or no formula gives a condition.
     */
    private RangeCondition buildRangeInfo() {
        if (logger.isDebugEnabled()) {
            logger.debug("Building range info");
        }
        RangeCondition result = null;
        DataSourceFormulaContext context = new DataSourceFormulaContext(getBaseReportDefinition()) {
            protected GridSource getDataSource() {
                return ChartGridSource.this;
            }
        };
        RangeFieldFilter fieldFilter = new RangeFieldFilter() {
            public boolean isDatabaseField(OperandField field) {
                return getRequiredFields().contains(field);
            }
        };
        if (getReportDefinition().isRangeInfoEnabled()) {
            FormatProperty recordSelectionFormula = getReportDefinition().getRecordSelectionFormula();
            if (recordSelectionFormula != null) {
                result = RangeCondition.Combiner.combine(result,
                        recordSelectionFormula.buildRangeCondition(context, true, fieldFilter));
            }
            FormatProperty savedDataSelectionFormula = getReportDefinition().getSavedDataSelectionFormula();
            if (savedDataSelectionFormula != null) {
                result = RangeCondition.Combiner.combine(result,
                        savedDataSelectionFormula.buildRangeCondition(context, true, fieldFilter));
            }
            for (int i = 0; i < valueConverter.getGroupCount(); i++) {
                FormatProperty groupFormula = valueConverter.getGroup(i).getGroupSettings().getSelectionFormula();
                if (groupFormula != null) {
                    result = RangeCondition.Combiner.combine(result,
                            groupFormula.buildRangeCondition(context, true, fieldFilter));
                }
            }
            return result;
        }
        return result;
    }

    /**
     * The data time is stale when the rows are about to be read afresh: nothing valid is stored,
     * nothing is shared, and there is no previous controller to reread.
     */
    private boolean isDataDateTimeStale() {
        return !savedRecordsValid && !sharesRootData() && lastController == null;
    }

    public boolean isDataDateTimeValid() {
        return !isDataDateTimeStale();
    }

    public void addListener(RecordCountListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RecordCountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener is called in the set's order with saved, read and total counts and whether the
     * rows come from the previous controller.
     */
    private void notifyListeners(int savedCount, int readCount, int totalCount, boolean fromLastController) {
        for (RecordCountListener listener : (Set<RecordCountListener>) listeners) {
            listener.recordCountChanged(savedCount, readCount, totalCount, fromLastController);
        }
    }

    /**
     * Notifies when nothing has been notified yet, when the counter has moved more than 500 past
     * the last notification, or when it has gone backwards; for example, 1501 after 1000 notifies,
     * and 1500 does not.
     */
    private boolean shouldNotify() {
        return notifyCount < lastNotifiedCount || notifyCount - lastNotifiedCount > 500 || lastNotifiedCount == 0;
    }

    /**
     * Turns a range condition into a query-engine range node; returns null when any needed part
     * cannot be expressed, and an and node simply leaves out children that cannot be expressed.
     */
    public RangeNode buildRangeQuery(RangeCondition condition) throws DataInterfaceException, QueryEngineException {
        // Unwrapping twice strips up to two levels of parentheses.
        RangeCondition unwrapped = unwrap(condition);
        CrystalAssert.check(unwrapped != null);
        RangeCondition node = unwrap(unwrapped);
        ISession session = databaseInterface.getSession();
        CrystalAssert.check(session != null, "Query Engine session should not be null");
        RangeNode rangeNode = session.createRangeNode();
        CrystalAssert.check(rangeNode != null);
        RangeCondition.Operator operator = node.getOperator();
        // A unary condition on a field becomes "field = false" for not or "field is null"; not
        // over another condition becomes a not node around the translated operand; anything else
        // gives null.
        if (node instanceof RangeCondition.UnaryCondition) {
            RangeCondition operand = unwrap(((RangeCondition.UnaryCondition) node).getOperand());
            if (operand instanceof RangeCondition.FieldCondition) {
                rangeNode.setNodeType(RangeNodeType.field);
                OperandField field = ((RangeCondition.FieldCondition) operand).getField();
                if (!(field instanceof FieldDefinition)) {
                    return null;
                }
                FieldDefinition fieldDefinition = (FieldDefinition) field;
                CrystalAssert.check(fieldDefinition != null);
                rangeNode.setColumn(databaseInterface.getColumn(fieldDefinition));
                if (operator == RangeCondition.Operator.not) {
                    rangeNode.setOperator(RangeOperator.equal);
                    rangeNode.setValue(BooleanValue.FALSE);
                } else {
                    if (operator != RangeCondition.Operator.isNull) {
                        return null;
                    }
                    rangeNode.setOperator(RangeOperator.isNull);
                    rangeNode.setValue(null);
                }
            } else {
                if (operator != RangeCondition.Operator.not) {
                    return null;
                }
                rangeNode.setNodeType(RangeNodeType.not);
                ArrayList children = rangeNode.getChildren();
                CrystalAssert.check(children != null);
                RangeNode child = buildRangeQuery(operand);
                if (child == null) {
                    return null;
                }
                children.add(child);
            }
        } else if (node instanceof RangeCondition.BinaryCondition) {
            rangeNode.setNodeType(RangeNodeType.field);
            RangeCondition.BinaryCondition binary = (RangeCondition.BinaryCondition) node;
            RangeCondition left = unwrap(binary.getLeft());
            RangeCondition right = unwrap(binary.getRight());
            // Only field-versus-constant and field-versus-field comparisons are accepted; the left
            // side must be a field.
            if ((!(left instanceof RangeCondition.FieldCondition)
                    || !(right instanceof RangeCondition.ConstantCondition))
                    && (!(left instanceof RangeCondition.FieldCondition)
                    || !(right instanceof RangeCondition.FieldCondition))) {
                return null;
            }
            OperandField field = ((RangeCondition.FieldCondition) left).getField();
            if (!(field instanceof FieldDefinition)) {
                return null;
            }
            FieldDefinition fieldDefinition = (FieldDefinition) field;
            CrystalAssert.check(fieldDefinition != null);
            DatabaseColumn column = databaseInterface.getColumn(fieldDefinition);
            rangeNode.setColumn(column);
            boolean dateTimeColumnForDateField = column.getValueType() == ValueType.dateTime
                    && fieldDefinition.getValueType() == ValueType.date;
            RangeOperator rangeOperator = null;
            // Operator codes 3 to 10 map to range operators; any other code leaves the operator
            // null.
            switch (operator.getCode()) {
                case 3:
                    rangeOperator = RangeOperator.equal;
                    break;
                case 4:
                    rangeOperator = RangeOperator.notEqual;
                    break;
                case 5:
                    rangeOperator = RangeOperator.lessThan;
                    break;
                case 6:
                    rangeOperator = RangeOperator.notGreaterThan;
                    break;
                case 7:
                    rangeOperator = RangeOperator.greaterThan;
                    break;
                case 8:
                    rangeOperator = RangeOperator.notLessThan;
                    break;
                case 9:
                    rangeOperator = RangeOperator.like;
                    break;
                case 10:
                    rangeOperator = RangeOperator.startingWith;
                    break;
                default:
                    break;
            }
            rangeNode.setOperator(rangeOperator);
            // A field on the right becomes a column reference value, so the comparison is between
            // two columns.
            if (right instanceof RangeCondition.ConstantCondition) {
                rangeNode.setValue(((RangeCondition.ConstantCondition) right).getValue());
            } else {
                OperandField rightField = ((RangeCondition.FieldCondition) right).getField();
                if (!(rightField instanceof FieldDefinition)) {
                    return null;
                }
                FieldDefinition rightDefinition = (FieldDefinition) rightField;
                CrystalAssert.check(rightDefinition != null);
                rangeNode.setValue(ColumnReferenceValue.of(databaseInterface.getColumn(rightDefinition)));
            }
        } else {
            if (node instanceof RangeCondition.MultiCondition) {
                if (operator == RangeCondition.Operator.and) {
                    rangeNode.setNodeType(RangeNodeType.and);
                } else {
                    if (operator != RangeCondition.Operator.or) {
                        CrystalAssert.check(false);
                        throw new IllegalStateException();
                    }
                    rangeNode.setNodeType(RangeNodeType.or);
                }
                ArrayList children = rangeNode.getChildren();
                CrystalAssert.check(children != null);
                RangeCondition.MultiCondition multi = (RangeCondition.MultiCondition) node;
                int count = multi.getCount();
                for (int i = 0; i < count; i++) {
                    RangeNode child = buildRangeQuery(multi.get(i));
                    if (child == null) {
                        // A condition that cannot be pushed may only be dropped from a conjunction.
                        if (operator != RangeCondition.Operator.and) {
                            return null;
                        }
                    } else {
                        children.add(child);
                    }
                }
                return rangeNode;
            }
            // A lone constant cannot be expressed; a lone field becomes "field = true".
            if (!(node instanceof RangeCondition.FieldCondition)) {
                if (node instanceof RangeCondition.ConstantCondition) {
                    return null;
                }
                CrystalAssert.check(false);
                throw new IllegalStateException();
            }
            OperandField field = ((RangeCondition.FieldCondition) node).getField();
            if (field == null) {
                CrystalAssert.check(false);
                return null;
            }
            if (!(field instanceof FieldDefinition)) {
                CrystalAssert.check(false);
                return null;
            }
            FieldDefinition fieldDefinition = (FieldDefinition) field;
            DatabaseColumn column = databaseInterface.getColumn(fieldDefinition);
            if (column == null) {
                CrystalAssert.check(false);
                return null;
            }
            rangeNode.setNodeType(RangeNodeType.field);
            rangeNode.setOperator(RangeOperator.equal);
            rangeNode.setColumn(column);
            rangeNode.setValue(BooleanValue.TRUE);
        }
        return rangeNode;
    }

    /**
     * Strips one level of parentheses; null stays null.
     */
    private static RangeCondition unwrap(RangeCondition condition) {
        if (condition == null) {
            return null;
        }
        if (condition.getOperator() == RangeCondition.Operator.parentheses) {
            condition = ((RangeCondition.UnaryCondition) condition).getOperand();
        }
        return condition;
    }

    /**
     * For a cross-tab based on the report totaller, the grid comes from that totaller; if that
     * gives nothing, the cross-tab manager builds a grid for the subreport.
     */
    protected Grid createTotallerForSubreport(int recordNumber, CrossTabObject crossTab, RecordFormulaContext context,
            SubreportGrid subreportGrid) throws ChangeException {
        Grid grid = null;
        if (crossTab.isBasedOnReportTotaller()) {
            if (getTotaller() == null) {
                return null;
            }
            try {
                grid = getTotaller().createCrossTabGrid(crossTab.getGroupLevel(), recordNumber, crossTab);
            } catch (TotallerException e) {
                throw new ChangeException(e);
            }
        }
        if (grid != null) {
            return grid;
        }
        CrossTabManager crossTabManager = getEngineSet().getCrossTabManager();
        try {
            return crossTabManager.createGridForSubreport(context, recordNumber, crossTab, subreportGrid);
        } catch (DataEngineException e) {
            throw new ChangeException(e);
        }
    }

    /**
     * A row is kept only when every group's settings accept it; with no groups every row is kept.
     */
    boolean filterUnspecifiedValues(PrintRecord record) throws ChangeException {
        for (int i = 0; i < valueConverter.getGroupCount(); i++) {
            if (!valueConverter.getGroup(i).getGroupSettings().acceptsRecord(record)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a temporary totaller over the cross-tab's group definition, feeds it every totals
     * entry from the subreport grid's iterator, finishes it and returns its whole grid; returns
     * null when there is no report totaller.
     */
    protected Grid createTotallerForTemporaryRecords(int recordNumber, CrossTabObject crossTab,
            SubreportGrid subreportGrid) throws DataEngineException {
        if (getTotaller() == null) {
            return null;
        }
        try {
            TotalsIterator iterator = subreportGrid.getTotalsIterator(crossTab, recordNumber);
            Totaller reportTotaller = getTotaller();
            Totaller temporaryTotaller = TotallerFactory.createForCrossTab(
                    GroupTree.createDefinition(crossTab, getReportDefinition(), reportTotaller.getOptions()), reportTotaller);
            while (iterator.next()) {
                temporaryTotaller.addTotals(iterator);
            }
            temporaryTotaller.finish();
            return temporaryTotaller.createGrid(-1, -1, null);
        } catch (TotallerException e) {
            throw new DataEngineException(e);
        }
    }

    /**
     * When a usable totaller exists, rows are not presorted and the controller is not random
     * access, the last stored row is fetched by number; an empty controller fetches nothing.
     */
    void ensureLastRecordLoaded() throws ChangeException {
        if (hasTotaller() && !presorted && !getController().isRandomAccess()) {
            PrintRecord record = null;
            int recordCount = getController().getRecordCount();
            if (recordCount != 0) {
                getRecordValue(record, recordCount - 1);
            }
        }
    }

    /**
     * Frees the controller's resources but keeps the reference.
     */
    void releaseController() {
        if (controller != null) {
            controller.dispose();
        }
    }

    /**
     * Formula context over the value list of the row being read in the first pass; the two
     * null-conversion options are read from the report once, when the context is created.
     */
    private class RecurringValueContext extends RecurringFormulaContext implements FormulaFieldContext {
        private GridSource dataSource;
        private List recurringValues;
        private final boolean convertNullDatabaseFieldsToDefault = ChartGridSource.this.getReportDefinition().getOptions()
                .isConvertNullDatabaseFieldsToDefault();
        private final boolean convertNullFieldsToDefault = ChartGridSource.this.getReportDefinition().getOptions()
                .isConvertNullFieldsToDefault();

        private RecurringValueContext(GridSource dataSource, List recurringValues) {
            this.dataSource = dataSource;
            this.recurringValues = recurringValues;
        }

        public void reset(GridSource dataSource, List recurringValues) {
            this.dataSource = dataSource;
            this.recurringValues = recurringValues;
        }

        /**
         * Recurring fields are looked up by position in the row's values; constant fields come
         * from the data source; on-demand formulas are evaluated in this context; anything else
         * raises ChangeException.
         */
        public CrystalValue getRecurringValue(FieldDefinition field) throws ChangeException {
            if (field == null) {
                return null;
            }
            if (dataSource.getEvaluationTime(field) == EvaluationType.RECURRING) {
                Integer indexHolder = (Integer) ChartGridSource.this.getAllFieldIndexMap().get(field);
                if (indexHolder == null) {
                    CrystalAssert.check(false,
                            new StringBuffer().append("Could not find the field ").append(field.getName())
                            .append(" in recurring field map").toString());
                    return null;
                }
                // The position comes from getAllFieldIndexMap, so it follows the getAllFields
                // order used to fill the row.
                int index = indexHolder;
                if (index >= 0 && index < recurringValues.size()) {
                    CrystalValue value = (CrystalValue) recurringValues.get(index);
                    // A null is replaced by the type's default when the matching option is on: the
                    // database option for database and SQL expression fields, the general option
                    // for everything else.
                    if (value == null) {
                        if (!(field instanceof DatabaseFieldDefinition) && !(field instanceof SQLExpressionFieldDefinition)) {
                            if (convertNullFieldsToDefault) {
                                value = CrystalValue.getDefault(field.getValueType());
                            }
                        } else if (convertNullDatabaseFieldsToDefault) {
                            value = CrystalValue.getDefault(field.getValueType());
                        }
                    }
                    return value;
                }
                CrystalAssert.check(false,
                        new StringBuffer().append("Could not find value for the field ").append(field.getName()).toString());
                return null;
            }
            if (field.getEvaluationTime() == EvaluationType.CONSTANT) {
                return ChartGridSource.this.getValue(field);
            }
            if (field instanceof FormatProperty) {
                FormatProperty formula = (FormatProperty) field;
                if (formula.isOnDemand()) {
                    try {
                        CrystalValue value = formula.evaluate(this);
                        if (value == null && convertNullFieldsToDefault) {
                            value = CrystalValue.getDefault(field.getValueType());
                        }
                        return value;
                    } catch (FormulaException e) {
                        throw new ChangeException(e);
                    }
                }
                CrystalAssert.check(false, "Value of not on-demand formula should already be set");
                return null;
            }
            throw new ChangeException(DataEngineResources.getFactory(), "WorkingRecordOnlyContainsRecurringValues");
        }

        /**
         * Summaries do not exist while rows are being read.
         */
        public CrystalValue getSummaryValue(SummaryReference summary) {
            CrystalAssert.check(false);
            return null;
        }

        public FormulaState getGlobalFormulaState() {
            return dataSource.getFormulaState();
        }

        public DateTimeValue getDateTime() {
            return dataSource.getBaseReportDefinition().getPrintDateTime();
        }

        /**
         * No neighbouring rows are known while a row is being read, so previous and next values
         * are null.
         */
        public FormulaValue getPreviousFieldValue(OperandField field) throws FieldValueException {
            return null;
        }

        public FormulaValue getNextFieldValue(OperandField field) throws FieldValueException {
            return null;
        }

        /**
         * Only field definitions with a known value type can be resolved; the value comes from
         * getRecurringValue and its ChangeException is rethrown as FieldValueException.
         */
        public FormulaValue getCurValue(OperandField field) throws FieldValueException {
            if (!(field instanceof FieldDefinition)) {
                CrystalAssert.check(false,
                        new StringBuffer().append("The operand field with name of ").append(field.getFormulaForm())
                        .append(" is not an instance of FieldDefinition.").toString());
                return null;
            }
            if (field.getFormulaValueType() == FormulaValueType.unknown) {
                CrystalAssert.check(false,
                        new StringBuffer().append("The formula value type of the operand field ")
                        .append(field.getFormulaForm()).append(" is unknown.").toString());
                return null;
            }
            try {
                return (FormulaValue) getRecurringValue((FieldDefinition) field);
            } catch (ChangeException e) {
                throw new FieldValueException(e);
            }
        }
    }
}
