package com.dranetor.reports.formulas;

/**
 * A definition of an argument to an {@link AdvancedFormulaFunctionDefinition} whose type is given
 * as a {@link FormulaValueTypeReference}.
 * 
 * @see #getFormulaValueTypeReference()
 */
public interface AdvancedFormulaFunctionArgumentDefinition extends FormulaFunctionArgumentDefinition
{
    /**
     * @return a {@link FormulaValueTypeReference} for the argument's value.
     */
    FormulaValueTypeReference getFormulaValueTypeReference();
}
