/*
 * Publishes the currency symbol placement constants to the formula language as a function group,
 * reached through a shared singleton. Callers read getFunctionCount and then fetch each definition
 * by index from getFunction.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class CurrencySymbolFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new CurrencySymbolFunctions();
    /**
     * No, Fixed and Floating carry 0.0, 1.0 and 2.0. The basicSyntax entries repeat those values
     * under names without the cr prefix, so changing one value means changing its twin as well.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crNoCurrencySymbol", "crnocurrencysymbol", 0.0),
        new ConstantFunction("crFixedCurrencySymbol", "crfixedcurrencysymbol", 1.0),
        new ConstantFunction("crFloatingCurrencySymbol", "crfloatingcurrencysymbol", 2.0),
        new ConstantFunction("NoCurrencySymbol", "nocurrencysymbol", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("FixedCurrencySymbol", "fixedcurrencysymbol", 1.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("FloatingCurrencySymbol", "floatingcurrencysymbol", 2.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private CurrencySymbolFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // Valid indexes run from 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
