/*
 * Marker type for formulas that define custom functions; the compiler checks for it.
 */
package com.dranetor.reports.formulas;

public interface CustomFunctionFormula extends FormulaElement
{
}
