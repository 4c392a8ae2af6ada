/*
 * Describes one declared function argument by the formula value type it expects.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

public interface FormulaFunctionArgumentDefinition
{
    FormulaValueType getFormulaValueType();
}
