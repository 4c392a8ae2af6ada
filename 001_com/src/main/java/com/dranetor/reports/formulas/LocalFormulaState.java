package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;

/**
 * A formula state that maintains the state for local use.
 * LocalFormulaState also links to a parent formula state.
 * For variables local to this state, it behaves like any
 * other FormulaState, that is, it keeps the value itself.
 * For all other variables it redirects the query to the
 * parent formula state.
 */
class LocalFormulaState extends FormulaState {
   // The parent formula state
   private FormulaState parentState;

   /**
    * Initializes this local formula state with the given parent formula
    * state and the values of the given variables.
    */
   void bindParent(FormulaState rParent,
                   FormulaVariable[] variables,
                   FormulaValueReference[] references) {
      parentState = rParent;
      // Null variables bind nothing; otherwise references must have at least as many entries,
      // matched by index.
      int n = (variables == null ? 0 : variables.length);
      for (int j=0; j<n; ++j) {
         // Non-local variables here are written through to the parent state, which must already be
         // bound.
         setVariableValue(variables[j], references[j].getFormulaValue());
      }
   }

   /**
    * Gets the value of a variable from this formula state.
    * Local variables are found locally, other variables are
    * fetched from the parent formula state.
    *
    * @return the variable value
    */
   @Override
   public FormulaValue getVariableValue(FormulaVariable variable) {
      // Non-local lookups go to the parent; without one the assertion fires and the local map is
      // searched instead.
      if (variable.getScope() != FormulaVariable.Scope.LOCAL) {
         if (parentState != null) {
            return parentState.getVariableValue(variable);
         }
         CrystalAssert.ASSERT(false, "The global formula state is missing.");
      }
      return super.getVariableValue(variable);
   }

   /**
    * Sets the value of a variable in the formula state.
    * Local variables are set locally, other variables are assigned
    * in the parent formula state.
    *
    * @param variable   The variable whose value to assign.
    * @param value      The value to assign.
    */
   @Override
   protected void setVariableValue(FormulaVariable variable, FormulaValue value) {
      // Mirrors getVariableValue: writes to non-local variables change the parent state, not this
      // one.
      if (variable.getScope() != FormulaVariable.Scope.LOCAL) {
         if (parentState != null) {
            parentState.setVariableValue(variable, value);
            return;
         }
         CrystalAssert.ASSERT(false, "The global formula state is missing.");
      }
      super.setVariableValue(variable, value);
   }
   
   void reset() {
       // Clears local values and unlinks the parent so the state can be bound again.
       variableValues.clear(); // release variables
       parentState = null;
   }
}
