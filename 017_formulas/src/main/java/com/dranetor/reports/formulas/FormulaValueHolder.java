/*
 * Wraps one fixed formula value so it can be used wherever a FormulaValueReference is expected.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

class FormulaValueHolder implements FormulaValueReference
{
    private final FormulaValue formulaValue;

    public FormulaValueHolder(FormulaValue formulaValue)
    {
        this.formulaValue = formulaValue;
    }

    public FormulaValueType getFormulaValueType()
    {
        // The type is read from the held value on each call, so a null value fails here.
        return formulaValue.getFormulaValueType();
    }

    public FormulaValue getFormulaValue()
    {
        return formulaValue;
    }
}
