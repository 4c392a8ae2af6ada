/*
 * Supplies four font-style constants, 0 to 3, under cr names only. Unlike most providers here, it
 * has no unprefixed twins. The shared provider exposes them by position.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;

public class FontStyleFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new FontStyleFunctions();

  /**
   * crBoldItalic's 3 equals crBold's 1 plus crItalic's 2.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crRegular", "crregular", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crBold", "crbold", 1.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crItalic", "critalic", 2.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crBoldItalic", "crbolditalic", 3.0)
  };

  private FontStyleFunctions() {}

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
    // Indexes 0 to 3 are valid; any other index throws ArrayIndexOutOfBoundsException.
    return functions[index];
  }
}
