/*
 * Maps formula variables to their values in a HashMap. Equality, hash code and text form all come
 * from that map alone. Subclasses write through the protected setter or the protected map.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values of formula variables.
 */
public class FormulaState
{
    protected Map variableValues;


    public FormulaState()
    {
        this.variableValues = new HashMap();
    }


    /**
     * Returns null both for a variable never set and for one set to null.
     */
    public FormulaValue getVariableValue(FormulaVariable variable)
    {
        return (FormulaValue) (variableValues.get(variable));
    }


    protected void setVariableValue(FormulaVariable variable, FormulaValue replacement)
    {
        variableValues.put(variable, replacement);
    }


    /**
     * Requires the exact same class, so a subclass instance never equals a plain FormulaState,
     * even when it holds the same values.
     */
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        else if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        else
        {
            FormulaState state1 = (FormulaState) o;
            return (this.variableValues.equals(state1.variableValues));
        }
    }


    /**
     * Folds the map's hash into the 17/37 scheme, so states with equal maps hash alike, as equals
     * requires.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + this.variableValues.hashCode();
        return result;
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer("FormulaState [");
        sb.append("variableValues=" + this.variableValues);
        sb.append("]");
        return sb.toString();
    }
}
