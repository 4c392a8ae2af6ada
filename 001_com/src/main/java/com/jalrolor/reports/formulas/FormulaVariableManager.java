/*
 * Tracks formula variables in two collections: an ordered list of active ones and a set of
 * released, unused ones. addVariable first looks for a pooled variable to reuse, and otherwise
 * creates a new one bound to this manager. Either way the variable is appended to the active list
 * through storeVariable. When a variable's last use goes away, FormulaVariable.notUsing calls
 * releaseVariable, which moves it from the list back into the pool.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FormulaVariableManager {
    private List variables = new ArrayList();
    private Set unusedVariables = new HashSet();

    public FormulaVariableManager() {
        super();
    }

    public FormulaVariable getVariable(String variableName, FormulaVariable.Scope scope) {
        for (int i=0; i<variables.size(); i++) {
            FormulaVariable variable = (FormulaVariable)variables.get(i);
            // Scans the active list in insertion order and returns the first variable whose name
            // matches ignoring case in the formula locale and whose scope is the identical
            // instance; null if none. Because addVariable does not check the active list, the same
            // name and scope can appear twice, and then the earlier one is returned.
            if (StringUtil.equalsIgnoreCase(variable.getName(), variableName, FormulaConstants.LOCALE)) {
                if (variable.getScope()==scope)
                    return variable;
            }
        }
        return null;
    }

    private FormulaVariable findUnusedVariable(String variableName, FormulaVariable.Scope scope, FormulaValueType formulaValueType) {
        for (Iterator iter = this.unusedVariables.iterator(); iter.hasNext();) {
            FormulaVariable variable = (FormulaVariable)iter.next();
            if (StringUtil.equalsIgnoreCase(variable.getName(), variableName, FormulaConstants.LOCALE)) {
                if (variable.getScope()==scope) {
                    // The type is compared by reference, so a pooled variable is reused only for
                    // the very same FormulaValueType object.
                    if (variable.getFormulaValueType()==formulaValueType) {
                        // Returning right after the removal means the iterator is never advanced
                        // over the changed set, so no ConcurrentModificationException can occur.
                        this.unusedVariables.remove(variable);
                        return variable;
                    }
                }
            }
        }
        return null;
    }

    public FormulaVariable addVariable(String variableName, FormulaVariable.Scope scope, FormulaValueType formulaValueType) {
        FormulaVariable variable = findUnusedVariable(variableName, scope, formulaValueType);
        if (variable==null) {
            variable = new FormulaVariable(variableName, scope, formulaValueType, this);
        }
        storeVariable(variable);
        return variable;
    }

    /**
     * Appends the variable to the active list; a subclass may route it to another manager.
     */
    protected void storeVariable(FormulaVariable variable) {
        this.variables.add(variable);
    }

    protected void releaseVariable(FormulaVariable variable) {
        CrystalAssert.assertTrue(!variable.isUsed());
        // FormulaVariable keeps Object's identity equals, so this removes this exact instance (its
        // first occurrence), and the set likewise holds distinct instances.
        this.variables.remove(variable);
        this.unusedVariables.add(variable);
    }

    public int getNVariables() {
        return this.variables.size();
    }

    public FormulaVariable getNthVariable(int n) {
        // Valid n is 0 to getNVariables()-1; anything else throws IndexOutOfBoundsException from
        // the list.
        return (FormulaVariable)variables.get(n);
    }

}
