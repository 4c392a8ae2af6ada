/*
 * Evaluates a four-argument call: summarized field, inner condition field, outer condition field
 * and condition string. It validates only the summarized field and parses the string against the
 * outer field. It then asks the client for a nested summary field that combines both condition
 * fields. SummaryFunctionRegistry registers it for SUM, AVERAGE, MAXIMUM, MINIMUM, COUNT and
 * DISTINCT_COUNT.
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

class FieldTripleSortedFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] arguments;
  
  public FieldTripleSortedFunction(Comparator2 summaryType)
  {
    // The true flag goes only to the superclass; getNestedSummaryField below takes no such flag.
    super(summaryType, true, arguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[0]).getOperandField();
    // pe holds the second argument, declared by innerCondFieldArgument. condField holds the third,
    // declared by outerCondFieldArgument.
    CellValue pe = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[2]).getOperandField();
    StringValue condString = (StringValue)operandValues[3].getFormulaValue();
    
    // only the summarized field is validated; the inner condition field is passed through as is
    validateSummarizedField(summaryType, percentOf, ce, 0);
    
    // The 3 is the string's position in the four-argument call. The string is parsed with the
    // outer condition field, not the inner one.
    int condition = parseGroupingCondition(condField, condString.getString(), 3);
    
    // The inner field pe goes before the constant 0, and the outer field with its parsed condition
    // comes after it.
    return formulaClient.getNestedSummaryField(summaryType, ce, pe, 0, condField, condition);
  }
  
  static
  {
    arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.fieldArgument, SummaryFunction.innerCondFieldArgument, SummaryFunction.outerCondFieldArgument, SummaryFunction.outerCondArgument };
  }
}
