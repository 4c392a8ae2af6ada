package com.dranetor.reports.formulas;

/**
 * <p>
 * Describes one argument of a formula function.
 * </p>
 */
public interface FormulaFunctionArgumentDefinition
{
    /**
     * The expected type of this argument, given as a reference rather than as a resolved
     * FormulaValueType.
     */
    FormulaValueTypeReference getFormulaValueTypeReference();
}
