package com.dranetor.reports.dataengine.saveddata.rdpstate;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.PassType;
import com.torvevia.reports.dpom.processingplan.PlatformInfo;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.AnalysisObjectInfoItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.AnalysisValueGridInfoItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.CrossTabInfoItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.FieldItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.FormulaFieldOffsetItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.GroupAlertItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.RDPFieldOffsetManager;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.RunningTotalFieldOffsetItem;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.SectionFormulasItem;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BurstingField;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DependencyCycleException;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IRDPProcessingState;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.priterio.reportformulacomponent.FormulaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds its state for a single report definition supplied at construction. Every query, such as
 * the field manager, sections, formulas and alerts, is read through that definition on each call
 * rather than copied.
 */
public class RDPProcessingState implements IRDPProcessingState {
  private static final Logger logger;
  private static final int GROUP_SELECTION_FORMULA_FLAG = 1;
  private final IReportDefinition rptDefInterface;
  /**
   * Created once from the report's field manager. It keeps the print-time formula offset items and
   * running-total offset items that later checks compare against the current definitions.
   */
  private final RDPFieldOffsetManager offsetMgr;
  /**
   * Rebuilt on every change check by initializeFieldOffsetMaps. A field may appear only once as a
   * key; addingFieldOffsetToMap throws when a second item is added for the same field.
   */
  private Map<FieldDefinition, FieldItem> fieldOffsetMap = new HashMap<FieldDefinition, FieldItem>();
  /**
   * Recurring formulas that are promoted to print time. buildRecurringAndConstantFormulaLists adds
   * running-total condition formulas without shared or global variables, and formulas with a
   * server-aggregatable database operand. adjustFormulaEvaluationTime adds every other recurring
   * formula not kept in recurringOnlyFormulas.
   */
  private Set<FormulaFieldDefinition> formulasTreatedAsPrintTime = new HashSet<FormulaFieldDefinition>();
  /**
   * Both levels start at 0 and are recomputed on every state check. The value Integer.MAX_VALUE
   * means no area, selection formula or percentage summary imposed a limit.
   */
  private int lookAheadLevel = 0;
  private int lookAheadLevelUsingPlaceholders = 0;
  /**
   * The comparison method and locale seen at the last check. They are compared with the definition
   * to detect a change and then overwritten with the current values.
   */
  private StringComparisonMethod stringComparisonMethod = null;
  private boolean stringComparisonChanged = false;
  private boolean runningTotalsDependOnStringComparison = false;
  private Locale pvl = null;
  private boolean pvlChanged = false;
  private boolean twoPassesNeeded = false;
  /**
   * Offset items for special variables and group name fields. They are kept apart from the formula
   * offsets that the offset manager owns, and are cleared and recreated on every map rebuild.
   */
  private List<FieldItem> otherPrintTimeFieldOffsets = new ArrayList<FieldItem>();
  /**
   * Working copy of the changed-field keys for the current check only.
   * checkPrintTimeFormulaForChanges adds the keys of changed print-time formulas, so checkers that
   * run later see them as changed operands. It is cleared before checkForStateChanges returns.
   */
  private Set<FieldKey> changedFields = new HashSet<FieldKey>();
  /**
   * Created on the first map build and reset on later ones. It accumulates the value count, record
   * length and formula counts for the print-time record.
   */
  private RecordLayout recordLayout = null;
  /**
   * Snapshot of the group selection formula as of the last detected change. It is null until a
   * change is first seen, and determineLookAheadLevel reads it for summary dependencies.
   */
  private FormulaFieldOffsetItem groupSelectionFormulaItem = null;
  /**
   * Linked sets keep insertion order, so getRecurringAndConstantFormulas returns formulas in the
   * order the classifier found them.
   */
  private Set<FormulaFieldDefinition> recurringOnlyFormulas = new LinkedHashSet<FormulaFieldDefinition>();
  private Set<FormulaFieldDefinition> constantOnlyFormulas = new LinkedHashSet<FormulaFieldDefinition>();
  /**
   * Keyed by report object. Each check builds fresh maps and replaces these, so after a check they
   * describe exactly the objects found in the sections at that time.
   */
  private Map<CrossTabObject, CrossTabInfoItem> crossTabInfo = new LinkedHashMap<CrossTabObject, CrossTabInfoItem>();
  private Map<AnalysisObject, AnalysisObjectInfoItem> analysisObjectInfo = new LinkedHashMap<AnalysisObject, AnalysisObjectInfoItem>();
  private List<SummaryInfo> runningTotalInfoList = new ArrayList<SummaryInfo>();
  private final PlatformInfo platformInfo = new PlatformInfo();
  /**
   * One item per report section, in section order, listing the print-time formula offsets to
   * evaluate in that section. orderPrintTimeFormulas rebuilds it and
   * checkForChangesToPrintTimeFormulaOrder validates it.
   */
  private List<SectionFormulasItem> sectionFormulas = new ArrayList<SectionFormulasItem>();
  private List<FieldDefinition> printTimeFieldsUsingSuppressIfDuplicate = new ArrayList<FieldDefinition>();
  /**
   * Tri-state cache for doPageBreaksAffectState. Null means not yet computed, and each
   * checkForStateChanges resets it to null.
   */
  private Boolean pageBreaksAffectState = null;
  /**
   * Per-call results that resetChangeFlags clears at the start of each check. They are passed into
   * the returned RDPStateChange.
   */
  private boolean runningTotalFieldsChanged;
  private boolean groupSelectionChanged;
  private boolean crossTabGroupingChanged;
  private boolean printTimeFormulaFieldsChanged;
  private boolean printTimeFormulaFieldOrderChanged;
  private boolean firstPassAnalysisObjectChanged;
  private boolean groupAlertsChanged;
  /**
   * Cross-tabs and analysis objects found changed, added or removed during the current check.
   * These lists are emptied by resetChangeFlags.
   */
  private List<CrossTabObject> changedCrossTabObjects = new ArrayList<CrossTabObject>();
  private List<AnalysisObject> changedAnalysisObjectInstances = new ArrayList<AnalysisObject>();
  private List<AnalysisObject> changedAnalysisObjectImages = new ArrayList<AnalysisObject>();
  private int prefViewLocale = 0;
  /**
   * Stored alert snapshots keyed by alert name, so two active alerts with the same name share one
   * entry and the later one replaces the earlier.
   */
  private Map<String, GroupAlertItem> groupAlertItems = new HashMap<String, GroupAlertItem>();

  /**
   * Captures the definition's current string comparison method and locale. The first change check
   * therefore reports a change in either only if the definition differs by then.
   */
  public RDPProcessingState(IReportDefinition rptDefInterface)
  {
    this.rptDefInterface = rptDefInterface;
    this.offsetMgr = new RDPFieldOffsetManager(this.rptDefInterface.getFieldManager());
    this.stringComparisonMethod = this.rptDefInterface.getStringComparisonMethod();
    this.pvl = this.rptDefInterface.getLocale();
  }

  public RDPFieldOffsetManager getOffsetManager()
  {
    return this.offsetMgr;
  }

  public IFieldManager getFieldManager()
  {
    return this.rptDefInterface.getFieldManager();
  }

  /**
   * Returns the list object itself. checkForRunningTotalFieldChanges clears and refills that same
   * list, so a caller holding it sees later rebuilds.
   */
  public List<SummaryInfo> getRunningTotalInfoList()
  {
    return this.runningTotalInfoList;
  }

  /**
   * Empties the recurring-only set and the print-time set before reclassifying. Without this,
   * formulas promoted to print time by an earlier call would stay promoted after the report
   * changed. The constant set is cleared inside the rebuild itself.
   */
  public void categorizeFormulas()
  {
    this.recurringOnlyFormulas.clear();
    this.formulasTreatedAsPrintTime.clear();

    adjustFormulaEvaluationTime();
  }

  /**
   * The checkers run in a fixed order, and later steps read what earlier ones produced. Formula
   * checks add changed keys to changedFields before the selection, cross-tab and running-total
   * checks test operands. The analysis-object check reads the cross-tab map replaced just before
   * it. The platform check uses the cross-tab and analysis flags. Offset maps are rebuilt only
   * after the print-time offsets are final. The look-ahead level reads the group selection
   * snapshot that was just updated.
   */
  public RDPStateChange checkForStateChanges(ContextStateChange contextStateChange, Set<FieldKey> changedFields)
    throws CrystalException
  {
    if (logger.isInfoEnabled()) {
      logger.info("Checking for report state changes.");
    }

    // Forces doPageBreaksAffectState to recompute against the current definition on its next call.
    this.pageBreaksAffectState = null;

    // This also clears the string-comparison and locale flags. groupAlertsChanged is not touched
    // here; checkForGroupAlertChanges sets it itself.
    resetChangeFlags();

    // Copies the caller's keys into the working set, so keys added during this check do not reach
    // the caller's set.
    this.changedFields.clear();
    this.changedFields.addAll(changedFields);

    // The flag must be set before the checkers run, because selection formulas, analysis objects,
    // running totals and the platform check all read it. The stored method is then updated, so the
    // next call compares against this value.
    if (hasStringComparisonChanged()) {
      this.stringComparisonChanged = true;

      this.stringComparisonMethod = this.rptDefInterface.getStringComparisonMethod();
    }

    // pvlChanged stays set until the next reset, so the returned RDPStateChange reports it. The
    // stored locale is refreshed for the next comparison.
    if (hasPVLChanged()) {
      this.pvlChanged = true;

      this.pvl = this.rptDefInterface.getLocale();
    }

    checkForFormulaFieldChanges();

    checkForGroupSelectionChanges();

    checkForCrossTabChanges();

    checkForAnalysisObjectChanges();

    checkForRowRestrictionChanges();

    checkForRunningTotalFieldChanges();

    checkForPlatformChanges(contextStateChange);

    checkForGroupAlertChanges();

    // Runs after the formula and running-total checks, because it walks the print-time offsets
    // those checks may have recreated.
    initializeFieldOffsetMaps();

    this.twoPassesNeeded = determineIfTwoPassesNeeded();
    // Two levels are computed: one treating front-end placeholder summaries as not needing
    // look-ahead, and one ignoring placeholders.
    this.lookAheadLevel = determineLookAheadLevel(false);
    this.lookAheadLevelUsingPlaceholders = determineLookAheadLevel(true);

    // The working keys are only meaningful during this check, so they are cleared before the
    // result is built.
    this.changedFields.clear();

    // Cleared here after all checkers have used it. pvlChanged, by contrast, is still passed into
    // the result below.
    this.stringComparisonChanged = false;

    // Runs after the evaluation types have settled, since it keeps only fields whose actual
    // evaluation type is print time.
    buildPrintTimeFieldsUsingSuppressIfDuplicate(this.rptDefInterface);

    RDPStateChange rDPStateChange = new RDPStateChange(this.runningTotalFieldsChanged, this.groupSelectionChanged,
      this.crossTabGroupingChanged, this.printTimeFormulaFieldsChanged, this.printTimeFormulaFieldOrderChanged,
      this.firstPassAnalysisObjectChanged, this.groupAlertsChanged, this.pvlChanged, this.changedCrossTabObjects,
      this.changedAnalysisObjectInstances, this.changedAnalysisObjectImages);

    if (logger.isInfoEnabled()) {
      if (rDPStateChange.areRunningTotalFieldsChanged()) {
        logger.info("Running total fields changed");
      }
      if (rDPStateChange.isGroupSelectionChanged()) {
        logger.info("Group Selection changed");
      }
      if (rDPStateChange.isCrossTabGroupingChanged()) {
        logger.info("CrossTabGrouping changed");
      }
      if (rDPStateChange.arePrintTimeFormulaFieldsChanged()) {
        logger.info("Print Time Formula fields changed");
      }
      if (rDPStateChange.isPrintTimeFormulaOrderChanged()) {
        logger.info("Print Time Formula order changed");
      }
      if (rDPStateChange.isFirstPassAnalysisObjectChanged()) {
        logger.info("First Pass Analysis Object changed");
      }
      if (this.twoPassesNeeded) {
        logger.info("Two passes needed");
      }
      // Integer.MAX_VALUE is the starting value of determineLookAheadLevel, so only a level that
      // something actually lowered is logged.
      if (this.lookAheadLevel < 2147483647) {
        logger.info(new StringBuilder().append("Look ahead level: ").append(this.lookAheadLevel).toString());
      }
      if (this.lookAheadLevelUsingPlaceholders < 2147483647) {
        logger.info(new StringBuilder().append("Look ahead level with placeholders: ").append(this.lookAheadLevelUsingPlaceholders).toString());
      }

      logger.info("Finished checking for RDP report state changes.");
    }

    return rDPStateChange;
  }

  public void store(V persistStream)
    throws SaveLoadException
  {
  }

  public void load(L loadStream)
    throws SaveLoadException
  {
  }

  /**
   * Looks up the section by equals in the list built by orderPrintTimeFormulas. The section must
   * have been present at the last ordering; this is asserted. The formulas come back in evaluation
   * order, where operands with the same evaluation time precede their dependents and format
   * formulas follow the other formulas of the section.
   */
  public List<FormulaFieldDefinition> getFormulasToEvaluateInSection(Section section)
  {
    List formulas = new ArrayList();

    SectionFormulasItem theItem = null;
    for (int i = 0; i < this.sectionFormulas.size(); i++) {
      SectionFormulasItem item = (SectionFormulasItem)this.sectionFormulas.get(i);
      if (item.getSection().equals(section)) {
        theItem = item;
        break;
      }
    }

    assert theItem != null;

    List offsets = theItem.getFormulaOffsets();
    for (int i = 0; i < offsets.size(); i++) {
      FormulaFieldOffsetItem offsetItem = (FormulaFieldOffsetItem)offsets.get(i);
      FormulaFieldDefinition field = (FormulaFieldDefinition)offsetItem.getFieldDefinition();

      // Ordering only lists print-time formulas that are not evaluated on demand, and it clears
      // each listed item's on-demand mark. These asserts restate that rule.
      assert isFormulaFieldTreatedAsPrintTime(field) : "The formula field is NOT treated as print time.";
      assert !offsetItem.getEvaluateOnDemand() : "The formula field offset item is evaluated on demand.";

      formulas.add(field);
    }

    return formulas;
  }

  public boolean areTwoPassesNeeded()
  {
    return this.twoPassesNeeded;
  }

  public int getLookAheadLevel(boolean includePlaceholderSummaries)
  {
    return includePlaceholderSummaries ? this.lookAheadLevelUsingPlaceholders : this.lookAheadLevel;
  }

  /**
   * Compares by reference against the value stored at the last check.
   */
  public boolean hasStringComparisonChanged()
  {
    return this.stringComparisonMethod != this.rptDefInterface.getStringComparisonMethod();
  }

  /**
   * The stored locale must be non-null because equals is called on it.
   */
  public boolean hasPVLChanged()
  {
    return !this.pvl.equals(this.rptDefInterface.getLocale());
  }

  private void resetChangeFlags()
  {
    this.runningTotalFieldsChanged = false;

    this.groupSelectionChanged = false;

    this.crossTabGroupingChanged = false;

    this.printTimeFormulaFieldsChanged = false;

    this.printTimeFormulaFieldOrderChanged = false;

    this.firstPassAnalysisObjectChanged = false;

    this.changedCrossTabObjects.clear();

    this.changedAnalysisObjectInstances.clear();

    this.changedAnalysisObjectImages.clear();

    this.stringComparisonChanged = false;
    this.pvlChanged = false;
  }

  /**
   * First drops offset items whose formula is gone, unused or no longer print time. Then it checks
   * each formula treated as print time for content changes. If nothing changed, it only verifies
   * the cached per-section order and reorders when that order is stale. If anything changed, every
   * print-time offset item is discarded and recreated from the current in-use formulas, and the
   * section order is rebuilt.
   */
  private void checkForFormulaFieldChanges()
  {
    checkFormulaEvaluationTimes(EvaluationType.printTime, this.offsetMgr.getPrintTimeFormulaOffsets().iterator());

    IFieldManager fmgr = this.rptDefInterface.getFieldManager();
    int nFormulas = fmgr.getNFormulaFields(false, false);
    for (int i = 0; i < nFormulas; i++) {
      FormulaFieldDefinition field = fmgr.getNthFormulaField(i, false, false);

      assert field != null : "The formula field definition is null.";

      if (isFormulaFieldTreatedAsPrintTime(field))
        checkPrintTimeFormulaForChanges(field);
    }
    // The order check is skipped after a content change, because the full rebuild below reorders
    // every section anyway.
    if (!this.printTimeFormulaFieldsChanged)
    {
      checkForChangesToPrintTimeFormulaOrder();
    }

    if (!this.printTimeFormulaFieldsChanged)
    {
      if (this.printTimeFormulaFieldOrderChanged)
        orderPrintTimeFormulas();
      return;
    }

    if (this.printTimeFormulaFieldsChanged) {
      // Recreating every item, rather than patching, keeps the item set equal to the in-use
      // formulas whose actual evaluation type is print time.
      this.offsetMgr.clearPrintTimeFormulaOffsets();
    }
    // The count is read again, though nothing between the two loops changes the field manager.
    nFormulas = fmgr.getNFormulaFields(false, false);
    FormulaFieldDefinition field;
    for (int i = 0; i < nFormulas; i++) {
      field = fmgr.getNthFormulaField(i, false, false);

      assert field != null : "The formula field definition is null.";

      EvaluationType evalType = getActualFieldEvaluationType(field);
      if ((this.printTimeFormulaFieldsChanged) && (evalType == EvaluationType.printTime) && 
        (this.rptDefInterface.fieldIsInUse(field))) {
        this.offsetMgr.createPrintTimeFormulaFieldOffsetItem(field);
      }

    }

    if ((this.printTimeFormulaFieldsChanged) || (this.printTimeFormulaFieldOrderChanged))
      orderPrintTimeFormulas();
  }

  /**
   * Removes stale items from the offset manager through the iterator, and removes their fields
   * from fieldOffsetMap. An item is stale when its field is null, not in use, or now evaluated at
   * a different time. Only a removed field that is null or depends on global or shared variables
   * sets the print-time change flag here. Other removals are caught when the affected formulas are
   * checked individually.
   */
  private void checkFormulaEvaluationTimes(EvaluationType correctEvalType, Iterator<FormulaFieldOffsetItem> iterator)
  {
    while (iterator.hasNext()) {
      FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)iterator.next();
      FormulaFieldDefinition field = (FormulaFieldDefinition)item.getFieldDefinition();
      if ((field != null) && (this.rptDefInterface.fieldIsInUse(field)) && (getActualFieldEvaluationType(field) == correctEvalType))
        continue;
      iterator.remove();
      this.fieldOffsetMap.remove(field);
      if ((field != null) && (!field.isDependentOnGlobalVariables()) && (!field.isDependentOnSharedVariables())) {
        continue;
      }
      if (correctEvalType == EvaluationType.printTime)
        this.printTimeFormulaFieldsChanged = true;
      else
        assert false : "Invalid evaluation type for formula.";
    }
  }

  /**
   * Lists the formula kinds that get their own print-time offset item. Format formulas are not
   * included here; includeFormatFormulaOffsetItem handles them separately.
   */
  public static boolean includePrintTimeFormulaOffsetItem(FormulaFieldDefinition field)
  {
    return (field.isReportFormula()) || (field.isGroupOrderFormula()) || (field.isGroupNameFormula()) || (field.isRunningTotalConditionFormula()) || (field.isTopNValueFormula()) || (field.isGroupSortOrderFormula()) || (field.isEmbeddedSummaryFormula()) || (field.isValueGridFormula());
  }

  /**
   * Skips unused formulas and kinds without offset items. A group order formula counts only if a
   * report group or cross-tab group that uses it should have one. A group name formula used by a
   * cross-tab group is skipped. Otherwise a change is reported when there is no stored item, the
   * code is invalid, the digest differs, or an operand is already in changedFields. The formula's
   * key is then added there, so later formulas see it as a changed operand.
   */
  private void checkPrintTimeFormulaForChanges(FormulaFieldDefinition field)
  {
    assert field != null;

    if ((!includePrintTimeFormulaOffsetItem(field)) || (!this.rptDefInterface.fieldIsInUse(field))) {
      return;
    }
    if (field.isGroupOrderFormula()) {
      boolean validOrderField = false;

      Iterator groupPairs = ReportHelper.getGroupAreaPairs(this.rptDefInterface).iterator();
      while (groupPairs.hasNext()) {
        AreaPair.GroupAreaPair groupPair = (AreaPair.GroupAreaPair)groupPairs.next();

        IGroupOptions groupOpts = groupPair.getGroupOptions();
        // Groups are matched by object identity with the formula.
        if (groupOpts.getGroupOrderFormula() != field)
          continue;
        if (groupOpts.shouldHaveGroupOrderFormula())
          validOrderField = true;
        else {
          // The first report group using this formula decides the outcome. If that group should
          // not have an order formula, the whole check ends here, even if another group would
          // qualify.
          return;
        }

      }

      int nCrossTabs = this.rptDefInterface.getNCrossTabObjects();
      // Cross-tab groups are examined only when no report group already validated the formula.
      for (int i = 0; (i < nCrossTabs) && (!validOrderField); i++) {
        CrossTabObject ctoTemp = this.rptDefInterface.getNthCrossTabObject(i);
        int nRowsOrColumns = ctoTemp.getNGroupOptions();
        for (int j = 0; j < nRowsOrColumns; j++) {
          IGroupOptions ctgo = ctoTemp.getNthGroupOptions(j);
          if (ctgo.getGroupOrderFormula() != field)
            continue;
          if (ctgo.shouldHaveGroupOrderFormula())
            validOrderField = true;
          else {
            return;
          }

        }

      }

      if (!validOrderField) {
        return;
      }
    }
    if (field.isGroupNameFormula()) {
      int nCrossTabs = this.rptDefInterface.getNCrossTabObjects();
      for (int i = 0; i < nCrossTabs; i++) {
        CrossTabObject ctoTemp = this.rptDefInterface.getNthCrossTabObject(i);
        int nRowsOrColumns = ctoTemp.getNGroupOptions();
        for (int j = 0; j < nRowsOrColumns; j++) {
          IGroupOptions ctgo = ctoTemp.getNthGroupOptions(j);

          // The comparison is by identity with the result of FormulaUtils.getFormulaToEvaluate for
          // the cross-tab group's name formula. A match means the formula is excluded from this
          // check.
          if (FormulaUtils.getFormulaToEvaluate(ctgo.getGroupNameFormula()) == field) {
            return;
          }
        }
      }

    }

    FormulaFieldOffsetItem item = null;

    EvaluationType evalType = getActualFieldEvaluationType(field);
    assert evalType == EvaluationType.printTime;

    item = (FormulaFieldOffsetItem)this.offsetMgr.getPrintTimeFormulaOffsetItem(field);

    boolean hasChanges = false;
    if (item == null) {
      hasChanges = true;
    }
    else {
      // Applies only when the formula depends on a parameter field, the item is not yet
      // initialized and the text is unchanged. In that case the item's copyCode runs and its
      // changed mark is cleared before the digest comparison below.
      if ((field.isDependentOnParameterField()) && 
        (!item.isInitialized()) && 
        (item.getText().equals(field.getText())))
      {
        item.copyCode();

        item.setChanged(false);
      }

      if ((!field.hasValidCode()) || 
        (HasFormulaCodeChanged(field, item)))
      {
        hasChanges = true;
      }

      // The item's changed mark is cleared whether or not a change was found.
      item.setChanged(false);
    }

    // Operand changes are consulted only when the formula itself looks unchanged. The working
    // changedFields passed here already includes any formulas flagged earlier in this check.
    if ((!hasChanges) && 
      (ContextStateChangeDetector.CheckForChangeInOperandFormulas(field, this.changedFields))) {
      hasChanges = true;
    }

    if (hasChanges) {
      this.changedFields.add(field.getFieldKey());
      this.printTimeFormulaFieldsChanged = true;
    }
  }

  /**
   * Validates the cached per-section formula lists against freshly built dependency sets and sets
   * the order flag on any mismatch. A mismatch is a different section count, a different or
   * changed section, a stale entry, a required print-time formula with no entry, or leftover
   * entries. Entries matched to a dependency are removed from the list that getFormulaOffsets
   * returns, so anything remaining afterwards is an entry no longer needed.
   */
  private void checkForChangesToPrintTimeFormulaOrder()
  {
    List sections = this.rptDefInterface.getSections();
    int nSections = sections.size();

    if (nSections != this.sectionFormulas.size()) {
      this.printTimeFormulaFieldOrderChanged = true;
      return;
    }

    Set allFieldDependencies = new LinkedHashSet();

    for (int i = 0; i < nSections; i++) {
      Section section = (Section)sections.get(i);
      SectionFormulasItem sectionFormulasItem = (SectionFormulasItem)this.sectionFormulas.get(i);

      if ((section != sectionFormulasItem.getSection()) || 
        (sectionFormulasItem.isChanged())) {
        this.printTimeFormulaFieldOrderChanged = true;
      }

      List ffoiList = sectionFormulasItem.getFormulaOffsets();

      int nItems = ffoiList.size();
      for (int j = 0; j < nItems; j++) {
        FormulaFieldOffsetItem ffoi = (FormulaFieldOffsetItem)ffoiList.get(j);
        FormulaFieldDefinition field = (FormulaFieldDefinition)ffoi.getFieldDefinition();
        // A cached entry whose field is gone, is no longer print time, or can now be evaluated on
        // demand means the order must be rebuilt, so the check stops at once.
        if ((field == null) || (!isFormulaFieldTreatedAsPrintTime(field)) || (field.canEvaluateOnDemand())) {
          this.printTimeFormulaFieldOrderChanged = true;
          return;
        }
      }

      allFieldDependencies.clear();

      DependencyFieldSetOptions buildDependents = new DependencyFieldSetOptions();
      buildDependents.printTimeFormulasOnly = true;
      buildDependents.includeSummaryDependencies = true;
      buildDependents.includeSections = false;
      buildDependents.includeFormattingFormulas = true;

      // Area-level dependencies are added only for the first section of each area.
      // orderPrintTimeFormulas places area formulas the same way, so the two stay comparable.
      if ((i == 0) || (section.getArea() != ((Section)sections.get(i - 1)).getArea())) {
        section.getArea().buildDependencyFieldSet(allFieldDependencies, buildDependents);
      }

      section.buildDependencyFieldSet(allFieldDependencies, buildDependents);

      Iterator printTimeItr = allFieldDependencies.iterator();
      while (printTimeItr.hasNext()) {
        FormulaFieldDefinition field = (FormulaFieldDefinition)printTimeItr.next();

        // Dependencies that would not be listed in a section, namely on-demand or non-print-time
        // formulas, are ignored.
        if ((field.canEvaluateOnDemand()) || (!isFormulaFieldTreatedAsPrintTime(field))) {
          continue;
        }

        Iterator ffiItr = sectionFormulasItem.getFormulaOffsets().iterator();
        FormulaFieldOffsetItem ffi = null;

        while (ffiItr.hasNext()) {
          FormulaFieldOffsetItem ffiTemp = (FormulaFieldOffsetItem)ffiItr.next();
          if (field.equals(ffiTemp.getFieldDefinition())) {
            ffi = ffiTemp;
            break;
          }

        }

        // A dependency with no cached entry is accepted only if it is a kind that never gets an
        // offset item. In that case remove is passed null and leaves the list as it was.
        if ((ffi != null) || ((!includePrintTimeFormulaOffsetItem(field)) && (!includeFormatFormulaOffsetItem(field))))
        {
          ffoiList.remove(ffi);
        }
        else
        {
          this.printTimeFormulaFieldOrderChanged = true;
          allFieldDependencies.clear();
          return;
        }
      }

      allFieldDependencies.clear();

      // Entries left over after every dependency was matched are formulas the section no longer
      // needs.
      if (ffoiList.size() > 0) {
        this.printTimeFormulaFieldOrderChanged = true;
        return;
      }
    }
  }

  /**
   * Rebuilds sectionFormulas from scratch. For each area a fresh copy of all print-time offset
   * items is made, and placing a formula removes its item from that copy. A non-format formula is
   * therefore listed only in the first section of the area that depends on it. For example, in an
   * area with sections S1 and S2, a formula used by the area header is listed under S1; when S2
   * also uses it, no item is left to place.
   */
  private void orderPrintTimeFormulas()
  {
    this.sectionFormulas.clear();

    DependencyFieldSetOptions buildDependents = new DependencyFieldSetOptions();
    buildDependents.includeSections = false;
    buildDependents.includeFormattingFormulas = true;

    List sections = this.rptDefInterface.getSections();
    int nSections = sections.size();

    List ffoiList = null;

    for (int i = 0; i < nSections; i++) {
      Section section = (Section)sections.get(i);
      Area area = section.getArea();
      Set allFieldDependencies = new LinkedHashSet();

      // A new pool starts at each area boundary, so each area can list a formula again.
      if ((i == 0) || (area != ((Section)sections.get(i - 1)).getArea())) {
        ffoiList = new ArrayList(this.offsetMgr.getPrintTimeFormulaOffsets());

        area.buildDependencyFieldSet(allFieldDependencies, buildDependents);
      }

      section.buildDependencyFieldSet(allFieldDependencies, buildDependents);

      List ordered = new ArrayList();

      List delayedFormatFormulas = new ArrayList();
      Iterator dependents = allFieldDependencies.iterator();
      while (dependents.hasNext()) {
        FieldDefinition field = (FieldDefinition)dependents.next();
        if (!(field instanceof FormulaFieldDefinition))
          continue;
        FormulaFieldDefinition formulaField = (FormulaFieldDefinition)field;
        if ((!isFormulaFieldTreatedAsPrintTime(formulaField)) || (formulaField.canEvaluateOnDemand()))
        {
          continue;
        }

        // Format formulas are held back and placed after the section's other formulas, so the
        // values they may read are already evaluated.
        if (formulaField.isFormatFormulaField())
          delayedFormatFormulas.add(formulaField);
        else {
          updateFormulaEvaluationOrder(formulaField, ffoiList, ordered);
        }

      }

      Iterator iter = delayedFormatFormulas.iterator();
      while (iter.hasNext()) {
        FormulaFieldDefinition formulaField = (FormulaFieldDefinition)iter.next();

        updateFormulaEvaluationOrder(formulaField, ffoiList, ordered);
      }

      allFieldDependencies.clear();
      delayedFormatFormulas.clear();

      SectionFormulasItem sectionFormulasItem = new SectionFormulasItem(section, ordered);
      this.sectionFormulas.add(sectionFormulasItem);
    }
  }

  /**
   * Grid object format formulas are excluded; every other format formula qualifies.
   */
  private static boolean includeFormatFormulaOffsetItem(FormulaFieldDefinition field) {
    return (field.isFormatFormulaField()) && (!((FormatFormulaFieldDefinition)field).isGridObjectFormatFormula());
  }

  /**
   * Places a formula's item in orderedList after recursively placing its operands with the same
   * evaluation type, which gives a depth-first dependency order. A non-format formula's item is
   * taken out of the pool first, so a second visit finds nothing and returns. This also ends
   * recursion through shared operands. Format formulas get a new item on every call instead.
   */
  private void updateFormulaEvaluationOrder(FormulaFieldDefinition field, Collection formulaOffsets, Collection orderedList)
  {
    FormulaFieldOffsetItem ffoi = null;

    if (field.isFormatFormulaField()) {
      if (!includeFormatFormulaOffsetItem(field))
      {
        return;
      }

      ffoi = new FormulaFieldOffsetItem(field);
    }
    else {
      Iterator iter = formulaOffsets.iterator();
      while (iter.hasNext()) {
        FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)iter.next();

        if (field.equals(item.getFieldDefinition())) {
          iter.remove();
          ffoi = item;

          break;
        }
      }

    }

    // No item means either the formula was already placed from this area's pool or it has no
    // print-time offset item at all.
    if (ffoi == null) {
      return;
    }

    // Operands evaluated at the same time must come before this formula.
    Iterator operands = field.getFormulaInfo().getOperandFields().iterator();
    while (operands.hasNext()) {
      OperandField operand = (OperandField)operands.next();

      if (!(operand instanceof FormulaFieldDefinition))
      {
        continue;
      }

      FormulaFieldDefinition formulaOperand = (FormulaFieldDefinition)operand;

      // Operands evaluated at a different time are computed in another pass, so they do not
      // constrain this order.
      if (getActualFieldEvaluationType(formulaOperand) != getActualFieldEvaluationType(field)) {
        continue;
      }

      updateFormulaEvaluationOrder(formulaOperand, formulaOffsets, orderedList);
    }

    // A print-time formula that can be evaluated on demand is taken out of the pool but not
    // listed. A listed one is marked as not on demand.
    if (isFormulaFieldTreatedAsPrintTime(field)) {
      if (!field.canEvaluateOnDemand()) {
        orderedList.add(ffoi);
        ffoi.setEvaluateOnDemand(false);
      }
    }
    else orderedList.add(ffoi);
  }

  /**
   * Rebuilds fieldOffsetMap and the record counters. On-demand print-time formulas are added first
   * and their count is stored. The other print-time formulas follow, then the special-variable
   * fields the report defines, then one group name field per group. For example, two on-demand
   * formulas and three others give an on-demand count of 2 and a formula count of 5, while the
   * value count also includes each special variable and group name field added.
   */
  private void initializeFieldOffsetMaps()
  {
    this.fieldOffsetMap.clear();
    this.otherPrintTimeFieldOffsets.clear();

    if (this.recordLayout == null)
      this.recordLayout = new RecordLayout();
    else {
      this.recordLayout.resetRanges();
    }

    Iterator freItr = this.offsetMgr.getPrintTimeFormulaOffsets().iterator();
    while (freItr.hasNext()) {
      FormulaFieldOffsetItem fi = (FormulaFieldOffsetItem)freItr.next();

      if (!fi.getEvaluateOnDemand())
        continue;
      addFieldOffsetToMap(fi);
    }

    // Read between the two loops, so it holds the formula count reached after only the on-demand
    // formulas were added.
    int nOnDemandPrintTimeFormulas = this.recordLayout.getNPrintTimeFormulas();

    this.recordLayout.setNOnDemandPrintTimeFormulas(nOnDemandPrintTimeFormulas);

    freItr = this.offsetMgr.getPrintTimeFormulaOffsets().iterator();
    while (freItr.hasNext()) {
      FormulaFieldOffsetItem fi = (FormulaFieldOffsetItem)freItr.next();

      if (fi.getEvaluateOnDemand()) {
        continue;
      }
      addFieldOffsetToMap(fi);
    }

    IFieldManager fieldMgr = this.rptDefInterface.getFieldManager();
    // findSpecialVarFieldDef can give null for a variable the report lacks; addPrintTimeFieldToMap
    // ignores null.
    FieldDefinition field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.recordNumber);
    addPrintTimeFieldToMap(field);

    field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.pageNumber);
    addPrintTimeFieldToMap(field);

    field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.groupNumber);
    addPrintTimeFieldToMap(field);

    field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.totalPageCount);
    addPrintTimeFieldToMap(field);

    field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.pageNofM);
    addPrintTimeFieldToMap(field);

    field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.contentLocale);
    addPrintTimeFieldToMap(field);

    field = fieldMgr.findSpecialVarFieldDef(SpecialVarFieldType.currentPageOrientation);
    addPrintTimeFieldToMap(field);

    // The loop runs one extra time and skips index 0, so each pass i covers group region i - 1.
    // With three groups, i runs from 0 to 3 and regions 0, 1 and 2 are added.
    int nAreaPairs = this.rptDefInterface.getNGroupAreaPairs() + 1;
    for (int i = 0; i < nAreaPairs; i++) {
      int nGroupName = 0;

      if (i != 0)
      {
        GroupNameFieldDefinition gnf = this.rptDefInterface.getGroupRegion(i - 1).getGroupOptions().getGroupNameField();

        nGroupName++;

        addPrintTimeFieldToMap(gnf);
      }
    }

    this.offsetMgr.referenceFieldDefinitionsFromFieldManager(getFieldManager());
  }

  /**
   * An item without a field definition is skipped rather than added, after an assertion.
   */
  private void addFieldOffsetToMap(FieldItem fieldItem)
  {
    assert fieldItem != null;
    if (fieldItem.getFieldDefinition() == null) {
      assert false : "The field offset item's field definition is null.";
      return;
    }

    addingFieldOffsetToMap(fieldItem);
  }

  /**
   * Makes a new offset item through the offset manager and records it in
   * otherPrintTimeFieldOffsets as well as in the map.
   */
  private void addPrintTimeFieldToMap(FieldDefinition field)
  {
    if (field == null) {
      return;
    }

    FieldItem fi = this.offsetMgr.createFieldOffsetItem(field);
    this.otherPrintTimeFieldOffsets.add(fi);

    addingFieldOffsetToMap(fi);
  }

  /**
   * Registers one print-time value. It adds one to the value count, adds the field's byte length
   * to the record length, and counts formulas separately. A field already in the map throws
   * CrystalIllegalArgumentException. For example, a 1000-byte string field adds 512 to the record
   * length, while an 8-byte number adds 8.
   */
  private void addingFieldOffsetToMap(FieldItem fieldItem)
  {
    assert this.recordLayout != null;
    assert fieldItem != null;

    FieldDefinition field = fieldItem.getFieldDefinition();

    assert field != null;

    if (this.fieldOffsetMap.containsKey(field)) {
      throw new CrystalIllegalArgumentException("JRC00005088");
    }

    assert getActualFieldEvaluationType(field) == EvaluationType.printTime;

    int nPrintTimeDataValues = this.recordLayout.getNPrintTimeDataValues();

    this.recordLayout.setNPrintTimeDataValues(nPrintTimeDataValues + 1);

    this.fieldOffsetMap.put(field, fieldItem);

    int printTimeRecordLength = this.recordLayout.getPrintTimeRecordLength();

    field = fieldItem.getFieldDefinition();

    assert field != null;

    // String and member values are capped at 512 bytes in the print time record.
    int fldLen = field.getNBytesInField();
    if (((field.getBaseValueType() == ValueType.string) || (field.getBaseValueType() == ValueType.member)) && (fldLen > 512))
    {
      fldLen = 512;
    }
    this.recordLayout.setPrintTimeRecordLength(printTimeRecordLength + fldLen);

    if ((field instanceof FormulaFieldDefinition)) {
      int nFormulas = this.recordLayout.getNPrintTimeFormulas();
      this.recordLayout.setNPrintTimeFormulas(nFormulas + 1);
    }
  }

  private void checkForRowRestrictionChanges()
  {
  }

  /**
   * When the group selection formula changed, the snapshot is replaced with an item made from the
   * current formula, so the next check compares against it.
   */
  private void checkForGroupSelectionChanges()
  {
    this.groupSelectionChanged = checkForSelectionFormulaChanges(this.rptDefInterface.getGroupSelectionFormula(), this.groupSelectionFormulaItem);

    if (this.groupSelectionChanged)
      this.groupSelectionFormulaItem = new FormulaFieldOffsetItem(this.rptDefInterface.getGroupSelectionFormula());
  }

  /**
   * Decides whether a selection-style formula differs from its stored item. If the formula is now
   * absent, a stored item means a change. With no stored item, only non-empty text counts as a
   * change, so an empty formula on a first run reports nothing. Otherwise a different definition
   * object or a different code digest is a change. Failing those, a changed operand in
   * changedFields, or dependence on string comparison while that comparison changed, reports a
   * change.
   */
  private boolean checkForSelectionFormulaChanges(FormulaFieldDefinition field, FormulaFieldOffsetItem offsetItem)
  {
    boolean hasChanges = false;

    if (field == null) {
      if (offsetItem != null) {
        hasChanges = true;
        offsetItem = null;
      }
    }
    else {
      if (!hasChanges)
      {
        if (offsetItem == null)
        {
          hasChanges = field.getText().length() != 0;
        }
        else if ((field != offsetItem.getFieldDefinition()) || 
          (HasFormulaCodeChanged(field, offsetItem))) {
          hasChanges = true;
        }

      }

      if (!hasChanges)
      {
        hasChanges = ContextStateChangeDetector.CheckForChangeInOperandFormulas(field, this.changedFields);
      }

      if ((!hasChanges) && (field.isDependentOnStringComparison()) && (this.stringComparisonChanged)) {
        hasChanges = true;
      }
    }

    return hasChanges;
  }

  /**
   * Builds a new info map from every cross-tab in the sections, including the internal cross-tab
   * of a flash object that uses one, and compares it with the previous map. A new cross-tab counts
   * as a grouping change only when it can be calculated in the first pass. An existing one counts
   * when its info reports a change or its first-pass ability flipped. A cross-tab that disappeared
   * is listed, and counts as a grouping change if it could be calculated in the first pass.
   */
  private void checkForCrossTabChanges()
  {
    Map newCrossTabInfo = new LinkedHashMap();
    Iterator rfoItr = this.rptDefInterface.getSections().iterator();
    while (rfoItr.hasNext()) {
      Section section = (Section)rfoItr.next();

      Iterator roItr = section.getReportObjects().iterator();
      while (roItr.hasNext()) {
        CrossTabObject cto = null;
        ReportObject ro = (ReportObject)roItr.next();

        if ((ro instanceof CrossTabObject)) {
          cto = (CrossTabObject)ro;
        }
        else if ((ro instanceof FlashObject)) {
          FlashObject flashObject = (FlashObject)ro;

          if (!flashObject.isUsingInternalCrossTab()) {
            continue;
          }
          cto = flashObject.getCrossTabForDataBindings();
        }

        if (cto == null) {
          continue;
        }

        CrossTabInfoItem ctii = CrossTabInfoItem.MakeCrossTabInfoItem(cto);
        newCrossTabInfo.put(cto, ctii);

        // The new item is made before the old one is looked up, so the comparison below runs
        // against the previous check's item.
        boolean canCalcInFirstPass = cto.canCalculateInFirstPass();

        ctii = (CrossTabInfoItem)this.crossTabInfo.get(cto);
        if (ctii == null) {
          if (canCalcInFirstPass)
            this.crossTabGroupingChanged = true;
        }
        else
        {
          if (ctii.isChanged(cto, this.changedFields)) {
            this.crossTabGroupingChanged = true;
            this.changedCrossTabObjects.add(cto);
          }

          boolean oldCanCalcInFirstPass = ctii.canCalculateInFirstPass();
          if (oldCanCalcInFirstPass != canCalcInFirstPass)
            this.crossTabGroupingChanged = true;
        }
      }
    }
    rfoItr = this.crossTabInfo.values().iterator();
    while (rfoItr.hasNext()) {
      CrossTabInfoItem item = (CrossTabInfoItem)rfoItr.next();
      CrossTabObject cto = item.getCrossTabObject();

      CrossTabInfoItem ctii = (CrossTabInfoItem)newCrossTabInfo.get(cto);
      if (ctii == null) {
        this.changedCrossTabObjects.add(cto);
        if (item.canCalculateInFirstPass())
          this.crossTabGroupingChanged = true;
      }
      // Every old item is disposed, including items for cross-tabs still present, because the new
      // map holds newly made items for those.
      item.dispose();
    }

    this.crossTabInfo = newCrossTabInfo;
  }

  /**
   * Same pattern as the cross-tab check, applied to analysis objects. An existing object is marked
   * changed when its instance or grid changed, or when it depends on string comparison and that
   * comparison changed. The first-pass flag is raised for changed detail-grid objects that can be
   * calculated in the first pass, or else when the value grid info can.
   */
  void checkForAnalysisObjectChanges()
  {
    Map newAnalysisObjectInfo = new LinkedHashMap();

    Iterator rfoItr = this.rptDefInterface.getSections().iterator();
    while (rfoItr.hasNext()) {
      Section section = (Section)rfoItr.next();

      Iterator roItr = section.getReportObjects().iterator();
      while (roItr.hasNext()) {
        ReportObject ro = (ReportObject)roItr.next();

        if (!(ro instanceof AnalysisObject))
          continue;
        AnalysisObject ao = (AnalysisObject)ro;

        AnalysisObjectInfoItem aoii = AnalysisObjectInfoItem.NewObject(ao);
        newAnalysisObjectInfo.put(ao, aoii);

        aoii = (AnalysisObjectInfoItem)this.analysisObjectInfo.get(ao);
        if (aoii == null) {
          if ((ao.getGridType() == ValueGridType.detail) && (ao.canCalculateInFirstPass()))
            this.firstPassAnalysisObjectChanged = true;
        }
        else
        {
          boolean changed = aoii.isInstanceChanged(ao, this.changedFields);

          boolean changedInGrid = aoii.isGridChanged(ao, this.changedFields);
          // A chart whose grid looks unchanged still counts as changed when its data cross-tab is
          // missing from, or changed in, the crossTabInfo and changedCrossTabObjects left by
          // checkForCrossTabChanges. That check runs earlier in checkForStateChanges.
          if ((!changedInGrid) && (ao instanceof VisualizationObject) && (((VisualizationObject)ao).getVisualizationDefinition().isCVOMChart()))
          {
            ValueGridDefinition gridDef = ao.getGridDefinition();
            if ((gridDef instanceof CrossTabValueGridDefinition)) {
              CrossTabObject cto = ((CrossTabValueGridDefinition)gridDef).getCrossTab();

              CrossTabInfoItem ctii = (CrossTabInfoItem)this.crossTabInfo.get(cto);
              if ((ctii == null) || (ctii.isChanged(cto, this.changedFields)) || (this.changedCrossTabObjects.contains(cto)))
              {
                changedInGrid = true;
              }
            }
          }

          changed = (changed) || (changedInGrid) || ((this.stringComparisonChanged) && (aoii.getDependsOnStringCompare()));
          if (changed) {
            this.changedAnalysisObjectInstances.add(aoii.getAnalysisObject());

            if ((ao.getGridType() == ValueGridType.detail) && (ao.canCalculateInFirstPass()))
            {
              this.firstPassAnalysisObjectChanged = true;
            } else if (aoii.getValueGridInfoItem().canCalculateInFirstPass())
            {
              this.firstPassAnalysisObjectChanged = true;
            }
          }
        }
      }
    }
    // Objects present last time but not found now are listed as changed. Removing one that was a
    // detail grid able to be calculated in the first pass also raises the first-pass flag.
    rfoItr = this.analysisObjectInfo.values().iterator();
    while (rfoItr.hasNext()) {
      AnalysisObjectInfoItem item = (AnalysisObjectInfoItem)rfoItr.next();
      AnalysisObject ao = item.getAnalysisObject();

      AnalysisObjectInfoItem aoii = (AnalysisObjectInfoItem)newAnalysisObjectInfo.get(ao);
      if (aoii == null) {
        this.changedAnalysisObjectInstances.add(ao);

        AnalysisValueGridInfoItem valueGridInfoItem = item.getValueGridInfoItem();

        if ((valueGridInfoItem.getGridType() == ValueGridType.detail) && (valueGridInfoItem.canCalculateInFirstPass()))
        {
          this.firstPassAnalysisObjectChanged = true;
        }
      }
    }
    this.analysisObjectInfo = newAnalysisObjectInfo;
  }

  /**
   * Acts only when PlatformInfo reports a different platform. The groups count as changed when the
   * context reports summary, grouping, group sort, top N or group name formula changes, or when
   * this check already flagged cross-tab or first-pass analysis changes. If the groups changed and
   * string comparison also changed, every analysis object whose info depends on string comparison
   * is listed as an image change. The map lookup relies on checkForAnalysisObjectChanges having
   * just added an entry for each analysis object.
   */
  private void checkForPlatformChanges(ContextStateChange contextStateChange)
  {
    boolean platformChanged = !this.platformInfo.isSamePlatform();
    if (platformChanged) {
      boolean areGroupsChanged = contextStateChange.areSummaryFieldsChanged();
      if (areGroupsChanged)
        areGroupsChanged = true;
      else {
        areGroupsChanged = (contextStateChange.isGroupingChanged()) || (contextStateChange.isGroupSortingChanged()) || (contextStateChange.isTopNChanged()) || (contextStateChange.isGroupNameFormulaChanged());
      }

      if (!areGroupsChanged) {
        areGroupsChanged = (this.crossTabGroupingChanged) || (this.firstPassAnalysisObjectChanged);
      }

      if ((areGroupsChanged) && (this.stringComparisonChanged)) {
        Iterator rfoItr = this.rptDefInterface.getSections().iterator();
        while (rfoItr.hasNext()) {
          Section section = (Section)rfoItr.next();

          Iterator roItr = section.getReportObjects().iterator();
          while (roItr.hasNext()) {
            ReportObject ro = (ReportObject)roItr.next();

            if (!(ro instanceof AnalysisObject))
              continue;
            AnalysisObject ao = (AnalysisObject)ro;

            AnalysisObjectInfoItem aoii = (AnalysisObjectInfoItem)this.analysisObjectInfo.get(ao);
            boolean doesDependOnStringCompare = aoii.getDependsOnStringCompare();

            if (doesDependOnStringCompare)
              this.changedAnalysisObjectImages.add(ao);
          }
        }
      }
    }
  }

  /**
   * Two passes are needed when the report has group sort fields, when any group region is grouped
   * hierarchically, or when sameFormulaVariableInBothPasses reports a variable shared across
   * passes. The checks are made in that order and the first match returns.
   */
  private boolean determineIfTwoPassesNeeded()
  {
    if (this.rptDefInterface.getNGroupSortFields() > 0) {
      return true;
    }

    Iterator areaPairsItr = this.rptDefInterface.getAreaPairs().iterator();
    while (areaPairsItr.hasNext()) {
      AreaPair areaPair = (AreaPair)areaPairsItr.next();

      if ((areaPair instanceof IGroupRegion)) {
        IGroupRegion gor = (IGroupRegion)areaPair;
        IGroupOptions go = gor.getGroupOptions();

        if (go.isGroupedHierarchically()) {
          return true;
        }
      }
    }
    if (sameFormulaVariableInBothPasses()) {
      return true;
    }
    return false;
  }

  /**
   * Returns the lowest group level that must be known ahead, starting from Integer.MAX_VALUE,
   * meaning no limit. An inline subreport forces 0 unless placeholders are used. Summaries needing
   * two passes in a header or footer lower the level to their group level and to the area pair's
   * group level. Summaries in the group selection formula lower it to their group level, and
   * percentage summaries to their second group level. For example, a two-pass level-1 summary in a
   * level-2 group header gives 1.
   */
  private int determineLookAheadLevel(boolean useFrontEndPlaceholders)
    throws CrystalException
  {
    int levelIfPreview = 2147483647;

    boolean hasInlineSubreport = false;
    Iterator subreportItr = ReportHelper.getSubreportObjects(this.rptDefInterface).iterator();
    while (subreportItr.hasNext()) {
      SubreportObject subreportObject = (SubreportObject)subreportItr.next();

      boolean defer = subreportObject.isOnDemandSubreport();
      if (!defer) {
        hasInlineSubreport = true;
        break;
      }
    }
    // With front-end placeholders, inline subreports do not constrain the level.
    if ((hasInlineSubreport) && (!useFrontEndPlaceholders)) {
      levelIfPreview = 0;
    }
    // Filled only when placeholders are used. It holds the report-wide summaries known not to be
    // placeholders.
    Set venderKnownPlaceholder = new HashSet();
    if (useFrontEndPlaceholders) {
      this.rptDefInterface.getNonPlaceholderSummaries(venderKnownPlaceholder);
    }

    Set fieldDependencies = new LinkedHashSet();

    DependencyFieldSetOptions buildDependents = new DependencyFieldSetOptions();
    buildDependents.includeFormattingFormulas = true;
    buildDependents.includeGroupNameFormula = false;
    buildDependents.includeSections = true;
    buildDependents.includeSummaryDependencies = false;
    buildDependents.printTimeFormulasOnly = false;

    Iterator areaPairsItr = this.rptDefInterface.getAreaPairs().iterator();
    // Scanning stops once the level reaches 0.
    while ((areaPairsItr.hasNext()) && (levelIfPreview > 0)) {
      AreaPair areaPair = (AreaPair)areaPairsItr.next();

      boolean headerDone = false;
      boolean footerDone = false;

      // Each pair's header is handled on the first pass of this loop and its footer on the second;
      // a missing area is skipped.
      while (((!headerDone) || (!footerDone)) && (levelIfPreview > 0)) {
        boolean done = false;
        Area area = null;
        if (!headerDone) {
          area = areaPair.getHeader();
          headerDone = true;
        }
        else {
          area = areaPair.getFooter();
          footerDone = true;
        }

        if (area != null) {
          fieldDependencies.clear();
          area.buildDependencyFieldSet(fieldDependencies, buildDependents);

          // The area's own non-placeholder summaries are fetched lazily, at most once per area,
          // and only when a header summary needs the test.
          Set areaSummaries = new HashSet();
          boolean loadedAreaSummaries = false;

          Iterator dependentsItr = fieldDependencies.iterator();
          while (dependentsItr.hasNext()) {
            FieldDefinition field = (FieldDefinition)dependentsItr.next();

            if (!(field instanceof SummaryFieldDefinition))
              continue;
            SummaryFieldDefinition sfd = (SummaryFieldDefinition)field;

            if (!sfd.needsTwoPasses(area))
              continue;
            // With placeholders, cross-tab summaries never limit the level. In header areas, a
            // non-string summary limits it only if it is known to be a non-placeholder, either
            // report-wide or for that area.
            if (useFrontEndPlaceholders) {
              if (sfd.getSummaryKind() == SummaryFieldDefinition.SummaryKind.crossTab) {
                continue;
              }
              if ((area.isHeader()) && (field.getBaseValueType() != ValueType.string))
              {
                if (!loadedAreaSummaries) {
                  this.rptDefInterface.getNonPlaceholderSummariesForArea(area, areaSummaries);

                  loadedAreaSummaries = true;
                }

                if ((!venderKnownPlaceholder.contains(sfd)) && (!areaSummaries.contains(sfd)))
                {
                  continue;
                }
              }
            }
            // Detail value grid and cross-tab summaries skip their own group level, but the area
            // pair's group level below still applies to them.
            if ((sfd.getSummaryKind() != SummaryFieldDefinition.SummaryKind.detailValueGrid) && (sfd.getSummaryKind() != SummaryFieldDefinition.SummaryKind.crossTab))
            {
              int summaryGroupLevel = sfd.getGroupLevel();
              // A negative summary group level stops the computation with level 0.
              if (summaryGroupLevel < 0) {
                assert false : "The summary field group level is < 0.";
                return 0;
              }
              if (summaryGroupLevel < levelIfPreview) {
                levelIfPreview = summaryGroupLevel;
              }
            }

            int areaPairGroupLevel = area.getAreaPair().getGroupLevel();
            if ((areaPairGroupLevel >= 0) && (areaPairGroupLevel < levelIfPreview)) {
              levelIfPreview = areaPairGroupLevel;
            }
          }
        }
      }
    }

    // Every summary the group selection formula depends on counts here, with no two-pass test.
    if ((this.groupSelectionFormulaItem != null) && (this.groupSelectionFormulaItem.getText() != null)) {
      fieldDependencies.clear();
      FieldDefinition groupSelectionFormulaField = this.groupSelectionFormulaItem.getFieldDefinition();
      if (groupSelectionFormulaField != null) {
        groupSelectionFormulaField.buildDependencyFieldSet(fieldDependencies, buildDependents);

        Iterator dependentsItr = fieldDependencies.iterator();
        while (dependentsItr.hasNext()) {
          FieldDefinition field = (FieldDefinition)dependentsItr.next();

          if (!(field instanceof SummaryFieldDefinition)) {
            continue;
          }
          int summaryGroupLevel = ((SummaryFieldDefinition)field).getGroupLevel();
          if (summaryGroupLevel < 0) {
            assert false : "The summary field group level is < 0.";
            return 0;
          }
          if (summaryGroupLevel < levelIfPreview) {
            levelIfPreview = summaryGroupLevel;
          }

        }

      }

    }

    // When the level is already 0, the percentage scan is skipped because it cannot lower it
    // further.
    if (levelIfPreview != 0) {
      IFieldManager fm = this.rptDefInterface.getFieldManager();

      int nSummaries = fm.getNSummaryFields();
      for (int i = 0; i < nSummaries; i++) {
        SummaryFieldDefinition sfd = fm.getNthSummaryField(i);
        if (!sfd.isPercentageSummary())
          continue;
        levelIfPreview = Math.min(levelIfPreview, sfd.getSecondGroupLevelForPercentage());

        if (levelIfPreview == 0)
          break;
      }
    }
    return levelIfPreview;
  }

  boolean sameFormulaVariableInBothPasses()
  {
    if (sharesVariablesWithPrintTime(this.rptDefInterface.getRecordSelectionFormula(), EvaluationType.recurring))
    {
      return true;
    }

    return variablesUsedInMoreThanOnePass(PassType.UsedBeforeAndInFirstPass);
  }

  private boolean variablesUsedInMoreThanOnePass(PassType passType)
  {
    IFieldManager fm = this.rptDefInterface.getFieldManager();

    int nFormulas = fm.getNFormulaFields(true, false);
    for (int i = 0; i < nFormulas; i++) {
      FormulaFieldDefinition field = fm.getNthFormulaField(i, true, false);

      EvaluationType evalType = getActualFieldEvaluationType(field);

      boolean sameVariableInMultiplePasses = false;
      if (this.rptDefInterface.fieldIsInUse(field))
        switch (passType.value())
        {
        case 1:
          sameVariableInMultiplePasses = (sharesVariablesWithConstant(field, evalType)) || (sharesVariablesWithPrintTime(field, evalType));

          break;
        case 2:
          sameVariableInMultiplePasses = (sharesVariablesWithConstant(field, evalType)) || (sharesVariablesWithRecurring(field, evalType));

          break;
        case 3:
          sameVariableInMultiplePasses = sharesVariablesWithPrintTime(field, evalType);

          break;
        case 0:
          sameVariableInMultiplePasses = (sharesVariablesWithPrintTime(field, evalType)) || (sharesVariablesWithRecurring(field, evalType));

          break;
        case 4:
          sameVariableInMultiplePasses = sharesVariablesWithRecurring(field, evalType);

          break;
        case 5:
          sameVariableInMultiplePasses = sharesVariablesWithConstant(field, evalType);
        }
      if (sameVariableInMultiplePasses)
      {
        return true;
      }
    }
    return false;
  }

  private boolean sharesVariablesWithPrintTime(FormulaFieldDefinition field, EvaluationType evalType)
  {
    if (evalType == EvaluationType.printTime)
    {
      return false;
    }
    return false;
  }

  private boolean sharesVariablesWithRecurring(FormulaFieldDefinition field, EvaluationType evalType)
  {
    if (evalType == EvaluationType.recurring)
    {
      return false;
    }
    return false;
  }

  private boolean sharesVariablesWithConstant(FormulaFieldDefinition field, EvaluationType evalType)
  {
    if (evalType == EvaluationType.constant)
    {
      return false;
    }
    return false;
  }

  /**
   * Rebuilds running-total offsets when anything differs. A difference is a different count of
   * in-use running totals than stored offsets, an in-use running total without an offset item, an
   * item reporting a change, or dependence on string comparison while that comparison changed. For
   * example, three in-use running totals against two stored offsets forces a rebuild without
   * checking items. On a rebuild, offsets are recreated for in-use running totals only and the
   * info list is rebuilt.
   */
  private void checkForRunningTotalFieldChanges()
  {
    IFieldManager fm = this.rptDefInterface.getFieldManager();

    boolean changedRunningTotals = false;

    int trueRTTotal = 0;

    List rtList = fm.getRunningTotals();
    Iterator rtIterator = rtList.iterator();
    while (rtIterator.hasNext()) {
      RunningTotalFieldDefinition rtFieldDef = (RunningTotalFieldDefinition)rtIterator.next();

      if (this.rptDefInterface.fieldIsInUse(rtFieldDef)) {
        trueRTTotal++;
      }
    }

    // Items are compared only when the counts match; an item's own isChanged test covers
    // definition changes and changed operand keys.
    if (this.offsetMgr.getRunningTotalFieldOffsets().size() == trueRTTotal) {
      rtIterator = rtList.iterator();
      while (rtIterator.hasNext()) {
        FieldItem curItem = null;

        RunningTotalFieldDefinition rtFieldDef = (RunningTotalFieldDefinition)rtIterator.next();

        curItem = this.offsetMgr.getRunningTotalFieldOffsetItem(rtFieldDef);
        if (curItem == null) {
          if (this.rptDefInterface.fieldIsInUse(rtFieldDef)) {
            changedRunningTotals = true;

            break;
          }
        }
        else {
          RunningTotalFieldOffsetItem curRTFieldOffsetItem = (RunningTotalFieldOffsetItem)curItem;

          boolean changed = curRTFieldOffsetItem.isChanged(rtFieldDef, this.changedFields);
          if (changed) {
            changedRunningTotals = true;

            break;
          }
        }
      }
    }
    else {
      changedRunningTotals = true;
    }

    if (!changedRunningTotals) {
      // Called for its effect on runningTotalsDependOnStringComparison; the flag, not the return
      // value, is tested next.
      doRunningTotalsDependOnStringCompare();

      if ((this.runningTotalsDependOnStringComparison) && (this.stringComparisonChanged))
      {
        changedRunningTotals = true;
      }
    }

    if (changedRunningTotals) {
      // The info list is cleared before buildRunningTotalInfoList appends to it, so entries are
      // not duplicated.
      this.runningTotalInfoList.clear();

      this.offsetMgr.clearRunningTotalFieldOffsets();

      rtIterator = rtList.iterator();
      while (rtIterator.hasNext()) {
        RunningTotalFieldDefinition rtFieldDef = (RunningTotalFieldDefinition)rtIterator.next();

        if (this.rptDefInterface.fieldIsInUse(rtFieldDef))
          this.offsetMgr.addRunningTotalOffset(rtFieldDef);
      }
    }
    if ((changedRunningTotals) || (this.runningTotalInfoList == null)) {
      buildRunningTotalInfoList();
    }

    this.runningTotalFieldsChanged = changedRunningTotals;
  }

  private boolean doRunningTotalsDependOnStringCompare()
  {
    IFieldManager fmgr = this.rptDefInterface.getFieldManager();

    List runningTotals = fmgr.getRunningTotals();
    Iterator rtItr = runningTotals.iterator();
    while (rtItr.hasNext()) {
      RunningTotalFieldDefinition rtField = (RunningTotalFieldDefinition)rtItr.next();

      if ((this.rptDefInterface.fieldIsInUse(rtField)) && 
        (rtField.isDependentOnStringComparison())) {
        this.runningTotalsDependOnStringComparison = true;

        return true;
      }
    }

    return false;
  }

  /**
   * Appends one SummaryInfo per in-use running-total offset, in offset-manager order, built with
   * the report's string comparator.
   */
  private void buildRunningTotalInfoList()
  {
    Comparator comparator = this.rptDefInterface.fetchStringComparison();

    Iterator enumRunningTotal = this.offsetMgr.getRunningTotalFieldOffsets().iterator();
    while (enumRunningTotal.hasNext()) {
      RunningTotalFieldOffsetItem rtoff = (RunningTotalFieldOffsetItem)enumRunningTotal.next();
      RunningTotalFieldDefinition rtDef = (RunningTotalFieldDefinition)rtoff.getFieldDefinition();

      if (this.rptDefInterface.fieldIsInUse(rtDef)) {
        SummaryInfo si = SummaryInfo.NewSummaryInfo(rtDef, comparator, -1, true);

        this.runningTotalInfoList.add(si);
      }
    }
  }

  /**
   * Reclassifies on every call, which can also add formulas to formulasTreatedAsPrintTime. It
   * returns a new set with the recurring-only formulas first and the constant formulas after.
   */
  public Set<FormulaFieldDefinition> getRecurringAndConstantFormulas()
    throws DependencyCycleException
  {
    buildRecurringAndConstantFormulaLists();

    Set recurringAndConstantFormulas = new LinkedHashSet();
    recurringAndConstantFormulas.addAll(this.recurringOnlyFormulas);
    recurringAndConstantFormulas.addAll(this.constantOnlyFormulas);

    return recurringAndConstantFormulas;
  }

  /**
   * Collects the dependencies of everything evaluated before printing: group areas, record sort
   * fields, in-use summaries, cross-tabs, visualizations, maps, flash objects, the three selection
   * formulas, bursting fields and alerts. Constant formulas, and recurring formulas that need
   * record-time evaluation, are added as roots. Each recurring or constant formula found is then
   * classified as constant, recurring-only or promoted to print time. Finally, recurring operands
   * of print-time formulas that use previous or next values are kept recurring-only.
   */
  private void buildRecurringAndConstantFormulaLists()
    throws DependencyCycleException
  {
    this.recurringOnlyFormulas.clear();
    this.constantOnlyFormulas.clear();

    Set allFieldDependencies = new LinkedHashSet();

    DependencyFieldSetOptions buildDependents = new DependencyFieldSetOptions();
    buildDependents.printTimeFormulasOnly = false;
    buildDependents.includeSummaryDependencies = true;
    buildDependents.includeFormattingFormulas = false;
    buildDependents.includeSections = false;
    buildDependents.includeGroupNameFormula = true;
    buildDependents.includeAllGroupOrderFormulas = false;

    IFieldManager fieldMgr = this.rptDefInterface.getFieldManager();

    List groupAreaPairs = ReportHelper.getGroupAreaPairs(this.rptDefInterface);
    int nGroupAreaPairs = groupAreaPairs.size();
    for (int i = 0; i < nGroupAreaPairs; i++) {
      AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)groupAreaPairs.get(i);

      gap.buildDependencyFieldSet(allFieldDependencies, buildDependents);
    }

    List recordSortFields = this.rptDefInterface.getRecordSortFields();
    Iterator iter = recordSortFields.iterator();
    while (iter.hasNext()) {
      SortField sortField = (SortField)iter.next();

      sortField.getField().buildDependencyFieldSet(allFieldDependencies, buildDependents);
    }

    int nSummaryFields = fieldMgr.getNSummaryFields();
    for (int i = 0; i < nSummaryFields; i++) {
      SummaryFieldDefinition summary = fieldMgr.getNthSummaryField(i);

      if (this.rptDefInterface.fieldIsInUse(summary))
      {
        summary.buildDependencyFieldSet(allFieldDependencies, buildDependents);
      }
    }

    iter = this.rptDefInterface.getSections().iterator();
    while (iter.hasNext()) {
      Section section = (Section)iter.next();
      Iterator reportObjects = section.getReportObjects().iterator();
      while (reportObjects.hasNext()) {
        ReportObject obj = (ReportObject)reportObjects.next();

        if (((obj instanceof CrossTabObject)) || ((obj instanceof VisualizationObject)) || ((obj instanceof MapObject)) || ((obj instanceof FlashObject)))
        {
          obj.buildDependencyFieldSet(allFieldDependencies, buildDependents);
        }
      }
    }

    this.rptDefInterface.getRecordSelectionFormula().buildDependencyFieldSet(allFieldDependencies, buildDependents);

    this.rptDefInterface.getViewTimeRecordSelectionFormula().buildDependencyFieldSet(allFieldDependencies, buildDependents);

    this.rptDefInterface.getSavedDataSelectionFormula().buildDependencyFieldSet(allFieldDependencies, buildDependents);

    List burstingIndexFields = this.rptDefInterface.getBurstingIndexFieldList();
    iter = burstingIndexFields.iterator();
    while (iter.hasNext()) {
      BurstingField burstingField = (BurstingField)iter.next();

      burstingField.buildDependencyFieldSet(allFieldDependencies, buildDependents);
    }

    List alerts = this.rptDefInterface.getReportAlerts();
    iter = alerts.iterator();
    while (iter.hasNext()) {
      ReportAlert alert = (ReportAlert)iter.next();

      alert.buildDependencyFieldSet(allFieldDependencies, buildDependents);
    }

    int nFormulas = fieldMgr.getNFormulaFields(false, false);
    for (int i = 0; i < nFormulas; i++) {
      boolean recurringVar = false;
      FormulaFieldDefinition field = fieldMgr.getNthFormulaField(i, false, false);

      if (!this.rptDefInterface.fieldIsInUse(field))
      {
        continue;
      }

      if (field.isConstantField()) {
        FieldDefinition.BuildDependencyFieldSet(field, allFieldDependencies, buildDependents);
      }
      else if (field.isRecurringField()) {
        // A recurring formula is a root when it is not a report, group name or group order
        // formula, when it declares variables, or when it uses impure functions. For example, a
        // report formula with no variables and only pure functions is not a root.
        if ((field.getFormulaType() != FormulaType.reportFormula) && (field.getFormulaType() != FormulaType.groupNameFormula) && (field.getFormulaType() != FormulaType.groupOrderFormula))
        {
          recurringVar = true;
        }

        if ((!recurringVar) && (!field.getFormulaInfo().getVariables().isEmpty()))
        {
          recurringVar = true;
        }

        if ((!recurringVar) && (field.isDependentOnImpureFunctions())) {
          recurringVar = true;
        }

        if (!recurringVar)
          continue;
        FieldDefinition.BuildDependencyFieldSet(field, allFieldDependencies, buildDependents);
      }
    }

    Set additionalFields = new HashSet();
    iter = allFieldDependencies.iterator();
    while (iter.hasNext()) {
      FieldDefinition field = (FieldDefinition)iter.next();

      if (!(field instanceof FormulaFieldDefinition)) {
        continue;
      }

      if ((!field.isRecurringField()) && (!field.isConstantField())) {
        continue;
      }

      FormulaFieldDefinition formulaField = (FormulaFieldDefinition)field;

      if (formulaField.isConstantField()) {
        this.constantOnlyFormulas.add(formulaField);

        formulaField.buildDependencyFieldSet(additionalFields, buildDependents);
      }
      else if (formulaField.isGroupNameFormula()) {
        if (formulaField.isDependentOnGlobalVariables())
          this.recurringOnlyFormulas.add(formulaField);
      }
      else if (formulaField.isRunningTotalConditionFormula())
      {
        // Running-total condition formulas that share state through shared or global variables
        // must stay recurring; the others are promoted to print time.
        if ((formulaField.isDependentOnSharedVariables()) || (formulaField.isDependentOnGlobalVariables()))
        {
          this.recurringOnlyFormulas.add(formulaField);

          formulaField.buildDependencyFieldSet(additionalFields, buildDependents);
        }
        else
        {
          this.formulasTreatedAsPrintTime.add(formulaField);
        }

      }
      else
      {
        // Any other recurring formula is promoted to print time if one of its database operands is
        // server-aggregatable; otherwise it stays recurring. For example, a formula reading a
        // server-aggregatable column is promoted.
        boolean containsServerAggregatable = false;

        Iterator operandFields = formulaField.getFormulaInfo().getOperandFields().iterator();
        while (operandFields.hasNext()) {
          OperandField operand = (OperandField)operandFields.next();

          if ((!(operand instanceof IDatabaseField)) || 
            (!((IDatabaseField)operand).isServerAggregatable()))
            continue;
          containsServerAggregatable = true;

          break;
        }

        if (containsServerAggregatable)
          this.formulasTreatedAsPrintTime.add(formulaField);
        else {
          this.recurringOnlyFormulas.add(formulaField);
        }

        formulaField.buildDependencyFieldSet(additionalFields, buildDependents);
      }
    }

    // Formulas reached through the classified formulas' dependencies are filed by their own
    // evaluation type, without the promotion tests above.
    iter = additionalFields.iterator();
    while (iter.hasNext()) {
      FieldDefinition field = (FieldDefinition)iter.next();

      if (!(field instanceof FormulaFieldDefinition)) {
        continue;
      }

      if (field.isConstantField()) {
        this.constantOnlyFormulas.add((FormulaFieldDefinition)field);
      }
      else if (field.isRecurringField()) {
        this.recurringOnlyFormulas.add((FormulaFieldDefinition)field);
      }

    }

    nFormulas = fieldMgr.getNFormulaFields(false, false);
    FormulaFieldDefinition field;
    for (int i = 0; i < nFormulas; i++) {
      field = fieldMgr.getNthFormulaField(i, false, false);

      // Only print-time formulas that depend on previous or next values are considered; their
      // recurring formula operands are forced to recurring-only.
      if ((!field.isPrintTimeField()) || (!field.isDependentOnPreviousNext())) {
        continue;
      }

      Set printTimeDependents = field.getFormulaInfo().getOperandFields();
      Iterator listOfDependents = printTimeDependents.iterator();
      while (listOfDependents.hasNext()) {
        FieldDefinition dependentField = (FieldDefinition)listOfDependents.next();

        if ((!(dependentField instanceof FormulaFieldDefinition)) || 
          (dependentField.getEvaluationType() != EvaluationType.recurring))
        {
          continue;
        }
        FormulaFieldDefinition ff = (FormulaFieldDefinition)dependentField;

        if (!this.recurringOnlyFormulas.contains(ff))
        {
          this.recurringOnlyFormulas.add(ff);
        }
      }
    }
  }

  /**
   * Runs the classifier, then promotes to print time every recurring formula in the field
   * manager's list that the classifier did not keep recurring-only. The list is read with both
   * flags set to true.
   */
  private void adjustFormulaEvaluationTime()
    throws DependencyCycleException
  {
    IFieldManager fm = this.rptDefInterface.getFieldManager();
    assert fm != null;

    buildRecurringAndConstantFormulaLists();

    int nFormulas = fm.getNFormulaFields(true, true);
    for (int i = 0; i < nFormulas; i++) {
      FormulaFieldDefinition field = fm.getNthFormulaField(i, true, true);

      if ((!field.isRecurringField()) || (this.recurringOnlyFormulas.contains(field)))
      {
        continue;
      }
      this.formulasTreatedAsPrintTime.add(field);
    }
  }

  public List<FieldDefinition> getPrintTimeFieldsUsingUsingSuppressIfDuplicate() {
    return this.printTimeFieldsUsingSuppressIfDuplicate;
  }

  /**
   * Collects, without duplicates and in no set order, the print-time dependencies of every field
   * object that has suppress-if-duplicate set or a suppress-if-duplicate formula, provided the
   * field's actual evaluation type is print time.
   */
  private void buildPrintTimeFieldsUsingSuppressIfDuplicate(IReportDefinition rptDef)
    throws DependencyCycleException
  {
    this.printTimeFieldsUsingSuppressIfDuplicate.clear();

    Set dependencies = new HashSet();

    DependencyFieldSetOptions buildDependents = new DependencyFieldSetOptions();
    buildDependents.printTimeFormulasOnly = true;

    Iterator iterSections = rptDef.getSections().iterator();
    while (iterSections.hasNext()) {
      Section section = (Section)iterSections.next();

      Iterator iterReportObjects = section.getReportObjects().iterator();
      while (iterReportObjects.hasNext()) {
        ReportObject reportObject = (ReportObject)iterReportObjects.next();

        if (!(reportObject instanceof FieldObject))
          continue;
        FieldObject fieldObj = (FieldObject)reportObject;
        FieldProperties fieldProps = fieldObj.getFieldProperties();

        if ((!fieldProps.isSuppressIfDuplicate()) && (fieldProps.getSuppressIfDuplicateFormula() == null))
        {
          continue;
        }
        FieldDefinition field = fieldObj.getFieldDefinition();

        EvaluationType evalType = getActualFieldEvaluationType(field);
        if (evalType != EvaluationType.printTime)
        {
          continue;
        }
        field.buildDependencyFieldSet(dependencies, buildDependents);
      }

    }

    this.printTimeFieldsUsingSuppressIfDuplicate.addAll(dependencies);
  }

  /**
   * Computed once per state check. The result is true when a formula in the page header or footer
   * changes formula variables. Otherwise it is true when an in-use formula depends on the page
   * number or total page count and changes formula variables. In all other cases it is false.
   */
  public boolean doPageBreaksAffectState()
  {
    if (this.pageBreaksAffectState == null)
    {
      Set pageAreaDependencies = new HashSet();
      AreaPair.PageAreaPair pageAreaPair = this.rptDefInterface.getPagePair();

      DependencyFieldSetOptions buildDependents = new DependencyFieldSetOptions();

      if (pageAreaPair != null) {
        pageAreaPair.buildDependencyFieldSet(pageAreaDependencies, buildDependents);
      }

      Iterator iterPageAreaDeps = pageAreaDependencies.iterator();
      while (iterPageAreaDeps.hasNext()) {
        FieldDefinition field = (FieldDefinition)iterPageAreaDeps.next();

        if ((field != null) && (field.isFormulaField()) && (((FormulaFieldDefinition)field).hasSideEffectsOnFormulaVariables()))
        {
          this.pageBreaksAffectState = Boolean.TRUE;
          break;
        }
      }

      pageAreaDependencies = null;

      if (this.pageBreaksAffectState != null) {
        return this.pageBreaksAffectState.booleanValue();
      }

      // Stored as false before the scan, so the loop only needs to raise it to true.
      this.pageBreaksAffectState = Boolean.FALSE;

      IFieldManager fm = this.rptDefInterface.getFieldManager();

      int nFormulas = fm.getNFormulaFields(false, true);
      for (int i = 0; i < nFormulas; i++) {
        FormulaFieldDefinition field = fm.getNthFormulaField(i, false, true);

        if ((!this.rptDefInterface.fieldIsInUse(field)) || ((!field.isDependentOnPageNumber()) && (!field.isDependentOnTotalPageCount())) || (!field.hasSideEffectsOnFormulaVariables()))
          continue;
        this.pageBreaksAffectState = Boolean.TRUE;
      }

    }

    return this.pageBreaksAffectState.booleanValue();
  }

  /**
   * Empties the offset manager, section order, offset maps, cross-tab and analysis snapshots,
   * running-total info and print-time categorization. The next state check then sees each
   * cross-tab and analysis object as new and rebuilds every offset.
   */
  public void invalidate()
  {
    this.offsetMgr.invalidate(this.rptDefInterface.getFieldManager());

    this.sectionFormulas.clear();
    this.otherPrintTimeFieldOffsets.clear();
    this.changedFields.clear();

    this.fieldOffsetMap.clear();

    if (this.recordLayout != null) {
      this.recordLayout.resetRanges();
    }
    this.crossTabInfo.clear();
    this.analysisObjectInfo.clear();
    this.runningTotalInfoList.clear();
    this.formulasTreatedAsPrintTime.clear();
    this.recurringOnlyFormulas.clear();

    resetChangeFlags();
  }

  /**
   * A recurring formula is reported as print time when isFormulaFieldTreatedAsPrintTime accepts
   * it. Every other field keeps its own type. For example, a recurring report formula in
   * formulasTreatedAsPrintTime yields printTime, while a recurring formula not in that set stays
   * recurring.
   */
  public EvaluationType getActualFieldEvaluationType(FieldDefinition field)
  {
    assert field != null;

    EvaluationType evaluationType = field.getEvaluationType();

    if ((field instanceof FormulaFieldDefinition)) {
      if ((evaluationType == EvaluationType.recurring) && 
        (isFormulaFieldTreatedAsPrintTime((FormulaFieldDefinition)field)))
      {
        evaluationType = EvaluationType.printTime;
      }

    }

    return evaluationType;
  }

  /**
   * Only report, group name and running-total condition formulas are looked up in the promoted
   * set. A recurring formula of any other kind is never treated as print time here, even if
   * adjustFormulaEvaluationTime added it to that set.
   */
  public boolean isFormulaFieldTreatedAsPrintTime(FormulaFieldDefinition field)
  {
    assert field != null;

    if (field.isPrintTimeField()) {
      return true;
    }

    if (((field.isReportFormula()) || (field.isGroupNameFormula()) || (field.isRunningTotalConditionFormula())) && 
      (this.formulasTreatedAsPrintTime.contains(field)))
    {
      return true;
    }

    return false;
  }

  /**
   * Compares the formula's current code digest with the digest stored in the offset item.
   */
  private static boolean HasFormulaCodeChanged(IFormulaField fd, FormulaFieldOffsetItem item)
  {
    boolean codeChanged = !fd.hasSameDigest(item.getDigest());

    return codeChanged;
  }

  public int getPrefViewLocale()
  {
    return this.prefViewLocale;
  }

  public void setPrefViewLocale(int prefViewLocale) {
    this.prefViewLocale = prefViewLocale;
  }

  /**
   * Reports a change when the number of active alerts differs from the stored snapshot or any
   * alert differs from its stored item. For example, two stored alerts against one active alert is
   * a change. On a change, the whole snapshot is replaced from the current alerts, keyed by name.
   */
  private void checkForGroupAlertChanges()
  {
    this.groupAlertsChanged = false;

    List alerts = this.rptDefInterface.getAllActiveGroupAlerts();
    if (alerts.size() != this.groupAlertItems.size()) {
      this.groupAlertsChanged = true;
    }
    for (int i = 0; i < alerts.size(); i++) {
      ReportAlert alert = (ReportAlert)alerts.get(i);

      if (!isGroupAlertChanged(alert))
        continue;
      this.groupAlertsChanged = true;
      break;
    }

    if (this.groupAlertsChanged) {
      this.groupAlertItems.clear();
      for (int i = 0; i < alerts.size(); i++) {
        ReportAlert alert = (ReportAlert)alerts.get(i);

        this.groupAlertItems.put(alert.getName(), new GroupAlertItem(alert));
      }
    }
  }

  /**
   * An alert counts as changed when no item exists under its name, its default message differs, or
   * its condition or message formula differs under the same rules as a selection formula.
   */
  private boolean isGroupAlertChanged(ReportAlert alert) {
    boolean changed = false;
    GroupAlertItem item = (GroupAlertItem)this.groupAlertItems.get(alert.getName());
    if (item == null)
      changed = true;
    else if (!EqualsUtil.areEqual(alert.getDefaultMessage(), item.getDefaultMessage()))
      changed = true;
    else if (checkForSelectionFormulaChanges(alert.getAlertConditionFormula(), item.getConditionFieldOffsetItem()))
      changed = true;
    else if (checkForSelectionFormulaChanges(alert.getAlertMessageFormula(), item.getMessageFieldOffsetItem())) {
      changed = true;
    }
    return changed;
  }

  static
  {
    logger = Logger.getLogger(RDPProcessingState.class.getName());
  }
}
