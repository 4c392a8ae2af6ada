/*
 * Groups the date-range formula functions under the identifier "Date Ranges" by returning a
 * one-element factory list that holds the DateRangeFunctionFactory instance.
 */
package com.dranetor.reports.formulas.functions.daterange;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class DateRangeFunctionDirectory extends FunctionDirectoryWithFactories
{
    private DateRangeFunctionDirectory()
    {
    }

    static private DateRangeFunctionDirectory instance = new DateRangeFunctionDirectory();

    public static DateRangeFunctionDirectory getInstance()
    {
        return instance;
    }

    @Override
    public String getIdentifier() { return "Date Ranges"; }

    @Override
    public FormulaFunctionFactory[] getFunctionFactoryList()
    {
        return factories;
    }

    /**
     * This is initialized after instance in textual order, which is harmless because the
     * constructor never reads it and getFunctionFactoryList reads it only at call time.
     */
    static private FormulaFunctionFactory[] factories = {
                 DateRangeFunctionFactory.getInstance(),
            };
}
