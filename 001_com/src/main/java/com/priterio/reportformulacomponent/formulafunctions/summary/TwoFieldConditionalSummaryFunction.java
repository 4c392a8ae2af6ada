/*
 * Looks up a plain summary that combines two fields, grouped by a condition field and a condition
 * string, and returns the formula client's matching summary field. Both fields are validated
 * against the same operation, each under its own argument index. Only then is the condition string
 * parsed and the lookup made, so a bad field fails before the condition is examined.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.sdk.enums.SummaryOperation;

class TwoFieldConditionalSummaryFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public TwoFieldConditionalSummaryFunction(SummaryOperation operation) {
      super(operation, false, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      // Both fields use CommonArguments.anyField, so their order in the formula alone decides
      // which becomes firstField and which secondField in the lookup.
      RFCFieldDefinition firstField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      RFCFieldDefinition secondField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      RFCFieldDefinition condField = (RFCFieldDefinition)((OperandFieldReference)references[2]).getOperandField();
      String condition = ((StringValue)references[3].getFormulaValue()).getString();
      validateSummarizedField(this.summaryOperation, this.percentFlag, firstField, 0);
      // Index 1 makes an error on this field point at the second argument rather than the first.
      validateSummarizedField(this.summaryOperation, this.percentFlag, secondField, 1);
      // The condition string is the fourth argument, hence index 3.
      int conditionValue = groupingConditionValue(condField, condition, 3);
      // Unlike the single-field functions, this call passes secondField instead of null. Percent
      // is false and the number argument is 0.
      return findPercentSummaryField(environment, this.summaryOperation, false, 0, firstField, secondField, condField, conditionValue);
   }

   static {
      // Two field arguments, then the condition field and its condition string.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, CommonArguments.anyField, condFieldArgument, condArgument};
   }
}
