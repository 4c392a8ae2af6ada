/*
 * Minimal description of a formula function: its identifier, its declared arguments and the value
 * type it returns.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

public interface FormulaFunctionDefinition
{
    FormulaValueType getReturnType();
    
    String getIdentifier();
    
    FormulaFunctionArgumentDefinition[] getArguments();
}
