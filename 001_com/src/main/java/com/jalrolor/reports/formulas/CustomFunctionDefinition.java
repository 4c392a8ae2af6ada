package com.jalrolor.reports.formulas;

/**
 * Marker interface for custom function definitions.
 */

public interface CustomFunctionDefinition extends FormulaDefinitionBase {
}
