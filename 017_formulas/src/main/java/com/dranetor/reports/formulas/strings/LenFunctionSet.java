package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Supplies the single Basic-syntax "Len" definition under FormulaKind.basicSyntax.
 */
class LenFunctionSet implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider s_nstance = new LenFunctionSet();

    private static FormulaFunctionDefinition s_definition = new LenFunction("Len", "len", FormulaInfo.Syntax.basicSyntax);

    private LenFunctionSet()
    {
    }


    public static FormulaFunctionProvider getInstance()
    {
        return s_nstance;
    }

    /**
     * Any index returns the one definition, since getFunctionCount() reports exactly one.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return s_definition;
    }
    
    public int getFunctionCount()
    {
        return 1;
    }
}
