/*
 * Groups the two evaluation-time factories under the identifier "Evaluation Time" and hands them
 * out as one array through getFactories(). The constructor is private, so getInstance() is the
 * only way to reach the directory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.evaluationtime;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class EvaluationTimeFunctionDirectory extends FunctionDirectoryWithFactories
{
    private EvaluationTimeFunctionDirectory()
    {
    }

    public static EvaluationTimeFunctionDirectory getInstance()
    {
        return instance;
    }

    public String getIdentifier()
    {
        return "Evaluation Time";
    }

    @Override
    public FormulaFunctionFactory[] getFactories()
    {
        // The shared static array itself is returned, so every caller gets the same array
        // instance.
        return functionFactories;
    }

    private static EvaluationTimeFunctionDirectory instance = new EvaluationTimeFunctionDirectory();
    /**
     * Each factory's getInstance() runs while this class initializes. The order here is the order
     * callers get back from getFactories().
     */
    private static FormulaFunctionFactory functionFactories[] = {
        EvaluationTimeFunctionFactory.getInstance(), EvaluateAfterFunctionFactory.getInstance()
    };

}
