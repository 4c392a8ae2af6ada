/*
 * Manages the summary fields of a data definition, which live inside the result-field list and are
 * also listed in a separate summary-field collection. Its methods translate between the two index
 * spaces and hand insertion and removal to the result field controller. Validation checks the
 * summarized and secondary fields, the operation code, parameter ranges, percentage and hierarchy
 * options, and referenced groups before a change is accepted. Changes to an existing summary run
 * as a ChangeSummaryFieldAction on the data definition controller, and clearGroupReferences fires
 * modification events for group filters and sorts tied to a replaced summary. The locale is
 * captured once at construction and used for every error message.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKResultFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKSummaryFieldException;

import java.util.Locale;

public class SummaryFieldController
{
   SummaryFieldController(DataDefController dataDefController)
   {
      this.dataDefController = dataDefController;
      // The locale is read once here, so later locale changes on the data definition controller do
      // not reach these error messages.
      this.locale = this.dataDefController.getLocale();
   }

   /**
    * The index is a position in the summary list. An index from 0 to count-1 is turned into that
    * summary's result index, and anything else is passed on as -1. For example, with 3 summaries,
    * index 1 inserts at the result position of summary 1, while index 3 or -2 both pass -1. The
    * return value is the new field's position in the summary list, found by reading back the
    * result field at the index that add reports.
    */
   public int add(int index, ISummaryField summaryField) throws ReportSDKException
   {
      this.dataDefController.ensureLoaded();
      int resultIndex = -1;
      int count = this.dataDefController.getDataDefinition().getSummaryFields().size();
      if (index >= 0 && index < count) {
         resultIndex = this.toResultIndex(index);
      }

      int addedIndex = this.dataDefController.getResultFieldController().add(resultIndex, summaryField);
      IField addedField = this.dataDefController.getDataDefinition().getResultFields().getField(addedIndex);
      return this.dataDefController.getDataDefinition().getSummaryFields().findIndexOf(addedField);
   }

   /**
    * Runs the full validation including group checks and turns a raised ReportSDKException into
    * false.
    */
   public boolean canEditSummaryField(ISummaryField summaryField)
   {
      try {
         this.validateSummaryField(summaryField, true);
         return true;
      } catch (ReportSDKException e) {
         return false;
      }
   }

   /**
    * A field can be summarized exactly when the group controller allows grouping on it; null gives
    * false.
    */
   public boolean canSummarizeOn(IField field) throws ReportSDKException
   {
      boolean canSummarize = false;
      if (field != null) {
         canSummarize = this.dataDefController.getGroupController().canGroupOn(field);
      }

      return canSummarize;
   }

   /**
    * Checks run in a fixed order and stop at the first failure: summarized field, secondary field
    * for codes 10 to 12, numeric-only codes, then parameter ranges.
    */
   void validateSummary(IField summarizedField, IField secondaryField, SummaryOperation operation, int parameter) throws ReportSDKException
   {
      if (summarizedField == null || !this.canSummarizeOn(summarizedField)) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummarizedField", this.locale));
      }

      // Codes 10, 11 and 12 also need a secondary field that can be summarized on and has a
      // numeric type.
      if (operation.value() == 10 || operation.value() == 11 || operation.value() == 12) {
         if (secondaryField == null || !this.canSummarizeOn(secondaryField)) {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
               -2147213304,
               SDKResourceManager.getString("Error_InvalidSecondarySummarizedField", this.locale));
         }

         if (!FieldHelper.isNumericType(secondaryField.getType())) {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
               -2147213304,
               SDKResourceManager.getString("Error_InvalidSecondarySummarizedField", this.locale));
         }
      }

      // Sorts each known operation code into numeric-only or any-type; a code in neither list
      // raises the invalid-operation error.
      boolean numericOnly;
      switch (operation.value()) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 7:
         case 8:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
            numericOnly = true;
            break;
         case 4:
         case 5:
         case 6:
         case 9:
         case 15:
         case 16:
         case 17:
         case 18:
            numericOnly = false;
            break;
         default:
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
               -2147213304,
               SDKResourceManager.getString("Error_InvalidSummaryOperation", this.locale));
            // This assignment only keeps numericOnly definitely assigned after the throw helper.
            numericOnly = false;
      }

      FieldValueType type = summarizedField.getType();
      if (numericOnly && !FieldHelper.isNumericType(type)) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummaryOperationNumericOnly", this.locale));
      }

      // Codes 15, 16 and 18 need a parameter from 1 to 100, so 0 fails and 100 passes.
      if ((operation.value() == 15 || operation.value() == 16 || operation.value() == 18)
         && (parameter <= 0 || parameter > 100)) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummaryOperationParameterNth", this.locale));
      }

      // Code 14 also accepts 0, giving the range 0 to 100.
      if (operation.value() == 14 && (parameter < 0 || parameter > 100)) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummaryOperationParameterPercentile", this.locale));
      }
   }

   /**
    * After validateSummary, the percentage and across-hierarchy flags are accepted only if
    * allowPercentageSummary and allowSummaryAcrossHierarchy agree. With checkGroups, each
    * referenced group must exist.
    */
   void validateSummaryField(ISummaryField summaryField, boolean checkGroups) throws ReportSDKException
   {
      this.validateSummary(
         summaryField.getSummarizedField(),
         summaryField.getSecondarySummarizedField(),
         summaryField.getOperation(),
         summaryField.getOperationParameter());
      if (summaryField.isPercentageSummary() && !this.allowPercentageSummary(summaryField)) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummaryFieldPercentage", this.locale));
      }

      if (summaryField.isSummarizedAcrossHierarchy() && !this.allowSummaryAcrossHierarchy(summaryField)) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummarizedAcrossHierarchy", this.locale));
      }

      if (checkGroups) {
         IGroup group = summaryField.getGroup();
         if (group != null) {
            IField conditionField = group.getConditionField();
            int groupIndex = group.getGroupIndex();
            // A group index of -1 means the position is not recorded, so the group is looked up by
            // its condition field starting at 0; a still-negative result means the group is not in
            // the definition.
            if (groupIndex == -1) {
               groupIndex = this.dataDefController.getGroupController().findGroupIndex(0, conditionField);
            }

            if (groupIndex < 0) {
               ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
                  -2147213304,
                  SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists", this.locale));
            }
         }

         IGroup secondGroup = summaryField.getSecondGroupForPercentage();
         if (secondGroup != null) {
            IField conditionField = secondGroup.getConditionField();
            int groupIndex = secondGroup.getGroupIndex();
            if (groupIndex == -1) {
               groupIndex = this.dataDefController.getGroupController().findGroupIndex(0, conditionField);
            }

            if (groupIndex < 0) {
               ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
                  -2147213304,
                  SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists", this.locale));
            }
         }
      }

   }

   /**
    * Numeric fields allow percentage summaries for codes 0, 1, 4, 5, 6 and 9; non-numeric fields
    * allow only 6 and 9. For example, a numeric field with code 2 gives false and a text field
    * with code 9 gives true. A null summary, summarized field or operation gives false.
    */
   public boolean allowPercentageSummary(ISummaryField summaryField)
   {
      if (summaryField == null) {
         return false;
      } else {
         SummaryOperation operation = summaryField.getOperation();
         IField summarizedField = summaryField.getSummarizedField();
         if (summarizedField != null && operation != null) {
            if (FieldHelper.isNumericType(summarizedField.getType())) {
               if (operation.value() != 1
                  && operation.value() != 0
                  && operation.value() != 6
                  && operation.value() != 9
                  && operation.value() != 5
                  && operation.value() != 4) {
                  return false;
               }
            } else if (operation.value() != 6 && operation.value() != 9) {
               return false;
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Only a summary whose group exists and is sorted hierarchically may be summarized across the
    * hierarchy.
    */
   public boolean allowSummaryAcrossHierarchy(ISummaryField summaryField)
   {
      if (summaryField == null) {
         return false;
      } else {
         IGroup group = summaryField.getGroup();
         if (group != null && group.getOptions().isSortedHierarchically()) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the first result position at or after start that holds a summary whose primary or
    * secondary summarized field equals field, or -1; callers can resume from the found index plus
    * one.
    */
   int indexOfSummaryOn(int start, IField field)
   {
      Fields resultFields = this.dataDefController.dataDefinition.getResultFields();
      int size = resultFields.size();

      for (int i = start; i < size; ++i) {
         IField resultField = resultFields.getField(i);
         if (resultField instanceof ISummaryField && this.summarizesField(field, (ISummaryField)resultField)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * The primary field is compared first, and the secondary field only when the primary is null or
    * differs.
    */
   boolean summarizesField(IField field, ISummaryField summaryField)
   {
      if (field != null && summaryField != null) {
         IField summarized = summaryField.getSummarizedField();
         if (summarized != null && DataDefinitionHelper.areEqualFields(field, summarized)) {
            return true;
         } else {
            summarized = summaryField.getSecondarySummarizedField();
            return summarized != null && DataDefinitionHelper.areEqualFields(field, summarized);
         }
      } else {
         return false;
      }
   }

   /**
    * Finds the first summary at or after start that refers to group, or -1. When group is
    * non-null, a summary matches if its main group or its second percentage group is equal to
    * group by areEqualGroups. When group is null, a summary matches at once unless it has both a
    * main and a second group, in which case areEqualGroups decides with a null argument.
    */
   int indexOfSummaryForGroup(int start, IGroup group)
   {
      Fields resultFields = this.dataDefController.dataDefinition.getResultFields();
      int size = resultFields.size();

      for (int i = start; i < size; ++i) {
         IField resultField = resultFields.getField(i);
         if (resultField instanceof ISummaryField) {
            ISummaryField summaryField = (ISummaryField)resultField;
            IGroup summaryGroup = summaryField.getGroup();
            IGroup secondGroup = summaryField.getSecondGroupForPercentage();
            if (summaryGroup != null || group != null) {
               if (secondGroup != null || group != null) {
                  if (summaryGroup != null && DataDefinitionHelper.areEqualGroups(summaryGroup, group)
                     || secondGroup != null && DataDefinitionHelper.areEqualGroups(secondGroup, group)) {
                     return i;
                  }
                  continue;
               }

               return i;
            }

            return i;
         }
      }

      return -1;
   }

   /**
    * Maps a summary-list position to its result-list position; for example, if four plain fields
    * precede the first summary, summary 0 maps to result 4. A negative index, or a null field at
    * that position, raises a field-not-found error.
    */
   int toResultIndex(int summaryIndex) throws ReportSDKException
   {
      ISummaryField summaryField = null;
      if (summaryIndex >= 0) {
         summaryField = (ISummaryField)this.dataDefController.getDataDefinition().getSummaryFields().getField(summaryIndex);
      }

      if (summaryField == null) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213310,
            SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      return this.dataDefController.getResultFieldController().indexOf(summaryField);
   }

   /**
    * Raises result-field-not-found when the summary is not in the result list, so a negative index
    * is never returned to callers.
    */
   int resultIndexOf(ISummaryField summaryField) throws ReportSDKException
   {
      int unusedIndex = -1;
      int resultIndex = this.dataDefController.getResultFieldController().indexOf(summaryField);
      if (resultIndex < 0) {
         ReportSDKResultFieldException.throwReportSDKResultFieldException(
            -2147213310,
            SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
      }

      return resultIndex;
   }

   /**
    * Both overloads check design rights first, then resolve a result index and share
    * applySummaryChange.
    */
   public void modifySummaryField(int summaryIndex, ISummaryField newField) throws ReportSDKException
   {
      this.dataDefController.checkDesignRights();
      this.applySummaryChange(this.toResultIndex(summaryIndex), newField);
   }

   public void modifySummaryField(ISummaryField oldField, ISummaryField newField) throws ReportSDKException
   {
      this.dataDefController.checkDesignRights();
      this.applySummaryChange(this.resultIndexOf(oldField), newField);
   }

   /**
    * The target must be a summary, and newField must be non-null and not already in the result
    * list. If its content equals the old field nothing happens; otherwise it is validated and must
    * keep the same group. For example, an old group on field X and a new one on field Y fails,
    * while both null passes. Only then is the change action executed.
    */
   private void applySummaryChange(int resultIndex, ISummaryField newField) throws ReportSDKException
   {
      if (resultIndex < 0) {
         ReportSDKResultFieldException.throwReportSDKResultFieldException(
            -2147213310,
            SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
      }

      IField oldField = this.dataDefController.getResultFieldController().getResultField(resultIndex);
      if (!(oldField instanceof ISummaryField) || newField == null) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213304,
            SDKResourceManager.getString("Error_InvalidSummaryFieldNotSummaryField", this.locale));
      }

      int existingIndex = this.dataDefController.getResultFieldController().indexOf(newField);
      if (existingIndex >= 0) {
         ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
            -2147213307,
            SDKResourceManager.getString("Error_SummaryFieldExist", this.locale));
      }

      if (!CloneUtil.equalContent(oldField, newField)) {
         this.validateSummaryField(newField, true);
         IGroup oldGroup = ((ISummaryField)oldField).getGroup();
         IClone newGroup = newField.getGroup();
         // Whenever either summary has a group, the new group must exist and hold the same content
         // as the old one.
         if ((newGroup != null || oldGroup != null) && (newGroup == null || !newGroup.hasContent(oldGroup))) {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(
               -2147213304,
               SDKResourceManager.getString("Error_ChangeSummaryFieldGroup", this.locale));
         }

         ChangeSummaryFieldAction action = new ChangeSummaryFieldAction();
         action.setController(this.dataDefController);
         action.setIndexAndValue(resultIndex, newField);
         this.dataDefController.execute(action, false);
      }
   }

   /**
    * Fires MODIFIED events for each group filter item that references oldField and each group sort
    * tied to newField, resuming every search at index plus one past the previous hit. It then
    * replaces oldField with newField in the report definition unless the report is empty. Filters
    * are looked up by the old field and sorts by the new one.
    */
   void clearGroupReferences(ISummaryField oldField, ISummaryField newField) throws ReportSDKException
   {
      int index = this.dataDefController.getGroupFilterController().findFilterItem(FilterType.group, 0, oldField);

      while (index >= 0) {
         IFilterItem item = this.dataDefController.getGroupFilterController().getFilterItem(FilterType.group, index);
         this.dataDefController.fireEvent(
            MappingEventType.MODIFIED,
            new DataDefEvent(this.dataDefController, RequestKind.groupFilter, index, 0, item));
         index = this.dataDefController.getGroupFilterController().findFilterItem(FilterType.group, index + 1, oldField);
      }

      index = this.dataDefController.getGroupSortController().findSortIndexWithGroup(0, newField, true);

      while (index >= 0) {
         this.dataDefController.fireEvent(
            MappingEventType.MODIFIED,
            new DataDefEvent(
               this.dataDefController,
               RequestKind.groupSort,
               index,
               0,
               this.dataDefController.getGroupSortController().getSort(index)));
         index = this.dataDefController.getGroupSortController().findSortIndexWithGroup(index + 1, newField, true);
      }

      ReportDefController reportDefController = this.dataDefController.getReportDefController();
      if (!reportDefController.isEmptyReport()) {
         reportDefController.replaceField(oldField, newField);
      }

   }

   public void remove(int summaryIndex) throws ReportSDKException
   {
      this.dataDefController.checkDesignRights();
      // toResultIndex already raises for unknown positions; this check also covers a summary that
      // is missing from the result list.
      int resultIndex = this.toResultIndex(summaryIndex);
      if (resultIndex < 0) {
         ReportSDKException.throwReportSDKException(
            -2147213310,
            SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      this.dataDefController.getResultFieldController().removeResultField(resultIndex);
   }

   public void remove(ISummaryField summaryField) throws ReportSDKException
   {
      this.dataDefController.checkDesignRights();
      // resultIndexOf already raises when the summary is absent, so this check repeats that guard.
      int resultIndex = this.resultIndexOf(summaryField);
      if (resultIndex < 0) {
         ReportSDKException.throwReportSDKException(
            -2147213310,
            SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      this.dataDefController.getResultFieldController().removeResultField(resultIndex);
   }

   /**
    * Besides its methods, the index scans also read its package-visible dataDefinition field
    * directly.
    */
   private DataDefController dataDefController = null;
   private Locale locale = null;
}
