/*
 * Checks how FormulaVariableManager finds and keeps variables: names match regardless of case but
 * only within their own scope, and one using/notUsing pair brings the count of variables down to
 * zero.
 */
package com.jalrolor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.value.FormulaValueType;
import org.junit.jupiter.api.Test;

class FormulaVariableManagerTest {

    @Test
    void variablesAreFoundIgnoringCaseWithinTheirScopeAndReusedOnceReleased() {
        FormulaVariableManager manager = new FormulaVariableManager();
        FormulaVariable shared = manager.addVariable("Total", FormulaVariable.Scope.SHARED, FormulaValueType.number);

        assertSame(shared, manager.getVariable("TOTAL", FormulaVariable.Scope.SHARED));
        assertNull(manager.getVariable("total", FormulaVariable.Scope.GLOBAL));

        shared.using();
        shared.notUsing();
        assertEquals(0, manager.getNVariables());
        assertNull(manager.getVariable("total", FormulaVariable.Scope.SHARED));
        // The released object comes back for the same name, scope and type, while a different type
        // gives a new variable.
        assertSame(shared, manager.addVariable("TOTAL", FormulaVariable.Scope.SHARED, FormulaValueType.number));
        assertNotSame(shared, manager.addVariable("total", FormulaVariable.Scope.SHARED, FormulaValueType.string));
    }
}
