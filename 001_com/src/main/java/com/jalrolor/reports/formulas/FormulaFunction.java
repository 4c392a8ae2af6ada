/*
 * Contract for a callable formula function: validateArgumentValues checks argument values and
 * evaluate computes its value from argument references.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

public interface FormulaFunction extends FormulaFunctionDefinition
{
    void validateArgumentValues(final FormulaValueReference[] p0) throws FormulaFunctionCallException;
    
    FormulaValue evaluate(final FormulaValueReference[] p0) throws FormulaFunctionCallException;
}
