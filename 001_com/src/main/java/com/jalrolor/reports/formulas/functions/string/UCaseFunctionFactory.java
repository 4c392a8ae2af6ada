/*
 * Supplies UCase, the basic-syntax name for UpperCaseFunction, through one shared factory that
 * builds the single function object when the class loads.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class UCaseFunctionFactory implements FormulaFunctionFactory 
{
    private static FormulaFunctionFactory instance = 
        new UCaseFunctionFactory();

    private static FormulaFunctionDefinition function = new UpperCaseFunction (
            "UCase", "ucase", FormulaInfo.Syntax.basicSyntax);

    private UCaseFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionNumber) 
    {
        // Only index 0 is valid, matching the count of one reported by getNFunctionInstances, so
        // any other number throws IndexOutOfBoundsException.
        if (functionNumber != 0)
            throw new IndexOutOfBoundsException();

        return function;
    }

    @Override
    public int getNFunctionInstances() 
    {
        return 1;
    }

}
