package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.queryengine.DatabaseInfoType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ConvertDateTimeType;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinitionType;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.MapObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SortCriteria;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.saveddata.IReportState;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.StateChange;
import com.jalrolor.reports.saveddata.offsetmanager.DataFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;
import com.jalrolor.reports.saveddata.offsetmanager.FormulaFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.RunningTotalFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.SQLExpressionFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.SectionFormulasItem;
import com.jalrolor.reports.saveddata.offsetmanager.SpecialVarFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;
import com.jalrolor.reports.saveddata.saveddata90.RecordSortInfo;
import com.jalrolor.reports.saveddata.saveddata90.SortFieldInfo;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Stores information on referenced database fields, formula fields, summary fields, groups sort order, cross tabs, etc.
 */
public class ReportState90 implements IReportState
{
    /**
     * Debug log.
     */
    private static final Logger log = Logger.getLogger ("com.jalrolor.reports.saveddata.reportstate90");

    /**
     * Log for loading the state.
     */
    private static final Logger loadLog = Logger.getLogger ("com.dranetor.reports.reportloading.saveddata");

    /**
     * Log for saving the state.
     */
    private static final Logger saveLog = Logger.getLogger ("com.jalrolor.reports.reportsaving.saveddata");

    /**
     * Flag indicating if the record selection formula item is non-null.
     */
    private final static int FLAG_FORMULA_SELECTION = 0x0001;

    /**
     * Flag indicating if the group selection formula item is non-null.
     */
    private final static int FLAG_GROUP_SELECTION = 0x0002;

    /**
     * The report.
     */
    private final IReportDefinition reportDefinition;

    /**
     * The field offset manager.
     */
    private final FieldOffsetManager offsetManager;

    /**
     * The pass range for the report.
     */
    private e passRange = new e();

    /**
     * The maximum LoD for which a look ahead is possible.
     */
    private int lookAheadLevel = 0;

    /**
     * The maximum LoD for which a look ahead is possible. This differs from <code>lookAheadLevel</code> in that it takes
     * placeholders into account.
     */
    private int lookAheadWithPlaceholders = 0;

    /**
     * Flag indicating if evaluation has started.
     */
    private boolean inEvaluation = false;

    /**
     * Object storing the state changes that have been detected, in order to determine what must be done to allow report
     * processing to continue.
     */
    private StateChange stateChange = new StateChange();

    /**
     * Flag that makes the next update of a formula item report a change.
     */
    private boolean pendingPrintTimeChange = false;

    /**
     * The string comparison method last recorded for the report.
     */
    private StringComparisonMethod comparisonMethod = null;

    /**
     * Flag indicating if there is a change to the string comparison method of the report.
     */
    private boolean comparisonMethodChanged = false;

    /**
     * Flag indicating if the report is sorted on a variant field.
     */
    private boolean sortOnVariantField = false;

    /**
     * Flag indicating if the report is grouped on a variant field.
     */
    private boolean groupOnVariantField = false;

    /**
     * Flag indicating if there are summaries that need refreshing.
     */
    private boolean summaryNeedsRefresh = false;

    /**
     * Flag indicating if there are running totals that need refreshing.
     */
    private boolean runningTotalNeedsRefresh = false;

    /**
     * Flag indicating if the records must be resorted because there are variant fields.
     */
    private boolean variantSortNeeded = false;

    /**
     * Flag indicating if a recurring formula is volatile.
     */
    private boolean recurringVolatile = false;

    /**
     * Flag indicating if a constant formula is volatile.
     */
    private boolean constantVolatile = false;

    /**
     * The database and SQL expression fields that the report uses.
     */
    private List usedFields = new ArrayList();

    /**
     * The collection of recurring formula fields that the report uses.
     */
    private List recurringFormulaFields = new ArrayList();

    /**
     * The offset items for special field definitions.
     */
    private List specialFieldOffsets = new ArrayList();

    /**
     * The collection of group infos.
     */
    private List groupInfos = new ArrayList();

    /**
     * The collection of group area pairs.
     */
    private List groupAreaPairs = new ArrayList();

    /**
     * The collection of changed formulas.
     */
    private List changedFormulas = new ArrayList();

    /**
     * The mapping of the collection of field definitions to each field's respective field offset item.
     */
    private Map offsetByField = new HashMap();

    /**
     * The record layout for this report.
     */
    private c recordLayout = null;

    /**
     * The offset item for the record selection formula field definition.
     */
    private FormulaFieldOffsetItem recordSelectionItem = null;

    /**
     * The offset item for the group selection formula field definition.
     */
    private FormulaFieldOffsetItem groupSelectionItem = null;

    /**
     * The collection of unique database field names.
     */
    private List databaseFieldNames = new ArrayList();

    /**
     * The collection of sort fields used for sorting the groups.
     */
    private List groupSortFields = new ArrayList();

    /**
     * The platform information.
     */
    private final PlatformInfo platformInfo = new PlatformInfo();

    /**
     * The mapping of cross tab objects to cross tab group information.
     */
    private HashMap crossTabInfos = new HashMap();

    /**
     * The mapping of analysis objects to value grid information.
     */
    private HashMap valueGridInfos = new HashMap();

    /**
     * The saved information for the record sort fields.
     */
    private RecordSortInfo recordSortInfo = new RecordSortInfo();

    /**
     * The last recorded text of the formula returned by the report definition's qO().
     */
    private String formulaText;

    /**
     * The cached totaller information.
     */
    private TotallerInfo totallerInfo = null;

    /**
     * The list of running total summaries.
     */
    private List runningTotalSummaries = new ArrayList();

    /**
     * The database and SQL expression fields that may be fetched in pass 0.
     */
    private List allFields = new ArrayList();

    /**
     * The fields that may be fetched after pass 0.
     */
    private List otherFields = new ArrayList();

    /**
     * Flag that indicates if two passes are required to process the records.
     */
    private boolean twoPassesNeeded = false;

    /**
     * Flag indicating whether sorting can be done on the server.
     */
    private boolean canSortOnServer = false;

    /**
     * Flag indicating whether the record selection formula could possibly be evaluated on the server.
     */
    private boolean canSelectOnServer = false;

    /**
     * Flag indicating that the server select is disabled and that no check should be done towards the server.
     */
    private boolean serverSelectDisabled = false;

    /**
     * Flag indicating whether sorting cannot be done on the server.
     */
    private boolean sortNotOnServer = false;

    /**
     * Flag to allow reevaluation of whether the record selection formula can be evaluated on the server.
     */
    private boolean pendingServerCheck = false;

    /**
     * The sort criteria collected for the groups and record sorts of the report.
     */
    private List printTimeFields = new ArrayList();

    /**
     * Set of print time formula fields.
     */
    private Set printTimeFormulaSet = new HashSet();

    /**
     * Flag indicating whether the report has a sort on formula.
     */
    private boolean sortsOnFormula = false;

    /**
     * Number of original order groups.
     */
    private int originalOrderGroups = 0;

    /**
     * List with offset items for section formulas.
     */
    private List sectionFormulas = new ArrayList();

    /**
     * The saved value.
     */
    private int savedValue = 0;

    /**
     * Print time fields of field objects that have special field properties.
     */
    private List fieldsWithProperties = new ArrayList();

    /**
     * Cached flag indicating whether the report is dependent on page data.
     */
    private Boolean pageDependencyCache = null;

    /**
     * Development flag that forces a full recompute on the next change check.
     */
    private static boolean forceRecompute = false;

    /**
     * Force formulas to be recomputed.
     */
    private static boolean forceFormulaRecompute = false;

    /**
     * Force groups to be recomputed.
     */
    private static boolean forceGroupRecompute = false;

    /**
     * Force print time formulas to be recomputed.
     */
    private static boolean forcePrintTimeRecompute = false;

    /**
     * Construct for a new report.
     * 
     * @param reportDefintion the report from which to collect information.
     */
    public ReportState90 (IReportDefinition reportDefintion)
    {
        this.reportDefinition = reportDefintion;
        this.offsetManager = new FieldOffsetManager (this.reportDefinition.rm());
        this.comparisonMethod = this.reportDefinition.q1();
        Comparator comparator = this.reportDefinition.ra();
        this.recordSortInfo.a (comparator);
        final FormulaFieldDefinition selectFormula = this.reportDefinition.qO();
        if (selectFormula != null)
        {
            // formulaText stays null without a formula. checkFormulaName treats null and
            // zero-length text alike in that case.
            this.formulaText = selectFormula.lK();
        }
        // Compute pass range.
        this.passRange.if_ = 0;
        // The range runs from 0 to qf() + 1. For example, qf() returning 3 gives if_ 0 and a 4.
        // checkGroups sets the same bounds whenever grouping changes.
        this.passRange.a = this.reportDefinition.qf() + 1;
        this.passRange.do_ = true;
    }

    /**
     * Sets the development flag that forces a full recompute on the next change check.
     * 
     * @param forceRecompute <code>true</code> to enable this feature. <code>false</code> to disable it.
     */
    public static void setForceRecompute (boolean forceRecompute)
    {
        // The force flags are static and never reset by this class, so every instance forces the
        // recompute on each check until the flag is set back to false.
        ReportState90.forceRecompute = forceRecompute;
    }

    /**
     * Sets the development flag that forces the formulas to be recomputed on the next change check.
     * 
     * @param forceFormulaRecompute <code>true</code> to enable this feature. <code>false</code> otherwise.
     */
    public static void setForceFormulaRecompute (boolean forceFormulaRecompute)
    {
        ReportState90.forceFormulaRecompute = forceFormulaRecompute;
    }

    /**
     * Sets the development flag that forces the groups to be recomputed on the next change check.
     * 
     * @param forceGroupRecompute <code>true</code> to enable this feature. <code>false</code> otherwise.
     */
    public static void setForceGroupRecompute (boolean forceGroupRecompute)
    {
        ReportState90.forceGroupRecompute = forceGroupRecompute;
    }

    /**
     * Sets the development flag that forces the print time fields to be recomputed on the next change check.
     * 
     * @param forcePrintTimeRecompute <code>true</code> to enable this feature. <code>false</code> otherwise.
     */
    public static void setForcePrintTimeRecompute (boolean forcePrintTimeRecompute)
    {
        ReportState90.forcePrintTimeRecompute = forcePrintTimeRecompute;
    }

    /**
     * Retrieves the field offset manager.
     * 
     * @return the field offset manager.
     */
    public FieldOffsetManager getOffsetManager()
    {
        return this.offsetManager;
    }

    /**
     * Retrieves the field manager interface from the report definition.
     * 
     * @return the field manager interface from the report definition.
     * @see com.jalrolor.reports.reportdefinition.IFieldManager
     */
    public IFieldManager getFieldManager()
    {
        return this.reportDefinition.rm();
    }

    /**
     * Retrieves the record fields of the offset manager.
     * 
     * @return the record fields of the offset manager.
     */
    public List getRecordFields()
    {
        return this.offsetManager.k();
    }

    /**
     * Retrieves the list of used database and SQL expression field definitions.
     * 
     * @return the list of used database and SQL expression field definitions.
     */
    public List getDatabaseFields()
    {
        // The unmodifiable view follows usedFields, which rebuildRecordLayout clears and refills,
        // so it reflects later rebuilds.
        return Collections.unmodifiableList (this.usedFields);
    }

    /**
     * Retrieves the list of recurring formula fields.
     * 
     * @return the list of recurring formula fields.
     */
    public List getRecurringFormulaFields()
    {
        return Collections.unmodifiableList (this.recurringFormulaFields);
    }

    /**
     * Retrieves the running total summaries in this report.
     * 
     * @return the running total summaries in this report.
     */
    public List getRunningTotalSummaries()
    {
        // Unlike getDatabaseFields, the live list is returned. It is cleared and refilled when
        // running totals are rebuilt.
        return this.runningTotalSummaries;
    }

    /**
     * Checks the report definition and report engine for report state changes and builds a new state change object based on
     * the changed information.
     * 
     * @param evaluating <code>true</code> to specify that evaluation has started. <code>false</code> otherwise.
     * @param lookAheadRefresh flag passed on to the server sort and selection checks; <code>true</code> disables both.
     * @return the state changed due to modifications in the report.
     * @exception com.jalrolor.reports.saveddata.SavedDataException an error has been encountered while processing the
     *            Saved Data.
     * @see com.jalrolor.reports.saveddata.StateChange
     */
    public StateChange checkForChanges (boolean evaluating, boolean lookAheadRefresh) throws SavedDataException
    {
        if (ReportState90.log.isInfoEnabled())
        {
            ReportState90.log.info ("Checking for report state changes.");
        }
        // The page dependency cache is dropped so that dependsOnPageData recomputes against the
        // possibly edited report.
        this.pageDependencyCache = null;
        int groupCount = this.reportDefinition.qf();
        // Every group needs a condition field before any state is touched. A null field aborts
        // with a SavedDataException carrying gap.m2() as its argument, before resetState runs, so
        // the recorded state is left as it was.
        for (int i = 0; i < groupCount; i++)
        {
            AreaPair.GroupAreaPair gap = this.reportDefinition.bF (i);
            CrystalAssert.a (gap != null, "The group area pair is null.");
            if (gap.nh().ps() == null)
            {
                String[] msgArgs = new String[] { gap.m2() };
                throw new SavedDataException (SavedDataResources.getFactory(), "NullGroupConditionField", msgArgs);
            }
        }
        // resetState clears the previous flags. The force flags below are applied after it so they
        // survive the reset.
        this.resetState();
        this.reportDefinition.rm();
        if (ReportState90.forceRecompute)
        {
            this.stateChange.e (true);
        }
        if (ReportState90.forceFormulaRecompute)
        {
            this.stateChange.char__2 (true);
        }
        if (ReportState90.forceGroupRecompute)
        {
            this.stateChange.case__2 (true);
        }
        if (ReportState90.forcePrintTimeRecompute)
        {
            this.stateChange.i (true);
        }
        this.inEvaluation = evaluating;
        this.changedFormulas.clear();
        // Make sure the document actually has a print time.
        final ReportDocument reportDocument = this.reportDefinition.rb();
        // A print time is filled in before the formula checks below, which run against the report
        // document.
        if (reportDocument.getPrintDateTime() == null)
        {
            reportDocument.setPrintDateTime (DateTimeValue.now(), false);
        }
        // Collect the set of print time formulas.
        this.printTimeFormulaSet.clear();
        // printTimeFormulaSet must be rebuilt before any getEvaluationType or isPrintTimeFormula
        // call, because both consult it. Running this later would classify formulas against the
        // previous call's set.
        this.collectPrintTimeFormulas();
        // Check database fields
        this.checkFieldChanges();
        // Look for a change in the comparison method
        if (this.isComparisonMethodChanged())
        {
            // The flag is set here, before evaluateFormulas, checkSortChanges, checkSummaries,
            // checkGroups, checkSortFields and checkValueGrids. Each of those reads
            // comparisonMethodChanged to force a recompute of variant or volatile items, so this
            // step cannot move later.
            this.comparisonMethodChanged = true;
            // The new method is recorded at once, so a repeated call without an edit sees no
            // change. The flag itself stays set until near the end of this method.
            this.comparisonMethod = this.reportDefinition.q1();
        }
        // Check formulas
        this.evaluateFormulas();
        // Check group sort fields
        this.checkSortChanges();
        // Check summaries
        boolean summaryChanged = this.checkSummaries();
        // Update the group selection item
        this.updateGroupSelection();
        // Check database field names
        this.checkDatabaseFieldNames();
        // Check groups
        this.checkGroups();
        // Check cross tabs
        this.checkCrossTabs();
        // Check sort fields.
        this.checkSortFields();
        // Check value grids; this must be done after checking the sort fields.
        this.checkValueGrids();
        // Drop recurring formula items whose group formula is no longer in the field manager.
        if (this.stateChange.int_())
        {
            final IFieldManager fldManager = this.reportDefinition.rm();
            // Removal goes through the iterator so the offset manager's collection can be changed
            // while it is walked. Items whose definition is not lM() are kept whatever the field
            // manager holds.
            Iterator i = this.offsetManager.char_().iterator();
            while (i.hasNext())
            {
                FormulaFieldOffsetItem result = (FormulaFieldOffsetItem) i.next();
                CrystalAssert.a (result != null, "The formula field offset item is null.");
                final FormulaFieldDefinition formulaDefinition = (FormulaFieldDefinition) result.a();
                if (!formulaDefinition.lM())
                {
                    continue;
                }
                boolean refresh = false;
                int fieldCount = fldManager.a (false, false);
                for (int count = 0; count < fieldCount; ++count)
                {
                    FormulaFieldDefinition fieldDefinition = fldManager.a (count, false, false);
                    CrystalAssert.a (fieldDefinition != null, "The formula field definition is null.");
                    // Matching uses equals against every formula from a(count, false, false), so
                    // the cost is items times formulas.
                    if (fieldDefinition.equals (formulaDefinition))
                    {
                        refresh = true;
                        break;
                    }
                }
                if (!refresh)
                {
                    i.remove();
                }
            }
        }
        // Reset the flags of the summaries if required.
        this.resetSummaryFlags (this.stateChange);
        // Check the record layout
        this.updateLayoutIfNeeded (lookAheadRefresh);
        // Rebuild the layout if the special fields do not match.
        boolean layoutChanged = false;
        // The layout is rebuilt when there are no special field items yet, when g() is set, or
        // when char_() of the field manager differs from the number of do__2() items. A new state
        // with 0 items therefore always rebuilds.
        int saveDataFieldCount = this.reportDefinition.rm().char_();
        int fieldCount = this.offsetManager.do__2().size();
        if (fieldCount == 0 || this.stateChange.g() || saveDataFieldCount != fieldCount)
        {
            // layoutChanged is also part of the condition further down that runs
            // rebuildRecordLayout after the running totals are checked.
            layoutChanged = true;
            this.rebuildLayout();
        }
        // Clear the database fields new flag
        this.clearNewFlag();
        // Check the formula name
        this.checkFormulaName();
        // Refresh the analysis objects if required
        this.refreshAnalysisObjects();
        // Check the running total fields.
        this.checkRunningTotals();
        // Has the information on the record layout changed?
        if (this.stateChange.try_() || this.stateChange.m() || this.stateChange.void_() || this.stateChange.q() || this.stateChange.g() || summaryChanged || this.stateChange.a() || layoutChanged)
        {
            // Save the information on the record layout
            this.rebuildRecordLayout();
        }
        // Get record sort info with populated offsets
        this.recordSortInfo = this.buildRecordSortInfo (true);
        // Determine if the report sorts on formulas
        this.sortsOnFormula = false;
        // recordSortInfo was rebuilt just above with offsets. buildRecordSortInfo(true) reads
        // offsetByField, which rebuildRecordLayout fills, so it must follow the layout steps.
        for (int i = 0; i < this.recordSortInfo.do_(); i++)
        {
            if (this.recordSortInfo.a (i).do_() == FieldDefinitionType.do_)
            {
                this.sortsOnFormula = true;
                break;
            }
        }
        this.offsetManager.for__5();
        // Check whether the report has two passes.
        this.twoPassesNeeded = this.needsTwoPasses();
        // Compute a possible look ahead level.
        this.lookAheadLevel = this.computeLookAhead (false);
        // Both levels read groupSelectionItem, which updateGroupSelection refreshed earlier in
        // this method. Integer.MAX_VALUE means nothing limited the level.
        this.lookAheadWithPlaceholders = this.computeLookAhead (true);
        // changedFormulas is emptied again so that calls made between checks, such as
        // isRecordSelectionChanged through updateFormulaItem and dependsOnAny, compare against an
        // empty list.
        this.changedFormulas.clear();
        // Reset the string comparison change flag.
        this.comparisonMethodChanged = false;
        // collectSpecialFields relies on getEvaluationType and so on the printTimeFormulaSet
        // rebuilt at the start of this method.
        this.collectSpecialFields (this.reportDefinition);
        if (ReportState90.log.isInfoEnabled())
        {
            // Database stuff
            if (this.stateChange.if_())
            {
                ReportState90.log.info ("Database fields changed");
            }
            if (this.stateChange.g())
            {
                ReportState90.log.info ("Constant DB fields changed");
            }
            // Summary stuff
            if (this.stateChange.q())
            {
                ReportState90.log.info ("Summary fields changed");
            }
            // Running total fields
            if (this.stateChange.d())
            {
                ReportState90.log.info ("Running total fields changed");
            }
            // Selection stuff
            if (this.stateChange.new_())
            {
                ReportState90.log.info ("Record Selection changed");
            }
            if (this.stateChange.long_())
            {
                ReportState90.log.info ("Group Selection changed");
            }
            if (this.stateChange.a())
            {
                ReportState90.log.info ("Grouping changed");
            }
            if (this.stateChange.else_())
            {
                ReportState90.log.info ("Grouping requires refilter");
            }
            if (this.stateChange.int_())
            {
                ReportState90.log.info ("Grouping requires refresh");
            }
            if (this.stateChange.k())
            {
                ReportState90.log.info ("CrossTabGrouping changed");
            }
            // Formula field stuff
            if (this.stateChange.try_())
            {
                ReportState90.log.info ("Constant Formula fields changed");
            }
            if (this.stateChange.m())
            {
                ReportState90.log.info ("Recurring Formula fields changed");
            }
            if (this.stateChange.void_())
            {
                ReportState90.log.info ("Print Time Formula fields changed");
            }
            if (this.stateChange.j())
            {
                ReportState90.log.info ("Print Time Formula order changed");
            }
            // Linking stuff
            if (this.stateChange.c())
            {
                ReportState90.log.info ("Linking changed");
            }
            // Sorting stuff
            if (this.stateChange.o())
            {
                ReportState90.log.info ("Sorting changed");
            }
            if (this.stateChange.h())
            {
                ReportState90.log.info ("GroupSorting changed");
            }
            if (this.stateChange.case_())
            {
                ReportState90.log.info ("TopN changed");
            }
            // View stuff
            if (this.stateChange.do_())
            {
                ReportState90.log.info ("View Time Record Selection changed");
            }
            if (this.stateChange.f())
            {
                ReportState90.log.info ("Group Name Formula changed");
            }
            // Viewer stuff
            if (this.stateChange.goto_())
            {
                ReportState90.log.info ("First Pass Analysis Object changed");
            }
            if (this.twoPassesNeeded)
            {
                ReportState90.log.info ("Two passes needed");
            }
            if (this.lookAheadLevel < Integer.MAX_VALUE)
            {
                ReportState90.log.debug ("Look ahead level: " + this.lookAheadLevel);
            }
            if (this.lookAheadWithPlaceholders < Integer.MAX_VALUE)
            {
                ReportState90.log.debug ("Look ahead level with placeholders: " + this.lookAheadWithPlaceholders);
            }
            ReportState90.log.info ("Finished checking for report state changes.");
        }
        // create a snapshot and return this state change.
        return this.snapshotStateChange();
    }

    /**
     * Returns a copy of the current state change object.
     */
    private StateChange snapshotStateChange()
    {
        // The caller gets a separate StateChange object, distinct from the field that the next
        // call resets with l().
        return new StateChange (stateChange);
    }

    /**
     * Reset the platform information.
     */
    public void resetPlatformInfo()
    {
        this.platformInfo.a();
    }

    /**
     * Writes the information on the report to an output stream.
     * 
     * @param oa the object archive to write the report information to.
     * @exception com.jalrolor.reports.common.SaveLoadException an error has been encountered while saving the
     *            report.
     */
    public void saveState (ITslvOutputRecordArchive oa) throws SaveLoadException
    {
        IFieldManager fieldManager = this.reportDefinition.rm();
        // The record ids, numbers and element order written here must match loadState field for
        // field. loadState reads the same sequence, so adding, dropping or reordering a value on
        // one side only misaligns every later read.
        oa.startRecord (5, 1794, 2);
        {
            this.offsetManager.a (oa, this.reportDefinition.rm(), this.originalOrderGroups);
            // flags indicating if the record/group selection items are non-null
            int flags = 0;
            boolean hasRecordSelection = this.recordSelectionItem != null;
            boolean hasGroupSelection = this.groupSelectionItem != null;
            if (hasRecordSelection)
            {
                // Bit 0x0001 marks a record selection item and bit 0x0002 a group selection item;
                // with both present the value is 3. loadState decodes the same bits to know
                // whether the items appear further on in the stream.
                flags |= ReportState90.FLAG_FORMULA_SELECTION;
            }
            if (hasGroupSelection)
            {
                flags |= ReportState90.FLAG_GROUP_SELECTION;
            }
            oa.do_ (flags);
            // This string is read by the ia.loadString() call in loadState and discarded, so only its
            // presence keeps the stream aligned.
            oa.storeString ("");
            this.offsetManager.a (oa);
            // size of value grid information array
            oa.storeUInt16 (this.valueGridInfos.size());
            oa.storeBoolean (this.canSortOnServer);
            oa.storeBoolean (this.canSelectOnServer);
            oa.storeString (this.reportDefinition.qt().lK());
            oa.storeInt32 (this.savedValue);
            oa.endRecord();
            this.offsetManager.for__3 (oa, fieldManager);
            // array of group infos
            oa.startRecord (25, 1793, 1);
            // Each array is framed by an opening record, a count, the elements and a closing
            // record. The count must equal the number of elements written, because the load loops
            // trust it.
            int count = this.groupInfos.size();
            oa.storeUInt16 (count);
            oa.endRecord();
            for (int i = 0; i < count; ++i)
            {
                ((GroupInfoItem) this.groupInfos.get (i)).a (oa, this.reportDefinition);
            }
            oa.startRecord (26, 1793, 0);
            oa.endRecord();
            // array of cross tab group infos
            oa.startRecord (30, 1793, 1);
            oa.storeUInt16 (this.crossTabInfos.size());
            oa.endRecord();
            // crossTabInfos is a HashMap, so elements are written in hash order. loadState re-keys
            // them by int_(), so the order does not matter.
            Iterator crossTabIt = this.crossTabInfos.values().iterator();
            while (crossTabIt.hasNext())
            {
                ((f) crossTabIt.next()).a (oa, this.reportDefinition);
            }
            oa.startRecord (31, 1793, 0);
            oa.endRecord();
            // Selection items are written only when the matching flag bit was set above; otherwise
            // the stream would hold an element that loadState does not read.
            if (hasRecordSelection)
            {
                FieldOffsetManager.a (this.recordSelectionItem, oa, fieldManager);
            }
            if (hasGroupSelection)
            {
                FieldOffsetManager.a (this.groupSelectionItem, oa, fieldManager);
            }
            // database field names
            oa.startRecord (34, 1793, 1);
            count = this.databaseFieldNames.size();
            oa.storeUInt16 (count);
            oa.endRecord();
            for (int i = 0; i < count; ++i)
            {
                oa.startRecord (35, 1793, 1);
                oa.storeString ((String) this.databaseFieldNames.get (i));
                oa.endRecord();
            }
            oa.startRecord (36, 1793, 0);
            oa.endRecord();
            // record sort info
            oa.startRecord (37, 1793, 1);
            count = this.recordSortInfo.do_();
            oa.storeUInt16 (count);
            oa.endRecord();
            for (int i = 0; i < count; i++)
            {
                this.recordSortInfo.a (i).a (oa, fieldManager);
            }
            oa.startRecord (39, 1793, 0);
            oa.endRecord();
            // group sort fields
            oa.startRecord (40, 1793, 1);
            count = this.groupSortFields.size();
            oa.storeUInt16 (count);
            oa.endRecord();
            for (int i = 0; i < count; ++i)
            {
                ((SortField) this.groupSortFields.get (i)).a (oa, this.reportDefinition);
            }
            oa.startRecord (42, 1793, 0);
            oa.endRecord();
            // platform information
            this.platformInfo.a (oa);
            // value grid information, one element per analysis object
            Iterator valueGridIt = this.valueGridInfos.values().iterator();
            while (valueGridIt.hasNext())
            {
                g vgInfo = (g) valueGridIt.next();
                vgInfo.a (oa, this.reportDefinition);
            }
            oa.startRecord (10, 1793, 0);
            oa.endRecord();
        }
        // Logged after writing, so the log shows what was actually saved.
        this.logState (ReportState90.saveLog);
    }

    /**
     * Loads the information on the report from an input stream.
     * 
     * @param ia the object archive to read the report information from.
     * @exception com.jalrolor.reports.common.SaveLoadException an error has been encountered while loading the
     *            report information.
     */
    public void loadState (ITslvInputRecordArchive ia) throws SaveLoadException
    {
        int i;
        int valueGridInfoCount = 0;
        IFieldManager fieldManager = this.reportDefinition.rm();
        // The comparison method comes from the report rather than the stream, so the first
        // checkForChanges after loading does not see a comparison change.
        this.comparisonMethod = this.reportDefinition.q1();
        RecordInfo record50 = ia.startRecord (5, 1794, 2);
        {
            this.originalOrderGroups = this.offsetManager.a (ia, record50.size);
            int flags = ia.void_();
            boolean hasRecordSelection = (flags & ReportState90.FLAG_FORMULA_SELECTION) != 0;
            boolean hasGroupSelection = (flags & ReportState90.FLAG_GROUP_SELECTION) != 0;
            // Matches the string written right after the flags in saveState. It is read and
            // discarded.
            ia.loadString();
            // Each of these reads is guarded by ia.g() > 0, so a record that ends early keeps the
            // defaults: canSortOnServer and canSelectOnServer false, savedValue 0 and no value
            // grid infos. Values read under the unassigned guards are discarded.
            if (ia.g() > 0)
            {
                ia.loadUInt16();
            }
            if (ia.g() > 0)
            {
                valueGridInfoCount = ia.loadUInt16();
            }
            if (ia.g() > 0)
            {
                this.canSortOnServer = ia.loadBoolean();
                this.canSelectOnServer = ia.loadBoolean();
            }
            if (ia.g() > 0)
            {
                ia.loadString();
            }
            if (ia.g() > 0)
            {
                this.savedValue = ia.loadInt32();
            }
            if (ia.g() > 0)
            {
                ia.loadUInt16();
            }
            ia.endRecord();
            this.offsetManager.int__4 (ia, fieldManager);
            // array of group informations
            ia.startRecord (25, 1793, 2);
            int count = ia.loadUInt16();
            ia.endRecord();
            for (i = 0; i < count; ++i)
            {
                GroupInfoItem gi = GroupInfoItem.a (ia, this.reportDefinition);
                this.groupInfos.add (gi);
            }
            ia.startRecord (26, 1793, 2);
            ia.endRecord();
            // array of cross tab group infos
            ia.startRecord (30, 1793, 2);
            count = ia.loadUInt16();
            ia.endRecord();
            for (i = 0; i < count; i++)
            {
                final f ci = f.a (ia, this.reportDefinition);
                this.crossTabInfos.put (ci.int_(), ci);
            }
            ia.startRecord (31, 1793, 2);
            ia.endRecord();
            // When a flag bit is clear, an item is still created from the current formula. After
            // loading, recordSelectionItem and groupSelectionItem are therefore never null, unlike
            // a new instance where both start null.
            if (hasRecordSelection)
            {
                this.recordSelectionItem = FieldOffsetManager.a (
                    this.reportDefinition.qP(),
                    ia,
                    fieldManager);
            }
            else
            {
                this.recordSelectionItem = new FormulaFieldOffsetItem();
                this.recordSelectionItem.a (this.reportDefinition.qP());
            }
            if (hasGroupSelection)
            {
                this.groupSelectionItem = FieldOffsetManager.a (
                    this.reportDefinition.q0(),
                    ia,
                    fieldManager);
                this.groupSelectionItem.c();
            }
            else
            {
                this.groupSelectionItem = new FormulaFieldOffsetItem (this.reportDefinition.q0());
            }
            // database field names
            ia.startRecord (34, 1793, 2);
            int nameCount = ia.loadUInt16();
            ia.endRecord();
            for (i = 0; i < nameCount; i++)
            {
                ia.startRecord (35, 1793, 2);
                String name = ia.loadString();
                this.databaseFieldNames.add (name);
                ia.endRecord();
            }
            ia.startRecord (36, 1793, 2);
            ia.endRecord();
            // record sort info
            ia.startRecord (37, 1793, 2);
            count = ia.loadUInt16();
            ia.endRecord();
            for (i = 0; i < count; i++)
            {
                SortFieldInfo sfi = new SortFieldInfo();
                sfi.a (ia, fieldManager);
                this.recordSortInfo.a (sfi);
            }
            ia.startRecord (39, 1793, 2);
            ia.endRecord();
            // group sort fields
            ia.startRecord (40, 1793, 2);
            int groupSortCount = ia.loadUInt16();
            // The lists and maps filled below are appended to, not replaced. Loading into an
            // instance that already holds state adds to groupInfos, crossTabInfos,
            // databaseFieldNames and recordSortInfo.
            CrystalAssert.a (this.groupSortFields.size() == 0, "The number of group sort fields is != 0.");
            ia.endRecord();
            for (i = 0; i < groupSortCount; i++)
            {
                SortField sf = SortField.a (ia, this.reportDefinition);
                this.groupSortFields.add (sf);
            }
            ia.startRecord (42, 1793, 2);
            ia.endRecord();
            // platform information
            this.platformInfo.a (ia);
            // value grid information, one element per analysis object
            for (i = 0; i < valueGridInfoCount; i++)
            {
                g vgInfo = g.a (ia, this.reportDefinition);
                // Entries are keyed by the AnalysisObject returned by a(), the same key
                // checkValueGrids uses to look them up.
                this.valueGridInfos.put (vgInfo.a(), vgInfo);
            }
            ia.startRecord (10, 1793, 2);
            ia.endRecord();
        }
        // The layout and the print time set are rebuilt from the loaded offset items. Both must
        // follow the reads because they walk the offset manager contents.
        this.rebuildRecordLayout();
        this.collectPrintTimeFieldSet();
        // Compute group area pair set.
        final int qf = this.reportDefinition.qf();
        // Only pairs for which nh().pm() holds are recorded, the same filter checkGroups applies
        // when grouping changes.
        for (int k = 0; k < qf; k++)
        {
            AreaPair.GroupAreaPair gap = this.reportDefinition.bF (k);
            if (gap.nh().pm())
            {
                this.groupAreaPairs.add (gap);
            }
        }
        this.logState (ReportState90.loadLog);
    }

    /**
     * Logs the state of this report.
     * 
     * @param log the log that the report state is logged to. May be one of <code>loadLog</code> or <code>saveLog</code>.
     */
    private void logState (Logger log)
    {
        if (log.isInfoEnabled())
        {
            log.info ("ReportState90, NOriginalOrderGroups: " + this.originalOrderGroups + ", CanSortOnServer: " + this.canSortOnServer + ", CanSelectRecordsOnServer: " + this.canSelectOnServer);
            // database fields
            log.info ("NDatabaseFields: " + this.offsetManager.d().size());
            logFields (log, this.offsetManager.d());
            // recurring formula
            log.info ("NRecurringFormulas: " + this.offsetManager.char_().size());
            logFields (log, this.offsetManager.char_());
            // constant formula
            log.info ("NConstFields: " + this.offsetManager.int_().size());
            logFields (log, this.offsetManager.int_());
            // print time formula
            log.info ("NPrintTimeFields: " + this.offsetManager.c().size());
            logFields (log, this.offsetManager.c());
            // SQL expression
            log.info ("NSQLExpressionFields: " + this.offsetManager.if_().size());
            logFields (log, this.offsetManager.if_());
            // Special field
            log.info ("NSpecialVarFields: " + this.offsetManager.do__2().size());
            logFields (log, this.offsetManager.do__2());
            // CustomFunction field
            log.info ("NCustomFunctions: " + this.offsetManager.int_().size());
            logFields (log, this.offsetManager.int_());
            // summary field
            log.info ("NSummaryFields: " + this.offsetManager.j().size());
            logFields (log, this.offsetManager.j());
            // running total field
            log.info ("NRunningTotals: " + this.offsetManager.goto_().size());
            logFields (log, this.offsetManager.goto_());
        }
    }

    /**
     * Logs the fields and the field offset items.
     * 
     * @param log the log that the report state is logged to. May be one of <code>loadLog</code> or <code>saveLog</code>.
     * @param items the collection of field offset items.
     */
    private static void logFields (Logger log, Collection items)
    {
        FieldOffsetItem item;
        Iterator i = items.iterator();
        while (i.hasNext())
        {
            item = (FieldOffsetItem) i.next();
            log.info ("Field: " + item.a().getFormulaForm() + ", Offset: " + item.new_());
        }
    }

    /**
     * Retrieves the print time formulas for the specified section.
     * 
     * @param currentSection the section to retrieve the formulas for.
     * @return a collection of print time formulas which is related to the current section.
     */
    public List getSectionFormulas (Section currentSection)
    {
        SectionFormulasItem currentSectionFormulasItem = null;
        FormulaFieldOffsetItem sectionFormulaOffset;
        FormulaFieldDefinition formula;
        List sectionFormulaList = new ArrayList();
        // Find the SectionFormulasItem corresponding to the currentSection.
        for (int i = 0; i < this.sectionFormulas.size(); i++)
        {
            final SectionFormulasItem sectionFormulasItem = (SectionFormulasItem) this.sectionFormulas.get (i);
            if (sectionFormulasItem.if_().equals (currentSection))
            {
                currentSectionFormulasItem = sectionFormulasItem;
                break;
            }
        }
        // Sections are matched with equals against those recorded by buildSectionFormulas, so a
        // section added since the last check is not found.
        CrystalAssert.a (currentSectionFormulasItem != null, "The section formulas item is null.");
        List formulaOffsets = currentSectionFormulasItem.a();
        for (int i = 0; i < formulaOffsets.size(); i++)
        {
            sectionFormulaOffset = (FormulaFieldOffsetItem) formulaOffsets.get (i);
            formula = (FormulaFieldDefinition) sectionFormulaOffset.a();
            CrystalAssert.a (this.isPrintTimeFormula (formula), "The formula field is NOT treated as print time.");
            CrystalAssert.a (!sectionFormulaOffset.d(), "The formula field offset item is evaluated on demand.");
            // A new list of definitions is returned; changing it does not touch the recorded
            // items.
            sectionFormulaList.add (formula);
        }
        return sectionFormulaList;
    }

    /**
     * Determines if the record selection formula has changed.
     * 
     * @return <code>true</code> if the record selection formula has changed. <code>false</code> otherwise.
     */
    public boolean isRecordSelectionChanged()
    {
        // The flag is the same after the call as before it.
        boolean wasInEvaluation = this.inEvaluation;
        this.inEvaluation = false;
        FormulaFieldDefinition formula = this.reportDefinition.qP();
        List recordSel = new ArrayList();
        // The one-element list lets updateFormulaItem replace the item with a new one or null.
        recordSel.add (this.recordSelectionItem);
        boolean changed = this.updateFormulaItem (formula, recordSel);
        this.recordSelectionItem = (FormulaFieldOffsetItem) recordSel.get (0);
        // Restore evaluation state
        this.inEvaluation = wasInEvaluation;
        return changed;
    }

    /**
     * Determines if the report can sort on the server.
     * 
     * @return whether sorting can be done on the server.
     */
    public boolean canSortOnServer()
    {
        return this.canSortOnServer;
    }

    /**
     * Determines if the report must be sorted on a formula.
     * 
     * @return <code>true</code> if the report has a sort on a formula. <code>false</code> otherwise.
     */
    public boolean hasSortOnFormula()
    {
        return this.sortsOnFormula;
    }

    /**
     * Determines if the report needs more than one pass for processing.
     * 
     * @return <code>true</code> if the report has two passes. <code>false</code> otherwise.
     */
    public boolean hasTwoPasses()
    {
        return this.twoPassesNeeded;
    }

    /**
     * Determines if the report can filter records on the server.
     * 
     * @param isVisualReport whether or not the current report is a visual report.
     * @return <code>true</code> if the record selection formula can be evaluated at the server. <code>false</code> otherwise.
     */
    public boolean canSelectRecordsOnServer (boolean isVisualReport)
    {
        // Visual reports return false without running or clearing a pending server check.
        if (isVisualReport)
        {
            return false;
        }
        // check if we need to reevaluate whether we can do select on the server
        if (this.pendingServerCheck)
        {
            resetFieldLists();
            this.computeCanSelectOnServer (isVisualReport);
            this.pendingServerCheck = false;
        }
        return this.canSelectOnServer;
    }

    /**
     * @return <code>true</code> always.
     */
    private boolean alwaysTrue()
    {
        return true;
    }

    /**
     * Rebuilds the lists of fetched fields and the sort criteria.
     */
    public void resetFieldLists()
    {
        // This needs a non-null q7(). collectSortCriteria sets sortNotOnServer, which
        // computeCanSortOnServer reads afterwards.
        CrystalAssert.a (this.reportDefinition.q7() != null, "The data interface is null.");
        // Get all of the database and SQL expression fields used in the report.
        this.collectUsedFields (this.allFields);
        // Clear the other fields.
        this.clearList (this.otherFields);
        // Collect all of the sort criteria.
        this.collectSortCriteria (this.printTimeFields);
    }

    /**
     * Determines if a formula field is fetched at print time.
     * 
     * @param formula the formula field.
     * @return <code>true</code> if the formula is to be fetched at print time. <code>false</code> otherwise.
     */
    public boolean isPrintTimeFormula (FormulaFieldDefinition formula)
    {
        CrystalAssert.a (formula != null, "The formula field definition is null.");
        // iQ() formulas are always print time. Formulas that are neither a cached type nor lj()
        // never are. All others depend on printTimeFormulaSet, so their result can change between
        // checks.
        if (formula.iQ())
        {
            return true;
        }
        else if (!ReportState90.isCachedFormulaType (formula) && !formula.lj())
        {
            return false;
        }
        return this.printTimeFormulaSet.contains (formula);
    }

    /**
     * Returns the evaluation type of a specified field.
     * 
     * @param field the field to find the evaluation type.
     * @return the evaluation type of the field; recurring formulas treated as print time return EvaluationType.int_.
     * @see com.jalrolor.reports.common.EvaluationType
     */
    public EvaluationType getEvaluationType (FieldDefinition field)
    {
        CrystalAssert.a (field != null, "The formula field definition is null.");
        // Only type do_ is remapped to int_, and only while the formula is in printTimeFormulaSet.
        EvaluationType evalType = field.i7();
        if (field instanceof FormulaFieldDefinition && evalType == EvaluationType.do_ && this.isPrintTimeFormula ((FormulaFieldDefinition) field))
        {
            evalType = EvaluationType.int_;
        }
        return evalType;
    }

    /**
     * Retrieves the look ahead level of the report.
     * 
     * @param placeholdersOK flag indicating whether the look ahead level should account for placeholders.
     * @return the look ahead level.
     */
    public int getLookAhead (boolean placeholdersOK)
    {
        return (placeholdersOK) ? this.lookAheadWithPlaceholders : this.lookAheadLevel;
    }

    /**
     * Determines if the string comparison method has changed.
     * 
     * @return <code>true</code> if the string comparison method of the report differs from the recorded one. <code>false</code>
     *         otherwise.
     */
    public boolean isComparisonMethodChanged()
    {
        return this.comparisonMethod != this.reportDefinition.q1();
    }

    /**
     * Retrieves the database and SQL expression fields that may be fetched during pass 0.
     */
    private void collectUsedFields (List fields)
    {
        // The list is cleared first, so each call replaces its contents.
        fields.clear();
        // Add all of the database fields; use the offset manager if it knows more of them than the field manager.
        boolean done = false;
        IFieldManager fieldManager = this.reportDefinition.rm();
        // When the offset manager holds more database items than for__2() reports, the fields come
        // from the items; otherwise from the field manager.
        if (this.offsetManager.d().size() > fieldManager.for__2())
        {
            done = true;
            for (FieldOffsetItem itemDf : (Collection<FieldOffsetItem>) this.offsetManager.d())
            {
                fields.add (itemDf.a());
            }
        }
        if (!done)
        {
            int fieldCount = fieldManager.for__2();
            for (int i = 0; i < fieldCount; ++i)
            {
                fields.add (fieldManager.a (i));
            }
        }
        // Add all of the SQL expression fields
        done = false;
        int offsetItemCount = this.offsetManager.if_().size();
        final int sqlExpressionCount = fieldManager.do__3();
        if (offsetItemCount > sqlExpressionCount)
        {
            done = true;
            Iterator it = this.offsetManager.if_().iterator();
            while (it.hasNext())
            {
                for (int i = 0; i < offsetItemCount; ++i)
                {
                    FieldDefinition sqlExpression = ((SQLExpressionFieldOffsetItem) it.next()).a();
                    CrystalAssert.a (sqlExpression != null, "The formula field definition is null.");
                    fields.add (sqlExpression);
                }
            }
        }
        if (!done)
        {
            for (int i = 0; i < sqlExpressionCount; ++i)
            {
                fields.add (fieldManager.int__3 (i));
            }
        }
    }

    /**
     * Retrieves the fields that may be fetched after pass 0.
     * 
     * @return the list of other fields.
     */
    public List getOtherFields()
    {
        return this.otherFields;
    }

    /**
     * Clears the specified list.
     */
    private void clearList (List list)
    {
        list.clear();
    }

    /**
     * Retrieves the sort criteria collected for the report.
     */
    public List getPrintTimeFields()
    {
        return this.printTimeFields;
    }

    /**
     * Collects the sort criteria of the groups and record sorts and determines whether sorting can be done on the server.
     */
    private void collectSortCriteria (List criteria)
    {
        // criteria and sortNotOnServer are reset first. When qc() is false nothing is collected,
        // and the server sort is ruled out.
        criteria.clear();
        this.sortNotOnServer = false;
        if (!this.reportDefinition.qc())
        {
            this.sortNotOnServer = true;
        }
        else
        {
            // Add the criteria for the groups.
            this.sortNotOnServer = this.collectGroupSortCriteria (criteria);
            // Record sorts are added only when the group criteria left the server sort possible.
            // Otherwise the list holds just the group criteria gathered so far.
            if (!this.sortNotOnServer)
            {
                int sortCount = this.reportDefinition.qu();
                for (int sortNumber = 0; sortNumber < sortCount; ++sortNumber)
                {
                    SortField criterion = this.reportDefinition.by (sortNumber);
                    FieldDefinition field = criterion.hP();
                    // A sort on a formula field cannot be done on the server.
                    if (field instanceof FormulaFieldDefinition)
                    {
                        // Returning here leaves this sort and every later one out of the criteria
                        // list.
                        this.sortNotOnServer = true;
                        return;
                    }
                    else if (field.jb() == ValueType.f && sortNumber != (sortCount - 1) && this.reportDefinition.rg() == ConvertDateTimeType.new_)
                    {
                        // A date sort that is not the last sort, combined with this date-time conversion,
                        // cannot be sorted on the server; the criterion is still added below.
                        this.sortNotOnServer = true;
                    }
                    // If the criterion has already been included stop here.
                    int criterionCount = criteria.size();
                    for (int i = 0; i < criterionCount; ++i)
                    {
                        SortCriteria otherCriterion = (SortCriteria) criteria.get (i);
                        CrystalAssert.a (otherCriterion != null, "The sort criteria is null.");
                        // A repeated field ends the scan. It is accepted only as the last sort.
                        // For example, sorts A, B, A keep the server sort, while A, A, B rule it
                        // out at index 1.
                        if (!field.equals (otherCriterion.if_()))
                        {
                            continue;
                        }
                        if (sortNumber != (sortCount - 1))
                        {
                            this.sortNotOnServer = true;
                        }
                        return;
                    }
                    // Create the criterion and add it to the array.
                    boolean descending = (criterion.hQ() == SortDirection.case_);
                    criteria.add (new SortCriteria (field, descending));
                    // Once the server sort is ruled out, the criterion just added is the last one
                    // collected.
                    if (this.sortNotOnServer)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Collects the sort criteria used in the groups.
     * 
     * @return <code>true</code> if sorting cannot be done on the server. <code>false</code> otherwise.
     */
    private boolean collectGroupSortCriteria (List criteria)
    {
        boolean sortNotOnServer = false;
        // Group numbers run from passRange.if_ through passRange.a inclusive, and pairs for which
        // mC() is false are skipped. For example, with qf() returning 2, numbers 0 to 3 are
        // visited.
        for (int groupNumber = this.passRange.if_; groupNumber <= this.passRange.a; ++groupNumber)
        {
            AreaPair areaPair = this.reportDefinition.bB (groupNumber);
            if (!areaPair.mC())
            {
                continue;
            }
            CrystalAssert.a (areaPair instanceof AreaPair.GroupAreaPair, "The area pair is not an instance of GroupAreaPair.");
            IGroupOptions groupOptions = ((AreaPair.GroupAreaPair) areaPair).nh();
            FieldDefinition field = groupOptions.ps();
            CrystalAssert.a (field != null, "The condition field is null.");
            // Get the sort direction.
            final SortDirection direction = groupOptions.po();
            // These sort directions and formula group fields cannot be sorted on the server.
            if (direction == SortDirection.new_ || direction == SortDirection.if_ || groupOptions.ps() instanceof FormulaFieldDefinition)
            {
                sortNotOnServer = true;
                break;
            }
            else
            {
                // Date manipulation in the group prevents a sort on the server,
                // unless it is the last group and there are no record sorts.
                ValueType fieldType = field.jb();
                // These types and conditions still allow the server sort when there are no record
                // sorts and groupNumber equals passRange.a - 1. For example, with passRange.a of
                // 3, only group number 2 passes.
                if (fieldType == ValueType.f && groupOptions.pr() != 0 || fieldType == ValueType.J && groupOptions.pr() != 0 || fieldType == ValueType.char_ && groupOptions.pr() != 8 || (fieldType == ValueType.f && this.reportDefinition.rg() == ConvertDateTimeType.new_))
                {
                    int lastPassNumber = this.passRange.a - 1;
                    if (this.reportDefinition.qu() != 0 || groupNumber != lastPassNumber)
                    {
                        sortNotOnServer = true;
                    }
                }
                // If the criterion has already been included stop here.
                int criterionCount = criteria.size();
                for (int i = 0; i < criterionCount; ++i)
                {
                    SortCriteria otherCriterion = (SortCriteria) criteria.get (i);
                    CrystalAssert.a (otherCriterion != null, "The sort criteria is null.");
                    if (!field.equals (otherCriterion.if_()))
                    {
                        continue;
                    }
                    // A repeated group field rules out the server sort unless groupNumber equals
                    // passRange.a. This rule compares with a, while the date rule above compares
                    // with a - 1.
                    if (groupNumber != this.passRange.a)
                    {
                        sortNotOnServer = true;
                    }
                    return sortNotOnServer;
                }
                // The criterion is descending only for SortDirection.case_.
                criteria.add (new SortCriteria (field, direction == SortDirection.case_));
                if (sortNotOnServer)
                {
                    break;
                }
            }
        }
        return sortNotOnServer;
    }

    /**
     * Resets the saved data state.
     * 
     * @see ReportState90#checkForChanges
     */
    private void resetState()
    {
        // Reset the stateChange object
        this.stateChange.l();
        this.comparisonMethodChanged = false;
    }

    /**
     * Checks if database fields have changed.
     * 
     * @see ReportState90#checkForChanges
     */
    private void checkFieldChanges()
    {
        // Retrieve the field manager interface
        final IFieldManager fieldManager = this.reportDefinition.rm();
        // Retrieve the number of fields
        int fieldCount = fieldManager.for__2();
        for (int i = 0; i < fieldCount; ++i)
        {
            DatabaseFieldDefinition field = fieldManager.a (i);
            // get the offset item
            final DataFieldOffsetItem dfi = (DataFieldOffsetItem) this.offsetManager.try_ (field);
            // Only fields for which u() holds are compared, so unused fields never flag a change.
            if (this.reportDefinition.u (field))
            {
                // If the field is new or its constant state has changed, record the change
                if (dfi == null || dfi.long_() != field.js())
                {
                    if (field.js())
                    {
                        CrystalAssert.a (false, "The field definition is unexpectedly a constant field.");
                        this.stateChange.do__2 (true);
                    }
                    else
                    {
                        this.stateChange.void__2 (true);
                    }
                }
            }
            // If both types of changes have been recorded, no point continuing
            if (this.stateChange.g() && this.stateChange.if_())
            {
                break;
            }
        }
        // The SQL expression scan is skipped when database fields already set both flags.
        if (this.stateChange.g() && this.stateChange.if_())
        {
            return;
        }
        // Check the SQL expression fields
        fieldCount = fieldManager.do__3();
        for (int i = 0; i < fieldCount; ++i)
        {
            SQLExpressionFieldDefinition field = fieldManager.int__3 (i);
            // get the offset item
            final SQLExpressionFieldOffsetItem dfi = (SQLExpressionFieldOffsetItem) this.offsetManager.if__2 (field);
            if (this.reportDefinition.u (field))
            {
                // If the field is new, its constant state or its type information has changed, record the change
                if (dfi == null || dfi.char_() != field.js() || !dfi.case_().equals (field.k1()))
                {
                    if (field.js())
                    {
                        CrystalAssert.a (false, "The field definition is unexpectedly a constant field.");
                        this.stateChange.do__2 (true);
                    }
                    else
                    {
                        this.stateChange.void__2 (true);
                    }
                }
            }
            // If both types of changes have been recorded, no point continuing
            if (this.stateChange.g() && this.stateChange.if_())
            {
                break;
            }
        }
    }

    /**
     * Checks if formula fields have changed.
     * 
     * @see com.jalrolor.reports.saveddata.reportstate90.ReportState90#checkForChanges
     */
    private void evaluateFormulas()
    {
        FormulaFieldDefinition field;
        // Remove the items that are no longer used or changed their evaluation type.
        this.pruneFormulas (EvaluationType.try_, this.offsetManager.int_().iterator());
        this.pruneFormulas (EvaluationType.do_, this.offsetManager.char_().iterator());
        this.pruneFormulas (EvaluationType.int_, this.offsetManager.c().iterator());
        // Determine if there are any volatile formulas.
        this.checkVolatileFormulas();
        final IFieldManager fieldManager = this.reportDefinition.rm();
        // collect the analysis objects.
        List aos = this.collectAnalysisObjects();
        // Only formulas for which u() holds are counted. printTimeFormulaSet does not change
        // inside this loop, so both getEvaluationType calls agree.
        int constantFormulas = 0;
        int recurringFormulas = 0;
        int fieldCount = fieldManager.a (false, false);
        for (int i = 0; i < fieldCount; ++i)
        {
            field = fieldManager.a (i, false, false);
            CrystalAssert.a (field != null, "The formula field definition is null.");
            if (this.reportDefinition.u (field))
            {
                // The field is referenced by the report
                this.checkFormulaChange (field, aos);
                if (this.getEvaluationType (field) == EvaluationType.do_)
                {
                    ++recurringFormulas;
                }
                else if (this.getEvaluationType (field) == EvaluationType.try_)
                {
                    ++constantFormulas;
                }
            }
        }
        // check if the number of original order groups has changed
        final int originalOrderCount = this.reportDefinition.qk();
        // original-order positions follow the recurring item bits (see getGroupPosition), so a
        // change in qk() forces char__2.
        if (originalOrderCount != this.originalOrderGroups)
        {
            this.stateChange.char__2 (true);
        }
        // Stored on every call, so the next call compares against the current value.
        this.originalOrderGroups = originalOrderCount;
        // checkSections runs only when void_() is not already set. It may set else__2, which leads
        // to buildSectionFormulas below.
        if (!this.stateChange.void_())
        {
            this.checkSections();
        }
        // When only j() is set, the sections are rebuilt before the buckets are touched. The call
        // at the end of this method also runs while j() holds.
        if (!this.stateChange.try_() && !this.stateChange.m() && !this.stateChange.void_() && this.stateChange.j())
        {
            this.buildSectionFormulas();
        }
        if (this.stateChange.try_())
        {
            boolean badSummaries = false;
            // When constant formulas changed and none is in use any more, recurring formulas are
            // flagged too, unless m() is already set.
            if (constantFormulas == 0)
            {
                badSummaries = true;
            }
            this.offsetManager.a (constantFormulas);
            this.offsetManager.e();
            if (!this.stateChange.m() && (badSummaries || this.checkPassType (PassType.BEFORE_FIRST_PASS)))
            {
                this.stateChange.char__2 (true);
            }
        }
        // Each changed bucket is reset and sized before the loop below adds its formulas again.
        // Unchanged buckets keep their items and offsets.
        if (this.stateChange.m())
        {
            this.offsetManager.long_();
            this.offsetManager.a (recurringFormulas, this.originalOrderGroups);
        }
        if (this.stateChange.void_())
        {
            this.offsetManager.byte_();
        }
        // Add the formulas of the changed evaluation types to the offset manager.
        fieldCount = fieldManager.a (false, false);
        for (int i = 0; i < fieldCount; ++i)
        {
            field = fieldManager.a (i, false, false);
            CrystalAssert.a (field != null, "The formula field definition is null.");
            final EvaluationType evalTime = this.getEvaluationType (field);
            if (!this.reportDefinition.u (field))
            {
                continue;
            }
            // Only formulas in a changed bucket are added; formulas in other buckets keep their
            // existing items.
            if ((this.stateChange.try_() && evalTime == EvaluationType.try_) || (this.stateChange.m() && evalTime == EvaluationType.do_) || (this.stateChange.void_() && evalTime == EvaluationType.int_))
            {
                this.offsetManager.a (field, this.getEvaluationType (field));
            }
        }
        this.offsetManager.a (this);
        // buildSectionFormulas copies c() as its pool of items, so it must run after the print
        // time bucket is refilled.
        if (this.stateChange.void_() || this.stateChange.j())
        {
            this.buildSectionFormulas();
        }
    }

    /**
     * Collects all of the analysis objects in the report definition.
     */
    private List collectAnalysisObjects()
    {
        List aos = new ArrayList();
        int sectionCount = this.reportDefinition.q2();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.bx (i);
            int roCount = section.gI();
            for (int j = 0; j < roCount; ++j)
            {
                ReportObject ro = section.av (j);
                if (!(ro instanceof AnalysisObject))
                {
                    continue;
                }
                aos.add (ro);
            }
        }
        return aos;
    }

    /**
     * Prunes the formula offset items that are no longer used or no longer have the given evaluation type.
     * 
     * @param type the evaluation type.
     * @param it the iterator.
     */
    private void pruneFormulas (EvaluationType type, Iterator it)
    {
        while (it.hasNext())
        {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem) it.next();
            FormulaFieldDefinition field = (FormulaFieldDefinition) item.a();
            // A null definition, an unused one, or one whose type no longer matches the bucket is
            // removed from both the bucket and offsetByField. HashMap accepts remove(null).
            if (field == null || !this.reportDefinition.u (field) || this.getEvaluationType (field) != type)
            {
                // remove the item from the offset manager
                it.remove();
                // remove the item from the offset by field hashmap
                this.offsetByField.remove (field);
                // mark the correct state change
                if (field == null || field.lq() || field.ma())
                {
                    if (type == EvaluationType.try_)
                    {
                        this.stateChange.a (true);
                    }
                    else if (type == EvaluationType.do_)
                    {
                        this.stateChange.char__2 (true);
                    }
                    else if (type == EvaluationType.int_)
                    {
                        this.stateChange.try__2 (true);
                    }
                    else
                    {
                        CrystalAssert.a (false, "Invalid evaluation type for formula.");
                    }
                }
            }
        }
    }

    /**
     * Checks to see if any of the used non print time formulas is volatile.
     */
    private void checkVolatileFormulas()
    {
        final IFieldManager fieldManager = this.reportDefinition.rm();
        int fieldCount = fieldManager.a (false, false);
        for (int i = 0; i < fieldCount; ++i)
        {
            FormulaFieldDefinition field = fieldManager.a (i, false, false);
            EvaluationType evalTime = this.getEvaluationType (field);
            // Print time formulas are excluded. The volatile flags are never cleared in this
            // class, so once set they stay true for this instance and keep driving
            // refreshAnalysisObjects.
            if (this.reportDefinition.u (field) && evalTime != EvaluationType.int_ && field.jd())
            {
                if (evalTime == EvaluationType.do_)
                {
                    this.recurringVolatile = true;
                    // a changed string comparison method requires the formula to be recomputed
                    if (this.comparisonMethodChanged)
                    {
                        this.stateChange.char__2 (true);
                    }
                }
                else if (evalTime == EvaluationType.try_)
                {
                    this.constantVolatile = true;
                    // a changed string comparison method requires the formula to be recomputed
                    if (this.comparisonMethodChanged)
                    {
                        this.stateChange.a (true);
                    }
                }
            }
        }
    }

    /**
     * Checks a specific formula field for changes it may have undergone.
     * 
     * @param field the field to check for changes
     * @param aos the analysis objects of the report
     * @see ReportState90#evaluateFormulas
     */
    private void checkFormulaChange (FormulaFieldDefinition field, List aos)
    {
        CrystalAssert.a (field != null, "The formula field definition is null.");
        // Formulas for which none of lm(), lM(), lQ(), lj(), l7() or lP() holds are not tracked
        // here.
        if (!field.lm() && !field.lM() && !field.lQ() && !field.lj() && !field.l7() && !field.lP())
        {
            return;
        }
        if (!this.reportDefinition.u (field))
        {
            return;
        }
        // Group formulas are only checked when they are assigned to a group.
        if (field.lM())
        {
            // A group formula counts only when a report group, cross tab group or detail value
            // grid uses it through pt(). Any such use with pz() false returns without a change.
            boolean isAssigned = false;
            // check the report groups
            int groupCount = this.reportDefinition.qf();
            for (int i = 0; i < groupCount; ++i)
            {
                IGroupOptions groupOptions = this.reportDefinition.bF (i).nh();
                if (groupOptions.pt() == field)
                {
                    if (!groupOptions.pz())
                    {
                        return;
                    }
                    isAssigned = true;
                }
            }
            // cross tab groups too
            int ctCount = this.reportDefinition.qR();
            for (int i = 0; i < ctCount && !isAssigned; ++i)
            {
                CrossTabObject cto = this.reportDefinition.bH (i);
                int optionCount = cto.eL();
                for (int j = 0; j < optionCount; ++j)
                {
                    IGroupOptions options = cto.an (j);
                    if (options.pt() == field)
                    {
                        if (!options.pz())
                        {
                            return;
                        }
                        isAssigned = true;
                    }
                }
            }
            // detail value grids of the analysis objects
            for (Iterator j = aos.iterator(); j.hasNext(); )
            {
                AnalysisObject aoTemp = (AnalysisObject) j.next();
                ValueGridDefinition vgd = aoTemp.cz();
                if (!(vgd instanceof DetailValueGridDefinition))
                {
                    continue;
                }
                DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;
                int optionCount = dvgd.eL();
                for (int k = 0; k < optionCount; ++k)
                {
                    IGroupOptions options = dvgd.ah (k);
                    if (options.pt() == field)
                    {
                        if (!options.pz())
                        {
                            return;
                        }
                        isAssigned = true;
                    }
                }
            }
            if (!isAssigned)
            {
                return;
            }
        }
        // A cross tab formula used by a cross tab group is not checked.
        if (field.lQ())
        {
            int ctCount = this.reportDefinition.qR();
            for (int i = 0; i < ctCount; ++i)
            {
                CrossTabObject cto = this.reportDefinition.bH (i);
                int optionCount = cto.eL();
                for (int j = 0; j < optionCount; ++j)
                {
                    if (cto.an (j).pd() == field)
                    {
                        return;
                    }
                }
            }
        }
        // now get the right bucket to search in
        FormulaFieldOffsetItem formulaItem = null;
        EvaluationType evalTime = this.getEvaluationType (field);
        // Case values 0, 1 and 2 pick the bucket here and the flag below. The same values choose
        // the layout area in assignOffset.
        switch (evalTime.a())
        {
            case 0:
            {
                formulaItem = (FormulaFieldOffsetItem) this.offsetManager.int__2 (field);
                break;
            }
            case 1:
            {
                formulaItem = (FormulaFieldOffsetItem) this.offsetManager.do_ (field);
                break;
            }
            case 2:
            {
                formulaItem = (FormulaFieldOffsetItem) this.offsetManager.a (field);
                break;
            }
            default:
                break;
        }
        // Determine whether the formula field needs to be reevaluated.
        boolean hasChanged = false;
        // A formula with no item in its bucket counts as changed, which covers new formulas and
        // formulas that moved bucket.
        if (formulaItem == null)
        {
            hasChanged = true;
        }
        else
        {
            if (field.lG() && !formulaItem.e() && formulaItem.void_().equals (field.lK()))
            {
                formulaItem.c();
                formulaItem.a (false);
            }
            // A formula for which lt() does not hold counts as changed on every check.
            if (!field.lt() || this.needsReevaluation (formulaItem))
            {
                hasChanged = true;
            }
            // a(false) is applied to every existing item, whether it changed or not.
            formulaItem.a (false);
        }
        if (hasChanged)
        {
            this.changedFormulas.add (field);
            switch (evalTime.a())
            {
                case 0:
                {
                    this.stateChange.a (true);
                    break;
                }
                case 1:
                {
                    this.stateChange.char__2 (true);
                    break;
                }
                case 2:
                {
                    this.stateChange.try__2 (true);
                    break;
                }
                default:
                    break;
            }
            // Mark the later stage formulas that use this one.
            if (evalTime == EvaluationType.try_)
            {
                // A changed formula of type try_ also flags later buckets when an unused formula
                // of that type reads it.
                if (this.isUsedByOtherFormula (field, EvaluationType.do_))
                {
                    this.stateChange.char__2 (true);
                }
                if (this.isUsedByOtherFormula (field, EvaluationType.int_))
                {
                    this.stateChange.try__2 (true);
                }
                // A formula with variables affects the recurring and print time formulas.
                if (!this.stateChange.m() || !this.stateChange.void_())
                {
                    // Only the presence of a variable matters; next() just confirms that one
                    // exists.
                    Iterator variables = field.getFormulaInfo().getVariables().iterator();
                    if (variables.hasNext())
                    {
                        variables.next();
                        this.stateChange.char__2 (true);
                        this.stateChange.try__2 (true);
                    }
                }
            }
            else if (evalTime == EvaluationType.do_)
            {
                if (this.isUsedByOtherFormula (field, EvaluationType.int_))
                {
                    this.stateChange.try__2 (true);
                }
                // A formula with variables affects the print time formulas.
                if (!this.stateChange.void_())
                {
                    Iterator variables = field.getFormulaInfo().getVariables().iterator();
                    if (variables.hasNext())
                    {
                        variables.next();
                        this.stateChange.try__2 (true);
                    }
                }
            }
        }
    }

    /**
     * Determines whether or not a formula field, or a formula it depends on, has a print time dependency.
     * 
     * @param formula the formula definition to check.
     * @return <code>true</code> the formula field has a print time dependency. <code>false</code> otherwise.
     */
    private boolean hasPrintTimeDependency (FormulaFieldDefinitionBase formula)
    {
        if (formula.lT())
        {
            return true;
        }
        // Check each of the operand fields in turn.
        for (FieldDefinition field : (Set<FieldDefinition>) formula.getFormulaInfo().getOperandFields())
        {
            if (!(field instanceof FormulaFieldDefinitionBase))
            {
                // Cannot depend on a database or special field.
                continue;
            }
            else if (this.hasPrintTimeDependency ((FormulaFieldDefinitionBase) field))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether or not a formula is used as an operand by an unused formula of the specified evaluation type.
     * 
     * @param formula the field to check.
     * @param evaluationType the evaluation type to check.
     * @return <code>true</code> formula is used by such a formula. <code>false</code> otherwise.
     * @see EvaluationType
     */
    private boolean isUsedByOtherFormula (FormulaFieldDefinitionBase formula, EvaluationType evaluationType)
    {
        CrystalAssert.a (formula.isCustomFunction() || evaluationType != EvaluationType.try_, "The formula argument is not custom OR its evaluation type is constant.");
        boolean isUsed = false;
        IFieldManager fieldManager = this.reportDefinition.rm();
        int formulaCount = fieldManager.a (false, false);
        for (int i = 0; i < formulaCount && !isUsed; ++i)
        {
            FormulaFieldDefinition otherFormula = fieldManager.a (i, false, false);
            CrystalAssert.a (otherFormula != null, "The formula field definition is null.");
            if (this.getEvaluationType ((FieldDefinition) otherFormula) == evaluationType && !this.reportDefinition.u (otherFormula) && otherFormula != formula)
            {
                // Look for a reference to the specified formula.
                for (FieldDefinition operand : (Set<FieldDefinition>) otherFormula.getFormulaInfo().getOperandFields())
                {
                    if (operand != formula)
                    {
                        continue;
                    }
                    isUsed = true;
                    break;
                }
            }
        }
        return isUsed;
    }

    /**
     * Checks the sections for changes to their print time formulas.
     */
    private void checkSections()
    {
        int sectionCount = this.reportDefinition.q2();
        // A different section count means the items cannot be matched section by section. The
        // change is flagged and the detailed check is skipped.
        if (sectionCount != this.sectionFormulas.size())
        {
            this.stateChange.try__2 (true);
            return;
        }
        FormulaFieldDefinition formulaField = null;
        SectionFormulasItem sectionFormulasItem = null;
        for (int i = 0; i < sectionCount; i++)
        {
            final Section section = this.reportDefinition.bx (i);
            sectionFormulasItem = (SectionFormulasItem) this.sectionFormulas.get (i);
            // Sections are compared by identity and position, so reordering the same sections
            // counts as a change.
            if (section != sectionFormulasItem.if_() || sectionFormulasItem.do_())
            {
                this.stateChange.else__2 (true);
            }
            // Check the recorded formulas.
            List offsets = sectionFormulasItem.a();
            int numFormulas = offsets.size();
            for (int k = 0; k < numFormulas; k++)
            {
                formulaField = (FormulaFieldDefinition) ((FormulaFieldOffsetItem) offsets.get (k)).a();
                if (formulaField == null || !this.isPrintTimeFormula (formulaField) || formulaField.lC())
                {
                    this.stateChange.else__2 (true);
                    return;
                }
            }
            // Collect the fields used by the section.
            final Set sumFields = new HashSet();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            // These options differ from those in buildSectionFormulas, which sets only for_ to
            // false.
            options.int_ = true;
            options.byte_ = true;
            options.for_ = false;
            options.try_ = true;
            // The area is only visited for its first section.
            if (i == 0 || section.gk() != this.reportDefinition.bx (i - 1).gk())
            {
                section.gk().do__2 (sumFields, options);
            }
            section.if__6 (sumFields, options);
            for (FormulaFieldDefinition field : (Set<FormulaFieldDefinition>) sumFields)
            {
                if (!field.lC() && this.isPrintTimeFormula (field))
                {
                    // Find corresponding recorded item.
                    FormulaFieldOffsetItem item = null;
                    for (FormulaFieldOffsetItem recordedItem : (List<FormulaFieldOffsetItem>) sectionFormulasItem.a())
                    {
                        if (field.equals (recordedItem.a()))
                        {
                            item = recordedItem;
                            break;
                        }
                    }
                    // A used print time formula without a recorded item counts as a change only
                    // for lm(), lM(), lQ() or lj() formulas.
                    if (item == null && (field.lm() || field.lM() || field.lQ() || field.lj()))
                    {
                        this.stateChange.else__2 (true);
                        sumFields.clear();
                        return;
                    }
                    // Each matched item is dropped from offsets, so any item left after this loop
                    // belongs to a formula the section no longer uses.
                    offsets.remove (item);
                }
            }
            sumFields.clear();
            // Recorded formulas that are no longer used mean a change.
            if (offsets.size() > 0)
            {
                this.stateChange.else__2 (true);
                return;
            }
        }
    }

    /**
     * Build the print time formula offset items for all sections.
     */
    private void buildSectionFormulas()
    {
        this.sectionFormulas.clear();
        Area grouping = null;
        FormulaFieldDefinition formulaField = null;
        ArrayList offsets = null;
        final int sectionCount = this.reportDefinition.q2();
        for (int i = 0; i < sectionCount; i++)
        {
            final Section section = this.reportDefinition.bx (i);
            grouping = section.gk();
            // LinkedHashSet keeps the collection order, so items are added to each section in the
            // order the dependencies were gathered.
            final Set sumFields = new LinkedHashSet();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            options.for_ = false;
            // The area is only visited for its first section.
            if (i == 0 || grouping != this.reportDefinition.bx (i - 1).gk())
            {
                // offsets is a new copy of c() taken at each area boundary and shared by the
                // following sections of the same area.
                offsets = new ArrayList (this.offsetManager.c());
                grouping.do__2 (sumFields, options);
            }
            section.if__6 (sumFields, options);
            final ArrayList itemList = new ArrayList();
            for (final Iterator iter = sumFields.iterator(); iter.hasNext(); )
            {
                final FieldDefinition field = (FieldDefinition) iter.next();
                if (!(field instanceof FormulaFieldDefinition))
                {
                    continue;
                }
                formulaField = (FormulaFieldDefinition) field;
                if (this.isPrintTimeFormula (formulaField) && !formulaField.lC())
                {
                    this.offsetManager.a (this, formulaField, offsets, itemList);
                }
            }
            sumFields.clear();
            final SectionFormulasItem sectionOffset = new SectionFormulasItem (section, itemList);
            this.sectionFormulas.add (sectionOffset);
        }
    }

    /**
     * Checks to see if summaries have now changed.
     * 
     * @return <code>true</code> if there are any deleted summaries. <code>false</code> otherwise.
     * @see ReportState90#checkForChanges
     */
    private boolean checkSummaries()
    {
        Iterator it;
        SummaryFieldOffsetItem item;
        SummaryFieldDefinition field;
        boolean isDeleted = false;
        final IFieldManager fieldManager = this.reportDefinition.rm();
        // Remove the items of summaries no longer used.
        it = this.offsetManager.j().iterator();
        while (it.hasNext())
        {
            FieldDefinition summary = ((SummaryFieldOffsetItem) it.next()).a();
            if (summary == null || !this.reportDefinition.u (summary))
            {
                isDeleted = true;
                it.remove();
            }
        }
        // q4() forces a rebuild without the scan. The scan stops at the first summary that is used
        // but has no item, or whose item reports a change.
        boolean rebuild = this.reportDefinition.q4();
        int summaryCount;
        if (!rebuild)
        {
            summaryCount = fieldManager.case__2();
            for (int i = 0; i < summaryCount; ++i)
            {
                field = fieldManager.try__3 (i);
                CrystalAssert.a (field != null, "The summary field definition is null.");
                item = (SummaryFieldOffsetItem) this.offsetManager.for_ (field);
                if (item == null)
                {
                    // If the field is used by the report, flag a rebuild
                    if (this.reportDefinition.u (field))
                    {
                        rebuild = true;
                        break;
                    }
                }
                // Is the summary field changing?
                else if (item.a (field, this.changedFormulas))
                {
                    rebuild = true;
                    break;
                }
            }
        }
        if (!rebuild)
        {
            // checkSummaryVolatile runs only when nothing else forced a rebuild.
            // summaryNeedsRefresh is never cleared in this class.
            this.checkSummaryVolatile();
            if (this.summaryNeedsRefresh && this.comparisonMethodChanged)
            {
                rebuild = true;
            }
        }
        if (rebuild)
        {
            this.rebuildSummaries (fieldManager);
        }
        // When q() is already set, i() is left as it is.
        if (!this.stateChange.q())
        {
            this.stateChange.i (rebuild);
        }
        return isDeleted;
    }

    /**
     * Rebuilds the summary field offsets.
     */
    private void rebuildSummaries (IFieldManager fieldManager)
    {
        // The bucket is cleared and rd() called before used summaries are added again in field
        // manager order.
        this.offsetManager.j().clear();
        this.reportDefinition.rd();
        int summaryCount = fieldManager.case__2();
        for (int i = 0; i < summaryCount; ++i)
        {
            SummaryFieldDefinition sfd = fieldManager.try__3 (i);
            if (this.reportDefinition.u (sfd))
            {
                this.offsetManager.a (sfd);
            }
        }
    }

    /**
     * Rebuild record layout based on the contents of the offset manager.
     */
    private void rebuildRecordLayout()
    {
        FieldOffsetItem item;
        // Clear the offset by field mapping and the special field offset list.
        this.offsetByField.clear();
        this.specialFieldOffsets.clear();
        this.usedFields.clear();
        this.recurringFormulaFields.clear();
        // usedFields receives the database items first and then the SQL expression items, in
        // offset manager order. recurringFormulaFields follows char_() order. Both lists are
        // refilled on each rebuild.
        Iterator it = this.offsetManager.d().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.usedFields.add (item.a());
        }
        // add sql expressions
        it = this.offsetManager.if_().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.usedFields.add (item.a());
        }
        // add recurring formula fields
        it = this.offsetManager.char_().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.recurringFormulaFields.add (item.a());
        }
        // Create a new record layout if necessary
        if (this.recordLayout == null)
        {
            this.recordLayout = new c (this.reportDefinition);
        }
        else
        {
            this.recordLayout.a (this.reportDefinition);
        }
        // database fields
        it = this.offsetManager.d().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.addOffsetItem (item);
        }
        // SQL expression fields
        it = this.offsetManager.if_().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.addOffsetItem (item);
        }
        // constant formulas
        it = this.offsetManager.int_().iterator();
        while (it.hasNext())
        {
            final FieldOffsetItem fItem = (FieldOffsetItem) it.next();
            this.addOffsetItem (fItem);
        }
        // recurring formulas
        it = this.offsetManager.char_().iterator();
        while (it.hasNext())
        {
            final FormulaFieldOffsetItem fItem = (FormulaFieldOffsetItem) it.next();
            this.addOffsetItem (fItem);
        }
        // print time formulas evaluated on demand
        it = this.offsetManager.c().iterator();
        while (it.hasNext())
        {
            final FormulaFieldOffsetItem fItem = (FormulaFieldOffsetItem) it.next();
            if (fItem.d())
            {
                this.addOffsetItem (fItem);
            }
        }
        // This value is read after the d() print time items and before the others, so it marks the
        // boundary between the two print time passes.
        final int index = this.recordLayout.if_();
        this.recordLayout.for__2 (index);
        // the other print time formulas
        it = this.offsetManager.c().iterator();
        while (it.hasNext())
        {
            final FormulaFieldOffsetItem fItem = (FormulaFieldOffsetItem) it.next();
            if (!fItem.d())
            {
                this.addOffsetItem (fItem);
            }
        }
        // special fields
        it = this.offsetManager.do__2().iterator();
        while (it.hasNext())
        {
            final SpecialVarFieldOffsetItem fItem = (SpecialVarFieldOffsetItem) it.next();
            this.addOffsetItem (fItem);
        }
        final IFieldManager fieldManager = this.reportDefinition.rm();
        // The six fixed special fields are added in this order on every rebuild. A null from the
        // field manager is skipped by addSpecialField and takes no offset.
        this.addSpecialField (fieldManager.a (SpecialVarFieldType.T));
        this.addSpecialField (fieldManager.a (SpecialVarFieldType.G));
        this.addSpecialField (fieldManager.a (SpecialVarFieldType.v));
        this.addSpecialField (fieldManager.a (SpecialVarFieldType.W));
        this.addSpecialField (fieldManager.a (SpecialVarFieldType.y));
        this.addSpecialField (fieldManager.a (SpecialVarFieldType.K));
        final int groupCount = this.reportDefinition.qf();
        // Levels run from 0 to qf() inclusive. Level 0 gets no group name field, and level n takes
        // the name field of group n - 1. For example, with qf() returning 2, levels 0, 1 and 2 are
        // built.
        for (int groupNumber = 0; groupNumber < groupCount + 1; ++groupNumber)
        {
            // The start is read before the level's fields are added, so
            // recordLayout.a(groupNumber, startingIndex, fieldCount) describes exactly the run
            // added by this iteration.
            int startingIndex = this.recordLayout.for_();
            int fieldCount = 0;
            // Don't add a group name special field for the report level.
            if (groupNumber != 0)
            {
                final GroupNameFieldDefinition groupNameFieldDefinition = this.reportDefinition.bF (groupNumber - 1).nh().pk();
                ++fieldCount;
                this.addSpecialField (groupNameFieldDefinition);
            }
            // add the summary fields for this level
            Iterator iter = this.offsetManager.j().iterator();
            // All summary items are scanned once per level, so the work is levels times summaries.
            // Each summary matches exactly one level and is assigned once.
            while (iter.hasNext())
            {
                final SummaryFieldOffsetItem fItem = (SummaryFieldOffsetItem) iter.next();
                final SummaryFieldDefinition sfd = (SummaryFieldDefinition) fItem.a();
                if (sfd == null)
                {
                    continue;
                }
                final AreaPair areaPair = sfd.j5();
                if (areaPair == null)
                {
                    continue;
                }
                // Determine what level the summary field references.
                int grouping = 0;
                if (areaPair.mC())
                {
                    CrystalAssert.a (areaPair instanceof AreaPair.GroupAreaPair, "The area pair is not an instance of GroupAreaPair.");
                    final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) areaPair;
                    // A summary on a group pair belongs to level ne() + 1. Any other pair gives
                    // level 0, which matches the numbering of the outer loop.
                    grouping = groupAreaPair.ne() + 1;
                }
                if (grouping != groupNumber)
                {
                    continue;
                }
                ++fieldCount;
                this.addOffsetItem (fItem);
            }
            // fieldCount counts the group name field plus the summaries of this level. For
            // example, level 2 with one name field and three summaries records a count of 4.
            this.recordLayout.a (groupNumber, startingIndex, fieldCount);
        }
        this.offsetManager.if__6 (this.getFieldManager());
    }

    /**
     * Assigns the offset of an item that has a field definition.
     */
    private void addOffsetItem (FieldOffsetItem item)
    {
        CrystalAssert.a (item != null, "The field offset item is null.");
        // An item without a definition keeps whatever offset it had and is not mapped.
        if (item.a() == null)
        {
            CrystalAssert.a (false, "The field offset item's field definition is null.");
            return;
        }
        this.assignOffset (item);
    }

    /**
     * Creates an offset item for a special field and assigns its offset.
     */
    private void addSpecialField (FieldDefinition field)
    {
        if (field == null)
        {
            return;
        }
        // A fresh item is created for the special field on every rebuild and tracked in
        // specialFieldOffsets, which rebuildRecordLayout clears first.
        final FieldOffsetItem item = this.offsetManager.a (field, 0, 0);
        this.specialFieldOffsets.add (item);
        this.assignOffset (item);
    }

    /**
     * Assigns the record layout offsets of an item according to its evaluation type.
     */
    private void assignOffset (FieldOffsetItem item)
    {
        CrystalAssert.a (this.recordLayout != null, "The record layout is null.");
        CrystalAssert.a (item != null, "The field offset item argument is null.");
        FieldDefinition definition = item.a();
        CrystalAssert.a (definition != null, "The formula field definition is null.");
        // Each definition may hold only one offset per layout. A second assignment throws
        // IllegalArgumentException rather than asserting, so every path that reaches this method
        // must start from a cleared offsetByField, as rebuildRecordLayout does.
        if (this.offsetByField.containsKey (definition))
        {
            throw new IllegalArgumentException();
        }
        // The case taken depends on getEvaluationType, which consults printTimeFormulaSet. The set
        // must therefore be current before any layout is built, or a formula lands in the area of
        // its previous type.
        switch (this.getEvaluationType (definition).a())
        {
            case 0:
            {
                CrystalAssert.a (!definition.i5() && !definition.i6(), "The field definition is a memo or blob field.");
                // Read, assign, then advance. For example, three case 0 items starting from a
                // counter of 0 receive 0, 1 and 2 and leave the counter at 3.
                final int offsetIndex = this.recordLayout.do_();
                item.a (offsetIndex);
                this.offsetByField.put (definition, item);
                this.recordLayout.do__2 (offsetIndex + 1);
                break;
            }
            case 1:
            {
                if (!definition.i5() && !definition.i6())
                {
                    int offsetIndex = this.recordLayout.a();
                    item.a (offsetIndex);
                    this.recordLayout.a (offsetIndex + 1);
                }
                else
                {
                    // Only database fields may be i5() or i6() here. Their index comes from the
                    // int__2()/case_ counter, so ordinary and i5()/i6() fields are numbered
                    // independently of each other.
                    CrystalAssert.a (definition instanceof DatabaseFieldDefinition, "The field definition is not an instance of a DatabaseFieldDefinition.");
                    int fetchedOffsetIndex = this.recordLayout.int__2();
                    item.if__3 (fetchedOffsetIndex);
                    this.recordLayout.case_ (fetchedOffsetIndex + 1);
                }
                this.offsetByField.put (definition, item);
                break;
            }
            case 2:
            {
                CrystalAssert.a (!definition.i5() && !definition.i6(), "The field definition is a memo or blob field.");
                // The for_() number is advanced first and the old value is given to the item, so
                // the first case 2 item of a rebuild receives the value for_() had when the
                // rebuild reached it.
                final int groupNumber = this.recordLayout.for_();
                this.recordLayout.new__2 (groupNumber + 1);
                item.a (groupNumber);
                if (item.int_())
                {
                    CrystalAssert.a (definition instanceof SummaryFieldDefinition, "The field definition is NOT an instance of a SummaryFieldDefinition.");
                    // Summary items also draw an index from the a()/a(int) counter used by case 1
                    // fields, so case 1 fields and summaries share one numbering. The order of the
                    // loops in rebuildRecordLayout decides which gets the lower numbers.
                    final int summaryIndex = this.recordLayout.a();
                    this.recordLayout.a (summaryIndex + 1);
                    ((SummaryFieldOffsetItem) item).new__2 (summaryIndex);
                }
                this.offsetByField.put (definition, item);
                // Assign the data offset for the field.
                final int offset = this.recordLayout.byte__2();
                if (definition instanceof SummaryFieldDefinition)
                {
                    ((SummaryFieldOffsetItem) item).int__2 (offset);
                }
                else
                {
                    item.do__2 (offset);
                }
                // Increment the data offset by the size of the field, strings limited to 512.
                FieldDefinition field = item.a();
                CrystalAssert.a (field != null, "The offset item's field definition is null.");
                int size = field.iX();
                // For example, a ValueType.v field with iX() of 2000 advances the offset by only
                // 512. Smaller sizes are used unchanged.
                if (field.jb() == ValueType.v && size > 512)
                {
                    size = 512;
                }
                this.recordLayout.int_ (offset + size);
                // Only formula definitions advance the formula index; summaries and special fields
                // in this case do not.
                if (field instanceof FormulaFieldDefinition)
                {
                    final int formulaIndex = this.recordLayout.if_();
                    this.recordLayout.if__2 (formulaIndex + 1);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Update the record selection formula definition.
     */
    private void updateRecordSelection()
    {
        List offsets = new ArrayList();
        offsets.add (this.recordSelectionItem);
        if (this.updateFormulaItem (this.reportDefinition.qP(), offsets))
        {
            this.stateChange.e (true);
        }
        this.recordSelectionItem = (FormulaFieldOffsetItem) offsets.get (0);
    }

    /**
     * Updates the offset item of a selection formula, passed as the first element of the list.
     * 
     * @return <code>true</code> if the formula has changed. <code>false</code> otherwise.
     */
    private boolean updateFormulaItem (FormulaFieldDefinition formula, List itemListReturned)
    {
        boolean changed = false;
        // The first list element is both input and output. Callers must read it back even when
        // false is returned, because the item may have been reused, replaced or set to null.
        FormulaFieldOffsetItem resultItem = (FormulaFieldOffsetItem) itemListReturned.get (0);
        // A null formula counts as a change only when an item existed, and the item is then
        // cleared. A null formula with no item reports no change.
        if (formula == null)
        {
            if (resultItem != null)
            {
                changed = true;
                resultItem = null;
            }
        }
        else
        {
            // pendingPrintTimeChange applies only to lr() formulas and is cleared once used, so it
            // reports at most one change.
            if (this.pendingPrintTimeChange && formula.lr())
            {
                changed = true;
                this.pendingPrintTimeChange = false;
            }
            if (!changed)
            {
                if (resultItem == null)
                {
                    // Without a previous item, the formula counts as changed only when lK() has a
                    // non-zero length.
                    changed = formula.lK().length() != 0;
                }
                else
                {
                    // An lr() item for which e() does not hold is reused at once and the method
                    // returns. The dependency, volatility and comparison checks below are skipped
                    // for that call.
                    if (formula.lr() && !resultItem.e())
                    {
                        resultItem.c();
                        resultItem.a (false);
                        itemListReturned.set (0, resultItem);
                        return changed;
                    }
                    // The definition is compared by identity, so a different definition object
                    // counts as a change even with the same text.
                    if (formula != resultItem.a() || this.needsReevaluation (resultItem))
                    {
                        changed = true;
                    }
                    resultItem.a (false);
                }
            }
            if (!changed)
            {
                // Check the formula dependencies.
                if (formula.lr())
                {
                    // hasUncachedDependency reads offsetByField, which reflects the layout built
                    // by the previous rebuildRecordLayout. checkForChanges calls
                    // updateGroupSelection before the layout is rebuilt.
                    changed = this.hasUncachedDependency (formula);
                }
                else
                {
                    changed = ReportState90.dependsOnAny (formula, this.changedFormulas);
                }
            }
            // A jd() formula also counts as changed whenever the comparison method changed in this
            // check.
            if (!changed && formula.jd() && this.comparisonMethodChanged)
            {
                changed = true;
            }
            if (changed)
            {
                // A change always yields a new item with zero offsets built from formula.i7(); the
                // old item is dropped.
                resultItem = new FormulaFieldOffsetItem (formula, 0, 0, formula.i7());
            }
        }
        itemListReturned.set (0, resultItem);
        return changed;
    }

    private static boolean needsReevaluation (FormulaFieldOffsetItem offsetItem)
    {
        FormulaFieldDefinition formula = (FormulaFieldDefinition) offsetItem.a();
        return (!formula.a (offsetItem.b()));
    }

    /**
     * Records that all new fields have been added to the permanent layout.
     * 
     * @see ReportState90#checkForChanges
     */
    private void clearNewFlag()
    {
        this.stateChange.new__2 (false);
    }

    /**
     * Check the formula text and set the state change flag if there has been a change.
     */
    private void checkFormulaName()
    {
        boolean hasChanged = false;
        final FormulaFieldDefinition currentFormula = this.reportDefinition.qO();
        if (currentFormula != null)
        {
            String currentText = currentFormula.lK();
            if (currentText != this.formulaText)
            {
                hasChanged = true;
                this.formulaText = currentText;
            }
        }
        else if (this.formulaText != null && this.formulaText.length() != 0)
        {
            hasChanged = true;
            // Once reset to a zero-length text, a later check with no formula reports no change.
            this.formulaText = "";
        }
        // long__2 is written on every call, so a previous true is cleared.
        this.stateChange.long__2 (hasChanged);
    }

    /**
     * Determines whether the specified formula is, or depends on, any of the specified formulas.
     * 
     * @param formula the formula definition to check.
     * @param list the list of field that we want to check.
     * @return <code>true</code> if the specified formula depends on any of the specified formulas. <code>false</code>
     *         otherwise.
     */
    public static boolean dependsOnAny (FormulaFieldDefinitionBase formula, List list)
    {
        boolean result = false;
        // A null formula or an empty list returns false without looking at operands.
        if (formula == null || list.size() == 0)
        {
            return false;
        }
        int changedCount = list.size();
        for (int i = 0; i < changedCount; ++i)
        {
            // Membership is by identity, not equals.
            if (list.get (i) == formula)
            {
                result = true;
                break;
            }
        }
        if (result)
        {
            return true;
        }
        // Check each of the operand fields in turn.
        Iterator i = formula.getFormulaInfo().getOperandFields().iterator();
        while (i.hasNext())
        {
            final FieldDefinition field = (FieldDefinition) i.next();
            // Cannot depend on a database or special field.
            if (!(field instanceof FormulaFieldDefinitionBase))
            {
                continue;
            }
            else
            {
                // The recursion keeps no visited set, so the operand graph must be acyclic, and a
                // shared operand is searched once per path that reaches it.
                result = ReportState90.dependsOnAny ((FormulaFieldDefinitionBase) field, list);
                if (result)
                {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Determines if the formula has a formula or custom function operand that is missing or not cached, or depends on a
     * changed formula.
     * 
     * @param formula the formula definition to check.
     * @return <code>true</code> if such a dependency exists. <code>false</code> otherwise.
     */
    private boolean hasUncachedDependency (FormulaFieldDefinitionBase formula)
    {
        if (formula == null)
        {
            return false;
        }
        FieldOffsetItem foi;
        for (FieldDefinition field : (Set<FieldDefinition>) formula.getFormulaInfo().getOperandFields())
        {
            if (field instanceof FormulaFieldDefinition)
            {
                // Formula operands are looked up in offsetByField and custom functions through
                // byte__2. An absent item, or one for which do_() holds, counts as uncached.
                foi = (FieldOffsetItem) this.offsetByField.get (field);
                if (foi == null || foi.do_())
                {
                    return true;
                }
                else if (this.hasUncachedDependency ((FormulaFieldDefinition) field))
                {
                    return true;
                }
            }
            else if (field instanceof CustomFunctionFieldDefinition)
            {
                foi = this.offsetManager.byte__2 (field);
                if (foi == null || foi.do_())
                {
                    return true;
                }
                else if (this.hasUncachedDependency ((CustomFunctionFieldDefinition) field))
                {
                    return true;
                }
            }
        }
        return ReportState90.dependsOnAny (formula, this.changedFormulas);
    }

    /**
     * Check the group selection item and set the necessary flags if there has been a change
     */
    private void updateGroupSelection()
    {
        List offsets = new ArrayList();
        offsets.add (this.groupSelectionItem);
        // if__2 is written on every call with the result, true or false.
        this.stateChange.if__2 (this.updateFormulaItem (this.reportDefinition.q0(), offsets));
        this.groupSelectionItem = (FormulaFieldOffsetItem) offsets.get (0);
    }

    /**
     * Updates the list of unique names of the used database fields and records whether it changed.
     * 
     * @see ReportState90#checkForChanges
     */
    private void checkDatabaseFieldNames()
    {
        boolean changed = false;
        final IFieldManager fieldManager = this.reportDefinition.rm();
        final List dbfNames = new ArrayList();
        final IReportDefinition.SavingLoadingSupportInfo savingLoadingInfo = this.reportDefinition.qU();
        final int fieldCount = fieldManager.for__2();
        for (int i = 0; i < fieldCount; ++i)
        {
            DatabaseFieldDefinition dbField = fieldManager.a (i);
            // Names are de-duplicated and kept in field manager order. Fields for which
            // savingLoadingInfo.a holds are skipped.
            if (this.reportDefinition.u (dbField) && !savingLoadingInfo.a (dbField))
            {
                String name = dbField.jG();
                if (!dbfNames.contains (name))
                {
                    dbfNames.add (name);
                }
            }
        }
        // Both lists hold no duplicates, so equal size plus containment means the same names. For
        // example, [A, B] against [B, A] is no change, and the recorded order stays as first seen.
        if (dbfNames.size() != this.databaseFieldNames.size())
        {
            changed = true;
        }
        else
        {
            int count = this.databaseFieldNames.size();
            for (int i = 0; i < count; i++)
            {
                if (!dbfNames.contains (this.databaseFieldNames.get (i)))
                {
                    changed = true;
                    break;
                }
            }
        }
        // update the array of unique database field names if required
        if (changed)
        {
            this.databaseFieldNames.clear();
            this.databaseFieldNames.addAll (dbfNames);
        }
        // h is written on every call, so a previous true is cleared when nothing changed.
        this.stateChange.h (changed);
    }

    /**
     * Checks the groups of the report for changes and updates the group information.
     */
    private void checkGroups()
    {
        int groupCount = this.reportDefinition.qf();
        // checkVariantGroups runs first because it may set case__2, which happens before the a()
        // check below.
        this.checkVariantGroups();
        if (!this.stateChange.a())
        {
            if (groupCount == this.groupInfos.size())
            {
                // Groups are compared by position. The loop stops at the first group that sets
                // case__2, while g and b only record and continue.
                for (int i = 0; i < groupCount; i++)
                {
                    IGroupOptions result = this.reportDefinition.bF (i).nh();
                    if (((GroupInfoItem) this.groupInfos.get (i)).if__3 (result, this.changedFormulas))
                    {
                        this.stateChange.case__2 (true);
                        break;
                    }
                    if (((GroupInfoItem) this.groupInfos.get (i)).a (result))
                    {
                        this.stateChange.g (true);
                    }
                    else if (((GroupInfoItem) this.groupInfos.get (i)).for__2 (result, this.changedFormulas))
                    {
                        this.stateChange.b (true);
                    }
                }
            }
            else
            {
                this.stateChange.case__2 (true);
            }
        }
        if (this.stateChange.a())
        {
            boolean recalculate = false;
            boolean refreshSortFields = false;
            boolean refreshOrigin = false;
            int groupInfoCount = this.groupInfos.size();
            for (int i = 0; i < groupInfoCount; i++)
            {
                GroupInfoItem currentGroupInfo = (GroupInfoItem) this.groupInfos.get (i);
                if (currentGroupInfo.do_() && currentGroupInfo.new_() && currentGroupInfo.a() == null)
                {
                    refreshOrigin = true;
                    break;
                }
            }
            if (!refreshSortFields)
            {
                int currentGroupCount = this.reportDefinition.qf();
                for (int i = 0; i < currentGroupCount; ++i)
                {
                    AreaPair.GroupAreaPair groupAreaPair = this.reportDefinition.bF (i);
                    final GroupInfoItem gi = ReportState90.findGroupInfo (this.groupInfos, groupAreaPair);
                    IGroupOptions groupOptions = groupAreaPair.nh();
                    if (gi != null)
                    {
                        recalculate = gi.a (groupOptions, this.changedFormulas);
                        refreshSortFields = gi.do__3 (groupOptions, this.changedFormulas);
                    }
                    else if (groupOptions.po() == SortDirection.new_ && groupOptions.px().a() == IGroupOptions.UnspecifiedValuesType.a)
                    {
                        recalculate = true;
                    }
                    if (recalculate)
                    {
                        refreshOrigin = true;
                    }
                    if (refreshSortFields)
                    {
                        break;
                    }
                }
            }
            // int__2 takes precedence; d is set only when no sort field refresh is needed.
            if (refreshSortFields)
            {
                this.stateChange.int__2 (true);
            }
            else if (refreshOrigin)
            {
                this.stateChange.d (true);
            }
        }
        // Group infos are rebuilt from scratch when a(), case_() or f() holds. Otherwise the
        // loaded or previous infos are kept.
        if (this.stateChange.a() || this.stateChange.case_() || this.stateChange.f())
        {
            // Recreate the group infos.
            this.groupInfos.clear();
            for (int i = 0; i < groupCount; ++i)
            {
                IGroupOptions result = this.reportDefinition.bF (i).nh();
                GroupInfoItem item = new GroupInfoItem (result);
                this.groupInfos.add (item);
            }
        }
        if (this.stateChange.a())
        {
            this.groupAreaPairs.clear();
            for (int i = 0; i < groupCount; ++i)
            {
                AreaPair.GroupAreaPair gap = this.reportDefinition.bF (i);
                if (gap.nh().pm())
                {
                    this.groupAreaPairs.add (gap);
                }
            }
            // Compute pass range.
            this.passRange.if_ = 0;
            // Same bounds as the constructor; for example, qf() returning 3 gives a range of 0 to
            // 4.
            this.passRange.a = this.reportDefinition.qf() + 1;
            this.passRange.do_ = true;
        }
    }

    /**
     * Checks to see if any of the groups are on a variant field.
     */
    private void checkVariantGroups()
    {
        int gCount = this.reportDefinition.qf();
        for (int i = 0; i < gCount; ++i)
        {
            IGroupOptions groupOptions = this.reportDefinition.bF (i).nh();
            FieldDefinition groupField = groupOptions.ps();
            if (groupField == null)
            {
                continue;
            }
            if (groupField.jb() == ValueType.v)
            {
                this.groupOnVariantField = true;
                // a changed string comparison method requires regrouping
                if (this.comparisonMethodChanged)
                {
                    this.stateChange.case__2 (true);
                }
            }
        }
    }

    /**
     * Finds the group information corresponding to the area pair.
     * 
     * @param groupInfos the list of group informations to search.
     * @param groupAreaPair the area pair corresponding to the information.
     * @return the group information corresponding to the area pair.
     */
    private static GroupInfoItem findGroupInfo (List groupInfos, AreaPair.GroupAreaPair groupAreaPair)
    {
        final int groupInfoCount = groupInfos.size();
        for (int i = 0; i < groupInfoCount; ++i)
        {
            GroupInfoItem item = (GroupInfoItem) groupInfos.get (i);
            if (item.a() == groupAreaPair)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Checks the cross tab objects for changes.
     * 
     * @see ReportState90#checkForChanges
     */
    private void checkCrossTabs()
    {
        CrossTabObject cto;
        f oldGroupInfo;
        boolean isBehaviorChanged;
        // Search the sections looking for cross tabs.
        int sectionCount = this.reportDefinition.q2();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.bx (i);
            int roCount = section.gI();
            for (int j = 0; j < roCount; ++j)
            {
                ReportObject ro = section.av (j);
                if (!ro.bL())
                {
                    continue;
                }
                cto = (CrossTabObject) ro;
                isBehaviorChanged = cto.fs();
                // Matched entries are removed as they are checked. Whatever remains afterwards
                // belongs to cross tabs no longer found in any section.
                oldGroupInfo = (f) this.crossTabInfos.get (cto);
                if (oldGroupInfo == null)
                {
                    if (isBehaviorChanged)
                    {
                        this.stateChange.goto__2 (true);
                    }
                }
                else
                {
                    if (oldGroupInfo.a (cto, this.changedFormulas))
                    {
                        this.stateChange.goto__2 (true);
                        if (!isBehaviorChanged)
                        {
                            // A cross tab is recorded on the state change only when its fs() value
                            // has not changed.
                            this.stateChange.a (cto);
                        }
                    }
                    if (oldGroupInfo.if_() != isBehaviorChanged)
                    {
                        this.stateChange.goto__2 (true);
                    }
                    // Remove the cross tab object from the hash map.
                    this.crossTabInfos.remove (oldGroupInfo.int_());
                }
            }
        }
        // Check the remaining old cross tab information.
        final Iterator i = this.crossTabInfos.values().iterator();
        while (i.hasNext())
        {
            oldGroupInfo = (f) i.next();
            if (oldGroupInfo.if_())
            {
                this.stateChange.goto__2 (true);
                break;
            }
        }
        // Save information for all the cross tabs
        final HashMap newCrossTabInfos = new HashMap();
        final int crossTabCount = this.reportDefinition.qR();
        f newGroupInfo;
        for (int j = 0; j < crossTabCount; ++j)
        {
            cto = this.reportDefinition.bH (j);
            CrystalAssert.a (cto != null, "The cross tab object is null.");
            newGroupInfo = f.a (cto);
            CrystalAssert.a (newGroupInfo != null, "The cross tab group info item is null.");
            newCrossTabInfos.put (newGroupInfo.int_(), newGroupInfo);
        }
        this.crossTabInfos.clear();
        this.crossTabInfos = newCrossTabInfos;
    }

    /**
     * Checks the record sort fields for changes.
     */
    private void checkSortFields()
    {
        SortField newCriterion;
        RecordSortInfo newRecordSortInfo;
        try
        {
            // A SavedDataException while building the new info is swallowed, and the comparison
            // below then runs against null.
            newRecordSortInfo = this.buildRecordSortInfo (false);
        }
        catch (SavedDataException exception)
        {
            newRecordSortInfo = null;
        }
        // The whole check is skipped when o() is already set.
        if (!this.stateChange.o())
        {
            SortFieldInfo sortFieldInfo;
            int count = this.recordSortInfo.do_();
            for (int i = 0; i < count; i++)
            {
                sortFieldInfo = this.recordSortInfo.a (i);
                // sortOnVariantField is taken from the recorded info, not the new one, and is
                // never cleared in this class.
                if (sortFieldInfo.if_() == ValueType.v)
                {
                    this.sortOnVariantField = true;
                    break;
                }
            }
            if (!this.recordSortInfo.equals (newRecordSortInfo))
            {
                this.stateChange.for_ (true);
                return;
            }
            // Check if comparison method has been changed.
            if (this.comparisonMethodChanged && this.sortOnVariantField)
            {
                this.stateChange.for_ (true);
                return;
            }
            // If a changed formula is used in a sort field, flag a sort change
            int criterionCount = this.reportDefinition.qu();
            for (int index = 0; index < criterionCount; ++index)
            {
                newCriterion = this.reportDefinition.by (index);
                FieldDefinition sortField = newCriterion.hP();
                if (sortField != null && sortField instanceof FormulaFieldDefinition)
                {
                    int formulaCount = this.changedFormulas.size();
                    for (int j = 0; j < formulaCount; j++)
                    {
                        if (sortField.equals (this.changedFormulas.get (j)))
                        {
                            this.stateChange.for_ (true);
                            break;
                        }
                    }
                    // Stop when this sort formula has not changed.
                    if (!this.stateChange.o())
                    {
                        return;
                    }
                    if (ReportState90.dependsOnAny ((FormulaFieldDefinition) sortField, this.changedFormulas))
                    {
                        this.stateChange.for_ (true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Checks the value grid objects for changes.
     * 
     * @see ReportState90#checkForChanges
     */
    void checkValueGrids()
    {
        // Search the sections looking for analysis objects.
        int sectionCount = this.reportDefinition.q2();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.bx (i);
            int roCount = section.gI();
            for (int j = 0; j < roCount; ++j)
            {
                ReportObject ro = section.av (j);
                if (ro instanceof AnalysisObject)
                {
                    AnalysisObject ao = (AnalysisObject) ro;
                    // Retrieve the value grid information on the analysis object.
                    g oldVGInfo = (g) this.valueGridInfos.get (ao);
                    boolean aoChanged = false;
                    boolean gridChanged = false;
                    // A new analysis object is recorded. It flags c only for ValueGridType.do_
                    // grids where cC() holds.
                    if (oldVGInfo == null)
                    {
                        // New analysis object
                        g newVGInfo = g.a (ao);
                        this.valueGridInfos.put (ao, newVGInfo);
                        if (ao.cy() == ValueGridType.do_ && ao.cC())
                        {
                            this.stateChange.c (true);
                        }
                    }
                    else
                    {
                        aoChanged = oldVGInfo.a (ao, this.changedFormulas);
                        gridChanged = oldVGInfo.if_ (ao, this.changedFormulas);
                        // The info is replaced on any change, or when the comparison method
                        // changed and do_() holds for the old info.
                        if (aoChanged || gridChanged || (this.comparisonMethodChanged && oldVGInfo.do_()))
                        {
                            // Analysis object was modified; record that fact and save the new value grid information
                            this.stateChange.a (oldVGInfo.a(), aoChanged);
                            if (ao.cy() == ValueGridType.do_ && ao.cC())
                            {
                                this.stateChange.c (true);
                            }
                            else if (oldVGInfo.if__2().do_())
                            {
                                this.stateChange.c (true);
                            }
                            g newVGInfo = g.a (ao);
                            this.valueGridInfos.put (ao, newVGInfo);
                            if (ao instanceof ChartObject)
                            {
                                ((ChartObject) ao).cE().sm();
                            }
                        }
                    }
                }
            }
        }
        if (this.hasUnfilledValueGrid())
        {
            this.stateChange.c (true);
        }
    }

    /**
     * Determines if there is value grid information without an analysis object whose value grid state requires it.
     * 
     * @return <code>true</code> if there is at least one such value grid. <code>false</code> otherwise.
     */
    private boolean hasUnfilledValueGrid()
    {
        final Iterator i = this.valueGridInfos.values().iterator();
        while (i.hasNext())
        {
            final g info = (g) i.next();
            final AnalysisObject ao = info.a();
            final h vgInfo = info.if__2();
            if (ao == null && vgInfo.if_() == ValueGridType.do_ && vgInfo.do_())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flags for variant and volatile fields and refreshes the analysis objects when sorting, grouping or summaries
     * changed.
     */
    private void refreshAnalysisObjects()
    {
        int gpStatus = 0;
        // Nothing happens while platformInfo.do_() holds.
        if (!this.platformInfo.do_())
        {
            // gpStatus is 1 when any of q, a, k, h, case_, f or goto_ is set, and 0 otherwise.
            gpStatus = ((!this.stateChange.q() && !this.stateChange.a() && !this.stateChange.k() && !this.stateChange.h() && !this.stateChange.case_() && !this.stateChange.f() && !this.stateChange.goto_())) ? (0) : (1);
            // The sticky variant and volatile flags force recomputes only when sorting, grouping,
            // recurring formulas or record selection changed, or when a group-level change meets a
            // pending summary or variant sort refresh.
            if ((this.stateChange.o() || this.stateChange.a() || this.stateChange.m() || this.stateChange.new_()) || ((gpStatus != 0) && (this.summaryNeedsRefresh || this.variantSortNeeded)))
            {
                if (this.sortOnVariantField)
                {
                    this.stateChange.for_ (true);
                }
                if (this.groupOnVariantField)
                {
                    this.stateChange.case__2 (true);
                    this.stateChange.for_ (true);
                }
                if (this.recurringVolatile)
                {
                    this.stateChange.char__2 (true);
                }
                if (this.constantVolatile)
                {
                    this.stateChange.a (true);
                }
                if (this.summaryNeedsRefresh)
                {
                    this.stateChange.i (true);
                }
                if (this.variantSortNeeded)
                {
                    this.stateChange.j (true);
                }
                int sectionCount = this.reportDefinition.q2();
                for (int i = 0; i < sectionCount; ++i)
                {
                    Section section = this.reportDefinition.bx (i);
                    int roCount = section.gI();
                    for (int j = 0; j < roCount; ++j)
                    {
                        ReportObject ro = section.av (j);
                        if (ro instanceof AnalysisObject)
                        {
                            AnalysisObject ao = (AnalysisObject) ro;
                            g oldState = (g) this.valueGridInfos.get (ao);
                            // Every analysis object needs an entry here; checkValueGrids, which
                            // runs earlier, adds one for each new object.
                            if (oldState.do_())
                            {
                                ao.b (false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reset the summary flags if the state change requires it.
     * 
     * @param stateChanges the state change object.
     */
    private void resetSummaryFlags (StateChange stateChanges)
    {
        if (stateChanges.p())
        {
            Iterator i = this.getOffsetManager().j().iterator();
            while (i.hasNext())
            {
                SummaryFieldOffsetItem sfi = (SummaryFieldOffsetItem) i.next();
                if (sfi.i())
                {
                    sfi.g();
                }
            }
        }
    }

    /**
     * Updates the field partitions and the record layout if the fields or the linking changed.
     * 
     * @param lookAheadRefresh flag passed on to the server sort and selection checks.
     * @see ReportState90#checkForChanges
     */
    private void updateLayoutIfNeeded (boolean lookAheadRefresh)
    {
        // The layout is updated only for if_, g, c or int_.
        if (!this.stateChange.if_() && !this.stateChange.g() && !this.stateChange.c() && !this.stateChange.int_())
        {
            return;
        }
        this.updateFieldsAndLayout (lookAheadRefresh);
        // Update the record layout
        this.rebuildRecordLayout();
    }

    /**
     * Update field partitions and layout
     * 
     * @param lookAheadRefresh flag passed on to the server sort and selection checks.
     */
    private void updateFieldsAndLayout (boolean lookAheadRefresh)
    {
        // resetFieldLists must come before computeCanSortOnServer, since collectSortCriteria sets
        // sortNotOnServer. lookAheadRefresh is passed as the visual flag, so true makes both
        // server checks report false.
        this.resetFieldLists();
        this.offsetManager.a (this.reportDefinition);
        this.computeCanSortOnServer (lookAheadRefresh);
        this.computeCanSelectOnServer (lookAheadRefresh);
    }

    /**
     * Checks the group sort fields for changes.
     */
    private void checkSortChanges()
    {
        int reportSortFieldCount = this.reportDefinition.qI();
        SortField groupSort = null;
        if (reportSortFieldCount == this.groupSortFields.size())
        {
            // Group sort fields are compared by position with equals. A ValueType.v field sets
            // variantSortNeeded, which stays set, and a comparison change on such a field flags j.
            for (int j = 0; j < reportSortFieldCount; j++)
            {
                SortField current = this.reportDefinition.bD (j);
                if (!current.equals (this.groupSortFields.get (j)))
                {
                    this.stateChange.j (true);
                    break;
                }
                if (current.hP().jb() == ValueType.v)
                {
                    this.variantSortNeeded = true;
                    if (this.comparisonMethodChanged)
                    {
                        this.stateChange.j (true);
                        break;
                    }
                }
            }
        }
        else
        {
            this.stateChange.j (true);
        }
        if (this.stateChange.h())
        {
            this.groupSortFields.clear();
            // Save the group sort fields
            for (int i = 0; i < reportSortFieldCount; ++i)
            {
                groupSort = this.reportDefinition.bD (i);
                // The recorded entries are new SortField objects built from the report's.
                SortField newSort = new SortField (groupSort);
                this.groupSortFields.add (newSort);
            }
        }
    }

    /**
     * Sets the totaller information to null.
     */
    public void clearTotaller()
    {
        this.totallerInfo = null;
    }

    /**
     * Builds the sort field information of the groups and record sorts.
     * 
     * @param getOffsets Indicates that the field offsets should be looked up
     * @return RecordSortInfo Object to hold the sort field information
     */
    public RecordSortInfo buildRecordSortInfo (boolean getOffsets) throws SavedDataException
    {
        // Group entries are added first, in group order, followed by the record sort entries in
        // sort order.
        RecordSortInfo sortInfo = new RecordSortInfo();
        int groupCount = this.reportDefinition.qf();
        AreaPair.GroupAreaPair groupAreaPair;
        for (int i = 0; i < groupCount; ++i)
        {
            groupAreaPair = this.reportDefinition.bF (i);
            CrystalAssert.a (groupAreaPair != null, "The group area pair is null.");
            IGroupOptions groupOptions = groupAreaPair.nh();
            FieldDefinition field = null;
            int dateCondition = 0;
            SortDirection direction = null;
            // An original-order group gets an entry with ValueType.r, size 4, the offset and index
            // from getGroupPosition, and SortDirection.case_.
            boolean isOriginalOrder = groupOptions.po() == SortDirection.if_;
            boolean isNewest = groupOptions.po() == SortDirection.new_;
            boolean isSeparate = false;
            if (groupOptions.px() != null)
            {
                isSeparate = groupOptions.px().a() == IGroupOptions.UnspecifiedValuesType.int_;
            }
            if (isOriginalOrder)
            {
                GroupPosition gop = this.getGroupPosition (groupAreaPair);
                sortInfo.a (new SortFieldInfo (ValueType.r, FieldDefinitionType.do_, 4, gop.offset, gop.index, SortDirection.case_, 0, null));
            }
            else
            {
                // A group sorts on ps() with its pr() and po(). With SortDirection.new_ it sorts
                // on pt() instead. When unspecified values are separate, it produces two entries:
                // first pt(), marked with a(true), then ps(), marked with if__2(true).
                if (!isNewest)
                {
                    field = groupOptions.ps();
                    dateCondition = groupOptions.pr();
                    direction = groupOptions.po();
                }
                else if (!isSeparate)
                {
                    field = groupOptions.pt();
                    direction = SortDirection.case_;
                }
                else
                {
                    // Sort on the pt() field first, then on the group field.
                    field = groupOptions.pt();
                    direction = SortDirection.case_;
                    if (field == null)
                    {
                        // The exception carries the direction as its argument.
                        throw new SavedDataException (SavedDataResources.getFactory(), "NullSortConditionField", direction);
                    }
                    FieldOffsetItem item = null;
                    // Without getOffsets, or for a field with no offset item, the data and null
                    // offsets are 0. checkSortFields builds this form only to compare it with the
                    // recorded info.
                    if (getOffsets)
                    {
                        item = this.getFieldOffset (field);
                    }
                    int dataOffset = item == null ? 0 : item.new_();
                    int nullOffset = item == null ? 0 : item.byte_();
                    SortFieldInfo sfi = new SortFieldInfo (field.jb(), field.ji(), field.iX(), dataOffset, nullOffset, direction, dateCondition, field);
                    sfi.a (true);
                    sortInfo.a (sfi);
                    field = groupOptions.ps();
                    direction = SortDirection.case_;
                }
                if (field == null)
                {
                    throw new SavedDataException (SavedDataResources.getFactory(), "NullSortConditionField", direction);
                }
                FieldOffsetItem item = null;
                if (getOffsets)
                {
                    item = this.getFieldOffset (field);
                }
                int dataOffset = item == null ? 0 : item.new_();
                int nullOffset = item == null ? 0 : item.byte_();
                SortFieldInfo sfi = new SortFieldInfo (field.jb(), field.ji(), field.iX(), dataOffset, nullOffset, direction, dateCondition, field);
                if (isNewest && isSeparate)
                {
                    sfi.if__2 (true);
                }
                sortInfo.a (sfi);
            }
        }
        int reportSortFieldCount = this.reportDefinition.qu();
        int dataOffset;
        ValueType valueType;
        for (int i = 0; i < reportSortFieldCount; ++i)
        {
            SortField recordSortField = this.reportDefinition.by (i);
            CrystalAssert.a (recordSortField != null, "The record sort field is null.");
            FieldDefinition field = recordSortField.hP();
            CrystalAssert.a (field != null, "The field definition is null.");
            // Only recurring fields are sorted on.
            if (this.getEvaluationType (field) != EvaluationType.do_)
            {
                continue;
            }
            FieldOffsetItem fieldOffsetItem = null;
            if (getOffsets)
            {
                fieldOffsetItem = this.getFieldOffset (field);
            }
            dataOffset = fieldOffsetItem == null ? 0 : fieldOffsetItem.new_();
            int nullOffset = fieldOffsetItem == null ? 0 : fieldOffsetItem.byte_();
            valueType = field.jb();
            int dateCondition;
            // char_ fields use date condition 8, the same value collectGroupSortCriteria accepts
            // for char_ groups. All other types use 0.
            if (valueType == ValueType.char_)
            {
                dateCondition = 8;
            }
            else
            {
                dateCondition = 0;
            }
            sortInfo.a (new SortFieldInfo (field.jb(), field.ji(), field.iX(), dataOffset, nullOffset, recordSortField.hQ(), dateCondition, field));
        }
        // set the comparison option.
        sortInfo.a (this.reportDefinition.ra());
        return sortInfo;
    }

    /**
     * Retrieves the field offset item recorded for the field in the record layout.
     * 
     * @param field the field to retrieve the offset for.
     * @return the field offset item for the supplied field definition, or <code>null</code>.
     */
    public FieldOffsetItem getFieldOffset (FieldDefinition field)
    {
        CrystalAssert.a (field != null, "The field definition is null.");
        FieldOffsetItem item = null;
        item = (FieldOffsetItem) this.offsetByField.get (field);
        if (item == null)
        {
            return null;
        }
        else
        {
            return item;
        }
    }

    /**
     * Represents the end result of a search for an original order group's position.
     */
    private final class GroupPosition
    {
        int offset = 0;
        int index = 0;
    }

    /**
     * Retrieves the index of the specified original order group and its byte offset.
     * 
     * @param groupPair Group for which to find the index
     * @return Group index and byte offset, or <code>null</code> if the group was not found
     */
    private GroupPosition getGroupPosition (AreaPair.GroupAreaPair groupPair)
    {
        CrystalAssert.a (groupPair != null, "The group area pair argument is null.");
        CrystalAssert.a (groupPair.nh().po() == SortDirection.if_, "The group area pair != original order.");
        // The offset depends on the size of char_(), so every original-order offset shifts when
        // the number of recurring items changes. This is also why evaluateFormulas flags char__2
        // when qk() changes.
        int groupCount = this.reportDefinition.qk();
        GroupPosition groupPosition = new GroupPosition();
        for (int i = 0; i < groupCount; ++i)
        {
            // Matching is by identity against bE(i) for i below qk(). For example, with 10
            // recurring items (10 + 7) / 8 gives 2 bytes, so the group at i = 1 gets offset 2 + 1
            // * 4 = 6 and index 1.
            if (groupPair == this.reportDefinition.bE (i))
            {
                // The positions follow one bit per recurring formula, rounded up to whole bytes.
                groupPosition.offset = (this.offsetManager.char_().size() + 7) / 8 + i * 4;
                groupPosition.index = i;
                return groupPosition;
            }
        }
        CrystalAssert.a (false, "Failed to retrieve field position.");
        return null;
    }

    /**
     * Checks to see if the report needs two passes.
     * 
     * @return <code>true</code> if the report needs two passes. <code>false</code> otherwise.
     */
    private boolean needsTwoPasses()
    {
        // First check if it has a group sort field.
        if (this.reportDefinition.qI() > 0)
        {
            // Any group sort field, any qw() pair for which mJ() holds, or a print time record
            // selection requires two passes.
            return true;
        }
        int sectionCount = this.reportDefinition.qw();
        for (int i = 0; i < sectionCount; ++i)
        {
            if (this.reportDefinition.bz (i).mJ())
            {
                return true;
            }
        }
        if (this.hasPrintTimeRecordSelection())
        {
            return true;
        }
        return false;
    }

    /**
     * Computes a possible look ahead level from the summary fields used in the group areas, the group selection formula
     * and the running totals.
     * 
     * @param usePlaceHolders a flag indicating if placeholders should be considered.
     * @return the look ahead level. If no jumps can be safely done, it returns zero.
     */
    private int computeLookAhead (boolean usePlaceHolders)
    {
        // Assume no restrictions.
        int lookAheadLevel = Integer.MAX_VALUE;
        boolean hasDetails = false;
        int sectionCount = this.reportDefinition.qb();
        for (int i = 0; i < sectionCount; ++i)
        {
            // Any bG(i) for which bx() is false sets hasDetails. Without placeholders the level is
            // then pinned to 0, and the area loop below does nothing because it requires a level
            // above 0.
            if (!this.reportDefinition.bG (i).bx())
            {
                hasDetails = true;
                break;
            }
        }
        if (hasDetails && !usePlaceHolders)
        {
            lookAheadLevel = 0;
        }
        Set placeholderWatchList = new HashSet();
        if (usePlaceHolders)
        {
            this.reportDefinition.case_ (placeholderWatchList);
        }
        Set dependencies = new HashSet();
        DependencyFieldSetOptions collectOptions = new DependencyFieldSetOptions();
        collectOptions.try_ = true;
        collectOptions.new_ = false;
        collectOptions.for_ = true;
        collectOptions.byte_ = false;
        collectOptions.int_ = false;
        int groupCount = this.reportDefinition.qw();
        for (int i = 0; i < groupCount; ++i)
        {
            AreaPair groupPair = this.reportDefinition.bz (i);
            boolean isHeader = false;
            boolean isFooter = false;
            // Visit the header and then the footer area.
            while (!(isHeader && isFooter) && lookAheadLevel > 0)
            {
                Area area;
                if (!isHeader)
                {
                    area = groupPair.m5();
                    isHeader = true;
                }
                else
                {
                    area = groupPair.mM();
                    isFooter = true;
                }
                if (area == null)
                {
                    continue;
                }
                dependencies.clear();
                area.do__2 (dependencies, collectOptions);
                Set placeholderDependencies = new HashSet();
                boolean collectedPlaceholders = false;
                Iterator j = dependencies.iterator();
                while (j.hasNext())
                {
                    // Filter any dependency that is not a summary field.
                    FieldDefinition field = (FieldDefinition) j.next();
                    if (!(field instanceof SummaryFieldDefinition))
                    {
                        continue;
                    }
                    SummaryFieldDefinition summaryField = (SummaryFieldDefinition) field;
                    boolean related = summaryField.if__5 (area);
                    if (!related)
                    {
                        continue;
                    }
                    if (usePlaceHolders)
                    {
                        // With placeholders, SummaryKind.if_ summaries are ignored. In gV() areas,
                        // other summaries whose type is not ValueType.v count only when they are
                        // in the watch list or in the area's placeholder dependencies. Those
                        // dependencies are collected at most once per area.
                        if (summaryField.jZ() == SummaryFieldDefinition.SummaryKind.if_)
                        {
                            continue;
                        }
                        else if (area.gV() && field.jb() != ValueType.v)
                        {
                            if (!collectedPlaceholders)
                            {
                                this.reportDefinition.a (area, placeholderDependencies);
                                collectedPlaceholders = true;
                            }
                            if (!placeholderWatchList.contains (summaryField) && !placeholderDependencies.contains (summaryField))
                            {
                                continue;
                            }
                        }
                    }
                    // Summaries of kinds try_ and if_ do not lower the level through jO(); all
                    // others do. A negative jO() returns 0 after the assertion.
                    if (summaryField.jZ() != SummaryFieldDefinition.SummaryKind.try_ && summaryField.jZ() != SummaryFieldDefinition.SummaryKind.if_)
                    {
                        int lodOfField = summaryField.jO();
                        if (lodOfField < 0)
                        {
                            CrystalAssert.a (false, "The summary field group level is < 0.");
                            return 0;
                        }
                        else if (lodOfField < lookAheadLevel)
                        {
                            lookAheadLevel = lodOfField;
                        }
                    }
                    // The area's own level also lowers the result when it is 0 or above. For
                    // example, a summary with jO() of 2 in an area whose mz() is 1 yields 1.
                    int lodOfArea = area.gU().mz();
                    if (lodOfArea >= 0 && lodOfArea < lookAheadLevel)
                    {
                        lookAheadLevel = lodOfArea;
                    }
                }
            }
        }
        // The summaries used by the group selection formula limit the level too.
        if (this.groupSelectionItem != null && this.groupSelectionItem.void_() != null)
        {
            dependencies.clear();
            FieldDefinition selectionField = this.groupSelectionItem.a();
            if (selectionField != null)
            {
                FieldDefinition.if__2 (selectionField, dependencies, collectOptions);
                for (Iterator j = dependencies.iterator(); j.hasNext(); )
                {
                    FieldDefinition field = (FieldDefinition) j.next();
                    if (!(field instanceof SummaryFieldDefinition))
                    {
                        continue;
                    }
                    int lodOfField = ((SummaryFieldDefinition) field).jO();
                    if (lodOfField < 0)
                    {
                        CrystalAssert.a (false, "The summary field group level is < 0.");
                        return 0;
                    }
                    else if (lodOfField < lookAheadLevel)
                    {
                        lookAheadLevel = lodOfField;
                    }
                }
            }
        }
        // Running totals for which jU() holds lower the level to jN(). A result of 0 returns at
        // once, since nothing can lower it further.
        if (lookAheadLevel != 0)
        {
            final IFieldManager fieldManager = this.reportDefinition.rm();
            int summaryCount = fieldManager.case__2();
            for (int i = 0; i < summaryCount; ++i)
            {
                SummaryFieldDefinition fieldDefinition = fieldManager.try__3 (i);
                if (fieldDefinition.jU())
                {
                    lookAheadLevel = Math.min (lookAheadLevel, fieldDefinition.jN());
                    if (lookAheadLevel == 0)
                    {
                        return lookAheadLevel;
                    }
                }
            }
        }
        return lookAheadLevel;
    }

    /**
     * Determines if the record selection formula or any used formula depends on the first pass.
     * 
     * @return <code>true</code> if such a dependency exists. <code>false</code> otherwise.
     */
    boolean hasPrintTimeRecordSelection()
    {
        if (this.checkFirstPassVariables (this.reportDefinition.qP(), EvaluationType.do_))
        {
            return true;
        }
        return this.checkPassType (PassType.BEFORE_AND_IN_FIRST_PASS);
    }

    /**
     * Determines if any used formula uses variables in the given pass type.
     * 
     * @param passType the pass type to check.
     * @return <code>true</code> if a used formula matches the pass type. <code>false</code> otherwise.
     */
    private boolean checkPassType (PassType passType)
    {
        IFieldManager fieldManager = this.reportDefinition.rm();
        int formulaCount = fieldManager.a (true, false);
        for (int i = 0; i < formulaCount; i++)
        {
            FormulaFieldDefinition formulaField = fieldManager.a (i, true, false);
            EvaluationType evalType = this.getEvaluationType ((FieldDefinition) formulaField);
            boolean matches = false;
            if (this.reportDefinition.u (formulaField))
            {
                switch (passType.getIndex())
                {
                    case PassType.BEFORE_FIRST_PASS_INDEX:
                        matches = this.checkFirstPassVariables (formulaField, evalType) || this.checkSecondPassVariables (formulaField, evalType);
                        break;
                    case PassType.IN_FIRST_PASS_INDEX:
                        matches = this.checkThirdPassVariables (formulaField, evalType) || this.checkFirstPassVariables (formulaField, evalType);
                        break;
                    case PassType.AFTER_FIRST_PASS_INDEX:
                        matches = this.checkThirdPassVariables (formulaField, evalType) || this.checkSecondPassVariables (formulaField, evalType);
                        break;
                    case PassType.BEFORE_AND_IN_FIRST_PASS_INDEX:
                        matches = this.checkFirstPassVariables (formulaField, evalType);
                        break;
                    case PassType.BEFORE_AND_AFTER_FIRST_PASS_INDEX:
                        matches = this.checkSecondPassVariables (formulaField, evalType);
                        break;
                    case PassType.IN_AND_AFTER_FIRST_PASS_INDEX:
                        matches = this.checkThirdPassVariables (formulaField, evalType);
                        break;
                    default:
                        break;
                }
            }
            if (matches)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the formula variables for a use in the first pass.
     * 
     * @param formulaField the formula to check the variables of.
     * @param formulaEvaluateTime the field evaluation type.
     * @return <code>false</code>; no variable is currently treated as used in this pass.
     * @see EvaluationType
     */
    private boolean checkFirstPassVariables (FormulaFieldDefinition formulaField, EvaluationType formulaEvaluateTime)
    {
        if (formulaEvaluateTime == EvaluationType.int_)
        {
            return false;
        }
        for (FormulaVariable variable : (Set<FormulaVariable>) formulaField.getFormulaInfo().getVariables())
        {
        }
        return false;
    }

    /**
     * Checks the formula variables for a use in the second pass.
     * 
     * @param formulaField the formula to check the variables of.
     * @param formulaEvaluateTime the field evaluation type.
     * @return <code>false</code>; no variable is currently treated as used in this pass.
     * @see EvaluationType
     */
    private boolean checkSecondPassVariables (FormulaFieldDefinition formulaField, EvaluationType formulaEvaluateTime)
    {
        if (formulaEvaluateTime == EvaluationType.do_)
        {
            return false;
        }
        for (FormulaVariable variable : (Set<FormulaVariable>) formulaField.getFormulaInfo().getVariables())
        {
        }
        return false;
    }

    /**
     * Checks the formula variables for a use in the third pass.
     * 
     * @param formulaField the formula to check the variables of.
     * @param formulaEvaluateTime the field evaluation type.
     * @return <code>false</code>; no variable is currently treated as used in this pass.
     * @see EvaluationType
     */
    private boolean checkThirdPassVariables (FormulaFieldDefinition formulaField, EvaluationType formulaEvaluateTime)
    {
        if (formulaEvaluateTime == EvaluationType.try_)
        {
            return false;
        }
        for (FormulaVariable variable : (Set<FormulaVariable>) formulaField.getFormulaInfo().getVariables())
        {
        }
        return false;
    }

    /**
     * Determines whether any used summary field of the offset manager is volatile.
     * 
     * @return <code>true</code> if a used summary field is volatile. <code>false</code> otherwise.
     */
    private boolean checkSummaryVolatile()
    {
        Iterator i = this.offsetManager.j().iterator();
        while (i.hasNext())
        {
            final SummaryFieldOffsetItem item = (SummaryFieldOffsetItem) i.next();
            SummaryFieldDefinition field = (SummaryFieldDefinition) item.a();
            // The first used jd() summary sets the flag and ends the scan.
            if (this.reportDefinition.u (field) && field.jd())
            {
                this.summaryNeedsRefresh = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the running total fields and rebuilds their offsets and summaries as necessary.
     */
    private void checkRunningTotals()
    {
        final IFieldManager fieldManager = this.reportDefinition.rm();
        int runningTotalCount = fieldManager.long_();
        int summaryCount = 0;
        for (int i = 0; i < runningTotalCount; ++i)
        {
            // The used count is compared with the number of goto_() items. A mismatch rebuilds
            // without the per-item check.
            if (this.reportDefinition.u (fieldManager.case__3 (i)))
            {
                summaryCount++;
            }
        }
        boolean needsRebuild = false;
        if (this.offsetManager.goto_().size() != summaryCount)
        {
            needsRebuild = true;
        }
        else
        {
            for (int i = 0; i < runningTotalCount; ++i)
            {
                RunningTotalFieldDefinition runningTotal = fieldManager.case__3 (i);
                final RunningTotalFieldOffsetItem item = (RunningTotalFieldOffsetItem) this.offsetManager.case_ (runningTotal);
                if (item == null)
                {
                    // If the field is used by the report, flag a rebuild
                    if (this.reportDefinition.u (runningTotal))
                    {
                        needsRebuild = true;
                        break;
                    }
                }
                else if (item.a (runningTotal, this.changedFormulas))
                {
                    needsRebuild = true;
                    break;
                }
            }
        }
        if (!needsRebuild)
        {
            // The return value is not read; runningTotalNeedsRefresh carries the result and is
            // never cleared in this class.
            this.hasVolatileRunningTotal();
            if (this.runningTotalNeedsRefresh && this.comparisonMethodChanged)
            {
                needsRebuild = true;
            }
        }
        if (needsRebuild)
        {
            // buildRunningTotalSummaries only appends, so the list and the bucket are cleared
            // before used totals are added again in field manager order.
            this.runningTotalSummaries.clear();
            this.offsetManager.i();
            for (int i = 0; i < runningTotalCount; ++i)
            {
                RunningTotalFieldDefinition runningTotal = fieldManager.case__3 (i);
                if (this.reportDefinition.u (runningTotal))
                {
                    this.offsetManager.a (runningTotal);
                }
            }
        }
        if (needsRebuild || this.runningTotalSummaries == null)
        {
            this.buildRunningTotalSummaries();
        }
        // byte_ is written on every call, so a previous true is cleared.
        this.stateChange.byte_ (needsRebuild);
    }

    /**
     * Determines if any of the running totals used are volatile.
     */
    private boolean hasVolatileRunningTotal()
    {
        final IFieldManager fieldManager = this.reportDefinition.rm();
        int runningTotalCount = fieldManager.long_();
        for (int i = 0; i < runningTotalCount; ++i)
        {
            RunningTotalFieldDefinition runningTotal = fieldManager.case__3 (i);
            if (this.reportDefinition.u (runningTotal) && runningTotal.jd())
            {
                this.runningTotalNeedsRefresh = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the summary information of the used running totals.
     */
    private void buildRunningTotalSummaries()
    {
        RunningTotalFieldDefinition running;
        // Summaries are built with the current ra() comparator. A comparator change reaches them
        // only when a rebuild runs.
        final Comparator stringOptions = this.reportDefinition.ra();
        Iterator iter = this.offsetManager.goto_().iterator();
        while (iter.hasNext())
        {
            RunningTotalFieldOffsetItem item = (RunningTotalFieldOffsetItem) iter.next();
            running = (RunningTotalFieldDefinition) item.a();
            if (!this.reportDefinition.u (running))
            {
                continue;
            }
            SummaryInfo rt = SummaryInfo.a (running, stringOptions);
            this.runningTotalSummaries.add (rt);
        }
    }

    /**
     * Rebuilds the special field items and the record layout.
     */
    private void rebuildLayout()
    {
        this.offsetManager.if__5 (this.reportDefinition);
        this.rebuildRecordLayout();
    }

    /**
     * Determines if the report has the ability to sort on the server.
     * 
     * @param isVisual <code>true</code> to disallow sorting on the server.
     */
    private void computeCanSortOnServer (boolean isVisual)
    {
        if (isVisual)
        {
            this.canSortOnServer = false;
        }
        else
        {
            // Without record sorts, having no groups or only original-order groups allows the
            // server sort without checking sortNotOnServer or the data interface.
            if (this.reportDefinition.qu() == 0)
            {
                // Without groups, or with original order groups only, sorting can be done on the server.
                int groupCount = this.reportDefinition.qf();
                if (groupCount == 0)
                {
                    this.canSortOnServer = true;
                    return;
                }
                int originalOrderCount = this.reportDefinition.qk();
                if (groupCount == originalOrderCount)
                {
                    this.canSortOnServer = true;
                    return;
                }
            }
            if (this.sortNotOnServer)
            {
                this.canSortOnServer = false;
                return;
            }
            if (this.reportDefinition.qD())
            {
                this.canSortOnServer = false;
                return;
            }
            // Reached only when no earlier rule decided the result.
            this.canSortOnServer = this.reportDefinition.q7().a (DatabaseInfoType.b, true);
        }
    }

    /**
     * Determines if the report has the ability to select records on the server.
     * 
     * @param isVisual <code>true</code> to disallow selecting on the server.
     */
    private void computeCanSelectOnServer (boolean isVisual)
    {
        if (isVisual)
        {
            this.canSelectOnServer = false;
            return;
        }
        // reset the server check flag
        this.pendingServerCheck = false;
        if (this.serverSelectDisabled)
        {
            this.canSelectOnServer = false;
        }
        else
        {
            if (FormulaFieldDefinition.int__4 (this.reportDefinition.qP()) && FormulaFieldDefinition.int__4 (this.reportDefinition.qO()))
            {
                this.canSelectOnServer = true;
                return;
            }
            final DataInterface dataInterface = this.reportDefinition.q7();
            dataInterface.a (DatabaseInfoType.J, this.canSelectOnServer);
            this.canSelectOnServer = dataInterface.a (DatabaseInfoType.J, true);
            this.canSelectOnServer = false;
        }
    }

    /**
     * Retrieves the totaller information
     * 
     * @return totaller information for this report.
     */
    public TotallerInfo getTotallerInfo()
    {
        if (this.totallerInfo == null)
        {
            this.ensureTotallerInfo();
        }
        return this.totallerInfo;
    }

    /**
     * Builds a mapping from the summary fields of the flagged summary items to the item values.
     * 
     * @return the mapping for the totaller
     */
    private Map buildTotallerMap()
    {
        final Map map = new HashMap();
        final Iterator i = this.getOffsetManager().j().iterator();
        while (i.hasNext())
        {
            final SummaryFieldOffsetItem item = (SummaryFieldOffsetItem) i.next();
            // Only items for which i() holds enter the map, keyed by their definition.
            if (item.i())
            {
                map.put (item.a(), item.k());
            }
        }
        return map;
    }

    /**
     * Ensures that the totaller information is built.
     */
    private void ensureTotallerInfo()
    {
        if (this.totallerInfo != null)
        {
            return;
        }
        // The constructor and checkGroups both set passRange.do_ to true, so totalFirstPass is
        // false in those states.
        final boolean totalFirstPass = !this.passRange.do_;
        this.totallerInfo = TotallerInfo.a (this.reportDefinition, totalFirstPass, true, 0, this.buildTotallerMap());
    }

    /**
     * Determines if a formula field is of one of the cacheable formula types.
     * 
     * @param formula the formula field to check.
     * @return <code>true</code> if the formula type is one of the cacheable types. <code>false</code> otherwise.
     */
    private static boolean isCachedFormulaType (FormulaFieldDefinition formula)
    {
        if (formula.l3() != FormulaFieldDefinitionBase.FormulaType.new_ && formula.l3() != FormulaFieldDefinitionBase.FormulaType.u && formula.l3() != FormulaFieldDefinitionBase.FormulaType.s)
        {
            return false;
        }
        return true;
    }

    /**
     * Collects the formula fields that the groups, sorts, summaries, analysis objects, selection formulas and non-cacheable
     * formulas depend on.
     * 
     * @return the collected formula fields.
     * @exception com.jalrolor.reports.saveddata.SavedDataException a sort field is null.
     */
    private Set collectDependentFields() throws SavedDataException
    {
        Set collectedFields = new HashSet();
        Set dependencies = new HashSet();
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        // Only byte_ is set to true among the options set here; the others listed are switched
        // off.
        options.int_ = false;
        options.byte_ = true;
        options.try_ = false;
        options.for_ = false;
        options.new_ = false;
        options.if_ = false;
        final IFieldManager fieldManager = this.reportDefinition.rm();
        // Collect the dependencies of the groups.
        int groupCount = this.reportDefinition.qf();
        for (int i = 0; i < groupCount; ++i)
        {
            // Dependencies are gathered into one set for groups, record sorts, used summaries,
            // cross tab, chart and map objects, and the three formulas from qP(), qO() and qt().
            this.reportDefinition.bF (i).goto_ (dependencies, options);
        }
        // Collect all of the sorts
        int sortCount = this.reportDefinition.qu();
        for (int i = 0; i < sortCount; ++i)
        {
            final SortField sort = this.reportDefinition.by (i);
            final FieldDefinition sortField = sort.hP();
            if (sortField == null)
            {
                CrystalAssert.a (sortField != null, "The field definition is null.");
                // A null sort field aborts the whole collection, so collectPrintTimeFormulas, and
                // with it checkForChanges, fails with this exception.
                throw new SavedDataException (SavedDataResources.getFactory(), "NullSortConditionField", sort.hQ().toString());
            }
            FieldDefinition.if__2 (sortField, dependencies, options);
        }
        // Collect all of the used summaries.
        int summaryCount = fieldManager.case__2();
        for (int i = 0; i < summaryCount; ++i)
        {
            final SummaryFieldDefinition summary = fieldManager.try__3 (i);
            if (this.reportDefinition.u (summary))
            {
                FieldDefinition.if__2 (summary, dependencies, options);
            }
        }
        // Collect the cross tab, chart and map objects.
        int sectionCount = this.reportDefinition.q2();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.bx (i);
            for (int j = 0; j < section.gI(); ++j)
            {
                ReportObject ro = section.av (j);
                CrystalAssert.a (ro != null, "The " + j + " section report object is null.");
                if (ro instanceof CrossTabObject || ro instanceof ChartObject || ro instanceof MapObject)
                {
                    ro.a (dependencies, options);
                }
            }
        }
        FieldDefinition.if__2 (this.reportDefinition.qP(), dependencies, options);
        FieldDefinition.if__2 (this.reportDefinition.qO(), dependencies, options);
        FieldDefinition.if__2 (this.reportDefinition.qt(), dependencies, options);
        // Collect the used formulas that are not cacheable, use variables, or for which lD() holds.
        int formulaCount = fieldManager.a (false, false);
        for (int i = 0; i < formulaCount; ++i)
        {
            boolean include = false;
            FormulaFieldDefinition formulaField = fieldManager.a (i, false, false);
            // A used i3() formula is expanded when its type is not cacheable, when it has
            // variables, or when lD() holds.
            if (this.reportDefinition.u (formulaField) && formulaField.i3())
            {
                if (!ReportState90.isCachedFormulaType (formulaField))
                {
                    include = true;
                }
                if (!include && formulaField.getFormulaInfo().getVariables().size() > 0)
                {
                    include = true;
                }
                if (!include && formulaField.lD())
                {
                    include = true;
                }
                if (include)
                {
                    FieldDefinition.if__2 (formulaField, dependencies, options);
                }
            }
        }
        Set fldSet = new HashSet();
        Iterator iter = dependencies.iterator();
        while (iter.hasNext())
        {
            FieldDefinition dependentField = (FieldDefinition) iter.next();
            if (!(dependentField instanceof FormulaFieldDefinition) || !dependentField.i3())
            {
                continue;
            }
            FormulaFieldDefinition fieldDefinition = (FormulaFieldDefinition) dependentField;
            // A dependent formula that is neither lQ() nor lj() is kept, and its own dependencies
            // go into fldSet. lQ() or lj() formulas are kept only for ma() or lq(); otherwise lj()
            // formulas go straight into printTimeFormulaSet.
            if (!fieldDefinition.lQ() && !fieldDefinition.lj())
            {
                collectedFields.add (fieldDefinition);
                FieldDefinition.if__2 (fieldDefinition, fldSet, options);
                continue;
            }
            if (!fieldDefinition.ma() && !fieldDefinition.lq())
            {
                if (fieldDefinition.lj())
                {
                    this.printTimeFormulaSet.add (fieldDefinition);
                }
                continue;
            }
            collectedFields.add (fieldDefinition);
            FieldDefinition.if__2 (fieldDefinition, fldSet, options);
        }
        // Formulas found in fldSet are added without being expanded again, so only one extra level
        // of operands is collected.
        iter = fldSet.iterator();
        while (iter.hasNext())
        {
            FieldDefinition dependentField = (FieldDefinition) iter.next();
            if (dependentField instanceof FormulaFieldDefinition && dependentField.i3())
            {
                collectedFields.add (dependentField);
            }
        }
        // Add the recurring formula operands of the formulas for which iQ() and lZ() hold.
        formulaCount = fieldManager.a (false, false);
        for (int i = 0; i < formulaCount; ++i)
        {
            FormulaFieldDefinition formulaField = fieldManager.a (i, false, false);
            // For formulas with iQ() and lZ(), their operand formulas with i7() of
            // EvaluationType.do_ are added, which keeps those operands out of the print time set.
            if (formulaField.iQ() && formulaField.lZ())
            {
                for (FieldDefinition field : (Set<FieldDefinition>) formulaField.getFormulaInfo().getOperandFields())
                {
                    if (field instanceof FormulaFieldDefinition && field.i7() == EvaluationType.do_)
                    {
                        final FormulaFieldDefinition opField = (FormulaFieldDefinition) field;
                        if (!collectedFields.contains (opField))
                        {
                            collectedFields.add (opField);
                        }
                    }
                }
            }
        }
        return collectedFields;
    }

    /**
     * Collects the cacheable formulas that no other part of the report depends on as print time formulas.
     * 
     * @exception com.jalrolor.reports.saveddata.SavedDataException an error has been encountered.
     */
    public void collectPrintTimeFormulas() throws SavedDataException
    {
        final IFieldManager fieldManager = this.reportDefinition.rm();
        CrystalAssert.a (fieldManager != null, "The field manager interface is null.");
        // The set is added to and never cleared here. Callers outside checkForChanges accumulate
        // entries from earlier runs unless they clear printTimeFormulaSet first.
        Set dependentFields = this.collectDependentFields();
        int formulaCount = fieldManager.a (false, false);
        for (int i = 0; i < formulaCount; i++)
        {
            FormulaFieldDefinition formulaField = fieldManager.a (i, false, false);
            if (formulaField.i3() && ReportState90.isCachedFormulaType (formulaField) && !dependentFields.contains (formulaField))
            {
                this.printTimeFormulaSet.add (formulaField);
            }
        }
    }

    /**
     * Retrieves the number of recorded group area pairs.
     * 
     * @return the number of recorded group area pairs.
     */
    public int getGroupAreaPairCount()
    {
        return this.groupAreaPairs.size();
    }

    /**
     * Retrieves the recorded group area pair at the given index.
     * 
     * @param groupAreaNumber the index of the group area pair.
     * @return the group area pair.
     * @see AreaPair
     */
    public AreaPair.GroupAreaPair getGroupAreaPair (int groupAreaNumber)
    {
        return (AreaPair.GroupAreaPair) this.groupAreaPairs.get (groupAreaNumber);
    }

    /**
     * Retrieves the collection of print time fields with special field properties.
     * 
     * @return the collection of fields.
     */
    public List getFieldsWithProperties()
    {
        return this.fieldsWithProperties;
    }

    /**
     * Collects the print time fields of field objects that have special field properties.
     * 
     * @param reportDefinition the report to collect from
     */
    private void collectSpecialFields (IReportDefinition reportDefinition)
    {
        this.fieldsWithProperties.clear();
        int sectionCount = reportDefinition.q2();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = reportDefinition.bx (i);
            int objCount = section.gI();
            for (int j = 0; j < objCount; ++j)
            {
                ReportObject object = section.av (j);
                if (object instanceof FieldObject)
                {
                    FieldObject field = (FieldObject) object;
                    FieldProperties properties = field.dc();
                    if (properties.tX() || properties.tV() != null)
                    {
                        FieldDefinition dff = field.by();
                        if (this.getEvaluationType (dff) == EvaluationType.int_)
                        {
                            this.fieldsWithProperties.add (dff);
                        }
                    }
                }
            }
        }
    }

    public boolean dependsOnPageData()
    {
        // The cached answer lasts until checkForChanges clears it.
        if (this.pageDependencyCache == null)
        {
            Set dependencies = new HashSet();
            AreaPair.PageAreaPair pageAreaPair = this.reportDefinition.qC();
            final DependencyFieldSetOptions collectOptions = new DependencyFieldSetOptions();
            if (pageAreaPair != null)
            {
                pageAreaPair.goto_ (dependencies, collectOptions);
            }
            Iterator iter = dependencies.iterator();
            while (iter.hasNext())
            {
                FieldDefinition field = (FieldDefinition) iter.next();
                // The cast relies on iN() holding only for FormulaFieldDefinition instances.
                if (field != null && field.iN() && ((FormulaFieldDefinition) field).lO())
                {
                    this.pageDependencyCache = Boolean.TRUE;
                    break;
                }
            }
            dependencies.clear();
            if (this.pageDependencyCache != null)
            {
                return this.pageDependencyCache.booleanValue();
            }
            // FALSE is stored before the scan, so a report with no matching formula caches false
            // until the next checkForChanges.
            this.pageDependencyCache = Boolean.FALSE;
            final IFieldManager fieldManager = this.reportDefinition.rm();
            int fieldCount = fieldManager.a (false, true);
            for (int i = 0; i < fieldCount; ++i)
            {
                final FormulaFieldDefinition formulaFieldDefinition = fieldManager.a (i, false, true);
                if (this.reportDefinition.u (formulaFieldDefinition) && (formulaFieldDefinition.l1() || formulaFieldDefinition.lU()) && formulaFieldDefinition.lO())
                {
                    this.pageDependencyCache = Boolean.TRUE;
                }
            }
        }
        return this.pageDependencyCache.booleanValue();
    }

    /**
     * Resets the recorded state of the report.
     */
    public void reset()
    {
        // Recorded fields, lists and maps are cleared. The comparison method, formula text, pass
        // range, server flags and the variant and volatile flags keep their values.
        this.usedFields.clear();
        this.recurringFormulaFields.clear();
        this.offsetManager.a (this.getFieldManager());
        this.sectionFormulas.clear();
        this.specialFieldOffsets.clear();
        this.groupInfos.clear();
        this.groupAreaPairs.clear();
        this.changedFormulas.clear();
        this.offsetByField.clear();
        if (this.recordLayout != null)
        {
            this.recordLayout.a (this.reportDefinition);
        }
        this.databaseFieldNames.clear();
        this.groupSortFields.clear();
        this.recordSortInfo.if_();
        this.crossTabInfos.clear();
        this.valueGridInfos.clear();
        this.totallerInfo = null;
        this.runningTotalSummaries.clear();
        this.allFields.clear();
        this.otherFields.clear();
        this.printTimeFields.clear();
        this.printTimeFormulaSet.clear();
        this.originalOrderGroups = 0;
        this.stateChange.l();
    }

    /**
     * Rebuilds the print time formula set from the print time items of the offset manager.
     */
    private void collectPrintTimeFieldSet()
    {
        FieldOffsetItem offsetItem;
        FieldDefinition field;
        this.printTimeFormulaSet.clear();
        Iterator i = this.offsetManager.c().iterator();
        while (i.hasNext())
        {
            offsetItem = (FieldOffsetItem) i.next();
            field = offsetItem.a();
            // Only i3() definitions from c() enter the set.
            if (field.i3())
            {
                this.printTimeFormulaSet.add (field);
            }
        }
    }

    /**
     * The pass types in which a formula or variable can be used.
     */
    private final static class PassType
    {
        /**
         * Used before the first pass.
         */
        public final static int BEFORE_FIRST_PASS_INDEX = 0;

        /**
         * Used in the first pass.
         */
        public final static int IN_FIRST_PASS_INDEX = 1;

        /**
         * Used after the first pass.
         */
        public final static int AFTER_FIRST_PASS_INDEX = 2;

        /**
         * Used before and in the first pass.
         */
        public final static int BEFORE_AND_IN_FIRST_PASS_INDEX = 3;

        /**
         * Used before and after the first pass.
         */
        public final static int BEFORE_AND_AFTER_FIRST_PASS_INDEX = 4;

        /**
         * Used in and after the first pass.
         */
        public final static int IN_AND_AFTER_FIRST_PASS_INDEX = 5;

        public final static PassType BEFORE_FIRST_PASS = new PassType (BEFORE_FIRST_PASS_INDEX);
        public final static PassType IN_FIRST_PASS = new PassType (IN_FIRST_PASS_INDEX);
        public final static PassType AFTER_FIRST_PASS = new PassType (AFTER_FIRST_PASS_INDEX);
        public final static PassType BEFORE_AND_IN_FIRST_PASS = new PassType (BEFORE_AND_IN_FIRST_PASS_INDEX);
        public final static PassType BEFORE_AND_AFTER_FIRST_PASS = new PassType (BEFORE_AND_AFTER_FIRST_PASS_INDEX);
        public final static PassType IN_AND_AFTER_FIRST_PASS = new PassType (IN_AND_AFTER_FIRST_PASS_INDEX);

        /**
         * Numerical value associated with each pass type.
         */
        private final int index;

        /**
         * Creates a new pass type of the given value.
         */
        private PassType (int index)
        {
            this.index = index;
        }

        /**
         * Retrieves the instance of the given pass type.
         */
        public static PassType fromIndex (int index)
        {
            switch (index)
            {
                case BEFORE_FIRST_PASS_INDEX:
                    return BEFORE_FIRST_PASS;
                case IN_FIRST_PASS_INDEX:
                    return IN_FIRST_PASS;
                case AFTER_FIRST_PASS_INDEX:
                    return AFTER_FIRST_PASS;
                case BEFORE_AND_IN_FIRST_PASS_INDEX:
                    return BEFORE_AND_IN_FIRST_PASS;
                case BEFORE_AND_AFTER_FIRST_PASS_INDEX:
                    return BEFORE_AND_AFTER_FIRST_PASS;
                case IN_AND_AFTER_FIRST_PASS_INDEX:
                    return IN_AND_AFTER_FIRST_PASS;
                default:
                    // An unknown index asserts and returns a new instance that is none of the
                    // constants, so identity tests against the constants fail for it.
                    // checkPassType switches on getIndex for that reason.
                    CrystalAssert.a (false);
                    return new PassType (index);
            }
        }

        /**
         * Checks to see if the index is a valid value.
         */
        public static boolean isValidIndex (int index)
        {
            switch (index)
            {
                case BEFORE_FIRST_PASS_INDEX:
                case IN_FIRST_PASS_INDEX:
                case AFTER_FIRST_PASS_INDEX:
                case BEFORE_AND_IN_FIRST_PASS_INDEX:
                case BEFORE_AND_AFTER_FIRST_PASS_INDEX:
                case IN_AND_AFTER_FIRST_PASS_INDEX:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Retrieves the index of the pass type.
         */
        public int getIndex()
        {
            return this.index;
        }

        /**
         * Retrieves the string representation of the pass type.
         */
        @Override
        public String toString()
        {
            switch (this.index)
            {
                case BEFORE_FIRST_PASS_INDEX:
                    return "UsedBeforeFirstPass";
                case IN_FIRST_PASS_INDEX:
                    return "UsedInFirstPass";
                case AFTER_FIRST_PASS_INDEX:
                    return "UsedAfterFirstPass";
                case BEFORE_AND_IN_FIRST_PASS_INDEX:
                    return "UsedBeforeAndInFirstPass";
                case BEFORE_AND_AFTER_FIRST_PASS_INDEX:
                    return "UsedBeforeAndAfterFirstPass";
                case IN_AND_AFTER_FIRST_PASS_INDEX:
                    return "UsedInAndAfterFirstPass";
                default:
                    CrystalAssert.a (false, "Invalid pass type string returned.");
                    return "";
            }
        }
    }

    /**
     * Retrieves the first pass index.
     * 
     * @return the first pass index
     */
    public int getFirstPassIndex()
    {
        // The shown code only ever sets the first pass index to 0.
        return this.passRange.if_;
    }

    /**
     * Retrieves the last pass index.
     * 
     * @return the last pass index
     */
    public int getLastPassIndex()
    {
        return this.passRange.a;
    }

    /**
     * @return the saved value
     */
    public int getSavedValue()
    {
        return this.savedValue;
    }

    /**
     * @param savedValue The saved value to set.
     */
    public void setSavedValue (int savedValue)
    {
        this.savedValue = savedValue;
    }

    /**
     * Clears the offsets of the offset manager.
     */
    public void clearOffsets()
    {
        this.offsetManager.b();
    }

    /**
     * Adds the recurring formula fields to the saved data information.
     * 
     * @param si the saved data information
     */
    public void addFormulaFields (ISavedData.SavedDataInfo si)
    {
        Iterator i = this.offsetManager.char_().iterator();
        FieldDefinition fd;
        while (i.hasNext())
        {
            fd = ((FieldOffsetItem) i.next()).a();
            // Definitions are appended in char_() order without clearing si.case_ first.
            si.case_.add (fd);
        }
    }
}
