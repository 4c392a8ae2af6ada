package com.dranetor.reports.formulas;

/**
 * Marks a function as impure, that is, as having side effects: such a function is never
 * evaluated at compile time.
 */
public interface ImpureFormulaFunction
{
}
