/*
 * Evaluates a call of the form (number, field, condition field). The number and the summarized
 * field are validated. The number's int value, the field and the condition field then go to the
 * client's conditional summary lookup with condition 0. SummaryFunctionRegistry registers it for
 * PERCENTILE, NTH_LARGEST, NTH_SMALLEST and NTH_MOST_FREQUENT.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.common.value.NumberValue;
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

class RangeNumberFieldFunction
  extends SummaryFunction
{
  private static final FormulaFunctionArgumentDefinition[] defaultArguments;
  /**
   * Used for PERCENTILE only. It differs from defaultArguments only in its first argument,
   * declared with percentArgument.
   */
  private static final FormulaFunctionArgumentDefinition[] alternateArguments;
  
  public RangeNumberFieldFunction(Comparator2 summaryType)
  {
    // The declarations are picked per summary type, as in NumberFieldFunction. Both arrays are
    // already set because the static block runs before any constructor call.
    super(summaryType, false, summaryType == Comparator2.PERCENTILE ? alternateArguments : defaultArguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    NumberValue initialPercentValue = (NumberValue)operandValues[0].getFormulaValue();
    
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    // The condition field is the third argument and gets no validation below.
    CellValue condField = (CellValue)((OperandFieldReference)operandValues[2]).getOperandField();
    
    // Position 0 is the number and position 1 is the field. The condition field at position 2 has
    // no check.
    validateNumberArgument(summaryType, initialPercentValue, 0);
    
    validateSummarizedField(summaryType, percentOf, ce, 1);
    
    // Passes the number's int value, null for the absent second field, and 0 as the condition
    // because the call has no condition string.
    return formulaClient.getConditionalSummaryField(summaryType, false, initialPercentValue.getInt(), ce, null, condField, 0);
  }
  
  static
  {
    // The order here fixes the operand indexes 0, 1 and 2 read in evaluateField.
    defaultArguments = new FormulaFunctionArgumentDefinition[] { SummaryFunction.numberArgument, CommonArguments.fieldArgument, SummaryFunction.condFieldArgument };
    
    alternateArguments = new FormulaFunctionArgumentDefinition[] { SummaryFunction.percentArgument, CommonArguments.fieldArgument, SummaryFunction.condFieldArgument };
  }
}
