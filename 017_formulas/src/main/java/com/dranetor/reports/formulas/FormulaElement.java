/*
 * Declares a formula operand that can be compiled in a context, reset, and queried for info,
 * constancy and value type.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

public interface FormulaElement
extends OperandField {
    public FormulaInfo getFormulaInfo();

    public boolean isConstant();

    public void compile(FormulaContext context) throws FormulaException;

    public FormulaValueType getValueType();

    public void reset();
}
