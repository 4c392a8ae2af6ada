/*
 * Function definition evaluated from argument references and an environment, returning an operand
 * field.
 */
package com.dranetor.reports.formulas;

public abstract interface FormulaFunctionDefinition2 extends FormulaFunctionDefinition
{
  public abstract OperandField evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
    throws FormulaFunctionCallException;
}
