package com.dranetor.reports.formulas;

/**
 * A reference to an OperandField.
 */
public interface OperandFieldReference extends FormulaValueReference
{
    /**
     * access the OperandField that this node is holding.
     *
     * @return OperandField that can be evaluated to determine the value of this field.
     */
    public OperandField getOperandField();
}
