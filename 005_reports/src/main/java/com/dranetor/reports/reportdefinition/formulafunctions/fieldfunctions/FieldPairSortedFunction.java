package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.formulas.FieldValueReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.definitions.ArgumentDefinitions;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.SummaryFormulaClient;
import com.dranetor.reports.reportdefinition.SummaryOperation;

/**
 * Sorted summary over a field grouped by a condition field, using the default condition code 0.
 */
class FieldPairSortedFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldPairSortedFunction(SummaryOperation summaryType)
  {
    super(summaryType, true, arguments);
  }
  
  public OperandField evaluate(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((FieldValueReference)operandValues[0]).getCellValue();
    CellValue condField = (CellValue)((FieldValueReference)operandValues[1]).getCellValue();
    
    // Only the summarized field is checked; the condition field goes through unvalidated.
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // The true flag selects the sorted variant, and the final 0 is the default grouping condition.
    return formulaClient.getConditionalSummaryField(summaryType, true, 0, ce, null, condField, 0);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { ArgumentDefinitions.fieldArgument, SummaryFunction.condFieldArgument };
  }
}
