/*
 * Evaluates a call of the form (field, condition field, condition string). It validates the
 * summarized field, turns the string into an int condition with parseGroupingCondition using the
 * condition field, then asks the client for the conditional summary. SummaryFunctionRegistry
 * registers it for each of the twelve single-field summary types, from SUM to DISTINCT_COUNT.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.SummaryFormulaClient;
import com.dranetor.reports.reportdefinition.Comparator2;

class FieldStringLookupFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldStringLookupFunction(Comparator2 summaryType)
  {
    super(summaryType, false, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    // The third operand must carry a StringValue; any other value type throws ClassCastException.
    StringValue condString = (StringValue)operandValues[2].getFormulaValue();
    
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // The 2 is the string argument's position in the call. It is passed along with the condition
    // field and the text.
    int condition = parseGroupingCondition(condField, condString.getString(), 2);
    
    // Identical to the FieldPairPlainFunction call except that the parsed condition takes the
    // place of 0.
    return formulaClient.getConditionalSummaryField(summaryType, false, 0, ce, null, condField, condition);
  }
  
  static
  {
    // The order of these three definitions must match the operand indexes 0, 1 and 2 read in
    // evaluateField.
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, SummaryFunction.condFieldArgument, SummaryFunction.condArgument };
  }
}
