package com.dranetor.reports.formulas;

/**
 * Implemented by those argument definition classes that know their formula value type.
 */
public interface TypedArgumentDefinition extends FormulaFunctionArgumentDefinition
{
    /**
     * @return the formula value type reference
     */
    FormulaValueTypeReference getFormulaValueTypeReference();
}
