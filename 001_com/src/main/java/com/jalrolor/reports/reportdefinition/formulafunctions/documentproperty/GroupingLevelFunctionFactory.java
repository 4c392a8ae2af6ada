/*
 * Registers the single GroupingLevel formula function, which takes one field argument. Its
 * argument list and function object are built when the class loads, and the engine reaches them
 * through getInstance, the count method and the index method.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty;

import com.jalrolor.reports.formulas.FormulaFunction;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

public class GroupingLevelFunctionFactory
    implements FormulaFunctionFactory
{

    private static FormulaFunctionFactory instance = new GroupingLevelFunctionFactory();
    /**
     * One argument of any field type; checking that it is a report field happens only at
     * evaluation.
     */
    private static final FormulaFunctionArgumentDefinition arguments[] = {
        CommonArguments.anyField
    };
    public static final FormulaFunction function = new GroupingLevelFunctions("GroupingLevel", "groupinglevel", arguments);

    private GroupingLevelFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // The index is ignored; every value returns the same function.
        return function;
    }

    public int getNFunctionInstances()
    {
        // Fixed at 1 to match the single function above.
        return 1;
    }
}
