/*
 * Looks up a percent summary of one field, grouped by a condition field alone, and returns the
 * formula client's matching summary field. There is no condition string, so no index is parsed and
 * the lookup always passes condition 0. Only the summarized field is validated before the lookup.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.sdk.enums.SummaryOperation;

class ConditionalPercentSummaryWithoutStringFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public ConditionalPercentSummaryWithoutStringFunction(SummaryOperation operation) {
      super(operation, true, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      // The condition field is passed on as given; it is not type-checked here the way
      // groupingConditionValue would check it.
      RFCFieldDefinition condField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      validateSummarizedField(this.summaryOperation, this.percentFlag, summarizedField, 0);
      // The second field is null, and the number is 0 because this function takes no N argument.
      return findPercentSummaryField(environment, this.summaryOperation, true, 0, summarizedField, (RFCFieldDefinition)null, condField, 0);
   }

   static {
      // Two arguments only, so the formula must not supply a condition string.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, condFieldArgument};
   }
}
