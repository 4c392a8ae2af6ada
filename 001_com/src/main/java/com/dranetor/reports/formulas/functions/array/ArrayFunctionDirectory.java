/*
 * Registers the array formula functions under the directory identifier "Arrays" through one shared
 * instance that is created when the class loads. Callers fetch the list of five factories from
 * that instance, and each factory then hands out its own function definitions.
 */
package com.dranetor.reports.formulas.functions.array;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class ArrayFunctionDirectory extends FunctionDirectoryWithFactories
{
    private ArrayFunctionDirectory()
    {
    }

    /**
     * Eager singleton. The constructor is private, so this is the only instance.
     */
    private static ArrayFunctionDirectory instance = new ArrayFunctionDirectory();

    /** Return the singleton instance of the object */
    public static ArrayFunctionDirectory getInstance()
    {
        return instance;
    }

    /**
     * @return the identifier of this FunctionDirectory
     */
    public String getIdentifier()
    {
        return "Arrays";
    }

    /**
     * Returns the shared static array itself, not a copy, so any change a caller makes to it is
     * seen by every later caller.
     */
    public FormulaFunctionFactory[] getFunctionFactoryList()
    {
        return functionFactories;
    }

    /**
     * The list of function factories
     */
    private static FormulaFunctionFactory[] functionFactories = 
    {
        MakeArrayFunctions.getInstance(),
        UBoundFunctions.getInstance(),
        SummaryFunctions.getInstance(),
        MinMaxFunctionFactory.getInstance(),
        CountFunctions.getInstance()
    };

}
