/*
 * Provides one Crystal-syntax function definition to the formula engine. getInstance hands out a
 * single shared provider, getFunctionCount reports 1, and getFunction(0) returns one
 * LowerCaseFunction built when the class loads.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Crystal-syntax "LowerCase", registered under FormulaInfo.Syntax.crystalSyntax. It shares
 * LowerCaseFunction with LowerCaseFunctions (Basic-syntax LCase), as UpperCaseFunctionSet and
 * UCaseFunctionSet share UpperCaseFunction.
 */
class CaseFunctions implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider instance = new CaseFunctions();

    /**
     * Built once and returned by every lookup, so all callers get the same definition object.
     */
    private static FormulaFunctionDefinition definition = new LowerCaseFunction("LowerCase", "lowercase", FormulaInfo.Syntax.crystalSyntax);

    private CaseFunctions()
    {
    }

    public static FormulaFunctionProvider getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        // Index 0 is the only valid index; any other index, negative ones included, throws instead
        // of returning null.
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
