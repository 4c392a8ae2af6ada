package com.dranetor.reports.formulas;

/**
 * A marker interface for a custom function definition.
 */
public interface CustomFunctionDefinition extends FormulaDefinitionBase {
  
}
