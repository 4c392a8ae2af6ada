/*
 * Supplies two text reading-order constants under cr names only: left to right is 0 and right to
 * left is 1. They are exposed by position from the shared provider.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;

public class ReadingOrderFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new ReadingOrderFunctions();

  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeftToRightTextReadingOrder", "crlefttorighttextreadingorder", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crRightToLeftTextReadingOrder", "crrighttolefttextreadingorder", 1.0)
  };

  private ReadingOrderFunctions() {}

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
    // Only indexes 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
    return functions[index];
  }
}
