package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * A reference to a formula value as a function receives it: the type is known when the formula is
 * checked, the value (null for a null reference or a node that is not constant) when it is run.
 */
public interface FormulaValueReference
{
    FormulaValueType getFormulaValueType();

    FormulaValue getFormulaValue();
}
