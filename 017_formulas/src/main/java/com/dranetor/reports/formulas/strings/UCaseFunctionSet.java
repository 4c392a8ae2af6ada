/*
 * Provides one provider instance that exposes a single Basic-syntax "UCase" definition, built
 * eagerly in a static field. getFunctionCount reports 1, and getFunction accepts only index 0.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Basic-syntax "UCase", registered under FormulaKind.basicSyntax. It shares UpperCaseFunction with
 * UpperCaseFunctionSet.
 */
class UCaseFunctionSet implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider s_nstance = new UCaseFunctionSet();

    private static FormulaFunctionDefinition definition = new UpperCaseFunction("UCase", "ucase", FormulaInfo.Syntax.basicSyntax);

    private UCaseFunctionSet()
    {
    }


    public static FormulaFunctionProvider getInstance()
    {
        return s_nstance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        // Any other index throws IndexOutOfBoundsException, so callers must stay below
        // getFunctionCount.
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }

        return definition;
    }
    
    public int getFunctionCount()
    {
        return 1;
    }


}
