/*
 * Exposes a report summary field definition through the record-content summary interface. Kind and
 * operation are converted by SummaryKinds and SummaryOperationConverter, scalar values come
 * straight from the definition, and the summarized fields are wrapped on first request and cached.
 * The instance owns those wrappers: bind discards them, and release returns them to their pools
 * before pooling itself.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryKind;
import com.dranetor.reports.recordcontentmodel.IRCMSummaryOperation;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SummaryField2;

public class SummaryField extends FieldObject implements IRCMSummaryFieldDefinition {
   private SummaryField2 summaryDefinition = null;
   private FieldObject summarizedField = null;
   private FieldObject secondSummarizedField = null;
   private final SummaryFieldPool pool = ObjectFactory.getInstance().getSummaryFieldPool();

   private SummaryField() {
   }

   protected FieldDefinition2 getDefinition() {
      return this.summaryDefinition;
   }

   SummaryField bind(SummaryField2 summaryDefinition) {
      // Both cached wrappers are reset, so fields of a previous definition are never returned for
      // this one.
      super.bindDefinition(summaryDefinition);
      this.summaryDefinition = summaryDefinition;
      this.summarizedField = null;
      this.secondSummarizedField = null;
      return this;
   }

   public IRCMSummaryKind getSummaryKind() {
      return SummaryKinds.of(this.summaryDefinition.getKind());
   }

   public IRCMSummaryOperation getSummaryOperation() {
      return SummaryOperationConverter.fromSummaryOperation(this.summaryDefinition.getSummaryOperation());
   }

   public IRCMFieldDefinition getSummarizedField() {
      if (null == this.summarizedField) {
         // Wrapped once and then reused; the wrapper stays owned by this instance until release.
         this.summarizedField = ReportObject.wrapFieldDefinition(this.summaryDefinition.getSummarizedFieldDefinition());
      }

      return this.summarizedField;
   }

   public IRCMFieldDefinition getSecondSummarizedField() {
      if (null == this.secondSummarizedField) {
         // Uses the same lazy wrapping as the first summarized field, kept in its own slot so each
         // wrapper is released separately.
         this.secondSummarizedField = ReportObject.wrapFieldDefinition(this.summaryDefinition.getSecondSummarizedFieldDefinition());
      }

      return this.secondSummarizedField;
   }

   public int getSummaryOperationParameter() {
      return this.summaryDefinition.getOperationParameter();
   }

   public String getOperandFieldName() {
      // Reads the definition's formula form, while getFormulaForm reads its braced name.
      return this.summaryDefinition.getFormulaForm();
   }

   public String getFormulaForm() {
      return this.summaryDefinition.getBracedName();
   }

   protected void release() {
      // The definition reference is dropped first, and each wrapper is released only if it was
      // ever created.
      this.summaryDefinition = null;
      if (this.secondSummarizedField != null) {
         this.secondSummarizedField.release();
         this.secondSummarizedField = null;
      }

      if (this.summarizedField != null) {
         this.summarizedField.release();
         this.summarizedField = null;
      }

      this.pool.release(this);
   }

   static class SummaryFieldPool extends ModelObjectPool {
      SummaryField acquireSummaryField() {
         return (SummaryField)super.acquire();
      }

      void release(SummaryField field) {
         super.release(field);
      }

      protected ModelObject create() {
         return new SummaryField();
      }
   }
}
