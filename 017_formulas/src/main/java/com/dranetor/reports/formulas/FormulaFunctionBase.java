/*
 * Base for function definitions whose validation resolves a return type from the call's argument
 * references and the environment.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

public abstract class FormulaFunctionBase
extends FormulaFunctionDefinitionBase
implements FormulaFunctionDefinition2 {
    public FormulaFunctionBase(String string, String string2, FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
        super(string, string2, formulaFunctionArgumentDefinitionArray);
    }

    /**
     * Reduces the resolved return type to its FormulaValueType; resolution failures surface as
     * FormulaFunctionCallException.
     */
    public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        return this.resolveReturnType(formulaValueReferenceArray, formulaEnvironment).getFormulaValueType();
    }
}
