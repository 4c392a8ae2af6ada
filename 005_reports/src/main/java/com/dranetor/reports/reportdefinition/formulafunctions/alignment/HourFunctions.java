/*
 * Supplies three hour-display constants, each under a cr name and an unprefixed twin, through a
 * shared provider whose static table is read by position.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

public class HourFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new HourFunctions();

  /**
   * Listed as No, LeadingZero, Numeric, but the values are 2, 0 and 1. crNumericHour is 1 while
   * crNumericDay is 0, so similarly named constants in different providers are not
   * interchangeable.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNoHour", "crnohour", 2.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeadingZeroHour", "crleadingzerohour", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNumericHour", "crnumerichour", 1.0),

    new com.dranetor.reports.formulas.functions.ConstantFunction("NoHour", "nohour", 2.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("LeadingZeroHour", "leadingzerohour", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("NumericHour", "numerichour", 1.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private HourFunctions() {}

  /**
   * Returns the one instance created when the class loads.
   */
  public static com.dranetor.reports.formulas.functions.FormulaFunctionProvider getInstance() { return instance; }

  public int getFunctionCount()
  {
    return functions.length;
  }

  public FormulaFunctionDefinition getFunction(int index)
  {
    // Indexes 0 to 5 are valid; any other index throws ArrayIndexOutOfBoundsException.
    return functions[index];
  }
}
