/*
 * Holds formula variable values for one scope and forwards each non-local variable to a parent
 * state, so only local variables live in this store's own map. initialize must run before use; it
 * links the parent first and then seeds the values, so seeded non-local values already reach the
 * parent. reset clears both the map and the link so the store can be reused.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;

// not thread-safe
class FormulaStateStore extends FormulaState {
    private FormulaState parentState;

    void initialize(FormulaState ifParentState, FormulaVariable[] ifVariables, FormulaValueReference[] ifValues) {
        parentState = ifParentState;//keep reference needed to search for values not set here

        // A null variable array means nothing is seeded; otherwise ifValues must have at least as
        // many entries as ifVariables, matched by index.
        int count = ifVariables == null ? 0 : ifVariables.length;
        for (int i = 0; i < count; i++)
            setVariableValue(ifVariables[i], ifValues[i].getFormulaValue());
    }

    @Override
    public FormulaValue getVariableValue(FormulaVariable ifVariable) {
        if (ifVariable.getScope() != FormulaVariable.Scope.LOCAL) {
            if (parentState != null) {
                //get from global state
                return parentState.getVariableValue(ifVariable);
            } else {
                //parentState not set
                CrystalAssert.assertWithMessage(false, "The global formula state is missing.");
            }
        }
        return super.getVariableValue(ifVariable);
    }

    @Override
    protected void setVariableValue(FormulaVariable ifVariable, FormulaValue ifNewValue) {
        if (ifVariable.getScope() != FormulaVariable.Scope.LOCAL) {
            if (parentState != null) {
                //set in global state
                parentState.setVariableValue(ifVariable, ifNewValue);
                return;
            } else {
                //parentState not set
                CrystalAssert.assertWithMessage(false, "The global formula state is missing.");
            }
        }
        super.setVariableValue(ifVariable, ifNewValue);
    }

    /**
     * After reset a non-local lookup finds no parent, so initialize has to be called again before
     * the store is reused.
     */
    void reset() {
        variableValues.clear();
        parentState = null;
    }
}
