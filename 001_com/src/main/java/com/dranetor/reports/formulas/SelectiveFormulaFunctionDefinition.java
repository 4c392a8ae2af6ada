package com.dranetor.reports.formulas;

/**
 * A formula function definition that decides from the given
 * argument references which of its arguments are selected.
 */
public interface SelectiveFormulaFunctionDefinition extends AdvancedFormulaFunctionDefinition {
    /**
     * Returns whether this function selects given the argument references; each reference holds a
     * type and possibly a value.
     */
    boolean selects( FormulaValueReference selectors[] );
}
