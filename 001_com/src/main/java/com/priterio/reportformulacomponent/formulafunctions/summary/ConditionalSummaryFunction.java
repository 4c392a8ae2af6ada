/*
 * Looks up a plain, non-percent summary of one field, grouped by a condition field and a condition
 * string, and returns the formula client's matching summary field. The flow matches the percent
 * variant: read the arguments, validate the summarized field, parse the condition string into an
 * index, then look up. The one difference is the false percent flag given to the base constructor
 * and to the lookup.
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

class ConditionalSummaryFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public ConditionalSummaryFunction(SummaryOperation operation) {
      // A false percent flag gives the plain name, such as Sum rather than PercentOfSum, and the
      // looser maximum and minimum type rules.
      super(operation, false, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      RFCFieldDefinition condField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      String condition = ((StringValue)references[2].getFormulaValue()).getString();
      validateSummarizedField(this.summaryOperation, this.percentFlag, summarizedField, 0);
      // The condition string is the third argument, so errors about it name index 2.
      int conditionValue = groupingConditionValue(condField, condition, 2);
      // The findPercentSummaryField lookup is reused with percent false. There is no second field
      // and no number argument.
      return findPercentSummaryField(environment, this.summaryOperation, false, 0, summarizedField, (RFCFieldDefinition)null, condField, conditionValue);
   }

   static {
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, condFieldArgument, condArgument};
   }
}
