/*
 * Each of the three overrides checks the scope first, so non-Local variables created or stored
 * through this manager land in the wrapped manager. Only Local variables reach the inherited
 * FormulaVariableManager storage. When the wrapped manager is null an assertion is raised; if it
 * does not stop execution, the call falls back to this object's own storage.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;

// Keeps local variables itself and hands every other scope to the global manager.
class LocalVariableManager extends FormulaVariableManager
{

    /**
     * May be null, which triggers the assertion and fallback in each override.
     */
    private FormulaVariableManager globalManager;

    public LocalVariableManager(FormulaVariableManager globalManager)
    {
        this.globalManager = globalManager;
    }

    @Override
    public FormulaVariable getVariable(String s, FormulaVariable.Scope scope)
    {
        if(scope != FormulaVariable.Scope.Local)
        {
            if(globalManager != null)
                return globalManager.getVariable(s, scope);
            CrystalAssert.assertTrue(false, "The global variable manager is missing.");
        }
        return super.getVariable(s, scope);
    }

    @Override
    public FormulaVariable addVariable(String s, FormulaVariable.Scope scope, FormulaValueType type)
    {
        if(scope != FormulaVariable.Scope.Local)
        {
            if(globalManager != null)
                return globalManager.addVariable(s, scope, type);
            CrystalAssert.assertTrue(false, "The global variable manager is missing.");
        }
        return super.addVariable(s, scope, type);
    }

    @Override
    protected void storeVariable(FormulaVariable variable)
    {
        if(variable.getScope() != FormulaVariable.Scope.Local)
        {
            if(globalManager != null)
            {
                globalManager.storeVariable(variable);
                return;
            }
            CrystalAssert.assertTrue(false, "The global variable manager is missing.");
        }
        super.storeVariable(variable);
    }
}
