/*
 * Supplies two time-format constants, twelve-hour as 0 and twenty-four-hour as 1, each under a cr
 * name and an unprefixed twin. They are exposed by position from a shared provider.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

public class TimeFormatFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new TimeFormatFunctions();

  /**
   * Unlike the other tables, the entries are not grouped with all cr names first and then the
   * unprefixed ones; both cr names come first, but no blank line separates the groups. The same
   * value is shared per pair.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTwelveHour", "crtwelvehour", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTwentyFourHour", "crtwentyfourhour", 1.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("TwelveHour", "twelvehour", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("TwentyFourHour", "twentyfourhour", 1.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private TimeFormatFunctions() {}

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
