/*
 * Looks up a summary of one field within two levels of grouping: an inner condition field, and an
 * outer condition field with its own condition string. Only the outer string is parsed. The inner
 * condition is always passed as 0. The lookup goes through findSummaryField, which takes inner and
 * outer conditions but no percent flag. The flag given to the base constructor still sets the
 * function's name and the validation rules.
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

class NestedConditionalPercentSummaryFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public NestedConditionalPercentSummaryFunction(SummaryOperation operation) {
      super(operation, true, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      // The arguments come in the order summarized, inner, outer, outer condition. Swapping the
      // inner and outer definitions would swap these roles.
      RFCFieldDefinition innerCondField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      RFCFieldDefinition outerCondField = (RFCFieldDefinition)((OperandFieldReference)references[2]).getOperandField();
      String outerCondition = ((StringValue)references[3].getFormulaValue()).getString();
      validateSummarizedField(this.summaryOperation, this.percentFlag, summarizedField, 0);
      // The outer condition string is the fourth argument, so errors about it name index 3.
      int conditionValue = groupingConditionValue(outerCondField, outerCondition, 3);
      // The inner condition index is fixed at 0 because no inner condition string is accepted.
      return findSummaryField(environment, this.summaryOperation, summarizedField, innerCondField, 0, outerCondField, conditionValue);
   }

   static {
      // The outer condition argument is the only condition string; innerCondArgument is not
      // listed.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, innerCondFieldArgument, outerCondFieldArgument, outerCondArgument};
   }
}
