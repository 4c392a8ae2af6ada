/*
 * Manages the running total fields kept in the data definition of a DataDefController, and shares
 * that controller's field list, locale, rights checks and action execution. The public add, modify
 * and remove methods check the caller's rights and validate the field or index. They then pass an
 * action object to the controller's perform method instead of editing the list themselves. The
 * package-level Internal methods are the ones that edit the list directly. Other methods scan the
 * list for running totals that summarize a given field or use it as a condition. They also
 * rewrite, through modify, any running total whose evaluate or reset condition refers to a field
 * or group being removed.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataConditionFormula;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.RunningTotalEvaluateConditionType;
import com.jalrolor.sdk.occa.report.data.RunningTotalResetConditionType;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKRunningTotalFieldException;

import java.util.Locale;

public class RunningTotalFieldController {
   private DataDefController m_DataDefController = null;
   private Locale m_Locale = null;

   /**
    * The locale is read once here and used for every error message. findRunningTotalField reads
    * the controller's locale afresh on each call.
    */
   RunningTotalFieldController(DataDefController dataDefController) {
      this.m_DataDefController = dataDefController;
      this.m_Locale = this.m_DataDefController.getLocale();
   }

   /**
    * Duplicates are detected by formula name through findRunningTotalField, and that check runs
    * before validation, so a duplicate that also has an invalid name is reported as a duplicate.
    * The action receives index -1, which addRunningTotalFieldInternal treats as appending at the
    * end. The value returned is the index the action reports.
    */
   public int add(IRunningTotalField runningTotalField) throws ReportSDKException {
      this.m_DataDefController.checkCreateReportRight();
      if (this.findRunningTotalField(runningTotalField) >= 0) {
         ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213307, SDKResourceManager.getString("Error_RunningTotalFieldExists", this.m_Locale));
      }

      this.checkValidRunningTotalField(runningTotalField);
      AddRunningTotalFieldAction addTotalAction = new AddRunningTotalFieldAction();
      addTotalAction.setController(this.m_DataDefController);
      addTotalAction.setParam(-1, runningTotalField);
      this.m_DataDefController.perform(addTotalAction, false);
      return addTotalAction.getResult();
   }

   /**
    * The list stores a clone made with clone(true), so it holds a different object from the one
    * passed in. Null is rejected with IllegalArgumentException before any cloning.
    */
   int addRunningTotalFieldInternal(int index, IRunningTotalField runningTotalField) {
      if (runningTotalField == null) {
         throw new IllegalArgumentException();
      } else {
         IRunningTotalField totalField = (IRunningTotalField)runningTotalField.clone(true);
         return this.addRunningTotalFieldInternal(this.m_DataDefController.m_DataDefinition.getRunningTotalFields(), index, totalField);
      }
   }

   /**
    * Out-of-range indexes are clamped to the end rather than rejected. With 3 fields, index -1 or
    * 7 becomes 3 and the field is appended, while index 1 inserts it before the current second
    * field. The index actually used is returned.
    */
   int addRunningTotalFieldInternal(Fields totalFields, int index, IRunningTotalField runningTotalField) {
      int actualIndex = totalFields.size();
      if (index < 0 || index > actualIndex) {
         index = actualIndex;
      }

      totalFields.add(index, runningTotalField);
      return index;
   }

   /**
    * Removes by position with no bounds or dependency check. removeRunningTotalField clears
    * dependencies before the remove action is performed.
    */
   void removeRunningTotalFieldInternal(int index) {
      this.m_DataDefController.m_DataDefinition.getRunningTotalFields().remove(index);
   }

   /**
    * Checks run in a fixed order: the name is present, the name is a valid field name, the summary
    * operation suits the summarized and secondary fields, then the evaluate and reset conditions.
    * The first failure is the one reported.
    */
   void checkValidRunningTotalField(IRunningTotalField runningTotalField) throws ReportSDKException {
      String totalFieldName = runningTotalField.getName();
      if (totalFieldName == null) {
         ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213263, SDKResourceManager.getString("Error_NullRunningTotalFieldName", this.m_Locale));
      }

      if (!DataDefController.isValidFieldName(totalFieldName)) {
         ReportSDKException.throwReportSDKException(-2147213263, SDKResourceManager.getString("Error_InvalidFieldName", this.m_Locale));
      }

      IField summarizedField = runningTotalField.getSummarizedField();
      IField sArg1Field = runningTotalField.getSecondarySummarizedField();
      SummaryOperation summaryOperation = runningTotalField.getOperation();
      int operationParameter = runningTotalField.getOperationParameter();
      // The summary rules are the same ones used for ordinary summary fields, because this
      // delegates to the summary field controller.
      this.m_DataDefController.getSummaryFieldController().checkValidSummaryOperation(summarizedField, sArg1Field, summaryOperation, operationParameter);
      Object evaluateCondition = runningTotalField.getEvaluateCondition();
      Object resetCondition = runningTotalField.getResetCondition();
      int eType = runningTotalField.getEvaluateConditionType().value();
      int rType = runningTotalField.getResetConditionType().value();
      // A condition passes only when its object and its type value agree: null with 0, an IField
      // with 1, an IGroup with 2, or an IDataConditionFormula with 3. For example, a group object
      // with type value 1 is rejected, and so is a null condition with type value 2.
      if ((evaluateCondition != null || eType != 0) && (!(evaluateCondition instanceof IField) || eType != 1) && (!(evaluateCondition instanceof IGroup) || eType != 2) && (!(evaluateCondition instanceof IDataConditionFormula) || eType != 3)) {
         ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.m_Locale));
      }

      // Same pairing rule as the evaluate condition, applied to the reset condition and its type
      // value.
      if ((resetCondition != null || rType != 0) && (!(resetCondition instanceof IField) || rType != 1) && (!(resetCondition instanceof IGroup) || rType != 2) && (!(resetCondition instanceof IDataConditionFormula) || rType != 3)) {
         ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.m_Locale));
      }

   }

   /**
    * Matches by formula form, not by object identity, so a different instance with the same
    * formula name counts as present. A null field or an empty formula form yields -1 without
    * searching.
    */
   int findRunningTotalField(IRunningTotalField runningTotalField) {
      if (runningTotalField == null) {
         return -1;
      } else {
         String formulaName = runningTotalField.getFormulaForm();
         if (formulaName.length() == 0) {
            return -1;
         } else {
            Fields totalFields = this.m_DataDefController.m_DataDefinition.getRunningTotalFields();
            return totalFields.find(formulaName, FieldDisplayNameType.formulaName, this.m_DataDefController.getLocale());
         }
      }
   }

   /**
    * Unlike findRunningTotalField, this locates the given object with findIndexOf and raises a
    * not-found error instead of returning a negative index. Null is rejected with
    * NullPointerException.
    */
   int getRunningTotalFieldIndex(IRunningTotalField runningTotalField) throws ReportSDKException {
      if (runningTotalField == null) {
         throw new NullPointerException();
      } else {
         Fields totalFields = this.m_DataDefController.getDataDefinition().getRunningTotalFields();
         int index = totalFields.findIndexOf(runningTotalField);
         if (index < 0) {
            ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.m_Locale));
         }

         return index;
      }
   }

   /**
    * No bounds check here, so callers validate the index first.
    */
   IRunningTotalField getRunningTotalFieldInternal(int index) {
      return (IRunningTotalField)this.m_DataDefController.m_DataDefinition.getRunningTotalFields().get(index);
   }

   /**
    * If the new content equals the stored field according to CloneUtil.equalContent, nothing
    * happens: no validation, no action and no notification. Otherwise the name must stay the same,
    * so renaming a running total through modify is rejected.
    */
   public void modify(int index, IRunningTotalField runningTotalField) throws ReportSDKException {
      this.m_DataDefController.checkModifyReportRight();
      this.checkRunningTotalFieldIndex(index);
      IRunningTotalField originalFormulaField = this.getRunningTotalFieldInternal(index);
      if (originalFormulaField == null) {
         throw new NullPointerException();
      } else {
         if (!CloneUtil.equalContent(originalFormulaField, runningTotalField)) {
            this.checkValidRunningTotalField(runningTotalField);
            if (!originalFormulaField.getName().equals(runningTotalField.getName())) {
               ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_RunningTotalFieldNameNotSame", this.m_Locale));
            }

            ModifyRunningTotalFieldAction modifyFormulaAction = new ModifyRunningTotalFieldAction();
            modifyFormulaAction.setController(this.m_DataDefController);
            modifyFormulaAction.setParam(index, runningTotalField);
            this.m_DataDefController.perform(modifyFormulaAction, false);
         }

      }
   }

   /**
    * Resolves the original object to its index and then follows the index path, so the
    * modify-rights check runs twice.
    */
   public void modify(IRunningTotalField originalRunningTotalField, IRunningTotalField newRunningTotalField) throws ReportSDKException {
      this.m_DataDefController.checkModifyReportRight();
      int index = this.getRunningTotalFieldIndex(originalRunningTotalField);
      this.modify(index, newRunningTotalField);
   }

   /**
    * The index must lie within the list, otherwise IllegalArgumentException is thrown. The stored
    * object keeps its identity and only has its content overwritten.
    */
   void modifyRunningTotalFieldInternal(int index, IRunningTotalField runningTotalField) throws ReportSDKException {
      Fields totalFields = this.m_DataDefController.m_DataDefinition.getRunningTotalFields();
      if (index >= 0 && index < totalFields.size()) {
         IRunningTotalField targetTotalField = (IRunningTotalField)totalFields.get(index);
         // The snapshot is taken before copyTo overwrites the stored field, so the report
         // definition is told both the old and the new state of the stored field. A null argument
         // leaves the stored field as it was but still sends the notification.
         IRunningTotalField sourceTotalField = (IRunningTotalField)targetTotalField.clone(true);
         if (runningTotalField != null) {
            runningTotalField.copyTo(targetTotalField, true);
         }

         // No notification is sent while the report definition is empty.
         ReportDefController reportDefController = this.m_DataDefController.getReportDefController();
         if (!reportDefController.isReportDefEmpty()) {
            reportDefController.onDataDefModifyField(sourceTotalField, targetTotalField);
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   public void remove(int index) throws ReportSDKException {
      this.m_DataDefController.checkModifyReportRight();
      this.checkRunningTotalFieldIndex(index);
      this.removeRunningTotalField(index);
   }

   /**
    * Removing by object goes through getRunningTotalFieldIndex, so an object that is not in the
    * list produces the not-found error rather than doing nothing.
    */
   public void remove(IRunningTotalField runningTotalField) throws ReportSDKException {
      this.m_DataDefController.checkModifyReportRight();
      int index = this.getRunningTotalFieldIndex(runningTotalField);
      this.remove(index);
   }

   /**
    * References to the field are cleared while it is still in the list, and only then is the
    * remove action performed. With a non-empty report definition, a matching result field is first
    * taken out of the report definition and dependencies are cleared through the report definition
    * controller. Otherwise the data definition controller clears them.
    */
   void removeRunningTotalField(int index) throws ReportSDKException {
      IRunningTotalField runningTotalField = this.getRunningTotalFieldInternal(index);
      if (runningTotalField == null) {
         throw new IllegalArgumentException();
      } else {
         ReportDefController reportDefController = this.m_DataDefController.getReportDefController();
         if (!reportDefController.isReportDefEmpty()) {
            // A negative result index means the running total is not one of the result fields, so
            // nothing needs to be removed from the report definition.
            int resultIndex = this.m_DataDefController.getResultFieldController().findResultField(runningTotalField);
            if (resultIndex >= 0) {
               reportDefController.onDataDefRemoveResultField(resultIndex);
            }

            reportDefController.removeAllDependencies(runningTotalField);
         } else {
            this.m_DataDefController.removeAllDependencies(runningTotalField);
         }

         RemoveRunningTotalFieldAction removeFormulaAction = new RemoveRunningTotalFieldAction();
         removeFormulaAction.setController(this.m_DataDefController);
         removeFormulaAction.setParam(index);
         this.m_DataDefController.perform(removeFormulaAction, false);
      }
   }

   /**
    * A negative index leaves field null and so gives the not-found error. An entry that is present
    * but is not an IRunningTotalField gives the same error.
    */
   private void checkRunningTotalFieldIndex(int index) throws ReportSDKException {
      IField field = null;
      if (index > -1) {
         Fields totalFields = this.m_DataDefController.getDataDefinition().getRunningTotalFields();
         field = totalFields.getField(index);
      }

      if (field == null || !(field instanceof IRunningTotalField)) {
         ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.m_Locale));
      }

   }

   /**
    * Only database and formula fields are looked for, so any other kind of field yields -1 at
    * once. The scan starts at startIndex and returns the first running total whose primary or
    * secondary summarized field equals the given field, so passing the previous hit plus one finds
    * the next match.
    */
   int findRunningTotalFieldWithSummarizedField(int startIndex, IField field) {
      if (!(field instanceof IDBField) && !(field instanceof IFormulaField)) {
         return -1;
      } else {
         Fields totalFields = this.m_DataDefController.m_DataDefinition.getRunningTotalFields();
         int fieldCount = totalFields.size();

         for(int i = startIndex; i < fieldCount; ++i) {
            IField totalField = totalFields.getField(i);
            if (totalField instanceof IRunningTotalField && this.isSummarizedField(field, (IRunningTotalField)totalField)) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Same scan as findRunningTotalFieldWithSummarizedField, but it matches fields used as evaluate
    * or reset conditions.
    */
   int findRunningTotalFieldWithConditionField(int startIndex, IField field) {
      if (!(field instanceof IDBField) && !(field instanceof IFormulaField)) {
         return -1;
      } else {
         Fields totalFields = this.m_DataDefController.m_DataDefinition.getRunningTotalFields();
         int fieldCount = totalFields.size();

         for(int i = startIndex; i < fieldCount; ++i) {
            IField totalField = totalFields.getField(i);
            if (totalField instanceof IRunningTotalField && this.isConditionField(field, (IRunningTotalField)totalField)) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Only conditions that are IField instances are compared, so group and formula conditions never
    * match.
    */
   private boolean isConditionField(IField field, IRunningTotalField runningTotalField) {
      if (field != null && runningTotalField != null) {
         Object conditionField = runningTotalField.getEvaluateCondition();
         if (conditionField != null && conditionField instanceof IField) {
            IField conditionField1 = (IField)conditionField;
            if (conditionField1 != null && DataDefinitionHelper.areEqualFields(field, conditionField1)) {
               return true;
            }
         }

         conditionField = runningTotalField.getResetCondition();
         if (conditionField != null && conditionField instanceof IField) {
            IField conditionField1 = (IField)conditionField;
            if (conditionField1 != null && DataDefinitionHelper.areEqualFields(field, conditionField1)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * The primary summarized field is checked first, then the secondary one, and a match on either
    * is enough. A null field or null running total gives false.
    */
   boolean isSummarizedField(IField field, IRunningTotalField runningTotalField) {
      if (field != null && runningTotalField != null) {
         IField summField = runningTotalField.getSummarizedField();
         if (summField != null && DataDefinitionHelper.areEqualFields(field, summField)) {
            return true;
         } else {
            IField sArg1Field = runningTotalField.getSecondarySummarizedField();
            return sArg1Field != null && DataDefinitionHelper.areEqualFields(field, sArg1Field);
         }
      } else {
         return false;
      }
   }

   /**
    * A running total whose evaluate condition is the removed field falls back to foreachrecord,
    * and one whose reset condition is that field falls back to never. Both changes go into a
    * single clone per running total and are applied in one modify call. That call repeats the
    * rights check, the validation and the action of the public path. Fields other than database
    * and formula fields are ignored.
    */
   void updateRunningTotalOnRemovingField(IField field) throws ReportSDKException {
      if (!(field instanceof IDBField) && !(field instanceof IFormulaField)) {
         return;
      }

      Fields totalFields = this.m_DataDefController.m_DataDefinition.getRunningTotalFields();
      int totalCount = totalFields.size();

      // totalCount is read once. modify overwrites entries in place and does not change the list
      // size, so the loop bound stays valid.
      for(int i = 0; i < totalCount; ++i) {
         IField totalField = totalFields.getField(i);
         if (totalField instanceof IRunningTotalField) {
            IRunningTotalField runningTotalField = (IRunningTotalField)totalField;
            IRunningTotalField newRunningTotalField = null;
            // A type value of 1 must come with an IField condition. Anything else is reported as
            // an invalid evaluation condition rather than skipped.
            if (runningTotalField.getEvaluateConditionType().value() == 1) {
               Object conditionField = runningTotalField.getEvaluateCondition();
               if (conditionField == null || !(conditionField instanceof IField)) {
                  ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.m_Locale));
               }

               if (DataDefinitionHelper.areEqualFields(field, (IField)conditionField)) {
                  if (newRunningTotalField == null) {
                     newRunningTotalField = (IRunningTotalField)runningTotalField.clone(true);
                  }

                  newRunningTotalField.setEvaluateCondition((Object)null);
                  newRunningTotalField.setEvaluateConditionType(RunningTotalEvaluateConditionType.foreachrecord);
               }
            }

            // Same handling for the reset condition. The clone is created only if the evaluate
            // check above did not already create one.
            if (runningTotalField.getResetConditionType().value() == 1) {
               Object conditionField = runningTotalField.getResetCondition();
               if (conditionField == null || !(conditionField instanceof IField)) {
                  ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.m_Locale));
               }

               if (DataDefinitionHelper.areEqualFields(field, (IField)conditionField)) {
                  if (newRunningTotalField == null) {
                     newRunningTotalField = (IRunningTotalField)runningTotalField.clone(true);
                  }

                  newRunningTotalField.setResetCondition((Object)null);
                  newRunningTotalField.setResetConditionType(RunningTotalResetConditionType.never);
               }
            }

            // Running totals that do not refer to the removed field get no modify call.
            if (newRunningTotalField != null) {
               this.modify(i, newRunningTotalField);
            }
         }
      }

   }

   /**
    * Same clean-up as updateRunningTotalOnRemovingField, but for group conditions. A type value of
    * 2 must carry an IGroup, groups are compared with areEqualGroups, and matching conditions fall
    * back to foreachrecord and never. Unlike the field version, there is no early return based on
    * the argument's type.
    */
   void updateRunningTotalOnRemovingGroup(IGroup group) throws ReportSDKException {
      Fields totalFields = this.m_DataDefController.m_DataDefinition.getRunningTotalFields();
      int totalCount = totalFields.size();

      for(int i = 0; i < totalCount; ++i) {
         IField totalField = totalFields.getField(i);
         if (totalField instanceof IRunningTotalField) {
            IRunningTotalField runningTotalField = (IRunningTotalField)totalField;
            IRunningTotalField newRunningTotalField = null;
            if (runningTotalField.getEvaluateConditionType().value() == 2) {
               Object conditionField = runningTotalField.getEvaluateCondition();
               if (conditionField == null || !(conditionField instanceof IGroup)) {
                  ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.m_Locale));
               }

               if (DataDefinitionHelper.areEqualGroups(group, (IGroup)conditionField)) {
                  if (newRunningTotalField == null) {
                     newRunningTotalField = (IRunningTotalField)runningTotalField.clone(true);
                  }

                  newRunningTotalField.setEvaluateCondition((Object)null);
                  newRunningTotalField.setEvaluateConditionType(RunningTotalEvaluateConditionType.foreachrecord);
               }
            }

            if (runningTotalField.getResetConditionType().value() == 2) {
               Object conditionField = runningTotalField.getResetCondition();
               if (conditionField == null || !(conditionField instanceof IGroup)) {
                  ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.m_Locale));
               }

               if (DataDefinitionHelper.areEqualGroups(group, (IGroup)conditionField)) {
                  if (newRunningTotalField == null) {
                     newRunningTotalField = (IRunningTotalField)runningTotalField.clone(true);
                  }

                  newRunningTotalField.setResetCondition((Object)null);
                  newRunningTotalField.setResetConditionType(RunningTotalResetConditionType.never);
               }
            }

            if (newRunningTotalField != null) {
               this.modify(i, newRunningTotalField);
            }
         }
      }

   }
}
