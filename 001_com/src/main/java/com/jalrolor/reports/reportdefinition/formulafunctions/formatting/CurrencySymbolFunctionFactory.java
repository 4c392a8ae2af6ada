/*
 * Supplies six currency-symbol number constants as formula functions through one shared factory,
 * which callers walk by index with getNFunctionInstances and getFunctionInstance.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the currency-symbol constant functions.
 */
public class CurrencySymbolFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new CurrencySymbolFunctionFactory();

    /**
     * Each value appears twice: once under a cr-prefixed name and once under an unprefixed name
     * with the crystalSyntax argument. For example, crFixedCurrencySymbol and FixedCurrencySymbol
     * both yield 1.0. The second constructor argument repeats the name in lower case.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crNoCurrencySymbol", "crnocurrencysymbol",
            0.0),
        new NumberConstantFunction("crFixedCurrencySymbol", "crfixedcurrencysymbol",
            1.0),
        new NumberConstantFunction("crFloatingCurrencySymbol", "crfloatingcurrencysymbol",
            2.0),
        new NumberConstantFunction("NoCurrencySymbol", "nocurrencysymbol",
            0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("FixedCurrencySymbol", "fixedcurrencysymbol",
            1.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("FloatingCurrencySymbol", "floatingcurrencysymbol",
            2.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, so the eagerly built instance returned by getInstance is the only one this class
     * creates.
     */
    private CurrencySymbolFunctionFactory()
    {
        super();
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public int getNFunctionInstances()
    {
        return functions.length;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Valid indexes run from 0 to functions.length - 1, which is 0 to 5 here; any other index
        // throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
