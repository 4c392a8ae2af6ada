/*
 * Tests two pieces of the report definition. The first is NestedVariableManager nesting: a child's
 * shared variables are held by the top manager, while its global ones stay in the child. The
 * second is SectionKey, whose string form, ordering and equality follow area pair kind, then
 * index.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;
import org.junit.jupiter.api.Test;

class NestedVariableManagerTest
{
    @Test
    void sharedVariablesLiveInTheTopManagerAndOthersStayLocal()
    {
        NestedVariableManager top = new NestedVariableManager(null);
        NestedVariableManager child = new NestedVariableManager(top);

        FormulaVariable shared = child.addVariable("total", FormulaVariable.Scope.SHARED, FormulaValueType.number);
        FormulaVariable global = child.addVariable("count", FormulaVariable.Scope.GLOBAL, FormulaValueType.number);

        // Each manager counts only the variables it holds itself: the shared total went up to top,
        // and the global count stayed in child.
        assertEquals(1, top.getNVariables());
        assertEquals(1, child.getNVariables());
        assertSame(shared, child.getVariable("total", FormulaVariable.Scope.SHARED));
        assertSame(shared, top.getVariable("total", FormulaVariable.Scope.SHARED));
        assertSame(global, child.getVariable("count", FormulaVariable.Scope.GLOBAL));
        // top returns null for count, since that global variable was stored only in child.
        assertNull(top.getVariable("count", FormulaVariable.Scope.GLOBAL));
    }

    @Test
    void sectionKeysOrderByKindThenIndex()
    {
        SectionKey group2 = new SectionKey(AreaPairKind.group, 1);
        SectionKey group1 = new SectionKey(AreaPairKind.group, 0);
        SectionKey report = new SectionKey(AreaPairKind.report, 5);

        // Index 1 prints as G2, so the string form numbers groups from one.
        assertEquals("G2", group2.toString());
        // Kind decides before index: the report key with index 5 still orders before group index
        // 0.
        assertEquals(-1, Integer.signum(report.compareTo(group1)));
        assertEquals(1, Integer.signum(group2.compareTo(group1)));
        assertEquals(group1, new SectionKey(AreaPairKind.group, 0));
    }
}
