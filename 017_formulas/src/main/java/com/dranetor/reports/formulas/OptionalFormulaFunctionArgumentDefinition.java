/*
 * Marks a function argument as optional and exposes its default value reference.
 */
package com.dranetor.reports.formulas;

public interface OptionalFormulaFunctionArgumentDefinition extends FormulaFunctionArgumentDefinition {
   FormulaValueReference getDefaultValue();
}
