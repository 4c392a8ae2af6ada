/*
 * Tracks, between checks of a report definition, the state that saved record data depends on, and
 * reports which parts changed: print-time formulas and their per-section lists, the group
 * selection formula, cross tabs, analysis objects and running totals. detectStateChanges is the
 * entry point. It clears the change flags, seeds changedFieldKeys from the caller and runs the
 * checks in a fixed order, so that formulas found changed early add their keys for the later
 * dependency tests. It then rebuilds the record field layout, recomputes the two-pass need and
 * look-ahead levels, and returns an RDPStateChange built from the flags. Items kept in the offset
 * manager and in the info maps are the remembered state each check compares against, and they are
 * replaced when a change is found. The deferredFormulas set, filled by the evaluation-set
 * computation, decides through isPrintTimeFormula and getEvaluationType which formulas count as
 * print time, so nearly every check depends on it.
 */
package com.dranetor.reports.dataengine.saveddata.rdpstate;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.PassType;
import com.torvevia.reports.dpom.processingplan.PlatformInfo;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.AnalysisObjectInfoItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.AnalysisValueGridInfoItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.CrossTabInfoItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.FieldItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.FormulaFieldOffsetItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.RDPFieldOffsetManager;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.RunningTotalFieldOffsetItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.SectionFormulasItem;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DependencyCycleException;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IRDPProcessingState;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class RDPProcessingState implements IRDPProcessingState
{
    /**
     * The checks read the current definition from here and compare it against the items remembered
     * in this object.
     */
    private final IReportDefinition reportDefinition;
    /**
     * Holds the formula and running total items kept from one check to the next; it is created in
     * the constructor from the definition's field manager.
     */
    private final RDPFieldOffsetManager offsetManager;
    /**
     * Definition-to-item index filled by registerFieldItem during rebuildFieldItems, where a
     * definition registered twice throws IllegalArgumentException; pruneFormulaItems also removes
     * the entries of dropped formula items.
     */
    private Map<FieldDefinition, FieldItem> fieldItemsByDefinition;
    /**
     * Membership makes a format, group name or running total condition formula count as print time
     * (see isPrintTimeFormula). It is filled by computeFormulaEvaluationSets and
     * refreshFormulaEvaluationSets and emptied only by clearFormulaCaches and reset, so
     * recomputing the evaluation order alone can only add to it.
     */
    private Set<FormulaFieldDefinition> deferredFormulas;
    /**
     * Lowest group level found by computeLookAheadLevel(false); Integer.MAX_VALUE when no level
     * was found.
     */
    private int lookAheadLevel;
    /**
     * Same as lookAheadLevel but computed with placeholders allowed, which can leave the level
     * higher.
     */
    private int lookAheadLevelWithPlaceholders;
    /**
     * Comparison method seen at the last check, compared by reference in
     * hasComparisonMethodChanged; the null set in the constructor is overwritten from the
     * definition at the constructor's end.
     */
    private StringComparisonMethod comparisonMethod;
    /**
     * True only inside detectStateChanges, from the moment a new method is adopted until the flag
     * is cleared before returning, so the checks run in between can react to it.
     */
    private boolean comparisonMethodChanged;
    /**
     * Set by findComparisonDependentRunningTotal when an in-use string running total exists;
     * refreshRunningTotals then treats a comparison method change as a running total change.
     */
    private boolean hasPrintTimeRunningTotal;
    /**
     * Result of computeTwoPassesNeeded at the last check, returned by hasTwoPassRequirement.
     */
    private boolean twoPassesNeeded;
    /**
     * Items created by addFieldDefinition for special variable and group name fields; formula
     * items are registered in the index but are not added to this list.
     */
    private List<FieldItem> fieldItems;
    /**
     * Keys of fields known to have changed during the current check: seeded from the caller,
     * extended by checkFormulaChanged so later dependency tests see changed formulas, and emptied
     * again before detectStateChanges returns.
     */
    private Set<FieldKey> changedFieldKeys;
    /**
     * Running counters for the record layout (field count, record length, formula counts); created
     * on the first rebuildFieldItems and reset on later ones.
     */
    private RecordOffsetTracker offsetTracker;
    /**
     * Item for the group selection formula as of the last check, replaced by refreshPendingFormula
     * when that formula changed; it stays null until a selection formula with text has been seen.
     */
    private FormulaFieldOffsetItem pendingFormulaItem;
    /**
     * Recurring formulas to evaluate, in insertion order; getEvaluationOrder lists them before
     * secondaryFormulas.
     */
    private Set<FormulaFieldDefinition> evaluatedFormulas;
    /**
     * Constant and simple-evaluation formulas, listed after the evaluated ones by
     * getEvaluationOrder.
     */
    private Set<FormulaFieldDefinition> secondaryFormulas;
    /**
     * Snapshot of the cross tabs found in the sections at the last updateCrossTabs, keyed by
     * object; the next call compares against it and then replaces it.
     */
    private Map<CrossTabObject, CrossTabInfoItem> crossTabInfo;
    /**
     * Snapshot of the analysis objects found at the last updateAnalysisObjects, used the same way
     * as crossTabInfo.
     */
    private Map<AnalysisObject, AnalysisObjectInfoItem> analysisObjectInfo;
    /**
     * One SummaryInfo per in-use running total item, rebuilt by refreshRunningTotals when running
     * totals change.
     */
    private List<SummaryInfo> summaryInfos;
    private final PlatformInfo platformInfo;
    /**
     * Per-section lists of print-time formula items in section order, built by
     * rebuildSectionFormulas and compared by checkSectionsChanged; getPrintTimeFormulas looks
     * sections up here.
     */
    private List<SectionFormulasItem> sectionFormulaItems;
    /**
     * Print-time fields shown by field objects with row-dependent properties or a display string
     * formula, plus their print-time dependencies; refilled at the end of each check.
     */
    private List<FieldDefinition> printTimeFields;
    /**
     * Cached answer of hasPageDependentFormulas; null means not yet computed, and
     * detectStateChanges sets it back to null.
     */
    private Boolean cachedPageFormulaFlag;
    /**
     * Change flags of the current check, cleared by resetChangeFlags and passed to RDPStateChange.
     */
    private boolean runningTotalsChanged;
    private boolean printTimeFormulasChanged;
    private boolean crossTabsChanged;
    private boolean formulasChanged;
    private boolean groupsChanged;
    private boolean analysisObjectsChanged;
    /**
     * Cross tabs whose definition changed, or that were removed, since the last snapshot.
     */
    private List<CrossTabObject> changedCrossTabs;
    /**
     * Analysis objects whose definition, grid info or comparison-dependent value grid changed, or
     * that were removed, since the last snapshot.
     */
    private List<AnalysisObject> changedAnalysisObjects;
    private List<AnalysisObject> firstPassAnalysisObjects;
    private static final Logger log;
    private int stateVersion;
    /** The number of records processed, as the record provider reports it (ReportDataContext.syncProcessingState). */
    private int processedCount;
    private static final int ACTIVE_FLAG = 1;
    
    /**
     * Starts with no remembered items, so the first detectStateChanges finds each tracked, in-use
     * print-time formula without an item and counts it as changed. The comparison method is taken
     * from the definition, so a method change is reported only if the definition's method differs
     * later.
     */
    public RDPProcessingState(final IReportDefinition reportDefinition) {
        this.fieldItemsByDefinition = new HashMap<FieldDefinition, FieldItem>();
        this.deferredFormulas = new HashSet<FormulaFieldDefinition>();
        this.lookAheadLevel = 0;
        this.lookAheadLevelWithPlaceholders = 0;
        this.comparisonMethod = null;
        this.comparisonMethodChanged = false;
        this.hasPrintTimeRunningTotal = false;
        this.twoPassesNeeded = false;
        this.fieldItems = new ArrayList<FieldItem>();
        this.changedFieldKeys = new HashSet<FieldKey>();
        this.offsetTracker = null;
        this.pendingFormulaItem = null;
        this.evaluatedFormulas = new LinkedHashSet<FormulaFieldDefinition>();
        this.secondaryFormulas = new LinkedHashSet<FormulaFieldDefinition>();
        this.crossTabInfo = new LinkedHashMap<CrossTabObject, CrossTabInfoItem>();
        this.analysisObjectInfo = new LinkedHashMap<AnalysisObject, AnalysisObjectInfoItem>();
        this.summaryInfos = new ArrayList<SummaryInfo>();
        this.platformInfo = new PlatformInfo();
        this.sectionFormulaItems = new ArrayList<SectionFormulasItem>();
        this.printTimeFields = new ArrayList<FieldDefinition>();
        this.cachedPageFormulaFlag = null;
        this.changedCrossTabs = new ArrayList<CrossTabObject>();
        this.changedAnalysisObjects = new ArrayList<AnalysisObject>();
        this.firstPassAnalysisObjects = new ArrayList<AnalysisObject>();
        this.stateVersion = 0;
        // The definition is assigned before the offset manager is created because the manager is
        // built from its field manager.
        this.reportDefinition = reportDefinition;
        this.offsetManager = new RDPFieldOffsetManager(this.reportDefinition.getFieldManager());
        this.comparisonMethod = reportDefinition.getStringComparisonMethod();
    }
    
    public RDPFieldOffsetManager getOffsetManager() {
        return this.offsetManager;
    }

    public int getProcessedCount() {
        return this.processedCount;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }
    
    public IFieldManager getFieldManager() {
        return this.reportDefinition.getFieldManager();
    }
    
    public List<SummaryInfo> getSummaryInfos() {
        return this.summaryInfos;
    }
    
    /**
     * Emptying the deferred set before recomputing lets formulas that no longer qualify stop
     * counting as print time; refreshFormulaEvaluationSets then adds back the per-record formulas
     * left out of the evaluated set.
     */
    public void clearFormulaCaches() {
        this.evaluatedFormulas.clear();
        this.deferredFormulas.clear();
        this.refreshFormulaEvaluationSets();
    }
    
    public RDPStateChange detectStateChanges(final ContextStateChange changeFlags, final Set<FieldKey> changedFields) throws CrystalException {
        if (RDPProcessingState.log.isInfoEnabled()) {
            RDPProcessingState.log.info("Checking for report state changes.");
        }
        // The page-dependence answer may differ for the new definition, so the next
        // hasPageDependentFormulas call recomputes it.
        this.cachedPageFormulaFlag = null;
        this.resetChangeFlags();
        this.changedFieldKeys.clear();
        // The caller's keys are the starting set; the checks below add the keys of formulas they
        // find changed.
        this.changedFieldKeys.addAll(changedFields);
        // The definition's method is adopted and the flag raised for the checks below;
        // resetChangeFlags cleared the flag just above, so the order of these two steps matters.
        if (this.hasComparisonMethodChanged()) {
            this.comparisonMethodChanged = true;
            this.comparisonMethod = this.reportDefinition.getStringComparisonMethod();
        }
        // Formula types are checked first because checkFormulaChanged adds changed formula keys
        // that refreshPendingFormula, updateCrossTabs, updateAnalysisObjects and
        // refreshRunningTotals test through their dependency checks.
        this.evaluateFormulaTypes();
        this.refreshPendingFormula();
        this.updateCrossTabs();
        this.updateAnalysisObjects();
        this.resetPlaceholders();
        this.refreshRunningTotals();
        // Runs after the cross tab and analysis object updates because it reads their flags and
        // relies on analysisObjectInfo holding every analysis object currently in the sections.
        this.resetAnalysisObjectSelection(changeFlags);
        // The layout is rebuilt after the formula items were pruned and re-added, so it reflects
        // the items the offset manager holds now.
        this.rebuildFieldItems();
        this.twoPassesNeeded = this.computeTwoPassesNeeded();
        // The look-ahead levels read pendingFormulaItem, which refreshPendingFormula updated
        // above.
        this.lookAheadLevel = this.computeLookAheadLevel(false);
        this.lookAheadLevelWithPlaceholders = this.computeLookAheadLevel(true);
        // Cleared so that keys from this check are not seen as changed by a later readState.
        this.changedFieldKeys.clear();
        this.comparisonMethodChanged = false;
        this.collectPrintTimeFields(this.reportDefinition);
        final RDPStateChange stateChange = new RDPStateChange(this.runningTotalsChanged, this.printTimeFormulasChanged, this.crossTabsChanged, this.formulasChanged, this.groupsChanged, this.analysisObjectsChanged, this.changedCrossTabs, this.changedAnalysisObjects, this.firstPassAnalysisObjects);
        if (RDPProcessingState.log.isInfoEnabled()) {
            if (stateChange.isForFlag()) {
                RDPProcessingState.log.info("Running total fields changed");
            }
            if (stateChange.isByteFlag()) {
                RDPProcessingState.log.info("Group Selection changed");
            }
            if (stateChange.isIfFlag()) {
                RDPProcessingState.log.info("CrossTabGrouping changed");
            }
            if (stateChange.isDoFlag()) {
                RDPProcessingState.log.info("Print Time Formula fields changed");
            }
            if (stateChange.isIntFlag()) {
                RDPProcessingState.log.info("Print Time Formula order changed");
            }
            if (stateChange.isNewFlag()) {
                RDPProcessingState.log.info("First Pass Analysis Object changed");
            }
            if (this.twoPassesNeeded) {
                RDPProcessingState.log.info("Two passes needed");
            }
            // Integer.MAX_VALUE means no level was found, so nothing is logged then.
            if (this.lookAheadLevel < Integer.MAX_VALUE) {
                RDPProcessingState.log.info("Look ahead level: " + this.lookAheadLevel);
            }
            if (this.lookAheadLevelWithPlaceholders < Integer.MAX_VALUE) {
                RDPProcessingState.log.info("Look ahead level with placeholders: " + this.lookAheadLevelWithPlaceholders);
            }
            RDPProcessingState.log.info("Finished checking for RDP report state changes.");
        }
        return stateChange;
    }
    
    public void writeState(final ITslvOutputRecordArchive archive) throws SaveLoadException {
    }
    
    /**
     * The stream holds no state of its own (writeState writes none; the 002 store/load the same). The saved
     * data was selected with the group selection formula of the definition loaded with it, so that formula
     * becomes the known item: the first check after loading does not count it as a new group selection.
     * Likewise the loaded cross tabs and analysis objects (charts, maps), whose first-pass grids were saved
     * with the data, become the known ones (the flags this sets are cleared at the start of every check).
     */
    public void readState(final ITslvInputRecordArchive archive) throws SaveLoadException {
        this.refreshPendingFormula();
        this.updateCrossTabs();
        this.updateAnalysisObjects();
    }
    
    /**
     * Looks the section up by equals in the lists built by rebuildSectionFormulas and returns its
     * formula definitions in stored order, where collectDependentFormulas put operands before the
     * formulas using them. The section must have a list: without one the assertion fails, or, with
     * assertions off, the next step throws NullPointerException. A new list is returned on each
     * call.
     */
    public List<FormulaFieldDefinition> getPrintTimeFormulas(final Section section) {
        final List<FormulaFieldDefinition> formulaDefinitions = new ArrayList<FormulaFieldDefinition>();
        SectionFormulasItem sectionFormulasItem = null;
        for (int i = 0; i < this.sectionFormulaItems.size(); ++i) {
            final SectionFormulasItem item = this.sectionFormulaItems.get(i);
            if (item.getSection().equals(section)) {
                sectionFormulasItem = item;
                break;
            }
        }
        assert sectionFormulasItem != null;
        final List<FormulaFieldOffsetItem> offsetItems = sectionFormulasItem.getFormulaItems();
        for (int j = 0; j < offsetItems.size(); ++j) {
            final FormulaFieldOffsetItem fieldOffsetItem = offsetItems.get(j);
            final FormulaFieldDefinition ffd = (FormulaFieldDefinition)fieldOffsetItem.getDefinition();
            // The assertions check that the list is still current: each formula is print time and
            // its item is not deferred.
            assert this.isPrintTimeFormula(ffd) : "The formula field is NOT treated as print time.";
            assert !fieldOffsetItem.isDeferred() : "The formula field offset item is evaluated on demand.";
            formulaDefinitions.add(ffd);
        }
        return formulaDefinitions;
    }
    
    public boolean hasTwoPassRequirement() {
        return this.twoPassesNeeded;
    }
    
    public int getLookAheadLevel(final boolean allowPlaceholders) {
        return allowPlaceholders ? this.lookAheadLevelWithPlaceholders : this.lookAheadLevel;
    }
    
    /**
     * Compares by reference, so it reports true from the moment the definition's method changes
     * until detectStateChanges adopts the new one.
     */
    public boolean hasComparisonMethodChanged() {
        return this.comparisonMethod != this.reportDefinition.getStringComparisonMethod();
    }
    
    /**
     * Also clears comparisonMethodChanged, so detectStateChanges can set that flag only after
     * calling this.
     */
    private void resetChangeFlags() {
        this.runningTotalsChanged = false;
        this.printTimeFormulasChanged = false;
        this.crossTabsChanged = false;
        this.formulasChanged = false;
        this.groupsChanged = false;
        this.analysisObjectsChanged = false;
        this.changedCrossTabs.clear();
        this.changedAnalysisObjects.clear();
        this.firstPassAnalysisObjects.clear();
        this.comparisonMethodChanged = false;
    }
    
    /**
     * Brings the offset manager's formula items in line with the current print-time formulas: it
     * drops stale items, marks changes and, on a change, replaces every item and rebuilds the
     * per-section lists.
     */
    private void evaluateFormulaTypes() {
        // Pruning can itself set formulasChanged, for a missing definition or for one that uses
        // global or shared variables.
        this.pruneFormulaItems(EvaluationType.PRINT_TIME, this.offsetManager.getFormulaItems().iterator());
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // Only formulas that are print time now are checked; each may set formulasChanged and add
        // its key to changedFieldKeys.
        for (int count = fieldManager.countFormulaFields(false, false), i = 0; i < count; ++i) {
            final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(i, false, false);
            assert field != null : "The formula field definition is null.";
            if (this.isPrintTimeFormula(field)) {
                this.checkFormulaChanged(field);
            }
        }
        // The section comparison runs only when no formula changed, because a formula change
        // rebuilds the section lists anyway.
        if (!this.formulasChanged) {
            this.checkSectionsChanged();
        }
        if (!this.formulasChanged && this.formulasChanged) {
            this.rebuildSectionFormulas();
        }
        if (this.formulasChanged) {
            // All formula items are dropped so they can be recreated from the current definitions
            // below.
            this.offsetManager.clearFormulas();
        }
        for (int count = fieldManager.countFormulaFields(false, false), j = 0; j < count; ++j) {
            final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(j, false, false);
            assert field != null : "The formula field definition is null.";
            final EvaluationType evaluationType = this.getEvaluationType(field);
            // Only formulas that are print time and in use get new items after the clear.
            if (this.formulasChanged && evaluationType == EvaluationType.PRINT_TIME) {
                if (this.reportDefinition.getFieldManager().isFieldInUse(field)) {
                    this.offsetManager.addFormula(field);
                }
            }
        }
        // Section lists are rebuilt when items were recreated or when the sections no longer match
        // the stored lists.
        if (this.formulasChanged || this.groupsChanged) {
            this.rebuildSectionFormulas();
        }
    }
    
    /**
     * Removes items whose definition is gone, is no longer in use, or no longer evaluates at the
     * given time. Dropping a formula that uses no global or shared variables is not a change, but a
     * missing definition is.
     */
    private void pruneFormulaItems(final EvaluationType evaluationType, final Iterator<FormulaFieldOffsetItem> formulaItems) {
        // Removal goes through the given iterator, so the collection behind it loses the item, and
        // the index entry goes with it.
        while (formulaItems.hasNext()) {
            final FormulaFieldOffsetItem fieldOffsetItem = formulaItems.next();
            final FormulaFieldDefinition ffd = (FormulaFieldDefinition)fieldOffsetItem.getDefinition();
            if (ffd == null || !this.reportDefinition.getFieldManager().isFieldInUse(ffd) || this.getEvaluationType(ffd) != evaluationType) {
                formulaItems.remove();
                this.fieldItemsByDefinition.remove(ffd);
                if (ffd != null && !ffd.isGlobalVariableDependent() && !ffd.isSharedVariableDependent()) {
                    continue;
                }
                // evaluateFormulaTypes passes only PRINT_TIME here; any other type fails the
                // assertion.
                if (evaluationType == EvaluationType.PRINT_TIME) {
                    this.formulasChanged = true;
                }
                else {
                    assert false : "Invalid evaluation type for formula.";
                    continue;
                }
            }
        }
    }
    
    /**
     * Only report, group condition, group name, running total condition, top N value and group
     * sort formulas are tracked. A formula is changed when it has no item, is not compiled, differs
     * from its stored state, or depends on a changed field.
     */
    private void checkFormulaChanged(final FormulaFieldDefinition field) {
        assert field != null;
        if (!field.isStandardFormula() && !field.isGroupConditionFormula() && !field.isGroupNameFormula() && !field.isRunningTotalConditionFormula() && field.getFormulaType() != FormulaType.topNValueFormula && !field.isSortFormula()) {
            return;
        }
        // Formulas not in use are ignored; pruneFormulaItems has already dropped their items.
        if (!this.reportDefinition.getFieldManager().isFieldInUse(field)) {
            return;
        }
        // A group condition formula counts only when a group using it is conditional, and the
        // first non-conditional group found using it ends the check with no change. Example:
        // report groups 1 (conditional) and 2 (not conditional) both use F; group 1 marks it used,
        // then group 2 returns.
        if (field.isGroupConditionFormula()) {
            boolean isGroupUsed = false;
            final List<AreaPair.GroupAreaPair> groups = ReportHelper.getGroupAreaPairs(this.reportDefinition);
            for (final AreaPair.GroupAreaPair gap : groups) {
                final IGroupOptions group = gap.getGroupOptions();
                if (group.getConditionFormulaField() == field) {
                    if (!group.isConditionalGroup()) {
                        return;
                    }
                    isGroupUsed = true;
                }
            }
            // Cross-tab groups are searched only when no report group used the formula.
            for (int crossTabCount = this.reportDefinition.getNCrossTabObjects(), i = 0; i < crossTabCount && !isGroupUsed; ++i) {
                final CrossTabObject cto = this.reportDefinition.getCrossTabObject(i);
                for (int dimCount = cto.getGroupCount(), j = 0; j < dimCount; ++j) {
                    final IGroupOptions group2 = cto.getGroupOptions(j);
                    if (group2.getConditionFormulaField() == field) {
                        if (!group2.isConditionalGroup()) {
                            return;
                        }
                        isGroupUsed = true;
                    }
                }
            }
            if (!isGroupUsed) {
                return;
            }
        }
        if (field.isGroupNameFormula()) {
            // Group name formulas used by cross-tab groups are not tracked here.
            for (int crossTabCount = this.reportDefinition.getNCrossTabObjects(), i = 0; i < crossTabCount; ++i) {
                final CrossTabObject cto = this.reportDefinition.getCrossTabObject(i);
                for (int dimCount = cto.getGroupCount(), j = 0; j < dimCount; ++j) {
                    final IGroupOptions group2 = cto.getGroupOptions(j);
                    if (group2.getFormulaFieldOfType(FormulaType.groupNameFormula) == field) {
                        return;
                    }
                }
            }
        }
        FormulaFieldOffsetItem offsetItem = null;
        final EvaluationType formulaEvaluationType = this.getEvaluationType(field);
        assert formulaEvaluationType == EvaluationType.PRINT_TIME;
        offsetItem = (FormulaFieldOffsetItem)this.offsetManager.getFormulaItem(field);
        boolean formulaChanged = false;
        if (offsetItem == null) {
            formulaChanged = true;
        }
        else {
            // An item that is not yet initialized but whose stored text matches the definition is
            // reloaded from it and marked clean before the digests are compared.
            if (field.hasFormulaText() && !offsetItem.isInitialized() && offsetItem.getFormulaText().equals(field.getFormulaText())) {
                offsetItem.loadFromDefinition();
                offsetItem.setDirty(false);
            }
            // Code that is not valid counts as changed, as does a digest that differs from the
            // stored one.
            if (!field.isCodeValid() || this.hasFormulaItemChanged(field, offsetItem)) {
                formulaChanged = true;
            }
            // The item is marked clean whatever the outcome.
            offsetItem.setDirty(false);
        }
        // Only when nothing else changed is the formula tested against the changed field keys,
        // which include formulas checked earlier in this check.
        if (!formulaChanged && ContextStateChangeDetector.dependsOnChangedField(field, this.changedFieldKeys)) {
            formulaChanged = true;
        }
        if (formulaChanged) {
            // Its own key is added so that formulas, cross tabs, analysis objects and running
            // totals checked later and depending on it count as changed too.
            this.changedFieldKeys.add(field.getFieldKey());
            this.formulasChanged = true;
        }
    }
    
    /**
     * Compares the stored per-section lists with the sections and their current print-time
     * dependencies; any mismatch sets groupsChanged, and most mismatches end the comparison at
     * once.
     */
    private void checkSectionsChanged() {
        final List<Section> sections = this.reportDefinition.getSections();
        final int sectionCount = sections.size();
        // A different section count is a change, and the lists are then not compared.
        if (sectionCount != this.sectionFormulaItems.size()) {
            this.groupsChanged = true;
            return;
        }
        for (int i = 0; i < sectionCount; ++i) {
            final Section section = sections.get(i);
            final SectionFormulasItem formulasItem = this.sectionFormulaItems.get(i);
            // A different section at the same position, or a list marked modified, is a change,
            // but the comparison still goes on.
            if (section != formulasItem.getSection() || formulasItem.isModified()) {
                this.groupsChanged = true;
            }
            final List<FormulaFieldOffsetItem> offsetItems = formulasItem.getFormulaItems();
            for (int count = offsetItems.size(), j = 0; j < count; ++j) {
                final FormulaFieldOffsetItem fieldOffsetItem = offsetItems.get(j);
                final FormulaFieldDefinition ffd = (FormulaFieldDefinition)fieldOffsetItem.getDefinition();
                // A stored item whose formula is gone, is no longer print time, or is on demand
                // makes the list stale.
                if (ffd == null || !this.isPrintTimeFormula(ffd) || ffd.isOnDemand()) {
                    this.groupsChanged = true;
                    return;
                }
            }
            final Set<FieldDefinition> fields = new LinkedHashSet<FieldDefinition>();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            options.printTimeFormulasOnly = true;
            options.includeSummaryDependencies = true;
            options.includeSections = false;
            options.includeTry = true;
            // Area dependencies are gathered only for the first section of each run of sections
            // sharing an area, matching rebuildSectionFormulas, which gives area-level formulas to
            // that first section.
            if (i == 0 || section.getArea() != sections.get(i - 1).getArea()) {
                section.getArea().collectFieldDependencies(fields, options);
            }
            section.addFieldDependencies(fields, options);
            for (final FieldDefinition field : fields) {
                if (!(field instanceof FormulaFieldDefinition)) {
                    continue;
                }
                final FormulaFieldDefinition ffd2 = (FormulaFieldDefinition)field;
                if (!ffd2.isOnDemand() && this.isPrintTimeFormula(ffd2)) {
                    FormulaFieldOffsetItem offsetItem = null;
                    for (final FormulaFieldOffsetItem next : formulasItem.getFormulaItems()) {
                        if (ffd2.equals(next.getDefinition())) {
                            offsetItem = next;
                            break;
                        }
                    }
                    // A missing item matters only for format, group condition, group name
                    // and running total condition formulas. Other formulas may have been claimed by an
                    // earlier section of the same area.
                    if (offsetItem == null && (ffd2.isFormatFormula() || ffd2.isGroupConditionFormula() || ffd2.isGroupNameFormula() || ffd2.isRunningTotalConditionFormula())) {
                        this.groupsChanged = true;
                        fields.clear();
                        return;
                    }
                    // Each matched item is taken off offsetItems; any items still there after all
                    // dependencies were matched are no longer needed by this section, which also
                    // counts as a change.
                    offsetItems.remove(offsetItem);
                }
            }
            fields.clear();
            if (offsetItems.size() > 0) {
                this.groupsChanged = true;
                return;
            }
        }
    }
    
    /**
     * Builds one list per section in section order. For each print-time, not-on-demand formula the
     * section depends on, collectDependentFormulas claims its item and the items of its same-type
     * formula operands from remainingFormulaItems.
     */
    private void rebuildSectionFormulas() {
        this.sectionFormulaItems.clear();
        final List<Section> sections = this.reportDefinition.getSections();
        final int count = sections.size();
        List<FormulaFieldOffsetItem> remainingFormulaItems = null;
        for (int i = 0; i < count; ++i) {
            final Section section = sections.get(i);
            final Area area = section.getArea();
            final Set<FieldDefinition> fields = new LinkedHashSet<FieldDefinition>();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            options.includeSections = false;
            // The pool of unclaimed items is refilled at the first section of each area run, so
            // within that run an item goes to the first section needing it. Example: sections A
            // and B of one area both use formula F, so F appears only in A's list, while a section
            // of another area using F gets it again.
            if (i == 0 || area != sections.get(i - 1).getArea()) {
                remainingFormulaItems = new ArrayList<FormulaFieldOffsetItem>(this.offsetManager.getFormulaItems());
                area.collectFieldDependencies(fields, options);
            }
            section.addFieldDependencies(fields, options);
            final List<FormulaFieldOffsetItem> formulaItemList = new ArrayList<FormulaFieldOffsetItem>();
            for (final FieldDefinition field : fields) {
                if (!(field instanceof FormulaFieldDefinition)) {
                    continue;
                }
                final FormulaFieldDefinition ffd = (FormulaFieldDefinition)field;
                if (!this.isPrintTimeFormula(ffd) || ffd.isOnDemand()) {
                    continue;
                }
                this.collectDependentFormulas(ffd, remainingFormulaItems, formulaItemList);
            }
            fields.clear();
            final SectionFormulasItem formulasItem = new SectionFormulasItem(section, formulaItemList);
            this.sectionFormulaItems.add(formulasItem);
        }
    }
    
    /**
     * Appends items in dependency order, operands first. Example: F uses G, both are print time
     * and both have items in the pool; G's item is added first, then F's.
     */
    private void collectDependentFormulas(final FormulaFieldDefinition fieldDef, final Collection<FormulaFieldOffsetItem> remainingFormulaItems, final Collection<FormulaFieldOffsetItem> formulaItemList) {
        FormulaFieldOffsetItem offsetItem = null;
        final Iterator<FormulaFieldOffsetItem> iter = remainingFormulaItems.iterator();
        while (iter.hasNext()) {
            final FormulaFieldOffsetItem next = iter.next();
            if (fieldDef.equals(next.getDefinition())) {
                iter.remove();
                offsetItem = next;
                break;
            }
        }
        // No item in the pool means the formula was already claimed or has none; returning here
        // also stops the recursion from revisiting a formula, so a cycle of operands ends.
        if (offsetItem == null) {
            return;
        }
        for (final FieldDefinition operand : (Set<FieldDefinition>)(Set)fieldDef.getFormulaInfo().getOperandFields()) {
            if (operand instanceof FormulaFieldDefinition) {
                // Operands of a different evaluation type are not followed.
                if (this.getEvaluationType(operand) != this.getEvaluationType(fieldDef)) {
                    continue;
                }
                this.collectDependentFormulas((FormulaFieldDefinition)operand, remainingFormulaItems, formulaItemList);
            }
        }
        // A print-time formula on demand is claimed from the pool but not listed; a listed
        // print-time item is set inactive.
        if (this.isPrintTimeFormula(fieldDef)) {
            if (!fieldDef.isOnDemand()) {
                formulaItemList.add(offsetItem);
                offsetItem.setActive(false);
            }
        }
        else {
            formulaItemList.add(offsetItem);
        }
    }
    
    /**
     * Lays out the record: deferred formula items first, then the other formula items, then
     * special variable fields, then one group name field per group; each registration advances the
     * tracker as registerFieldItem describes.
     */
    private void rebuildFieldItems() {
        this.fieldItemsByDefinition.clear();
        this.fieldItems.clear();
        if (this.offsetTracker == null) {
            this.offsetTracker = new RecordOffsetTracker();
        }
        else {
            this.offsetTracker.reset();
        }
        for (final FormulaFieldOffsetItem offsetItem : this.offsetManager.getFormulaItems()) {
            if (offsetItem.isDeferred()) {
                this.addFieldItem(offsetItem);
            }
        }
        // The number of deferred formula items registered so far is stored, so those items occupy
        // the first formula slots.
        final int offset = this.offsetTracker.getFormulaCount();
        this.offsetTracker.setDeferredFormulaCount(offset);
        for (final FormulaFieldOffsetItem offsetItem2 : this.offsetManager.getFormulaItems()) {
            if (!offsetItem2.isDeferred()) {
                this.addFieldItem(offsetItem2);
            }
        }
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        // Special variable fields that the manager returns as null are skipped by
        // addFieldDefinition.
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.recordNumber));
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.pageNumber));
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.groupNumber));
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.totalPageCount));
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.pageNofM));
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.contentLocale));
        this.addFieldDefinition(fieldManager.getSpecialVarField(SpecialVarFieldType.currentPageOrientation));
        // Level 0 adds nothing, and level k adds the group name field of group k-1. Example: with
        // two groups levelCount is 3, and groups 0 and 1 each contribute their group name field.
        final int levelCount = this.reportDefinition.getGroupCount() + 1;
        for (int level = 0; level < levelCount; ++level) {
            int groupIndex = 0;
            if (level != 0) {
                groupIndex = level - 1;
                final GroupNameFieldDefinition def = this.reportDefinition.getGroupAreaPair(groupIndex).getGroupOptions().getGroupNameField();
                ++groupIndex;
                this.addFieldDefinition(def);
            }
        }
        // The field manager is registered with only after the layout is complete.
        this.offsetManager.register(this.getFieldManager());
    }
    
    /**
     * Registers an existing item in the index and the layout without adding it to fieldItems; an
     * item without a definition is skipped after the assertion.
     */
    private void addFieldItem(final FieldItem fieldItem) {
        assert fieldItem != null;
        if (fieldItem.getDefinition() == null) {
            assert false : "The field offset item's field definition is null.";
            return;
        }
        else {
            this.registerFieldItem(fieldItem);
        }
    }
    
    /**
     * Creates an item through the offset manager, adds it to fieldItems and registers it; null
     * definitions are ignored.
     */
    private void addFieldDefinition(final FieldDefinition fieldDef) {
        if (fieldDef == null) {
            return;
        }
        final FieldItem fieldItem = this.offsetManager.createItem(fieldDef);
        this.fieldItems.add(fieldItem);
        this.registerFieldItem(fieldItem);
    }
    
    /**
     * Gives the field the next index and appends its data size to the record length, counting
     * formulas separately. Example: a formula of size 8, then a string formula of size 1000
     * (capped to 512), then a field of size 4; the record length goes 0, 8, 520, 524 and the
     * formula count reaches 2.
     */
    private void registerFieldItem(final FieldItem fieldItem) {
        assert this.offsetTracker != null;
        assert fieldItem != null;
        final FieldDefinition def = fieldItem.getDefinition();
        assert def != null;
        // A definition can be registered once per rebuild and a second one throws, so formula
        // items, special variable fields and group name fields must not overlap.
        if (this.fieldItemsByDefinition.containsKey(def)) {
            throw new IllegalArgumentException();
        }
        assert this.getEvaluationType(def) == EvaluationType.PRINT_TIME;
        final int index = this.offsetTracker.getFieldCount();
        this.offsetTracker.setFieldCount(index + 1);
        this.fieldItemsByDefinition.put(def, fieldItem);
        final int offset = this.offsetTracker.getRecordLength();
        final FieldDefinition sfd = fieldItem.getDefinition();
        assert sfd != null;
        int size = sfd.getDataSize();
        // String values are stored with at most 512 units.
        if (sfd.getValueType() == ValueType.string && size > 512) {
            size = 512;
        }
        this.offsetTracker.setRecordLength(offset + size);
        if (sfd instanceof FormulaFieldDefinition) {
            final int waiting = this.offsetTracker.getFormulaCount();
            this.offsetTracker.setFormulaCount(waiting + 1);
        }
    }
    
    private void resetPlaceholders() {
    }
    
    /**
     * The current item travels in a one-element list so that updatePendingFormula can hand back a
     * replacement item as well as the changed flag. printTimeFormulasChanged is assigned from the
     * result, not combined with earlier values.
     */
    private void refreshPendingFormula() {
        final List<FormulaFieldOffsetItem> list = new ArrayList<FormulaFieldOffsetItem>();
        list.add(this.pendingFormulaItem);
        this.printTimeFormulasChanged = this.updatePendingFormula(this.reportDefinition.getGroupSelectionFormula(), list);
        this.pendingFormulaItem = list.get(0);
    }
    
    /**
     * Returns false without touching the holder when the given formula is not a group selection
     * formula.
     */
    private boolean updatePendingFormula(final FormulaFieldDefinition pendingFormula, final List<FormulaFieldOffsetItem> pendingFormulaHolders) {
        if (pendingFormula.getFormulaType() != FormulaType.groupSelectionFormula) {
            assert false;
            return false;
        }
        else {
            boolean changed = false;
            FormulaFieldOffsetItem pendingFormulaItem = pendingFormulaHolders.get(0);
            if (pendingFormula == null) {
                if (pendingFormulaItem != null) {
                    changed = true;
                    pendingFormulaItem = null;
                }
            }
            else {
                // With no item yet, only a formula with text counts as changed, so an empty
                // selection formula creates no item. With an item, a different definition object
                // or a different digest counts.
                if (!changed) {
                    if (pendingFormulaItem == null) {
                        changed = (pendingFormula.getFormulaText().length() != 0);
                    }
                    else if (pendingFormula != pendingFormulaItem.getDefinition() || this.hasFormulaItemChanged(pendingFormula, pendingFormulaItem)) {
                        changed = true;
                    }
                }
                // Otherwise a dependence on a changed field key, or on string comparison when the
                // comparison method changed, counts as a change.
                if (!changed) {
                    changed = ContextStateChangeDetector.dependsOnChangedField(pendingFormula, this.changedFieldKeys);
                }
                if (!changed && pendingFormula.isStringComparisonDependent() && this.comparisonMethodChanged) {
                    changed = true;
                }
                // On any change a new item is made from the definition, which becomes the
                // remembered state for the next check.
                if (changed) {
                    pendingFormulaItem = new FormulaFieldOffsetItem(pendingFormula, pendingFormula.getEvaluationType());
                }
            }
            pendingFormulaHolders.set(0, pendingFormulaItem);
            return changed;
        }
    }
    
    /**
     * Builds a new snapshot of the cross tabs found in the sections and compares each with its
     * previous info item. A new cross tab is a change only when it can be calculated in the first
     * pass. For a known one, a changed definition sets the flag and lists it, while a switch of
     * first-pass ability only sets the flag.
     */
    private void updateCrossTabs() {
        final Map<CrossTabObject, CrossTabInfoItem> newCrossTabsMap = new LinkedHashMap<CrossTabObject, CrossTabInfoItem>();
        final Iterator<Section> sectionsIt = this.reportDefinition.getSections().iterator();
        while (sectionsIt.hasNext()) {
            for (final ReportObject obj : sectionsIt.next().getReportObjects()) {
                if (obj instanceof CrossTabObject) {
                    final CrossTabObject cto = (CrossTabObject)obj;
                    // The new snapshot holds info taken from the current object, so the next call
                    // compares against this state.
                    newCrossTabsMap.put(cto, CrossTabInfoItem.create(cto));
                    final boolean isEnabled = cto.canCalculateInFirstPass();
                    final CrossTabInfoItem cti = this.crossTabInfo.get(cto);
                    if (cti == null) {
                        if (!isEnabled) {
                            continue;
                        }
                        this.crossTabsChanged = true;
                    }
                    else {
                        if (cti.isChanged(cto, this.changedFieldKeys)) {
                            this.crossTabsChanged = true;
                            this.changedCrossTabs.add(cto);
                        }
                        if (cti.isEnabled() == isEnabled) {
                            continue;
                        }
                        this.crossTabsChanged = true;
                    }
                }
            }
        }
        // Cross tabs gone since the last snapshot are always listed, but they set the flag only if
        // their info item was enabled.
        for (final CrossTabInfoItem cti2 : this.crossTabInfo.values()) {
            final CrossTabObject cto2 = cti2.getCrossTab();
            if (newCrossTabsMap.get(cto2) == null) {
                this.changedCrossTabs.add(cto2);
                if (!cti2.isEnabled()) {
                    continue;
                }
                this.crossTabsChanged = true;
            }
        }
        // Replacing the map makes this call's snapshot the state the next call compares against.
        this.crossTabInfo = newCrossTabsMap;
    }
    
    /**
     * Same scheme as updateCrossTabs, for analysis objects; readState calls it too. A new object
     * sets the flag only for a detail grid that can be calculated in the first pass.
     */
    void updateAnalysisObjects() {
        final Map<AnalysisObject, AnalysisObjectInfoItem> newAnalysisObjectsMap = new LinkedHashMap<AnalysisObject, AnalysisObjectInfoItem>();
        final Iterator<Section> sectionsIt = this.reportDefinition.getSections().iterator();
        while (sectionsIt.hasNext()) {
            for (final ReportObject obj : sectionsIt.next().getReportObjects()) {
                if (obj instanceof AnalysisObject) {
                    final AnalysisObject ao = (AnalysisObject)obj;
                    newAnalysisObjectsMap.put(ao, AnalysisObjectInfoItem.create(ao));
                    final AnalysisObjectInfoItem aoii = this.analysisObjectInfo.get(ao);
                    if (aoii == null) {
                        if (ao.getGridType() == ValueGridType.DETAIL && ao.canCalculateInFirstPass()) {
                            this.analysisObjectsChanged = true;
                        }
                    }
                    else {
                        final boolean definitionChanged = aoii.isChanged(ao, this.changedFieldKeys);
                        final boolean gridInfoChanged = aoii.isChangedWithGrid(ao, this.changedFieldKeys);
                        // A known object is skipped when neither its definition nor its grid info
                        // changed, unless the comparison method changed and its info item reports
                        // a changed value grid.
                        if (!definitionChanged && !gridInfoChanged && (!this.comparisonMethodChanged || !aoii.isValueGridChanged())) {
                            continue;
                        }
                        // A changed object is listed. It sets the flag at once for a first-pass
                        // detail grid, and otherwise only if its stored grid info requires a
                        // refresh.
                        this.changedAnalysisObjects.add(aoii.getAnalysisObject());
                        if (ao.getGridType() == ValueGridType.DETAIL && ao.canCalculateInFirstPass()) {
                            this.analysisObjectsChanged = true;
                        }
                        else {
                            if (!aoii.getValueGridInfo().requiresRefresh()) {
                                continue;
                            }
                            this.analysisObjectsChanged = true;
                        }
                    }
                }
            }
        }
        for (final AnalysisObjectInfoItem aoii2 : this.analysisObjectInfo.values()) {
            final AnalysisObject ao2 = aoii2.getAnalysisObject();
            if (newAnalysisObjectsMap.get(ao2) == null) {
                // A removed object is listed, and it sets the flag only when its stored grid was a
                // detail grid requiring a refresh.
                this.changedAnalysisObjects.add(ao2);
                final AnalysisValueGridInfoItem agii = aoii2.getValueGridInfo();
                if (agii.getGridType() != ValueGridType.DETAIL) {
                    continue;
                }
                if (!agii.requiresRefresh()) {
                    continue;
                }
                this.analysisObjectsChanged = true;
            }
        }
        this.analysisObjectInfo = newAnalysisObjectsMap;
    }
    
    /**
     * Only when the platform is not the default (Java) one. When the grouping changed together with
     * the comparison method, refreshes analysis objects whose value grid depends on it.
     */
    private void resetAnalysisObjectSelection(final ContextStateChange changeFlags) {
        if (!this.platformInfo.isDefaultPlatform()) {
            // The caller's summary, top N, group name, grouping and sorting flags count, and so do
            // this check's cross tab and analysis object flags.
            boolean structurallyChanged = changeFlags.isSummaryFieldsChanged() || changeFlags.isTopNChanged() || changeFlags.isGroupNameFormulaChanged() || changeFlags.isGroupingChanged() || changeFlags.isSortingChanged();
            if (!structurallyChanged) {
                structurallyChanged = (this.crossTabsChanged || this.analysisObjectsChanged);
            }
            if (structurallyChanged && this.comparisonMethodChanged) {
                final Iterator<Section> sectionsIt = this.reportDefinition.getSections().iterator();
                while (sectionsIt.hasNext()) {
                    for (final ReportObject obj : sectionsIt.next().getReportObjects()) {
                        if (obj instanceof AnalysisObject) {
                            final AnalysisObject ao = (AnalysisObject)obj;
                            // analysisObjectInfo holds every analysis object in the sections
                            // because updateAnalysisObjects ran earlier in this check, so the
                            // lookup finds an entry.
                            if (this.analysisObjectInfo.get(ao).isValueGridChanged()) {
                                ao.refresh(false);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Two passes are needed for group sort fields, hierarchical grouping, or formulas that share
     * variables across passes.
     */
    private boolean computeTwoPassesNeeded() {
        // The checks stop at the first reason found.
        if (this.reportDefinition.getGroupSortFields().size() > 0) {
            return true;
        }
        for (final AreaPair areaPair : this.reportDefinition.getAreaPairs()) {
            if (areaPair instanceof AreaPair.GroupAreaPair && ((AreaPair.GroupAreaPair)areaPair).getGroupOptions().isGroupHierarchically()) {
                return true;
            }
        }
        if (this.hasSecondPassFormulas()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the lowest group level that any header or footer summary, the group selection
     * formula or a percentage summary depends on. Integer.MAX_VALUE means no level was found. A group
     * 2 header showing a summary taken at level 1 gives 1.
     */
    private int computeLookAheadLevel(final boolean allowPlaceholders) throws CrystalException {
        // Integer.MAX_VALUE stands for no level, and the minimum over all the sources below is
        // kept.
        int level = Integer.MAX_VALUE;
        boolean hasInPlaceSubreport = false;
        for (final SubreportObject subreport : ReportHelper.getSubreportObjects(this.reportDefinition)) {
            if (!subreport.isOnDemand()) {
                hasInPlaceSubreport = true;
                break;
            }
        }
        // A subreport that is not on demand forces level 0 when placeholders are not allowed; the
        // area loop then does nothing, because it runs only while the level is above 0.
        if (hasInPlaceSubreport && !allowPlaceholders) {
            level = 0;
        }
        final Set<SummaryFieldDefinition> placeholderSummaries = new HashSet<SummaryFieldDefinition>();
        if (allowPlaceholders) {
            // With placeholders allowed, the report's non-placeholder summaries are collected for
            // the header test below.
            this.reportDefinition.getNonPlaceholderSummaries(placeholderSummaries);
        }
        final Set<FieldDefinition> fields = new LinkedHashSet<FieldDefinition>();
        final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.includeTry = true;
        options.includeGroupNameFormula = false;
        options.includeSections = true;
        options.includeSummaryDependencies = false;
        options.printTimeFormulasOnly = false;
        for (final AreaPair areaPair : this.reportDefinition.getAreaPairs()) {
            boolean headerDone = false;
            boolean footerDone = false;
            // Visit the header area first, then the footer area.
            while ((!headerDone || !footerDone) && level > 0) {
                Area area;
                if (!headerDone) {
                    area = areaPair.getPrimaryArea();
                    headerDone = true;
                }
                else {
                    area = areaPair.getSecondaryArea();
                    footerDone = true;
                }
                if (area != null) {
                    fields.clear();
                    area.collectFieldDependencies(fields, options);
                    final Set<SummaryFieldDefinition> areaPlaceholders = new HashSet<SummaryFieldDefinition>();
                    boolean areaPlaceholdersCollected = false;
                    for (final FieldDefinition field : fields) {
                        if (!(field instanceof SummaryFieldDefinition)) {
                            continue;
                        }
                        final SummaryFieldDefinition summary = (SummaryFieldDefinition)field;
                        // Summaries that do not apply to this area are skipped.
                        if (!summary.appliesToArea(area)) {
                            continue;
                        }
                        // With placeholders, cross-tab summaries never lower the level.
                        // Non-string summaries in a header area count only if the report lists
                        // them as non-placeholder summaries.
                        if (allowPlaceholders) {
                            if (summary.getSummaryKind() == SummaryFieldDefinition.SummaryKind.CROSS_TAB_KIND) {
                                continue;
                            }
                            if (area.isHeader() && field.getValueType() != ValueType.string) {
                                if (!areaPlaceholdersCollected) {
                                    this.reportDefinition.getNonPlaceholderSummariesForArea(area, areaPlaceholders);
                                    areaPlaceholdersCollected = true;
                                }
                                if (!placeholderSummaries.contains(summary) && !areaPlaceholders.contains(summary)) {
                                    continue;
                                }
                            }
                        }
                        // Detail value grid and cross-tab summaries have no report group level of
                        // their own, but the area's group level below still applies to them.
                        if (summary.getSummaryKind() != SummaryFieldDefinition.SummaryKind.DETAIL_VALUE_GRID_KIND
                                && summary.getSummaryKind() != SummaryFieldDefinition.SummaryKind.CROSS_TAB_KIND) {
                            final int summaryLevel = summary.getGroupLevel();
                            if (summaryLevel < 0) {
                                assert false : "The summary field group level is < 0.";
                                return 0;
                            }
                            if (summaryLevel < level) {
                                level = summaryLevel;
                            }
                        }
                        // The pair's nesting level also lowers the level for each summary counted.
                        // Example: a summary at group level 3 in an area whose pair has nesting
                        // level 2 gives min(3, 2) = 2.
                        final int areaLevel = area.getAreaPair().getNestingLevel();
                        // Negative nesting levels are ignored.
                        if (areaLevel >= 0 && areaLevel < level) {
                            level = areaLevel;
                        }
                    }
                }
            }
        }
        // Summaries the group selection formula depends on also lower the level, with no
        // placeholder test.
        if (this.pendingFormulaItem != null && this.pendingFormulaItem.getFormulaText() != null) {
            fields.clear();
            final FieldDefinition pendingFormula = this.pendingFormulaItem.getDefinition();
            if (pendingFormula != null) {
                pendingFormula.collectInto(fields, options);
                for (final FieldDefinition field : fields) {
                    if (!(field instanceof SummaryFieldDefinition)) {
                        continue;
                    }
                    final int summaryLevel = ((SummaryFieldDefinition)field).getGroupLevel();
                    if (summaryLevel < 0) {
                        assert false : "The summary field group level is < 0.";
                        return 0;
                    }
                    if (summaryLevel < level) {
                        level = summaryLevel;
                    }
                }
            }
        }
        // Percentage summaries are checked only while the level is above 0, and all summaries in
        // the field manager are included, in use or not. Example: a level of 3 and a percentage
        // summary with secondary level 1 give 1.
        if (level != 0) {
            final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
            for (int count = fieldManager.getSummaryFieldCount(), i = 0; i < count; ++i) {
                final SummaryFieldDefinition summary = fieldManager.getSummaryFieldAt(i);
                // A percentage summary lowers the level to its second (percentage) group level,
                // and 0 is final.
                if (summary.isPercentage()) {
                    level = Math.min(level, summary.getSecondaryGroupLevel());
                    if (level == 0) {
                        return level;
                    }
                }
            }
        }
        return level;
    }
    
    /**
     * Two passes follow from the record selection formula, checked as recurring, or from any
     * in-use formula needed for pass BEFORE_AND_IN_FIRST_PASS.
     */
    boolean hasSecondPassFormulas() {
        if (this.requiresPrintingPass(this.reportDefinition.getRecordSelectionFormula(), EvaluationType.RECURRING)) {
            return true;
        }
        return this.hasFormulaForPass(PassType.BEFORE_AND_IN_FIRST_PASS);
    }
    
    /**
     * Returns true at the first in-use formula selected by the requirement checks for the pass
     * code; codes 0 to 5 combine the printing, reading and pre-reading checks in pairs or singly,
     * and any other code selects none.
     */
    private boolean hasFormulaForPass(final PassType passType) {
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        for (int count = fieldManager.countFormulaFields(true, false), i = 0; i < count; ++i) {
            final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(i, true, false);
            final EvaluationType evaluationType = this.getEvaluationType(field);
            boolean needed = false;
            if (this.reportDefinition.getFieldManager().isFieldInUse(field)) {
                switch (passType.getCode()) {
                    case 0:
                        needed = this.requiresPrintingPass(field, evaluationType) || this.requiresReadingPass(field, evaluationType);
                        break;
                    case 1:
                        needed = this.requiresPreReadingPass(field, evaluationType) || this.requiresPrintingPass(field, evaluationType);
                        break;
                    case 2:
                        needed = this.requiresPreReadingPass(field, evaluationType) || this.requiresReadingPass(field, evaluationType);
                        break;
                    case 3:
                        needed = this.requiresPrintingPass(field, evaluationType);
                        break;
                    case 4:
                        needed = this.requiresReadingPass(field, evaluationType);
                        break;
                    case 5:
                        needed = this.requiresPreReadingPass(field, evaluationType);
                        break;
                    default:
                        break;
                }
            }
            if (needed) {
                return true;
            }
        }
        return false;
    }
    
    private boolean requiresPrintingPass(final FormulaFieldDefinition field, final EvaluationType evaluationType) {
        if (evaluationType == EvaluationType.PRINT_TIME) {
            return false;
        }
        return false;
    }
    
    private boolean requiresReadingPass(final FormulaFieldDefinition field, final EvaluationType evaluationType) {
        if (evaluationType == EvaluationType.RECURRING) {
            return false;
        }
        return false;
    }
    
    private boolean requiresPreReadingPass(final FormulaFieldDefinition field, final EvaluationType evaluationType) {
        if (evaluationType == EvaluationType.CONSTANT) {
            return false;
        }
        return false;
    }
    
    /**
     * Compares the in-use running totals with the items in the offset manager, and a different
     * count is a change at once. Example: three running totals in use and two items mean changed.
     * With equal counts, an in-use total without an item, or an item reporting a change against
     * the changed field keys, is a change.
     */
    private void refreshRunningTotals() {
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        int usedCount = 0;
        for (final RunningTotalFieldDefinition runningTotal : fieldManager.getRunningTotalFields()) {
            if (this.reportDefinition.getFieldManager().isFieldInUse(runningTotal)) {
                ++usedCount;
            }
        }
        boolean changed = false;
        if (this.offsetManager.getRunningTotalItems().size() == usedCount) {
            for (final RunningTotalFieldDefinition runningTotal : fieldManager.getRunningTotalFields()) {
                final RunningTotalFieldOffsetItem offsetItem = (RunningTotalFieldOffsetItem)this.offsetManager.getRunningTotalItem(runningTotal);
                if (offsetItem == null) {
                    if (this.reportDefinition.getFieldManager().isFieldInUse(runningTotal)) {
                        changed = true;
                        break;
                    }
                }
                else if (offsetItem.isChanged(runningTotal, this.changedFieldKeys)) {
                    changed = true;
                    break;
                }
            }
        }
        else {
            changed = true;
        }
        // With no structural change, a comparison method change still counts when an in-use string
        // running total exists.
        if (!changed) {
            this.findComparisonDependentRunningTotal();
            if (this.hasPrintTimeRunningTotal && this.comparisonMethodChanged) {
                changed = true;
            }
        }
        // On a change, items are recreated for the in-use totals only and the summary infos
        // rebuilt from them.
        if (changed) {
            this.summaryInfos.clear();
            this.offsetManager.clearRunningTotals();
            for (final RunningTotalFieldDefinition runningTotal : fieldManager.getRunningTotalFields()) {
                if (this.reportDefinition.getFieldManager().isFieldInUse(runningTotal)) {
                    this.offsetManager.addRunningTotal(runningTotal);
                }
            }
        }
        if (changed || this.summaryInfos == null) {
            this.rebuildSummaryInfos();
        }
        // Assigned, not combined, so the flag reports this check alone.
        this.runningTotalsChanged = changed;
    }
    
    /**
     * Stops at the first in-use string running total.
     */
    private boolean findComparisonDependentRunningTotal() {
        for (final RunningTotalFieldDefinition runningTotal : this.reportDefinition.getFieldManager().getRunningTotalFields()) {
            if (this.reportDefinition.getFieldManager().isFieldInUse(runningTotal) && runningTotal.isStringSummary()) {
                this.hasPrintTimeRunningTotal = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Appends one SummaryInfo per in-use running total item, using the report's current string
     * comparator; it does not clear the list, so refreshRunningTotals clears it first.
     */
    private void rebuildSummaryInfos() {
        final Comparator comparator = this.reportDefinition.getStringComparator();
        for (final RunningTotalFieldOffsetItem offsetItem : this.offsetManager.getRunningTotalItems()) {
            final RunningTotalFieldDefinition runningTotal = (RunningTotalFieldDefinition)offsetItem.getDefinition();
            if (this.reportDefinition.getFieldManager().isFieldInUse(runningTotal)) {
                final SummaryInfo summaryInfo = SummaryInfo.create(runningTotal, comparator, -1, true);
                this.summaryInfos.add(summaryInfo);
            }
        }
    }
    
    /**
     * Recomputes both sets on each call and returns the evaluated formulas before the secondary
     * ones; a formula present in both keeps its first position.
     */
    @Override
    public Set<FormulaFieldDefinition> getEvaluationOrder() throws DependencyCycleException {
        this.computeFormulaEvaluationSets();
        final Set<FormulaFieldDefinition> formulas = new LinkedHashSet<FormulaFieldDefinition>();
        formulas.addAll(this.evaluatedFormulas);
        formulas.addAll(this.secondaryFormulas);
        return formulas;
    }
    
    /**
     * Collects the dependencies of group pairs, sort fields, in-use summaries, cross tab,
     * visualization, map and flash objects, the three selection formulas and qualifying formulas,
     * then sorts the recurring and constant formulas found into the evaluated, secondary and
     * deferred sets.
     */
    private void computeFormulaEvaluationSets() throws DependencyCycleException {
        this.evaluatedFormulas.clear();
        this.secondaryFormulas.clear();
        final Set<FieldDefinition> fields = new LinkedHashSet<FieldDefinition>();
        final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.printTimeFormulasOnly = false;
        options.includeSummaryDependencies = true;
        options.includeTry = false;
        options.includeSections = false;
        options.includeGroupNameFormula = true;
        options.includeOrderFormula = false;
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        final List groups = ReportHelper.getGroupAreaPairs(this.reportDefinition);
        for (int count = groups.size(), i = 0; i < count; ++i) {
            ((AreaPair.GroupAreaPair)groups.get(i)).collectDependencies(fields, options);
        }
        for (final SortField sortField : this.reportDefinition.getSortFields()) {
            sortField.getField().collectInto(fields, options);
        }
        for (int count = fieldManager.getSummaryFieldCount(), i = 0; i < count; ++i) {
            final SummaryFieldDefinition summary = fieldManager.getSummaryFieldAt(i);
            if (this.reportDefinition.getFieldManager().isFieldInUse(summary)) {
                summary.collectInto(fields, options);
            }
        }
        final Iterator<Section> sectionsIt = this.reportDefinition.getSections().iterator();
        while (sectionsIt.hasNext()) {
            for (final ReportObject obj : sectionsIt.next().getReportObjects()) {
                if (!(obj instanceof CrossTabObject) && !(obj instanceof VisualizationObject)
                        && !(obj instanceof MapObject) && !(obj instanceof FlashObject)) {
                    continue;
                }
                obj.collectDependencies(fields, options);
            }
        }
        this.reportDefinition.getRecordSelectionFormula().collectInto(fields, options);
        this.reportDefinition.getSavedDataSelectionFormula().collectInto(fields, options);
        this.reportDefinition.getViewTimeRecordSelectionFormula().collectInto(fields, options);
        for (int count = fieldManager.countFormulaFields(false, false), i = 0; i < count; ++i) {
            boolean include = false;
            final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(i, false, false);
            if (this.reportDefinition.getFieldManager().isFieldInUse(field)) {
                // Simple-evaluation formulas always contribute their dependency set. A per-record
                // formula contributes when it is not a report or custom function formula, or when
                // it has variables or is non-deterministic.
                if (field.isSimpleEvaluation()) {
                    FieldDefinition.buildDependencySet(field, fields, options);
                }
                else if (field.isPerRecordEvaluation()) {
                    if (field.getFormulaType() != FormulaType.reportFormula
                            && field.getFormulaType() != FormulaType.customFunctionFormula) {
                        include = true;
                    }
                    if (!include && !field.getFormulaInfo().getVariables().isEmpty()) {
                        include = true;
                    }
                    if (!include && field.isNonDeterministic()) {
                        include = true;
                    }
                    if (include) {
                        FieldDefinition.buildDependencySet(field, fields, options);
                    }
                }
            }
        }
        final Set<FieldDefinition> dependencies = new HashSet<FieldDefinition>();
        for (final FieldDefinition field : fields) {
            // Only recurring and constant formulas are sorted, and the raw evaluation type is used
            // here rather than getEvaluationType.
            if (field instanceof FormulaFieldDefinition && (field.getEvaluationType() == EvaluationType.RECURRING || field.getEvaluationType() == EvaluationType.CONSTANT)) {
                final FormulaFieldDefinition ffd = (FormulaFieldDefinition)field;
                // Simple-evaluation formulas go to the secondary set, and their dependencies are
                // sorted below.
                if (ffd.isSimpleEvaluation()) {
                    this.secondaryFormulas.add(ffd);
                    ffd.collectInto(dependencies, options);
                    continue;
                }
                // Group name formulas are evaluated only when they use global variables, and their
                // own dependencies are not followed.
                if (ffd.isGroupNameFormula()) {
                    if (ffd.isGlobalVariableDependent()) {
                        this.evaluatedFormulas.add(ffd);
                    }
                    continue;
                }
                // A running total condition formula that uses no global or shared variables is deferred
                // instead of evaluated.
                if (ffd.isRunningTotalConditionFormula()) {
                    if (!ffd.isSharedVariableDependent() && !ffd.isGlobalVariableDependent()) {
                        this.deferredFormulas.add(ffd);
                        continue;
                    }
                    this.evaluatedFormulas.add(ffd);
                    ffd.collectInto(dependencies, options);
                    continue;
                }
                // Other formulas are evaluated, and their dependencies are sorted below.
                this.evaluatedFormulas.add(ffd);
                ffd.collectInto(dependencies, options);
            }
        }
        // Among the collected dependencies, constant formulas become secondary and recurring ones
        // evaluated; other fields are ignored.
        for (final FieldDefinition field : dependencies) {
            if (!(field instanceof FormulaFieldDefinition)) {
                continue;
            }
            if (field.getEvaluationType() == EvaluationType.CONSTANT) {
                this.secondaryFormulas.add((FormulaFieldDefinition)field);
                continue;
            }
            if (field.getEvaluationType() == EvaluationType.RECURRING) {
                this.evaluatedFormulas.add((FormulaFieldDefinition)field);
            }
        }
        // A while-printing formula that uses operand values needs its recurring formula operands
        // evaluated, so they are added even when no dependency above reached them.
        for (int count = fieldManager.countFormulaFields(false, false), i = 0; i < count; ++i) {
            final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(i, false, false);
            if (field.isEvaluatedWhilePrintingRecords() && field.usesOperandValues()) {
                for (final FieldDefinition operand : (Set<FieldDefinition>)(Set)field.getFormulaInfo().getOperandFields()) {
                    if (operand instanceof FormulaFieldDefinition && operand.getEvaluationType() == EvaluationType.RECURRING) {
                        final FormulaFieldDefinition operandFormula = (FormulaFieldDefinition)operand;
                        if (!this.evaluatedFormulas.contains(operandFormula)) {
                            this.evaluatedFormulas.add(operandFormula);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * After the sets are computed, each per-record formula the field manager lists here that is
     * left out of the evaluated set is deferred, which makes the format, group name and running
     * total condition formulas among them print time.
     */
    private void refreshFormulaEvaluationSets() throws DependencyCycleException {
        final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        assert fieldManager != null;
        this.computeFormulaEvaluationSets();
        for (int count = fieldManager.countFormulaFields(true, true), i = 0; i < count; ++i) {
            final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(i, true, true);
            if (field.isPerRecordEvaluation() && !this.evaluatedFormulas.contains(field)) {
                this.deferredFormulas.add(field);
            }
        }
    }
    
    public List<FieldDefinition> getPrintTimeFields() {
        return this.printTimeFields;
    }
    
    /**
     * For each field object with row-dependent properties or a display string formula whose field
     * is print time, collects the field and its print-time formula dependencies. A HashSet removes
     * duplicates, so printTimeFields has no defined order.
     */
    private void collectPrintTimeFields(final IReportDefinition report) throws DependencyCycleException {
        this.printTimeFields.clear();
        final Set<FieldDefinition> fields = new HashSet<FieldDefinition>();
        final Iterator<Section> sectionsIt = report.getSections().iterator();
        while (sectionsIt.hasNext()) {
            for (final ReportObject obj : sectionsIt.next().getReportObjects()) {
                if (obj instanceof FieldObject) {
                    final FieldObject fieldObject = (FieldObject)obj;
                    final FieldProperties properties = fieldObject.getFieldProperties();
                    if (!properties.hasRowDependentProperties() && fieldObject.getObjectProperties().getDisplayStringFormula() == null) {
                        continue;
                    }
                    final FieldDefinition field = fieldObject.getFieldDefinition();
                    if (this.getEvaluationType(field) == EvaluationType.PRINT_TIME) {
                        fields.add(field);
                        final Set<FieldDefinition> dependencies = new HashSet<FieldDefinition>();
                        final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
                        options.printTimeFormulasOnly = true;
                        field.collectInto(dependencies, options);
                        fields.addAll(dependencies);
                    }
                }
            }
        }
        this.printTimeFields.addAll(fields);
    }
    
    /**
     * Computed once per check and cached. The result is true when a formula that the page area
     * pair depends on uses the total page count, and otherwise true when an in-use format formula
     * does; a match in the page area pair returns without scanning the format formulas.
     */
    public boolean hasPageDependentFormulas() {
        if (this.cachedPageFormulaFlag == null) {
            final Set<FieldDefinition> fields = new HashSet<FieldDefinition>();
            final AreaPair.PageAreaPair pageAreaPair = this.reportDefinition.getPageAreaPair();
            final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            if (pageAreaPair != null) {
                pageAreaPair.collectDependencies(fields, options);
            }
            for (final FieldDefinition field : fields) {
                if (field != null && field.isFormulaField() && ((FormulaFieldDefinition)field).isDependentOnTotalPageCount()) {
                    this.cachedPageFormulaFlag = Boolean.TRUE;
                    break;
                }
            }
            if (this.cachedPageFormulaFlag != null) {
                return this.cachedPageFormulaFlag;
            }
            // Set to FALSE before the scan so that the loop only needs to turn it TRUE; the scan
            // does not stop at the first match.
            this.cachedPageFormulaFlag = Boolean.FALSE;
            final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
            for (int count = fieldManager.countFormulaFields(false, true), i = 0; i < count; ++i) {
                final FormulaFieldDefinition field = fieldManager.getFormulaFieldAt(i, false, true);
                if (this.reportDefinition.getFieldManager().isFieldInUse(field) && field.isFormatFormula() && field.isDependentOnTotalPageCount()) {
                    this.cachedPageFormulaFlag = Boolean.TRUE;
                }
            }
        }
        return this.cachedPageFormulaFlag;
    }
    
    /**
     * Afterwards the next check compares cross tabs and analysis objects against empty snapshots,
     * so each first-pass one counts as new. pendingFormulaItem, comparisonMethod, printTimeFields,
     * secondaryFormulas and the computed levels are kept.
     */
    public void reset() {
        this.offsetManager.reset(this.reportDefinition.getFieldManager());
        this.sectionFormulaItems.clear();
        this.fieldItems.clear();
        this.changedFieldKeys.clear();
        this.fieldItemsByDefinition.clear();
        if (this.offsetTracker != null) {
            this.offsetTracker.reset();
        }
        this.crossTabInfo.clear();
        this.analysisObjectInfo.clear();
        this.summaryInfos.clear();
        this.deferredFormulas.clear();
        this.evaluatedFormulas.clear();
        this.resetChangeFlags();
    }
    
    /**
     * Non-formula fields and formulas that are not recurring keep their own type, while a
     * recurring formula accepted by isPrintTimeFormula becomes PRINT_TIME. Example: a recurring
     * format formula in the deferred set reports PRINT_TIME, and reports RECURRING again once
     * clearFormulaCaches leaves it out of that set.
     */
    public EvaluationType getEvaluationType(final FieldDefinition field) {
        assert field != null;
        EvaluationType evaluationType = field.getEvaluationType();
        if (field instanceof FormulaFieldDefinition && evaluationType == EvaluationType.RECURRING
                && this.isPrintTimeFormula((FormulaFieldDefinition)field)) {
            evaluationType = EvaluationType.PRINT_TIME;
        }
        return evaluationType;
    }
    
    /**
     * While-printing formulas are always print time. Format, group name and running total
     * condition formulas are print time only while they are in the deferred set, so the answer can
     * change after the evaluation sets are recomputed.
     */
    public boolean isPrintTimeFormula(final FormulaFieldDefinition field) {
        assert field != null;
        if (field.isEvaluatedWhilePrintingRecords()) {
            return true;
        }
        return (field.isFormatFormula() || field.isGroupNameFormula() || field.isRunningTotalConditionFormula()) && this.deferredFormulas.contains(field);
    }
    
    /**
     * Compares against the formula digest stored in the item, not against the item's definition
     * object.
     */
    private static boolean hasFormulaItemChanged(final FormulaFieldDefinition field, final FormulaFieldOffsetItem offsetItem) {
        return !EqualsUtil.areEqual(offsetItem.getDigest(), field.getDigest());
    }
    
    public int getStateVersion() {
        return this.stateVersion;
    }
    
    public void setStateVersion(final int stateVersion) {
        this.stateVersion = stateVersion;
    }
    
    static {
        // The logger category is this fixed name rather than the class's package, so log
        // configuration must use it.
        log = Logger.getLogger("com.dranetor.reports.saveddata.rdpstate");
    }
}
