/*
 * Reads a report's records from a database rowset, a previous record controller, generated dummy
 * values or an external record provider. Each record is filtered through record selection, alert
 * and group formulas, added to a RecordController, and summed into a Totaller. Printing code asks
 * getRecurringRecord for records by number; it translates them through the totaller, applies group
 * selection and, in lazy mode, reads further batches on demand. Five flags (saved records,
 * totaller, sort, formulas, filter) must all hold for the saved data to be valid;
 * handleReportChanges clears some of them and rebuilds the controller, and doFirstPass with
 * regenerateSavedRecords reads until they hold again. writeDataSource and readDataSource store and
 * restore this state in a fixed field order, keeping the totaller and constant formula values in
 * separate streams; getTotaller loads the totaller only when first needed.
 */
package com.jalrolor.reports.analysis;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.core.EngineException;
import com.jalrolor.reports.core.EvaluationTime;
import com.jalrolor.reports.core.SaveLoadException;
import com.jalrolor.reports.core.SummaryInfo;
import com.jalrolor.reports.core.archive.ArchiveException;
import com.jalrolor.reports.core.archive.ArchiveReader;
import com.jalrolor.reports.core.archive.ArchiveWriter;
import com.jalrolor.reports.core.archive.VersionStamp;
import com.jalrolor.reports.core.collections.ColumnSelection;
import com.jalrolor.reports.core.diagnostics.Assert;
import com.jalrolor.reports.core.progress.ProgressIndicator;
import com.jalrolor.reports.core.storage.StorageManager;
import com.jalrolor.reports.core.streams.MemoryManager;
import com.jalrolor.reports.core.streams.PersistentInputStream;
import com.jalrolor.reports.core.streams.SpillPolicy;
import com.jalrolor.reports.core.streams.StreamFileManager;
import com.jalrolor.reports.core.streams.StreamOutput;
import com.jalrolor.reports.core.streams.StreamRecord;
import com.jalrolor.reports.core.streams.StreamSizes;
import com.jalrolor.reports.core.streams.Streams;
import com.jalrolor.reports.crosstab.Alert;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.ConditionFormula;
import com.jalrolor.reports.crosstab.ConditionalSortOrders;
import com.jalrolor.reports.crosstab.CrossTabObject;
import com.jalrolor.reports.crosstab.DataHandler;
import com.jalrolor.reports.crosstab.DatabaseFieldDef;
import com.jalrolor.reports.crosstab.DateTimeHint;
import com.jalrolor.reports.crosstab.DateTimeStrings;
import com.jalrolor.reports.crosstab.ExternalRecordProvider;
import com.jalrolor.reports.crosstab.FieldValueException;
import com.jalrolor.reports.crosstab.FieldValueHandler;
import com.jalrolor.reports.crosstab.FormulaFieldDef;
import com.jalrolor.reports.crosstab.GridFieldDef;
import com.jalrolor.reports.crosstab.GridInfo;
import com.jalrolor.reports.crosstab.GroupNameField;
import com.jalrolor.reports.crosstab.KeyField;
import com.jalrolor.reports.crosstab.ParameterField;
import com.jalrolor.reports.crosstab.ParameterFieldDef;
import com.jalrolor.reports.crosstab.ParameterFieldProvider;
import com.jalrolor.reports.crosstab.ParameterKind;
import com.jalrolor.reports.crosstab.ParameterValues2;
import com.jalrolor.reports.crosstab.RecordContextBase;
import com.jalrolor.reports.crosstab.RecordNumberFields;
import com.jalrolor.reports.crosstab.RecordValueProvider;
import com.jalrolor.reports.crosstab.RecordValues;
import com.jalrolor.reports.crosstab.ReportDefinition;
import com.jalrolor.reports.crosstab.ReportProperties;
import com.jalrolor.reports.crosstab.SortField;
import com.jalrolor.reports.crosstab.SortFlags;
import com.jalrolor.reports.crosstab.SpecialVarField;
import com.jalrolor.reports.crosstab.SpecialVarFieldCollection;
import com.jalrolor.reports.crosstab.SpecialVarKind;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.TopNInfo;
import com.jalrolor.reports.crosstab.database.DataInterface;
import com.jalrolor.reports.crosstab.database.DataInterfaceException;
import com.jalrolor.reports.crosstab.database.DatabaseQuery;
import com.jalrolor.reports.crosstab.database.Rowset;
import com.jalrolor.reports.crosstab.database.RowsetException;
import com.jalrolor.reports.crosstab.fields.summary.SummaryFieldDef;
import com.jalrolor.reports.formula.EvaluationContext;
import com.jalrolor.reports.formula.FieldFetchException;
import com.jalrolor.reports.formula.Formula;
import com.jalrolor.reports.formula.FormulaException;
import com.jalrolor.reports.formula.FormulaStateHolder;
import com.jalrolor.reports.formula.FormulaValueCache;
import com.jalrolor.reports.formula.RangeExpression;
import com.jalrolor.reports.formula.SummaryResult;
import com.jalrolor.reports.queryengine.Capabilities;
import com.jalrolor.reports.queryengine.Capability;
import com.jalrolor.reports.queryengine.ColumnValue;
import com.jalrolor.reports.queryengine.Operator;
import com.jalrolor.reports.queryengine.ParameterItem;
import com.jalrolor.reports.queryengine.QueryEngineException2;
import com.jalrolor.reports.queryengine.RangeNode;
import com.jalrolor.reports.queryengine.RangeNodeType;
import com.jalrolor.reports.queryengine.ResultColumn;
import com.jalrolor.reports.queryengine.RowsetColumn;
import com.jalrolor.reports.queryengine.TableLink;
import com.jalrolor.reports.queryengine.collections.ColumnList;
import com.jalrolor.reports.savedrecords.ControllerException;
import com.jalrolor.reports.savedrecords.RecordController;
import com.jalrolor.reports.savedrecords.RecordControllers;
import com.jalrolor.reports.savedrecords.ReportChanges;
import com.jalrolor.reports.savedrecords.layout.SavedDataLayout;
import com.jalrolor.reports.totaller.FieldDescriptor;
import com.jalrolor.reports.totaller.GridDataProvider;
import com.jalrolor.reports.totaller.GroupNameProvider;
import com.jalrolor.reports.totaller.ResultFieldDefs;
import com.jalrolor.reports.totaller.TotalledValue;
import com.jalrolor.reports.totaller.Totaller;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerHost;
import com.jalrolor.reports.totaller.TotallerNode;
import com.jalrolor.reports.totaller.definition.DefinitionBuilder;
import com.jalrolor.reports.totaller.store.Totallers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Data source that reads the records of a report, applies the record and group selection
 * and maintains the saved records and the totaller.
 */
class ReportDataSource extends DataSource implements TotallerHost, GroupNameProvider, GridDataProvider {
    // Key used to encrypt the saved totaller stream.
    private static final byte[] cipherKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Format version numbers
    private static final int VERSION_1280 = 1280;
    /**
     * The version constants feed the archive record headers: VERSION_1793_A heads the leading
     * record written by writeDataSource, and VERSION_2304_B heads the main record and the closing
     * record in both writeDataSource and readDataSource.
     */
    private static final int VERSION_1281 = 1281;
    private static final int VERSION_2304_A = 2304;
    private static final int VERSION_2304_B = 2304;
    private static final int VERSION_1793_A = 1793;
    private static final int VERSION_1794 = 1794;
    private static final int VERSION_1795 = 1795;
    private static final int VERSION_2304_C = 2304;
    private static final int VERSION_2304_D = 2304;
    private static final int VERSION_1793_B = 1793;

    // Version for Totaller format
    static final int TOTALLER_VERSION = 2304;

    /**
     * General logger; debug and info messages below are built only after a level check, so their
     * string concatenation is skipped when those levels are off.
     */
    private static final Logger LOG = Logger.getLogger("com.jalrolor.reports.E.N");
    /**
     * Separate logger used by the external record provider paths to trace meta info, batches and
     * the value of each field read.
     */
    private static final Logger DATA_SOURCE_LOG = Logger.getLogger(
        "reportloadingsaving.com.jalrolor.reports.dataengine.DataSource");

    /**
     * In lazy mode getRecurringRecord reads this many records past the requested one. A request
     * for record 250 passes a stop record of 350, and regenerateRecords keeps reading until the
     * controller's read count passes 350.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * Sentinel meaning no stop record; getRecurringRecord waits for the totaller to collect up to
     * the stop record only when the chosen stop number differs from this value.
     */
    private static final int NO_LIMIT = 65535;
    /**
     * readDatabaseRecord tests recordCount < 10 before incrementing it, so dummy mode yields
     * exactly ten records, numbered 0 to 9, before reporting the end.
     */
    private static final int DUMMY_RECORD_COUNT = 10;
    /**
     * Name of the system property read once in the static initializer; when it is true,
     * invalidateController and invalidateTotaller report to the current stream tracker.
     */
    private final static String DEBUG_PROPERTY = "CrystalDebugging";
    private static boolean debugEnabled;

    /**
     * Taken from the provider in the constructor; when it is null, regenerateSavedRecords marks
     * sort and formulas invalid and returns without reading anything.
     */
    private final DataInterface dataInterface;
    /**
     * Holds the values of constant formulas and special variable fields keyed by field;
     * refreshFormulaValues clears it on a full refresh, and the constant part is saved to and
     * loaded from the constant records stream.
     */
    private final FormulaValues formulaValues = new FormulaValues();

    /**
     * controller collects the records of the current pass. previousController keeps the last
     * complete set: readDatabaseRecord re-reads records from it, canKeepRecord reuses its keep
     * decisions, and deleteLastSavedRecords releases it once reading ends.
     */
    private RecordController controller = null, previousController = null;

    /**
     * Live formula state shared by all evaluators through getFormulaState; it is reset with
     * restore(null) when formulas are invalidated or fully refreshed.
     */
    private FormulaState formulaState = new FormulaState();
    /**
     * Snapshot taken once at the end of the first pass; restoreFormulaState and a null
     * setFormulaState argument return to it, and writeDataSource stores it when it holds any
     * values.
     */
    private FormulaState.Snapshot firstPassFormulas;

    /**
     * Built by createTotaller, loaded lazily by getTotaller, or built from an external provider;
     * it is null after invalidateTotaller until getTotaller or createController replaces it.
     */
    private Totaller totaller = null;
    /**
     * Both names are used as storage entry names: the totaller and constant streams are opened by
     * name, and hasMissingConstantStream looks the constant stream up by name.
     */
    private static final String TOTALLER_STREAM_NAME = "TotallerStream";
    private static final String CONSTANT_STREAM_NAME = "ConstantRecordsStream";
    /**
     * An id of 0 means the stream has not been stored; the offset and length give where this data
     * source's bytes lie in the shared stream file.
     */
    private StreamRecord totallerStream = new StreamRecord();
    private StreamRecord constantRecordsStream = new StreamRecord();

    /**
     * beginFirstPass sets this to true, after which getRecurringRecord reads and totals every
     * record before serving any; when it is false, records are read in batches as higher record
     * numbers are requested.
     */
    private boolean twoPassNeeded = false;
    /**
     * True when records arrive already in the required sort order; decided by determinePresorted
     * or the external meta info, passed to the controller and totaller, and it suppresses
     * flushTotallerNode.
     */
    private boolean presorted = false;
    /**
     * When true, the lazy branch of getRecurringRecord reads another batch even when the requested
     * record lies inside the range already read.
     */
    private boolean twoPassForced = false;
    /**
     * Set once every record has been read, and also by cleanupAfterError so that reading loops
     * stop after a failure.
     */
    private boolean firstPassFinished = false;
    /**
     * Starts true, so nothing is read until handleReportChanges clears it before a new pass;
     * readers set it again at the end of the data, on cancel, or when the stop count is reached.
     */
    private boolean noMoreRecords = true;
    /**
     * Lets handleReportChanges return at once when no change is pending and the saved data is
     * valid; cleanupAfterError and invalidateDataSource clear it to force a full analysis next
     * time.
     */
    private boolean changesHandled = false;

    /**
     * True once a pass has read every record into the controller, or when a loaded archive says
     * so.
     */
    private boolean hasValidSavedRecords = false;
    /**
     * True once the totaller holds finished totals for all records; readDataSource keeps it only
     * when summaries were saved and the stored totaller version matches.
     */
    private boolean totallerValid = false;
    /**
     * Cleared when the sort order changes; set again when a pass completes.
     */
    private boolean sortValid = false;
    /**
     * Cleared when formulas change or the controller is invalidated; while it is false, recurring
     * formulas are evaluated for each record read instead of being copied from the previous
     * controller.
     */
    private boolean formulasValid = false;
    /**
     * Starts true; setUpAlertDataSource and specified value changes clear it so the shared records
     * are filtered again.
     */
    private boolean filterValid = true;

    /**
     * A flag set from outside that handleReportChanges folds into its refilter decision and then
     * clears.
     */
    private boolean recordSelectionChanged = false;

    /**
     * Number of records read in the current pass, including rejected ones; it indexes the record
     * fetched from previousController and is reset whenever a new controller is made.
     */
    private int recordCount = 0;

    /**
     * Set by readDataSource when a valid totaller was saved; getTotaller then loads it from the
     * totaller stream on first use instead of at load time.
     */
    private boolean totallerNeedsLoad = false;

    /**
     * Set when a controller is created or loaded, and copied into alert data sources that share
     * records.
     */
    private boolean controllerReady = false;

    /**
     * When false and this is not an alert data source, canKeepRecord takes each keep decision from
     * previousController instead of evaluating formulas; it becomes true when record selection
     * changes or could not be pushed to the server.
     */
    private boolean refilterNeeded = false;

    /**
     * Set by startBackgroundProcessing; regenerateRecords ends the pass and marks noMoreRecords
     * once the controller's read count equals stopRecordCount.
     */
    private boolean stopAtCount = false;

    private int stopRecordCount = 0;

    /**
     * Guards startBackgroundProcessing against being entered again while it runs; it is cleared in
     * a finally block so an exception does not leave it set.
     */
    private boolean backgroundProcessing = false;

    /**
     * True between beginReadingDatabase and endReadingDatabase, even when no rowset was opened
     * because the query needed no fields or returns no records.
     */
    private boolean databaseOpen = false;

    private Rowset databaseRowset = null;

    /**
     * Maps each database field to its rowset column; it is filled when the rowset opens and
     * cleared when reading ends.
     */
    private Map columnMap = null;

    /**
     * Starts as the rowset's expected record count and is raised by readDatabaseRecord whenever
     * more records are actually read; it is passed to progress listeners as the maximum.
     */
    private int maxRecordCount = 0;

    /**
     * Stop numbers for unfiltered and filtered counts; getStopRecordNumber picks one according to
     * isFiltered.
     */
    private int stopRecordNumberUnfiltered = NO_LIMIT;
    private int stopRecordNumberFiltered = NO_LIMIT;

    private boolean deferredRefresh = false;

    /**
     * Date and time at which the data was read, with the report time zone at that moment; both are
     * saved with the data and feed the data date, data time and data time zone special fields.
     */
    private DateTimeValue dataDateTime;
    private String dataTimeZone;

    /**
     * Copied from external meta info by applyMetaInfo or read from the archive, and written back
     * unchanged by writeDataSource.
     */
    private int savedUnitCount = 0;
    private int savedFlagCount = 0;

    /**
     * A LinkedHashSet notifies listeners in registration order and ignores a listener added twice.
     */
    private final Set listeners = new LinkedHashSet<>();

    /**
     * Together with PROGRESS_INTERVAL these decide in shouldNotifyProgress when listeners hear
     * about reading progress.
     */
    private int lastNotifiedCount = 0;
    private int currentCount = 0;
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Lazily built lists and index maps over the field manager's fields; handleReportChanges sets
     * all four to null because the field lists can change with the report.
     */
    private List requiredFieldsCache = null;
    private Map fieldIndexMap = null;
    private Map recurringFormulaIndexMap = null;
    private Map databaseFieldIndexMap = null;

    /**
     * Working record and evaluator used to compute group names and group condition values; created
     * on first use and reset by clearRecurringFormulaState.
     */
    private WorkingRecord groupNameValues = null;
    private FieldValueHandler groupNameEvaluator = null;
    /**
     * Context over the record currently being read; regenerateRecords creates it once and then
     * resets it for each record, and alert conditions are evaluated against it.
     */
    private RecurringValueContext alertRecord = null;

    /**
     * Drill-down record and evaluator used by evaluateOnDemandFormula; created on first use.
     */
    private WorkingRecord.DrillDownRecord conditionRecord = null;
    private FieldValueHandler conditionEvaluator = null;

    /**
     * When set, records, constant formulas and the totaller come from this provider instead of the
     * database; regenerateSavedRecords clears it after a completed pass.
     */
    private ExternalRecordProvider externalProvider = null;

    static
    {
        debugEnabled = false;
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case; any other value, or a missing property, leaves debugging off.
        debugEnabled = Boolean.getBoolean(DEBUG_PROPERTY);
    }

    /**
     * Takes the data interface from the provider, names the two streams, and builds an empty
     * controller and totaller, so the source can answer queries before any record is read.
     */
    public ReportDataSource(ParameterFieldProvider provider, DataSourceInfo parentDataSource,
                               ReportDataManager datedData,
                               DirectoryEntry dataSourceEntry) throws DataSourceException {
        super(provider, parentDataSource, datedData, dataSourceEntry);

        dataInterface = provider.getDataSourceInterface();
        initStreams();
        createController();
    }

    /**
     * The names must be set before any stream is opened, registered or looked up, because all of
     * those go by name.
     */
    private void initStreams()
    {
        totallerStream.setName(TOTALLER_STREAM_NAME);
        constantRecordsStream.setName(CONSTANT_STREAM_NAME);
    }

    /**
     * Throws until setDataDateTime, updateSpecialVarFields, readDataSource or
     * regenerateFromExternal has set the value.
     */
    public DateTimeValue getDataDateTime() {
        if (dataDateTime == null) {
            throw new IllegalStateException();
        }
        return dataDateTime;
    }

    /**
     * Null until setDataDateTime runs; after loading an archive that lacks the field it is the
     * empty string.
     */
    public String getDataTimeZone() {
        return dataTimeZone;
    }

    public int getRecordSortOrder() {
        return fieldManager.getRecordSortOrder();
    }

    public int getSavedUnitCount() {
        return savedUnitCount;
    }

    public int getSavedFlagCount() {
        return savedFlagCount;
    }

    /**
     * Copies the sort order and saved counts from the external provider's meta info; without a
     * provider nothing changes.
     */
    void applyMetaInfo() {
        if (externalProvider != null) {
            final int metaInfoSortOrder = externalProvider.getMetaInfo().sortOrderId;
            fieldManager.setRecordSortOrder(metaInfoSortOrder);
            savedUnitCount = externalProvider.getMetaInfo().savedUnitCount;
            savedFlagCount = externalProvider.getMetaInfo().savedFlagCount;
        }
    }

    /**
     * Uses the controller's read count, so a controller must exist whenever this is called.
     */
    @Override
    int getTotalRecords() {
        return controller.getReadCount();
    }

    /**
     * Returns the larger of the controller's read count and the local recordCount; for example,
     * with 40 in the controller and recordCount 55 it returns 55.
     */
    @Override
    int getRecordCountMax() {
        int total = getTotalRecords();
        return total > recordCount ? total : recordCount;
    }

    @Override
    int getControllerRecordCount() {
        return controller.getRecordCount();
    }

    @Override
    void setRecordSelectionChanged(boolean flag) {
        recordSelectionChanged = flag;
    }

    /**
     * Ready means a totaller exists and either there is no controller or the controller has all
     * its records.
     */
    @Override
    boolean hasTotallerReady() {
        return totaller != null &&
            (controller == null || controller.isComplete());
    }

    @Override
    FormulaValues getFormulaValues() {
        return formulaValues;
    }

    @Override
    FormulaState getFormulaState() {
        return formulaState;
    }

    /**
     * A null snapshot is replaced by firstPassFormulas before restoring, so passing null returns
     * the formulas to their state after the first pass.
     */
    @Override
    void setFormulaState(FormulaState.Snapshot formulaState) {
        if (formulaState == null) {
            formulaState = firstPassFormulas;
        }
        this.formulaState.restore(formulaState);
    }

    /**
     * Called at the end of regenerateSavedRecords only while no first-pass snapshot exists.
     */
    void saveFirstPassFormulas() {
        firstPassFormulas = formulaState.snapshot(FormulaState.Snapshot.Kind.FIRST_PASS);
    }

    @Override
    void restoreFormulaState() {
        formulaState.restore(firstPassFormulas);
    }

    /**
     * A limit of -1 is passed as the data accumulation limit when the caller gives none.
     */
    @Override
    TotallerNode getTotallerNode(int groupLevel, int printTimeRecordNumber) {
        return getTotallerNodeWithLimit(groupLevel, printTimeRecordNumber, -1);
    }

    /**
     * getTotaller is called first so that a pending load from a saved report happens before the
     * totaller field is read; with no totaller or no records read, null is returned.
     */
    @Override
    TotallerNode getTotallerNodeWithLimit(int groupLevel, int printTimeRecordNumber, int dataAccumulationLimit) {
        if (getTotaller() != null && getTotalRecords() != 0) {
            TotallerNode node = totaller.getNode(groupLevel, printTimeRecordNumber, dataAccumulationLimit);
            if (node == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Null totaller node: failed to fetch totaller for groupLevel = " + groupLevel +
                        "and printTimeRecordN = " + printTimeRecordNumber);
                }
                return null;
            }
            return node;
        }
        if (LOG.isDebugEnabled()) {
            if (getTotaller() == null) {
                LOG.debug("Null totaller node: the totaller is null");
            } else {
                LOG.debug("Null totaller node: the number of total records is 0");
            }
        }
        return null;
    }

    /**
     * Same checks as getTotallerNodeWithLimit, but the node is found by its absolute group path
     * instead of a level and record number.
     */
    @Override
    TotallerNode getTotallerNodeForPath(final GroupPath absoluteGroupPath) {
        if (getTotaller() != null && getTotalRecords() != 0) {
            TotallerNode node = totaller.getNodeForPath(absoluteGroupPath);
            if (node == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Null totaller node: failed to fetch totaller for absoluteGroupPath " +
                        absoluteGroupPath.toString());
                }
                return null;
            }
            return node;
        }
        if (LOG.isDebugEnabled()) {
            if (getTotaller() == null) {
                LOG.debug("Null totaller node: the totaller is null");
            } else {
                LOG.debug("Null totaller node: the number of total records is 0");
            }
        }
        return null;
    }

    /**
     * Returns null when no totaller can be loaded or created; otherwise the totaller maps the
     * level and record number to a path.
     */
    @Override
    GroupPath getGroupPath(int groupLevel, int printTimeRecordNumber) {
        if (getTotaller() == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Null group path: the totaller is null");
            }
            return null;
        }

        return totaller.getGroupPath(groupLevel, printTimeRecordNumber);
    }

    /**
     * The anonymous handler reads every field through groupNameValues and passes itself on as the
     * evaluator, so formulas nested inside a group name resolve against the same loaded record.
     */
    private void initGroupNameEvaluator() {
        if (groupNameValues != null) {
            // Already initialized
            return;
        }

        // A non-null groupNameValues marks the evaluator as built; clearRecurringFormulaState sets
        // it back to null, which makes the next call rebuild both.
        groupNameValues = new WorkingRecord(this);

        groupNameEvaluator = new FieldValueHandler(getReport()) {

            @Override
            public FormulaValue fetchFieldValue(SummaryResult operand) throws FieldFetchException {
                try {
                    return (FormulaValue) ReportDataSource.this.groupNameValues.getFieldValue((BaseFieldDef) operand, true, this);
                } catch (FieldValueException e) {
                    ReportDataSource.LOG.error("Failed to fetch group name: failed to fetch field value for " + operand, e);
                    throw new FieldFetchException(e);
                }
            }
        };
    }

    /**
     * Builds the drill-down record and its evaluator once; clearRecurringFormulaState resets the
     * record to null so they are rebuilt on the next call.
     */
    private void initConditionEvaluator() {
        if (conditionRecord != null) {
            // Already initialized
            return;
        }

        conditionRecord = new WorkingRecord.DrillDownRecord(this);

        conditionEvaluator = new FieldValueHandler(getReport()) {

            @Override
            public FormulaValue fetchFieldValue(SummaryResult operand) throws FieldFetchException {
                try {
                    BaseFieldDef field = (BaseFieldDef) operand;

                    // A negative drill-down number means no record is loaded, as during the cache
                    // preparation in evaluateOnDemandFormula, so only constant fields get values
                    // and every other field yields null.
                    if (ReportDataSource.this.conditionRecord.getDrillDownRecordNumber() < 0
                        && ReportDataSource.this.evaluationTimeOf(field) != EvaluationTime.CONSTANT) {
                        // evaluate on demand formula without a drill down record
                        return null;
                    }

                    return (FormulaValue) ReportDataSource.this.conditionRecord.getFieldValue(field, true, this);
                } catch (FieldValueException e) {
                    ReportDataSource.LOG.error("Failed to fetch group name: failed to fetch field value for " + operand, e);
                    throw new FieldFetchException(e);
                }
            }
        };
    }

    /**
     * Loads the totaller record for the print-time number into the shared groupNameValues, then
     * evaluates the group name against it; a null name becomes the empty string.
     */
    public String getGroupName(final GroupNameField groupNameField, int printTimeRecordNumber)
        throws TotallerException {
        try {
            initGroupNameEvaluator();
            // Every call overwrites the shared working record, so a group name must be read before
            // the next record is loaded.
            getTotaller().loadRecord(printTimeRecordNumber, groupNameValues);
            StringValue groupNameFormulaValue = groupNameValues.getGroupName(groupNameField, groupNameEvaluator, true);
            if (LOG.isDebugEnabled()) {
                if (groupNameFormulaValue == null) {
                    LOG.debug("The group name for " + groupNameField.toString() + " is null");
                } else {
                    LOG.debug("The group name for " + groupNameField.toString() + " is " + groupNameFormulaValue.getString());
                }
            }
            if (groupNameFormulaValue == null) {
                return "";
            }
            return groupNameFormulaValue.getString();
        } catch (FieldValueException e) {
            LOG.error("Failed to fetch group name: failed to fetch group name field value for " + groupNameField, e);
            throw new TotallerException(e);
        }
    }

    /**
     * Returns null until getGroupName has created groupNameValues; after that it loads the record
     * and reads the field without an evaluator.
     */
    public CrystalValue getGroupConditionValue(BaseFieldDef field, int printTimeRecordNumber)
        throws TotallerException {
        try {
            if (groupNameValues == null) {
                return null;
            }
            getTotaller().loadRecord(printTimeRecordNumber, groupNameValues);
            return groupNameValues.getFieldValue(field, false, null);
        } catch (FieldValueException e) {
            LOG.error("Failed to fetch group condition field value: " +
                      "failed to fetch group condition field value for " + field, e);
            throw new TotallerException(e);
        }
    }

    /**
     * Both grid methods hand the work to the grid manager and pass this source as the data
     * provider it calls back.
     */
    public void sendNodeToGrid(final DataHandler dataHandler, int row, int column, TotallerNode aGroupNode)
        throws TotallerException {
        getDataManager().getGridManager().fetchNode(dataHandler, row, column, aGroupNode, this);
    }

    public void sendNodesToGrid(final DataHandler dataHandler, int row, int column, ArrayList groupNodes)
        throws TotallerException {
        getDataManager().getGridManager().fetchNodes(dataHandler, row, column, groupNodes, this);
    }

    /**
     * Does nothing when no totaller can be loaded or created.
     */
    @Override
    void fetchResults(GroupPath groupPath, ResultFieldDefs resultsFieldDefsObject) throws TotallerException {
        Totaller totallerWithResults = getTotaller();
        if (totallerWithResults != null) {
            totallerWithResults.fetchResults(groupPath, resultsFieldDefsObject);
        }
    }

    /**
     * Finds the node for the path, loads its record (getRecordNumber(false)) into a fresh working
     * record, and reads the condition start and end field values from it; a missing condition
     * field leaves its value null.
     */
    @Override
    DrillDownParameters getDrillDownParameters(GroupPath absoluteGroupPath) throws DataSourceException {
        TotallerNode node = getTotallerNodeForPath(absoluteGroupPath);

        if (node == null) {
            return null;
        }

        CrystalValue conRangeStartValue = null;
        CrystalValue conRangeEndValue = null;

        BaseFieldDef t1 = node.getConditionStartField();
        BaseFieldDef t2 = node.getConditionEndField();

        try {
            WorkingRecord dataSourceFormulaValueHandler = new WorkingRecord(this);
            getTotaller().loadRecord(node.getRecordNumber(false), dataSourceFormulaValueHandler);
            if (t1 != null) {
                conRangeStartValue = dataSourceFormulaValueHandler.getFieldValue(t1, false, null);
            }
            if (t2 != null) {
                conRangeEndValue = dataSourceFormulaValueHandler.getFieldValue(t2, false, null);
            }
        } catch (EngineException e) {
            LOG.error("Failed to fetch drill down parameters: failed to fetch condition field value", e);
            throw new DataSourceException(e);
        }

        int rangeStart = node.getRangeStart();

        return new DrillDownParameters(node.getGroupPath(),
                                       node.getRecordNumber(false),
                                       rangeStart,
                                       t1,
                                       conRangeStartValue,
                                       t2,
                                       conRangeEndValue,
                                       node.getRangeInfo());
    }

    @Override
    FormulaState.Snapshot createFormulaSnapshot(FormulaState.Snapshot.Kind kind) {
        return formulaState.snapshot(kind);
    }

    /**
     * Returns the record number at which it stopped and leaves that record loaded in
     * workingRecord. Starting from the requested number, it moves forward or backward past records
     * that group selection rejects until one is kept, the stop record or the end is reached, or
     * the user cancels or halts; the end flag on workingRecord tells the caller which case
     * happened.
     */
    @Override
    int getRecurringRecord(int recurringRecordNumber, WorkingRecord workingRecord,
                            boolean doRecordSelection, int stopRecord,
                            boolean skipForward,
                            ProgressIndicator progress) throws DataSourceException {
        // Cancelling is reported to the caller as an exception, not as an end of records.
        if (isCancelled()) {
            throw new CancelledException();
        }

        if (progress != null) {
            progress.setStopped(false);
        }

        // Record number 0 is the starting value, so an early end-of-records return does not leave
        // a stale number in the working record.
        workingRecord.setRecordNumber(0);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Getting recurring record for record number: " + recurringRecordNumber);
        }

        // Without a controller there are no records to serve, so the end is reported at the
        // requested number.
        if (getController() == null) {
            // We have no saved records object.  This means that there is no database or formula fields.
            if (LOG.isDebugEnabled()) {
                LOG.debug("No saved records object, the report is using no database or formula fields.");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("End of records: the record number is " + recurringRecordNumber);
            }
            workingRecord.setEndOfRecords(true);
            return recurringRecordNumber;
        }

        // If we need two passes but we haven't done the first pass yet then do it now.
        if (twoPassNeeded && !firstPassFinished) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Two passes needed, first not finished");
            }
            // A stop record of 0 means no stop, so the whole first pass runs here and every record
            // is read and totalled before the first one is translated.
            doFirstPass(0);

            if (isCancelled()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("End of records: user cancel, the record number is " + recurringRecordNumber);
                }
                workingRecord.setEndOfRecords(true);
                return recurringRecordNumber;
            }
        }

        // Records whether the previous record visited in this call was marked kept; it is reset on
        // every call, so kept numbers propagate only between records visited in the same call.
        boolean previousRecordKept = false;
        int previousRecurringRecordNumber = 0;  // dummy default value
        do {
            // If two passes are not needed we will run the first pass for
            // each batch of records read so that the totaller gets updated.
            if (!twoPassNeeded) {
                // In lazy mode a batch is read only when the requested record is at or beyond the
                // last one read. For example, with 100 records read and record 99 requested, the
                // stop becomes 199.
                if ((recurringRecordNumber >= (controller.getReadCount() - 1) || twoPassForced) &&
                    !firstPassFinished) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Two pass is NOT needed, first pass not finished");
                    }
                    // doFirstPass will grab BATCH_SIZE records past the current position
                    doFirstPass(recurringRecordNumber + BATCH_SIZE);
                    // If the data is exhausted and the request lies past the last record read, the
                    // working record is given the read count as its number and marked as the end.
                    if (noMoreRecords && recurringRecordNumber >= controller.getReadCount()) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("End of records: finished reading database records, "
                                + "the record number is " + recurringRecordNumber + ". "
                                + "The number of unfiltered records is " + controller.getReadCount());
                        }
                        workingRecord.setEndOfRecords(true);
                        workingRecord.setRecordNumber(controller.getReadCount());
                        return recurringRecordNumber;
                    }
                }

                // Make sure that the totaller has collected enough records for the
                // stop record before the record number is translated.
                if (getStopRecordNumber(isFiltered()) != NO_LIMIT && getTotaller() != null) {
                    // Keeps reading batches until the totaller has collected the records up to the
                    // stop number, or until cancel, halt or the end of the pass.
                    while (!isCancelled() && !isHalted() && !firstPassFinished
                        && !totaller.hasCollected(recurringRecordNumber, getStopRecordNumber(isFiltered()))) {
                        doFirstPass(controller.getReadCount() + BATCH_SIZE);
                    }
                }
                // Clears an end flag left from an earlier call, since more records may now exist.
                workingRecord.setEndOfRecords(false);
            }

            // The requested number is recorded before the bounds check, so an end-of-records
            // result still carries the number that was asked for.
            workingRecord.setRecordNumber(recurringRecordNumber);

            // If we've reached the end then stop.
            if (recurringRecordNumber >= controller.getRecordCount()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("End of records: the record number is " + recurringRecordNumber + ". "
                        + "The number of total records is " + controller.getRecordCount());
                }
                workingRecord.setEndOfRecords(true);
            }
            // The end flag may come from the bounds check above or from an earlier call in
            // two-pass mode, where it is not cleared.
            if (workingRecord.isEndOfRecords()) {
                return recurringRecordNumber;
            }

            // getTotaller may return null when loading fails, so records cannot be translated and
            // the end is reported.
            if (getTotaller() == null) {
                workingRecord.setEndOfRecords(true);
                return recurringRecordNumber;
            }

            // Translate the recurringRecordNumber to a printTimeRecordNumber.
            try {
                // The totaller loads the values for this recurring record number into the working
                // record, which sets its print-time number.
                totaller.loadRecord(recurringRecordNumber, workingRecord);
            } catch (TotallerException e) {
                LOG.error("Failed to getRecurringRecord: failed to translate record number");
                throw new DataSourceException(e);
            }

            boolean keepThisRecord = true;
            // Dummy data is never filtered by group selection, and callers can turn the filter off
            // with doRecordSelection.
            if (!getDataManager().isUsingDummyData() && doRecordSelection) {
                // Check if we should keep the record.
                keepThisRecord = evaluateGroupSelection(workingRecord);
            }

            // Carries the kept mark forward. If record 5 was kept with kept number 5, a following
            // record that is not kept gets kept number 5, and one kept with number 7 is lowered to
            // 5, so the run keeps the smallest earlier kept number.
            if (previousRecordKept) {
                if (workingRecord.isKept()) {
                    if (workingRecord.getKeptRecordNumber() > previousRecurringRecordNumber) {
                        workingRecord.setKeptRecordNumber(previousRecurringRecordNumber);
                    }
                } else {
                    workingRecord.setKept(true);
                    workingRecord.setKeptRecordNumber(previousRecurringRecordNumber);
                }
            }
            // Only kept records update the remembered kept number, so a record that is not kept
            // ends the run.
            previousRecordKept = workingRecord.isKept();
            if (previousRecordKept) {
                previousRecurringRecordNumber = workingRecord.getKeptRecordNumber();
            }

            // If we can keep this record stop here
            if (keepThisRecord) {
                return recurringRecordNumber;
            }

            // A negative stopRecord means no limit. For example, with stopRecord 20, a rejection
            // at record 20 moves to 21, which passes the stop and ends the scan.
            if (skipForward) {
                recurringRecordNumber++;
                // Check that the new record number doesn't indicate that we need to stop.
                if (stopRecord >= 0 && recurringRecordNumber > stopRecord) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("End of records: the record number is " + recurringRecordNumber
                            + ". The stop record number is " + stopRecord);
                    }
                    workingRecord.setEndOfRecords(true);
                    if (progress != null) {
                        progress.setStopped(true);
                    }
                    return recurringRecordNumber;
                }
            } else {
                // Moving backward ends at record 0 or once the current record is at or below a
                // non-negative stopRecord; with stopRecord 5, a rejection at 6 moves to 5, and a
                // rejection at 5 ends the scan.
                if (recurringRecordNumber == 0
                    || (stopRecord >= 0 && recurringRecordNumber <= stopRecord)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("End of records: the record number is " + recurringRecordNumber
                            + ". The stop record number is " + stopRecord);
                    }
                    workingRecord.setEndOfRecords(true);
                    if (progress != null) {
                        progress.setStopped(true);
                    }
                    return recurringRecordNumber;
                }
                recurringRecordNumber--;
            }
            // The working record is cleared so values from the rejected record cannot leak into
            // the next load.
            workingRecord.clear();

            // Lets the base class trim its discard flags between records; the result is ignored
            // here.
            optimizeDiscardFlags(false);

            // Check for user cancel and background processing handling
        } while (!isCancelled() && !isHalted());

        if (LOG.isDebugEnabled()) {
            if (isCancelled()) {
                LOG.debug("End of records: user cancel, the record number is " + recurringRecordNumber);
            } else {
                LOG.debug("End of records: background processing is halted, the record number is " + recurringRecordNumber);
            }
        }
        workingRecord.setEndOfRecords(true);

        return recurringRecordNumber;
    }

    /**
     * This source never accepts a summary value, so summaries are always routed elsewhere.
     */
    @Override
    boolean accepts(SummaryValue summaryVal) {
        return false;
    }

    /**
     * Both flush methods wrap a ControllerException in FieldValueException so formula callers see
     * a single exception type.
     */
    @Override
    RecordValues flushNode(RecordValues currentTotallerNode, int absoluteGroupNumber) throws FieldValueException {
        try {
            return controller.flushNode(currentTotallerNode, absoluteGroupNumber);
        } catch (ControllerException e) {
            throw new FieldValueException(e);
        }
    }

    @Override
    RecordValues flushNodeRange(RecordValues node, int primaryGroupName) throws FieldValueException {
        try {
            int unusedIndex = 0;
            return controller.flushNodeRange(node, primaryGroupName, false);
        } catch (ControllerException e) {
            throw new FieldValueException(e);
        }
    }

    @Override
    List getFieldsForKey(KeyField keyField) {
        return fieldManager.getFieldsForKey(keyField);
    }

    /**
     * An alert data source that shares records answers with the shared source; any other source
     * answers with itself.
     */
    @Override
    DataSource getEffectiveDataSource() {
        if (isAlertDataSource() &&
            sharedDataSource != null) {
            return sharedDataSource;
        }

        return this;
    }

    @Override
    DataInterface getDataInterface() {
        return dataInterface;
    }

    /**
     * Resets the controller to a clean new one.
     */
    @Override
    public void createController() throws DataSourceException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating Controller");
        }

        // The definition's column cache is cleared before the field list that the new controller
        // will use is taken.
        getReportDefinition().clearColumnCache();

        // Database fields come first, followed by the non-database formulas; this is the same
        // order as getFieldIndexMap and as the values regenerateRecords adds to the controller.
        List fieldList = getRequiredFields();

        try {
            // presorted is passed so the controller knows whether records will arrive already in
            // order.
            controller = RecordControllers.create(getDataManager().getReportProperties().getReportDefinition(),
                fieldManager, fieldList,
                presorted, reportStorage);
        } catch (ControllerException e) {
            LOG.error("Failed to create controller");
            throw new DataSourceException(Messages.resources(),
                                          "FailedToCreateController",
                                          e);
        }

        // A new controller holds no records, so saved records are invalid and the read counter
        // starts again at 0.
        hasValidSavedRecords = false;
        controllerReady = true;

        // createTotaller asserts that totallerValid and totallerNeedsLoad are both false, so any
        // earlier totaller must already have been invalidated.
        recordCount = 0;
        createTotaller();
    }

    /**
     * @param totaller_ the archive the totaller is encapsulated into.
     * @param childDataSource child data source
     * @param flags The flags associated with each grid.
     */
    @Override
    public void encapsulateTotaller(ArchiveWriter totaller_, GroupPath childDataSource, int summaryCount,
        int totalBlockCount, int[] flags)
        throws ArchiveException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Encapsulating totaller");
        }

        // getTotaller may load the totaller here; when none can be had, the method logs and writes
        // nothing to the archive.
        Totaller localTotaller = getTotaller();
        if (localTotaller == null) {
            LOG.error("Failed to encapsulate totaller: totaller is null");
            return;
        }

        // The child path is changed in place to be relative to this data source's own group path.
        if (childDataSource != null) {
            childDataSource.makeRelativeGroupPath(((DataSourceInfo) getDataSourceInfo()).getGroupPath());
        }

        // The final argument is true when the report options say the totaller is not shared.
        localTotaller.encapsulate(totaller_, childDataSource, summaryCount, totalBlockCount, flags,
            !getReportDefinition().getOptions().isTotallerShared());
    }

    RecordController getController() {
        return controller;
    }

    /**
     * Loads a saved totaller on first use. A load failure invalidates the totaller, which clears
     * totallerValid and totallerNeedsLoad, and a fresh totaller is then created and initialized
     * under the parent group path, or the root path when there is no parent info.
     */
    public Totaller getTotaller() {
        if (totallerNeedsLoad) {
            try {
                loadTotaller();

                CrossTabManager cbm = getDataManager().getCrossTabManager();
                if (cbm != null) {
                    // A loaded totaller replaces the one the cross-tab manager holds, so the
                    // manager is pointed at the new instance.
                    cbm.attachTotaller(totaller);
                }
            } catch (IOException e) {
                if (LOG.isInfoEnabled()) {
                    LOG.log(Level.INFO, "Failed to load" +
                        " totaller.  The totaller will be invalidated.", e);
                }
                invalidateTotaller();
            } catch (TotallerException e) {
                if (LOG.isInfoEnabled()) {
                    LOG.log(Level.INFO, "Failed to load" +
                        " totaller.  The totaller will be invalidated.", e);
                }
                invalidateTotaller();
            }
            if (!totallerValid) {
                createTotaller();
                DataSourceInfo parentDSI = (DataSourceInfo) getDataSourceInfo();
                // With no data source info the root group path is used as the parent.
                GroupPath parentGroupPath = (parentDSI == null) ? GroupPath.ROOT_GROUP_PATH : parentDSI.getGroupPath();
                totaller.initialize(presorted, parentGroupPath);
            }
        }
        return totaller;
    }

    /**
     * Streams stay open unless the report is closing; provider and controller streams are closed
     * as well.
     */
    @Override
    void closeStreams() {
        ReportProperties props = getReport();
        StreamFileManager rof = props.getStreamFileManager();
        if (rof != null) {
            boolean keepOpen = !props.isClosing();

            rof.closeStream(totallerStream, reportStorage, keepOpen);
            rof.closeStream(constantRecordsStream, reportStorage, keepOpen);
        }

        // Clear the external providers, if any.
        getDataManager().getCrossTabManager().clearProviders();

        // close the controller streams.
        controller.closeStreams(props);
    }

    /**
     * Passes the base class result through; true means the discard flags were already optimized.
     */
    @Override
    boolean optimizeDiscardFlags(boolean turnOnFlag) {
        if (super.optimizeDiscardFlags(turnOnFlag)) {
            // We have already optimized.
            return true;
        }

        return false;
    }

    private int getStopRecordNumber(final boolean filtered) {
        return filtered ? stopRecordNumberFiltered : stopRecordNumberUnfiltered;
    }

    /**
     * Decides whether the record just read is kept. Without a pending refilter, the previous
     * controller's decision for the same index is reused, and with no previous controller every
     * record is kept. Otherwise the record selection formula is evaluated, then the condition of
     * each record-level alert, stopping at the first false.
     */
    private boolean canKeepRecord(final EvaluationContext cycleContext,
                                  final int recurringRecordNumber) throws DataSourceException {
        boolean keepRecord = true;
        if (!refilterNeeded && !isAlertDataSource()) {
            if (previousController != null) {
                keepRecord = previousController.isRecordKept(recurringRecordNumber);
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Evaluating record selection.");
            }
            // Need to re-run the record selection formula to determine if we should
            // keep this record or not.
            FormulaFieldDef recSelFormula = getReport().getReportDefinition().getRecordSelectionFormula();
            // An empty selection formula keeps every record.
            if (!FormulaFieldDef.isEmpty(recSelFormula)) {
                try {
                    keepRecord = recSelFormula.evaluateBoolean(cycleContext);
                } catch (EngineException e) {
                    LOG.error("Failed to evaluate record selection formula.");
                    throw new DataSourceException(e);
                }
            }

            // Alert conditions run against alertRecord; regenerateRecords passes that same context
            // as cycleContext, so both formulas see the same record.
            if (keepRecord && alertSource.hasAlerts()) {
                int alertCount = alertSource.getAlertCount();
                for (int i = 0; i < alertCount && keepRecord; i++) {
                    final Alert alert = alertSource.getAlert(i);
                    FormulaFieldDef conditionFormula = alert.getConditionFormula();
                    if (conditionFormula != null &&
                        alert.appliesToRecords()) {
                        try {
                            keepRecord = conditionFormula.evaluateBoolean(alertRecord);
                        } catch (EngineException e) {
                            LOG.error("Failed to evaluate alert condition formula.");
                            throw new DataSourceException(e);
                        }
                    }
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Can Keep record: " + keepRecord);
            }
        }

        return keepRecord;
    }

    /**
     * Evaluates the group selection formula, then the conditions of alerts that apply to groups,
     * stopping at the first false; with no formulas every record is kept.
     */
    @Override
    protected boolean evaluateGroupSelection(WorkingRecord workingRecord)
        throws DataSourceException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluating group selection.");
        }

        try {
            DataSourceInfo dsi = (DataSourceInfo) getDataSourceInfo();
            GroupContext context = null;
            boolean keepRecord = true;
            FormulaFieldDef groupSelFormula = getReportDefinition().getGroupSelectionFormula();
            if (!FormulaFieldDef.isEmpty(groupSelFormula)) {
                // The group context is created only once some formula needs it, and is then shared
                // by the group selection and every group alert.
                context = new GroupContext(workingRecord, this, null, null);
                keepRecord = groupSelFormula.evaluateBoolean(context);
            }

            if (keepRecord && dsi.hasAlerts()) {
                // Group alert formulas are evaluated on the same context.
                int alertCount = dsi.getAlertCount();
                for (int i = 0; i < alertCount && keepRecord; i++) {
                    final Alert alert = dsi.getAlert(i);
                    FormulaFieldDef conditionFormula = alert.getConditionFormula();
                    if (!FormulaFieldDef.isEmpty(conditionFormula) &&
                        alert.appliesToGroups()) {
                        if (context == null) {
                            context = new GroupContext(workingRecord, this, null, null);
                        }
                        keepRecord = conditionFormula.evaluateBoolean(context);
                    }
                }
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Can Keep record: " + keepRecord +
                    " The print time record number is " + workingRecord.getPrintTimeRecordNumber());
            }
            return keepRecord;
        } catch (EngineException e) {
            LOG.error("Failed to evaluate group selection formula.");
            throw new DataSourceException(e);
        }
    }

    /**
     * Works out which parts of the saved data a report change invalidates. Affected flags are
     * cleared and, when anything must be reread, the current controller becomes the previous one
     * and a new pass is prepared. Calls with nothing pending return early once the data is valid
     * and changes have been handled.
     */
    @Override
    public void handleReportChanges(ReportChanges changed) throws DataSourceException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Data Source handling report changes.");
        }

        // Ask the controller which changes need to be handled
        ReportChanges neededActions = changed;
        // The controller narrows the changes to those that affect its records; without a
        // controller every reported change counts.
        if (controller != null) {
            neededActions = controller.analyzeChanges(changed);
        }

        // Returns only when nothing is pending, all five validity flags hold, and an earlier call
        // has already completed.
        if (!neededActions.hasPendingChanges() && isSavedDataValid() && changesHandled) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Everything is valid and there is nothing of interest left then can return.");
            }
            return;
        }

        // The field lists can change with the report, so the cached lists and index maps are
        // rebuilt on next use.
        databaseFieldIndexMap = null;
        recurringFormulaIndexMap = null;
        fieldIndexMap = null;
        requiredFieldsCache = null;

        // If database field information is changed or if linking information is changed
        if (neededActions.databaseFieldsChanged() || neededActions.linkingChanged()
            || neededActions.constantDatabaseFieldsChanged()) {
            if (LOG.isInfoEnabled()) {
                if (neededActions.databaseFieldsChanged()) {
                    LOG.info("Invalidate saved data, database fields are changed.");
                }
                if (neededActions.linkingChanged()) {
                    LOG.info("Invalidate saved data, linking is changed.");
                }
                if (neededActions.constantDatabaseFieldsChanged()) {
                    LOG.info("Invalidate saved data, constant database fields are changed.");
                }
            }
            // Database field or link changes drop the controller, totaller and formula state
            // entirely.
            invalidateController();
        }

        // If we have a controller, it is not ready and we have read records
        // then we need to invalidate our controller while keeping the previous one.
        if (controller != null &&
            !controller.isComplete() &&
            recordCount > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Invalidate controller and preserve the old controller. There is change to report while in the middle of first pass.");
            }
            // A change arriving mid-pass drops the partial controller; the previous controller is
            // set aside and restored around the call so the records already read remain available.
            RecordController p = previousController;
            previousController = null;
            invalidateController();
            previousController = p;
        }

        // Only specified value changes that need a refresh, not just a refilter, drop the
        // controller.
        if (neededActions.specifiedValuesChanged() && neededActions.specifiedValuesNeedRefresh()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Invalidate controller, some types of changes to specify value groups require us to refresh the data.");
            }
            invalidateController();
        }

        boolean filtersChanged = false;
        // Any selection change, or a refilter still pending, makes canKeepRecord evaluate the
        // formulas again for every record in the next pass.
        if (neededActions.recordSelectionChanged() ||
            neededActions.savedRecordSelectionChanged() ||
            refilterNeeded ||
            recordSelectionChanged) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Need to refilter records, record selection is changed.");
            }
            refilterNeeded = true;
            recordSelectionChanged = false;
            filterValid = true;
            filtersChanged = true;
        }

        // Determine if we need to invalidate part or all of the saved data.
        if (hasValidSavedRecords) {
            // From here on, parts of valid saved records are invalidated selectively, and each
            // branch sets filtersChanged so a new pass is started below.
            if (neededActions.recurringFormulasChanged()) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Need to invalidate formulas, recurring formulas are changed.");
                }
                formulasValid = false;
                filtersChanged = true;
            }

            // We need to recalculate summaries?
            if (neededActions.summariesChanged() ||
                !filterValid || filtersChanged) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Invalidate totaller, there are changes in summaries or grouping.");
                }
                // Because the branches above also set filtersChanged, a changed recurring formula
                // or a pending refilter always drops the totaller too.
                invalidateTotaller();
                filtersChanged = true;
            }

            // If the data is filtered or sorted then the second pass grids are also invalid
            if (neededActions.sortingChanged() ||
                neededActions.groupSelectionChanged()) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Deleting second pass grids, sort order or group selection is changed.");
                }
                // Second-pass grids and cross tabs depend on sort and group selection, so they are
                // discarded before the resort.
                getDataManager().getGridManager().deleteSecondPassGrids();
                getDataManager().getCrossTabManager().invalidate();
                filtersChanged = true;
            }

            // We need to resort the saved records?
            if (neededActions.sortingChanged() ||
                !sortValid) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Need to resort records, sorting is changed.");
                }
                // Clearing sortValid also makes isSavedDataValid false, which forces the
                // regeneration below.
                sortValid = false;
                getDataManager().clearSortedRecords();
                filtersChanged = true;
            }

            // These specified value changes only need the records refiltered; clearing filterValid
            // is enough to force a new pass.
            if (neededActions.specifiedValuesChanged() && neededActions.specifiedValuesNeedRefilter()) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Need to refilter the data, some types of changes to specified value groups require us to refilter the data.");
                }
                filterValid = false;
                filtersChanged = true;
            }
        }

        // Any invalid part forces a complete new first pass; the saved data is never patched in
        // place.
        if (!isSavedDataValid()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("At the moment the code should ALWAYS regenerate the controller rather than recycle parts of it in place.");
            }
            firstPassFinished = false;
            filtersChanged = true;
        }

        // A full refresh re-evaluates constant formulas when any formula changed or formulas are
        // already invalid; otherwise only the special variable fields are refreshed.
        refreshFormulaValues(neededActions.constantFormulasChanged() ||
            neededActions.recurringFormulasChanged() ||
            !formulasValid);

        // Sources that share another source's records never read records themselves, so only they
        // skip this rebuild.
        if (filtersChanged && !isUsingSharedData()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Creating last saved records");
            }

            // The current controller becomes the previous one, which supplies the
            // already read values while the new controller is filled.
            if (controller != null && controller.isComplete()) {
                // Only a complete controller becomes the previous one; readDatabaseRecord then
                // copies its records into the new controller instead of querying the database
                // again.
                previousController = controller;
                controller = null;
            }

            // Clearing noMoreRecords lets the next doFirstPass start reading.
            hasValidSavedRecords = false;
            noMoreRecords = false;
            recordCount = 0;

            // Order matters: beginFirstPass settles presorted before createController passes it
            // on, and prepareSortFlags runs before the new controller and totaller are built.
            beginFirstPass();
            prepareSortFlags();
            createController();

            // A totaller created by createController starts uninitialized, so it is initialized
            // under the parent group path here.
            if (!totallerValid) {
                DataSourceInfo parentDSI = (DataSourceInfo) getDataSourceInfo();
                GroupPath parentGroupPath = (parentDSI == null) ? GroupPath.ROOT_GROUP_PATH : parentDSI.getGroupPath();
                totaller.initialize(presorted, parentGroupPath);
            }
        }

        // If we are using the shared data then we need to update following the changes.
        if (isUsingSharedData()) {
            // A sharing source still needs its own controller object to receive the shared
            // records.
            if (controller == null) {
                createController();
            }
            // Shares the records again and clears filterValid so they are filtered again for this
            // alert source.
            setUpAlertDataSource(getEffectiveDataSource());
        }

        // Clears any halt left from an earlier error so background reading can resume.
        haltRequested = false;

        changesHandled = true;
    }

    /**
     * Evaluates the recurring alerts against the current recurring value context.
     *
     * @throws DataSourceException if an alert formula fails.
     */
    private void applyRecurringAlerts() throws DataSourceException {
        if (isAlertDataSource()) {
            return;
        }

        // Only alerts whose priority is at least the group count plus one apply to single records.
        // With 2 groups the limit is 3: alerts of priority 3 or more are applied, and the first
        // alert of priority 2 or less ends the loop, so record alerts must come first in the list.
        final int recurringAlertCount = getReportDefinition().getAlertCount(false);
        final int recurringAlertPriorityLimit = getReportDefinition().getGroupCount() + 1; // + 1 to include the last level.

        // Each applied alert is evaluated against alertRecord, the record currently being read.
        for (int i = 0; i < recurringAlertCount; i++) {
            Alert alert = getReportDefinition().getAlert(i, false);
            if (alert.getPriority() < recurringAlertPriorityLimit) {
                break;
            }
            applyAlert(alert, alertRecord);
        }
    }

    /**
     * Applies group alerts after the first pass by walking the priority levels from the deepest
     * group up to 0. For each level it finds the run of alerts with that priority, loads the first
     * record of every totaller node at that level, and, when group selection keeps the node,
     * evaluates the whole run against a group context for that node.
     */
    private void applyGroupAlerts() throws DataSourceException {
        if (isAlertDataSource()) {
            return;
        }

        final ReportDataManager dataSourceInfo = getDataManager();
        // With no alerts in the list there is nothing to do.
        int groupAlertCount = getReportDefinition().getAlertCount(false);
        if (groupAlertCount == 0) {
            return;
        }

        int lastAlertIndex = 0;
        int unusedIndex = 0;
        // Example with 2 groups and alert priorities [3,2,2,0]: level 2 skips the priority 3 alert
        // and applies alerts 1 and 2 to each level 2 node. At level 1 the next alert has priority
        // 0, so the target drops to 0 and alert 3 is applied to level 0 nodes.
        for (int targetPriority = getReportDefinition().getGroupCount(); targetPriority >= 0; targetPriority--) {
            // Find the first alert at or below the target priority.
            int i = lastAlertIndex - 1;
            Alert alert;
            // Scans forward from lastAlertIndex for the first alert whose priority is at or below
            // the target; running past the list ends the whole method.
            do {
                if (++i >= groupAlertCount) {
                    return;   // no more work
                }
                alert = getReportDefinition().getAlert(i, false);
            } while (alert.getPriority() > targetPriority);

            // When no alert has the target priority, the target jumps down to the next priority
            // that exists, skipping the empty levels.
            if (alert.getPriority() < targetPriority) {
                targetPriority = alert.getPriority();
            }

            // Apply the alerts of this priority to all group nodes at this level
            for (TotallerNode node = getTotallerNode(targetPriority, 0); node != null; node = node.next()) {
                // Each node gets a fresh working record loaded from its first recurring record,
                // moving forward with group selection on and no stop record.
                WorkingRecord ra = new WorkingRecord(this);
                getRecurringRecord(node.getRecordNumber(true), ra, true, -1, true, null);

                // Dummy data applies alerts to every node; real data only to nodes that group
                // selection keeps.
                if (dataSourceInfo.isUsingDummyData() || evaluateGroupSelection(ra)) {
                    GroupContext context = new GroupContext(ra, this, null, null);
                    // lastAlertIndex restarts at the run's first alert for every node and ends
                    // just past the run, so the next level's search starts after it.
                    lastAlertIndex = i;
                    Alert groupAlert;
                    do {
                        groupAlert = getReportDefinition().getAlert(lastAlertIndex, false);
                        applyAlert(groupAlert, context);
                    } while (++lastAlertIndex < groupAlertCount
                        && getReportDefinition().getAlert(lastAlertIndex, false).getPriority() == targetPriority);
                }
            }
        }
    }

    /**
     * Does nothing for alert data sources or disabled alerts. A missing or blank condition counts
     * as false; a true condition triggers the alert with its message, taken from the message
     * formula when one is present.
     */
    private void applyAlert(final Alert alert, final EvaluationContext alertContext) throws DataSourceException {
        if (isAlertDataSource()) {
            return;
        }

        if (!alert.isEnabled()) {
            // Only enabled alerts are applied.
            return;
        }

        // Evaluate the condition formula
        boolean conditionEvaluatesToTrue = false;
        FormulaFieldDef conditionFormula = alert.getConditionFormula();
        if (conditionFormula != null &&
            !conditionFormula.isBlank()) {
            try {
                conditionEvaluatesToTrue = conditionFormula.evaluateBoolean(alertContext);
            } catch (EngineException e) {
                LOG.error("Failed to evaluate alert condition formula.", e);
                throw new DataSourceException(e);
            }
        }

        if (conditionEvaluatesToTrue) {
            FormulaFieldDef messageFormula = alert.getMessageFormula();
            String alertMessage = alert.getMessage();
            // The message formula, when present and not blank, overrides the alert's static
            // message.
            if (messageFormula != null &&
                !messageFormula.isBlank()) {
                try {
                    alertMessage = messageFormula.evaluateString(alertContext);
                } catch (EngineException e) {
                    LOG.error("Failed to evaluate alert message formula.", e);
                    throw new DataSourceException(e);
                }
            }

            // The message is stored on the alert before activateAlert so the activation sees the
            // final text.
            alert.setMessage(alertMessage);
            activateAlert(alert);
        }
    }

    /**
     * Clears the triggered state of every alert in the list that getAlertCount(true) counts; alert
     * data sources are left alone.
     */
    private void resetAlertFlags() {
        if (isAlertDataSource()) {
            return;
        }

        final int alertCount = getReportDefinition().getAlertCount(true);
        for (int i = 0; i < alertCount; i++) {
            getReportDefinition().getAlert(i, true).resetTriggered();
        }
    }

    // Returns true if the conditional sort formula evaluates to 2.
    private boolean applySortFlags(final SortFlags sortFlags, final boolean forCrossTab)
        throws InvalidSortException, DataSourceException {
        // Resolves the top-N and conditional sort formulas to constant values and checks their
        // ranges. When a formula has no stored value, the value already held in the sort flags is
        // stored for it, so later lookups find one.
        boolean isTopNSortField = false;

        ConditionFormula topN = sortFlags.getTopNFormula();
        if (topN != null) {
            final TopNInfo groupInfo = sortFlags.getTopNInfo();
            final boolean forTopN = groupInfo.isPercentage();
            FormulaValue conditionFormulaValueObject;
            try {
                // The top-N value is the formula's constant value; if none is stored yet, the
                // stored percentage or count is used and recorded in formulaValues.
                conditionFormulaValueObject = (FormulaValue) getConstantValue(topN);
                if (conditionFormulaValueObject == null) {
                    FormulaValues formulaValues = getFormulaValues();
                    if (forTopN) {
                        conditionFormulaValueObject = NumberValue.fromDouble(groupInfo.getPercentage());
                    } else {
                        conditionFormulaValueObject = NumberValue.fromLong(groupInfo.getCount());
                    }
                    formulaValues.set(topN, conditionFormulaValueObject);
                }
            } catch (FieldValueException e) {
                throw new DataSourceException(e);
            }
            // A null value after seeding means no usable number, so the sort is rejected.
            if (conditionFormulaValueObject == null) {
                throw new InvalidSortException(Messages.resources(), "InvalidTopN/TopPercentageValue");
            }
            Assert.check(conditionFormulaValueObject instanceof NumberValue);
            // Percentages must lie from 0 to 100 inclusive; for example, 150 is rejected.
            if (forTopN) {
                double d = ((NumberValue) conditionFormulaValueObject).getDouble();
                if (d < 0.0 || d > 100.0) {
                    throw new InvalidSortException(Messages.resources(), "InvalidTopN/TopPercentageValue");
                }
                groupInfo.setPercentage(d);
            } else {
                // Counts must be whole numbers from 1 to Short.MAX_VALUE; a value whose double
                // differs from its integer conversion, such as a fractional count, is rejected by
                // the next check.
                int i = (int) ((NumberValue) conditionFormulaValueObject).getLong();
                if (i < 1 || i > Short.MAX_VALUE) {
                    throw new InvalidSortException(Messages.resources(), "InvalidTopN/TopPercentageValue");
                }
                if (((NumberValue) conditionFormulaValueObject).getDouble() != i) {
                    // The number has decimal digits!
                    throw new InvalidSortException(Messages.resources(), "InvalidTopN/TopPercentageValue");
                }

                groupInfo.setCount(i);
            }
            sortFlags.setTopNInfo(groupInfo);
        }

        // The conditional sort formula is resolved the same way, seeded from the current
        // conditional sort setting when it has no value.
        final ConditionFormula formula = sortFlags.getConditionalSortFormula();
        if (formula != null) {
            FormulaValue conditionFormulaValueObject;
            try {
                conditionFormulaValueObject = (FormulaValue) getConstantValue(formula);
                if (conditionFormulaValueObject == null) {
                    FormulaValues formulaValues = getFormulaValues();
                    conditionFormulaValueObject = NumberValue.fromLong(sortFlags.getConditionalSort().getValue());
                    formulaValues.set(formula, conditionFormulaValueObject);
                }
            } catch (FieldValueException e) {
                throw new DataSourceException(e);
            }

            if (conditionFormulaValueObject == null) {
                throw new DataSourceException(Messages.resources(),
                     "IncorrectConditionalSort");
            }

            Assert.check(conditionFormulaValueObject instanceof NumberValue);
            // Accepted values are 0 to 2, or 0 to 1 when forCrossTab is true; anything else, or a
            // value with decimals, raises IncorrectConditionalSort.
            final int conditionalSortOrder = (int) ((NumberValue) conditionFormulaValueObject).getLong();

            // from 0 to 1 if used by a cross tab, from 0 to 2 otherwise
            if (!forCrossTab && (conditionalSortOrder >= 3 || conditionalSortOrder < 0)
                || forCrossTab && (conditionalSortOrder >= 2 || conditionalSortOrder < 0)) {
                throw new DataSourceException(Messages.resources(),
                     "IncorrectConditionalSort");
            }
            if (((NumberValue) conditionFormulaValueObject).getDouble() != conditionalSortOrder) {
                // The number has decimal digits!
                throw new DataSourceException(Messages.resources(),
                     "IncorrectConditionalSort");
            }
            sortFlags.setConditionalSortOrder(ConditionalSortOrders.fromInt(conditionalSortOrder));
            // Only the value 2 makes the method return true.
            if (conditionalSortOrder == 2) {
                isTopNSortField = true;
            }
        }
        return isTopNSortField;
    }

    /**
     * Validates every sort formula of the group fields, cross-tab grids and grid fields. Any top-N
     * formula, or any grid sort with either formula, resets the field manager's sort, and a group
     * conditional sort turns conditional sorting on.
     */
    private void prepareSortFlags() throws InvalidSortException, DataSourceException {

        boolean hasTopOrBottomN = false;
        boolean hasConditionalSort = false;
        int unusedCount = 0;

        // Loop through the grouping criteria
        final ParameterFieldProvider report = getReportDefinition();
        final int groupingFieldCount = report.getGroupCount();
        // Group field sorts are checked with the wider 0 to 2 conditional range.
        for (int i = 0; i < groupingFieldCount; i++) {
            final SortFlags sortFlags = report.getGroupField(i).getSortFlags();

            if (sortFlags.getTopNFormula() != null ||
                sortFlags.getConditionalSortFormula() != null) {
                if (applySortFlags(sortFlags, false)) {
                    int topNSortFieldFound = 1;
                }
                if (sortFlags.getTopNFormula() != null &&
                    !hasTopOrBottomN) {
                    hasTopOrBottomN = true;
                }
                if (sortFlags.getConditionalSortFormula() != null &&
                    !hasConditionalSort) {
                    hasConditionalSort = true;
                }
            }
        }

        // Loop through the cross tab grids
        final List gridInfoCollection = report.getCrossTabObjects(true);
        // Cross-tab grid sorts are also checked with forCrossTab false; either formula on a grid
        // sort counts toward the sort reset.
        final int gridCount = gridInfoCollection.size();
        for (int i = 0; i < gridCount; i++) {
            final GridInfo gridInfo = (GridInfo) ((CrossTabObject) gridInfoCollection.get(i)).getGridInfo();
            Assert.check(gridInfo instanceof GridInfo);
            final int gridColumnFieldCount = gridInfo.getSortFieldCount();
            for (int j = 0; j < gridColumnFieldCount; j++) {
                final SortFlags sortFlags = gridInfo.getSortFlags(j);

                if (sortFlags.getTopNFormula() != null ||
                    sortFlags.getConditionalSortFormula() != null) {
                    applySortFlags(sortFlags, false);
                    if (!hasTopOrBottomN) {
                        hasTopOrBottomN = true;
                    }
                }
            }
        }

        // Loop through the grid fields
        final int drillDownCount = report.getGridFieldCount();
        // Grid field sorts are checked with forCrossTab true, so their conditional values must be
        // 0 or 1.
        for (int i = 0; i < drillDownCount; i++) {
            final GridFieldDef instanceField = report.getGridField(i);
            final int sortFieldCount = instanceField.getSortFieldCount();
            for (int j = 0; j < sortFieldCount; j++) {
                final SortFlags sortFlags = instanceField.getSortFlags(j);

                if (sortFlags.getTopNFormula() != null ||
                    sortFlags.getConditionalSortFormula() != null) {
                    applySortFlags(sortFlags, true);
                    if (!hasTopOrBottomN) {
                        hasTopOrBottomN = true;
                    }
                }
            }
        }

        // A top or bottom N changes which groups exist, so the field manager's sort is reset.
        if (hasTopOrBottomN) {
            // Reset the sort
            fieldManager.resetSort();
        }
        try {
            // Enabling conditional sort can raise a ControllerException, which is passed on as a
            // DataSourceException.
            if (hasConditionalSort) {
                fieldManager.setConditionalSortEnabled(true);
            }
            return;
        } catch (ControllerException e) {
            throw new DataSourceException(e);
        }
    }

    /**
     * Special variable fields are refreshed on every call. A full refresh also clears every stored
     * formula value and the formula state, then fills the constants from the external provider or
     * by evaluation.
     */
    private void refreshFormulaValues(final boolean fullRefresh) throws DataSourceException {
        // Clearing first means a special field that no longer exists in the report keeps no stale
        // value.
        formulaValues.clearSpecialValues();
        updateSpecialVarFields();

        if (fullRefresh) {
            formulaValues.clear();
            formulaState.restore(null);

            // An external provider supplies constant formula values directly, so they are not
            // evaluated.
            if (hasExternalProvider()) {
                loadExternalConstantFormulas();
            } else {
                evaluateConstantFormulas();
            }
        }
    }

    /**
     * Evaluates each constant formula in list order and stores its value; the operand handler
     * serves only constant fields and yields null, with an assertion, for any other operand.
     */
    private void evaluateConstantFormulas() throws DataSourceException {

        List constantFormulas = getConstantFormulas();
        if (constantFormulas.isEmpty()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("No constant formulas");
            }
            return;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("Evaluating constant formulas");
        }

        // The handler shares this source's formula state, so formula variables persist across the
        // constant formulas.
        final FieldValueHandler valueHandler = new FieldValueHandler(getReport()) {

            @Override
            public FormulaValue fetchFieldValue(SummaryResult operand) throws FieldFetchException {
                if (!(operand instanceof BaseFieldDef)) {
                    Assert.check(false,
                        "The operand field " + operand.getName() + " is not an instance of FieldDefinition.");
                    return null;
                }
                if (operand.getFormulaValueType() == FormulaValueType.unknown) {
                    Assert.check(false,
                        "The formula value type of the operand field " + operand.getName() + " is unknown.");
                    return null;
                }

                final BaseFieldDef fd = (BaseFieldDef) operand;
                // Constant operands come from getConstantValue, so a formula that uses another
                // constant formula sees that formula's value only once it has been stored.
                if (ReportDataSource.this.fieldManager.getEvaluationTime(fd) == EvaluationTime.CONSTANT) {
                    try {
                        return (FormulaValue) ReportDataSource.this.getConstantValue(fd);
                    } catch (FieldValueException ve) {
                        throw new FieldFetchException(ve);
                    }
                }
                Assert.check(false,
                    "The operand field " + operand.getName() + " of a constant formula is not constant.");
                return null;
            }

            @Override
            public FormulaStateHolder getFormulaStateHolder() {
                return ReportDataSource.this.getFormulaState();
            }
        };

        for (FormulaFieldDef formula : (List<FormulaFieldDef>) constantFormulas) {
            EvaluationTime evaluationType = formula.getEvaluationTime();
            Assert.check(fieldManager.getEvaluationTime((BaseFieldDef) formula) == EvaluationTime.CONSTANT,
                "The actual evaluation type of a constant formula " + formula.getDisplayName() + " is not constant");

            // Formulas whose declared evaluation time is not constant are skipped, even though the
            // field manager listed them as constants.
            if (evaluationType != EvaluationTime.CONSTANT) {
                continue;
            }
            try {
                // A formula error aborts the whole refresh as a DataSourceException.
                FormulaValue fieldValue = formula.evaluate(valueHandler);
                formulaValues.set(formula, fieldValue);
            } catch (FormulaException formulaStateException) {
                throw new DataSourceException(formulaStateException);
            }
        }
    }

    /**
     * Prepares a new pass: settles presorted and always sets twoPassNeeded, so getRecurringRecord
     * reads every record before serving any.
     */
    private void beginFirstPass() {
        determinePresorted();
        twoPassNeeded = true;

        if (getDataManager().isUsingDummyData()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Two passes are needed.  Using dummy values");
            }
        } else if (!isSavedDataValid() && previousController != null) {
        }
    }

    private void determinePresorted() {
        presorted = false;
        // With a previous controller, data counts as presorted only when that controller used the
        // same sort field list and kept its records in order; otherwise the field manager's
        // expectation decides.
        if (previousController != null) {
            // Presorted only if the previous controller used the same sort order and kept it.
            presorted = previousController.getSortOrder() == fieldManager.getSortFields() && previousController.isOrdered();
        } else {
            presorted = fieldManager.isPresortExpected();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Datasource expects presorted Data:  " + String.valueOf(presorted));
            }
        }
    }

    /**
     * Reads records toward the given stop record, with 0 meaning read to the end. When all five
     * flags hold afterwards, the pass is marked finished and the totaller is converted to its
     * spilled form. On any DataSourceException, cleanupAfterError runs before the exception is
     * rethrown.
     */
    private void doFirstPass(int recurringRecordNumberLimit) throws DataSourceException {
        if (LOG.isInfoEnabled()) {
            LOG.info("Do First Pass:  stop record = " + recurringRecordNumberLimit);
        }

        // Make sure there is a totaller!
        getTotaller();

        try {
            // A pass is needed only while some part of the saved data is invalid.
            if (!isSavedDataValid()) {
                firstPassFinished = false;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Marking first pass as NOT finished.");
                }

                // Give user a chance to interrupt.
                if (isHalted()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Background processing is halted");
                    }
                    return;
                }

                // Regeneration happens only while the records themselves are invalid; once they
                // are valid, record selection has been applied and refiltering is turned off.
                if (!hasValidSavedRecords) {
                    try {
                        regenerateSavedRecords(recurringRecordNumberLimit);
                    } catch (DataSourceException ee) {
                        LOG.error("Failed to do first pass: failed to regenerate saved records.", ee);
                        throw ee;
                    }

                    if (hasValidSavedRecords) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Have valid saved records.  Don't evaluate record selection.");
                        }
                        refilterNeeded = false;
                    }
                } else {
                    Assert.check(hasValidSavedRecords, "We should have the valid saved records at this point");
                    Assert.check(isSavedDataValid(), "Regenerating must regenerate everything, We don't support in place recycling of the saved data right now");
                }
            }

            // Reached either right after a completed pass or when the data was already valid.
            if (isSavedDataValid()) {
                Assert.check(!totallerNeedsLoad, "Totaller should be loaded and valid at this point.");
                firstPassFinished = true;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Marking first pass as finished.");
                }

                // The memory manager supplies the spill policy for the converted totaller.
                final MemoryManager spillPolicy = getDataManager().getMemoryManager();
                try {
                    // Convert the totaller to a spilled totaller
                    totaller = Totallers.toSpilled(totaller, spillPolicy);
                } catch (TotallerException e) {
                    // We can proceed if we failed here, we just have to invalidate the totaller.
                    LOG.error("Failed to convert totaller to spilled totaller, need to invalidate totaller.");
                    // A failed conversion only drops the totaller; the pass is still finished, and
                    // getTotaller rebuilds a totaller later.
                    invalidateTotaller();
                }
            }
            return;
        } catch (DataSourceException e) {
            LOG.error("Failed to do first pass, clean up error.");
            cleanupAfterError();
            throw e;
        }
    }

    /**
     * All five flags must hold; clearing any one of them makes the next doFirstPass regenerate
     * everything.
     */
    @Override
    boolean isSavedDataValid() {
        return totallerValid &&
            hasValidSavedRecords &&
            sortValid &&
            formulasValid &&
            filterValid;
    }

    /**
     * Background work counts as complete once the first pass has finished; unlike
     * isSavedDataValid, this ignores filterValid.
     */
    @Override
    boolean isBackgroundComplete() {
        return firstPassFinished &&
        hasValidSavedRecords &&
        totallerValid &&
        formulasValid &&
        sortValid;
    }

    /**
     * Runs one full first pass, optionally stopping after countLimitFlag records when stopAtCount
     * is set, then sends listeners the final counts.
     */
    @Override
    void startBackgroundProcessing(int countLimitFlag, boolean stopAtCount) throws DataSourceException {
        // A call made while processing is already running returns at once.
        if (backgroundProcessing) {
            // Already processing
            return;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("Start Background Processing");
        }

        this.stopAtCount = stopAtCount;
        this.stopRecordCount = countLimitFlag;

        backgroundProcessing = true;
        try {
            // No stop record is needed while background processing is active.
            doFirstPass(0);
        } finally {
            if (LOG.isInfoEnabled()) {
                LOG.info("End Background Processing");
            }
            // Cleared in finally so a failed pass does not block later calls.
            backgroundProcessing = false;
        }

        // Listeners receive the controller's record count and the maximum count; the last argument
        // says whether a previous controller was in use.
        if (getController() != null) {
            notifyListeners(controller.getRecordCount(), maxRecordCount, maxRecordCount, previousController != null);
        }
    }

    /**
     * Releases the previous controller's records and drops the reference, so canKeepRecord and
     * readDatabaseRecord no longer use them.
     */
    private void deleteLastSavedRecords() {
        if (previousController != null) {
            previousController.release();
        }
        previousController = null;
    }

    /**
     * Puts the source into a stopped state after a failed pass so that callers stop reading.
     */
    private void cleanupAfterError() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Data source doing error cleanup");
        }
        // The first pass did not run to conclusion, so mark it as finished and stop.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Marking first pass as finished");
            LOG.debug("Halting background processing");
        }
        // Marking the pass finished and halted stops the loops in getRecurringRecord from trying
        // to read again.
        firstPassFinished = true;
        haltRequested = true;
        // With changesHandled false, the next handleReportChanges analyzes everything instead of
        // returning early.
        changesHandled = false;

        // The last saved records cannot be resumed after an error, so they are deleted.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting the last saved records");
        }
        deleteLastSavedRecords();

        // An open rowset is closed so no database read stays pending after the error.
        if (databaseOpen) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("End reading database");
            }
            endReadingDatabase();
        }
    }

    /**
     * Shares the saved records of the given data source with this alert data source.
     *
     * @param dataSource the data source whose saved records are shared
     */
    void setUpAlertDataSource(DataSource dataSource) {
        // Must only be called on alert data sources, and this source needs its own controller to
        // receive the shared records.
        Assert.check(isAlertDataSource(),
            "setUpAlertDataSource should only be called for alert data source");

        // The assert statement runs only when assertions are enabled; otherwise a wrong type fails
        // at the cast below with a ClassCastException.
        assert dataSource instanceof ReportDataSource;

        ReportDataSource rds = (ReportDataSource) dataSource;
        shareFrom(rds);

        // The alert source uses the same records as the other source but must filter them again
        // with its own alerts.
        controller.shareRecordsFrom(rds.controller);
        // The records need to be refiltered for the alert.
        filterValid = false;

        // Controller readiness, sort state and whether summaries were saved are copied so the
        // alert source behaves like the source it shares.
        controllerReady = rds.controllerReady;
        presorted = rds.presorted;
        summariesSaved = rds.summariesSaved;
    }

    /**
     * Clean up our recurrence based formula state.
     */
    private void clearRecurringFormulaState() {
        // Both working records are cleared before being dropped; the init methods rebuild them on
        // next use.
        if (groupNameValues != null) {
            groupNameValues.clear();
        }
        if (conditionRecord != null) {
            conditionRecord.clear();
        }

        // groupNameEvaluator is left in place, but initGroupNameEvaluator checks only
        // groupNameValues, so it is rebuilt together with the record.
        groupNameValues = null;
        alertRecord = null;

        conditionRecord = null;
    }

    /*
     * Invalidates all the collected record information, closing the controller.
     */
    private void invalidateController() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Invalidating controller");
        }

        // Only when the debug property is set is the event reported to the current stream tracker,
        // if there is one.
        if (debugEnabled) {
            final StreamTracker stackDump = StreamTrackers.getCurrent();
            if (stackDump != null) {
                stackDump.recordControllerInvalidated();
            }
        }

        // Formula values from the dropped records are discarded: the first-pass snapshot is
        // dropped, the live state is reset, and formulasValid is cleared.
        firstPassFormulas = null;
        formulaState.restore(null);
        formulasValid = false;

        clearRecurringFormulaState();
        // After this the controller is null, so callers must call createController before reading
        // records again.
        if (controller != null) {
            controller.release();
        }
        controller = null;

        getDataManager().clearFormulaCache();
        // A totaller built from the dropped records is invalid too.
        invalidateTotaller();
    }

    /**
     * Drops the totaller and everything derived from it: sorted records, the totaller stream, and
     * the grid, instance and cross-tab data of this source. getTotaller then creates a fresh
     * totaller when one is next needed.
     */
    private void invalidateTotaller() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Invalidating totaller");
        }

        if (debugEnabled) {
            final StreamTracker stackDump = StreamTrackers.getCurrent();
            if (stackDump != null) {
                stackDump.recordTotallerInvalidated();
            }
        }

        // Sorted records depend on the totaller's groups, so they go first.
        getDataManager().clearSortedRecords();
        totaller = null;
        totallerValid = false;
        totallerNeedsLoad = false;

        ReportProperties props = getReport();
        StreamFileManager rof = props.getStreamFileManager();
        // The stream file manager may be absent; streams stay open unless the report is closing.
        if (rof != null) {
            boolean keepOpen = !props.isClosing();

            rof.closeStream(totallerStream, reportStorage, keepOpen);
        }

        GridManager gm = getDataManager().getGridManager();
        Assert.check(gm != null, "Grid manager should not be null");
        // The grid and instance managers release only the data they hold for this source.
        gm.release(this);

        InstanceManager im = (InstanceManager) getDataManager().getInstanceManager();
        Assert.check(im != null, "Instance manager should not be null");
        im.release(this);

        CrossTabManager cbm = getDataManager().getCrossTabManager();
        Assert.check(cbm != null, "CrossTab manager should not be null");
        cbm.invalidate();
    }

    private void createTotaller() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Creating totaller");
        }

        // Both assertions require the previous totaller to have been invalidated, not merely
        // replaced.
        Assert.check(!totallerValid,
            "When create a new totaller, the old totaller should have been clean up");
        Assert.check(!totallerNeedsLoad,
            "When create a new totaller, the old totaller should have been clean up");

        // This source is passed three times, once for each role the totaller needs.
        totaller = Totallers.create(fieldManager.getTotallerDefinition(), this, this, this);

        // The cross-tab manager must always point at the current totaller, so it is updated
        // whenever one is created or loaded.
        CrossTabManager cbm = getDataManager().getCrossTabManager();
        if (cbm != null) {
            cbm.attachTotaller(totaller);
        }
    }

    /**
     * Loads the saved totaller only when a load is pending and the stream has an id. The flag is
     * cleared before reading, so a failure is not retried; getTotaller then invalidates the
     * totaller and builds a new one.
     */
    private void loadTotaller() throws IOException, TotallerException {
        if (totallerNeedsLoad && totallerStream.getId() != 0) {
            ReportProperties reportProperties = getReportDefinition().getProperties();
            Assert.check(reportProperties != null);

            if (totallerNeedsLoad) {
                if (totallerStream.getId() == 0) {
                    LOG.error("Failed to load totaller: failed to read totaller stream.");
                    throw new TotallerException(Messages.resources(), "FailedToReadTotallerStream");
                }

                if (LOG.isInfoEnabled()) {
                    LOG.info("Loading totaller");
                }

                totallerNeedsLoad = false;

                // The totaller stream is read encrypted, with the report's cipher seed and this
                // class's key, matching the settings writeDataSource saves with.
                Streams.Settings settings = new Streams.Settings();
                settings.secure = true;
                settings.cipher.enabled = true;
                settings.cipher.seed = reportProperties.getCipherSeed();
                settings.cipher.key = cipherKey;

                // Reading starts at the stored offset of this source's totaller inside the shared
                // stream.
                PersistentInputStream totallerInput = Streams.openInput(
                    reportProperties.getStorageEntry(), totallerStream.getName(), totallerStream.getOffset(), settings);
                try {
                    // The memory manager gives the totaller its own spill policy.
                    final SpillPolicy spillPolicy =
                        getDataManager().getMemoryManager().getSpillPolicy(MemoryManager.Consumer.TOTALLER);
                    // The input stream is closed in finally, even when loading throws.
                    totaller = Totallers.load(
                        fieldManager.getTotallerDefinition(), this,
                        ((DataSourceInfo) getDataSourceInfo()).getGroupPath(),
                        spillPolicy, totallerInput, this);
                } finally {
                    // close the persistent stream - even if there was a problem loading the totaller
                    totallerInput.close();
                }
            }
            return;
        }
    }

    /**
     * Reads records into the controller from an external provider, a previous controller or the
     * database. Once the data is exhausted it finishes the pass: it closes the database, marks
     * everything valid, finishes the field manager, controller and totaller, applies group alerts,
     * and drops the previous controller and external provider. Any error runs cleanupAfterError
     * before it is rethrown.
     */
    private void regenerateSavedRecords(int stopRecord) throws DataSourceException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Regenerating saved records");
        }
        // Reading always starts from invalid records; partly valid records are never extended.
        Assert.check(!hasValidSavedRecords,
            "The controller should not be valid yet at the beginning of regenerating saved records.");

        try {
            // Without a data interface nothing can be read; sort and formulas are marked invalid
            // and the first-pass snapshot is dropped.
            if (dataInterface == null) {
                firstPassFormulas = null;
                sortValid = false;
                formulasValid = false;
                return;
            }

            Assert.check(controller != null,
                "The controller should not be null when regenerating saved records.");

            // The external provider replaces database reading entirely, including totaller
            // building.
            if (hasExternalProvider()) {
                regenerateFromExternal();
            } else {
                regenerateRecords(stopRecord);
            }

            // Listeners are always told the final counts when the data ends, whatever the progress
            // interval.
            if (noMoreRecords) {
                // always notify
                notifyListeners(controller.getRecordCount(), recordCount, recordCount, previousController != null);
            }

            if ((haltRequested || isCancelled() && twoPassNeeded) && LOG.isDebugEnabled()) {
                LOG.debug("halt background processing");
            }
            // Finishing is done only once: it happens when the data is exhausted and the records
            // are not yet marked valid.
            if (noMoreRecords && !hasValidSavedRecords) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Finished reading database records, no more " + "records");
                }

                if (databaseOpen) {
                    endReadingDatabase();
                }

                // We have now validated the saved records
                hasValidSavedRecords = true;

                // We have read the values in so we know that the filter,
                // sort and formulas are now up to date
                filterValid = true;
                // Reading every record through the current formulas and filters brings filter,
                // sort and formulas up to date at once.
                sortValid = true;
                formulasValid = true;

                // Field manager and controller are finished before the formula snapshot and
                // totaller, so both see the complete record set.
                fieldManager.finishFirstPass();
                controller.finish();

                // The snapshot is taken only once per pass and stays until invalidateController
                // drops it.
                if (firstPassFormulas == null) {
                    saveFirstPassFormulas();
                }

                // Only a totaller built in this pass needs finishing; a failure drops the totaller
                // and aborts the pass.
                if (!totallerValid) {
                    try {
                        getTotaller().finish();
                    } catch (EngineException e) {
                        LOG.error("Failed to regenerate saved records: failed to finalize totaller.");
                        invalidateTotaller();
                        throw new DataSourceException(e);
                    }
                }
                // Every flag now holds, which the assertion below requires.
                totallerValid = true;
                Assert.check(isSavedDataValid(), "Everything should be valid when finish first pass.");
                firstPassFinished = true;
                if (LOG.isInfoEnabled()) {
                    LOG.info("Finished running the first pass");
                }

                // Group alerts need the finished totaller and are not applied to data from an
                // external provider.
                if (!hasExternalProvider()) {
                    // set up alerts after first pass is complete
                    applyGroupAlerts();
                }

                // The previous records are no longer needed once the new controller is complete.
                deleteLastSavedRecords();

                // The provider serves only this pass; later passes read from the database.
                setExternalProvider((ExternalRecordProvider) null);
            }
            return;
        } catch (DataSourceException e) {
            LOG.error("Failed to regenerate saved records: cleaning up errors.");
            cleanupAfterError();
            throw e;
        } catch (ControllerException e) {
            LOG.error("Failed to regenerate saved records: cleaning up errors.");
            cleanupAfterError();
            throw new DataSourceException(e);
        }
    }

    /**
     * Reads records until the data ends, the stop record or stop count is reached, or the user
     * cancels or halts. For each record it evaluates recurring formulas when needed, filters,
     * updates the totaller, applies record alerts and adds the record to the controller.
     */
    private void regenerateRecords(int stopRecord) throws DataSourceException {

        // Without a previous controller the database is opened, unless dummy data is used or a
        // read is already open; otherwise the previous controller reloads its records for copying.
        if (previousController == null) {

            // Open a rowset that returns all the fields that we will need.
            if (!databaseOpen &&
                !getDataManager().isUsingDummyData()) {

                // Try and apply the record selection formula to the SQL.
                boolean pushedRecordSelectionToServer = fieldManager.pushRecordSelection(getDataManager().isUsingDummyData());

                // When the selection could not be pushed into the SQL, every record must be
                // filtered locally by canKeepRecord.
                refilterNeeded = !pushedRecordSelectionToServer;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Push record selection to server: " + pushedRecordSelectionToServer);
                }

                // Opens the rowset over the database fields, with any range restriction built from
                // the selection formulas.
                beginReadingDatabase();
            }
        } else {
            // Load up anything that the previous controller loaded before.
            previousController.reload(false, false);
        }

        if (isCancelled()) {
            return;
        }

        // Get the list of fields we want for calculation (including
        // formula fields) plus the record number field.
        List list = new ArrayList<>(getRequiredFields());

        // The required field list is copied so the cached list stays unchanged; RECORD_NUMBER is
        // added as the last key and pairs with the count value added after each record's fields.
        list.add(RecordNumberFields.RECORD_NUMBER);

        // This is the database record
        List databaseRecord = new ArrayList<>(list.size());

        // Each loop iteration reads one record; rejected records are counted but not stored.
        do {
            // Reaching the stop count ends the data on purpose, so noMoreRecords is set and the
            // pass can finish with fewer records.
            if (stopAtCount && controller.getReadCount() == stopRecordCount) {
                // We didn't get all of the records but we got all we need.
                noMoreRecords = true;
                return;
            }

            // A positive stop record pauses reading without ending the data; for example, stop
            // record 350 returns once the read count is 351, and a later call continues.
            if (stopRecord > 0 && controller.getReadCount() > stopRecord) {
                // We will be called again to read more records.
                return;
            }

            if (isCancelled()) {
                noMoreRecords = true;
                return;
            }

            // Get the next record
            databaseRecord.clear();
            // The list is cleared first because readDatabaseRecord only appends values.
            readDatabaseRecord(databaseRecord);
            if (noMoreRecords) {
                // Finished reading records
                return;
            }

            // While formulas are invalid the database values are extended with freshly evaluated
            // recurring formulas, giving the layout getFieldIndexMap expects. The controller's
            // current read count is then appended as the value paired with RECORD_NUMBER.
            if (!formulasValid)
            {
                List recurringRecord = new ArrayList<>();
                evaluateRecurringFormulas(databaseRecord, recurringRecord);

                // Add the formula field values to the database field values
                databaseRecord.addAll(recurringRecord);
            }

            // Add the total number of records.
            databaseRecord.add(NumberValue.fromLong(getTotalRecords()));

            boolean recordIsValid = true;

            // Create our Recurring Value Context.
            if (alertRecord == null) {
                // One context is created and reset for each later record, pointing it at the
                // current value list.
                alertRecord = new RecurringValueContext(this, databaseRecord);
            } else {
                alertRecord.reset(this, databaseRecord);
            }

            final RecurringValueContext recurringValueContext = alertRecord;

            // Dummy records skip all filtering.
            if (!getDataManager().isUsingDummyData()) {
                // recordCount was already incremented by readDatabaseRecord, so recordCount - 1 is
                // the index of the record just read; the first record has index 0.
                recordIsValid = canKeepRecord((EvaluationContext) recurringValueContext, recordCount - 1);
                if (recordIsValid) {
                    try {
                        // Records that pass selection must also be accepted by every group's sort
                        // flags.
                        recordIsValid = allFormulasAccept(recurringValueContext);
                    }
                    catch (FieldValueException e) {
                        LOG.error("Failed to regenerate saved records: failed to filter unspecified values", e);
                        throw new DataSourceException(
                            Messages.resources(),
                            "FailedToFilterUnspecifiedValues", e);
                    }
                }
            }

            // Rejected records leave the totaller, alerts and controller untouched.
            if (recordIsValid) {
                // If we are not on the second pass then we need to update the totaller.
                if (!totallerValid) {
                    try {
                        // A totaller that is already valid keeps its totals, so it is updated only
                        // during a pass that rebuilds it.
                        updateTotaller(recurringValueContext);
                    } catch (TotallerException e) {
                        LOG.error("Failed to regenerate saved records: failed to regenerate totaller", e);
                        throw new DataSourceException(
                            Messages.resources(),
                            "FailedToRegenerateTotaller", e);
                    }
                }

                // Record-level alerts are evaluated on the same context the record was kept with.
                applyRecurringAlerts();

                try {
                    controller.addRecord(
                        list,
                        databaseRecord,
                        true, true);
                } catch (ControllerException e) {
                    LOG.error("Failed to regenerate saved records: failed to add record to controller.", e);
                    throw new DataSourceException(Messages.resources(),
                                                  "FailedToRegenerateRecords", e);
                }
            }

            // Run the on progress interval
            if (shouldNotifyProgress()) {
                // Progress goes out at the first record and then per shouldNotifyProgress; the
                // saved count is updated only after a notification.
                notifyListeners(controller.getRecordCount(), recordCount, maxRecordCount, previousController != null);
                lastNotifiedCount = currentCount;
            }

        } while (!haltRequested && !noMoreRecords);
    }

    /**
     * Closes any open database read, drops the controller and everything derived from it,
     * optionally releases the previous records, and clears handled changes so the next
     * handleReportChanges rebuilds.
     */
    @Override
    void invalidateDataSource(boolean deleteLastSavedRecords) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Invalidating data source");
            if (deleteLastSavedRecords) {
                LOG.debug("Deleting last saved records");
            } else {
                LOG.debug("Not deleting last saved records");
            }
        }

        // The read must end before the controller it feeds is released.
        if (databaseOpen) {
            endReadingDatabase();
        }

        invalidateController();

        if (deleteLastSavedRecords) {
            deleteLastSavedRecords();
        }

        getDataManager().clearSortedRecords();

        changesHandled = false;
    }

    /**
     * Opens a rowset over the current database fields and maps each field to its column. Dummy
     * data opens nothing.
     */
    private void beginReadingDatabase() throws DataSourceException {

        if (LOG.isInfoEnabled()) {
            LOG.info("Begin reading from database");
        }

        if (getDataManager().isUsingDummyData()) {
            return;
        }

        // An open read is closed first, so the assertion below holds.
        if (databaseOpen) {
            endReadingDatabase();
        }
        Assert.check(!databaseOpen);

        // Fields are refreshed before the query is built so the query reflects the current report.
        fieldManager.refreshFields();

        DatabaseQuery query = new DatabaseQuery(dataInterface);

        // A false result means no database fields are needed, so no rowset is opened and the first
        // read reports the end.
        if (buildDatabaseQuery(this, query)) {
            openRowset(query);
        }

        // Marked open even without a rowset, so endReadingDatabase still runs and closes the read.
        databaseOpen = true;

        Assert.check(dataInterface != null);
        if (databaseRowset != null) {
            try {
                // Column mapping and the expected count are taken only when a rowset actually
                // opened.
                columnMap = databaseRowset.mapColumns(getDatabaseFields());
            } catch (RowsetException e) {
                LOG.error("Failed to begin reading database: failed to map fields to rowset columns.");
                throw new DataSourceException(e);
            }

            maxRecordCount = databaseRowset.getExpectedRecordCount();
        }
    }

    /**
     * Clears the open flag even for dummy data, where no rowset exists to close.
     */
    private void endReadingDatabase() {

        if (LOG.isInfoEnabled()) {
            LOG.info("End reading from database");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Total records read: " + recordCount);
        }

        databaseOpen = false;

        if (getDataManager().isUsingDummyData()) {
            return;
        }

        Assert.check(dataInterface != null);
        // The column map belongs to the rowset and is dropped with it.
        columnMap = null;
        closeRowset();
    }

    /**
     * Leaves databaseRowset null when the query is known to return no records;
     * readNextRecurringRecord treats that as an empty result.
     */
    private void openRowset(final DatabaseQuery query) throws DataSourceException {
        if (LOG.isInfoEnabled()) {
            LOG.info("Openning rowset");
        }

        try {
            Assert.check(!databaseOpen,
                "Database should not be opened yet at the beginning of openRowset");
            Assert.check(databaseRowset == null,
                "databaseRowset should be null at the beginning of openRowset");

            if (query.returnsNoRecords()) {
                // The sql says no records
                return;
            }

            // Rowset mode and row limit come from the report options.
            databaseRowset = query.open(
                getReportDefinition().getOptions().getRowsetMode(),
                getReportDefinition().getOptions().getRowsetLimit());
            return;
        } catch (DataInterfaceException e) {
            LOG.error("Failed to open rowset: the query failed to open rowset", e);
            throw new DataSourceException(e);
        }
    }

    /**
     * Safe to call with no rowset open; the field is nulled so openRowset's precondition holds
     * next time.
     */
    private void closeRowset() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Close rowset");
        }
        if (databaseRowset != null) {
            databaseRowset.close();
            databaseRowset = null;
        }
    }

    /**
     * Appends one record's values to the list and returns false when none is left. The values come
     * from the previous controller, generated dummy data or the database rowset. At the end it
     * sets noMoreRecords and drops the previous controller; otherwise it counts the record and
     * raises maxRecordCount if needed.
     */
    private boolean readDatabaseRecord(List values)
        throws DataSourceException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Reading database record");
        }

        int unusedIndex = 0;
        boolean returnValue;

        if (previousController != null) {
            // Are there still records left to retrieve?
            returnValue = recordCount < previousController.getReadCount();
            // recordCount indexes the previous controller. With 3 records read there, indexes 0, 1
            // and 2 are fetched, and the fourth call finds 3 not less than 3 and ends.
            if (returnValue) {
                try {
                    // With valid formulas, formula values are copied along with the database
                    // fields; otherwise only database fields are copied and regenerateRecords
                    // evaluates the formulas again.
                    if (formulasValid) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Fetch all recurring field values from last controller.");
                            LOG.debug("Presorted record is " + presorted);
                        }
                        previousController.fetchRecord(recordCount,
                            getRequiredFields(), values, presorted);
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Fetch recurring database field values from last controller.");
                            LOG.debug("Presorted record is " + presorted);
                        }
                        previousController.fetchRecord(recordCount,
                            getDatabaseFields(), values, presorted);
                    }
                } catch (ControllerException e) {
                    LOG.error("Failed to read database record: failed to fetch field values from last controller.", e);
                    throw new DataSourceException(Messages.resources(),
                                                  "FailedToFetchFieldValues", e);
                }
            }
        } else if (getDataManager().isUsingDummyData()) {

            // Dummy values are created even on the call that returns false; that final list is
            // ignored because noMoreRecords is set.
            createDummyValues(values);
            returnValue = recordCount < DUMMY_RECORD_COUNT;

        } else {
            Assert.check(dataInterface != null);

            // Reads the next row from the rowset into the list.
            returnValue = readNextRecurringRecord(values);
        }

        // At the end of the data the previous records are no longer needed, since every one of
        // them has been copied or rejected.
        if (!returnValue) {
            noMoreRecords = true;
            // Finished reading records
            if (previousController != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Finished reading database record, delete last saved records.");
                }
                deleteLastSavedRecords();
            }
        } else {
            // Counted before filtering, so rejected records still move the previous-controller
            // index forward.
            recordCount++;
            if (LOG.isDebugEnabled()) {
                LOG.debug("Total number records read so far is " + recordCount); }
            if (maxRecordCount < recordCount) {
                maxRecordCount = recordCount;
            }
        }

        return returnValue;
    }

    /**
     * Moves the rowset forward one row and appends one value per database field, in
     * getDatabaseFields order, which is the order databaseFieldIndexMap records; a field with no
     * mapped column gets null.
     */
    private boolean readNextRecurringRecord(List values)
        throws DataSourceException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Reading next recurring database record.");
        }

        try {
            // Without a rowset proceed as if the database read ends now.
            if (databaseRowset == null) {
                return false;
            }

            // moveNext comes before the end check, so the first call positions the rowset on its
            // first row.
            databaseRowset.moveNext();
            if (databaseRowset.isEof()) {
                return false;
            }

            for (BaseFieldDef field : (List<BaseFieldDef>) getDatabaseFields()) {
                RowsetColumn column = (RowsetColumn) columnMap.get(field);
                CrystalValue value = null;
                if (column != null) {
                    value = column.getValue();
                    if (value != null && value instanceof DateTimeValue) {
                        DateTimeValue rawValue = (DateTimeValue) value;
                        DateTimeHint hint = getReportDefinition().getOptions().getDateTimeHint();
                        // Date-time values are reshaped by the report's hint: DATE_ONLY keeps only
                        // the date part, and AS_STRING formats the value as a string; other hints
                        // keep the value as it is.
                        if (hint == DateTimeHint.DATE_ONLY) {
                            value = rawValue.getDateValue();
                        } else if (hint == DateTimeHint.AS_STRING) {
                            value = StringValue.fromString(DateTimeStrings.format(rawValue));
                        }
                    }
                }
                if (LOG.isDebugEnabled()) {
                    if (value == null) {
                        LOG.debug("The field value for " + field.toString() + " is null.");
                    } else {
                        LOG.debug("The field value for " + field.toString() + " is " + value.toString());
                    }
                }
                values.add(value);
            }
            return true;
        } catch (RowsetException e) {
            LOG.error("Failed to read next recurring database record: database row set error.", e);
            throw new DataSourceException(e);
        } catch (QueryEngineException2 e) {
            LOG.error("Failed to read next recurring database record: query engine error.", e);
            throw new DataSourceException(e);
        }
    }

    /**
     * Adds a dummy value for every database field.
     *
     * @param values list the dummy values are added to.
     */
    private void createDummyValues(List values) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating dummy values.");
        }
        List fieldList = getDatabaseFields();
        // Counts string fields so that successive ones alternate between the two message-key
        // families used by createRandomValue.
        int stringCounter = 0;
        for (BaseFieldDef field : (List<BaseFieldDef>) fieldList) {
            ValueType type = field.getValueType();
            CrystalValue value = null;
            // Two type codes get string values; one code gets null; every other type gets
            // createRandomValue(type, 0).
            switch (type.value()) {
                case 11:
                case 13:
                    value = createRandomValue(ValueType.string, stringCounter);
                    stringCounter++;
                    break;
                case 14:
                    break;
                default:
                    value = createRandomValue(type, 0);
                    break;
            }

            if (LOG.isDebugEnabled()) {
                if (value == null) {
                    LOG.debug("The field value for " + field.toString() + " is null.");
                } else {
                    LOG.debug("The field value for " + field.toString() + " is " + value.toString());
                }
            }

            values.add(value);
        }
    }

    /**
     * Returns a random value for the type code; the ranges below come from truncating
     * Math.random(), which lies in [0,1), after scaling.
     */
    private static CrystalValue createRandomValue(ValueType type, int stringCounter) {
        switch (type.value()) {
            case 0:
                // Scaling by 255 gives 0 to 254, and the offset of -128 shifts this to -128 to
                // 126; the next case gives 0 to 254 without an offset.
                return NumberValue.fromLong((long) (Math.random() * 255.0) + -128L);
            case 1:
                return NumberValue.fromLong((long) (Math.random() * 255.0));
            case 2:
                // Scaling by 65535 gives 0 to 65534; after the offset this is -32768 to 32766, and
                // the next case keeps 0 to 65534.
                return NumberValue.fromLong((long) (Math.random() * 65535.0) + -32768L);
            case 3:
                return NumberValue.fromLong((long) (Math.random() * 65535.0));
            case 4:
                // Scaling by 4294967295 gives 0 to 4294967294; after the offset this is
                // -2147483648 to 2147483646, and the unsigned case and the currency case follow
                // the same scheme.
                return NumberValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
            case 5:
                return NumberValue.fromLong((long) (Math.random() * 4294967295.0));
            case 6:
                return NumberValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
            case 7:
                return CurrencyValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
            case 8:
                // Each boolean value comes up with even odds.
                return BooleanValue.fromBoolean(Math.random() >= 0.5);
            case 9:
                {
                    // Today's date minus 0 to 254 in the date's own units.
                    int dateRange = (int) (Math.random() * 255.0);
                    return DateValue.fromCRDate(DateValue.now().getCRDate() - dateRange);
                }
            case 10:
                {
                    // The current time plus 0 to 65534 in the time's own units.
                    int timeRange = (int) (Math.random() * 65535.0);
                    return TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeRange);
                }
            case 11:
            case 13:
                {
                    int unusedStart = 0;
                    int unusedCount = 2;
                    String key;
                    int arrayCount;
                    // An even counter picks a message key from "Colour0" to "Colour13", an odd one
                    // from "Weekday0" to "Weekday6", looked up in the default locale.
                    switch (stringCounter % 2) {
                        case 0:
                            key = "Colour";
                            arrayCount = 14;
                            break;
                        default:
                            key = "Weekday";
                            arrayCount = 7;
                            break;
                    }
                    int keyIndex = (int) (Math.random() * arrayCount);
                    String stringValue = Messages.forLocale(Locale.getDefault()).getString(key + keyIndex);
                    Assert.check(stringValue != null && stringValue.length() > 0,
                        "Random string value should not be empty");
                    return StringValue.fromString(stringValue);
                }
            case 15:
                {
                    // Combines a random past date and a random time, using the same ranges as the
                    // date and time cases.
                    int dateRange = (int) (Math.random() * 255.0);
                    int timeRange = (int) (Math.random() * 65535.0);
                    return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(DateValue.now().getCRDate() - dateRange),
                        TimeValue.fromCRTime(TimeValue.now().getCRTime() + timeRange));
                }
            default:
                Assert.check(false, "Unsupported value type for random value.");
                return null;
        }
    }

    /**
     * Evaluates each recurring non-database formula for the record just read and appends the
     * values in order. Operands come from earlier formula values, the record's database values by
     * index, or constant values.
     */
    private void evaluateRecurringFormulas(List databaseRecord,
                                           List formulaFieldValues) throws DataSourceException {

        // With no formulas listed there is nothing to evaluate.
        Map fieldIndexMap = recurringFormulaIndexMap();
        if (fieldIndexMap.isEmpty()) {
            return;
        }
        // Maps each database field to its index in databaseRecord.
        final Map databaseFieldIndexMap = databaseFieldIndexMap();

        final FieldValueHandler valueHandler = new FieldValueHandler(getReport()) {

            @Override
            public FormulaValue fetchFieldValue(SummaryResult operand) throws FieldFetchException {
                if (!(operand instanceof BaseFieldDef)) {
                    Assert.check(false,
                        "The operand field " + operand.getName() + " is not an instance of FieldDefinition.");
                    return null;
                }
                if (operand.getFormulaValueType() == FormulaValueType.unknown) {
                    Assert.check(false,
                        "The formula value type of the operand field " + operand.getName() + " is unknown.");
                    return null;
                }

                final BaseFieldDef fd = (BaseFieldDef) operand;

                // An operand of a recurring formula must be either a recurring field value or constant
                if (ReportDataSource.this.fieldManager.getEvaluationTime(fd) == EvaluationTime.RECURRING) {
                    // A formula operand is read from the values already appended, so a formula
                    // that uses one listed later finds no value yet and yields null with an
                    // assertion.
                    if (fd instanceof FormulaFieldDef) {
                        Integer fieldIndex = (Integer) fieldIndexMap.get(fd);
                        if (fieldIndex == null) {
                            Assert.check(false, "Can not find the field " + fd.getDisplayName() +
                                " in recurring formula list");
                            return null;
                        }
                        int i = fieldIndex;
                        if (i >= 0 && i < formulaFieldValues.size()) {
                            return (FormulaValue) formulaFieldValues.get(i);
                        }
                        Assert.check(false, "No formula field value is found for field" + fd.getDisplayName());
                        return null;
                    }
                    // Recurring database fields are read from databaseRecord at the index given by
                    // their position in getDatabaseFields.
                    Integer fieldIndex = (Integer) databaseFieldIndexMap.get(fd);
                    if (fieldIndex == null) {
                        Assert.check(false, "Can not find the field " + fd.getDisplayName() +
                            " in recurring database field list");
                        return null;
                    }
                    int i = fieldIndex;
                    if (i >= 0 && i < databaseRecord.size()) {
                        return (FormulaValue) databaseRecord.get(i);
                    }
                    Assert.check(false, "No database field value is found for field" + fd.getDisplayName());
                    return null;
                }
                // Any remaining operand must be constant; anything else yields null with an
                // assertion.
                try {
                    if (fd.getEvaluationTime() == EvaluationTime.CONSTANT) {
                        return (FormulaValue) ReportDataSource.this.getConstantValue(fd);
                    }
                } catch (FieldValueException ve) {
                    throw new FieldFetchException(ve);
                }
                Assert.check(false, "Unsupported evaluation type");
                return null;
            }

            @Override
            public FormulaStateHolder getFormulaStateHolder() {
                return ReportDataSource.this.getFormulaState();
            }
        };

        for (FormulaFieldDef formula : (List<FormulaFieldDef>) getNonDatabaseFormulas()) {
            // Only formulas of the listed kinds are evaluated; every other kind is skipped without
            // a value being appended.
            switch (formula.getFormulaKind().getValue()) {
                case 0:
                case 5:
                case 8:
                case 9:
                case 12:
                case 13:
                    {
                        EvaluationTime evaluationType = formula.getEvaluationTime();
                        if (LOG.isDebugEnabled()) {
                            Assert.check(fieldManager.getEvaluationTime((BaseFieldDef) formula) == EvaluationTime.RECURRING,
                                "The actual evaluate type for a recurring formula " + formula.getDisplayName() + " is not recurring");
                        }
                        // A formula whose declared evaluation time is not recurring is skipped and
                        // adds no value.
                        if (evaluationType != EvaluationTime.RECURRING) {
                            continue;
                        }
                        try {
                            CrystalValue fieldValue = formula.evaluate(valueHandler);
                            if (LOG.isDebugEnabled()) {
                                if (fieldValue == null) {
                                    LOG.debug("The field value for " + formula.toString() + " is null.");
                                } else {
                                    LOG.debug("The field value for " + formula.toString() + " is " + fieldValue.toString());
                                }
                            }
                            // Appending keeps values in formula order, which is the order
                            // recurring operands are looked up by.
                            formulaFieldValues.add(fieldValue);
                            continue;
                        } catch (FormulaException e) {
                            LOG.error("Failed to evaluate recurring formulas", e);
                            throw new DataSourceException(e);
                        }
                    }
                default:
                    // This is not a recurring formula
                    continue;
            }
        }
    }

    /**
     * Adds one kept record to the totaller; does nothing when no totaller can be had.
     */
    private void updateTotaller(RecordValues parentTotallerNode)
        throws TotallerException {

        if (getTotaller() == null) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating totaller");
        }

        totaller.update(parentTotallerNode);
    }

    private List getDatabaseFields() {
        return fieldManager.getDatabaseFields();
    }

    /**
     * Keeps each formula from the field manager's recurring list for which isRecurringFormula
     * returns false, preserving list order.
     */
    private List getNonDatabaseFormulas() {
        List allNonDatabaseFormulas = fieldManager.getRecurringFormulas();
        List nonDatabaseFormulaOnly = new ArrayList<>(allNonDatabaseFormulas.size());
        for (FormulaFieldDef formula : (List<FormulaFieldDef>) allNonDatabaseFormulas) {
            if (!isRecurringFormula(formula)) {
                nonDatabaseFormulaOnly.add(formula);
            }
        }
        return nonDatabaseFormulaOnly;
    }

    private List getConstantFormulas() {
        return fieldManager.getConstantFormulas();
    }

    /**
     * Database fields followed by non-database formulas; the list is cached until
     * handleReportChanges clears it, and callers must copy it before changing it.
     */
    private List getRequiredFields() {
        if (requiredFieldsCache != null) {
            // Quick return the previous computation
            return requiredFieldsCache;
        }

        requiredFieldsCache = new ArrayList<>();
        requiredFieldsCache.addAll(getDatabaseFields());
        requiredFieldsCache.addAll(getNonDatabaseFormulas());

        return requiredFieldsCache;
    }

    /**
     * Index of each field in getDatabaseFields, which is the order readNextRecurringRecord and
     * createDummyValues append values in.
     */
    private Map databaseFieldIndexMap() {
        if (databaseFieldIndexMap == null) {
            databaseFieldIndexMap = new HashMap<>();
            List dbFields = getDatabaseFields();
            int fieldIndex = 0;
            Iterator fIter = dbFields.iterator();
            while (fIter.hasNext()) {
                databaseFieldIndexMap.put(fIter.next(), new Integer(fieldIndex));
                fieldIndex++;
            }
        }
        return databaseFieldIndexMap;
    }

    /**
     * Index of each formula in getNonDatabaseFormulas; evaluateRecurringFormulas looks earlier
     * formula values up by it.
     */
    private Map recurringFormulaIndexMap() {
        if (recurringFormulaIndexMap == null) {
            recurringFormulaIndexMap = new HashMap<>();
            List recurringFormulas = getNonDatabaseFormulas();
            int fieldIndex = 0;
            Iterator fIter = recurringFormulas.iterator();
            while (fIter.hasNext()) {
                recurringFormulaIndexMap.put(fIter.next(), new Integer(fieldIndex));
                fieldIndex++;
            }
        }
        return recurringFormulaIndexMap;
    }

    /**
     * Database fields take indexes 0 to n-1 and formulas continue from n; with 3 fields and 2
     * formulas, the formulas sit at 3 and 4, matching the record layout built in
     * regenerateRecords.
     */
    private Map getFieldIndexMap() {
        // Including both database fields and formula fields
        if (fieldIndexMap == null) {
            fieldIndexMap = new HashMap<>();
            List dbFields = getDatabaseFields();
            int fieldIndex = 0;
            Iterator fIter = dbFields.iterator();
            while (fIter.hasNext()) {
                fieldIndexMap.put(fIter.next(), new Integer(fieldIndex));
                fieldIndex++;
            }

            Iterator formulaIter = getNonDatabaseFormulas().iterator();
            while (formulaIter.hasNext()) {
                fieldIndexMap.put(formulaIter.next(), new Integer(fieldIndex));
                fieldIndex++;
            }
        }

        return fieldIndexMap;
    }

    /**
     * Sets the value of every special variable field the report contains, taken from report
     * properties, the data date and time, the selection formulas and file information; fields the
     * report does not contain are skipped.
     */
    private void updateSpecialVarFields() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Updating special var fields");
        }

        ParameterFieldProvider report = getReportDefinition();
        SpecialVarFieldCollection formulafieldcollection = report.getSpecialVarFields();
        ReportProperties reportProperties = report.getProperties();

        // The print date is fixed on first use and then stays the same across refreshes.
        if (reportProperties.getPrintDateTime() == null) {
            reportProperties.setPrintDateTime(DateTimeValue.now(), false);
        }

        // The data date is taken again whenever the data is about to be read anew, so it reflects
        // the new read.
        if (dataDateTime == null ||
            needsRegeneration()) {
            setDataDateTime(DateTimeValue.now());
        }

        // Cleared so a special field removed from the report keeps no stale value.
        formulaValues.clearSpecialValues();
        SpecialVarField currPrintDate = formulafieldcollection.find(SpecialVarKind.PRINT_DATE);
        if (currPrintDate != null) {
            formulaValues.set(
                currPrintDate,
                reportProperties.getPrintDate());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Print Date is: " + reportProperties.getPrintDate());
            }
        }

        SpecialVarField currPrintTime = formulafieldcollection.find(SpecialVarKind.PRINT_TIME);
        if (currPrintTime != null) {
            formulaValues.set(
                currPrintTime,
                reportProperties.getPrintTime());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Print Time is: " + reportProperties.getPrintTime());
            }
        }

        SpecialVarField currModifiedDate = formulafieldcollection.find(SpecialVarKind.MODIFICATION_DATE);
        if (currModifiedDate != null) {
            // A missing modification date gives both the modification date and time null values.
            DateTimeValue date = reportProperties.getModificationDateTime();
            formulaValues.set(
                currModifiedDate,
                date == null ? null : date.getDateValue());
            if (LOG.isDebugEnabled()) {
                String stringDate = (date == null) ? "null" : date.getDateValue().toString();
                LOG.debug("Modification Date is: " + stringDate);
            }
        }

        SpecialVarField currModifiedTime = formulafieldcollection.find(SpecialVarKind.MODIFICATION_TIME);
        if (currModifiedTime != null) {
            DateTimeValue time = reportProperties.getModificationDateTime();
            formulaValues.set(
                currModifiedTime,
                time == null ? null : time.getTimeValue());
            if (LOG.isDebugEnabled()) {
                String stringTime = (time == null) ? "null" : time.getTimeValue().toString();
                LOG.debug("Modification Time is: " + stringTime);
            }
        }

        SpecialVarField currDataDate = formulafieldcollection.find(SpecialVarKind.DATA_DATE);
        if (currDataDate != null) {
            formulaValues.set(currDataDate,
                dataDateTime.getDateValue());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Data Date is: " + dataDateTime.getDateValue());
            }
        }

        SpecialVarField currDataTime = formulafieldcollection.find(SpecialVarKind.DATA_TIME);
        if (currDataTime != null) {
            formulaValues.set(currDataTime,
                dataDateTime.getTimeValue());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Data Time is: " + dataDateTime.getTimeValue());
            }
        }

        SpecialVarField currReportTitle = formulafieldcollection.find(SpecialVarKind.REPORT_TITLE);
        if (currReportTitle != null) {
            // A report with a file uses its title; one without a file uses its display title.
            String reportTitle = reportProperties.hasFile() ? reportProperties.getTitle() : reportProperties.getDisplayTitle();
            formulaValues.set(currReportTitle,
                reportTitle == null ? null : StringValue.fromString(reportTitle));
            if (LOG.isDebugEnabled()) {
                String logTitle = reportTitle != null && reportTitle.length() != 0 ? reportTitle : "empty";
                LOG.debug("Report Title is: " + logTitle);
            }
        }

        SpecialVarField currReportComments = formulafieldcollection.find(SpecialVarKind.REPORT_COMMENTS);
        if (currReportComments != null) {
            SummaryInfo summaryInfo = reportProperties.getSummaryInfo();
            String summaryText = (summaryInfo == null) ? null : summaryInfo.getComments();

            formulaValues.set(
                currReportComments,
                summaryText == null ? null : StringValue.fromString(summaryText));
            if (LOG.isDebugEnabled()) {
                String logText = summaryText != null && summaryText.length() != 0 ? summaryText : "empty";
                LOG.debug("Report Comments is: " + logText);
            }
        }

        SpecialVarField currRecordSelectionText = formulafieldcollection.find(SpecialVarKind.RECORD_SELECTION);
        if (currRecordSelectionText != null) {
            FormulaFieldDef selectionFormula = report.getRecordSelectionFormula();
            String reportSelectionString = (selectionFormula == null) ? null : selectionFormula.getText();
            formulaValues.set(
                currRecordSelectionText,
                reportSelectionString == null ? null : StringValue.fromString(reportSelectionString));
            if (LOG.isDebugEnabled()) {
                String logText = reportSelectionString != null && reportSelectionString.length() != 0 ? reportSelectionString : "empty";
                LOG.debug("Text of the record selection formula is: " + logText);
            }
        }

        SpecialVarField currGroupSelectionText = formulafieldcollection.find(SpecialVarKind.GROUP_SELECTION);
        if (currGroupSelectionText != null) {
            FormulaFieldDef groupSelFormula = report.getGroupSelectionFormula();
            String groupSelectString = (groupSelFormula == null) ? null : groupSelFormula.getText();
            formulaValues.set(
                currGroupSelectionText,
                groupSelectString == null ? null : StringValue.fromString(groupSelectString));
            if (LOG.isDebugEnabled()) {
                String logText = groupSelectString != null && groupSelectString.length() != 0 ? groupSelectString : "empty";
                LOG.debug("Text of the group selection formula is: " + logText);
            }
        }

        SpecialVarField currFileName = formulafieldcollection.find(SpecialVarKind.FILE_NAME);
        if (currFileName != null) {
            // File name, author and creation date are set only for reports with a file; otherwise
            // they are null.
            String fileName = reportProperties.hasFile() ? reportProperties.getFileName() : null;
            formulaValues.set(
                currFileName,
                fileName == null ? null : StringValue.fromString(fileName));
            if (LOG.isDebugEnabled()) {
                String logName = fileName != null && fileName.length() != 0 ? fileName : "empty";
                LOG.debug("File name is: " + logName);
            }
        }

        SpecialVarField currFileAuthor = formulafieldcollection.find(SpecialVarKind.FILE_AUTHOR);
        if (currFileAuthor != null) {
            String fileAuthor = null;
            if (reportProperties.hasFile()) {
                SummaryInfo summaryInfo = reportProperties.getSummaryInfo();
                if (summaryInfo != null) {
                    fileAuthor = summaryInfo.getAuthor();
                }
            }
            formulaValues.set(
                currFileAuthor,
                fileAuthor == null ? null : StringValue.fromString(fileAuthor));
            if (LOG.isDebugEnabled()) {
                String logAuthor = fileAuthor != null && fileAuthor.length() != 0 ? fileAuthor : "empty";
                LOG.debug("File author is: " + logAuthor);
            }
        }

        SpecialVarField currFileCreationTime = formulafieldcollection.find(SpecialVarKind.FILE_CREATION_DATE);
        if (currFileCreationTime != null) {
            DateTimeValue fileCreationTime = null;
            if (reportProperties.hasFile()) {
                SummaryInfo summaryInfo = reportProperties.getSummaryInfo();
                if (summaryInfo != null) {
                    fileCreationTime = summaryInfo.getCreationDateTime();
                }
            }
            formulaValues.set(
                currFileCreationTime,
                fileCreationTime == null ? null : fileCreationTime.getDateValue());
            if (LOG.isDebugEnabled()) {
                String stringFileCreationTime = (fileCreationTime == null) ? "null" : fileCreationTime.getDateValue().toString();
                LOG.debug("File Creation Date is: " + stringFileCreationTime);
            }
        }

        // Stored as 1 here, the number of the first page.
        SpecialVarField currPageNumber = formulafieldcollection.find(SpecialVarKind.PAGE_NUMBER);
        if (currPageNumber != null) {
            // The first page has the number 1
            formulaValues.set(
                currPageNumber,
                NumberValue.one);
        }

        // Current CE User Name
        SpecialVarField currCEUserName = formulafieldcollection.find(SpecialVarKind.CE_USER_NAME);
        // The three user fields get fixed values: an empty string, zero and an empty string.
        if (currCEUserName != null) {
            formulaValues.set(currCEUserName,
                StringValue.fromString(""));

            if (LOG.isDebugEnabled()) {
                LOG.debug("Current CE User Name is: Not Yet Implemented");
            }
        }

        // Current CE User ID
        SpecialVarField currCEUserID = formulafieldcollection.find(SpecialVarKind.CE_USER_ID);
        if (currCEUserID != null) {
            formulaValues.set(currCEUserID,
                NumberValue.zero);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Current CE User ID is: Not Yet Implemented");
            }
        }

        // Current CE User Time Zone
        SpecialVarField currCEUserTimeZone = formulafieldcollection.find(SpecialVarKind.CE_USER_TIME_ZONE);
        if (currCEUserTimeZone != null) {
            formulaValues.set(currCEUserTimeZone,
                StringValue.fromString(""));

            if (LOG.isDebugEnabled()) {
                LOG.debug("Current CE User Time Zone is: Not Yet Implemented");
            }
        }

        // Print Time Zone
        SpecialVarField printTimeZone = formulafieldcollection.find(SpecialVarKind.PRINT_TIME_ZONE);
        if (printTimeZone != null) {
            // Print and data time zones and the selection locale are stored as strings.
            String timeZone = reportProperties.getTimeZone();
            formulaValues.set(
                printTimeZone,
                StringValue.fromString(timeZone));

            if (LOG.isDebugEnabled()) {
                LOG.debug("Print Time Zone is: " + timeZone);
            }
        }

        // Data Time Zone
        SpecialVarField dataTimeZoneField = formulafieldcollection.find(SpecialVarKind.DATA_TIME_ZONE);
        if (dataTimeZoneField != null) {
            formulaValues.set(dataTimeZoneField,
                StringValue.fromString(dataTimeZone));

            if (LOG.isDebugEnabled()) {
                LOG.debug("Data Time Zone is: " + dataTimeZone);
            }
        }

        // Selection Locale
        SpecialVarField selectionLocale = formulafieldcollection.find(SpecialVarKind.SELECTION_LOCALE);
        if (selectionLocale != null) {
            String locale = reportProperties.getSelectionLocale();
            formulaValues.set(
                selectionLocale,
                StringValue.fromString(locale));

            if (LOG.isDebugEnabled()) {
                LOG.debug("Selection Locale is: " + locale);
            }
        }
    }

    /**
     * The time zone is captured at the same moment, so the stored date and zone stay consistent.
     */
    void setDataDateTime(DateTimeValue dateTime) {
        dataDateTime = dateTime;
        dataTimeZone = getDataManager().getReportProperties().getTimeZone();
    }

    // Reads entire data source
    static ReportDataSource createDataSource(
        ArchiveReader dataStream,
        StorageManager dataStreamsManager, ReportProperties cri,
        DataSourceInfo parentSummaries, ReportDataManager datedData)
        throws SaveLoadException,
               ArchiveException {

        // The constructor already builds an empty controller; readDataSource then replaces it with
        // the saved state, and a DataSourceException is reported as SaveLoadException.
        try {
            final ReportDefinition ci = cri.getReportDefinition();
            final ReportDataSource dataSource =
                new ReportDataSource(
                    ci, parentSummaries,
                    datedData, cri.getStorageEntry());

            dataSource.readDataSource(dataStream,
                dataStreamsManager, cri);

            return dataSource;
        } catch (DataSourceException e) {
            LOG.error("Failed to load data source", e);
            throw new SaveLoadException(e);
        }
    }

    /**
     * Writes the data source in the exact order readDataSource reads it. The totaller and constant
     * formula values go to separate streams whose ids, offsets and lengths are written into the
     * main record; the controller, source info and formula snapshot follow.
     */
    @Override
    protected void writeDataSource(ArchiveWriter similationStream,
        StorageManager manager)
                            throws SaveLoadException {
        int totallerStreamCount, gridStreamCount;

        // A short leading record carries the constant 1 and the alert flag.
        similationStream.writeRecordHeader(54, VERSION_1793_A, 1);

        similationStream.writeInt8(1);
        similationStream.writeBoolean(isAlertDataSource());
        similationStream.endRecord();

        // The main record starts with the base class data and the saved data layout, whose fields
        // readDataSource skips after its own base read.
        similationStream.writeRecordHeader(43, VERSION_2304_B, 4);
        super.writeDataSource(similationStream, manager);
        fieldManager.getSavedDataLayout().store(similationStream, fieldManager.getLayoutFormat());

        // The record count and a zero 16-bit value come next; readDataSource reads and discards
        // both.
        similationStream.writeInt32(controller.getRecordCount());
        similationStream.writeInt16(0);

        // Data date and time are written as separate 32-bit values, so dataDateTime must be set
        // before saving.
        similationStream.writeInt32(dataDateTime.getDateValue().getCRDate());
        similationStream.writeInt32(dataDateTime.getTimeValue().getCRTime());

        // These three flags are read back in the same order; the totaller flag only survives
        // loading when summaries were saved.
        similationStream.writeBoolean(hasValidSavedRecords);
        similationStream.writeBoolean(formulasValid);
        similationStream.writeBoolean(totallerValid);

        ReportProperties p = getReport();
        StreamFileManager rof = p.getStreamFileManager();
        DirectoryEntry storageEntry = getStreamsEntry();
        // Saving goes to the streams entry, while the report's storage entry holds the existing
        // streams; the copies below keep the old stream ids.
        DirectoryEntry storageStreamsEntry = p.getStorageEntry();
        // Constant record stream should be correct before saving the main data stream.
        StreamRecord reportConstantRecordsStream = new StreamRecord(constantRecordsStream);

        // Only layouts that have constant formulas get a constant stream id allocated and
        // registered.
        if (!fieldManager.getSavedDataLayout().getConstantFormulas().isEmpty()) {
            int constantStreamID = rof.allocateStreamId(reportConstantRecordsStream,
                storageEntry);
            constantRecordsStream.setId(constantStreamID);
            rof.registerStream(constantRecordsStream,
                storageStreamsEntry);
        }

        // Outside compact saving, the old constant stream is released once a new one is in place.
        if (reportConstantRecordsStream.getId() != 0 && !p.isCompactSaving()) {
            rof.releaseStream(
                reportConstantRecordsStream,
                storageEntry);
        }

        // An id of 0 tells readDataSource that there is no constant stream.
        similationStream.writeInt32(constantRecordsStream.getId());

        // A copy of the totaller record keeps the old id, offset and length for copying the stored
        // bytes and restoring after a compact save.
        StreamRecord reportTotallerStream = new StreamRecord(totallerStream);

        Assert.check(totallerValid);
        if (totallerValid) {
            // storedBefore is true when the totaller already lives in a stream; storingForSave is
            // true when the target entry differs from the report's own.
            boolean storedBefore = totallerStream.getId() != 0;
            boolean storingForSave = storageEntry != storageStreamsEntry;
            Assert.check(storingForSave);

            if (storingForSave) {
                // Reset the stream so we will treat this as a new stream.
                totallerStream.setId(0);
            }

            // Resetting the id above means a new id is always allocated when saving to a different
            // entry.
            if (totallerStream.getId() == 0) {
                int totaller_Stream_ID = rof.allocateStreamId(reportTotallerStream,
                    storageEntry);
                totallerStream.setId(totaller_Stream_ID);
                rof.registerStream(
                    totallerStream, storageStreamsEntry);
            }

            if (LOG.isInfoEnabled()) {
                LOG.info("TotallerStream ID = " + totallerStream.getId());
            }
            // Id and version precede the stream data; on load a version other than
            // TOTALLER_VERSION invalidates the totaller.
            similationStream.writeInt32(totallerStream.getId());
            int totaller_Stream_FVersion = TOTALLER_VERSION;
            if (LOG.isInfoEnabled()) {
                LOG.info("TotallerStream Type = " + totaller_Stream_FVersion);
            }
            similationStream.writeInt16(totaller_Stream_FVersion);

            try {
                // The output file is shared with other streams, so its current length marks where
                // this totaller's bytes start.
                StreamOutput wos = rof.openOutputStream(totallerStream, storageStreamsEntry);
                totallerStreamCount = totallerStream.getOffset();
                gridStreamCount = totallerStream.getLength();
                // A totaller stored before is copied byte for byte from the old stream. If the
                // file is 4096 bytes before the copy and 6144 after, the offset becomes 4096 and
                // the length 2048.
                if (storingForSave && storedBefore) {
                    // Copy the previously stored totaller stream.
                    totallerStreamCount = (int) wos.getFile().length();
                    Assert.check(totallerStreamCount == totallerStream.getOffset());

                    Streams.copy(
                        reportTotallerStream,
                        storageEntry,
                        totallerStream,
                        wos.getFile());
                    gridStreamCount = (int) wos.getFile().length() - totallerStreamCount;
                    Assert.check(gridStreamCount == totallerStream.getLength());

                    // Outside compact saving, the old totaller stream is released after the copy.
                    if (!p.isCompactSaving()) {
                        rof.releaseStream(
                            reportTotallerStream,
                            storageEntry);
                    }
                } else if (!storedBefore) {
                    // The totaller was not stored before, so save it now.
                    Streams.Settings parms = new Streams.Settings();
                    parms.secure = true;
                    parms.cipher.enabled = true;
                    parms.cipher.seed = p.getCipherSeed();
                    parms.cipher.key = cipherKey;

                    // A totaller never stored before is written encrypted, with the report's
                    // cipher seed, and its offset and length are measured the same way.
                    totallerStreamCount = (int) wos.getFile().length();
                    Totallers.save(totaller, getRootDataSource(), parms, wos);
                    gridStreamCount = (int) wos.getFile().length() - totallerStreamCount;
                }
                // The new offset and length are stored on the stream record so the values written
                // below describe the new location.
                totallerStream.setOffset(totallerStreamCount);
                totallerStream.setLength(gridStreamCount);
            } catch (TotallerException e) {
                throw new SaveLoadException(e);
            } catch (IOException e) {
                throw new SaveLoadException(e);
            }

        } else {
            Assert.check(false, "Saving data but not summaries with report.");
        }

        // Sort validity and whether a formula snapshot follows are read back in this order.
        similationStream.writeBoolean(sortValid);

        boolean hasFormulaState = false;
        // The snapshot counts only when it holds at least one value.
        if (firstPassFormulas != null && firstPassFormulas.getValues().size() > 0) {
            hasFormulaState = true;
        }
        similationStream.writeBoolean(hasFormulaState);

        // Taken from the updated stream record, so they describe the stream just written.
        totallerStreamCount = totallerStream.getOffset();
        gridStreamCount = totallerStream.getLength();
        similationStream.writeInt32(totallerStreamCount);
        similationStream.writeInt32(gridStreamCount);

        // save constant record Stream
        storeConstantRecord(constantRecordsStream, storageStreamsEntry);

        // storeConstantRecord has just set these, so they point at the freshly written constant
        // values.
        int constantRecordStreamCount = constantRecordsStream.getOffset();
        int constantRecordGridCount = constantRecordsStream.getLength();
        similationStream.writeInt32(constantRecordStreamCount);
        similationStream.writeInt32(constantRecordGridCount);

        // Both binning flags are written as false, so none of their counts are written.
        boolean hasBinning = false;
        boolean hasBinComprehension = false;

        similationStream.writeBoolean(hasBinning);
        if (hasBinning) {
            similationStream.writeInt32(0);
        }
        similationStream.writeBoolean(hasBinComprehension);
        if (hasBinComprehension) {
            similationStream.writeInt32(0);
        }

        // readDataSource uses this length as the number of bytes to read from the constant stream.
        similationStream.writeInt32(fieldManager.getSavedDataLayout().getConstantBufferLength());

        // Save Data Time Zone
        similationStream.writeString(dataTimeZone);

        // Save Saved Encrypted Record Selection Unit Value
        similationStream.writeInt32(savedUnitCount);

        // Save Saved Encrypted Record Selection Flag Value
        similationStream.writeInt32(savedFlagCount);

        // Ends the main record; the source info follows as its own structure.
        similationStream.endRecord();

        ((DataSourceInfo) getDataSourceInfo()).store(similationStream, p);

        Assert.check(hasValidSavedRecords);
        // Records are stored here unless they are shared; a sharing source stores the other
        // source's info, which readDataSource uses to find it again.
        if (hasValidSavedRecords && !isUsingSharedData()) {
            RecordControllers.store(
                RecordControllers.Format.CURRENT,
                controller,
                similationStream,
                p);
        } else if (isUsingSharedData()) {
            // Can share controller data with parent data source.
            Assert.check(sharedDataSource != this);
            ((DataSourceInfo) sharedDataSource.getDataSourceInfo()).store(similationStream, p);
        }

        // Only saved if there are first pass formulas.
        if (formulasValid && hasFormulaState) {
            firstPassFormulas.store(similationStream, getReport());
        }

        try {
            // The controller may write further data after the formula snapshot; finishLoading
            // reads it back at the same point.
            controller.finishStoring(
                p,
                similationStream,
                reportStorage);
        } catch (ControllerException e) {
            LOG.error("Failed to store data source: failed to finish storing controller.");
            throw new SaveLoadException(
                Messages.resources(), "FailedToCreateController", e);
        }
        // An empty closing record marks the end of this data source in the archive.
        similationStream.writeRecordHeader(47, VERSION_2304_B, 0);
        similationStream.endRecord();

        // In compact saving the source keeps pointing at the old streams it held before the save;
        // otherwise the streams are released from the storage entry.
        if (p.isCompactSaving()) {
            // Keep the copies of the streams for compact saving.
            constantRecordsStream = reportConstantRecordsStream;
            totallerStream = reportTotallerStream;
        } else {
            releaseStreams(storageStreamsEntry);
        }
    }

    /**
     * Reads what writeDataSource wrote, in the same order. Optional trailing fields are read only
     * while the record has bytes left, the totaller is only marked for a lazy load, and controller
     * records are loaded or shared depending on the saved flags.
     */
    @Override
    protected void readDataSource(
        ArchiveReader dataStream,
        StorageManager dataStreamsManager,
        ReportProperties cri)
                           throws SaveLoadException {
        if (LOG.isInfoEnabled()) {
            LOG.info("Loading data source");
        }
        // The storage entry given must be the one this source was created with.
        Assert.check(reportStorage == cri.getStorageEntry());

        VersionStamp vs = dataStream.readRecordHeader(43, VERSION_2304_B, 2);

        super.readDataSource(dataStream, dataStreamsManager, cri);

        // Six 16-bit values and then five more values from the saved layout are skipped; version
        // 1792 stores the five as 16-bit values, later versions as 32-bit values.
        dataStream.readInt16();
        dataStream.readInt16();
        dataStream.readInt16();
        dataStream.readInt16();
        dataStream.readInt16();
        dataStream.readInt16();

        if (vs.version == 1792) {
            Assert.check(false, "9.0 report should not have savedDataSchema0");
            dataStream.readInt16();
            dataStream.readInt16();
            dataStream.readInt16();
            dataStream.readInt16();
            dataStream.readInt16();
        } else {
            dataStream.readInt32();
            dataStream.readInt32();
            dataStream.readInt32();
            dataStream.readInt32();
            dataStream.readInt32();
        }

        // Record count and the zero 16-bit value are read and discarded.
        dataStream.readInt32();
        dataStream.readInt16();
        setDataDateTime(DateTimeValue.fromDateAndTimeValues(
            DateValue.fromCRDate(dataStream.readInt32()),
            TimeValue.fromCRTime(dataStream.readInt32())));

        // The three validity flags come back in the order they were written.
        hasValidSavedRecords = dataStream.readBoolean();
        formulasValid = dataStream.readBoolean();
        // A totaller saved as valid is kept only when summaries were saved as well.
        totallerValid = dataStream.readBoolean() && summariesSaved;

        // An id whose stream entry is missing from storage is treated as no stream, and its offset
        // and length are zeroed further down.
        int constantStreamID = dataStream.readInt32();
        constantRecordsStream.setId(constantStreamID);
        boolean hasMissingConstantRecordsStream = hasMissingConstantStream(constantStreamID);
        if (hasMissingConstantRecordsStream) {
            constantRecordsStream.setId(0);
        }
        // The id is reserved even when the stream is missing, so a later save does not reuse it.
        cri.reserveStreamId(constantStreamID);

        if (totallerValid) {
            // The totaller is not read here; getTotaller loads it from this stream on first use.
            totallerNeedsLoad = true;

            int totallerStreamID = dataStream.readInt32();
            int totallerVersion = dataStream.readInt16();
            cri.reserveStreamId(totallerStreamID);
            totallerStream.setId(totallerStreamID);
            totallerStream.setVersion(totallerVersion);

            // A totaller stored by another totaller version cannot be loaded, so one is built
            // again instead.
            if (totallerVersion != TOTALLER_VERSION) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Previous version of totaller, need to invalidate.");
                }
                totallerValid = false;
            }
        }

        sortValid = dataStream.readBoolean();
        boolean hasFormulaState = dataStream.readBoolean();

        // Offset and length of this source's totaller bytes inside the shared stream.
        int totalStreamCount = dataStream.readInt32();
        int totalGridCount = dataStream.readInt32();
        totallerStream.setOffset(totalStreamCount);
        totallerStream.setLength(totalGridCount);

        // Offset and length of the constant values; zeroed when the stream is missing.
        int constantRecordStreamCount = dataStream.readInt32();
        int constantRecordGridCount = dataStream.readInt32();

        // If we have a constant stream ID but it doesn't exist then we won't load it.
        if (hasMissingConstantRecordsStream) {
            constantRecordStreamCount = 0;
            constantRecordGridCount = 0;
        }
        constantRecordsStream.setOffset(constantRecordStreamCount);
        constantRecordsStream.setLength(constantRecordGridCount);

        int[] binningSaveLocationMap = null;

        // Binning data is optional at the end of the record; saved bin ids are read and discarded,
        // while the location map is kept for loading constant values.
        if (dataStream.remaining() > 0) {
            if (dataStream.readBoolean()) {
                int savedBinCount = dataStream.readInt32();
                for (int i = 0; i < savedBinCount; i++) {
                    int binSaveID = 0;
                    dataStream.readInt32();
                }
            }

            if (dataStream.readBoolean()) {
                int saveDataLength = dataStream.readInt32();
                if (saveDataLength > 0) {
                    binningSaveLocationMap = new int[saveDataLength];

                    for (int i = 0; i < saveDataLength; i++) {
                        binningSaveLocationMap[i] = dataStream.readInt32();
                    }
                }
            }
        }

        // The constant buffer length defaults to the layout's value when the record does not carry
        // it.
        SavedDataLayout sorts = fieldManager.getSavedDataLayout();
        int binComprehensionCount = sorts.getConstantBufferLength();
        if (dataStream.remaining() > 0) {
            binComprehensionCount = dataStream.readInt32();
        }
        sorts.setBinning(binningSaveLocationMap, binComprehensionCount);

        // The time zone defaults to the empty string for records written without it.
        dataTimeZone = "";

        if (dataStream.remaining() > 0) {
            // Load Data Time Zone
            dataTimeZone = dataStream.readString();
        }

        if (dataStream.remaining() > 0) {
            // Load Record Selection Saved Unit Field Value
            savedUnitCount = dataStream.readInt32();
        }

        if (dataStream.remaining() > 0) {
            // Load Record Selection Saved Flag Field Value
            savedFlagCount = dataStream.readInt32();
        }

        // Any remaining bytes of the main record are skipped, so newer records with extra fields
        // still load.
        dataStream.skipRecord();

        // Source info follows the main record, as writeDataSource stored it.
        DataSourceInfo parentDSI = DataSourceInfo.load(dataStream, getReport());
        setDataSourceInfo(parentDSI);

        // Without a valid totaller, anything derived from a totaller is dropped now.
        if (!totallerValid) {
            invalidateTotaller();
        }

        parentDSI.hasAlerts();

        ReportProperties p = getDataManager().getReportProperties();
        boolean usingSharedData = isUsingSharedData();

        // Records are loaded only for version 2304 archives with valid saved records; any other
        // version raises InvalidSavedDataVersion.
        if (hasValidSavedRecords &&
            !usingSharedData) {
            try {
                switch (vs.version) {
                    case 2304:
                        controller = RecordControllers.load(
                            RecordControllers.Format.CURRENT, p, dataStream, dataStreamsManager, fieldManager, reportStorage);
                        hasValidSavedRecords = true;
                        controllerReady = true;
                        break;
                    default:
                        LOG.error("Failed to load data source: failed to load saved records.");
                        throw new SaveLoadException(Messages.resources(), "InvalidSavedDataVersion");
                }
            } catch (ControllerException e) {
                LOG.error("Failed to load data source: failed to load saved records.");
                throw new SaveLoadException(
                    Messages.resources(), "FailedToCreateController", e);
            } catch (ArchiveException e) {
                LOG.error("Failed to load data source: failed to load saved records.");
                throw new SaveLoadException(
                    Messages.resources(), "FailedToCreateController", e);
            }

        } else if (usingSharedData) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Can share saved records with root data source.");
            }

            // A sharing source stored the shared source's info; it is used to find that source and
            // share its records.
            DataSourceInfo dummyPSI = DataSourceInfo.load(dataStream, getReport());

            try {
                setUpAlertDataSource(getDataManager().findDataSource(dummyPSI));
            } catch (DataSourceException e) {
                LOG.error("Failed to load data source: failed to find the root data source for sharing.");
                throw new SaveLoadException(e);
            }
        }
        // The snapshot is present only when writeDataSource saw valid formulas and a non-empty
        // snapshot, the same condition it wrote under.
        if (formulasValid && hasFormulaState) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Has valid formulas and has first pass formula state.");
            }
            firstPassFormulas = FormulaState.Snapshot.load(
                dataStream, getDataManager().getReportProperties());
            formulaState.restore(firstPassFormulas);
            if (firstPassFormulas == null) {
            }
        }

        // The controller reads any further data it stored after the formula snapshot.
        try {
            controller.finishLoading(p, dataStream);
        } catch (ControllerException e) {
            LOG.error("Failed to load data source: failed to finish loading controller.");
            throw new SaveLoadException(
                Messages.resources(), "FailedToCreateController", e);
        } catch (ArchiveException e) {
            LOG.error("Failed to load data source: failed to finish loading controller.");
            throw new SaveLoadException(
                Messages.resources(), "FailedToCreateController", e);
        }

        // The closing record is read and skipped.
        dataStream.readRecordHeader(47, VERSION_2304_B, 2);
        dataStream.skipRecord();

        StreamFileManager rof = cri.getStreamFileManager();
        // The totaller stream is registered so the lazy load in getTotaller can find it.
        if (totallerStream.getId() != 0) {
            rof.registerStream(totallerStream, getStreamsEntry());
        }
        try {
            // Constant values are loaded last, and the special variable fields are refreshed after
            // them.
            loadConstantRecord(constantRecordsStream, binComprehensionCount, binningSaveLocationMap);
            return;
        } catch (IOException e) {
            LOG.error("Failed to load data source: failed to load constant record.");
            throw new SaveLoadException(
                Messages.resources(), "FailedToLoadConstantRecord", e);
        }
    }

    /**
     * Reads the stored constant formula values into formulaValues, then refreshes the special
     * variable fields whether or not any constants were stored.
     */
    private void loadConstantRecord(
        StreamRecord constantStream,
        int binComprehensionCount,
        int[] binningSaveLocationMap) throws IOException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading constant record");
        }

        // A layout without constant formulas has no constant stream to read.
        final Collection constantFormulas = fieldManager.getSavedDataLayout().getConstantFormulas();
        if (!constantFormulas.isEmpty()) {
            ReportProperties reportProperties = getReportDefinition().getProperties();
            Assert.check(reportProperties != null);

            reportProperties.getStreamFileManager().registerStream(constantStream, getStreamsEntry());
            // Constant values are stored without encryption, unlike the totaller.
            Streams.Settings parms = new Streams.Settings();
            parms.secure = false;
            parms.cipher.enabled = false;

            PersistentInputStream constantDataStream = Streams.openInput(reportProperties.getStorageEntry(),
                constantStream.getName(), constantStream.getOffset(), parms);

            // Exactly binComprehensionCount bytes are read starting at the stored offset; the
            // stream is closed in finally.
            byte[] binData = new byte[binComprehensionCount];
            if (LOG.isDebugEnabled()) {
                LOG.debug("Reading constant formula data.  Constant formula buffer length is " + binComprehensionCount); }
            try {
                constantDataStream.readFully(binData);
            } finally {
                constantDataStream.close();
            }
            // The binning location map, when present, tells formulaValues where each value sits in
            // the buffer.
            formulaValues.load(
                binData,
                constantFormulas, binningSaveLocationMap);
        }

        updateSpecialVarFields();
    }

    /**
     * An id of 0 is never missing. Otherwise the stream counts as missing when the storage entry
     * has no entry with its name or the lookup throws FileNotFoundException.
     */
    private boolean hasMissingConstantStream(int constantRecordsStreamID) {
        boolean constantStreamIsMissing = false;
        if (constantRecordsStreamID != 0) {
            try {
                if (reportStorage.getEntry(constantRecordsStream.getName()) == null) {
                    constantStreamIsMissing = true;
                }
            } catch (FileNotFoundException ex) {
                constantStreamIsMissing = true;
            }
        }

        if (constantStreamIsMissing && LOG.isDebugEnabled()) {
            LOG.debug("Found a constant record stream ID but there "
                + "is no constant record stream in the report.");
        }

        return constantStreamIsMissing;
    }

    private void storeConstantRecord(
        StreamRecord constantStream,
        DirectoryEntry storageStreamsEntry) throws SaveLoadException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Storing constant record");
        }

        final SavedDataLayout sorts = fieldManager.getSavedDataLayout();

        // Nothing is written when the layout has no constant formulas.
        final Collection constantFormulas = sorts.getConstantFormulas();
        if (!constantFormulas.isEmpty()) {
            StreamOutput wos = getDataManager().getReportProperties().getStreamFileManager()
                .openOutputStream(constantStream, storageStreamsEntry);

            Assert.check(getReportDefinition().getProperties() != null);
            Streams.Settings parms = new Streams.Settings();
            parms.secure = false;
            parms.cipher.enabled = false;

            // The values are packed into a buffer of the layout's constant length, which
            // readDataSource reads back as the byte count.
            final int binDataLength = sorts.getConstantBufferLength();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Writing constant formula data.  Constant formula buffer length is " + binDataLength); }
            final byte[] binMap = formulaValues.save(binDataLength, constantFormulas);
            try {
                // The file is shared, so its length before writing is this stream's offset and the
                // growth is its length; 1000 bytes before and 1100 after gives offset 1000 and
                // length 100.
                int constantDataStreamCount = (int) wos.getFile().length();
                Streams.write(
                    binMap,
                    parms,
                    wos.getFile());
                int constantDataGridCount = (int) wos.getFile().length() - constantDataStreamCount;
                constantStream.setOffset(constantDataStreamCount);
                constantStream.setLength(constantDataGridCount);
            } catch (IOException e) {
                throw new SaveLoadException(e);
            }
        }
    }

    /**
     * Fills the query with connection and database parameters, required fields, sort and grouping
     * fields, a range restriction, table links and the distinct option. Returns false when there
     * are no database fields, and no rowset is then opened.
     */
    boolean buildDatabaseQuery(DataSource dataSource, DatabaseQuery query) throws DataSourceException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Building database query");
        }

        try {
            final List databaseFields = getDatabaseFields();
            if (databaseFields.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Failed to build database query: there is no required fields.");
                }
                return false;
            }
            // Sorting on the server is turned off, although sort fields are still added to the
            // query.
            query.setSortOnServer(false);

            // Add connection parameters
            final DataSourceInfo dataSourceInfo = (DataSourceInfo) dataSource.getDataSourceInfo();
            // Connection parameters are collected from the set parameters of kind CONNECTION and
            // handed to the data interface before the query is built.
            if (dataSourceInfo != null) {
                ColumnSelection connectionParameterList = new ColumnList();
                final int localParametersCount = dataSourceInfo.getParameterCount();
                for (int i = 0; i < localParametersCount; i++) {
                    final ParameterValues2 localParameter = (ParameterValues2) dataSourceInfo.getParameter(i);
                    Assert.check(localParameter != null);
                    if (localParameter.isSet()) {
                        final ParameterFieldDef definition = localParameter.getDefinition();
                        Assert.check(definition != null);
                        if (definition.getKind() == ParameterKind.CONNECTION) {
                            CrystalValue paramValue = localParameter.getValue();
                            final ParameterItem item =
                                dataInterface.createConnectionParameter(definition, paramValue);
                            connectionParameterList.add(item);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Connection parameter value for " + definition + " is "
                                    + (item == null ? "Null" : item.toString()));
                            }
                        }
                    }
                }
                if (connectionParameterList.size() > 0) {
                    dataInterface.setConnectionParameters(connectionParameterList);
                }
            }

            // Add the required fields
            for (BaseFieldDef field : (List<BaseFieldDef>) databaseFields) {
                // Each required field becomes a query column, in getDatabaseFields order.
                query.addRequiredField(field);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Required field: " + field);
                }
            }

            // Add sort fields
            for (SortField sort : (List<SortField>) fieldManager.getSortFields()) {
                // Sort fields keep their ascending or descending direction.
                boolean sortAscending = sort.isAscending();
                final BaseFieldDef field = sort.getField();
                query.addSortField(field, sortAscending);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Sort field: " + field + ", sort ascending: " + sortAscending);
                }
            }
            for (BaseFieldDef field : (List<BaseFieldDef>) fieldManager.getGroupingFields()) {
                query.addGroupingField(field);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Grouping field: " + field);
                }
            }

            // The range is built from the selection formulas only when range optimization is on.
            RangeExpression rangeNode = buildRangeInfo();
            if (rangeNode != null) {
                // A constant false range means the query returns no records.
                if (rangeNode instanceof RangeExpression.ConstantNode &&
                    ((RangeExpression.ConstantNode) rangeNode).getValue() == BooleanValue.FALSE) {
                    // A range that folds to constant false means no record can match, so the query
                    // is marked as returning none.
                    query.setNoRecords();
                } else {
                    // A null result means the range could not be expressed for the database, so no
                    // range is set.
                    RangeNode range = buildRangeNode(rangeNode);
                    if (range != null) {
                        query.setRange(range);
                    }
                    if (LOG.isDebugEnabled() && range != null) {
                        // Local helper that walks the range tree recursively, used only to build
                        // the debug log text.
                        class DebugRangeInfo
                        {
                            public String describe(RangeNode range)
                            {
                                String message;
                                try {
                                    if (range.getType() == RangeNodeType.FIELD) {
                                        message = "Range Info: it is a field range.  The field is " + range.getField().getName()
                                            + ", the operator is " + range.getOperator().getName() + ", the value is "
                                            + range.getValue() + ".\n";
                                    } else {
                                        String typeMessage = "Range Info: the node type is " + range.getType().getName() + ".\n";
                                        message = "The child nodes are: . \n";
                                        for (RangeNode childNode : (Iterable<RangeNode>) range.getChildren()) {
                                            Assert.check(childNode != null);
                                            message = message + describe(childNode);
                                        }
                                    }
                                } catch (QueryEngineException2 ex) {
                                    ReportDataSource.LOG.error("Failed to fetch range info.", ex);
                                    message = "Failed to fetch range info.";
                                }
                                return message;
                            }
                        }
                        DebugRangeInfo debugInfo = new DebugRangeInfo();
                        LOG.debug(debugInfo.describe(range));
                    }
                }
            }

            // Add links.
            final List sqlSourceLinks = dataInterface.getLinks();
            // Every table link of the data interface is added to the query.
            final int linkSize = sqlSourceLinks.size();
            for (int j = 0; j < linkSize; j++) {
                final TableLink arrayLink = (TableLink) sqlSourceLinks.get(j);

                Assert.check(arrayLink != null);
                query.addLink(arrayLink);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Link Info: the from field is " + arrayLink.getFromField().getName() +
                        ", the to field is " + arrayLink.getToField() +
                        ", the link operator is " + arrayLink.getLinkOperator().getName() +
                        ", the join type is " + arrayLink.getJoinType().getName());
                }
            }

            // Add database parameters
            if (dataSourceInfo != null) {
                final int localParametersCount = dataSourceInfo.getParameterCount();
                for (int i = 0; i < localParametersCount; i++) {
                    final ParameterValues2 localParameter = (ParameterValues2) dataSourceInfo.getParameter(i);
                    Assert.check(localParameter != null);
                    if (localParameter.isSet()) {
                        final ParameterFieldDef definition = localParameter.getDefinition();
                        Assert.check(definition != null);
                        // Database parameters of kind DATABASE go into the query itself, while
                        // connection parameters went to the data interface.
                        if (definition.getKind() == ParameterKind.DATABASE) {
                            CrystalValue paramValue = localParameter.getValue();
                            query.addParameter(definition, paramValue);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Database parameter value for " + definition + " is "
                                    + (paramValue == null ? "Null" : paramValue.toString()));
                            }
                        }
                    }
                }
            }

            // Distinct is requested only when the option is set and the data interface supports
            // SELECT_DISTINCT.
            if (getReportDefinition().getOptions().isSelectDistinct() && dataInterface.supports(Capability.SELECT_DISTINCT, true)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Select distinct records is true");
                }
                query.setSelectDistinct(true);
            }

            return true;
        } catch (DataInterfaceException e) {
            LOG.error("Failed to build database query: data interface error", e);
            throw new DataSourceException(e);
        } catch (QueryEngineException2 qee) {
            LOG.error("Failed to build database query: query engine error", qee);
            throw new DataSourceException(qee);
        }
    }

    /**
     * Builds the database query and returns its SQL text.
     */
    @Override
    public String[] getSqlQuery() throws DataInterfaceException {
        try {
            // Fields are refreshed first so the SQL matches the current report.
            fieldManager.refreshFields();

            DatabaseQuery query = new DatabaseQuery(getDataInterface());

            // Build the query
            if (!buildDatabaseQuery(this, query)) {
                // Null means no database fields are needed, so there is no SQL.
                return null;
            }

            // See if the query says 'no records' since this should be handled differently.
            if (query.returnsNoRecords()) {
                // A query that returns no records yields a single localized message instead of
                // SQL.
                return new String[] {Messages.getMessage(
                    getReportDefinition().getLocale(), "SQLReturnsNoRecords") };
            }

            // Get the SQL string array
            return query.getSql();
        } catch (DataSourceException e) {
            LOG.error("Failed to build database query: data interface error", e);
            throw new DataInterfaceException(e);
        }
    }

    /**
     * Builds the range restriction from the record selection, the saved record selection
     * and the group range formulas.
     *
     * @return Node containing the record selection range.
     */
    private RangeExpression buildRangeInfo() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Building range info");
        }

        // Starts empty; each formula's range is combined with AND.
        RangeExpression rangeNode = null;

        // The handler returns only constant values and null for every other operand, so only
        // constants are folded into the range while fields stay symbolic.
        FieldValueHandler valueHandler = new FieldValueHandler(getReport()) {

            @Override
            public FormulaValue fetchFieldValue(SummaryResult operand) throws FieldFetchException {
                if (!(operand instanceof BaseFieldDef)) {
                    Assert.check(false,
                        "The operand field " + operand.getName() +
                        " is not an instance of FieldDefinition.");
                    return null;
                }
                if (operand.getFormulaValueType() == FormulaValueType.unknown) {
                    Assert.check(false,
                        "The formula value type of the operand field " + operand.getName() +
                        " is unknown.");
                    return null;
                }

                final BaseFieldDef fd = (BaseFieldDef) operand;
                EvaluationTime actualType = ReportDataSource.this.fieldManager.getEvaluationTime(fd);
                try {
                    if (actualType != EvaluationTime.CONSTANT) {
                        return null;
                    }
                    return (FormulaValue) ReportDataSource.this.getConstantValue(fd);
                } catch (FieldValueException ve) {
                    throw new FieldFetchException(ve);
                }
            }

            @Override
            public FormulaStateHolder getFormulaStateHolder() {
                return ReportDataSource.this.getFormulaState();
            }
        };

        // Only database fields and parameter fields may appear in the range.
        RangeExpression.Filter fieldFilter = new RangeExpression.Filter() {

            @Override
            public boolean accepts(SummaryResult operand) {
                return operand instanceof DatabaseFieldDef ||
                    operand instanceof ParameterField;
            }
        };

        if (getReportDefinition().isRangeOptimizationEnabled()) {
            final FormulaFieldDef recSel = getReportDefinition().getRecordSelectionFormula();
            if (recSel != null) {
                // The record selection formula, the saved record selection formula and each group
                // range formula are combined, each one narrowing the range further.
                rangeNode = RangeExpression.Combiner.and(rangeNode,
                    recSel.buildRange(valueHandler, true, fieldFilter));
            }

            final FormulaFieldDef groupSel = getReportDefinition().getSavedRecordSelectionFormula();
            if (groupSel != null) {
                rangeNode = RangeExpression.Combiner.and(rangeNode,
                    groupSel.buildRange(valueHandler, true, fieldFilter));
            }

            // Add any group range formulas as restrictions to the query.
            for (int i = 0; i < fieldManager.getGroupCount(); i++) {
                final FormulaFieldDef conditional = fieldManager.getGroup(i).getSortFlags().getRangeFormula();
                if (conditional != null) {
                    rangeNode = RangeExpression.Combiner.and(rangeNode,
                        conditional.buildRange(valueHandler, true, fieldFilter));
                }
            }
        }
        return rangeNode;
    }

    /**
     * True when nothing can be served or copied: saved records are invalid, no other source is
     * shared, and no previous controller holds records.
     */
    private boolean needsRegeneration() {
        return !hasValidSavedRecords && !isUsingSharedData() &&
                previousController == null;
    }

    /** Check if this DataSource has saved records or not */
    @Override
    public boolean hasSavedRecords() {
        // Reports saved records whenever needsRegeneration is false, including when a previous
        // controller or a shared source supplies them.
        return !needsRegeneration();
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * isLocalizing is passed as true when records are being copied from a previous controller.
     */
    private void notifyListeners(int recordNumber, int recordCount, int maxRecordCount, boolean isLocalizing) {
        for (ProgressListener listener : (Set<ProgressListener>) listeners) {
            listener.onProgress(recordNumber, recordCount, maxRecordCount, isLocalizing);
        }
    }

    /**
     * True before the first notification, when the counter went backwards, or when it moved more
     * than 500 past the last notification; with a last count of 1000, 1400 gives false and 1501
     * gives true.
     */
    private boolean shouldNotifyProgress()
    {
        return currentCount < lastNotifiedCount
            || (currentCount - lastNotifiedCount) > PROGRESS_INTERVAL
            || lastNotifiedCount == 0;
    }

    /**
     * Converts a range expression into a query engine range node. Null means the expression cannot
     * be expressed for the database; under AND such a child is dropped, while under OR or NOT the
     * whole node is given up.
     */
    public RangeNode buildRangeNode(final RangeExpression range)
        throws DataInterfaceException,
        QueryEngineException2 {
        // Each call removes one level of parentheses, so two calls here remove up to two.
        RangeExpression stripped = stripParentheses(range);
        Assert.check(stripped != null);
        RangeExpression node = stripParentheses(stripped);
        // The query engine session creates the node that is filled in below.
        final Capabilities sess = dataInterface.getSession();
        Assert.check(sess != null,
            "Query Engine session should not be null");
        final RangeNode newNode = sess.createRangeNode();
        Assert.check(newNode != null);

        final RangeExpression.OperatorType op = node.getOperator();
        // A unary node on a field becomes a field test: NOT field means field equals false, and
        // IS_NULL means the field is null. Any other unary operator on a field cannot be
        // expressed.
        if (node instanceof RangeExpression.UnaryNode) {
            final RangeExpression operand = stripParentheses(((RangeExpression.UnaryNode) node).getOperand());
            if (operand instanceof RangeExpression.FieldNode) {
                newNode.setType(RangeNodeType.FIELD);
                final SummaryResult fd = ((RangeExpression.FieldNode) operand).getField();
                if (!(fd instanceof BaseFieldDef)) {
                    return null;
                }
                final BaseFieldDef field = (BaseFieldDef) fd;
                Assert.check(field != null);
                newNode.setField(dataInterface.getColumn(field));
                if (op == RangeExpression.OperatorType.NOT) {
                    newNode.setOperator(Operator.EQUAL);
                    newNode.setValue(BooleanValue.FALSE);
                } else {
                    if (op != RangeExpression.OperatorType.IS_NULL) {
                        return null;
                    }
                    newNode.setOperator(Operator.IS_NULL);
                    newNode.setValue((CrystalValue) null);
                }
            } else {
                // A unary node on anything else is expressible only as NOT over a convertible
                // child.
                if (op != RangeExpression.OperatorType.NOT) {
                    return null;
                }
                newNode.setType(RangeNodeType.NOT);
                final ColumnSelection newChildren = newNode.getChildren();
                Assert.check(newChildren != null);
                final RangeNode child = buildRangeNode(operand);
                if (child == null) {
                    return null;
                }
                newChildren.add(child);
            }
        } else if (node instanceof RangeExpression.ComparisonNode) {
            // A comparison must have a field on the left and a constant or another field on the
            // right.
            newNode.setType(RangeNodeType.FIELD);
            final RangeExpression.ComparisonNode comparison = (RangeExpression.ComparisonNode) node;
            final RangeExpression min = stripParentheses(comparison.getLeft());
            final RangeExpression max = stripParentheses(comparison.getRight());
            if ((!(min instanceof RangeExpression.FieldNode) ||
                 !(max instanceof RangeExpression.ConstantNode)) &&
                (!(min instanceof RangeExpression.FieldNode) ||
                 !(max instanceof RangeExpression.FieldNode))) {
                return null;
            }
            final SummaryResult fd = ((RangeExpression.FieldNode) min).getField();
            if (!(fd instanceof BaseFieldDef)) {
                return null;
            }
            final BaseFieldDef field = (BaseFieldDef) fd;
            Assert.check(field != null);
            final ResultColumn freeColumn = dataInterface.getColumn(field);
            newNode.setField(freeColumn);
            boolean isDateTimePair = freeColumn.getValueType() == ValueType.dateTime &&
                                     field.getValueType() == ValueType.date;
            Operator top = null;
            // Operator codes 3 to 10 map in turn to equal, not equal, less, less or equal,
            // greater, greater or equal, like and starts with.
            switch (op.getCode())
            {
                case 3:
                    top = Operator.EQUAL;
                    break;
                case 4:
                    top = Operator.NOT_EQUAL;
                    break;
                case 5:
                    top = Operator.LESS_THAN;
                    break;
                case 6:
                    top = Operator.LESS_OR_EQUAL;
                    break;
                case 7:
                    top = Operator.GREATER_THAN;
                    break;
                case 8:
                    top = Operator.GREATER_OR_EQUAL;
                    break;
                case 9:
                    top = Operator.LIKE;
                    break;
                case 10:
                    top = Operator.STARTS_WITH;
                    break;
                default:
                    break;
            }
            newNode.setOperator(top);

            // A field on the right is compared as a column value rather than a constant.
            if (max instanceof RangeExpression.ConstantNode) {
                newNode.setValue(((RangeExpression.ConstantNode) max).getValue());
            } else {
                final SummaryResult fd2 = ((RangeExpression.FieldNode) max).getField();
                if (!(fd2 instanceof BaseFieldDef)) {
                    return null;
                }
                final BaseFieldDef field2 = (BaseFieldDef) fd2;
                Assert.check(field2 != null);
                newNode.setValue(ColumnValue.of(dataInterface.getColumn(field2)));
            }
        } else if (node instanceof RangeExpression.NaryNode) {
            // Only AND and OR are accepted as n-ary operators; anything else fails an assertion
            // and throws.
            if (op == RangeExpression.OperatorType.AND) {
                newNode.setType(RangeNodeType.AND);
            } else {
                if (op != RangeExpression.OperatorType.OR) {
                    Assert.check(false);
                    throw new IllegalStateException();
                }
                newNode.setType(RangeNodeType.OR);
            }
            final ColumnSelection newChildren = newNode.getChildren();
            Assert.check(newChildren != null);
            final RangeExpression.NaryNode parent = (RangeExpression.NaryNode) node;
            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                final RangeNode child = buildRangeNode(parent.getChild(i));
                // Dropping a child of an AND only widens the range, so the others are kept.
                // Dropping one from an OR would narrow it, so the whole OR is given up; an AND
                // whose children all fail is returned with no children.
                if (child == null) {
                    if (op != RangeExpression.OperatorType.AND) {
                        // or, uncomputable, give up the node
                        return null;
                    }
                    // and: skip and keep the others
                } else {
                    newChildren.add(child);
                }
            }
        } else {
            // A bare constant cannot restrict a query, so it yields null.
            if (!(node instanceof RangeExpression.FieldNode)) {
                if (node instanceof RangeExpression.ConstantNode) {
                    return null;
                }
                Assert.check(false);
                throw new IllegalStateException();
            }
            final SummaryResult fd = ((RangeExpression.FieldNode) node).getField();
            if (fd == null) {
                Assert.check(false);
                return null;
            }
            if (!(fd instanceof BaseFieldDef)) {
                Assert.check(false);
                return null;
            }
            final BaseFieldDef field = (BaseFieldDef) fd;
            final ResultColumn freeColumn = dataInterface.getColumn(field);
            if (freeColumn == null) {
                Assert.check(false);
                return null;
            }
            // A bare field becomes a test that the field equals true.
            newNode.setType(RangeNodeType.FIELD);
            newNode.setOperator(Operator.EQUAL);
            newNode.setField(freeColumn);
            newNode.setValue(BooleanValue.TRUE);
        }
        return newNode;
    }

    /**
     * Removes at most one level of parentheses; null is returned unchanged.
     */
    private static RangeExpression stripParentheses(RangeExpression expression) {
        if (expression == null) {
            return null;
        }
        if (expression.getOperator() == RangeExpression.OperatorType.PARENTHESES) {
            expression = ((RangeExpression.UnaryNode) expression).getOperand();
        }
        return expression;
    }

    /**
     * Record context over the values of the record that is currently read.  Recurring
     * values are looked up by their index in the record.
     */
    private class RecurringValueContext extends RecordContextBase implements RecordValueProvider {

        /**
         * The source and the value list are replaced by reset, so one context can serve every
         * record read.
         */
        private DataSource dataSource;
        private List values;

        private RecurringValueContext(DataSource dataSource, List values) {
            super();
            this.dataSource = dataSource;
            this.values = values;
        }

        /**
         * Points the context at the next record's values without allocating a new context.
         */
        public void reset(DataSource dataSource, List values) {
            this.dataSource = dataSource;
            this.values = values;
        }

        /**
         * Looks a field up in the current record. Recurring fields are read by their index in
         * getFieldIndexMap, constants come from getConstantValue, and on-demand formulas are
         * evaluated against this context; any other field raises
         * WorkingRecordOnlyContainsRecurringValues.
         */
        public CrystalValue getValue(final BaseFieldDef field) throws FieldValueException {
            if (field == null) {
                return null;
            }

            // Check for a recurring field value
            if (dataSource.evaluationTimeOf(field) == EvaluationTime.RECURRING) {
                // Indexes follow the record layout of database values then formula values, so the
                // list must have been built in that order.
                Integer fieldIndex = (Integer) ReportDataSource.this.getFieldIndexMap().get(field);
                if (fieldIndex == null) {
                    Assert.check(false,
                        "Could not find the field " + field.getDisplayName() +
                        " in recurring field map");
                    return null;
                }
                int i = fieldIndex;
                if (i >= 0 && i < values.size()) {
                    CrystalValue data = (CrystalValue) values.get(i);
                    // A null value is replaced by the type's default only for fields that ask for
                    // that.
                    if (data == null && field.usesDefaultForNull()) {
                        data = CrystalValue.GetDefaultValueForType(field.getValueType());
                    }
                    return data;
                }
                Assert.check(false,
                    "Could not find value for the field " + field.getDisplayName());
                return null;
            }

            // Check for a constant value
            if (field.getEvaluationTime() == EvaluationTime.CONSTANT) {
                // Constant values are not stored in the record; they are looked up in this source.
                return ReportDataSource.this.getConstantValue(field);
            }

            if (field instanceof FormulaFieldDef) {
                final FormulaFieldDef formula = (FormulaFieldDef) field;
                // On-demand formulas are evaluated here with this context, so their operands also
                // come from the current record.
                if (formula.isOnDemand()) {
                    // Evaluate this on-demand formula and return a value
                    try {
                        CrystalValue data = formula.evaluate(this);
                        if (data == null && field.usesDefaultForNull()) {
                            data = CrystalValue.GetDefaultValueForType(field.getValueType());
                        }
                        return data;
                    } catch (FormulaException e) {
                        throw new FieldValueException(e);
                    }
                }
                // The value should already be set
                Assert.check(false,
                    "Value of not on-demand formula should already be set");
                // Any other formula should already have its value in the record, so reaching this
                // point fails an assertion.
                return null;
            }

            throw new FieldValueException(
                Messages.resources(),
                "WorkingRecordOnlyContainsRecurringValues");
        }

        /**
         * A single raw record has no summaries, so reaching this fails an assertion.
         */
        public CrystalValue getSummaryValue(SummaryFieldDef field) {
            Assert.check(false);
            return null;
        }

        public FormulaStateHolder getFormulaStateHolder() {
            return dataSource.getFormulaState();
        }

        public DateTimeValue getPrintDateTime() {
            return dataSource.getReport().getPrintDateTime();
        }

        /**
         * Summary and group operands have no value while records are being read, so both return
         * null.
         */
        public FormulaValue fetchSummaryFieldValue(final SummaryResult operand) throws FieldFetchException {
            return null;
        }

        public FormulaValue fetchGroupFieldValue(SummaryResult operand) throws FieldFetchException {
            return null;
        }

        /**
         * Checks the operand, then reads it through getValue and wraps any FieldValueException for
         * the formula engine.
         */
        public FormulaValue fetchFieldValue(SummaryResult operand) throws FieldFetchException {
            if (!(operand instanceof BaseFieldDef)) {
                Assert.check(false,
                    "The operand field " + operand.getName() +
                    " is not an instance of FieldDefinition.");
                return null;
            }

            if (operand.getFormulaValueType() == FormulaValueType.unknown) {
                Assert.check(false,
                    "The formula value type of the operand field " + operand.getName() +
                    " is unknown.");
                return null;
            }

            try {
                return (FormulaValue) getValue((BaseFieldDef) operand);
            } catch (FieldValueException e) {
                throw new FieldFetchException(e);
            }
        }
    }

    /**
     * Keeps only descriptors whose field id names a grid field of this report, pairing the
     * descriptor index with that field.
     */
    private void addFieldDescriptors(final Collection<FieldDescriptor> descriptors,
        final Collection<FieldDescriptors.Entry> descriptorsToAddTo) {
        for (FieldDescriptor desc : descriptors) {
            // The id is narrowed to short for the lookup.
            final GridFieldDef fd = getReportDefinition().findGridField((short) desc.fieldId);
            if (fd == null) {
                // Not in the field def collection of this data source.
                continue;
            }

            descriptorsToAddTo.add(new FieldDescriptors.Entry(desc.index, fd));
        }
    }

    /**
     * Collects the grid fields known to the totaller and to the cross-tab manager; either source
     * may supply none.
     */
    public Collection<FieldDescriptors.Entry> getDataSourceFields() throws FieldValueException {
        Collection totaledDataFieldDescriptors = null;
        Totaller t = getTotaller();
        if (t != null) {
            try {
                totaledDataFieldDescriptors = t.getFieldDescriptors(this);
            } catch (TotallerException ee) {
                throw new FieldValueException(ee);
            }
        }
        // A missing totaller or an empty answer becomes an empty set, so both lists can be walked
        // the same way.
        if (totaledDataFieldDescriptors == null) {
            totaledDataFieldDescriptors = Collections.emptySet();
        }

        // Add in the column fields.
        Collection columnFieldDescriptors = getDataManager().getCrossTabManager().getFieldDescriptors(this);
        if (columnFieldDescriptors == null) {
            columnFieldDescriptors = Collections.emptySet();
        }

        // Both lists go into one HashSet.
        final HashSet allFields = new HashSet<>();
        addFieldDescriptors(totaledDataFieldDescriptors, allFields);
        addFieldDescriptors(columnFieldDescriptors, allFields);

        return allFields;
    }

    public TotalledValue getFieldValue(final GridFieldDef field, int printTimeRecordNumber) throws FieldValueException {
        // First get the totalled value before checking with the cross tab manager.
        TotalledValue value = getCachedFieldValue(field, printTimeRecordNumber);
        // The totaller answers for totalled fields; every other field is asked of the cross-tab
        // manager.
        if (value != null) {
            return value;
        }

        return getDataManager().getCrossTabManager().getColumnValue(
            this, field, printTimeRecordNumber);
    }

    private TotalledValue getCachedFieldValue(final GridFieldDef field,
        int printTimeRecordNumber) throws FieldValueException {
        TotalledValue value = null;
        // Only totalled fields are looked up in the totaller; other fields return null so the
        // caller falls back to the cross-tab manager.
        if (field.isTotalled()) {
            // Ask the totaller if it has the field value
            if (getTotaller() == null) {
                return null;
            }

            try {
                value = getTotaller().getTotalledValue(
                    field.getSummaryIndex(), printTimeRecordNumber, field);
            } catch (TotallerException e) {
                throw new FieldValueException(e);
            }
        }

        return value;
    }

    @Override
    protected TotalledValue getFieldValueWithCache(final int printTimeRecordNumber,
        final GridFieldDef field,
        final GroupContext cache,
        final TotallerRangeSource range) throws FieldValueException {
        // Same order as getFieldValue: totalled value first, then the cross-tab manager with the
        // caller's cache and range.
        TotalledValue value = getCachedFieldValue(field, printTimeRecordNumber);
        if (value != null) {
            return value;
        }

        CrossTabManager cbm = getDataManager().getCrossTabManager();

        try {
            return cbm.getColumnValueWithCache(
                cache, printTimeRecordNumber, field, range);
        } catch (DataSourceException ee) {
            throw new FieldValueException(ee);
        }
    }

    /**
     * A record is accepted only when every group's sort flags accept it; with no groups every
     * record passes.
     */
    boolean allFormulasAccept(final RecordValues node) throws FieldValueException {
        for (int i = 0; i < fieldManager.getGroupCount(); i++) {
            if (!fieldManager.getGroup(i).getSortFlags().accepts(node)) {
                // This node is being rejected
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the grid field's value by deriving a totaller from the main definition for this
     * field, feeding it every record of the range, and returning its overall total.
     */
    @Override
    protected TotalledValue buildTotallerField(final int printTimeRecordNumber,
        final GridFieldDef crossTabFd,
        final TotallerRangeSource flushTotallerData)
        throws DataSourceException {
        if (getTotaller() == null) {
            return null;
        }

        try {
            RecordRange range = flushTotallerData.getRange(crossTabFd, printTimeRecordNumber);

            final Totaller t = getTotaller();
            final Totaller nt = Totallers.derive(DefinitionBuilder.forGridField(
                crossTabFd, getReportDefinition(), t.getDefinition()), t);
            // Each add consumes records from the range until it has none left.
            while (range.hasNext()) {
                nt.add(range);
            }
            nt.finish();

            // -1 for both indexes and a null field ask for the overall total.
            return nt.getTotalledValue(-1, -1, null);
        } catch (TotallerException ee) {
            throw new DataSourceException(ee);
        }
    }

    @Override
    void flushTotallerNode()
        throws FieldValueException {
        // Only a ready totaller over records that are not presorted, whose controller has not
        // flushed yet, is flushed.
        if (hasTotallerReady() && !presorted && !getController().isFlushed()) {
            RecordValues node = null;
            int i = getController().getRecordCount();
            // Flushes at the last record's index; with 120 records that is index 119, and with
            // none nothing is flushed.
            if (i != 0) {
                flushNode(node, i - 1);
            }
        }
    }

    @Override
    void releaseController() {
        if (controller != null) {
            controller.release();
        }
    }

    public FormulaState.Snapshot getFirstPassFormulaState() {
        return firstPassFormulas;
    }

    /**
     * Evaluates an on-demand formula against one recurring record. The record number is -1 while
     * the formula cache is prepared, then set to the record before evaluation.
     */
    CrystalValue evaluateOnDemandFormula(final FormulaFieldDef formula, final int recurringRecordNumber) throws FieldValueException {
        assert isRecurringFormula(formula);

        initConditionEvaluator();

        // mark as dirty so it will be updated on demand
        conditionRecord.setDrillDownRecordNumber(-1);
        FormulaValueCache formulaValueCache = getReport().getFormulaValueCache();
        try {
            // With the number at -1 the condition evaluator returns null for every non-constant
            // field, so preparing the cache does not read a record.
            formulaValueCache.prepare((Formula) formula, (EvaluationContext) conditionEvaluator);
        } catch (FormulaException e) {
            throw new FieldValueException(e);
        }

        // Setting the real number lets the record load that record's values when the formula is
        // evaluated.
        conditionRecord.setDrillDownRecordNumber(recurringRecordNumber);

        return conditionRecord.evaluate(formula, conditionEvaluator);
    }

    boolean isRecurringFormula(final FormulaFieldDef formula) {
        return fieldManager.isRecurringFormula(formula);
    }

    public void setExternalProvider(final ExternalRecordProvider externalProvider) {
        this.externalProvider = externalProvider;
    }

    @Override
    boolean hasExternalProvider() {
        return externalProvider != null;
    }

    ExternalRecordProvider getExternalProvider() {
        return externalProvider;
    }

    /**
     * Returns a new list sorted by field name so debug logs list fields in a stable order; the
     * input list is left unchanged.
     */
    private static ArrayList sortByName(final List fields) {
        final ArrayList sortedFields = new ArrayList<>(fields);
        Collections.sort(sortedFields,
            new Comparator() {
                public int compare(final Object object1, final Object object2) {
                    final BaseFieldDef field1 = (BaseFieldDef) object1;
                    final BaseFieldDef field2 = (BaseFieldDef) object2;
                    return field1.getName().compareTo(field2.getName());
                }
        });
        return sortedFields;
    }

    /**
     * Appends the provider's value for each field of the current record. With readNext true it
     * first advances the provider, and when none is left it sets noMoreRecords and appends
     * nothing.
     */
    private void readExternalValues(final List fields,
                                    final List values,
                                    final boolean readNext) throws DataSourceException {

        assert hasExternalProvider();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Reading from external data provider.");
        }

        try {
            // readNext false reads the current record again, so formulas and memo fields can be
            // read after the fields of the same record.
            if (readNext && !externalProvider.next()) {
                noMoreRecords = true;
                return;
            }

            for (BaseFieldDef field : (List<BaseFieldDef>) fields) {
                values.add(externalProvider.getValue(field));
            }

            // The debug log reads each value a second time, in name order.
            if (DATA_SOURCE_LOG.isDebugEnabled()) {
                final ArrayList sortedFields = sortByName(fields);
                final int count = sortedFields.size();
                for (int i = 0; i < count; i++) {
                    final BaseFieldDef field = (BaseFieldDef) sortedFields.get(i);
                    final CrystalValue value = externalProvider.getValue(field);
                    DATA_SOURCE_LOG.debug("Field: " + field.getName() + ", Value:" + (value != null ? value.toString() : "<null>"));
                }
            }
            return;
        } catch (final FieldValueException ve) {
            throw new DataSourceException(ve);
        }
    }

    /**
     * Takes constant formula values from the provider instead of evaluating them, and grows the
     * buffer size of string and member formulas so the stored value fits.
     */
    private void loadExternalConstantFormulas() throws DataSourceException {
        assert hasExternalProvider();

        final List constantFormulas = getConstantFormulas();

        if (DATA_SOURCE_LOG.isInfoEnabled()) {
            DATA_SOURCE_LOG.info(constantFormulas.size() + " Constant Formulas");
        }

        // With no constant formulas there is nothing to take.
        if (constantFormulas.isEmpty()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("No constant formulas");
            }
            return;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("Building constant formulas from external record provider");
        }

        try {
            for (FormulaFieldDef formula : (List<FormulaFieldDef>) constantFormulas) {
                final CrystalValue fieldValue = externalProvider.getValue(formula);
                formulaValues.set(formula, fieldValue);

                if (DATA_SOURCE_LOG.isDebugEnabled()) {
                    DATA_SOURCE_LOG.debug("Field: " + formula.getName() + ", Value:" + (fieldValue != null ? fieldValue.toString() : "<null>"));
                }

                // Grow the buffer size of string and member formulas to fit the value.
                if (formula.getValueType() == ValueType.string) {
                    // Strings need (length + 1) * 2 bytes, and a null value needs 2; a
                    // 10-character value gives 22.
                    int bufferSize = (fieldValue != null) ? (((StringValue) fieldValue).getLength() + 1) * 2 : 2;
                    final int currentBufferSize = formula.getBufferSize();
                    // The buffer is kept when it is already large enough, unless it holds 131070,
                    // which is always replaced.
                    if (currentBufferSize != 131070 && currentBufferSize >= bufferSize) {
                        continue;
                    }
                    formula.setBufferSize(bufferSize);
                    continue;
                }
                if (formula.getValueType() == ValueType.member) {
                    // Member values are sized by StreamSizes.sizeOf and checked the same way.
                    int bufferSize = StreamSizes.sizeOf((MemberValue) fieldValue);
                    final int currentBufferSize = formula.getBufferSize();
                    if (currentBufferSize != 131070 && currentBufferSize >= bufferSize) {
                        continue;
                    }
                    formula.setBufferSize(bufferSize);
                }
            }
            return;
        } catch (final FieldValueException ve) {
            throw new DataSourceException(ve);
        }
    }

    /**
     * Pairs the order in which a record was read from the provider, which is the seek target, with
     * its record number, so memo and blob values can be read in record number order.
     */
    private static class BatchEntry {

        public final int position;
        public final int recordNumber;

        public BatchEntry(final int position, final int recordNumber) {
            this.position = position;
            this.recordNumber = recordNumber;
        }
    }

    /**
     * Rebuilds the saved data from an external provider. The meta info sets the data date, time
     * zone and presorted flag; records are read unless they are shared; then the provider is
     * attached to the controller and the totaller is built from the provider's nodes.
     */
    private void regenerateFromExternal() throws DataSourceException {
        assert hasExternalProvider();

        final ExternalRecordProvider.MetaInfo metaInfo = externalProvider.getMetaInfo();

        if (DATA_SOURCE_LOG.isInfoEnabled()) {
            final String logString = "SavedData MetaInfo, RecordSorted: " + metaInfo.recordsSorted
                    + ", RecordFiltered: " + metaInfo.recordsFiltered
                    + ", DataDateTime: " + metaInfo.dataDateTime + ", DataTimeZone: " + metaInfo.dataTimeZone
                    + ", VariableSizedBatches: " + metaInfo.variableSizedBatches
                    + ", NumOfBatches: " + (metaInfo.batches != null ? metaInfo.batches.size() : 0);
            DATA_SOURCE_LOG.info(logString);
            if (DATA_SOURCE_LOG.isDebugEnabled()) {
                final int length = metaInfo.batches != null ? metaInfo.batches.size() : 0;
                for (int i = 0; i < length; i++) {
                    final ExternalRecordProvider.Batch batch = metaInfo.batches.get(i);
                    String debugString = "Batch " + i + ", nRecords: " + batch.recordCount +
                                         ", startingAbsoluteRecordNumber: " + batch.startingAbsoluteRecordNumber + ", sortOrder: ";
                    if (batch.sortOrder != null) {
                        debugString += "[";
                        for (int j = 0; j < batch.sortOrder.length; j++) {
                            if (j != 0) {
                                debugString += ",";
                            }
                            debugString += batch.sortOrder[j];
                        }
                        debugString += "]";
                    } else {
                        debugString += "null";
                    }
                    DATA_SOURCE_LOG.debug(debugString);
                }
            }
        }

        // Assigned directly instead of through setDataDateTime, so the provider's time zone is
        // kept.
        dataDateTime = metaInfo.dataDateTime;
        dataTimeZone = metaInfo.dataTimeZone;
        presorted = metaInfo.recordsSorted;
        applySavedMetaInfo(metaInfo);
        controller.applyMetaInfo(metaInfo);

        // A sharing source reads no records of its own, so the data is marked as ended at once.
        if (isUsingSharedData()) {
            noMoreRecords = true;
        } else {
            regenerateFromExternalFields();
        }

        // The provider is attached after the records are read, for the controller to use later.
        attachExternalProvider();

        // Totals come from the provider; no record is added to a totaller here.
        regenerateTotallerFromExternal();
    }

    private void attachExternalProvider() throws DataSourceException {
        assert externalProvider != null;

        try {
            controller.attachProvider(externalProvider);
            return;
        } catch (final ControllerException ce) {
            throw new DataSourceException(ce);
        }
    }

    /**
     * Copies each record from the provider into the controller. The record is laid out as the
     * record number, the database fields, the recurring formulas while formulas are invalid, and
     * the group indexes when there are groups. Memo and blob fields that are not inline are read
     * in a second pass in record number order.
     */
    private void regenerateFromExternalFields() throws DataSourceException {

        // The record number comes first, so record.get(0) below is its value.
        final List recurringFields = new ArrayList<>();
        recurringFields.add(RecordNumberFields.RECORD_NUMBER);
        recurringFields.addAll(getDatabaseFields());

        final List memoOrBlobFields = new ArrayList<>();

        final ExternalRecordProvider.MetaInfo metaInfo = externalProvider.getMetaInfo();

        // Memo and blob fields are read in a separate pass.
        if (!metaInfo.memoFieldsInline) {
            // Memo and blob fields that are not stored inline are removed from the first pass and
            // kept for the second.
            final ListIterator iterator = recurringFields.listIterator();
            while (iterator.hasNext()) {
                final BaseFieldDef field = (BaseFieldDef) iterator.next();
                if (!field.isMemo() && !field.isBlob()) {
                    continue;
                }
                iterator.remove();
                memoOrBlobFields.add(field);
            }
        }

        final int memoOrBlobFieldsSize = memoOrBlobFields.size();

        // Group indexes are needed only when the layout has groups, and they come from a groups
        // view in original order.
        final int groupCount = fieldManager.getSavedDataLayout().getGroupCount();
        ExternalRecordProvider.GroupsViewProvider groupsProvider = null;
        if (groupCount > 0) {
            groupsProvider = externalProvider.getOriginalOrderGroupsViewProvider();
        }

        final List recurringFormulas = getNonDatabaseFormulas();

        final List vColOfRecurring = new ArrayList<>(recurringFormulas.size());
        final List transKeys = new ArrayList<>(recurringFields.size() + recurringFormulas.size());

        // The controller keys list fields then formulas; group index values follow them in the
        // record.
        transKeys.addAll(recurringFields);
        transKeys.addAll(recurringFormulas);
        final List record = new ArrayList<>(transKeys.size() + groupCount);

        // record positions, later sorted by record number
        final List recordPositions = new ArrayList<>();

        // Counts records in reading order, giving each its seek position for the memo pass.
        int batchNumber = 0;
        boolean handleSpecifiedValues = false;
        boolean hasRequiredDataChanged = true;
        // One loop iteration per provider record, until the data ends or a halt is requested.
        do {
            record.clear();

            if (DATA_SOURCE_LOG.isDebugEnabled()) {
                DATA_SOURCE_LOG.debug(recurringFields.size() + " Database Fields, Record Number: " + controller.getRecordCount());
            }

            // The provider is advanced only here; formulas and memo values are read from the same
            // position.
            readExternalValues(recurringFields, record, true);

            if (noMoreRecords) {
                break;
            }

            // Positions are kept only when a memo pass will follow.
            if (!metaInfo.memoFieldsInline && memoOrBlobFieldsSize > 0) {
                final int recordPosition = ((NumberValue) record.get(0)).getInt();
                recordPositions.add(new BatchEntry(batchNumber++, recordPosition));
            }

            // Formula values and group indexes are copied only while formulas are invalid; the
            // groups view advances in step with the records.
            if (!formulasValid) {
                vColOfRecurring.clear();

                if (DATA_SOURCE_LOG.isDebugEnabled()) {
                    DATA_SOURCE_LOG.debug(recurringFormulas.size() + " Recurring Formulas, Record Number: " + controller.getRecordCount());
                }

                readExternalValues(recurringFormulas, vColOfRecurring, false);

                record.addAll(vColOfRecurring);

                if (groupsProvider != null) {
                    groupsProvider.next();

                    for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                        record.add(NumberValue.fromLong(groupsProvider.getGroupIndex(groupIndex)));
                    }
                }
            }

            try {
                // Records are added with specified value handling off and required data marked as
                // changed.
                controller.addRecord(transKeys, record,
                    handleSpecifiedValues,
                    hasRequiredDataChanged);
            } catch (ControllerException e) {
                LOG.error("Failed to regenerate saved records: failed to add record to controller.", e);
                throw new DataSourceException(Messages.resources(),
                    "FailedToRegenerateRecords", e);
            }

            // Run the on progress interval
            if (shouldNotifyProgress()) {
                notifyListeners(controller.getRecordCount(), recordCount, maxRecordCount, previousController != null);
                lastNotifiedCount = currentCount;
            }

        } while (!haltRequested && !noMoreRecords);

        // The second pass reads memo and blob values in ascending record number order, seeking to
        // each record's reading position and reading without advancing.
        if (memoOrBlobFieldsSize > 0) {

            // Subtracting the record numbers orders the entries ascending.
            Collections.sort(recordPositions,
                new Comparator<BatchEntry>() {
                    public int compare(final BatchEntry entry1, final BatchEntry entry2) {
                        return entry1.recordNumber - entry2.recordNumber;
                    }
                });

            final List memoOrBlobRecords = new ArrayList<>(memoOrBlobFieldsSize);
            boolean readNextMemoRecord = false;
            boolean memoRequiredDataChanged = false;

            final int count = recordPositions.size();
            for (int i = 0; i < count; i++) {
                memoOrBlobRecords.clear();

                if (DATA_SOURCE_LOG.isDebugEnabled()) {
                    DATA_SOURCE_LOG.debug(memoOrBlobFieldsSize + " Memo or Blob Fields, Record Number: " + i);
                }

                // Seeking to the stored position selects the record whose memo values are read
                // next.
                externalProvider.seek(((BatchEntry) recordPositions.get(i)).position);

                // readNext is false, so the record just sought is read rather than the next one.
                readExternalValues(memoOrBlobFields, memoOrBlobRecords, readNextMemoRecord);

                try {
                    // Memo values are added with specified value handling off and required data
                    // marked as unchanged.
                    controller.addMemoRecord(memoOrBlobFields, memoOrBlobRecords,
                        handleSpecifiedValues,
                        memoRequiredDataChanged, true);
                } catch (ControllerException e) {
                    LOG.error("Failed to regenerate memo records: failed to add record to controller.", e);
                    throw new DataSourceException(Messages.resources(),
                        "FailedToRegenerateRecords", e);
                }

                // Run the on progress interval
                if (shouldNotifyProgress()) {
                    notifyListeners(i, i, count, previousController != null);
                    lastNotifiedCount = currentCount;
                }
            }
            recordPositions.clear();
        }
    }

    private void regenerateTotallerFromExternal() throws DataSourceException {
        // With no records in the controller the current totaller is kept and nothing is built.
        if (controller.getRecordCount() == 0) {
            return;
        }
        final ExternalRecordProvider.TotallerNodeProvider totallerProvider = externalProvider.getTotallerNodeProvider();
        if (totallerProvider == null) {
            LOG.error("Failed to regenerate saved records: failed to get totaller node provider. ");
            throw new DataSourceException(Messages.resources(),
                "FailedToRegenerateTotaller");
        }

        // The value grid provider supplies summary values alongside the node provider.
        final ExternalRecordProvider.ValueGridProvider summaryValuesProvider = externalProvider.getValueGridProvider();

        final ReportDataSource reportDataSource = this;

        try {
            // The totaller is replaced by one built from the provider's nodes and summary values
            // under the root data source.
            totaller = Totallers.fromProviders(
                fieldManager.getTotallerDefinition(), reportDataSource, getRootDataSource(), totallerProvider, summaryValuesProvider);
            return;
        } catch (final TotallerException e) {
            LOG.error("Failed to regenerate saved records: failed to convert totaller.", e);
            throw new DataSourceException(Messages.resources(),
                "FailedToRegenerateTotaller", e);
        }
    }
}
