package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;

/**
 * FormulaState instance which uses the parent's values of the non-local
 * variables and holds values of its own local variables.
 */
class FormulaStateHolder extends FormulaState
{
    /**
     * Initializes the environment with the given parent state and variables
     */
    void initialize(FormulaState parentState, FormulaVariable[] variables, FormulaValueReference[] inputs)
    {
        // The parent must be set before the loop, because non-local variables are written through
        // to it.
        m_parentState = parentState;

        // Null variables means no inputs are read; otherwise inputs must have at least as many
        // entries, matched by index.
        int nCalled = variables == null ? 0 : variables.length;

        for (int i = 0; i < nCalled; i++)
        {
            // Add formula values
            setVariableValue(variables[i], inputs[i].getFormulaValue());
        }

    }

    /**
     * Returns the value of <code>variable</code>. If the variable
     * is not local, it queries the parent state. Programming error
     * if there is no parent state!
     */
    @Override
    public FormulaValue getVariableValue(FormulaVariable variable)
    {
        // Only LOCAL variables are held here; every other scope is read from the parent.
        if (variable.getScope() != FormulaVariable.Scope.LOCAL)
        {
            if (m_parentState != null)
            {
                return m_parentState.getVariableValue(variable);
            }
            else
            {
                // With no parent, the lookup falls through to this holder's own values.
                Assertions.checkWithMessage(false, "The global formula state is missing.");
            }
        }
        return super.getVariableValue(variable);
    }

    /**
     * Sets the value of <code>variable</code>. If the variable
     * is not local, it sets it in the parent state. Programming error
     * if there is no parent state!
     */
    @Override
    protected void setVariableValue(FormulaVariable variable, FormulaValue value)
    {
        if (variable.getScope() != FormulaVariable.Scope.LOCAL)
        {
            if (m_parentState != null)
            {
                m_parentState.setVariableValue(variable, value);
                return;
            }
            else
            {
                Assertions.checkWithMessage(false, "The global formula state is missing.");
            }
        }
        super.setVariableValue(variable, value);
    }

    /**
     * Clears the local values and detaches the parent state.
     */
    void reset()
    {
        // Non-local values written earlier stay in the former parent; only this holder's own
        // values are dropped.
        super.variableValues.clear();
        m_parentState = null;
    }

    // data
    /*
    * The state that holds the non-local variables.
    */
    private FormulaState m_parentState;

}
