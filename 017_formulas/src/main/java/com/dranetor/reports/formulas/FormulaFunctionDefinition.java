package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * <p>
 * This is an interface to a formula function definition.
 * </p>
 */
public interface FormulaFunctionDefinition
{
    /**
     * This gets the name of the function.
     */
    String getIdentifier();

    /**
     * The formula syntax the function belongs to.
     */
    FormulaInfo.Syntax getSyntax();

    /**
     * Specifies the arguments to the function.
     */
    FormulaFunctionArgumentDefinition[] getArguments();

    /**
     * The type references of the arguments.
     */
    FormulaValueTypeReference[] getArgumentTypes();

    boolean isOverridable();

    /**
     * Validates the arguments and returns the type of the function result.
     */
    FormulaValueType validate(FormulaValueReference[] values,
            FormulaEnvironment environment) throws FormulaFunctionCallException;
}
