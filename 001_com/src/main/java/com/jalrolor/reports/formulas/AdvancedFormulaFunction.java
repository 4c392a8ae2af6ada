/*
 * Joins a function with its own definition, so one object both describes itself and checks and
 * runs its calls, each time given argument references and the formula environment.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * A function that validates and evaluates its arguments with the formula environment at hand.
 */
public interface AdvancedFormulaFunction extends FormulaFunction, AdvancedFormulaFunctionDefinition
{
    boolean allowCompileTimeEvaluation();

    boolean allowNullArguments();

    boolean isFieldValue();

    boolean isVariableValue();

    /**
     * Gives the result type of a call or throws FormulaFunctionCallException; evaluate does the
     * same for the value.
     */
    FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException;

    FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException;
}
