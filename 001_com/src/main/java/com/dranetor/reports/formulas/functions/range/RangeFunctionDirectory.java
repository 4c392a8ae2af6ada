/*
 * Groups the range functions under the "Ranges" directory identifier. One shared instance lists
 * the has-bound, includes-bound and range-bound factories, the last obtained through its
 * getInstance method.
 */
package com.dranetor.reports.formulas.functions.range;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * Functions that operate on ranges
 */
public class RangeFunctionDirectory extends FunctionDirectoryWithFactories
{
    // Constructors
    private RangeFunctionDirectory()
    {
        // do nothing
    }

    private static RangeFunctionDirectory instance = new RangeFunctionDirectory();
    public static RangeFunctionDirectory getInstance()
    {
        return instance;
    }

    // FunctionDirectory overrides
    @Override
    public String getIdentifier()
    {
        return "Ranges";
    }

    @Override
    public FormulaFunctionFactory[] getFunctionFactoryList() {
        // The same static array is handed out on each call, so a write by one caller is seen by
        // all the others.
        return functionFactoryList;
    }

    private static FormulaFunctionFactory[] functionFactoryList =
    {
        HasBoundFunctionFactory.getFactory(),
        IncludesBoundFunctionFactory.getFactory(),
        RangeBoundFunctionFactory.getInstance()
    };
}
