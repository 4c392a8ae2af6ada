package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

///////////////////////////////////////////////////////////////
/**
 * The factory for the LowerCase() function.
 *
 */
class LowerCaseFunctions implements FormulaFunctionFactory
{
    /**
     * Constructor.  Private; do not allow anyone else to instantiate
     * this class.
     */
    private LowerCaseFunctions()
    {
    }

    /**
     * Public access to the only instance of this class.
     * @return the only instance of this class.
     */
    public static FormulaFunctionFactory getInstance()
    {
        // The instance is created during class initialization.
        return instance;
    }

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  Returns the instance of LowerCase().
     *
     * @param valueIndex must be 0; any other index throws
     * IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance( int valueIndex )
    {
        // The single LowerCase() definition exists only at index 0, which matches
        // getNFunctionInstances returning 1.
        if ( valueIndex != 0 )
            throw new IndexOutOfBoundsException();
        else
            return lowerCaseFunction;
    }

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  In this case we always return 1, since we have only
     * one instance of the LowerCase() function.
     */
    public int getNFunctionInstances()
    {
        // LowerCase has one overload, so this count matches the single index accepted above.
        return 1;
    }

    /**
     * The singleton for the LowerCase() factory.
     */
    private static FormulaFunctionFactory instance = new LowerCaseFunctions();

    /**
     * The one instance of LowerCase() itself.
     */
    private static FormulaFunctionDefinition lowerCaseFunction =
        new LowerCaseFunction(
            "LowerCase",
            "lowercase",
            FormulaInfo.Syntax.crystalSyntax
        );
}
