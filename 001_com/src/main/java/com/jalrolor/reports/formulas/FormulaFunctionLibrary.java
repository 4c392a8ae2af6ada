package com.jalrolor.reports.formulas;

/**
 * A set of externally supplied formula functions, loaded by class name and read by index.
 */
public interface FormulaFunctionLibrary
{
    /**
     * @return the number of functions in this library.
     */
    int size();

    /**
     * @param index an index from 0 to size() - 1.
     * @return the function at that index.
     */
    FormulaFunction getFunction(int index);
}
