package com.dranetor.reports.formulas;

/**
 *
 * This interface must be implemented by any FormulaFunctionLibrary which has a
 * name associated with it.
 *
 *
 * @see FormulaFunctionLibrary
 */
public interface NamedFormulaFunctionLibrary extends FormulaFunctionLibrary
{
    /**
     * @return Name under which the Formula Function library was loaded.
     */
    String getName();
}
