/*
 * Looks up a plain summary of one field, grouped by a condition field with no condition string,
 * and returns the formula client's matching summary field. Only the summarized field is validated,
 * and the lookup always receives condition 0.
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

class ConditionalSummaryWithoutStringFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public ConditionalSummaryWithoutStringFunction(SummaryOperation operation) {
      // The percent flag is false, so the function carries the plain operation name.
      super(operation, false, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      // The condition field is used without the type check that groupingConditionValue applies in
      // the string-taking variants.
      RFCFieldDefinition condField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      validateSummarizedField(this.summaryOperation, this.percentFlag, summarizedField, 0);
      // Condition 0 stands in place of a parsed condition string, and the second field stays null.
      return findPercentSummaryField(environment, this.summaryOperation, false, 0, summarizedField, (RFCFieldDefinition)null, condField, 0);
   }

   static {
      // Summarized field and condition field only; no condition text follows.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, condFieldArgument};
   }
}
