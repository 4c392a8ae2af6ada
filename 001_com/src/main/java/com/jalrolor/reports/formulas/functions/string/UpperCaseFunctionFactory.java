/*
 * Supplies UpperCase, the crystal-syntax name for the same UpperCaseFunction class that UCase
 * uses. It is one function object, created when the class loads and handed out by a single shared
 * factory.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class UpperCaseFunctionFactory implements FormulaFunctionFactory 
{
    private static FormulaFunctionFactory instance = 
        new UpperCaseFunctionFactory();

    private static FormulaFunctionDefinition function = new UpperCaseFunction (
            "UpperCase", "uppercase", FormulaInfo.Syntax.crystalSyntax);

    private UpperCaseFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance() 
    {
        return instance;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance (int functionNumber) 
    {
        // Any index but 0 throws, since this factory holds a single function.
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
