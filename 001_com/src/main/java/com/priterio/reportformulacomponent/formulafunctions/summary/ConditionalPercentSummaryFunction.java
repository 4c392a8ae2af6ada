/*
 * Looks up a percent summary of one field, grouped by a condition field and a condition string,
 * and returns the matching summary field that the formula client holds. The arguments are read by
 * position. The summarized field is checked first, then the condition string is turned into a
 * condition index, and the lookup runs last, so bad arguments fail before any search.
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

class ConditionalPercentSummaryFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public ConditionalPercentSummaryFunction(SummaryOperation operation) {
      super(operation, true, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      RFCFieldDefinition condField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      // The third argument is read as text. The cast relies on the engine having typed it to match
      // condArgument.
      String condition = ((StringValue)references[2].getFormulaValue()).getString();
      validateSummarizedField(this.summaryOperation, this.percentFlag, summarizedField, 0);
      // Index 2 makes a bad or disallowed condition string report against the third argument.
      int conditionValue = groupingConditionValue(condField, condition, 2);
      // The second-field slot is null because only one field is summarized, and the number
      // argument is 0 because this function takes no N.
      return findPercentSummaryField(environment, this.summaryOperation, true, 0, summarizedField, (RFCFieldDefinition)null, condField, conditionValue);
   }

   static {
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, condFieldArgument, condArgument};
   }
}
