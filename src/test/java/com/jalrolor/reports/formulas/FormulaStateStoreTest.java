/*
 * Checks that initializing a FormulaStateStore with a global FormulaState, a variable array and a
 * matching array of value references keeps the LOCAL variable's value in the store itself while
 * the GLOBAL variable's value is written into the global state. The store still answers for both
 * variables.
 */
package com.jalrolor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import org.junit.jupiter.api.Test;

class FormulaStateStoreTest {

    @Test
    void localValuesStayInTheStoreAndOthersGoToTheGlobalState() {
        FormulaVariableManager manager = new FormulaVariableManager();
        FormulaVariable local = manager.addVariable("x", FormulaVariable.Scope.LOCAL, FormulaValueType.number);
        FormulaVariable global = manager.addVariable("total", FormulaVariable.Scope.GLOBAL, FormulaValueType.number);
        FormulaState globalState = new FormulaState();
        FormulaStateStore store = new FormulaStateStore();
        FormulaValue one = NumberValue.fromDouble(1);
        FormulaValue two = NumberValue.fromDouble(2);

        store.initialize(globalState, new FormulaVariable[] {local, global}, new FormulaValueReference[] {
            SimpleFormulaValueReference.getFormulaValueReference(one),
            SimpleFormulaValueReference.getFormulaValueReference(two)});

        assertEquals(one, store.getVariableValue(local));
        // The local value never reaches the global state, so the global state reads null for it.
        assertNull(globalState.getVariableValue(local));
        assertEquals(two, globalState.getVariableValue(global));
        assertEquals(two, store.getVariableValue(global));
    }
}
