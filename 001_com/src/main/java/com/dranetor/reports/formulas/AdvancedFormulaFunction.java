package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * A formula function that receives its arguments as {@link FormulaValueReference}s together with the
 * {@link FormulaEnvironment} of the call.
 *
 * @see FormulaFunction
 */
public interface AdvancedFormulaFunction extends FormulaFunction, AdvancedFormulaFunctionDefinition
{
    /**
     * Indicates whether this function can be evaluated at formula compile time.
     * 
     * @param arguments
     *            the arguments that would be passed to this function.
     * @param environment
     *            the environment that would be used for such a call.
     * @return <code>true</code> if this function may be evaluated at compile time.
     */
    boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments,
                                       FormulaEnvironment environment);

    /**
     * Indicates whether this function may be called within a custom function.
     * 
     * @param arguments
     *            the arguments that would be passed to this function.
     * @param environment
     *            the environment that would be used for such a call.
     * @return <code>true</code> to allow this function to be used inside custom
     *         functions.
     */
    boolean allowInCustomFunctions(FormulaValueReference[] arguments,
                                   FormulaEnvironment environment);

    /**
     * Indicates whether this function accepts NULL argument values.
     * 
     * @return <code>true</code> if NULL argument values are allowed.
     */
    boolean allowNullArguments();

    /**
     * Indicates whether this function returns the value of a field.
     * 
     * @return <code>true</code> for functions that return a field value.
     */
    boolean isFieldValue();

    /**
     * Indicates whether this function returns the value of a variable.
     * 
     * @return <code>true</code> for functions that return a variable value.
     */
    boolean isVariableValue();

    /**
     * Validates a call to this {@link FormulaFunction}.
     * 
     * @param arguments
     *            the arguments of the call.
     * 
     * @param environment
     *            the {@link FormulaEnvironment} in which the function call is occurring.
     * 
     * @return the {@link FormulaValueType} of values returned by the function.
     * 
     * @throws FormulaFunctionCallException
     *             when the call is not valid.
     */
    FormulaValueType validate(FormulaValueReference[] arguments,
                              FormulaEnvironment environment)
        throws FormulaFunctionCallException;

    /**
     * Evaluates this function with the given arguments.
     * 
     * @param arguments
     *            the arguments of the call.
     * 
     * @param environment
     *            the {@link FormulaEnvironment} in which the function call is occurring.
     * 
     * @return the resulting {@link FormulaValue}.
     * 
     * @throws FormulaFunctionCallException
     *             when a problem occurs calling the function.
     */
    FormulaValue evaluate(FormulaValueReference[] arguments,
                          FormulaEnvironment environment)
        throws FormulaFunctionCallException;
}
