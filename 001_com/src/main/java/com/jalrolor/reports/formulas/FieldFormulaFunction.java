/*
 * Contract for a formula function whose evaluation yields an OperandField, not a plain value, from
 * argument references and the environment.
 */
package com.jalrolor.reports.formulas;

public interface FieldFormulaFunction
    extends FormulaFunctionDefinition
{

    OperandField evaluate(FormulaValueReference arguments[], FormulaEnvironment environment)
        throws FormulaFunctionCallException;
}
