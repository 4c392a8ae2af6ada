/*
 * Stores each formula variable's value in one map, and equals, hashCode and toString all derive
 * from that map. Only subclasses or package code can set values.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the variables of a formula, keyed by variable.
 */
public class FormulaState
{
    protected Map variableValues = new HashMap();

    public FormulaValue getVariableValue(FormulaVariable variable)
    {
        // A variable with no entry yields null.
        return (FormulaValue) variableValues.get(variable);
    }

    protected void setVariableValue(FormulaVariable variable, FormulaValue value)
    {
        variableValues.put(variable, value);
    }

    /**
     * @return the variables that hold a value in this state
     */
    public FormulaVariable[] getVariables()
    {
        // The array follows HashMap iteration order, which is not fixed.
        return (FormulaVariable[]) variableValues.keySet().toArray(new FormulaVariable[0]);
    }

    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        // Comparing classes means a subclass never equals a plain FormulaState, even with an
        // identical map.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        return variableValues.equals(((FormulaState) o).variableValues);
    }

    public int hashCode()
    {
        return 37 * 17 + variableValues.hashCode();
    }

    public String toString()
    {
        return "FormulaState [variableValues=" + variableValues + "]";
    }
}
