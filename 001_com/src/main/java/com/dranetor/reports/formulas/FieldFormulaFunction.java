package com.dranetor.reports.formulas;

/**
 * A function which returns a field or formula.
 */
public interface FieldFormulaFunction
    extends FormulaFunctionDefinition
{
    /**
     * Get the field this function evaluates to.
     *
     * @param args The evaluation arguments of this function.
     * @param env Defines the environment for the function.
     * @exception FormulaFunctionCallException Thrown if an exception occurs during the execution of the function.
     */
    OperandField evaluateField(FormulaValueReference[] args, FormulaEnvironment env)
	throws FormulaFunctionCallException;
}
