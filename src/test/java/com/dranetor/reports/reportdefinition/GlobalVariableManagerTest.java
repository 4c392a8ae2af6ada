/*
 * Links a subreport's variable manager to the main report's manager as its parent. A shared
 * variable added through the subreport is stored in the main manager and is visible from both. A
 * global variable stays in the subreport only.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;
import org.junit.jupiter.api.Test;

class GlobalVariableManagerTest
{
    @Test
    void sharedVariablesOfASubreportLiveInTheMainReport()
    {
        GlobalVariableManager main = new GlobalVariableManager(null);
        GlobalVariableManager sub = new GlobalVariableManager(main);

        FormulaVariable shared = sub.addVariable("total", FormulaVariable.Scope.SHARED, FormulaValueType.number);
        FormulaVariable global = sub.addVariable("count", FormulaVariable.Scope.GLOBAL, FormulaValueType.number);

        assertEquals(1, main.getNVariables());
        assertSame(shared, main.getVariable("total", FormulaVariable.Scope.SHARED));
        assertSame(shared, sub.getVariable("total", FormulaVariable.Scope.SHARED));
        // The global variable was added second yet sits at index 0, because the shared one went to
        // the main manager and not into the subreport's own list.
        assertEquals(0, sub.indexOf(global));
        // The main manager does not see the subreport's global variable, even under its exact name
        // and scope.
        assertNull(main.getVariable("count", FormulaVariable.Scope.GLOBAL));
        assertTrue(sub.hasVariable("count"));
        assertFalse(main.hasVariable("count"));
    }
}
