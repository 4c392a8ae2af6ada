package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

/*
 * A variable manager that keeps local variables itself and forwards
 * variables of every other scope to a parent variable manager.
 */
class ChildVariableManager extends FormulaVariableManager
{
    /**
     * May be null, but then only local variables are handled; any other scope trips the assertion.
     */
    private FormulaVariableManager parent;

    public ChildVariableManager(FormulaVariableManager parent)
    {
        this.parent = parent;
    }

    /*
     * Non-local variables are looked up in the parent; local ones here.
     */
    public FormulaVariable getVariable(String name,
        FormulaVariable.Scope scope)
    {
        // Only local scope stays here; every other scope belongs to the parent.
        if (scope != FormulaVariable.Scope.LOCAL)
        {
            if (parent != null)
                return parent.getVariable(name, scope);
            else
                Assertions.checkWithMessage(false, "The global variable manager is missing.");
        }
        // Also reached for non-local scopes when parent is null and the assertion does not stop
        // execution.
        return super.getVariable(name, scope);
    }

    /*
     * Non-local variables are created in the parent; local ones here.
     */
    public FormulaVariable addVariable(String name,
        FormulaVariable.Scope scope, FormulaValueType type)
    {
        if (scope != FormulaVariable.Scope.LOCAL)
        {
            if (parent != null)
                return parent.addVariable(name, scope, type);
            else
                Assertions.checkWithMessage(false, "The global variable manager is missing.");
        }
        return super.addVariable(name, scope, type);
    }

    /*
     * Non-local variables are removed from the parent; local ones here.
     */
    protected void release(FormulaVariable variable)
    {
        // Removal follows the variable's own scope, so it goes to the manager that created it.
        if (variable.getScope() != FormulaVariable.Scope.LOCAL)
        {
            if (parent != null)
            {
                parent.release(variable);
                // Returning here stops the variable from being removed locally as well.
                return;
            }
            else
                Assertions.checkWithMessage(false, "The global variable manager is missing.");
        }
        super.release(variable);
    }
}
