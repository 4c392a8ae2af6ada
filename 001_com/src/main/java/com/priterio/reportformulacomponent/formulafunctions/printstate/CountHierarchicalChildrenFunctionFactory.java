/*
 * Supplies exactly one formula definition, CountHierarchicalChildren with a single number
 * argument, through one shared factory object. getNFunctionInstances() reports 1, and
 * getFunctionInstance ignores its index, so any index, in range or not, returns the same function.
 * The function object is also public for direct use.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

public class CountHierarchicalChildrenFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new CountHierarchicalChildrenFunctionFactory();
    private static final FormulaFunctionArgumentDefinition[] arguments =
    {
        CommonArguments.number,
    };
    /**
     * Declared after arguments, so static initialization hands it the filled array.
     */
    public static final FormulaFunction function = new CountHierarchicalChildrenFunctions("CountHierarchicalChildren", "counthierarchicalchildren", arguments);

    private CountHierarchicalChildrenFunctionFactory() 
    {
    }

    public static FormulaFunctionFactory instance()
    {
        return instance;
    }
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return function;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }
}
