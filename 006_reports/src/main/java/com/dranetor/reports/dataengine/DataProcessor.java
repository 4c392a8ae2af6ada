/*
 * Walks a report's data one section position at a time and exposes field values, group paths,
 * group names and report objects at the current DataContext. Every move runs through advance,
 * processSection, seekNextSection and advanceSection. Together they step across subsections,
 * repeats, group headers and footers and detail records, read records through the print state, and
 * insert page header and footer positions at registered page breaks. Suppression and new-page
 * settings decide which positions count, and rejected ones are skipped. Print states are cached at
 * intervals, so moveToPosition can restore an earlier state and replay forward. Subreports and
 * grids get child processors that share settings and page-break lists with this one.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.area.PositionKind;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.buffer.DataWriter;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueKind;
import com.dranetor.reports.formulas.FieldFetchException;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.AreaPairKind;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ChartObjectBase;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DependencyCollector;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldFormat;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.FieldObjectOptions;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.FormulaAttribute;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.LinkedObject;
import com.dranetor.reports.reportdefinition.ProcessorBase;
import com.dranetor.reports.reportdefinition.ReportAreaContext;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ReportObjectData;
import com.dranetor.reports.reportdefinition.ReportOwner;
import com.dranetor.reports.reportdefinition.ReportSectionSource;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionFormat;
import com.dranetor.reports.reportdefinition.SectionHolder;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.formulafunctions.impl.FunctionCall;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;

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

/**
 * Keeps one cursor, dataPosition, together with a print state that can be rebuilt from cached
 * snapshots. Most public queries first check that the cursor is valid and throw
 * InvalidDataPositionException if it is not. Results that depend on the position, such as field
 * values, the group path and the group name, are memoized. resetCaches drops them whenever the
 * cursor moves or is rolled back.
 */
public class DataProcessor extends ProcessorBase
    implements DataProcessor2, ReportSectionSource
{
    private static final int DEFAULT_CACHE_SIZE = 10;

    /**
     * Supplies totallers, group limits and the report definition. It comes from the request unless
     * a child processor is handed one explicitly, and a request without a source makes
     * construction fail.
     */
    private final GridSource dataSource;

    /**
     * The resolved request this processor was built from; subreport, grid and regrouped processors
     * derive their own requests from it.
     */
    private final DataRequest dataRequest;

    /**
     * Read from the data source rather than from the request, so a child processor works against
     * its own definition.
     */
    protected final FieldCollection reportDef;

    /**
     * Variable snapshot given at construction. It seeds the first cached print state, so every
     * restart from the beginning begins with these variable values; an unshared subreport
     * recreated at a cached position reuses it.
     */
    private final VariableState.Snapshot initialSnapshot;

    /**
     * Shared-variable snapshot taken once when processing finishes. A parent processor reads it
     * through getEndCursor to carry this child's shared variables back into its own print state.
     */
    private VariableState.Snapshot endCursor;

    /**
     * The current cursor. It is UNSET until the first move and START before the first section.
     * Change it through setDataPosition so that the cached currentSection stays in step.
     */
    protected DataContext dataPosition = DataContext.UNSET;

    /**
     * Formula and record state at the cursor. applyPrintState replaces it with a new instance each
     * time a cached state is restored.
     */
    protected PageFormulaContext printState = null;

    /**
     * Field values memoized for the current position and keyed by field. Null results are stored
     * too, because lookups test containsKey.
     */
    private Map formulaCache = new HashMap();

    /**
     * Print states cached at START and then at intervals. Rollbacks restore one of these instead
     * of replaying from the beginning.
     */
    private final SectionStateCache stateCache = new SectionStateCache();

    /**
     * Filled from the definition's group count, so a depth of recordCount + 1 means the detail
     * records below the last group.
     */
    protected int recordCount = 0;

    /**
     * Number of times a repeating area is emitted for each record; it is checked to be at least 1.
     */
    private int groupCount = 1;

    /**
     * Level passed to readNextRecord. At a group header of level L, a value equal to L + 1 closes
     * the group at once instead of descending; initPageBreaks chooses the value.
     */
    protected int pageBreakIndex = 0;

    /**
     * Set when a used print-time formula evaluates while printing records; it is stored and handed
     * on to child processors.
     */
    private boolean summaryFlag = false;

    /**
     * Set when such a formula is not resolved on the first pass. finishProcessing then replays the
     * report once, after the page tracker is complete.
     */
    private boolean deferredFlag = false;

    /**
     * Set when the report uses the total page count. It turns on the page tracker and the
     * total-page values in the print state.
     */
    private boolean printFlag = false;

    /**
     * Deepest group level the data source delivers. Sections above it are shown only when the
     * definition shows all levels, and record limits apply at this level.
     */
    private final int maxGroupLevel;

    /**
     * Map from section code to SectionState. Child processors receive the same map through
     * ProcessorState, so it must not be rebuilt per child.
     */
    protected Map sectionStates = new HashMap();

    private List tableRows = null;

    /**
     * Decides whether suppression is evaluated and whether paging is ignored. Saving processors
     * must not ignore paging.
     */
    private PagingOptions pagingOptions;

    /**
     * When true and there are no records, a move from the start finishes at once without visiting
     * any section.
     */
    private boolean fastForward = false;

    /**
     * True when the page header or page footer uses page-dependent formulas. processSection then
     * evaluates formulas even on the first section after a new-page-after break.
     */
    private boolean hasGroupFormulas = false;

    /**
     * True when the page header uses page-dependent formulas. A page header is then forced in
     * right after the report header, before any body section.
     */
    private boolean pageFormulaFlag = false;

    private final boolean pagedEnabled;

    /**
     * Page caching is used only when requested and the document is paged.
     */
    private final boolean cacheEnabled;

    /**
     * True while the cursor is in a page header or footer inserted without a registered page
     * break. In that case currentPageBreak stays null, and exitPageHeader returns to
     * pendingPosition.
     */
    private boolean inForcedPageArea = false;

    /**
     * Set after the report header when page caching is on and the page header has no page
     * formulas. advance then waits for the first valid body section before it forces a page
     * header.
     */
    private boolean awaitingPageBreak = false;

    /**
     * Asks the next advanceSection call to enter the forced page area instead of stepping
     * normally.
     */
    private boolean pendingPageFooter = false;

    /**
     * Position to resume at once the inserted page header is done. During a registered break it is
     * the first position of the next page.
     */
    private DataContext pendingPosition = DataContext.UNSET;

    private boolean preFormatting = false;

    /**
     * Records that a forced page header was suppressed; it is passed to printsPageFooter when
     * deciding whether the page footer prints.
     */
    private boolean forcedPageBreak = false;

    /**
     * Only processors created with this flag cache print states in updateCounters.
     */
    private final boolean nestedSections;

    /**
     * Number of accepted sections after the latest cached state before another state is cached. A
     * run of ten times this many rejected sections also triggers caching.
     */
    private int cacheThreshold = 10;

    /**
     * Counts accepted positions past the latest cached state.
     */
    private int sameSectionCount = 0;

    /**
     * Counts rejected positions past the latest cached state.
     */
    private int unchangedCount = 0;

    /**
     * Break being processed, set from the page footer until the page header is left. It is null in
     * normal flow and in forced page areas.
     */
    private PageBreak currentPageBreak = null;

    /**
     * First registered break the cursor has not reached yet, or null when none is left.
     */
    private PageBreak nextPageBreak = null;

    /**
     * Registered page breaks, indexed from 1 through getPageBreak. A fresh processor starts with
     * one break spanning BEGIN to BEGIN.
     */
    private List pageBreaks = new ArrayList();

    /**
     * Page number within the current numbering run; it goes back to 1 after a page-number reset.
     */
    private int pageCount = 1;

    /**
     * Absolute page sequence. It grows by one per new page and is used as the key for page-total
     * lookups in the tracker.
     */
    private int sectionSequence = 1;

    /**
     * Set by a section that resets page numbering after itself; startNewPage consumes it.
     */
    private boolean pageResetFlag = false;

    /**
     * Records where page numbering restarted, to derive total pages. Child processors may share
     * the same instance through a PageBreakSnapshot.
     */
    private PageTracker tracker = new PageTracker();

    /**
     * True while group headers are being printed again at the top of a new page. While it is set,
     * subsection stepping and header handling are routed through repeatGroupHeaders.
     */
    private boolean deferredGroup = false;

    /**
     * Set once a section of the REPORT area pair is accepted. It lets a page-triggering section
     * end the wait for a forced page header.
     */
    private boolean pageBodySeen = false;

    /**
     * Innermost group level whose headers repeatGroupHeaders may print again on the current page.
     */
    private int scanLimit = 0;

    /**
     * How many header subsections are printed again at scanLimit.
     */
    private int primaryCount = 0;

    /**
     * True from leaving a registered page footer until startNewPage runs. While it is set,
     * advanceSection checks whether the after-position of the break has been reached.
     */
    private boolean inPageFooter = false;

    /**
     * True right after a break that starts a new page after its before-position. processSection
     * then skips formula evaluation unless page formulas require it.
     */
    private boolean afterBreak = false;

    /**
     * One slot per non-on-demand subreport of the current section, created lazily. A length of
     * zero means nothing is allocated, and every move clears the array.
     */
    private DataProcessor[] subreportProcessors = new DataProcessor[0];

    /**
     * ProcessorState per subreport or grid key, created lazily. The first child processor built
     * for a key fixes the settings that later ones reuse.
     */
    private Map subreportCacheMap;

    private GridProcessorFactory subreportBuilder = null;

    /**
     * Set by finishProcessing when the traversal has passed the last section.
     */
    private boolean finished = false;

    /**
     * Group path at the current position, built on first request.
     */
    private GroupPath cachedValues = null;

    private String cachedLabel = null;

    /**
     * Group name at the current position, built on first request.
     */
    private String currentText = null;

    /**
     * Whether the current position passed the suppression checks. rollbackIfNeeded uses it to
     * decide whether staying on the same target is enough.
     */
    private boolean validAtPosition = false;

    /**
     * True from entering details (or leaving a page header) until the cursor leaves a detail
     * record. isFormulaSuppressed therefore never hides duplicates on the first detail record
     * after a header or page break.
     */
    private boolean sectionEnd = true;

    /**
     * For each subreport, a list of shared child processors with the record positions they were
     * made at, most recent first and capped at ten.
     */
    private final Map subreportCache = new HashMap();

    private static final int MAX_CACHED_SUBREPORTS = 10;

    /**
     * For each subreport, the page-break lists and trackers of its shared processors, one per
     * record position. A rebuilt processor at the same position starts from these.
     */
    private final Map snapshotsBySection = new HashMap();

    /**
     * SectionState for the current section code, looked up lazily.
     */
    private SectionState currentSection = null;

    private static final String CHILD_INDEX_KEY = "ChildIndex";

    private static final String RECORD_NUMBER_KEY = "RecordNumber";

    /**
     * Set when page formulas were already evaluated for the coming page header. processSection
     * then skips evaluation once, on the first position that is not a page header or footer.
     */
    private boolean restartPending = false;

    private static Logger log = Logger.getLogger("com.dranetor.reports.dataengine.dataprocessor");

    private static final boolean m_verbose = false;

    /**
     * Set for saving processors. Section states then collect print-time objects, and those objects
     * and the subreports are run as sections are passed.
     */
    private boolean retainState = false;

    // Decides from the suppress settings whether a section is never, conditionally or always printed.
    private static PagePolicy getPagePolicy(Formatting section,
        SectionFormat sectionFormat, SectionFormat areaFormat)
    {
        // A zero-height section never prints, whatever its formats say.
        PagePolicy defaultPolicy = PagePolicy.NORMAL;
        PagePolicy policy;
        if (section.getHeight() == 0)
        {
            policy = PagePolicy.NONE;
        }
        else
        {
            boolean areaHasFormula = !FormulaFieldDefinition.isEmpty(areaFormat.getSuppressFormula());
            boolean sectionHasFormula = !FormulaFieldDefinition.isEmpty(sectionFormat.getSuppressFormula());
            // A suppress flag counts as unconditional only when no suppress formula is set beside
            // it. Example: area flagged and carrying a formula, section plain gives PARTIAL; area
            // flagged without a formula gives NONE.
            boolean areaSuppressed = areaFormat.isSuppressed() && !areaHasFormula;
            boolean sectionSuppressed = sectionFormat.isSuppressed() && !sectionHasFormula;
            if (!areaSuppressed && !sectionSuppressed)
            {
                if (!areaHasFormula && !sectionHasFormula)
                {
                    policy = PagePolicy.NORMAL;
                }
                else
                {
                    policy = PagePolicy.PARTIAL;
                }
            }
            else
            {
                policy = PagePolicy.NONE;
            }
        }
        return policy;
    }

    public static DataProcessor2 create(DataMode mode,
        FieldCollection reportDefinition, boolean pagingMode, boolean cachePages)
        throws DataEngineException
    {
        // Same as the full factory, with the paging override off.
        return create(mode, reportDefinition, pagingMode, cachePages, false);
    }

    public static DataProcessor2 create(DataMode mode,
        FieldCollection reportDefinition, boolean pagingMode, boolean cachePages,
        boolean pagingOverride) throws DataEngineException
    {
        // Builds the request from the document's report holder and narrows it to the group path of
        // the mode when that path has depth. It stores the resolved request only when its
        // parameters differ from the holder's, and always points the holder at the new data
        // source.
        PagingOptions options = new PagingOptions(pagingMode, pagingOverride);
        ReportHolder holder = (ReportHolder)reportDefinition
            .getDocument().getReportHolder();
        ReportBuilder builder = holder.getReportBuilder();
        DataRequest request = builder.createRequest(reportDefinition
            .getDocument(), true, true);
        if (mode != null && mode.getGroupPath().getDepth() > 0)
        {
            request = DataRequest.withGroupPath(request, mode.getGroupPath());
        }
        DataRequest resolved = builder.resolve(request);
        ParameterValues parameters = resolved.getParameters();
        if (parameters != null && holder.hasParametersChanged(parameters))
        {
            if (log.isInfoEnabled())
            {
                log.info("Report parameters is changed");
            }
            holder.setRequest(resolved);
        }
        holder.setDataSource(resolved.getDataSource());
        // Top-level processors nest sections (so they cache print states) and start without a
        // variable snapshot.
        return new DataProcessor(resolved, cachePages, true, null, options);
    }

    private DataProcessor(DataRequest request, boolean cachePages,
        boolean nestedSections, VariableState.Snapshot snapshot, PagingOptions options)
        throws DataEngineException
    {
        // Chains to the full constructor with no page-break snapshot, inherited state or explicit
        // source.
        this(request, cachePages, nestedSections, snapshot, null, null, null,
            options);
    }

    protected DataProcessor(DataRequest request, boolean cachePages,
        boolean nestedSections, VariableState.Snapshot snapshot,
        PageBreakSnapshot pageBreakSnapshot,
        ProcessorState state, GridSource source,
        PagingOptions options) throws DataEngineException
    {
        // Protected entry for child processors; it never marks the processor as saving.
        this(request, cachePages, nestedSections, snapshot,
            pageBreakSnapshot, state, source, false, options);
    }

    private DataProcessor(DataRequest request, boolean cachePages,
        boolean nestedSections, VariableState.Snapshot snapshot,
        PageBreakSnapshot pageBreakSnapshot,
        ProcessorState state, GridSource source,
        boolean forSaving, PagingOptions options)
        throws DataEngineException
    {
        if (request == null)
        {
            throw new NullPointerException();
        }
        // An explicit source serves child processors; otherwise the request must supply one.
        if (source == null)
        {
            this.dataSource = request.getDataSource();
            if (this.dataSource == null)
            {
                throw new DataEngineException(DataEngineResources.getFactory(),
                    "FailedToCreateDataSource");
            }
        }
        else
        {
            this.dataSource = source;
        }
        // A saving processor must see page breaks, so ignorePaging has to be false whenever
        // forSaving is true.
        CrystalAssert.check(forSaving ? !options.ignorePaging : true,
            "If forSaving is true, ignorePaging MUST be false");
        this.dataRequest = request;
        this.initialSnapshot = snapshot;
        // The definition and the group limit come from the chosen source, so the source must be
        // settled before anything below runs.
        this.reportDef = this.dataSource.getReportDefinition();
        this.nestedSections = nestedSections;
        this.pagedEnabled = this.reportDef.getDocument().isPaged();
        this.cacheEnabled = cachePages && this.pagedEnabled;
        this.maxGroupLevel = this.dataSource.getMaxGroupLevel();
        this.retainState = forSaving;
        this.pagingOptions = options;
        // Page breaks and the tracker are installed before initialization, so initFromCached sees
        // an existing break list instead of creating the first break.
        this.applyPageBreakSnapshot(pageBreakSnapshot);
        this.initProcessing(state);
        if (pageBreakSnapshot != null)
        {
            this.initFromCached();
        }
        else
        {
            this.initFresh();
        }
    }

    public PagingOptions getPagingOptions()
    {
        return this.pagingOptions;
    }

    protected void applyPageBreakSnapshot(PageBreakSnapshot snapshot)
    {
        // The snapshot's list and tracker objects themselves are adopted, not copies. Breaks added
        // by this processor therefore also appear in the snapshot and in any other processor that
        // shares it.
        if (snapshot != null)
        {
            this.tracker = snapshot.tracker;
            this.pageBreaks = snapshot.pageBreaks;
        }
    }

    private void initFromCached() throws DataEngineException
    {
        // The position is saved before cacheInitialState moves to START and is put back
        // afterwards. A processor rebuilt from a snapshot therefore stays at its previous
        // position, UNSET for a new one, until moved.
        CrystalAssert.check(!this.pagingOptions.ignorePaging);
        DataContext position = this.getDataPosition();
        this.cacheInitialState();
        CrystalAssert.check(this.stateCache.isInitialized());
        CachedPrintState state = this.stateCache.getFirst();
        this.setDataPosition(position);
        this.applyPrintState(state);
    }

    /**
     * Leaves the cursor at START with the initial print state applied. The break list must still
     * be empty, and break 1 spans BEGIN to BEGIN, so the first real break registered gets index 2.
     */
    private void initFresh() throws DataEngineException
    {
        this.cacheInitialState();
        CrystalAssert.check(this.stateCache.isInitialized());
        this.applyPrintState(this.stateCache.getFirst());
        RecordFilter range = new RecordFilter(RecordPosition.BEGIN,
            RecordPosition.BEGIN);
        PageBreak pageBreak = new PageBreak(range, 1);
        CrystalAssert.check(this.pageBreaks.isEmpty());
        this.pageBreaks.add(pageBreak);
    }

    private void initProcessing(ProcessorState state)
        throws DataEngineException
    {
        // Section states come first, because initPageBreaks walks them. recordCount is set before
        // pageBreakIndex, which may derive from it.
        this.initSectionStates(state);
        if (state != null)
        {
            this.recordCount = state.recordCount;
            this.fastForward = state.fastForward;
            this.groupCount = state.groupCount;
        }
        else
        {
            // A fresh processor takes its counts from the definition. With a repeat area,
            // groupCount is that area's repeat count.
            this.recordCount = this.reportDef.getGroupCount();
            this.fastForward = this.reportDef.isFastForwardEnabled();
            AreaPair.RepeatAreaPair repeatArea = this.reportDef.getRepeatAreaPair();
            this.groupCount = repeatArea == null ? 1 : repeatArea.getRepeatCount();
            CrystalAssert.check(this.groupCount > 0);
        }
        this.initFormulaFlags(state);
        this.initSectionFlags(state);
        this.initPageBreaks(state);
        this.initTable(state);
    }

    public boolean hasNoRecords()
    {
        return this.printState.hasNoRecords();
    }

    public String toString()
    {
        return "DataProcessor (dataPosition:  " + this.dataPosition + ")";
    }

    public boolean isSectionEnd() throws DataEngineException
    {
        return this.sectionEnd;
    }

    public boolean isDuplicateValue(AnalysisObject field)
        throws DataEngineException
    {
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        return this.printState.isDuplicateValue(field);
    }

    public boolean moveToFirst() throws DataEngineException
    {
        this.pageBodySeen = false;
        return this.advance(true);
    }

    public boolean moveToNext() throws DataEngineException
    {
        // A failed move that still shifted the cursor, for example through a replay after
        // finishing, is undone by seeking back to the previous position. The caller therefore
        // keeps a valid position.
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        DataContext previous = this.dataPosition;
        boolean moved = this.advance(false);
        if (!moved && !this.dataPosition.equals(previous))
        {
            this.moveToPosition(previous);
        }
        return moved;
    }

    public DataContext getDataPosition()
    {
        return this.dataPosition;
    }

    private boolean rollbackIfNeeded(DataContext target)
        throws DataEngineException
    {
        // Staying on the same target is enough only when the position passed suppression, or when
        // suppression is off.
        boolean reusable = this.validAtPosition || !this.pagingOptions.applySuppression;
        if (target.equals(this.dataPosition) && reusable)
        {
            return true;
        }
        this.resetCaches();
        CachedPrintState state = this.stateCache.findState(target);
        // The cached state is skipped when the cursor is already before the target and the cached
        // state lies behind the cursor, because replaying from the cursor is shorter. Example: at
        // record 50 with target 80 and a cached state at 40, no restore happens; with target 30,
        // the state is restored.
        boolean movingForward = this.dataPosition.isValid()
            && this.dataPosition.compareTo(target) < 0
            && state.getPosition().compareTo(this.dataPosition) < 0;
        if (!movingForward && !this.dataPosition.equals(state.getPosition()))
        {
            this.restorePrintState(state, true);
            if (log.isDebugEnabled())
            {
                log.debug(
                    "### Rolling back to position: " +
                    state.getPosition().toString());
            }
        }
        return true;
    }

    public boolean moveToPosition(DataContext target)
        throws DataEngineException
    {
        // Steps forward until the cursor reaches or passes the target. The result can be the first
        // valid position after the target, and false means the data ended first.
        this.rollbackIfNeeded(target);
        do
        {
            if (this.dataPosition.compareTo(target) >= 0)
            {
                if (log.isDebugEnabled())
                {
                    log.debug(
                        "# Target DataPosition: " + target.toString());
                    log.debug(
                        "# Achieved DataPosition: " + this.dataPosition.toString());
                }
                return true;
            }
        }
        while (this.moveToNext());
        return false;
    }

    public GroupPath getRecordPath()
        throws DataEngineException
    {
        // Extends the group path by the record's index within its group when the cursor is on a
        // detail record. Example: a totaller whose first record index is 120 and a cursor on
        // record 123 give child index 3.
        GroupPath path = this.getGroupPath();
        if (this.hasNoRecords())
        {
            // With no records, a path of zero indices of the current depth is built. A detail
            // position adds one more child 0.
            int depth = this.recordsInGroup();
            path = depth == 0 ? GroupPath.ROOT_GROUP_PATH : new GroupPath(
                new int[depth]);
            if (this.dataPosition.isDetailArea())
            {
                path = path.getChildGroupPath(0);
            }
        }
        else if (this.dataPosition.isDetailArea())
        {
            Totaller totaller = this.dataSource.getTotaller(path);
            if (totaller != null)
            {
                CrystalAssert.check(this.dataPosition.getRecordNumber() ==
                    this.printState.getRecordNumber());
                int firstRecord = totaller.getFirstRecordIndex(this.dataSource.isSavedData());
                int count = totaller.getRecordCount();
                int index = this.dataPosition.getRecordNumber() - firstRecord;
                CrystalAssert.check(index >= 0 && index < count);
                path = path.getChildGroupPath(index);
            }
        }
        return path;
    }

    public GroupPath getGroupPath()
        throws DataEngineException
    {
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        if (this.cachedValues == null)
        {
            // The group depth depends on the area type of the current section, and the path is
            // kept until the next move.
            int depth = this.recordsInGroup();
            this.cachedValues = this.printState.getGroupPath(depth);
        }
        return this.cachedValues;
    }

    public ColumnWidths getColumnWidths()
        throws DataEngineException
    {
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        return this.printState.getColumnWidths();
    }

    private int recordsInGroup() throws DataEngineException
    {
        int depth;
        // Area type code 2 gives depth 0, code 3 gives the group level plus one, and code 4 gives
        // the full group count. Any other code, such as that of a page section, is rejected.
        switch (this.dataPosition.getSectionCode().getAreaType().getCode())
        {
            case 2:
                depth = 0;
                break;
            case 3:
                depth = this.dataPosition.getSectionCode().getGroupLevel() + 1;
                break;
            case 4:
                depth = this.recordCount;
                break;
            default:
                CrystalAssert.check(false);
                throw new InvalidDataPositionException();
        }
        return depth;
    }

    private boolean isValidRange(GroupPath path)
        throws DataEngineException
    {
        if (path == null)
        {
            throw new NullPointerException();
        }
        CrystalAssert.check(this.printState != null);
        CrystalAssert.check(this.dataSource != null);
        // With no records, a path is valid only when it is no deeper than the detail level and
        // every index from its level down to level 1 is zero. The index at level 0 is not checked.
        if (this.hasNoRecords())
        {
            if (path.getGroupLevel() > this.recordCount + 1)
            {
                return false;
            }
            for (int level = path.getGroupLevel(); level > 0; level--)
            {
                if (path.getGroupIndex(level) > 0)
                {
                    return false;
                }
            }
            return true;
        }
        if (path.equals(GroupPath.ROOT_GROUP_PATH))
        {
            return true;
        }
        // The last index must fall within the parent totaller: its record count at detail level,
        // its child count above. Example: a parent with 5 children accepts indices 0 to 4.
        Totaller totaller = this.dataSource.getTotaller(path.getParentGroupPath());
        if (totaller == null)
        {
            return false;
        }
        int limit = this.isNextLevel(path) ? totaller.getRecordCount() : totaller.getChildCount();
        int index = path.getGroupIndex(path.getGroupLevel());
        if (index >= 0 && index < limit)
        {
            return true;
        }
        return false;
    }

    private boolean isNextLevel(GroupPath path)
    {
        // True when the path points at a detail record, one level below the last group.
        return path.getGroupLevel() == this.recordCount + 1;
    }

    public boolean setGroupPath(GroupPath path, boolean header, int subsection)
        throws DataEngineException
    {
        if (!this.isValidRange(path))
        {
            return false;
        }
        // The target is built from the start of the group. A detail path adds its index, and a
        // footer points at the group's last record, e.g. first record 10 with 4 records gives
        // record 13. Top-N footers also need the row index of the group.
        SectionCode sectionCode = this.createSectionCode(path.getGroupLevel(), header, subsection);
        int recordNumber = 0;
        int groupRowIndex = -1;
        boolean recordLevel = this.isNextLevel(path);
        if (!this.hasNoRecords())
        {
            GroupPath groupPath = recordLevel ? path.getParentGroupPath() : path;
            int totalRecords = 0;
            Totaller totaller = this.dataSource.getTotaller(groupPath);
            if (totaller != null)
            {
                CrystalAssert.check(this.dataPosition.getRecordNumber() ==
                    this.printState.getRecordNumber());
                recordNumber = totaller.getFirstRecordIndex(true);
                totalRecords = totaller.getTotalRecordCount();
            }
            if (recordLevel)
            {
                recordNumber += path.getGroupIndex(this.recordCount + 1);
            }
            else if (!header)
            {
                recordNumber += totalRecords - 1;
                if (hasTopN(this.reportDef, path.getGroupLevel() - 1))
                {
                    groupRowIndex = totaller.getGroupRowIndex();
                }
            }
        }
        DataContext target = new DataContext(new RecordPosition(
            recordNumber, sectionCode, 0, groupRowIndex), 1);
        if (!this.rollbackIfNeeded(target))
        {
            return false;
        }
        // From START, one step is taken first so that the comparisons below work on a real section
        // position.
        if (this.dataPosition.equals(DataContext.START))
        {
            this.moveToNext();
        }
        DataContext fallback = null;
        // When a footer is wanted and the cursor sits on a footer of an outer group, a second
        // target at the current record with the wanted section code is kept. If the walk
        // overshoots the first target, it retries against this one.
        if (!header && !recordLevel && this.dataPosition.isGroupFooter()
            && this.dataPosition.getRecordPosition().getSectionCode().getGroupLevel() + 1 <
            path.getGroupLevel())
        {
            fallback = new DataContext(new RecordPosition(
                this.dataPosition.getRecordNumber(), sectionCode, 0, groupRowIndex), 1);
        }
        int depth = path.getGroupLevel();
        boolean found = true;
        boolean exactMatch = false;
        while (true)
        {
            if (!this.dataPosition.isPageArea())
            {
                int comparison = this.dataPosition.getRecordPosition()
                    .compareTo(target.getRecordPosition());
                if (comparison > 0)
                {
                    if (fallback != null)
                    {
                        if (!this.rollbackIfNeeded(fallback))
                        {
                            CrystalAssert.check(false);
                            return false;
                        }
                        target = fallback;
                        fallback = null;
                        continue;
                    }
                    break;
                }
                if (comparison == 0)
                {
                    exactMatch = true;
                    break;
                }
                // Besides an exact position match, a non-detail target also matches by depth (the
                // report area counts as 0), header or footer kind, group path and subsection
                // index.
                if (!recordLevel
                    && (this.dataPosition.isReportArea() ? 0
                        : this.dataPosition.getRecordPosition().getSectionCode().getGroupLevel() + 1) == depth
                    && (this.dataPosition.isGroupHeader() || this.dataPosition.isReportHeader()) == header
                    && this.getGroupPath().compareTo(path) == 0
                    && this.dataPosition.getSectionCode().getSubsectionIndex() == subsection)
                {
                    exactMatch = true;
                    break;
                }
            }
            if (!this.moveToNext())
            {
                found = false;
                break;
            }
        }
        // The result is true whenever the walk stopped before the data ended, including when it
        // only passed the target; the log records the inexact case.
        if (!exactMatch && log.isInfoEnabled())
        {
            log.info(
                "setGroupPath: didn\'t find the perfect match");
        }
        return found;
    }

    private SectionCode createSectionCode(int depth, boolean header, int subsection)
        throws InvalidDataPositionException
    {
        SectionCode sectionCode;
        // Depth 0 maps to the report header or footer, depths 1 to recordCount map to group level
        // depth - 1, and depth recordCount + 1 maps to the details.
        if (depth == 0)
        {
            sectionCode = header ? new SectionCode(AreaPairKind.REPORT, subsection)
                : new SectionCode(AreaPairKind.REPORT_FOOTER, subsection);
        }
        else if (depth <= this.recordCount)
        {
            sectionCode = new SectionCode(PositionKind.GROUP, depth - 1, header, subsection);
        }
        else
        {
            if (depth != this.recordCount + 1)
            {
                CrystalAssert.check(false);
                throw new InvalidDataPositionException();
            }
            sectionCode = new SectionCode(PositionKind.DETAILS, 0, true, subsection);
        }
        return sectionCode;
    }

    public GroupPath parseGroupPath(String path)
    {
        // Two syntaxes are accepted. A leading slash starts slash-separated segments that can name
        // groups or use bracketed values. Otherwise the segments are numeric indices split by
        // another delimiter. Null means the text does not fit the definition or the data, and null
        // or empty text means the root.
        boolean byRecordNumber = false;
        GroupPath result = GroupPath.ROOT_GROUP_PATH;
        if (path != null && path.length() != 0)
        {
            if (path.charAt(0) == '/')
            {
                String remaining = path.substring(1);
                if (remaining.length() == 0)
                {
                    return GroupPath.ROOT_GROUP_PATH;
                }
                // A segment at this level addresses detail records rather than groups.
                int levels = this.reportDef.getGroupCount();
                int segmentIndex = 0;
                int separator;
                do
                {
                    int bracket = remaining.indexOf(91);
                    int slash = remaining.indexOf(47);
                    if (bracket < 0)
                    {
                        separator = slash;
                    }
                    else if (slash < 0)
                    {
                        separator = bracket;
                    }
                    else
                    {
                        // The segment ends at the nearer of the two delimiters; a missing one
                        // counts as -1 and is ignored.
                        separator = bracket < slash ? bracket : slash;
                    }
                    String segment;
                    if (separator >= 0)
                    {
                        if (remaining.charAt(separator) == '[')
                        {
                            String name = remaining.substring(0, separator);
                            String rest = remaining.substring(separator + 1);
                            // At detail level the bracket prefix must be RecordNumber or
                            // ChildIndex, in any letter case. At a group level it must equal the
                            // name of that group's condition field, with case significant.
                            if (result.getGroupLevel() == levels)
                            {
                                if (name.equalsIgnoreCase("RecordNumber"))
                                {
                                    byRecordNumber = true;
                                }
                                else if (!name.equalsIgnoreCase("ChildIndex"))
                                {
                                    return null;
                                }
                            }
                            else if (!name.equals(this.reportDef
                                .getAreaPair(result.getGroupLevel())
                                .getGroup().getConditionField().getName()))
                            {
                                return null;
                            }
                            int closing = rest.indexOf(93);
                            CrystalAssert.check(closing > 0);
                            // A missing closing delimiter (-1) and an empty bracket value (0) both
                            // reject the path.
                            if (closing <= 0)
                            {
                                return null;
                            }
                            segment = rest.substring(0, closing);
                            remaining = rest.substring(closing + 1);
                            // Text after the closing delimiter is dropped up to the next slash.
                            // When no slash follows, separator is negative and this segment is the
                            // last one.
                            separator = remaining.indexOf(47);
                            if (separator >= 0)
                            {
                                remaining = remaining.substring(separator + 1);
                            }
                        }
                        else
                        {
                            segment = remaining.substring(0, separator);
                            remaining = remaining.substring(separator + 1);
                        }
                    }
                    else
                    {
                        segment = remaining;
                    }
                    if (segment.length() == 0)
                    {
                        return null;
                    }
                    int index = 0;
                    // An asterisk picks index 0 without any lookup.
                    if (segment.charAt(0) != '*')
                    {
                        index = -1;
                        if (result.getGroupLevel() != levels)
                        {
                            Totaller totaller = this.dataSource.getTotaller(result);
                            if (totaller == null)
                            {
                                return null;
                            }
                            int childCount = totaller.getChildCount();
                            // At a group level the segment is matched by exact name against the
                            // totaller's children, and the first match wins. If nothing matches,
                            // the index stays -1 and the path is rejected below.
                            for (int child = 0; child < childCount; child++)
                            {
                                try
                                {
                                    if (totaller.getChild(child).getName().equals(segment))
                                    {
                                        index = child;
                                        break;
                                    }
                                }
                                catch (TotallerException e)
                                {
                                    return null;
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                index = Integer.parseInt(segment);
                            }
                            catch (NumberFormatException e)
                            {
                                return null;
                            }
                            // A record number counts from 1 across the report and is turned into
                            // an index within the group. Example: RecordNumber[25] with first
                            // record index 20 gives 25 - 1 - 20 = 4.
                            if (byRecordNumber)
                            {
                                Totaller recordTotaller = this.dataSource.getTotaller(result);
                                if (recordTotaller == null)
                                {
                                    return null;
                                }
                                index = index - 1 - recordTotaller.getFirstRecordIndex(false);
                            }
                        }
                        if (index < 0)
                        {
                            return null;
                        }
                    }
                    result = result.getChildGroupPath(index);
                }
                while (separator >= 0);
            }
            else
            {
                // Without a leading slash, each segment is a decimal index or an asterisk; the
                // text is cut at each delimiter until none is left.
                int segmentIndex = 0;
                int dash;
                do
                {
                    dash = path.indexOf(45);
                    String segment;
                    if (dash >= 0)
                    {
                        segment = path.substring(0, dash);
                        path = path.substring(dash + 1);
                    }
                    else
                    {
                        segment = path;
                    }
                    CrystalAssert.check(segment.length() > 0);
                    int index = 0;
                    char first = segment.charAt(0);
                    if (first != '*')
                    {
                        // A segment that does not start with a digit or an asterisk rejects the
                        // whole path.
                        if (!Character.isDigit(first))
                        {
                            return null;
                        }
                        index = Integer.parseInt(segment);
                    }
                    result = result.getChildGroupPath(index);
                }
                while (dash >= 0);
            }
            return result;
        }
        return GroupPath.ROOT_GROUP_PATH;
    }

    public boolean isPreFormatting()
    {
        return this.preFormatting;
    }

    public String getCurrentGroupName()
        throws DataEngineException
    {
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        // The name is computed once per position. Non-group areas give an empty string, and a
        // group area reads the group-name field of its own level, with a null value becoming
        // empty.
        if (this.currentText == null)
        {
            switch (this.dataPosition.getSectionCode().getAreaType().getCode())
            {
                case 1:
                case 2:
                case 4:
                    this.currentText = "";
                    break;
                case 3:
                {
                    int level = this.dataPosition.getSectionCode().getGroupLevel() + 1;
                    GroupNameFieldDefinition nameField = this.reportDef.getAreaPair(level - 1)
                        .getGroup().getGroupNameField();
                    try
                    {
                        StringValue value = (StringValue)this.getFieldValue(nameField);
                        this.currentText = value != null ? value.getString() : "";
                        break;
                    }
                    catch (ChangeException e)
                    {
                        throw new DataEngineException(e);
                    }
                }
                default:
                    CrystalAssert.check(false);
                    throw new InvalidDataPositionException();
            }
        }
        return this.currentText;
    }

    public Formatting getCurrentSection() throws DataEngineException
    {
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        return this.getCurrentSectionState().section;
    }

    public void addPageBreak(RecordFilter range)
        throws DataEngineException
    {
        CrystalAssert.check(!this.pagingOptions.ignorePaging,
            "ignorePaging MUST be false if this method is called.");
        // The break range must not end before it starts. Once a real break exists beside the
        // initial one, a new break may not start before the last break's after-position.
        if (range.getEnd().compareTo(range.getStart()) < 0)
        {
            CrystalAssert.check(false);
            throw new InvalidPageBreakException();
        }
        if (this.pageBreaks.size() > 1)
        {
            PageBreak last = (PageBreak)this.pageBreaks
                .get(this.pageBreaks.size() - 1);
            CrystalAssert.check(last != null);
            if (range.getStart().compareTo(
                last.getAfterPosition().getRecordPosition()) < 0)
            {
                CrystalAssert.check(false);
                throw new InvalidPageBreakException();
            }
        }
        // Indices follow list order from 1. Cached states after the break's start are dropped
        // because they were computed without it.
        PageBreak pageBreak = new PageBreak(range, this.pageBreaks.size() + 1);
        this.pageBreaks.add(pageBreak);
        this.stateCache.removeAfter(range.getStart());
        // The new break becomes the next one only when no next break is pending and the cursor has
        // not passed the break's before-position.
        if (this.nextPageBreak == null && pageBreak.getBeforePosition().compareTo(this.dataPosition) >= 0)
        {
            this.nextPageBreak = pageBreak;
        }
        // A break that lies behind the cursor requires replaying to the same position, so that the
        // page footer and header are inserted on the way.
        if (pageBreak.getBeforePosition().compareTo(this.dataPosition) < 0)
        {
            CrystalAssert.check(this.nextPageBreak == null);
            this.resetPosition();
        }
        // Shared subreport processors made after the break's start are discarded as well.
        this.removeStalePositions(range.getStart());
    }

    private boolean removeStalePositions(RecordPosition position)
    {
        // Each list is walked from the end, so removing an entry does not shift entries not yet
        // visited. The result is always true.
        for (List list : (Collection<List>)this.subreportCache.values())
        {
            CrystalAssert.check(list != null);
            if (list != null)
            {
                for (int i = list.size() - 1; i >= 0; i--)
                {
                    if (position.compareTo(((PositionedProcessor)list.get(i)).position) < 0)
                    {
                        list.remove(i);
                    }
                }
            }
        }
        return true;
    }

    public Value getFieldValue(AnalysisObject field)
        throws ChangeException
    {
        if (!this.isPositioned())
        {
            throw new ChangeException(new InvalidDataPositionException());
        }
        // Each field is read from the print state once per position, and null results are stored
        // as well.
        if (this.formulaCache.containsKey(field))
        {
            return (Value)this.formulaCache.get(field);
        }
        Value value = this.printState.getFieldValue(field);
        this.formulaCache.put(field, value);
        return value;
    }

    public Value getFunctionValue(FunctionCall call)
    {
        // These lookups go straight to the current print state, with no position check and no
        // caching.
        return this.printState.getFunctionValue(call);
    }

    public FormulaValue getCurValue(OperandField field) throws FieldFetchException
    {
        return this.printState.getCurValue(field);
    }

    public FormulaValue getPreviousFieldValue(OperandField field) throws FieldFetchException
    {
        return this.printState.getPreviousFieldValue(field);
    }

    public FormulaValue getNextFieldValue(OperandField field) throws FieldFetchException
    {
        return this.printState.getNextFieldValue(field);
    }

    public FormulaState getGlobalFormulaState()
    {
        return this.printState.getGlobalFormulaState();
    }

    public DateTimeValue getDateTime()
    {
        return this.printState.getDateTime();
    }

    protected GridSource getDataSource()
    {
        return this.dataSource;
    }

    public DataProcessor2 getSubreportProcessor(Section subreport,
        boolean shared) throws DataEngineException
    {
        if (!this.isPositioned())
        {
            throw new InvalidDataPositionException();
        }
        if (subreport == null)
        {
            throw new IllegalArgumentException();
        }
        // With object fetching off, deferred-load subreports yield no processor.
        if (this.printState.isObjectFetchDisabled() && subreport.isDeferredLoad())
        {
            return null;
        }
        SectionState state = this.getCurrentSectionState();
        // An on-demand subreport must belong to the current section. Each call builds a new
        // unshared processor for it.
        if (subreport.isOnDemand())
        {
            boolean found = false;
            int count = state.section.getSubreportCount();
            for (int i = 0; i < count; i++)
            {
                if (subreport == state.section.getSubreport(i))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                throw new DataEngineException(DataEngineResources.getFactory(),
                    "UnableToFetchSubreportData", subreport.getName());
            }
            return this.createSubreport(subreport, false);
        }
        if (!shared)
        {
            return this.createSubreport(subreport, shared);
        }
        // A shared subreport is found by its slot in the section's list. The processor in that
        // slot is reused until the cursor moves, which clears the array.
        int index = 0;
        int size = state.subreports.size();
        for (; index < size && ((SubreportRef)state.subreports.get(index)).subreport != subreport; index++)
        {
        }
        if (index == state.subreports.size())
        {
            throw new DataEngineException(DataEngineResources.getFactory(),
                "UnableToFetchSubreportData", subreport.getName());
        }
        if (this.subreportProcessors.length == 0)
        {
            this.resizeSubreports(state.subreports.size());
        }
        DataProcessor processor = this.subreportProcessors[index];
        if (processor == null)
        {
            processor = this.createSubreport(subreport, true);
            CrystalAssert.check(processor != null);
            this.subreportProcessors[index] = processor;
        }
        return processor;
    }

    public DataProcessor2 createProcessor(DataMode mode)
        throws DataEngineException
    {
        // A null mode means the root path. fetchRecordData narrows the request only when the path
        // depth differs from the source's.
        DataRequest request = this.fetchRecordData(mode == null
            ? GroupPath.ROOT_GROUP_PATH
            : mode.getGroupPath());
        return new DataProcessor(request, this.cacheEnabled,
            this.nestedSections, null, this.pagingOptions);
    }

    public ReportObjectData buildObject(ConnectionTarget object)
        throws DataEngineException
    {
        // With object fetching off, objects without their own data produce nothing.
        if (this.printState.isObjectFetchDisabled() && !object.hasData())
        {
            return null;
        }
        ReportObjectData data = null;
        // Linked objects become charts, and cross-tabs and other grid owners become grids tied
        // back to this processor. Other object kinds yield null.
        if (object instanceof LinkedObject)
        {
            data = this.dataSource.getReportHolder().getChartBuilder()
                .buildChart(this.printState, (ChartObjectBase)object, this);
        }
        else if (object instanceof ReportGridBase)
        {
            try
            {
                Object placeholder = null;
                Grid grid;
                if (object instanceof CrossTabObject)
                {
                    CrossTabObject crossTab = (CrossTabObject)object;
                    grid = this.printState.createCrossTab(crossTab, this);
                }
                else
                {
                    CrystalAssert.check(object instanceof ReportOwner);
                    ReportOwner owner = (ReportOwner)object;
                    grid = this.printState.createGrid(owner);
                }
                if (grid != null)
                {
                    grid.setDataProcessor(this);
                }
                data = grid;
            }
            catch (ChangeException e)
            {
                throw new DataEngineException(e);
            }
        }
        return data;
    }

    public SectionHolder buildLinkedObject(LinkedObject object) throws DataEngineException
    {
        if (this.printState.isObjectFetchDisabled())
        {
            return null;
        }
        return (ChartElement)this.dataSource.getReportHolder().getMapBuilder()
            .buildMap(this.printState, object);
    }

    public ReportDataSource getReportDataSource()
    {
        return this.dataSource.getReportDataSource();
    }

    private void initSectionStates(ProcessorState state)
    {
        // Inherited state shares the parent's map object. Otherwise there is one state per section
        // of the definition, keyed by its section code.
        if (state != null)
        {
            this.sectionStates = state.sectionStates;
            return;
        }
        int count = this.reportDef.getTotalSectionCount();
        for (int i = 0; i < count; i++)
        {
            Formatting section = this.reportDef.getSection(i);
            SectionState sectionState = this.createSectionState(section);
            this.sectionStates.put(section.getSectionCode(), sectionState);
        }
    }

    protected SectionState createSectionState(Formatting section)
    {
        // The saving flag decides whether the state collects print-time objects, which also
        // affects its level restriction.
        return new SectionState(section, this.dataSource
            .getSectionFormulas(section), this.retainState);
    }

    private SectionState getCurrentSectionState()
    {
        if (this.currentSection == null)
        {
            // A missing entry is only asserted, so an unknown section code leaves null here.
            this.currentSection = (SectionState)this.sectionStates
                .get(this.dataPosition.getSectionCode());
            CrystalAssert.check(this.currentSection != null);
        }
        return this.currentSection;
    }

    protected void setDataPosition(DataContext position)
    {
        // Section codes are compared by reference, so a new but equal code also drops the cached
        // state, and it is looked up again on demand.
        if (this.currentSection != null && this.dataPosition.getSectionCode() !=
            position.getSectionCode())
        {
            this.currentSection = null;
        }
        this.dataPosition = position;
    }

    private boolean isPositioned()
    {
        return this.dataPosition.isValid();
    }

    protected boolean advance(boolean fromStart)
        throws DataEngineException
    {
        this.preFormatting = false;
        boolean moved = true;
        while (true)
        {
            // Takes the next accepted section, and moves from the start only on the first pass.
            // validAtPosition is then recomputed because processSection moved the cursor.
            if (!this.processSection(fromStart))
            {
                moved = false;
                break;
            }
            fromStart = false;
            this.validAtPosition = this.isSectionValid();
            // A suppressed section that would start a new page before or after itself is marked
            // pre-formatting. Once the page body has been seen, it also ends the wait for a forced
            // page header.
            if (this.isSectionLevel() && !this.validAtPosition &&
                this.pagingOptions.applySuppression)
            {
                this.preFormatting = true;
                if (this.pageBodySeen)
                {
                    this.awaitingPageBreak = false;
                }
            }
            if (this.awaitingPageBreak)
            {
                // While waiting, a new-page-before section after the body has started cancels the
                // wait, because it will start a page itself.
                if (this.isEndOfPage() && this.pageBodySeen)
                {
                    this.awaitingPageBreak = false;
                }
                else if (this.validAtPosition ||
                    this.dataPosition.getSectionCode() == SectionCode.PAGE_FOOTER)
                {
                    // A valid section, or a page footer, met while waiting means a page header
                    // must be forced in first. The flag makes the next step enter the forced area,
                    // which parks this position in pendingPosition and moves to PAGE_HEADER.
                    this.pendingPageFooter = true;
                    if (!this.processSection(false))
                    {
                        moved = false;
                        break;
                    }
                    CrystalAssert.check(this.dataPosition.getSectionCode() == SectionCode.PAGE_HEADER);
                    this.validAtPosition = this.isSectionValid();
                }
            }
            boolean accepted = this.validAtPosition || !this.pagingOptions.applySuppression;
            this.updateCounters(accepted);
            // A forced page header that its own suppression rejects is remembered, and
            // printsPageFooter receives this later for the matching footer.
            if (this.inForcedPageArea && this.dataPosition.isPageHeader() && !accepted)
            {
                this.forcedPageBreak = true;
            }
            if (!accepted)
            {
                continue;
            }
            // Only sections of the REPORT area pair mark the page body as started.
            if (this.dataPosition.getSectionCode().getAreaPairKind() == AreaPairKind.REPORT)
            {
                this.pageBodySeen = true;
            }
            // Accepted positions end the loop. An accepted body position while inside a registered
            // page footer under suppression is not expected; it is only asserted, and the loop
            // then continues.
            if (!this.inPageFooter || this.dataPosition.isPageArea() ||
                !this.pagingOptions.applySuppression)
            {
                break;
            }
            CrystalAssert.check(false);
        }
        if (log.isDebugEnabled())
        {
            log.debug(
                "Next VALID Section : " + this.dataPosition.toString());
        }
        return moved;
    }

    protected void updateCounters(boolean accepted)
        throws DataEngineException
    {
        CrystalAssert.check(this.stateCache.hasStates());
        CachedPrintState latest = this.stateCache.getLatest();
        if (accepted)
        {
            // A position at or before the latest cached state, reached while replaying after a
            // restore, resets the counter so that the same stretch is not cached twice.
            if (this.dataPosition.compareTo(latest.getPosition()) <= 0)
            {
                this.sameSectionCount = 0;
            }
            else
            {
                this.sameSectionCount++;
            }
            this.unchangedCount = 0;
        }
        else if (this.dataPosition.compareTo(latest.getPosition()) <= 0)
        {
            this.unchangedCount = 0;
        }
        else
        {
            this.unchangedCount++;
        }
        // Example with the threshold 10: a state is cached after 10 accepted positions past the
        // latest cached one, or after 100 rejected ones in a row.
        boolean suppressedRun = this.unchangedCount >= this.cacheThreshold * 10;
        // Caching happens only in nesting processors, outside page breaks and forced page waits,
        // outside page and report areas, and on the last subsection of an area. A restored state
        // then resumes at an area boundary.
        if (this.nestedSections
            && (this.sameSectionCount >= this.cacheThreshold || suppressedRun)
            && this.currentPageBreak == null && !this.afterBreak
            && !this.dataPosition.isPageArea() && !this.dataPosition.isReportArea()
            && !this.awaitingPageBreak
            && this.dataPosition.getSectionCode().getSubsectionIndex() ==
                this.getCurrentSection().getArea().getSectionCount() - 1)
        {
            CrystalAssert.check(!this.restartPending);
            CrystalAssert.check(!this.inPageFooter);
            this.cachePrintState(suppressedRun);
            this.sameSectionCount = 0;
            this.unchangedCount = 0;
            if (log.isDebugEnabled())
            {
                if (!suppressedRun)
                {
                    log.debug(
                        "### Added PrintState to cache for " +
                        this.dataPosition.toString());
                }
                else
                {
                    log.debug(
                        "### Added PrintState to cache for suppressed sections: " +
                        this.dataPosition.toString());
                }
            }
        }
    }

    // Returns false when the record at the current position is skipped.
    protected boolean acceptSection(DataContext previous) throws DataEngineException
    {
        // At a top-N group area above maxGroupLevel, only the row whose index equals the last
        // counted row goes on. Other rows are skipped without touching the print state.
        boolean skip = false;
        int rowIndex = this.dataPosition.getGroupRowIndex();
        int level = this.dataPosition.getSectionCode().getGroupLevel() + 1;
        if (level < this.maxGroupLevel && rowIndex >= 0 && this.dataPosition.isGroupArea()
            && rowIndex != this.printState.getGroupPageInfo(level).last)
        {
            skip = true;
        }
        if (!skip)
        {
            // For other positions the top-N row index and the record offset are updated first, and
            // the print state then decides whether the record is skipped.
            this.setPageStart(this.dataPosition, previous);
            this.updateSectionCounters(previous);
            skip = this.printState.shouldSkipRecord();
        }
        return !skip;
    }

    protected boolean processSection(boolean fromStart) throws DataEngineException
    {
        int attempt = 0;
        DataContext previous;
        boolean found;
        do
        {
            // Records that the print state rejects are passed over inside this loop, and each new
            // try compares against the position it left.
            previous = this.dataPosition;
            found = this.seekNextSection(fromStart);
        }
        while (found && !this.acceptSection(previous));
        if (found)
        {
            // After startNewPage has already evaluated formulas, evaluation is skipped once, at
            // the first body position reached past the page header and footer.
            if (this.restartPending && !this.dataPosition.isPageHeader() &&
                !this.dataPosition.isPageFooter())
            {
                this.restartPending = false;
            }
            else if (!this.afterBreak || this.hasGroupFormulas &&
                !this.dataPosition.isReportHeader())
            {
                // At a page header that follows a group footer, the footer's top-N row index is
                // set before the page formulas run.
                if (this.dataPosition.isPageHeader() && this.pendingPosition != null
                    && this.pendingPosition.isGroupFooter())
                {
                    this.setPageStart(this.pendingPosition, (DataContext)null);
                }
                this.evaluateFormulas();
            }
        }
        return found;
    }

    protected boolean seekNextSection(boolean fromStart) throws DataEngineException
    {
        // Before leaving a position, the page-reset settings are read and shared subreports are
        // run so that their variables reach this print state. When saving, charts and grids are
        // built too. Then the subreport processors are dropped.
        if (!fromStart && !this.dataPosition.equals(DataContext.START))
        {
            if (!this.isPageStart())
            {
                this.updateGroupFlags();
            }
            if (!this.awaitingPageBreak && this.isInScope())
            {
                this.cacheSubreportEnd(null, !this.isPageStart());
                if (this.retainState && !this.isPageStart())
                {
                    this.processSubreports();
                }
            }
            this.resizeSubreports(0);
        }
        else
        {
            int attempt = 0;
            // From the start, a report with no records and fast-forward enabled ends at once;
            // otherwise the first cached state is restored.
            if (this.hasNoRecords() && this.fastForward)
            {
                return this.finishProcessing();
            }
            this.restorePrintState(this.stateCache.getFirst(), true);
        }
        this.resetCaches();
        if (!this.advanceSection())
        {
            return false;
        }
        if (log.isDebugEnabled())
        {
            log.debug(
                "Next Section : " + this.dataPosition.toString());
        }
        // Inside a break, a page header or footer that the break does not print is skipped by
        // stepping again.
        if (this.currentPageBreak != null && this.dataPosition.isPageArea()
            && (this.dataPosition.isPageHeader() && !this.currentPageBreak.printsPageHeader()
                || this.dataPosition.isPageFooter() && !this.currentPageBreak.printsPageFooter(this.forcedPageBreak)))
        {
            return this.seekNextSection(false);
        }
        return true;
    }

    protected void initFormulaFlags(ProcessorState state)
    {
        if (state != null)
        {
            this.pageFormulaFlag = state.pageFormulaFlag;
            this.hasGroupFormulas = state.hasGroupFormulas;
            return;
        }
        AreaPair.PageAreaPair pageArea = this.reportDef.getPageAreaPair();
        // Both flags stay false unless the document is paged and has page areas; hasGroupFormulas
        // includes the header result.
        if (this.pagedEnabled && pageArea != null)
        {
            this.pageFormulaFlag = this.hasFormulas(pageArea.getPageHeaderArea());
            this.hasGroupFormulas = this.pageFormulaFlag ||
                this.hasFormulas(pageArea.getPageFooterArea());
        }
    }

    private boolean hasFormulas(ReportAreaContext area)
    {
        // Dependencies are collected recursively. The area counts only when it reaches a formula
        // field that the report uses and that depends on the page; a null area gives false.
        DependencyCollector collector = new DependencyCollector();
        collector.recursive = true;
        Set fields = new HashSet();
        if (area != null)
        {
            area.collectDependencies(fields, collector);
        }
        Iterator iterator = fields.iterator();
        AnalysisObject field;
        do
        {
            if (!iterator.hasNext())
            {
                return false;
            }
            field = (AnalysisObject)iterator.next();
        }
        while (field == null || !field.isFormulaField() || !this.reportDef.isUsed(field)
            || !((FormulaFieldDefinition)field).isPageDependent());
        return true;
    }

    public static boolean hasTopN(FieldCollection reportDefinition, int level)
    {
        AreaPair areaPair = reportDefinition.getAreaPair(level);
        if (areaPair != null)
        {
            return areaPair.hasTopN();
        }
        return false;
    }

    private int computeLevelCount()
    {
        // Sums, over every top-N level up to the cursor's level, the rows counted below that level
        // times the area's group size. Example: 3 counted rows and group size 5 add 15.
        int offset = 0;
        int lastLevel = -1;
        if (this.dataPosition.isGroupArea())
        {
            lastLevel = this.dataPosition.getSectionCode().getGroupLevel();
        }
        else if (this.dataPosition.isDetailArea())
        {
            lastLevel = this.reportDef.getGroupCount();
        }
        for (int level = 0; level <= lastLevel; level++)
        {
            AreaPair areaPair = this.reportDef.getAreaPair(level);
            if (areaPair != null && areaPair.hasTopN())
            {
                int count = this.printState.getRecordCountAtLevel(level + 1);
                if (count > 0)
                {
                    offset += count * ((AreaPair.DetailAreaPair)areaPair).getGroupSize();
                }
            }
        }
        return offset;
    }

    protected void updateSectionCounters(DataContext previous)
    {
        if (this.printState == null)
        {
            return;
        }
        // The offset is recomputed only when the record, the row index or the group differs from
        // the previous position.
        if (previous != null && this.dataPosition.getRecordNumber() == previous.getRecordNumber()
            && this.dataPosition.getGroupRowIndex() == previous.getGroupRowIndex()
            && this.dataPosition.isSameGroup(previous))
        {
            return;
        }
        int offset = this.computeLevelCount();
        this.printState.setRecordOffset(offset);
    }

    private void setPageStart(DataContext position, DataContext previous) throws DataEngineException
    {
        // Only top-N group footer positions carry a row index of zero or more; everything else
        // returns here.
        if (position.getGroupRowIndex() < 0)
        {
            return;
        }
        CrystalAssert.check(position.isGroupFooter());
        CrystalAssert.check(hasTopN(this.reportDef, position.getSectionCode().getGroupLevel()));
        if (previous != null && position.getRecordNumber() == previous.getRecordNumber()
            && position.getGroupRowIndex() == previous.getGroupRowIndex()
            && position.isSameGroup(previous))
        {
            return;
        }
        int level = position.getSectionCode().getGroupLevel() + 1;
        // The row index is stored only for levels at or below maxGroupLevel.
        if (level < this.maxGroupLevel)
        {
            return;
        }
        this.printState.setGroupIndex(level, position.getGroupRowIndex());
    }

    private boolean handleEnd(int level) throws DataEngineException
    {
        // Without top-N the cursor moves to the plain group footer, and no record is read.
        if (!hasTopN(this.reportDef, level))
        {
            this.setDataPosition(this.dataPosition.withSectionCode(
                new SectionCode(PositionKind.GROUP, level, false, 0), true));
            return false;
        }
        PageFormulaContext.PageCount info = this.printState.getGroupPageInfo(level + 1);
        // A top-N group with a limit of zero or more starts its footers at the last counted row.
        // Otherwise row 0 is used and handleLast picks what follows.
        if (info.limit >= 0)
        {
            this.setDataPosition(new DataContext(this.dataPosition.getRecordNumber(),
                new SectionCode(PositionKind.GROUP, level, false, 0), 0,
                this.dataPosition.getPageIndex(), info.last));
            return false;
        }
        this.setDataPosition(new DataContext(this.dataPosition.getRecordNumber(),
            new SectionCode(PositionKind.GROUP, level, false, 0), 0,
            this.dataPosition.getPageIndex(), 0));
        return this.handleLast();
    }

    private boolean handleLast() throws DataEngineException
    {
        int level = this.dataPosition.getSectionCode().getGroupLevel();
        // Top-N footers are repeated for earlier rows until limit + 1 rows are covered. Example:
        // last 5, limit 3: rows 5, 4 and 3 each step back one, and row 2 (4 rows covered) goes on.
        if (this.dataPosition.getGroupRowIndex() > 0)
        {
            CrystalAssert.check(hasTopN(this.reportDef, level));
            PageFormulaContext.PageCount info = this.printState.getGroupPageInfo(level + 1);
            int rowIndex = this.dataPosition.getGroupRowIndex();
            CrystalAssert.check(rowIndex <= info.last);
            if (info.last - rowIndex + 1 < info.limit + 1)
            {
                this.setDataPosition(new DataContext(this.dataPosition.getRecordNumber(),
                    new SectionCode(this.dataPosition.getSectionCode().getAreaPairKind(), 0),
                    0, this.dataPosition.getPageIndex(), rowIndex - 1));
                return false;
            }
        }
        boolean readRecord = false;
        CrystalAssert.check(this.printState.isEndOfData() || this.printState.isGroupBreak());
        // Closing continues outward when the data ended or the break reaches above this level. At
        // level 0 the end of data goes to the end of the report; otherwise the same level reopens
        // with its header, and a record is read.
        boolean brokeAbove = this.printState.isEndOfData()
            || this.printState.getBreakLevel() - 1 < level;
        if (level > 0 && brokeAbove)
        {
            readRecord = this.handleEnd(level - 1);
        }
        else if (level == 0 && this.printState.isEndOfData())
        {
            this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_END, true));
        }
        else
        {
            this.setDataPosition(this.dataPosition.withSectionCode(
                new SectionCode(PositionKind.GROUP, level, true, 0), true));
            readRecord = true;
        }
        return readRecord;
    }

    private void syncPosition() throws DataEngineException
    {
        // After reading, only the record number in the cursor follows the print state; the section
        // code and row index stay, and the repeat index goes back to 0.
        this.printState.readNextRecord(this.pageBreakIndex <= this.recordCount,
            this.pageBreakIndex);
        if (this.dataPosition.getRecordNumber() != this.printState.getRecordNumber())
        {
            this.setDataPosition(new DataContext(new RecordPosition(
                this.printState.getRecordNumber(), this.dataPosition.getSectionCode(), 0,
                this.dataPosition.getGroupRowIndex()), this.dataPosition.getPageIndex()));
        }
    }

    protected boolean advanceSection()
        throws DataEngineException
    {
        boolean readRecord = false;
        Formatting section = this.getCurrentSection();
        ReportAreaContext area = section.getArea();
        this.afterBreak = false;
        // From START the cursor moves to the report start on page 1, and the next break is break
        // 2, since break 1 is the initial one.
        if (this.dataPosition.equals(DataContext.START))
        {
            int firstIndex = 0;
            int firstPage = 1;
            this.dataPosition = new DataContext(new RecordPosition(
                this.printState.getRecordNumber(), SectionCode.REPORT_START, 0), 1);
            this.nextPageBreak = this.getPageBreak(this.dataPosition.getPageIndex() + 1);
            return true;
        }
        if (this.pendingPageFooter)
        {
            return this.enterForcedArea();
        }
        // On reaching the next break's before-position, a page header is left first and the page
        // footer entered. Paged documents stop at the footer unless the break leads to the report
        // header.
        if (this.currentPageBreak == null && this.nextPageBreak != null && !this.awaitingPageBreak
            && this.dataPosition.compareTo(this.nextPageBreak.getBeforePosition()) >= 0)
        {
            if (this.dataPosition.isPageHeader())
            {
                this.exitPageHeader();
            }
            this.moveToPageFooter();
            if (!this.isPageFlushOnly())
            {
                // The flag is read before leaving the footer because that move may clear
                // currentPageBreak.
                boolean newPageAfter = this.currentPageBreak.isNewPageAfter();
                if (!this.moveFromPageFooter())
                {
                    return false;
                }
                if (newPageAfter)
                {
                    this.startNewPage();
                    this.exitPageHeader();
                }
            }
            return true;
        }
        // Within an area, the next subsection comes first, except while group headers are being
        // repeated on a new page.
        if (this.dataPosition.getSectionCode().getSubsectionIndex() < area.getSectionCount() - 1
            && !this.deferredGroup)
        {
            this.setDataPosition(this.dataPosition.withSectionCode(new SectionCode(
                this.dataPosition.getSectionCode().getAreaPairKind(),
                this.dataPosition.getSectionCode().getSubsectionIndex() + 1), false));
        }
        else if (area.isRepeating() && this.dataPosition.getRepeatIndex() < this.groupCount - 1)
        {
            this.setDataPosition(new DataContext(this.dataPosition.getRecordNumber(),
                new SectionCode(this.dataPosition.getSectionCode().getAreaPairKind(), 0),
                this.dataPosition.getRepeatIndex() + 1, this.dataPosition.getPageIndex(),
                this.dataPosition.getGroupRowIndex()));
        }
        else
        {
            // Leaving a detail record means the next one is not the first after a header, so
            // duplicate suppression can apply again.
            if (this.dataPosition.isDetailArea())
            {
                this.sectionEnd = false;
            }
            boolean header = this.dataPosition.getSectionCode().isHeader();
            switch (this.dataPosition.getSectionCode().getAreaType().getCode())
            {
                // Code 1 only occurs inside a break or a forced page area. A header returns to the
                // parked position, and a footer goes on past the break.
                case 1:
                    CrystalAssert.check(this.currentPageBreak != null || this.inForcedPageArea);
                    if (header)
                    {
                        this.exitPageHeader();
                        break;
                    }
                    if (!this.moveFromPageFooter())
                    {
                        return false;
                    }
                    break;
                case 2:
                    if (header)
                    {
                        // After the header of code 2 comes the first group header, or the details
                        // when there are no groups. In cached paging, a page header is forced in
                        // at once when it uses page formulas, otherwise only once the first valid
                        // section arrives.
                        boolean atBreak = this.nextPageBreak != null
                            && this.dataPosition.equals(this.nextPageBreak.getBeforePosition());
                        if (this.recordCount == 0)
                        {
                            this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.DETAILS, true));
                        }
                        else
                        {
                            this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.FIRST_GROUP_HEADER, true));
                        }
                        if (this.pagedEnabled && this.cacheEnabled && !atBreak && !this.inPageFooter)
                        {
                            if (this.pageFormulaFlag)
                            {
                                this.pendingPosition = this.dataPosition;
                                this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_HEADER, true));
                                this.inForcedPageArea = true;
                                break;
                            }
                            this.awaitingPageBreak = true;
                        }
                        break;
                    }
                    // The footer of code 2 ends the report without page caching. With caching, a
                    // page footer is forced in, or a page header when one is still awaited under
                    // suppression.
                    if (this.cacheEnabled)
                    {
                        if (this.awaitingPageBreak && this.pagingOptions.applySuppression)
                        {
                            return this.enterForcedArea();
                        }
                        this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_FOOTER, true));
                        this.inForcedPageArea = true;
                        break;
                    }
                    return this.finishProcessing();
                case 3:
                    if (header)
                    {
                        int level = this.dataPosition.getSectionCode().getGroupLevel();
                        // While headers are being repeated, the next one is chosen. When none is
                        // left, the cursor jumps to the break's after-position and the break is
                        // closed.
                        if (this.deferredGroup)
                        {
                            CrystalAssert.check(this.currentPageBreak != null);
                            this.deferredGroup = this.repeatGroupHeaders(section, false);
                            if (!this.deferredGroup)
                            {
                                this.setDataPosition(this.currentPageBreak.getAfterPosition());
                                this.afterBreak = this.currentPageBreak.isNewPageAfter();
                                this.printState.setReprintMode(false);
                                this.currentPageBreak = null;
                            }
                            break;
                        }
                        // Here the group is closed at once: a record is read first unless the
                        // print state already stands at a break at or above this level, and then
                        // the footer comes.
                        if (this.pageBreakIndex == level + 1)
                        {
                            CrystalAssert.check(!readRecord);
                            if (!this.printState.isEndOfData() && !this.printState.isGroupBreak()
                                || this.printState.getBreakLevel() > this.pageBreakIndex)
                            {
                                this.syncPosition();
                            }
                            readRecord = this.handleEnd(level);
                            break;
                        }
                        // Otherwise the next inner group header follows, or the details with
                        // sectionEnd set.
                        if (this.dataPosition.getSectionCode().getGroupLevel() < this.recordCount - 1)
                        {
                            this.setDataPosition(this.dataPosition.withSectionCode(
                                new SectionCode(PositionKind.GROUP, level + 1, true, 0), true));
                            break;
                        }
                        this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.DETAILS, true));
                        this.sectionEnd = true;
                        break;
                    }
                    readRecord = this.handleLast();
                    break;
                case 4:
                    // After a detail record, a group break or the end of data closes the innermost
                    // group. Without groups, the end of data ends the report; otherwise the first
                    // detail subsection comes again for the next record.
                    if (this.recordCount > 0 && (this.printState.isEndOfData() || this.printState.isGroupBreak()))
                    {
                        readRecord = this.handleEnd(this.recordCount - 1);
                        break;
                    }
                    if (this.recordCount == 0 && this.printState.isEndOfData())
                    {
                        this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_END, true));
                        break;
                    }
                    if (this.dataPosition.getSectionCode().getSubsectionIndex() != 0)
                    {
                        this.setDataPosition(this.dataPosition.withSectionCode(
                            new SectionCode(PositionKind.DETAILS, 0, true, 0), false));
                    }
                    readRecord = true;
                    break;
                default:
                    CrystalAssert.check(false);
                    throw new IllegalStateException();
            }
        }
        if (readRecord)
        {
            this.syncPosition();
        }
        // While between a registered footer and the next page, reaching the break's after-position
        // on the page before it starts the new page, and the page header is left at once unless
        // the document is paged.
        if (this.currentPageBreak != null && this.inPageFooter)
        {
            DataContext after = this.currentPageBreak.getAfterPosition();
            if (this.dataPosition.getRecordPosition().equals(after.getRecordPosition())
                && this.dataPosition.getPageIndex() == after.getPageIndex() - 1)
            {
                this.startNewPage();
                if (!this.isPageFlushOnly())
                {
                    this.exitPageHeader();
                }
            }
        }
        return true;
    }

    private boolean enterForcedArea() throws DataEngineException
    {
        // Clears both wait flags, parks the current position to return to after the header, and
        // skips the next formula evaluation.
        this.pendingPageFooter = false;
        this.awaitingPageBreak = false;
        this.pendingPosition = this.dataPosition;
        this.restartPending = true;
        this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_HEADER, true));
        this.inForcedPageArea = true;
        return true;
    }

    private void moveToPageFooter() throws DataEngineException
    {
        this.setDataPosition(this.dataPosition.withSectionCode(SectionCode.PAGE_FOOTER, true));
        if (log.isDebugEnabled())
        {
            log.debug(
                "moveToPageFooter (setCurrentState) : " + this.dataPosition.toString());
        }
        // The pending break becomes the current one, and the break after it becomes the next.
        this.currentPageBreak = this.nextPageBreak;
        this.nextPageBreak = this.getPageBreak(this.nextPageBreak.getIndex() + 1);
    }

    private boolean moveFromPageFooter()
        throws DataEngineException
    {
        if (log.isDebugEnabled())
        {
            log.debug(
                "moveFromPageFooter (betweenPageFooterAndHeader = TRUE) : " +
                this.dataPosition.toString());
        }
        // A forced page footer is the last section of the report, so leaving it finishes
        // processing.
        if (this.inForcedPageArea)
        {
            return this.finishProcessing();
        }
        this.inPageFooter = true;
        CrystalAssert.check(this.dataPosition.getRecordNumber() ==
            this.currentPageBreak.getBeforePosition().getRecordNumber());
        this.setDataPosition(this.currentPageBreak.getBeforePosition());
        // A break placed on a page header jumps to its after-position on the break's page and
        // starts the next page; other breaks may step once more past the before-position.
        if (this.dataPosition.isPageHeader())
        {
            this.setDataPosition(new DataContext(this.currentPageBreak
                .getAfterPosition().getRecordPosition(), this.currentPageBreak.getPageIndex()));
            this.startNewPage();
            return true;
        }
        if (this.currentPageBreak.advancesAfterBreak() && !this.advanceSection())
        {
            return false;
        }
        return true;
    }

    private void startNewPage() throws DataEngineException
    {
        this.inPageFooter = false;
        // At a new page outside the report area, the first group header to repeat is chosen, and
        // the print state switches to reprint while headers are repeated.
        if (!this.dataPosition.isReportArea())
        {
            this.deferredGroup = this.repeatGroupHeaders((Formatting)null, true);
        }
        if (this.deferredGroup)
        {
            this.printState.setReprintMode(true);
        }
        this.pendingPosition = new DataContext(this.dataPosition.getRecordPosition(),
            this.dataPosition.getPageIndex() + 1);
        // A pending reset ends the numbering run: the tracker stores the sequence of its last
        // page, and numbering restarts at 1. Example: a reset on sequence 4 makes sequence 5 page
        // 1.
        if (this.pageResetFlag)
        {
            if (this.printFlag)
            {
                this.tracker.addPageReset(this.sectionSequence);
            }
            this.pageCount = 1;
            this.pageResetFlag = false;
        }
        else
        {
            this.pageCount++;
        }
        this.sectionSequence++;
        if (this.printFlag)
        {
            this.tracker.updateLastKnownPage(this.sectionSequence);
        }
        this.printState.setPageNumber(this.pageCount);
        if (this.printFlag)
        {
            int totalPages = this.tracker.getTotalPages(this.sectionSequence);
            this.printState.setPageCounts(totalPages, this.pageCount);
        }
        // When the page header has no page formulas and this break does not start its page after
        // the before-position, formulas are evaluated now, and the first body position skips them
        // later.
        if (!this.currentPageBreak.isNewPageAfter() && !this.pageFormulaFlag &&
            this.pagedEnabled && !this.restartPending)
        {
            this.setPageStart(this.dataPosition, (DataContext)null);
            this.evaluateFormulas();
            this.restartPending = true;
        }
        // The cursor moves to the page header of the next page index, while pendingPosition keeps
        // the resume point.
        this.setDataPosition(new DataContext(this.dataPosition.getRecordPosition()
            .withSectionCode(SectionCode.PAGE_HEADER, true), this.dataPosition.getPageIndex() + 1));
    }

    private void exitPageHeader()
    {
        // A forced page area has no break to close; the cursor returns to the parked position, and
        // the first detail after it counts as section start.
        if (this.currentPageBreak == null)
        {
            CrystalAssert.check(this.inForcedPageArea);
            this.setDataPosition(this.pendingPosition);
            this.pendingPosition = DataContext.UNSET;
            this.inForcedPageArea = false;
            this.sectionEnd = true;
            if (log.isDebugEnabled())
            {
                log.debug(
                    "moveFromPageHeader (inForcedPageArea = false) : " +
                    this.dataPosition.toString());
            }
            return;
        }
        if (log.isDebugEnabled())
        {
            log.debug(
                "moveFromPageHeader (currentPageBreak = null) : " +
                this.dataPosition.toString());
        }
        this.setDataPosition(this.pendingPosition);
        this.pendingPosition = DataContext.UNSET;
        this.afterBreak = this.currentPageBreak.isNewPageAfter();
        this.sectionEnd = true;
        // The break stays open while group headers are still being repeated, and the header branch
        // of advanceSection closes it afterwards.
        if (!this.deferredGroup)
        {
            this.currentPageBreak = null;
        }
    }

    // Moves to the next group header that is printed again at the top of a new page.
    private boolean repeatGroupHeaders(Formatting section, boolean startOfPage)
    {
        CrystalAssert.check(this.currentPageBreak != null);
        CrystalAssert.check(startOfPage || section != null);
        // Without groups there is nothing to repeat.
        if (this.recordCount == 0)
        {
            return false;
        }
        // At a new page the innermost candidate level is the cursor's group level, or the last
        // group elsewhere, and all its header subsections are candidates. A continued section
        // repeats only the subsections before it, and a footer or empty count moves one level out.
        if (startOfPage)
        {
            SectionCode code = this.dataPosition.getSectionCode();
            this.scanLimit = code.isGroupSection() ? code.getGroupLevel() : this.recordCount - 1;
            this.primaryCount = this.reportDef.getAreaPair(this.scanLimit).getHeaderSectionCount();
            if (code.isContinued())
            {
                this.primaryCount = code.getSubsectionIndex();
            }
            if (this.primaryCount == 0 || this.dataPosition.isGroupFooter())
            {
                if (this.scanLimit == 0)
                {
                    return false;
                }
                this.scanLimit--;
                this.primaryCount = this.reportDef.getAreaPair(this.scanLimit).getHeaderSectionCount();
            }
        }
        // On later calls the next header subsection of the same level comes first: all subsections
        // for outer levels, and only the first primaryCount at the innermost level.
        if (!startOfPage)
        {
            CrystalAssert.check(this.dataPosition.isGroupHeader());
            int sectionCount = section.getArea().getSectionCount();
            int nextIndex = 0;
            SectionCode code = this.dataPosition.getSectionCode();
            boolean more;
            if (code.getGroupLevel() < this.scanLimit)
            {
                more = code.getSubsectionIndex() < sectionCount - 1;
            }
            else
            {
                more = code.getSubsectionIndex() < this.primaryCount - 1;
            }
            if (more)
            {
                this.setDataPosition(this.dataPosition.withSectionCode(
                    new SectionCode(code.getAreaPairKind(), code.getSubsectionIndex() + 1), false));
                return true;
            }
        }
        // Otherwise the next level, from the outside in, whose area repeats its header on each
        // page is chosen.
        for (int level = startOfPage ? 0 : this.dataPosition.getSectionCode().getGroupLevel() + 1;
            level <= this.scanLimit; level++)
        {
            if (this.reportDef.getAreaPair(level).repeatsHeaderOnEachPage())
            {
                this.setDataPosition(this.dataPosition.withSectionCode(
                    new SectionCode(PositionKind.GROUP, level, true, 0), true));
                return true;
            }
        }
        // When nothing is left, the scan state is cleared so the next page starts fresh.
        this.scanLimit = 0;
        this.primaryCount = 0;
        return false;
    }

    private boolean isSectionLevel()
        throws DataEngineException
    {
        // Page sections never count, and other sections count when they start a new page before or
        // after themselves.
        if (this.dataPosition.isPageArea())
        {
            return false;
        }
        return this.isFooterSectionStart() || this.isEndOfPage();
    }

    private boolean isWithinRecordLimit(SectionState state)
    {
        ReportAreaContext area = state.section.getArea();
        int level;
        // A repeating area is measured at the detail level, and any other area at its own level.
        if (area.isRepeating())
        {
            level = this.reportDef.getGroupCount();
        }
        else
        {
            level = state.level;
        }
        int limit = this.dataSource.getRecordLimit();
        // At maxGroupLevel the counted rows may reach limit + 1 for a plain area, but only limit
        // for a repeating one. Example: limit 3 rejects a plain area at 5 rows and a repeating one
        // at 4.
        if (limit >= 0 && this.maxGroupLevel == level)
        {
            int count = this.printState.getRecordCountAtLevel(level);
            if (!area.isRepeating())
            {
                if (count > limit + 1)
                {
                    return false;
                }
            }
            else if (count >= limit + 1)
            {
                return false;
            }
        }
        // One level below maxGroupLevel, under a top-N parent, the section is rejected when the
        // parent level exceeds the limit or rows already counted here.
        if (this.maxGroupLevel + 1 == level && hasTopN(this.reportDef, level - 1))
        {
            if (limit >= 0 && this.printState.getRecordCountAtLevel(this.maxGroupLevel) > limit)
            {
                return false;
            }
            if (this.printState.getRecordCountAtLevel(level) > 0)
            {
                return false;
            }
        }
        return true;
    }

    private boolean isSectionValid()
        throws DataEngineException
    {
        if (!this.pagingOptions.applySuppression)
        {
            return true;
        }
        return this.checkSectionFormulas();
    }

    public boolean checkSectionFormulas()
        throws DataEngineException
    {
        SectionState state = this.getCurrentSectionState();
        Formatting section = state.section;
        ReportAreaContext area = section.getArea();
        area.prepareFormulas();
        try
        {
            // The checks run from cheapest to dearest: fixed policy, suppress formulas, level
            // scope, record limits, and last the blank-section test that may look at every object.
            if (state.pagePolicy == PagePolicy.NONE)
            {
                return false;
            }
            if (state.pagePolicy == PagePolicy.PARTIAL)
            {
                SectionFormat areaFormat = area.getAreaFormat();
                FormulaAttribute areaFormula = areaFormat.getSuppressFormula();
                // Each suppress formula gets the matching flag as its default, and a true result
                // suppresses the section.
                if (!FormulaFieldDefinition.isEmpty(areaFormula)
                    && this.checkAttribute(areaFormula, areaFormat.isSuppressed()))
                {
                    return false;
                }
                SectionFormat sectionFormat = section.getSectionFormat();
                FormulaAttribute sectionFormula = sectionFormat.getSuppressFormula();
                if (!FormulaFieldDefinition.isEmpty(sectionFormula)
                    && this.checkAttribute(sectionFormula, sectionFormat.isSuppressed()))
                {
                    return false;
                }
            }
            if (!this.isInScope())
            {
                return false;
            }
            // Level-restricted sections print only when the source has group levels and the
            // section is at most one level below the deepest one.
            if (state.levelRestricted)
            {
                CrystalAssert.check(!area.isPageArea());
                if (this.maxGroupLevel == 0 || state.level > this.maxGroupLevel + 1)
                {
                    return false;
                }
                if (!this.isWithinRecordLimit(state))
                {
                    return false;
                }
            }
            if (!state.hasSuppressBlank)
            {
                return true;
            }
            int objectIndex = 0;
            SectionFormat format = section.getSectionFormat();
            FormulaAttribute blankFormula = format.getSuppressBlankFormula();
            boolean suppressBlank;
            if (!FormulaFieldDefinition.isEmpty(blankFormula))
            {
                suppressBlank = this.checkAttribute(blankFormula, format.isSuppressBlank());
            }
            else
            {
                suppressBlank = format.isSuppressBlank();
            }
            // A section is hidden as blank only when suppress-if-blank applies and every object in
            // it is empty.
            if (!suppressBlank || !this.hasNoVisibleObjects(section))
            {
                return true;
            }
            return false;
        }
        catch (ChangeException e)
        {
            throw new DataEngineException(e);
        }
    }

    private boolean isInScope()
    {
        SectionState state = this.getCurrentSectionState();
        // Sections above the deepest delivered group level appear only when the definition shows
        // all levels.
        if (state.level < this.maxGroupLevel)
        {
            CrystalAssert.check(!state.section.isDetailSection());
            if (!this.reportDef.showsAllLevels())
            {
                return false;
            }
        }
        return true;
    }

    private boolean isEndOfPage()
        throws DataEngineException
    {
        if (this.pagingOptions.ignorePaging)
        {
            return false;
        }
        SectionState state = this.getCurrentSectionState();
        Formatting section = state.section;
        ReportAreaContext area = section.getArea();
        try
        {
            // A section-level setting or formula is checked first. The area setting only applies
            // to the area's first subsection and never in the report area, and a set area formula
            // decides on its own.
            if (!state.hasNewPageBefore)
            {
                return false;
            }
            SectionFormat format = section.getSectionFormat();
            FormulaAttribute formula = format.getNewPageBeforeFormula();
            if (!FormulaFieldDefinition.isEmpty(formula))
            {
                if (this.checkAttribute(formula, format.isNewPageBefore()))
                {
                    return true;
                }
            }
            else if (format.isNewPageBefore())
            {
                return true;
            }
            if (section.getSectionIndex() != 0 || this.dataPosition.isReportArea())
            {
                return false;
            }
            SectionFormat areaFormat = area.getAreaFormat();
            FormulaAttribute areaFormula = areaFormat.getNewPageBeforeFormula();
            if (!FormulaFieldDefinition.isEmpty(areaFormula))
            {
                if (this.checkAttribute(areaFormula, areaFormat.isNewPageBefore()))
                {
                    return true;
                }
                return false;
            }
            if (!areaFormat.isNewPageBefore())
            {
                return false;
            }
            return true;
        }
        catch (ChangeException e)
        {
            throw new DataEngineException(e);
        }
    }

    private boolean isFooterSectionStart()
        throws DataEngineException
    {
        if (this.pagingOptions.ignorePaging)
        {
            return false;
        }
        SectionState state = this.getCurrentSectionState();
        Formatting section = state.section;
        ReportAreaContext area = section.getArea();
        try
        {
            // Mirrors isEndOfPage for new page after: the area-level setting applies only to the
            // last subsection.
            if (!state.hasNewPageAfter)
            {
                return false;
            }
            SectionFormat format = section.getSectionFormat();
            FormulaAttribute formula = format.getNewPageAfterFormula();
            if (!FormulaFieldDefinition.isEmpty(formula))
            {
                if (this.checkAttribute(formula, format.isNewPageAfter()))
                {
                    return true;
                }
            }
            else if (format.isNewPageAfter())
            {
                return true;
            }
            if (section.getSectionIndex() != area.getSectionCount() - 1 || this.dataPosition.isReportArea())
            {
                return false;
            }
            SectionFormat areaFormat = area.getAreaFormat();
            FormulaAttribute areaFormula = areaFormat.getNewPageAfterFormula();
            if (!FormulaFieldDefinition.isEmpty(areaFormula))
            {
                if (this.checkAttribute(areaFormula, areaFormat.isNewPageAfter()))
                {
                    return true;
                }
                return false;
            }
            if (!areaFormat.isNewPageAfter())
            {
                return false;
            }
            return true;
        }
        catch (ChangeException e)
        {
            throw new DataEngineException(e);
        }
    }

    private boolean hasNoVisibleObjects(Formatting section) throws DataEngineException
    {
        int count = section.getObjectCount();
        // A section without objects does not count as blank.
        if (count == 0)
        {
            return false;
        }
        // If no visible object other than lines and boxes exists, the section is blank. Otherwise
        // every object has to be blank.
        boolean hasVisible = false;
        for (int i = 0; i < count; i++)
        {
            ConnectionTarget object = section.getObject(i);
            if (this.isObjectVisible(object) && !(object instanceof LineObject)
                && !(object instanceof BoxObject))
            {
                hasVisible = true;
                break;
            }
        }
        if (!hasVisible)
        {
            return true;
        }
        for (int i = 0; i < count; i++)
        {
            if (!this.isBlankTextObject(section.getObject(i)))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotSuppressed(ConnectionTarget object,
        ChangeContext context) throws DataEngineException
    {
        FormatOptions options = object.getFormatOptions();
        FormulaAttribute formula = options.getSuppressObjectFormula();
        // A set suppress formula gets the suppress flag as its default and decides alone;
        // otherwise the flag does.
        if (!FormulaFieldDefinition.isEmpty(formula))
        {
            try
            {
                if (context.checkAttribute(formula, options.isObjectSuppressed()))
                {
                    return false;
                }
            }
            catch (ChangeException e)
            {
                throw new DataEngineException(e);
            }
        }
        else if (options.isObjectSuppressed())
        {
            return false;
        }
        // Number and currency field objects with suppress-if-zero are hidden when their value is
        // exactly 0.0. A null value stays visible.
        if (object instanceof FieldInsertFactory)
        {
            FieldObjectOptions fieldOptions = ((FieldInsertFactory)object).getOptions();
            ValueKind kind = object.getField().getValueKind();
            FieldFormat format = null;
            if (kind.isNumber())
            {
                format = fieldOptions.getNumberFormat();
            }
            else if (kind == ValueKind.CURRENCY)
            {
                format = fieldOptions.getCurrencyFormat();
            }
            if (format != null)
            {
                int checkIndex = 0;
                FormulaAttribute zeroFormula = format.getSuppressIfZeroFormula();
                boolean suppressIfZero;
                if (!FormulaFieldDefinition.isEmpty(zeroFormula))
                {
                    try
                    {
                        suppressIfZero = context.checkAttribute(zeroFormula, format.isSuppressIfZero());
                    }
                    catch (ChangeException e)
                    {
                        throw new DataEngineException(e);
                    }
                }
                else
                {
                    suppressIfZero = format.isSuppressIfZero();
                }
                if (suppressIfZero)
                {
                    try
                    {
                        NumericValue value = (NumericValue)context.getFieldValue(object.getField());
                        if (value == null || value.getDouble() != 0.0)
                        {
                            return true;
                        }
                        return false;
                    }
                    catch (ChangeException e)
                    {
                        throw new DataEngineException(e);
                    }
                }
            }
        }
        return true;
    }

    public boolean isObjectVisible(ConnectionTarget object) throws DataEngineException
    {
        if (!isNotSuppressed(object, (ChangeContext)this))
        {
            return false;
        }
        if (this.isFormulaSuppressed(object))
        {
            return false;
        }
        if (object instanceof Section)
        {
            Section subreport = (Section)object;
            // A subreport set to hide when blank is visible only if its shared processor exists,
            // has records and reaches a first position.
            if (subreport.getSubreportFormat().isSuppressedWhenBlank())
            {
                DataProcessor2 processor = this.getSubreportProcessor(subreport, true);
                if (processor == null || processor.hasNoRecords())
                {
                    return false;
                }
                if (!processor.moveToFirst())
                {
                    return false;
                }
            }
        }
        return true;
    }

    // True when the object repeats the previous record's values and is set to suppress duplicates.
    private boolean isFormulaSuppressed(ConnectionTarget object) throws DataEngineException
    {
        boolean suppressed = false;
        Formatting section = object.getSection();
        if (section != null && section.isDetailSection())
        {
            // On the first detail record after a header or page break, nothing is hidden as
            // duplicate.
            if (this.isSectionEnd())
            {
                return false;
            }
            if (object instanceof FieldInsertFactory)
            {
                FieldObjectOptions options = ((FieldInsertFactory)object).getOptions();
                // A set formula gets the plain setting as its default.
                boolean suppressDuplicates = options.isSuppressIfDuplicated();
                FormulaAttribute formula = options.getSuppressIfDuplicatedFormula();
                if (!FormulaFieldDefinition.isEmpty(formula))
                {
                    try
                    {
                        suppressDuplicates = this.checkAttribute(formula, suppressDuplicates);
                    }
                    catch (ChangeException e)
                    {
                        throw new DataEngineException(e);
                    }
                }
                if (suppressDuplicates)
                {
                    AnalysisObject field = object.getField();
                    if (field != null)
                    {
                        suppressed = this.isDuplicateValue(field);
                    }
                }
            }
            else if (object instanceof TextObject)
            {
                TextObject text = (TextObject)object;
                if (text.hasSuppressIfDuplicated())
                {
                    // A text object is hidden only when every field it uses repeats the previous
                    // value. A text object without fields counts as hidden.
                    Set fields = new HashSet();
                    text.collectFields(fields);
                    suppressed = true;
                    Iterator iterator = fields.iterator();
                    do
                    {
                        if (!iterator.hasNext())
                        {
                            return suppressed;
                        }
                    }
                    while (this.isDuplicateValue((AnalysisObject)iterator.next()));
                    suppressed = false;
                }
            }
            return suppressed;
        }
        return false;
    }

    private boolean isBlankTextObject(ConnectionTarget object) throws DataEngineException
    {
        // Hidden objects count as blank, and objects that are not field objects never do.
        if (!this.isObjectVisible(object))
        {
            return true;
        }
        try
        {
            if (!(object instanceof FieldInsertFactory))
            {
                return false;
            }
            AnalysisObject field = object.getField();
            // Page N of M fields are never blank.
            if (field instanceof SpecialVarField
                && ((SpecialVarField)field).getVarType() == SpecialVarType.PAGE_N_OF_M)
            {
                return false;
            }
            Value value = this.getFieldValue(field);
            if (value == null)
            {
                return true;
            }
            if (!(value instanceof StringValue))
            {
                return false;
            }
            String text = ((StringValue)value).getString();
            if (text == null)
            {
                return true;
            }
            // A whitespace-only string is blank unless the object draws a border or background.
            if (text.trim().length() != 0)
            {
                return false;
            }
            ReportContext border = object.getObjectFormat().getBorder();
            if (border.hasBorder() || border.hasBackground())
            {
                return false;
            }
            return true;
        }
        catch (ChangeException e)
        {
            throw new DataEngineException(e);
        }
    }

    private void resetPosition()
        throws DataEngineException
    {
        // Unsetting the cursor forces a full rollback, and the walk then replays to the same
        // position with the current page breaks.
        DataContext position = this.dataPosition;
        this.setDataPosition(DataContext.UNSET);
        CrystalAssert.check(this.moveToPosition(position));
    }

    protected void evaluateFormulas()
        throws DataEngineException
    {
        // Sections outside the level scope evaluate nothing.
        if (!this.isInScope())
        {
            return;
        }
        SectionState state = this.getCurrentSectionState();
        if (state == null)
        {
            CrystalAssert.check(false);
            throw new DataEngineException(new InvalidDataPositionException());
        }
        int index = 0;
        int size = state.formulas.size();
        // The section's formulas are evaluated in list order, each result stored in the print
        // state before the next runs. A formula error stops the loop and is rethrown.
        while (index < size)
        {
            FormulaFieldDefinition formula = (FormulaFieldDefinition)state.formulas.get(index);
            try
            {
                FormulaValue value = formula.evaluate(this.printState);
                this.printState.setFormulaValue(formula, value, null);
                index++;
            }
            catch (FormulaClientException e)
            {
                throw new DataEngineException(e);
            }
        }
    }

    protected void resetCaches()
    {
        // Drops everything memoized for the old position, including its validity.
        this.formulaCache.clear();
        this.cachedValues = null;
        this.currentText = null;
        this.cachedLabel = null;
        this.validAtPosition = false;
    }

    private boolean isPageStart()
    {
        // True only with no break open and the cursor on the before-position of the next break
        // when that break starts its page after it.
        if (this.currentPageBreak != null)
        {
            return false;
        }
        if (this.nextPageBreak == null)
        {
            return false;
        }
        return this.nextPageBreak.isNewPageAfter() &&
            this.dataPosition.equals(this.nextPageBreak.getBeforePosition());
    }

    private void updateGroupFlags() throws DataEngineException
    {
        try
        {
            // Once set, the flag stays until startNewPage consumes it, so later sections are not
            // asked again.
            if (this.pageResetFlag)
            {
                return;
            }
            SectionState state = this.getCurrentSectionState();
            if (!state.hasPageReset)
            {
                return;
            }
            Formatting section = state.section;
            ReportAreaContext area = section.getArea();
            SectionFormat format = section.getSectionFormat();
            FormulaAttribute formula = format.getResetPageNumberFormula();
            // The section setting is checked first and the area setting only when the section does
            // not reset. A set formula gets the matching flag as its default.
            if (!FormulaFieldDefinition.isEmpty(formula))
            {
                this.pageResetFlag = this.checkAttribute(formula, format.isResetPageNumberAfter());
            }
            else
            {
                this.pageResetFlag = format.isResetPageNumberAfter();
            }
            if (!this.pageResetFlag)
            {
                SectionFormat areaFormat = area.getAreaFormat();
                FormulaAttribute areaFormula = areaFormat.getResetPageNumberFormula();
                if (!FormulaFieldDefinition.isEmpty(areaFormula))
                {
                    this.pageResetFlag = this.checkAttribute(areaFormula, areaFormat.isResetPageNumberAfter());
                }
                else
                {
                    this.pageResetFlag = areaFormat.isResetPageNumberAfter();
                }
            }
        }
        catch (ChangeException e)
        {
            throw new DataEngineException(e);
        }
    }

    private void cachePrintState(boolean suppressedRun)
        throws DataEngineException
    {
        CachedPrintState state = this.buildPrintState(suppressedRun);
        this.stateCache.add(state);
    }

    private CachedPrintState buildPrintState(boolean suppressedRun) throws DataEngineException
    {
        CachedPrintState state = new CachedPrintState();
        state.setPosition(this.dataPosition);
        state.setPreFormatting(this.preFormatting);
        state.setSuppressedRun(suppressedRun);
        // Only the very first state is built without a print state. It carries the initial table
        // rows and the construction snapshot, and it counts as a section end.
        if (this.printState == null)
        {
            CrystalAssert.check(!this.stateCache.isInitialized());
            state.setSectionEnd(true);
            try
            {
                state.setInitialRows(this.tableRows);
            }
            catch (TotallerException e)
            {
                throw new DataEngineException(e);
            }
            state.setSnapshot(this.initialSnapshot);
        }
        else
        {
            CrystalAssert.check(this.stateCache.isInitialized());
            // Later states hold the page counts, the variables used while printing, any cached
            // rows, and the page numbering needed to resume here.
            state.setPageState(this.printState.getPageState());
            state.setSnapshot(this.printState.takeSnapshot(
                VariableState.Snapshot.WhenUsed.USED_WHILE_PRINTING));
            if (this.printState.getCache() != null)
            {
                ArrayList rows = this.printState.getCacheRows();
                try
                {
                    state.setCacheRows(rows);
                }
                catch (TotallerException e)
                {
                    throw new DataEngineException(e);
                }
            }
            state.setSectionEnd(this.sectionEnd);
            state.setPageNumber(this.pageCount);
            state.setPageReset(this.pageResetFlag);
            state.setPageSequence(this.sectionSequence);
        }
        return state;
    }

    protected void restorePrintState(CachedPrintState state, boolean resetCounters)
        throws DataEngineException
    {
        // The cursor must differ from the state's position, except when the state is at BEGIN.
        CrystalAssert.check(!this.dataPosition.equals(state.getPosition()) ||
            this.dataPosition.getRecordPosition() == RecordPosition.BEGIN);
        this.resizeSubreports(0);
        this.applyPrintState(state);
        // Restoring discards subreport processors and every transient paging flag. The next break
        // is derived from the restored page index, as no break is open at a cached position.
        this.setDataPosition(state.getPosition());
        this.preFormatting = state.isPreFormatting();
        if (resetCounters)
        {
            this.sameSectionCount = 0;
            this.unchangedCount = 0;
        }
        this.nextPageBreak = this.getPageBreak(this.dataPosition.getPageIndex() + 1);
        this.currentPageBreak = null;
        this.pageCount = state.getPageNumber();
        this.sectionSequence = state.getPageSequence();
        this.pageResetFlag = state.isPageReset();
        this.sectionEnd = state.isSectionEnd();
        this.inForcedPageArea = false;
        this.pendingPageFooter = false;
        this.awaitingPageBreak = false;
        this.restartPending = false;
        this.deferredGroup = false;
        this.scanLimit = 0;
        this.primaryCount = 0;
        this.inPageFooter = false;
        this.afterBreak = false;
        this.printState.setReprintMode(false);
    }

    private void applyPrintState(CachedPrintState state)
        throws DataEngineException
    {
        // Builds a new print state. Saved rows are reloaded into a cache over the table rows, and
        // a missing page state falls back to an empty one.
        this.printState = new PageFormulaContext(this.dataSource);
        ArrayList rows = state.getCacheRows();
        if (rows != null && rows.size() != 0)
        {
            Cache cache = new Cache(this.tableRows);
            try
            {
                cache.load(rows);
            }
            catch (TotallerException e)
            {
                throw new DataEngineException(e);
            }
            this.printState.setCache(cache);
        }
        PageFormulaContext.PageCountSnapshot pageState = state.getPageState();
        if (pageState == null)
        {
            pageState = new PageFormulaContext.PageCountSnapshot();
        }
        VariableState.Snapshot snapshot = state.getSnapshot();
        this.printState.initialize(pageState, snapshot, this.pageBreakIndex <= this.recordCount,
            this.pageBreakIndex, false);
        if (state.isEndOfData())
        {
            this.printState.setEndOfData();
        }
        this.printState.setPageNumber(state.getPageNumber());
        // With total pages tracked, the page total comes from the tracker for the saved sequence.
        if (this.printFlag)
        {
            int totalPages = this.tracker.getTotalPages(state.getPageSequence());
            this.printState.setPageCounts(totalPages, state.getPageNumber());
        }
        this.updateSectionCounters(null);
    }

    protected void resizeSubreports(int count)
    {
        // Any call allocates a new array of empty slots, discarding existing processors; an empty
        // array stays as is when zero slots are asked for.
        if (this.subreportProcessors.length == 0 && count == 0)
        {
            return;
        }
        this.subreportProcessors = new DataProcessor[count];
    }

    private DataProcessor createSubreport(Section subreport, boolean shared) throws DataEngineException
    {
        Object placeholder = null;
        // A processor cached at the same record position is rewound. A shared request gets it back
        // directly, and an unshared one reuses its starting snapshot.
        DataProcessor cached = this.findCachedSubreport(subreport);
        VariableState.Snapshot snapshot = null;
        if (cached != null)
        {
            cached.moveToFirst();
            if (shared)
            {
                return cached;
            }
            snapshot = cached.initialSnapshot;
        }
        if (!this.dataSource.isStarted())
        {
            this.dataSource.start(0, false);
        }
        if (snapshot == null)
        {
            // Otherwise the subreports placed before this one run first, so the shared variables
            // snapshot taken here is current.
            this.cacheSubreportEnd(subreport, true);
            snapshot = this.createEndSnapshot();
        }
        DataRequest request = this.dataRequest;
        ReportDocument document = subreport.getSubreportDocument();
        ReportHolder holder = (ReportHolder)document.getReportHolder();
        Object pendingSource = null;
        GridSource source;
        if (!shared)
        {
            // An unshared subreport gets its own resolved request, which the holder keeps when its
            // parameters changed.
            DataRequest subreportRequest = this.buildSubreportData(subreport, DataMode.EMPTY.getGroupPath());
            ParameterValues parameters = subreportRequest.getParameters();
            if (parameters != null && holder.hasParametersChanged(parameters))
            {
                if (log.isInfoEnabled())
                {
                    log.info("Report parameters is changed");
                }
                holder.setRequest(subreportRequest);
            }
            source = subreportRequest.getDataSource();
            request = subreportRequest;
        }
        else
        {
            // A shared subreport links this report's values into a field set, and the holder
            // builds a source that is registered as a child of this data source.
            ReportFieldSet fieldSet = new ReportFieldSet(document, null);
            GridSource.linkSubreport(this.dataRequest.getParameters(), this.printState, subreport,
                this.initialSnapshot, fieldSet);
            ParameterValues parameters = request.getParameters();
            if (parameters != null && holder.hasParametersChanged(parameters))
            {
                if (log.isInfoEnabled())
                {
                    log.info("Report parameters is changed");
                }
                holder.setRequest(request);
            }
            source = holder.createDataSource(fieldSet, true);
            this.dataSource.addChildSource(source);
        }
        holder.setDataSource(source);
        PageBreakSnapshot pageBreakSnapshot = null;
        // A shared processor picks up the page breaks and tracker saved at this position, and
        // every child reuses the settings of the first processor built for the same subreport.
        if (shared)
        {
            pageBreakSnapshot = this.findCachedSnapshot(subreport);
        }
        ProcessorState state = this.createStateRef(subreport);
        DataProcessor processor = new DataProcessor(request, false, this.nestedSections, snapshot,
            pageBreakSnapshot, state, source, this.retainState, this.pagingOptions);
        processor.moveToFirst();
        this.cacheSubreportRef((Object)subreport, processor);
        if (shared)
        {
            this.cacheSubprocessor(subreport, processor);
        }
        return processor;
    }

    private DataRequest buildSubreportData(Section subreport, GroupPath path)
        throws DataEngineException
    {
        ReportDocument document = subreport.getSubreportDocument();
        ReportFieldSet fieldSet = new ReportFieldSet(document, null);
        GridSource.linkSubreport(this.dataRequest.getParameters(), this.printState, subreport,
            this.initialSnapshot, fieldSet);
        DataRequest request = DataRequest.forDocument(document);
        request.setFieldSet(fieldSet);
        if (path != null && path.getGroupLevel() > 0)
        {
            request = DataRequest.withGroupPath(request, path);
        }
        return ((ReportHolder)document.getReportHolder()).getReportBuilder().resolve(request);
    }

    private DataRequest fetchRecordData(GroupPath path) throws DataEngineException
    {
        DataRequest request = this.dataRequest;
        // The request is narrowed only when the path depth differs from the depth the source
        // already has.
        if (path != null && path.getGroupLevel() != this.dataSource.getReportDataSource().getGroupDepth())
        {
            request = DataRequest.withGroupPath(this.dataRequest, path);
        }
        return this.dataSource.getReportHolder().getReportBuilder().resolve(request);
    }

    private DataProcessor findCachedSubreport(Section subreport)
    {
        List list = (List)this.subreportCache.get(subreport);
        if (list == null)
        {
            return null;
        }
        RecordPosition position = this.getDataPosition().getRecordPosition();
        int size = list.size();
        // An entry made at the current record position is moved to the front, so the list stays
        // ordered by most recent use.
        for (int i = 0; i < size; i++)
        {
            PositionedProcessor entry = (PositionedProcessor)list.get(i);
            if (position.equals(entry.position))
            {
                if (i != 0)
                {
                    list.remove(i);
                    list.add(0, entry);
                }
                return entry.processor;
            }
        }
        return null;
    }

    private PageBreakSnapshot findCachedSnapshot(Section subreport)
    {
        List list = (List)this.snapshotsBySection.get(subreport);
        if (list == null)
        {
            return null;
        }
        RecordPosition position = this.getDataPosition().getRecordPosition();
        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            PageBreakSnapshot snapshot = (PageBreakSnapshot)list.get(i);
            if (position.equals(snapshot.position))
            {
                return snapshot;
            }
        }
        return null;
    }

    private void cacheSnapshot(Section subreport, DataProcessor processor)
    {
        // One snapshot per record position is kept, and it shares the processor's break list and
        // tracker objects.
        if (this.findCachedSnapshot(subreport) != null)
        {
            return;
        }
        List list = (List)this.snapshotsBySection.get(subreport);
        if (list == null)
        {
            list = new ArrayList();
            this.snapshotsBySection.put(subreport, list);
        }
        RecordPosition position = this.getDataPosition().getRecordPosition();
        PageBreakSnapshot snapshot = new PageBreakSnapshot();
        snapshot.position = position;
        snapshot.pageBreaks = processor.pageBreaks;
        snapshot.tracker = processor.tracker;
        list.add(snapshot);
    }

    private void cacheSubprocessor(Section subreport, DataProcessor processor)
    {
        CrystalAssert.check(this.findCachedSubreport(subreport) == null);
        this.cacheSnapshot(subreport, processor);
        List list = (List)this.subreportCache.get(subreport);
        if (list == null)
        {
            list = new ArrayList();
            this.subreportCache.put(subreport, list);
        }
        // At ten entries the oldest processor is dropped, releasing its record cache first when
        // the source keeps one.
        if (list.size() >= 10)
        {
            GridSource source = ((PositionedProcessor)list.get(list.size() - 1))
                .processor.getDataSource();
            if (source instanceof CachedGridSource)
            {
                ((CachedGridSource)source).getRecordCache().release();
            }
            list.remove(list.size() - 1);
        }
        RecordPosition position = this.getDataPosition().getRecordPosition();
        list.add(0, new PositionedProcessor(processor, position));
    }

    // Runs the subreports placed before the given one so their shared variables are current.
    protected void cacheSubreportEnd(Section subreport, boolean restore)
        throws DataEngineException
    {
        // A null subreport means every subreport of the section; otherwise only those placed
        // before it are run.
        CrystalAssert.check(this.isPositioned());
        CrystalAssert.check(!this.awaitingPageBreak);
        SectionState state = this.getCurrentSectionState();
        int size = state.subreports.size();
        for (int i = 0; i < size; i++)
        {
            SubreportRef ref = (SubreportRef)state.subreports.get(i);
            if (ref.subreport == subreport)
            {
                break;
            }
            // Only subreports that share variables, or all of them when saving, are run, and only
            // in a valid section where they are visible.
            if ((ref.sharesVariables || this.retainState) && this.isSectionValid()
                && this.isObjectVisible(ref.subreport))
            {
                if (log.isDebugEnabled())
                {
                    log.debug(
                        "# Dataprocessor2:Updating shared variable state: " +
                        this.dataPosition.toString());
                }
                if (this.subreportProcessors.length == 0)
                {
                    this.resizeSubreports(state.subreports.size());
                }
                CrystalAssert.check(this.subreportProcessors.length == state.subreports.size());
                DataProcessor processor = this.subreportProcessors[i];
                if (processor == null)
                {
                    // With object fetching off, deferred-load subreports are skipped.
                    if (this.printState.isObjectFetchDisabled() && ref.subreport.isDeferredLoad())
                    {
                        continue;
                    }
                    processor = this.createSubreport(ref.subreport, true);
                    CrystalAssert.check(processor != null);
                    this.subreportProcessors[i] = processor;
                }
                // When restoring, the child runs to its end, and its final shared variables
                // overwrite the matching ones in this print state.
                if (restore)
                {
                    if (!processor.isFinished())
                    {
                        processor.ensureFinished();
                    }
                    CrystalAssert.check(processor.isFinished());
                    VariableState.Snapshot snapshot = processor.getEndCursor();
                    if (snapshot == null)
                    {
                        CrystalAssert.check(false);
                        throw new DataEngineException(DataEngineResources.getFactory(),
                            "UnexpectedDataEngineError");
                    }
                    this.restoreSharedState(snapshot);
                }
            }
        }
    }

    private void processSubreports()
        throws DataEngineException
    {
        CrystalAssert.check(this.isPositioned());
        CrystalAssert.check(!this.awaitingPageBreak);
        CrystalAssert.check(this.retainState);
        SectionState state = this.getCurrentSectionState();
        // When saving, every chart and grid in a valid section that is visible is built once as
        // the section is passed, and the result is discarded.
        int size = state.printTimeObjects.size();
        for (int i = 0; i < size; i++)
        {
            ConnectionTarget object = (ConnectionTarget)state.printTimeObjects.get(i);
            if (this.isSectionValid() && this.isObjectVisible(object))
            {
                this.buildObject(object);
            }
        }
    }

    private PageBreak getPageBreak(int index)
    {
        // Breaks are numbered from 1. Index 0 is not expected, and an index past the list gives
        // null.
        if (index == 0)
        {
            CrystalAssert.check(false);
            return null;
        }
        if (index > this.pageBreaks.size())
        {
            return null;
        }
        return (PageBreak)this.pageBreaks.get(index - 1);
    }

    private VariableState.Snapshot createEndSnapshot()
    {
        // Captures only variables shared while printing.
        return this.printState.takeSnapshot(VariableState.Snapshot.WhenUsed.SHARED_WHILE_PRINTING);
    }

    private void restoreSharedState(VariableState.Snapshot snapshot)
    {
        CrystalAssert.check(snapshot != null);
        this.printState.restoreSnapshot(snapshot);
    }

    private boolean isFinished()
    {
        return this.finished;
    }

    private void ensureFinished()
        throws DataEngineException
    {
        if (this.finished)
        {
            return;
        }
        // The target lies beyond any real section, so reaching it is an error, and the failed move
        // must have finished processing.
        if (this.moveToPosition(new DataContext(2147483646, SectionCode.PAGE_END, 0, Integer.MAX_VALUE)))
        {
            CrystalAssert.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(),
                "UnexpectedDataEngineError");
        }
        CrystalAssert.check(this.finished);
    }

    private void captureEnd()
    {
        // The end snapshot is taken once. A replay after finishing keeps the first one.
        if (this.endCursor != null)
        {
            CrystalAssert.check(this.finished);
            return;
        }
        this.endCursor = this.createEndSnapshot();
    }

    private boolean finishProcessing()
        throws DataEngineException
    {
        // With total pages tracked, the first finish completes the tracker. If deferred formulas
        // exist, all cached states and subreport processors are discarded, and the report is
        // replayed to the current position with the completed tracker.
        if (this.printFlag)
        {
            boolean restart = this.deferredFlag && !this.tracker.isComplete();
            this.tracker.markComplete();
            if (restart)
            {
                this.stateCache.removeAfter(RecordPosition.BEGIN);
                this.subreportCache.clear();
                this.resetPosition();
            }
        }
        // Returning false tells the caller that no section follows.
        this.captureEnd();
        this.finished = true;
        return false;
    }

    private VariableState.Snapshot getEndCursor()
    {
        return this.endCursor;
    }

    protected void initSectionFlags(ProcessorState state)
    {
        if (state != null)
        {
            this.printFlag = state.printFlag;
            this.summaryFlag = state.summaryFlag;
            this.deferredFlag = state.deferredFlag;
            return;
        }
        // The loop stops at the first used print-time formula not resolved on the first pass,
        // because every flag is then set.
        if (this.reportDef.usesTotalPageCount())
        {
            this.printFlag = true;
        }
        FormulaContext2 formulas = this.reportDef.getFormulaFields();
        int count = formulas.getCount(false, true);
        for (int i = 0; i < count; i++)
        {
            FormulaFieldDefinition formula = formulas.get(i, false, true);
            if (this.reportDef.isUsed(formula) && formula.isPrintTimeDependent())
            {
                CrystalAssert.check(formula.isWhilePrintingRecords());
                if (formula.isWhilePrintingRecords())
                {
                    this.summaryFlag = true;
                    if (!formula.isResolvedOnFirstPass())
                    {
                        this.deferredFlag = true;
                        return;
                    }
                }
            }
        }
    }

    protected void initPageBreaks(ProcessorState state)
    {
        if (state != null)
        {
            this.pageBreakIndex = state.pageBreakIndex;
            return;
        }
        ReportHolder holder = this.dataSource.getReportHolder();
        // Under suppression the holder picks the level, based on the source's depth plus one for
        // saved data and on -1 otherwise. Without suppression it is the detail level.
        if (this.pagingOptions.applySuppression)
        {
            this.pageBreakIndex = holder.getPageBreakLevel(this.dataSource.isSavedData()
                ? this.dataSource.getReportDataSource().getGroupDepth() + 1 : -1);
        }
        else
        {
            this.pageBreakIndex = this.recordCount + 1;
        }
        // When saving, the level is lowered to the deepest unrestricted section level that holds
        // subreports or print-time objects. Example: a value of 1 with such a section at level 3
        // becomes 3.
        if (this.retainState)
        {
            Collection states = this.sectionStates.values();
            Object placeholder = null;
            for (SectionState sectionState : (Collection<SectionState>)states)
            {
                if (!sectionState.levelRestricted && sectionState.level > this.pageBreakIndex
                    && (sectionState.subreports.size() > 0 || sectionState.printTimeObjects.size() > 0))
                {
                    this.pageBreakIndex = sectionState.level;
                }
            }
        }
    }

    private void initTable(ProcessorState state)
    {
        if (state != null)
        {
            this.tableRows = state.tableRows;
            return;
        }
        CrystalAssert.check(this.tableRows == null);
        this.tableRows = this.dataSource.getReportHolder().getTableRows(this.dataSource);
    }

    private void cacheInitialState()
        throws DataEngineException
    {
        // Caches the state at START before any print state exists, so the first cache entry is the
        // construction state.
        this.setDataPosition(DataContext.START);
        this.cachePrintState(false);
        if (log.isDebugEnabled())
        {
            log.debug(
                "# Caching initial print state: " +
                this.dataPosition.toString());
        }
    }

    private boolean isPageFlushOnly()
    {
        // Paged documents stop at the page footer of a break unless the break leads to the report
        // header, and unpaged ones go on at once.
        if (this.pagedEnabled)
        {
            if (this.currentPageBreak != null && this.currentPageBreak.getAfterPosition().isReportHeader())
            {
                return false;
            }
            return true;
        }
        return false;
    }

    public GridRowIterator createGridIterator(GridObject grid, int row)
        throws DataEngineException
    {
        int level = grid.getGroupLevel();
        // The cursor must be on a section of the grid's own group level, or of the report area for
        // level 0.
        CrystalAssert.check(this.dataPosition.isGroupArea()
            && this.dataPosition.getSectionCode().getGroupLevel() + 1 == level
            || this.dataPosition.isReportArea() && level == 0);
        DataProcessor processor = this;
        // When the source is deeper than the grid's level, a processor narrowed to the truncated
        // group path and moved to the same position builds the iterator.
        if (this.dataSource.getReportDataSource().getGroupDepth() > level)
        {
            GroupPath path = this.dataSource.getReportDataSource().getGroupPath().truncate(level);
            processor = (DataProcessor)this.createProcessor(new DataMode(path));
            processor.moveToPosition(this.getDataPosition());
        }
        return processor.createGridIterator(grid, row, level);
    }

    private GridRowIterator createGridIterator(GridObject grid, int row, int level)
        throws DataEngineException
    {
        // The row is made relative to the source's record offset. Example: row 12 with offset 10
        // gives index 2.
        int index = row - this.dataSource.getRecordOffset();
        Totaller totaller = this.dataSource.getLevelTotaller(level, index);
        int recordNumber = index;
        DataContext position = this.dataPosition;
        // Away from a header, the iterator starts at the group header of that level on the group's
        // first record, and it ends one past the group's last record.
        if (!this.dataPosition.isReportHeader() && !this.dataPosition.isGroupHeader())
        {
            recordNumber = totaller.getFirstRecordIndex(true);
            SectionCode sectionCode = this.createSectionCode(level, true, 0);
            position = new DataContext(new RecordPosition(recordNumber, sectionCode, 0), 1);
        }
        CachedPrintState state = this.stateCache.findState(position);
        int endRecord = recordNumber + totaller.getRecordCount();
        // The grid shares this processor's break list and tracker, and it gets a read-only view of
        // the section states.
        PageBreakSnapshot snapshot = new PageBreakSnapshot();
        snapshot.position = this.getDataPosition().getRecordPosition();
        snapshot.pageBreaks = this.pageBreaks;
        snapshot.tracker = this.tracker;
        ProcessorState processorState = this.createStateRef(grid);
        if (this.subreportBuilder == null)
        {
            this.subreportBuilder = new GridProcessorFactory();
        }
        GridDataProcessor processor = this.subreportBuilder.create(this.dataRequest, null,
            this.cacheEnabled, grid, snapshot, Collections.unmodifiableMap(this.sectionStates),
            processorState, this);
        this.cacheSubreportRef(grid, processor);
        processor.initialize(state, position, this.pageBreakIndex, endRecord);
        return processor;
    }

    private ProcessorState createStateRef(Object key)
    {
        // Returns null the first time a key is seen, so the child processor computes its own
        // settings.
        if (this.subreportCacheMap == null)
        {
            this.subreportCacheMap = new HashMap();
        }
        return (ProcessorState)this.subreportCacheMap.get(key);
    }

    private void cacheSubreportRef(Object key, DataProcessor processor)
    {
        // Only the first processor's settings are stored for a key.
        if (this.subreportCacheMap.get(key) == null)
        {
            ProcessorState state = new ProcessorState(processor);
            this.subreportCacheMap.put(key, state);
        }
    }

    public boolean isDataComplete()
    {
        return this.printState.isDataComplete();
    }

    public void addPageBreaks(RecordFilter range, int count)
        throws DataEngineException
    {
        if (count == 0)
        {
            return;
        }
        // The count is the number of breaks the caller already knows. A break is added only when
        // the list holds no more than that, and a repeated call is ignored. Example: count 3 with
        // 3 breaks adds one, and with 4 breaks it adds nothing.
        CrystalAssert.check(this.pageBreaks.size() >= count);
        if (this.pageBreaks.size() <= count)
        {
            this.addPageBreak(range);
        }
    }

    public void writeTo(DataWriter writer, GroupPath path, int from, int to, int[] indices)
        throws ArchiveException
    {
        this.dataSource.writeGroupData(writer, path, from, to, indices);
    }

    public Totaller getTotaller(GroupPath path)
        throws DataEngineException
    {
        return this.dataSource.getTotaller(path);
    }

    public Totaller getTotallerAt(int level, int index, int count) throws DataEngineException
    {
        return this.dataSource.findTotaller(level, index, count);
    }

    static DataProcessor createForSaving(DataRequest request)
        throws DataEngineException
    {
        PagingOptions options = new PagingOptions();
        // Saving processors cache pages, nest sections and keep state, with default paging
        // options.
        return new DataProcessor(request, true, true, null, null, null, null, true, options);
    }

    void finish() throws DataEngineException
    {
        // Runs the traversal to its end if it has not ended yet.
        this.ensureFinished();
    }

    /**
     * A shared subreport processor paired with the record position it was made at.
     */
    private static class PositionedProcessor
    {
        final DataProcessor processor;

        final RecordPosition position;

        PositionedProcessor(DataProcessor processor, RecordPosition position)
        {
            this.processor = processor;
            this.position = position;
        }
    }

    /**
     * Settings computed once and handed to child processors built for the same key. The
     * section-state map and table rows are shared objects, not copies.
     */
    protected static class ProcessorState
    {
        final Map sectionStates;

        final int recordCount;

        final boolean fastForward;

        final int groupCount;

        final boolean pageFormulaFlag;

        final boolean hasGroupFormulas;

        final boolean printFlag;

        final boolean summaryFlag;

        final boolean deferredFlag;

        final int pageBreakIndex;

        final List tableRows;

        ProcessorState(DataProcessor processor)
        {
            this.sectionStates = processor.sectionStates;
            this.recordCount = processor.recordCount;
            this.fastForward = processor.fastForward;
            this.groupCount = processor.groupCount;
            this.pageFormulaFlag = processor.pageFormulaFlag;
            this.hasGroupFormulas = processor.hasGroupFormulas;
            this.printFlag = processor.printFlag;
            this.summaryFlag = processor.summaryFlag;
            this.deferredFlag = processor.deferredFlag;
            this.pageBreakIndex = processor.pageBreakIndex;
            this.tableRows = processor.tableRows;
        }
    }

    // Page breaks and page tracker of a subreport or grid processor, kept per record position.
    protected static class PageBreakSnapshot
    {
        private RecordPosition position;

        private PageTracker tracker;

        private List pageBreaks;

        public String toString()
        {
            // Lists the before and after record numbers of each break.
            String text = new String("[");
            for (int i = 0; i < this.pageBreaks.size(); i++)
            {
                PageBreak pageBreak = (PageBreak)this.pageBreaks.get(i);
                text = text + ", before=" + pageBreak.getBeforePosition().getRecordNumber()
                    + "-after=" + pageBreak.getAfterPosition().getRecordNumber();
            }
            String list = text + "]";
            return "Pos= " + this.position + ", TPCMgr = " + this.tracker.toString()
                + ", PageBreakList = " + list;
        }
    }

    // Tracks the page sequences at which page numbering restarts, to compute total page counts.
    private static class PageTracker
    {
        private boolean complete = false;

        private int lastKnownPage = 1;

        private ArrayList pages = new ArrayList();

        private int getTotalPages(int sequence)
        {
            // The list holds, in rising order, the sequence of the last page of each numbering
            // run. Example: [4, 9] gives 4 pages up to sequence 4 and 5 pages for sequences 5 to
            // 9. Later sequences get lastKnownPage - 9, plus one while incomplete.
            if (this.pages != null && this.pages.size() != 0)
            {
                if (sequence <= ((Integer)this.pages.get(0)).intValue())
                {
                    return (Integer)this.pages.get(0);
                }
                int high = this.pages.size();
                int low = 0;
                while (high > low)
                {
                    int middle = (high + low) / 2;
                    int start = (Integer)this.pages.get(middle);
                    int next = -1;
                    if (this.pages.size() > middle + 1)
                    {
                        next = (Integer)this.pages.get(middle + 1);
                    }
                    if (sequence > start && next == -1)
                    {
                        return this.lastKnownPage - start + (this.complete ? 0 : 1);
                    }
                    if (sequence > start && sequence <= next)
                    {
                        return next - start;
                    }
                    if (sequence > start)
                    {
                        low = middle;
                        continue;
                    }
                    high = middle;
                }
                return 1;
            }
            // Without resets the total is the last known page, plus one while the report has not
            // finished.
            return this.lastKnownPage + (this.complete ? 0 : 1);
        }

        private void updateLastKnownPage(int sequence)
        {
            // After completion the last known page is frozen.
            if (this.complete)
            {
                return;
            }
            this.lastKnownPage = Math.max(this.lastKnownPage, sequence);
        }

        private void addPageReset(int sequence)
        {
            int size = this.pages.size();
            // Sequences not above the last stored one are ignored, so the list stays strictly
            // increasing across replays.
            if (size > 0 && sequence <= ((Integer)this.pages.get(size - 1)).intValue())
            {
                return;
            }
            this.pages.add(new Integer(sequence));
        }

        private void markComplete()
        {
            this.complete = true;
        }

        public boolean isComplete()
        {
            return this.complete;
        }

        public String toString()
        {
            String text = new String();
            for (int i = 0; i < this.pages.size(); i++)
            {
                text = text + ((Integer)this.pages.get(i)).intValue();
            }
            return "lastKnownPage = " + this.lastKnownPage + ", [" + text + "]";
        }
    }

    /**
     * Settings of one section precomputed for fast checks during traversal; instances are shared
     * with child processors.
     */
    protected static class SectionState
    {
        final Formatting section;

        final List subreports = new ArrayList();

        final boolean hasPageReset;

        final boolean hasNewPageBefore;

        final boolean hasNewPageAfter;

        final boolean hasSuppressBlank;

        final List formulas;

        final PagePolicy pagePolicy;

        final int level;

        final boolean levelRestricted;

        final List printTimeObjects = new ArrayList();

        SectionState(Formatting section, List formulas)
        {
            this(section, formulas, false);
        }

        SectionState(Formatting section, List formulas, boolean collectObjects)
        {
            this.section = section;
            this.formulas = formulas;
            AreaPair areaPair = section.getAreaPair();
            FieldCollection reportDefinition = section.getReportDefinition();
            SectionFormat sectionFormat = section.getSectionFormat();
            SectionFormat areaFormat = section.getArea().getAreaFormat();
            // Each flag is true when either the section or its area sets the option directly or
            // through a formula, so sections that cannot trigger skip the detailed checks.
            this.hasPageReset = sectionFormat.isResetPageNumberAfter() || areaFormat.isResetPageNumberAfter()
                || !FormulaFieldDefinition.isEmpty(sectionFormat.getResetPageNumberFormula())
                || !FormulaFieldDefinition.isEmpty(areaFormat.getResetPageNumberFormula());
            this.hasNewPageBefore = sectionFormat.isNewPageBefore() || areaFormat.isNewPageBefore()
                || !FormulaFieldDefinition.isEmpty(sectionFormat.getNewPageBeforeFormula())
                || !FormulaFieldDefinition.isEmpty(areaFormat.getNewPageBeforeFormula());
            this.hasNewPageAfter = sectionFormat.isNewPageAfter() || areaFormat.isNewPageAfter()
                || !FormulaFieldDefinition.isEmpty(sectionFormat.getNewPageAfterFormula())
                || !FormulaFieldDefinition.isEmpty(areaFormat.getNewPageAfterFormula());
            this.hasSuppressBlank = sectionFormat.isSuppressBlank()
                || !FormulaFieldDefinition.isEmpty(sectionFormat.getSuppressBlankFormula());
            this.pagePolicy = DataProcessor.getPagePolicy(section, sectionFormat, areaFormat);
            // The report level counts as 0 and the details as one level below the last group.
            int areaLevel = areaPair.getLevel();
            if (areaPair.isReportLevel())
            {
                areaLevel = 0;
            }
            if (areaPair.isDetailLevel())
            {
                areaLevel = reportDefinition.getGroupCount() + 1;
            }
            CrystalAssert.check(areaLevel >= 0);
            this.level = areaLevel;
            int subreportCount = section.getSubreportCount();
            for (int i = 0; i < subreportCount; i++)
            {
                Section subreport = section.getSubreport(i);
                // On-demand subreports are left out, because they are built only when asked for.
                if (!subreport.isOnDemand())
                {
                    SubreportRef ref = new SubreportRef(subreport, subreport.sharesVariables());
                    this.subreports.add(ref);
                }
            }
            if (collectObjects)
            {
                int objectCount = section.getObjectCount();
                for (int i = 0; i < objectCount; i++)
                {
                    ConnectionTarget object = section.getObject(i);
                    // Print-time objects are non-static charts, cross-tabs without cached data and
                    // other grids holding data.
                    if (object.isChart() && !((ChartObjectBase)object).isStaticImage())
                    {
                        this.printTimeObjects.add(object);
                    }
                    else if (object.isGrid())
                    {
                        if (object.isCrossTab() && !((CrossTabObject)object).hasCachedData())
                        {
                            this.printTimeObjects.add(object);
                        }
                        else if (object.hasData())
                        {
                            this.printTimeObjects.add(object);
                        }
                    }
                }
            }
            // Sections holding subreports or print-time objects ignore the level restriction when
            // objects are collected.
            if (collectObjects && (this.subreports.size() > 0 || this.printTimeObjects.size() > 0))
            {
                this.levelRestricted = false;
            }
            else
            {
                this.levelRestricted = areaFormat.isLevelRestricted();
            }
        }
    }

    /**
     * A subreport of a section, with whether it shares variables with this report.
     */
    private static class SubreportRef
    {
        final Section subreport;

        final boolean sharesVariables;

        SubreportRef(Section subreport, boolean sharesVariables)
        {
            this.subreport = subreport;
            this.sharesVariables = sharesVariables;
        }
    }
}
