/*
 * Evaluates a call of the form (field, condition field), validating only the summarized field and
 * sending both fields to the client's conditional summary lookup. It differs from
 * FieldPairPlainFunction only in the true flag. SummaryFunctionRegistry registers it for SUM,
 * AVERAGE, MAXIMUM, MINIMUM, COUNT and DISTINCT_COUNT.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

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

class FieldPairSortedFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldPairSortedFunction(Comparator2 summaryType)
  {
    // Passes true both here and to getConditionalSummaryField below. FieldPairPlainFunction passes
    // false in both places.
    super(summaryType, true, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    // The condition field is cast the same way as ce but is not validated.
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // Same argument list as FieldPairPlainFunction except for true: no number (0), no second field
    // (null), and condition 0 because the call carries no condition string.
    return formulaClient.getConditionalSummaryField(summaryType, true, 0, ce, null, condField, 0);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, SummaryFunction.condFieldArgument };
  }
}
