/*
 * Identifies a formula of a cross-tab calculated member by position: the cross-tab index, the
 * member index, and the value formula index. The group-name, member-name and insert-condition
 * formulas get -1 as the value index and are found again by formula name. resolve follows the
 * indexes through a field manager's report definition.
 */
package com.dranetor.reports.reportdefinition;

public class CrossTabGridFormulaFieldId extends FormulaFieldID {
   /**
    * Always stored, but resolve uses it only when valueFormulaIndex is -1.
    */
   private String formulaName;
   private int crossTabIndex;
   private int memberIndex;
   private int valueFormulaIndex;
   /**
    * -1 marks an id whose formula is not one of the member's value formulas.
    */
   private static final int NO_INDEX = -1;

   public String toString() {
      StringBuilder builder = new StringBuilder("CrossTabValueGridFormulaFieldId: ");
      builder.append("<CrossTabIndex=" + this.crossTabIndex + ">");
      builder.append("<formulaName=" + this.formulaName + ">");
      builder.append("<memberIndex=" + this.memberIndex + ">");
      if (this.valueFormulaIndex > -1) {
         builder.append("<valueFormulaIndex=" + this.valueFormulaIndex + ">");
      }

      return builder.toString();
   }

   private CrossTabGridFormulaFieldId(FormulaFieldDefinition formula, int crossTabIndex, int memberIndex, int valueFormulaIndex) {
      super();
      this.formulaName = formula.getFormulaName();
      this.crossTabIndex = crossTabIndex;
      this.memberIndex = memberIndex;
      this.valueFormulaIndex = valueFormulaIndex;
   }

   /**
    * A null formula gives null, and a missing cross-tab or member throws. Formulas are compared by
    * identity. Example: if the formula is the member's second value formula, valueFormulaIndex is
    * 1. A formula that is neither a named formula nor a value formula gives null.
    */
   public static CrossTabGridFormulaFieldId fromFormulaField(CrossTabGridFormulaFieldDefinition formula) {
      if (formula == null) {
         return null;
      } else {
         IReportDefinition reportDefinition = formula.getFieldManager().getReportDefinition();
         CrossTabObject crossTab = formula.getCrossTabObject();
         CalculatedMemberDefinition member = formula.getCalculatedMember();
         short crossTabIndex = CrossTabObject.indexOf(reportDefinition, crossTab);
         if (crossTab != null && member != null) {
            int memberIndex = crossTab.getGridDefinition().indexOfCalculatedMember(member);
            if (formula != member.getGroupNameFormula() && formula != member.getMemberNameFormula() && formula != member.getInsertConditionFormula()) {
               for(int i = 0; i < member.getValueFormulaCount(); ++i) {
                  if (formula == member.getValueFormula(i)) {
                     return new CrossTabGridFormulaFieldId(formula, crossTabIndex, memberIndex, i);
                  }
               }

               return null;
            } else {
               return new CrossTabGridFormulaFieldId(formula, crossTabIndex, memberIndex, -1);
            }
         } else {
            throw new IllegalStateException("A CrossTabGridFromula must have Crosstab and CalculatedMember defined");
         }
      }
   }

   /**
    * Uses the value formula index when one is set; otherwise the member looks the formula up by
    * its stored name.
    */
   public FieldDefinition resolve(IFieldManager manager) {
      IReportDefinition reportDefinition = manager.getReportDefinition();
      Object result = null;
      CalculatedMemberDefinition member = reportDefinition.getCrossTabObject(this.crossTabIndex).getGridDefinition().getCalculatedMember(this.memberIndex);
      FormulaFieldDefinition field;
      if (this.valueFormulaIndex > -1) {
         field = member.getValueFormula(this.valueFormulaIndex);
      } else {
         field = member.getFormulaByKey(this.formulaName);
      }

      return field;
   }
}
