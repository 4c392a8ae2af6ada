/*
 * Supplies one function definition, LCase for Basic syntax, built once at class load as a
 * LowerCaseFunction and returned for index 0.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * The factory for the LCase() function of the Basic syntax (LowerCase is its Crystal syntax form).
 */
class LCaseFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new LCaseFunctionFactory();

    private static FormulaFunctionDefinition lCaseFunction =
        new LowerCaseFunction(
            "LCase",
            "lcase",
            FormulaInfo.Syntax.basicSyntax
        );

    private LCaseFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Index 0 is the only valid one, in line with the count of 1; any other index throws
     * IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance( int valueIndex )
    {
        if ( valueIndex != 0 )
            throw new IndexOutOfBoundsException();
        return lCaseFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }
}
