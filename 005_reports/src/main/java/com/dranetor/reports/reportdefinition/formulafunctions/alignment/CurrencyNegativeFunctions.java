/*
 * Provides eight named number constants for currency placement relative to a negative sign. They
 * are exposed through a shared provider whose static table callers read by position through
 * getFunctionCount and getFunction. Each of the four values appears once with a cr prefix and once
 * unprefixed; the unprefixed form also passes a true flag and a syntax rule set.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

public class CurrencyNegativeFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new CurrencyNegativeFunctions();

  /**
   * The values do not follow listing order. Leading Inside is 1, Leading Outside 0, Trailing
   * Inside 3 and Trailing Outside 2, so each Inside value is its Outside value plus one, and each
   * Trailing value is its Leading value plus two.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeadingCurrencyInsideNegative", "crleadingcurrencyinsidenegative", 1.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLeadingCurrencyOutsideNegative", "crleadingcurrencyoutsidenegative", 0.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTrailingCurrencyInsideNegative", "crtrailingcurrencyinsidenegative", 3.0),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTrailingCurrencyOutsideNegative", "crtrailingcurrencyoutsidenegative", 2.0),

    new com.dranetor.reports.formulas.functions.ConstantFunction("LeadingCurrencyInsideNegative", "leadingcurrencyinsidenegative", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("LeadingCurrencyOutsideNegative", "leadingcurrencyoutsidenegative", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("TrailingCurrencyInsideNegative", "trailingcurrencyinsidenegative", 3.0, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("TrailingCurrencyOutsideNegative", "trailingcurrencyoutsidenegative", 2.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  private CurrencyNegativeFunctions() {}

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
