/*
 * Checks that SortOrderFunctions serves exactly three constant functions in order. Each has its
 * own identifier and a numeric value equal to its position.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.sortorder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import org.junit.jupiter.api.Test;

class SortOrderFunctionsTest
{
    @Test
    void servesTheThreeSortOrdersUnderTheirOwnValues()
    {
        FormulaFunctionProvider provider = SortOrderFunctions.getInstance();
        String[] ids = { "crascendingorder", "crdescendingorder", "croriginalorder" };
        assertEquals(ids.length, provider.getFunctionCount());
        for (int i = 0; i < ids.length; i++)
        {
            ConstantFunction f = (ConstantFunction) provider.getFunction(i);
            assertEquals(ids[i], f.getIdentifier());
            // So ascending is 0, descending is 1 and original is 2; the delta of 0.0 demands an
            // exact match.
            assertEquals(i, f.getDoubleValue(), 0.0);
        }
    }
}
