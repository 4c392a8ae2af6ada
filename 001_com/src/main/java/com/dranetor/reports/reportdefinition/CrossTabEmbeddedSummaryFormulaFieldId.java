/*
 * Identifies a cross-tab embedded-summary formula by position: the cross-tab's index in the report
 * and the index of the summary whose data field is that formula. forFormulaField builds the id by
 * scanning the cross-tab's summaries. resolve follows both indexes back through a field manager's
 * report definition. The formula passed to the constructor is not stored.
 */
package com.dranetor.reports.reportdefinition;

public class CrossTabEmbeddedSummaryFormulaFieldId extends FormulaFieldID {
   private int crossTabIndex;
   private int summaryIndex;

   public String toString() {
      StringBuilder builder = new StringBuilder("CrossTabEmbeddedSummaryFormulaFieldId: ");
      builder.append("<CrossTab=" + this.crossTabIndex + ">");
      builder.append("<EmbeddedSummary_" + this.summaryIndex + ">");
      return builder.toString();
   }

   private CrossTabEmbeddedSummaryFormulaFieldId(FormulaFieldDefinition formula, int crossTabIndex, int summaryIndex) {
      super();
      this.crossTabIndex = crossTabIndex;
      this.summaryIndex = summaryIndex;
   }

   /**
    * A null formula gives null. A formula that is not an embedded summary throws
    * IllegalArgumentException, and one with no cross-tab throws IllegalStateException.
    */
   public static CrossTabEmbeddedSummaryFormulaFieldId forFormulaField(GridFormulaFieldDefinition formula) {
      if (formula == null) {
         return null;
      } else if (!formula.isEmbeddedSummary()) {
         throw new IllegalArgumentException("Formula must be Embedded Summary formula.");
      } else {
         Object result = null;
         IReportDefinition reportDefinition = formula.getFieldManager().getReportDefinition();
         CrossTabObject crossTab = formula.getCrossTabObject();
         short crossTabIndex = CrossTabObject.indexOf(reportDefinition, crossTab);
         if (crossTab == null) {
            throw new IllegalStateException("All GridFormulaFieldDefinition formulas should have an associated crosstab object.");
         } else {
            return findEmbeddedSummaryId(formula, crossTab, crossTabIndex);
         }
      }
   }

   /**
    * The first summary whose data field is this same formula object gives the id. Entries that are
    * not SummaryFieldDefinition are skipped, and null is returned when nothing matches.
    */
   private static CrossTabEmbeddedSummaryFormulaFieldId findEmbeddedSummaryId(FormulaFieldDefinition formula, CrossTabObject crossTab, int crossTabIndex) {
      CrossTabDefinition definition = crossTab.getGridDefinition();

      for(int i = 0; i < definition.getSummaryCount(); ++i) {
         FieldDefinition field = definition.getSummaryField(i);
         if (field instanceof SummaryFieldDefinition) {
            SummaryFieldDefinition summaryField = (SummaryFieldDefinition)field;
            if (formula == summaryField.getDataField()) {
               return new CrossTabEmbeddedSummaryFormulaFieldId(formula, crossTabIndex, i);
            }
         }
      }

      return null;
   }

   /**
    * Assumes the summary at summaryIndex is still a SummaryFieldDefinition whose data field is a
    * GridFormulaFieldDefinition; otherwise a cast throws.
    */
   public FieldDefinition resolve(IFieldManager manager) {
      return (GridFormulaFieldDefinition)((SummaryFieldDefinition)manager.getReportDefinition().getCrossTabObject(this.crossTabIndex).getGridDefinition().getSummaryField(this.summaryIndex)).getDataField();
   }
}
