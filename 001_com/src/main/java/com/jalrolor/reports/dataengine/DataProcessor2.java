/*
 * Walks a report's sections in print order over one data source, holding the current section and
 * page in a DataPosition and the current record, groups, totals and formula variables in a
 * DataContext. moveFirst and moveNext run advanceToNextSection, advanceSection, advanceOnce and
 * advancePageSection, which pick the next section, read records at group and detail boundaries,
 * insert page areas at recorded breaks and skip hidden sections. Print state is saved periodically
 * as SummaryState checkpoints, so seekTo and seekGroup restore a checkpoint and step forward.
 * Subreports get their own processors, cached per section instance, whose final formula snapshot
 * is copied back when they share variables.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.AreaCode;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.BoxObject;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.LineObject;
import com.jalrolor.reports.reportdefinition.NumericFieldProperties;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SectionCode;
import com.jalrolor.reports.reportdefinition.SectionProperties;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.SubreportObject;
import com.jalrolor.reports.reportdefinition.TextObject;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataProcessor2 extends AbstractFetchFieldValues implements IDataProcessor, ReportFormulaContext {
   private static final int pageCacheLimit = 10;
   /**
    * Resolved from the engine context unless the constructor is given an existing source;
    * construction fails with a DataEngineException when neither yields one, so it is non-null
    * afterwards.
    */
   private final AbstractDataSource dataSource;
   /**
    * Engine context this processor was built from; subreport and view contexts are derived or
    * registered from it, and shared subreports reuse it as their own.
    */
   private final DataEngineContext dataSourceState;
   protected final IReportDefinition reportDefinition;
   /**
    * Formula-variable snapshot the processor starts from; buildPrintState puts it into the first
    * checkpoint, and createSubreportProcessor reuses a cached processor's value when rebuilding a
    * non-shared subreport.
    */
   private final GlobalFormulaState.Snapshot initialSnapshot;
   /**
    * Snapshot of shared variables taken once by finishProcessing; a parent reads it through
    * getFinalSnapshot after runToEnd.
    */
   private GlobalFormulaState.Snapshot savedSnapshot;
   /**
    * Current section instance plus page number. Change it through setDataPosition, which drops
    * currentSectionInfo when the section code changes.
    */
   protected DataPosition dataPosition;
   /**
    * Replaced by a new DataContext on every applyPrintState, so references to an older context
    * must not be kept across a rollback.
    */
   protected DataContext dataContext;
   /**
    * Field values fetched at the current position, including null results; emptied by clearCaches
    * on every step and rollback.
    */
   private Map valueCache;
   /**
    * Results of area-level suppress formulas computed by isReadComplete; fetchFieldValue also
    * reads from it. Emptied when the processor leaves an area in advancePageSection or rolls back
    * into another area, so the sections of one area instance share a result.
    */
   private Map booleanCache;
   /**
    * SummaryState checkpoints ordered by position; its first entry is the state before any record,
    * made by cachePrintStateInitial. Later entries are added by updatePrintStateCache and dropped
    * by applyPageBreak and finishProcessing.
    */
   private final CheckpointMap printStateCache;
   /**
    * Number of group levels, from the definition or copied initial info; group numbers run from 0
    * to groupDepth - 1, and detail sits at level groupDepth + 1 in SectionInfo.pageLevel.
    */
   protected int groupDepth;
   /**
    * How many times the detail area is repeated per record (its detail style); asserted above
    * zero.
    */
   private int detailAreaCount;
   /**
    * Group level handed to the data context on advance and restore. A group header whose group
    * number + 1 equals it jumps straight to its footer instead of descending, so deeper levels are
    * not walked.
    */
   protected int sectionCacheDepth;
   /**
    * Set when an in-use print-time formula uses the TotalPageCount or PageNofM field.
    */
   private boolean hasPageFormulas;
   /**
    * Set when such a formula also changes variables; finishProcessing then replays the report once
    * the total page count is known.
    */
   private boolean hasSharedFormulas;
   /**
    * True when the report has a total page count; enables the pageCountTracker bookkeeping in
    * finishPageBreak and applyPrintState.
    */
   private boolean trackPageCounts;
   /**
    * Parameter count of the data source; sections above this level print only with
    * show-all-headers, and drill-down visibility is judged at this level.
    */
   private final int reportLevels;
   /**
    * SectionInfo for each SectionCode of the definition; the same map may be shared with
    * processors built from the same initial info.
    */
   protected Map sectionInfos;
   /**
    * Summary nodes from the data source manager; they seed the first checkpoint and every
    * RunningTotalState built on restore.
    */
   private List totallerNodes;
   private DataProcessorOptions options;
   /**
    * From the definition: with no records, moveFirst ends processing at once.
    */
   private boolean suppressPrintingIfNoRecordsSelected;
   /**
    * Set when a page area holds variable-changing formulas or variable-sharing subreports (see
    * initPageFlags); suppressed headers imply suppressed footers.
    */
   private boolean suppressesPageFooters;
   private boolean suppressesPageHeaders;
   /**
    * True only for the root document, so subreport processors never build page areas.
    */
   private final boolean pagingEnabled;
   /**
    * Print-state saving as requested, but only where paging is enabled.
    */
   private final boolean savesPrintState;
   /**
    * True while the processor shows a page area it inserted itself (after the report header, at
    * the report footer or via advanceToEnd) rather than one from a recorded page break.
    */
   private boolean inForcedPageArea;
   /**
    * Set after the report header when page headers do not depend on variables; the page area is
    * then inserted when the next printed section or the page footer is reached.
    */
   private boolean waitingForHeader;
   /**
    * Makes the next advancePageSection call go to advanceToEnd.
    */
   private boolean needsNewSection;
   /**
    * Where processing resumes once an inserted or break page area is left; reset to firstPosition
    * after use.
    */
   private DataPosition pendingPosition;
   /**
    * Set when a section asks for a new page but is not printed; reported by hasPendingData and
    * stored in checkpoints.
    */
   private boolean atSectionEnd;
   /**
    * Set when a forced page header is not printed; consulted when deciding whether the pending
    * break's page footer is shown.
    */
   private boolean printedPageFooter;
   private final boolean isSubreportContext;
   /**
    * Printed sections between checkpoints; ten times this many unprinted sections also trigger a
    * checkpoint.
    */
   private int printStateCacheInterval;
   /**
    * Printed sections since the last checkpoint; restarts when stepping replays positions at or
    * before the last checkpoint.
    */
   private int sectionsOnPage;
   /**
    * Unprinted sections since the last checkpoint or printed section.
    */
   private int sectionsWithoutMove;
   /**
    * Break whose footer-to-header transition is in progress; null between breaks.
    */
   private DataPositionRange pendingPageBreak;
   /**
    * Next break whose start position has not been reached; obtained through getPageBreak.
    */
   private DataPositionRange nextPageBreak;
   /**
    * Page breaks in order; entry n - 1 is the break that starts page n, and entry 0 is the start
    * of page 1 added by initializeFresh. May be shared by reference with TotalPageCountCacheInfo.
    */
   private List pageBreaks;
   /**
    * Displayed page number; goes back to 1 after a section with reset-page-number-after.
    */
   private int pageNumber;
   /**
    * Absolute page count, not reset by reset-page-number, used as the key into pageCountTracker.
    */
   private int pageCounter;
   private boolean resetPageNumber;
   /**
    * Run lengths for total-page-count fields; replaced by a cached tracker when page-count info is
    * passed in.
    */
   private PageCountTracker pageCountTracker;
   /**
    * True while group headers are being repeated at the top of a new page; advancePageSection then
    * walks those headers through areaHasPageDependency2.
    */
   private boolean pageCountCacheFlag;
   private boolean inGroupArea;
   /**
    * Innermost group whose headers are repeated on the new page, and how many of its header
    * sections repeat; both are 0 outside a repeat.
    */
   private int lastSectionIndex;
   private int lastSectionCount;
   /**
    * True between leaving a page footer and finishing the page break.
    */
   private boolean inPageFooter;
   /**
    * Set after a break that isSameSection reports as inside one section; while set, that section's
    * formulas are not evaluated again and shared subreports are not run.
    */
   private boolean inPageHeader;
   /**
    * Shared subreport processors for the current section, indexed like SectionInfo.subreports;
    * discarded by setSubreportCount(0) whenever the processor steps.
    */
   private DataProcessor2[] subreportProcessors;
   /**
    * Initial info keyed by subreport object or grid key; created by getInitialInfo, which must run
    * before cacheInitialInfo.
    */
   private Map initialInfoCache;
   private GridDataProcessorCache gridProcessorFactory;
   /**
    * Set by finishProcessing once the end of the data is reached.
    */
   private boolean reachedEnd;
   /**
    * Per-position caches emptied by clearCaches.
    */
   private GroupPath groupPathCache;
   private String currentGroupName;
   private String groupNameValue;
   /**
    * Whether the current section prints, as decided by shouldPrintSection; lets rollbackTo skip
    * work when already at the target.
    */
   private boolean pageStateChanged;
   /**
    * Cleared when a detail area ends and set again on entering detail from the innermost group
    * header or leaving a page header; while false, suppress-if-duplicate takes effect.
    */
   private boolean visibleOnPage;
   /**
    * Processors of shared subreports per subreport object, most recently used first, at most ten
    * each, each tagged with the section instance it was made for.
    */
   private final Map subreportCache;
   private static final int pageCacheLimit2Const = 10;
   /**
    * Page-break list and tracker per subreport object and section instance, so a rebuilt subreport
    * processor keeps its pages.
    */
   private final Map pageCountCache;
   private SectionInfo currentSectionInfo;
   private static final String childIndexName = "ChildIndex";
   private static final String recordNumberName = "RecordNumber";
   /**
    * Set once a page area has been entered or a break has evaluated formulas; the next step to a
    * non-page section then clears it without evaluating formulas.
    */
   private boolean pendingCacheReset;
   protected static Logger logger = Logger.getLogger("com.jalrolor.reports.dataengine.dataprocessor");
   private static final boolean debugFlag = false;
   /**
    * Set for processors that save output (createRootProcessor); adds grid objects and all
    * non-on-demand subreports to the work done at each section.
    */
   private boolean pagingMode;

   /**
    * Builds a processor with isReportIndex false.
    */
   public static IDataProcessor createProcessor(ViewContext context, IReportDefinition definition, boolean usePrintStateSaving, boolean asActiveUser) throws DataEngineException {
      return createProcessorWithOptions(context, definition, usePrintStateSaving, asActiveUser, false);
   }

   /**
    * Obtains the document's engine context, narrows it with the view's group path and alert when
    * either is present, and registers it, using whatever context register returns. Parameter
    * changes are applied and data-source changes checked before the processor is built, so it
    * reads current data. asActiveUser becomes the print-state-saving flag, while
    * usePrintStateSaving goes into the options.
    */
   public static IDataProcessor createProcessorWithOptions(ViewContext context, IReportDefinition definition, boolean usePrintStateSaving, boolean asActiveUser, boolean isReportIndex) throws DataEngineException {
      DataProcessorOptions options = new DataProcessorOptions(usePrintStateSaving, isReportIndex);
      DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl)definition.getReportDocument().getDataSourceManager();
      DocumentSessionRegistry viewStates = dataSourceManager.getViewStates();
      DataEngineContext requestedContext = viewStates.getOrCreate(definition.getReportDocument(), true, true);
      // An empty group path without an alert keeps the document-level context.
      if (context != null && (context.getGroupPath().getLength() > 0 || context.getAlert() != null)) {
         requestedContext = DataEngineContext.derive(requestedContext, context.getGroupPath(), context.getAlert());
      }

      DataEngineContext resolvedContext = viewStates.register(requestedContext);
      ReportParameters parameters = resolvedContext.getState();
      if (parameters != null && dataSourceManager.hasParameterChanges(parameters)) {
         if (logger.isInfoEnabled()) {
            logger.info("Report parameters is changed");
         }

         dataSourceManager.handleParameterChanges(resolvedContext);
      }

      dataSourceManager.checkDataSourceChanges(resolvedContext.resolveDataSource());
      return new DataProcessor2(resolvedContext, asActiveUser, true, (GlobalFormulaState.Snapshot)null, options);
   }

   /**
    * Top-level processors start without page-count info, initial info or an existing data source.
    */
   private DataProcessor2(DataEngineContext engineContext, boolean printStateSaving, boolean subreportContext, GlobalFormulaState.Snapshot initialSnapshot, DataProcessorOptions processorOptions) throws DataEngineException {
      this(engineContext, printStateSaving, subreportContext, initialSnapshot, (TotalPageCountCacheInfo)null, (DataProcessorInitialInfo)null, (AbstractDataSource)null, processorOptions);
   }

   protected DataProcessor2(DataEngineContext engineContext, boolean printStateSaving, boolean subreportContext, GlobalFormulaState.Snapshot initialSnapshot, TotalPageCountCacheInfo pageCountInfo, DataProcessorInitialInfo optionalInitialInfo, AbstractDataSource existingDataSource, DataProcessorOptions processorOptions) throws DataEngineException {
      this(engineContext, printStateSaving, subreportContext, initialSnapshot, pageCountInfo, optionalInitialInfo, existingDataSource, false, processorOptions);
   }

   /**
    * Fields are reset first because the init helpers below read them. initializeFromInfo runs
    * before any checkpoint is made, since cachePrintStateInitial needs totallerNodes and
    * applyPrintState uses groupDepth and sectionCacheDepth; applyPageCountInfo runs before
    * initializeFresh, which requires an empty break list.
    */
   private DataProcessor2(DataEngineContext engineContext, boolean usePrintStateSaving, boolean subreportContext, GlobalFormulaState.Snapshot initialSnapshot, TotalPageCountCacheInfo pageCountInfo, DataProcessorInitialInfo optionalInitialInfo, AbstractDataSource existingDataSource, boolean forSaving, DataProcessorOptions processorOptions) throws DataEngineException {
      this.dataPosition = DataPosition.firstPosition;
      this.dataContext = null;
      this.valueCache = new HashMap();
      this.booleanCache = new HashMap();
      this.printStateCache = new CheckpointMap();
      this.groupDepth = 0;
      this.detailAreaCount = 1;
      this.sectionCacheDepth = 0;
      this.hasPageFormulas = false;
      this.hasSharedFormulas = false;
      this.trackPageCounts = false;
      this.sectionInfos = new HashMap();
      this.totallerNodes = null;
      this.suppressPrintingIfNoRecordsSelected = false;
      this.suppressesPageFooters = false;
      this.suppressesPageHeaders = false;
      this.inForcedPageArea = false;
      this.waitingForHeader = false;
      this.needsNewSection = false;
      this.pendingPosition = DataPosition.firstPosition;
      this.atSectionEnd = false;
      this.printedPageFooter = false;
      this.printStateCacheInterval = 10;
      this.sectionsOnPage = 0;
      this.sectionsWithoutMove = 0;
      this.pendingPageBreak = null;
      this.nextPageBreak = null;
      this.pageBreaks = new ArrayList();
      this.pageNumber = 1;
      this.pageCounter = 1;
      this.resetPageNumber = false;
      this.pageCountTracker = new PageCountTracker();
      this.pageCountCacheFlag = false;
      this.inGroupArea = false;
      this.lastSectionIndex = 0;
      this.lastSectionCount = 0;
      this.inPageFooter = false;
      this.inPageHeader = false;
      this.subreportProcessors = new DataProcessor2[0];
      this.gridProcessorFactory = null;
      this.reachedEnd = false;
      this.groupPathCache = null;
      this.currentGroupName = null;
      this.groupNameValue = null;
      this.pageStateChanged = false;
      this.visibleOnPage = true;
      this.subreportCache = new HashMap();
      this.pageCountCache = new HashMap();
      this.currentSectionInfo = null;
      this.pendingCacheReset = false;
      this.pagingMode = false;
      // A null engine context fails at once; everything else is derived from it.
      if (engineContext == null) {
         throw new NullPointerException();
      } else {
         if (existingDataSource == null) {
            this.dataSource = engineContext.resolveDataSource();
            if (this.dataSource == null) {
               throw new DataEngineException(DataEngineResources.getFactory(), "FailedToCreateDataSource");
            }
         } else {
            this.dataSource = existingDataSource;
         }

         // A saving processor must keep paging enabled.
         CrystalAssert.assertTrue(forSaving ? !processorOptions.ignorePaging : true, "If forSaving is true, ignorePaging MUST be false");
         this.dataSourceState = engineContext;
         this.initialSnapshot = initialSnapshot;
         this.reportDefinition = this.dataSource.getReportDefinition();
         this.isSubreportContext = subreportContext;
         // Only the root document paginates; subreports run with paging disabled.
         this.pagingEnabled = this.reportDefinition.getReportDocument().isRoot();
         this.savesPrintState = usePrintStateSaving && this.pagingEnabled;
         this.reportLevels = this.dataSource.getParameterCount();
         this.pagingMode = forSaving;
         this.options = processorOptions;
         this.applyPageCountInfo(pageCountInfo);
         this.initializeFromInfo(optionalInitialInfo);
         // With cached page-count info the break list already exists, so only the initial state is
         // rebuilt; otherwise the first break is added as well.
         if (pageCountInfo != null) {
            this.restoreFromPageCount();
         } else {
            this.initializeFresh();
         }

      }
   }

   public DataProcessorOptions getOptions() {
      return this.options;
   }

   /**
    * Takes the tracker and break list by reference, so the processor and the cache see the same
    * objects and breaks added later reach both.
    */
   protected void applyPageCountInfo(TotalPageCountCacheInfo pageCountInfo) {
      if (pageCountInfo != null) {
         this.pageCountTracker = pageCountInfo.pageCounter;
         this.pageBreaks = pageCountInfo.pageBreaks;
      }

   }

   /**
    * Rebuilds the first checkpoint but restores the position held before, instead of the empty
    * position cachePrintStateInitial leaves; no break is added because the cached list already
    * holds them.
    */
   private void restoreFromPageCount() throws DataEngineException {
      CrystalAssert.assertTrue(!this.options.ignorePaging);
      DataPosition originalDataPosition = this.getDataPosition();
      this.cachePrintStateInitial();
      CrystalAssert.assertTrue(this.printStateCache.hasFirst());
      SummaryState initialState = this.printStateCache.getFirst();
      this.setDataPosition(originalDataPosition);
      this.applyPrintState(initialState);
   }

   /**
    * Makes the first checkpoint at the empty position, builds the data context from it and records
    * page 1's start at the minimum section instance, so getPageBreak(1) is page 1 and
    * getPageBreak(2) the first real break.
    */
   private void initializeFresh() throws DataEngineException {
      this.cachePrintStateInitial();
      CrystalAssert.assertTrue(this.printStateCache.hasFirst());
      this.applyPrintState(this.printStateCache.getFirst());
      PageBreakPosition position = new PageBreakPosition(SectionInstance.MIN_INSTANCE, SectionInstance.MIN_INSTANCE);
      DataPositionRange initialBreak = new DataPositionRange(position, 1);
      CrystalAssert.assertTrue(this.pageBreaks.isEmpty());
      this.pageBreaks.add(initialBreak);
   }

   /**
    * Copies settings from initial info cached for the same subreport or grid key, or computes them
    * from the definition. initSectionDepth comes after initSectionInfos and groupDepth because it
    * scans the section infos and compares with groupDepth.
    */
   private void initializeFromInfo(DataProcessorInitialInfo initInfo) throws DataEngineException {
      this.initSectionInfos(initInfo);
      if (initInfo != null) {
         this.groupDepth = initInfo.groupDepth;
         this.suppressPrintingIfNoRecordsSelected = initInfo.suppressPrintingIfNoRecordsSelected;
         this.detailAreaCount = initInfo.detailAreaCount;
      } else {
         this.groupDepth = this.reportDefinition.getGroupCount();
         this.suppressPrintingIfNoRecordsSelected = this.reportDefinition.isSuppressPrintingIfNoRecords();
         AreaPair.DetailArea detailArea = this.reportDefinition.getDetailArea();
         // A missing detail area counts as one repetition.
         this.detailAreaCount = detailArea == null ? 1 : detailArea.getDetailStyle();
         CrystalAssert.assertTrue(this.detailAreaCount > 0);
      }

      this.initPageFlags(initInfo);
      this.initFormulaFlags(initInfo);
      this.initSectionDepth(initInfo);
      this.initTotallers(initInfo);
   }

   /**
    * Returns the data context's no-data flag; true means there are no records, which is how
    * hasObjectData, seekGroup and advanceOnce use it.
    */
   public boolean isDataLoaded() {
      return this.dataContext.isNoData();
   }

   @Override
   public String toString() {
      return "DataProcessor (dataPosition:  " + this.dataPosition + ")";
   }

   public boolean isVisibleOnPage() throws DataEngineException {
      return this.visibleOnPage;
   }

   /**
    * True when the data context reports hasSameValue for the field, which isSuppressedByFields
    * uses for suppress-if-duplicate.
    */
   public boolean hasField(FieldDefinition fd) throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else {
         return this.dataContext.hasSameValue(fd);
      }
   }

   /**
    * Passing force makes advanceOnce restart from the first checkpoint. inGroupArea, set once a
    * page header has printed, is cleared first.
    */
   public boolean moveFirst() throws DataEngineException {
      this.inGroupArea = false;
      return this.advanceToNextSection(true);
   }

   /**
    * When stepping fails after the position moved, the processor seeks back, so a false result
    * leaves the position unchanged.
    */
   public boolean moveNext() throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else {
         DataPosition savedDP = this.dataPosition;
         boolean valid = this.advanceToNextSection(false);
         if (!valid && !this.dataPosition.equals(savedDP)) {
            this.seekTo(savedDP);
         }

         return valid;
      }
   }

   public DataPosition getDataPosition() {
      return this.dataPosition;
   }

   /**
    * Returns true on every path. Nothing is done when already at s and the section's print
    * decision is known. Otherwise caches are cleared and the checkpoint findCheckpointBefore picks
    * is restored, unless the current position lies between that checkpoint and s or equals it.
    * Example: checkpoint at record 10, current 15, target 18: no restore, seekTo steps forward;
    * target 12 instead: record 10 is restored.
    */
   private boolean rollbackTo(DataPosition s) throws DataEngineException {
      boolean equalsNext = this.pageStateChanged || !this.options.evaluateVisibility;
      if (s.equals(this.dataPosition) && equalsNext) {
         return true;
      } else {
         this.clearCaches();
         // The boolean cache holds area results, so it survives only a rollback within the same
         // area.
         if (!s.getSectionCode().getAreaCode().equals(this.dataPosition.getSectionCode().getAreaCode())) {
            this.clearBooleanCache();
         }

         SummaryState initialState = this.printStateCache.findCheckpointBefore(s);
         // pastTarget means stepping forward from here is cheaper than restoring.
         boolean pastTarget = this.dataPosition.isValid() && this.dataPosition.compareTo(s) < 0 && initialState.getPosition().compareTo(this.dataPosition) < 0;
         if (!pastTarget && !this.dataPosition.equals(initialState.getPosition())) {
            this.applyPrintState(initialState, true);
            if (logger.isDebugEnabled()) {
               logger.debug("### Rolling back to position: " + initialState.getPosition().toString());
            }
         }

         return true;
      }
   }

   /**
    * Rolls back, then steps with moveNext until the position is at or after target. Returns false
    * when data runs out first; the position may pass target when target is not a reachable
    * section.
    */
   public boolean seekTo(DataPosition target) throws DataEngineException {
      this.rollbackTo(target);

      while(this.dataPosition.compareTo(target) < 0) {
         if (!this.moveNext()) {
            return false;
         }
      }

      if (logger.isDebugEnabled()) {
         logger.debug("# Target DataPosition: " + target.toString());
         logger.debug("# Achieved DataPosition: " + this.dataPosition.toString());
      }

      return true;
   }

   /**
    * Path of the current position with the detail record appended. Without records every level is
    * 0. In a detail section the appended index is the record number minus the node's first record;
    * example: group starting at record 40 with 5 records, current record 42, appended index 2,
    * asserted to lie within 0 to 4.
    */
   public GroupPath getPreviousGroupPath() throws DataEngineException {
      GroupPath g = this.getGroupPath();
      if (this.isDataLoaded()) {
         int depth = this.currentGroupIndex();
         g = depth == 0 ? GroupPath.EMPTY : new GroupPath(new int[depth]);
         if (this.dataPosition.isDetailArea()) {
            g = g.appendIndex(0);
         }
      } else if (this.dataPosition.isDetailArea()) {
         ITotallerNode node = this.dataSource.getTotallerNode(g);
         if (node != null) {
            CrystalAssert.assertTrue(this.dataPosition.getSectionIndex() == this.dataContext.getRecordNumber());
            int parentIndex = node.getCount(this.dataSource.hasDrillDownParameters());
            int siblingCount = node.getLevel();
            int targetPosition = this.dataPosition.getSectionIndex() - parentIndex;
            CrystalAssert.assertTrue(targetPosition >= 0 && targetPosition < siblingCount);
            g = g.appendIndex(targetPosition);
         }
      }

      return g;
   }

   /**
    * Cached until clearCaches; the depth comes from currentGroupIndex.
    */
   public GroupPath getGroupPath() throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else {
         if (this.groupPathCache == null) {
            int depth = this.currentGroupIndex();
            this.groupPathCache = this.dataContext.getGroupPath(depth);
         }

         return this.groupPathCache;
      }
   }

   public HierarchyLevels getHierarchyLevels() throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else {
         return this.dataContext.getHierarchyLevels();
      }
   }

   /**
    * Path depth for the area kind, so a header of group 0 gives length 1 and a detail section the
    * full group path; kinds other than 2, 3 and 4 are an invalid position.
    */
   private int currentGroupIndex() throws DataEngineException {
      int depth;
      switch(this.dataPosition.getSectionCode().getAreaPairKind().value()) {
      case 2:
         depth = 0;
         break;
      case 3:
         depth = this.dataPosition.getSectionCode().getGroupNumber() + 1;
         break;
      case 4:
         depth = this.groupDepth;
         break;
      default:
         CrystalAssert.assertTrue(false);
         throw new InvalidDataPositionException();
      }

      return depth;
   }

   /**
    * Checks a path against the loaded data. Without records, length may reach groupDepth + 1 and
    * every index must be 0. With records the empty path is valid; otherwise the parent node must
    * exist and the last index must lie in 0 to count - 1, where count is the node's record count
    * at detail level and its child count elsewhere. getIndex is used with positions 1 to
    * getLength().
    */
   private boolean isValidGroupPath(GroupPath groupPath) throws DataEngineException {
      if (groupPath == null) {
         throw new NullPointerException();
      } else {
         CrystalAssert.assertTrue(this.dataContext != null);
         CrystalAssert.assertTrue(this.dataSource != null);
         if (this.isDataLoaded()) {
            if (groupPath.getLength() > this.groupDepth + 1) {
               return false;
            } else {
               for(int i = groupPath.getLength(); i > 0; --i) {
                  if (groupPath.getIndex(i) > 0) {
                     return false;
                  }
               }

               return true;
            }
         } else if (groupPath.equals(GroupPath.EMPTY)) {
            return true;
         } else {
            ITotallerNode node = this.dataSource.getTotallerNode(groupPath.getParent());
            if (node == null) {
               return false;
            } else {
               int maxCount = this.isChildLevel(groupPath) ? node.getLevel() : node.getChildCount();
               int discriminator = groupPath.getIndex(groupPath.getLength());
               return discriminator < 0 || discriminator >= maxCount ? false : true;
            }
         }
      }
   }

   private boolean isChildLevel(GroupPath groupPath) {
      return groupPath.getLength() == this.groupDepth + 1;
   }

   /**
    * Moves to a group's header or footer, or to a detail record. The target record is the parent
    * node's first record plus the child index at detail level, or plus the record count - 1 for a
    * footer; example: parent starting at record 40 with 5 records gives footer target 44. After
    * rolling back it steps until the section instance equals or passes the target. Returns false
    * for an invalid path or when data runs out, otherwise true even without an exact match.
    */
   public boolean seekGroup(GroupPath groupPath, boolean atHeader, int orientationBitmask) throws DataEngineException {
      if (!this.isValidGroupPath(groupPath)) {
         return false;
      } else {
         SectionCode sc = this.sectionCodeFor(groupPath.getLength(), atHeader, orientationBitmask);
         int dsDepth = 0;
         int filterGroupIndex = -1;
         boolean atChildLevel = this.isChildLevel(groupPath);
         if (!this.isDataLoaded()) {
            GroupPath gpParent = atChildLevel ? groupPath.getParent() : groupPath;
            int siblings = 0;
            ITotallerNode node = this.dataSource.getTotallerNode(gpParent);
            if (node != null) {
               CrystalAssert.assertTrue(this.dataPosition.getSectionIndex() == this.dataContext.getRecordNumber());
               dsDepth = node.getCount(true);
               siblings = node.getLevel();
            }

            if (atChildLevel) {
               dsDepth += groupPath.getIndex(this.groupDepth + 1);
            } else if (!atHeader) {
               dsDepth += siblings - 1;
               // Hierarchical group footers also carry the group index, so the right footer among
               // nested ones is matched.
               if (isGroupAreaPair(this.reportDefinition, groupPath.getLength() - 1)) {
                  filterGroupIndex = node.getGroupIndex();
               }
            }
         }

         DataPosition s = new DataPosition(new SectionInstance(dsDepth, sc, 0, filterGroupIndex), 1);
         if (!this.rollbackTo(s)) {
            return false;
         } else {
            // The empty position lies before the report header, so one step is needed before
            // comparing.
            if (this.dataPosition.equals(DataPosition.emptyPosition)) {
               this.moveNext();
            }

            DataPosition stopPosition = null;
            // If the rollback landed on the footer of an outer group, a second target at this
            // record with the wanted section code is kept for when the first one is overshot.
            if (!atHeader && !atChildLevel && this.dataPosition.isGroupFooter() && this.dataPosition.getSectionInstance().getSectionCode().getGroupNumber() + 1 < groupPath.getLength()) {
               stopPosition = new DataPosition(new SectionInstance(this.dataPosition.getSectionIndex(), sc, 0, filterGroupIndex), 1);
            }

            int pathDepth = groupPath.getLength();
            boolean advanced = true;
            boolean found = false;

            while(true) {
               // Page areas are skipped; they belong to no group path.
               if (!this.dataPosition.isPageArea()) {
                  int posCompare = this.dataPosition.getSectionInstance().compareTo(s.getSectionInstance());
                  if (posCompare > 0) {
                     if (stopPosition != null) {
                        if (!this.rollbackTo(stopPosition)) {
                           CrystalAssert.assertTrue(false);
                           return false;
                        }

                        s = stopPosition;
                        stopPosition = null;
                        continue;
                     }

                     break;
                  }

                  if (posCompare == 0) {
                     found = true;
                     break;
                  }

                  // For group and report sections, a match by level, header or footer, group path
                  // and section number also ends the search.
                  if (!atChildLevel && !this.dataPosition.isDetailArea()) {
                     int level = this.dataPosition.isReportArea() ? 0 : this.dataPosition.getSectionInstance().getSectionCode().getGroupNumber() + 1;
                     if (level == pathDepth && (this.dataPosition.isGroupHeader() || this.dataPosition.isReportHeader()) == atHeader && this.getGroupPath().compareTo(groupPath) == 0 && this.dataPosition.getSectionCode().getSectionNumber() == orientationBitmask) {
                        found = true;
                        break;
                     }
                  }
               }

               if (!this.moveNext()) {
                  advanced = false;
                  break;
               }
            }

            if (!found && logger.isInfoEnabled()) {
               logger.info("setGroupPath: didn't find the perfect match");
            }

            return advanced;
         }
      }
   }

   /**
    * Maps a path length to a section code: 0 to the page header or footer, 1 to groupDepth to that
    * group's header or footer, groupDepth + 1 to detail; the orientation mask becomes the section
    * number. Any other length is an invalid position.
    */
   private SectionCode sectionCodeFor(int index, boolean atHeader, int orientationBitmask) throws InvalidDataPositionException {
      SectionCode sc;
      if (index == 0) {
         sc = atHeader ? new SectionCode(AreaCode.pageHeaderCode, orientationBitmask) : new SectionCode(AreaCode.pageFooterCode, orientationBitmask);
      } else if (index <= this.groupDepth) {
         sc = new SectionCode(AreaPairKind.groupAreaPair, index - 1, atHeader, orientationBitmask);
      } else {
         if (index != this.groupDepth + 1) {
            CrystalAssert.assertTrue(false);
            throw new InvalidDataPositionException();
         }

         sc = new SectionCode(AreaPairKind.detailArea, 0, true, orientationBitmask);
      }

      return sc;
   }

   /**
    * Parses two forms into a GroupPath and returns null when a segment does not match the data. A
    * leading slash starts the named form; otherwise the path is dash-separated numbers. Null or
    * empty input, and a lone slash, give the empty path.
    */
   public GroupPath parseGroupPath(String path) {
      boolean byRecordNumber = false;
      GroupPath gp = GroupPath.EMPTY;
      if (path != null && path.length() != 0) {
         if (path.charAt(0) == '/') {
            String rest = path.substring(1);
            if (rest.length() == 0) {
               return GroupPath.EMPTY;
            }

            // drillLevel is the path length at which segments name records instead of groups.
            int drillLevel = this.reportDefinition.getGroupCount();
            int q;

            // Segments are "value", "name[value]" or "*", separated by '/'.
            do {
               // 91 and 47 are the codes of '[' and '/', so q is whichever comes first, or -1 when
               // neither remains.
               int i = rest.indexOf(91);
               int j = rest.indexOf(47);
               if (i < 0) {
                  q = j;
               } else if (j < 0) {
                  q = i;
               } else {
                  q = i < j ? i : j;
               }

               String key;
               if (q >= 0) {
                  if (rest.charAt(q) == '[') {
                     String name = rest.substring(0, q);
                     String value = rest.substring(q + 1);
                     // At record level only RecordNumber or ChildIndex is accepted, ignoring case;
                     // at group level the name must equal the group's condition field name
                     // exactly.
                     if (gp.getLength() == drillLevel) {
                        if (name.equalsIgnoreCase("RecordNumber")) {
                           byRecordNumber = true;
                        } else if (!name.equalsIgnoreCase("ChildIndex")) {
                           return null;
                        }
                     } else if (!name.equals(this.reportDefinition.getGroupAreaPair(gp.getLength()).getGroupOptions().getConditionField().getName())) {
                        return null;
                     }

                     // 93 is ']'; the key is the text between the brackets, and anything after it
                     // up to the next slash is dropped.
                     int rb = value.indexOf(93);
                     CrystalAssert.assertTrue(rb > 0);
                     if (rb <= 0) {
                        return null;
                     }

                     key = value.substring(0, rb);
                     rest = value.substring(rb + 1);
                     q = rest.indexOf(47);
                     if (q >= 0) {
                        rest = rest.substring(q + 1);
                     }
                  } else {
                     key = rest.substring(0, q);
                     rest = rest.substring(q + 1);
                  }
               } else {
                  key = rest;
               }

               // An empty segment, as in a double slash, rejects the path.
               if (key.length() == 0) {
                  return null;
               }

               int index = 0;
               // A '*' segment means index 0 at any level.
               if (key.charAt(0) != '*') {
                  index = -1;
                  if (gp.getLength() == drillLevel) {
                     try {
                        index = Integer.parseInt(key);
                     } catch (NumberFormatException e) {
                        return null;
                     }
                     // RecordNumber is a 1-based record number turned into an index within the
                     // group; example: a node reporting 40 and RecordNumber[43] give 43 - 1 - 40 =
                     // 2.
                     if (byRecordNumber) {
                        ITotallerNode recordNode = this.dataSource.getTotallerNode(gp);
                        if (recordNode == null) {
                           return null;
                        }
                        index = index - 1 - recordNode.getCount(false);
                     }
                  } else {
                     ITotallerNode gpNode = this.dataSource.getTotallerNode(gp);
                     if (gpNode == null) {
                        return null;
                     }

                     // A group segment names one of the node's children; the first child with that
                     // name wins, and no match leaves index -1, which rejects the path.
                     int siblings = gpNode.getChildCount();

                     for(int n = 0; n < siblings; ++n) {
                        try {
                           if (gpNode.getChild(n).getName().equals(key)) {
                              index = n;
                              break;
                           }
                        } catch (TotallerException e) {
                           return null;
                        }
                     }
                  }

                  if (index < 0) {
                     return null;
                  }
               }

               gp = gp.appendIndex(index);
            } while(q >= 0);
         } else {
            int i;

            // Segments are child indexes or "*", separated by '-'.
            do {
               // 45 is '-'; example: "0-2-*" yields indexes 0, 2 and 0.
               i = path.indexOf(45);
               String name;
               if (i >= 0) {
                  name = path.substring(0, i);
                  path = path.substring(i + 1);
               } else {
                  name = path;
               }

               CrystalAssert.assertTrue(name.length() > 0);
               int index = 0;
               char ch = name.charAt(0);
               if (ch != '*') {
                  // Segments must start with a digit or '*'.
                  if (!Character.isDigit(ch)) {
                     return null;
                  }

                  try {
                     index = Integer.parseInt(name);
                  } catch (NumberFormatException e) {
                     return null;
                  }
               }

               gp = gp.appendIndex(index);
            } while(i >= 0);
         }

         return gp;
      } else {
         return GroupPath.EMPTY;
      }
   }

   /**
    * Reports atSectionEnd: the current section asked for a new page but was not printed.
    */
   public boolean hasPendingData() {
      return this.atSectionEnd;
   }

   /**
    * Cached per position. Only the group kind (3) has a name, read from the group-name field; a
    * null value gives an empty string, and a fetch failure is wrapped in a DataEngineException.
    */
   public String getSectionName() throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else {
         if (this.groupNameValue == null) {
            switch(this.dataPosition.getSectionCode().getAreaPairKind().value()) {
            case 1:
            case 2:
            case 4:
               this.groupNameValue = "";
               break;
            case 3:
               int groupLevel = this.dataPosition.getSectionCode().getGroupNumber() + 1;
               GroupNameFieldDefinition def = this.reportDefinition.getGroupAreaPair(groupLevel - 1).getGroupOptions().getGroupNameField();

               try {
                  StringValue value = (StringValue)this.fetchFieldValue(def);
                  this.groupNameValue = value != null ? value.getString() : "";
                  break;
               } catch (FieldFetchException e) {
                  throw new DataEngineException(e);
               }
            default:
               CrystalAssert.assertTrue(false);
               throw new InvalidDataPositionException();
            }
         }

         return this.groupNameValue;
      }
   }

   public Section getSection() throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else {
         return this.getCurrentSectionInfo().section;
      }
   }

   /**
    * Registers a break as page size + 1. Breaks must not run backward or start before the end of
    * the last one. Checkpoints after the break are dropped since they were made without it. A
    * break ahead of the position becomes the next break if none is known; one behind the position
    * makes the processor replay from the start so page state includes it. Cached subreport
    * processors made after the break are discarded.
    */
   public void applyPageBreak(PageBreakPosition position) throws DataEngineException {
      CrystalAssert.assertTrue(!this.options.ignorePaging, "ignorePaging MUST be false if this method is called.");
      if (position.getPositionAfter().compareTo(position.getPositionBefore()) < 0) {
         CrystalAssert.assertTrue(false);
         throw new InvalidPageBreakException();
      } else {
         if (this.pageBreaks.size() > 1) {
            DataPositionRange lastBreak = (DataPositionRange)this.pageBreaks.get(this.pageBreaks.size() - 1);
            CrystalAssert.assertTrue(lastBreak != null);
            if (position.getPositionBefore().compareTo(lastBreak.getEnd().getSectionInstance()) < 0) {
               CrystalAssert.assertTrue(false);
               throw new InvalidPageBreakException();
            }
         }

         DataPositionRange gfr = new DataPositionRange(position, this.pageBreaks.size() + 1);
         this.pageBreaks.add(gfr);
         this.printStateCache.truncateAfter(position.getPositionBefore());
         if (this.nextPageBreak == null && gfr.getStart().compareTo(this.dataPosition) >= 0) {
            this.nextPageBreak = gfr;
         }

         if (gfr.getStart().compareTo(this.dataPosition) < 0) {
            CrystalAssert.assertTrue(this.nextPageBreak == null);
            this.resetToStart();
         }

         this.removeStaleSubreports(position.getPositionBefore());
      }
   }

   /**
    * Drops cached subreport processors made for section instances after instance; returns true on
    * every path.
    */
   private boolean removeStaleSubreports(SectionInstance instance) {
      Iterator iter = this.subreportCache.values().iterator();

      while(true) {
         List entry;
         do {
            if (!iter.hasNext()) {
               return true;
            }

            entry = (List)iter.next();
            CrystalAssert.assertTrue(entry != null);
         } while(entry == null);

         for(int i = entry.size() - 1; i >= 0; --i) {
            if (instance.compareTo(((CachedSubreportProcessor)entry.get(i)).instance) < 0) {
               entry.remove(i);
            }
         }
      }
   }

   /**
    * Checks valueCache, then booleanCache, then asks the data context; the result is cached even
    * when null, since containsKey is used. Outside a valid position it fails with a wrapped
    * InvalidDataPositionException.
    */
   public CrystalValue fetchFieldValue(FieldDefinition fd) throws FieldFetchException {
      if (!this.isPositionValid()) {
         throw new FieldFetchException(new InvalidDataPositionException());
      } else if (this.valueCache.containsKey(fd)) {
         return (CrystalValue)this.valueCache.get(fd);
      } else if (this.booleanCache.containsKey(fd)) {
         return (CrystalValue)this.booleanCache.get(fd);
      } else {
         CrystalValue v = this.dataContext.getFieldValue(fd);
         this.valueCache.put(fd, v);
         return v;
      }
   }

   /**
    * These accessors delegate to the current data context, which applyPrintState replaces on every
    * rollback.
    */
   public CrystalValue fetchRequestValue(DataRequest dr) {
      return this.dataContext.fetchRequestValue(dr);
   }

   public FormulaValue getCurValue(OperandField fr) throws FormulaClientException {
      return this.dataContext.getCurValue(fr);
   }

   // ReportFormulaContext's previous-record value (PreviousFunctions, SectionFieldValues).
   public FormulaValue evaluateOperandField(OperandField operandField) throws FormulaClientException {
      return this.dataContext.evaluateOperandField(operandField);
   }

   // ReportFormulaContext's next-record value (NextFunctions, SectionFieldValues).
   public FormulaValue getOperandValue(OperandField operandField) throws FormulaClientException {
      return this.dataContext.getOperandValue(operandField);
   }

   public FormulaState getGlobalFormulaState() {
      return this.dataContext.getGlobalFormulaState();
   }

   public DateTimeValue getDateTime() {
      return this.dataContext.getDateTime();
   }

   protected AbstractDataSource getDataSource() {
      return this.dataSource;
   }

   /**
    * Returns a processor for a subreport in the current section, or null at end of data when the
    * subreport has unresolved links. On-demand subreports must be in this section and get a new
    * non-shared processor. Non-shared ones go through createSubreportProcessor on every call.
    * Shared ones occupy a slot matching their place in SectionInfo.subreports, created on first
    * use and kept until the processor steps.
    */
   public IDataProcessor openSubreport(SubreportObject subreport, boolean shared) throws DataEngineException {
      if (!this.isPositionValid()) {
         throw new InvalidDataPositionException();
      } else if (subreport == null) {
         throw new IllegalArgumentException();
      } else if (this.dataContext.isEof() && subreport.hasUnresolvedLinks()) {
         return null;
      } else {
         SectionInfo sectionInfo = this.getCurrentSectionInfo();
         if (subreport.isOnDemand()) {
            boolean found = false;
            int n = sectionInfo.section.getSubreportCount();

            for(int i = 0; i < n; ++i) {
               if (subreport == sectionInfo.section.getSubreport(i)) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               throw new DataEngineException(DataEngineResources.getFactory(), "UnableToFetchSubreportData", subreport.getName());
            }

            return this.createSubreportProcessor(subreport, false);
         } else if (!shared) {
            return this.createSubreportProcessor(subreport, shared);
         } else {
            int i = 0;

            // Finds the entry by object identity; on-demand subreports are absent from this list.
            for(int size = sectionInfo.subreports.size(); i < size && ((SubreportEntry)sectionInfo.subreports.get(i)).subreport != subreport; ++i) {
            }

            if (i == sectionInfo.subreports.size()) {
               throw new DataEngineException(DataEngineResources.getFactory(), "UnableToFetchSubreportData", subreport.getName());
            } else {
               // The slot array is sized lazily, since setSubreportCount(0) empties it on every
               // step.
               if (this.subreportProcessors.length == 0) {
                  this.setSubreportCount(sectionInfo.subreports.size());
               }

               DataProcessor2 subreportProcessor = this.subreportProcessors[i];
               if (subreportProcessor == null) {
                  subreportProcessor = this.createSubreportProcessor(subreport, true);
                  CrystalAssert.assertTrue(subreportProcessor != null);
                  this.subreportProcessors[i] = subreportProcessor;
               }

               return subreportProcessor;
            }
         }
      }
   }

   /**
    * New processor over a context for the view's group path (the empty path when view is null),
    * with this processor's settings.
    */
   public IDataProcessor createViewProcessor(ViewContext view) throws DataEngineException {
      DataEngineContext viewContext = this.createGroupContext(view == null ? GroupPath.EMPTY : view.getGroupPath());
      return new DataProcessor2(viewContext, this.savesPrintState, this.isSubreportContext, (GlobalFormulaState.Snapshot)null, this.options);
   }

   /**
    * Chart values come from the analysis cache; cross-tab and OLAP grid values from the data
    * context, with this processor set as their field fetcher so their formulas read fields at this
    * position. At end of data only OLAP objects get values; other object types give null.
    */
   public IGridValues getGridValues(ReportObject obj) throws DataEngineException {
      if (this.dataContext.isEof() && !obj.isOlapObject()) {
         return null;
      } else {
         IGridValues gridValues = null;
         if (obj instanceof ChartObject) {
            gridValues = this.dataSource.getDataSourceManager().getAnalysisCache().getOrCreateGrid(this.dataContext, (AnalysisObject)obj, this);
         } else if (obj instanceof GridObject) {
            try {
               IGridFieldValues fieldValues;
               if (obj instanceof CrossTabObject) {
                  CrossTabObject crossTabObject = (CrossTabObject)obj;
                  fieldValues = this.dataContext.getCrossTabValues(crossTabObject, this);
               } else {
                  CrystalAssert.assertTrue(obj instanceof OlapGridObject);
                  OlapGridObject gridObject = (OlapGridObject)obj;
                  fieldValues = this.dataContext.getOlapGridValues(gridObject);
               }

               if (fieldValues != null) {
                  fieldValues.setFetcher(this);
               }

               gridValues = fieldValues;
            } catch (FieldFetchException e) {
               throw new DataEngineException(e);
            }
         }

         return gridValues;
      }
   }

   /**
    * Null at end of data; otherwise the object-instance registry builds a key for the chart at the
    * current record.
    */
   public IChartKey getChartKey(ChartObject obj) throws DataEngineException {
      if (this.dataContext.isEof()) {
         return null;
      } else {
         return (ChartInstance)((ObjectInstanceRegistry)this.dataSource.getDataSourceManager().getObjectInstanceManager()).buildInstance(this.dataContext, obj);
      }
   }

   public IReportViewInfo getViewInfo() {
      return (ParameterViewState)this.dataSource.getParameters();
   }

   /**
    * Reuses the cached map when given, otherwise builds one SectionInfo per section of the
    * definition, keyed by section code.
    */
   private void initSectionInfos(DataProcessorInitialInfo initInfo) {
      if (initInfo != null) {
         this.sectionInfos = initInfo.sectionInfos;
      } else {
         int sectionCount = this.reportDefinition.getSectionCount();

         for(int i = 0; i < sectionCount; ++i) {
            Section s = this.reportDefinition.getSection(i);
            SectionInfo sectionInfo = this.buildSectionInfo(s);
            this.sectionInfos.put(s.getSectionCode(), sectionInfo);
         }

      }
   }

   /**
    * pagingMode decides whether grouped objects are collected; overridable by subclasses.
    */
   protected SectionInfo buildSectionInfo(Section s) {
      return new SectionInfo(s, this.dataSource.getSectionFields(s), this.pagingMode);
   }

   /**
    * Looked up lazily and kept until setDataPosition sees a different section code.
    */
   private SectionInfo getCurrentSectionInfo() {
      if (this.currentSectionInfo == null) {
         this.currentSectionInfo = (SectionInfo)this.sectionInfos.get(this.dataPosition.getSectionCode());
         CrystalAssert.assertTrue(this.currentSectionInfo != null);
      }

      return this.currentSectionInfo;
   }

   /**
    * Section codes are compared by reference, so an equal code held in another object still drops
    * the cached info.
    */
   protected void setDataPosition(DataPosition dp) {
      if (this.currentSectionInfo != null && this.dataPosition.getSectionCode() != dp.getSectionCode()) {
         this.currentSectionInfo = null;
      }

      this.dataPosition = dp;
   }

   private boolean isPositionValid() {
      return this.dataPosition.isValid();
   }

   /**
    * Steps until a section that prints, or any section when visibility is not evaluated, and
    * returns false when data ends. force applies only to the first step. Suppressed sections that
    * ask for a new page set atSectionEnd. While waitingForHeader, reaching a printed section or
    * the page footer inserts the page area now, through needsNewSection and a second
    * advanceSection.
    */
   protected boolean advanceToNextSection(boolean force) throws DataEngineException {
      this.atSectionEnd = false;
      boolean advanced = true;

      while(true) {
         if (!this.advanceSection(force)) {
            advanced = false;
            break;
         }

         force = false;
         this.pageStateChanged = this.shouldPrintSection();
         if (this.isInPageArea() && !this.pageStateChanged && this.options.evaluateVisibility) {
            this.atSectionEnd = true;
            if (this.inGroupArea) {
               this.waitingForHeader = false;
            }
         }

         if (this.waitingForHeader) {
            // A new-page-before section after a page header has printed ends the wait without
            // inserting a page area.
            if (this.needsPageHeaderFormat() && this.inGroupArea) {
               this.waitingForHeader = false;
            } else if (this.pageStateChanged || this.dataPosition.getSectionCode() == SectionCode.PAGE_FOOTER_AREA_CODE) {
               this.needsNewSection = true;
               if (!this.advanceSection(false)) {
                  advanced = false;
                  break;
               }

               // advanceToEnd, reached through needsNewSection, leaves the position on the page
               // area.
               CrystalAssert.assertTrue(this.dataPosition.getSectionCode() == SectionCode.PAGE_AREA_CODE);
               this.pageStateChanged = this.shouldPrintSection();
            }
         }

         // issueHeader is true when the section prints; a checkpoint may be added either way.
         boolean issueHeader = this.pageStateChanged || !this.options.evaluateVisibility;
         this.updatePrintStateCache(issueHeader);
         if (this.inForcedPageArea && this.dataPosition.isPageHeader() && !issueHeader) {
            this.printedPageFooter = true;
         }

         // Unprinted sections keep the loop going.
         if (!issueHeader) {
            continue;
         }

         if (this.dataPosition.getSectionCode().getAreaCode() == AreaCode.pageHeaderCode) {
            this.inGroupArea = true;
         }

         // The loop ends on a printed section unless it is a non-page section while inPageFooter,
         // which is asserted not to happen.
         if (!this.inPageFooter || this.dataPosition.isPageArea() || !this.options.evaluateVisibility) {
            break;
         }

         CrystalAssert.assertTrue(false);
      }

      if (logger.isDebugEnabled()) {
         logger.debug("Next VALID Section : " + this.dataPosition.toString());
      }

      return advanced;
   }

   /**
    * Counts printed and unprinted sections and adds a checkpoint once a threshold is met. A
    * position at or before the last checkpoint means a replay after rollback, so the counter
    * restarts. Checkpoints are added only in subreport-context processors, only at an area's last
    * section, and not while a break, page header, page or report area, or header wait is in
    * progress, so a restored state starts between areas.
    */
   protected void updatePrintStateCache(boolean issueHeader) throws DataEngineException {
      CrystalAssert.assertTrue(this.printStateCache.hasLast());
      SummaryState lastCached = this.printStateCache.getLast();
      if (issueHeader) {
         if (this.dataPosition.compareTo(lastCached.getPosition()) <= 0) {
            this.sectionsOnPage = 0;
         } else {
            ++this.sectionsOnPage;
         }

         this.sectionsWithoutMove = 0;
      } else if (this.dataPosition.compareTo(lastCached.getPosition()) <= 0) {
         this.sectionsWithoutMove = 0;
      } else {
         ++this.sectionsWithoutMove;
      }

      // A print state is cached after printStateCacheInterval printed sections (10), or after
      // printStateCacheInterval * 10 sections (100) passed without printing. A long run of
      // suppressed sections therefore still gets rollback points.
      boolean addSkippedState = this.sectionsWithoutMove >= this.printStateCacheInterval * 10;
      if (this.isSubreportContext && (this.sectionsOnPage >= this.printStateCacheInterval || addSkippedState) && this.pendingPageBreak == null && !this.inPageHeader && !this.dataPosition.isPageArea() && !this.dataPosition.isReportArea() && !this.waitingForHeader && this.dataPosition.getSectionCode().getSectionNumber() == this.getSection().getArea().getSectionCount() - 1) {
         CrystalAssert.assertTrue(!this.pendingCacheReset);
         CrystalAssert.assertTrue(!this.inPageFooter);
         this.cachePrintState(addSkippedState);
         this.sectionsOnPage = 0;
         this.sectionsWithoutMove = 0;
         if (logger.isDebugEnabled()) {
            if (!addSkippedState) {
               logger.debug("### Added PrintState to cache for " + this.dataPosition.toString());
            } else {
               logger.debug("### Added PrintState to cache for suppressed sections: " + this.dataPosition.toString());
            }
         }
      }

   }

   /**
    * Returns false when the step left the data context out of step, which makes advanceSection
    * step again: a hierarchical group footer whose depth differs from the context's group index,
    * or a context reporting isDirty after its position and page size were updated.
    */
   protected boolean moveToPosition(DataPosition target) throws DataEngineException {
      boolean breakBetween = false;
      int ridx = this.dataPosition.getSectionDepth();
      int gidx = this.dataPosition.getSectionCode().getGroupNumber() + 1;
      if (gidx < this.reportLevels && ridx >= 0 && this.dataPosition.isGroupArea() && ridx != this.dataContext.getDetailedHierarchyInfo(gidx).groupIndex) {
         breakBetween = true;
      }

      if (!breakBetween) {
         this.updateDataContextPosition(this.dataPosition, target);
         this.updateContextPosition(target);
         breakBetween = this.dataContext.isDirty();
      }

      return !breakBetween;
   }

   /**
    * Repeats advanceOnce until moveToPosition accepts the new position. Then evaluates the
    * section's print-time formulas, except right after a page area or break that already handled
    * them (pendingCacheReset) and, unless page footers depend on variables, inside a repeated page
    * header. A pending group footer position gets its running-total group started before the page
    * header is evaluated.
    */
   protected boolean advanceSection(boolean force) throws DataEngineException {
      DataPosition oldPos;
      boolean advanced;
      do {
         oldPos = this.dataPosition;
         advanced = this.advanceOnce(force);
      } while(advanced && !this.moveToPosition(oldPos));

      if (advanced) {
         if (this.pendingCacheReset && !this.dataPosition.isPageHeader() && !this.dataPosition.isPageFooter()) {
            this.pendingCacheReset = false;
         } else if (!this.inPageHeader || this.suppressesPageFooters && !this.dataPosition.isReportHeader()) {
            if (this.dataPosition.isPageHeader() && this.pendingPosition != null && this.pendingPosition.isGroupFooter()) {
               this.updateDataContextPosition(this.pendingPosition, (DataPosition)null);
            }

            this.moveFromPageHeaderOrEval();
         }
      }

      return advanced;
   }

   /**
    * One step. Before leaving a normal position it checks reset-page-number, brings shared
    * subreport variables up to date and, in paging mode, builds grid objects; subreport slots are
    * then dropped. With force or at the empty position it restores the first checkpoint, or ends
    * at once when there are no records and the suppress option is set. Page header or footer
    * sections that the pending break does not include are skipped by recursing.
    */
   protected boolean advanceOnce(boolean force) throws DataEngineException {
      if (!force && !this.dataPosition.equals(DataPosition.emptyPosition)) {
         if (!this.isPageHeaderPending()) {
            this.checkPageHeaderSuppression();
         }

         if (!this.waitingForHeader && this.isGroupInRange()) {
            this.updateSharedVariables((SubreportObject)null);
            if (this.pagingMode && !this.isPageHeaderPending()) {
               this.updateContainedObjects();
            }
         }

         this.setSubreportCount(0);
      } else {
         // With no records and the suppress-printing-if-no-records option
         // (suppressPrintingIfNoRecordsSelected), processing ends at once.
         if (this.isDataLoaded() && this.suppressPrintingIfNoRecordsSelected) {
            return this.finishProcessing();
         }

         this.applyPrintState(this.printStateCache.getFirst(), true);
      }

      this.clearCaches();
      if (!this.advancePageSection()) {
         return false;
      } else {
         if (logger.isDebugEnabled()) {
            logger.debug("Next Section : " + this.dataPosition.toString());
         }

         if (this.pendingPageBreak != null && this.dataPosition.isPageArea() && (this.dataPosition.isPageHeader() && !this.pendingPageBreak.isTerminal() || this.dataPosition.isPageFooter() && !this.pendingPageBreak.isEndOrBoundary(this.printedPageFooter))) {
            return this.advanceOnce(false);
         } else {
            return true;
         }
      }
   }

   /**
    * Page headers count as suppressed when the top page area has a page dependency, and footers
    * when either area has one; only paginated documents are checked.
    */
   protected void initPageFlags(DataProcessorInitialInfo initInfo) {
      if (initInfo != null) {
         this.suppressesPageHeaders = initInfo.suppressesPageHeaders;
         this.suppressesPageFooters = initInfo.suppressesPageFooters;
      } else {
         AreaPair.PageAreaPair pageAreas = this.reportDefinition.getPageAreaPair();
         if (this.pagingEnabled && pageAreas != null) {
            this.suppressesPageHeaders = this.areaHasPageDependency(pageAreas.getTopArea());
            this.suppressesPageFooters = this.suppressesPageHeaders || this.areaHasPageDependency(pageAreas.getBottomArea());
         }

      }
   }

   /**
    * True when a used formula in the area has side effects on variables. In a paginated document it
    * is also true when an unsuppressed section holds a visible, non-on-demand subreport that
    * shares variables.
    */
   private boolean areaHasPageDependency(Area a) {
      if (a == null) {
         return false;
      } else {
         // Dependencies are collected recursively, so formulas used by other formulas count too.
         DependencyFieldSetOptions options = new DependencyFieldSetOptions();
         options.recursive = true;
         Set fields = new HashSet();
         a.collectDependencies(fields, options);
         Iterator iter = fields.iterator();

         while(iter.hasNext()) {
            FieldDefinition fd = (FieldDefinition)iter.next();
            if (fd != null && fd.isFormulaField() && this.reportDefinition.isFieldInUse(fd) && ((FormulaFieldDefinition)fd).hasSideEffectsOnVariables()) {
               return true;
            }
         }

         ReportDocument rd = this.reportDefinition.getReportDocument();
         CrystalAssert.assertTrue(rd != null);
         // Subreports count only in the root document.
         if (!rd.isRoot()) {
            return false;
         } else {
            int nSections = a.getSectionCount();

            for(int j = 0; j < nSections; ++j) {
               Section s = a.getSection(j);
               CrystalAssert.assertTrue(s != null);
               SectionProperties sp = s.getSectionProperties();
               CrystalAssert.assertTrue(sp != null);
               if (!sp.isSuppress()) {
                  int numSubreports = s.getSubreportCount();

                  for(int i = 0; i < numSubreports; ++i) {
                     SubreportObject subreport = s.getSubreport(i);
                     CrystalAssert.assertTrue(subreport != null);
                     if (!subreport.isOnDemand() && subreport.sharesVariables() && !subreport.getProperties().isSuppress()) {
                        return true;
                     }
                  }
               }
            }

            return false;
         }
      }
   }

   /**
    * True only for groups marked hierarchical; a missing group pair gives false.
    */
   public static boolean isGroupAreaPair(IReportDefinition reportDefinition, int groupIndex) {
      AreaPair.GroupAreaPair pair = reportDefinition.getGroupAreaPair(groupIndex);
      return pair != null ? pair.getGroupOptions().isGroupHierarchically() : false;
   }

   /**
    * Sum of group index times spacing over hierarchical groups down to the current level (all
    * groups in detail). Example: group indexes 2 and 3 with spacings 1 and 2 give 2 * 1 + 3 * 2 =
    * 8. Report and page areas give 0.
    */
   private int countGroupAreaRecords() {
      int count = 0;
      int level = -1;
      if (this.dataPosition.isGroupArea()) {
         level = this.dataPosition.getSectionCode().getGroupNumber();
      } else if (this.dataPosition.isDetailArea()) {
         level = this.reportDefinition.getGroupCount();
      }

      for(int i = 0; i <= level; ++i) {
         AreaPair.GroupAreaPair pair = this.reportDefinition.getGroupAreaPair(i);
         if (pair != null && pair.getGroupOptions().isGroupHierarchically()) {
            int nGroups = this.dataContext.getGroupIndexAtLevel(i + 1);
            if (nGroups > 0) {
               count += nGroups * pair.getSpacing();
            }
         }
      }

      return count;
   }

   /**
    * Updates the context's page size whenever the record, hierarchy depth or area changes, or when
    * newPosition is null, as after a restore.
    */
   protected void updateContextPosition(DataPosition newPosition) {
      if (this.dataContext != null) {
         if (newPosition == null || this.dataPosition.getSectionIndex() != newPosition.getSectionIndex() || this.dataPosition.getSectionDepth() != newPosition.getSectionDepth() || !this.dataPosition.getSectionCode().isSameArea(newPosition.getSectionCode())) {
            int pageSize = this.countGroupAreaRecords();
            this.dataContext.setPageSize(pageSize);
         }
      }
   }

   /**
    * Starts a running-total group for a hierarchical group footer (depth 0 or more) being left, at
    * group number + 1 and the footer's depth, but only when that level is not below reportLevels.
    */
   private void updateDataContextPosition(DataPosition oldPosition, DataPosition newPosition) throws DataEngineException {
      if (oldPosition.getSectionDepth() >= 0) {
         CrystalAssert.assertTrue(oldPosition.isGroupFooter());
         CrystalAssert.assertTrue(isGroupAreaPair(this.reportDefinition, oldPosition.getSectionCode().getGroupNumber()));
         if (newPosition == null || oldPosition.getSectionIndex() != newPosition.getSectionIndex() || oldPosition.getSectionDepth() != newPosition.getSectionDepth() || !oldPosition.getSectionCode().isSameArea(newPosition.getSectionCode())) {
            int level = oldPosition.getSectionCode().getGroupNumber() + 1;
            if (level < this.reportLevels) {
               return;
            }

            this.dataContext.startRunningTotalGroup(level, oldPosition.getSectionDepth());
         }
      }
   }

   /**
    * Moves to the footer of group groupLevel. Returns true only when the caller must read the next
    * record. A hierarchical group with levelCount >= 0 starts its footers at groupIndex.
    */
   private boolean moveToGroupLevel(int groupLevel) throws DataEngineException {
      if (!isGroupAreaPair(this.reportDefinition, groupLevel)) {
         this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.groupAreaPair, groupLevel, false, 0), true));
         return false;
      } else {
         DataContext.DetailedHierarchyInfo hierarchyInfo = this.dataContext.getDetailedHierarchyInfo(groupLevel + 1);
         // levelCount of 0 or more means hierarchy footers exist, so the first one is at the group
         // index; otherwise depth 0 is used and moveToGroupEnd decides the next step at once.
         if (hierarchyInfo.levelCount >= 0) {
            this.setDataPosition(new DataPosition(this.dataPosition.getSectionIndex(), new SectionCode(AreaPairKind.groupAreaPair, groupLevel, false, 0), 0, this.dataPosition.getPageNumber(), hierarchyInfo.groupIndex));
            return false;
         } else {
            this.setDataPosition(new DataPosition(this.dataPosition.getSectionIndex(), new SectionCode(AreaPairKind.groupAreaPair, groupLevel, false, 0), 0, this.dataPosition.getPageNumber(), 0));
            return this.moveToGroupEnd();
         }
      }
   }

   /**
    * Leaves a group footer. Hierarchy footers first step their depth down. Then, if the group
    * ended (end of data, or the change happened at an outer level), it goes to the next outer
    * footer; for group 0 at end of data, to the report footer; otherwise to the next header at
    * this level, returning true so a record is read. Example: groupLevel 2 with group index 2
    * gives 1 < 2, outer footer; index 3 gives the header.
    */
   private boolean moveToGroupEnd() throws DataEngineException {
      int groupLevel = this.dataPosition.getSectionCode().getGroupNumber();
      if (this.dataPosition.getSectionDepth() > 0) {
         CrystalAssert.assertTrue(isGroupAreaPair(this.reportDefinition, groupLevel));
         DataContext.DetailedHierarchyInfo cdh = this.dataContext.getDetailedHierarchyInfo(groupLevel + 1);
         int hierarchyIndex = this.dataPosition.getSectionDepth();
         CrystalAssert.assertTrue(hierarchyIndex <= cdh.groupIndex);
         // More hierarchy footers remain while the index is above groupIndex - levelCount. Example:
         // groupIndex 3 and levelCount 2 visit indexes 3, 2 and 1, which is levelCount + 1 footers.
         if (cdh.groupIndex - hierarchyIndex + 1 < cdh.levelCount + 1) {
            this.setDataPosition(new DataPosition(this.dataPosition.getSectionIndex(), new SectionCode(this.dataPosition.getSectionCode().getAreaCode(), 0), 0, this.dataPosition.getPageNumber(), hierarchyIndex - 1));
            return false;
         }
      }

      boolean found = false;
      CrystalAssert.assertTrue(this.dataContext.isAtEnd() || this.dataContext.hasGroupChange());
      boolean groupEnded = this.dataContext.isAtEnd() || this.dataContext.getGroupIndex() - 1 < groupLevel;
      if (groupLevel > 0 && groupEnded) {
         found = this.moveToGroupLevel(groupLevel - 1);
      } else if (groupLevel == 0 && this.dataContext.isAtEnd()) {
         this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.FOOTER_AREA_CODE, true));
      } else {
         this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.groupAreaPair, groupLevel, true, 0), true));
         found = true;
      }

      return found;
   }

   /**
    * Reads forward through the data context and moves the position to its record number, keeping
    * section code, depth and page.
    */
   private void syncDataContext() throws DataEngineException {
      this.dataContext.advance(this.sectionCacheDepth <= this.groupDepth, this.sectionCacheDepth);
      if (this.dataPosition.getSectionIndex() != this.dataContext.getRecordNumber()) {
         this.setDataPosition(new DataPosition(new SectionInstance(this.dataContext.getRecordNumber(), this.dataPosition.getSectionCode(), 0, this.dataPosition.getSectionDepth()), this.dataPosition.getPageNumber()));
      }

   }

   /**
    * Chooses the next section code. In order: the empty position becomes the report header on page
    * 1; a pending new section inserts a page area; reaching the next break's start goes to the
    * page footer; otherwise it moves to the area's next section, the next detail repetition or, at
    * the area's end, switches on the area kind. Records are read afterwards when needSync is set,
    * and a break whose end has been reached is finished.
    */
   protected boolean advancePageSection() throws DataEngineException {
      boolean needSync = false;
      Section s = this.getSection();
      Area a = s.getArea();
      this.inPageHeader = false;
      if (this.dataPosition.equals(DataPosition.emptyPosition)) {
         // Page 1 starts here, so the next break sought is number 2.
         this.dataPosition = new DataPosition(new SectionInstance(this.dataContext.getRecordNumber(), SectionCode.REPORT_AREA_CODE, 0), 1);
         this.nextPageBreak = this.getPageBreak(this.dataPosition.getPageNumber() + 1);
         return true;
      } else if (this.needsNewSection) {
         return this.advanceToEnd();
      } else if (this.pendingPageBreak == null && this.nextPageBreak != null && !this.waitingForHeader && this.dataPosition.compareTo(this.nextPageBreak.getStart()) >= 0) {
         if (this.dataPosition.isPageHeader()) {
            this.moveFromPageHeader();
         }

         this.moveToPageFooter();
         // Without pagination (a non-root document or a break ending at the report header) the
         // footer is left at once, and for a break inside one section the page header too.
         if (!this.canPaginate()) {
            boolean newpage = this.pendingPageBreak.isSameSection();
            if (!this.moveFromPageFooter()) {
               return false;
            }

            if (newpage) {
               this.finishPageBreak();
               this.moveFromPageHeader();
            }
         }

         return true;
      } else {
         // While repeating group headers, moving within the area is left to
         // areaHasPageDependency2.
         if (this.dataPosition.getSectionCode().getSectionNumber() < a.getSectionCount() - 1 && !this.pageCountCacheFlag) {
            this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(this.dataPosition.getSectionCode().getAreaCode(), this.dataPosition.getSectionCode().getSectionNumber() + 1), false));
         } else if (a.isDetail() && this.dataPosition.getSectionOffset() < this.detailAreaCount - 1) {
            this.setDataPosition(new DataPosition(this.dataPosition.getSectionIndex(), new SectionCode(this.dataPosition.getSectionCode().getAreaCode(), 0), this.dataPosition.getSectionOffset() + 1, this.dataPosition.getPageNumber(), this.dataPosition.getSectionDepth()));
         } else {
            // End of area: leaving detail clears visibleOnPage, and area-level suppress results
            // are discarded.
            if (this.dataPosition.isDetailArea()) {
               this.visibleOnPage = false;
            }

            boolean headersArea = this.dataPosition.getSectionCode().isHeader();
            this.clearBooleanCache();
            switch(this.dataPosition.getSectionCode().getAreaPairKind().value()) {
            case 1:
               // Kind 1 areas are reached only through a break or an inserted page area.
               CrystalAssert.assertTrue(this.pendingPageBreak != null || this.inForcedPageArea);
               if (headersArea) {
                  this.moveFromPageHeader();
               } else if (!this.moveFromPageFooter()) {
                  return false;
               }
               break;
            // Kind 2: after the header, go to group 0's header, or to detail when there are no
            // groups.
            case 2:
               if (headersArea) {
                  boolean pageBreak = this.nextPageBreak != null && this.dataPosition.equals(this.nextPageBreak.getStart());
                  if (this.groupDepth == 0) {
                     this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.DETAIL_AREA_CODE, true));
                  } else {
                     this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.GROUP_AREA_CODE, true));
                  }

                  // With print-state saving and no break here, a page header is either inserted
                  // now (when page headers depend on variables) or left for the next printed
                  // section.
                  if (this.pagingEnabled && this.savesPrintState && !pageBreak && !this.inPageFooter) {
                     if (this.suppressesPageHeaders) {
                        this.pendingPosition = this.dataPosition;
                        this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_AREA_CODE, true));
                        this.inForcedPageArea = true;
                        break;
                     }

                     this.waitingForHeader = true;
                  }
                  break;
               }

               // Leaving the footer of kind 2: with saving, a waiting header is handled first,
               // otherwise a page footer is inserted; without saving, processing ends.
               if (this.savesPrintState) {
                  if (this.waitingForHeader && this.options.evaluateVisibility) {
                     return this.advanceToEnd();
                  }

                  this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_FOOTER_AREA_CODE, true));
                  this.inForcedPageArea = true;
                  break;
               }

               return this.finishProcessing();
            case 3:
               if (headersArea) {
                  int index = this.dataPosition.getSectionCode().getGroupNumber();
                  // While repeating headers, step to the next repeated one; when none is left,
                  // return to the break's end position.
                  if (this.pageCountCacheFlag) {
                     CrystalAssert.assertTrue(this.pendingPageBreak != null);
                     this.pageCountCacheFlag = this.areaHasPageDependency2(s, false);
                     if (!this.pageCountCacheFlag) {
                        this.setDataPosition(this.pendingPageBreak.getEnd());
                        this.inPageHeader = this.pendingPageBreak.isSameSection();
                        this.dataContext.setModified(false);
                        this.pendingPageBreak = null;
                     }
                  } else if (this.sectionCacheDepth == index + 1) {
                     CrystalAssert.assertTrue(!needSync);
                     if (!this.dataContext.isAtEnd() && !this.dataContext.hasGroupChange() || this.dataContext.getGroupIndex() > this.sectionCacheDepth) {
                        this.syncDataContext();
                     }

                     needSync = this.moveToGroupLevel(index);
                  } else if (this.dataPosition.getSectionCode().getGroupNumber() < this.groupDepth - 1) {
                     this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.groupAreaPair, index + 1, true, 0), true));
                  } else {
                     this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.DETAIL_AREA_CODE, true));
                     this.visibleOnPage = true;
                  }
               } else {
                  needSync = this.moveToGroupEnd();
               }
               break;
            // Kind 4: a group change or end of data leads to the innermost footer; without groups,
            // end of data leads to the report footer; otherwise back to the first detail section
            // and the next record.
            case 4:
               if (this.groupDepth > 0 && (this.dataContext.isAtEnd() || this.dataContext.hasGroupChange())) {
                  needSync = this.moveToGroupLevel(this.groupDepth - 1);
               } else if (this.groupDepth == 0 && this.dataContext.isAtEnd()) {
                  this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.FOOTER_AREA_CODE, true));
               } else {
                  if (this.dataPosition.getSectionCode().getSectionNumber() != 0) {
                     this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.detailArea, 0, true, 0), false));
                  }

                  needSync = true;
               }
               break;
            default:
               CrystalAssert.assertTrue(false);
               throw new IllegalStateException();
            }
         }

         if (needSync) {
            this.syncDataContext();
         }

         // After a break's footer, once the position reaches the break's end on the page before
         // it, the break is finished.
         if (this.pendingPageBreak != null && this.inPageFooter) {
            DataPosition pbPos = this.pendingPageBreak.getEnd();
            if (this.dataPosition.getSectionInstance().equals(pbPos.getSectionInstance()) && this.dataPosition.getPageNumber() == pbPos.getPageNumber() - 1) {
               this.finishPageBreak();
               if (!this.canPaginate()) {
                  this.moveFromPageHeader();
               }
            }
         }

         return true;
      }
   }

   /**
    * Inserts a page area now and remembers where to resume; pendingCacheReset keeps the resumed
    * section's formulas from being evaluated again.
    */
   private boolean advanceToEnd() throws DataEngineException {
      this.needsNewSection = false;
      this.waitingForHeader = false;
      this.pendingPosition = this.dataPosition;
      this.pendingCacheReset = true;
      this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_AREA_CODE, true));
      this.inForcedPageArea = true;
      return true;
   }

   /**
    * Consumes nextPageBreak as the pending break and fetches the one after its end index.
    */
   private void moveToPageFooter() throws DataEngineException {
      this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_FOOTER_AREA_CODE, true));
      if (logger.isDebugEnabled()) {
         logger.debug("moveToPageFooter (setCurrentState) : " + this.dataPosition.toString());
      }

      this.pendingPageBreak = this.nextPageBreak;
      this.nextPageBreak = this.getPageBreak(this.nextPageBreak.getEndIndex() + 1);
   }

   /**
    * A page footer the processor inserted itself ends processing. For a break, it moves to the
    * break's start; a start in a page header jumps to the break's end instance on the start's page
    * and finishes the break, and a break spanning sections advances once more.
    */
   private boolean moveFromPageFooter() throws DataEngineException {
      if (logger.isDebugEnabled()) {
         logger.debug("moveFromPageFooter (betweenPageFooterAndHeader = TRUE) : " + this.dataPosition.toString());
      }

      if (this.inForcedPageArea) {
         return this.finishProcessing();
      } else {
         this.inPageFooter = true;
         CrystalAssert.assertTrue(this.dataPosition.getSectionIndex() == this.pendingPageBreak.getStart().getSectionIndex());
         this.setDataPosition(this.pendingPageBreak.getStart());
         if (this.dataPosition.isPageHeader()) {
            this.setDataPosition(new DataPosition(this.pendingPageBreak.getEnd().getSectionInstance(), this.pendingPageBreak.getStartIndex()));
            this.finishPageBreak();
            return true;
         } else if (this.pendingPageBreak.spansSections() && !this.advancePageSection()) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Finishes a break: decides whether group headers are repeated, updates page numbers and enters
    * the page area of the next page. Example: pageCounter 3 with resetPageNumber set records 3 as
    * a reset page, sets pageNumber to 1 and pageCounter to 4. For a break between sections, with
    * page headers not depending on variables, the current section's formulas are evaluated here
    * once and pendingCacheReset stops a repeat.
    */
   private void finishPageBreak() throws DataEngineException {
      this.inPageFooter = false;
      if (!this.dataPosition.isReportArea()) {
         this.pageCountCacheFlag = this.areaHasPageDependency2((Section)null, true);
      }

      if (this.pageCountCacheFlag) {
         this.dataContext.setModified(true);
      }

      this.pendingPosition = new DataPosition(this.dataPosition.getSectionInstance(), this.dataPosition.getPageNumber() + 1);
      if (this.resetPageNumber) {
         if (this.trackPageCounts) {
            this.pageCountTracker.addResetPage(this.pageCounter);
         }

         this.pageNumber = 1;
         this.resetPageNumber = false;
      } else {
         ++this.pageNumber;
      }

      ++this.pageCounter;
      if (this.trackPageCounts) {
         this.pageCountTracker.updateLastKnownPage(this.pageCounter);
      }

      this.dataContext.setGroupNumber(this.pageNumber);
      if (this.trackPageCounts) {
         int pageNumberCache = this.pageCountTracker.pageNumberFor(this.pageCounter);
         this.dataContext.setPageNumbers(pageNumberCache, this.pageNumber);
      }

      if (!this.pendingPageBreak.isSameSection() && !this.suppressesPageHeaders && this.pagingEnabled && !this.pendingCacheReset) {
         this.updateDataContextPosition(this.dataPosition, (DataPosition)null);
         this.moveFromPageHeaderOrEval();
         this.pendingCacheReset = true;
      }

      this.setDataPosition(new DataPosition(this.dataPosition.getSectionInstance().withSectionCode(SectionCode.PAGE_AREA_CODE, true), this.dataPosition.getPageNumber() + 1));
   }

   /**
    * Returns to pendingPosition after a page area. For an inserted area the forced flag is
    * cleared; for a break, the break stays pending while headers are still being repeated.
    */
   private void moveFromPageHeader() {
      if (this.pendingPageBreak == null) {
         CrystalAssert.assertTrue(this.inForcedPageArea);
         this.setDataPosition(this.pendingPosition);
         this.pendingPosition = DataPosition.firstPosition;
         this.inForcedPageArea = false;
         this.visibleOnPage = true;
         if (logger.isDebugEnabled()) {
            logger.debug("moveFromPageHeader (inForcedPageArea = false) : " + this.dataPosition.toString());
         }

      } else {
         if (logger.isDebugEnabled()) {
            logger.debug("moveFromPageHeader (currentPageBreak = null) : " + this.dataPosition.toString());
         }

         this.setDataPosition(this.pendingPosition);
         this.pendingPosition = DataPosition.firstPosition;
         this.inPageHeader = this.pendingPageBreak.isSameSection();
         this.visibleOnPage = true;
         if (!this.pageCountCacheFlag) {
            this.pendingPageBreak = null;
         }

      }
   }

   // Steps through the group headers that repeat on a new page; the first call (continueCheck) determines the range.
   private boolean areaHasPageDependency2(Section s, boolean continueCheck) {
      CrystalAssert.assertTrue(this.pendingPageBreak != null);
      CrystalAssert.assertTrue(continueCheck || s != null);
      if (this.groupDepth == 0) {
         return false;
      } else {
         // First call: the innermost group at the position and how many of its header sections
         // repeat; when isFirstInGroup holds the limit becomes the section number, and a zero
         // limit or a footer position moves one group out, giving up at group 0.
         if (continueCheck) {
            SectionCode sc = this.dataPosition.getSectionCode();
            this.lastSectionIndex = sc.isGroupArea() ? sc.getGroupNumber() : this.groupDepth - 1;
            this.lastSectionCount = this.reportDefinition.getGroupAreaPair(this.lastSectionIndex).getTopArea().getSectionCount();
            if (sc.isFirstInGroup()) {
               this.lastSectionCount = sc.getSectionNumber();
            }

            if (this.lastSectionCount == 0 || this.dataPosition.isGroupFooter()) {
               if (this.lastSectionIndex == 0) {
                  return false;
               }

               --this.lastSectionIndex;
               this.lastSectionCount = this.reportDefinition.getGroupAreaPair(this.lastSectionIndex).getTopArea().getSectionCount();
            }
         }

         // Later calls move to the next header section of the same group while still within the
         // limit.
         if (!continueCheck) {
            CrystalAssert.assertTrue(this.dataPosition.isGroupHeader());
            int totalSubsections = s.getArea().getSectionCount();
            SectionCode sc = this.dataPosition.getSectionCode();
            boolean continueInSection;
            if (sc.getGroupNumber() < this.lastSectionIndex) {
               continueInSection = sc.getSectionNumber() < totalSubsections - 1;
            } else {
               continueInSection = sc.getSectionNumber() < this.lastSectionCount - 1;
            }

            if (continueInSection) {
               this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(sc.getAreaCode(), sc.getSectionNumber() + 1), false));
               return true;
            }
         }

         // Otherwise the first group from start to lastSectionIndex with repeat-header set gets
         // its first header section; when none is left the range is reset and false returned.
         int start = continueCheck ? 0 : this.dataPosition.getSectionCode().getGroupNumber() + 1;

         for(int i = start; i <= this.lastSectionIndex; ++i) {
            if (this.reportDefinition.getGroupAreaPair(i).getGroupOptions().isRepeatHeader()) {
               this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.groupAreaPair, i, true, 0), true));
               return true;
            }
         }

         this.lastSectionIndex = 0;
         this.lastSectionCount = 0;
         return false;
      }
   }

   /**
    * True when a non-page section asks for a new page before or after it.
    */
   private boolean isInPageArea() throws DataEngineException {
      if (this.dataPosition.isPageArea()) {
         return false;
      } else {
         return this.needsPageFooterFormat() || this.needsPageHeaderFormat();
      }
   }

   /**
    * Drill-down visibility. At level reportLevels a non-detail area is hidden when its group index
    * exceeds drillDownLevel + 1, a detail area when it reaches it. One level deeper, a
    * hierarchical group is hidden when the index at reportLevels exceeds drillDownLevel or its own
    * index is above 0.
    */
   private boolean isSectionVisible(SectionInfo info) {
      Area area = info.section.getArea();
      int level;
      if (area.isDetail()) {
         level = this.reportDefinition.getGroupCount();
      } else {
         level = info.pageLevel;
      }

      int drillDownLevel = this.dataSource.getDrillDownIndex();
      if (drillDownLevel >= 0 && this.reportLevels == level) {
         int groupIndex = this.dataContext.getGroupIndexAtLevel(level);
         if (!area.isDetail()) {
            if (groupIndex > drillDownLevel + 1) {
               return false;
            }
         } else if (groupIndex >= drillDownLevel + 1) {
            return false;
         }
      }

      if (this.reportLevels + 1 == level && isGroupAreaPair(this.reportDefinition, level - 1)) {
         if (this.dataContext.getGroupIndexAtLevel(this.reportLevels) > drillDownLevel) {
            return false;
         }

         if (this.dataContext.getGroupIndexAtLevel(level) > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Every section counts as printed when visibility is not evaluated.
    */
   private boolean shouldPrintSection() throws DataEngineException {
      return !this.options.evaluateVisibility ? true : this.isReadComplete();
   }

   /**
    * Decides whether the current section prints: never-visible fails; conditional suppress
    * formulas of area and section are evaluated, the area one cached in booleanCache; sections
    * above reportLevels need show-all-headers; hidden areas must pass the drill-down checks; and a
    * section set to suppress blank is dropped when sectionHasVisibleObjects holds. Formula
    * failures become a DataEngineException.
    */
   public boolean isReadComplete() throws DataEngineException {
      SectionInfo sectionInfo = this.getCurrentSectionInfo();
      Section section = sectionInfo.section;
      Area area = section.getArea();
      area.prepare();

      try {
         if (sectionInfo.visibility == ObjectVisibility.neverVisible) {
            return false;
         } else {
            if (sectionInfo.visibility == ObjectVisibility.conditionallyVisible) {
               boolean suppressed = false;
               SectionProperties sectionProperties = area.getSectionProperties();
               FormatFormulaFieldDefinition cf = sectionProperties.getSuppressFormula();
               if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                  if (this.booleanCache.containsKey(cf)) {
                     suppressed = ((BooleanValue)this.booleanCache.get(cf)).getBoolean();
                  } else {
                     suppressed = this.fetchBooleanValue(cf, sectionProperties.isSuppress());
                     this.booleanCache.put(cf, BooleanValue.fromBoolean(suppressed));
                  }
               }

               boolean g = false;
               SectionProperties sProps = section.getSectionProperties();
               FormatFormulaFieldDefinition sectionFormula = sProps.getSuppressFormula();
               if (!FormulaFieldDefinition.isEmptyFormula(sectionFormula)) {
                  g = this.fetchBooleanValue(sectionFormula, sProps.isSuppress());
               }

               if (suppressed || g) {
                  return false;
               }
            }

            if (!this.isGroupInRange()) {
               return false;
            } else {
               if (sectionInfo.hideArea) {
                  CrystalAssert.assertTrue(!area.isPage());
                  // Hidden areas print only when reportLevels is above 0 and the section is at
                  // most one level below it, then subject to isSectionVisible.
                  if (this.reportLevels == 0 || sectionInfo.pageLevel > this.reportLevels + 1) {
                     return false;
                  }

                  if (!this.isSectionVisible(sectionInfo)) {
                     return false;
                  }
               }

               if (!sectionInfo.suppressBlank) {
                  return true;
               } else {
                  SectionProperties sProps = section.getSectionProperties();
                  FormatFormulaFieldDefinition cf = sProps.getSuppressBlankSectionFormula();
                  boolean suppressed;
                  if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                     suppressed = this.fetchBooleanValue(cf, sProps.isSuppressBlankSection());
                  } else {
                     suppressed = sProps.isSuppressBlankSection();
                  }

                  if (suppressed && this.sectionHasVisibleObjects(section)) {
                     return false;
                  } else {
                     return true;
                  }
               }
            }
         }
      } catch (FieldFetchException e) {
         throw new DataEngineException(e);
      }
   }

   /**
    * Sections above the drill level print only with show-all-headers.
    */
   private boolean isGroupInRange() {
      SectionInfo sectionInfo = this.getCurrentSectionInfo();
      if (sectionInfo.pageLevel < this.reportLevels) {
         CrystalAssert.assertTrue(!sectionInfo.section.isDetail());
         if (!this.reportDefinition.getShowAllHeaders()) {
            return false;
         }
      }

      return true;
   }

   /**
    * True when the section, or for the area's first section the area, requests a new page before
    * it, by formula or flag; the area is not consulted in the report area. ignorePaging and the
    * precomputed newPageBefore flag both give false early.
    */
   private boolean needsPageHeaderFormat() throws DataEngineException {
      if (this.options.ignorePaging) {
         return false;
      } else {
         SectionInfo sectionInfo = this.getCurrentSectionInfo();
         Section section = sectionInfo.section;
         Area area = section.getArea();

         try {
            if (!sectionInfo.newPageBefore) {
               return false;
            } else {
               SectionProperties secProps = section.getSectionProperties();
               FormatFormulaFieldDefinition cf = secProps.getNewPageBeforeFormula();
               if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                  if (this.fetchBooleanValue(cf, secProps.isNewPageBefore())) {
                     return true;
                  }
               } else if (secProps.isNewPageBefore()) {
                  return true;
               }

               if (section.getSectionNumber() != 0 || this.dataPosition.isReportArea()) {
                  return false;
               } else {
                  SectionProperties areaProps = area.getSectionProperties();
                  cf = areaProps.getNewPageBeforeFormula();
                  if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                     if (this.fetchBooleanValue(cf, areaProps.isNewPageBefore())) {
                        return true;
                     } else {
                        return false;
                     }
                  } else {
                     return !areaProps.isNewPageBefore() ? false : true;
                  }
               }
            }
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
      }
   }

   /**
    * Same rule for new-page-after, where the area is consulted at its last section.
    */
   private boolean needsPageFooterFormat() throws DataEngineException {
      if (this.options.ignorePaging) {
         return false;
      } else {
         SectionInfo sectionInfo = this.getCurrentSectionInfo();
         Section section = sectionInfo.section;
         Area area = section.getArea();

         try {
            if (!sectionInfo.newPageAfter) {
               return false;
            } else {
               SectionProperties secProps = section.getSectionProperties();
               FormatFormulaFieldDefinition cf = secProps.getNewPageAfterFormula();
               if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                  if (this.fetchBooleanValue(cf, secProps.isNewPageAfter())) {
                     return true;
                  }
               } else if (secProps.isNewPageAfter()) {
                  return true;
               }

               if (section.getSectionNumber() != area.getSectionCount() - 1 || this.dataPosition.isReportArea()) {
                  return false;
               } else {
                  SectionProperties areaProps = area.getSectionProperties();
                  cf = areaProps.getNewPageAfterFormula();
                  if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                     if (this.fetchBooleanValue(cf, areaProps.isNewPageAfter())) {
                        return true;
                     } else {
                        return false;
                     }
                  } else {
                     return !areaProps.isNewPageAfter() ? false : true;
                  }
               }
            }
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
      }
   }

   // True when the section prints nothing but blank content; false for a section without objects.
   private boolean sectionHasVisibleObjects(Section section) throws DataEngineException {
      // An object counts as content when it has data and is not a line or box; with no such object
      // the section counts as blank, otherwise only when every object is empty.
      int numObjects = section.getObjectCount();
      if (numObjects == 0) {
         return false;
      } else {
         boolean hasNontransparent = false;

         int i;
         for(i = 0; i < numObjects; ++i) {
            ReportObject reportObject = section.getObject(i);
            if (this.hasObjectData(reportObject) && !(reportObject instanceof LineObject) && !(reportObject instanceof BoxObject)) {
               hasNontransparent = true;
               break;
            }
         }

         if (!hasNontransparent) {
            return true;
         } else {
            for(i = 0; i < numObjects; ++i) {
               if (!this.isEmptyObject(section.getObject(i))) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /**
    * Hidden by the suppress formula or flag or, for numeric and currency fields, by
    * suppress-if-zero when the value is exactly 0.0; a null value keeps the field visible.
    */
   public static boolean isObjectVisible(ReportObject obj, IFetchFieldValues processor) throws DataEngineException {
      ReportObjectProperties ep = obj.getProperties();
      FormatFormulaFieldDefinition cf = ep.getSuppressFormula();
      if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
         try {
            if (processor.fetchBooleanValue(cf, ep.isSuppress())) {
               return false;
            }
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
      } else if (ep.isSuppress()) {
         return false;
      }

      if (obj instanceof FieldObject) {
         FieldProperties fieldProps = ((FieldObject)obj).getFieldProperties();
         ValueType valueType = obj.getFieldDefinition().getValueType();
         NumericFieldProperties nfp = null;
         if (valueType.isNumeric()) {
            nfp = fieldProps.getNumericFormat();
         } else if (valueType == ValueType.currencyType) {
            nfp = fieldProps.getCurrencyFormat();
         }

         if (nfp != null) {
            boolean suppressed;
            cf = nfp.getSuppressIfZeroFormula();
            if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
               try {
                  suppressed = processor.fetchBooleanValue(cf, nfp.isSuppressIfZero());
               } catch (FieldFetchException e) {
                  throw new DataEngineException(e);
               }
            } else {
               suppressed = nfp.isSuppressIfZero();
            }

            if (suppressed) {
               try {
                  NumericValue value = (NumericValue)processor.fetchFieldValue(obj.getFieldDefinition());
                  if (value != null && value.getDouble() == 0.0) {
                     return false;
                  }
               } catch (FieldFetchException e) {
                  throw new DataEngineException(e);
               }
            }
         }
      }

      return true;
   }

   /**
    * Also hides duplicates in detail and suppress-if-blank subreports, which are opened as shared
    * and count as blank when null, without records, or unable to move to a first section.
    */
   public boolean hasObjectData(ReportObject obj) throws DataEngineException {
      if (!isObjectVisible(obj, (IFetchFieldValues)this)) {
         return false;
      } else if (this.isSuppressedByFields(obj)) {
         return false;
      } else {
         if (obj instanceof SubreportObject) {
            SubreportObject subreport = (SubreportObject)obj;
            if (subreport.getSubreportProperties().getSuppressIfBlank()) {
               IDataProcessor subreportProcessor = this.openSubreport(subreport, true);
               if (subreportProcessor == null || subreportProcessor.isDataLoaded()) {
                  return false;
               }

               if (!subreportProcessor.moveFirst()) {
                  return false;
               }
            }
         }

         return true;
      }
   }

   /**
    * Applies only in detail sections and only while visibleOnPage is false, so duplicates show on
    * the first detail record after a group header and after each page header. A field hides when
    * hasField holds for it; a text hides only when hasField holds for every field it depends on.
    */
   private boolean isSuppressedByFields(ReportObject obj) throws DataEngineException {
      boolean obscured = false;
      Section section = obj.getSection();
      if (section != null && section.isDetail()) {
         if (this.isVisibleOnPage()) {
            return false;
         } else {
            if (obj instanceof FieldObject) {
               FieldProperties fp = ((FieldObject)obj).getFieldProperties();
               boolean hfs = fp.isSuppressIfDuplicate();
               FormatFormulaFieldDefinition cf = fp.getSuppressIfDuplicateFormula();
               if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
                  try {
                     hfs = this.fetchBooleanValue(cf, hfs);
                  } catch (FieldFetchException e) {
                     throw new DataEngineException(e);
                  }
               }

               if (hfs) {
                  FieldDefinition fd = obj.getFieldDefinition();
                  if (fd != null) {
                     obscured = this.hasField(fd);
                  }
               }
            } else if (obj instanceof TextObject) {
               TextObject text = (TextObject)obj;
               // TextObject keeps its suppress-if-duplicated setting under the name canGrow
               // (see ChangeTextObjectPropertiesCommand).
               if (text.isCanGrow()) {
                  Set fields = new HashSet();
                  text.collectDependencies(fields);
                  obscured = true;
                  Iterator iter = fields.iterator();

                  while(iter.hasNext()) {
                     if (!this.hasField((FieldDefinition)iter.next())) {
                        obscured = false;
                        break;
                     }
                  }
               }
            }

            return obscured;
         }
      } else {
         return false;
      }
   }

   /**
    * Objects without data, lines and boxes count as empty; other non-field objects and
    * TotalPageCount fields do not. A field is empty when its value is null or a blank string,
    * unless the font is underlined or struck out.
    */
   private boolean isEmptyObject(ReportObject obj) throws DataEngineException {
      if (this.hasObjectData(obj) && !(obj instanceof LineObject) && !(obj instanceof BoxObject)) {
         try {
            if (!(obj instanceof FieldObject)) {
               return false;
            } else {
               FieldDefinition fd = obj.getFieldDefinition();
               if (fd instanceof SpecialVarFieldDefinition && ((SpecialVarFieldDefinition)fd).getType() == SpecialVarFieldType.TotalPageCount) {
                  return false;
               } else {
                  CrystalValue v = this.fetchFieldValue(fd);
                  if (v == null) {
                     return true;
                  } else if (!(v instanceof StringValue)) {
                     return false;
                  } else {
                     String s = ((StringValue)v).getString();
                     if (s == null) {
                        return true;
                     } else if (s.trim().length() != 0) {
                        return false;
                     } else {
                        LogicalFont lf = obj.getFontColourProperties().getFont();
                        if (lf.isUnderline() || lf.isStrikeOut()) {
                           return false;
                        } else {
                           return true;
                        }
                     }
                  }
               }
            }
         } catch (FieldFetchException e) {
            throw new DataEngineException(e);
         }
      } else {
         return true;
      }
   }

   /**
    * Replays from the first position to the current one; seekTo is asserted to succeed.
    */
   private void resetToStart() throws DataEngineException {
      DataPosition current = this.dataPosition;
      this.setDataPosition(DataPosition.firstPosition);
      CrystalAssert.assertTrue(this.seekTo(current));
   }

   /**
    * Evaluates each print-time formula of the section in list order and stores the result in the
    * data context; sections isGroupInRange rejects are skipped.
    */
   protected void moveFromPageHeaderOrEval() throws DataEngineException {
      if (this.isGroupInRange()) {
         SectionInfo sInfo = this.getCurrentSectionInfo();
         if (sInfo == null) {
            CrystalAssert.assertTrue(false);
            throw new DataEngineException(new InvalidDataPositionException());
         } else {
            int n = sInfo.formulas.size();

            for(int i = 0; i < n; ++i) {
               FormulaFieldDefinition ffd = (FormulaFieldDefinition)sInfo.formulas.get(i);

               try {
                  FormulaValue value = ffd.evaluate(this.dataContext);
                  this.dataContext.setFieldValue(ffd, value, null);
               } catch (FormulaException e) {
                  throw new DataEngineException(e);
               }
            }

         }
      }
   }

   /**
    * Clears per-position caches; booleanCache is cleared separately since it lives for an area.
    */
   protected void clearCaches() {
      this.valueCache.clear();
      this.groupPathCache = null;
      this.groupNameValue = null;
      this.currentGroupName = null;
      this.pageStateChanged = false;
   }

   private void clearBooleanCache() {
      this.booleanCache.clear();
   }

   /**
    * True when the next break starts at this position inside one section and no break is in
    * progress.
    */
   private boolean isPageHeaderPending() {
      if (this.pendingPageBreak != null) {
         return false;
      } else if (this.nextPageBreak == null) {
         return false;
      } else {
         return this.nextPageBreak.isSameSection() && this.dataPosition.equals(this.nextPageBreak.getStart());
      }
   }

   /**
    * Sets resetPageNumber from the section's reset-page-number-after formula or flag, then the
    * area's. Once set it stays until finishPageBreak consumes it, so later sections are not
    * checked.
    */
   private void checkPageHeaderSuppression() throws DataEngineException {
      try {
         if (this.resetPageNumber) {
            return;
         }

         SectionInfo sectionInfo = this.getCurrentSectionInfo();
         if (!sectionInfo.resetPageAfter) {
            return;
         }

         Section section = sectionInfo.section;
         Area area = section.getArea();
         SectionProperties secProps = section.getSectionProperties();
         FormatFormulaFieldDefinition cf = secProps.getResetPageNAfterFormula();
         if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
            this.resetPageNumber = this.fetchBooleanValue(cf, secProps.isResetPageNAfter());
         } else {
            this.resetPageNumber = secProps.isResetPageNAfter();
         }

         if (!this.resetPageNumber) {
            SectionProperties areaProps = area.getSectionProperties();
            cf = areaProps.getResetPageNAfterFormula();
            if (!FormulaFieldDefinition.isEmptyFormula(cf)) {
               this.resetPageNumber = this.fetchBooleanValue(cf, areaProps.isResetPageNAfter());
            } else {
               this.resetPageNumber = areaProps.isResetPageNAfter();
            }
         }
      } catch (FieldFetchException e) {
         throw new DataEngineException(e);
      }
   }

   private void cachePrintState(boolean suppressed) throws DataEngineException {
      SummaryState gpw = this.buildPrintState(suppressed);
      this.printStateCache.add(gpw);
   }

   /**
    * The first checkpoint, made before a data context exists, holds the summary nodes and the
    * initial snapshot. Later ones capture the context position, the used-while-printing snapshot,
    * running totals, visibleOnPage and page numbering.
    */
   private SummaryState buildPrintState(boolean suppressed) throws DataEngineException {
      SummaryState gpw = new SummaryState();
      gpw.setPosition(this.dataPosition);
      gpw.setStarted(this.atSectionEnd);
      gpw.setSynced(suppressed);
      if (this.dataContext == null) {
         CrystalAssert.assertTrue(!this.printStateCache.hasFirst());
         gpw.setEnabled(true);

         try {
            gpw.setSummaries(this.totallerNodes);
         } catch (TotallerException e) {
            throw new DataEngineException(e);
         }

         gpw.setFormulaSnapshot(this.initialSnapshot);
      } else {
         CrystalAssert.assertTrue(this.printStateCache.hasFirst());
         gpw.setContextPosition(this.dataContext.capturePosition());
         gpw.setFormulaSnapshot(this.dataContext.getSnapshot(GlobalFormulaState.Snapshot.WhenUsed.USED_WHILE_PRINTING));
         if (this.dataContext.getRunningTotals() != null) {
            ArrayList rts = this.dataContext.getRunningTotals().getSummaries();

            try {
               gpw.updateSummaries(rts);
            } catch (TotallerException e) {
               throw new DataEngineException(e);
            }
         }

         gpw.setEnabled(this.visibleOnPage);
         gpw.setIndex(this.pageNumber);
         gpw.setSticky(this.resetPageNumber);
         gpw.setCount(this.pageCounter);
      }

      return gpw;
   }

   /**
    * Restores a checkpoint and clears all break and page-area state, since checkpoints are taken
    * outside them. newGroup also restarts the checkpoint counters. The next break is looked up
    * from the checkpoint's page.
    */
   protected void applyPrintState(SummaryState gpw, boolean newGroup) throws DataEngineException {
      CrystalAssert.assertTrue(!this.dataPosition.equals(gpw.getPosition()) || this.dataPosition.getSectionInstance() == SectionInstance.MIN_INSTANCE);
      this.setSubreportCount(0);
      this.applyPrintState(gpw);
      this.setDataPosition(gpw.getPosition());
      this.atSectionEnd = gpw.isStarted();
      if (newGroup) {
         this.sectionsOnPage = 0;
         this.sectionsWithoutMove = 0;
      }

      this.nextPageBreak = this.getPageBreak(this.dataPosition.getPageNumber() + 1);
      this.pendingPageBreak = null;
      this.pageNumber = gpw.getIndex();
      this.pageCounter = gpw.getCount();
      this.resetPageNumber = gpw.isSticky();
      this.visibleOnPage = gpw.isEnabled();
      this.inForcedPageArea = false;
      this.needsNewSection = false;
      this.waitingForHeader = false;
      this.pendingCacheReset = false;
      this.pageCountCacheFlag = false;
      this.lastSectionIndex = 0;
      this.lastSectionCount = 0;
      this.inPageFooter = false;
      this.inPageHeader = false;
      this.dataContext.setModified(false);
   }

   /**
    * Builds a new DataContext, loads running totals when present, applies the context position and
    * snapshot (an empty position when none was captured), then restores page numbering and page
    * size.
    */
   private void applyPrintState(SummaryState pws) throws DataEngineException {
      this.dataContext = new DataContext(this.dataSource);
      ArrayList runningTotals = pws.getSummaries();
      if (runningTotals != null && runningTotals.size() != 0) {
         RunningTotalState totals = new RunningTotalState(this.totallerNodes);

         try {
            totals.setSummaries(runningTotals);
         } catch (TotallerException e) {
            throw new DataEngineException(e);
         }

         this.dataContext.setRunningTotals(totals);
      }

      DataContext.DataContextPosition dcp = pws.getContextPosition();
      if (dcp == null) {
         dcp = new DataContext.DataContextPosition();
      }

      GlobalFormulaState.Snapshot snapshot = pws.getFormulaSnapshot();
      this.dataContext.applyPosition(dcp, snapshot, this.sectionCacheDepth <= this.groupDepth, this.sectionCacheDepth, false);
      if (pws.isTopLevel()) {
         this.dataContext.updateRunningTotals();
      }

      this.dataContext.setGroupNumber(pws.getIndex());
      if (this.trackPageCounts) {
         int groupNumber = this.pageCountTracker.pageNumberFor(pws.getCount());
         this.dataContext.setPageNumbers(groupNumber, pws.getIndex());
      }

      this.updateContextPosition((DataPosition)null);
   }

   /**
    * Replaces the slot array, discarding any subreport processors; nothing is allocated when both
    * old and new sizes are zero.
    */
   protected void setSubreportCount(int size) {
      if (this.subreportProcessors.length != 0 || size != 0) {
         this.subreportProcessors = new DataProcessor2[size];
      }
   }

   /**
    * Reuses a processor cached for this subreport and section instance: shared callers get it back
    * rewound, non-shared ones take its starting snapshot. Otherwise the parent's first pass is
    * completed and the snapshot taken after updating the subreports before this one. Non-shared
    * processors get their own context; shared ones set this data source's source to theirs. The
    * new processor is rewound, its settings cached, and shared ones cached by section instance.
    */
   public DataProcessor2 createSubreportProcessor(SubreportObject subreport, boolean shared) throws DataEngineException {
      DataProcessor2 subProcessor = this.findCachedSubreport(subreport);
      GlobalFormulaState.Snapshot initialize = null;
      if (subProcessor != null) {
         subProcessor.moveFirst();
         if (shared) {
            return subProcessor;
         }

         initialize = subProcessor.initialSnapshot;
      }

      if (!this.dataSource.isFirstPassFinished()) {
         this.dataSource.runBackground(0, false);
      }

      if (initialize == null) {
         // Earlier subreports in the section run first, so this one starts from their variable
         // values.
         this.updateSharedVariables(subreport);
         initialize = this.buildSnapshot();
      }

      DataEngineContext dataState = this.dataSourceState;
      ReportDocument subReportDoc = subreport.getReportDocument();
      DataSourceManagerImpl dsc = (DataSourceManagerImpl)subReportDoc.getDataSourceManager();
      AbstractDataSource subDataSource;
      if (!shared) {
         DataEngineContext subContext = this.createSubreportContext(subreport, ViewContext.EMPTY.getGroupPath());
         ReportParameters parameters = subContext.getState();
         if (parameters != null && dsc.hasParameterChanges(parameters)) {
            if (logger.isInfoEnabled()) {
               logger.info("Subreport parameters is changed");
            }

            dsc.handleParameterChanges(subContext);
         }

         subDataSource = subContext.resolveDataSource();
         dataState = subContext;
      } else {
         ParameterViewState subReportState = new ParameterViewState(subReportDoc, null);
         AbstractDataSource.loadSubreport(this.dataSourceState.getState(), this.dataContext, subreport, subReportState);
         ReportParameters parameters = dataState.getState();
         if (parameters != null && dsc.hasParameterChanges(parameters)) {
            if (logger.isInfoEnabled()) {
               logger.info("SubReport parameters is changed");
            }

            dsc.handleParameterChanges(dataState);
         }

         subDataSource = dsc.findOrCreateDataSource(subReportState, true);
         this.dataSource.setSource((IDataSource)subDataSource);
      }

      dsc.checkDataSourceChanges(subDataSource);
      TotalPageCountCacheInfo pageCountInfo = null;
      if (shared) {
         pageCountInfo = this.findPageCountInfo(subreport);
      }

      DataProcessorInitialInfo initInfo = this.getInitialInfo(subreport);
      DataProcessor2 dp = new DataProcessor2(dataState, false, this.isSubreportContext, initialize, pageCountInfo, initInfo, subDataSource, this.pagingMode, this.options);
      dp.moveFirst();
      this.cacheInitialInfo(subreport, dp);
      if (shared) {
         this.cacheSubreportProcessor(subreport, dp);
      }

      return dp;
   }

   /**
    * Loads the subreport's parameters from this processor's state and current record, registers a
    * context for them, and narrows it to targetGroup with the first alert when the path is
    * non-empty.
    */
   private DataEngineContext createSubreportContext(SubreportObject subreport, GroupPath targetGroup) throws DataEngineException {
      ReportDocument subDoc = subreport.getReportDocument();
      ParameterViewState subReportState = new ParameterViewState(subDoc, null);
      AbstractDataSource.loadSubreport(this.dataSourceState.getState(), this.dataContext, subreport, subReportState);
      DataEngineContext subContext = DataEngineContext.create(subDoc);
      subContext.setParameters(subReportState);
      if (targetGroup != null && targetGroup.getLength() > 0) {
         ReportAlert triggeringAlert = null;
         if (subReportState.getAlertCount() > 0) {
            triggeringAlert = subReportState.getAlert(0);
         }

         subContext = DataEngineContext.derive(subContext, targetGroup, triggeringAlert);
      }

      return ((DataSourceManagerImpl)subDoc.getDataSourceManager()).getViewStates().register(subContext);
   }

   /**
    * Derives a context only when the path length differs from the current view's level count.
    */
   private DataEngineContext createGroupContext(GroupPath targetGroup) throws DataEngineException {
      DataEngineContext groupContext = this.dataSourceState;
      ParameterViewState viewState = (ParameterViewState)this.dataSource.getParameters();
      if (targetGroup != null && targetGroup.getLength() != viewState.getLevelCount()) {
         ReportAlert triggeringAlert = null;
         if (this.dataSource.sourceParameters.getAlertCount() > 0) {
            triggeringAlert = this.dataSource.sourceParameters.getAlert(0);
         }

         groupContext = DataEngineContext.derive(this.dataSourceState, targetGroup, triggeringAlert);
      }

      return this.dataSource.getDataSourceManager().getViewStates().register(groupContext);
   }

   /**
    * Finds the entry made at the current section instance and moves it to the front, so the list
    * stays in most-recently-used order for eviction.
    */
   private DataProcessor2 findCachedSubreport(SubreportObject subreport) {
      List subs = (List)this.subreportCache.get(subreport);
      if (subs == null) {
         return null;
      } else {
         SectionInstance key = this.getDataPosition().getSectionInstance();
         int numEntries = subs.size();

         for(int i = 0; i < numEntries; ++i) {
            CachedSubreportProcessor csp = (CachedSubreportProcessor)subs.get(i);
            if (key.equals(csp.instance)) {
               if (i != 0) {
                  subs.remove(i);
                  subs.add(0, csp);
               }

               return csp.processor;
            }
         }

         return null;
      }
   }

   /**
    * Looked up by the current section instance.
    */
   private TotalPageCountCacheInfo findPageCountInfo(SubreportObject subreport) {
      List entries = (List)this.pageCountCache.get(subreport);
      if (entries == null) {
         return null;
      } else {
         SectionInstance key = this.getDataPosition().getSectionInstance();
         int numEntries = entries.size();

         for(int i = 0; i < numEntries; ++i) {
            TotalPageCountCacheInfo pci = (TotalPageCountCacheInfo)entries.get(i);
            if (key.equals(pci.position)) {
               return pci;
            }
         }

         return null;
      }
   }

   /**
    * Records the new processor's break list and tracker once per section instance, by reference,
    * so breaks it learns later are kept.
    */
   private void addPageCountInfo(SubreportObject subreport, DataProcessor2 sp) {
      if (this.findPageCountInfo(subreport) == null) {
         List entries = (List)this.pageCountCache.get(subreport);
         if (entries == null) {
            entries = new ArrayList();
            this.pageCountCache.put(subreport, entries);
         }

         SectionInstance key = this.getDataPosition().getSectionInstance();
         TotalPageCountCacheInfo pci = new TotalPageCountCacheInfo();
         pci.position = key;
         pci.pageBreaks = sp.pageBreaks;
         pci.pageCounter = sp.pageCountTracker;
         entries.add(pci);
      }

   }

   /**
    * Adds the processor at the front. At ten entries the last one is evicted first and, for a
    * saved data source, its totaller cleared.
    */
   private void cacheSubreportProcessor(SubreportObject subreport, DataProcessor2 sp) {
      CrystalAssert.assertTrue(this.findCachedSubreport(subreport) == null);
      this.addPageCountInfo(subreport, sp);
      List subs = (List)this.subreportCache.get(subreport);
      if (subs == null) {
         subs = new ArrayList();
         this.subreportCache.put(subreport, subs);
      }

      if (subs.size() >= 10) {
         AbstractDataSource oldContext = ((CachedSubreportProcessor)subs.get(subs.size() - 1)).processor.getDataSource();
         if (oldContext instanceof SavedDataSource) {
            ((SavedDataSource)oldContext).getTotaller().clear();
         }

         subs.remove(subs.size() - 1);
      }

      SectionInstance key = this.getDataPosition().getSectionInstance();
      subs.add(0, new CachedSubreportProcessor(sp, key));
   }

   /**
    * Walks the section's non-on-demand subreports in order up to current (all when null). Each
    * shared one, or each one in paging mode, that prints and has data is run to its end and its
    * final snapshot copied into this context, so later sections see the variables it set. Inside a
    * page header, processors are created but not run.
    */
   protected void updateSharedVariables(SubreportObject current) throws DataEngineException {
      CrystalAssert.assertTrue(this.isPositionValid());
      CrystalAssert.assertTrue(!this.waitingForHeader);
      SectionInfo info = this.getCurrentSectionInfo();
      int n = info.subreports.size();

      for(int i = 0; i < n; ++i) {
         SubreportEntry se = (SubreportEntry)info.subreports.get(i);
         if (se.subreport == current) {
            break;
         }

         if ((se.shared || this.pagingMode) && this.shouldPrintSection() && this.hasObjectData(se.subreport)) {
            if (logger.isDebugEnabled()) {
               logger.debug("# Dataprocessor2:Updating shared variable state: " + this.dataPosition.toString());
            }

            if (this.subreportProcessors.length == 0) {
               this.setSubreportCount(info.subreports.size());
            }

            CrystalAssert.assertTrue(this.subreportProcessors.length == info.subreports.size());
            DataProcessor2 subProcessor = this.subreportProcessors[i];
            if (subProcessor == null) {
               // Subreports with unresolved links are skipped at end of data, as openSubreport
               // does.
               if (this.dataContext.isEof() && se.subreport.hasUnresolvedLinks()) {
                  continue;
               }

               subProcessor = this.createSubreportProcessor(se.subreport, true);
               CrystalAssert.assertTrue(subProcessor != null);
               this.subreportProcessors[i] = subProcessor;
            }

            if (!this.inPageHeader) {
               if (!subProcessor.hasReachedEnd()) {
                  subProcessor.runToEnd();
               }

               CrystalAssert.assertTrue(subProcessor.hasReachedEnd());
               GlobalFormulaState.Snapshot snapshot = subProcessor.getFinalSnapshot();
               if (snapshot == null) {
                  CrystalAssert.assertTrue(false);
                  throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
               }

               this.applySnapshot(snapshot);
            }
         }
      }

   }

   /**
    * Fetches grid values for each grouped object of a printed section; the result is not kept
    * here, only the work done by the caches behind getGridValues.
    */
   private void updateContainedObjects() throws DataEngineException {
      CrystalAssert.assertTrue(this.isPositionValid());
      CrystalAssert.assertTrue(!this.waitingForHeader);
      CrystalAssert.assertTrue(this.pagingMode);
      SectionInfo info = this.getCurrentSectionInfo();
      int n = info.groupedObjects.size();

      for(int i = 0; i < n; ++i) {
         ReportObject obj = (ReportObject)info.groupedObjects.get(i);
         if (this.shouldPrintSection() && this.hasObjectData(obj)) {
            this.getGridValues(obj);
         }
      }

   }

   /**
    * 1-based; beyond the known breaks gives null, and 0 is asserted not to occur.
    */
   private DataPositionRange getPageBreak(int n) {
      if (n == 0) {
         CrystalAssert.assertTrue(false);
         return null;
      } else if (n > this.pageBreaks.size()) {
         return null;
      } else {
         return (DataPositionRange)this.pageBreaks.get(n - 1);
      }
   }

   private GlobalFormulaState.Snapshot buildSnapshot() {
      return this.dataContext.getSnapshot(GlobalFormulaState.Snapshot.WhenUsed.SHARED_WHILE_PRINTING);
   }

   private void applySnapshot(GlobalFormulaState.Snapshot snapshot) {
      CrystalAssert.assertTrue(snapshot != null);
      this.dataContext.restoreSnapshot(snapshot);
   }

   private boolean hasReachedEnd() {
      return this.reachedEnd;
   }

   /**
    * Seeks a position past any real record; seekTo must fail by reaching the end, which sets
    * reachedEnd.
    */
   private void runToEnd() throws DataEngineException {
      if (!this.reachedEnd) {
         if (this.seekTo(new DataPosition(2147483646, SectionCode.FOOTER_AREA_CODE, 0, Integer.MAX_VALUE))) {
            CrystalAssert.assertTrue(false);
            throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
         }

         CrystalAssert.assertTrue(this.reachedEnd);
      }

   }

   /**
    * Keeps the first snapshot, so a replay after finishProcessing does not replace it.
    */
   private void saveFinalSnapshot() {
      if (this.savedSnapshot != null) {
         CrystalAssert.assertTrue(this.reachedEnd);
      } else {
         this.savedSnapshot = this.buildSnapshot();
      }

   }

   /**
    * Returns false on every path, telling callers the data has ended. The first time a report with
    * total page count and variable-changing page formulas finishes, checkpoints other than the
    * first and cached subreports are dropped and the report replayed from the start with the total
    * now known; markFinished prevents a second replay.
    */
   private boolean finishProcessing() throws DataEngineException {
      if (this.trackPageCounts) {
         boolean finishedSkipping = this.hasSharedFormulas && !this.pageCountTracker.isFinished();
         this.pageCountTracker.markFinished();
         if (finishedSkipping) {
            this.printStateCache.truncateAfter(SectionInstance.MIN_INSTANCE);
            this.subreportCache.clear();
            this.resetToStart();
         }
      }

      this.saveFinalSnapshot();
      this.reachedEnd = true;
      return false;
   }

   private GlobalFormulaState.Snapshot getFinalSnapshot() {
      return this.savedSnapshot;
   }

   /**
    * Scans in-use formulas and stops at the first one that also changes variables, since both
    * flags are then set.
    */
   protected void initFormulaFlags(DataProcessorInitialInfo initInfo) {
      if (initInfo != null) {
         this.trackPageCounts = initInfo.trackPageCounts;
         this.hasPageFormulas = initInfo.hasPageFormulas;
         this.hasSharedFormulas = initInfo.hasSharedFormulas;
      } else {
         if (this.reportDefinition.hasTotalPageCount()) {
            this.trackPageCounts = true;
         }

         IFieldManager fm = this.reportDefinition.getFieldManager();
         int nFormulas = fm.countFormulaFields(false, true);

         for(int i = 0; i < nFormulas; ++i) {
            FormulaFieldDefinition ffd = fm.findFormulaField(i, false, true);
            // usesGroupState: the formula uses the TotalPageCount or PageNofM special field.
            if (this.reportDefinition.isFieldInUse(ffd) && ffd.usesGroupState()) {
               CrystalAssert.assertTrue(ffd.isWhilePrinting());
               if (ffd.isWhilePrinting()) {
                  this.hasPageFormulas = true;
                  if (ffd.hasSideEffectsOnVariables()) {
                     this.hasSharedFormulas = true;
                     return;
                  }
               }
            }
         }
      }

   }

   /**
    * With visibility evaluated, the format start level from the manager (given the drill level + 1
    * when drilling down, else -1); otherwise groupDepth + 1, so every level is walked. In paging
    * mode it deepens to the deepest visible section with subreports or grouped objects, so they
    * are reached.
    */
   protected void initSectionDepth(DataProcessorInitialInfo initInfo) {
      if (initInfo != null) {
         this.sectionCacheDepth = initInfo.cacheDepth;
      } else {
         DataSourceManagerImpl manager = this.dataSource.getDataSourceManager();
         if (this.options.evaluateVisibility) {
            this.sectionCacheDepth = manager.getFormatStartLevel(this.dataSource.hasDrillDownParameters() ? ((ParameterViewState)this.dataSource.getParameters()).getLevelCount() + 1 : -1);
         } else {
            this.sectionCacheDepth = this.groupDepth + 1;
         }

         if (this.pagingMode) {
            for (SectionInfo i : (Collection<SectionInfo>)this.sectionInfos.values()) {
               if (!i.hideArea && i.pageLevel > this.sectionCacheDepth && (i.subreports.size() > 0 || i.groupedObjects.size() > 0)) {
                  this.sectionCacheDepth = i.pageLevel;
               }
            }
         }
      }

   }

   /**
    * Summary nodes come from the manager for this data source unless copied.
    */
   private void initTotallers(DataProcessorInitialInfo initInfo) {
      if (initInfo != null) {
         this.totallerNodes = initInfo.totallerNodes;
      } else {
         CrystalAssert.assertTrue(this.totallerNodes == null);
         this.totallerNodes = this.dataSource.getDataSourceManager().getSuitors(this.dataSource);
      }

   }

   /**
    * Sets the empty position and caches the first checkpoint; no data context exists yet.
    */
   private void cachePrintStateInitial() throws DataEngineException {
      this.setDataPosition(DataPosition.emptyPosition);
      this.cachePrintState(false);
      if (logger.isDebugEnabled()) {
         logger.debug("# Caching initial print state: " + this.dataPosition.toString());
      }

   }

   /**
    * Only the root document paginates, and not for a break ending at the report header.
    */
   private boolean canPaginate() {
      if (this.pagingEnabled) {
         if (this.pendingPageBreak != null && this.pendingPageBreak.getEnd().isReportHeader()) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * The key's group level must match the current group or report position. When the view is
    * drilled deeper than that level, a view processor at the truncated path is built and moved to
    * the same position, so the grid covers the whole group.
    */
   public IGridDataProcessor getGridProcessor(IGridDataProcessorKey key, int depth) throws DataEngineException {
      int dsDepth = key.getGroupLevel();
      CrystalAssert.assertTrue(this.dataPosition.isGroupArea() && this.dataPosition.getSectionCode().getGroupNumber() + 1 == dsDepth || this.dataPosition.isReportArea() && dsDepth == 0);
      DataProcessor2 processor = this;
      ParameterViewState viewState = (ParameterViewState)this.dataSource.getParameters();
      if (viewState.getLevelCount() > dsDepth) {
         GroupPath groupPath = viewState.getGroupPath().truncate(dsDepth);
         processor = (DataProcessor2)this.createViewProcessor(new ViewContext(groupPath));
         processor.seekTo(this.getDataPosition());
      }

      return processor.createGridProcessor(key, depth, dsDepth);
   }

   /**
    * The grid covers the records of the node found for dsDepth, from parentIndex to parentIndex
    * plus its record count. Outside a header the start moves to the group's header at its first
    * record. The grid processor is cached by key and started from the checkpoint for that
    * position.
    */
   private IGridDataProcessor createGridProcessor(IGridDataProcessorKey key, int depth, int dsDepth) throws DataEngineException {
      int numReportContainers = depth - this.dataSource.getNestingLevel();
      ITotallerNode gpn = this.dataSource.findTotallerNode(dsDepth, numReportContainers);
      int parentIndex = numReportContainers;
      DataPosition pos = this.dataPosition;
      if (!this.dataPosition.isReportHeader() && !this.dataPosition.isGroupHeader()) {
         parentIndex = gpn.getCount(true);
         SectionCode sc = this.sectionCodeFor(dsDepth, true, 0);
         pos = new DataPosition(new SectionInstance(parentIndex, sc, 0), 1);
      }

      SummaryState gpw = this.printStateCache.findCheckpointBefore(pos);
      int endIndex = parentIndex + gpn.getLevel();
      TotalPageCountCacheInfo info = new TotalPageCountCacheInfo();
      info.position = this.getDataPosition().getSectionInstance();
      info.pageBreaks = this.pageBreaks;
      info.pageCounter = this.pageCountTracker;
      DataProcessorInitialInfo initInfo = this.getInitialInfo(key);
      if (this.gridProcessorFactory == null) {
         this.gridProcessorFactory = new GridDataProcessorCache();
      }

      GridDataProcessor dp = this.gridProcessorFactory.getOrCreateProcessor(this.dataSourceState, null, this.savesPrintState, key, info, Collections.unmodifiableMap(this.sectionInfos), initInfo, this);
      this.cacheInitialInfo(key, dp);
      dp.startGrid(gpw, pos, this.sectionCacheDepth, endIndex);
      return dp;
   }

   /**
    * Creates the cache on first use; cacheInitialInfo relies on this having run.
    */
   private DataProcessorInitialInfo getInitialInfo(Object key) {
      if (this.initialInfoCache == null) {
         this.initialInfoCache = new HashMap();
      }

      return (DataProcessorInitialInfo)this.initialInfoCache.get(key);
   }

   /**
    * Stores settings only for the first processor per key.
    */
   private void cacheInitialInfo(Object key, DataProcessor2 dp) {
      if (this.initialInfoCache.get(key) == null) {
         DataProcessorInitialInfo dpii = new DataProcessorInitialInfo(dp);
         this.initialInfoCache.put(key, dpii);
      }

   }

   public boolean isLastRecord() {
      return this.dataContext.isAtEnd();
   }

   /**
    * Index 0 is ignored. A break is added only when index is at least the known count; example:
    * with three breaks known, index 3 adds the fourth and index 2 does nothing.
    */
   public void seekPageBreak(PageBreakPosition position, int index) throws DataEngineException {
      if (index != 0) {
         CrystalAssert.assertTrue(this.pageBreaks.size() >= index);
         if (this.pageBreaks.size() <= index) {
            this.applyPageBreak(position);
         }
      }
   }

   public void saveState(ITslvOutputRecordArchive archive, GroupPath start, int startLevel, int resumeLevel, int[] startRecords) throws ArchiveException {
      this.dataSource.saveState(archive, start, startLevel, resumeLevel, startRecords);
   }

   public ITotallerNode getTotallerNode(GroupPath path) throws DataEngineException {
      return this.dataSource.getTotallerNode(path);
   }

   public ITotallerNode getTotallerNodeAt(int level, int parentLevel, int groupIndex) throws DataEngineException {
      return this.dataSource.findTotallerNodeByGroup(level, parentLevel, groupIndex);
   }

   /**
    * Root processor for saving: print-state saving on, default options, forSaving true.
    */
   static DataProcessor2 createRootProcessor(DataEngineContext engineContext) throws DataEngineException {
      DataProcessorOptions options = new DataProcessorOptions();
      return new DataProcessor2(engineContext, true, true, (GlobalFormulaState.Snapshot)null, (TotalPageCountCacheInfo)null, (DataProcessorInitialInfo)null, (AbstractDataSource)null, true, options);
   }

   void finishEnd() throws DataEngineException {
      this.runToEnd();
   }

   /**
    * Zero height or an unconditional suppress flag gives never visible; a suppress formula on area
    * or section gives conditionally visible; otherwise always visible.
    */
   private static ObjectVisibility computeVisibility(Section section, SectionProperties sectionProps, SectionProperties areaProps) {
      ObjectVisibility visibility;
      if (section.getHeight() == 0) {
         visibility = ObjectVisibility.neverVisible;
      } else {
         boolean areaConditional = !FormulaFieldDefinition.isEmptyFormula(areaProps.getSuppressFormula());
         boolean sectionConditional = !FormulaFieldDefinition.isEmptyFormula(sectionProps.getSuppressFormula());
         boolean areaSuppressed = areaProps.isSuppress() && !areaConditional;
         boolean sectionSuppressed = sectionProps.isSuppress() && !sectionConditional;
         if (!areaSuppressed && !sectionSuppressed) {
            if (!areaConditional && !sectionConditional) {
               visibility = ObjectVisibility.alwaysVisible;
            } else {
               visibility = ObjectVisibility.conditionallyVisible;
            }
         } else {
            visibility = ObjectVisibility.neverVisible;
         }
      }

      return visibility;
   }

   /**
    * Processor paired with the section instance it was made for.
    */
   private static class CachedSubreportProcessor {
      final DataProcessor2 processor;
      final SectionInstance instance;

      CachedSubreportProcessor(DataProcessor2 processor, SectionInstance instance) {
         this.processor = processor;
         this.instance = instance;
      }
   }

   // Total page counts for runs of pages whose numbering is reset.
   private static class PageCountTracker {
      private boolean finished = false;
      /**
       * Highest absolute page seen before markFinished.
       */
      private int lastKnownPage = 1;
      /**
       * Absolute pages after which numbering restarts, ascending.
       */
      private ArrayList resetPages = new ArrayList();

      // Returns the number of pages in the numbering run that contains the given page.
      private int pageNumberFor(int page) {
         // Example: resets at 5 and 9, lastKnownPage 12, finished: page 3 gives 5, page 7 gives 9
         // - 5 = 4, page 11 gives 12 - 9 = 3. Before markFinished one is added to the open run,
         // since more pages may follow.
         if (this.resetPages != null && this.resetPages.size() != 0) {
            if (page <= ((Integer)this.resetPages.get(0)).intValue()) {
               return (Integer)this.resetPages.get(0);
            }

            int high = this.resetPages.size();
            int low = 0;

            while(high > low) {
               int mid = (high + low) / 2;
               int start = (Integer)this.resetPages.get(mid);
               int next = -1;
               if (this.resetPages.size() > mid + 1) {
                  next = (Integer)this.resetPages.get(mid + 1);
               }

               if (page > start && next == -1) {
                  return this.lastKnownPage - start + (this.finished ? 0 : 1);
               }

               if (page > start && page <= next) {
                  return next - start;
               }

               if (page > start) {
                  low = mid;
                  continue;
               }

               high = mid;
            }

            return 1;
         } else {
            return this.lastKnownPage + (this.finished ? 0 : 1);
         }
      }

      /**
       * Frozen after markFinished.
       */
      private void updateLastKnownPage(int page) {
         if (!this.finished) {
            this.lastKnownPage = Math.max(this.lastKnownPage, page);
         }
      }

      /**
       * Keeps the list strictly ascending; repeats and smaller pages are ignored.
       */
      private void addResetPage(int page) {
         int size = this.resetPages.size();
         if (size <= 0 || page > ((Integer)this.resetPages.get(size - 1)).intValue()) {
            this.resetPages.add(new Integer(page));
         }
      }

      private void markFinished() {
         this.finished = true;
      }

      public boolean isFinished() {
         return this.finished;
      }

      @Override
      public String toString() {
         String s = new String();

         for(int i = 0; i < this.resetPages.size(); ++i) {
            s = s + ((Integer)this.resetPages.get(i)).intValue();
         }

         return "lastKnownPage = " + this.lastKnownPage + ", [" + s + "]";
      }
   }

   /**
    * Settings computed once from the definition and copied into later processors for the same
    * subreport or grid key; the map and list are shared, not copied.
    */
   protected static class DataProcessorInitialInfo {
      final Map sectionInfos;
      final int groupDepth;
      final boolean suppressPrintingIfNoRecordsSelected;
      final int detailAreaCount;
      final boolean suppressesPageHeaders;
      final boolean suppressesPageFooters;
      final boolean trackPageCounts;
      final boolean hasPageFormulas;
      final boolean hasSharedFormulas;
      final int cacheDepth;
      final List totallerNodes;

      DataProcessorInitialInfo(DataProcessor2 processor) {
         this.sectionInfos = processor.sectionInfos;
         this.groupDepth = processor.groupDepth;
         this.suppressPrintingIfNoRecordsSelected = processor.suppressPrintingIfNoRecordsSelected;
         this.detailAreaCount = processor.detailAreaCount;
         this.suppressesPageHeaders = processor.suppressesPageHeaders;
         this.suppressesPageFooters = processor.suppressesPageFooters;
         this.trackPageCounts = processor.trackPageCounts;
         this.hasPageFormulas = processor.hasPageFormulas;
         this.hasSharedFormulas = processor.hasSharedFormulas;
         this.cacheDepth = processor.sectionCacheDepth;
         this.totallerNodes = processor.totallerNodes;
      }
   }

   /**
    * shared is the subreport's sharesVariables setting.
    */
   private static class SubreportEntry {
      final SubreportObject subreport;
      final boolean shared;

      SubreportEntry(SubreportObject s, boolean b) {
         this.subreport = s;
         this.shared = b;
      }
   }

   /**
    * Per-section settings computed once: each flag is true when the static option or a formula is
    * set on section or area, so formulas are evaluated only for flagged sections.
    */
   protected static class SectionInfo {
      final Section section;
      final List subreports;
      final boolean resetPageAfter;
      final boolean newPageBefore;
      final boolean newPageAfter;
      final boolean suppressBlank;
      final List formulas;
      final ObjectVisibility visibility;
      final int pageLevel;
      final boolean hideArea;
      final List groupedObjects;

      SectionInfo(Section sec, List formulas) {
         this(sec, formulas, false);
      }

      SectionInfo(Section sec, List formulas, boolean trackSharing) {
         this.subreports = new ArrayList();
         this.groupedObjects = new ArrayList();
         this.section = sec;
         this.formulas = formulas;
         AreaPair pair = sec.getAreaPair();
         IReportDefinition rd = sec.getReportDefinition();
         SectionProperties sp = sec.getSectionProperties();
         SectionProperties ap = sec.getArea().getSectionProperties();
         this.resetPageAfter = sp.isResetPageNAfter() || ap.isResetPageNAfter() || !FormulaFieldDefinition.isEmptyFormula(sp.getResetPageNAfterFormula()) || !FormulaFieldDefinition.isEmptyFormula(ap.getResetPageNAfterFormula());
         this.newPageBefore = sp.isNewPageBefore() || ap.isNewPageBefore() || !FormulaFieldDefinition.isEmptyFormula(sp.getNewPageBeforeFormula()) || !FormulaFieldDefinition.isEmptyFormula(ap.getNewPageBeforeFormula());
         this.newPageAfter = sp.isNewPageAfter() || ap.isNewPageAfter() || !FormulaFieldDefinition.isEmptyFormula(sp.getNewPageAfterFormula()) || !FormulaFieldDefinition.isEmptyFormula(ap.getNewPageAfterFormula());
         this.suppressBlank = sp.isSuppressBlankSection() || !FormulaFieldDefinition.isEmptyFormula(sp.getSuppressBlankSectionFormula());
         this.visibility = DataProcessor2.computeVisibility(sec, sp, ap);
         // pageLevel is 0 for report and page areas, groupCount + 1 for detail, and the pair's
         // level otherwise.
         int pageLevel = pair.getLevel();
         if (pair.getAreaPairCode().isReportArea() || pair.getAreaPairCode().isPageArea()) {
            pageLevel = 0;
         }

         if (pair.getAreaPairCode().isDetailArea()) {
            pageLevel = rd.getGroupCount() + 1;
         }

         CrystalAssert.assertTrue(pageLevel >= 0);
         this.pageLevel = pageLevel;
         int numSubreports = sec.getSubreportCount();

         // On-demand subreports are left out; they are opened only through openSubreport.
         for(int i = 0; i < numSubreports; ++i) {
            SubreportObject sub = sec.getSubreport(i);
            if (!sub.isOnDemand()) {
               SubreportEntry e = new SubreportEntry(sub, sub.sharesVariables());
               this.subreports.add(e);
            }
         }

         // In paging mode, analysis objects not based on a grid, cross-tabs that shouldSkip
         // rejects not, and OLAP grids are collected.
         if (trackSharing) {
            int numObjects = sec.getObjectCount();

            for(int i = 0; i < numObjects; ++i) {
               ReportObject obj = sec.getObject(i);
               if (obj.isAnalysisObject() && !((AnalysisObject)obj).isBasedOnGridObject()) {
                  this.groupedObjects.add(obj);
               } else if (obj.isGridObject()) {
                  if (obj.isCrossTabLike() && !((CrossTabObject)obj).shouldSkip()) {
                     this.groupedObjects.add(obj);
                  } else if (obj.isOlapObject()) {
                     this.groupedObjects.add(obj);
                  }
               }
            }
         }

         // A section with subreports or grouped objects in paging mode is not hidden, so they are
         // processed.
         if (trackSharing && (this.subreports.size() > 0 || this.groupedObjects.size() > 0)) {
            this.hideArea = false;
         } else {
            this.hideArea = ap.isHideArea();
         }

      }
   }

   /**
    * Break list and page tracker of a subreport processor at one section instance.
    */
   protected static class TotalPageCountCacheInfo {
      private SectionInstance position;
      private PageCountTracker pageCounter;
      private List pageBreaks;

      @Override
      public String toString() {
         String s = "[";

         for(int i = 0; i < this.pageBreaks.size(); ++i) {
            DataPositionRange gfr = (DataPositionRange)this.pageBreaks.get(i);
            s = s + ", before=" + gfr.getStart().getSectionIndex() + "-after=" + gfr.getEnd().getSectionIndex();
         }

         String list = s + "]";
         return "Pos= " + this.position + ", TPCMgr = " + this.pageCounter.toString() + ", PageBreakList = " + list;
      }
   }
}
