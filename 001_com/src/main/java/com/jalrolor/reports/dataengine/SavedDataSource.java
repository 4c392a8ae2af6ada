/*
 * Keeps a report's records in a saved-data controller and their groups and summaries in a
 * totaller, built in a first pass and served by record number. Records come from a replayed
 * previous controller, a database rowset, dummy values or an external record provider. The first
 * three go through recurring formula evaluation when formulas are stale and, except dummy values,
 * through selection filters. applyStateChange turns report changes into cleared validity flags
 * and, if anything must be rebuilt, a new controller and totaller. saveDataSources and
 * loadDataSources write and read the same archive fields in matching order, with the totaller and
 * constant values in separate streams.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.PmtFileManager;
import com.jalrolor.reports.common.filemanagement.PmtStreamInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.mutablevalue.MutableBoolean;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FieldExpression;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.queryengine.DatabaseInfoType;
import com.jalrolor.reports.queryengine.FieldValue;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IRangeInfoNode;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.RangeNodeType;
import com.jalrolor.reports.queryengine.RangeOperator;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ConditionalGroupSortFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.ConvertDateTimeType;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfo;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfoAdapter;
import com.jalrolor.reports.reportdefinition.NullReportFormulaContext;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterType;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SortCriteria;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.StandardValueGridDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.Utils;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseQuery;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseRowset;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseRowsetException;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;
import com.jalrolor.reports.saveddata.ControllerManager;
import com.jalrolor.reports.saveddata.ISavedDataController;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.StateChange;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.totaller90.TotallerFactory;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;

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
 * Implements the group-name, analysis-grid and group-condition callbacks itself, so the totaller
 * it creates calls back into this source to name groups, build grids and read condition fields at
 * a record number.
 */
class SavedDataSource extends AbstractDataSource implements IFetchGroupName, IBuildAnalysisGrid, IFetchGroupConditionFieldValue {
   // Placeholder for the key used to encrypt the totaller stream.
   private static final byte[] encryptionKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static final int savedDataTypeA = 1280;
   private static final int constantRecordType = 1281;
   private static final int controllerStreamType = 2304;
   private static final int formulaStreamType = 2304;
   private static final int dataSourceArchiveType = 1793;
   private static final int recordsArchiveType = 1794;
   private static final int constantsArchiveType = 1795;
   private static final int savedDataStreamType = 2304;
   private static final int totallerArchiveType = 2304;
   private static final int recordSchemaType = 1793;
   static final int stateStreamType = 2304;
   private static final Logger log = Logger.getLogger("com.jalrolor.reports.dataengine.datasource");
   private static final Logger savedDataLog = Logger.getLogger("com.jalrolor.reports.reportsaving.saveddata");
   private static final int BATCH_SIZE = 100;
   private static final int UNSET_RECORD_NUMBER = 65535;
   private static final int MAX_DUMMY_RECORDS = 10;
   private static final String DEBUG_PROPERTY = "CrystalDebugging";
   private static boolean debugging;
   private final DataInterface dataInterface;
   /**
    * Values of constant formulas and special fields. refreshFormulas and updateSpecialVarFields
    * empty and refill it, storeConstantRecords packs it into the constant records stream and
    * loadConstantRecords unpacks it. The constant operands of every formula context built here are
    * read from it.
    */
   private final ConstantValueCache constantValues = new ConstantValueCache();
   /**
    * Holds the stored records for this source. invalidateController resets and nulls it and
    * createController replaces it, so after an invalidation the controller must be recreated
    * before records are read.
    */
   private ISavedDataController controller = null;
   /**
    * A complete controller kept while a new one is filled. readDatabaseRecord replays its records
    * instead of querying, filterRecord reuses its section flags, and deleteSavedRecords resets and
    * drops it once all its records are replayed or after an error.
    */
   private ISavedDataController previousController = null;
   private GlobalFormulaState globalFormulaState;
   /**
    * Global formula variables as captured after the first pass. restoreSnapshot(null) and
    * restoreCapturedState fall back to it, and saveDataSources writes it when it holds any
    * variable. invalidateController drops it, and so does a regeneration with no data interface.
    */
   private GlobalFormulaState.Snapshot formulaSnapshot;
   /**
    * Group tree and summaries. It may be null, and after a load it is only read from the totaller
    * stream once getTotaller runs, so most code reaches it through getTotaller.
    */
   private ITotaller totaller = null;
   // The root source of an alert source (set by setUpAlertDataSource); getRootSource returns it.
   private AbstractDataSource rootSource;
   private static final String TOTALLER_STREAM_NAME = "TotallerStream";
   private static final String CONSTANT_RECORDS_STREAM_NAME = "ConstantRecordsStream";
   /**
    * Locations (stream number, offset, length) of the saved totaller and constant values. A kind
    * of 0 means no stream is held, and saveStream sets it back to 0 after releasing the stream.
    */
   private PmtStreamInfo totallerStreamInfo;
   private PmtStreamInfo constantStreamInfo;
   /**
    * Set by prepareFirstPass before each regeneration. While true, fillRecordValues completes the
    * whole first pass before it returns any record; while false it reads ahead 100 records at a
    * time.
    */
   private boolean twoPassNeeded;
   private boolean presorted;
   private boolean bufferingRecords;
   /**
    * True once the first pass has completed or been abandoned. regenerateSavedRecords and
    * doFirstPass set it on success, and cleanupAfterError sets it on failure so that readers stop
    * waiting for records.
    */
   private boolean firstPassFinished;
   /**
    * True when the current source has no more records. The constructor starts it true and
    * applyStateChange clears it before a regeneration; readDatabaseRecord, readFromProvider,
    * cancellation and the runBackground stop limit set it.
    */
   private boolean endOfRecords;
   /**
    * Lets applyStateChange return early when a change touches nothing. invalidateDataSource and
    * cleanupAfterError clear it, and every applyStateChange that runs to the end sets it.
    */
   private boolean dataSourceValid;
   /**
    * Together with totallerValid, sortValid, formulasValid and filterValid this makes up
    * isReadyToUse. All but filterValid are written to and read from the archive, and
    * regenerateSavedRecords sets all five once the records end.
    */
   private boolean savedRecordsValid;
   private boolean totallerValid;
   // Whether a totaller read back with the saved data may be used; nothing turns it off.
   private boolean savedDataAllowed = true;
   private boolean sortValid;
   private boolean formulasValid;
   private boolean filterValid;
   /**
    * Requests a full regeneration on the next applyStateChange, which then refilters and clears
    * this flag.
    */
   private boolean regenerateNeeded;
   /**
    * Records read in the current pass, from any source. readDatabaseRecord increments it, and
    * createController and a regeneration reset it to 0. It is the index used to replay
    * previousController, and minus one it looks up that controller's section flags.
    */
   private int totalRecordsRead;
   /**
    * Set by loadDataSources when a valid totaller was saved. getTotaller then reads the totaller
    * stream once through loadTotaller, which clears the flag.
    */
   private boolean totallerNeedsLoad;
   private boolean controllerCreated;
   /**
    * While false, and for a source that is not an alert source, filterRecord keeps a record
    * exactly when previousController had it; while true it evaluates record selection and
    * end-positioned alerts. Opening the database sets it to the negation of
    * reportState.needsRefresh, and record or view changes set it to true.
    */
   private boolean refilterNeeded;
   /**
    * Set from runBackground's arguments. With stopOnRecordLimit true, regenerateRecords ends the
    * pass as soon as the controller's current record equals stopRecordNumber.
    */
   private boolean stopOnRecordLimit;
   private int stopRecordNumber;
   /**
    * True while runBackground is running its pass; a second call made meanwhile returns at once.
    */
   private boolean backgroundRunning;
   // Set when background processing is halted after an error; cleared when the source is set up again.
   private boolean haltProcessing;
   /**
    * True from beginReadingDatabase until endReadingDatabase, even when no rowset could be opened.
    * Error cleanup and invalidation close the database whenever this is set.
    */
   private boolean databaseOpen;
   private DatabaseRowset databaseRowset;
   /**
    * Maps each database FieldDefinition to its rowset column and is built in beginReadingDatabase.
    * A field without a column reads as null in readNextRecord.
    */
   private Map databaseColumnMap;
   /**
    * Starts as the rowset's row count and is raised whenever more records are read than that count
    * says. Status listeners get it as the total.
    */
   private int databaseRecordCount;
   /**
    * Record limits compared against 65535 in fillRecordValues. While the applicable one is 65535,
    * the wait for a totaller node at the requested record is skipped. The filtered flag picks
    * which limit applies.
    */
   private int unfilteredRecordLimit;
   private int filteredRecordLimit;
   private boolean filtered = false;
   /**
    * Set by prepare and passed to drill-down parameters as their summary flag.
    */
   private boolean summaryDrillDown = false;
   private boolean active = false;
   private boolean pendingEnd;
   /**
    * Date and time of the data. setDataDateTime, loadProviderMetaInfo and the archive set it, and
    * saveDataSources stores it as integer date and time values.
    */
   private DateTimeValue dataDateTime;
   private String dataTimeZone;
   /**
    * Offsets copied from the record provider info by applyProviderState and carried through the
    * archive; this source only stores and returns them.
    */
   private int recordNumberOffset;
   private int recordCountOffset;
   /**
    * A linked set, so listeners are notified in the order they were added, and a listener added
    * twice is notified once.
    */
   private final Set statusListeners;
   /**
    * shouldNotifyStatus compares these two values so that status notifications come roughly 500
    * records apart.
    */
   private int lastNotifiedRecord;
   private int recordsProcessed;
   private static final int NOTIFY_INTERVAL = 500;
   /**
    * Field list and position maps, each built on first use. applyStateChange sets all four to null
    * because a report change can alter the field lists they mirror.
    */
   private List allFields;
   private Map allFieldIndexes;
   private Map formulaFieldIndexes;
   private Map databaseFieldIndexes;
   /**
    * Contexts built on demand: recordContext and evalContext by initNameContext, groupContext and
    * groupEvalContext by initGroupConditionContext, and recurringContext by regenerateRecords.
    * disposeContexts drops the record contexts when the controller goes.
    */
   private RecordContext recordContext;
   private NullReportFormulaContext evalContext;
   private RecurringRecordContext recurringContext;
   private RecordContext.GroupRecordContext groupContext;
   private NullReportFormulaContext groupEvalContext;
   /**
    * External source of records and metadata. While it is set, regeneration copies its records,
    * constant values and totaller nodes instead of reading a database, and regenerateSavedRecords
    * clears it after the records end.
    */
   private IRecordProvider recordProvider;

   static {
      debugging = false;
      // Boolean.getBoolean reads the JVM system property named by DEBUG_PROPERTY and gives false
      // when it is absent. When true, invalidateController and invalidateTotaller mark the current
      // test modification info.
      debugging = Boolean.getBoolean(DEBUG_PROPERTY);
   }

   /**
    * createController runs last because it builds the controller from reportState's field lists
    * and then creates the totaller, whose checks need totallerValid and totallerNeedsLoad already
    * false. A controller that cannot be created ends construction with DataEngineException.
    */
   public SavedDataSource(IReportDefinition definition, ParameterViewState parameterState, DataSourceManagerImpl manager, DirectoryEntry entry) throws DataEngineException {
      super(definition, parameterState, manager, entry);
      this.globalFormulaState = new GlobalFormulaState();
      this.totaller = null;
      this.totallerStreamInfo = new PmtStreamInfo();
      this.constantStreamInfo = new PmtStreamInfo();
      this.twoPassNeeded = false;
      this.presorted = false;
      this.bufferingRecords = false;
      this.firstPassFinished = false;
      this.endOfRecords = true;
      this.dataSourceValid = false;
      this.savedRecordsValid = false;
      this.totallerValid = false;
      this.sortValid = false;
      this.formulasValid = false;
      // Unlike the other validity flags, filtering starts valid, so isReadyToUse waits only for
      // the saved records, totaller, sort and formulas.
      this.filterValid = true;
      this.regenerateNeeded = false;
      this.totalRecordsRead = 0;
      this.totallerNeedsLoad = false;
      this.controllerCreated = false;
      this.refilterNeeded = false;
      this.stopOnRecordLimit = false;
      this.stopRecordNumber = 0;
      this.backgroundRunning = false;
      this.databaseOpen = false;
      this.databaseRowset = null;
      this.databaseColumnMap = null;
      this.databaseRecordCount = 0;
      // 65535 is the value fillRecordValues treats as having no record limit.
      this.unfilteredRecordLimit = 65535;
      this.filteredRecordLimit = 65535;
      this.pendingEnd = false;
      this.recordNumberOffset = 0;
      this.recordCountOffset = 0;
      this.statusListeners = new LinkedHashSet<>();
      this.lastNotifiedRecord = 0;
      this.recordsProcessed = 0;
      this.allFields = null;
      this.allFieldIndexes = null;
      this.formulaFieldIndexes = null;
      this.databaseFieldIndexes = null;
      this.recordContext = null;
      this.evalContext = null;
      this.recurringContext = null;
      this.groupContext = null;
      this.groupEvalContext = null;
      this.recordProvider = null;
      // The data interface may be null; regenerateSavedRecords then reads nothing and leaves sort
      // and formulas invalid.
      this.dataInterface = definition.getDataInterface();
      this.initStreamInfos();
      this.createController();
   }

   private void initStreamInfos() {
      this.totallerStreamInfo.setName(TOTALLER_STREAM_NAME);
      this.constantStreamInfo.setName(CONSTANT_RECORDS_STREAM_NAME);
   }

   /**
    * Throws IllegalStateException before a data date and time has been set, whereas getTimestamp
    * returns null in that case.
    */
   public DateTimeValue getDataDateTime() {
      if (this.dataDateTime == null) {
         throw new IllegalStateException();
      }
      return this.dataDateTime;
   }

   public String getDataTimeZone() {
      return this.dataTimeZone;
   }

   public int getSavedRecordCount() {
      return this.getControllerRecordCount();
   }

   public int getRecordNumberOffset() {
      return this.recordNumberOffset;
   }

   public int getRecordCountOffset() {
      return this.recordCountOffset;
   }

   /**
    * Copies the provider info into this source: charCount becomes the report state's current
    * index, intCount the record number offset and index the record count offset. Does nothing when
    * there is no record provider.
    */
   void applyProviderState() {
      if (this.recordProvider != null) {
         int totalRecordCount = this.recordProvider.getRecordProviderInfo().charCount;
         this.getDataSourceManager().getReportState().setCurrentIndex(totalRecordCount);
         this.recordNumberOffset = this.recordProvider.getRecordProviderInfo().intCount;
         this.recordCountOffset = this.recordProvider.getRecordProviderInfo().index;
      }
   }

   @Override
   int getControllerRecordCount() {
      return this.controller.getCurrentRecord();
   }

   @Override
   int getRecordsReadCount() {
      // Takes the larger of the controller's current record and the records read, so records read
      // but filtered out still count. For example, a controller at 40 after 55 reads gives 55.
      int recordCount = this.getControllerRecordCount();
      return recordCount > this.totalRecordsRead ? recordCount : this.totalRecordsRead;
   }

   // The saved data's record count: a record number at or beyond it has no group in the totaller.
   @Override
   int getGroupCount() {
      return this.getControllerTotal();
   }

   @Override
   int getRowCount() {
      return this.getGroupCount();
   }

   @Override
   void prepare(boolean refresh) {
      this.summaryDrillDown = refresh;
   }

   @Override
   boolean isSummaryDrillDown() {
      return this.summaryDrillDown;
   }

   // Reads the records up to the given record number into the saved data.
   @Override
   void seekRecord(int recordNumber, boolean forward) throws DataEngineException {
      this.doFirstPass(recordNumber);
   }

   @Override
   void setActive(boolean active) {
      this.active = active;
   }

   // Drops the source's computed state (the last saved records are kept), so it is rebuilt on the next read.
   @Override
   void refreshState() {
      this.invalidateDataSource(false);
   }

   @Override
   public void finishLoading() throws DataEngineException {
   }

   @Override
   int getControllerTotal() {
      return this.controller.getTotalRecords();
   }

   @Override
   void setRegenerateNeeded(boolean regenerateNeeded) {
      this.regenerateNeeded = regenerateNeeded;
   }

   @Override
   boolean hasController() {
      return this.totaller != null && this.controller != null;
   }

   @Override
   ConstantValueCache getFormulaEvaluator() {
      return this.constantValues;
   }

   @Override
   GlobalFormulaState getGlobalFormulaState() {
      return this.globalFormulaState;
   }

   // IDataSource getters (DrillDownDataEngine reads them from its root, which is this source).
   public DateTimeValue getTimestamp() {
      return this.dataDateTime;
   }

   public int getRecordCount() {
      return this.getRecordsReadCount();
   }

   public FormulaState getFormulaState() {
      return this.globalFormulaState;
   }

   // The v12 forward converter hands these to the record provider info: the data time zone and the
   // two offsets that loadProviderMetaInfo and applyProviderState read back from it.
   public String getDescription() {
      return this.dataTimeZone;
   }

   public int getStatus() {
      return this.recordNumberOffset;
   }

   public int getSourceType() {
      return this.recordCountOffset;
   }

   // The number of sub-sources (the converter reads getSubSource(i) below it).
   public int getGroupLevel() {
      return this.getDepth();
   }

   // True between beginReadingDatabase and endReadingDatabase.
   public boolean isOpen() {
      return this.databaseOpen;
   }

   @Override
   boolean isFormulaDirty() {
      return !this.formulasValid;
   }

   @Override
   boolean isLinked() {
      return this.hasDrillDownParameters();
   }

   /**
    * A null argument means the snapshot captured after the first pass. If that is null too, the
    * state receives null, which is how reset clears every variable.
    */
   @Override
   void restoreSnapshot(GlobalFormulaState.Snapshot snapshot) {
      if (snapshot == null) {
         snapshot = this.formulaSnapshot;
      }
      this.globalFormulaState.restoreSnapshot(snapshot);
   }

   // Clears the global formula variables; a snapshot is applied after it.
   @Override
   void reset() {
      this.globalFormulaState.restoreSnapshot(null);
   }

   /**
    * Records the variables as they stand after the first pass, marked USED_BEFORE_PRINTING.
    * regenerateSavedRecords calls it only when no snapshot exists yet.
    */
   void captureFormulaState() {
      this.formulaSnapshot = this.globalFormulaState.takeSnapshot(GlobalFormulaState.Snapshot.WhenUsed.USED_BEFORE_PRINTING);
   }

   @Override
   void restoreCapturedState() {
      this.globalFormulaState.restoreSnapshot(this.formulaSnapshot);
   }

   @Override
   ITotallerNode findTotallerNode(int groupLevel, int recordNumber) {
      // The instance value -1 is passed through unchanged to the totaller's getNodeAt.
      return this.findTotallerNodeByGroup(groupLevel, recordNumber, -1);
   }

   @Override
   ITotallerNode findTotallerNodeByGroup(int groupLevel, int recordNumber, int instance) {
      // getTotaller may load a saved totaller as a side effect. When the controller's current
      // record is 0, null is returned without consulting the totaller.
      if (this.getTotaller() != null && this.getControllerRecordCount() != 0) {
         ITotallerNode node = this.totaller.getNodeAt(groupLevel, recordNumber, instance);
         if (node == null) {
            if (log.isDebugEnabled()) {
               log.debug("Null totaller node: failed to fetch totaller for groupLevel = " + groupLevel + "and printTimeRecordN = " + recordNumber);
            }
            return null;
         }
         return node;
      }
      if (log.isDebugEnabled()) {
         if (this.getTotaller() == null) {
            log.debug("Null totaller node: the totaller is null");
         } else {
            log.debug("Null totaller node: the number of total records is 0");
         }
      }
      return null;
   }

   @Override
   ITotallerNode getTotallerNode(GroupPath path) {
      // Same guards as findTotallerNodeByGroup, but the node is located by its absolute group
      // path.
      if (this.getTotaller() != null && this.getControllerRecordCount() != 0) {
         ITotallerNode node = this.totaller.findNode(path);
         if (node == null) {
            if (log.isDebugEnabled()) {
               log.debug("Null totaller node: failed to fetch totaller for absoluteGroupPath " + path.toString());
            }
            return null;
         }
         return node;
      }
      if (log.isDebugEnabled()) {
         if (this.getTotaller() == null) {
            log.debug("Null totaller node: the totaller is null");
         } else {
            log.debug("Null totaller node: the number of total records is 0");
         }
      }
      return null;
   }

   @Override
   GroupPath getGroupPath(int groupLevel, int recordNumber) {
      if (this.getTotaller() == null) {
         if (log.isDebugEnabled()) {
            log.debug("Null group path: the totaller is null");
         }
         return null;
      }
      return this.totaller.getGroupPath(groupLevel, recordNumber);
   }

   /**
    * Builds the name context once and reuses it. Its evaluation context answers operand fields
    * from recordContext, so callers must position recordContext with the totaller's translate
    * before evaluating.
    */
   private void initNameContext() {
      if (this.recordContext != null) {
         return;
      }
      this.recordContext = new RecordContext(this);
      this.evalContext = new NullReportFormulaContext(this.getReportDocument()) {
         @Override
         public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
            try {
               return (FormulaValue) SavedDataSource.this.recordContext.getFieldValue((FieldDefinition) field, true, this);
            } catch (FieldFetchException e) {
               SavedDataSource.log.error("Failed to fetch group name: failed to fetch field value for " + field, e);
               throw new FormulaClientException(e);
            }
         }
      };
   }

   /**
    * Builds the group-condition context once. While its record index is negative, every field that
    * is not constant reads as null, which lets evaluateRecurringFormulaValue compile a formula
    * without touching record values.
    */
   private void initGroupConditionContext() {
      if (this.groupContext != null) {
         return;
      }
      this.groupContext = new RecordContext.GroupRecordContext(this);
      this.groupEvalContext = new NullReportFormulaContext(this.getReportDocument()) {
         @Override
         public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
            try {
               FieldDefinition definition = (FieldDefinition) field;
               if (SavedDataSource.this.groupContext.getRecordIndex() < 0 && SavedDataSource.this.getEvaluationType(definition) != EvaluationType.CONSTANT) {
                  return null;
               }
               return (FormulaValue) SavedDataSource.this.groupContext.getFieldValue(definition, true, this);
            } catch (FieldFetchException e) {
               SavedDataSource.log.error("Failed to fetch group name: failed to fetch field value for " + field, e);
               throw new FormulaClientException(e);
            }
         }
      };
   }

   /**
    * Called by the totaller through IFetchGroupName. translate positions the shared record context
    * at recordNumber, the group name is read from that context, and a null name becomes an empty
    * string. Field fetch failures are rethrown as TotallerException.
    */
   public String getGroupName(GroupNameFieldDefinition definition, int recordNumber) throws TotallerException {
      try {
         this.initNameContext();
         this.getTotaller().translate(recordNumber, this.recordContext);
         StringValue value = this.recordContext.getGroupNameValue(definition, this.evalContext, true);
         if (log.isDebugEnabled()) {
            if (value == null) {
               log.debug("The group name for " + definition.toString() + " is null");
            } else {
               log.debug("The group name for " + definition.toString() + " is " + value.getString());
            }
         }
         if (value == null) {
            return "";
         }
         return value.getString();
      } catch (FieldFetchException e) {
         log.error("Failed to fetch group name: failed to fetch group name field value for " + definition, e);
         throw new TotallerException(e);
      }
   }

   /**
    * Positions the shared record context as getGroupName does and reads the condition field
    * directly, without a formula context.
    */
   public CrystalValue getConditionFieldValue(FieldDefinition definition, int recordNumber) throws TotallerException {
      try {
         this.initNameContext();
         this.getTotaller().translate(recordNumber, this.recordContext);
         return this.recordContext.getFieldValue(definition, false, null);
      } catch (FieldFetchException e) {
         log.error("Failed to fetch group condition field value: failed to fetch group condition field value for " + definition, e);
         throw new TotallerException(e);
      }
   }

   /**
    * Both overloads pass the grid request to the analysis cache with this source as its data
    * source; one takes a single totaller node, the other a list of nodes.
    */
   public void buildGrid(AnalysisObject object, int groupLevel, int recordNumber, ITotallerNode node) throws TotallerException {
      this.getDataSourceManager().getAnalysisCache().addTotallerGrid(object, groupLevel, recordNumber, node, this);
   }

   public void buildGrid(AnalysisObject object, int groupLevel, int recordNumber, ArrayList nodes) throws TotallerException {
      this.getDataSourceManager().getAnalysisCache().addListGrid(object, groupLevel, recordNumber, nodes, this);
   }

   /**
    * Does nothing when no totaller exists or can be loaded.
    */
   @Override
   void storeSummaryValue(GroupPath path, IStoreSummaryValue store) throws TotallerException {
      ITotaller totaller = this.getTotaller();
      if (totaller != null) {
         totaller.storeSummaryValue(path, store);
      }
   }

   /**
    * Returns null when the path has no node. The node's getCount(false) is the record number a
    * fresh context is translated to, so the group and secondary condition values come from that
    * record. Either field may be absent, and its value then stays null.
    */
   @Override
   DrillDownParameters getDrillDownParameters(GroupPath path) throws DataEngineException {
      ITotallerNode node = this.getTotallerNode(path);
      if (node == null) {
         return null;
      }
      CrystalValue conditionValue = null;
      CrystalValue secondaryConditionValue = null;
      FieldDefinition conditionField = node.getGroupField();
      FieldDefinition secondaryConditionField = node.getConditionField();
      try {
         RecordContext context = new RecordContext(this);
         this.getTotaller().translate(node.getCount(false), context);
         if (conditionField != null) {
            conditionValue = context.getFieldValue(conditionField, false, null);
         }
         if (secondaryConditionField != null) {
            secondaryConditionValue = context.getFieldValue(secondaryConditionField, false, null);
         }
      } catch (CrystalException e) {
         log.error("Failed to fetch drill down parameters: failed to fetch condition field value", e);
         throw new DataEngineException(e);
      }
      int groupLevel = node.getLevel();
      return new DrillDownParameters(node.getGroupPath(), node.getCount(false), groupLevel, conditionField, conditionValue,
            secondaryConditionField, secondaryConditionValue, this.isSummaryDrillDown());
   }

   @Override
   GlobalFormulaState.Snapshot takeSnapshot(GlobalFormulaState.Snapshot.WhenUsed whenUsed) {
      return this.globalFormulaState.takeSnapshot(whenUsed);
   }

   /**
    * Positions context on the first record that passes group selection, starting at recordNumber
    * and stepping forward or backward, and returns its number; more records are read from the
    * source when needed. The context is left suppressed when the records end, on cancel or halt,
    * or when stepping passes stopRecord, which also sets stopped. A negative stopRecord means no
    * bound.
    */
   @Override
   int fillRecordValues(int recordNumber, RecordContext context, boolean applyGroupSelection, int stopRecord, boolean forward, MutableBoolean stopped) throws DataEngineException {
      if (this.isCancelRequested()) {
         throw new ProcessingCancelledException();
      }
      if (stopped != null) {
         stopped.setValue(false);
      }
      // Starting at 0 means the no-controller return leaves a defined record number.
      context.setRecordNumber(0);
      if (log.isDebugEnabled()) {
         log.debug("Getting recurring record for record number: " + recordNumber);
      }
      if (this.getController() == null) {
         if (log.isDebugEnabled()) {
            log.debug("No saved records object, the report is using no database or formula fields.");
         }
         if (log.isDebugEnabled()) {
            log.debug("End of records: the record number is " + recordNumber);
         }
         context.setSuppressed(true);
         return recordNumber;
      }
      // doFirstPass(0) reads to the end, because regenerateRecords stops early only for a positive
      // stop record.
      if (this.twoPassNeeded && !this.firstPassFinished) {
         if (log.isInfoEnabled()) {
            log.info("Two passes needed, first not finished");
         }
         this.doFirstPass(0);
         if (this.isCancelRequested()) {
            if (log.isDebugEnabled()) {
               log.debug("End of records: user cancel, the record number is " + recordNumber);
            }
            context.setSuppressed(true);
            return recordNumber;
         }
      }
      boolean groupChanged = false;
      int changedGroupLevel = 0;
      do {
         if (!this.twoPassNeeded) {
            // In single-pass mode the source reads ahead when the request is at or past the last
            // stored record. For example, asking for record 250 with 251 stored reads on until the
            // controller passes 350.
            if ((recordNumber >= this.controller.getCurrentRecord() - 1 || this.bufferingRecords) && !this.firstPassFinished) {
               if (log.isDebugEnabled()) {
                  log.debug("Two pass is NOT needed, first pass not finished");
               }
               this.doFirstPass(recordNumber + 100);
               // At the end of records, a request past the stored count is suppressed, and the
               // context gets that count as its record number.
               if (this.endOfRecords && recordNumber >= this.controller.getCurrentRecord()) {
                  if (log.isDebugEnabled()) {
                     log.debug("End of records: finished reading database records, the record number is " + recordNumber
                           + ". The number of unfiltered records is " + this.controller.getCurrentRecord());
                  }
                  context.setSuppressed(true);
                  context.setRecordNumber(this.controller.getCurrentRecord());
                  return recordNumber;
               }
            }
            // With a record limit set, reading continues in steps of 100 until the totaller has a
            // node for this record within the limit, the pass finishes, or processing stops.
            if (this.getRecordLimit(this.isFiltered()) != 65535 && this.getTotaller() != null) {
               while (!this.isCancelRequested() && !this.isHalted() && !this.firstPassFinished && !this.totaller.hasNode(recordNumber, this.getRecordLimit(this.isFiltered()))) {
                  this.doFirstPass(this.controller.getCurrentRecord() + 100);
               }
            }
            context.setSuppressed(false);
         }
         context.setRecordNumber(recordNumber);
         // A record past the total suppresses the context, and the method returns at the next
         // check.
         if (recordNumber >= this.controller.getTotalRecords()) {
            if (log.isDebugEnabled()) {
               log.debug("End of records: the record number is " + recordNumber + ". The number of total records is "
                     + this.controller.getTotalRecords());
            }
            context.setSuppressed(true);
         }
         if (context.isSuppressed()) {
            return recordNumber;
         }
         if (this.getTotaller() == null) {
            context.setSuppressed(true);
            return recordNumber;
         }
         try {
            // translate sets the context's values and its group-header state, which the carry-over
            // below reads.
            this.totaller.translate(recordNumber, context);
         } catch (TotallerException e) {
            log.error("Failed to getRecurringRecord: failed to translate record number");
            throw new DataEngineException(e);
         }
         boolean keep = true;
         // With dummy data, or when the caller asks for no group selection, every record is kept.
         if (!this.getDataSourceManager().isUsingDummyData() && applyGroupSelection) {
            keep = this.isRecordAvailable(context);
         }
         // Carry the lowest changed group level across skipped records.
         if (groupChanged) {
            if (context.isInGroupHeader()) {
               if (context.getGroupLevel() > changedGroupLevel) {
                  context.setGroupLevel(changedGroupLevel);
               }
            } else {
               context.setInGroupHeader(true);
               context.setGroupLevel(changedGroupLevel);
            }
         }
         // Remembers whether this record opened a group, and at which level, so that the group
         // header of a skipped record passes to the next candidate.
         groupChanged = context.isInGroupHeader();
         if (groupChanged) {
            changedGroupLevel = context.getGroupLevel();
         }
         if (keep) {
            return recordNumber;
         }
         // Forward steps stop once past stopRecord; for example, skipping record 9 with stopRecord
         // 9 gives 10 and stops. Backward steps stop at record 0, or once at or below stopRecord,
         // before decrementing.
         if (forward) {
            recordNumber++;
            if (stopRecord >= 0 && recordNumber > stopRecord) {
               if (log.isDebugEnabled()) {
                  log.debug("End of records: the record number is " + recordNumber + ". The stop record number is " + stopRecord);
               }
               context.setSuppressed(true);
               if (stopped != null) {
                  stopped.setValue(true);
               }
               return recordNumber;
            }
         } else {
            if (recordNumber == 0 || stopRecord >= 0 && recordNumber <= stopRecord) {
               if (log.isDebugEnabled()) {
                  log.debug("End of records: the record number is " + recordNumber + ". The stop record number is " + stopRecord);
               }
               context.setSuppressed(true);
               if (stopped != null) {
                  stopped.setValue(true);
               }
               return recordNumber;
            }
            recordNumber--;
         }
         // Clears the context before the next candidate; the group-header carry-over is held in
         // local variables, not in the context.
         context.reset();
         this.shouldRefresh(false);
      } while (!this.isCancelRequested() && !this.isHalted());
      if (log.isDebugEnabled()) {
         if (this.isCancelRequested()) {
            log.debug("End of records: user cancel, the record number is " + recordNumber);
         } else {
            log.debug("End of records: background processing is halted, the record number is " + recordNumber);
         }
      }
      context.setSuppressed(true);
      return recordNumber;
   }

   @Override
   boolean hasSummaryDependency(SummaryFieldDefinition definition) {
      return false;
   }

   // Reads by stored record number, as its callers count: the saved-data browser walks the physical
   // records and the converter's saved-data view evaluates deferred formulas at stored numbers.
   @Override
   IFetchFieldValues fetchValuesAt(IFetchFieldValues values, int recordNumber) throws FieldFetchException {
      try {
         return this.controller.fetchValuesFlagged(values, recordNumber, false);
      } catch (SavedDataException e) {
         throw new FieldFetchException(e);
      }
   }

   @Override
   IFetchFieldValues fetchValues(IFetchFieldValues values, int recordNumber) throws FieldFetchException {
      try {
         int unusedIndex = 0;
         return this.controller.fetchValuesFlagged(values, recordNumber, false);
      } catch (SavedDataException e) {
         throw new FieldFetchException(e);
      }
   }

   @Override
   List getSectionFields(Section section) {
      return this.reportState.getSectionFields(section);
   }

   /**
    * Only an alert source with a root set answers with that root; any other source is its own
    * root.
    */
   @Override
   AbstractDataSource getRootSource() {
      if (this.isAlertSource() && this.rootSource != null) {
         return this.rootSource;
      }
      return this;
   }

   /**
    * True for an alert data source set up on a root source: it reads the root's saved data.
    */
   private boolean isSharingRootSavedData() {
      return this.getRootSource() != this;
   }

   @Override
   DataInterface getDataInterface() {
      return this.dataInterface;
   }

   /**
    * Refreshes the report definition and builds a controller over the database fields followed by
    * the non-deferred recurring formulas. It then resets the saved-records flag and the read count
    * and creates a new empty totaller. createTotaller checks that both totaller flags are already
    * cleared, so callers must invalidate the totaller first.
    */
   @Override
   public void createController() throws DataEngineException {
      if (log.isDebugEnabled()) {
         log.debug("Creating Controller");
      }
      this.getReportDefinition().refresh();
      List fields = this.getAllFieldsForController();
      try {
         this.controller = ControllerManager.createDefaultController(this.getDataSourceManager().getReportDocument().getReportDefinition(), this.reportState, fields, this.presorted, this.directoryEntry);
      } catch (SavedDataException e) {
         log.error("Failed to create controller");
         throw new DataEngineException(DataEngineResources.getFactory(), "FailedToCreateController", e);
      }
      this.savedRecordsValid = false;
      this.controllerCreated = true;
      this.totalRecordsRead = 0;
      this.createTotaller();
   }

   /**
    * Writes the totaller into a state archive, with the path made relative to the parameter
    * state's group path. The last argument is true when the report options do not create a group
    * tree. Nothing is written when no totaller exists.
    */
   @Override
   public void saveState(ITslvOutputRecordArchive archive, GroupPath path, int beginIndex, int endIndex, int[] groupNumbers) throws ArchiveException {
      if (log.isInfoEnabled()) {
         log.info("Encapsulating totaller");
      }
      ITotaller totaller = this.getTotaller();
      if (totaller == null) {
         log.error("Failed to encapsulate totaller: totaller is null");
         return;
      }
      Object unusedState = null;
      if (path != null) {
         path = path.subtract(((ParameterViewState) this.getParameters()).getGroupPath());
      }
      totaller.writeArchive(archive, path, beginIndex, endIndex, groupNumbers, !this.getReportDefinition().getReportOptions().isCreateGroupTree());
   }

   ISavedDataController getController() {
      return this.controller;
   }

   /**
    * On the first call after loadDataSources flagged a saved totaller, loads it and hands it to
    * the cross-tab cache. A failed read invalidates the totaller. When no valid totaller results,
    * a new empty one is created and reset to the parameter state's group path, or to the empty
    * path when there is no parameter state.
    */
   public ITotaller getTotaller() {
      if (this.totallerNeedsLoad) {
         try {
            this.loadTotaller();
            CrossTabGridStream crossTabManager = this.getDataSourceManager().getCrossTabCache();
            if (crossTabManager != null) {
               crossTabManager.setTotaller(this.totaller);
            }
         } catch (IOException e) {
            if (log.isInfoEnabled()) {
               log.log(Level.INFO, "Failed to load totaller.  The totaller will be invalidated.", e);
            }
            this.invalidateTotaller();
         } catch (TotallerException e) {
            if (log.isInfoEnabled()) {
               log.log(Level.INFO, "Failed to load totaller.  The totaller will be invalidated.", e);
            }
            this.invalidateTotaller();
         }
         if (!this.totallerValid) {
            this.createTotaller();
            ParameterViewState parameterState = (ParameterViewState) this.getParameters();
            GroupPath path = parameterState == null ? GroupPath.EMPTY : parameterState.getGroupPath();
            this.totaller.reset(this.presorted, path);
         }
      }
      return this.totaller;
   }

   /**
    * Releases the document's hold on a stream; a kind of 0 means no stream is held. The kind goes
    * back to 0 unless the document is closing.
    */
   private void saveStream(PmtStreamInfo info) {
      ReportDocument document = this.getReportDocument();
      int streamId = info.getKind();
      IReportDefinition reportDefinition = document.getReportDefinition();
      if (streamId != 0) {
         CrystalAssert.check(reportDefinition != null);
         if (document == null) {
            document = reportDefinition.getReportDocument();
         }
         CrystalAssert.check(document != null);
         boolean resetId = !document.documentIsClosing();
         document.getPmtFileManager().releaseHolder(info, this.getDirectoryEntry());
         if (resetId) {
            info.setKind(0);
         }
      }
   }

   /**
    * Releases both stream holds and the cross-tab stream info before saving, then gives the
    * controller the report document.
    */
   @Override
   void prepareStoreState() {
      this.saveStream(this.totallerStreamInfo);
      this.saveStream(this.constantStreamInfo);
      this.getDataSourceManager().getCrossTabCache().saveStreamInfo();
      this.controller.setReportDocument(this.getReportDocument());
   }

   @Override
   boolean shouldRefresh(boolean force) {
      if (super.shouldRefresh(force)) {
         return true;
      }
      return false;
   }

   private int getRecordLimit(boolean filtered) {
      return filtered ? this.filteredRecordLimit : this.unfilteredRecordLimit;
   }

   private boolean isFiltered() {
      return this.filtered;
   }

   /**
    * Decides whether a record just read is kept. Without refiltering, and for a source that is not
    * an alert source, a record is kept when previousController had a section for it, and is always
    * kept when there is no previous controller. Otherwise the record selection formula runs, then
    * each end-positioned alert condition until one returns false.
    */
   private boolean filterRecord(FormulaContext context, int recordNumber) throws DataEngineException {
      boolean keep = true;
      if (!this.refilterNeeded && !this.isAlertSource()) {
         if (this.previousController != null) {
            keep = this.previousController.hasSection(recordNumber);
         }
      } else {
         if (log.isDebugEnabled()) {
            log.debug("Evaluating record selection.");
         }
         FormulaFieldDefinition selectionFormula = this.getReportDocument().getReportDefinition().getRecordSelectionFormula();
         if (!FormulaFieldDefinition.isEmptyFormula(selectionFormula)) {
            try {
               keep = selectionFormula.evaluateBoolean(context);
            } catch (CrystalException e) {
               log.error("Failed to evaluate record selection formula.");
               throw new DataEngineException(e);
            }
         }
         if (keep && ((ParameterViewState) this.getParameters()).hasAlerts()) {
            int alertCount = ((ParameterViewState) this.getParameters()).getAlertCount();
            for (int i = 0; i < alertCount && keep; i++) {
               ReportAlert alert = ((ParameterViewState) this.getParameters()).getAlert(i);
               FormulaFieldDefinition conditionFormula = alert.getConditionFormula();
               if (conditionFormula != null && alert.isAtEnd()) {
                  try {
                     keep = conditionFormula.evaluateBoolean(this.recurringContext);
                  } catch (CrystalException e) {
                     log.error("Failed to evaluate alert condition formula.");
                     throw new DataEngineException(e);
                  }
               }
            }
         }
         if (log.isDebugEnabled()) {
            log.debug("Can Keep record: " + keep);
         }
      }
      return keep;
   }

   /**
    * Group selection for a positioned record: the group selection formula runs first, then each
    * positioned alert condition until one fails. A single DataContext over recordContext is built,
    * and only when a formula needs it.
    */
   @Override
   protected boolean isRecordAvailable(RecordContext recordContext) throws DataEngineException {
      if (log.isDebugEnabled()) {
         log.debug("Evaluating group selection.");
      }
      try {
         ParameterViewState parameterState = (ParameterViewState) this.getParameters();
         DataContext context = null;
         boolean keep = true;
         FormulaFieldDefinition selectionFormula = this.getReportDefinition().getGroupSelectionFormula();
         if (!FormulaFieldDefinition.isEmptyFormula(selectionFormula)) {
            context = new DataContext(recordContext, this, null, null);
            keep = selectionFormula.evaluateBoolean(context);
         }
         if (keep && parameterState.hasAlerts()) {
            int alertCount = parameterState.getAlertCount();
            for (int i = 0; i < alertCount && keep; i++) {
               ReportAlert alert = parameterState.getAlert(i);
               FormulaFieldDefinition conditionFormula = alert.getConditionFormula();
               if (!FormulaFieldDefinition.isEmptyFormula(conditionFormula) && alert.isPositioned()) {
                  if (context == null) {
                     context = new DataContext(recordContext, this, null, null);
                  }
                  keep = conditionFormula.evaluateBoolean(context);
               }
            }
         }
         if (log.isDebugEnabled()) {
            log.debug("Can Keep record: " + keep + " The print time record number is " + recordContext.getRecordNumber());
         }
         return keep;
      } catch (CrystalException e) {
         log.error("Failed to evaluate group selection formula.");
         throw new DataEngineException(e);
      }
   }

   /**
    * Turns a report change into invalidated parts. The controller may first narrow the change, and
    * with nothing changed and everything ready the call returns. Otherwise the field caches are
    * dropped and the controller, totaller, sort, filter and formulas are invalidated as the change
    * requires. Constant formulas are then refreshed, and when anything needs rebuilding a new
    * controller and totaller are created for the next first pass.
    */
   @Override
   public void applyStateChange(StateChange change) throws DataEngineException {
      if (log.isInfoEnabled()) {
         log.info("Data Source handling report changes.");
      }
      StateChange effectiveChange = change;
      if (this.controller != null) {
         effectiveChange = this.controller.applyStateChange(change);
      }
      if (!effectiveChange.hasAnyChange() && this.isReadyToUse() && this.dataSourceValid) {
         if (log.isInfoEnabled()) {
            log.info("Everything is valid and there is nothing of interest left then can return.");
         }
         return;
      }
      this.formulaFieldIndexes = null;
      this.databaseFieldIndexes = null;
      this.allFieldIndexes = null;
      this.allFields = null;
      // Changed fields, field offsets or constant database data make the stored records unusable.
      if (effectiveChange.getFieldsChanged() || effectiveChange.getOffsetsChanged() || effectiveChange.getDataChanged()) {
         if (log.isInfoEnabled()) {
            if (effectiveChange.getFieldsChanged()) {
               log.info("Invalidate saved data, database fields are changed.");
            }
            if (effectiveChange.getOffsetsChanged()) {
               log.info("Invalidate saved data, linking is changed.");
            }
            if (effectiveChange.getDataChanged()) {
               log.info("Invalidate saved data, constant database fields are changed.");
            }
         }
         this.invalidateController();
      }
      // A change during an unfinished first pass discards the partial controller but keeps
      // previousController across the call.
      if (this.controller != null && !this.controller.isEndOfData() && this.totalRecordsRead > 0) {
         if (log.isInfoEnabled()) {
            log.info("Invalidate controller and preserve the old controller. There is change to report while in the middle of first pass.");
         }
         ISavedDataController savedController = this.previousController;
         this.previousController = null;
         this.invalidateController();
         this.previousController = savedController;
      }
      if (effectiveChange.getGroupsChanged() && effectiveChange.getSelectionChanged()) {
         if (log.isInfoEnabled()) {
            log.info("Invalidate controller, some types of changes to specify value groups require us to refresh the data.");
         }
         this.invalidateController();
      }
      boolean regenerate = false;
      // Record or view changes, a pending refilter and a regenerate request all force a refilter
      // and a regeneration.
      if (effectiveChange.getRecordsChanged() || effectiveChange.getViewChanged() || this.refilterNeeded || this.regenerateNeeded) {
         if (log.isInfoEnabled()) {
            log.info("Need to refilter records, record selection is changed.");
         }
         this.refilterNeeded = true;
         this.regenerateNeeded = false;
         this.filterValid = true;
         regenerate = true;
      }
      // The finer invalidations apply only while saved records are valid; otherwise isReadyToUse
      // is false and the full regeneration below covers them.
      if (this.savedRecordsValid) {
         if (effectiveChange.getFormulasChanged()) {
            if (log.isInfoEnabled()) {
               log.info("Need to invalidate formulas, recurring formulas are changed.");
            }
            this.formulasValid = false;
            regenerate = true;
         }
         // A regeneration already decided here also invalidates the totaller, since its groups are
         // rebuilt from the new records.
         if ((effectiveChange.getSummariesChanged() || effectiveChange.getGroupsChanged()) || !this.filterValid || regenerate) {
            if (log.isInfoEnabled()) {
               log.info("Invalidate totaller, there are changes in summaries or grouping.");
            }
            this.invalidateTotaller();
            regenerate = true;
         }
         if (effectiveChange.getSortChanged() || effectiveChange.getPageCountChanged()) {
            if (log.isInfoEnabled()) {
               log.info("Deleting second pass grids, sort order or group selection is changed.");
            }
            this.getDataSourceManager().getAnalysisCache().clearSecondPass();
            this.getDataSourceManager().getCrossTabCache().clearCache();
            regenerate = true;
         }
         // Resorting also clears pending work in the data source manager.
         if (effectiveChange.getSortChanged() || !this.sortValid) {
            if (log.isInfoEnabled()) {
               log.info("Need to resort records, sorting is changed.");
            }
            this.sortValid = false;
            this.getDataSourceManager().clearPending();
            regenerate = true;
         }
         if (effectiveChange.getGroupsChanged() && effectiveChange.getFilterChanged()) {
            if (log.isInfoEnabled()) {
               log.info("Need to refilter the data, some types of changes to specified value groups require us to refilter the data.");
            }
            this.filterValid = false;
            regenerate = true;
         }
      }
      // When anything is invalid, the first pass is restarted from scratch.
      if (!this.isReadyToUse()) {
         if (log.isInfoEnabled()) {
            log.info("At the moment the code should ALWAYS regenerate the controller rather than recycle parts of it in place.");
         }
         this.firstPassFinished = false;
         regenerate = true;
      }
      // Constant formulas are re-evaluated on a dirty or formula change or when formulas are
      // invalid; special field values are refreshed every time.
      this.refreshFormulas(effectiveChange.getDirtyFlag() || effectiveChange.getFormulasChanged() || !this.formulasValid);
      if (regenerate) {
         if (log.isDebugEnabled()) {
            log.debug("Creating last saved records");
         }
         // A complete controller becomes previousController, so that the next pass replays its
         // records instead of reading the database. An unfinished one is left for createController
         // to replace.
         if (this.controller != null && this.controller.isEndOfData()) {
            this.previousController = this.controller;
            this.controller = null;
         }
         this.savedRecordsValid = false;
         this.endOfRecords = false;
         this.totalRecordsRead = 0;
         // prepareFirstPass decides presorting from previousController, and resolveSortOptions
         // reads the just-refreshed constant formula values for top-N and sort. createController
         // then builds the controller and an empty totaller, which is reset to the parameter group
         // path when it is not valid.
         this.prepareFirstPass();
         this.resolveSortOptions();
         this.createController();
         if (!this.totallerValid) {
            ParameterViewState parameterState = (ParameterViewState) this.getParameters();
            GroupPath path = parameterState == null ? GroupPath.EMPTY : parameterState.getGroupPath();
            this.totaller.reset(this.presorted, path);
         }
      }
      // Clears any halt left by cleanupAfterError so the new pass can run.
      this.haltProcessing = false;
      this.dataSourceValid = true;
   }

   /**
    * Evaluates record-level alerts against the record just read. It walks the alerts from the
    * first one and stops at the first whose position is below groupCount + 1, for example below 3
    * in a report with two groups. Alert sources skip this.
    */
   private void processNewAlerts() throws DataEngineException {
      if (this.isAlertSource()) {
         return;
      }
      int alertCount = this.getReportDefinition().getAlertCount(false);
      int recordLevel = this.getReportDefinition().getGroupCount() + 1;
      for (int i = 0; i < alertCount; i++) {
         ReportAlert alert = this.getReportDefinition().getReportAlertAt(i, false);
         if (alert.getPosition() < recordLevel) {
            break;
         }
         this.evaluateAlert(alert, this.recurringContext);
      }
   }

   /**
    * After the first pass, evaluates group-level alerts, walking group levels from the deepest up.
    * For each level it finds the next alert not deeper than that level and moves to that alert's
    * level. It then takes the node at record 0 and each of its siblings, and positions a context
    * at the node's getCount(true) record. When group selection passes, or with dummy data, every
    * consecutive alert at that level is evaluated. The method returns once the alerts run out.
    */
   private void evaluateAlertsByLevel() throws DataEngineException {
      if (this.isAlertSource()) {
         return;
      }
      DataSourceManagerImpl manager = this.getDataSourceManager();
      int alertCount = this.getReportDefinition().getAlertCount(false);
      if (alertCount == 0) {
         return;
      }
      int alertIndex = 0;
      int unusedIndex = 0;
      for (int groupLevel = this.getReportDefinition().getGroupCount(); groupLevel >= 0; groupLevel--) {
         int candidate = alertIndex - 1;
         ReportAlert alert;
         do {
            if (++candidate >= alertCount) {
               return;
            }
            alert = this.getReportDefinition().getReportAlertAt(candidate, false);
         } while (alert.getPosition() > groupLevel);
         if (alert.getPosition() < groupLevel) {
            groupLevel = alert.getPosition();
         }
         for (ITotallerNode node = this.findTotallerNode(groupLevel, 0); node != null; node = node.getNextSibling()) {
            RecordContext context = new RecordContext(this);
            this.fillRecordValues(node.getCount(true), context, true, -1, true, null);
            if (manager.isUsingDummyData() || this.isRecordAvailable(context)) {
               DataContext dataContext = new DataContext(context, this, null, null);
               alertIndex = candidate;
               ReportAlert levelAlert;
               do {
                  levelAlert = this.getReportDefinition().getReportAlertAt(alertIndex, false);
                  this.evaluateAlert(levelAlert, dataContext);
               } while (++alertIndex < alertCount && this.getReportDefinition().getReportAlertAt(alertIndex, false).getPosition() == groupLevel);
            }
         }
      }
   }

   /**
    * Evaluates one enabled alert; a condition formula without code never triggers it. A triggered
    * alert is added each time, but its message is computed only on the first trigger: from the
    * message formula when it has code, otherwise from the stored message.
    */
   private void evaluateAlert(ReportAlert alert, FormulaContext context) throws DataEngineException {
      if (this.isAlertSource()) {
         return;
      }
      if (!alert.isEnabled()) {
         return;
      }
      boolean triggered = false;
      FormulaFieldDefinition conditionFormula = alert.getConditionFormula();
      if (conditionFormula != null && !conditionFormula.getFormulaInfo().hasNoCode()) {
         try {
            triggered = conditionFormula.evaluateBoolean(context);
         } catch (CrystalException e) {
            log.error("Failed to evaluate alert condition formula.", e);
            throw new DataEngineException(e);
         }
      }
      if (triggered) {
         boolean alreadyTriggered = this.hasAlert(alert, false);
         this.addAlert(alert);
         if (!alreadyTriggered) {
            FormulaFieldDefinition messageFormula = alert.getMessageFormula();
            String message = alert.getMessage();
            if (messageFormula != null && !messageFormula.getFormulaInfo().hasNoCode()) {
               try {
                  message = messageFormula.evaluateString(context);
               } catch (CrystalException e) {
                  log.error("Failed to evaluate alert message formula.", e);
                  throw new DataEngineException(e);
               }
            }
            alert.setMessage(message);
         }
      }
   }

   /**
    * Alerts are reset only for the root document, but dependents are notified in every case. Alert
    * sources skip this.
    */
   private void refreshAlerts() {
      if (this.isAlertSource()) {
         return;
      }
      if (this.getReportDefinition().getReportDocument().isRoot()) {
         this.getReportDefinition().resetAlerts();
      }
      this.notifyDependentsOfAnyChange();
   }

   /**
    * Clears the message of every alert counted by getAlertCount(true).
    */
   private void resetAlertValues() {
      if (this.isAlertSource()) {
         return;
      }
      int alertCount = this.getReportDefinition().getAlertCount(true);
      for (int i = 0; i < alertCount; i++) {
         this.getReportDefinition().getReportAlertAt(i, true).setMessage("");
      }
   }

   /**
    * Resolves a group's conditional top-N and sort formulas from constant values and writes the
    * results into the options. A percentage must lie in 0 to 100. A count must be a whole number
    * from 1 to 32767, so 2.5 fails the whole-number test. Sort codes 0 to 2 are allowed for groups
    * and 0 to 1 for cross-tabs, and code 2 makes the method return true. A missing value throws.
    */
   private boolean resolveTopN(IGroupOptions options, boolean crossTab) throws TopNAndTopPercentageValueException, DataEngineException {
      boolean originalOrder = false;
      ConditionalGroupSortFormulaFieldDefinition topNFormula = options.getTopNValueFormula();
      if (topNFormula != null) {
         boolean percentage = options.getTopNInfo().isPercentMode();
         Object unusedValue = null;
         FormulaValue value;
         try {
            value = (FormulaValue) this.constantValues.fetchFieldValue(topNFormula);
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
         if (value == null) {
            throw new TopNAndTopPercentageValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
         }
         CrystalAssert.check(value instanceof NumberValue);
         ITopNGroupInfo info = options.getTopNInfo();
         if (percentage) {
            double percent = ((NumberValue) value).getDouble();
            if (percent < 0.0 || percent > 100.0) {
               throw new TopNAndTopPercentageValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
            }
            ((ITopNGroupInfoAdapter) info).setPercent(percent);
         } else {
            int count = (int) ((NumberValue) value).getLong();
            if (count < 1 || count > 32767) {
               throw new TopNAndTopPercentageValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
            }
            if (((NumberValue) value).getDouble() != count) {
               throw new TopNAndTopPercentageValueException(DataEngineResources.getFactory(), "InvalidTopN/TopPercentageValue");
            }
            info.setCount(count);
         }
         options.setTopNInfo(info);
      }
      ConditionalGroupSortFormulaFieldDefinition sortFormula = options.getGroupSortOrderFormula();
      if (sortFormula != null) {
         Object unusedValue = null;
         FormulaValue value;
         try {
            value = (FormulaValue) this.constantValues.fetchFieldValue(sortFormula);
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
         if (value == null) {
            throw new DataEngineException(DataEngineResources.getFactory(), "IncorrectConditionalSort");
         }
         CrystalAssert.check(value instanceof NumberValue);
         int direction = (int) ((NumberValue) value).getLong();
         if (!crossTab && (direction >= 3 || direction < 0) || crossTab && (direction >= 2 || direction < 0)) {
            throw new DataEngineException(DataEngineResources.getFactory(), "IncorrectConditionalSort");
         }
         if (((NumberValue) value).getDouble() != direction) {
            throw new DataEngineException(DataEngineResources.getFactory(), "IncorrectConditionalSort");
         }
         options.setSortDirection(SortDirection.fromCode(direction));
         if (direction == 2) {
            originalOrder = true;
         }
      }
      return originalOrder;
   }

   /**
    * Resolves conditional top-N and sort for report groups, chart grid groups and cross-tab
    * groups. A top-N formula on a report group, or either formula on a chart or cross-tab group,
    * makes the report state prepare. Conditional sort is switched on only from report groups.
    */
   private void resolveSortOptions() throws TopNAndTopPercentageValueException, DataEngineException {
      boolean hasTopN = false;
      boolean hasConditionalSort = false;
      boolean unusedFlag = false;
      IReportDefinition definition = this.getReportDefinition();
      int groupCount = definition.getGroupCount();
      for (int i = 0; i < groupCount; i++) {
         IGroupOptions options = definition.getGroupAreaPair(i).getGroupOptions();
         if (options.getTopNValueFormula() != null || options.getGroupSortOrderFormula() != null) {
            if (this.resolveTopN(options, false)) {
               boolean originalOrder = true;
            }
            if (options.getTopNValueFormula() != null && !hasTopN) {
               hasTopN = true;
            }
            if (options.getGroupSortOrderFormula() != null && !hasConditionalSort) {
               hasConditionalSort = true;
            }
         }
      }
      List charts = definition.getChartObjectList(true);
      int chartCount = charts.size();
      for (int i = 0; i < chartCount; i++) {
         StandardValueGridDefinition gridDefinition = (StandardValueGridDefinition) ((ChartObject) charts.get(i)).getValueGridDefinition();
         CrystalAssert.check(gridDefinition instanceof StandardValueGridDefinition);
         int chartGroupCount = gridDefinition.getGridDepth();
         for (int j = 0; j < chartGroupCount; j++) {
            IGroupOptions options = gridDefinition.getGroupOptions(j);
            if (options.getTopNValueFormula() != null || options.getGroupSortOrderFormula() != null) {
               this.resolveTopN(options, false);
               if (!hasTopN) {
                  hasTopN = true;
               }
            }
         }
      }
      int crossTabCount = definition.getCrossTabCount();
      for (int i = 0; i < crossTabCount; i++) {
         CrossTabObject crossTab = definition.getCrossTab(i);
         int crossTabGroupCount = crossTab.getTotalGroupCount();
         for (int j = 0; j < crossTabGroupCount; j++) {
            IGroupOptions options = crossTab.getGroupOptionsDefault(j);
            if (options.getTopNValueFormula() != null || options.getGroupSortOrderFormula() != null) {
               this.resolveTopN(options, true);
               if (!hasTopN) {
                  hasTopN = true;
               }
            }
         }
      }
      if (hasTopN) {
         this.reportState.prepare();
      }
      try {
         if (hasConditionalSort) {
            this.reportState.setConditionalSort(true);
         }
      } catch (SavedDataException e) {
         throw new DataEngineException(e);
      }
   }

   /**
    * Special fields are refreshed on every call. With reevaluate, every constant value and the
    * global variables are cleared first. Constants then come from the record provider when one is
    * set, otherwise from evaluation.
    */
   private void refreshFormulas(boolean reevaluate) throws DataEngineException {
      this.constantValues.clearFieldValues();
      this.updateSpecialVarFields();
      if (reevaluate) {
         this.constantValues.clearAllValues();
         this.globalFormulaState.restoreSnapshot(null);
         if (this.hasRecordProvider()) {
            this.buildConstantFormulasFromProvider();
         } else {
            this.evaluateConstantFormulas(false);
         }
      }
   }

   /**
    * Evaluates the constant formulas; with specialFieldsOnly, only those whose operands are all special fields (the
    * report's title, file name, data date ...), whose values updateSpecialVarFields has just set.
    */
   private void evaluateConstantFormulas(boolean specialFieldsOnly) throws DataEngineException {
      // Constant formulas come from reportState.getRecordList and are evaluated in list order.
      List formulas = this.getConstantFormulas();
      if (formulas.isEmpty()) {
         if (log.isInfoEnabled()) {
            log.info("No constant formulas");
         }
         return;
      }
      if (log.isInfoEnabled()) {
         log.info("Evaluating constant formulas");
      }
      // Operands must be constant and are read from constantValues, so a formula reading another
      // constant formula sees whatever value is stored when it runs. The list order therefore
      // matters.
      NullReportFormulaContext context = new NullReportFormulaContext(this.getReportDocument()) {
         @Override
         public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
            if (!(field instanceof FieldDefinition)) {
               CrystalAssert.check(false, "The operand field " + field.getFormulaForm() + " is not an instance of FieldDefinition.");
               return null;
            }
            if (field.getFormulaValueType() == FormulaValueType.unknown) {
               CrystalAssert.check(false, "The formula value type of the operand field " + field.getFormulaForm() + " is unknown.");
               return null;
            }
            FieldDefinition definition = (FieldDefinition) field;
            if (SavedDataSource.this.reportState.getEvaluationType(definition) == EvaluationType.CONSTANT) {
               try {
                  return (FormulaValue) SavedDataSource.this.constantValues.fetchFieldValue(definition);
               } catch (FieldFetchException e) {
                  throw new FormulaClientException(e);
               }
            }
            CrystalAssert.check(false, "The operand field " + field.getFormulaForm() + " of a constant formula is not constant.");
            return null;
         }

         @Override
         public FormulaState getGlobalFormulaState() {
            return SavedDataSource.this.getGlobalFormulaState();
         }
      };
      for (FormulaFieldDefinition definition : (List<FormulaFieldDefinition>) formulas) {
         EvaluationType type = definition.getEvaluationType();
         CrystalAssert.check(this.reportState.getEvaluationType(definition) == EvaluationType.CONSTANT,
               "The actual evaluation type of a constant formula " + definition.getName() + " is not constant");
         // A formula whose own evaluation type is not constant is skipped even though the report
         // state lists it.
         if (type != EvaluationType.CONSTANT) {
            continue;
         }
         try {
            if (specialFieldsOnly) {
               if (!definition.nonSpecialOperandFields().isEmpty()) {
                  continue; // other operands, read with it from the file: it keeps its stored value, uncompiled
               }
               // Compiling first lets the operand check below use the compiled operand list. A
               // formula with no operands, or with operands that are not special fields, keeps its
               // loaded value.
               definition.compile(context);
               if (definition.getFormulaInfo().getOperandFields().isEmpty() || !definition.nonSpecialOperandFields().isEmpty()) {
                  continue;
               }
            }
            FormulaValue value = definition.evaluate(context);
            this.constantValues.storeFieldValue(definition, value);
         } catch (FormulaException e) {
            throw new DataEngineException(e);
         }
      }
   }

   /**
    * Every regeneration runs in two-pass mode, and presorting is decided first.
    */
   private void prepareFirstPass() {
      this.determinePresorted();
      this.twoPassNeeded = true;
      if (this.getDataSourceManager().isUsingDummyData()) {
         if (log.isDebugEnabled()) {
            log.debug("Two passes are needed.  Using dummy values");
         }
      } else if (!this.isReadyToUse() && this.previousController != null) {
      }
   }

   /**
    * With a previous controller, the data counts as presorted only when its sort criteria are the
    * same list object as the report state's sort fields, compared with ==, and it holds a new
    * record set. Without one, the report state's isChanged result decides.
    */
   private void determinePresorted() {
      this.presorted = false;
      if (this.previousController != null) {
         this.presorted = this.previousController.getSortCriteria() == this.reportState.getSortFields() && this.previousController.isNewRecordSet();
      } else {
         this.presorted = this.reportState.isChanged();
         if (log.isDebugEnabled()) {
            log.debug("Datasource expects presorted Data:  " + String.valueOf(this.presorted));
         }
      }
   }

   /**
    * Runs or continues the first pass up to stopRecord, where 0 means all records. getTotaller is
    * called first so a pending saved totaller is loaded before validity is checked. When the
    * source is not ready and not halted, invalid saved records are regenerated, while valid ones
    * may still need an alert source bound to its root. Once ready, the totaller passes through
    * TotallerFactory.spill with the temp file manager. Any DataEngineException triggers error
    * cleanup and is rethrown.
    */
   private void doFirstPass(int stopRecord) throws DataEngineException {
      if (log.isInfoEnabled()) {
         log.info("Do First Pass:  stop record = " + stopRecord);
      }
      this.getTotaller();
      try {
         if (!this.isReadyToUse()) {
            this.firstPassFinished = false;
            if (log.isDebugEnabled()) {
               log.debug("Marking first pass as NOT finished.");
            }
            if (this.isHalted()) {
               if (log.isDebugEnabled()) {
                  log.debug("Background processing is halted");
               }
               return;
            }
            if (!this.savedRecordsValid) {
               try {
                  this.regenerateSavedRecords(stopRecord);
               } catch (DataEngineException e) {
                  log.error("Failed to do first pass: failed to regenerate saved records.", e);
                  throw e;
               }
               // Records that were just regenerated have already been filtered, so record
               // selection is not run on them again.
               if (this.savedRecordsValid) {
                  if (log.isDebugEnabled()) {
                     log.debug("Have valid saved records.  Don't evaluate record selection.");
                  }
                  this.refilterNeeded = false;
               }
            } else {
               // An alert source that shares saved data starts its root's background pass when
               // needed and binds itself to the root.
               if ((!this.savedRecordsValid || !this.formulasValid) && this.isSharingRootSavedData()) {
                  AbstractDataSource rootDataSource = this.getRootSource();
                  if (!rootDataSource.isFirstPassFinished()) {
                     if (log.isDebugEnabled()) {
                        log.debug("Root data source has not finished first pass.  Start background processing");
                     }
                     this.getDataSourceManager().checkDataSourceChanges(rootDataSource);
                     rootDataSource.runBackground(0, false);
                  }
                  this.setUpAlertDataSource(rootDataSource);
               }
               CrystalAssert.check(this.savedRecordsValid, "We should have the valid saved records at this point");
               CrystalAssert.check(this.isReadyToUse(),
                     "Regenerating must regenerate everything, We don't support in place recycling of the saved data right now");
            }
         }
         if (this.isReadyToUse()) {
            CrystalAssert.check(!this.totallerNeedsLoad, "Totaller should be loaded and valid at this point.");
            this.firstPassFinished = true;
            if (log.isDebugEnabled()) {
               log.debug("Marking first pass as finished.");
            }
            TempFileManager tempFileManager = this.getDataSourceManager().getTempFileManager();
            try {
               // A failed spill invalidates the totaller instead of failing the pass.
               this.totaller = TotallerFactory.spill(this.totaller, tempFileManager);
            } catch (TotallerException e) {
               log.error("Failed to convert totaller to spilled totaller, need to invalidate totaller.");
               this.invalidateTotaller();
            }
         }
      } catch (DataEngineException e) {
         log.error("Failed to do first pass, clean up error.");
         this.cleanupAfterError();
         throw e;
      }
   }

   /**
    * Needs all five validity flags. isFirstPassFinished also needs firstPassFinished but ignores
    * filterValid.
    */
   @Override
   boolean isReadyToUse() {
      return this.totallerValid && this.savedRecordsValid && this.sortValid && this.formulasValid && this.filterValid;
   }

   @Override
   boolean isFirstPassFinished() {
      return this.firstPassFinished && this.savedRecordsValid && this.totallerValid && this.formulasValid && this.sortValid;
   }

   boolean isHalted() {
      return this.haltProcessing;
   }

   // True while runBackground is processing records.
   @Override
   boolean isProcessing() {
      return this.backgroundRunning;
   }

   /**
    * Runs the whole first pass on the caller's thread and stores the stop settings for
    * regenerateRecords. The running flag is cleared even on failure, and listeners get a final
    * status only when the pass returns normally.
    */
   @Override
   void runBackground(int stopRecordNumber, boolean stopOnRecordLimit) throws DataEngineException {
      if (this.backgroundRunning) {
         return;
      }
      if (log.isInfoEnabled()) {
         log.info("Start Background Processing");
      }
      this.stopOnRecordLimit = stopOnRecordLimit;
      this.stopRecordNumber = stopRecordNumber;
      this.backgroundRunning = true;
      try {
         this.doFirstPass(0);
      } finally {
         if (log.isInfoEnabled()) {
            log.info("End Background Processing");
         }
         this.backgroundRunning = false;
      }
      if (this.getController() != null) {
         this.notifyStatus(this.controller.getTotalRecords(), this.databaseRecordCount, this.databaseRecordCount, this.previousController != null);
      }
   }

   /**
    * Resets the previous controller's data and drops it; does nothing when there is none.
    */
   private void deleteSavedRecords() {
      if (this.previousController != null) {
         this.previousController.resetData();
      }
      this.previousController = null;
   }

   /**
    * Leaves the source stopped after a failure. The first pass is marked finished and processing
    * halted so reading loops end, and the source is marked invalid so the next applyStateChange
    * rebuilds it. Previous records are deleted and an open database is closed.
    */
   private void cleanupAfterError() {
      if (log.isDebugEnabled()) {
         log.debug("Data source doing error cleanup");
      }
      if (log.isDebugEnabled()) {
         log.debug("Marking first pass as finished");
         log.debug("Halting background processing");
      }
      this.firstPassFinished = true;
      this.haltProcessing = true;
      this.dataSourceValid = false;
      if (log.isDebugEnabled()) {
         log.debug("Deleting the last saved records");
      }
      this.deleteSavedRecords();
      if (this.databaseOpen) {
         if (log.isDebugEnabled()) {
            log.debug("End reading database");
         }
         this.endReadingDatabase();
      }
   }

   /**
    * Only alert sources take a root; from then on getRootSource returns it.
    */
   void setUpAlertDataSource(AbstractDataSource rootDataSource) {
      CrystalAssert.check(this.isAlertSource(), "setUpAlertDataSource should only be called for alert data source");
      this.rootSource = rootDataSource;
   }

   /**
    * Resets and drops the record contexts. The evaluation contexts are rebuilt along with them,
    * because initNameContext and initGroupConditionContext test only the record contexts.
    */
   private void disposeContexts() {
      if (this.recordContext != null) {
         this.recordContext.reset();
      }
      if (this.groupContext != null) {
         this.groupContext.reset();
      }
      this.recordContext = null;
      this.recurringContext = null;
      this.groupContext = null;
   }

   /**
    * Drops the controller and everything derived from it: the captured snapshot and global
    * variables, formula validity, the contexts and the totaller. The data manager is told, and
    * createController must run before records are read again.
    */
   private void invalidateController() {
      if (log.isInfoEnabled()) {
         log.info("Invalidating controller");
      }
      if (debugging) {
         DataSourceTestModificationInformation information = DataSourceTestManager.getCurrentInfo();
         if (information != null) {
            information.markAllModified();
         }
      }
      this.formulaSnapshot = null;
      this.globalFormulaState.restoreSnapshot(null);
      this.formulasValid = false;
      this.disposeContexts();
      if (this.controller != null) {
         this.controller.resetData();
      }
      this.controller = null;
      this.getDataSourceManager().onControllerInvalidated();
      this.invalidateTotaller();
   }

   /**
    * Drops the totaller and what depends on it: pending work, the totaller stream hold, this
    * source's analysis grids, its object instances and the cross-tab cache. totallerNeedsLoad is
    * cleared so no saved totaller is read afterwards.
    */
   private void invalidateTotaller() {
      if (log.isInfoEnabled()) {
         log.info("Invalidating totaller");
      }
      if (debugging) {
         DataSourceTestModificationInformation information = DataSourceTestManager.getCurrentInfo();
         if (information != null) {
            information.markVerified();
         }
      }
      this.getDataSourceManager().clearPending();
      this.totaller = null;
      this.totallerValid = false;
      this.totallerNeedsLoad = false;
      this.saveStream(this.totallerStreamInfo);
      GridManager gridManager = this.getDataSourceManager().getAnalysisCache();
      CrystalAssert.check(gridManager != null, "Grid manager should not be null");
      gridManager.removeGridsForSource(this);
      ObjectInstanceRegistry instanceManager = (ObjectInstanceRegistry) this.getDataSourceManager().getObjectInstanceManager();
      CrystalAssert.check(instanceManager != null, "Instance manager should not be null");
      instanceManager.resetInstances(this);
      CrossTabGridStream crossTabManager = this.getDataSourceManager().getCrossTabCache();
      CrystalAssert.check(crossTabManager != null, "CrossTab manager should not be null");
      crossTabManager.clearCache();
   }

   /**
    * Creates an empty totaller from the report state's totaller info, with this source as its
    * callbacks, and gives it to the cross-tab cache. Both totaller flags must be false beforehand.
    */
   private void createTotaller() {
      if (log.isInfoEnabled()) {
         log.info("Creating totaller");
      }
      CrystalAssert.check(!this.totallerValid, "When create a new totaller, the old totaller should have been clean up");
      CrystalAssert.check(!this.totallerNeedsLoad, "When create a new totaller, the old totaller should have been clean up");
      this.totaller = TotallerFactory.create(this.reportState.getTotallerInfo(), this, this, this);
      CrossTabGridStream crossTabManager = this.getDataSourceManager().getCrossTabCache();
      if (crossTabManager != null) {
         crossTabManager.setTotaller(this.totaller);
      }
   }

   /**
    * Reads the saved totaller once; the flag is cleared before reading, so a failure is not
    * retried. The stream is opened compressed, with integrity checks and the document's encryption
    * mode as key size. The totaller is loaded against the parameter group path using a totaller
    * temp file, and the stream is closed in every case.
    */
   private void loadTotaller() throws IOException, TotallerException {
      if (this.totallerNeedsLoad && this.totallerStreamInfo.getKind() != 0) {
         ReportDocument document = this.getReportDefinition().getReportDocument();
         CrystalAssert.check(document != null);
         if (this.totallerNeedsLoad) {
            if (this.totallerStreamInfo.getKind() == 0) {
               log.error("Failed to load totaller: failed to read totaller stream.");
               throw new TotallerException(DataEngineResources.getFactory(), "FailedToReadTotallerStream");
            }
            if (log.isInfoEnabled()) {
               log.info("Loading totaller");
            }
            this.totallerNeedsLoad = false;
            StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
            options.compressed = true;
            options.encryption.useIntegrity = true;
            options.encryption.keySize = document.getEncryptionMode();
            options.encryption.key = encryptionKey;
            LEDataInputStream stream = StreamBuilder.openLittleEndianStream(document.getStorage(), this.totallerStreamInfo.toKey(), this.totallerStreamInfo.getOffset(), options);
            try {
               BufferedRandomAccessFile file = this.getDataSourceManager().getTempFileManager().getStream(TempFileManager.TempFileType.TOTALLER);
               this.totaller = TotallerFactory.load(this.reportState.getTotallerInfo(), this, ((ParameterViewState) this.getParameters()).getGroupPath(), file, stream, this);
            } finally {
               stream.close();
            }
         }
      }
   }

   /**
    * Fills the controller for the current pass, either from the record provider's data or by
    * reading records up to stopRecord. Once the records end, the pass is completed and everything
    * is marked valid. Any DataEngineException or SavedDataException triggers error cleanup and is
    * rethrown as a DataEngineException.
    */
   private void regenerateSavedRecords(int stopRecord) throws DataEngineException {
      if (log.isInfoEnabled()) {
         log.info("Regenerating saved records");
      }
      CrystalAssert.check(!this.savedRecordsValid, "The controller should not be valid yet at the beginning of regenerating saved records.");
      try {
         if (this.dataInterface == null) {
            this.formulaSnapshot = null;
            this.sortValid = false;
            this.formulasValid = false;
            return;
         }
         CrystalAssert.check(this.controller != null, "The controller should not be null when regenerating saved records.");
         if (this.hasRecordProvider()) {
            this.loadProviderMetaInfo();
         } else {
            this.regenerateRecords(stopRecord);
         }
         if (this.endOfRecords) {
            this.notifyStatus(this.controller.getTotalRecords(), this.totalRecordsRead, this.totalRecordsRead, this.previousController != null);
         }
         if ((this.haltProcessing || this.isCancelRequested() && this.twoPassNeeded) && log.isDebugEnabled()) {
            log.debug("halt background processing");
         }
         // Completion order matters. The database closes and previous records are dropped, the
         // flags are set, the controller is flushed, variables are captured if not yet, and an
         // unfinished totaller is finished. Only then are group alerts evaluated, since they walk
         // totaller nodes.
         if (this.endOfRecords && !this.savedRecordsValid) {
            if (log.isDebugEnabled()) {
               log.debug("Finished reading database records, no more records");
            }
            if (this.databaseOpen) {
               this.endReadingDatabase();
            }
            this.deleteSavedRecords();
            this.setRecordProvider((IRecordProvider) null);
            this.savedRecordsValid = true;
            this.filterValid = true;
            this.sortValid = true;
            this.formulasValid = true;
            this.reportState.finish();
            this.controller.flushData();
            if (this.formulaSnapshot == null) {
               this.captureFormulaState();
            }
            if (!this.totallerValid) {
               try {
                  this.getTotaller().finish();
               } catch (CrystalException e) {
                  log.error("Failed to regenerate saved records: failed to finalize totaller.");
                  this.invalidateTotaller();
                  throw new DataEngineException(e);
               }
            }
            this.totallerValid = true;
            CrystalAssert.check(this.isReadyToUse(), "Everything should be valid when finish first pass.");
            this.firstPassFinished = true;
            if (log.isInfoEnabled()) {
               log.info("Finished running the first pass");
            }
            this.evaluateAlertsByLevel();
         }
      } catch (DataEngineException e) {
         log.error("Failed to regenerate saved records: cleaning up errors.");
         this.cleanupAfterError();
         throw e;
      } catch (SavedDataException e) {
         log.error("Failed to regenerate saved records: cleaning up errors.");
         this.cleanupAfterError();
         throw new DataEngineException(e);
      }
   }

   /**
    * Without a previous controller the database is opened, unless dummy data is used, and
    * refilterNeeded becomes the negation of reportState.needsRefresh. With one, its flags are set
    * to false before it is replayed.
    */
   private void regenerateRecords(int stopRecord) throws DataEngineException {
      if (this.previousController == null) {
         if (!this.databaseOpen && !this.getDataSourceManager().isUsingDummyData()) {
            boolean pushed = this.reportState.needsRefresh(this.getDataSourceManager().isUsingDummyData());
            this.refilterNeeded = !pushed;
            if (log.isDebugEnabled()) {
               log.debug("Push record selection to server: " + pushed);
            }
            this.beginReadingDatabase();
         }
      } else {
         this.previousController.setFlags(false, false);
      }
      if (!this.isCancelRequested()) {
         // The value list lines up with these fields: database values, or all controller fields
         // when replaying with valid formulas; then recurring formula values when formulas are
         // invalid; then the current controller count standing for the physical record number.
         List fields = new ArrayList<>(this.getAllFieldsForController());
         fields.add(SpecialDatabaseFieldDefinition.physicalRecordNumber);
         List values = new ArrayList<>(fields.size());
         do {
            // The runBackground record limit and cancellation end the pass. A positive stopRecord
            // instead pauses it once the controller passes that number, leaving endOfRecords false
            // so a later call continues reading.
            if (this.stopOnRecordLimit && this.controller.getCurrentRecord() == this.stopRecordNumber) {
               this.endOfRecords = true;
               return;
            }
            if (stopRecord > 0 && this.controller.getCurrentRecord() > stopRecord) {
               return;
            }
            if (this.isCancelRequested()) {
               this.endOfRecords = true;
               return;
            }
            values.clear();
            this.readDatabaseRecord(values);
            if (this.endOfRecords) {
               return;
            }
            if (!this.formulasValid) {
               ArrayList formulaValues = new ArrayList<>();
               this.evaluateRecurringFormulas(values, formulaValues);
               values.addAll(formulaValues);
            }
            values.add(NumberValue.fromLong(this.getControllerRecordCount()));
            boolean keep = true;
            // One recurring context is reused across records by swapping in each new value list.
            if (this.recurringContext == null) {
               this.recurringContext = new RecurringRecordContext(this, values);
            } else {
               this.recurringContext.reset(this, values);
            }
            RecurringRecordContext context = this.recurringContext;
            if (!this.getDataSourceManager().isUsingDummyData()) {
               // readDatabaseRecord has already incremented totalRecordsRead, so minus one is this
               // record's index. Selection filters run only on real data.
               keep = this.filterRecord(context, this.totalRecordsRead - 1);
               if (keep) {
                  try {
                     keep = this.passesAllFilters(context);
                  } catch (FieldFetchException e) {
                     log.error("Failed to regenerate saved records: failed to filter unspecified values", e);
                     throw new DataEngineException(DataEngineResources.getFactory(), "FailedToFilterUnspecifiedValues", e);
                  }
               }
            }
            // A kept record updates an invalid totaller, runs record-level alerts and is added to
            // the controller. Rejected records count as read but are not stored.
            if (keep) {
               if (!this.totallerValid) {
                  try {
                     this.updateTotaller(context);
                  } catch (TotallerException e) {
                     log.error("Failed to regenerate saved records: failed to regenerate totaller", e);
                     throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateTotaller", e);
                  }
               }
               this.processNewAlerts();
               try {
                  this.controller.applyGroups(fields, values, true, true);
               } catch (SavedDataException e) {
                  log.error("Failed to regenerate saved records: failed to add record to controller.", e);
                  throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateRecords", e);
               }
            }
            if (this.shouldNotifyStatus()) {
               this.notifyStatus(this.controller.getTotalRecords(), this.totalRecordsRead, this.databaseRecordCount, this.previousController != null);
               this.lastNotifiedRecord = this.recordsProcessed;
            }
         } while (!this.haltProcessing && !this.endOfRecords);
      }
   }

   /**
    * Closes the database and drops the controller and totaller, optionally deleting previous
    * records as well. It then clears pending work and marks the source invalid so the next
    * applyStateChange rebuilds it.
    */
   @Override
   void invalidateDataSource(boolean deleteLastSavedRecords) {
      if (log.isDebugEnabled()) {
         log.debug("Invalidating data source");
         if (deleteLastSavedRecords) {
            log.debug("Deleting last saved records");
         } else {
            log.debug("Not deleting last saved records");
         }
      }
      if (this.databaseOpen) {
         this.endReadingDatabase();
      }
      this.invalidateController();
      if (deleteLastSavedRecords) {
         this.deleteSavedRecords();
      }
      this.getDataSourceManager().clearPending();
      this.dataSourceValid = false;
   }

   /**
    * Opens the rowset for a fresh pass. A query is built only when there are database fields, and
    * no rowset is opened for an empty query. databaseOpen still becomes true, and readNextRecord
    * then reports no records at once.
    */
   private void beginReadingDatabase() throws DataEngineException {
      if (log.isInfoEnabled()) {
         log.info("Begin reading from database");
      }
      if (this.getDataSourceManager().isUsingDummyData()) {
         return;
      }
      if (this.databaseOpen) {
         this.endReadingDatabase();
      }
      CrystalAssert.check(!this.databaseOpen);
      this.reportState.initialize();
      DatabaseQuery query = new DatabaseQuery(this.dataInterface);
      if (this.buildDatabaseQuery(this, query)) {
         this.openRowset(query);
      }
      this.databaseOpen = true;
      CrystalAssert.check(this.dataInterface != null);
      if (this.databaseRowset != null) {
         try {
            this.databaseColumnMap = this.databaseRowset.getColumnMap(this.getDatabaseFields());
         } catch (DatabaseRowsetException e) {
            log.error("Failed to begin reading database: failed to map fields to rowset columns.");
            throw new DataEngineException(e);
         }
         this.databaseRecordCount = this.databaseRowset.getRowCount();
      }
   }

   /**
    * The open flag is cleared even with dummy data, where there is no rowset to close.
    */
   private void endReadingDatabase() {
      if (log.isInfoEnabled()) {
         log.info("End reading from database");
      }
      if (log.isDebugEnabled()) {
         log.debug("Total records read: " + this.totalRecordsRead);
      }
      this.databaseOpen = false;
      if (this.getDataSourceManager().isUsingDummyData()) {
         return;
      }
      CrystalAssert.check(this.dataInterface != null);
      this.databaseColumnMap = null;
      this.closeRowset();
   }

   /**
    * Opens nothing for an empty query; string comparison follows the report's case-sensitivity
    * option.
    */
   private void openRowset(DatabaseQuery query) throws DataEngineException {
      if (log.isInfoEnabled()) {
         log.info("Openning rowset");
      }
      try {
         CrystalAssert.check(!this.databaseOpen, "Database should not be opened yet at the beginning of openRowset");
         CrystalAssert.check(this.databaseRowset == null, "databaseRowset should be null at the beginning of openRowset");
         if (query.isEmpty2()) {
            return;
         }
         this.databaseRowset = query.createRowset(this.getReportDefinition().getReportOptions().isCaseSensitiveStrings(), false);
      } catch (DataInterfaceException e) {
         log.error("Failed to open rowset: the query failed to open rowset", e);
         throw new DataEngineException(e);
      }
   }

   private void closeRowset() {
      if (log.isInfoEnabled()) {
         log.info("Close rowset");
      }
      if (this.databaseRowset != null) {
         this.databaseRowset.close();
         this.databaseRowset = null;
      }
   }

   /**
    * Appends one record's values and reports whether there was a record. A previous controller is
    * replayed by index while totalRecordsRead is below its current record, fetching all controller
    * fields when formulas are valid and only database fields otherwise. Dummy data gives 10
    * records; otherwise the rowset is read.
    */
   private boolean readDatabaseRecord(List values) throws DataEngineException {
      if (log.isDebugEnabled()) {
         log.debug("Reading database record");
      }
      int unusedIndex = 0;
      boolean hasRecord;
      if (this.previousController != null) {
         hasRecord = this.totalRecordsRead < this.previousController.getCurrentRecord();
         if (hasRecord) {
            try {
               if (this.formulasValid) {
                  if (log.isDebugEnabled()) {
                     log.debug("Fetch all recurring field values from last controller.");
                     log.debug("Presorted record is " + this.presorted);
                  }
                  this.previousController.updateFieldsFlagged(this.totalRecordsRead, this.getAllFieldsForController(), values, this.presorted);
               } else {
                  if (log.isDebugEnabled()) {
                     log.debug("Fetch recurring database field values from last controller.");
                     log.debug("Presorted record is " + this.presorted);
                  }
                  this.previousController.updateFieldsFlagged(this.totalRecordsRead, this.getDatabaseFields(), values, this.presorted);
               }
            } catch (SavedDataException e) {
               log.error("Failed to read database record: failed to fetch field values from last controller.", e);
               throw new DataEngineException(DataEngineResources.getFactory(), "FailedToFetchFieldValues", e);
            }
         }
      } else if (this.getDataSourceManager().isUsingDummyData()) {
         this.createDummyValues(values);
         // Values are appended before this check, so the eleventh call adds values that the caller
         // ignores because endOfRecords is then set.
         hasRecord = this.totalRecordsRead < 10;
      } else {
         CrystalAssert.check(this.dataInterface != null);
         hasRecord = this.readNextRecord(values);
      }
      // A replayed previous controller is dropped once all its records have been read.
      if (!hasRecord) {
         this.endOfRecords = true;
         if (this.previousController != null) {
            if (log.isDebugEnabled()) {
               log.debug("Finished reading database record, delete last saved records.");
            }
            this.deleteSavedRecords();
         }
      } else {
         this.totalRecordsRead++;
         if (log.isDebugEnabled()) {
            log.debug("Total number records read so far is " + this.totalRecordsRead);
         }
         if (this.databaseRecordCount < this.totalRecordsRead) {
            this.databaseRecordCount = this.totalRecordsRead;
         }
      }
      return hasRecord;
   }

   /**
    * Moves the rowset on and appends one value per database field, in field order. Date-time
    * values follow the report's conversion option: DATE_ONLY keeps the date, NONE turns the value
    * into formatted text, and any other option leaves it unchanged.
    */
   private boolean readNextRecord(List values) throws DataEngineException {
      if (log.isDebugEnabled()) {
         log.debug("Reading next recurring database record.");
      }
      try {
         if (this.databaseRowset == null) {
            return false;
         }
         this.databaseRowset.next();
         if (!this.databaseRowset.hasRows()) {
            return false;
         }
         for (FieldDefinition definition : (List<FieldDefinition>) this.getDatabaseFields()) {
            IRowsetColumn column = (IRowsetColumn) this.databaseColumnMap.get(definition);
            CrystalValue value = null;
            if (column != null) {
               value = column.getValue();
               if (value != null && value instanceof DateTimeValue) {
                  DateTimeValue dateTime = (DateTimeValue) value;
                  ConvertDateTimeType type = this.getReportDefinition().getReportOptions().getConvertDateTimeType();
                  if (type == ConvertDateTimeType.DATE_ONLY) {
                     value = dateTime.getDateValue();
                  } else if (type == ConvertDateTimeType.NONE) {
                     value = StringValue.fromString(Utils.formatDateTime(dateTime));
                  }
               }
            }
            if (log.isDebugEnabled()) {
               if (value == null) {
                  log.debug("The field value for " + definition.toString() + " is null.");
               } else {
                  log.debug("The field value for " + definition.toString() + " is " + value.toString());
               }
            }
            values.add(value);
         }
         return true;
      } catch (DatabaseRowsetException e) {
         log.error("Failed to read next recurring database record: database row set error.", e);
         throw new DataEngineException(e);
      } catch (QueryEngineException e) {
         log.error("Failed to read next recurring database record: query engine error.", e);
         throw new DataEngineException(e);
      }
   }

   /**
    * Produces one value per database field. Type codes 11 and 13 get random strings whose source
    * category alternates through stringIndex, code 14 gets null, and every other type goes to
    * randomValue with index 0.
    */
   private void createDummyValues(List values) {
      if (log.isDebugEnabled()) {
         log.debug("Creating dummy values.");
      }
      List fields = this.getDatabaseFields();
      int stringIndex = 0;
      for (FieldDefinition definition : (List<FieldDefinition>) fields) {
         ValueType type = definition.getValueType();
         CrystalValue value = null;
         switch (type.value()) {
            case 11:
            case 13:
               value = randomValue(ValueType.stringType, stringIndex);
               stringIndex++;
               break;
            case 14:
               break;
            default:
               value = randomValue(type, 0);
               break;
         }
         if (log.isDebugEnabled()) {
            if (value == null) {
               log.debug("The field value for " + definition.toString() + " is null.");
            } else {
               log.debug("The field value for " + definition.toString() + " is " + value.toString());
            }
         }
         values.add(value);
      }
   }

   /**
    * Random values by type code. The numeric ranges come from truncating Math.random times a span:
    * case 0 gives -128 to 126, case 1 gives 0 to 254, and case 2 gives -32768 to 32766.
    */
   private static CrystalValue randomValue(ValueType type, int index) {
      switch (type.value()) {
         case 0:
            return NumberValue.fromLong((long) (Math.random() * 255.0) + -128L);
         case 1:
            return NumberValue.fromLong((long) (Math.random() * 255.0));
         case 2:
            return NumberValue.fromLong((long) (Math.random() * 65535.0) + -32768L);
         case 3:
            return NumberValue.fromLong((long) (Math.random() * 65535.0));
         case 4:
            // The product runs from 0 to 4294967294 and is shifted down by 2147483648, giving
            // -2147483648 to 2147483646.
            return NumberValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
         case 5:
            return NumberValue.fromLong((long) (Math.random() * 4294967295.0));
         case 6:
            return NumberValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
         case 7:
            return CurrencyValue.fromLong((long) (Math.random() * 4294967295.0) + -2147483648L);
         case 8:
            return BooleanValue.fromBoolean(Math.random() >= 0.5);
         case 9: {
            // A date up to 254 days before today; the time case adds up to 65534 units to the
            // current time.
            int days = (int) (Math.random() * 255.0);
            return DateValue.fromCRDate(DateValue.now().getCRDate() - days);
         }
         case 10: {
            int seconds = (int) (Math.random() * 65535.0);
            return TimeValue.fromCRTime(TimeValue.now().getCRTime() + seconds);
         }
         case 11:
         case 13: {
            int unusedStart = 0;
            int unusedCategories = 2;
            String prefix;
            int choices;
            // An even index draws one of 14 strings keyed Colour0 to Colour13 and an odd index one
            // of 7 keyed Weekday0 to Weekday6, loaded for the default locale. For example, index 3
            // with choice 4 loads Weekday4.
            switch (index % 2) {
               case 0:
                  prefix = "Colour";
                  choices = 14;
                  break;
               default:
                  prefix = "Weekday";
                  choices = 7;
                  break;
            }
            int choice = (int) (Math.random() * choices);
            String text = DataEngineResources.getInstance(Locale.getDefault()).loadString(prefix + choice);
            CrystalAssert.check(text != null && text.length() > 0, "Random string value should not be empty");
            return StringValue.fromString(text);
         }
         case 15: {
            int days = (int) (Math.random() * 255.0);
            int seconds = (int) (Math.random() * 65535.0);
            return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(DateValue.now().getCRDate() - days),
                  TimeValue.fromCRTime(TimeValue.now().getCRTime() + seconds));
         }
         default:
            CrystalAssert.check(false, "Unsupported value type for random value.");
            return null;
      }
   }

   /**
    * Evaluates the recurring formulas for one record and appends each result to formulaValues in
    * list order. A recurring formula operand reads an earlier result by its index, a recurring
    * database field reads databaseValues, and a constant field reads constantValues.
    */
   private void evaluateRecurringFormulas(List databaseValues, List formulaValues) throws DataEngineException {
      Map formulaIndexes = this.getRecurringFormulaIndexes();
      if (formulaIndexes.isEmpty()) {
         return;
      }
      Map databaseIndexes = this.getDatabaseFieldIndexes();
      NullReportFormulaContext context = new NullReportFormulaContext(this.getReportDocument()) {
         @Override
         public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
            if (!(field instanceof FieldDefinition)) {
               CrystalAssert.check(false, "The operand field " + field.getFormulaForm() + " is not an instance of FieldDefinition.");
               return null;
            }
            if (field.getFormulaValueType() == FormulaValueType.unknown) {
               CrystalAssert.check(false, "The formula value type of the operand field " + field.getFormulaForm() + " is unknown.");
               return null;
            }
            FieldDefinition definition = (FieldDefinition) field;
            if (SavedDataSource.this.reportState.getEvaluationType(definition) == EvaluationType.RECURRING) {
               if (definition instanceof FormulaFieldDefinition) {
                  Integer position = (Integer) formulaIndexes.get(definition);
                  if (position == null) {
                     CrystalAssert.check(false, "Can not find the field " + definition.getName() + " in recurring formula list");
                     return null;
                  }
                  int index = position;
                  // Only values already evaluated exist: a formula at index 1 can read index 0,
                  // but an operand at index 2 lies past the list and fails the check.
                  if (index >= 0 && index < formulaValues.size()) {
                     return (FormulaValue) formulaValues.get(index);
                  }
                  CrystalAssert.check(false, "No formula field value is found for field" + definition.getName());
                  return null;
               }
               Integer position = (Integer) databaseIndexes.get(definition);
               if (position == null) {
                  CrystalAssert.check(false, "Can not find the field " + definition.getName() + " in recurring database field list");
                  return null;
               }
               int index = position;
               if (index >= 0 && index < databaseValues.size()) {
                  return (FormulaValue) databaseValues.get(index);
               }
               CrystalAssert.check(false, "No database field value is found for field" + definition.getName());
               return null;
            }
            try {
               if (definition.getEvaluationType() == EvaluationType.CONSTANT) {
                  return (FormulaValue) SavedDataSource.this.constantValues.fetchFieldValue(definition);
               }
            } catch (FieldFetchException e) {
               throw new FormulaClientException(e);
            }
            CrystalAssert.check(false, "Unsupported evaluation type");
            return null;
         }

         @Override
         public FormulaState getGlobalFormulaState() {
            return SavedDataSource.this.getGlobalFormulaState();
         }
      };
      for (FormulaFieldDefinition definition : (List<FormulaFieldDefinition>) this.getRecurringFormulas()) {
         // Only formulas with these type codes and a recurring evaluation type are evaluated; the
         // others add no value.
         switch (definition.getFormulaType().getCode()) {
            case 0:
            case 5:
            case 8:
            case 9:
            case 12:
            case 13: {
               EvaluationType type = definition.getEvaluationType();
               if (log.isDebugEnabled()) {
                  CrystalAssert.check(this.reportState.getEvaluationType(definition) == EvaluationType.RECURRING,
                        "The actual evaluate type for a recurring formula " + definition.getName() + " is not recurring");
               }
               if (type != EvaluationType.RECURRING) {
                  continue;
               }
               try {
                  CrystalValue value = definition.evaluate(context);
                  if (log.isDebugEnabled()) {
                     if (value == null) {
                        log.debug("The field value for " + definition.toString() + " is null.");
                     } else {
                        log.debug("The field value for " + definition.toString() + " is " + value.toString());
                     }
                  }
                  formulaValues.add(value);
                  continue;
               } catch (FormulaException e) {
                  log.error("Failed to evaluate recurring formulas", e);
                  throw new DataEngineException(e);
               }
            }
            default:
               continue;
         }
      }
   }

   private void updateTotaller(IFetchFieldValues values) throws TotallerException {
      if (this.getTotaller() == null) {
         return;
      }
      if (log.isDebugEnabled()) {
         log.debug("Updating totaller");
      }
      this.totaller.process(values);
   }

   private List getDatabaseFields() {
      return this.reportState.getDatabaseFields();
   }

   /**
    * Recurring formulas without the deferred ones, which evaluateRecurringFormulaValue computes
    * later. A new list is built on each call.
    */
   private List getRecurringFormulas() {
      List formulas = this.reportState.getRecurringFormulaFields();
      List recurring = new ArrayList<>(formulas.size());
      for (FormulaFieldDefinition definition : (List<FormulaFieldDefinition>) formulas) {
         if (!this.isDeferredFormula(definition)) {
            recurring.add(definition);
         }
      }
      return recurring;
   }

   private List getConstantFormulas() {
      return this.reportState.getRecordList();
   }

   /**
    * Cached list: database fields, then recurring formulas. The controller, getAllFieldIndexes and
    * regenerateRecords' value lists all share this order.
    */
   private List getAllFieldsForController() {
      if (this.allFields != null) {
         return this.allFields;
      }
      this.allFields = new ArrayList<>();
      this.allFields.addAll(this.getDatabaseFields());
      this.allFields.addAll(this.getRecurringFormulas());
      return this.allFields;
   }

   /**
    * Maps each field to its position in the database field list; built once and kept until
    * applyStateChange clears it.
    */
   private Map getDatabaseFieldIndexes() {
      if (this.databaseFieldIndexes == null) {
         this.databaseFieldIndexes = new HashMap<>();
         List fields = this.getDatabaseFields();
         int index = 0;
         Iterator iterator = fields.iterator();
         while (iterator.hasNext()) {
            this.databaseFieldIndexes.put(iterator.next(), new Integer(index));
            index++;
         }
      }
      return this.databaseFieldIndexes;
   }

   private Map getRecurringFormulaIndexes() {
      if (this.formulaFieldIndexes == null) {
         this.formulaFieldIndexes = new HashMap<>();
         List formulas = this.getRecurringFormulas();
         int index = 0;
         Iterator iterator = formulas.iterator();
         while (iterator.hasNext()) {
            this.formulaFieldIndexes.put(iterator.next(), new Integer(index));
            index++;
         }
      }
      return this.formulaFieldIndexes;
   }

   /**
    * Database fields take positions from 0 and recurring formulas continue after them. With 3
    * database fields and 2 formulas, the formulas sit at 3 and 4, matching the record value list.
    */
   private Map getAllFieldIndexes() {
      if (this.allFieldIndexes == null) {
         this.allFieldIndexes = new HashMap<>();
         List fields = this.getDatabaseFields();
         int index = 0;
         Iterator iterator = fields.iterator();
         while (iterator.hasNext()) {
            this.allFieldIndexes.put(iterator.next(), new Integer(index));
            index++;
         }
         Iterator formulaIterator = this.getRecurringFormulas().iterator();
         while (formulaIterator.hasNext()) {
            this.allFieldIndexes.put(formulaIterator.next(), new Integer(index));
            index++;
         }
      }
      return this.allFieldIndexes;
   }

   /**
    * Stores a value for each special field the report uses, and null when the source value is
    * missing. The print time is set if missing. The data time is renewed when it is unset or
    * needsDataDateTimeUpdate holds, so freshly read data is stamped now while replayed or loaded
    * data keeps its time.
    */
   private void updateSpecialVarFields() {
      if (log.isInfoEnabled()) {
         log.info("Updating special var fields");
      }
      IReportDefinition definition = this.getReportDefinition();
      IFieldManager manager = definition.getFieldManager();
      ReportDocument document = definition.getReportDocument();
      if (document.getPrintDateTime() == null) {
         document.setPrintDateTime(DateTimeValue.now(), false);
      }
      // This also ensures dataDateTime is set before the data date and time fields below read it.
      if (this.dataDateTime == null || this.needsDataDateTimeUpdate()) {
         this.setDataDateTime(DateTimeValue.now());
      }
      this.constantValues.clearFieldValues();
      SpecialVarFieldDefinition printDateField = manager.findSpecialVarField(SpecialVarFieldType.PrintDate);
      if (printDateField != null) {
         this.constantValues.storeFieldValue(printDateField, document.getPrintDate());
         if (log.isDebugEnabled()) {
            log.debug("Print Date is: " + document.getPrintDate());
         }
      }
      SpecialVarFieldDefinition printTimeField = manager.findSpecialVarField(SpecialVarFieldType.PrintTime);
      if (printTimeField != null) {
         this.constantValues.storeFieldValue(printTimeField, document.getPrintTime());
         if (log.isDebugEnabled()) {
            log.debug("Print Time is: " + document.getPrintTime());
         }
      }
      SpecialVarFieldDefinition modificationDateField = manager.findSpecialVarField(SpecialVarFieldType.ModificationDate);
      if (modificationDateField != null) {
         DateTimeValue value = document.getSavedDateTime();
         this.constantValues.storeFieldValue(modificationDateField, value == null ? null : value.getDateValue());
         if (log.isDebugEnabled()) {
            String text = value == null ? "null" : value.getDateValue().toString();
            log.debug("Modification Date is: " + text);
         }
      }
      SpecialVarFieldDefinition modificationTimeField = manager.findSpecialVarField(SpecialVarFieldType.ModificationTime);
      if (modificationTimeField != null) {
         DateTimeValue value = document.getSavedDateTime();
         this.constantValues.storeFieldValue(modificationTimeField, value == null ? null : value.getTimeValue());
         if (log.isDebugEnabled()) {
            String text = value == null ? "null" : value.getTimeValue().toString();
            log.debug("Modification Time is: " + text);
         }
      }
      SpecialVarFieldDefinition dataDateField = manager.findSpecialVarField(SpecialVarFieldType.DataDate);
      if (dataDateField != null) {
         this.constantValues.storeFieldValue(dataDateField, this.dataDateTime.getDateValue());
         if (log.isDebugEnabled()) {
            log.debug("Data Date is: " + this.dataDateTime.getDateValue());
         }
      }
      SpecialVarFieldDefinition dataTimeField = manager.findSpecialVarField(SpecialVarFieldType.DataTime);
      if (dataTimeField != null) {
         this.constantValues.storeFieldValue(dataTimeField, this.dataDateTime.getTimeValue());
         if (log.isDebugEnabled()) {
            log.debug("Data Time is: " + this.dataDateTime.getTimeValue());
         }
      }
      SpecialVarFieldDefinition reportTitleField = manager.findSpecialVarField(SpecialVarFieldType.ReportTitle);
      if (reportTitleField != null) {
         // A subreport shows its report name as title; file name, author and creation date are
         // filled only for the root document.
         String title = document.isRoot() ? document.getTitle() : document.getReportName();
         this.constantValues.storeFieldValue(reportTitleField, title == null ? null : StringValue.fromString(title));
         if (log.isDebugEnabled()) {
            String text = title != null && title.length() != 0 ? title : "empty";
            log.debug("Report Title is: " + text);
         }
      }
      SpecialVarFieldDefinition reportCommentsField = manager.findSpecialVarField(SpecialVarFieldType.ReportComments);
      if (reportCommentsField != null) {
         DocumentSummaryInfo info = document.getSummaryInfo();
         String comments = info == null ? null : info.getComments();
         this.constantValues.storeFieldValue(reportCommentsField, comments == null ? null : StringValue.fromString(comments));
         if (log.isDebugEnabled()) {
            String text = comments != null && comments.length() != 0 ? comments : "empty";
            log.debug("Report Comments is: " + text);
         }
      }
      SpecialVarFieldDefinition recordSelectionField = manager.findSpecialVarField(SpecialVarFieldType.RecordSelection);
      if (recordSelectionField != null) {
         FormulaFieldDefinition formula = definition.getRecordSelectionFormula();
         String formulaText = formula == null ? null : formula.getFormulaText();
         this.constantValues.storeFieldValue(recordSelectionField, formulaText == null ? null : StringValue.fromString(formulaText));
         if (log.isDebugEnabled()) {
            String text = formulaText != null && formulaText.length() != 0 ? formulaText : "empty";
            log.debug("Text of the record selection formula is: " + text);
         }
      }
      SpecialVarFieldDefinition groupSelectionField = manager.findSpecialVarField(SpecialVarFieldType.GroupSelection);
      if (groupSelectionField != null) {
         FormulaFieldDefinition formula = definition.getGroupSelectionFormula();
         String formulaText = formula == null ? null : formula.getFormulaText();
         this.constantValues.storeFieldValue(groupSelectionField, formulaText == null ? null : StringValue.fromString(formulaText));
         if (log.isDebugEnabled()) {
            String text = formulaText != null && formulaText.length() != 0 ? formulaText : "empty";
            log.debug("Text of the group selection formula is: " + text);
         }
      }
      SpecialVarFieldDefinition fileNameField = manager.findSpecialVarField(SpecialVarFieldType.Filename);
      if (fileNameField != null) {
         String fileName = document.isRoot() ? document.getFilePath() : null;
         this.constantValues.storeFieldValue(fileNameField, fileName == null ? null : StringValue.fromString(fileName));
         if (log.isDebugEnabled()) {
            String text = fileName != null && fileName.length() != 0 ? fileName : "empty";
            log.debug("File name is: " + text);
         }
      }
      SpecialVarFieldDefinition fileAuthorField = manager.findSpecialVarField(SpecialVarFieldType.FileAuthor);
      if (fileAuthorField != null) {
         String author = null;
         if (document.isRoot()) {
            DocumentSummaryInfo info = document.getSummaryInfo();
            if (info != null) {
               author = info.getAuthor();
            }
         }
         this.constantValues.storeFieldValue(fileAuthorField, author == null ? null : StringValue.fromString(author));
         if (log.isDebugEnabled()) {
            String text = author != null && author.length() != 0 ? author : "empty";
            log.debug("File author is: " + text);
         }
      }
      SpecialVarFieldDefinition fileCreationDateField = manager.findSpecialVarField(SpecialVarFieldType.FileCreationDate);
      if (fileCreationDateField != null) {
         DateTimeValue value = null;
         if (document.isRoot()) {
            DocumentSummaryInfo info = document.getSummaryInfo();
            if (info != null) {
               value = info.getCreatedValue();
            }
         }
         this.constantValues.storeFieldValue(fileCreationDateField, value == null ? null : value.getDateValue());
         if (log.isDebugEnabled()) {
            String text = value == null ? "null" : value.getDateValue().toString();
            log.debug("File Creation Date is: " + text);
         }
      }
      SpecialVarFieldDefinition pageNumberField = manager.findSpecialVarField(SpecialVarFieldType.PageNumber);
      if (pageNumberField != null) {
         // The page number is stored as 1 here, the user name and time zone as empty text, and the
         // user id as zero.
         this.constantValues.storeFieldValue(pageNumberField, NumberValue.one);
      }
      SpecialVarFieldDefinition userNameField = manager.findSpecialVarField(SpecialVarFieldType.CurrentCEUserName);
      if (userNameField != null) {
         this.constantValues.storeFieldValue(userNameField, StringValue.fromString(""));
         if (log.isDebugEnabled()) {
            log.debug("Current CE User Name is: Not Yet Implemented");
         }
      }
      SpecialVarFieldDefinition userIdField = manager.findSpecialVarField(SpecialVarFieldType.CurrentCEUserId);
      if (userIdField != null) {
         this.constantValues.storeFieldValue(userIdField, NumberValue.zero);
         if (log.isDebugEnabled()) {
            log.debug("Current CE User ID is: Not Yet Implemented");
         }
      }
      SpecialVarFieldDefinition userTimeZoneField = manager.findSpecialVarField(SpecialVarFieldType.CurrentCEUserTimeZone);
      if (userTimeZoneField != null) {
         this.constantValues.storeFieldValue(userTimeZoneField, StringValue.fromString(""));
         if (log.isDebugEnabled()) {
            log.debug("Current CE User Time Zone is: Not Yet Implemented");
         }
      }
      SpecialVarFieldDefinition printTimeZoneField = manager.findSpecialVarField(SpecialVarFieldType.PrintTimeZone);
      if (printTimeZoneField != null) {
         String printTimeZone = document.getPrintTimeZone();
         this.constantValues.storeFieldValue(printTimeZoneField, StringValue.fromString(printTimeZone));
         if (log.isDebugEnabled()) {
            log.debug("Print Time Zone is: " + printTimeZone);
         }
      }
      SpecialVarFieldDefinition dataTimeZoneField = manager.findSpecialVarField(SpecialVarFieldType.DataTimeZone);
      if (dataTimeZoneField != null) {
         this.constantValues.storeFieldValue(dataTimeZoneField, StringValue.fromString(this.dataTimeZone));
         if (log.isDebugEnabled()) {
            log.debug("Data Time Zone is: " + this.dataTimeZone);
         }
      }
      SpecialVarFieldDefinition selectionLocaleField = manager.findSpecialVarField(SpecialVarFieldType.SelectionLocale);
      if (selectionLocaleField != null) {
         String selectionLocale = document.getSelectionLocale();
         this.constantValues.storeFieldValue(selectionLocaleField, StringValue.fromString(selectionLocale));
         if (log.isDebugEnabled()) {
            log.debug("Selection Locale is: " + selectionLocale);
         }
      }
   }

   /**
    * The data time zone is taken from the report document's print time zone at the same moment.
    */
   void setDataDateTime(DateTimeValue dataDateTime) {
      this.dataDateTime = dataDateTime;
      this.dataTimeZone = this.getDataSourceManager().getReportDocument().getPrintTimeZone();
   }

   /**
    * Creates the source on the document's storage and reads its state; a construction failure is
    * rethrown as SaveLoadException.
    */
   static SavedDataSource createFromArchive(ITslvInputRecordArchive archive, EncryptionInfo info, ReportDocument document, ParameterViewState parameterState, DataSourceManagerImpl manager)
         throws SaveLoadException, ArchiveException {
      try {
         IReportDefinition reportDefinition = document.getReportDefinition();
         SavedDataSource dataSource = new SavedDataSource(reportDefinition, parameterState, manager, document.getStorage());
         dataSource.loadDataSources(archive, info, document);
         return dataSource;
      } catch (DataEngineException e) {
         log.error("Failed to load data source", e);
         throw new SaveLoadException(e);
      }
   }

   /**
    * Writes a header record with a byte 1 and the alert flag, then the main record, whose fields
    * loadDataSources reads back in the same order. After that come the parameter state, the
    * controller or the root's parameters, the formula snapshot, the controller data and an empty
    * closing record. Constants and the totaller go into streams of the document storage, and their
    * locations go into the record.
    */
   @Override
   protected void saveDataSources(ITslvOutputRecordArchive archive, EncryptionInfo info) throws SaveLoadException {
      archive.startRecord(54, 1793, 1);
      archive.writeByte(1);
      archive.writeBoolean(this.isAlertSource());
      archive.endRecord();
      // super.saveDataSources writes the shared data-source fields first; the offset manager's
      // legacy header follows.
      archive.startRecord(43, 2304, 4);
      super.saveDataSources(archive, info);
      this.reportState.getFieldOffsetManager().writeLegacyHeader(archive, this.reportState.getFieldManager());
      archive.storeInt32(this.controller.getTotalRecords());
      archive.storeInt16(0);
      // The date and time are stored in their integer forms.
      archive.storeInt32(this.dataDateTime.getDateValue().getCRDate());
      archive.storeInt32(this.dataDateTime.getTimeValue().getCRTime());
      archive.writeBoolean(this.savedRecordsValid);
      archive.writeBoolean(this.formulasValid);
      archive.writeBoolean(this.totallerValid);
      ReportDocument document = this.getReportDocument();
      PmtFileManager pmtFileManager = document.getPmtFileManager();
      DirectoryEntry entry = this.getDirectoryEntry();
      DirectoryEntry storage = document.getStorage();
      // A new constant stream is taken only when once-formula items exist. The old hold is
      // released unless a copy is being saved, which keeps the original.
      PmtStreamInfo oldConstantStreamInfo = new PmtStreamInfo(this.constantStreamInfo);
      if (!this.reportState.getFieldOffsetManager().getOnceFormulaItems().isEmpty()) {
         int streamId = pmtFileManager.assignStreamNumber(oldConstantStreamInfo, entry);
         this.constantStreamInfo.setKind(streamId);
         pmtFileManager.acquireHolder(this.constantStreamInfo, storage);
      }
      if (oldConstantStreamInfo.getKind() != 0 && !document.doingSaveCopyAs()) {
         pmtFileManager.releaseHolder(oldConstantStreamInfo, entry);
      }
      archive.storeInt32(this.constantStreamInfo.getKind());
      PmtStreamInfo oldTotallerStreamInfo = new PmtStreamInfo(this.totallerStreamInfo);
      CrystalAssert.check(this.totallerValid);
      if (this.totallerValid) {
         // A separate storage gets a fresh totaller stream number. An existing stream is copied
         // across; otherwise the totaller is saved compressed and with integrity checks. Offset
         // and length come from the file's growth.
         boolean hadTotallerStream = this.totallerStreamInfo.getKind() != 0;
         boolean separateStorage = entry != storage;
         CrystalAssert.check(separateStorage == true);
         if (separateStorage) {
            this.totallerStreamInfo.setKind(0);
         }
         if (this.totallerStreamInfo.getKind() == 0) {
            int streamId = pmtFileManager.assignStreamNumber(oldTotallerStreamInfo, entry);
            this.totallerStreamInfo.setKind(streamId);
            pmtFileManager.acquireHolder(this.totallerStreamInfo, storage);
         }
         if (log.isInfoEnabled()) {
            log.info("TotallerStream ID = " + this.totallerStreamInfo.getKind());
         }
         archive.storeInt32(this.totallerStreamInfo.getKind());
         int streamType = 2304;
         if (log.isInfoEnabled()) {
            log.info("TotallerStream Type = " + streamType);
         }
         archive.storeInt16(streamType);
         try {
            PmtFileHolder holder = pmtFileManager.openHolder(this.totallerStreamInfo, storage);
            int offset = this.totallerStreamInfo.getOffset();
            int length = this.totallerStreamInfo.getLength();
            if (separateStorage && hadTotallerStream) {
               // Copy the existing totaller stream into the new storage.
               offset = (int) holder.getFile().length();
               CrystalAssert.check(offset == this.totallerStreamInfo.getOffset());
               StreamBuilder.copyStream(oldTotallerStreamInfo, this.directoryEntry, this.totallerStreamInfo, holder.getFile());
               length = (int) holder.getFile().length() - offset;
               CrystalAssert.check(length == this.totallerStreamInfo.getLength());
               if (!document.doingSaveCopyAs()) {
                  pmtFileManager.releaseHolder(oldTotallerStreamInfo, entry);
               }
            } else if (!hadTotallerStream) {
               StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
               options.compressed = true;
               options.encryption.useIntegrity = true;
               options.encryption.keySize = document.getEncryptionMode();
               options.encryption.key = encryptionKey;
               // The offset is the file length before writing and the length its growth: 8192
               // bytes before and 9000 after gives offset 8192 and length 808.
               offset = (int) holder.getFile().length();
               TotallerFactory.save(this.totaller, this.getDataSourceManager().getTempFileManager(), options, holder);
               length = (int) holder.getFile().length() - offset;
            }
            this.totallerStreamInfo.setOffset(offset);
            this.totallerStreamInfo.setLength(length);
         } catch (TotallerException e) {
            throw new SaveLoadException(e);
         } catch (IOException e) {
            throw new SaveLoadException(e);
         }
      } else {
         CrystalAssert.check(false, "Saving data but not summaries with report.");
      }
      archive.writeBoolean(this.sortValid);
      // The snapshot is written only when it holds at least one variable.
      boolean hasFormulaState = false;
      if (this.formulaSnapshot != null && this.formulaSnapshot.getVariableValues().size() > 0) {
         hasFormulaState = true;
      }
      archive.writeBoolean(hasFormulaState);
      int totallerOffset = this.totallerStreamInfo.getOffset();
      int totallerLength = this.totallerStreamInfo.getLength();
      archive.storeInt32(totallerOffset);
      archive.storeInt32(totallerLength);
      this.storeConstantRecords(this.constantStreamInfo, storage);
      int constantOffset = this.constantStreamInfo.getOffset();
      int constantLength = this.constantStreamInfo.getLength();
      archive.storeInt32(constantOffset);
      archive.storeInt32(constantLength);
      // Both optional lists are written as absent. loadDataSources reads them only while the
      // record has bytes left, and takes the second list as field offsets.
      boolean hasFirstList = false;
      boolean hasSecondList = false;
      archive.writeBoolean(hasFirstList);
      if (hasFirstList) {
         archive.storeInt32(0);
      }
      archive.writeBoolean(hasSecondList);
      if (hasSecondList) {
         archive.storeInt32(0);
      }
      // loadDataSources reads these trailing fields only while bytes remain, so an archive without
      // them loads with defaults.
      archive.storeInt32(this.reportState.getFieldOffsetManager().getOnceFormulaLength());
      archive.writeString(this.dataTimeZone);
      archive.storeInt32(this.recordNumberOffset);
      archive.storeInt32(this.recordCountOffset);
      archive.endRecord();
      ((ParameterViewState) this.getParameters()).save(archive, document);
      CrystalAssert.check(this.savedRecordsValid);
      // A sharing alert source stores its root's parameter state instead of a controller, and
      // loadDataSources uses it to find the root.
      if (this.savedRecordsValid && !this.isSharingRootSavedData()) {
         ControllerManager.saveController(ControllerManager.ControllerVersion.V90, this.controller, archive, document);
      } else if (this.isSharingRootSavedData()) {
         CrystalAssert.check(this.rootSource != this);
         ((ParameterViewState) this.rootSource.getParameters()).save(archive, document);
      }
      if (this.formulasValid && hasFormulaState) {
         this.formulaSnapshot.save(archive, this.getReportDocument());
      }
      try {
         this.controller.saveData(document, archive, this.directoryEntry);
      } catch (SavedDataException e) {
         log.error("Failed to store data source: failed to finish storing controller.");
         throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToCreateController", e);
      }
      archive.startRecord(47, 2304, 0);
      archive.endRecord();
      // Saving a copy restores the old stream locations so that this document keeps using its own
      // streams; a normal save adopts the storage as the directory entry.
      if (document.doingSaveCopyAs()) {
         this.constantStreamInfo = oldConstantStreamInfo;
         this.totallerStreamInfo = oldTotallerStreamInfo;
      } else {
         this.setDirectoryEntry(storage);
      }
   }

   /**
    * Reads back what saveDataSources wrote, in the same order, restoring the flags, streams,
    * controller or root link, formula snapshot and constant values. The totaller itself is read
    * only later, by getTotaller.
    */
   @Override
   protected void loadDataSources(ITslvInputRecordArchive archive, EncryptionInfo info, ReportDocument document) throws SaveLoadException {
      if (log.isInfoEnabled()) {
         log.info("Loading data source");
      }
      CrystalAssert.check(this.directoryEntry == document.getStorage());
      // recordInfo.size later decides the width of the skipped fields and whether a controller can
      // be loaded.
      RecordInfo recordInfo = archive.startRecord(43, 2304, 2);
      super.loadDataSources(archive, info, document);
      // Skips six 16-bit values, then five 16-bit values for record size 1792 or five 32-bit
      // values otherwise.
      archive.loadInt16();
      archive.loadInt16();
      archive.loadInt16();
      archive.loadInt16();
      archive.loadInt16();
      archive.loadInt16();
      if (recordInfo.size == 1792) {
         CrystalAssert.check(false, "9.0 report should not have savedDataSchema0");
         archive.loadInt16();
         archive.loadInt16();
         archive.loadInt16();
         archive.loadInt16();
         archive.loadInt16();
      } else {
         archive.loadInt32();
         archive.loadInt32();
         archive.loadInt32();
         archive.loadInt32();
         archive.loadInt32();
      }
      // Skips the stored record count and a 16-bit value.
      archive.loadInt32();
      archive.loadInt16();
      this.setDataDateTime(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(archive.loadInt32()),
            TimeValue.fromCRTime(archive.loadInt32())));
      this.savedRecordsValid = archive.readBoolean();
      this.formulasValid = archive.readBoolean();
      // A saved totaller is trusted only while savedDataAllowed holds.
      this.totallerValid = archive.readBoolean() && this.savedDataAllowed;
      int constantStreamId = archive.loadInt32();
      // The kind is set before the check because isConstantStreamMissing looks up
      // constantStreamInfo's key.
      this.constantStreamInfo.setKind(constantStreamId);
      boolean constantStreamMissing = this.isConstantStreamMissing(constantStreamId);
      if (constantStreamMissing) {
         this.constantStreamInfo.setKind(0);
      }
      document.markStreamIndexUsed(constantStreamId);
      // The totaller stream number and type are present only when the saved totaller was valid,
      // matching saveDataSources. Loading is deferred, and a type other than 2304 invalidates the
      // totaller.
      if (this.totallerValid) {
         this.totallerNeedsLoad = true;
         int totallerStreamId = archive.loadInt32();
         int streamType = archive.loadInt16();
         document.markStreamIndexUsed(totallerStreamId);
         this.totallerStreamInfo.setKind(totallerStreamId);
         this.totallerStreamInfo.setVersion(streamType);
         if (streamType != 2304) {
            if (log.isDebugEnabled()) {
               log.debug("Previous version of totaller, need to invalidate.");
            }
            this.totallerValid = false;
         }
      }
      this.sortValid = archive.readBoolean();
      boolean hasFormulaState = archive.readBoolean();
      int totallerOffset = archive.loadInt32();
      int totallerLength = archive.loadInt32();
      this.totallerStreamInfo.setOffset(totallerOffset);
      this.totallerStreamInfo.setLength(totallerLength);
      int constantOffset = archive.loadInt32();
      int constantLength = archive.loadInt32();
      if (constantStreamMissing) {
         constantOffset = 0;
         constantLength = 0;
      }
      this.constantStreamInfo.setOffset(constantOffset);
      this.constantStreamInfo.setLength(constantLength);
      int[] offsets = null;
      // The first optional list is skipped. The second becomes the field offsets for
      // applyIndexMapping, which stay null when the list is absent or empty.
      if (archive.getRemainingRecordLength() > 0) {
         if (archive.readBoolean()) {
            int count = archive.loadInt32();
            for (int i = 0; i < count; i++) {
               int unusedValue = 0;
               archive.loadInt32();
            }
         }
         if (archive.readBoolean()) {
            int count = archive.loadInt32();
            if (count > 0) {
               offsets = new int[count];
               for (int i = 0; i < count; i++) {
                  offsets[i] = archive.loadInt32();
               }
            }
         }
      }
      FieldOffsetManager offsetManager = this.reportState.getFieldOffsetManager();
      int bufferLength = offsetManager.getOnceFormulaLength();
      if (archive.getRemainingRecordLength() > 0) {
         bufferLength = archive.loadInt32();
      }
      offsetManager.applyIndexMapping(offsets, bufferLength);
      // The time zone defaults to empty text when the record ends first.
      this.dataTimeZone = "";
      if (archive.getRemainingRecordLength() > 0) {
         this.dataTimeZone = archive.readString();
      }
      if (archive.getRemainingRecordLength() > 0) {
         this.recordNumberOffset = archive.loadInt32();
      }
      if (archive.getRemainingRecordLength() > 0) {
         this.recordCountOffset = archive.loadInt32();
      }
      archive.endRecord();
      ParameterViewState parameterState = ParameterViewState.load(archive, this.getReportDocument());
      this.setSourceParameters(parameterState);
      // An invalid totaller has its stream and dependents released now; getTotaller later creates
      // an empty one.
      if (!this.totallerValid) {
         this.invalidateTotaller();
      }
      parameterState.hasAlerts();
      ReportDocument managerDocument = this.getDataSourceManager().getReportDocument();
      boolean sharing = this.isSharingRootSavedData();
      // Only a record size of 2304 loads a controller; any other size with valid saved records
      // throws InvalidSavedDataVersion.
      if (this.savedRecordsValid && !sharing) {
         try {
            switch (recordInfo.size) {
               case 2304:
                  this.controller = ControllerManager.loadController(ControllerManager.ControllerVersion.V90, managerDocument, archive, info, this.reportState,
                        this.directoryEntry);
                  this.savedRecordsValid = true;
                  this.controllerCreated = true;
                  break;
               default:
                  log.error("Failed to load data source: failed to load saved records.");
                  throw new SaveLoadException(DataEngineResources.getFactory(), "InvalidSavedDataVersion");
            }
         } catch (SavedDataException e) {
            log.error("Failed to load data source: failed to load saved records.");
            throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToCreateController", e);
         } catch (ArchiveException e) {
            log.error("Failed to load data source: failed to load saved records.");
            throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToCreateController", e);
         }
      } else if (sharing) {
         if (log.isDebugEnabled()) {
            log.debug("Can share saved records with root data source.");
         }
         Object unusedRoot = null;
         ParameterViewState rootParameterState = ParameterViewState.load(archive, this.getReportDocument());
         try {
            this.setUpAlertDataSource(this.getDataSourceManager().findDataSource(rootParameterState));
         } catch (DataEngineException e) {
            log.error("Failed to load data source: failed to find the root data source for sharing.");
            throw new SaveLoadException(e);
         }
      }
      // The loaded snapshot is applied at once, so the global variables hold the first-pass
      // values.
      if (this.formulasValid && hasFormulaState) {
         if (log.isDebugEnabled()) {
            log.debug("Has valid formulas and has first pass formula state.");
         }
         this.formulaSnapshot = GlobalFormulaState.Snapshot.load(archive, this.getDataSourceManager().getReportDocument());
         this.globalFormulaState.restoreSnapshot(this.formulaSnapshot);
         if (this.formulaSnapshot == null) {
         }
      }
      try {
         if (!sharing) {
            this.controller.loadData(managerDocument, archive);
         }
      } catch (SavedDataException e) {
         log.error("Failed to load data source: failed to finish loading controller.");
         throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToCreateController", e);
      } catch (ArchiveException e) {
         log.error("Failed to load data source: failed to finish loading controller.");
         throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToCreateController", e);
      }
      archive.startRecord(47, 2304, 2);
      archive.endRecord();
      PmtFileManager pmtFileManager = document.getPmtFileManager();
      // The totaller stream is held open so that getTotaller can read it later.
      if (this.totallerStreamInfo.getKind() != 0) {
         pmtFileManager.acquireHolder(this.totallerStreamInfo, this.getDirectoryEntry());
      }
      try {
         // Constants are loaded last, after the controller, since loadConstantRecords also
         // refreshes special fields and re-evaluates the constant formulas that read only special
         // fields.
         this.loadConstantRecords(this.constantStreamInfo, bufferLength, offsets);
      } catch (IOException | DataEngineException e) {
         log.error("Failed to load data source: failed to load constant record.");
         throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToLoadConstantRecord", e);
      }
   }

   /**
    * When any once-formula items exist, reads exactly bufferLength bytes from the uncompressed
    * constant stream and unpacks them into constantValues using the field offsets. Special fields
    * are refreshed either way.
    */
   private void loadConstantRecords(PmtStreamInfo info, int bufferLength, int[] offsets) throws IOException, DataEngineException {
      if (log.isDebugEnabled()) {
         log.debug("Loading constant record");
      }
      Collection constantFields = this.reportState.getFieldOffsetManager().getOnceFormulaItems();
      if (!constantFields.isEmpty()) {
         ReportDocument document = this.getReportDefinition().getReportDocument();
         CrystalAssert.check(document != null);
         document.getPmtFileManager().acquireHolder(info, this.getDirectoryEntry());
         StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
         options.compressed = false;
         options.encryption.useIntegrity = false;
         LEDataInputStream stream = StreamBuilder.openLittleEndianStream(document.getStorage(), info.toKey(), info.getOffset(), options);
         byte[] buffer = new byte[bufferLength];
         if (log.isDebugEnabled()) {
            log.debug("Reading constant formula data.  Constant formula buffer length is " + bufferLength);
         }
         try {
            stream.readFully(buffer);
         } finally {
            stream.close();
         }
         this.constantValues.unpackValues(buffer, constantFields, offsets);
      }
      this.updateSpecialVarFields();
      // The formulas reading only special fields print what they read now (the opened file's name), not what they
      // read when the data was saved.
      this.evaluateConstantFormulas(true);
   }

   /**
    * Stream number 0 is never missing. Any other stream counts as missing when the directory has
    * no entry for constantStreamInfo's key or the lookup throws FileNotFoundException.
    */
   private boolean isConstantStreamMissing(int streamId) {
      boolean missing = false;
      if (streamId != 0) {
         Object unusedEntry = null;
         try {
            if (this.directoryEntry.getEntry(this.constantStreamInfo.toKey()) == null) {
               missing = true;
            }
         } catch (FileNotFoundException e) {
            missing = true;
         }
      }
      if (missing && log.isDebugEnabled()) {
         log.debug("Found a constant record stream ID but there is no constant record stream in the report.");
      }
      return missing;
   }

   /**
    * Packs the once-formula values into a buffer of the offset manager's length and appends it
    * uncompressed to the stream's file, taking offset and length from the file's growth. Does
    * nothing when there are no once-formula items.
    */
   private void storeConstantRecords(PmtStreamInfo info, DirectoryEntry entry) throws SaveLoadException {
      if (log.isDebugEnabled()) {
         log.debug("Storing constant record");
      }
      FieldOffsetManager offsetManager = this.reportState.getFieldOffsetManager();
      Collection constantFields = offsetManager.getOnceFormulaItems();
      if (!constantFields.isEmpty()) {
         Object unusedHolder = null;
         PmtFileHolder holder = this.getDataSourceManager().getReportDocument().getPmtFileManager().openHolder(info, entry);
         CrystalAssert.check(this.getReportDefinition().getReportDocument() != null);
         StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
         options.compressed = false;
         options.encryption.useIntegrity = false;
         int bufferLength = offsetManager.getOnceFormulaLength();
         if (log.isDebugEnabled()) {
            log.debug("Writing constant formula data.  Constant formula buffer length is " + bufferLength);
         }
         byte[] buffer = this.constantValues.packValues(bufferLength, constantFields);
         try {
            int offset = (int) holder.getFile().length();
            StreamBuilder.writeEncoded(buffer, options, holder.getFile());
            int length = (int) holder.getFile().length() - offset;
            info.setOffset(offset);
            info.setLength(length);
         } catch (IOException e) {
            throw new SaveLoadException(e);
         }
      }
   }

   /**
    * Fills query with this source's data needs and returns false, opening nothing, when there are
    * no database fields. Range-valued connection parameters go to the data interface first. Then
    * come select, order and group fields, range info from the selection formulas, links,
    * range-valued table parameters and the distinct option.
    */
   boolean buildDatabaseQuery(AbstractDataSource dataSource, DatabaseQuery query) throws DataEngineException {
      if (log.isDebugEnabled()) {
         log.debug("Building database query");
      }
      try {
         List fields = this.getDatabaseFields();
         if (fields.isEmpty()) {
            if (log.isDebugEnabled()) {
               log.debug("Failed to build database query: there is no required fields.");
            }
            return false;
         }
         query.open(false);
         ParameterViewState parameterState = (ParameterViewState) dataSource.getParameters();
         if (parameterState != null) {
            ICollectionBase connectionParameters = new ParameterValues();
            int parameterCount = parameterState.getParameterValuesCount();
            for (int i = 0; i < parameterCount; i++) {
               com.jalrolor.reports.reportdefinition.ParameterValues values = (com.jalrolor.reports.reportdefinition.ParameterValues) parameterState.getParameterValues(i);
               CrystalAssert.check(values != null);
               if (values.isRangeValued()) {
                  ParameterFieldDefinition definition = values.getParameterField();
                  CrystalAssert.check(definition != null);
                  if (definition.getParameterType() == ParameterType.DB_CONNECTION) {
                     CrystalValue value = values.getCombinedValue();
                     IParameterValue parameterValue = this.dataInterface.createParameterValue(definition, value);
                     connectionParameters.add(parameterValue);
                     if (log.isDebugEnabled()) {
                        log.debug("Connection parameter value for " + definition + " is "
                              + (parameterValue == null ? "Null" : parameterValue.toString()));
                     }
                  }
               }
            }
            // Connection parameters are applied only when at least one was collected.
            if (connectionParameters.size() > 0) {
               this.dataInterface.applyParameterValues(connectionParameters);
            }
         }
         for (FieldDefinition definition : (List<FieldDefinition>) fields) {
            query.addSelectField(definition);
            if (log.isDebugEnabled()) {
               log.debug("Required field: " + definition);
            }
         }
         for (SortCriteria criteria : (List<SortCriteria>) this.reportState.getSortFields()) {
            boolean ascending = criteria.isAscending();
            FieldDefinition definition = criteria.getField();
            query.addOrderField(definition, ascending);
            if (log.isDebugEnabled()) {
               log.debug("Sort field: " + definition + ", sort ascending: " + ascending);
            }
         }
         for (FieldDefinition definition : (List<FieldDefinition>) this.reportState.getGroupList()) {
            query.addGroupField(definition);
            if (log.isDebugEnabled()) {
               log.debug("Grouping field: " + definition);
            }
         }
         FieldExpression expression = this.buildRangeExpression();
         if (expression != null) {
            // A selection that reduces to the constant FALSE makes the query return no rows.
            if (expression instanceof FieldExpression.Value && ((FieldExpression.Value) expression).getValue() == BooleanValue.FALSE) {
               query.setForceEmpty();
            } else {
               IRangeInfoNode node = this.buildRangeInfo(expression);
               if (node != null) {
                  query.setRangeInfo(node);
               }
               if (log.isDebugEnabled() && node != null) {
                  // Describes the range tree recursively for the debug log.
                  class DebugRangeInfo {
                     public String describe(IRangeInfoNode node) {
                        String description;
                        try {
                           if (node.getNodeType() == RangeNodeType.CASE) {
                              description = "Range Info: it is a field range.  The field is " + node.getField().getName()
                                    + ", the operator is " + node.getOperator().getCode() + ", the value is " + node.getValue()
                                    + ".\n";
                           } else {
                              String nodeDescription = "Range Info: the node type is " + node.getNodeType().getCode() + ".\n";
                              description = nodeDescription + "The child nodes are: . \n";
                              for (IRangeInfoNode child : (Iterable<IRangeInfoNode>) node.getChildren()) {
                                 CrystalAssert.check(child != null);
                                 description = description + this.describe(child);
                              }
                           }
                        } catch (QueryEngineException e) {
                           SavedDataSource.log.error("Failed to fetch range info.", e);
                           description = "Failed to fetch range info.";
                        }
                        return description;
                     }
                  }
                  DebugRangeInfo info = new DebugRangeInfo();
                  log.debug(info.describe(node));
               }
            }
         }
         List links = this.dataInterface.getLinks();
         int linkCount = links.size();
         for (int i = 0; i < linkCount; i++) {
            ILink link = (ILink) links.get(i);
            CrystalAssert.check(link != null);
            query.addLink(link);
            if (log.isDebugEnabled()) {
               log.debug("Link Info: the from field is " + link.getLeftField().getName() + ", the to field is " + link.getRightField()
                     + ", the link operator is " + link.getOperator().getCode() + ", the join type is " + link.getJoinType().getValue());
            }
         }
         if (parameterState != null) {
            int parameterCount = parameterState.getParameterValuesCount();
            for (int i = 0; i < parameterCount; i++) {
               com.jalrolor.reports.reportdefinition.ParameterValues values = (com.jalrolor.reports.reportdefinition.ParameterValues) parameterState.getParameterValues(i);
               CrystalAssert.check(values != null);
               if (values.isRangeValued()) {
                  ParameterFieldDefinition definition = values.getParameterField();
                  CrystalAssert.check(definition != null);
                  if (definition.getParameterType() == ParameterType.DB_TABLE) {
                     CrystalValue value = values.getCombinedValue();
                     query.setParameterValue(definition, value);
                     if (log.isDebugEnabled()) {
                        log.debug("Database parameter value for " + definition + " is "
                              + (value == null ? "Null" : value.toString()));
                     }
                  }
               }
            }
         }
         // Distinct rows are requested only when the report asks for them and the data interface
         // supports it.
         if (this.getReportDefinition().getReportOptions().isSelectDistinctRecords() && this.dataInterface.supportsFeature(DatabaseInfoType.canDoSelectDistinct, true)) {
            if (log.isDebugEnabled()) {
               log.debug("Select distinct records is true");
            }
            query.setRetainRows(true);
         }
         return true;
      } catch (DataInterfaceException e) {
         log.error("Failed to build database query: data interface error", e);
         throw new DataEngineException(e);
      } catch (QueryEngineException e) {
         log.error("Failed to build database query: query engine error", e);
         throw new DataEngineException(e);
      }
   }

   /**
    * Returns null when there are no database fields, a single localized SQLReturnsNoRecords
    * message for an empty query, and otherwise the query's field names.
    */
   @Override
   public String[] getSqlStatements() throws DataInterfaceException {
      try {
         this.reportState.initialize();
         DatabaseQuery query = new DatabaseQuery(this.getDataInterface());
         if (!this.buildDatabaseQuery(this, query)) {
            return null;
         }
         if (query.isEmpty2()) {
            return new String[]{DataEngineResources.loadString(this.getReportDefinition().getLocale(), "SQLReturnsNoRecords")};
         }
         return query.getFieldNames();
      } catch (DataEngineException e) {
         log.error("Failed to build database query: data interface error", e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * Builds the conjunction of record selection, saved-data selection and each group's selection
    * that can be pushed to the database; with server evaluation off it returns null. Constant
    * operands read their stored values and other operands read as null. Only database and SQL
    * expression fields stay as fields.
    */
   private FieldExpression buildRangeExpression() {
      if (log.isDebugEnabled()) {
         log.debug("Building range info");
      }
      FieldExpression expression = null;
      NullReportFormulaContext context = new NullReportFormulaContext(this.getReportDocument()) {
         @Override
         public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
            if (!(field instanceof FieldDefinition)) {
               CrystalAssert.check(false, "The operand field " + field.getFormulaForm() + " is not an instance of FieldDefinition.");
               return null;
            }
            if (field.getFormulaValueType() == FormulaValueType.unknown) {
               CrystalAssert.check(false, "The formula value type of the operand field " + field.getFormulaForm() + " is unknown.");
               return null;
            }
            FieldDefinition definition = (FieldDefinition) field;
            EvaluationType type = SavedDataSource.this.reportState.getEvaluationType(definition);
            try {
               if (type != EvaluationType.CONSTANT) {
                  return null;
               }
               return (FormulaValue) SavedDataSource.this.constantValues.fetchFieldValue(definition);
            } catch (FieldFetchException e) {
               throw new FormulaClientException(e);
            }
         }

         @Override
         public FormulaState getGlobalFormulaState() {
            return SavedDataSource.this.getGlobalFormulaState();
         }
      };
      FieldExpression.Options options = new FieldExpression.Options() {
         @Override
         public boolean accepts(OperandField field) {
            return field instanceof DatabaseFieldDefinition || field instanceof SQLExpressionFieldDefinition;
         }
      };
      if (this.getReportDefinition().getReportOptions().isServerEvaluationEnabled()) {
         FormulaFieldDefinition recordSelection = this.getReportDefinition().getRecordSelectionFormula();
         if (recordSelection != null) {
            expression = FieldExpression.AndExpression.and(expression, recordSelection.getFieldExpression(context, true, options));
         }
         FormulaFieldDefinition savedDataSelection = this.getReportDefinition().getSavedDataSelectionFormula();
         if (savedDataSelection != null) {
            expression = FieldExpression.AndExpression.and(expression, savedDataSelection.getFieldExpression(context, true, options));
         }
         for (int i = 0; i < this.reportState.getGroupCount(); i++) {
            FormulaFieldDefinition groupSelection = this.reportState.getGroupAreaPair(i).getGroupOptions().createGroupSelectionFormula();
            if (groupSelection != null) {
               expression = FieldExpression.AndExpression.and(expression, groupSelection.getFieldExpression(context, true, options));
            }
         }
      }
      return expression;
   }

   /**
    * True only with no valid saved records, no shared root and no previous controller, that is,
    * when the data is about to be read fresh.
    */
   private boolean needsDataDateTimeUpdate() {
      return !this.savedRecordsValid && !this.isSharingRootSavedData() && this.previousController == null;
   }

   @Override
   public boolean isDataDateTimeSet() {
      return !this.needsDataDateTimeUpdate();
   }

   public void addStatusListener(IDataEngineStatusListener listener) {
      this.statusListeners.add(listener);
   }

   public void removeStatusListener(IDataEngineStatusListener listener) {
      this.statusListeners.remove(listener);
   }

   private void notifyStatus(int recordCount, int recordsRead, int totalRecords, boolean usingPreviousController) {
      for (IDataEngineStatusListener listener : (Set<IDataEngineStatusListener>) this.statusListeners) {
         listener.onStatusChanged(recordCount, recordsRead, totalRecords, usingPreviousController);
      }
   }

   /**
    * True when nothing has been notified yet (a value of 0), when the count has fallen below the
    * last one, or when more than 500 records have passed. With a last value of 1000, 1501
    * processed notifies and 1500 does not.
    */
   private boolean shouldNotifyStatus() {
      return this.recordsProcessed < this.lastNotifiedRecord || this.recordsProcessed - this.lastNotifiedRecord > 500 || this.lastNotifiedRecord == 0;
   }

   /**
    * Converts a field expression into a query range node, or returns null when it cannot be
    * expressed. An AND drops children it cannot convert, while OR and NOT fail along with them. A
    * NOT of a field tests the field equal to FALSE, IS NULL tests for null, a comparison takes a
    * field with a value or with another field, and a bare field tests equal to TRUE.
    */
   public IRangeInfoNode buildRangeInfo(FieldExpression expression) throws DataInterfaceException, QueryEngineException {
      // Each unwrapNot call removes one parentheses layer, so two calls handle up to two nested
      // layers: ((a)) becomes a.
      FieldExpression unwrapped = unwrapNot(expression);
      CrystalAssert.check(unwrapped != null);
      FieldExpression current = unwrapNot(unwrapped);
      ISession session = this.dataInterface.getSession();
      CrystalAssert.check(session != null, "Query Engine session should not be null");
      IRangeInfoNode node = session.createRangeInfoNode();
      CrystalAssert.check(node != null);
      FieldExpression.Type type = current.getType();
      // A unary operator over a field becomes a single test; over anything else only NOT is
      // accepted, as a NOT node with one converted child.
      if (current instanceof FieldExpression.UnaryOperator) {
         FieldExpression subexpression = unwrapNot(((FieldExpression.UnaryOperator) current).getSubexpression());
         if (subexpression instanceof FieldExpression.Field) {
            node.setNodeType(RangeNodeType.CASE);
            OperandField field = ((FieldExpression.Field) subexpression).getField();
            if (!(field instanceof FieldDefinition)) {
               return null;
            }
            FieldDefinition definition = (FieldDefinition) field;
            CrystalAssert.check(definition != null);
            node.setField(this.dataInterface.getField(definition));
            if (type == FieldExpression.Type.NOT) {
               node.setOperator(RangeOperator.EQUAL);
               node.setValue(BooleanValue.FALSE);
            } else {
               if (type != FieldExpression.Type.IS_NULL) {
                  return null;
               }
               node.setOperator(RangeOperator.IS_NULL);
               node.setValue(null);
            }
         } else {
            if (type != FieldExpression.Type.NOT) {
               return null;
            }
            node.setNodeType(RangeNodeType.NOT);
            ICollectionBase children = node.getChildren();
            CrystalAssert.check(children != null);
            IRangeInfoNode child = this.buildRangeInfo(subexpression);
            if (child == null) {
               return null;
            }
            children.add(child);
         }
      } else if (current instanceof FieldExpression.BinaryOperator) {
         node.setNodeType(RangeNodeType.CASE);
         FieldExpression.BinaryOperator operator = (FieldExpression.BinaryOperator) current;
         FieldExpression left = unwrapNot(operator.getLeftSubexpression());
         FieldExpression right = unwrapNot(operator.getRightSubexpression());
         if ((!(left instanceof FieldExpression.Field) || !(right instanceof FieldExpression.Value))
               && (!(left instanceof FieldExpression.Field) || !(right instanceof FieldExpression.Field))) {
            return null;
         }
         OperandField field = ((FieldExpression.Field) left).getField();
         if (!(field instanceof FieldDefinition)) {
            return null;
         }
         FieldDefinition definition = (FieldDefinition) field;
         CrystalAssert.check(definition != null);
         IField databaseField = this.dataInterface.getField(definition);
         node.setField(databaseField);
         boolean convertedToDate = databaseField.getValueType() == ValueType.dateTimeType && definition.getValueType() == ValueType.dateType;
         RangeOperator rangeOperator = null;
         // Comparison type codes 3 to 10 map to these operators.
         switch (type.getCode()) {
            case 3:
               rangeOperator = RangeOperator.EQUAL;
               break;
            case 4:
               rangeOperator = RangeOperator.NOT_EQUAL;
               break;
            case 5:
               rangeOperator = RangeOperator.LESS;
               break;
            case 6:
               rangeOperator = RangeOperator.LESS_EQUAL;
               break;
            case 7:
               rangeOperator = RangeOperator.GREATER;
               break;
            case 8:
               rangeOperator = RangeOperator.GREATER_EQUAL;
               break;
            case 9:
               rangeOperator = RangeOperator.LIKE;
               break;
            case 10:
               rangeOperator = RangeOperator.START_WITH;
               break;
            default:
               break;
         }
         node.setOperator(rangeOperator);
         // A field on the right becomes a field value, so the range compares two database fields.
         if (right instanceof FieldExpression.Value) {
            node.setValue(((FieldExpression.Value) right).getValue());
         } else {
            OperandField rightField = ((FieldExpression.Field) right).getField();
            if (!(rightField instanceof FieldDefinition)) {
               return null;
            }
            FieldDefinition rightDefinition = (FieldDefinition) rightField;
            CrystalAssert.check(rightDefinition != null);
            node.setValue(FieldValue.of(this.dataInterface.getField(rightDefinition)));
         }
      } else if (current instanceof FieldExpression.MultiOperator) {
         // AND and OR become nodes with one converted child per subexpression; any other
         // multi-operator type is rejected.
         if (type == FieldExpression.Type.AND) {
            node.setNodeType(RangeNodeType.AND);
         } else {
            if (type != FieldExpression.Type.OR) {
               CrystalAssert.check(false);
               throw new IllegalStateException();
            }
            node.setNodeType(RangeNodeType.OR);
         }
         ICollectionBase children = node.getChildren();
         CrystalAssert.check(children != null);
         FieldExpression.MultiOperator operator = (FieldExpression.MultiOperator) current;
         int subexpressionCount = operator.getNSubexpressions();
         for (int i = 0; i < subexpressionCount; i++) {
            IRangeInfoNode child = this.buildRangeInfo(operator.getSubexpression(i));
            if (child == null) {
               // Dropping a term is only safe for a conjunction.
               if (type != FieldExpression.Type.AND) {
                  return null;
               }
            } else {
               children.add(child);
            }
         }
      } else {
         if (!(current instanceof FieldExpression.Field)) {
            if (current instanceof FieldExpression.Value) {
               return null;
            }
            CrystalAssert.check(false);
            throw new IllegalStateException();
         }
         OperandField field = ((FieldExpression.Field) current).getField();
         if (field == null) {
            CrystalAssert.check(false);
            return null;
         }
         if (!(field instanceof FieldDefinition)) {
            CrystalAssert.check(false);
            return null;
         }
         FieldDefinition definition = (FieldDefinition) field;
         IField databaseField = this.dataInterface.getField(definition);
         if (databaseField == null) {
            CrystalAssert.check(false);
            return null;
         }
         node.setNodeType(RangeNodeType.CASE);
         node.setOperator(RangeOperator.EQUAL);
         node.setField(databaseField);
         node.setValue(BooleanValue.TRUE);
      }
      return node;
   }

   /**
    * Removes one PARENTHESES layer from an expression; any other expression, and null, is returned
    * unchanged.
    */
   private static FieldExpression unwrapNot(FieldExpression expression) {
      if (expression == null) {
         return null;
      }
      if (expression.getType() == FieldExpression.Type.PARENTHESES) {
         expression = ((FieldExpression.UnaryOperator) expression).getSubexpression();
      }
      return expression;
   }

   /**
    * Read view over one record's value list during the first pass. Recurring fields are looked up
    * by their getAllFieldIndexes position, constant fields in constantValues, and on-demand
    * formulas are evaluated against this context; any other field fails. reset swaps the list so
    * that one instance serves every record.
    */
   private class RecurringRecordContext extends AbstractFetchFieldValues implements ReportFormulaContext {
      private AbstractDataSource dataSource;
      private List values;

      private RecurringRecordContext(AbstractDataSource dataSource, List values) {
         this.dataSource = dataSource;
         this.values = values;
      }

      public void reset(AbstractDataSource dataSource, List values) {
         this.dataSource = dataSource;
         this.values = values;
      }

      public CrystalValue fetchFieldValue(FieldDefinition definition) throws FieldFetchException {
         if (definition == null) {
            return null;
         }
         if (this.dataSource.getEvaluationType(definition) == EvaluationType.RECURRING) {
            Integer position = (Integer) SavedDataSource.this.getAllFieldIndexes().get(definition);
            if (position == null) {
               CrystalAssert.check(false, "Could not find the field " + definition.getName() + " in recurring field map");
               return null;
            }
            int index = position;
            if (index >= 0 && index < this.values.size()) {
               CrystalValue value = (CrystalValue) this.values.get(index);
               // A null value is replaced by the type's zero value when definition.allowsNull()
               // returns true.
               if (value == null && definition.allowsNull()) {
                  value = CrystalValue.zeroValueOf(definition.getValueType());
               }
               return value;
            }
            CrystalAssert.check(false, "Could not find value for the field " + definition.getName());
            return null;
         }
         if (definition.getEvaluationType() == EvaluationType.CONSTANT) {
            return SavedDataSource.this.constantValues.fetchFieldValue(definition);
         }
         if (definition instanceof FormulaFieldDefinition) {
            FormulaFieldDefinition formula = (FormulaFieldDefinition) definition;
            if (formula.isOnDemand()) {
               try {
                  CrystalValue value = formula.evaluate(this);
                  if (value == null && definition.allowsNull()) {
                     value = CrystalValue.zeroValueOf(definition.getValueType());
                  }
                  return value;
               } catch (FormulaException e) {
                  throw new FieldFetchException(e);
               }
            }
            CrystalAssert.check(false, "Value of not on-demand formula should already be set");
            return null;
         }
         throw new FieldFetchException(DataEngineResources.getFactory(), "WorkingRecordOnlyContainsRecurringValues");
      }

      /**
       * Data requests are not answered by this context.
       */
      public CrystalValue fetchRequestValue(DataRequest request) {
         CrystalAssert.check(false);
         return null;
      }

      public FormulaState getGlobalFormulaState() {
         return this.dataSource.getGlobalFormulaState();
      }

      public DateTimeValue getDateTime() {
         return this.dataSource.getReportDocument().getPrintDateTime();
      }

      public FormulaValue evaluateOperandField(OperandField field) throws FormulaClientException {
         return null;
      }

      public FormulaValue getOperandValue(OperandField field) throws FormulaClientException {
         return null;
      }

      public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
         if (!(field instanceof FieldDefinition)) {
            CrystalAssert.check(false, "The operand field " + field.getFormulaForm() + " is not an instance of FieldDefinition.");
            return null;
         }
         if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CrystalAssert.check(false, "The formula value type of the operand field " + field.getFormulaForm() + " is unknown.");
            return null;
         }
         try {
            return (FormulaValue) this.fetchFieldValue((FieldDefinition) field);
         } catch (FieldFetchException e) {
            throw new FormulaClientException(e);
         }
      }
   }

   /**
    * Each key's columnIndex names a cross-tab by number. Keys whose cross-tab is not found are
    * skipped, and the rest keep their row index.
    */
   private void convertCrossTabKeys(Collection<ValueGridKey> keys, Collection<IAdvancedDataSource.CrossTabValueGridKey> crossTabKeys) {
      for (ValueGridKey key : keys) {
         CrossTabObject crossTab = this.getReportDefinition().getCrossTabObject((short) key.columnIndex);
         if (crossTab == null) {
            continue;
         }
         crossTabKeys.add(new IAdvancedDataSource.CrossTabValueGridKey(key.rowIndex, crossTab));
      }
   }

   /**
    * Combines the grid keys from the totaller and from the cross-tab cache into one hash set; a
    * missing source counts as empty.
    */
   public Collection<IAdvancedDataSource.CrossTabValueGridKey> getCrossTabValueGridKeys() throws FieldFetchException {
      Collection totallerKeys = null;
      ITotaller totaller = this.getTotaller();
      if (totaller != null) {
         try {
            totallerKeys = totaller.getKeys(this);
         } catch (TotallerException e) {
            throw new FieldFetchException(e);
         }
      }
      if (totallerKeys == null) {
         totallerKeys = Collections.emptySet();
      }
      Collection managerKeys = this.getDataSourceManager().getCrossTabCache().getTotallerValues(this);
      if (managerKeys == null) {
         managerKeys = Collections.emptySet();
      }
      HashSet keys = new HashSet<>();
      this.convertCrossTabKeys(totallerKeys, keys);
      this.convertCrossTabKeys(managerKeys, keys);
      return keys;
   }

   public IGridFieldValues getCrossTabFieldValues(CrossTabObject crossTab, int gridIndex) throws FieldFetchException {
      IGridFieldValues values = this.getTotallerGridValues(crossTab, gridIndex);
      if (values != null) {
         return values;
      }
      return this.getDataSourceManager().getCrossTabCache().getCrossTabFieldValues(this, crossTab, gridIndex);
   }

   /**
    * Only cross-tabs whose shouldSkip is true take their values from the totaller; a null result
    * sends callers on to the cross-tab cache.
    */
   private IGridFieldValues getTotallerGridValues(CrossTabObject crossTab, int gridIndex) throws FieldFetchException {
      IGridFieldValues values = null;
      if (crossTab.shouldSkip()) {
         if (this.getTotaller() == null) {
            return null;
         }
         try {
            values = this.getTotaller().getGridFieldValues(crossTab.getGridIndex(), gridIndex, crossTab);
         } catch (TotallerException e) {
            throw new FieldFetchException(e);
         }
      }
      return values;
   }

   @Override
   protected IGridFieldValues getCrossTabValues(int gridIndex, CrossTabObject crossTab, DataContext context, IDataProcessor processor)
         throws FieldFetchException {
      IGridFieldValues values = this.getTotallerGridValues(crossTab, gridIndex);
      if (values != null) {
         return values;
      }
      CrossTabGridStream crossTabManager = this.getDataSourceManager().getCrossTabCache();
      try {
         return crossTabManager.getOrCreateFieldValues(context, gridIndex, crossTab, processor);
      } catch (DataEngineException e) {
         throw new FieldFetchException(e);
      }
   }

   /**
    * A record passes when every group's options match it, and passes outright when there are no
    * groups.
    */
   boolean passesAllFilters(IFetchFieldValues values) throws FieldFetchException {
      for (int i = 0; i < this.reportState.getGroupCount(); i++) {
         if (!this.reportState.getGroupAreaPair(i).getGroupOptions().matches(values)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Builds a temporary cross-tab totaller on top of the main one, feeds it all grid data from the
    * processor, finishes it and returns the whole grid. Returns null when there is no main
    * totaller.
    */
   @Override
   protected IGridFieldValues getCrossTabValuesBasic(int gridIndex, CrossTabObject crossTab, IDataProcessor processor) throws DataEngineException {
      if (this.getTotaller() == null) {
         return null;
      }
      Object unusedValues = null;
      try {
         IGridDataProcessor gridProcessor = processor.getGridProcessor(crossTab, gridIndex);
         ITotaller totaller = this.getTotaller();
         ITotaller crossTabTotaller = TotallerFactory.createCrossTab(CrossTabTotallerInfo.create(crossTab, this.getReportDefinition(), totaller.getInfo()), totaller);
         while (gridProcessor.hasMoreGridData()) {
            crossTabTotaller.process(gridProcessor);
         }
         crossTabTotaller.finish();
         return crossTabTotaller.getGridFieldValues(-1, -1, null);
      } catch (TotallerException e) {
         throw new DataEngineException(e);
      }
   }

   /**
    * Reads the last stored record when both a controller and a totaller exist, the data is not
    * presorted and the controller has not reached the end of data; an empty controller is skipped.
    */
   @Override
   void prefetchLastValues() throws FieldFetchException {
      if (this.hasController() && !this.presorted && !this.getController().isEndOfData()) {
         IFetchFieldValues values = null;
         int recordCount = this.getController().getTotalRecords();
         if (recordCount != 0) {
            this.fetchValuesAt(values, recordCount - 1);
         }
      }
   }

   /**
    * Resets the controller's data but keeps the controller itself.
    */
   @Override
   void deleteLastController() {
      if (this.controller != null) {
         this.controller.resetData();
      }
   }

   public GlobalFormulaState.Snapshot getFormulaSnapshot() {
      return this.formulaSnapshot;
   }

   void setFormulaSnapshot(final GlobalFormulaState.Snapshot snapshot) {
      this.formulaSnapshot = snapshot;
   }

   /**
    * Computes a deferred formula at a record. It is compiled with record index -1, so only
    * constant fields answer, then evaluated with the group context at recordNumber.
    */
   CrystalValue evaluateRecurringFormulaValue(FormulaFieldDefinition definition, int recordNumber) throws FieldFetchException {
      assert this.isDeferredFormula(definition);
      this.initGroupConditionContext();
      this.groupContext.setRecordIndex(-1);
      FormulaService formulaService = this.getReportDocument().getFormulaService();
      try {
         formulaService.compile(definition, this.groupEvalContext);
      } catch (FormulaException e) {
         throw new FieldFetchException(e);
      }
      this.groupContext.setRecordIndex(recordNumber);
      return this.groupContext.evaluateField(definition, this.groupEvalContext);
   }

   /**
    * Deferred formulas are those the report state marks as evaluated; they are left out of the
    * recurring list and out of the controller.
    */
   boolean isDeferredFormula(FormulaFieldDefinition definition) {
      return this.reportState.isFormulaEvaluated(definition);
   }

   public void setRecordProvider(IRecordProvider recordProvider) {
      this.recordProvider = recordProvider;
   }

   @Override
   boolean hasRecordProvider() {
      return this.recordProvider != null;
   }

   IRecordProvider getRecordProvider() {
      return this.recordProvider;
   }

   /**
    * Copies the fields sorted by their formula form text, which lets provider values be logged in
    * a stable order.
    */
   private static ArrayList sortByFormulaForm(List fields) {
      ArrayList sorted = new ArrayList<>(fields);
      Collections.sort(sorted, new Comparator() {
         public int compare(Object first, Object second) {
            FieldDefinition firstDefinition = (FieldDefinition) first;
            FieldDefinition secondDefinition = (FieldDefinition) second;
            return firstDefinition.getFormulaForm().compareTo(secondDefinition.getFormulaForm());
         }
      });
      return sorted;
   }

   /**
    * Appends the provider's value for each field, in order. With advance, hasRecords is asked
    * first and a false answer ends the records; without it, the current record is read.
    */
   private void readFromProvider(List fields, List values, boolean advance) throws DataEngineException {
      assert this.hasRecordProvider();
      if (log.isDebugEnabled()) {
         log.debug("Reading from external data provider.");
      }
      try {
         if (advance && !this.recordProvider.hasRecords()) {
            this.endOfRecords = true;
            return;
         }
         for (FieldDefinition definition : (List<FieldDefinition>) fields) {
            values.add(this.recordProvider.getFieldValue(definition));
         }
         if (savedDataLog.isDebugEnabled()) {
            ArrayList sorted = sortByFormulaForm(fields);
            int count = sorted.size();
            for (int i = 0; i < count; i++) {
               FieldDefinition definition = (FieldDefinition) sorted.get(i);
               CrystalValue value = this.recordProvider.getFieldValue(definition);
               savedDataLog.debug("Field: " + definition.getFormulaForm() + ", Value:"
                     + (value != null ? value.toString() : "<null>"));
            }
         }
      } catch (FieldFetchException e) {
         throw new DataEngineException(e);
      }
   }

   /**
    * Stores the provider's value for each constant formula. String formulas are sized (length + 1)
    * * 2, so a 3-character string gives 8 and a null value gives 2.
    */
   private void buildConstantFormulasFromProvider() throws DataEngineException {
      assert this.hasRecordProvider();
      List formulas = this.getConstantFormulas();
      if (savedDataLog.isInfoEnabled()) {
         savedDataLog.info(formulas.size() + " Constant Formulas");
      }
      if (formulas.isEmpty()) {
         if (log.isInfoEnabled()) {
            log.info("No constant formulas");
         }
         return;
      }
      if (log.isInfoEnabled()) {
         log.info("Building constant formulas from external record provider");
      }
      try {
         for (FormulaFieldDefinition definition : (List<FormulaFieldDefinition>) formulas) {
            CrystalValue value = this.recordProvider.getFieldValue(definition);
            this.constantValues.storeFieldValue(definition, value);
            if (savedDataLog.isDebugEnabled()) {
               savedDataLog.debug("Field: " + definition.getFormulaForm() + ", Value:"
                     + (value != null ? value.toString() : "<null>"));
            }
            if (definition.getValueType() == ValueType.stringType) {
               definition.setSize(value != null ? (((StringValue) value).getLength() + 1) * 2 : 2);
            }
         }
      } catch (FieldFetchException e) {
         throw new DataEngineException(e);
      }
   }

   /**
    * Copies the data time, time zone and presorting from the provider info and hands the info to
    * the controller. It then reads all records, attaches the provider to the controller and builds
    * the totaller from the provider's nodes, in that order.
    */
   private void loadProviderMetaInfo() throws DataEngineException {
      assert this.hasRecordProvider();
      IRecordProvider.RecordProviderInfo info = this.recordProvider.getRecordProviderInfo();
      if (savedDataLog.isInfoEnabled()) {
         String summary = "SavedData MetaInfo, RecordSorted: " + info.hasDetail + ", RecordFiltered: " + info.flag
               + ", DataDateTime: " + info.dateValue + ", DataTimeZone: " + info.text + ", VariableSizedBatches: "
               + info.hasNew + ", NumOfBatches: " + (info.batches != null ? info.batches.size() : 0);
         savedDataLog.info(summary);
         if (savedDataLog.isDebugEnabled()) {
            int batchCount = info.batches != null ? info.batches.size() : 0;
            for (int i = 0; i < batchCount; i++) {
               IRecordProvider.BatchInfo batch = info.batches.get(i);
               String prefix = "Batch " + i + ", nRecords: " + batch.count + ", startingAbsoluteRecordNumber: "
                     + batch.start + ", sortOrder: ";
               String description;
               if (batch.indexes != null) {
                  String sortOrder = prefix + "[";
                  for (int j = 0; j < batch.indexes.length; j++) {
                     if (j != 0) {
                        sortOrder = sortOrder + ",";
                     }
                     sortOrder = sortOrder + batch.indexes[j];
                  }
                  description = sortOrder + "]";
               } else {
                  description = prefix + "null";
               }
               savedDataLog.debug(description);
            }
         }
      }
      this.dataDateTime = info.dateValue;
      this.dataTimeZone = info.text;
      this.presorted = info.hasDetail;
      this.controller.setRecordProviderInfo(info);
      this.readProviderRecords();
      this.setProviderOnController();
      this.loadProviderTotaller();
   }

   private void setProviderOnController() throws DataEngineException {
      assert this.recordProvider != null;
      try {
         this.controller.setRecordProvider(this.recordProvider);
      } catch (SavedDataException e) {
         throw new DataEngineException(e);
      }
   }

   /**
    * Pairs a record's position in the read order (recordNumber) with the physical record number
    * read for it (sortKey).
    */
   private static class OffsetEntry {
      public final int recordNumber;
      public final int sortKey;

      public OffsetEntry(int recordNumber, int sortKey) {
         this.recordNumber = recordNumber;
         this.sortKey = sortKey;
      }
   }

   /**
    * Copies every provider record into the controller; the first field is always the physical
    * record number. Unless the provider delivers them inline, memo and blob fields are split off
    * and read in a second pass ordered by physical record number.
    */
   private void readProviderRecords() throws DataEngineException {
      List databaseFields = new ArrayList<>();
      databaseFields.add(SpecialDatabaseFieldDefinition.physicalRecordNumber);
      databaseFields.addAll(this.getDatabaseFields());
      List memoFields = new ArrayList<>();
      IRecordProvider.RecordProviderInfo info = this.recordProvider.getRecordProviderInfo();
      // Memo and blob fields are read in a separate pass unless the provider delivers them inline.
      if (!info.enabled) {
         ListIterator iterator = databaseFields.listIterator();
         while (iterator.hasNext()) {
            FieldDefinition definition = (FieldDefinition) iterator.next();
            if (!definition.getResultValueType().isMemo() && !definition.getResultValueType().isBlob()) {
               continue;
            }
            iterator.remove();
            memoFields.add(definition);
         }
      }
      int memoFieldCount = memoFields.size();
      List recurringFormulas = this.getRecurringFormulas();
      List formulaValues = new ArrayList<>(recurringFormulas.size());
      List allFields = new ArrayList<>(databaseFields.size() + recurringFormulas.size());
      allFields.addAll(databaseFields);
      allFields.addAll(recurringFormulas);
      List values = new ArrayList<>(allFields.size());
      List entries = new ArrayList<>();
      int entryIndex = 0;
      boolean append = false;
      boolean newRecord = true;
      do {
         values.clear();
         if (savedDataLog.isDebugEnabled()) {
            savedDataLog.debug(databaseFields.size() + " Database Fields, Record Number: " + this.controller.getTotalRecords());
         }
         this.readFromProvider(databaseFields, values, true);
         if (this.endOfRecords) {
            break;
         }
         if (!info.enabled && memoFieldCount > 0) {
            // The physical record number is the first value because it was put first in
            // databaseFields.
            int recordNumber = ((NumberValue) values.get(0)).getInt();
            entries.add(new OffsetEntry(entryIndex++, recordNumber));
         }
         if (!this.formulasValid) {
            formulaValues.clear();
            if (savedDataLog.isDebugEnabled()) {
               savedDataLog.debug(recurringFormulas.size() + " Recurring Formulas, Record Number: " + this.controller.getTotalRecords());
            }
            this.readFromProvider(recurringFormulas, formulaValues, false);
            values.addAll(formulaValues);
         }
         try {
            this.controller.applyGroups(allFields, values, append, newRecord);
         } catch (SavedDataException e) {
            log.error("Failed to regenerate saved records: failed to add record to controller.", e);
            throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateRecords", e);
         }
         if (this.shouldNotifyStatus()) {
            this.notifyStatus(this.controller.getTotalRecords(), this.totalRecordsRead, this.databaseRecordCount, this.previousController != null);
            this.lastNotifiedRecord = this.recordsProcessed;
         }
      } while (!this.haltProcessing && !this.endOfRecords);
      // After sorting by physical record number, the provider is positioned at each record's read
      // position. Reads with physical numbers 7, 3 and 5 at positions 0, 1 and 2 are visited as 1,
      // 2, 0. Memo values are added with newRecord false.
      if (memoFieldCount > 0) {
         Collections.sort(entries, new Comparator() {
            public int compare(OffsetEntry first, OffsetEntry second) {
               return first.sortKey - second.sortKey;
            }

            public int compare(Object first, Object second) {
               return this.compare((OffsetEntry) first, (OffsetEntry) second);
            }
         });
         List memoValues = new ArrayList<>(memoFieldCount);
         boolean advance = false;
         boolean memoNewRecord = false;
         int entryCount = entries.size();
         for (int i = 0; i < entryCount; i++) {
            memoValues.clear();
            if (savedDataLog.isDebugEnabled()) {
               savedDataLog.debug(memoFieldCount + " Memo or Blob Fields, Record Number: " + i);
            }
            this.recordProvider.setRecordIndex(((OffsetEntry) entries.get(i)).recordNumber);
            this.readFromProvider(memoFields, memoValues, advance);
            try {
               this.controller.applyGroups(memoFields, memoValues, append, memoNewRecord);
            } catch (SavedDataException e) {
               log.error("Failed to regenerate memo records: failed to add record to controller.", e);
               throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateRecords", e);
            }
            if (this.shouldNotifyStatus()) {
               this.notifyStatus(i, i, entryCount, this.previousController != null);
               this.lastNotifiedRecord = this.recordsProcessed;
            }
         }
         entries.clear();
      }
   }

   /**
    * Builds the totaller from the provider's node and value grid providers. With no records the
    * current totaller is kept, and a missing node provider fails.
    */
   private void loadProviderTotaller() throws DataEngineException {
      if (this.controller.getTotalRecords() == 0) {
         return;
      }
      IRecordProvider.ITotallerNodeProvider nodeProvider = this.recordProvider.getTotallerNodeProvider();
      if (nodeProvider == null) {
         log.error("Failed to regenerate saved records: failed to get totaller node provider. ");
         throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateTotaller");
      }
      IRecordProvider.IValueGridProvider gridProvider = this.recordProvider.getValueGridProvider();
      SavedDataSource dataSource = this;
      try {
         this.totaller = TotallerFactory.build(this.reportState.getTotallerInfo(), dataSource, this.getDataSourceManager().getTempFileManager(), nodeProvider, gridProvider);
      } catch (TotallerException e) {
         log.error("Failed to regenerate saved records: failed to convert totaller.", e);
         throw new DataEngineException(DataEngineResources.getFactory(), "FailedToRegenerateTotaller", e);
      }
   }
}
