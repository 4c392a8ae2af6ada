/*
 * Supplies three day-display constants, numbered 0 to 2, each under a cr name and an unprefixed
 * twin. They are exposed by position from a static table through the shared provider from
 * getInstance.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

public class DayFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new DayFunctions();

  /**
   * crNumericDay is 0 and crLeadingZeroDay is 1. The hour and minute providers assign these two
   * values the other way round.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNumericDay", "crnumericday", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeadingZeroDay", "crleadingzeroday", 1.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNoDay", "crnoday", 2.0),

    new com.dranetor.reports.formulas.functions.ConstantFunction("NumericDay", "numericday", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("LeadingZeroDay", "leadingzeroday", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("NoDay", "noday", 2.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private DayFunctions() {}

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
