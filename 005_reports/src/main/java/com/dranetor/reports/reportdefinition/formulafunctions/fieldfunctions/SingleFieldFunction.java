/*
 * Evaluates a call with a single field argument: the field is validated and passed to the client's
 * summary lookup, with no number and no second field.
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

class SingleFieldFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public SingleFieldFunction(Comparator2 summaryType)
  {
    super(summaryType, false, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    // The only operand must be an OperandFieldReference holding a CellValue, or a
    // ClassCastException is thrown.
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // The 0 and null mean no number argument and no second summarized field.
    return formulaClient.getSummaryField(summaryType, 0, ce, null);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument };
  }
}
