/*
 * Each of the three overrides first checks the scope. LOCAL variables use the inherited storage of
 * this instance; any other scope goes to globalManager. When globalManager is null, a non-local
 * request fails an assertion and, if execution continues, falls through to the inherited storage.
 */
package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;

// Keeps local variables itself and hands all other scopes to the global manager.
class LocalVariableManager extends FormulaVariableManager
{
  private FormulaVariableManager globalManager;
  
  public LocalVariableManager(FormulaVariableManager globalManager)
  {
    this.globalManager = globalManager;
  }
  
  @Override
  public FormulaVariable getVariable(String name, FormulaVariable.Scope scope)
  {
    if (scope != FormulaVariable.Scope.LOCAL) {
      if (globalManager != null) {
        return globalManager.getVariable(name, scope);
      }
      CrystalAssert.ASSERT(false, "The global variable manager is missing.");
    }
    return super.getVariable(name, scope);
  }
  
  @Override
  public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType type)
  {
    if (scope != FormulaVariable.Scope.LOCAL) {
      if (globalManager != null) {
        return globalManager.addVariable(name, scope, type);
      }
      CrystalAssert.ASSERT(false, "The global variable manager is missing.");
    }
    return super.addVariable(name, scope, type);
  }
  
  @Override
  protected void registerVariable(FormulaVariable variable)
  {
    // The scope is read from the variable itself, since this method has no scope parameter.
    if (variable.getScope() != FormulaVariable.Scope.LOCAL) {
      if (globalManager != null) {
        globalManager.registerVariable(variable);
        return;
      }
      CrystalAssert.ASSERT(false, "The global variable manager is missing.");
    }
    super.registerVariable(variable);
  }
}
