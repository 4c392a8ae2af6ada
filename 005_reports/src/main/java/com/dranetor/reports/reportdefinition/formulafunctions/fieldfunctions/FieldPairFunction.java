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
 * Two-field summary, as used by correlation, covariance and weighted average.
 */
class FieldPairFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldPairFunction(SummaryOperation summaryType)
  {
    super(summaryType, false, arguments);
  }
  
  public OperandField evaluate(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((FieldValueReference)operandValues[0]).getCellValue();
    CellValue pe = (CellValue)((FieldValueReference)operandValues[1]).getCellValue();
    
    // Both fields are validated, each reported against its own argument index, 0 and 1.
    validateSummarizedField(summaryType, percentOf, ce, 0);
    validateSummarizedField(summaryType, percentOf, pe, 1);
    
    // The order ce then pe is significant for the asymmetric operations, such as which field
    // supplies the weights.
    return formulaClient.getSummaryField(summaryType, 0, ce, pe);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { ArgumentDefinitions.fieldArgument, ArgumentDefinitions.fieldArgument };
  }
}
