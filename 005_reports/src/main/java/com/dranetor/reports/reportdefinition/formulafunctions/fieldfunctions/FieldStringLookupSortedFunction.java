/*
 * Evaluates a call of the form (field, condition field, condition string). The string is parsed
 * into an int condition against the condition field, and the client's conditional summary lookup
 * is called with the true flag. SummaryFunctionRegistry registers it for SUM, AVERAGE, MAXIMUM,
 * MINIMUM, COUNT and DISTINCT_COUNT.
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

class FieldStringLookupSortedFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldStringLookupSortedFunction(Comparator2 summaryType)
  {
    // Passes true here and to getConditionalSummaryField below. FieldStringLookupFunction passes
    // false in both.
    super(summaryType, true, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    // The third operand must carry a StringValue, or the cast throws ClassCastException.
    StringValue condString = (StringValue)operandValues[2].getFormulaValue();
    
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // The 2 is the position of the condition string among the three arguments.
    int condition = parseGroupingCondition(condField, condString.getString(), 2);
    
    // Passes the parsed condition together with the condition field, no second summarized field
    // (null) and 0 for the number.
    return formulaClient.getConditionalSummaryField(summaryType, true, 0, ce, null, condField, condition);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, SummaryFunction.condFieldArgument, SummaryFunction.condArgument };
  }
}
