package com.torvevia.reports.dpom.processingplan.changes;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * ContextStateChangeDetector compares two ContextDefinition objects and determines which
 * parts of the context processing state changed.
 */
public final class ContextStateChangeDetector {
   private static final Logger LOG = Logger
         .getLogger("com.dranetor.reports.saveddata.bdpstate");
   private boolean savedDataSelectionChanged = false;
   private boolean summaryFieldsChanged = false;
   private boolean groupingChanged = false;
   private boolean recordSelectionChanged = false;
   private boolean groupingRequiresRefilter = false;
   private boolean groupingRequiresRefresh = false;
   private boolean sortingChanged = false;
   private boolean topNChanged = false;
   private boolean viewTimeRecordSelectionChanged = false;
   private boolean groupSortingChanged = false;
   private boolean groupingFlagChanged = false;
   private boolean constantFormulaFieldsChanged = false;
   private boolean recurringFormulaFieldsChanged = false;
   private boolean constantValueFieldsChanged = false;
   // Keys of the context's fields that changed.
   private final Set<FieldKey> changedFieldKeys = new HashSet<FieldKey>();
   // Store the result of change detection for future lookup.
   private ContextStateChange result = null;
   private final ContextDefinition oldContext;
   private final ContextDefinition newContext;
   private boolean contextTypeChanged = false;
   private boolean hasFormulaFieldsUsingSelection = false;
   private boolean hasDistinctOption = false;
   private boolean stringGroupFieldFound = false;
   private boolean stringSortFieldFound = false;
   private boolean groupNameFormulaChanged = false;
   private boolean stringSortChanged = false;
   private boolean groupSortDirectionChanged = false;

   ContextStateChangeDetector(ContextDefinition oldContext, ContextDefinition newContext) {
      this.oldContext = oldContext;
      this.newContext = newContext;
   }

   /**
    * Check if formulaField f depends on a field from the set.
    * 
    * @param f The formula field to check.
    * @param set Set of changed field keys.
    * @return boolean True if f depends on a field from the set, false otherwise.
    */
   public static boolean dependsOnChangedField(IFormulaField f, Set<FieldKey> set) {
      if (f == null || set.size() == 0) {
         return false;
      }

      if (set.contains(f.getFieldKey())) {
         return true;
      }

      for (OperandField operand : f.getFormulaInfo().getOperandFields()) {
         if (!(operand instanceof IField)) {
            continue;
         }

         if (set.contains(((IField)operand).getFieldKey())) {
            return true;
         }
         if (operand instanceof IFormulaField
               && dependsOnChangedField((IFormulaField)operand, set)) {
            return true;
         }
      }

      return false;
   }

   Set<FieldKey> getChangedFieldKeys() {
      return Collections.unmodifiableSet(this.changedFieldKeys);
   }

   /**
    * Determine state changes between oldContext and newContext.
    * 
    * @return ContextStateChange object with state change flags set.
    */
   ContextStateChange detectChanges() {
      // The result is computed once; later calls return the cached object even if the contexts
      // were modified afterwards.
      if (result != null) {
         return result;
      }

      if (LOG.isInfoEnabled()) {
         LOG.info("Checking for context processing state changes");
      }

      contextTypeChanged = false;
      if (oldContext.getProcessingOptions().getComparisonMethod() != newContext.getProcessingOptions()
            .getComparisonMethod()) {
         contextTypeChanged = true;
      }

      // Constant value fields go first: checkFormulaField and formulaChanged consult
      // constantValueFieldsChanged and changedFieldKeys, which this step fills.
      checkConstantValueFields();
      // Formula keys are added here before the summary, group and sort checks, which all test
      // dependencies against changedFieldKeys.
      checkFormulaFields();
      // Runs after checkFormulaFields and checkConstantValueFields, so formulaChanged sees the
      // completed set of changed field keys and the constant value flag; moving it earlier would
      // miss dependency-driven changes.
      recordSelectionChanged = hasDistinctChange();
      groupingRequiresRefilter = needsRefilter();
      checkSortChanges();
      // Must run before checkGroupChanges only for ordering of flags; it sets groupingChanged,
      // which this class never reads again outside propagateChangeFlags.
      checkSummaryChanges();
      checkGroupChanges();
      // Runs last among the structural checks because it stops early once
      // viewTimeRecordSelectionChanged is already set by checkGroupChanges.
      checkRecordSortChanges();
      recurringFormulaFieldsChanged = formulaChanged(oldContext.getReportFormula(),
            newContext.getReportFormula());
      propagateChangeFlags();

      groupSortDirectionChanged = (oldContext.getProcessingOptions().isExtendedProcessing() != newContext
            .getProcessingOptions().isExtendedProcessing());
      result = new ContextStateChange(newContext.getContextLevel(),
            savedDataSelectionChanged, summaryFieldsChanged, groupingChanged,
            recordSelectionChanged, groupingRequiresRefilter,
            groupingRequiresRefresh, sortingChanged, topNChanged,
            viewTimeRecordSelectionChanged, groupSortingChanged,
            groupingFlagChanged, constantFormulaFieldsChanged,
            recurringFormulaFieldsChanged, constantValueFieldsChanged,
            groupSortDirectionChanged);

      if (LOG.isInfoEnabled()) {
         if (result.isSummaryFieldsChanged()) {
            LOG.info("Summary fields changed");
         }
         if (result.isRecordSelectionChanged()) {
            LOG.info("Record Selection changed");
         }
         if (result.isSavedDataSelectionChanged()) {
            LOG.info("Saved Data Selection changed");
         }
         if (result.isViewTimeRecordSelectionChanged()) {
            LOG.info("View Time Record Selection changed");
         }
         if (result.isGroupingChanged()) {
            LOG.info("Grouping changed");
         }
         if (result.isGroupingRefilterRequired()) {
            LOG.info("Grouping requires refilter");
         }
         if (result.isGroupingRefreshRequired()) {
            LOG.info("Grouping requires refresh");
         }
         if (result.isConstantFormulaFieldsChanged()) {
            LOG.info("Constant Formula fields changed");
         }
         if (result.isRecurringFormulaFieldsChanged()) {
            LOG.info("Recurring Formula fields changed");
         }
         if (result.isSortingChanged()) {
            LOG.info("Sorting changed");
         }
         if (result.isGroupSortingChanged()) {
            LOG.info("GroupSorting changed");
         }
         if (result.isTopNChanged()) {
            LOG.info("TopN changed");
         }
         if (result.isGroupNameFormulaChanged()) {
            LOG.info("Group Name Formula changed");
         }
         if (result.isConstantValueFieldsChanged()) {
            LOG.info("Constant value fields changed");
         }
         if (result.isSelectDistinctChanged()) {
            LOG.info("Select distinct records option changed");
         }

         LOG.info("Finished checking for context processing state changes.");
      }

      return result;
   }

   /**
    * Check if constant value fields were added or removed or if any values changed.
    * Also keep track of which fields changed.
    */
   private void checkConstantValueFields() {
      // A size difference marks a change, but keys are only recorded for fields present in both
      // contexts with different values; added or removed fields add no key.
      if (oldContext.getConstantFields().size() != newContext.getConstantFields()
            .size()) {
         constantValueFieldsChanged = true;
      }
      for (ConstantValueField cvField : newContext.getConstantFields()) {
         ConstantValueField oldCvField = oldContext
               .getConstantField(cvField.getFieldKey());
         // A field new to this context sets the flag without adding its key, so formulas depending
         // on it are not caught through changedFieldKeys.
         if (oldCvField == null) {
            constantValueFieldsChanged = true;
         } else if (!oldCvField.equals(cvField)) {
            constantValueFieldsChanged = true;
            changedFieldKeys.add(cvField.getFieldKey());
         }
      }
   }

   /**
    * Check if formula fields were added, removed, rewritten or changed their evaluation
    * time between the old and new contexts. Keep track of which formula fields changed.
    */
   private void checkFormulaFields() {
      // A forced recompute marks both record time and summary time results as changed, regardless
      // of individual formulas.
      if (newContext.getProcessingOptions().requiresFormulaRecompute()) {
         savedDataSelectionChanged = true;
         summaryFieldsChanged = true;
      }
      checkFormulaEvaluationTypes();

      checkDataSelectionFormulas();

      for (FormulaFieldBase newFormula : newContext.getFormulaFields()) {
         checkFormulaField(newFormula);
      }
   }

   /**
    * Check old formulas that are missing from the new context or whose evaluation type
    * changed.
    */
   private void checkFormulaEvaluationTypes() {
      for (FormulaFieldBase oldFormula : oldContext.getFormulaFields()) {
         EvaluationType oldEvalTime = oldFormula.getEvaluationType();
         FormulaFieldBase newFormula = newContext
               .getFormulaField(oldFormula.getName());
         // A missing new formula always counts; an evaluation type change counts when the old
         // formula uses global or shared variables, or was recurring: its place in the saved
         // recurring record is gone (a summarized formula changed into a constant).
         if (newFormula == null
               || (newFormula.getEvaluationType() != oldEvalTime && (oldEvalTime == EvaluationType.RECURRING
                     || oldFormula.dependsOnGlobalVariables() || oldFormula.dependsOnSharedVariables()))) {
            // Only record time and summary time are expected here; any other type trips the
            // assertion and sets no flag.
            if (oldEvalTime == EvaluationType.CONSTANT) {
               savedDataSelectionChanged = true;
            } else if (oldEvalTime == EvaluationType.RECURRING) {
               summaryFieldsChanged = true;
            } else {
               CrystalAssert.ASSERT(false, "Invalid evaluation type for formula.");
            }

            // Once both flags are set nothing more can be learned from the remaining formulas.
            if (savedDataSelectionChanged && summaryFieldsChanged) {
               break; // no need to continue.
            }
         }
      }
   }

   /**
    * Check if formula changed and record which state it affects.
    * 
    * @param formula The formula field of the new context.
    */
   private void checkFormulaField(FormulaFieldBase formula) {
      FormulaFieldBase oldFormula = oldContext
            .getFormulaField(formula.getName());
      boolean formulaChanged = false;
      if (oldFormula == null) {
         formulaChanged = true;
      } else if (constantValueFieldsChanged && usesChangedField(formula)) {
         formulaChanged = true;
      } else if (!formula.isValid() || formulaValueChanged(formula, oldFormula)) {
         formulaChanged = true;
      }

      if (formulaChanged) {
         changedFieldKeys.add(formula.getFieldKey());
         EvaluationType evalTime = formula.getEvaluationType();
         // The integer values are assumed to match the record time and summary time cases used
         // elsewhere; other types set no flag.
         switch (evalTime.getCode()) {
         case 0:
            savedDataSelectionChanged = true;
            break;
         case 1:
            summaryFieldsChanged = true;
            break;
         default:
            break;
         }
         if (evalTime == EvaluationType.CONSTANT) {
            // A changed formula referenced by a summary time formula affects the
            // summary fields.
            if (isReferencedByFormulaOfType(formula, EvaluationType.RECURRING)) {
               summaryFieldsChanged = true;
            }
            // Variables are not formula fields, so they are not caught by the check above.
            boolean containsVariables = formula.getFormulaInfo().getVariables()
                  .iterator().hasNext();
            // Any variable in a changed record time formula is enough to mark summaries changed,
            // since their users cannot be traced through operands.
            if (!summaryFieldsChanged && containsVariables) {
               summaryFieldsChanged = true;
            }
         }
      }
   }

   /**
    * Return true if the formula references a field whose key is in the set of changed
    * field keys.
    * 
    * @param formula The formula field to check.
    * @return boolean
    */
   private boolean usesChangedField(FormulaFieldBase formula) {
      for (OperandField opField : formula.getFormulaInfo().getOperandFields()) {
         if (!(opField instanceof IField)) {
            // Operands that are not IFields are skipped.
            continue;
         }
         IField field = (IField)opField;
         // Fields not held in the constant record are skipped even if their key was recorded; a
         // formula's operand is the report's field (a constant special field, a parameter), not the
         // plan's ConstantValueField.
         if (!field.isAggregate()) {
            continue;
         }
         if (changedFieldKeys.contains(field.getFieldKey())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Look for context dependent formulas in the new context. If the context type changed
    * and there is such a formula the saved data selection changed.
    */
   private void checkDataSelectionFormulas() {
      for (FormulaFieldBase formula : newContext.getFormulaFields()) {
         if (!formula.dependsOnStringComparison()) {
            continue;
         }
         // Only record time formulas that depend on string comparison count, and the first such
         // one is enough once the context type changed.
         if (formula.getEvaluationType() != EvaluationType.CONSTANT) {
            continue;
         }

         hasFormulaFieldsUsingSelection = true;
         if (contextTypeChanged) {
            savedDataSelectionChanged = true;
            break;
         }
      }
   }

   /**
    * Returns a flag indicating whether the new context requires the data to be
    * refiltered.
    * 
    * @return boolean True if a refiltering change is found, false otherwise.
    */
   public boolean needsRefilter() {
      // Shares the refilter option with hasDistinctChange, so a requested refilter marks both
      // record selection and group refilter as changed.
      if (newContext.getProcessingOptions().requiresRefilter()) {
         return true;
      }

      return formulaChanged(oldContext.getGroupSelectionFormula(),
            newContext.getGroupSelectionFormula());
   }

   /**
    * Check if the record selection formula changed.
    * 
    * @return boolean True if the formula changed, false otherwise.
    */
   public boolean hasDistinctChange() {
      if (newContext.getProcessingOptions().requiresRefilter()) {
         return true;
      }

      return formulaChanged(oldContext.getRecordSelectionFormula(),
            newContext.getRecordSelectionFormula());
   }

   private boolean formulaValueChanged(FormulaFieldBase f1, FormulaFieldBase f0) {
      // Compares by digest only; f1 is the new formula and f0 the old one.
      return !f0.compareDigest(f1.getDigest());
   }

   /**
    * Linear look-up over the formula fields of the new context.
    * 
    * @param field The formula field we want to find a reference for.
    * @param evalTime The evaluation time of the referencing formulas.
    * @return true if there is a formula of that evaluation time that references this
    *         field. Return false otherwise.
    */
   private boolean isReferencedByFormulaOfType(IFormulaField field,
         EvaluationType evalTime) {
      boolean isReferenced = false;
      for (FormulaFieldBase summaryFormula : newContext.getFormulaFields()) {
         if (summaryFormula.getEvaluationType() != evalTime) {
            continue;
         }
         if (summaryFormula.hasNoCode()) {
            continue;
         }
         // Identity comparison: a formula is not counted as referencing itself, and operands are
         // matched by object identity, not by key.
         if (summaryFormula == field) {
            continue; // don't check self.
         }

         boolean referencesField = false;
         for (OperandField opField : summaryFormula.getFormulaInfo()
               .getOperandFields()) {
            if (opField == field) {
               referencesField = true;
               break;
            }
         }
         if (referencesField) {
            isReferenced = true;
            break;
         }
      }
      return isReferenced;
   }

   /**
    * Compare the group sorts of both contexts. Sorting by a string field is also treated as a
    * change when the context type changed.
    */
   private void checkSortChanges() {
      List<Sort> newSorts = newContext.getGroupSorts();
      List<Sort> oldSorts = oldContext.getGroupSorts();
      // Sorts are compared position by position, so reordering the same sorts counts as a change.
      if (newSorts.size() == oldSorts.size()) {
         Sort newSort;
         for (int i = 0; i < newSorts.size(); ++i) {
            newSort = newSorts.get(i);
            if (!newSort.equals(oldSorts.get(i))) {
               groupingFlagChanged = true;
               break;
            } else if (newSort.getField().getValueType() == ValueType.string) {
               stringSortFieldFound = true;
               if (contextTypeChanged) {
                  groupingFlagChanged = true;
                  break;
               }
            }
         }
      } else {
         groupingFlagChanged = true;
      }
   }

   /**
    * Check all new summary fields against the old summaries for added or changed
    * summaries.
    * 
    * @return boolean Always false.
    */
   private boolean checkSummaryChanges() {
      boolean changed = false;
      boolean foundSummaryChange = false;

      // A requested regroup skips the per-summary comparison entirely.
      if (newContext.getProcessingOptions().requiresRegroup()) {
         foundSummaryChange = true;
      }

      if (!foundSummaryChange) {
         for (SummaryField newField : newContext.getSummaryFields()) {
            SummaryField oldField = oldContext
                  .getSummaryField(newField.getName());
            // A summary missing from the old context counts as a change; summaries removed from
            // the new context are not detected by this loop.
            if (oldField == null) {
               foundSummaryChange = true;
               break;
            }
            if (summaryChanged(oldField, newField)) {
               foundSummaryChange = true;
               break;
            }
         }
      }

      if (!foundSummaryChange) {
         // Sets groupNameFormulaChanged if an old summary has a formula dependency.
         hasSummaryWithFormulaDependency();
         // Any old summary with a formula dependency counts as a change only when the context type
         // also changed.
         if (groupNameFormulaChanged && contextTypeChanged) {
            foundSummaryChange = true;
         }
      }
      groupingChanged = foundSummaryChange;
      // Always returns false; the outcome is stored in groupingChanged.
      return changed;
   }

   /**
    * Return true if any old summary has a formula dependency.
    * 
    * @return boolean
    */
   private boolean hasSummaryWithFormulaDependency() {
      for (SummaryField summary : oldContext.getSummaryFields()) {
         if (summary.hasFormulaDependency()) {
            groupNameFormulaChanged = true;
            return true;
         }
      }
      return false;
   }

   public boolean summaryChanged(SummaryField oldSummary, SummaryField newSummary) {
      SummaryOperation newOperation = newSummary.getOperation();
      boolean oldUsesSubtotal = oldSummary.isSecondaryGroupLevelEnabled();
      boolean foundSummaryChange = oldSummary.getOperation() != newOperation
            || !EqualsUtil.areEqual(oldSummary.getSummarizedField(),
                  newSummary.getSummarizedField())
            || oldSummary.getOperationParameter() != newSummary.getOperationParameter()
            || oldSummary.getGroupLevel() != newSummary.getGroupLevel()
            || oldSummary.getSummaryScope() != newSummary.getSummaryScope()
            || oldUsesSubtotal != newSummary.isSecondaryGroupLevelEnabled()
            || (oldUsesSubtotal && oldSummary.getSecondaryGroupLevel() != newSummary
                  .getSecondaryGroupLevel());

      foundSummaryChange |= !EqualsUtil.areEqual(oldSummary.getSecondaryField(),
            newSummary.getSecondaryField());

      // Dependency checks run only when the summary's own settings are equal, avoiding the
      // recursive walk.
      if (!foundSummaryChange) {
         Field summarizedField = newSummary.getPrimaryField();
         if (summarizedField instanceof IFormulaField) {
            foundSummaryChange = dependsOnChangedField((IFormulaField)summarizedField,
                  changedFieldKeys);
         }
      }

      if (!foundSummaryChange) {
         Field conditionField = newSummary.getSecondaryField();
         if (null != conditionField && conditionField instanceof IFormulaField) {
            foundSummaryChange = dependsOnChangedField((IFormulaField)conditionField,
                  changedFieldKeys);
         }
      }
      return foundSummaryChange;
   }

   /**
    * Look for old groups on string fields. If the context type changed such a group
    * requires a refresh.
    */
   private void checkGroupFields() {
      Field groupField;
      for (Group group : oldContext.getGroups()) {
         groupField = group.getOptions().getConditionField();
         if (groupField != null && groupField.getValueType() == ValueType.string) {
            stringGroupFieldFound = true;
            // Any old string group forces a refresh when the context type changed, for example a
            // sort order that may depend on the context type.
            if (contextTypeChanged) {
               groupingRequiresRefresh = true;
            }
         }
      }
   }

   /**
    * Check for changes in group hierarchies and their respective group options, and for
    * groups that discard unspecified values.
    */
   private void checkGroupChanges() {
      if (newContext.getProcessingOptions().requiresGroupRefresh()) {
         groupingRequiresRefresh = true;
      }

      checkGroupFields();

      if (!groupingRequiresRefresh) {
         // Equal group counts let groups be paired by level; getGroup is assumed to return a group
         // for every level of the new context.
         if (newContext.getGroups().size() == oldContext.getGroups().size()) {
            GroupOptions groupOption, oldGroupOption;
            for (Group group : newContext.getGroups()) // directly compare based on group level.
            {
               groupOption = group.getOptions();
               oldGroupOption = oldContext.getGroup(
                     group.getLevel()).getOptions();

               if (groupOptionsChanged(oldGroupOption, groupOption)) {
                  groupingRequiresRefresh = true;
                  break;
               } else {
                  // Only the first matching check per group applies; later groups are still
                  // examined for sort, condition and name changes.
                  if (groupSortChanged(oldGroupOption, groupOption)) {
                     viewTimeRecordSelectionChanged = true;
                     groupingRequiresRefresh = true;
                  } else if (this.groupConditionChanged(oldGroupOption, groupOption)) {
                     this.groupSortingChanged = true;
                  } else if (groupNameFieldChanged(oldGroupOption, groupOption)) {
                     constantFormulaFieldsChanged = true;
                  }
               }
            }
         } else {
            groupingRequiresRefresh = true;
         }
      }

      // This block runs after any refresh decision, including those from options or string groups.
      if (groupingRequiresRefresh) {
         viewTimeRecordSelectionChanged = true;
         boolean groupsGroupedByDiscarded = false;
         boolean discardValuesChanged = false;
         boolean discardValuesAdded = false;
         // Look for a removed group that discarded unspecified values.
         for (Group oldGroup : oldContext.getGroups()) {
            boolean groupRemoved = newContext.getGroup(oldGroup
                  .getLevel()) == null;
            // A removed group that discarded unspecified values in a specified order means
            // previously hidden records may reappear.
            if (oldGroup.getOptions().getSortDirection() == SortDirection.specifiedOrder) {
               ValueRangeList valueRanges = oldGroup.getOptions().getValueRanges();
               if (valueRanges.getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues
                     && groupRemoved) {
                  groupsGroupedByDiscarded = true;
                  break;
               }
            }
         }
         for (Group newGroup : newContext.getGroups()) {
            Group oldGroup = findMatchingGroup(oldContext.getGroups(),
                  newGroup);

            GroupOptions groupOptions = newGroup.getOptions();
            if (oldGroup != null) {
               discardValuesChanged = discardValuesChanged(oldGroup.getOptions(),
                     groupOptions);
               discardValuesAdded = discardValuesAdded(oldGroup.getOptions(),
                     groupOptions);
            } else if (groupOptions.getSortDirection() == SortDirection.specifiedOrder
                  && groupOptions.getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues) {
               // an added group that discards unspecified values
               discardValuesChanged = true;
            }

            // The flags carry over between iterations, so once set for one group they stay set for
            // the remaining groups.
            if (discardValuesChanged) {
               groupsGroupedByDiscarded = true;
            }
            // A group that stopped discarding values ends the search; topNChanged then wins over
            // sortingChanged.
            if (discardValuesAdded) break;

         }

         if (discardValuesAdded) {
            topNChanged = true;
            return;
         }
         if (groupsGroupedByDiscarded) {
            sortingChanged = true;
         }
      }
   }

   /**
    * Checks whether the group name field has changed between the two group options.
    * 
    * @param oldGroupOption GroupOptions The group options in the original context.
    * @param newGroupOption GroupOptions The equivalent group options in the updated
    *           context.
    * @return boolean True if the group name formula is different, or if there is no new
    *         group name formula and the old group field depends on changed fields.
    */
   boolean groupNameFieldChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      boolean changed = false;
      FormulaFieldBase oldFormula = (FormulaFieldBase)((GroupNameField)oldGroupOption
            .getGroupNameField()).getFormulaField();
      FormulaFieldBase newFormula = (FormulaFieldBase)((GroupNameField)newGroupOption
            .getGroupNameField()).getFormulaField();
      // A changed or added name formula counts; without a new one, the old group field's
      // dependencies decide.
      changed = formulaChanged(oldFormula,
            newFormula);
      if (!changed && newFormula == null) {
         Field field = oldGroupOption.getConditionField();
         if (field != null && field instanceof IFormulaField) {
            changed = dependsOnChangedField((IFormulaField)field, changedFieldKeys);
         }
      }
      return changed;
   }

   /**
    * Compares the group conditions of two group options.
    * 
    * @param oldGroupOption GroupOptions
    * @param newGroupOption GroupOptions
    * @return boolean
    */
   private boolean groupConditionChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      if (!EqualsUtil.areEqual(oldGroupOption.getTopNInfo(),
            newGroupOption.getTopNInfo())) {
         return true;
      } else {
         // Assumes getTopNInfo is not null here, since it dereferences it after the equality
         // check passed.
         return groupBooleanChanged(oldGroupOption, newGroupOption);
      }
   }

   private boolean groupBooleanChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      return formulaChanged(oldGroupOption.getTopNInfo().getFormulaField(),
            newGroupOption.getTopNInfo().getFormulaField());
   }

   /**
    * Checks whether the group sort formula or, without a new one, the sort direction
    * changed.
    * 
    * @param oldGroupOption GroupOptions
    * @param newGroupOption GroupOptions
    * @return boolean
    */
   private boolean groupSortChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      boolean changed = false;
      FormulaFieldBase oldFormula = oldGroupOption.getLastFormula();
      FormulaFieldBase newFormula = newGroupOption.getLastFormula();
      changed = formulaChanged(oldFormula, newFormula);
      // The sort direction only counts when there is no new sort formula.
      if (!changed && newFormula == null) {
         changed = oldGroupOption.getSortDirection() != newGroupOption.getSortDirection();
      }

      return changed;
   }

   /**
    * Checks whether the topN (BottomN) options changed.
    * 
    * @param oldGroupOption GroupOptions
    * @param newGroupOption GroupOptions
    * @return boolean
    */
   private boolean topNOptionsChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      if (oldGroupOption.isTopNEnabled() == newGroupOption.isTopNEnabled()) {
         if (!oldGroupOption.isTopNEnabled()) {
            // top N are not used.
            return false;
         } else if (oldGroupOption.getSortField().equals(newGroupOption.getSortField())
               && oldGroupOption.getOrderField().equals(newGroupOption.getOrderField())) {
            // top N options did not change.
            return false;
         } else {
            // top N options differ.
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * Compares two group option objects.
    * 
    * @param oldGroupOption GroupOptions
    * @param newGroupOption GroupOptions
    * @return boolean
    */
   boolean groupOptionsChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      boolean changed = false;

      // Compare group field.
      if (!EqualsUtil.areEqual(oldGroupOption.getConditionField(),
            newGroupOption.getConditionField())) {
         changed = true;
      } else if (oldGroupOption.getFlags() != newGroupOption.getFlags()) {
         changed = true;
      } else if (topNOptionsChanged(oldGroupOption, newGroupOption)) {
         changed = true;
      } else if (!EqualsUtil.areEqualIgnoreCase(
            oldGroupOption.getDescription(), newGroupOption.getDescription())) {
         changed = true;
      } else {
         // Check if the group formulas changed.
         changed = groupFormulaChanged(oldGroupOption, newGroupOption);
         if (!changed) {
            // Compare the value ranges.
            changed = valueRangesChanged(oldGroupOption, newGroupOption);
         }
      }
      return changed;
   }

   /**
    * Compares the value ranges of two group options element by element.
    * 
    * @param oldGroupOption GroupOptions
    * @param newGroupOption GroupOptions
    * @return boolean
    */
   boolean valueRangesChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      boolean changed = false;
      ValueRange oldRange;
      ValueRange newRange;
      ValueRangeList oldRangeList;
      ValueRangeList newRangeList;

      oldRangeList = oldGroupOption.getValueRanges();
      newRangeList = newGroupOption.getValueRanges();
      int oldRangeLists = 0;
      int newRangeLists = 0;

      // One list present and the other absent counts as changed; both absent counts as unchanged.
      if (oldRangeList != null && newRangeList != null) {
         oldRangeLists = oldRangeList.getValueRangeCount();
         newRangeLists = newRangeList.getValueRangeCount();

         if (oldRangeLists == newRangeLists) {
            for (int i = 0; i < oldRangeLists; i++) {
               oldRange = oldRangeList.getValueRange(i);
               newRange = newRangeList.getValueRange(i);

               // Ranges are compared by value and position only, so reordering identical ranges
               // counts as a change.
               if (!oldRange.getName().equals(newRange.getName())) {
                  changed = true;
                  break;
               }
            }
         } else {
            changed = true;
         }
      } else if (oldRangeList != null || newRangeList != null) {
         changed = true;
      }
      return changed;
   }

   /**
    * Check if the group formula changed.
    * 
    * @param oldGroupOption GroupOptions
    * @param newGroupOption GroupOptions
    * @return boolean
    */
   private boolean groupFormulaChanged(GroupOptions oldGroupOption,
         GroupOptions newGroupOption) {
      boolean changed = false;
      FormulaFieldBase oldFormulaField = (FormulaFieldBase)oldGroupOption
            .getFormulaField();
      FormulaFieldBase newFormulaField = (FormulaFieldBase)newGroupOption
            .getFormulaField();
      changed = formulaChanged(oldFormulaField, newFormulaField);
      // Without a new group formula, check if the old group field depends on changed fields.
      if (!changed && newFormulaField == null) {
         Field field = oldGroupOption.getConditionField();
         if (field != null && field instanceof IFormulaField) {
            changed = dependsOnChangedField((IFormulaField)field, changedFieldKeys);
         }
      }
      return changed;
   }

   /**
    * Retrieves the group from the old group list that equals the given new group.
    * 
    * @param oldGroups
    * @param newGroup
    * @return Group or null if none in the old list match the one being checked for.
    */
   private static Group findMatchingGroup(List<Group> oldGroups,
         Group newGroup) {
      for (Group oldGroup : oldGroups) {
         // Uses Group.equals, so a group is matched only to an old group that is equal as a whole.
         if (oldGroup.equals(newGroup)) return oldGroup;
      }
      return null;
   }

   /**
    * Returns true if the new group options discard unspecified values and the group
    * options changed.
    * 
    * @param oldGroupOptions GroupOptions
    * @param newGroupOptions GroupOptions
    * @return boolean
    */
   boolean discardValuesChanged(GroupOptions oldGroupOptions,
         GroupOptions newGroupOptions) {
      boolean itIsGroupedByADiscardedValue = false;
      if (newGroupOptions.getSortDirection() == SortDirection.specifiedOrder) {
         itIsGroupedByADiscardedValue = (newGroupOptions
               .getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues);
      }

      if (itIsGroupedByADiscardedValue && groupOptionsChanged(oldGroupOptions,
            newGroupOptions)) {
         return true;
      }

      return false;
   }

   /**
    * Returns true if the old group options discarded unspecified values and the new ones
    * don't.
    * 
    * @param oldGroupOptions GroupOptions
    * @param newGroupOptions GroupOptions
    * @return boolean
    */
   boolean discardValuesAdded(GroupOptions oldGroupOptions,
         GroupOptions newGroupOptions) {
      boolean itWasGroupedByADiscardedValue = false;
      boolean itWasGroupedByADiscardedValueNewOptions = false;
      if (oldGroupOptions.getSortDirection() == SortDirection.specifiedOrder) {
         itWasGroupedByADiscardedValue = (oldGroupOptions
               .getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues);
      }
      if (newGroupOptions.getSortDirection() == SortDirection.specifiedOrder) {
         itWasGroupedByADiscardedValueNewOptions = (newGroupOptions
               .getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues);
      }

      // Despite the name, this is true when discarding unspecified values was turned off.
      if (itWasGroupedByADiscardedValue && !itWasGroupedByADiscardedValueNewOptions) {
         return true;
      }

      return false;
   }

   /**
    * Propagates the detected changes to dependent change flags. Currently disabled.
    */
   private void propagateChangeFlags() {
      // The condition is constant false, so none of these flags are ever propagated.
      if (false) {
         boolean groupToc = groupingChanged || groupingRequiresRefresh
               || groupingFlagChanged || groupSortingChanged
               || constantFormulaFieldsChanged;
         boolean fieldsChanged = summaryFieldsChanged || savedDataSelectionChanged
               || viewTimeRecordSelectionChanged || groupingRequiresRefresh
               || recordSelectionChanged || (groupToc && (groupNameFormulaChanged || stringSortFieldFound));

         if (fieldsChanged) {
            if (hasDistinctOption) {
               summaryFieldsChanged = true;
            }
            if (hasFormulaFieldsUsingSelection) {
               savedDataSelectionChanged = true;
            }
            if (stringSortChanged) {
               viewTimeRecordSelectionChanged = true;
            }
            if (stringGroupFieldFound) {
               groupingRequiresRefresh = true;
               viewTimeRecordSelectionChanged = true;
            }

            if (groupNameFormulaChanged) {
               groupingChanged = true;
            }

            if (stringSortFieldFound) {
               groupingFlagChanged = true;
            }
         }
      }
   }

   /**
    * Returns whether a formula differs between the old and new context, either directly
    * or through fields it depends on.
    * 
    * @param oldFormula The formula of the old context.
    * @param newFormula The formula of the new context.
    * @return boolean True if the formula changed, false otherwise.
    */
   private boolean formulaChanged(FormulaFieldBase oldFormula,
         FormulaFieldBase newFormula) {
      boolean elementChanged = false;
      elementChanged = !EqualsUtil.areEqual(oldFormula, newFormula);
      // When either formula is null the equality result alone decides; null to null is unchanged.
      if (!elementChanged && oldFormula != null && newFormula != null) {
         elementChanged = dependsOnChangedField(newFormula, changedFieldKeys);
         if (!elementChanged && constantValueFieldsChanged) {
            elementChanged = usesChangedField(newFormula);
         }
         // A context dependent formula counts as changed whenever the context type changed, even
         // if its text is equal.
         if (!elementChanged && oldFormula.dependsOnStringComparison()) {
            if (contextTypeChanged) {
               elementChanged = true;
            }
         }
      }
      return elementChanged;
   }

   /**
    * Compare the record sort information of both contexts and check that no record sort
    * field depends on a changed field.
    */
   private void checkRecordSortChanges() {
      if (newContext.getProcessingOptions().requiresRecordResort()) {
         viewTimeRecordSelectionChanged = true;
      }
      // Skips the sort comparison when a resort is already known to be needed.
      if (!viewTimeRecordSelectionChanged) {
         RecordSortInfo newSortInfo = RecordSortInfoBuilder.buildSortInfo(newContext,
               null);
         RecordSortInfo oldSortInfo = RecordSortInfoBuilder.buildSortInfo(oldContext,
               null);
         // Check the old sort fields for strings.
         for (SortFieldInfo sortFieldInfo : oldSortInfo.getSortFields()) {
            if (sortFieldInfo.getValueType() == ValueType.string) {
               stringSortChanged = true;
               break;
            }
         }
         if (!oldSortInfo.equals(newSortInfo)) {
            viewTimeRecordSelectionChanged = true;
            return;
         }
         // If the context type has changed and we are sorting by a string field we need
         // to re-sort the records.
         if (contextTypeChanged && stringSortChanged) {
            viewTimeRecordSelectionChanged = true;
            return;
         }
         // Catches sorts whose field, or a formula it uses, changed, even when the sort info
         // compares equal.
         for (Sort sort : newContext.getRecordSorts()) {
            Field field = sort.getField();
            if (changedFieldKeys.contains(field.getFieldKey())) {
               viewTimeRecordSelectionChanged = true;
               return;
            }
            if (field instanceof IFormulaField
                  && dependsOnChangedField((IFormulaField)field, changedFieldKeys)) {
               viewTimeRecordSelectionChanged = true;
               return;
            }
         }
      }
   }
}
