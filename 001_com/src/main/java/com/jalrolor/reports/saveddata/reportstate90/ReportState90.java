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
import java.util.Objects;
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
    private PassRange passRange = new PassRange();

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
    private RecordLayout recordLayout = null;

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
     * The last recorded text of the formula returned by the report definition's getViewTimeSelectionFormula().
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
        this.offsetManager = new FieldOffsetManager (this.reportDefinition.getFieldManager());
        this.comparisonMethod = this.reportDefinition.getStringComparisonMethod();
        Comparator comparator = this.reportDefinition.getComparator();
        this.recordSortInfo.setComparator (comparator);
        final FormulaFieldDefinition selectFormula = this.reportDefinition.getViewTimeRecordSelectionFormula();
        if (selectFormula != null)
        {
            // formulaText stays null without a formula. checkFormulaName treats null and
            // zero-length text alike in that case.
            this.formulaText = selectFormula.getFormulaText();
        }
        // Compute pass range.
        this.passRange.firstPassIndex = 0;
        // The range runs from 0 to getGroupCount() + 1. For example, a group count of 3 gives firstPassIndex 0 and lastPassIndex 4.
        // checkGroups sets the same bounds whenever grouping changes.
        this.passRange.lastPassIndex = this.reportDefinition.getGroupCount() + 1;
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
        return this.reportDefinition.getFieldManager();
    }

    /**
     * Retrieves the record fields of the offset manager.
     * 
     * @return the record fields of the offset manager.
     */
    public List getRecordFields()
    {
        return this.offsetManager.getFormulaDefinitions();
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
        int groupCount = this.reportDefinition.getGroupCount();
        // Every group needs a condition field before any state is touched. A null field aborts
        // with a SavedDataException carrying gap.getDescription() as its argument, before resetState runs, so
        // the recorded state is left as it was.
        for (int i = 0; i < groupCount; i++)
        {
            AreaPair.GroupAreaPair gap = this.reportDefinition.getGroupAreaPair (i);
            CrystalAssert.a (gap != null, "The group area pair is null.");
            if (gap.getGroupOptions().getGroupField() == null)
            {
                String[] msgArgs = new String[] { gap.getDescription() };
                throw new SavedDataException (SavedDataResources.getFactory(), "NullGroupConditionField", msgArgs);
            }
        }
        // resetState clears the previous flags. The force flags below are applied after it so they
        // survive the reset.
        this.resetState();
        this.reportDefinition.getFieldManager();
        if (ReportState90.forceRecompute)
        {
            this.stateChange.setRecordsChanged (true);
        }
        if (ReportState90.forceFormulaRecompute)
        {
            this.stateChange.setFormulasChanged (true);
        }
        if (ReportState90.forceGroupRecompute)
        {
            this.stateChange.setGroupsChanged (true);
        }
        if (ReportState90.forcePrintTimeRecompute)
        {
            this.stateChange.setSummariesChanged (true);
        }
        this.inEvaluation = evaluating;
        this.changedFormulas.clear();
        // Make sure the document actually has a print time.
        final ReportDocument reportDocument = this.reportDefinition.getReportDocument();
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
            this.comparisonMethod = this.reportDefinition.getStringComparisonMethod();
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
        if (this.stateChange.getSelectionChanged())
        {
            final IFieldManager fldManager = this.reportDefinition.getFieldManager();
            // Removal goes through the iterator so the offset manager's collection can be changed
            // while it is walked. Items whose definition is not isGroupOrder() are kept whatever the field
            // manager holds.
            Iterator i = this.offsetManager.getRecurringFormulaItems().iterator();
            while (i.hasNext())
            {
                FormulaFieldOffsetItem result = (FormulaFieldOffsetItem) i.next();
                CrystalAssert.a (result != null, "The formula field offset item is null.");
                final FormulaFieldDefinition formulaDefinition = (FormulaFieldDefinition) result.getDefinition();
                if (!formulaDefinition.isGroupOrder())
                {
                    continue;
                }
                boolean refresh = false;
                int fieldCount = fldManager.countFormulaFields (false, false);
                for (int count = 0; count < fieldCount; ++count)
                {
                    FormulaFieldDefinition fieldDefinition = fldManager.findFormulaField (count, false, false);
                    CrystalAssert.a (fieldDefinition != null, "The formula field definition is null.");
                    // Matching uses equals against every formula from findFormulaField(count, false, false), so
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
        // The layout is rebuilt when there are no special field items yet, when stateChange.getDataChanged() is set, or
        // when getSpecialVarFieldCount() of the field manager differs from the number of getSpecialVarItems() items. A new state
        // with 0 items therefore always rebuilds.
        int saveDataFieldCount = this.reportDefinition.getFieldManager().getSpecialVarFieldCount();
        int fieldCount = this.offsetManager.getSpecialVarItems().size();
        if (fieldCount == 0 || this.stateChange.getDataChanged() || saveDataFieldCount != fieldCount)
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
        if (this.stateChange.getDirtyFlag() || this.stateChange.getFormulasChanged() || this.stateChange.getPrintChanged() || this.stateChange.getSummariesChanged() || this.stateChange.getDataChanged() || summaryChanged || this.stateChange.getGroupsChanged() || layoutChanged)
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
        for (int i = 0; i < this.recordSortInfo.getFieldCount(); i++)
        {
            if (this.recordSortInfo.getField (i).getFieldType() == FieldDefinitionType.FORMULA_TYPE)
            {
                this.sortsOnFormula = true;
                break;
            }
        }
        this.offsetManager.ensureMinimumLengths();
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
            if (this.stateChange.getFieldsChanged())
            {
                ReportState90.log.info ("Database fields changed");
            }
            if (this.stateChange.getDataChanged())
            {
                ReportState90.log.info ("Constant DB fields changed");
            }
            // Summary stuff
            if (this.stateChange.getSummariesChanged())
            {
                ReportState90.log.info ("Summary fields changed");
            }
            // Running total fields
            if (this.stateChange.getTotallerChanged())
            {
                ReportState90.log.info ("Running total fields changed");
            }
            // Selection stuff
            if (this.stateChange.getRecordsChanged())
            {
                ReportState90.log.info ("Record Selection changed");
            }
            if (this.stateChange.getPageCountChanged())
            {
                ReportState90.log.info ("Group Selection changed");
            }
            if (this.stateChange.getGroupsChanged())
            {
                ReportState90.log.info ("Grouping changed");
            }
            if (this.stateChange.getFilterChanged())
            {
                ReportState90.log.info ("Grouping requires refilter");
            }
            if (this.stateChange.getSelectionChanged())
            {
                ReportState90.log.info ("Grouping requires refresh");
            }
            if (this.stateChange.getDrillChanged())
            {
                ReportState90.log.info ("CrossTabGrouping changed");
            }
            // Formula field stuff
            if (this.stateChange.getDirtyFlag())
            {
                ReportState90.log.info ("Constant Formula fields changed");
            }
            if (this.stateChange.getFormulasChanged())
            {
                ReportState90.log.info ("Recurring Formula fields changed");
            }
            if (this.stateChange.getPrintChanged())
            {
                ReportState90.log.info ("Print Time Formula fields changed");
            }
            if (this.stateChange.getSectionsChanged())
            {
                ReportState90.log.info ("Print Time Formula order changed");
            }
            // Linking stuff
            if (this.stateChange.getOffsetsChanged())
            {
                ReportState90.log.info ("Linking changed");
            }
            // Sorting stuff
            if (this.stateChange.getSortChanged())
            {
                ReportState90.log.info ("Sorting changed");
            }
            if (this.stateChange.getAreasChanged())
            {
                ReportState90.log.info ("GroupSorting changed");
            }
            if (this.stateChange.getOptionsChanged())
            {
                ReportState90.log.info ("TopN changed");
            }
            // View stuff
            if (this.stateChange.getViewChanged())
            {
                ReportState90.log.info ("View Time Record Selection changed");
            }
            if (this.stateChange.getFormatChanged())
            {
                ReportState90.log.info ("Group Name Formula changed");
            }
            // Viewer stuff
            if (this.stateChange.getCacheChanged())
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
        // call resets with reset().
        return new StateChange (stateChange);
    }

    /**
     * Reset the platform information.
     */
    public void resetPlatformInfo()
    {
        this.platformInfo.resetPlatform();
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
        IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // The record ids, numbers and element order written here must match loadState field for
        // field. loadState reads the same sequence, so adding, dropping or reordering a value on
        // one side only misaligns every later read.
        oa.startRecord (5, 1794, 2);
        {
            this.offsetManager.writeHeader (oa, this.reportDefinition.getFieldManager(), this.originalOrderGroups);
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
            oa.writeFlags (flags);
            // This string is read by the ia.loadString() call in loadState and discarded, so only its
            // presence keeps the stream aligned.
            oa.storeString ("");
            this.offsetManager.writeSqlExpressionCount (oa);
            // size of value grid information array
            oa.storeUInt16 (this.valueGridInfos.size());
            oa.storeBoolean (this.canSortOnServer);
            oa.storeBoolean (this.canSelectOnServer);
            oa.storeString (this.reportDefinition.getSavedDataSelectionFormula().getFormulaText());
            oa.storeInt32 (this.savedValue);
            oa.endRecord();
            this.offsetManager.writeOffsets (oa, fieldManager);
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
                ((GroupInfoItem) this.groupInfos.get (i)).save (oa, this.reportDefinition);
            }
            oa.startRecord (26, 1793, 0);
            oa.endRecord();
            // array of cross tab group infos
            oa.startRecord (30, 1793, 1);
            oa.storeUInt16 (this.crossTabInfos.size());
            oa.endRecord();
            // crossTabInfos is a HashMap, so elements are written in hash order. loadState re-keys
            // them by getCrossTab(), so the order does not matter.
            Iterator crossTabIt = this.crossTabInfos.values().iterator();
            while (crossTabIt.hasNext())
            {
                ((CrossTabSaveState) crossTabIt.next()).writeTo (oa, this.reportDefinition);
            }
            oa.startRecord (31, 1793, 0);
            oa.endRecord();
            // Selection items are written only when the matching flag bit was set above; otherwise
            // the stream would hold an element that loadState does not read.
            if (hasRecordSelection)
            {
                FieldOffsetManager.writeFormulaItem (this.recordSelectionItem, oa, fieldManager);
            }
            if (hasGroupSelection)
            {
                FieldOffsetManager.writeFormulaItem (this.groupSelectionItem, oa, fieldManager);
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
            count = this.recordSortInfo.getFieldCount();
            oa.storeUInt16 (count);
            oa.endRecord();
            for (int i = 0; i < count; i++)
            {
                this.recordSortInfo.getField (i).save (oa, fieldManager);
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
                ((SortField) this.groupSortFields.get (i)).save (oa, this.reportDefinition);
            }
            oa.startRecord (42, 1793, 0);
            oa.endRecord();
            // platform information
            this.platformInfo.save (oa);
            // value grid information, one element per analysis object
            Iterator valueGridIt = this.valueGridInfos.values().iterator();
            while (valueGridIt.hasNext())
            {
                AnalysisSaveState vgInfo = (AnalysisSaveState) valueGridIt.next();
                vgInfo.writeTo (oa, this.reportDefinition);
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
        IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // The comparison method comes from the report rather than the stream, so the first
        // checkForChanges after loading does not see a comparison change.
        this.comparisonMethod = this.reportDefinition.getStringComparisonMethod();
        RecordInfo record50 = ia.startRecord (5, 1794, 2);
        {
            this.originalOrderGroups = this.offsetManager.readHeader (ia, record50.size);
            int flags = ia.readFlags();
            boolean hasRecordSelection = (flags & ReportState90.FLAG_FORMULA_SELECTION) != 0;
            boolean hasGroupSelection = (flags & ReportState90.FLAG_GROUP_SELECTION) != 0;
            // Matches the string written right after the flags in saveState. It is read and
            // discarded.
            ia.loadString();
            // Each of these reads is guarded by ia.getNBytesLeftInRecord() > 0, so a record that ends early keeps the
            // defaults: canSortOnServer and canSelectOnServer false, savedValue 0 and no value
            // grid infos. Values read under the unassigned guards are discarded.
            if (ia.getNBytesLeftInRecord() > 0)
            {
                ia.loadUInt16();
            }
            if (ia.getNBytesLeftInRecord() > 0)
            {
                valueGridInfoCount = ia.loadUInt16();
            }
            if (ia.getNBytesLeftInRecord() > 0)
            {
                this.canSortOnServer = ia.loadBoolean();
                this.canSelectOnServer = ia.loadBoolean();
            }
            if (ia.getNBytesLeftInRecord() > 0)
            {
                ia.loadString();
            }
            if (ia.getNBytesLeftInRecord() > 0)
            {
                this.savedValue = ia.loadInt32();
            }
            if (ia.getNBytesLeftInRecord() > 0)
            {
                ia.loadUInt16();
            }
            ia.endRecord();
            this.offsetManager.readOffsets (ia, fieldManager);
            // array of group informations
            ia.startRecord (25, 1793, 2);
            int count = ia.loadUInt16();
            ia.endRecord();
            for (i = 0; i < count; ++i)
            {
                GroupInfoItem gi = GroupInfoItem.load (ia, this.reportDefinition);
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
                final CrossTabSaveState ci = CrossTabSaveState.readFrom (ia, this.reportDefinition);
                this.crossTabInfos.put (ci.getCrossTab(), ci);
            }
            ia.startRecord (31, 1793, 2);
            ia.endRecord();
            // When a flag bit is clear, an item is still created from the current formula. After
            // loading, recordSelectionItem and groupSelectionItem are therefore never null, unlike
            // a new instance where both start null.
            if (hasRecordSelection)
            {
                this.recordSelectionItem = FieldOffsetManager.readFormulaItem (
                    this.reportDefinition.getRecordSelectionFormula(),
                    ia,
                    fieldManager);
            }
            else
            {
                this.recordSelectionItem = new FormulaFieldOffsetItem();
                this.recordSelectionItem.setDefinition (this.reportDefinition.getRecordSelectionFormula());
            }
            if (hasGroupSelection)
            {
                this.groupSelectionItem = FieldOffsetManager.readFormulaItem (
                    this.reportDefinition.getGroupSelectionFormula(),
                    ia,
                    fieldManager);
                this.groupSelectionItem.initialize();
            }
            else
            {
                this.groupSelectionItem = new FormulaFieldOffsetItem (this.reportDefinition.getGroupSelectionFormula());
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
                sfi.load (ia, fieldManager);
                this.recordSortInfo.addField (sfi);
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
                SortField sf = SortField.load (ia, this.reportDefinition);
                this.groupSortFields.add (sf);
            }
            ia.startRecord (42, 1793, 2);
            ia.endRecord();
            // platform information
            this.platformInfo.load (ia);
            // value grid information, one element per analysis object
            for (i = 0; i < valueGridInfoCount; i++)
            {
                AnalysisSaveState vgInfo = AnalysisSaveState.readFrom (ia, this.reportDefinition);
                // Entries are keyed by the AnalysisObject returned by getAnalysisObject(), the same key
                // checkValueGrids uses to look them up.
                this.valueGridInfos.put (vgInfo.getAnalysisObject(), vgInfo);
            }
            ia.startRecord (10, 1793, 2);
            ia.endRecord();
        }
        // The layout and the print time set are rebuilt from the loaded offset items. Both must
        // follow the reads because they walk the offset manager contents.
        this.rebuildRecordLayout();
        this.collectPrintTimeFieldSet();
        // Compute group area pair set.
        final int qf = this.reportDefinition.getGroupCount();
        // Only pairs for which getGroupOptions().isNoneUnspecified() holds are recorded, the same filter checkGroups applies
        // when grouping changes.
        for (int k = 0; k < qf; k++)
        {
            AreaPair.GroupAreaPair gap = this.reportDefinition.getGroupAreaPair (k);
            if (gap.getGroupOptions().isNoneUnspecified())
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
            log.info ("NDatabaseFields: " + this.offsetManager.getDataFieldOffsetItems().size());
            logFields (log, this.offsetManager.getDataFieldOffsetItems());
            // recurring formula
            log.info ("NRecurringFormulas: " + this.offsetManager.getRecurringFormulaItems().size());
            logFields (log, this.offsetManager.getRecurringFormulaItems());
            // constant formula
            log.info ("NConstFields: " + this.offsetManager.getOnceFormulaItems().size());
            logFields (log, this.offsetManager.getOnceFormulaItems());
            // print time formula
            log.info ("NPrintTimeFields: " + this.offsetManager.getOtherFormulaItems().size());
            logFields (log, this.offsetManager.getOtherFormulaItems());
            // SQL expression
            log.info ("NSQLExpressionFields: " + this.offsetManager.getSqlExpressionItems().size());
            logFields (log, this.offsetManager.getSqlExpressionItems());
            // Special field
            log.info ("NSpecialVarFields: " + this.offsetManager.getSpecialVarItems().size());
            logFields (log, this.offsetManager.getSpecialVarItems());
            // CustomFunction field
            log.info ("NCustomFunctions: " + this.offsetManager.getOnceFormulaItems().size());
            logFields (log, this.offsetManager.getOnceFormulaItems());
            // summary field
            log.info ("NSummaryFields: " + this.offsetManager.getSummaryFieldItems().size());
            logFields (log, this.offsetManager.getSummaryFieldItems());
            // running total field
            log.info ("NRunningTotals: " + this.offsetManager.getRunningTotalItems().size());
            logFields (log, this.offsetManager.getRunningTotalItems());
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
            log.info ("Field: " + item.getDefinition().getFormulaForm() + ", Offset: " + item.getOffset());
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
            if (sectionFormulasItem.getSection().equals (currentSection))
            {
                currentSectionFormulasItem = sectionFormulasItem;
                break;
            }
        }
        // Sections are matched with equals against those recorded by buildSectionFormulas, so a
        // section added since the last check is not found.
        CrystalAssert.a (currentSectionFormulasItem != null, "The section formulas item is null.");
        List formulaOffsets = currentSectionFormulasItem.getFormulas();
        for (int i = 0; i < formulaOffsets.size(); i++)
        {
            sectionFormulaOffset = (FormulaFieldOffsetItem) formulaOffsets.get (i);
            formula = (FormulaFieldDefinition) sectionFormulaOffset.getDefinition();
            CrystalAssert.a (this.isPrintTimeFormula (formula), "The formula field is NOT treated as print time.");
            CrystalAssert.a (!sectionFormulaOffset.isDeferred(), "The formula field offset item is evaluated on demand.");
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
        FormulaFieldDefinition formula = this.reportDefinition.getRecordSelectionFormula();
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
        // This needs a non-null getDataInterface(). collectSortCriteria sets sortNotOnServer, which
        // computeCanSortOnServer reads afterwards.
        CrystalAssert.a (this.reportDefinition.getDataInterface() != null, "The data interface is null.");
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
        // isEvaluatedInGroup() formulas are always print time. Formulas that are neither a cached type nor isRunningTotalCondition()
        // never are. All others depend on printTimeFormulaSet, so their result can change between
        // checks.
        if (formula.isEvaluatedInGroup())
        {
            return true;
        }
        else if (!ReportState90.isCachedFormulaType (formula) && !formula.isRunningTotalCondition())
        {
            return false;
        }
        return this.printTimeFormulaSet.contains (formula);
    }

    /**
     * Returns the evaluation type of a specified field.
     * 
     * @param field the field to find the evaluation type.
     * @return the evaluation type of the field; recurring formulas treated as print time return EvaluationType.PRINT_TIME.
     * @see com.jalrolor.reports.common.EvaluationType
     */
    public EvaluationType getEvaluationType (FieldDefinition field)
    {
        CrystalAssert.a (field != null, "The formula field definition is null.");
        // Only type RECURRING is remapped to PRINT_TIME, and only while the formula is in printTimeFormulaSet.
        EvaluationType evalType = field.getEvaluationType();
        if (field instanceof FormulaFieldDefinition && evalType == EvaluationType.RECURRING && this.isPrintTimeFormula ((FormulaFieldDefinition) field))
        {
            evalType = EvaluationType.PRINT_TIME;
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
        return this.comparisonMethod != this.reportDefinition.getStringComparisonMethod();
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
        IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // When the offset manager holds more database items than getDatabaseFieldCount() reports, the fields come
        // from the items; otherwise from the field manager.
        if (this.offsetManager.getDataFieldOffsetItems().size() > fieldManager.getDatabaseFieldCount())
        {
            done = true;
            for (FieldOffsetItem itemDf : (Collection<FieldOffsetItem>) this.offsetManager.getDataFieldOffsetItems())
            {
                fields.add (itemDf.getDefinition());
            }
        }
        if (!done)
        {
            int fieldCount = fieldManager.getDatabaseFieldCount();
            for (int i = 0; i < fieldCount; ++i)
            {
                fields.add (fieldManager.getDatabaseField (i));
            }
        }
        // Add all of the SQL expression fields
        done = false;
        int offsetItemCount = this.offsetManager.getSqlExpressionItems().size();
        final int sqlExpressionCount = fieldManager.getSQLExpressionFieldCount();
        if (offsetItemCount > sqlExpressionCount)
        {
            done = true;
            Iterator it = this.offsetManager.getSqlExpressionItems().iterator();
            while (it.hasNext())
            {
                for (int i = 0; i < offsetItemCount; ++i)
                {
                    FieldDefinition sqlExpression = ((SQLExpressionFieldOffsetItem) it.next()).getDefinition();
                    CrystalAssert.a (sqlExpression != null, "The formula field definition is null.");
                    fields.add (sqlExpression);
                }
            }
        }
        if (!done)
        {
            for (int i = 0; i < sqlExpressionCount; ++i)
            {
                fields.add (fieldManager.getSQLExpressionFieldAt (i));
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
        // criteria and sortNotOnServer are reset first. When isUseIndexForSpeed() is false nothing is collected,
        // and the server sort is ruled out.
        criteria.clear();
        this.sortNotOnServer = false;
        if (!this.reportDefinition.getReportOptions().isUseIndexForSpeed())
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
                int sortCount = this.reportDefinition.getSortFieldCount();
                for (int sortNumber = 0; sortNumber < sortCount; ++sortNumber)
                {
                    SortField criterion = this.reportDefinition.getSortField (sortNumber);
                    FieldDefinition field = criterion.getField();
                    // A sort on a formula field cannot be done on the server.
                    if (field instanceof FormulaFieldDefinition)
                    {
                        // Returning here leaves this sort and every later one out of the criteria
                        // list.
                        this.sortNotOnServer = true;
                        return;
                    }
                    else if (field.getBaseValueType() == ValueType.dateType && sortNumber != (sortCount - 1) && this.reportDefinition.getConvertDateTimeType() == ConvertDateTimeType.DATE_ONLY)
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
                        if (!field.equals (otherCriterion.getField()))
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
                    boolean descending = (criterion.getDirection() == SortDirection.ascending);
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
        // Group numbers run from passRange.firstPassIndex through passRange.lastPassIndex inclusive, and pairs for which
        // isGroupPair() is false are skipped. For example, with getGroupCount() returning 2, numbers 0 to 3 are
        // visited.
        for (int groupNumber = this.passRange.firstPassIndex; groupNumber <= this.passRange.lastPassIndex; ++groupNumber)
        {
            AreaPair areaPair = this.reportDefinition.getAreaPairForLevel (groupNumber);
            if (!areaPair.isGroupPair())
            {
                continue;
            }
            CrystalAssert.a (areaPair instanceof AreaPair.GroupAreaPair, "The area pair is not an instance of GroupAreaPair.");
            IGroupOptions groupOptions = ((AreaPair.GroupAreaPair) areaPair).getGroupOptions();
            FieldDefinition field = groupOptions.getGroupField();
            CrystalAssert.a (field != null, "The condition field is null.");
            // Get the sort direction.
            final SortDirection direction = groupOptions.getSortDirection();
            // These sort directions and formula group fields cannot be sorted on the server.
            if (direction == SortDirection.specifiedOrder || direction == SortDirection.originalOrder || groupOptions.getGroupField() instanceof FormulaFieldDefinition)
            {
                sortNotOnServer = true;
                break;
            }
            else
            {
                // Date manipulation in the group prevents a sort on the server,
                // unless it is the last group and there are no record sorts.
                ValueType fieldType = field.getBaseValueType();
                // These types and conditions still allow the server sort when there are no record
                // sorts and groupNumber equals passRange.lastPassIndex - 1. For example, with passRange.lastPassIndex of
                // 3, only group number 2 passes.
                if (fieldType == ValueType.dateType && groupOptions.getGroupCondition() != 0 || fieldType == ValueType.timeType && groupOptions.getGroupCondition() != 0 || fieldType == ValueType.dateTimeType && groupOptions.getGroupCondition() != 8 || (fieldType == ValueType.dateType && this.reportDefinition.getConvertDateTimeType() == ConvertDateTimeType.DATE_ONLY))
                {
                    int lastPassNumber = this.passRange.lastPassIndex - 1;
                    if (this.reportDefinition.getSortFieldCount() != 0 || groupNumber != lastPassNumber)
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
                    if (!field.equals (otherCriterion.getField()))
                    {
                        continue;
                    }
                    // A repeated group field rules out the server sort unless groupNumber equals
                    // passRange.lastPassIndex. This rule compares with lastPassIndex, while the date rule above compares
                    // with lastPassIndex - 1.
                    if (groupNumber != this.passRange.lastPassIndex)
                    {
                        sortNotOnServer = true;
                    }
                    return sortNotOnServer;
                }
                // The criterion is descending only for SortDirection.ascending.
                criteria.add (new SortCriteria (field, direction == SortDirection.ascending));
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
        this.stateChange.reset();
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
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // Retrieve the number of fields
        int fieldCount = fieldManager.getDatabaseFieldCount();
        for (int i = 0; i < fieldCount; ++i)
        {
            DatabaseFieldDefinition field = fieldManager.getDatabaseField (i);
            // get the offset item
            final DataFieldOffsetItem dfi = (DataFieldOffsetItem) this.offsetManager.getOffsetItem (field);
            // Only fields for which isFieldInUse() holds are compared, so unused fields never flag a change.
            if (this.reportDefinition.isFieldInUse (field))
            {
                // If the field is new or its constant state has changed, record the change
                if (dfi == null || dfi.getLongFlag() != field.isEvaluatedBeforeRecords())
                {
                    if (field.isEvaluatedBeforeRecords())
                    {
                        CrystalAssert.a (false, "The field definition is unexpectedly a constant field.");
                        this.stateChange.setDataChanged (true);
                    }
                    else
                    {
                        this.stateChange.setFieldsChanged (true);
                    }
                }
            }
            // If both types of changes have been recorded, no point continuing
            if (this.stateChange.getDataChanged() && this.stateChange.getFieldsChanged())
            {
                break;
            }
        }
        // The SQL expression scan is skipped when database fields already set both flags.
        if (this.stateChange.getDataChanged() && this.stateChange.getFieldsChanged())
        {
            return;
        }
        // Check the SQL expression fields
        fieldCount = fieldManager.getSQLExpressionFieldCount();
        for (int i = 0; i < fieldCount; ++i)
        {
            SQLExpressionFieldDefinition field = fieldManager.getSQLExpressionFieldAt (i);
            // get the offset item
            final SQLExpressionFieldOffsetItem dfi = (SQLExpressionFieldOffsetItem) this.offsetManager.getSqlExpressionItem (field);
            if (this.reportDefinition.isFieldInUse (field))
            {
                // If the field is new, its constant state or its type information has changed, record the change
                if (dfi == null || dfi.isFlagged() != field.isEvaluatedBeforeRecords() || !dfi.getSqlText().equals (field.getSqlText()))
                {
                    if (field.isEvaluatedBeforeRecords())
                    {
                        CrystalAssert.a (false, "The field definition is unexpectedly a constant field.");
                        this.stateChange.setDataChanged (true);
                    }
                    else
                    {
                        this.stateChange.setFieldsChanged (true);
                    }
                }
            }
            // If both types of changes have been recorded, no point continuing
            if (this.stateChange.getDataChanged() && this.stateChange.getFieldsChanged())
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
        this.pruneFormulas (EvaluationType.CONSTANT, this.offsetManager.getOnceFormulaItems().iterator());
        this.pruneFormulas (EvaluationType.RECURRING, this.offsetManager.getRecurringFormulaItems().iterator());
        this.pruneFormulas (EvaluationType.PRINT_TIME, this.offsetManager.getOtherFormulaItems().iterator());
        // Determine if there are any volatile formulas.
        this.checkVolatileFormulas();
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // collect the analysis objects.
        List aos = this.collectAnalysisObjects();
        // Only formulas for which isFieldInUse() holds are counted. printTimeFormulaSet does not change
        // inside this loop, so both getEvaluationType calls agree.
        int constantFormulas = 0;
        int recurringFormulas = 0;
        int fieldCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < fieldCount; ++i)
        {
            field = fieldManager.findFormulaField (i, false, false);
            CrystalAssert.a (field != null, "The formula field definition is null.");
            if (this.reportDefinition.isFieldInUse (field))
            {
                // The field is referenced by the report
                this.checkFormulaChange (field, aos);
                if (this.getEvaluationType (field) == EvaluationType.RECURRING)
                {
                    ++recurringFormulas;
                }
                else if (this.getEvaluationType (field) == EvaluationType.CONSTANT)
                {
                    ++constantFormulas;
                }
            }
        }
        // check if the number of original order groups has changed
        final int originalOrderCount = this.reportDefinition.getOriginalOrderGroupCount();
        // original-order positions follow the recurring item bits (see getGroupPosition), so a
        // change in getNOriginalOrderGroupAreaPairs() forces setFormulasChanged.
        if (originalOrderCount != this.originalOrderGroups)
        {
            this.stateChange.setFormulasChanged (true);
        }
        // Stored on every call, so the next call compares against the current value.
        this.originalOrderGroups = originalOrderCount;
        // checkSections runs only when getPrintChanged() is not already set. It may call setSectionsChanged, which leads
        // to buildSectionFormulas below.
        if (!this.stateChange.getPrintChanged())
        {
            this.checkSections();
        }
        // When only getSectionsChanged() is set, the sections are rebuilt before the buckets are touched. The call
        // at the end of this method also runs while getSectionsChanged() holds.
        if (!this.stateChange.getDirtyFlag() && !this.stateChange.getFormulasChanged() && !this.stateChange.getPrintChanged() && this.stateChange.getSectionsChanged())
        {
            this.buildSectionFormulas();
        }
        if (this.stateChange.getDirtyFlag())
        {
            boolean badSummaries = false;
            // When constant formulas changed and none is in use any more, recurring formulas are
            // flagged too, unless getFormulasChanged() is already set.
            if (constantFormulas == 0)
            {
                badSummaries = true;
            }
            this.offsetManager.setOnceFormulaLength (constantFormulas);
            this.offsetManager.clearOnceFormulaItems();
            if (!this.stateChange.getFormulasChanged() && (badSummaries || this.checkPassType (PassType.BEFORE_FIRST_PASS)))
            {
                this.stateChange.setFormulasChanged (true);
            }
        }
        // Each changed bucket is reset and sized before the loop below adds its formulas again.
        // Unchanged buckets keep their items and offsets.
        if (this.stateChange.getFormulasChanged())
        {
            this.offsetManager.clearRecurringFormulaItems();
            this.offsetManager.setRecurringFormulaLength (recurringFormulas, this.originalOrderGroups);
        }
        if (this.stateChange.getPrintChanged())
        {
            this.offsetManager.clearOtherFormulaItems();
        }
        // Add the formulas of the changed evaluation types to the offset manager.
        fieldCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < fieldCount; ++i)
        {
            field = fieldManager.findFormulaField (i, false, false);
            CrystalAssert.a (field != null, "The formula field definition is null.");
            final EvaluationType evalTime = this.getEvaluationType (field);
            if (!this.reportDefinition.isFieldInUse (field))
            {
                continue;
            }
            // Only formulas in a changed bucket are added; formulas in other buckets keep their
            // existing items.
            if ((this.stateChange.getDirtyFlag() && evalTime == EvaluationType.CONSTANT) || (this.stateChange.getFormulasChanged() && evalTime == EvaluationType.RECURRING) || (this.stateChange.getPrintChanged() && evalTime == EvaluationType.PRINT_TIME))
            {
                this.offsetManager.addFormulaItemOfType (field, this.getEvaluationType (field));
            }
        }
        this.offsetManager.sortFormulaItems (this);
        // buildSectionFormulas copies getOtherFormulaItems() as its pool of items, so it must run after the print
        // time bucket is refilled.
        if (this.stateChange.getPrintChanged() || this.stateChange.getSectionsChanged())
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
        int sectionCount = this.reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.getSection (i);
            int roCount = section.getObjectCount();
            for (int j = 0; j < roCount; ++j)
            {
                ReportObject ro = section.getObject (j);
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
            FormulaFieldDefinition field = (FormulaFieldDefinition) item.getDefinition();
            // A null definition, an unused one, or one whose type no longer matches the bucket is
            // removed from both the bucket and offsetByField. HashMap accepts remove(null).
            if (field == null || !this.reportDefinition.isFieldInUse (field) || this.getEvaluationType (field) != type)
            {
                // remove the item from the offset manager
                it.remove();
                // remove the item from the offset by field hashmap
                this.offsetByField.remove (field);
                // mark the correct state change
                if (field == null || field.dependsOnGlobalVariables() || field.dependsOnSharedVariables())
                {
                    if (type == EvaluationType.CONSTANT)
                    {
                        this.stateChange.setDirtyFlag (true);
                    }
                    else if (type == EvaluationType.RECURRING)
                    {
                        this.stateChange.setFormulasChanged (true);
                    }
                    else if (type == EvaluationType.PRINT_TIME)
                    {
                        this.stateChange.setPrintChanged (true);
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
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        int fieldCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < fieldCount; ++i)
        {
            FormulaFieldDefinition field = fieldManager.findFormulaField (i, false, false);
            EvaluationType evalTime = this.getEvaluationType (field);
            // Print time formulas are excluded. The volatile flags are never cleared in this
            // class, so once set they stay true for this instance and keep driving
            // refreshAnalysisObjects.
            if (this.reportDefinition.isFieldInUse (field) && evalTime != EvaluationType.PRINT_TIME && field.isReferenced())
            {
                if (evalTime == EvaluationType.RECURRING)
                {
                    this.recurringVolatile = true;
                    // a changed string comparison method requires the formula to be recomputed
                    if (this.comparisonMethodChanged)
                    {
                        this.stateChange.setFormulasChanged (true);
                    }
                }
                else if (evalTime == EvaluationType.CONSTANT)
                {
                    this.constantVolatile = true;
                    // a changed string comparison method requires the formula to be recomputed
                    if (this.comparisonMethodChanged)
                    {
                        this.stateChange.setDirtyFlag (true);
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
        // Report formulas (a new or changed one fills its bucket, e.g. a group's recurring condition
        // formula) and those for which isFormatFormula(), isGroupOrder(), isGroupName(),
        // isRunningTotalCondition(), isTopNValue() or isGroupSortOrder() holds are tracked here.
        if (!field.isReportFormula() && !field.isFormatFormula() && !field.isGroupOrder() && !field.isGroupName() && !field.isRunningTotalCondition() && !field.isTopNValue() && !field.isGroupSortOrder())
        {
            return;
        }
        if (!this.reportDefinition.isFieldInUse (field))
        {
            return;
        }
        // Group formulas are only checked when they are assigned to a group.
        if (field.isGroupOrder())
        {
            // A group formula counts only when a report group, cross tab group or detail value
            // grid uses it through getGroupOrderFormula(). Any such use with needsGroupOrderFormula() false returns without a change.
            boolean isAssigned = false;
            // check the report groups
            int groupCount = this.reportDefinition.getGroupCount();
            for (int i = 0; i < groupCount; ++i)
            {
                IGroupOptions groupOptions = this.reportDefinition.getGroupAreaPair (i).getGroupOptions();
                if (groupOptions.getGroupOrderFormula() == field)
                {
                    if (!groupOptions.needsGroupOrderFormula())
                    {
                        return;
                    }
                    isAssigned = true;
                }
            }
            // cross tab groups too
            int ctCount = this.reportDefinition.getCrossTabCount();
            for (int i = 0; i < ctCount && !isAssigned; ++i)
            {
                CrossTabObject cto = this.reportDefinition.getCrossTab (i);
                int optionCount = cto.getTotalGroupCount();
                for (int j = 0; j < optionCount; ++j)
                {
                    IGroupOptions options = cto.getGroupOptionsDefault (j);
                    if (options.getGroupOrderFormula() == field)
                    {
                        if (!options.needsGroupOrderFormula())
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
                ValueGridDefinition vgd = aoTemp.getValueGridDefinition();
                if (!(vgd instanceof DetailValueGridDefinition))
                {
                    continue;
                }
                DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;
                int optionCount = dvgd.getGridDepth();
                for (int k = 0; k < optionCount; ++k)
                {
                    IGroupOptions options = dvgd.getGroupOptions (k);
                    if (options.getGroupOrderFormula() == field)
                    {
                        if (!options.needsGroupOrderFormula())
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
        if (field.isGroupName())
        {
            int ctCount = this.reportDefinition.getCrossTabCount();
            for (int i = 0; i < ctCount; ++i)
            {
                CrossTabObject cto = this.reportDefinition.getCrossTab (i);
                int optionCount = cto.getTotalGroupCount();
                for (int j = 0; j < optionCount; ++j)
                {
                    if (cto.getGroupOptionsDefault (j).getGroupNameFormulaField() == field)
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
        switch (evalTime.getCode())
        {
            case 0:
            {
                formulaItem = (FormulaFieldOffsetItem) this.offsetManager.getOnceFormulaItem (field);
                break;
            }
            case 1:
            {
                formulaItem = (FormulaFieldOffsetItem) this.offsetManager.getRecurringFormulaItem (field);
                break;
            }
            case 2:
            {
                formulaItem = (FormulaFieldOffsetItem) this.offsetManager.getOtherFormulaItem (field);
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
            if (field.hasFormulaText() && !formulaItem.isInitialized() && formulaItem.getVoidText().equals (field.getFormulaText()))
            {
                formulaItem.initialize();
                formulaItem.setOnDemand (false);
            }
            // A formula for which hasValidCode2() does not hold counts as changed on every check.
            if (!field.hasValidCode2() || this.needsReevaluation (formulaItem))
            {
                hasChanged = true;
            }
            // setOnDemand(false) is applied to every existing item, whether it changed or not.
            formulaItem.setOnDemand (false);
        }
        if (hasChanged)
        {
            this.changedFormulas.add (field);
            switch (evalTime.getCode())
            {
                case 0:
                {
                    this.stateChange.setDirtyFlag (true);
                    break;
                }
                case 1:
                {
                    this.stateChange.setFormulasChanged (true);
                    break;
                }
                case 2:
                {
                    this.stateChange.setPrintChanged (true);
                    break;
                }
                default:
                    break;
            }
            // Mark the later stage formulas that use this one.
            if (evalTime == EvaluationType.CONSTANT)
            {
                // A changed formula of type CONSTANT also flags later buckets when an unused formula
                // of that type reads it.
                if (this.isUsedByOtherFormula (field, EvaluationType.RECURRING))
                {
                    this.stateChange.setFormulasChanged (true);
                }
                if (this.isUsedByOtherFormula (field, EvaluationType.PRINT_TIME))
                {
                    this.stateChange.setPrintChanged (true);
                }
                // A formula with variables affects the recurring and print time formulas.
                if (!this.stateChange.getFormulasChanged() || !this.stateChange.getPrintChanged())
                {
                    // Only the presence of a variable matters; next() just confirms that one
                    // exists.
                    Iterator variables = field.getFormulaInfo().getVariables().iterator();
                    if (variables.hasNext())
                    {
                        variables.next();
                        this.stateChange.setFormulasChanged (true);
                        this.stateChange.setPrintChanged (true);
                    }
                }
            }
            else if (evalTime == EvaluationType.RECURRING)
            {
                if (this.isUsedByOtherFormula (field, EvaluationType.PRINT_TIME))
                {
                    this.stateChange.setPrintChanged (true);
                }
                // A formula with variables affects the print time formulas.
                if (!this.stateChange.getPrintChanged())
                {
                    Iterator variables = field.getFormulaInfo().getVariables().iterator();
                    if (variables.hasNext())
                    {
                        variables.next();
                        this.stateChange.setPrintChanged (true);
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
        if (formula.hasPrintTimeOperand())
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
        CrystalAssert.a (formula.isCustomFunction() || evaluationType != EvaluationType.CONSTANT, "The formula argument is not custom OR its evaluation type is constant.");
        boolean isUsed = false;
        IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        int formulaCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < formulaCount && !isUsed; ++i)
        {
            FormulaFieldDefinition otherFormula = fieldManager.findFormulaField (i, false, false);
            CrystalAssert.a (otherFormula != null, "The formula field definition is null.");
            if (this.getEvaluationType ((FieldDefinition) otherFormula) == evaluationType && !this.reportDefinition.isFieldInUse (otherFormula) && otherFormula != formula)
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
        int sectionCount = this.reportDefinition.getSectionCount();
        // A different section count means the items cannot be matched section by section. The
        // change is flagged and the detailed check is skipped.
        if (sectionCount != this.sectionFormulas.size())
        {
            this.stateChange.setPrintChanged (true);
            return;
        }
        FormulaFieldDefinition formulaField = null;
        SectionFormulasItem sectionFormulasItem = null;
        for (int i = 0; i < sectionCount; i++)
        {
            final Section section = this.reportDefinition.getSection (i);
            sectionFormulasItem = (SectionFormulasItem) this.sectionFormulas.get (i);
            // Sections are compared by identity and position, so reordering the same sections
            // counts as a change.
            if (section != sectionFormulasItem.getSection() || sectionFormulasItem.isProcessed())
            {
                this.stateChange.setSectionsChanged (true);
            }
            // Check the recorded formulas.
            List offsets = sectionFormulasItem.getFormulas();
            int numFormulas = offsets.size();
            for (int k = 0; k < numFormulas; k++)
            {
                formulaField = (FormulaFieldDefinition) ((FormulaFieldOffsetItem) offsets.get (k)).getDefinition();
                if (formulaField == null || !this.isPrintTimeFormula (formulaField) || formulaField.isOnDemand())
                {
                    this.stateChange.setSectionsChanged (true);
                    return;
                }
            }
            // Collect the fields used by the section.
            final Set sumFields = new HashSet();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            // These options differ from those in buildSectionFormulas, which sets only includeSortFields to
            // false.
            options.includeFormulas = true;
            options.includeGroups = true;
            options.includeSortFields = false;
            options.includeSummaryFields = true;
            // The area is only visited for its first section.
            if (i == 0 || section.getArea() != this.reportDefinition.getSection (i - 1).getArea())
            {
                section.getArea().collectDependencies (sumFields, options);
            }
            section.collectDependencies (sumFields, options);
            for (FormulaFieldDefinition field : (Set<FormulaFieldDefinition>) sumFields)
            {
                if (!field.isOnDemand() && this.isPrintTimeFormula (field))
                {
                    // Find corresponding recorded item.
                    FormulaFieldOffsetItem item = null;
                    for (FormulaFieldOffsetItem recordedItem : (List<FormulaFieldOffsetItem>) sectionFormulasItem.getFormulas())
                    {
                        if (field.equals (recordedItem.getDefinition()))
                        {
                            item = recordedItem;
                            break;
                        }
                    }
                    // A used print time formula without a recorded item counts as a change only
                    // for isFormatFormula(), isGroupOrder(), isGroupName() or isRunningTotalCondition() formulas.
                    if (item == null && (field.isFormatFormula() || field.isGroupOrder() || field.isGroupName() || field.isRunningTotalCondition()))
                    {
                        this.stateChange.setSectionsChanged (true);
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
                this.stateChange.setSectionsChanged (true);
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
        final int sectionCount = this.reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; i++)
        {
            final Section section = this.reportDefinition.getSection (i);
            grouping = section.getArea();
            // LinkedHashSet keeps the collection order, so items are added to each section in the
            // order the dependencies were gathered.
            final Set sumFields = new LinkedHashSet();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            options.includeSortFields = false;
            // The area is only visited for its first section.
            if (i == 0 || grouping != this.reportDefinition.getSection (i - 1).getArea())
            {
                // offsets is a new copy of getOtherFormulaItems() taken at each area boundary and shared by the
                // following sections of the same area.
                offsets = new ArrayList (this.offsetManager.getOtherFormulaItems());
                grouping.collectDependencies (sumFields, options);
            }
            section.collectDependencies (sumFields, options);
            final ArrayList itemList = new ArrayList();
            for (final Iterator iter = sumFields.iterator(); iter.hasNext(); )
            {
                final FieldDefinition field = (FieldDefinition) iter.next();
                if (!(field instanceof FormulaFieldDefinition))
                {
                    continue;
                }
                formulaField = (FormulaFieldDefinition) field;
                if (this.isPrintTimeFormula (formulaField) && !formulaField.isOnDemand())
                {
                    this.offsetManager.addInDependencyOrder (this, formulaField, offsets, itemList);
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
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // Remove the items of summaries no longer used.
        it = this.offsetManager.getSummaryFieldItems().iterator();
        while (it.hasNext())
        {
            FieldDefinition summary = ((SummaryFieldOffsetItem) it.next()).getDefinition();
            if (summary == null || !this.reportDefinition.isFieldInUse (summary))
            {
                isDeleted = true;
                it.remove();
            }
        }
        // checkForChangesToBackPropagationSummaries() forces a rebuild without the scan. The scan stops at the first summary that is used
        // but has no item, or whose item reports a change.
        boolean rebuild = this.reportDefinition.isSummaryRebuildForced();
        int summaryCount;
        if (!rebuild)
        {
            summaryCount = fieldManager.getSummaryFieldCount();
            for (int i = 0; i < summaryCount; ++i)
            {
                field = fieldManager.getSummaryFieldAt (i);
                CrystalAssert.a (field != null, "The summary field definition is null.");
                item = (SummaryFieldOffsetItem) this.offsetManager.getSummaryFieldItem (field);
                if (item == null)
                {
                    // If the field is used by the report, flag a rebuild
                    if (this.reportDefinition.isFieldInUse (field))
                    {
                        rebuild = true;
                        break;
                    }
                }
                // Is the summary field changing?
                else if (item.hasChanged (field, this.changedFormulas))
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
        // When getSummariesChanged() is already set, setSummariesChanged() is left as it is.
        if (!this.stateChange.getSummariesChanged())
        {
            this.stateChange.setSummariesChanged (rebuild);
        }
        return isDeleted;
    }

    /**
     * Rebuilds the summary field offsets.
     */
    private void rebuildSummaries (IFieldManager fieldManager)
    {
        // The bucket is cleared and buildBackPropagationSummaries() called before used summaries are added again in field
        // manager order.
        this.offsetManager.getSummaryFieldItems().clear();
        this.reportDefinition.clearSummaryFields();
        int summaryCount = fieldManager.getSummaryFieldCount();
        for (int i = 0; i < summaryCount; ++i)
        {
            SummaryFieldDefinition sfd = fieldManager.getSummaryFieldAt (i);
            if (this.reportDefinition.isFieldInUse (sfd))
            {
                this.offsetManager.addSummaryItem (sfd);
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
        // offset manager order. recurringFormulaFields follows getRecurringFormulaItems() order. Both lists are
        // refilled on each rebuild.
        Iterator it = this.offsetManager.getDataFieldOffsetItems().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.usedFields.add (item.getDefinition());
        }
        // add sql expressions
        it = this.offsetManager.getSqlExpressionItems().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.usedFields.add (item.getDefinition());
        }
        // add recurring formula fields
        it = this.offsetManager.getRecurringFormulaItems().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.recurringFormulaFields.add (item.getDefinition());
        }
        // Create a new record layout if necessary
        if (this.recordLayout == null)
        {
            this.recordLayout = new RecordLayout (this.reportDefinition);
        }
        else
        {
            this.recordLayout.reset (this.reportDefinition);
        }
        // database fields
        it = this.offsetManager.getDataFieldOffsetItems().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.addOffsetItem (item);
        }
        // SQL expression fields
        it = this.offsetManager.getSqlExpressionItems().iterator();
        while (it.hasNext())
        {
            item = (FieldOffsetItem) it.next();
            this.addOffsetItem (item);
        }
        // constant formulas
        it = this.offsetManager.getOnceFormulaItems().iterator();
        while (it.hasNext())
        {
            final FieldOffsetItem fItem = (FieldOffsetItem) it.next();
            this.addOffsetItem (fItem);
        }
        // recurring formulas
        it = this.offsetManager.getRecurringFormulaItems().iterator();
        while (it.hasNext())
        {
            final FormulaFieldOffsetItem fItem = (FormulaFieldOffsetItem) it.next();
            this.addOffsetItem (fItem);
        }
        // print time formulas evaluated on demand
        it = this.offsetManager.getOtherFormulaItems().iterator();
        while (it.hasNext())
        {
            final FormulaFieldOffsetItem fItem = (FormulaFieldOffsetItem) it.next();
            if (fItem.isDeferred())
            {
                this.addOffsetItem (fItem);
            }
        }
        // This value is read after the isDeferred() print time items and before the others, so it marks the
        // boundary between the two print time passes.
        final int index = this.recordLayout.getPrintTimeFormulaCount();
        this.recordLayout.setOnDemandFormulaCount (index);
        // the other print time formulas
        it = this.offsetManager.getOtherFormulaItems().iterator();
        while (it.hasNext())
        {
            final FormulaFieldOffsetItem fItem = (FormulaFieldOffsetItem) it.next();
            if (!fItem.isDeferred())
            {
                this.addOffsetItem (fItem);
            }
        }
        // special fields
        it = this.offsetManager.getSpecialVarItems().iterator();
        while (it.hasNext())
        {
            final SpecialVarFieldOffsetItem fItem = (SpecialVarFieldOffsetItem) it.next();
            this.addOffsetItem (fItem);
        }
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // The six fixed special fields are added in this order on every rebuild. A null from the
        // field manager is skipped by addSpecialField and takes no offset.
        this.addSpecialField (fieldManager.getSpecialVarField (SpecialVarFieldType.InRepeatedGroupHeader));
        this.addSpecialField (fieldManager.getSpecialVarField (SpecialVarFieldType.OnFirstRecord));
        this.addSpecialField (fieldManager.getSpecialVarField (SpecialVarFieldType.OnLastRecord));
        this.addSpecialField (fieldManager.getSpecialVarField (SpecialVarFieldType.DrillDownGroupLevel));
        this.addSpecialField (fieldManager.getSpecialVarField (SpecialVarFieldType.HierarchicalIndent));
        this.addSpecialField (fieldManager.getSpecialVarField (SpecialVarFieldType.ContentLocale));
        final int groupCount = this.reportDefinition.getGroupCount();
        // Levels run from 0 to getGroupCount() inclusive. Level 0 gets no group name field, and level n takes
        // the name field of group n - 1. For example, with getGroupCount() returning 2, levels 0, 1 and 2 are
        // built.
        for (int groupNumber = 0; groupNumber < groupCount + 1; ++groupNumber)
        {
            // The start is read before the level's fields are added, so
            // recordLayout.setLevelFieldRange(groupNumber, startingIndex, fieldCount) describes exactly the run
            // added by this iteration.
            int startingIndex = this.recordLayout.getPrintTimeFieldCount();
            int fieldCount = 0;
            // Don't add a group name special field for the report level.
            if (groupNumber != 0)
            {
                final GroupNameFieldDefinition groupNameFieldDefinition = this.reportDefinition.getGroupAreaPair (groupNumber - 1).getGroupOptions().getGroupNameField();
                ++fieldCount;
                this.addSpecialField (groupNameFieldDefinition);
            }
            // add the summary fields for this level
            Iterator iter = this.offsetManager.getSummaryFieldItems().iterator();
            // All summary items are scanned once per level, so the work is levels times summaries.
            // Each summary matches exactly one level and is assigned once.
            while (iter.hasNext())
            {
                final SummaryFieldOffsetItem fItem = (SummaryFieldOffsetItem) iter.next();
                final SummaryFieldDefinition sfd = (SummaryFieldDefinition) fItem.getDefinition();
                if (sfd == null)
                {
                    continue;
                }
                final AreaPair areaPair = sfd.getAreaPair();
                if (areaPair == null)
                {
                    continue;
                }
                // Determine what level the summary field references.
                int grouping = 0;
                if (areaPair.isGroupPair())
                {
                    CrystalAssert.a (areaPair instanceof AreaPair.GroupAreaPair, "The area pair is not an instance of GroupAreaPair.");
                    final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) areaPair;
                    // A summary on a group pair belongs to level getGroupLevel() + 1. Any other pair gives
                    // level 0, which matches the numbering of the outer loop.
                    grouping = groupAreaPair.getGroupLevel() + 1;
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
            this.recordLayout.setLevelFieldRange (groupNumber, startingIndex, fieldCount);
        }
        this.offsetManager.updateManagedFieldSet (this.getFieldManager());
    }

    /**
     * Assigns the offset of an item that has a field definition.
     */
    private void addOffsetItem (FieldOffsetItem item)
    {
        CrystalAssert.a (item != null, "The field offset item is null.");
        // An item without a definition keeps whatever offset it had and is not mapped.
        if (item.getDefinition() == null)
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
        final FieldOffsetItem item = this.offsetManager.createItem (field, 0, 0);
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
        FieldDefinition definition = item.getDefinition();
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
        switch (this.getEvaluationType (definition).getCode())
        {
            case 0:
            {
                CrystalAssert.a (!definition.isMemoField() && !definition.isBlobField(), "The field definition is a memo or blob field.");
                // Read, assign, then advance. For example, three case 0 items starting from a
                // counter of 0 receive 0, 1 and 2 and leave the counter at 3.
                final int offsetIndex = this.recordLayout.getConstantFieldCount();
                item.setIndex (offsetIndex);
                this.offsetByField.put (definition, item);
                this.recordLayout.setConstantFieldCount (offsetIndex + 1);
                break;
            }
            case 1:
            {
                if (!definition.isMemoField() && !definition.isBlobField())
                {
                    int offsetIndex = this.recordLayout.getRecurringFieldCount();
                    // A recurring formula keeps the index the offset manager gave it in the
                    // formula record (its null bit there); only fields of the data record take
                    // the shared count.
                    if (!(item instanceof FormulaFieldOffsetItem))
                        item.setIndex (offsetIndex);
                    this.recordLayout.setRecurringFieldCount (offsetIndex + 1);
                }
                else
                {
                    // Only database fields may be isMemoField() or isBlobField() here. Their index comes from the
                    // getMemoBlobFieldCount()/setMemoBlobFieldCount(int) counter, so ordinary and isMemoField()/isBlobField() fields are numbered
                    // independently of each other.
                    CrystalAssert.a (definition instanceof DatabaseFieldDefinition, "The field definition is not an instance of a DatabaseFieldDefinition.");
                    int fetchedOffsetIndex = this.recordLayout.getMemoBlobFieldCount();
                    item.setPosition (fetchedOffsetIndex);
                    this.recordLayout.setMemoBlobFieldCount (fetchedOffsetIndex + 1);
                }
                this.offsetByField.put (definition, item);
                break;
            }
            case 2:
            {
                CrystalAssert.a (!definition.isMemoField() && !definition.isBlobField(), "The field definition is a memo or blob field.");
                // The getPrintTimeFieldCount() number is advanced first and the old value is given to the item, so
                // the first case 2 item of a rebuild receives the value getPrintTimeFieldCount() had when the
                // rebuild reached it.
                final int groupNumber = this.recordLayout.getPrintTimeFieldCount();
                this.recordLayout.setPrintTimeFieldCount (groupNumber + 1);
                item.setIndex (groupNumber);
                if (item.isEnabled())
                {
                    CrystalAssert.a (definition instanceof SummaryFieldDefinition, "The field definition is NOT an instance of a SummaryFieldDefinition.");
                    // Summary items also draw an index from the getRecurringFieldCount()/setRecurringFieldCount(int) counter used by case 1
                    // fields, so case 1 fields and summaries share one numbering. The order of the
                    // loops in rebuildRecordLayout decides which gets the lower numbers.
                    final int summaryIndex = this.recordLayout.getRecurringFieldCount();
                    this.recordLayout.setRecurringFieldCount (summaryIndex + 1);
                    ((SummaryFieldOffsetItem) item).setOrderIndex (summaryIndex);
                }
                this.offsetByField.put (definition, item);
                // Assign the data offset for the field.
                final int offset = this.recordLayout.getPrintTimeDataOffset();
                if (definition instanceof SummaryFieldDefinition)
                {
                    ((SummaryFieldOffsetItem) item).setSortIndex (offset);
                }
                else
                {
                    item.setOffset (offset);
                }
                // Increment the data offset by the size of the field, strings limited to 512.
                FieldDefinition field = item.getDefinition();
                CrystalAssert.a (field != null, "The offset item's field definition is null.");
                int size = field.getSize();
                // For example, a ValueType.stringType field with getSize() of 2000 advances the offset by only
                // 512. Smaller sizes are used unchanged.
                if (field.getBaseValueType() == ValueType.stringType && size > 512)
                {
                    size = 512;
                }
                this.recordLayout.setPrintTimeDataOffset (offset + size);
                // Only formula definitions advance the formula index; summaries and special fields
                // in this case do not.
                if (field instanceof FormulaFieldDefinition)
                {
                    final int formulaIndex = this.recordLayout.getPrintTimeFormulaCount();
                    this.recordLayout.setPrintTimeFormulaCount (formulaIndex + 1);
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
        if (this.updateFormulaItem (this.reportDefinition.getRecordSelectionFormula(), offsets))
        {
            this.stateChange.setRecordsChanged (true);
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
            // pendingPrintTimeChange applies only to isGroupSelection() formulas and is cleared once used, so it
            // reports at most one change.
            if (this.pendingPrintTimeChange && formula.isGroupSelection())
            {
                changed = true;
                this.pendingPrintTimeChange = false;
            }
            if (!changed)
            {
                if (resultItem == null)
                {
                    // Without a previous item, the formula counts as changed only when getFormulaText() has a
                    // non-zero length.
                    changed = formula.getFormulaText().length() != 0;
                }
                else
                {
                    // An isGroupSelection() item for which isInitialized() does not hold is reused at once and the method
                    // returns. The dependency, volatility and comparison checks below are skipped
                    // for that call.
                    if (formula.isGroupSelection() && !resultItem.isInitialized())
                    {
                        resultItem.initialize();
                        resultItem.setOnDemand (false);
                        itemListReturned.set (0, resultItem);
                        return changed;
                    }
                    // The definition is compared by identity, so a different definition object
                    // counts as a change even with the same text.
                    if (formula != resultItem.getDefinition() || this.needsReevaluation (resultItem))
                    {
                        changed = true;
                    }
                    resultItem.setOnDemand (false);
                }
            }
            if (!changed)
            {
                // Check the formula dependencies.
                if (formula.isGroupSelection())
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
            // A isReferenced() formula also counts as changed whenever the comparison method changed in this
            // check.
            if (!changed && formula.isReferenced() && this.comparisonMethodChanged)
            {
                changed = true;
            }
            if (changed)
            {
                // A change always yields a new item with zero offsets built from formula.getEvaluationType(); the
                // old item is dropped.
                resultItem = new FormulaFieldOffsetItem (formula, 0, 0, formula.getEvaluationType());
            }
        }
        itemListReturned.set (0, resultItem);
        return changed;
    }

    private static boolean needsReevaluation (FormulaFieldOffsetItem offsetItem)
    {
        FormulaFieldDefinition formula = (FormulaFieldDefinition) offsetItem.getDefinition();
        return (!formula.hasSameCodeAs (offsetItem.getCode()));
    }

    /**
     * Records that all new fields have been added to the permanent layout.
     * 
     * @see ReportState90#checkForChanges
     */
    private void clearNewFlag()
    {
        this.stateChange.setInitialState (false);
    }

    /**
     * Check the formula text and set the state change flag if there has been a change.
     */
    private void checkFormulaName()
    {
        boolean hasChanged = false;
        final FormulaFieldDefinition currentFormula = this.reportDefinition.getViewTimeRecordSelectionFormula();
        if (currentFormula != null)
        {
            String currentText = currentFormula.getFormulaText();
            if (!Objects.equals (currentText, this.formulaText))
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
        // setViewChanged is written on every call, so a previous true is cleared.
        this.stateChange.setViewChanged (hasChanged);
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
                // getCharFieldItem(). An absent item, or one for which isDirty() holds, counts as uncached.
                foi = (FieldOffsetItem) this.offsetByField.get (field);
                if (foi == null || foi.isDirty())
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
                foi = this.offsetManager.getCharFieldItem (field);
                if (foi == null || foi.isDirty())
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
        // setPageCountChanged is written on every call with the result, true or false.
        this.stateChange.setPageCountChanged (this.updateFormulaItem (this.reportDefinition.getGroupSelectionFormula(), offsets));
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
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        final List dbfNames = new ArrayList();
        final IReportDefinition.SavingLoadingSupportInfo savingLoadingInfo = this.reportDefinition.getSavingLoadingSupportInfo();
        final int fieldCount = fieldManager.getDatabaseFieldCount();
        for (int i = 0; i < fieldCount; ++i)
        {
            DatabaseFieldDefinition dbField = fieldManager.getDatabaseField (i);
            // Names are de-duplicated and kept in field manager order. Fields for which
            // savingLoadingInfo.containsField holds are skipped.
            if (this.reportDefinition.isFieldInUse (dbField) && !savingLoadingInfo.containsField (dbField))
            {
                String name = dbField.getFieldName();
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
        // setOffsetsChanged is written on every call, so a previous true is cleared when nothing changed.
        this.stateChange.setOffsetsChanged (changed);
    }

    /**
     * Checks the groups of the report for changes and updates the group information.
     */
    private void checkGroups()
    {
        int groupCount = this.reportDefinition.getGroupCount();
        // checkVariantGroups runs first because it may set setGroupsChanged, which happens before the getGroupsChanged()
        // check below.
        this.checkVariantGroups();
        if (!this.stateChange.getGroupsChanged())
        {
            if (groupCount == this.groupInfos.size())
            {
                // Groups are compared by position. The loop stops at the first group that sets
                // setGroupsChanged, while setOptionsChanged and setFormatChanged only record and continue.
                for (int i = 0; i < groupCount; i++)
                {
                    IGroupOptions result = this.reportDefinition.getGroupAreaPair (i).getGroupOptions();
                    if (((GroupInfoItem) this.groupInfos.get (i)).hasChangedFormulas (result, this.changedFormulas))
                    {
                        this.stateChange.setGroupsChanged (true);
                        break;
                    }
                    if (((GroupInfoItem) this.groupInfos.get (i)).hasChangedSettings (result))
                    {
                        this.stateChange.setOptionsChanged (true);
                    }
                    else if (((GroupInfoItem) this.groupInfos.get (i)).hasChangedFormula (result, this.changedFormulas))
                    {
                        this.stateChange.setFormatChanged (true);
                    }
                }
            }
            else
            {
                this.stateChange.setGroupsChanged (true);
            }
        }
        if (this.stateChange.getGroupsChanged())
        {
            boolean recalculate = false;
            boolean refreshSortFields = false;
            boolean refreshOrigin = false;
            int groupInfoCount = this.groupInfos.size();
            for (int i = 0; i < groupInfoCount; i++)
            {
                GroupInfoItem currentGroupInfo = (GroupInfoItem) this.groupInfos.get (i);
                if (currentGroupInfo.isSpecifiedOrder() && currentGroupInfo.hasUnspecifiedValues() && currentGroupInfo.getAreaPair() == null)
                {
                    refreshOrigin = true;
                    break;
                }
            }
            if (!refreshSortFields)
            {
                int currentGroupCount = this.reportDefinition.getGroupCount();
                for (int i = 0; i < currentGroupCount; ++i)
                {
                    AreaPair.GroupAreaPair groupAreaPair = this.reportDefinition.getGroupAreaPair (i);
                    final GroupInfoItem gi = ReportState90.findGroupInfo (this.groupInfos, groupAreaPair);
                    IGroupOptions groupOptions = groupAreaPair.getGroupOptions();
                    if (gi != null)
                    {
                        recalculate = gi.needsRefresh (groupOptions, this.changedFormulas);
                        refreshSortFields = gi.needsRebuild (groupOptions, this.changedFormulas);
                    }
                    else if (groupOptions.getSortDirection() == SortDirection.specifiedOrder && groupOptions.getValueRanges().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES)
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
            // setSelectionChanged takes precedence; setFilterChanged is set only when no sort field refresh is needed.
            if (refreshSortFields)
            {
                this.stateChange.setSelectionChanged (true);
            }
            else if (refreshOrigin)
            {
                this.stateChange.setFilterChanged (true);
            }
        }
        // Group infos are rebuilt from scratch when getGroupsChanged(), getOptionsChanged() or getFormatChanged() holds. Otherwise the
        // loaded or previous infos are kept.
        if (this.stateChange.getGroupsChanged() || this.stateChange.getOptionsChanged() || this.stateChange.getFormatChanged())
        {
            // Recreate the group infos.
            this.groupInfos.clear();
            for (int i = 0; i < groupCount; ++i)
            {
                IGroupOptions result = this.reportDefinition.getGroupAreaPair (i).getGroupOptions();
                GroupInfoItem item = new GroupInfoItem (result);
                this.groupInfos.add (item);
            }
        }
        if (this.stateChange.getGroupsChanged())
        {
            this.groupAreaPairs.clear();
            for (int i = 0; i < groupCount; ++i)
            {
                AreaPair.GroupAreaPair gap = this.reportDefinition.getGroupAreaPair (i);
                if (gap.getGroupOptions().isNoneUnspecified())
                {
                    this.groupAreaPairs.add (gap);
                }
            }
            // Compute pass range.
            this.passRange.firstPassIndex = 0;
            // Same bounds as the constructor; for example, getGroupCount() returning 3 gives a range of 0 to
            // 4.
            this.passRange.lastPassIndex = this.reportDefinition.getGroupCount() + 1;
            this.passRange.do_ = true;
        }
    }

    /**
     * Checks to see if any of the groups are on a variant field.
     */
    private void checkVariantGroups()
    {
        int gCount = this.reportDefinition.getGroupCount();
        for (int i = 0; i < gCount; ++i)
        {
            IGroupOptions groupOptions = this.reportDefinition.getGroupAreaPair (i).getGroupOptions();
            FieldDefinition groupField = groupOptions.getGroupField();
            if (groupField == null)
            {
                continue;
            }
            if (groupField.getBaseValueType() == ValueType.stringType)
            {
                this.groupOnVariantField = true;
                // a changed string comparison method requires regrouping
                if (this.comparisonMethodChanged)
                {
                    this.stateChange.setGroupsChanged (true);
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
            if (item.getAreaPair() == groupAreaPair)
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
        CrossTabSaveState oldGroupInfo;
        boolean isBehaviorChanged;
        // Search the sections looking for cross tabs.
        int sectionCount = this.reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.getSection (i);
            int roCount = section.getObjectCount();
            for (int j = 0; j < roCount; ++j)
            {
                ReportObject ro = section.getObject (j);
                if (!ro.isGridLike())
                {
                    continue;
                }
                cto = (CrossTabObject) ro;
                isBehaviorChanged = cto.isSimpleSummaryLayout();
                // Matched entries are removed as they are checked. Whatever remains afterwards
                // belongs to cross tabs no longer found in any section.
                oldGroupInfo = (CrossTabSaveState) this.crossTabInfos.get (cto);
                if (oldGroupInfo == null)
                {
                    if (isBehaviorChanged)
                    {
                        this.stateChange.setDrillChanged (true);
                    }
                }
                else
                {
                    if (oldGroupInfo.isChanged (cto, this.changedFormulas))
                    {
                        this.stateChange.setDrillChanged (true);
                        if (!isBehaviorChanged)
                        {
                            // A cross tab is recorded on the state change only when its isSimpleSummaryLayout() value
                            // has not changed.
                            this.stateChange.addCrossTab (cto);
                        }
                    }
                    if (oldGroupInfo.isPreserveOrder() != isBehaviorChanged)
                    {
                        this.stateChange.setDrillChanged (true);
                    }
                    // Remove the cross tab object from the hash map.
                    this.crossTabInfos.remove (oldGroupInfo.getCrossTab());
                }
            }
        }
        // Check the remaining old cross tab information.
        final Iterator i = this.crossTabInfos.values().iterator();
        while (i.hasNext())
        {
            oldGroupInfo = (CrossTabSaveState) i.next();
            if (oldGroupInfo.isPreserveOrder())
            {
                this.stateChange.setDrillChanged (true);
                break;
            }
        }
        // Save information for all the cross tabs
        final HashMap newCrossTabInfos = new HashMap();
        final int crossTabCount = this.reportDefinition.getCrossTabCount();
        CrossTabSaveState newGroupInfo;
        for (int j = 0; j < crossTabCount; ++j)
        {
            cto = this.reportDefinition.getCrossTab (j);
            CrystalAssert.a (cto != null, "The cross tab object is null.");
            newGroupInfo = CrossTabSaveState.create (cto);
            CrystalAssert.a (newGroupInfo != null, "The cross tab group info item is null.");
            newCrossTabInfos.put (newGroupInfo.getCrossTab(), newGroupInfo);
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
        // The whole check is skipped when getSortChanged() is already set.
        if (!this.stateChange.getSortChanged())
        {
            SortFieldInfo sortFieldInfo;
            int count = this.recordSortInfo.getFieldCount();
            for (int i = 0; i < count; i++)
            {
                sortFieldInfo = this.recordSortInfo.getField (i);
                // sortOnVariantField is taken from the recorded info, not the new one, and is
                // never cleared in this class.
                if (sortFieldInfo.getValueType() == ValueType.stringType)
                {
                    this.sortOnVariantField = true;
                    break;
                }
            }
            if (!this.recordSortInfo.equals (newRecordSortInfo))
            {
                this.stateChange.setSortChanged (true);
                return;
            }
            // Check if comparison method has been changed.
            if (this.comparisonMethodChanged && this.sortOnVariantField)
            {
                this.stateChange.setSortChanged (true);
                return;
            }
            // If a changed formula is used in a sort field, flag a sort change
            int criterionCount = this.reportDefinition.getSortFieldCount();
            for (int index = 0; index < criterionCount; ++index)
            {
                newCriterion = this.reportDefinition.getSortField (index);
                FieldDefinition sortField = newCriterion.getField();
                if (sortField != null && sortField instanceof FormulaFieldDefinition)
                {
                    int formulaCount = this.changedFormulas.size();
                    for (int j = 0; j < formulaCount; j++)
                    {
                        if (sortField.equals (this.changedFormulas.get (j)))
                        {
                            this.stateChange.setSortChanged (true);
                            break;
                        }
                    }
                    // Stop when this sort formula has changed.
                    if (this.stateChange.getSortChanged())
                    {
                        return;
                    }
                    if (ReportState90.dependsOnAny ((FormulaFieldDefinition) sortField, this.changedFormulas))
                    {
                        this.stateChange.setSortChanged (true);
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
        int sectionCount = this.reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.getSection (i);
            int roCount = section.getObjectCount();
            for (int j = 0; j < roCount; ++j)
            {
                ReportObject ro = section.getObject (j);
                if (ro instanceof AnalysisObject)
                {
                    AnalysisObject ao = (AnalysisObject) ro;
                    // Retrieve the value grid information on the analysis object.
                    AnalysisSaveState oldVGInfo = (AnalysisSaveState) this.valueGridInfos.get (ao);
                    boolean aoChanged = false;
                    boolean gridChanged = false;
                    // A new analysis object is recorded. It flags setCacheChanged only for ValueGridType.DETAIL
                    // grids where canCalculateInFirstPass() holds.
                    if (oldVGInfo == null)
                    {
                        // New analysis object
                        AnalysisSaveState newVGInfo = AnalysisSaveState.create (ao);
                        this.valueGridInfos.put (ao, newVGInfo);
                        if (ao.getValueGridType() == ValueGridType.DETAIL && ao.canCalculateInFirstPass())
                        {
                            this.stateChange.setCacheChanged (true);
                        }
                    }
                    else
                    {
                        aoChanged = oldVGInfo.isChanged (ao, this.changedFormulas);
                        gridChanged = oldVGInfo.isGridChanged (ao, this.changedFormulas);
                        // The info is replaced on any change, or when the comparison method
                        // changed and hasSummaries() holds for the old info.
                        if (aoChanged || gridChanged || (this.comparisonMethodChanged && oldVGInfo.hasSummaries()))
                        {
                            // Analysis object was modified; record that fact and save the new value grid information
                            this.stateChange.addAnalysisObject (oldVGInfo.getAnalysisObject(), aoChanged);
                            if (ao.getValueGridType() == ValueGridType.DETAIL && ao.canCalculateInFirstPass())
                            {
                                this.stateChange.setCacheChanged (true);
                            }
                            else if (oldVGInfo.getValueGridState().hasDateGroup())
                            {
                                this.stateChange.setCacheChanged (true);
                            }
                            AnalysisSaveState newVGInfo = AnalysisSaveState.create (ao);
                            this.valueGridInfos.put (ao, newVGInfo);
                            if (ao instanceof ChartObject)
                            {
                                ((ChartObject) ao).getChartDefinition().ensureReportDefinition();
                            }
                        }
                    }
                }
            }
        }
        if (this.hasUnfilledValueGrid())
        {
            this.stateChange.setCacheChanged (true);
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
            final AnalysisSaveState info = (AnalysisSaveState) i.next();
            final AnalysisObject ao = info.getAnalysisObject();
            final ValueGridSaveState vgInfo = info.getValueGridState();
            if (ao == null && vgInfo.getGridType() == ValueGridType.DETAIL && vgInfo.hasDateGroup())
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
        // Nothing happens while platformInfo.isCurrentPlatform() holds.
        if (!this.platformInfo.isCurrentPlatform())
        {
            // gpStatus is 1 when any of getSummariesChanged(), getGroupsChanged(), getDrillChanged(),
            // getAreasChanged(), getOptionsChanged(), getFormatChanged() or getCacheChanged() holds, and 0
            // otherwise.
            gpStatus = ((!this.stateChange.getSummariesChanged() && !this.stateChange.getGroupsChanged() && !this.stateChange.getDrillChanged() && !this.stateChange.getAreasChanged() && !this.stateChange.getOptionsChanged() && !this.stateChange.getFormatChanged() && !this.stateChange.getCacheChanged())) ? (0) : (1);
            // The sticky variant and volatile flags force recomputes only when sorting, grouping,
            // recurring formulas or record selection changed, or when a group-level change meets a
            // pending summary or variant sort refresh.
            if ((this.stateChange.getSortChanged() || this.stateChange.getGroupsChanged() || this.stateChange.getFormulasChanged() || this.stateChange.getRecordsChanged()) || ((gpStatus != 0) && (this.summaryNeedsRefresh || this.variantSortNeeded)))
            {
                if (this.sortOnVariantField)
                {
                    this.stateChange.setSortChanged (true);
                }
                if (this.groupOnVariantField)
                {
                    this.stateChange.setGroupsChanged (true);
                    this.stateChange.setSortChanged (true);
                }
                if (this.recurringVolatile)
                {
                    this.stateChange.setFormulasChanged (true);
                }
                if (this.constantVolatile)
                {
                    this.stateChange.setDirtyFlag (true);
                }
                if (this.summaryNeedsRefresh)
                {
                    this.stateChange.setSummariesChanged (true);
                }
                if (this.variantSortNeeded)
                {
                    this.stateChange.setAreasChanged (true);
                }
                int sectionCount = this.reportDefinition.getSectionCount();
                for (int i = 0; i < sectionCount; ++i)
                {
                    Section section = this.reportDefinition.getSection (i);
                    int roCount = section.getObjectCount();
                    for (int j = 0; j < roCount; ++j)
                    {
                        ReportObject ro = section.getObject (j);
                        if (ro instanceof AnalysisObject)
                        {
                            AnalysisObject ao = (AnalysisObject) ro;
                            AnalysisSaveState oldState = (AnalysisSaveState) this.valueGridInfos.get (ao);
                            // Every analysis object needs an entry here; checkValueGrids, which
                            // runs earlier, adds one for each new object.
                            if (oldState.hasSummaries())
                            {
                                ao.updateDataSource (false);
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
        if (stateChanges.getInitialState())
        {
            Iterator i = this.getOffsetManager().getSummaryFieldItems().iterator();
            while (i.hasNext())
            {
                SummaryFieldOffsetItem sfi = (SummaryFieldOffsetItem) i.next();
                if (sfi.hasCustomValueType())
                {
                    sfi.clearValueType();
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
        // The layout is updated only for getFieldsChanged(), getDataChanged(), getOffsetsChanged() or getSelectionChanged().
        if (!this.stateChange.getFieldsChanged() && !this.stateChange.getDataChanged() && !this.stateChange.getOffsetsChanged() && !this.stateChange.getSelectionChanged())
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
        this.offsetManager.rebuildLayout (this.reportDefinition);
        this.computeCanSortOnServer (lookAheadRefresh);
        this.computeCanSelectOnServer (lookAheadRefresh);
    }

    /**
     * Checks the group sort fields for changes.
     */
    private void checkSortChanges()
    {
        int reportSortFieldCount = this.reportDefinition.getSortCount();
        SortField groupSort = null;
        if (reportSortFieldCount == this.groupSortFields.size())
        {
            // Group sort fields are compared by position with equals. A ValueType.stringType field sets
            // variantSortNeeded, which stays set, and a comparison change on such a field flags setAreasChanged.
            for (int j = 0; j < reportSortFieldCount; j++)
            {
                SortField current = this.reportDefinition.getSortFieldAt (j);
                if (!current.equals (this.groupSortFields.get (j)))
                {
                    this.stateChange.setAreasChanged (true);
                    break;
                }
                if (current.getField().getBaseValueType() == ValueType.stringType)
                {
                    this.variantSortNeeded = true;
                    if (this.comparisonMethodChanged)
                    {
                        this.stateChange.setAreasChanged (true);
                        break;
                    }
                }
            }
        }
        else
        {
            this.stateChange.setAreasChanged (true);
        }
        if (this.stateChange.getAreasChanged())
        {
            this.groupSortFields.clear();
            // Save the group sort fields
            for (int i = 0; i < reportSortFieldCount; ++i)
            {
                groupSort = this.reportDefinition.getSortFieldAt (i);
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
        int groupCount = this.reportDefinition.getGroupCount();
        AreaPair.GroupAreaPair groupAreaPair;
        for (int i = 0; i < groupCount; ++i)
        {
            groupAreaPair = this.reportDefinition.getGroupAreaPair (i);
            CrystalAssert.a (groupAreaPair != null, "The group area pair is null.");
            IGroupOptions groupOptions = groupAreaPair.getGroupOptions();
            FieldDefinition field = null;
            int dateCondition = 0;
            SortDirection direction = null;
            // An original-order group gets an entry with ValueType.int32uType, size 4, the offset and index
            // from getGroupPosition, and SortDirection.ascending.
            boolean isOriginalOrder = groupOptions.getSortDirection() == SortDirection.originalOrder;
            boolean isNewest = groupOptions.getSortDirection() == SortDirection.specifiedOrder;
            boolean isSeparate = false;
            if (groupOptions.getValueRanges() != null)
            {
                isSeparate = groupOptions.getValueRanges().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.SEPARATE_VALUES;
            }
            if (isOriginalOrder)
            {
                GroupPosition gop = this.getGroupPosition (groupAreaPair);
                sortInfo.addField (new SortFieldInfo (ValueType.int32uType, FieldDefinitionType.FORMULA_TYPE, 4, gop.offset, gop.index, SortDirection.ascending, 0, null));
            }
            else
            {
                // A group sorts on getGroupField() with its getGroupCondition() and getSortDirection(). With SortDirection.specifiedOrder it sorts
                // on getGroupOrderFormula() instead. When unspecified values are separate, it produces two entries:
                // first getGroupOrderFormula(), marked with setExtended(true), then getGroupField(), marked with setIgnoreCase(true).
                if (!isNewest)
                {
                    field = groupOptions.getGroupField();
                    dateCondition = groupOptions.getGroupCondition();
                    direction = groupOptions.getSortDirection();
                }
                else if (!isSeparate)
                {
                    field = groupOptions.getGroupOrderFormula();
                    direction = SortDirection.ascending;
                }
                else
                {
                    // Sort on the getGroupOrderFormula() field first, then on the group field.
                    field = groupOptions.getGroupOrderFormula();
                    direction = SortDirection.ascending;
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
                    int dataOffset = item == null ? 0 : item.getOffset();
                    int nullOffset = item == null ? 0 : item.getIndex();
                    SortFieldInfo sfi = new SortFieldInfo (field.getBaseValueType(), field.getFieldDefinitionType(), field.getSize(), dataOffset, nullOffset, direction, dateCondition, field);
                    sfi.setExtended (true);
                    sortInfo.addField (sfi);
                    field = groupOptions.getGroupField();
                    direction = SortDirection.ascending;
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
                int dataOffset = item == null ? 0 : item.getOffset();
                int nullOffset = item == null ? 0 : item.getIndex();
                SortFieldInfo sfi = new SortFieldInfo (field.getBaseValueType(), field.getFieldDefinitionType(), field.getSize(), dataOffset, nullOffset, direction, dateCondition, field);
                if (isNewest && isSeparate)
                {
                    sfi.setIgnoreCase (true);
                }
                sortInfo.addField (sfi);
            }
        }
        int reportSortFieldCount = this.reportDefinition.getSortFieldCount();
        int dataOffset;
        ValueType valueType;
        for (int i = 0; i < reportSortFieldCount; ++i)
        {
            SortField recordSortField = this.reportDefinition.getSortField (i);
            CrystalAssert.a (recordSortField != null, "The record sort field is null.");
            FieldDefinition field = recordSortField.getField();
            CrystalAssert.a (field != null, "The field definition is null.");
            // Only recurring fields are sorted on.
            if (this.getEvaluationType (field) != EvaluationType.RECURRING)
            {
                continue;
            }
            FieldOffsetItem fieldOffsetItem = null;
            if (getOffsets)
            {
                fieldOffsetItem = this.getFieldOffset (field);
            }
            dataOffset = fieldOffsetItem == null ? 0 : fieldOffsetItem.getOffset();
            int nullOffset = fieldOffsetItem == null ? 0 : fieldOffsetItem.getIndex();
            valueType = field.getBaseValueType();
            int dateCondition;
            // ValueType.dateTimeType fields use date condition 8, the same value collectGroupSortCriteria accepts
            // for ValueType.dateTimeType groups. All other types use 0.
            if (valueType == ValueType.dateTimeType)
            {
                dateCondition = 8;
            }
            else
            {
                dateCondition = 0;
            }
            sortInfo.addField (new SortFieldInfo (field.getBaseValueType(), field.getFieldDefinitionType(), field.getSize(), dataOffset, nullOffset, recordSortField.getDirection(), dateCondition, field));
        }
        // set the comparison option.
        sortInfo.setComparator (this.reportDefinition.getComparator());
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
        CrystalAssert.a (groupPair.getGroupOptions().getSortDirection() == SortDirection.originalOrder, "The group area pair != original order.");
        // The offset depends on the size of getRecurringFormulaItems(), so every original-order offset shifts when
        // the number of recurring items changes. This is also why evaluateFormulas flags setFormulasChanged
        // when getNOriginalOrderGroupAreaPairs() changes.
        int groupCount = this.reportDefinition.getOriginalOrderGroupCount();
        GroupPosition groupPosition = new GroupPosition();
        for (int i = 0; i < groupCount; ++i)
        {
            // Matching is by identity against getNthOriginalOrderGroupAreaPair(i) for i below getNOriginalOrderGroupAreaPairs(). For example, with 10
            // recurring items (10 + 7) / 8 gives 2 bytes, so the group at i = 1 gets offset 2 + 1
            // * 4 = 6 and index 1.
            if (groupPair == this.reportDefinition.getGroupAreaPairAt (i))
            {
                // The positions follow one bit per recurring formula, rounded up to whole bytes.
                groupPosition.offset = (this.offsetManager.getRecurringFormulaItems().size() + 7) / 8 + i * 4;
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
        if (this.reportDefinition.getSortCount() > 0)
        {
            // Any group sort field, any getAreaCount() pair for which isHierarchicalGroup() holds, or a print time record
            // selection requires two passes.
            return true;
        }
        int sectionCount = this.reportDefinition.getAreaCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            if (this.reportDefinition.getAreaPair (i).isHierarchicalGroup())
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
        int sectionCount = this.reportDefinition.getSubreportCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            // Any getSubreport(i) for which isOnDemand() is false sets hasDetails. Without placeholders the level is
            // then pinned to 0, and the area loop below does nothing because it requires a level
            // above 0.
            if (!this.reportDefinition.getSubreport (i).isOnDemand())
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
            this.reportDefinition.collectNonPlaceholderSummaries (placeholderWatchList);
        }
        Set dependencies = new HashSet();
        DependencyFieldSetOptions collectOptions = new DependencyFieldSetOptions();
        collectOptions.includeSummaryFields = true;
        collectOptions.includeRunningTotals = false;
        collectOptions.includeSortFields = true;
        collectOptions.includeGroups = false;
        collectOptions.includeFormulas = false;
        int groupCount = this.reportDefinition.getAreaCount();
        for (int i = 0; i < groupCount; ++i)
        {
            AreaPair groupPair = this.reportDefinition.getAreaPair (i);
            boolean isHeader = false;
            boolean isFooter = false;
            // Visit the header and then the footer area.
            while (!(isHeader && isFooter) && lookAheadLevel > 0)
            {
                Area area;
                if (!isHeader)
                {
                    area = groupPair.getTopArea();
                    isHeader = true;
                }
                else
                {
                    area = groupPair.getBottomArea();
                    isFooter = true;
                }
                if (area == null)
                {
                    continue;
                }
                dependencies.clear();
                area.collectDependencies (dependencies, collectOptions);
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
                    boolean related = summaryField.appliesToArea (area);
                    if (!related)
                    {
                        continue;
                    }
                    if (usePlaceHolders)
                    {
                        // With placeholders, SummaryKind.crossTab summaries are ignored. In isHeader() areas,
                        // other summaries whose type is not ValueType.stringType count only when they are
                        // in the watch list or in the area's placeholder dependencies. Those
                        // dependencies are collected at most once per area.
                        if (summaryField.getSummaryKind() == SummaryFieldDefinition.SummaryKind.crossTab)
                        {
                            continue;
                        }
                        else if (area.isHeader() && field.getBaseValueType() != ValueType.stringType)
                        {
                            if (!collectedPlaceholders)
                            {
                                this.reportDefinition.collectNonPlaceholderSummariesForArea (area, placeholderDependencies);
                                collectedPlaceholders = true;
                            }
                            if (!placeholderWatchList.contains (summaryField) && !placeholderDependencies.contains (summaryField))
                            {
                                continue;
                            }
                        }
                    }
                    // Summaries of kinds detailValueGrid and crossTab do not lower the level through getGroupNumber(); all
                    // others do. A negative getGroupNumber() returns 0 after the assertion.
                    if (summaryField.getSummaryKind() != SummaryFieldDefinition.SummaryKind.detailValueGrid && summaryField.getSummaryKind() != SummaryFieldDefinition.SummaryKind.crossTab)
                    {
                        int lodOfField = summaryField.getGroupNumber();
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
                    // example, a summary with getGroupNumber() of 2 in an area whose getLevel() is 1 yields 1.
                    int lodOfArea = area.getAreaPair().getLevel();
                    if (lodOfArea >= 0 && lodOfArea < lookAheadLevel)
                    {
                        lookAheadLevel = lodOfArea;
                    }
                }
            }
        }
        // The summaries used by the group selection formula limit the level too.
        if (this.groupSelectionItem != null && this.groupSelectionItem.getVoidText() != null)
        {
            dependencies.clear();
            FieldDefinition selectionField = this.groupSelectionItem.getDefinition();
            if (selectionField != null)
            {
                FieldDefinition.buildDependencyFieldSet (selectionField, dependencies, collectOptions);
                for (Iterator j = dependencies.iterator(); j.hasNext(); )
                {
                    FieldDefinition field = (FieldDefinition) j.next();
                    if (!(field instanceof SummaryFieldDefinition))
                    {
                        continue;
                    }
                    int lodOfField = ((SummaryFieldDefinition) field).getGroupNumber();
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
        // Running totals for which isPercentage() holds lower the level to getPercentBase(). A result of 0 returns at
        // once, since nothing can lower it further.
        if (lookAheadLevel != 0)
        {
            final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
            int summaryCount = fieldManager.getSummaryFieldCount();
            for (int i = 0; i < summaryCount; ++i)
            {
                SummaryFieldDefinition fieldDefinition = fieldManager.getSummaryFieldAt (i);
                if (fieldDefinition.isPercentage())
                {
                    lookAheadLevel = Math.min (lookAheadLevel, fieldDefinition.getPercentBase());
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
        if (this.checkFirstPassVariables (this.reportDefinition.getRecordSelectionFormula(), EvaluationType.RECURRING))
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
        IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        int formulaCount = fieldManager.countFormulaFields (true, false);
        for (int i = 0; i < formulaCount; i++)
        {
            FormulaFieldDefinition formulaField = fieldManager.findFormulaField (i, true, false);
            EvaluationType evalType = this.getEvaluationType ((FieldDefinition) formulaField);
            boolean matches = false;
            if (this.reportDefinition.isFieldInUse (formulaField))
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
        if (formulaEvaluateTime == EvaluationType.PRINT_TIME)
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
        if (formulaEvaluateTime == EvaluationType.RECURRING)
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
        if (formulaEvaluateTime == EvaluationType.CONSTANT)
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
        Iterator i = this.offsetManager.getSummaryFieldItems().iterator();
        while (i.hasNext())
        {
            final SummaryFieldOffsetItem item = (SummaryFieldOffsetItem) i.next();
            SummaryFieldDefinition field = (SummaryFieldDefinition) item.getDefinition();
            // The first used isReferenced() summary sets the flag and ends the scan.
            if (this.reportDefinition.isFieldInUse (field) && field.isReferenced())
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
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        int runningTotalCount = fieldManager.getRunningTotalFieldCount();
        int summaryCount = 0;
        for (int i = 0; i < runningTotalCount; ++i)
        {
            // The used count is compared with the number of getRunningTotalItems() items. A mismatch rebuilds
            // without the per-item check.
            if (this.reportDefinition.isFieldInUse (fieldManager.getRunningTotalField (i)))
            {
                summaryCount++;
            }
        }
        boolean needsRebuild = false;
        if (this.offsetManager.getRunningTotalItems().size() != summaryCount)
        {
            needsRebuild = true;
        }
        else
        {
            for (int i = 0; i < runningTotalCount; ++i)
            {
                RunningTotalFieldDefinition runningTotal = fieldManager.getRunningTotalField (i);
                final RunningTotalFieldOffsetItem item = (RunningTotalFieldOffsetItem) this.offsetManager.getRunningTotalItem (runningTotal);
                if (item == null)
                {
                    // If the field is used by the report, flag a rebuild
                    if (this.reportDefinition.isFieldInUse (runningTotal))
                    {
                        needsRebuild = true;
                        break;
                    }
                }
                else if (item.needsRecalculation (runningTotal, this.changedFormulas))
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
            this.offsetManager.clearRunningTotalItems();
            for (int i = 0; i < runningTotalCount; ++i)
            {
                RunningTotalFieldDefinition runningTotal = fieldManager.getRunningTotalField (i);
                if (this.reportDefinition.isFieldInUse (runningTotal))
                {
                    this.offsetManager.addRunningTotalItem (runningTotal);
                }
            }
        }
        if (needsRebuild || this.runningTotalSummaries == null)
        {
            this.buildRunningTotalSummaries();
        }
        // setTotallerChanged is written on every call, so a previous true is cleared.
        this.stateChange.setTotallerChanged (needsRebuild);
    }

    /**
     * Determines if any of the running totals used are volatile.
     */
    private boolean hasVolatileRunningTotal()
    {
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        int runningTotalCount = fieldManager.getRunningTotalFieldCount();
        for (int i = 0; i < runningTotalCount; ++i)
        {
            RunningTotalFieldDefinition runningTotal = fieldManager.getRunningTotalField (i);
            if (this.reportDefinition.isFieldInUse (runningTotal) && runningTotal.isReferenced())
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
        // Summaries are built with the current getComparator() comparator. A comparator change reaches them
        // only when a rebuild runs.
        final Comparator stringOptions = this.reportDefinition.getComparator();
        Iterator iter = this.offsetManager.getRunningTotalItems().iterator();
        while (iter.hasNext())
        {
            RunningTotalFieldOffsetItem item = (RunningTotalFieldOffsetItem) iter.next();
            running = (RunningTotalFieldDefinition) item.getDefinition();
            if (!this.reportDefinition.isFieldInUse (running))
            {
                continue;
            }
            SummaryInfo rt = SummaryInfo.create (running, stringOptions);
            this.runningTotalSummaries.add (rt);
        }
    }

    /**
     * Rebuilds the special field items and the record layout.
     */
    private void rebuildLayout()
    {
        this.offsetManager.addSpecialVarItems (this.reportDefinition);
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
            if (this.reportDefinition.getSortFieldCount() == 0)
            {
                // Without groups, or with original order groups only, sorting can be done on the server.
                int groupCount = this.reportDefinition.getGroupCount();
                if (groupCount == 0)
                {
                    this.canSortOnServer = true;
                    return;
                }
                int originalOrderCount = this.reportDefinition.getOriginalOrderGroupCount();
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
            if (this.reportDefinition.getReportOptions().isConvertDatabaseNullToDefault())
            {
                this.canSortOnServer = false;
                return;
            }
            // Reached only when no earlier rule decided the result.
            this.canSortOnServer = this.reportDefinition.getDataInterface().supportsFeature (DatabaseInfoType.canPushDownSorting, true);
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
            if (FormulaFieldDefinition.isNullOrInvalid (this.reportDefinition.getRecordSelectionFormula()) && FormulaFieldDefinition.isNullOrInvalid (this.reportDefinition.getViewTimeRecordSelectionFormula()))
            {
                this.canSelectOnServer = true;
                return;
            }
            final DataInterface dataInterface = this.reportDefinition.getDataInterface();
            dataInterface.supportsFeature (DatabaseInfoType.canPushDownSelection, this.canSelectOnServer);
            this.canSelectOnServer = dataInterface.supportsFeature (DatabaseInfoType.canPushDownSelection, true);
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
        final Iterator i = this.getOffsetManager().getSummaryFieldItems().iterator();
        while (i.hasNext())
        {
            final SummaryFieldOffsetItem item = (SummaryFieldOffsetItem) i.next();
            // Only items for which hasCustomValueType() holds enter the map, keyed by their definition.
            if (item.hasCustomValueType())
            {
                map.put (item.getDefinition(), item.getValueType());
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
        this.totallerInfo = TotallerInfo.create (this.reportDefinition, totalFirstPass, true, 0, this.buildTotallerMap());
    }

    /**
     * Determines if a formula field is of one of the cacheable formula types.
     * 
     * @param formula the formula field to check.
     * @return <code>true</code> if the formula type is one of the cacheable types. <code>false</code> otherwise.
     */
    private static boolean isCachedFormulaType (FormulaFieldDefinition formula)
    {
        if (formula.getFormulaType() != FormulaFieldDefinitionBase.FormulaType.reportFormula && formula.getFormulaType() != FormulaFieldDefinitionBase.FormulaType.groupNameFormula && formula.getFormulaType() != FormulaFieldDefinitionBase.FormulaType.groupOrderFormula)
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
        // Only includeGroups is set to true among the options set here; the others listed are switched
        // off.
        options.includeFormulas = false;
        options.includeGroups = true;
        options.includeSummaryFields = false;
        options.includeSortFields = false;
        options.includeRunningTotals = false;
        options.includeGroupOrderFormula = false;
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // Collect the dependencies of the groups.
        int groupCount = this.reportDefinition.getGroupCount();
        for (int i = 0; i < groupCount; ++i)
        {
            // Dependencies are gathered into one set for groups, record sorts, used summaries,
            // cross tab, chart and map objects, and the three formulas from getRecordSelectionFormula(), getViewTimeSelectionFormula() and getSavedDataSelectionFormula().
            this.reportDefinition.getGroupAreaPair (i).collectDependencies (dependencies, options);
        }
        // Collect all of the sorts
        int sortCount = this.reportDefinition.getSortFieldCount();
        for (int i = 0; i < sortCount; ++i)
        {
            final SortField sort = this.reportDefinition.getSortField (i);
            final FieldDefinition sortField = sort.getField();
            if (sortField == null)
            {
                CrystalAssert.a (sortField != null, "The field definition is null.");
                // A null sort field aborts the whole collection, so collectPrintTimeFormulas, and
                // with it checkForChanges, fails with this exception.
                throw new SavedDataException (SavedDataResources.getFactory(), "NullSortConditionField", sort.getDirection().toString());
            }
            FieldDefinition.buildDependencyFieldSet (sortField, dependencies, options);
        }
        // Collect all of the used summaries.
        int summaryCount = fieldManager.getSummaryFieldCount();
        for (int i = 0; i < summaryCount; ++i)
        {
            final SummaryFieldDefinition summary = fieldManager.getSummaryFieldAt (i);
            if (this.reportDefinition.isFieldInUse (summary))
            {
                FieldDefinition.buildDependencyFieldSet (summary, dependencies, options);
            }
        }
        // Collect the cross tab, chart and map objects.
        int sectionCount = this.reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = this.reportDefinition.getSection (i);
            for (int j = 0; j < section.getObjectCount(); ++j)
            {
                ReportObject ro = section.getObject (j);
                CrystalAssert.a (ro != null, "The " + j + " section report object is null.");
                if (ro instanceof CrossTabObject || ro instanceof ChartObject || ro instanceof MapObject)
                {
                    ro.addDependentFields (dependencies, options);
                }
            }
        }
        FieldDefinition.buildDependencyFieldSet (this.reportDefinition.getRecordSelectionFormula(), dependencies, options);
        FieldDefinition.buildDependencyFieldSet (this.reportDefinition.getViewTimeRecordSelectionFormula(), dependencies, options);
        FieldDefinition.buildDependencyFieldSet (this.reportDefinition.getSavedDataSelectionFormula(), dependencies, options);
        // Collect the used formulas that are not cacheable, use variables, or for which isVolatile() holds.
        int formulaCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < formulaCount; ++i)
        {
            boolean include = false;
            FormulaFieldDefinition formulaField = fieldManager.findFormulaField (i, false, false);
            // A used isEvaluatedWhileReading() formula is expanded when its type is not cacheable, when it has
            // variables, or when isVolatile() holds.
            if (this.reportDefinition.isFieldInUse (formulaField) && formulaField.isEvaluatedWhileReading())
            {
                if (!ReportState90.isCachedFormulaType (formulaField))
                {
                    include = true;
                }
                if (!include && formulaField.getFormulaInfo().getVariables().size() > 0)
                {
                    include = true;
                }
                if (!include && formulaField.isVolatile())
                {
                    include = true;
                }
                if (include)
                {
                    FieldDefinition.buildDependencyFieldSet (formulaField, dependencies, options);
                }
            }
        }
        Set fldSet = new HashSet();
        Iterator iter = dependencies.iterator();
        while (iter.hasNext())
        {
            FieldDefinition dependentField = (FieldDefinition) iter.next();
            if (!(dependentField instanceof FormulaFieldDefinition) || !dependentField.isEvaluatedWhileReading())
            {
                continue;
            }
            FormulaFieldDefinition fieldDefinition = (FormulaFieldDefinition) dependentField;
            // A dependent formula that is neither isGroupName() nor isRunningTotalCondition() is kept, and its own dependencies
            // go into fldSet. isGroupName() or isRunningTotalCondition() formulas are kept only for dependsOnSharedVariables() or dependsOnGlobalVariables(); otherwise isRunningTotalCondition()
            // formulas go straight into printTimeFormulaSet.
            if (!fieldDefinition.isGroupName() && !fieldDefinition.isRunningTotalCondition())
            {
                collectedFields.add (fieldDefinition);
                FieldDefinition.buildDependencyFieldSet (fieldDefinition, fldSet, options);
                continue;
            }
            if (!fieldDefinition.dependsOnSharedVariables() && !fieldDefinition.dependsOnGlobalVariables())
            {
                if (fieldDefinition.isRunningTotalCondition())
                {
                    this.printTimeFormulaSet.add (fieldDefinition);
                }
                continue;
            }
            collectedFields.add (fieldDefinition);
            FieldDefinition.buildDependencyFieldSet (fieldDefinition, fldSet, options);
        }
        // Formulas found in fldSet are added without being expanded again, so only one extra level
        // of operands is collected.
        iter = fldSet.iterator();
        while (iter.hasNext())
        {
            FieldDefinition dependentField = (FieldDefinition) iter.next();
            if (dependentField instanceof FormulaFieldDefinition && dependentField.isEvaluatedWhileReading())
            {
                collectedFields.add (dependentField);
            }
        }
        // Add the recurring formula operands of the formulas for which isEvaluatedInGroup() and usesPreviousValue() hold.
        formulaCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < formulaCount; ++i)
        {
            FormulaFieldDefinition formulaField = fieldManager.findFormulaField (i, false, false);
            // For formulas with isEvaluatedInGroup() and usesPreviousValue(), their operand formulas with getEvaluationType() of
            // EvaluationType.RECURRING are added, which keeps those operands out of the print time set.
            if (formulaField.isEvaluatedInGroup() && formulaField.usesPreviousValue())
            {
                for (FieldDefinition field : (Set<FieldDefinition>) formulaField.getFormulaInfo().getOperandFields())
                {
                    if (field instanceof FormulaFieldDefinition && field.getEvaluationType() == EvaluationType.RECURRING)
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
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        CrystalAssert.a (fieldManager != null, "The field manager interface is null.");
        // The set is added to and never cleared here. Callers outside checkForChanges accumulate
        // entries from earlier runs unless they clear printTimeFormulaSet first.
        Set dependentFields = this.collectDependentFields();
        int formulaCount = fieldManager.countFormulaFields (false, false);
        for (int i = 0; i < formulaCount; i++)
        {
            FormulaFieldDefinition formulaField = fieldManager.findFormulaField (i, false, false);
            if (formulaField.isEvaluatedWhileReading() && ReportState90.isCachedFormulaType (formulaField) && !dependentFields.contains (formulaField))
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
        int sectionCount = reportDefinition.getSectionCount();
        for (int i = 0; i < sectionCount; ++i)
        {
            Section section = reportDefinition.getSection (i);
            int objCount = section.getObjectCount();
            for (int j = 0; j < objCount; ++j)
            {
                ReportObject object = section.getObject (j);
                if (object instanceof FieldObject)
                {
                    FieldObject field = (FieldObject) object;
                    FieldProperties properties = field.getFieldProperties();
                    if (properties.isSuppressIfDuplicate() || properties.getSuppressIfDuplicateFormula() != null)
                    {
                        FieldDefinition dff = field.getFieldDefinition();
                        if (this.getEvaluationType (dff) == EvaluationType.PRINT_TIME)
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
            AreaPair.PageAreaPair pageAreaPair = this.reportDefinition.getPageAreaPair();
            final DependencyFieldSetOptions collectOptions = new DependencyFieldSetOptions();
            if (pageAreaPair != null)
            {
                pageAreaPair.collectDependencies (dependencies, collectOptions);
            }
            Iterator iter = dependencies.iterator();
            while (iter.hasNext())
            {
                FieldDefinition field = (FieldDefinition) iter.next();
                // The cast relies on isFormulaField() holding only for FormulaFieldDefinition instances.
                if (field != null && field.isFormulaField() && ((FormulaFieldDefinition) field).hasSideEffectsOnVariables())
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
            final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
            int fieldCount = fieldManager.countFormulaFields (false, true);
            for (int i = 0; i < fieldCount; ++i)
            {
                final FormulaFieldDefinition formulaFieldDefinition = fieldManager.findFormulaField (i, false, true);
                if (this.reportDefinition.isFieldInUse (formulaFieldDefinition) && (formulaFieldDefinition.usesPrintState() || formulaFieldDefinition.usesGroupState()) && formulaFieldDefinition.hasSideEffectsOnVariables())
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
        this.offsetManager.resetFieldOffsets (this.getFieldManager());
        this.sectionFormulas.clear();
        this.specialFieldOffsets.clear();
        this.groupInfos.clear();
        this.groupAreaPairs.clear();
        this.changedFormulas.clear();
        this.offsetByField.clear();
        if (this.recordLayout != null)
        {
            this.recordLayout.reset (this.reportDefinition);
        }
        this.databaseFieldNames.clear();
        this.groupSortFields.clear();
        this.recordSortInfo.clear();
        this.crossTabInfos.clear();
        this.valueGridInfos.clear();
        this.totallerInfo = null;
        this.runningTotalSummaries.clear();
        this.allFields.clear();
        this.otherFields.clear();
        this.printTimeFields.clear();
        this.printTimeFormulaSet.clear();
        this.originalOrderGroups = 0;
        this.stateChange.reset();
    }

    /**
     * Rebuilds the print time formula set from the print time items of the offset manager.
     */
    private void collectPrintTimeFieldSet()
    {
        FieldOffsetItem offsetItem;
        FieldDefinition field;
        this.printTimeFormulaSet.clear();
        Iterator i = this.offsetManager.getOtherFormulaItems().iterator();
        while (i.hasNext())
        {
            offsetItem = (FieldOffsetItem) i.next();
            field = offsetItem.getDefinition();
            // Only isEvaluatedWhileReading() definitions from getOtherFormulaItems() enter the set.
            if (field.isEvaluatedWhileReading())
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
        return this.passRange.firstPassIndex;
    }

    /**
     * Retrieves the last pass index.
     * 
     * @return the last pass index
     */
    public int getLastPassIndex()
    {
        return this.passRange.lastPassIndex;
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
        this.offsetManager.rebuildFormulaOffsets();
    }

    /**
     * Adds the recurring formula fields to the saved data information.
     * 
     * @param si the saved data information
     */
    public void addFormulaFields (ISavedData.SavedDataInfo si)
    {
        Iterator i = this.offsetManager.getRecurringFormulaItems().iterator();
        FieldDefinition fd;
        while (i.hasNext())
        {
            fd = ((FieldOffsetItem) i.next()).getDefinition();
            // Definitions are appended in getRecurringFormulaItems() order without clearing si.fields first.
            si.fields.add (fd);
        }
    }

    // IReportState names for members this class holds under other names (delegations).

    public StateChange computeStateChange (boolean evaluating, boolean lookAheadRefresh) throws SavedDataException
    {
        return this.checkForChanges (evaluating, lookAheadRefresh);
    }

    public RecordSortInfo getRecordSortInfo (boolean getOffsets) throws SavedDataException
    {
        return this.buildRecordSortInfo (getOffsets);
    }

    public void readState (ITslvInputRecordArchive ia) throws SaveLoadException
    {
        this.loadState (ia);
    }

    public void writeState (ITslvOutputRecordArchive oa) throws SaveLoadException
    {
        this.saveState (oa);
    }

    public FieldOffsetManager getFieldOffsetManager()
    {
        return this.getOffsetManager();
    }

    public List getSectionFields (Section section)
    {
        return this.getSectionFormulas (section);
    }

    public boolean isFormulaEvaluated (FormulaFieldDefinition formula)
    {
        return this.isPrintTimeFormula (formula);
    }

    public void setSavedDataInfo (ISavedData.SavedDataInfo si)
    {
        this.addFormulaFields (si);
    }

    public void setCurrentIndex (int savedValue)
    {
        this.setSavedValue (savedValue);
    }

    public int getRecordIndex()
    {
        return this.getSavedValue();
    }

    /**
     * Records the sort the conditional sort formulas chose, so the next change check compares
     * against it.
     */
    public void setConditionalSort (boolean conditionalSort) throws SavedDataException
    {
        if (conditionalSort)
        {
            this.recordSortInfo = this.buildRecordSortInfo (true);
        }
    }

    public int getRecordCount()
    {
        return this.getFirstPassIndex();
    }

    public int getPageCount()
    {
        return this.getLastPassIndex();
    }

    public int getGroupCount()
    {
        return this.getGroupAreaPairCount();
    }

    public void finish() throws SavedDataException
    {
        this.collectPrintTimeFormulas();
    }

    public boolean hasNewRecords()
    {
        return this.isRecordSelectionChanged();
    }

    public boolean needsRefresh (boolean isVisualReport)
    {
        return this.canSelectRecordsOnServer (isVisualReport);
    }

    public boolean isChanged()
    {
        return this.canSortOnServer();
    }

    public boolean isReady()
    {
        return this.hasSortOnFormula();
    }

    public void clearCache()
    {
        this.resetPlatformInfo();
    }

    public List getRecordList()
    {
        return this.getRecordFields();
    }

    public List getGroupList()
    {
        return this.getOtherFields();
    }

    public List getSortFields()
    {
        return this.getPrintTimeFields();
    }

    public List getSummaryFields()
    {
        return this.getRunningTotalSummaries();
    }

    public void initialize()
    {
        this.resetFieldLists();
    }

    public List getFieldList()
    {
        return this.getDatabaseFields();
    }

    public List getFormulaList()
    {
        return this.getRecurringFormulaFields();
    }

    public void prepare()
    {
        this.clearTotaller();
    }

    public List getAreas()
    {
        return this.getFieldsWithProperties();
    }

    public boolean hasData()
    {
        return this.hasTwoPasses();
    }

    public boolean isPrinted()
    {
        return this.isComparisonMethodChanged();
    }

    public boolean isCancelled()
    {
        return this.dependsOnPageData();
    }

    public void refresh()
    {
        this.reset();
    }

    public void flush()
    {
        this.clearOffsets();
    }
}
