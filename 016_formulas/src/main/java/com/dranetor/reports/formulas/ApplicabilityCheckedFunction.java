/*
 * Extends the advanced function definition with a boolean validate check over argument references.
 */
package com.dranetor.reports.formulas;

public interface ApplicabilityCheckedFunction extends AdvancedFormulaFunctionDefinition {
    public boolean validate(FormulaValueReference[] arguments);
}
