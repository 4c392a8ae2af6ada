/*
 * Evaluates a call of the form (number, field). It checks the number, checks the field, then
 * passes the number's int value and the field to the client's summary lookup. The argument
 * declarations are chosen per summary type when the object is built; evaluation is the same for
 * every type. SummaryFunctionRegistry registers it for PERCENTILE, NTH_LARGEST, NTH_SMALLEST and
 * NTH_MOST_FREQUENT.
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

class NumberFieldFunction
  extends SummaryFunction
{
  /**
   * Used for every summary type except PERCENTILE.
   */
  private static final FormulaFunctionArgumentDefinition[] defaultArguments;
  /**
   * Used for PERCENTILE only. Its first argument is declared with percentArgument instead of
   * numberArgument; the field argument is the same.
   */
  private static final FormulaFunctionArgumentDefinition[] alternateArguments;
  
  public NumberFieldFunction(Comparator2 summaryType)
  {
    // The class's static block runs before any constructor call, so both arrays are already set.
    // For example, new NumberFieldFunction(Comparator2.PERCENTILE) gets alternateArguments, while
    // Comparator2.NTH_LARGEST gets defaultArguments.
    super(summaryType, false, summaryType == Comparator2.PERCENTILE ? alternateArguments : defaultArguments);
  }
  
  public OperandField evaluateField(FormulaValueReference[] operandValues, FormulaEnvironment environment)
    throws FormulaFunctionCallException
  {
    SummaryFormulaClient formulaClient = (SummaryFormulaClient)environment.getFormulaClient();
    // The first operand must carry a NumberValue, or the cast throws ClassCastException.
    NumberValue initialPercentValue = (NumberValue)operandValues[0].getFormulaValue();
    CellValue ce = (CellValue)((OperandFieldReference)operandValues[1]).getOperandField();
    
    // The number is checked before getInt reads it below.
    validateNumberArgument(summaryType, initialPercentValue, 0);
    
    // The field is the second argument, hence position 1.
    validateSummarizedField(summaryType, percentOf, ce, 1);
    
    return formulaClient.getSummaryField(summaryType, initialPercentValue.getInt(), ce, null);
  }
  
  static
  {
    defaultArguments = new FormulaFunctionArgumentDefinition[] { SummaryFunction.numberArgument, CommonArguments.fieldArgument };
    
    alternateArguments = new FormulaFunctionArgumentDefinition[] { SummaryFunction.percentArgument, CommonArguments.fieldArgument };
  }
}
