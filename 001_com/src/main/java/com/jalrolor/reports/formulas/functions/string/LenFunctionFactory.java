/*
 * Supplies the Len formula function through one shared factory. A single LenFunction built with
 * basic syntax is created when the class loads, and the factory reports exactly one function
 * instance.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class LenFunctionFactory implements FormulaFunctionFactory 
{
    private static FormulaFunctionFactory instance = 
        new LenFunctionFactory();

    private static FormulaFunctionDefinition function = new LenFunction(
            "Len", "len", FormulaInfo.Syntax.basicSyntax);

    private LenFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionNumber)
    {
        // Every functionNumber gets this same shared definition, because the number is not checked
        // here.
        return function;
    }

    @Override
    public int getNFunctionInstances()
    {
        return 1;
    }
}
