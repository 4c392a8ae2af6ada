package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;

/**
 * A formula state that keeps local variables itself and passes all other variables to a
 * parent formula state.
 */
class ScopedFormulaState extends FormulaState {

    /**
     * The global formula state; non-local variables are read from and written to it.
     */
    private FormulaState parent;

    /**
     * Initialize this state for a single formula, setting the given variables to the
     * given values.
     * @param parent the global formula state.
     * @param variables the variables; may be null.
     * @param variableValues the values for the variables, at least as many as there are
     *            variables.
     */
    void initialize(FormulaState parent, FormulaVariable[] variables,
            FormulaValueReference[] variableValues) {
        // parent must be set before the values, because setVariableValue sends non-local variables
        // to the parent.
        this.parent = parent;

        // Null variables means nothing is assigned. Otherwise variableValues needs at least len
        // entries, none of them null.
        int len = (variables == null) ? 0 : variables.length;

        for (int i = 0; i < len; i++) {
            // Non-local variables are written into the parent here, not kept in this state.
            setVariableValue(variables[i], variableValues[i].getFormulaValue());
        }
    }

    /**
     * Overridden to read the variable from the parent FormulaState, for variables whose
     * scope is not LOCAL.
     * @param variable the variable to return the value for.
     * @return the value of the variable; may return null if the variable was never set.
     */
    public FormulaValue getVariableValue(FormulaVariable variable) {
        // Non-local variables are read from the parent. Without a parent the assertion fires; if
        // it does not throw, this state's own map is read instead.
        if (variable.getScope() != FormulaVariable.Scope.LOCAL) {
            if (parent != null) {
                return parent.getVariableValue(variable);
            } else {
                Assertions.checkWithMessage(false, "The global formula state is missing.");
            }
        }
        return super.getVariableValue(variable);
    }

    /**
     * Overridden to write the variable into the parent FormulaState, for variables whose
     * scope is not LOCAL.
     * @param variable the variable to set the value for.
     * @param value the new value for the variable.
     */
    protected void setVariableValue(FormulaVariable variable, FormulaValue value) {
        if (variable.getScope() != FormulaVariable.Scope.LOCAL) {
            if (parent != null) {
                parent.setVariableValue(variable, value);
                // Returning here keeps non-local values from also being stored locally.
                return;
            } else {
                Assertions.checkWithMessage(false, "The global formula state is missing.");
            }
        }
        super.setVariableValue(variable, value);
    }

    /**
     * Reset this state to its initial state. This call removes all values from this
     * instance and allows reuse with a different set of variables or values.
     */
    void reset() {
        // Only local values are cleared; values held in the parent are untouched. initialize must
        // run again before reuse.
        variableValues.clear();
        parent = null;
    }
}
