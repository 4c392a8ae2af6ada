/*
 * Value reference that also exposes the operand field it refers to.
 */
package com.dranetor.reports.formulas;

public abstract interface OperandFieldReference extends FormulaValueReference
{
  public abstract OperandField getOperandField();
}
