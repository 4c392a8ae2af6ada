/*
 * Checks how the variable manager handles two equal shared variables: releasing one leaves the
 * other, still in use, as the single entry. It also checks that a variable is never equal to null.
 */
package com.dranetor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.FormulaValueType;
import org.junit.jupiter.api.Test;

class FormulaVariableManagerTest {

    @Test
    void releasingAVariableKeepsAnEqualOneThatIsStillUsed() {
        FormulaVariableManager manager = new FormulaVariableManager();
        FormulaVariable first = manager.addVariable("Total", FormulaVariable.Scope.SHARED, FormulaValueType.number);
        // The second add repeats the name, scope and type of the first.
        FormulaVariable second = manager.addVariable("Total", FormulaVariable.Scope.SHARED, FormulaValueType.number);
        first.using();
        second.using();

        // Releasing the second must not drop the entry that the first still uses.
        second.notUsing();

        assertEquals(1, manager.getNVariables());
        assertSame(first, manager.getNthVariable(0));
        // A lookup by "total" still finds the variable added as "Total", so names match ignoring
        // case.
        assertSame(first, manager.getVariable("total", FormulaVariable.Scope.SHARED));
    }

    @Test
    void aVariableIsNotEqualToNull() {
        FormulaVariableManager manager = new FormulaVariableManager();
        assertFalse(manager.addVariable("Total", FormulaVariable.Scope.GLOBAL, FormulaValueType.number).equals(null));
    }
}
