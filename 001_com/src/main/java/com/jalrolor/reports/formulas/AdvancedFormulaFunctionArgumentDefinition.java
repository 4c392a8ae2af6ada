package com.jalrolor.reports.formulas;

/**
 * An argument definition that carries a value type reference rather than a plain value type.
 */
public interface AdvancedFormulaFunctionArgumentDefinition extends FormulaFunctionArgumentDefinition
{
    FormulaValueTypeReference getFormulaValueTypeReference();
}
