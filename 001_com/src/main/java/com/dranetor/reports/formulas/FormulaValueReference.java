package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Anything that yields a formula value of a known type: constants, nodes of a parsed formula,
 * variables and fields.
 */
public interface FormulaValueReference
{
    /**
     * @return the type of the value that this reference retrieves.
     */
    public FormulaValueType getFormulaValueType();

    /**
     * @return the referenced value, or null where the value is null.
     */
    public FormulaValue getFormulaValue();
}
