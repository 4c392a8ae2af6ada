/*
 * Publishes three group sort order numbers to formulas as named constants through one shared
 * factory object. The values are the literals 0.0, 1.0 and 2.0 rather than enum members, and no
 * unprefixed aliases exist. Callers get the factory from instance() and read entries by index.
 */
package com.priterio.reportformulacomponent.formulafunctions.groupSortOrder;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

public class GroupSortOrderFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new GroupSortOrderFunctionFactory();

    private static final FormulaFunctionDefinition[] definitions =
    {
        new NumberConstantFunction("crAscendingOrder",    "crascendingorder",  0.0),
        new NumberConstantFunction("crDescendingOrder",    "crdescendingorder",  1.0),
        new NumberConstantFunction("crOriginalOrder",    "croriginalorder",  2.0),
    };

    private GroupSortOrderFunctionFactory()
    {
    }

    public static FormulaFunctionFactory instance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return definitions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Valid indexes are 0 to 2, and there is no bounds check.
        return definitions[index];
    }
}
