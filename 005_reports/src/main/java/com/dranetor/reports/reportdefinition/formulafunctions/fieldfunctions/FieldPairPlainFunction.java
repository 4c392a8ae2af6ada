/*
 * Evaluates a call of the form (field, condition field). Only the first argument is validated as
 * the summarized field. The second is passed unchecked as the condition field to the client's
 * conditional summary lookup. SummaryFunctionRegistry registers this class for each of the twelve
 * single-field summary types, from SUM to DISTINCT_COUNT.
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

class FieldPairPlainFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldPairPlainFunction(Comparator2 summaryType)
  {
    // Passes false here and false again to getConditionalSummaryField below.
    // FieldPairSortedFunction passes true in both places.
    super(summaryType, false, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    // Both operands must be OperandFieldReference instances holding CellValue fields; otherwise a
    // ClassCastException is thrown.
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // Arguments in order: the summary type, the false flag, 0 for the number, the summarized
    // field, null because there is no second summarized field, the condition field, and 0 as the
    // condition because no condition string is given.
    return formulaClient.getConditionalSummaryField(summaryType, false, 0, ce, null, condField, 0);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, SummaryFunction.condFieldArgument };
  }
}
