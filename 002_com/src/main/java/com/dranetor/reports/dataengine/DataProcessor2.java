/*
 * Walks a report one section instance at a time over a grouped data source. It decides which
 * section comes next (report header, group headers, detail copies, group footers, report footer,
 * and the page header and footer around recorded page breaks) and whether that section is shown,
 * hidden or asks for a new page. The place in the report is a DataPosition, and a DataContext
 * holds the record cursor, formula state and running totals; moves normally go through
 * updateDataPosition, which keeps the two in step. Snapshots of the print state (SectionCursor)
 * are kept in printStateCache, so setDataPosition can restore an earlier snapshot and replay
 * forward with nextSection. Callers add page breaks through addPageBreak, and these drive page
 * numbering and the inner total-page-count manager. Subreports and grid objects get child
 * processors, cached per section instance, whose final shared-variable state is copied back into
 * this processor's context.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.NeedsVerifyOnFirstRefreshException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.DataRequest;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.SectionOrientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataProcessor2 implements IDataProcessor {
   private static final int InitialCacheStateInterval = 10;
   /**
    * Source of the records and group tree this processor walks; taken from the view state unless a
    * child processor is handed one.
    */
   private final ReportDataContext dataSource;
   /**
    * View whose definition supplies report parameters and, for subreports, the linked parameter
    * values.
    */
   private final ReportDataSource viewState;
   final IReportDefinition reportDefinition;
   /**
    * Shared-variable state the first cached print state starts from; null when the caller passes
    * none, set for a child processor to the parent's state at the child's position.
    */
   private final GlobalFormulaState.Snapshot initialSharedVarSnapshot;
   /**
    * Shared-variable state captured when the report has been run through to its end; a parent
    * reads it after finishProcessingReport.
    */
   private GlobalFormulaState.Snapshot finalSharedVarSnapshot;

   /**
    * Current section instance plus page number; firstPosition until the first move.
    */
   DataPosition dataPosition = DataPosition.firstPosition;
   /**
    * Record cursor and formula state for dataPosition; initializeDataContext replaces it with a
    * new instance, so it stays null until a print state is first restored.
    */
   DataContext dataContext = null;
   /**
    * Memo of getValue results for the current section; cleared by freeCachedFieldValues on each
    * move. Null results are stored too, so lookups use containsKey.
    */
   private Map<IField, CrystalValue> cachedFieldValues = new HashMap<>();
   /**
    * Memo of area-level suppress-formula results, kept while the walk stays in one area and
    * cleared when it leaves that area.
    */
   private Map<IField, CrystalValue> cachedAreaFieldValues = new HashMap<>();
   /**
    * Cached print-state snapshots used to restart replays; the START state is recorded first,
    * later ones by updatePrintStateCaching.
    */
   private final SectionStateIndex printStateCache = new SectionStateIndex();
   protected int nGroupsInReport = 0;
   /**
    * How many times each detail area repeats per record; taken from the detail flags and expected
    * to be at least 1.
    */
   private int nDetailCopies = 1;
   /**
    * Deepest group level that must be formatted; passed to DataContext.advance and
    * restorePosition. A value of nGroupsInReport + 1 reaches the details.
    */
   protected int lowestLevelToFormat = 0;
   /**
    * True when a print-time formula depends on the total page count.
    */
   private boolean tpcUsedByFormulas = false;
   /**
    * True when such a formula is not on-demand, so its results must be recomputed by a replay once
    * the count is known.
    */
   private boolean tpcUsedByFormulasWithSideEffects = false;
   /**
    * True when page counts must be tracked in tpcMgr and pushed into the context.
    */
   private boolean tpcUsedInReport = false;
   /**
    * Group depth of the data source itself, as reported by getGroupCount; sections above this
    * level lie outside the view unless print is suppressed.
    */
   private final int dataSourceGroupLevel;
   /**
    * Per-section flags and object lists, keyed by section code; shared by reference with sibling
    * and grid processors.
    */
   protected Map<SectionCode, DataProcessor2.SectionInfo> sectionInfoMap;
   /**
    * Running-total definitions used to seed empty summaries in the first print state and to
    * rebuild the totaller when a state is restored.
    */
   private List<SummaryInfo> runningTotalInfoList = null;
   private DataProcessorOptions options;
   /**
    * Report-level suppress flag; with zero records the walk ends before any section.
    */
   private boolean suppressPrintingIfNoRecordsSelected = false;
   /**
    * True when the page header or page footer evaluates variable-setting formulas or runs
    * shared-variable subreports, so page areas must be evaluated again on each page.
    */
   private boolean pageAreaHasPrintTimeSideEffects = false;
   /**
    * Same test as pageAreaHasPrintTimeSideEffects, applied to the page header only.
    */
   private boolean pageHeaderHasPrintTimeSideEffects = false;
   /**
    * Page header and footer sections are produced only for the main report.
    */
   private final boolean includePageAreas;
   /**
    * Emits one page header and footer pair around the body when no page breaks are recorded.
    */
   private final boolean forceOnePageAreaPair;
   /**
    * True while inside the page area forced by forceOnePageAreaPair; leaving the page footer there
    * ends the report.
    */
   private boolean inForcedPageArea = false;
   /**
    * Requests a page header just before the first visible section after the report header.
    */
   private boolean forcePageHeaderBeforeFirstVisibleSection = false;
   /**
    * Makes the next advanceDataPosition insert the forced page header.
    */
   private boolean forcePageHeaderNow = false;
   /**
    * Section to return to when the page header is left; reset to firstPosition after use.
    */
   private DataPosition dataPositionAfterPageHeader;
   /**
    * Set in fast mode when a hidden section would have started a new page.
    */
   private boolean needPageBreak;
   /**
    * Where that hidden page break should fall; null when none is pending.
    */
   private DataPosition pageBreakPosition;
   /**
    * Lets the page footer follow the report header directly; set when a forced page header is
    * hidden.
    */
   private boolean allowPageFooterAfterReportHeader;
   /**
    * Page orientation fixed for this run; null until getSectionOrientation works it out.
    */
   private PageOrientationType pageOrientation;
   /**
    * Orientation of the first visible section, or the constant orientation shared by the sections.
    */
   private SectionOrientation firstSectionOrientation;
   /**
    * When false, no snapshots beyond the START state are taken, so each rollback replays from the
    * start.
    */
   private final boolean enablePrintStateCaching;
   /**
    * Number of shown sections between snapshots; ten times as many hidden sections also trigger
    * one.
    */
   private int cacheStateInterval;
   private int nVisibleSectionsSinceStateCached;
   private int nSuppressedSectionsSinceStateCached;
   /**
    * Break being crossed right now, from its page footer until the section after its page header;
    * null elsewhere.
    */
   private PageBreakInfo currentPageBreak;
   /**
    * Next recorded break ahead of dataPosition, or null when no later break is known yet.
    */
   private PageBreakInfo nextPageBreak;
   /**
    * Breaks in page order: entry n-1 is the break leading into page n, and entry 0 stands for the
    * start of page 1.
    */
   private List<PageBreakInfo> pageBreakList;
   /**
    * Page number shown in the report; restarts at 1 after a reset-page-number section.
    */
   private int logicalPageN;
   /**
    * Count of pages produced so far, never reset; used to index pageBreakList and tpcMgr.
    */
   private int physicalPageN;
   /**
    * Set when the section just left asks for the page number to restart after it.
    */
   private boolean needToResetPageN;
   /**
    * Section that raised needToResetPageN, used to tell whether the reset belongs to the next page
    * or a later one.
    */
   private SectionInstance firstSectionResetPageN;
   private DataProcessor2.TotalPageCountManager tpcMgr;
   /**
    * True while repeated group headers are being printed at the top of a page.
    */
   private boolean repeatingGroupHeaders;
   private boolean reportHeaderIsVisible;
   /**
    * Deepest group whose header is repeated on the current page.
    */
   private int lastGroupLevelToRepeat;
   /**
    * Number of header sections of that deepest group that are repeated.
    */
   private int nSectionsInLastGroupToRepeat;
   /**
    * True from leaving a page footer until the matching page header is entered.
    */
   private boolean betweenPageFooterAndHeader;
   /**
    * Set by moveFromPageFooter so that the page numbers advance once during the page transition.
    */
   private boolean needToUpdatePageNumber;
   /**
    * True when the current section is the second part of a section split across a page break.
    */
   private boolean currentSectionContinuedFromPrevPage;
   /**
    * Child processors for the current section's in-place subreports, indexed as
    * SectionInfo.inPlaceSubreports; replaced on each section move.
    */
   private DataProcessor2[] subreportDataProcessors;
   /**
    * Initial info of child processors, keyed by subreport object or grid key, so later children
    * skip recomputing section maps and flags.
    */
   private Map<Object, DataProcessor2.DataProcessorInitialInfo> cachedDataProcessorInitialInfo;
   /**
    * Set by endOfReportReached; a child processor must reach it before its final shared state is
    * read.
    */
   private boolean entireReportProcessed;
   /**
    * Lazy cache for getGroupPath; cleared on each move.
    */
   private GroupPath currentGroupPath;
   /**
    * Lazy cache for getGroupName; cleared on each move.
    */
   private String currentGroupName;
   /**
    * Visibility result of the current section, as computed by the move that reached it.
    */
   private boolean currentSectionVisible;
   /**
    * True at the first detail after a group header or page top; suppress-if-duplicate never hides
    * that detail.
    */
   private boolean firstDetail;
   /**
    * Created on first use by getGridDataProcessor.
    */
   private GridDataProcessorFactory gridProcessorProvider;
   /**
    * Per subreport, a most-recently-used list of child processors tagged with the section instance
    * they belong to, holding at most maxNCachedDataProcessorsPerSubreport entries.
    */
   private final Map<SubreportObject, List<DataProcessor2.SubreportDataProcessorInfo>> cachedSubreportDataProcessors;
   private static final int maxNCachedDataProcessorsPerSubreport = 10;
   /**
    * Per subreport, the page breaks and page-count manager of child processors by section
    * instance, handed to children created there again.
    */
   private final Map<SubreportObject, List<DataProcessor2.TotalPageCountCacheInfo>> cachedSubreportInstanceInfo;
   /**
    * Section info for dataPosition's section code; dropped when that code changes.
    */
   private DataProcessor2.SectionInfo cachedSectionInfo;
   /**
    * Detail-level bracket tag that parseGroupNamePath reads as a child index.
    */
   private static final String RECORD_NUMBER_TAG_NAME = "ChildIndex";
   /**
    * Detail-level bracket tag that parseGroupNamePath reads as an absolute record number.
    */
   private static final String ABSOLUTE_RECORD_NUMBER_TAG_NAME = "RecordNumber";
   /**
    * Set when print-time formulas were evaluated for the first section of the page while entering
    * the page header, so moving into that section does not evaluate them again.
    */
   private boolean alreadyEvaluatedFormulasForFirstSectionOnPage;
   private static Logger logger = Logger.getLogger("com.dranetor.reports.dataengine.DataProcessor2");
   private static final boolean debugEvaluation = false;
   private final WorkerProgress progress;
   /**
    * Saving mode: child processors and grid objects are processed even when hidden, and hidden
    * areas holding them are walked.
    */
   private boolean processAllObjectsForSaving;
   /** Set by the formatter that runs through this processor's sections (setSubreportRunning). */
   private boolean subreportRunning = false;

   /**
    * Builds a main-report processor for a view. It resolves the view state, reapplies report
    * parameters, refreshes the view when they changed and checks the data source. The processor is
    * then built with print-state caching on and with visibleOnly and ignorePageArea held in its
    * options.
    */
   public static IDataProcessor newDataProcessor(
      ViewContext viewContext, IReportDefinition reportDefinition, boolean ignorePageArea, boolean forceOnePageAreaPair, boolean visibleOnly
   ) throws CrystalException {
      DataProcessorOptions dataProcessorOptions = new DataProcessorOptions(visibleOnly, ignorePageArea);
      ReportDocument doc = reportDefinition.getReportDocument();
      DataSourceManager manager = (DataSourceManager)doc.getDataSourceManager();
      ReportDataSource viewState = manager.getViewManager().getViewState(doc, viewContext);
      ViewKey params = viewState.getViewDefinition();
      // applyReportParameters reports whether the values changed; only then is the view state
      // refreshed.
      if (params != null && manager.applyReportParameters(params)) {
         if (logger.isInfoEnabled()) {
            logger.info("Report parameters is changed");
         }

         manager.updateViewState(viewState);
      }

      manager.checkDataSource(viewState.resolveDataSource(), params);
      return new DataProcessor2(viewState, forceOnePageAreaPair, true, null, dataProcessorOptions);
   }

   private DataProcessor2(
      ReportDataSource viewState,
      boolean forceOnePageAreaPair,
      boolean enablePrintStateCaching,
      GlobalFormulaState.Snapshot initialSharedVarSnapshot,
      DataProcessorOptions options
   ) throws CrystalException {
      // No page info from an earlier processor and no shared initial info, so everything is
      // derived afresh.
      this(viewState, forceOnePageAreaPair, enablePrintStateCaching, initialSharedVarSnapshot, null, null, null, options);
   }

   protected DataProcessor2(
      ReportDataSource viewState,
      boolean forceOnePageAreaPair,
      boolean enablePrintStateCaching,
      GlobalFormulaState.Snapshot initialSharedVarSnapshot,
      DataProcessor2.TotalPageCountCacheInfo tpcInfo,
      DataProcessor2.DataProcessorInitialInfo otherProcessorInfo,
      ReportDataContext newDataSource,
      DataProcessorOptions options
   ) throws CrystalException {
      this(viewState, forceOnePageAreaPair, enablePrintStateCaching, initialSharedVarSnapshot, tpcInfo, otherProcessorInfo, newDataSource, false, options);
   }

   /**
    * Main constructor. tpcInfo, when given, brings the page breaks and page-count manager of an
    * earlier processor at the same place; otherProcessorInfo reuses a sibling's section map and
    * flags; newDataSource replaces the view's own source.
    */
   private DataProcessor2(
      ReportDataSource viewState,
      boolean forceOnePageAreaPair,
      boolean enablePrintStateCaching,
      GlobalFormulaState.Snapshot initialSharedVarSnapshot,
      DataProcessor2.TotalPageCountCacheInfo tpcInfo,
      DataProcessor2.DataProcessorInitialInfo otherProcessorInfo,
      ReportDataContext newDataSource,
      boolean forSaving,
      DataProcessorOptions options
   ) throws CrystalException {
      // Field defaults are assigned first, because the setup calls below read several of them.
      this.dataPositionAfterPageHeader = DataPosition.firstPosition;
      this.needPageBreak = false;
      this.pageBreakPosition = null;
      this.allowPageFooterAfterReportHeader = false;
      this.pageOrientation = null;
      this.firstSectionOrientation = null;
      this.cacheStateInterval = 10;
      this.nVisibleSectionsSinceStateCached = 0;
      this.nSuppressedSectionsSinceStateCached = 0;
      this.currentPageBreak = null;
      this.nextPageBreak = null;
      this.pageBreakList = new ArrayList<>();
      this.logicalPageN = 1;
      this.physicalPageN = 1;
      this.needToResetPageN = false;
      this.firstSectionResetPageN = null;
      this.tpcMgr = null;
      this.repeatingGroupHeaders = false;
      this.reportHeaderIsVisible = false;
      this.lastGroupLevelToRepeat = 0;
      this.nSectionsInLastGroupToRepeat = 0;
      this.betweenPageFooterAndHeader = false;
      this.needToUpdatePageNumber = false;
      this.currentSectionContinuedFromPrevPage = false;
      this.subreportDataProcessors = new DataProcessor2[0];
      this.entireReportProcessed = false;
      this.currentGroupPath = null;
      this.currentGroupName = null;
      this.currentSectionVisible = false;
      this.firstDetail = true;
      this.gridProcessorProvider = null;
      this.cachedSubreportDataProcessors = new HashMap<>(0);
      this.cachedSubreportInstanceInfo = new HashMap<>(0);
      this.cachedSectionInfo = null;
      this.alreadyEvaluatedFormulasForFirstSectionOnPage = false;
      this.processAllObjectsForSaving = false;
      // Without a view state there is no report document or data source to walk.
      if (viewState == null) {
         throw new CrystalNullPointerException("JRC00004275");
      } else {
         this.progress = viewState.getReportDocument().getWorkerProgress();
         if (newDataSource == null) {
            this.dataSource = viewState.getDataSource();
            if (this.dataSource == null) {
               throw new DataEngineException("JRC00000065", "", DataEngineResources.getFactory(), "FailedToCreateDataSource");
            }
         } else {
            this.dataSource = newDataSource;
         }

         // Saving and strict options cannot be combined.
         assert !forSaving || !options.isStrict();

         this.viewState = viewState;
         this.initialSharedVarSnapshot = initialSharedVarSnapshot;
         this.reportDefinition = this.dataSource.getReportDefinition();
         this.enablePrintStateCaching = enablePrintStateCaching;
         // Page areas belong to the main report only, so forceOnePageAreaPair is dropped for
         // subreports.
         this.includePageAreas = this.reportDefinition.getReportDocument().isMainReport();
         this.forceOnePageAreaPair = forceOnePageAreaPair && this.includePageAreas;
         this.dataSourceGroupLevel = this.dataSource.getGroupCount();
         // Must precede initialize, because fetchSectionInfo and determineLowestFormatLevel read
         // this flag.
         this.processAllObjectsForSaving = forSaving;
         this.options = options;
         // Strict mode treats the total page count as known from the start; initilizePageInfo may
         // swap in a shared manager.
         this.tpcMgr = new DataProcessor2.TotalPageCountManager(this.options.isStrict());
         // Page info comes first, so that pageBreakList is settled before initialize and the
         // initial print state use it.
         this.initilizePageInfo(tpcInfo);
         this.initialize(otherProcessorInfo);
         if (tpcInfo != null) {
            this.initializeWithExistingPageInfo();
         } else {
            this.initializeWithNewPageInfo();
         }
      }
   }

   public DataProcessorOptions getOptions() {
      return this.options;
   }

   /**
    * The break list and manager become the same objects that tpcInfo holds, so breaks added
    * through either processor are seen by both.
    */
   protected void initilizePageInfo(DataProcessor2.TotalPageCountCacheInfo tpcInfo) {
      if (tpcInfo != null) {
         this.tpcMgr = tpcInfo.tpcMgr;
         this.pageBreakList = tpcInfo.pageBreakList;
      }
   }

   /**
    * Used when page breaks come from tpcInfo. It records the START state, moves back to the
    * position held before that, and builds a data context from the first state, so the processor
    * can answer queries before firstSection.
    */
   private void initializeWithExistingPageInfo() throws DataEngineException {
      assert !this.options.isStrict();

      DataPosition dataPosition = this.getDataPosition();
      this.setInitialPrintState();
      assert this.printStateCache.hasFirstState();

      SectionCursor initialState = this.printStateCache.getFirstState();
      this.updateDataPosition(dataPosition);

      try {
         this.initializeDataContext(initialState);
      } catch (LogonFailureException logonException) {
         throw new DataEngineException("", "", logonException);
      }
   }

   /**
    * Fresh page info: records the START state and seeds the empty break list with a placeholder
    * break for page 1 at the minimum section instance.
    */
   private void initializeWithNewPageInfo() throws DataEngineException, LogonFailureException {
      this.setInitialPrintState();
      assert this.printStateCache.hasFirstState();

      PageBreakInfo faux1stPageBreakInfo = PageBreakInfo.create(
         new PageBreakPosition(SectionInstance.minInstance, SectionInstance.minInstance),
         null,
         1
      );

      assert this.pageBreakList.isEmpty();

      this.pageBreakList.add(faux1stPageBreakInfo);
   }

   /**
    * Takes group count, suppress flag and detail copies from a sibling's info when given, else
    * from the report definition. The section map is built first because determineLowestFormatLevel
    * reads it.
    */
   private void initialize(DataProcessor2.DataProcessorInitialInfo initalInfo) throws DataEngineException {
      this.buildSectionInfoMap(initalInfo);
      if (initalInfo != null) {
         this.nGroupsInReport = initalInfo.nGroupsInReport;
         this.suppressPrintingIfNoRecordsSelected = initalInfo.suppressPrintingIfNoRecordsSelected;
         this.nDetailCopies = initalInfo.nDetailCopies;
      } else {
         this.nGroupsInReport = this.reportDefinition.getGroupCount();
         this.suppressPrintingIfNoRecordsSelected = this.reportDefinition.isSuppressed();
         AreaPair.DetailAreaPair detailAreaPair = this.reportDefinition.getDetailAreaPair();
         // The detail flags give the number of detail copies; without a detail area pair one copy
         // is used.
         this.nDetailCopies = detailAreaPair == null ? 1 : detailAreaPair.getDetailFlags();
         assert this.nDetailCopies > 0;
      }

      this.determineSideEffectsForPageArea(initalInfo);
      this.determinePageCountUsage(initalInfo);
      this.determineLowestFormatLevel(initalInfo);
      this.fetchRunningTotalInfo(initalInfo);
   }

   @Override
   public boolean reportHasZeroRecords() {
      // The context is still at its start after restoring the first state only when the source has
      // no records; dataContext must exist.
      return this.dataContext.isAtStart();
   }

   @Override
   public String toString() {
      return "DataProcessor (dataPosition:  " + this.dataPosition + ")";
   }

   @Override
   public boolean isFirstDetail() {
      return this.firstDetail;
   }

   @Override
   public boolean isDuplicateOfPreviousFieldValue(FieldDefinition fieldDef) throws DataEngineException {
      // Duplicate checks compare against the previous record, so a valid position is needed.
      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000066");
      } else {
         return this.dataContext.isFieldUnchanged(fieldDef);
      }
   }

   /**
    * Blocks until the data source finishes its first pass, checking for cancellation after every
    * round. getDataSource refreshes a source that is not up to date, or cuts a released drill-down
    * source again from its owner (it has no refresh of its own).
    */
   private static void finishFirstPass(ReportDataContext dataSource, WorkerProgress progress) throws DataEngineException {
      try {
         while (!dataSource.isFirstPassComplete()) {
            dataSource.getDataSource();
            progress.checkCancelled();
         }
      } catch (LogonFailureException logonException) {
         throw new DataEngineException("", "", logonException);
      }
   }

   /**
    * Restarts at the first shown section. It waits for the data's first pass and clears the
    * report-header flag. With firstSection=true the START state is restored, and the result is
    * false when no section can be shown, for example zero records with suppress-if-no-records.
    */
   @Override
   public boolean firstSection() throws DataEngineException {
      finishFirstPass(this.dataSource, this.progress);
      this.reportHeaderIsVisible = false;
      boolean result = this.moveToNextValidSection(true);
      this.progress.checkCancelled();
      return result;
   }

   /**
    * Moves to the next shown section. When none exists and the attempt changed the position, the
    * old position is restored, so the caller stays on the last valid section.
    */
   @Override
   public boolean nextSection() throws DataEngineException {
      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000067");
      } else {
         DataPosition beforePosition = this.dataPosition;
         boolean result = this.moveToNextValidSection(false);
         if (!result && !this.dataPosition.equals(beforePosition)) {
            this.setDataPosition(beforePosition);
         }

         this.progress.checkCancelled();
         return result;
      }
   }

   /**
    * Orientation shared by every section, or null when sections differ; invalid means not computed
    * yet.
    */
   private SectionOrientation constantSectionOrientation = SectionOrientation.invalid;

   /**
    * Fixes the page orientation once. It is the constant section orientation if there is one, else
    * that of the first visible section; when that is neither landscape nor portrait, the printer's
    * orientation is used. The result is pushed into the context for formulas.
    */
   @Override
   public SectionOrientation getSectionOrientation() throws DataEngineException {
      if (this.constantSectionOrientation == SectionOrientation.invalid) {
         this.constantSectionOrientation = ReportHelper.getConstantSectionOrientation(this.reportDefinition);
         assert this.constantSectionOrientation != SectionOrientation.invalid;
      }

      if (this.constantSectionOrientation != null) {
         this.firstSectionOrientation = this.constantSectionOrientation;
      } else if (null == this.firstSectionOrientation) {
         this.findFirstVisibleSectionOrientation();
      }

      // Computed once per page setup; resetFirstSectionOrientation clears it.
      if (this.pageOrientation == null) {
         if (this.firstSectionOrientation == SectionOrientation.landscape) {
            this.pageOrientation = PageOrientationType.landscape;
         } else if (this.firstSectionOrientation == SectionOrientation.portrait) {
            this.pageOrientation = PageOrientationType.portrait;
         } else {
            this.pageOrientation = this.reportDefinition.getPrinter().getOrientation();
         }

         this.dataContext.setPageOrientation(this.pageOrientation.intValue());
      }

      return this.firstSectionOrientation;
   }

   /**
    * At the start, in a page header, or in repeated headers, it steps ahead with nextSection past
    * those, and in fast mode past hidden sections, to reach the first real section; the finally
    * block restores the position. Elsewhere the current section is used when it is shown.
    */
   private void findFirstVisibleSectionOrientation() throws DataEngineException {
      if (this.dataPosition == DataPosition.firstPosition || this.dataPosition.isPageHeader() || this.isRepeatingHeaders()) {
         DataPosition currentPosition = this.dataPosition;

         try {
            boolean found;
            // The loop body is empty; all the work happens in the condition.
            while ((found = this.nextSection())
               && (
                  this.dataPosition == DataPosition.firstPosition
                     || this.dataPosition.isPageHeader()
                     || this.isRepeatingHeaders()
                     || !this.currentSectionVisible && this.options.isFastMode()
               )) {
            }

            if (found) {
               this.setFirstVisibleSectionOrientaion();
            }
         } finally {
            this.setDataPosition(currentPosition);
         }
      } else if (this.currentSectionVisible || !this.options.isFastMode()) {
         this.setFirstVisibleSectionOrientaion();
      }
   }

   private void setFirstVisibleSectionOrientaion() {
      this.firstSectionOrientation = this.getCurrentSectionInfo().section.getSectionProperties().getOrientation();
   }

   /**
    * Drops the cached orientations and puts the printer's default back into the context, so the
    * next getSectionOrientation works them out again.
    */
   @Override
   public void resetFirstSectionOrientation() {
      this.pageOrientation = null;
      this.firstSectionOrientation = null;
      PageOrientationType defaultPageOrientation = this.reportDefinition.getPrinter().getOrientation();
      if (this.dataContext != null) {
         this.dataContext.setPageOrientation(defaultPageOrientation.intValue());
      }
   }

   @Override
   public DataPosition getDataPosition() {
      return this.dataPosition;
   }

   DataContext getDataContext() {
      return this.dataContext;
   }

   /**
    * Restores the cached print state that printStateCache gives for the target, so the caller can
    * replay forward from it. Nothing happens when already at the target in a shown section. No
    * restore either when the current position lies between that cached state and the target.
    * Example: at 40, target 55, cached state 30 gives 30 < 40 < 55, so stepping on from 40 is
    * enough.
    */
   private void rollbackDataPosition(DataPosition dataPosition) throws DataEngineException {
      boolean isInVisibleSection = this.currentSectionVisible || !this.options.isFastMode();
      if (!dataPosition.equals(this.dataPosition) || !isInVisibleSection) {
         this.freeCachedFieldValues();
         // The area memo is kept while the target stays in the same area.
         if (!dataPosition.getSectionCode().getAreaCode().equals(this.dataPosition.getSectionCode().getAreaCode())) {
            this.freeCachedAreaFieldValues();
         }

         SectionCursor stateCache = this.printStateCache.getStateAt(dataPosition);
         boolean rollbackToBefore = this.dataPosition.isValid()
            && this.dataPosition.compareTo(dataPosition) < 0
            && stateCache.getPosition().compareTo(this.dataPosition) < 0;
         // Also skipped when the processor already sits on the cached state.
         if (!rollbackToBefore && !this.dataPosition.equals(stateCache.getPosition())) {
            this.setPrintState(stateCache, true);
            if (logger.isDebugEnabled()) {
               logger.debug("### Rolling back to position: " + stateCache.getPosition().toString());
            }
         }
      }
   }

   /**
    * Reaches the first shown section at or after the target: roll back, then call nextSection
    * until dataPosition >= target. Returns false if the report ends first; the context's copy of
    * the position is synced in finally either way.
    */
   @Override
   public boolean setDataPosition(DataPosition anotherDataPosition) throws DataEngineException {
      try {
         this.rollbackDataPosition(anotherDataPosition);

         while (true) {
            if (this.dataPosition.compareTo(anotherDataPosition) >= 0) {
               if (logger.isDebugEnabled()) {
                  logger.debug("# Target DataPosition: " + anotherDataPosition.toString());
                  logger.debug("# Achieved DataPosition: " + this.dataPosition.toString());
               }

               return true;
            }

            if (!this.nextSection()) {
               break;
            }
         }

         return false;
      } finally {
         this.updateDataContextDataPosition();
      }
   }

   /**
    * Group path naming the current section for report parts. With zero records it is all zeros
    * down to the section's level, with one extra zero for a detail. In a detail section the group
    * path is extended by the record's index in its parent group; a parent starting at record 100
    * and a current record of 103 gives child index 3.
    */
   @Override
   public GroupPath getReportPartsGroupPath() throws DataEngineException {
      GroupPath groupPath = this.getGroupPath();
      if (this.reportHasZeroRecords()) {
         int groupLevel = this.getGroupLevelFromCurrentDataPosition();
         groupPath = groupLevel == 0 ? GroupPath.ROOT_GROUP_PATH : new GroupPath(new int[groupLevel]);
         if (this.dataPosition.isDetailArea()) {
            groupPath = groupPath.getChildGroupPath(0);
         }
      } else if (this.dataPosition.isDetailArea()) {
         try {
            IReportContextNode parentNode = this.dataSource.getContextNodeByNumber(groupPath.getGroupLevel(), this.dataPosition.getRecordNumber());
            if (parentNode != null) {
               assert groupPath.equals(parentNode.getGroupPath());

               assert this.dataPosition.getRecordNumber() == this.dataContext.getCurrentRecordNumber();

               int firstRecord = parentNode.getFirstIndex();
               int nRecords = parentNode.getCount();
               int recordIndex = this.dataPosition.getRecordNumber() - firstRecord;
               assert recordIndex >= 0 && recordIndex < nRecords;

               groupPath = groupPath.getChildGroupPath(recordIndex);
            }
         } catch (LogonFailureException logonException) {
            throw new DataEngineException((String) null, null, logonException);
         }
      }

      return groupPath;
   }

   /**
    * Computed lazily from the context at the section's group level and cached until the next move.
    */
   @Override
   public GroupPath getGroupPath() throws DataEngineException {
      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000068");
      } else {
         if (this.currentGroupPath == null) {
            int groupLevel = this.getGroupLevelFromCurrentDataPosition();
            this.currentGroupPath = this.dataContext.getGroupPath(groupLevel);
         }

         return this.currentGroupPath;
      }
   }

   @Override
   public HierarchyLevels getHierarchyLevels() throws DataEngineException {
      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000069");
      } else {
         return this.dataContext.getCurrentLevels();
      }
   }

   /**
    * Report areas are level 0, group n's areas level n + 1, and details level nGroupsInReport;
    * page areas throw because they have no data level.
    */
   private int getGroupLevelFromCurrentDataPosition() throws DataEngineException {
      int ret = 0;
      switch (this.dataPosition.getSectionCode().getAreaPairKind()) {
         case report:
            ret = 0;
            break;
         case group:
            ret = this.dataPosition.getSectionCode().getGroupNumber() + 1;
            break;
         case detail:
            ret = this.nGroupsInReport;
            break;
         default:
            throw new InvalidDataPositionException("JRC00000070");
      }

      return ret;
   }

   /**
    * With zero records the only paths that exist are all-zero paths at most one level below the
    * groups. Otherwise the last index must fall inside the parent node's children, or its records
    * for a detail path; a missing parent node fails.
    */
   private boolean isValidGroupPath(GroupPath groupPath) throws DataEngineException {
      if (groupPath == null) {
         throw new CrystalNullPointerException("JRC00004277");
      } else if (groupPath.equals(GroupPath.ROOT_GROUP_PATH)) {
         return true;
      } else {
         assert this.dataContext != null;

         assert this.dataSource != null;

         if (this.reportHasZeroRecords()) {
            if (groupPath.getGroupLevel() > this.nGroupsInReport + 1) {
               return false;
            } else {
               int groupLevel = groupPath.getGroupLevel();

               while (groupLevel > 0) {
                  if (groupPath.getGroupIndex(groupLevel) > 0) {
                     return false;
                  }

                  groupLevel--;
               }

               return true;
            }
         } else {
            IReportContextNode parentNode = this.dataSource.getContextNode(groupPath.getParentGroupPath());
            if (parentNode == null) {
               return false;
            } else {
               int count = this.isDetailGroupPath(groupPath) ? parentNode.getCount() : parentNode.getChildCount();
               int targetIndex = groupPath.getGroupIndex(groupPath.getGroupLevel());
               return targetIndex >= 0 && targetIndex < count;
            }
         }
      }
   }

   /**
    * A path one level deeper than the groups addresses a single detail record.
    */
   private boolean isDetailGroupPath(GroupPath groupPath) {
      return groupPath.getGroupLevel() == this.nGroupsInReport + 1;
   }

   /**
    * Moves to the section for a group path. A target instance is computed from the parent node:
    * its first record for headers, its last record for footers, first + index for details. The
    * processor then rolls back and steps forward until it reaches or passes that instance. Returns
    * false only when the report ends; a near miss still returns true and is logged.
    */
   @Override
   public boolean setGroupPath(GroupPath groupPath, boolean isHeader, int sectionIndex) throws DataEngineException {
      if (!this.isValidGroupPath(groupPath)) {
         return false;
      } else {
         SectionCode sectionCode = this.getSectionCodeByGroupLevel(groupPath.getGroupLevel(), isHeader, sectionIndex);
         int printRecordNumber = 0;
         int hierarchyLevel = -1;
         boolean isDetailGroup = this.isDetailGroupPath(groupPath);
         if (!this.reportHasZeroRecords()) {
            // A detail path is located through its group; a group path is its own node.
            GroupPath parentPath = isDetailGroup ? groupPath.getParentGroupPath() : groupPath;
            int nRecords = 0;
            ContextNode parentNode = this.dataSource.getContextNode(parentPath);

            assert parentNode != null;

            IHierarchyInfo hierarchyInfo = parentNode.getHierarchyInfo();

            assert this.dataPosition.getRecordNumber() == this.dataContext.getCurrentRecordNumber();

            try {
               // First record of the group (or of the detail's parent), which a header is printed
               // on.
               printRecordNumber = parentNode.getFirstIndex();
            } catch (CrystalException crystalException) {
               throw new DataEngineException("", "", crystalException);
            }

            if (hierarchyInfo != null) {
               nRecords = hierarchyInfo.getSpan();
            }

            if (isDetailGroup) {
               // Detail: the record at the given index inside the group, for example first 10 +
               // index 4 = record 14.
               printRecordNumber += groupPath.getGroupIndex(this.nGroupsInReport + 1);
            } else if (!isHeader) {
               // Footer: the group's last record, first + span - 1, so first 10 with span 5 gives
               // record 14.
               printRecordNumber = printRecordNumber + nRecords - 1;
               // Hierarchical group footers are repeated per level, so the target must carry the
               // node's hierarchy level.
               if (isGroupedHierarchically(this.reportDefinition, groupPath.getGroupLevel() - 1) && hierarchyInfo != null) {
                  hierarchyLevel = hierarchyInfo.getLevel();
               }
            }
         }

         SectionInstance targetSectionInstance = new SectionInstance(printRecordNumber, sectionCode, 0, hierarchyLevel);
         DataPosition targetDataPosition = new DataPosition(targetSectionInstance, 1);
         this.rollbackDataPosition(targetDataPosition);
         // START is not a real section, so step once onto the first one.
         if (this.dataPosition.equals(DataPosition.START)) {
            this.nextSection();
         }

         // If the rollback landed on the footer of a shallower group, the target footer may share
         // this record. That position is kept as a second target in case the scan passes the
         // first.
         DataPosition naturalGroupFooter = null;
         if (!isHeader && !isDetailGroup && this.dataPosition.isGroupFooter()) {
            int lastGroupLevel = this.dataPosition.getSectionInstance().getSectionCode().getGroupNumber() + 1;
            if (lastGroupLevel < groupPath.getGroupLevel()) {
               SectionInstance ns = new SectionInstance(this.dataPosition.getRecordNumber(), sectionCode, 0, hierarchyLevel);
               naturalGroupFooter = new DataPosition(ns, 1);
            }
         }

         int groupLevel = groupPath.getGroupLevel();
         boolean foundPose = true;
         boolean success = false;

         while (true) {
            // Page sections never match a group path and are stepped over.
            if (!this.dataPosition.getSectionCode().getAreaCode().isPage()) {
               int compareResult = this.dataPosition.getSectionInstance().compareTo(targetSectionInstance);
               if (compareResult > 0) {
                  // Overshot the computed instance; retry once against the footer on the rollback
                  // record before giving up.
                  if (naturalGroupFooter != null) {
                     this.rollbackDataPosition(naturalGroupFooter);
                     targetSectionInstance = naturalGroupFooter.getSectionInstance();
                     naturalGroupFooter = null;
                     continue;
                  }

                  break;
               }

               if (compareResult == 0) {
                  success = true;
                  break;
               }

               // an equivalent section of the same group instance also counts as a match
               if (!isDetailGroup
                  && !this.dataPosition.isDetailArea()
                  && (this.dataPosition.getSectionCode().isReportArea() ? 0 : this.dataPosition.getSectionInstance().getSectionCode().getGroupNumber() + 1) == groupLevel
                  && (this.dataPosition.isGroupHeader() || this.dataPosition.isReportHeader()) == isHeader
                  && this.getGroupPath().compareTo(groupPath) == 0
                  && this.dataPosition.getSectionCode().getSectionNumber() == sectionIndex) {
                  success = true;
                  break;
               }
            }

            if (!this.nextSection()) {
               foundPose = false;
               break;
            }
         }

         if (!success && logger.isInfoEnabled()) {
            logger.info("setGroupPath: didn't find the perfect match");
         }

         return foundPose;
      }
   }

   /**
    * Level 0 maps to the report header or footer, levels 1..nGroupsInReport to group level-1, and
    * nGroupsInReport + 1 to detail section sectionIndex whatever isHeader says.
    */
   private SectionCode getSectionCodeByGroupLevel(int groupLevel, boolean isHeader, int sectionIndex) throws InvalidDataPositionException {
      if (groupLevel == 0) {
         return isHeader ? new SectionCode(AreaCode.reportHeader, sectionIndex) : new SectionCode(AreaCode.reportFooter, sectionIndex);
      } else if (groupLevel <= this.nGroupsInReport) {
         return new SectionCode(AreaPairKind.group, groupLevel - 1, isHeader, sectionIndex);
      } else if (groupLevel != this.nGroupsInReport + 1) {
         assert false;

         throw new InvalidDataPositionException("JRC00000071");
      } else {
         return new SectionCode(AreaPairKind.detail, 0, true, sectionIndex);
      }
   }

   /**
    * Resolves a text path to a GroupPath. A path starting with a slash is a chain of group values,
    * each either plain or bracketed after the group's condition field name; '*' means index 0, and
    * the detail level takes a number, optionally bracketed after a RecordNumber or ChildIndex tag.
    * Other paths are lists of indices split by a separator. Returns null when a part does not
    * resolve.
    */
   @Override
   public GroupPath parseGroupNamePath(String namePath) throws DataEngineException {
      GroupPath path = GroupPath.ROOT_GROUP_PATH;
      if (namePath != null && namePath.length() != 0) {
         boolean useRecordNumber = false;
         int nextToken;
         if (namePath.charAt(0) == '/') {
            String remnant = namePath.substring(1);
            // A lone slash names the root.
            if (remnant.length() == 0) {
               return GroupPath.ROOT_GROUP_PATH;
            }

            // One trailing slash is ignored.
            if (remnant.charAt(remnant.length() - 1) == '/') {
               remnant = remnant.substring(0, remnant.length() - 1);
            }

            // Number of group levels; a part at this depth addresses a detail record rather than a
            // group.
            int maxDepth = ReportHelper.getGroupAreaPairs(this.reportDefinition).size();

            while (true) {
               // Finds whichever comes first of the next bracket and the next slash, to tell a
               // bracketed part from a plain one.
               int leftBracket = remnant.indexOf(91);
               nextToken = remnant.indexOf(47);
               int leftBracketOrSlash;
               if (leftBracket < 0) {
                  leftBracketOrSlash = nextToken;
               } else if (nextToken < 0) {
                  leftBracketOrSlash = leftBracket;
               } else {
                  leftBracketOrSlash = leftBracket < nextToken ? leftBracket : nextToken;
               }

               String nodeName;
               if (leftBracketOrSlash >= 0) {
                  // Bracketed part: the text before the bracket must name the group's condition
                  // field, or at detail depth one of the two tags; anything else fails the whole
                  // path.
                  if (remnant.charAt(leftBracketOrSlash) == '[') {
                     String nodeNameField = remnant.substring(0, leftBracketOrSlash);
                     remnant = remnant.substring(leftBracketOrSlash + 1);
                     if (path.getGroupLevel() == maxDepth) {
                        if (nodeNameField.equalsIgnoreCase("RecordNumber")) {
                           useRecordNumber = true;
                        } else if (!nodeNameField.equalsIgnoreCase("ChildIndex")) {
                           return null;
                        }
                     } else if (!nodeNameField.equals(this.reportDefinition.getGroupRegion(path.getGroupLevel()).getGroupOptions().getConditionField().getName())) {
                        return null;
                     }

                     // End of the bracketed value; a value that is empty or has no end fails.
                     leftBracketOrSlash = remnant.indexOf(93);

                     assert leftBracketOrSlash > 0;

                     if (leftBracketOrSlash <= 0) {
                        return null;
                     }

                     nodeName = remnant.substring(0, leftBracketOrSlash);
                     remnant = remnant.substring(leftBracketOrSlash + 1);
                     // After the bracketed value the next slash, if any, starts the next part.
                     leftBracketOrSlash = remnant.indexOf(47);
                     if (leftBracketOrSlash >= 0) {
                        remnant = remnant.substring(leftBracketOrSlash + 1);
                     }
                  } else {
                     nodeName = remnant.substring(0, leftBracketOrSlash);
                     remnant = remnant.substring(leftBracketOrSlash + 1);
                  }
               } else {
                  nodeName = remnant;
               }

               // An empty part, as from a double slash, fails.
               if (nodeName.length() == 0) {
                  return null;
               }

               int childIndex = 0;
               // '*' keeps childIndex 0, the first child.
               if (nodeName.charAt(0) != '*') {
                  if (path.getGroupLevel() == maxDepth) {
                     try {
                        // At detail depth the part must be a number; a non-numeric part fails.
                        childIndex = Integer.parseInt(nodeName);
                     } catch (NumberFormatException e) {
                        return null;
                     }
                     // A RecordNumber is 1-based and absolute, so it is turned into an index
                     // inside the group: group first index 100 and RecordNumber 103 give 103 - 1 -
                     // 100 = 2.
                     if (useRecordNumber) {
                        ContextNode currentNode = this.dataSource.getContextNode(path);
                        int baseRecordNumber = currentNode.getFirstIndex();
                        childIndex = childIndex - 1 - baseRecordNumber;
                     }
                  } else {
                     // At group depth the part is matched against the children's group values as
                     // strings; no match leaves -1 and fails.
                     childIndex = -1;
                     ContextNode parentNode = this.dataSource.getContextNode(path);
                     if (parentNode == null) {
                        return null;
                     }

                     int nChildren = parentNode.getChildCount();

                     for (int i = 0; i < nChildren; i++) {
                        ContextNode childNode = (ContextNode) parentNode.getChild(i);
                        StringValue value = childNode.getGroupValue();
                        String fetchedString = value != null ? value.getString() : null;
                        if (nodeName.equals(fetchedString)) {
                           childIndex = i;
                           break;
                        }
                     }
                  }

                  if (childIndex < 0) {
                     return null;
                  }
               }

               path = path.getChildGroupPath(childIndex);
               // No separator left means this was the last part.
               if (leftBracketOrSlash < 0) {
                  break;
               }
            }
         } else {
            // Index form: one number per level, taken token by token; a token not starting with a
            // digit fails.
            while (true) {
               nextToken = namePath.indexOf(45);
               String nodeName;
               if (nextToken >= 0) {
                  nodeName = namePath.substring(0, nextToken);
                  namePath = namePath.substring(nextToken + 1);
               } else {
                  nodeName = namePath;
               }

               assert nodeName.length() > 0;

               int childIndex = 0;
               char firstChar = nodeName.charAt(0);
               if (firstChar != '*') {
                  if (!Character.isDigit(firstChar)) {
                     return null;
                  }

                  childIndex = Integer.parseInt(nodeName);
               }

               path = path.getChildGroupPath(childIndex);
               if (nextToken < 0) {
                  break;
               }
            }
         }

         return path;
      } else {
         return GroupPath.ROOT_GROUP_PATH;
      }
   }

   @Override
   public boolean needPageBreak() {
      return this.needPageBreak;
   }

   @Override
   public DataPosition getPageBreakPosition() {
      return this.pageBreakPosition;
   }

   /**
    * Empty for report, detail and page sections; for a group section it is the group's name-field
    * value, cached until the next move.
    */
   @Override
   public String getGroupName() throws DataEngineException {
      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000072");
      } else {
         if (this.currentGroupName == null) {
            switch (this.dataPosition.getSectionCode().getAreaPairKind()) {
               case report:
               case detail:
               case page:
                  this.currentGroupName = "";
                  break;
               case group:
                  int groupLevel = this.dataPosition.getSectionCode().getGroupNumber() + 1;
                  StringValue stringValue = (StringValue)this.getValue(this.reportDefinition.getGroupRegion(groupLevel - 1).getGroupOptions().getGroupNameField());
                  this.currentGroupName = stringValue != null ? stringValue.getString() : "";
                  break;
               default:
                  assert false;

                  throw new InvalidDataPositionException("JRC00000074");
            }
         }

         return this.currentGroupName;
      }
   }

   @Override
   public Section getCurrentSection() throws DataEngineException {
      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000075");
      } else {
         return this.getCurrentSectionInfo().section;
      }
   }

   /**
    * Records the break that ends page pageNBeforeBreak. A page number beyond the list is rejected;
    * an earlier page is taken as a repeat of a known break and checked only by asserts. A new
    * break is appended, cached print states and child processors beyond its before-footer position
    * are dropped, and if the break lies behind the current position the walk is replayed so the
    * new page numbering takes effect.
    */
   @Override
   public void addPageBreak(PageBreakPosition position, int pageNBeforeBreak) throws DataEngineException {
      assert !this.options.isStrict();

      assert pageNBeforeBreak > 0;

      // A break whose after-header position precedes its before-footer position cannot be placed.
      if (position.getPositionAfterPageHeader().compareTo(position.getPositionBeforePageFooter()) < 0) {
         assert false;

         throw new InvalidPageBreakLocationException("JRC00000076");
      } else if (pageNBeforeBreak > this.pageBreakList.size()) {
         throw new InvalidPageBreakLocationException("JRC00005258");
      } else if (pageNBeforeBreak < this.pageBreakList.size()) {
         if (logger.isDebugEnabled()) {
            logger.debug("pageNBeforeBreak (" + pageNBeforeBreak + ") < pageBreakList.size() (" + this.pageBreakList.size() + ")");
         }

         PageBreakInfo pbOldInfo = this.pageBreakList.get(pageNBeforeBreak);

         assert pbOldInfo.getPositionBeforePageFooter().getSectionInstance().equals(position.getPositionBeforePageFooter());

         assert pbOldInfo.getPositionAfterPageHeader().getSectionInstance().equals(position.getPositionAfterPageHeader());
      } else {
         // The new break may not start before the previous break's after-header position, since
         // pages must follow one another.
         if (this.pageBreakList.size() > 1) {
            PageBreakInfo tmp = this.pageBreakList.get(this.pageBreakList.size() - 1);

            assert tmp != null;

            if (position.getPositionBeforePageFooter().compareTo(tmp.getPositionAfterPageHeader().getSectionInstance()) < 0) {
               throw new InvalidPageBreakLocationException("JRC00000077");
            }
         }

         // The page after this break is one more than the number of breaks already recorded.
         PageBreakInfo pageBreakInfo = new PageBreakInfo(position, this.pageBreakList.size() + 1);
         this.pageBreakList.add(pageBreakInfo);
         // Snapshots beyond the break were taken with the old page numbering and are dropped
         // before the cache's last state is reset.
         this.printStateCache.truncateTo(position.getPositionBeforePageFooter());
         this.printStateCache.recordLast();
         this.printStateCache.resetLast();
         // Becomes the next break to cross when the processor has not reached it yet.
         if (this.nextPageBreak == null && pageBreakInfo.getPositionBeforePageFooter().compareTo(this.dataPosition) >= 0) {
            this.nextPageBreak = pageBreakInfo;
         }

         // The break is already behind the current position, so replay from the start up to here
         // to apply it.
         if (pageBreakInfo.getPositionBeforePageFooter().compareTo(this.dataPosition) < 0) {
            assert this.nextPageBreak == null;

            this.regenerateToCurrentPosition();
         }

         this.cleanupCachedSubreportDataProcessors(position.getPositionBeforePageFooter());
      }
   }

   /**
    * Appends the break as page size + 1: addPageBreak with the page number equal to the list size.
    */
   @Override
   public void advanceToPageBreak(PageBreakPosition position) throws DataEngineException {
      this.addPageBreak(position, this.pageBreakList.size());
   }

   @Override
   public boolean isLastRecord() {
      return this.dataContext.isLastRecord();
   }

   /**
    * Removes cached child processors placed after pos, scanning from the end so removals do not
    * shift entries still to be checked. Returns true.
    */
   private boolean cleanupCachedSubreportDataProcessors(SectionInstance pos) {
      for (List<DataProcessor2.SubreportDataProcessorInfo> subreportDps : this.cachedSubreportDataProcessors.values()) {
         assert subreportDps != null;

         if (subreportDps != null) {
            for (int i = subreportDps.size() - 1; i >= 0; i--) {
               if (pos.compareTo(subreportDps.get(i).positionInMainReport) < 0) {
                  subreportDps.remove(i);
               }
            }
         }
      }

      return true;
   }

   /**
    * Reads a field for the current section, first from the per-section memo, then from the area
    * memo, else from the context, storing the result in the per-section memo.
    */
   @Override
   public CrystalValue getValue(IField fieldDef) throws FieldFetchException {
      if (!this.isValidDataPosition()) {
         throw new FieldFetchException("", "", new InvalidDataPositionException("JRC00000079"));
      } else if (this.cachedFieldValues.containsKey(fieldDef)) {
         return this.cachedFieldValues.get(fieldDef);
      } else if (this.cachedAreaFieldValues.containsKey(fieldDef)) {
         return this.cachedAreaFieldValues.get(fieldDef);
      } else {
         CrystalValue result = this.dataContext.getValue(fieldDef);
         this.cachedFieldValues.put(fieldDef, result);
         return result;
      }
   }

   @Override
   public CrystalValue handleDataRequest(DataRequest dataRequest) throws FieldFetchException {
      return this.dataContext.handleDataRequest(dataRequest);
   }

   @Override
   public FormulaValue getCurValue(OperandField operand) throws FormulaClientException {
      return this.dataContext.getCurValue(operand);
   }

   @Override
   public boolean isCurValueNull(OperandField operand) throws FormulaClientException {
      return this.dataContext.isCurValueNull(operand);
   }

   @Override
   public boolean treatNullAsNonNull(OperandField operand) {
      return this.dataContext.treatNullAsNonNull(operand);
   }

   @Override
   public CrystalValue getPrevValue(OperandField operand) throws FormulaClientException {
      return this.dataContext.getPrevValue(operand);
   }

   @Override
   public CrystalValue getNextValue(OperandField operand) throws FormulaClientException {
      return this.dataContext.getNextValue(operand);
   }

   @Override
   public boolean hasPrevValue() {
      return this.dataContext.hasPrevValue();
   }

   @Override
   public boolean hasNextValue() {
      return this.dataContext.hasNextValue();
   }

   @Override
   public String getCurrentGroupIdentifier() {
      return this.dataContext.getCurrentGroupIdentifier();
   }

   @Override
   public StringValue getGroupInstanceName(IContextNode contextNode) {
      return this.dataContext.getGroupInstanceName(contextNode);
   }

   @Override
   public FormulaState getGlobalFormulaState() {
      return this.dataContext.getGlobalFormulaState();
   }

   @Override
   public DateTimeValue getDateTime() {
      return this.dataContext.getDateTime();
   }

   @Override
   public Locale getLocale() {
      return this.dataContext.getLocale();
   }

   @Override
   public StringComparisonMethod getStringComparisonMethod() {
      return this.dataContext.getStringComparisonMethod();
   }

   @Override
   public ReportDataContext getDataSource() {
      return this.dataSource;
   }

   /**
    * Gives the processor for a subreport at the current section. With useExistingData false a
    * fresh processor for the subreport's own view is returned. Otherwise the subreport must be in
    * the current section: on-demand subreports get a fresh processor, and in-place ones reuse this
    * section's slot, filled once. The subreport is flagged for link-dependent suppression when the
    * current record is null and it has data parameters.
    */
   @Override
   public IDataProcessor createSubreportProcessor(SubreportObject subreport, boolean useExistingData) throws CrystalException {
      assert subreport != null;

      if (!this.isValidDataPosition()) {
         throw new InvalidDataPositionException("JRC00000080");
      } else {
         // The context may not exist before the first move, so it is built from the START state.
         if (this.dataContext == null) {
            SectionCursor initialState = this.printStateCache.getFirstState();

            try {
               this.initializeDataContext(initialState);
            } catch (LogonFailureException logonException) {
               throw new DataEngineException("", "", logonException);
            }
         }

         subreport.setLinkDependentSupression(this.dataContext.isCurrentNull() && subreport.hasDataParameters());
         if (!useExistingData) {
            return this.createSubreportDataProcessor(subreport, useExistingData);
         } else if (!this.currentSectionContainsSubreportObject(subreport)) {
            throw new DataEngineException("JRC00000081", "", DataEngineResources.getFactory(), "UnableToFetchSubreportData", subreport.getName());
         } else {
            DataProcessor2.SectionInfo curSecInfo = this.getCurrentSectionInfo();
            if (subreport.isOnDemand()) {
               return this.createSubreportDataProcessor(subreport, false);
            } else {
               int index = curSecInfo.getSubreportIndex(subreport);
               // Slots are allocated lazily, one per in-place subreport of this section.
               if (this.subreportDataProcessors.length == 0) {
                  this.initSubreportDataProcessorList(curSecInfo.inPlaceSubreports.size());
               }

               DataProcessor2 dp = this.subreportDataProcessors[index];
               if (dp == null) {
                  dp = this.createSubreportDataProcessor(subreport, true);

                  assert dp != null;

                  this.subreportDataProcessors[index] = dp;
               }

               return dp;
            }
         }
      }
   }

   /**
    * New processor for another view of the same report definition, after the data's first pass. It
    * inherits the page-area and caching settings and, on request, the initial shared-variable
    * state.
    */
   @Override
   public IDataProcessor createViewProcessor(ViewContext viewContext, boolean sharedVarStateSnapshot) throws CrystalException {
      finishFirstPass(this.dataSource, this.progress);
      DataSourceManager dsc = this.dataSource.getDataSourceManager();
      ViewManager viewStateController = dsc.getViewManager();
      ReportDataSource viewState = viewStateController.getViewState(this.viewState.getViewDefinition(), viewContext);
      GlobalFormulaState.Snapshot initialSharedVarSnapshot = null;
      if (sharedVarStateSnapshot) {
         initialSharedVarSnapshot = this.initialSharedVarSnapshot;
      }

      return new DataProcessor2(viewState, this.forceOnePageAreaPair, this.enablePrintStateCaching, initialSharedVarSnapshot, this.options);
   }

   @Override
   public IValueGrid getValueGrid(ReportObject reportObject) throws DataEngineException {
      // No grid is returned when the context's current record is null.
      return this.dataContext.isCurrentNull() ? null : this.dataContext.getValueGrid(reportObject, this);
   }

   @Override
   public void processValueGridForSaving(ReportObject reportObject) throws DataEngineException {
      if (!this.dataContext.isCurrentNull()) {
         this.dataContext.processObject(reportObject, this);
      }
   }

   @Override
   public IVisualizationInstance createVisualizationInstance(VisualizationObject visualizationObject) throws DataEngineException {
      if (this.dataContext.isCurrentNull()) {
         return null;
      } else {
         ObjectInstanceManager objectInstanceManager = (ObjectInstanceManager)this.dataSource.getDataSourceManager().getObjectInstanceManager();
         return (IVisualizationInstance)objectInstanceManager.getInstance(this.dataContext, visualizationObject);
      }
   }

   @Override
   public IReportViewInfo getViewInfo() {
      // Identity of this processor's view: data source, view state and initial shared-variable
      // state.
      return new DP2ViewInfo(this.dataSource, this.viewState, this.initialSharedVarSnapshot);
   }

   /**
    * Reuses a sibling's map when given; otherwise builds one SectionInfo per section of the report
    * definition.
    */
   private void buildSectionInfoMap(DataProcessor2.DataProcessorInitialInfo otherProcessorInfo) {
      if (otherProcessorInfo != null) {
         this.sectionInfoMap = otherProcessorInfo.sectionInfoMap;
      } else {
         this.sectionInfoMap = new HashMap<>();
         Collection<Section> sections = this.reportDefinition.getSections();

         for (Section section : sections) {
            DataProcessor2.SectionInfo sectionInfo = this.fetchSectionInfo(section);
            this.sectionInfoMap.put(section.getSectionCode(), sectionInfo);
         }
      }
   }

   protected DataProcessor2.SectionInfo fetchSectionInfo(Section section) {
      return new DataProcessor2.SectionInfo(section, this.dataSource.getFormulaFields(section), this.processAllObjectsForSaving);
   }

   /**
    * Looked up once per section code; updateDataPosition drops the cached entry when the code
    * changes.
    */
   private DataProcessor2.SectionInfo getCurrentSectionInfo() {
      if (this.cachedSectionInfo == null) {
         this.cachedSectionInfo = this.sectionInfoMap.get(this.dataPosition.getSectionCode());

         assert this.cachedSectionInfo != null;
      }

      return this.cachedSectionInfo;
   }

   /**
    * The cached section info is dropped when the section code object differs (compared with !=);
    * the new position is then stored and pushed into the context.
    */
   protected void updateDataPosition(DataPosition newDataPosition) {
      if (this.cachedSectionInfo != null && this.dataPosition.getSectionCode() != newDataPosition.getSectionCode()) {
         this.cachedSectionInfo = null;
      }

      this.dataPosition = newDataPosition;
      this.updateDataContextDataPosition();
   }

   private boolean isValidDataPosition() {
      return this.dataPosition.isValid();
   }

   /**
    * Steps section by section until one is shown: visible in fast mode, or any section otherwise.
    * In fast mode it records page breaks asked for by hidden sections: new-page-before puts the
    * break at that section, new-page-after at the next section reached. A forced page header is
    * inserted before the first visible section when requested. Returns false at the end of the
    * report.
    */
   private boolean moveToNextValidSectionHelper(boolean firstSection) throws DataEngineException {
      boolean result = true;
      this.needPageBreak = false;
      this.pageBreakPosition = null;
      boolean scanForNextPage = false;

      while (true) {
         if (!this.moveToNextSection(firstSection)) {
            result = false;
            break;
         }

         // The section reached after a hidden new-page-after section is where that break falls.
         if (scanForNextPage && this.pageBreakPosition == null) {
            this.pageBreakPosition = this.dataPosition;
         }

         firstSection = false;
         // The second part of a split section is shown without re-checking, unless page areas have
         // side effects and this is not the report header.
         if (this.currentSectionContinuedFromPrevPage && (!this.pageAreaHasPrintTimeSideEffects || this.dataPosition.isReportHeader())) {
            this.currentSectionVisible = true;
         } else {
            this.currentSectionVisible = this.isCurrentSectionProcessed();
         }

         if (this.isPageBreakRequired() && !this.currentSectionVisible && this.options.isFastMode()) {
            this.needPageBreak = true;
            if (this.pageBreakPosition == null) {
               if (this.needNewPageBefore()) {
                  this.pageBreakPosition = this.dataPosition;
               } else if (this.needNewPageAfter()) {
                  scanForNextPage = true;
               }
            }
         }

         // The forced page header goes in front of the first visible section, or in front of the
         // first page footer when nothing visible came before it.
         if (this.forcePageHeaderBeforeFirstVisibleSection) {
            if (this.currentSectionVisible || this.dataPosition.getSectionCode() == SectionCode.FIRST_PAGE_FOOTER_SECTION_CODE) {
               this.forcePageHeaderNow = true;
               // This move enters the forced page header because forcePageHeaderNow was just set.
               if (!this.moveToNextSection(false)) {
                  result = false;
                  break;
               }

               assert this.dataPosition.getSectionCode() == SectionCode.pageHeaderSection;

               this.currentSectionVisible = this.isCurrentSectionProcessed();
            }
         }

         boolean visibleOrShown = this.currentSectionVisible || !this.options.isFastMode();
         // Snapshots are counted for every section reached, shown or hidden.
         this.updatePrintStateCaching(visibleOrShown);
         // A hidden forced page header lets the page footer follow the report header directly.
         if (this.inForcedPageArea && this.dataPosition.isPageHeader() && !visibleOrShown) {
            this.allowPageFooterAfterReportHeader = true;
         }

         // Hidden sections still run their subreports so shared variables stay current, then the
         // scan continues.
         if (!visibleOrShown) {
            this.updateSharedPrintStateForSubreports(null);
            continue;
         }

         if (this.dataPosition.getSectionCode().getAreaCode() == AreaCode.reportHeader) {
            this.reportHeaderIsVisible = true;
         }

         // In fast mode, sections between a page footer and the next page header are passed over
         // until the page area is reached.
         if (!this.betweenPageFooterAndHeader || this.dataPosition.getSectionCode().getAreaCode().isPage() || !this.options.isFastMode()) {
            break;
         }

         assert this.getCurrentSectionInfo().sectionVisibility == ObjectVisibility.conditionallyVisible;
      }

      if (logger.isDebugEnabled()) {
         logger.debug("Next VALID Section : " + this.dataPosition.toString());
      }

      return result;
   }

   /**
    * Wraps the helper to settle the break of the last recorded page. On reaching that page's
    * header, it scans ahead to the first section on the page that is neither a page header nor a
    * repeated header. That section replaces the page's after-header position, caches beyond the
    * break are trimmed if it moved, and the processor returns to where the call started and moves
    * again.
    */
   protected boolean moveToNextValidSection(boolean firstSection) throws DataEngineException {
      DataPosition currentDataPosition = this.getDataPosition();

      while (this.moveToNextValidSectionHelper(firstSection)) {
         DataPosition newDataPosition = this.getDataPosition();
         if (!newDataPosition.isPageHeader()) {
            return true;
         }

         int pageNumber = newDataPosition.getPageNumber();
         PageBreakInfo outerPageBreakInfo = this.getNthPageBreakInfo(pageNumber);

         assert outerPageBreakInfo != null;

         // No settling is needed when the break is already final, starts at the report header, or
         // belongs to an earlier page in a grid processor.
         if (outerPageBreakInfo == null
            || outerPageBreakInfo.isFinalized()
            || outerPageBreakInfo.getPositionAfterPageHeader().isReportHeader()
            || pageNumber != this.pageBreakList.size() && this instanceof GridDataProcessorBase) {
            return true;
         }

         assert pageNumber == this.pageBreakList.size();

         // scan ahead for the first real section on this page to finalize its page break
         DataPosition finalPageHeaderPosition = outerPageBreakInfo.getPositionAfterPageHeader();

         while (this.moveToNextValidSectionHelper(false)) {
            newDataPosition = this.getDataPosition();
            if (newDataPosition.getPageNumber() != pageNumber) {
               break;
            }

            if (!newDataPosition.isPageHeader() && !this.isRepeatingHeaders()) {
               finalPageHeaderPosition = newDataPosition;
               break;
            }
         }

         assert finalPageHeaderPosition.getPageNumber() == pageNumber;

         PageBreakPosition pageBreakPos = new PageBreakPosition(
            outerPageBreakInfo.getPositionBeforePageFooter().getSectionInstance(), finalPageHeaderPosition.getSectionInstance()
         );
         PageBreakInfo pageBreakInfo = PageBreakInfo.create(
            pageBreakPos, outerPageBreakInfo.getPositionAfterPageHeader().getSectionInstance(), pageNumber
         );
         // Rewrites the break of this page; entry pageNumber - 1 holds it.
         this.pageBreakList.set(pageNumber - 1, pageBreakInfo);

         assert this.currentPageBreak == null && this.nextPageBreak == null;

         // Only a moved after-header position makes cached states and child processors beyond the
         // break stale.
         if (!pageBreakPos.getPositionAfterPageHeader().equals(outerPageBreakInfo.getPositionAfterPageHeader().getSectionInstance())) {
            this.printStateCache.truncateTo(pageBreakPos.getPositionBeforePageFooter());
            this.printStateCache.recordLast();
            this.printStateCache.resetLast();
            this.cleanupCachedSubreportDataProcessors(pageBreakPos.getPositionBeforePageFooter());
         }

         // The scan moved the position, so return to the start; failing to get back there is an
         // error.
         this.setDataPosition(currentDataPosition);
         if (!this.getDataPosition().equals(currentDataPosition)) {
            throw new IllegalStateException("Failed to restore data position, target: " + currentDataPosition + ", result: " + this.getDataPosition());
         }
      }

      return false;
   }

   /**
    * Counts shown and hidden sections since the last cached state, starting over when at or before
    * it. A new state is cached after cacheStateInterval shown sections or ten times as many hidden
    * ones, 10 or 100 with the default. States are taken only at the last section of a group or
    * detail area outside any page transition, so a restore starts at an area boundary.
    */
   protected void updatePrintStateCaching(boolean visibleOrShown) throws DataEngineException {
      assert this.printStateCache.hasLastState();

      SectionCursor lastState = this.printStateCache.getLastState();
      if (visibleOrShown) {
         if (this.dataPosition.compareTo(lastState.getPosition()) <= 0) {
            this.nVisibleSectionsSinceStateCached = 0;
         } else {
            this.nVisibleSectionsSinceStateCached++;
         }

         this.nSuppressedSectionsSinceStateCached = 0;
      } else if (this.dataPosition.compareTo(lastState.getPosition()) <= 0) {
         this.nSuppressedSectionsSinceStateCached = 0;
      } else {
         this.nSuppressedSectionsSinceStateCached++;
      }

      // Long hidden runs also get snapshots, so a rollback into them does not replay from far
      // back.
      boolean bTooManySuppressedSections = this.nSuppressedSectionsSinceStateCached >= this.cacheStateInterval * 10;
      if (this.enablePrintStateCaching
         && (this.nVisibleSectionsSinceStateCached >= this.cacheStateInterval || bTooManySuppressedSections)
         && this.currentPageBreak == null
         && !this.currentSectionContinuedFromPrevPage
         && !this.dataPosition.getSectionCode().getAreaCode().isPage()
         && !this.dataPosition.getSectionCode().isReportArea()
         && !this.forcePageHeaderBeforeFirstVisibleSection
         && this.dataPosition.getSectionCode().getSectionNumber() == this.getCurrentSection().getArea().getSections().size() - 1) {
         assert !this.alreadyEvaluatedFormulasForFirstSectionOnPage;

         assert !this.betweenPageFooterAndHeader;

         assert !this.needToUpdatePageNumber;

         this.cacheCurrentPrintState(bTooManySuppressedSections);
         this.nVisibleSectionsSinceStateCached = 0;
         this.nSuppressedSectionsSinceStateCached = 0;
         if (logger.isDebugEnabled()) {
            if (!bTooManySuppressedSections) {
               logger.debug("### Added PrintState to cache for " + this.dataPosition.toString());
            } else {
               logger.debug("### Added PrintState to cache for suppressed sections: " + this.dataPosition.toString());
            }
         }
      }
   }

   /**
    * Rejects a hierarchical group section within the data source's depth whose hierarchy level
    * differs from the context's depth, and any section the context marks alternate-dirty.
    * Otherwise it repositions the context for hierarchical footers and updates the indent. Returns
    * true to accept the section.
    */
   protected boolean postMovedToNextSection(DataPosition oldPos) throws DataEngineException {
      boolean skipThisSection = false;
      int hierarchyLevel = this.dataPosition.getSectionInstance().getHierarchyLevel();
      int sectionAreaPairLevel = this.dataPosition.getSectionCode().getGroupNumber() + 1;
      if (sectionAreaPairLevel < this.dataSourceGroupLevel && hierarchyLevel >= 0 && this.dataPosition.isGroupArea() && hierarchyLevel != this.dataContext.getDetailedHierarchyInfo(sectionAreaPairLevel).depth) {
         skipThisSection = true;
      }

      if (!skipThisSection) {
         this.updateDataContextForHierarchyFooter(this.dataPosition, oldPos);
         this.updateHierarchicalIndent(oldPos);
         skipThisSection = this.dataContext.isAlternateDirty();
      }

      return !skipThisSection;
   }

   /**
    * Repeats raw moves until one is accepted by postMovedToNextSection, then evaluates the
    * section's print-time formulas. Evaluation is skipped when formulas already ran for the first
    * section on the page, and for the second part of a split section unless page areas have side
    * effects.
    */
   protected boolean moveToNextSection(boolean firstSection) throws DataEngineException {
      boolean hasNext;
      DataPosition oldPos;
      do {
         oldPos = this.dataPosition;
         hasNext = this.moveToNextSectionHelper(firstSection);
      } while (hasNext && !this.postMovedToNextSection(oldPos));

      if (hasNext) {
         // Formulas ran early on entering the page header; the flag is used up by the first
         // non-page section.
         if (this.alreadyEvaluatedFormulasForFirstSectionOnPage && !this.dataPosition.isPageHeader() && !this.dataPosition.isPageFooter()) {
            this.alreadyEvaluatedFormulasForFirstSectionOnPage = false;
         } else if (!this.currentSectionContinuedFromPrevPage || this.pageAreaHasPrintTimeSideEffects && !this.dataPosition.isReportHeader()) {
            // Coming from a page header into a hierarchical footer, the context must first be
            // placed at that footer's level.
            if (this.dataPosition.isPageHeader() && this.dataPositionAfterPageHeader != null && this.dataPositionAfterPageHeader.isGroupFooter()) {
               this.updateDataContextForHierarchyFooter(this.dataPositionAfterPageHeader, null);
            }

            this.evaluatePrintTimeFormulas();
         }
      }

      return hasNext;
   }

   /**
    * With firstSection or at START, restores the first cached state and ends at once for an empty
    * report that suppresses printing. Otherwise it finishes the section being left: notes a
    * page-number reset, runs subreports, processes grids when saving, and clears child processors.
    * It then advances, moving on again when a page header or footer inside the current break is
    * not to be inserted.
    */
   protected boolean moveToNextSectionHelper(boolean firstSection) throws DataEngineException {
      if (firstSection || this.dataPosition.equals(DataPosition.START)) {
         this.dataSource.resetGroupSelectionMetadata();
         SectionCursor initialState = this.printStateCache.getFirstState();
         this.setPrintState(initialState, true);
         if (this.reportHasZeroRecords() && this.suppressPrintingIfNoRecordsSelected) {
            return this.endOfReportReached();
         }
      } else {
         // A section split across pages asks for its reset only when its last part is left.
         if (!this.isSectionContinuedOnNextPage()) {
            this.checkNeedToResetPageNAfter();
         }

         // Subreports of the section being left run so their shared variables reach the following
         // sections.
         if (!this.forcePageHeaderBeforeFirstVisibleSection && this.includeCurrentLevelInView()) {
            this.updateSharedPrintStateForSubreports(null);
            if (this.processAllObjectsForSaving && !this.isSectionContinuedOnNextPage()) {
               this.processGridValueObjectsForSaving();
            }
         }

         this.initSubreportDataProcessorList(0);
      }

      // Field values belong to one section, so the memo is cleared before every move.
      this.freeCachedFieldValues();
      if (!this.advanceDataPosition()) {
         return false;
      } else {
         if (logger.isDebugEnabled()) {
            logger.debug("Next Section : " + this.dataPosition.toString());
         }

         // Page sections inside a break are kept only if the break inserts that page area;
         // otherwise the helper moves past them.
         return this.currentPageBreak == null
               || !this.dataPosition.getSectionCode().getAreaCode().isPage()
               || (!this.dataPosition.isPageHeader() || this.currentPageBreak.insertPageHeaderArea())
                  && (!this.dataPosition.isPageFooter() || this.currentPageBreak.insertPageFooterArea(this.allowPageFooterAfterReportHeader))
            ? true
            : this.moveToNextSectionHelper(false);
      }
   }

   /**
    * Copies the flags from a sibling when given. Otherwise it tests the page header, then the page
    * footer, when page areas are included and exist.
    */
   protected void determineSideEffectsForPageArea(DataProcessor2.DataProcessorInitialInfo otherProcessorInfo) {
      if (otherProcessorInfo != null) {
         this.pageHeaderHasPrintTimeSideEffects = otherProcessorInfo.pageHeaderHasPrintTimeSideEffects;
         this.pageAreaHasPrintTimeSideEffects = otherProcessorInfo.pageAreaHasPrintTimeSideEffects;
      } else {
         AreaPair.PageAreaPair pagePair = this.reportDefinition.getPageAreaPair();
         if (this.includePageAreas && pagePair != null) {
            this.pageHeaderHasPrintTimeSideEffects = this.doesAreaHavePrintTimeSideEffects(pagePair.getPrimaryArea());
            this.pageAreaHasPrintTimeSideEffects = this.pageHeaderHasPrintTimeSideEffects || this.doesAreaHavePrintTimeSideEffects(pagePair.getSecondaryArea());
         }
      }
   }

   /**
    * True if the area uses a print-time formula of this report that sets variables. For the root
    * document only, it is also true if an unsuppressed section of the area holds an unsuppressed
    * in-place subreport that changes shared variables.
    */
   private boolean doesAreaHavePrintTimeSideEffects(Area area) {
      if (area == null) {
         return false;
      } else {
         DependencyFieldSetOptions options = new DependencyFieldSetOptions();
         options.printTimeFormulasOnly = true;
         Set<FieldDefinition> fieldDefSet = new HashSet<>();
         area.collectFieldDependencies(fieldDefSet, options);

         for (FieldDefinition fieldDef : fieldDefSet) {
            if (fieldDef != null
               && fieldDef.isFormulaField()
               && this.reportDefinition.containsField(fieldDef)
               && ((FormulaFieldDefinition)fieldDef).hasVariableSideEffects()) {
               return true;
            }
         }

         ReportDocument reportDoc = this.reportDefinition.getReportDocument();

         assert reportDoc != null;

         if (!reportDoc.isRoot()) {
            return false;
         } else {
            List<Section> sectionList = area.getSections();

            for (Section section : sectionList) {
               assert section != null;

               SectionProperties sectionProps = section.getSectionProperties();

               assert sectionProps != null;

               if (!sectionProps.isSuppressed()) {
                  for (SubreportObject subreport : ReportHelper.getSectionSubreportObjects(section)) {
                     if (!subreport.isOnDemand() && subreport.hasSideEffectsOnSharedVariables() && !subreport.getObjectProperties().isSuppressed()) {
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
    * groupYindex -1 is the report level and groupCount the detail level; neither is grouped
    * hierarchically.
    */
   private static boolean isGroupedHierarchically(IReportDefinition reportDefinition, int groupYindex) {
      int groupCount = ReportHelper.getGroupAreaPairs(reportDefinition).size();

      assert -1 <= groupYindex && groupYindex <= groupCount;

      if (groupYindex == -1 || groupYindex == groupCount) {
         return false;
      } else {
         IGroupRegion kgroup = reportDefinition.getGroupRegion(groupYindex);
         return kgroup.getGroupOptions().isGroupHierarchically();
      }
   }

   /**
    * Sums hierarchy level × getGroupLevel() over the hierarchical groups up to the current one;
    * details count every group. Group 0 at level 2 with value 30 plus group 1 at level 1 with
    * value 20 gives 2 × 30 + 1 × 20 = 80.
    */
   private int calcHierarchicalIndent() {
      int hierarchicalIndent = 0;
      int hierarchiedGroupYlevel = -1;
      if (this.dataPosition.isGroupArea()) {
         hierarchiedGroupYlevel = this.dataPosition.getSectionCode().getGroupNumber();
      } else if (this.dataPosition.isDetailArea()) {
         hierarchiedGroupYlevel = ReportHelper.getGroupAreaPairs(this.reportDefinition).size() - 1;
      }

      for (int i = 0; i <= hierarchiedGroupYlevel; i++) {
         IGroupRegion kgroup = this.reportDefinition.getGroupRegion(i);
         if (kgroup != null && kgroup.getGroupOptions().isGroupHierarchically()) {
            int curHierarchyLevel = this.dataContext.getHierarchyLevel(i + 1);
            if (curHierarchyLevel > 0) {
               int groupIndent = kgroup.getGroupLevel();
               hierarchicalIndent += curHierarchyLevel * groupIndent;
            }
         }
      }

      return hierarchicalIndent;
   }

   /**
    * The indent is recomputed only when the record, the hierarchy level or the section changed.
    */
   protected void updateHierarchicalIndent(DataPosition oldPos) {
      if (this.dataContext != null) {
         if (oldPos == null
            || this.dataPosition.getRecordNumber() != oldPos.getRecordNumber()
            || this.dataPosition.getSectionInstance().getHierarchyLevel() != oldPos.getSectionInstance().getHierarchyLevel()
            || !this.dataPosition.matches(oldPos)) {
            int indentValue = this.calcHierarchicalIndent();
            this.dataContext.setHierarchicalIndent(indentValue);
         }
      }
   }

   /**
    * A hierarchical group footer is repeated once per level, so the context is moved to the record
    * for that level. This happens only for groups at or below the data source's depth and only
    * when the position changed.
    */
   private void updateDataContextForHierarchyFooter(DataPosition curPos, DataPosition oldPos) throws DataEngineException {
      if (curPos.getSectionInstance().getHierarchyLevel() >= 0) {
         assert curPos.isGroupFooter();

         assert isGroupedHierarchically(this.reportDefinition, curPos.getSectionCode().getGroupNumber());

         if (oldPos == null
            || curPos.getRecordNumber() != oldPos.getRecordNumber()
            || curPos.getSectionInstance().getHierarchyLevel() != oldPos.getSectionInstance().getHierarchyLevel()
            || !curPos.matches(oldPos)) {
            int groupLevelN = curPos.getSectionCode().getGroupNumber() + 1;
            if (groupLevelN >= this.dataSourceGroupLevel) {
               this.dataContext.seekRecord(groupLevelN, curPos.getSectionInstance().getHierarchyLevel());
               this.updateDataContextDataPosition();
            }
         }
      }
   }

   /**
    * Moves to the footer of group groupN. For a hierarchical group with a nonnegative indent the
    * footer is placed at the context's depth; with a negative indent it goes to level 0 and moves
    * straight on. Returns true when the caller must advance to the next record.
    */
   private boolean moveIntoGroupFooter(int groupN) throws DataEngineException {
      boolean inGroupFooter = false;
      if (!isGroupedHierarchically(this.reportDefinition, groupN)) {
         SectionCode groupFooterCode = new SectionCode(AreaPairKind.group, groupN, false, 0);
         this.updateDataPosition(this.dataPosition.withSectionCode(groupFooterCode, true));
      } else {
         DataContext.DetailedHierarchyInfo dhInfo = this.dataContext.getDetailedHierarchyInfo(groupN + 1);
         if (dhInfo.indent >= 0) {
            SectionCode groupFooterCode = new SectionCode(AreaPairKind.group, groupN, false, 0);
            this.updateDataPosition(
               new DataPosition(this.dataPosition.getRecordNumber(), groupFooterCode, 0, this.dataPosition.getPageNumber(), dhInfo.depth)
            );
         } else {
            SectionCode groupFooterCode = new SectionCode(AreaPairKind.group, groupN, false, 0);
            this.updateDataPosition(
               new DataPosition(this.dataPosition.getRecordNumber(), groupFooterCode, 0, this.dataPosition.getPageNumber(), 0)
            );
            inGroupFooter = this.moveForwardFromGroupFooter();
         }
      }

      return inGroupFooter;
   }

   /**
    * Leaves a group footer. A hierarchical footer above level 0 steps to the footer one level up
    * while levels remain to close, with depth - level + 1 < indent + 1. Otherwise, if the parent
    * group also ends here, the parent's footer follows; group 0 on the last record leads to the
    * report footer. Else the walk returns to this group's header and true is returned so the
    * record advances.
    */
   private boolean moveForwardFromGroupFooter() throws DataEngineException {
      int groupN = this.dataPosition.getSectionCode().getGroupNumber();
      if (this.dataPosition.getSectionInstance().getHierarchyLevel() > 0) {
         assert isGroupedHierarchically(this.reportDefinition, groupN);

         DataContext.DetailedHierarchyInfo dhInfo = this.dataContext.getDetailedHierarchyInfo(groupN + 1);
         int groupHierarchyLevel = this.dataPosition.getSectionInstance().getHierarchyLevel();

         assert groupHierarchyLevel <= dhInfo.depth;

         if (dhInfo.depth - groupHierarchyLevel + 1 < dhInfo.indent + 1) {
            SectionCode curSectionCode = new SectionCode(this.dataPosition.getSectionCode().getAreaCode(), 0);
            this.updateDataPosition(
               new DataPosition(this.dataPosition.getRecordNumber(), curSectionCode, 0, this.dataPosition.getPageNumber(), groupHierarchyLevel - 1)
            );
            return false;
         }
      }

      boolean inGroupFooter = false;

      assert this.dataContext.isLastRecord() || this.dataContext.hasCurrentChildren();

      // The parent group ends too when this is the last record or the next record breaks at a
      // shallower group: groupN 2 with a current group number of 2 gives 1 < 2.
      boolean lastRecordWithinGroupFooter = this.dataContext.isLastRecord() || this.dataContext.getCurrentGroupNumber() - 1 < groupN;
      if (groupN > 0 && lastRecordWithinGroupFooter) {
         inGroupFooter = this.moveIntoGroupFooter(groupN - 1);
      } else if (groupN == 0 && this.dataContext.isLastRecord()) {
         this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_REPORT_FOOTER_SECTION_CODE, true));
      } else {
         this.updateDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.group, groupN, true, 0), true));
         inGroupFooter = true;
      }

      return inGroupFooter;
   }

   /**
    * Moves the context to the next record to format and carries the new record number into
    * dataPosition, keeping the section code, page and hierarchy level.
    */
   private void advancePrintRecord() throws DataEngineException {
      this.dataContext.advance(this.lowestLevelToFormat <= this.nGroupsInReport, this.lowestLevelToFormat);
      if (this.dataPosition.getRecordNumber() != this.dataContext.getCurrentRecordNumber()) {
         SectionInstance newInstance = new SectionInstance(
            this.dataContext.getCurrentRecordNumber(), this.dataPosition.getSectionCode(), 0, this.dataPosition.getSectionInstance().getHierarchyLevel()
         );
         this.updateDataPosition(new DataPosition(newInstance, this.dataPosition.getPageNumber()));
      }
   }

   /**
    * Computes the next raw position, checked in this order: START becomes the first report header,
    * then a pending forced page header, then entering a recorded page break. Otherwise the next
    * section of the area, the next detail copy, or the next area by kind follows. Page-number
    * updates and page headers of the current break are handled at the end. Returns false at report
    * end.
    */
   protected boolean advanceDataPosition() throws DataEngineException {
      boolean inGroupFooter = false;
      Section section = this.getCurrentSection();
      Area area = section.getArea();
      this.currentSectionContinuedFromPrevPage = false;
      if (this.dataPosition.equals(DataPosition.START)) {
         this.dataPosition = new DataPosition(
            new SectionInstance(this.dataContext.getCurrentRecordNumber(), SectionCode.FIRST_REPORT_HEADER_SECTION_CODE, 0), 1
         );
         // Page 2's break, if recorded, is the first to cross.
         this.nextPageBreak = this.getNthPageBreakInfo(this.dataPosition.getPageNumber() + 1);
         return true;
      } else if (this.forcePageHeaderNow) {
         return this.forcePageHeader();
      } else if (this.currentPageBreak == null
         && this.nextPageBreak != null
         && !this.forcePageHeaderBeforeFirstVisibleSection
         && this.dataPosition.compareTo(this.nextPageBreak.getPositionBeforePageFooter()) >= 0) {
         // A break at a page header position has to leave the header before the footer is entered.
         if (this.dataPosition.isPageHeader()) {
            this.moveFromPageHeader();
         }

         this.moveToPageFooter();
         // Without page areas the footer and header are left at once, and a same-section break
         // still needs the header step to restore its continuation state.
         if (!this.includePageAreas()) {
            boolean forcePageHeaderWanted = this.currentPageBreak.isSameSection();
            if (!this.moveFromPageFooter()) {
               return false;
            } else {
               if (forcePageHeaderWanted) {
                  this.moveToPageHeader();
                  this.moveFromPageHeader();
               }

               return true;
            }
         } else {
            return true;
         }
      } else {
         // Next section of the same area; a repeated group header walks its sections through
         // nextRepeatedGroupHeaderSection instead.
         if (this.dataPosition.getSectionCode().getSectionNumber() < area.getSections().size() - 1
            && (!this.repeatingGroupHeaders || area.isPage())) {
            SectionCode newSectionCode = new SectionCode(this.dataPosition.getSectionCode().getAreaCode(), this.dataPosition.getSectionCode().getSectionNumber() + 1);
            this.updateDataPosition(this.dataPosition.withSectionCode(newSectionCode, false));
         } else if (area.isDetail() && this.dataPosition.getSectionInstance().getDetailCopyNumber() < this.nDetailCopies - 1) {
            SectionCode newSectionCode = new SectionCode(this.dataPosition.getSectionCode().getAreaCode(), 0);
            this.updateDataPosition(
               new DataPosition(
                  this.dataPosition.getRecordNumber(),
                  newSectionCode,
                  this.dataPosition.getSectionInstance().getDetailCopyNumber() + 1,
                  this.dataPosition.getPageNumber(),
                  this.dataPosition.getSectionInstance().getHierarchyLevel()
               )
            );
         } else {
            boolean isHeader = this.dataPosition.getSectionCode().isHeader();
            if (this.dataPosition.isDetailArea()) {
               this.firstDetail = false;
            }

            // Leaving the area, so its suppress-formula memo no longer applies.
            this.freeCachedAreaFieldValues();
            switch (this.dataPosition.getSectionCode().getAreaPairKind()) {
               case report:
                  if (isHeader) {
                     boolean isOldPageFooter;
                     // Whether the report header itself is where the next page ends.
                     if (this.nextPageBreak != null && this.dataPosition.equals(this.nextPageBreak.getPositionBeforePageFooter())) {
                        isOldPageFooter = true;
                     } else {
                        isOldPageFooter = false;
                     }

                     if (this.nGroupsInReport == 0) {
                        this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_DETAIL_SECTION_CODE, true));
                     } else {
                        this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_GROUP1_HEADER_SECTION_CODE, true));
                     }

                     // forceOnePageAreaPair wraps the body in one page header and footer. The
                     // header is entered now if it has side effects; otherwise it waits for the
                     // first visible section.
                     if (this.includePageAreas && this.forceOnePageAreaPair && !isOldPageFooter && !this.betweenPageFooterAndHeader) {
                        if (this.pageHeaderHasPrintTimeSideEffects) {
                           this.dataPositionAfterPageHeader = this.dataPosition;
                           this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.pageHeaderSection, true));
                           this.inForcedPageArea = true;
                        } else {
                           this.forcePageHeaderBeforeFirstVisibleSection = true;
                        }
                     }
                  } else if (this.forceOnePageAreaPair) {
                     if (this.forcePageHeaderBeforeFirstVisibleSection && this.options.isFastMode()) {
                        return this.forcePageHeader();
                     }

                     this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_PAGE_FOOTER_SECTION_CODE, true));
                     this.inForcedPageArea = true;
                  } else {
                     return this.endOfReportReached();
                  }
                  break;
               case group:
                  if (isHeader) {
                     // Repeated headers continue through the next repeating group; when none is
                     // left, the walk jumps to the break's after-header section and clears the
                     // break.
                     if (this.repeatingGroupHeaders) {
                        assert this.currentPageBreak != null;

                        this.repeatingGroupHeaders = this.nextRepeatedGroupHeaderSection(section, false);
                        if (!this.repeatingGroupHeaders) {
                           this.updateDataPosition(this.currentPageBreak.getPositionAfterPageHeader());
                           this.currentSectionContinuedFromPrevPage = this.currentPageBreak.isSameSection();
                           this.dataContext.setRepeatedGroupHeader(false);
                           // The repeated headers gave the on-demand formulas their repeated values;
                           // a first section continued from the previous page is not evaluated
                           // again and would show them.
                           this.dataContext.resetCurrentRecord();
                           this.currentPageBreak = null;
                        }
                     } else {
                        int groupN = this.dataPosition.getSectionCode().getGroupNumber();
                        // The deepest level to format is reached, so deeper groups and details are
                        // skipped and the walk goes to this group's footer.
                        if (this.lowestLevelToFormat == groupN + 1) {
                           assert !inGroupFooter;

                           // The record advances here only when the context is not already past
                           // this level.
                           if (this.dataContext.isLastRecord() || this.dataContext.hasCurrentChildren()) {
                              if (this.dataContext.getCurrentGroupNumber() > this.lowestLevelToFormat) {
                                 this.advancePrintRecord();
                              }
                           } else {
                              this.advancePrintRecord();
                           }

                           inGroupFooter = this.moveIntoGroupFooter(groupN);
                        } else if (groupN < this.nGroupsInReport - 1) {
                           this.updateDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.group, groupN + 1, true, 0), true));
                        } else {
                           this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_DETAIL_SECTION_CODE, true));
                           this.firstDetail = true;
                        }
                     }
                  } else {
                     inGroupFooter = this.moveForwardFromGroupFooter();
                  }
                  break;
               // After a detail record: the innermost group's footer when a group ends or on the
               // last record, the report footer for a report without groups on its last record,
               // else detail section 0 of the next record.
               case detail:
                  if (this.nGroupsInReport > 0 && (this.dataContext.isLastRecord() || this.dataContext.hasCurrentChildren())) {
                     inGroupFooter = this.moveIntoGroupFooter(this.nGroupsInReport - 1);
                  } else if (this.nGroupsInReport == 0 && this.dataContext.isLastRecord()) {
                     this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_REPORT_FOOTER_SECTION_CODE, true));
                  } else {
                     if (this.dataPosition.getSectionCode().getSectionNumber() != 0) {
                        SectionCode newSectionCode = new SectionCode(AreaPairKind.detail, 0, true, 0);
                        this.updateDataPosition(this.dataPosition.withSectionCode(newSectionCode, false));
                     }

                     inGroupFooter = true;
                  }
                  break;
               // Page sections occur only within a break or the forced page area.
               case page:
                  assert this.currentPageBreak != null || this.inForcedPageArea;

                  if (isHeader) {
                     this.moveFromPageHeader();
                  } else if (!this.moveFromPageFooter()) {
                     return false;
                  }
                  break;
               default:
                  assert false;

                  throw new IllegalStateException();
            }
         }

         // Moves into group footers and back to headers consume the record.
         if (inGroupFooter) {
            this.advancePrintRecord();
         }

         // Within a break, the page numbers change at the break's transition position, and its
         // after-header position enters the page header.
         if (this.currentPageBreak != null && this.betweenPageFooterAndHeader) {
            DataPosition pageNumberTransitionPosition = this.currentPageBreak.getPageNumberTransitionPosition();
            if (this.dataPosition.getSectionInstance().equals(pageNumberTransitionPosition.getSectionInstance())
               && this.dataPosition.getPageNumber() == pageNumberTransitionPosition.getPageNumber() - 1) {
               this.updatePageNumber();
            }

            DataPosition pageHeaderPosition = this.currentPageBreak.getPositionAfterPageHeader();
            if (this.dataPosition.equals(pageHeaderPosition)) {
               this.moveToPageHeader();
               if (!this.includePageAreas()) {
                  this.moveFromPageHeader();
               }
            }
         }

         return true;
      }
   }

   /**
    * Moves to the next page. The logical number restarts at 1 when a reset is due and otherwise
    * goes up by one, while the physical number goes up by one. Logical 3, physical 7 with a reset
    * due gives 1 and 8. The page-count manager and the context get the new values.
    */
   private void updatePageNumber() {
      assert this.needToUpdatePageNumber;

      this.updateNeedResetPageNFlag();
      if (this.needToResetPageN) {
         if (this.tpcUsedInReport) {
            this.tpcMgr.resetTotalPageCount(this.physicalPageN);
         }

         this.logicalPageN = 1;
         this.needToResetPageN = false;
         this.firstSectionResetPageN = null;
      } else {
         this.logicalPageN++;
      }

      this.physicalPageN++;
      if (this.tpcUsedInReport) {
         this.tpcMgr.updateTotalKnownPages(this.physicalPageN);
      }

      this.dataContext.setPageNumber(this.logicalPageN);
      if (this.tpcUsedInReport) {
         int currentPageTotalPages = this.tpcMgr.getLogicalTPC(this.physicalPageN);
         this.dataContext.setTotalPageCount(currentPageTotalPages, this.logicalPageN, this.tpcMgr.isTotalPageCountKnown());
      }

      this.updateDataPosition(new DataPosition(this.dataPosition.getSectionInstance(), this.dataPosition.getPageNumber() + 1));
      this.needToUpdatePageNumber = false;
   }

   /**
    * Enters the page header ahead of the current section. Formulas for that section count as
    * evaluated, so they do not run again on return.
    */
   private boolean forcePageHeader() throws DataEngineException {
      this.forcePageHeaderNow = false;
      this.forcePageHeaderBeforeFirstVisibleSection = false;
      this.dataPositionAfterPageHeader = this.dataPosition;
      this.alreadyEvaluatedFormulasForFirstSectionOnPage = true;
      this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.pageHeaderSection, true));
      this.inForcedPageArea = true;
      return true;
   }

   /**
    * The pending break becomes current, and the one after it becomes next.
    */
   private void moveToPageFooter() throws DataEngineException {
      this.updateDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_PAGE_FOOTER_SECTION_CODE, true));
      if (logger.isDebugEnabled()) {
         logger.debug("moveToPageFooter (setCurrentState) : " + this.dataPosition.toString());
      }

      this.currentPageBreak = this.nextPageBreak;
      this.nextPageBreak = this.getNthPageBreakInfo(this.nextPageBreak.getPageNumberAfterHeader() + 1);
   }

   /**
    * Leaving the forced page footer ends the report. Otherwise the walk goes back to the break's
    * before-footer position with page numbers due to change. A break set at a page header
    * re-enters the header straight away, and a cross-section break moves on past that section.
    */
   private boolean moveFromPageFooter() throws DataEngineException {
      if (logger.isDebugEnabled()) {
         logger.debug("moveFromPageFooter (betweenPageFooterAndHeader = TRUE) : " + this.dataPosition.toString());
      }

      if (this.inForcedPageArea) {
         return this.endOfReportReached();
      } else {
         this.betweenPageFooterAndHeader = true;
         this.needToUpdatePageNumber = true;

         assert this.dataPosition.getRecordNumber() == this.currentPageBreak.getPositionBeforePageFooter().getRecordNumber();

         this.updateDataPosition(this.currentPageBreak.getPositionBeforePageFooter());
         if (this.dataPosition.isPageHeader()) {
            this.updateDataPosition(
               new DataPosition(this.currentPageBreak.getPositionAfterPageHeader().getSectionInstance(), this.currentPageBreak.getPageNumberBeforeFooter())
            );
            this.moveToPageHeader();
            return true;
         } else {
            return !this.currentPageBreak.isCrossSection() || this.advanceDataPosition();
         }
      }
   }

   /**
    * A pending reset is dropped if the section that asked for it lies at or after the start of the
    * next page, since the reset then belongs to a later page.
    */
   private void updateNeedResetPageNFlag() {
      if (this.needToResetPageN) {
         assert this.pageBreakList.size() >= this.physicalPageN;

         SectionInstance nextPageHeaderSI = this.pageBreakList.get(this.physicalPageN).getPositionAfterPageHeader().getSectionInstance();
         if (this.firstSectionResetPageN.compareTo(nextPageHeaderSI) >= 0) {
            this.needToResetPageN = false;
            this.firstSectionResetPageN = null;
         }
      }
   }

   /**
    * Enters the page header: sets up repeated group headers, updates page numbers if due, and
    * remembers where to continue after the header. For a break that does not split a section, when
    * the header has no side effects, the next section's print-time formulas are evaluated now so
    * the header can show their values.
    */
   private void moveToPageHeader() throws DataEngineException {
      this.betweenPageFooterAndHeader = false;
      if (!this.dataPosition.getSectionCode().isReportArea()) {
         this.repeatingGroupHeaders = this.nextRepeatedGroupHeaderSection(null, true);
      }

      if (this.repeatingGroupHeaders) {
         this.dataContext.setRepeatedGroupHeader(true);
      }

      if (this.needToUpdatePageNumber) {
         this.dataPositionAfterPageHeader = new DataPosition(this.dataPosition.getSectionInstance(), this.dataPosition.getPageNumber() + 1);
         this.updatePageNumber();
      } else {
         this.dataPositionAfterPageHeader = this.dataPosition;
      }

      if (!this.currentPageBreak.isSameSection() && !this.pageHeaderHasPrintTimeSideEffects && this.includePageAreas && !this.alreadyEvaluatedFormulasForFirstSectionOnPage) {
         this.updateDataContextForHierarchyFooter(this.dataPosition, null);
         this.evaluatePrintTimeFormulas();
         this.alreadyEvaluatedFormulasForFirstSectionOnPage = true;
      }

      this.updateDataPosition(
         new DataPosition(this.dataPosition.getSectionInstance().withSectionCode(SectionCode.pageHeaderSection, true), this.dataPosition.getPageNumber())
      );
   }

   /**
    * Returns to the section saved before the page header. Inside a break that sets the
    * split-section flag; the break is kept while repeated headers remain to be printed.
    */
   private void moveFromPageHeader() {
      if (this.currentPageBreak == null) {
         assert this.inForcedPageArea;

         this.updateDataPosition(this.dataPositionAfterPageHeader);
         this.dataPositionAfterPageHeader = DataPosition.firstPosition;
         this.inForcedPageArea = false;
         this.firstDetail = true;
         if (logger.isDebugEnabled()) {
            logger.debug("moveFromPageHeader (inForcedPageArea = false) : " + this.dataPosition.toString());
         }
      } else {
         if (logger.isDebugEnabled()) {
            logger.debug("moveFromPageHeader (currentPageBreak = null) : " + this.dataPosition.toString());
         }

         this.updateDataPosition(this.dataPositionAfterPageHeader);
         this.dataPositionAfterPageHeader = DataPosition.firstPosition;
         this.currentSectionContinuedFromPrevPage = this.currentPageBreak.isSameSection();
         this.firstDetail = true;
         if (!this.repeatingGroupHeaders) {
            this.currentPageBreak = null;
         }
      }
   }

   /**
    * Picks the next repeated group header section. From the page header it sets how far to repeat:
    * the groups down to the current one, limited in the current group header to the sections
    * before it. With no such sections, or in a group footer, the limit becomes the parent group in
    * full, and there is none above group 0. From a header section it goes on to the next section
    * within the limit, else to the next deeper group that repeats headers. Returns false when
    * nothing repeats, clearing the limits.
    */
   private boolean nextRepeatedGroupHeaderSection(Section section, boolean comingFromPageHeader) {
      assert this.currentPageBreak != null;

      assert comingFromPageHeader || section != null;

      if (this.nGroupsInReport == 0) {
         return false;
      } else {
         if (comingFromPageHeader) {
            SectionCode sc = this.dataPosition.getSectionCode();
            this.lastGroupLevelToRepeat = sc.isGroupArea() ? sc.getGroupNumber() : this.nGroupsInReport - 1;
            this.nSectionsInLastGroupToRepeat = ReportHelper.getGroupAreaPairs(this.reportDefinition)
               .get(this.lastGroupLevelToRepeat)
               .getPrimaryArea()
               .getSections()
               .size();
            if (sc.getAreaCode().isGroupHeader()) {
               // In a group header at section k, only sections 0..k-1 of it were printed before
               // the break and are repeated; at section 2 that is two sections.
               this.nSectionsInLastGroupToRepeat = sc.getSectionNumber();
            }

            if (this.nSectionsInLastGroupToRepeat == 0 || this.dataPosition.isGroupFooter()) {
               if (this.lastGroupLevelToRepeat == 0) {
                  return false;
               }

               this.lastGroupLevelToRepeat--;
               this.nSectionsInLastGroupToRepeat = ReportHelper.getGroupAreaPairs(this.reportDefinition)
                  .get(this.lastGroupLevelToRepeat)
                  .getPrimaryArea()
                  .getSections()
                  .size();
            }
         }

         if (!comingFromPageHeader) {
            assert this.dataPosition.isGroupHeader();

            int nSectionsInCurrentArea = section.getArea().getSections().size();
            SectionCode sc = this.dataPosition.getSectionCode();
            boolean moreSectionsToShow;
            if (sc.getGroupNumber() < this.lastGroupLevelToRepeat) {
               moreSectionsToShow = sc.getSectionNumber() < nSectionsInCurrentArea - 1;
            } else {
               moreSectionsToShow = sc.getSectionNumber() < this.nSectionsInLastGroupToRepeat - 1;
            }

            if (moreSectionsToShow) {
               SectionCode newSC = new SectionCode(sc.getAreaCode(), sc.getSectionNumber() + 1);
               this.updateDataPosition(this.dataPosition.withSectionCode(newSC, false));
               return true;
            }
         }

         int minimumGroupLevel = comingFromPageHeader ? 0 : this.dataPosition.getSectionCode().getGroupNumber() + 1;

         for (int i = minimumGroupLevel; i <= this.lastGroupLevelToRepeat; i++) {
            if (this.reportDefinition.getGroupRegion(i).isRepeatHeader()) {
               this.updateDataPosition(this.dataPosition.withSectionCode(new SectionCode(AreaPairKind.group, i, true, 0), true));
               return true;
            }
         }

         this.lastGroupLevelToRepeat = 0;
         this.nSectionsInLastGroupToRepeat = 0;
         return false;
      }
   }

   /**
    * Page sections never ask for page breaks.
    */
   private boolean isPageBreakRequired() throws DataEngineException {
      return this.dataPosition.getSectionCode().getAreaCode().isPage() ? false : this.needNewPageAfter() || this.needNewPageBefore();
   }

   /**
    * Hides hierarchical levels deeper than the data source's hierarchy depth: group sections above
    * depth + 1, details at depth + 1 or more. Just below the data source's level in a hierarchical
    * group, the section is also hidden when either level is too deep.
    */
   private boolean isCurrentHierarchicalSectionVisible(DataProcessor2.SectionInfo sectionInfo) throws DataEngineException {
      Area area = sectionInfo.section.getArea();
      int groupN;
      if (area.isDetail()) {
         groupN = this.reportDefinition.getGroupCount();
      } else {
         groupN = sectionInfo.groupLevel;
      }

      int topHierarchyGroupLevel = this.dataSource.loadHierarchyDepth();
      if (topHierarchyGroupLevel >= 0 && this.dataSourceGroupLevel == groupN) {
         int dataPositionHierarchyLevel = this.dataContext.getHierarchyLevel(groupN);
         if (!area.isDetail()) {
            if (dataPositionHierarchyLevel > topHierarchyGroupLevel + 1) {
               return false;
            }
         } else if (dataPositionHierarchyLevel >= topHierarchyGroupLevel + 1) {
            return false;
         }
      }

      if (this.dataSourceGroupLevel + 1 == groupN && isGroupedHierarchically(this.reportDefinition, groupN - 1)) {
         if (this.dataContext.getHierarchyLevel(this.dataSourceGroupLevel) > topHierarchyGroupLevel) {
            return false;
         }

         if (this.dataContext.getHierarchyLevel(groupN) > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Outside fast mode every section is processed.
    */
   private boolean isCurrentSectionProcessed() throws DataEngineException {
      return !this.options.isFastMode() ? true : this.isCurrentSectionVisible();
   }

   @Override
   public boolean isCurrentSectionVisible() throws DataEngineException {
      // Shown only when not suppressed, not hidden and not removed as blank.
      return !this.isCurrentSectionSuppressed() && !this.isCurrentSectionHidden() && !this.isCurrentSectionBlankSuppressed();
   }

   @Override
   public boolean isCurrentSectionBlankSuppressed() throws DataEngineException {
      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      // Blank checks run only for sections set to suppress when blank.
      return !this.isSectionSuppressIfBlank(sectionInfo) ? false : this.isBlankSection(sectionInfo.section);
   }

   @Override
   public boolean isCurrentSectionHidden() throws DataEngineException {
      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      Area area = sectionInfo.section.getArea();
      // Sections outside the view's group depth count as hidden.
      if (!this.includeCurrentLevelInView()) {
         return true;
      } else {
         if (sectionInfo.areaHidden) {
            assert !area.isPage();

            // Hide-area drops the section unless it sits within the view's depth, one level below
            // at most, and its hierarchical level is visible.
            if (this.dataSourceGroupLevel == 0 || sectionInfo.groupLevel > this.dataSourceGroupLevel + 1 || !this.isCurrentHierarchicalSectionVisible(sectionInfo)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * neverVisible sections are suppressed with no evaluation. conditionallyVisible ones evaluate
    * the area's suppress formula, cached for the area, and the section's own formula, each read
    * through getAsBoolean with the stored flag; either being true suppresses.
    */
   @Override
   public boolean isCurrentSectionSuppressed() {
      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      Section section = sectionInfo.section;
      Area area = section.getArea();
      if (sectionInfo.sectionVisibility == ObjectVisibility.neverVisible) {
         return true;
      } else {
         if (sectionInfo.sectionVisibility == ObjectVisibility.conditionallyVisible) {
            boolean fromArea = false;
            SectionProperties areaProps = area.getSectionProperties();
            FormatFormulaFieldDefinition areaHideFormula = areaProps.getSuppressFormula();
            if (!FormulaUtils.isFormulaUnusable(areaHideFormula)) {
               if (this.cachedAreaFieldValues.containsKey(areaHideFormula)) {
                  fromArea = ((BooleanValue)this.cachedAreaFieldValues.get(areaHideFormula)).getBoolean();
               } else {
                  fromArea = BooleanValue.getAsBoolean(this.getValue(areaHideFormula), areaProps.isSuppressed());
                  this.cachedAreaFieldValues.put(areaHideFormula, BooleanValue.fromBoolean(fromArea));
               }
            }

            boolean fromSection = false;
            SectionProperties sectionProps = section.getSectionProperties();
            FormatFormulaFieldDefinition sectionHideFormula = sectionProps.getSuppressFormula();
            if (!FormulaUtils.isFormulaUnusable(sectionHideFormula)) {
               fromSection = BooleanValue.getAsBoolean(this.getValue(sectionHideFormula), sectionProps.isSuppressed());
            }

            if (fromArea || fromSection) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * The suppress-blank formula decides when usable, with the stored flag passed along; else the
    * flag alone.
    */
   private boolean isSectionSuppressIfBlank(DataProcessor2.SectionInfo sectionInfo) throws DataEngineException {
      Section section = sectionInfo.section;
      boolean suppressIfBlank = false;
      if (sectionInfo.checkSuppressIfBlank) {
         SectionProperties sectionProps = section.getSectionProperties();
         FormatFormulaFieldDefinition suppressBlankFormula = sectionProps.getSuppressBlankSectionFormula();
         if (!FormulaUtils.isFormulaUnusable(suppressBlankFormula)) {
            suppressIfBlank = BooleanValue.getAsBoolean(this.getValue(suppressBlankFormula), sectionProps.isSuppressBlankSection());
         } else {
            suppressIfBlank = sectionProps.isSuppressBlankSection();
         }
      }

      return suppressIfBlank;
   }

   /**
    * A section above the data source's group level is outside the view unless print is suppressed
    * for the report.
    */
   private boolean includeCurrentLevelInView() {
      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      if (sectionInfo.groupLevel < this.dataSourceGroupLevel) {
         assert !sectionInfo.section.getArea().isDetail();

         if (!this.reportDefinition.isPrintSuppressed()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Asks whether a page must start before this section: from the section's own formula or flag
    * and, for the first section of a non-report area, from the area's. Strict mode never breaks
    * pages.
    */
   private boolean needNewPageBefore() throws DataEngineException {
      if (this.options.isStrict()) {
         return false;
      } else {
         DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
         Section section = sectionInfo.section;
         Area area = section.getArea();
         if (!sectionInfo.checkNewPageBefore) {
            return false;
         } else {
            SectionProperties sectionProps = section.getSectionProperties();
            FormatFormulaFieldDefinition newPageBeforeFormula = sectionProps.getNewPageBeforeFormula();
            if (!FormulaUtils.isFormulaUnusable(newPageBeforeFormula)) {
               if (BooleanValue.getAsBoolean(this.getValue(newPageBeforeFormula), sectionProps.isNewPageBefore())) {
                  return true;
               }
            } else if (sectionProps.isNewPageBefore()) {
               return true;
            }

            // The area's setting applies only before the area's first section.
            if (section.getSectionIndex() == 0 && !this.dataPosition.getSectionCode().isReportArea()) {
               SectionProperties areaProps = area.getSectionProperties();
               newPageBeforeFormula = areaProps.getNewPageBeforeFormula();
               if (!FormulaUtils.isFormulaUnusable(newPageBeforeFormula)) {
                  if (BooleanValue.getAsBoolean(this.getValue(newPageBeforeFormula), areaProps.isNewPageBefore())) {
                     return true;
                  }
               } else if (areaProps.isNewPageBefore()) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Mirror of needNewPageBefore: the area's setting applies after the area's last section.
    */
   private boolean needNewPageAfter() throws DataEngineException {
      if (this.options.isStrict()) {
         return false;
      } else {
         DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
         Section section = sectionInfo.section;
         Area area = section.getArea();
         if (!sectionInfo.checkNewPageAfter) {
            return false;
         } else {
            SectionProperties sectionProps = section.getSectionProperties();
            FormatFormulaFieldDefinition newPageAfterFormula = sectionProps.getNewPageAfterFormula();
            if (!FormulaUtils.isFormulaUnusable(newPageAfterFormula)) {
               if (BooleanValue.getAsBoolean(this.getValue(newPageAfterFormula), sectionProps.isNewPageAfter())) {
                  return true;
               }
            } else if (sectionProps.isNewPageAfter()) {
               return true;
            }

            if (section.getSectionIndex() == area.getSections().size() - 1 && !this.dataPosition.getSectionCode().isReportArea()) {
               SectionProperties areaProps = area.getSectionProperties();
               newPageAfterFormula = areaProps.getNewPageAfterFormula();
               if (!FormulaUtils.isFormulaUnusable(newPageAfterFormula)) {
                  if (BooleanValue.getAsBoolean(this.getValue(newPageAfterFormula), areaProps.isNewPageAfter())) {
                     return true;
                  }
               } else if (areaProps.isNewPageAfter()) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Lines and boxes do not count. A section with nothing else is not blank, and one whose other
    * objects are all invisible is blank. Otherwise it is blank only if every object is
    * suppressible when formatted: invisible, a line or box, or a field with a null or empty string
    * value.
    */
   private boolean isBlankSection(Section section) throws DataEngineException {
      List<ReportObject> objects = section.getReportObjects();
      boolean hasInterestingObjects = false;
      boolean hasVisibleInterestingObjects = false;

      for (ReportObject obj : objects) {
         if (!(obj instanceof LineObject) && !(obj instanceof BoxObject)) {
            hasInterestingObjects = true;
            if (this.isObjectInstanceVisible(obj)) {
               hasVisibleInterestingObjects = true;
               break;
            }
         }
      }

      if (!hasInterestingObjects) {
         return false;
      } else if (!hasVisibleInterestingObjects) {
         return true;
      } else {
         for (ReportObject obj : objects) {
            if (!this.isReportObjectSuppressibleWhenFormatted(obj)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Applies the object's suppress formula or flag using the row's values. For a numeric or
    * currency field set to suppress zero, a value of exactly 0.0 hides it, with a group-name field
    * tested through its group field. A field object with no field is not visible.
    */
   public static boolean isObjectInstanceVisibleWithValues(ReportObject reportObject, IRow rowValues) {
      ReportObjectProperties objectProperties = reportObject.getObjectProperties();
      FormatFormulaFieldDefinition suppressFormula = objectProperties.getSuppressFormula();
      if (!FormulaUtils.isFormulaUnusable(suppressFormula)) {
         if (BooleanValue.getAsBoolean(rowValues.getValue(suppressFormula), objectProperties.isSuppressed())) {
            return false;
         }
      } else if (objectProperties.isSuppressed()) {
         return false;
      }

      if (reportObject instanceof FieldObject) {
         FieldObject fieldObject = (FieldObject)reportObject;
         FieldDefinition fieldDef = fieldObject.getFieldDefinition();
         if (fieldDef == null) {
            return false;
         }

         FieldProperties props = fieldObject.getFieldProperties();
         boolean suppressIfZero = false;
         ValueType vt = fieldObject.getFieldDefinition().getBaseValueType();
         NumericFieldProperties numericProps = null;
         if (vt.isNumber()) {
            numericProps = props.getNumericProperties();
         } else if (vt == ValueType.currency) {
            numericProps = props.getCurrencyFieldProperties();
         }

         if (numericProps != null) {
            FormatFormulaFieldDefinition suppressIfZeroFormula = numericProps.getSuppressIfZeroFormula();
            if (!FormulaUtils.isFormulaUnusable(suppressIfZeroFormula)) {
               suppressIfZero = BooleanValue.getAsBoolean(rowValues.getValue(suppressIfZeroFormula), numericProps.isSuppressZero());
            } else {
               suppressIfZero = numericProps.isSuppressZero();
            }

            if (suppressIfZero) {
               fieldDef = fieldObject.getFieldDefinition();
               if (fieldDef.isGroupNameField()) {
                  GroupNameFieldDefinition gnf = (GroupNameFieldDefinition)fieldDef;
                  fieldDef = gnf.getGroupField();
               }

               NumericValue numValue = (NumericValue)rowValues.getValue(fieldDef);
               if (numValue != null && numValue.getDouble() == 0.0) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Beyond value checks, hides duplicate-suppressed details and suppress-if-blank in-place
    * subreports. Such a subreport is run to see whether it has records and a first section.
    */
   @Override
   public boolean isObjectInstanceVisible(ReportObject reportObject) throws DataEngineException {
      if (!isObjectInstanceVisibleWithValues(reportObject, this)) {
         return false;
      } else if (this.checkSuppressIfDuplicateForObjectInstance(reportObject)) {
         return false;
      } else {
         if (reportObject instanceof SubreportObject) {
            SubreportObject subreportObject = (SubreportObject)reportObject;
            if (!subreportObject.isOnDemand() && subreportObject.getSubreportProperties().isSuppressIfBlank()) {
               IDataProcessor subreportDataProcessor = null;

               try {
                  subreportDataProcessor = this.createSubreportProcessor(subreportObject, true);
               } catch (CrystalException crystalException) {
                  throw new DataEngineException("", "", crystalException);
               }

               if (subreportDataProcessor == null || subreportDataProcessor.reportHasZeroRecords()) {
                  return false;
               }

               if (!subreportDataProcessor.firstSection()) {
                  return false;
               }
            }
         }

         return true;
      }
   }

   /**
    * Only detail objects after the first detail can be duplicates. A field object uses its flag or
    * formula and then compares its value with the previous record's. A text object set to suppress
    * duplicates is hidden only when every embedded field is unchanged, which includes having no
    * fields.
    */
   public boolean checkSuppressIfDuplicateForObjectInstance(ReportObject reportObject) throws DataEngineException {
      boolean suppressIfDuplicate = false;
      Section parentSection = reportObject.getSection();
      if (parentSection != null && parentSection.getArea().isDetail()) {
         if (this.isFirstDetail()) {
            return false;
         } else if (reportObject instanceof FieldObject) {
            FieldObject fieldObject = (FieldObject)reportObject;
            FieldProperties props = fieldObject.getFieldProperties();
            suppressIfDuplicate = props.getSuppressIfDuplicate();
            FormatFormulaFieldDefinition duplicatedFormula = props.getSuppressIfDuplicateFormula();
            if (!FormulaUtils.isFormulaUnusable(duplicatedFormula)) {
               suppressIfDuplicate = BooleanValue.getAsBoolean(this.getValue(duplicatedFormula), suppressIfDuplicate);
            }

            if (suppressIfDuplicate) {
               FieldDefinition fieldDef = fieldObject.getFieldDefinition();
               if (fieldDef != null) {
                  suppressIfDuplicate = this.isDuplicateOfPreviousFieldValue(fieldDef);
               }
            }
         } else if (reportObject instanceof TextObject) {
            TextObject textObject = (TextObject)reportObject;
            if (textObject.isSuppressIfDuplicate()) {
               Set<FieldDefinition> fieldDefs = new HashSet<>();
               textObject.collectFieldDefinitions(fieldDefs);
               suppressIfDuplicate = true;

               for (FieldDefinition embeddedField : fieldDefs) {
                  if (!this.isDuplicateOfPreviousFieldValue(embeddedField)) {
                     suppressIfDuplicate = false;
                     break;
                  }
               }
            }
         }

         return suppressIfDuplicate;
      } else {
         return false;
      }
   }

   /**
    * Total-page-count fields count as content even when their value is blank.
    */
   private boolean isReportObjectSuppressibleWhenFormatted(ReportObject reportObject) throws DataEngineException {
      if (this.isObjectInstanceVisible(reportObject)) {
         if (reportObject instanceof LineObject) {
            return true;
         } else if (reportObject instanceof BoxObject) {
            return true;
         } else {
            if (reportObject instanceof FieldObject) {
               FieldObject fieldObject = (FieldObject)reportObject;
               FieldDefinition fieldDef = fieldObject.getFieldDefinition();
               if (fieldDef instanceof SpecialVarFieldDefinition) {
                  SpecialVarFieldDefinition specialVarDef = (SpecialVarFieldDefinition)fieldDef;
                  SpecialVarFieldType specialVarType = specialVarDef.getSpecialVarFieldType();
                  if (specialVarType == SpecialVarFieldType.totalPageCount) {
                     return false;
                  }
               }

               CrystalValue value = this.getValue(fieldDef);
               if (value == null) {
                  return true;
               }

               if (value instanceof StringValue && ((StringValue)value).getString().length() == 0) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * Replays from the beginning to the current position; used after a change that alters earlier
    * state, such as a new page break or the final page count.
    */
   private void regenerateToCurrentPosition() throws DataEngineException {
      DataPosition currentDataPosition = this.dataPosition;
      this.updateDataPosition(DataPosition.firstPosition);
      boolean result = this.setDataPosition(currentDataPosition);

      assert result;
   }

   /**
    * Resets the context's current record and evaluates the section's print-time formulas in their
    * listed order, storing each result in the context. Sections outside the view are skipped.
    */
   private void evaluatePrintTimeFormulas() throws DataEngineException {
      this.dataContext.resetCurrentRecord();
      if (this.includeCurrentLevelInView()) {
         DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
         if (sectionInfo == null) {
            assert false;

            throw new DataEngineException("", "", new InvalidDataPositionException("JRC00000093"));
         } else {
            if (sectionInfo.formulasToEvaluateInSection != null) {
               for (FormulaFieldDefinition fieldDef : sectionInfo.formulasToEvaluateInSection) {
                  try {
                     FormulaValue value = fieldDef.evaluate(this.dataContext);
                     this.dataContext.setFieldValue(fieldDef, value, null);
                  } catch (FormulaException formulaException) {
                     throw new DataEngineException("", "", formulaException);
                  }
               }
            }
         }
      }
   }

   /**
    * Drops everything computed for the section being left.
    */
   protected void freeCachedFieldValues() {
      this.cachedFieldValues.clear();
      this.currentGroupPath = null;
      this.currentGroupName = null;
      this.currentSectionVisible = false;
   }

   private void freeCachedAreaFieldValues() {
      this.cachedAreaFieldValues.clear();
   }

   /**
    * True when the current section is the one where the next break falls and that break splits the
    * section.
    */
   private boolean isSectionContinuedOnNextPage() {
      if (this.currentPageBreak != null) {
         return false;
      } else if (this.nextPageBreak == null) {
         return false;
      } else {
         return !this.nextPageBreak.isSameSection() ? false : this.dataPosition.equals(this.nextPageBreak.getPositionBeforePageFooter());
      }
   }

   /**
    * Works out once whether the page number restarts after the current section, from the section's
    * formula or flag, then the area's. The requesting section is remembered for
    * updateNeedResetPageNFlag.
    */
   private void checkNeedToResetPageNAfter() throws DataEngineException {
      if (!this.needToResetPageN) {
         DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
         if (sectionInfo.checkResetPageNAfter) {
            Section section = sectionInfo.section;
            Area area = section.getArea();
            SectionProperties sectionProps = section.getSectionProperties();
            FormatFormulaFieldDefinition resetPageNAfter = sectionProps.getResetPageNAfterFormula();
            if (!FormulaUtils.isFormulaUnusable(resetPageNAfter)) {
               this.needToResetPageN = BooleanValue.getAsBoolean(this.getValue(resetPageNAfter), sectionProps.isResetPageNAfter());
            } else {
               this.needToResetPageN = sectionProps.isResetPageNAfter();
            }

            if (!this.needToResetPageN) {
               SectionProperties areaProps = area.getSectionProperties();
               resetPageNAfter = areaProps.getResetPageNAfterFormula();
               if (!FormulaUtils.isFormulaUnusable(resetPageNAfter)) {
                  this.needToResetPageN = BooleanValue.getAsBoolean(this.getValue(resetPageNAfter), areaProps.isResetPageNAfter());
               } else {
                  this.needToResetPageN = areaProps.isResetPageNAfter();
               }
            }

            if (this.needToResetPageN) {
               assert this.firstSectionResetPageN == null;

               this.firstSectionResetPageN = this.dataPosition.getSectionInstance();
            }
         }
      }
   }

   /**
    * Adds a snapshot of the current state to the cache.
    */
   private void cacheCurrentPrintState(boolean bSuppressedPrintState) throws DataEngineException {
      SectionCursor dataProcessorState = this.makeSnapShotCurrentPrintState(bSuppressedPrintState);
      this.printStateCache.add(dataProcessorState);
   }

   /**
    * Builds a SectionCursor. Before a context exists (the START state) it holds fresh running
    * totals, the initial shared-variable state and page 1. Otherwise it holds the context
    * position, the shared formula state, copies of the running totals and the page counters.
    */
   private SectionCursor makeSnapShotCurrentPrintState(boolean bSuppressedPrintState) throws DataEngineException {
      ArrayList<Summary> runningSummaries = null;
      if (this.dataContext == null) {
         assert !this.printStateCache.hasFirstState();

         runningSummaries = new ArrayList<>(this.runningTotalInfoList.size());

         for (SummaryInfo summaryInfo : this.runningTotalInfoList) {
            Summary copiedSummary = Summary.create(summaryInfo, true);
            runningSummaries.add(copiedSummary);
         }

         return new SectionCursor(
            this.dataPosition, null, this.initialSharedVarSnapshot, runningSummaries, true, this.needPageBreak, this.pageBreakPosition, 1, false, null, 1,
            bSuppressedPrintState, this.allowPageFooterAfterReportHeader
         );
      } else {
         GlobalFormulaState.Snapshot exportedFormulaState = this.dataContext.getGlobalState(GlobalFormulaState.Snapshot.WhenUsed.usedWhilePrinting);
         List<Summary> oldRunningTotalSummaries = this.dataContext.getSummaryList();
         // A context without running totals has no summary list (DataContext.getSummaryList).
         if (oldRunningTotalSummaries == null) {
            oldRunningTotalSummaries = Collections.emptyList();
         }
         runningSummaries = new ArrayList<>(oldRunningTotalSummaries.size());

         for (Summary oldSummary : oldRunningTotalSummaries) {
            // Each summary is copied by merging it into an empty summary of the same kind.
            Summary emptyCopy = Summary.forSummary(oldSummary, false);

            Summary newSummary;
            try {
               newSummary = emptyCopy.mergeInitial(oldSummary);
            } catch (TotallerException totallerException) {
               throw new DataEngineException("", "", totallerException);
            }

            runningSummaries.add(newSummary);
         }

         return new SectionCursor(
            this.dataPosition,
            this.dataContext.savePosition(),
            exportedFormulaState,
            runningSummaries,
            this.firstDetail,
            this.needPageBreak,
            this.pageBreakPosition,
            this.logicalPageN,
            this.needToResetPageN,
            this.firstSectionResetPageN,
            this.physicalPageN,
            bSuppressedPrintState,
            this.allowPageFooterAfterReportHeader
         );
      }
   }

   /**
    * Restores a cached state. It builds a new context, sets position, page counters and
    * first-detail flag from it, and clears every page-transition and forced-header flag, so the
    * walk resumes as if it had just reached that state's position.
    */
   protected void setPrintState(SectionCursor state, boolean bResetStateCounters) throws DataEngineException {
      assert !this.dataPosition.equals(state.getPosition())
         || this.dataPosition.getSectionInstance() == SectionInstance.minInstance;

      // Child processors belong to the previous position.
      this.initSubreportDataProcessorList(0);

      try {
         this.initializeDataContext(state);
      } catch (LogonFailureException logonException) {
         throw new DataEngineException("", "", logonException);
      }

      this.updateDataPosition(state.getPosition());
      this.needPageBreak = state.isExhausted();
      this.pageBreakPosition = state.getLastPosition();
      if (bResetStateCounters) {
         this.nVisibleSectionsSinceStateCached = 0;
         this.nSuppressedSectionsSinceStateCached = 0;
      }

      // The next break is looked up from the restored page; no break is being crossed.
      this.nextPageBreak = this.getNthPageBreakInfo(this.dataPosition.getPageNumber() + 1);
      this.currentPageBreak = null;
      this.logicalPageN = state.getLevel();
      this.physicalPageN = state.getRepeatCount();
      this.needToResetPageN = state.isPartialRead();
      this.firstSectionResetPageN = state.getSection();
      this.firstDetail = state.isActive();
      this.allowPageFooterAfterReportHeader = state.isDone();
      this.inForcedPageArea = false;
      this.forcePageHeaderNow = false;
      this.forcePageHeaderBeforeFirstVisibleSection = false;
      this.alreadyEvaluatedFormulasForFirstSectionOnPage = false;
      this.repeatingGroupHeaders = false;
      this.lastGroupLevelToRepeat = 0;
      this.nSectionsInLastGroupToRepeat = 0;
      this.betweenPageFooterAndHeader = false;
      this.needToUpdatePageNumber = false;
      this.currentSectionContinuedFromPrevPage = false;
      this.dataContext.setRepeatedGroupHeader(false);
   }

   /**
    * Creates the context for a state: restores running totals, record position and formula state,
    * then the page number, orientation and, when tracked, total page count. A state without a
    * context position starts from a default one and notifies summaries.
    */
   private void initializeDataContext(SectionCursor initialState) throws DataEngineException, LogonFailureException {
      this.dataContext = new DataContext(this.dataSource);
      ArrayList<Summary> summaries = initialState.getSummaries();
      if (summaries != null && summaries.size() != 0) {
         RunningTotalSummaries runningTotaller = new RunningTotalSummaries(this.runningTotalInfoList);

         try {
            runningTotaller.setSummaries(summaries);
         } catch (TotallerException totallerException) {
            throw new DataEngineException("", "", totallerException);
         }

         this.dataContext.setSummaryHolder(runningTotaller);
      }

      DataContext.DataContextPosition dataContextPosition = initialState.getContextPosition();
      if (dataContextPosition == null) {
         dataContextPosition = new DataContext.DataContextPosition();
      }

      GlobalFormulaState.Snapshot exportedFormulaState = initialState.getFormulaSnapshot();
      this.dataContext.restorePosition(dataContextPosition, exportedFormulaState, this.lowestLevelToFormat <= this.nGroupsInReport, this.lowestLevelToFormat, false);
      this.dataContext.setCurrentDataPosition(this.dataPosition);
      if (initialState.hasNoContextPosition()) {
         this.dataContext.notifySummaries();
      }

      this.dataContext.setPageNumber(initialState.getLevel());
      // The new context's CurrentPageOrientation: the page's, else (no page yet, a record export) the printer's.
      this.dataContext.setPageOrientation((this.pageOrientation != null ? this.pageOrientation : this.reportDefinition.getPrinter().getOrientation()).intValue());
      if (this.tpcUsedInReport) {
         int currentPageTotalPages = this.tpcMgr.getLogicalTPC(initialState.getRepeatCount());
         this.dataContext.setTotalPageCount(currentPageTotalPages, initialState.getLevel(), this.tpcMgr.isTotalPageCountKnown());
      }

      this.updateHierarchicalIndent(null);
      this.updateDataContextDataPosition();
   }

   /**
    * Replaces the array with nSubreports empty slots, except when both the old length and
    * nSubreports are zero.
    */
   protected void initSubreportDataProcessorList(int nSubreports) {
      if (this.subreportDataProcessors.length != 0 || nSubreports != 0) {
         this.subreportDataProcessors = new DataProcessor2[nSubreports];
      }
   }

   /**
    * A subreport that needs verification is reported under its own name.
    */
   private DataProcessor2 createSubreportDataProcessor(SubreportObject subreport, boolean useExistingData) throws CrystalException {
      try {
         return this.createSubreportDataProcessor(subreport, useExistingData, true);
      } catch (GeneralException generalException) {
         if (generalException.getCause() instanceof NeedsVerifyOnFirstRefreshException) {
            throw new NeedsVerifyOnFirstRefreshException("JRC00005584", subreport.getSubreportName(), generalException.getCause());
         } else {
            throw generalException;
         }
      }
   }

   /**
    * Finds or builds the child processor for a subreport at the current section instance. A cached
    * one is rewound with firstSection and returned when useExisting; otherwise only its initial
    * shared state is reused. A new child starts from the shared state after the subreports ahead
    * of it in this section have run. It reads either the subreport's own view (useExisting false)
    * or a linked data source, and it is cached when useExisting.
    */
   private DataProcessor2 createSubreportDataProcessor(SubreportObject subreport, boolean useExisting, boolean linkTotalsCurSection) throws CrystalException {
      DataProcessor2 sp = this.getCachedSubreportDataProcessor(subreport);
      GlobalFormulaState.Snapshot subInitialFormulaState = null;
      if (sp != null) {
         sp.firstSection();
         if (useExisting) {
            return sp;
         }

         subInitialFormulaState = sp.initialSharedVarSnapshot;
      }

      finishFirstPass(this.dataSource, this.progress);
      if (subInitialFormulaState == null) {
         // Earlier subreports in the section run first so this one sees their shared variables.
         this.updateSharedPrintStateForSubreports(subreport);
         subInitialFormulaState = this.makeSharedVarSnapshot();
      }

      ReportDataSource viewState = this.viewState;
      ViewKey reportParams = viewState.getViewDefinition();
      ReportDocument subDocument = subreport.getSubreportDocument();
      DataSourceManager manager = (DataSourceManager)subDocument.getDataSourceManager();
      ReportDataContext newDataSource = null;
      if (!useExisting) {
         // The subreport's own view starts from the root group path.
         ViewContext viewContext = ViewContext.ROOT_CONTEXT;
         GroupPath overridePath = viewContext.getGroupPath();
         viewState = this.getSubreportViewState(subreport, overridePath);
         reportParams = viewState.getViewDefinition();
         if (reportParams != null && manager.applyReportParameters(reportParams)) {
            if (logger.isInfoEnabled()) {
               logger.info("Subreport parameters is changed");
            }

            manager.updateViewState(viewState);
         }

         newDataSource = viewState.resolveDataSource();
      } else {
         DataSourceParameters subDSParams = new DataSourceParameters(subDocument, null);
         FillSubreportDataSourceParameters(viewState.getViewDefinition(), this.dataContext, subreport, subDSParams);
         reportParams = viewState.getViewDefinition();
         if (reportParams != null && manager.applyReportParameters(reportParams)) {
            if (logger.isInfoEnabled()) {
               logger.info("SubReport parameters is changed");
            }

            try {
               manager.updateViewState(viewState);
            } catch (MissingParameterValuesException missingParamsException) {
               throw new DataEngineException("", "", missingParamsException);
            }
         }

         // Linked data: null means no data source for these link values, and no processor is made.
         newDataSource = manager.getOrCreateDataSource(subDSParams, linkTotalsCurSection);
         if (newDataSource == null) {
            return null;
         }

         this.dataSource.addSubDataSource(newDataSource);
      }

      manager.checkDataSource(newDataSource, reportParams);
      DataProcessor2.TotalPageCountCacheInfo prevLinkedSubreportInfo = null;
      if (useExisting) {
         // Page breaks found by an earlier child at this position are reused.
         prevLinkedSubreportInfo = this.getCachedSubreportInstanceInfo(subreport);
      }

      DataProcessor2.DataProcessorInitialInfo otherProcessorInfo = this.getCachedDataProcessorInitialInfo(subreport);
      sp = new DataProcessor2(
         viewState,
         false,
         this.enablePrintStateCaching,
         subInitialFormulaState,
         prevLinkedSubreportInfo,
         otherProcessorInfo,
         newDataSource,
         this.processAllObjectsForSaving,
         this.options
      );
      sp.firstSection();
      this.updateCachedDataProcessorInitialInfo(subreport, sp);
      if (useExisting) {
         this.cacheSubreportDataProcessor(subreport, sp);
      }

      return sp;
   }

   /**
    * View key for the subreport with link values from the current record and the current shared
    * formula state. A view context is used only for a path below the root.
    */
   private ReportDataSource getSubreportViewState(SubreportObject subreport, GroupPath overridePath) throws DataEngineException {
      ReportDocument subDocument = subreport.getSubreportDocument();
      DataSourceParameters subDSParams = new DataSourceParameters(subDocument, null);
      FillSubreportDataSourceParameters(this.viewState.getViewDefinition(), this.dataContext, subreport, subDSParams);
      GlobalFormulaState.Snapshot fss = this.dataContext.getGlobalState(GlobalFormulaState.Snapshot.WhenUsed.sharedWhilePrinting);
      ViewKey subParams = ViewKey.create(subDocument);
      subParams.addDataSource(subDSParams, fss);
      DataSourceManager manager = (DataSourceManager)subDocument.getDataSourceManager();
      ViewManager viewStateController = manager.getViewManager();
      ViewContext viewContext = null;
      if (overridePath != null && overridePath.getGroupLevel() > 0) {
         viewContext = new ViewContext(overridePath);
      }

      return viewStateController.getViewState(subParams, viewContext);
   }

   /**
    * Returns the cached child for the current section instance, moving it to the front of the
    * list.
    */
   private DataProcessor2 getCachedSubreportDataProcessor(SubreportObject subreport) {
      List<DataProcessor2.SubreportDataProcessorInfo> cachedList = this.cachedSubreportDataProcessors.get(subreport);
      if (cachedList == null) {
         return null;
      } else {
         SectionInstance currentInstance = this.getDataPosition().getSectionInstance();
         int n = cachedList.size();

         for (int i = 0; i < n; i++) {
            DataProcessor2.SubreportDataProcessorInfo info = cachedList.get(i);
            if (currentInstance.equals(info.positionInMainReport)) {
               // keep the most recently used processor at the front
               if (i != 0) {
                  cachedList.remove(i);
                  cachedList.add(0, info);
               }

               return info.subreportDataProcessor;
            }
         }

         return null;
      }
   }

   /**
    * Looks up page info saved for the current section instance.
    */
   private DataProcessor2.TotalPageCountCacheInfo getCachedSubreportInstanceInfo(SubreportObject subreport) {
      List<DataProcessor2.TotalPageCountCacheInfo> cachedList = this.cachedSubreportInstanceInfo.get(subreport);
      if (cachedList == null) {
         return null;
      } else {
         SectionInstance currentInstance = this.getDataPosition().getSectionInstance();
         int n = cachedList.size();

         for (int i = 0; i < n; i++) {
            DataProcessor2.TotalPageCountCacheInfo info = cachedList.get(i);
            if (currentInstance.equals(info.positionInMainReport)) {
               return info;
            }
         }

         return null;
      }
   }

   /**
    * Saves the child's page breaks and page-count manager for this section instance once; later
    * calls keep the first entry.
    */
   private void cacheSubreportInstanceInfo(SubreportObject subreport, DataProcessor2 subreportDataProcessor) {
      if (this.getCachedSubreportInstanceInfo(subreport) == null) {
         List<DataProcessor2.TotalPageCountCacheInfo> cachedList = this.cachedSubreportInstanceInfo.get(subreport);
         if (cachedList == null) {
            cachedList = new ArrayList<>();
            this.cachedSubreportInstanceInfo.put(subreport, cachedList);
         }

         SectionInstance currentInstance = this.getDataPosition().getSectionInstance();
         DataProcessor2.TotalPageCountCacheInfo info = new DataProcessor2.TotalPageCountCacheInfo();
         info.positionInMainReport = currentInstance;
         info.pageBreakList = subreportDataProcessor.pageBreakList;
         info.tpcMgr = subreportDataProcessor.tpcMgr;
         cachedList.add(info);
      }
   }

   /**
    * Puts the child first in the list, dropping the oldest entry once the list holds ten.
    */
   private void cacheSubreportDataProcessor(SubreportObject subreport, DataProcessor2 subreportDataProcessor) {
      assert this.getCachedSubreportDataProcessor(subreport) == null;

      this.cacheSubreportInstanceInfo(subreport, subreportDataProcessor);
      List<DataProcessor2.SubreportDataProcessorInfo> cachedList = this.cachedSubreportDataProcessors.get(subreport);
      if (cachedList == null) {
         cachedList = new ArrayList<>();
         this.cachedSubreportDataProcessors.put(subreport, cachedList);
      }

      if (cachedList.size() >= maxNCachedDataProcessorsPerSubreport) {
         cachedList.remove(cachedList.size() - 1);
      }

      SectionInstance currentInstance = this.getDataPosition().getSectionInstance();
      cachedList.add(0, new DataProcessor2.SubreportDataProcessorInfo(subreportDataProcessor, currentInstance));
   }

   /**
    * Runs the in-place subreports of the current section in order, stopping before
    * stopAtSubreport, and copies each one's final shared-variable state into this context.
    * Subreports without shared-variable effects run only when saving, and hidden ones are then
    * processed without linking totals. For the second part of a split section the states are not
    * copied again.
    */
   protected void updateSharedPrintStateForSubreports(SubreportObject stopAtSubreport) throws DataEngineException {
      assert this.isValidDataPosition();

      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      int nSubreports = sectionInfo.inPlaceSubreports.size();

      for (int i = 0; i < nSubreports; i++) {
         DataProcessor2.SubreportInfo subreportInfo = sectionInfo.inPlaceSubreports.get(i);
         if (subreportInfo.subreportObject == stopAtSubreport) {
            break;
         }

         boolean isShown = true;
         if (!subreportInfo.hasSideEffectsOnSharedVariables) {
            if (!this.processAllObjectsForSaving) {
               continue;
            }

            if (!(!this.isCurrentSectionSuppressed() && !this.isCurrentSectionHidden() && this.isObjectInstanceVisible(subreportInfo.subreportObject))) {
               isShown = false;
            }
         }

         if (logger.isDebugEnabled()) {
            logger.debug("# Dataprocessor2:Updating shared variable state: " + this.dataPosition.toString());
         }

         if (this.subreportDataProcessors.length == 0) {
            this.initSubreportDataProcessorList(nSubreports);
         }

         assert this.subreportDataProcessors.length == nSubreports;

         DataProcessor2 subreportDataProcessor = this.subreportDataProcessors[i];
         if (subreportDataProcessor == null) {
            // A linked subreport has nothing to read when the current record is null.
            if (this.dataContext.isCurrentNull() && subreportInfo.subreportObject.hasDataParameters()) {
               continue;
            }

            try {
               subreportDataProcessor = this.createSubreportDataProcessor(subreportInfo.subreportObject, true, isShown);
               if (!isShown && subreportDataProcessor == null) {
                  continue;
               }
            } catch (CrystalException crystalException) {
               throw new DataEngineException("", "", crystalException);
            }

            assert subreportDataProcessor != null;

            this.subreportDataProcessors[i] = subreportDataProcessor;
         }

         if (!this.currentSectionContinuedFromPrevPage) {
            // The child's final state exists only once it has run to its end.
            if (!subreportDataProcessor.hasProcessedEntireReport()) {
               subreportDataProcessor.finishProcessingReport();
            }

            assert subreportDataProcessor.hasProcessedEntireReport();

            GlobalFormulaState.Snapshot finalSnapshot = subreportDataProcessor.getFinalSharedVarSnapshot();
            if (finalSnapshot == null) {
               assert false;

               throw new DataEngineException("JRC00000099", "", DataEngineResources.getFactory(), "UnexpectedDataEngineError");
            }

            this.setSharedVarFormulaState(finalSnapshot);
         }
      }
   }

   /**
    * In saving mode, processes the grid objects of the current section that are shown.
    */
   private void processGridValueObjectsForSaving() throws DataEngineException {
      assert this.isValidDataPosition();

      assert !this.forcePageHeaderBeforeFirstVisibleSection;

      assert this.processAllObjectsForSaving;

      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      int nObjects = sectionInfo.gridValueObjects.size();

      for (int i = 0; i < nObjects; i++) {
         ReportObject reportObject = sectionInfo.gridValueObjects.get(i);
         if (!this.isCurrentSectionSuppressed() && !this.isCurrentSectionHidden() && this.isObjectInstanceVisible(reportObject)) {
            this.processValueGridForSaving(reportObject);
         }
      }
   }

   /**
    * Break leading into page pageN, or null when not recorded yet; page 0 does not exist.
    */
   private PageBreakInfo getNthPageBreakInfo(int pageN) {
      if (pageN == 0) {
         assert false;

         return null;
      } else {
         return pageN > this.pageBreakList.size() ? null : this.pageBreakList.get(pageN - 1);
      }
   }

   private GlobalFormulaState.Snapshot makeSharedVarSnapshot() {
      return this.dataContext.getGlobalState(GlobalFormulaState.Snapshot.WhenUsed.sharedWhilePrinting);
   }

   private void setSharedVarFormulaState(GlobalFormulaState.Snapshot snapshot) {
      assert snapshot != null;

      this.dataContext.setSnapshot(snapshot);
   }

   private boolean hasProcessedEntireReport() {
      return this.entireReportProcessed;
   }

   /**
    * Runs to the end by aiming at a position past any real record. Reaching it would mean the
    * report did not end, so success is an error.
    */
   private void finishProcessingReport() throws DataEngineException {
      if (!this.entireReportProcessed) {
         // moving to a position past the last record runs the report through to its end
         if (this.setDataPosition(new DataPosition(2147483646, SectionCode.FIRST_REPORT_FOOTER_SECTION_CODE, 0, Integer.MAX_VALUE))) {
            assert false;

            throw new DataEngineException("JRC00000100", "", DataEngineResources.getFactory(), "UnexpectedDataEngineError");
         }

         assert this.entireReportProcessed;
      }
   }

   /**
    * The final shared state is captured once.
    */
   private void makeFinalSharedVarSnapshot() {
      if (this.finalSharedVarSnapshot != null) {
         assert this.entireReportProcessed;
      } else {
         this.finalSharedVarSnapshot = this.makeSharedVarSnapshot();
      }
   }

   /**
    * Called at the end of the report. If a side-effect formula uses the total page count and the
    * count was unknown, the count is marked known, caches are dropped and the walk is replayed so
    * formulas see the final count. A second arrival here finds the count known and does not replay
    * again. Returns false so the caller stops.
    */
   private boolean endOfReportReached() throws DataEngineException {
      if (this.tpcUsedInReport) {
         boolean needsRegeneration = this.tpcUsedByFormulasWithSideEffects && !this.tpcMgr.isTotalPageCountKnown();
         this.tpcMgr.finishProcessingReport();
         if (needsRegeneration) {
            this.printStateCache.truncateTo(SectionInstance.minInstance);
            this.cachedSubreportDataProcessors.clear();
            this.regenerateToCurrentPosition();
         }
      }

      this.makeFinalSharedVarSnapshot();
      this.entireReportProcessed = true;
      return false;
   }

   private GlobalFormulaState.Snapshot getFinalSharedVarSnapshot() {
      return this.finalSharedVarSnapshot;
   }

   /**
    * Copies the flags from a sibling when given. Otherwise the count is tracked when an
    * intermediate pass is needed, and the formulas are scanned for total-page-count use until the
    * first non-on-demand print-time one is found.
    */
   protected void determinePageCountUsage(DataProcessor2.DataProcessorInitialInfo otherProcessorInfo) {
      if (otherProcessorInfo != null) {
         this.tpcUsedInReport = otherProcessorInfo.tpcUsedInReport;
         this.tpcUsedByFormulas = otherProcessorInfo.tpcUsedByFormulas;
         this.tpcUsedByFormulasWithSideEffects = otherProcessorInfo.tpcUsedByFormulasWithSideEffects;
      } else {
         if (this.reportDefinition.needIntermediatePass()) {
            this.tpcUsedInReport = true;
         }

         IFieldManager fieldManager = this.reportDefinition.getFieldManager();
         int nFormulaFields = fieldManager.countFormulaFields(false, true);

         for (int i = 0; i < nFormulaFields; i++) {
            FormulaFieldDefinition formulaField = fieldManager.getFormulaFieldAt(i, false, true);
            if (this.reportDefinition.containsField(formulaField) && formulaField.isDependentOnTotalPageCount()) {
               assert formulaField.isPrintTimeField();

               if (formulaField.isPrintTimeField()) {
                  this.tpcUsedByFormulas = true;
                  if (!formulaField.isOnDemand()) {
                     this.tpcUsedByFormulasWithSideEffects = true;
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Copies a sibling's level when given. In fast mode the data source manager decides, from the
    * saved group level + 1 or -1; otherwise every level down to details is formatted. When saving,
    * the level is raised to the deepest non-hidden section holding subreports or grid objects.
    */
   protected void determineLowestFormatLevel(DataProcessor2.DataProcessorInitialInfo otherProcessorInfo) {
      if (otherProcessorInfo != null) {
         this.lowestLevelToFormat = otherProcessorInfo.lowestLevelToFormat;
      } else {
         DataSourceManager manager = this.dataSource.getDataSourceManager();
         if (this.options.isFastMode()) {
            this.lowestLevelToFormat = manager.getFormatDetailLevel(
               this.dataSource.hasSavedData() ? this.dataSource.getParameters().getGroupLevel() + 1 : -1
            );
         } else {
            this.lowestLevelToFormat = this.nGroupsInReport + 1;
         }

         if (this.processAllObjectsForSaving) {
            Collection<DataProcessor2.SectionInfo> sectionInfos = this.sectionInfoMap.values();

            for (DataProcessor2.SectionInfo sectionInfo : sectionInfos) {
               if (!sectionInfo.areaHidden
                  && sectionInfo.groupLevel > this.lowestLevelToFormat
                  && (sectionInfo.inPlaceSubreports.size() > 0 || sectionInfo.gridValueObjects.size() > 0)) {
                  this.lowestLevelToFormat = sectionInfo.groupLevel;
               }
            }
         }
      }
   }

   /**
    * Running-total definitions come from a sibling or from the data source manager for this data
    * source.
    */
   private void fetchRunningTotalInfo(DataProcessor2.DataProcessorInitialInfo otherProcessorInfo) {
      if (otherProcessorInfo != null) {
         this.runningTotalInfoList = otherProcessorInfo.runningTotalInfoList;
      } else {
         assert this.runningTotalInfoList == null;

         this.runningTotalInfoList = this.dataSource.getDataSourceManager().getSavedSubreports(this.dataSource);
      }
   }

   /**
    * The START position plus its snapshot is the first cached state.
    */
   private void setInitialPrintState() throws DataEngineException {
      this.updateDataPosition(DataPosition.START);
      this.cacheCurrentPrintState(false);
      if (logger.isDebugEnabled()) {
         logger.debug("# Caching initial print state: " + this.dataPosition.toString());
      }
   }

   /**
    * Page areas are produced unless the current break's after-header position is the report
    * header.
    */
   private boolean includePageAreas() {
      if (this.includePageAreas) {
         return this.currentPageBreak == null || !this.currentPageBreak.getPositionAfterPageHeader().isReportHeader();
      } else {
         return false;
      }
   }

   /**
    * Processor for a grid object at group level key.getProcessorId(). When the data source is a
    * deeper view than that level, a view processor at that level is made and the record number is
    * moved into its numbering: record 120 with offset 100 here and 40 there gives 120 + 100 - 40 =
    * 180.
    */
   public IGridDataProcessor getGridDataProcessor(IGridDataProcessorKey key, int recordNumber) throws CrystalException {
      int containingGroupLevel = key.getProcessorId();

      assert this.dataPosition.isGroupArea() && this.dataPosition.getSectionCode().getGroupNumber() + 1 == containingGroupLevel
            || this.dataPosition.getSectionCode().isReportArea() && containingGroupLevel == 0
         : "Some reports were saved in an invalid state where a chart depends on a crosstab that doesn't exist at the same group level (see ADAPT 818137). No reports of this type have been seen in the wild that we know of.";

      DataProcessor2 processor = this;
      if (this.dataSource.getParameters().getGroupLevel() > containingGroupLevel) {
         GroupPath levelGroupPath = this.dataSource.getParameters().getDataSourceGroupPath().getLevelGroupPath(containingGroupLevel);
         processor = (DataProcessor2)this.createViewProcessor(new ViewContext(levelGroupPath), false);
         recordNumber = recordNumber + this.dataSource.getRecordOffset() - processor.getDataSource().getRecordOffset();
         processor.setDataPosition(
            new DataPosition(recordNumber, this.dataPosition.getSectionCode(), this.dataPosition.getSectionInstance().getDetailCopyNumber(), this.dataPosition.getPageNumber())
         );
      }

      return processor.getGridDataProcessor(key, recordNumber, containingGroupLevel);
   }

   /**
    * Starts the grid processor at the containing group's header, or at the current header when
    * already on one, from the cached state for that position. It is told to stop after the group's
    * last record, first + count. Page info and section map are shared with this processor.
    */
   private IGridDataProcessor getGridDataProcessor(IGridDataProcessorKey key, int recordNumber, int groupLevel) throws CrystalException {
      IReportContextNode contextNode = this.dataSource.getContextNodeByNumber(groupLevel, recordNumber);
      DataPosition startPosition = this.dataPosition;
      int firstRecord = recordNumber;
      if (!this.dataPosition.isReportHeader() && !this.dataPosition.isGroupHeader()) {
         try {
            firstRecord = contextNode.getFirstIndex();
         } catch (CrystalException crystalException) {
            throw new DataEngineException("", "", crystalException);
         }

         SectionCode headerCode = this.getSectionCodeByGroupLevel(groupLevel, true, 0);
         startPosition = new DataPosition(new SectionInstance(firstRecord, headerCode, 0), 1);
      }

      SectionCursor state = this.printStateCache.getStateAt(startPosition);
      DataProcessor2.TotalPageCountCacheInfo tpcInfo = new DataProcessor2.TotalPageCountCacheInfo();
      tpcInfo.positionInMainReport = this.getDataPosition().getSectionInstance();
      tpcInfo.pageBreakList = this.pageBreakList;
      tpcInfo.tpcMgr = this.tpcMgr;
      DataProcessor2.DataProcessorInitialInfo otherProcessorInfo = this.getCachedDataProcessorInitialInfo(key);
      if (this.gridProcessorProvider == null) {
         this.gridProcessorProvider = new GridDataProcessorFactory();
      }

      GridDataProcessorBase gridDataProcessor = this.gridProcessorProvider.findOrCreateProcessor(
         this.viewState,
         this.initialSharedVarSnapshot,
         this.forceOnePageAreaPair,
         key,
         tpcInfo,
         Collections.unmodifiableMap(this.sectionInfoMap),
         otherProcessorInfo,
         this
      );
      this.updateCachedDataProcessorInitialInfo(key, gridDataProcessor);
      gridDataProcessor.startProcessing(state, startPosition, this.lowestLevelToFormat, firstRecord + contextNode.getCount());
      return gridDataProcessor;
   }

   /**
    * The map is created on first use.
    */
   private DataProcessor2.DataProcessorInitialInfo getCachedDataProcessorInitialInfo(Object key) {
      if (this.cachedDataProcessorInitialInfo == null) {
         this.cachedDataProcessorInitialInfo = new HashMap<>();
      }

      return this.cachedDataProcessorInitialInfo.get(key);
   }

   /**
    * The first processor for a key supplies its initial info.
    */
   private void updateCachedDataProcessorInitialInfo(Object key, DataProcessor2 processor) {
      if (this.cachedDataProcessorInitialInfo.get(key) == null) {
         DataProcessor2.DataProcessorInitialInfo info = new DataProcessor2.DataProcessorInitialInfo(processor);
         this.cachedDataProcessorInitialInfo.put(key, info);
      }
   }

   public boolean isRepeatingHeaders() {
      // Repeated-header state is kept in the context.
      return this.dataContext.isRepeatedGroupHeader();
   }

   @Override
   public void setSubreportRunning(boolean running) {
      this.subreportRunning = running;
   }

   /**
    * Writes the data source's totaller for the given path into the archive.
    */
   public void saveToArchive(ITslvOutputRecordArchive archive, GroupPath groupPath, int level, int depth, int[] indices) throws ArchiveException {
      try {
         this.dataSource.encapsulateTotaller(archive, groupPath, level, depth, indices);
      } catch (DataEngineException dataEngineException) {
         throw new GeneralException("JRC00003821", null, DataEngineResources.getFactory(), "FailedToEncapsulateGroupTree", dataEngineException);
      }
   }

   @Override
   public IReportContextNode getContextNode(GroupPath groupPath) throws DataEngineException {
      return this.dataSource.getContextNode(groupPath);
   }

   public IReportContextNode findNode(int groupLevel, int recordNumber, int childIndex) throws DataEngineException {
      try {
         return this.dataSource.getContextNodeAt(groupLevel, recordNumber, childIndex);
      } catch (LogonFailureException logonException) {
         throw new DataEngineException((String) null, null, logonException);
      }
   }

   /**
    * Processor for saving: page-area pair forced, caching on, saving mode on, default options.
    */
   static DataProcessor2 newDataProcessorForSaving(ReportDataSource viewState) throws CrystalException {
      DataProcessorOptions dataProcessorOptions = new DataProcessorOptions();
      return new DataProcessor2(viewState, true, true, null, null, null, null, true, dataProcessorOptions);
   }

   void processReportForSaving() throws DataEngineException {
      this.finishProcessingReport();
   }

   /**
    * Copies the subreport's declared data source parameters from the view, then sets the linked
    * parameter values from the parent's current record.
    */
   private static void FillSubreportDataSourceParameters(
      ViewKey declaredReportParams, DataContext dataContext, SubreportObject subreport, DataSourceParameters subDSParams
   ) throws DataEngineException {
      assert dataContext != null;

      assert subreport != null;

      assert declaredReportParams != null;

      ReportDocument subDocument = subreport.getSubreportDocument();
      DataSourceParameters declaredSubDSParams = declaredReportParams.getDataSourceFor(subDocument);
      subDSParams.copyFrom(declaredSubDSParams);
      ParameterLinkObject paramLink = subreport.getParameterLinks();
      FetchValueFromLinkObject(paramLink, subDocument.getReportDefinition().getFieldManager(), dataContext, subDSParams);
   }

   /**
    * For each link, fills the target parameter. A linked parameter copies every value, turning
    * numbers into the target numeric type, together with its descriptions. A linked field copies
    * the current value the same way. A member value also gets its display name as description,
    * unless a connection uses the named driver.
    */
   private static void FetchValueFromLinkObject(
      ParameterLinkObject paramLink, IFieldManager manager, DataContext parentDataContext, DataSourceParameters subDSParams
   ) throws DataEngineException {
      for (ParameterLinkItem item : paramLink.getItems()) {
         ParameterFieldDefinition targetParameterFieldDef = manager.getParameterFieldById(item.getParameterNumber());

         assert targetParameterFieldDef != null;

         ParameterValues targetPV = null;
         FieldDefinition linkedFieldDef = item.getLinkedField();
         FormulaValueType targetFormulaValueType = targetParameterFieldDef.getFormulaValueType().getBaseFormulaValueType();
         if (linkedFieldDef instanceof ParameterFieldDefinition) {
            int linkedParameterNumber = ((ParameterFieldDefinition)linkedFieldDef).getSequenceNumber();
            ParameterValues linkingParameterValues = parentDataContext.getEngine().getParameters().findParameterValue(linkedParameterNumber);
            targetPV = new ParameterValues(targetParameterFieldDef);

            for (int i = 0; i < linkingParameterValues.getValueCount(); i++) {
               CrystalValue value = linkingParameterValues.getValue(i);
               if (value instanceof NumericValue && targetFormulaValueType.isNumeric()) {
                  value = FormulaValue.coerce((FormulaValue)value, targetFormulaValueType);
               }

               targetPV.addValue(value);
            }

            targetPV.setDescriptions(linkingParameterValues.getDescriptions());
            targetPV.markValuesSet();
         } else {
            CrystalValue value = parentDataContext.getCurrentFieldValue(linkedFieldDef);
            targetPV = new ParameterValues(targetParameterFieldDef);
            if (value instanceof NumericValue && targetFormulaValueType.isNumeric()) {
               value = FormulaValue.coerce((FormulaValue)value, targetFormulaValueType);
            }

            targetPV.addValue(value);
            if (value instanceof MemberValue) {
               boolean isMDXBased = false;

               for (IDFMConnection conn : manager.getReportDefinition().getDataFoundation().getDesign().getConnections()) {
                  if ("crdb_pquery.dll".equals(conn.getDatabaseDriverName())) {
                     isMDXBased = true;
                     break;
                  }
               }

               if (!isMDXBased) {
                  List<String> singleDescription = new ArrayList<>();
                  singleDescription.add(((MemberValue)value).getDisplayName().getString());
                  targetPV.setDescriptions(singleDescription);
               }
            }
         }

         subDSParams.addParameterValue(targetPV);
      }
   }

   @Override
   public void initializeForInitialPageStart() {
      // Refreshes the total record count before the first page starts.
      this.dataSource.updateTotalRecords();
   }

   /**
    * True when a data source already exists for this subreport's link values at the current
    * section; false when the current record is null and the subreport has data parameters.
    */
   @Override
   public boolean hasSavedDataForObject(SubreportObject subreport) {
      assert subreport != null;

      if (!this.isValidDataPosition()) {
         throw new GeneralException("JRC00003822", "", DataEngineResources.getFactory(), "InvalidDataPosition");
      } else if (this.dataContext.isCurrentNull() && subreport.hasDataParameters()) {
         return false;
      } else if (!this.currentSectionContainsSubreportObject(subreport)) {
         throw new GeneralException("JRC00003823", "", DataEngineResources.getFactory(), "UnableToFetchSubreportData", subreport.getName());
      } else {
         ReportDocument subDocument = subreport.getSubreportDocument();
         DataSourceManager manager = (DataSourceManager)subDocument.getDataSourceManager();
         ViewKey reportParams = this.viewState.getViewDefinition();
         DataSourceParameters localParams = new DataSourceParameters(subDocument, null);

         try {
            FillSubreportDataSourceParameters(reportParams, this.dataContext, subreport, localParams);
            if (reportParams != null && manager.applyReportParameters(reportParams)) {
               if (logger.isInfoEnabled()) {
                  logger.info("SubReport parameters is changed");
               }

               manager.updateViewState(this.viewState);
            }

            return manager.getDataSource(localParams) != null;
         } catch (DataEngineException dataEngineException) {
            throw new GeneralException("JRC00003824", "", DataEngineResources.getFactory(), "UnableToFetchSubreportData", subreport.getName(), dataEngineException);
         } catch (MissingParameterValuesException missingParamsException) {
            throw new GeneralException("JRC00003825", "", DataEngineResources.getFactory(), "UnableToFetchSubreportData", subreport.getName(), missingParamsException);
         }
      }
   }

   /**
    * Compared against the current section's subreport objects.
    */
   private boolean currentSectionContainsSubreportObject(SubreportObject subreport) {
      DataProcessor2.SectionInfo sectionInfo = this.getCurrentSectionInfo();
      List<SubreportObject> subreports = ReportHelper.getSectionSubreportObjects(sectionInfo.section);
      return subreports.contains(subreport);
   }

   private void updateDataContextDataPosition() {
      if (this.dataContext != null) {
         this.dataContext.setCurrentDataPosition(this.dataPosition);
      }
   }

   /**
    * Removes this processor's view from the view manager.
    */
   @Override
   public void releaseViewState() {
      if (this.viewState != null) {
         DataSourceManager manager = (DataSourceManager)this.reportDefinition.getReportDocument().getDataSourceManager();
         ViewManager viewStateController = manager.getViewManager();
         viewStateController.removeView(this.viewState);
      }
   }

   /**
    * Zero height, or a suppress flag with no formula on area or section, gives neverVisible; no
    * suppress formula on either gives alwaysVisible; else conditionallyVisible. A set flag with a
    * formula present is conditional, since the formula decides.
    */
   private static ObjectVisibility getSectionVisibility(Section section, SectionProperties sectionProps, SectionProperties areaProps) {
      ObjectVisibility visibility;
      if (section.getHeight() == 0) {
         visibility = ObjectVisibility.neverVisible;
      } else {
         boolean areaHasSuppressFormula = !FormulaUtils.isFormulaUnusable(areaProps.getSuppressFormula());
         boolean sectionHasSuppressFormula = !FormulaUtils.isFormulaUnusable(sectionProps.getSuppressFormula());
         boolean areaAlwaysSuppressed = areaProps.isSuppressed() && !areaHasSuppressFormula;
         boolean sectionAlwaysSuppressed = sectionProps.isSuppressed() && !sectionHasSuppressFormula;
         if (areaAlwaysSuppressed || sectionAlwaysSuppressed) {
            visibility = ObjectVisibility.neverVisible;
         } else if (!areaHasSuppressFormula && !sectionHasSuppressFormula) {
            visibility = ObjectVisibility.alwaysVisible;
         } else {
            visibility = ObjectVisibility.conditionallyVisible;
         }
      }

      return visibility;
   }

   /**
    * Identifies a processor's view: view state, data source parameters and initial shared-variable
    * state, compared by value in equals and hashCode.
    */
   private static class DP2ViewInfo implements IReportViewInfo {
      private final ReportDataContext dataSource;
      private final ReportDataSource viewState;
      private final GlobalFormulaState.Snapshot initialSharedVariableState;

      public DP2ViewInfo(ReportDataContext dataSource, ReportDataSource viewState, GlobalFormulaState.Snapshot initialSharedVariableState) {
         this.dataSource = dataSource;
         this.viewState = viewState;
         this.initialSharedVariableState = initialSharedVariableState;
      }

      /**
       * Combines the same three parts equals compares; a null shared state adds nothing.
       */
      @Override
      public int hashCode() {
         int ret = 17;
         ret = 37 * ret + this.viewState.hashCode();
         ret = 37 * ret + this.dataSource.getParameters().hashCode();
         if (this.initialSharedVariableState != null) {
            ret = 37 * ret + this.initialSharedVariableState.hashCode();
         }

         return ret;
      }

      @Override
      public boolean equals(Object object) {
         if (!(object instanceof DataProcessor2.DP2ViewInfo)) {
            return false;
         } else {
            DataProcessor2.DP2ViewInfo test = (DataProcessor2.DP2ViewInfo)object;
            if (!this.viewState.equals(test.viewState)) {
               return false;
            } else if (!this.dataSource.getParameters().equals(test.dataSource.getParameters())) {
               return false;
            } else {
               if (this.initialSharedVariableState == null) {
                  if (test.initialSharedVariableState != null) {
                     return false;
                  }
               } else if (!this.initialSharedVariableState.equals(test.initialSharedVariableState)) {
                  return false;
               }

               return true;
            }
         }
      }

      @Override
      public List<ParameterValues> getParameterValues() {
         // View-document parameters come from the view definition, others from the data source.
         if (this.isForViewDocument()) {
            return this.viewState.getViewDefinition().getParameterValues();
         } else {
            return this.dataSource.getParameters().getParameterValues();
         }
      }

      @Override
      public IReportDefinition getReportDefinition() {
         return this.dataSource.getReportDefinition();
      }

      @Override
      public ViewContext getViewContext() {
         if (this.isForViewDocument()) {
            return this.viewState.getViewContext();
         } else {
            DataSourceParameters dataSourceParameters = this.dataSource.getParameters();
            return dataSourceParameters.getViewContext();
         }
      }

      public Map<FormulaVariable, FormulaValue> getInitialSharedVariableValues() {
         return this.initialSharedVariableState != null ? this.initialSharedVariableState.getVariableValues() : null;
      }

      @Override
      public String toString() {
         return "DataSource: "
            + this.dataSource.getParameters().toString()
            + ", ReportDataSource: "
            + this.viewState.getViewDefinition().toString()
            + ", initialSharedVariableState: "
            + (this.initialSharedVariableState == null ? "<null>" : this.initialSharedVariableState.toString());
      }

      /**
       * True when the data source reads the same document as the view.
       */
      private boolean isForViewDocument() {
         return this.dataSource.getReportDefinition().getReportDocument() == this.viewState.getReportDocument();
      }
   }

   /**
    * Settings a processor derives from its report definition, copied by reference so another
    * processor for the same report can skip recomputing them.
    */
   protected static class DataProcessorInitialInfo {
      final Map<SectionCode, DataProcessor2.SectionInfo> sectionInfoMap;
      final int nGroupsInReport;
      final boolean suppressPrintingIfNoRecordsSelected;
      final int nDetailCopies;
      final boolean pageHeaderHasPrintTimeSideEffects;
      final boolean pageAreaHasPrintTimeSideEffects;
      final boolean tpcUsedInReport;
      final boolean tpcUsedByFormulas;
      final boolean tpcUsedByFormulasWithSideEffects;
      final int lowestLevelToFormat;
      final List<SummaryInfo> runningTotalInfoList;

      DataProcessorInitialInfo(DataProcessor2 dataProcessor2) {
         this.sectionInfoMap = dataProcessor2.sectionInfoMap;
         this.nGroupsInReport = dataProcessor2.nGroupsInReport;
         this.suppressPrintingIfNoRecordsSelected = dataProcessor2.suppressPrintingIfNoRecordsSelected;
         this.nDetailCopies = dataProcessor2.nDetailCopies;
         this.pageHeaderHasPrintTimeSideEffects = dataProcessor2.pageHeaderHasPrintTimeSideEffects;
         this.pageAreaHasPrintTimeSideEffects = dataProcessor2.pageAreaHasPrintTimeSideEffects;
         this.tpcUsedInReport = dataProcessor2.tpcUsedInReport;
         this.tpcUsedByFormulas = dataProcessor2.tpcUsedByFormulas;
         this.tpcUsedByFormulasWithSideEffects = dataProcessor2.tpcUsedByFormulasWithSideEffects;
         this.lowestLevelToFormat = dataProcessor2.lowestLevelToFormat;
         this.runningTotalInfoList = dataProcessor2.runningTotalInfoList;
      }
   }

   /**
    * What the walk needs to know about one section: which page and suppress checks to run,
    * formulas to evaluate, group level, in-place subreports and grid objects for saving.
    */
   protected static class SectionInfo {
      final Section section;
      final List<DataProcessor2.SubreportInfo> inPlaceSubreports;
      final boolean checkResetPageNAfter;
      final boolean checkNewPageBefore;
      final boolean checkNewPageAfter;
      final boolean checkSuppressIfBlank;
      final List<FormulaFieldDefinition> formulasToEvaluateInSection;
      final ObjectVisibility sectionVisibility;
      final int groupLevel;
      final boolean areaHidden;
      final List<ReportObject> gridValueObjects = new ArrayList<>(0);

      SectionInfo(Section _section, List<FormulaFieldDefinition> _formulasToEvaluateInSection) {
         this(_section, _formulasToEvaluateInSection, false);
      }

      SectionInfo(Section section, List<FormulaFieldDefinition> formulasToEvaluateInSection, boolean processObjectsForSaving) {
         this.section = section;
         this.formulasToEvaluateInSection = formulasToEvaluateInSection;
         AreaPair areaPair = section.getAreaPair();
         IReportDefinition reportDef = section.getReportDefinition();
         SectionProperties sectionProps = section.getSectionProperties();
         SectionProperties areaProps = section.getArea().getSectionProperties();
         // These flags let the walk skip formula lookups for sections with no such setting.
         this.checkResetPageNAfter = sectionProps.isResetPageNAfter()
            || areaProps.isResetPageNAfter()
            || !FormulaUtils.isFormulaUnusable(sectionProps.getResetPageNAfterFormula())
            || !FormulaUtils.isFormulaUnusable(areaProps.getResetPageNAfterFormula());
         this.checkNewPageBefore = sectionProps.isNewPageBefore()
            || areaProps.isNewPageBefore()
            || !FormulaUtils.isFormulaUnusable(sectionProps.getNewPageBeforeFormula())
            || !FormulaUtils.isFormulaUnusable(areaProps.getNewPageBeforeFormula());
         this.checkNewPageAfter = sectionProps.isNewPageAfter()
            || areaProps.isNewPageAfter()
            || !FormulaUtils.isFormulaUnusable(sectionProps.getNewPageAfterFormula())
            || !FormulaUtils.isFormulaUnusable(areaProps.getNewPageAfterFormula());
         this.checkSuppressIfBlank = sectionProps.isSuppressBlankSection() || !FormulaUtils.isFormulaUnusable(sectionProps.getSuppressBlankSectionFormula());
         this.sectionVisibility = DataProcessor2.getSectionVisibility(section, sectionProps, areaProps);
         // Group level: nesting level for groups, 0 for page areas, group count + 1 for details.
         int groupLevelTemp = areaPair.getNestingLevel();
         if (areaPair.getAreaPairCode().isPage()) {
            groupLevelTemp = 0;
         }

         if (areaPair.getAreaPairCode().isDetail()) {
            groupLevelTemp = ReportHelper.getGroupAreaPairs(reportDef).size() + 1;
         }

         assert groupLevelTemp >= 0;

         this.groupLevel = groupLevelTemp;
         List<SubreportObject> subreports = ReportHelper.getSectionSubreportObjects(section);
         this.inPlaceSubreports = new ArrayList<>(subreports.size());

         // On-demand subreports run only on request, so they are not listed.
         for (SubreportObject subreport : subreports) {
            if (!subreport.isOnDemand()) {
               DataProcessor2.SubreportInfo info = new DataProcessor2.SubreportInfo(subreport, subreport.hasSideEffectsOnSharedVariables());
               this.inPlaceSubreports.add(info);
            }
         }

         if (processObjectsForSaving) {
            for (ReportObject reportObject : section.getReportObjects()) {
               if (reportObject instanceof AnalysisObject || reportObject instanceof GridObject) {
                  this.gridValueObjects.add(reportObject);
               }

               if (reportObject instanceof FlashObject && ((FlashObject)reportObject).getCrossTab() != null) {
                  this.gridValueObjects.add(((FlashObject)reportObject).getCrossTab());
               }
            }
         }

         // In saving mode a hidden area holding subreports or grid objects is still walked.
         if (processObjectsForSaving && (this.inPlaceSubreports.size() > 0 || this.gridValueObjects.size() > 0)) {
            this.areaHidden = false;
         } else {
            this.areaHidden = areaProps.isHideArea();
         }
      }

      /**
       * Index in inPlaceSubreports by identity, or -1 when absent.
       */
      int getSubreportIndex(SubreportObject subreport) {
         int n = this.inPlaceSubreports.size();

         for (int i = 0; i < n; i++) {
            DataProcessor2.SubreportInfo subreportInfo = this.inPlaceSubreports.get(i);
            if (subreportInfo.subreportObject == subreport) {
               return i;
            }
         }

         return -1;
      }
   }

   private static class SubreportDataProcessorInfo {
      final DataProcessor2 subreportDataProcessor;
      final SectionInstance positionInMainReport;

      SubreportDataProcessorInfo(DataProcessor2 _subreportDataProcessor, SectionInstance posInMainReport) {
         this.subreportDataProcessor = _subreportDataProcessor;
         this.positionInMainReport = posInMainReport;
      }
   }

   private static class SubreportInfo {
      final SubreportObject subreportObject;
      final boolean hasSideEffectsOnSharedVariables;

      SubreportInfo(SubreportObject _subreportObject, boolean hasSideEffectsOnSharedVariables) {
         this.subreportObject = _subreportObject;
         this.hasSideEffectsOnSharedVariables = hasSideEffectsOnSharedVariables;
      }
   }

   /**
    * Page breaks and page-count manager of a child processor, tagged with its position in the
    * parent.
    */
   protected static class TotalPageCountCacheInfo {
      private SectionInstance positionInMainReport;
      private DataProcessor2.TotalPageCountManager tpcMgr;
      private List<PageBreakInfo> pageBreakList;

      @Override
      public String toString() {
         String pageBreakString = "[";

         for (int i = 0; i < this.pageBreakList.size(); i++) {
            PageBreakInfo pbi = this.pageBreakList.get(i);
            pageBreakString = pageBreakString
               + ", before="
               + pbi.getPositionBeforePageFooter().getRecordNumber()
               + "-after="
               + pbi.getPositionAfterPageHeader().getRecordNumber();
         }

         pageBreakString = pageBreakString + "]";
         return "Pos= " + this.positionInMainReport + ", TPCMgr = " + this.tpcMgr.toString() + ", PageBreakList = " + pageBreakString;
      }
   }

   /**
    * Tracks the highest physical page seen and the physical pages where numbering restarted, to
    * give a total page count for a page's numbering range. Until the count is known, one extra
    * page is added.
    */
   private static class TotalPageCountManager {
      private boolean isTotalPageCountKnown;
      private int totalKnownPages = 1;
      private List<Integer> pageCountResets = null;

      public TotalPageCountManager(boolean isTotalPageCountKnownValue) {
         this.isTotalPageCountKnown = isTotalPageCountKnownValue;
      }

      /**
       * Total pages in the numbering range holding the page. With resets at [5, 9] and 12 known
       * pages: page 3 gives 5; page 7 finds range 5..9 by binary search and gives 4; page 11 is in
       * the open last range and gives 12 - 9 = 3, or 4 while unknown.
       */
      private int getLogicalTPC(int physicalPageNumber) {
         if (this.pageCountResets != null && this.pageCountResets.size() != 0) {
            if (physicalPageNumber <= this.pageCountResets.get(0)) {
               return this.pageCountResets.get(0);
            } else {
               // binary search for the reset range that contains the physical page
               int l = 0;
               int r = this.pageCountResets.size();

               while (r > l) {
                  int m = (r + l) / 2;
                  int rStartLogical = this.pageCountResets.get(m);
                  int rEndLogical = -1;
                  if (this.pageCountResets.size() > m + 1) {
                     rEndLogical = this.pageCountResets.get(m + 1);
                  }

                  if (physicalPageNumber > rStartLogical && rEndLogical == -1) {
                     return this.totalKnownPages - rStartLogical + (this.isTotalPageCountKnown ? 0 : 1);
                  }

                  if (physicalPageNumber > rStartLogical && physicalPageNumber <= rEndLogical) {
                     return rEndLogical - rStartLogical;
                  }

                  if (physicalPageNumber > rStartLogical) {
                     l = m;
                  } else {
                     r = m;
                  }
               }

               return 1;
            }
         } else {
            return this.totalKnownPages + (this.isTotalPageCountKnown ? 0 : 1);
         }
      }

      private void updateTotalKnownPages(int physicalPageNumber) {
         this.totalKnownPages = Math.max(this.totalKnownPages, physicalPageNumber);
      }

      /**
       * Keeps resets in increasing order; a page at or below the last reset is not added again.
       */
      private void resetTotalPageCount(int physicalPageNumber) {
         if (this.pageCountResets == null) {
            this.pageCountResets = new ArrayList<>(1);
         }

         int nPageCountResets = this.pageCountResets.size();
         if (nPageCountResets <= 0 || physicalPageNumber > this.pageCountResets.get(nPageCountResets - 1)) {
            this.pageCountResets.add(physicalPageNumber);
         }
      }

      /**
       * Called once the report has run to its end.
       */
      private void finishProcessingReport() {
         this.isTotalPageCountKnown = true;
      }

      public boolean isTotalPageCountKnown() {
         return this.isTotalPageCountKnown;
      }

      @Override
      public String toString() {
         return "lastKnownPage = " + this.totalKnownPages + ", pageCountResets = " + this.pageCountResets;
      }
   }
}
