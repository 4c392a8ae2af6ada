/*
 * Evaluates a call of the form (field, field, condition field, condition string). Both summarized
 * fields are validated, the string is parsed into an int condition against the condition field,
 * and the client is asked for a conditional summary over the pair. SummaryFunctionRegistry
 * registers it for CORRELATION, COVARIANCE and WEIGHTED_AVERAGE.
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

class FieldTripleStringFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldTripleStringFunction(Comparator2 summaryType)
  {
    // Passes false here and to getConditionalSummaryField below.
    super(summaryType, false, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    CellValue pe = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[2]).getOperandField();
    // The fourth operand must carry a StringValue; the first three must be field references to
    // CellValue cells.
    StringValue condString = (StringValue)operandValues[3].getFormulaValue();
    
    validateSummarizedField(summaryType, percentOf, ce, 0);
    // Both fields are checked, at positions 0 and 1. The condition field at position 2 is not
    // checked.
    validateSummarizedField(summaryType, percentOf, pe, 1);
    
    // The 3 is the position of the condition string among the four arguments.
    int condition = parseGroupingCondition(condField, condString.getString(), 3);
    
    // Unlike the two-field forms, pe takes the place of null, so the second summarized field
    // reaches the client.
    return formulaClient.getConditionalSummaryField(summaryType, false, 0, ce, pe, condField, condition);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, CommonArguments.fieldArgument, SummaryFunction.condFieldArgument, SummaryFunction.condArgument };
  }
}
