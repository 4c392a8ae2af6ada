package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * <p>
 * Describes one argument of a formula function.
 * </p>
 */
public interface FormulaFunctionArgumentDefinition
{
    /**
     * The expected type of this argument.
     */
    FormulaValueType getFormulaValueType();

    /**
     * The expected type of this argument, given as a reference rather than as a resolved
     * FormulaValueType. An argument that names only its type refers to a value of that type.
     */
    default FormulaValueTypeReference getFormulaValueTypeReference()
    {
        return FormulaValueTypeReference.getFormulaValueTypeReference(getFormulaValueType(), FormulaValueTypeReference.Type.VALUE);
    }
}
