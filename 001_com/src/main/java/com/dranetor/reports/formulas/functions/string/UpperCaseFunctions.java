/*
 * Supplies one function definition, UpperCase for Crystal syntax, built once at class load as an
 * UpperCaseFunction and handed out for index 0.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * The factory for the UpperCase() function of the Crystal syntax (UCase is its Basic syntax form).
 */
class UpperCaseFunctions implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new UpperCaseFunctions();

    private static FormulaFunctionDefinition upperCaseFunction =
        new UpperCaseFunction(
            "UpperCase",
            "uppercase",
            FormulaInfo.Syntax.crystalSyntax
        );

    private UpperCaseFunctions()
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
        return upperCaseFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }
}
