package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class CurrencySymbolFunctions implements FormulaFunctionList
{
    private static FormulaFunctionList instance = new CurrencySymbolFunctions();
    /**
     * No, Fixed and Floating currency symbol map to 0, 1 and 2. The unprefixed entries must keep
     * the same values as their "cr" counterparts, since a formula can use either spelling.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crNoCurrencySymbol", "crnocurrencysymbol", 0.0),
        new ConstantDefinition("crFixedCurrencySymbol", "crfixedcurrencysymbol", 1.0),
        new ConstantDefinition("crFloatingCurrencySymbol", "crfloatingcurrencysymbol", 2.0),
        new ConstantDefinition("NoCurrencySymbol", "nocurrencysymbol", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("FixedCurrencySymbol", "fixedcurrencysymbol", 1.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("FloatingCurrencySymbol", "floatingcurrencysymbol", 2.0, true, FormulaInfo.Variant.unprefixed)
    };

    private CurrencySymbolFunctions()
    {
    }


    public static FormulaFunctionList getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    /**
     * The index is not checked, so values outside 0 to 5 throw ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
