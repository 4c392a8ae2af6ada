package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * <p>
 * A formula function implementation, which extends the FormulaFunctionDefinition interface
 * with evaluation.
 * </p>
 */
public interface FormulaFunction extends FormulaFunctionDefinition
{
    /**
     * Whether or not the function accepts nulls in arguments.
     */
    boolean allowNullArguments();

    /**
     * Whether the function may be evaluated at compile time when all its arguments are
     * known then.
     */
    boolean allowCompileTimeEvaluation();

    boolean isFieldValue();

    boolean isVariableValue();

    /**
     * Evaluates the function for the given arguments and returns the result.
     */
    FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException;
}
