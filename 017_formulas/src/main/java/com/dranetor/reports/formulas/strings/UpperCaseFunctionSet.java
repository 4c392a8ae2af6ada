/*
 * Provides one provider instance that exposes a single Crystal-syntax "UpperCase" definition with
 * the identifier "uppercase", built eagerly in a static field. getFunctionCount reports 1, and
 * getFunction accepts only index 0.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Crystal-syntax "UpperCase", registered under FormulaKind.crystalSyntax. It shares UpperCaseFunction
 * with UCaseFunctionSet.
 */
class UpperCaseFunctionSet implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider s_nstance = new UpperCaseFunctionSet();

    private static FormulaFunctionDefinition definition = new UpperCaseFunction("UpperCase", "uppercase", FormulaInfo.Syntax.crystalSyntax);

    private UpperCaseFunctionSet()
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
