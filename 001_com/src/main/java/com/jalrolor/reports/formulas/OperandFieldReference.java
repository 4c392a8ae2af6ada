/*
 * A value reference that also gives its operand field.
 */
package com.jalrolor.reports.formulas;

public interface OperandFieldReference extends FormulaValueReference {
    public OperandField getOperandField();
}
