/*
 * Registers the four date-order settings as number constants 0 to 3, numbered in listing order.
 * Each is registered under a cr name and again under an unprefixed name that also passes a true
 * flag and a syntax rule set. The eagerly built singleton returned by getInstance exposes the
 * static table by position through getFunctionCount and getFunction.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Constants for the order of the date and time parts of a date-time value.
 *
 * List: crDateThenTime, crTimeThenDate, crDateOnly, crTimeOnly.
 */
public class DateOrderFunctions2 implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new DateOrderFunctions2();

  /**
   * Eight entries. The unprefixed names carry the same values as their cr twins, so DateOnly and
   * crDateOnly both yield 2.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crDateThenTime", "crdatethentime", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTimeThenDate", "crtimethendate", 1.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crDateOnly", "crdateonly", 2.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTimeOnly", "crtimeonly", 3.0),

    new com.dranetor.reports.formulas.functions.ConstantFunction("DateThenTime", "datethentime", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("TimeThenDate", "timethendate", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("DateOnly", "dateonly", 2.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("TimeOnly", "timeonly", 3.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private DateOrderFunctions2() {}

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
    // Indexes 0 to 7 are valid; any other index throws ArrayIndexOutOfBoundsException.
    return functions[index];
  }
}
