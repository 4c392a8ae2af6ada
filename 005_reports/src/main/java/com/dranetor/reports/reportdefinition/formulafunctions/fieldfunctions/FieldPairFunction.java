/*
 * Evaluates a summary over two fields. Both arguments must be field references to report cells,
 * and each is checked as a summarized field. The pair then goes to the report's summary formula
 * client, which returns the resulting summary field. SummaryFunctionRegistry registers this class
 * for CORRELATION, COVARIANCE and WEIGHTED_AVERAGE.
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

class FieldPairFunction
  extends SummaryFunction
{
  /**
   * Holds two field-argument definitions, one for each cell reference read in evaluateField, in
   * operand order 0 and 1.
   */
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldPairFunction(Comparator2 summaryType)
  {
    super(summaryType, false, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    // The casts require each operand to be an OperandFieldReference whose field is a CellValue.
    // Any other operand throws ClassCastException.
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    CellValue pe = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    
    // The last argument is the operand position: 0 for the first field, 1 for the second. Both
    // checks run before the client is called, so an invalid field stops the call before any
    // summary field is requested.
    validateSummarizedField(summaryType, percentOf, ce, 0);
    validateSummarizedField(summaryType, percentOf, pe, 1);
    
    // The 0 fills the numeric parameter that NumberFieldFunction fills with its number argument.
    return formulaClient.getSummaryField(summaryType, 0, ce, pe);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, CommonArguments.fieldArgument };
  }
}
