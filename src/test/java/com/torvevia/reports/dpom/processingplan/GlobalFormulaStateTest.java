/*
 * Tests snapshots of GlobalFormulaState with one shared and one global number variable. A snapshot
 * taken for WhenUsed.sharedWhilePrinting holds only the shared variable, and restoring it into a
 * later state overwrites only that one; a snapshot taken for usedBeforePrinting holds both and
 * restores both, even into a state that never held them. The helper state builds each state from a
 * fresh map pairing the two variables with the given values.
 */
package com.torvevia.reports.dpom.processingplan;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaVariable;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GlobalFormulaStateTest
{
    /**
     * Both tests build their states from these same two variable objects, so snapshot entries and
     * later state keys are the same objects.
     */
    private final FormulaVariable shared = new FormulaVariable("s", FormulaVariable.Scope.SHARED, FormulaValueType.number, null);
    private final FormulaVariable global = new FormulaVariable("g", FormulaVariable.Scope.GLOBAL, FormulaValueType.number, null);

    GlobalFormulaStateTest()
    {
        // Values of a variable are read only while a formula uses it.
        shared.using();
        global.using();
    }

    private GlobalFormulaState state(FormulaValue sharedValue, FormulaValue globalValue)
    {
        Map<FormulaVariable, FormulaValue> values = new HashMap<FormulaVariable, FormulaValue>();
        values.put(shared, sharedValue);
        values.put(global, globalValue);
        return new GlobalFormulaState(values);
    }

    @Test
    void sharedWhilePrintingSnapshotCarriesAndRestoresOnlySharedVariables()
    {
        GlobalFormulaState state = state(NumberValue.fromLong(1), NumberValue.fromLong(2));
        GlobalFormulaState.Snapshot snapshot = state.snapshot(GlobalFormulaState.Snapshot.WhenUsed.sharedWhilePrinting);
        assertEquals(NumberValue.fromLong(1), snapshot.getVariableValue(shared));
        // The global variable is left out of this snapshot, so reading it gives null.
        assertNull(snapshot.getVariableValue(global));

        GlobalFormulaState later = state(NumberValue.fromLong(5), NumberValue.fromLong(6));
        later.restore(snapshot);
        // Shared goes back to 1 from the snapshot while global keeps the later value 6.
        assertEquals(NumberValue.fromLong(1), later.getVariableValue(shared));
        assertEquals(NumberValue.fromLong(6), later.getVariableValue(global));
    }

    @Test
    void otherStagesCopyAndRestoreEveryVariable()
    {
        GlobalFormulaState state = state(NumberValue.fromLong(1), NumberValue.fromLong(2));
        GlobalFormulaState.Snapshot snapshot = state.snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting);

        Map<FormulaVariable, FormulaValue> values = new HashMap<FormulaVariable, FormulaValue>();
        // The later state starts with only an unrelated variable x, none of those the snapshot
        // holds.
        values.put(new FormulaVariable("x", FormulaVariable.Scope.GLOBAL, FormulaValueType.number, null), NumberValue.fromLong(9));
        GlobalFormulaState later = new GlobalFormulaState(values);
        later.restore(snapshot);
        // Both snapshot values, 1 and 2, are readable after restore although the later state never
        // had these variables.
        assertEquals(NumberValue.fromLong(1), later.getVariableValue(shared));
        assertEquals(NumberValue.fromLong(2), later.getVariableValue(global));
        assertEquals(2, values.size());
    }
}
