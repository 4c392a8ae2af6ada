package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

/** A field that a formula can use as an operand.
 */
public interface OperandField {
    /**
     * Text used for this field in a formula.
     */
    public String getFormulaForm();
    public FormulaValueType getFormulaValueType();
}
