/*
 * Looks up a summary of one field within an inner and an outer condition field, with no condition
 * strings. Only the summarized field is validated, and both condition indexes passed to
 * findSummaryField are 0. The percent flag given to the base constructor affects the name and
 * validation only.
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

class NestedConditionalPercentSummaryWithoutStringFunction extends SummaryFunctionBase {
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;

   public NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation operation) {
      super(operation, true, argumentDefinitions);
   }

   public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
      RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)references[0]).getOperandField();
      // Inner and outer condition fields are read from the second and third arguments and are not
      // type-checked here.
      RFCFieldDefinition innerCondField = (RFCFieldDefinition)((OperandFieldReference)references[1]).getOperandField();
      RFCFieldDefinition outerCondField = (RFCFieldDefinition)((OperandFieldReference)references[2]).getOperandField();
      // Index 0 points any field error at the first argument.
      validateSummarizedField(this.summaryOperation, this.percentFlag, summarizedField, 0);
      // Both conditions are 0 because no condition strings are taken.
      return findSummaryField(environment, this.summaryOperation, summarizedField, innerCondField, 0, outerCondField, 0);
   }

   static {
      // Three field arguments and no condition text.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyField, innerCondFieldArgument, outerCondFieldArgument};
   }
}
