/*
 * Supplies eight currency position number constants through a singleton factory: four cr-prefixed
 * names, then the same four names without the prefix, built with the extra true flag and
 * crystalSyntax and given the same values.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public class CurrencyPositionFunctionFactory implements FormulaFunctionFactory
{
    private CurrencyPositionFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return currencyPositionFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indices 0 to 7 follow array order; any other index throws
        // ArrayIndexOutOfBoundsException.
        return currencyPositionFunctions[i];
    }

    private static FormulaFunctionFactory instance = new CurrencyPositionFunctionFactory();

    /**
     * Values run 1, 0, 3, 2 down the list instead of counting up, so index 0 is
     * crLeadingCurrencyInsideNegative with value 1 and index 1 is its Outside variant with 0; each
     * plain name carries the same value as its cr twin four places earlier.
     */
    private static final FormulaFunctionDefinition currencyPositionFunctions[] = {
        new NumberConstantFunction("crLeadingCurrencyInsideNegative", "crleadingcurrencyinsidenegative", 1.0D), new NumberConstantFunction("crLeadingCurrencyOutsideNegative", "crleadingcurrencyoutsidenegative", 0.0D), new NumberConstantFunction("crTrailingCurrencyInsideNegative", "crtrailingcurrencyinsidenegative", 3D), new NumberConstantFunction("crTrailingCurrencyOutsideNegative", "crtrailingcurrencyoutsidenegative", 2D), new NumberConstantFunction("LeadingCurrencyInsideNegative", "leadingcurrencyinsidenegative", 1.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("LeadingCurrencyOutsideNegative", "leadingcurrencyoutsidenegative", 0.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("TrailingCurrencyInsideNegative", "trailingcurrencyinsidenegative", 3D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("TrailingCurrencyOutsideNegative", "trailingcurrencyoutsidenegative", 2D, true, FormulaInfo.Syntax.crystalSyntax)
    };

}
