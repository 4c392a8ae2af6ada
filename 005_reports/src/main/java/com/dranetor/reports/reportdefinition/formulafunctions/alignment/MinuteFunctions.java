/*
 * Supplies three minute-display constants, each under a cr name and an unprefixed twin, through a
 * shared provider whose static table is read by position.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

public class MinuteFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new MinuteFunctions();

  /**
   * These values match the hour constants: No is 2, LeadingZero 0 and Numeric 1. This is the
   * reverse of the day and month providers, where Numeric is 0 and LeadingZero is 1.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNoMinute", "crnominute", 2.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeadingZeroMinute", "crleadingzerominute", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNumericMinute", "crnumericminute", 1.0),

    new com.dranetor.reports.formulas.functions.ConstantFunction("NoMinute", "nominute", 2.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("LeadingZeroMinute", "leadingzerominute", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("NumericMinute", "numericminute", 1.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private MinuteFunctions() {}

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
