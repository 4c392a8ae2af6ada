/*
 * Supplies five month-display constants, numbered 0 to 4 in listing order, each under a cr name
 * and an unprefixed twin that also passes a true flag and a syntax rule set. The shared provider
 * returned by getInstance exposes them by position.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

public class MonthFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new MonthFunctions();

  /**
   * Ten entries. crNoMonth is 4, while the No constants for day, hour and minute are 2, because
   * month alone has the two extra values crShortMonth (2) and crLongMonth (3).
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNumericMonth", "crnumericmonth", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeadingZeroMonth", "crleadingzeromonth", 1.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crShortMonth", "crshortmonth", 2.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLongMonth", "crlongmonth", 3.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNoMonth", "crnomonth", 4.0),

    new com.dranetor.reports.formulas.functions.ConstantFunction("NumericMonth", "numericmonth", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("LeadingZeroMonth", "leadingzeromonth", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("ShortMonth", "shortmonth", 2.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("LongMonth", "longmonth", 3.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("NoMonth", "nomonth", 4.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private MonthFunctions() {}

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
    // Indexes 0 to 9 are valid; any other index throws ArrayIndexOutOfBoundsException.
    return functions[index];
  }
}
